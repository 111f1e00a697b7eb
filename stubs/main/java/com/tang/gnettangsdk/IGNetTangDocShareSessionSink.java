/*
 * Stand-in for the GNet Tang SDK's document-share callback base class (a SWIG director).
 */
package com.tang.gnettangsdk;

public class IGNetTangDocShareSessionSink {
    public void onDocPropertyChanged(int sessionID, String propName, CGNetTangVariant oldPropValue, CGNetTangVariant newPropValue) {
    }

    public void onSharePrepared(int sessionID, long preparePercentage) {
    }

    public void onShareStarted(int sessionID) {
    }

    public void onShareStopped(int sessionID) {
    }

    public void onPageDataReady(int sessionID, long pageIndex, long readyPageCount, long totalPageCount) {
    }

    public void onFocusChanged(int sessionID, boolean hasFocus) {
    }

    public void onAnnotationStarted(int sessionID, IGNetTangBaseSession session) {
    }

    public void onAnnotationStopped(int sessionID) {
    }

    public void onSessionErrorHandle(CGNetTangSessionErrorInfo pErrorInfo) {
    }

    public void delete() {
    }
}
