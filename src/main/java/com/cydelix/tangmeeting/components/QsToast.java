/*
 * Static helper that shows short toasts through the application context and remembers the latest
 * one so showLastShort and cancel can withdraw it.
 */
package com.cydelix.tangmeeting.components;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 会议里的提示条。show 每次新弹一个；showLastShort 先撤掉上一个，只留最新的一条
 */
public class QsToast {

    private static Toast lastToast;

    private QsToast() {
    }

    public static void show(Context context, String message) {
        // A null context or an empty message shows nothing and leaves the remembered toast as it
        // was.
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        // The application context keeps the toast from holding on to an activity.
        lastToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        lastToast.show();
    }

    public static void showLastShort(Context context, String message) {
        cancel();
        show(context, message);
    }

    public static void cancel() {
        if (lastToast != null) {
            lastToast.cancel();
            lastToast = null;
        }
    }
}
