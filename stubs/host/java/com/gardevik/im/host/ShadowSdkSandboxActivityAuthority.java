// Robolectric shadow standing in for the platform's SDK-sandbox check when an activity is started
// inside another (LocalActivityManager: TabActivity tabs, FileListTabActivity, MyFileActivity): on
// SDK 35 ActivityThread asks SdkSandboxActivityAuthority whether the intent is for the SDK sandbox,
// which Robolectric's package manager can't answer. No intent of this app is, so it answers false.
package com.gardevik.im.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Every intent answers false, unlike the platform check.
        return false;
    }
}
