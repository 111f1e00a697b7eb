package com.gardevik.im.target26;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.gardevik.im.service.PushBroadcastReceiver;

/**
 * Registers a PushBroadcastReceiver for boot-completed broadcasts through the given activity, and
 * the app's own receivers so that other apps cannot reach them.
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

    /**
     * Registers a receiver for broadcasts that only this app sends; from Android 13 on it is not
     * exported, so other apps cannot send it these actions.
     */
    public static void registerNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
