// Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), a push service that no
// public registry serves: a plain stand-in that keeps the registration and alias locally and
// reports success, so the app runs without the vendor's servers.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
