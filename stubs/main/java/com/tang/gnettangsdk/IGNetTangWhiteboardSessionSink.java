/*
 * Stand-in for the GNet Tang SDK's whiteboard callback base class (a SWIG director).
 */
package com.tang.gnettangsdk;

public class IGNetTangWhiteboardSessionSink {
    public void onSessionErrorHandle(CGNetTangSessionErrorInfo pErrorInfo) {
    }

    public void onWhiteboardPropertyChanged(int sessionID, String propName, CGNetTangVariant oldPropValue, CGNetTangVariant newPropValue) {
    }

    public void onWhiteboardStarted(int sessionID) {
    }

    public void onWhiteboardStopped(int sessionID) {
    }

    public void onWhiteboardFocusChanged(int sessionID, boolean hasFocus) {
    }

    public void onWhiteboardPageAdded(int sessionID, int pageIndex) {
    }

    public void onWhiteboardPageDeleted(int sessionID, int pageIndex) {
    }

    /**
     * Empty here, whereas a SWIG-generated delete frees the native object.
     */
    public void delete() {
    }
}
