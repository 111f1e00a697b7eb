/*
 * Stand-in for the GNet Tang SDK's desktop-share callback base class (a SWIG director).
 */
package com.tang.gnettangsdk;

public class IGNetTangDesktopSessionSink {
    public void onDesktopShared() {
    }

    public void onDesktopShareStoped() {
    }

    public void onDesktopViewerStarted() {
    }

    public void onDesktopViewerStopped() {
    }

    public void onDesktopPropertyChanged(String propName, CGNetTangVariant oldPropValue, CGNetTangVariant newPropValue) {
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
