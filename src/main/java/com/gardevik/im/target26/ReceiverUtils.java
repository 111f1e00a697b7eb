package com.gardevik.im.target26;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

import com.gardevik.im.service.PushBroadcastReceiver;

/**
 * Registers a PushBroadcastReceiver for boot-completed broadcasts through the given activity.
 */
public class ReceiverUtils {
    /**
     * The static field holds only the latest receiver. Calling initReceive twice loses the first
     * reference, so it can no longer be unregistered.
     */
    public static PushBroadcastReceiver myBroadcastReceiver;

    public static void initReceive(Activity context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        myBroadcastReceiver = new PushBroadcastReceiver();
        context.registerReceiver(myBroadcastReceiver, intentFilter);
    }

    /**
     * Must be called with the same activity used in initReceive, after initReceive has run.
     */
    public static void unRegisterReceiver(Activity activity){
        activity.unregisterReceiver(myBroadcastReceiver);
    }
}
