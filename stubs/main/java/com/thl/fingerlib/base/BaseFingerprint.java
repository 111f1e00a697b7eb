// Stand-in for the fingerprint identification library (com.thl.fingerlib), which no registry
// serves: a fingerprint sensor is a device, and this stand-in reports none.
package com.thl.fingerlib.base;

public abstract class BaseFingerprint {
    public interface FingerprintIdentifyListener {
        void onSucceed();

        void onNotMatch(int availableTimes);

        void onFailed(boolean isDeviceLocked);

        void onStartFailedByDeviceLocked();
    }

    public interface ExceptionListener {
        void onCatchException(Throwable exception);
    }
}
