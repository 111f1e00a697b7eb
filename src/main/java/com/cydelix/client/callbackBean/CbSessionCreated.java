/*
 * Immutable record of a created session, carrying the session type and the integer status code
 * passed to the constructor, both read back through getters.
 */
package com.cydelix.client.callbackBean;

import com.tang.gnettangsdk.GNetTangSessionType;

public class CbSessionCreated {
    private GNetTangSessionType sessionType;
    private int statusCode;

    public CbSessionCreated(GNetTangSessionType sessionType, int statusCode) {
        this.sessionType = sessionType;
        this.statusCode = statusCode;
    }

    public GNetTangSessionType getSessionType() {
        return this.sessionType;
    }

    public int getStatusCode() {
        return this.statusCode;
    }
}
