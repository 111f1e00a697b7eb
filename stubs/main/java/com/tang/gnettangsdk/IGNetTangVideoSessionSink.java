/*
 * Stand-in for the GNet Tang SDK's video-session callback base class (a SWIG director).
 */
package com.tang.gnettangsdk;

public class IGNetTangVideoSessionSink {
    public void onVideoInstanceAdded(IGNetTangVideoInstance instance) {
    }

    public void onVideoInstanceRemoved(IGNetTangVideoInstance instance) {
    }

    public void onSessionErrorHandle(CGNetTangSessionErrorInfo pErrorInfo) {
    }

    public void onVideoPropertyChanged(String propName, CGNetTangVariant oldPropValue, CGNetTangVariant newPropValue) {
    }

    public void onVideoInstancePropertyChanged(String propName, CGNetTangVariant oldPropValue, CGNetTangVariant newPropValue, IGNetTangVideoInstance instance) {
    }

    /**
     * Empty here, whereas a SWIG-generated delete frees the native object.
     */
    public void delete() {
    }
}
