// Stand-in for the fingerprint identification library (com.thl.fingerlib), which no registry
// serves: a fingerprint sensor is a device, and this stand-in reports none, so identifying fails
// at once.
package com.thl.fingerlib;

import android.content.Context;

import com.thl.fingerlib.base.BaseFingerprint;

public class FingerprintIdentify {
    private BaseFingerprint.FingerprintIdentifyListener listener;

    public FingerprintIdentify(Context context, BaseFingerprint.ExceptionListener exceptionListener) {
    }

    public boolean isHardwareEnable() {
        return false;
    }

    public boolean isRegisteredFingerprint() {
        return false;
    }

    public void startIdentify(int maxAvailableTimes, BaseFingerprint.FingerprintIdentifyListener listener) {
        this.listener = listener;
        listener.onFailed(false);
    }

    public void resumeIdentify() {
        if (listener != null) {
            listener.onFailed(false);
        }
    }

    public void cancelIdentify() {
        listener = null;
    }
}
