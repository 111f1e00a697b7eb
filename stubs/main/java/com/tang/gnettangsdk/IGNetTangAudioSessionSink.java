/*
 * Stand-in for the GNet Tang SDK's audio-session callback base class (a SWIG director).
 */
package com.tang.gnettangsdk;

public class IGNetTangAudioSessionSink {
    public void onSessionErrorHandle(CGNetTangSessionErrorInfo pErrorInfo) {
    }

    public void onAudioSessionPropertyChanged(String propName, CGNetTangVariant oldPropValue, CGNetTangVariant newPropValue) {
    }

    public void delete() {
    }
}
