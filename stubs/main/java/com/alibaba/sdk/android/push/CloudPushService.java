// Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), a push service that no
// public registry serves: a plain stand-in that keeps the registration and alias locally and
// reports success, so the app runs without the vendor's servers.
package com.alibaba.sdk.android.push;

import android.content.Context;

public class CloudPushService {
    private String alias;

    public void register(Context context, CommonCallback callback) {
        // Succeeds at once with an empty response; the SDK answers later and may call onFailed.
        callback.onSuccess("");
    }

    public void addAlias(String alias, CommonCallback callback) {
        this.alias = alias;
        callback.onSuccess(alias);
    }

    public void unbindAccount(CommonCallback callback) {
        alias = null;
        callback.onSuccess("");
    }
}
