/*
 * Stand-in for the GNet Tang SDK's video instance: one shared camera of one user.
 */
package com.tang.gnettangsdk;

import java.util.HashMap;
import java.util.Map;

public class IGNetTangVideoInstance {
    private final long userId;
    private final long groupId;
    final Map<String, CGNetTangVariant> properties = new HashMap<>();

    IGNetTangVideoInstance(long userId, long groupId, String device) {
        this.userId = userId;
        this.groupId = groupId;
        properties.put("instanceID", new CGNetTangVariant(groupId));
        properties.put("strDevice", new CGNetTangVariant(device));
    }

    public CGNetTangVariant getProperty(String name) {
        CGNetTangVariant value = properties.get(name);
        return value != null ? value : new CGNetTangVariant();
    }

    public long getVideoUserID() {
        return userId;
    }

    public long getVideoGroupID() {
        return groupId;
    }
}
