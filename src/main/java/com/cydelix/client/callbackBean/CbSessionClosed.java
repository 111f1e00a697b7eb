/*
 * Immutable record of a closed session, pairing its session type with an integer status code; the
 * constructor's data argument is what getStatusCode returns.
 */
package com.cydelix.client.callbackBean;

import com.tang.gnettangsdk.GNetTangSessionType;

public class CbSessionClosed {
    private GNetTangSessionType sessionType;
    private int statusCode;

    public CbSessionClosed(GNetTangSessionType sessionType, int data) {
        this.sessionType = sessionType;
        this.statusCode = data;
    }

    public GNetTangSessionType getSessionType() {
        return this.sessionType;
    }

    public int getStatusCode() {
        return this.statusCode;
    }
}
