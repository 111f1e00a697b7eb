// Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), a push service that no
// public registry serves: a plain stand-in that keeps the registration and alias locally and
// reports success, so the app runs without the vendor's servers.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

/**
 * Empty in this stub, unlike the Aliyun SDK, whose init starts its push channel.
 */
public class PushServiceFactory {
    private static final CloudPushService SERVICE = new CloudPushService();

    public static void init(Context context) {
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
