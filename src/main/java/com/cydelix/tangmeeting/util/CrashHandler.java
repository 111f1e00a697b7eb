/*
 * A process-wide handler for uncaught exceptions. It logs the exception together with the app
 * version and device info, then passes it on to whichever default handler was installed before it.
 */
package com.cydelix.tangmeeting.util;

import android.content.Context;

import com.cydelix.net.utils.LogUtil;

/**
 * 未捕获异常：先写进会议日志，再交回系统原来的处理器(由它结束进程)
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // The self-check stops a second init from saving this handler as its own predecessor,
        // which would make uncaughtException call itself without end.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.e(TAG, "uncaught exception in thread " + thread.getName() + ", app version:"
                + SystemUtils.getAppVersion() + ", " + SystemUtils.getPhoneInfo(), ex);
        // When no earlier handler existed, the exception is only logged.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
