// Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), a push service that no
// public registry serves: a plain stand-in that keeps the registration and alias locally and
// reports success, so the app runs without the vendor's servers.
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

/** The Huawei channel: nothing to register without the vendor's service. */
public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
