/*
 * Stand-in for the GNet Tang SDK's whiteboard (annotation) session: nobody else draws here, so it
 * only keeps its focus.
 */
package com.tang.gnettangsdk;

public class IGNetTangWhiteboardSession extends IGNetTangBaseSession {
    private IGNetTangWhiteboardSessionSink sink;

    IGNetTangWhiteboardSession(IGNetTangConference conference, int sessionId) {
        super(conference, GNetTangSessionType.TMC_SESSIONTYPE_WHITEBOARD, sessionId);
    }

    public void setSessionCallback(IGNetTangWhiteboardSessionSink sink) {
        this.sink = sink;
    }

    public int setFocus() {
        final int id = getSessionID();
        conference.post(new Runnable() {
            public void run() {
                if (sink != null) {
                    sink.onWhiteboardFocusChanged(id, true);
                }
            }
        });
        return 0;
    }

    public int update() {
        return 0;
    }
}
