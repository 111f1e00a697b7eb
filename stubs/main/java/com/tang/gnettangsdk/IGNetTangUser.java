/*
 * Stand-in for the GNet Tang SDK's conference user: the values the stand-in conference keeps for
 * one participant.
 */
package com.tang.gnettangsdk;

import java.util.HashMap;
import java.util.Map;

public class IGNetTangUser {
    private final long userId;
    private final String userName;
    long audioStatus;
    long roles;
    long userType;
    String email = "";
    String mobile = "";
    String phoneNumber = "";
    String customStr = "";
    final Map<String, CGNetTangVariant> properties = new HashMap<>();

    IGNetTangUser(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
        for (String text : new String[]{"userCustomizedRoles", "imagePath", "department", "jobTitle"}) {
            properties.put(text, new CGNetTangVariant(""));
        }
        properties.put("isSpeaking", new CGNetTangVariant(0L));
        properties.put("isCorridor", new CGNetTangVariant(0L));
        properties.put("umsUserID", new CGNetTangVariant(0L));
    }

    public long getUserID() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public long getAudioStatus() {
        return audioStatus;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public long getUserType() {
        return userType;
    }

    public long getRoles() {
        return roles;
    }

    public String getCustomStr() {
        return customStr;
    }

    /** A property the user never had reads as an empty variant. */
    public CGNetTangVariant getProperty(String name) {
        CGNetTangVariant value = properties.get(name);
        return value != null ? value : new CGNetTangVariant();
    }
}
