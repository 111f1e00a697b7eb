/*
 * Stand-in for the GNet Tang SDK's session base type: the common part of every session of the
 * stand-in conference.
 */
package com.tang.gnettangsdk;

import java.util.Map;
import java.util.TreeMap;

public class IGNetTangBaseSession {
    private final int sessionId;
    final IGNetTangConference conference;
    final GNetTangSessionType type;
    final Map<String, CGNetTangVariant> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    IGNetTangBaseSession(IGNetTangConference conference, GNetTangSessionType type, int sessionId) {
        this.conference = conference;
        this.type = type;
        this.sessionId = sessionId;
    }

    public int getSessionID() {
        return sessionId;
    }

    public int getPropertyValue(String name, CGNetTangVariant value) {
        return IGNetTangConference.copy(properties.get(name), value);
    }

    public void delete() {
    }
}
