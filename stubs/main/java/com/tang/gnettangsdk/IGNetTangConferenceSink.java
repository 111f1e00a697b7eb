/*
 * Stand-in for the GNet Tang SDK's conference callback base class (a SWIG director): the app
 * overrides the callbacks it handles; the stand-in conference calls them.
 */
package com.tang.gnettangsdk;

public class IGNetTangConferenceSink {
    public void onSessionErrorHandle(CGNetTangSessionErrorInfo pErrorInfo) {
    }

    public void onConfJoined(int statusCode) {
    }

    public void onConfLeft(int statusCode) {
    }

    public void onConfEnded(int statusCode) {
    }

    public void onConfReconnected(int statusCode) {
    }

    public void onSessionCreated(GNetTangSessionType sessionType, IGNetTangBaseSession pTangSession, int statusCode) {
    }

    public void onSessionClosed(GNetTangSessionType sessionType, int sessionID) {
    }

    public void onConfPropertyChanged(String propName, CGNetTangVariant oldPropValue, CGNetTangVariant newPropValue) {
    }

    public void onUserAdded(IGNetTangUser pUser) {
    }

    public void onUserRemoved(IGNetTangUser pUser) {
    }

    public void onUserPropertyChanged(String propName, CGNetTangVariant oldPropValue, CGNetTangVariant newPropValue, IGNetTangUser pUser) {
    }

    public void onQueryConferenceContinued() {
    }

    public void onCustomizedDataReceived(long key, String data) {
    }

    public void onCustomizedBroadcastMessageReceived(String message) {
    }

    public void delete() {
    }
}
