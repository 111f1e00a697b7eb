/*
 * Stand-in for the GNet Tang SDK's document-share session: keeps the page and focus a viewer sets,
 * and tells the viewer of a share's start (with the document's name) and stop; no document is rendered.
 */
package com.tang.gnettangsdk;

import android.widget.ImageView;

public class IGNetTangDocShareSession extends IGNetTangBaseSession {
    private IGNetTangDocShareSessionSink sink;
    private boolean focus;
    private ImageView view;
    private IGNetTangWhiteboardSession annotation;

    IGNetTangDocShareSession(IGNetTangConference conference, int sessionId) {
        super(conference, GNetTangSessionType.TMC_SESSIONTYPE_DOCUMENT, sessionId);
        properties.put("currentPage", new CGNetTangVariant(0L));
    }

    public void setSessionCallback(IGNetTangDocShareSessionSink sink) {
        this.sink = sink;
    }

    public boolean hasFocus() {
        return focus;
    }

    public int setFocus() {
        focus = true;
        final int id = getSessionID();
        conference.post(new Runnable() {
            public void run() {
                if (sink != null) {
                    sink.onFocusChanged(id, true);
                }
            }
        });
        return 0;
    }

    /**
     * Another participant shares a document of the given pages: the server gives the viewer the focus,
     * names the document, starts the share and reports the pages ready, in the order the app's document
     * session expects.
     */
    void share(final String name, final long pages) {
        focus = true;
        properties.put("docName", new CGNetTangVariant(name));
        final int id = getSessionID();
        conference.post(new Runnable() {
            public void run() {
                if (sink != null) {
                    sink.onFocusChanged(id, true);
                    sink.onDocPropertyChanged(id, "docName", new CGNetTangVariant(""), new CGNetTangVariant(name));
                    sink.onShareStarted(id);
                    sink.onPageDataReady(id, 0, pages, pages);
                }
            }
        });
    }

    /** The sharer stops the share: the server tells the viewer, then the focus goes. */
    void stopShare() {
        final int id = getSessionID();
        conference.post(new Runnable() {
            public void run() {
                if (sink != null) {
                    sink.onShareStopped(id);
                }
                focus = false;
            }
        });
    }

    /** The share was started and its view is showing. */
    public boolean isViewing() {
        return view != null;
    }

    public int startView(ImageView view) {
        this.view = view;
        return view == null ? -1 : 0;
    }

    public int stopView() {
        view = null;
        return 0;
    }

    public int turnToPage(int page) {
        properties.put("currentPage", new CGNetTangVariant((long) page));
        return 0;
    }

    public int setSynchronization(boolean sync) {
        return 0;
    }

    public IGNetTangBaseSession getAnnotationSession() {
        if (annotation == null) {
            annotation = new IGNetTangWhiteboardSession(conference, getSessionID());
        }
        return annotation;
    }
}
