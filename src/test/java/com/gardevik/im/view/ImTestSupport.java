package com.gardevik.im.view;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.host.ImHttpServer;
import com.gardevik.im.host.ImServer;
import com.gardevik.im.util.ActivityManagerUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Starts the IM stand-ins, points the app's prefs at them and waits for the app's threads. */
final class ImTestSupport {
    private ImTestSupport() {
    }

    static ImHttpServer startServers() throws Exception {
        return startServers(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
    }

    /** Starts the stand-ins and grants the app these permissions. */
    static ImHttpServer startServers(String... permissions) throws Exception {
        ActivityManagerUtil.clearDataAll();
        Constants.currentLoginState = false;
        Constants.socketConnected = false;
        Constants.isForceQuit = false;
        Constants.mRoot_url = null;
        Constants.mMsg_server = null;
        ImServer.start();
        ImHttpServer http = ImHttpServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permissions);
        pointAt(app, "127.0.0.1", String.valueOf(http.port()));
        return http;
    }

    static void pointAt(Context context, String address, String port) {
        context.getSharedPreferences("im", Context.MODE_PRIVATE).edit()
                .putString("server_adress", address).putString("server_port", port).commit();
    }

    static void stopServers() {
        ImHttpServer.stopCurrent();
        ImServer.stopCurrent();
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 45 s (requests of earlier tests may still hold the app's one HTTP lock). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 45000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Waits for the app to start an activity and returns its intent. */
    static Intent nextStarted(Class<? extends Activity> cls) throws InterruptedException {
        return nextStartedWhere(i -> i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()));
    }

    /** Waits for the app to open something with ACTION_VIEW (a file, or a link in the phone's browser) and returns its intent. */
    static Intent nextViewIntent() throws InterruptedException {
        return nextStartedWhere(i -> Intent.ACTION_VIEW.equals(i.getAction()));
    }

    private static Intent nextStartedWhere(Predicate<Intent> wanted) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (wanted.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Sets the screen up while holding the AsyncTasks it starts; they are added to held instead of running. */
    static <T extends Activity> ActivityController<T> setUpHoldingTasks(ActivityController<T> screen, List<Runnable> held) {
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            return screen.setup();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    /** Runs a held AsyncTask on a worker thread, as its executor would, then lets the main thread take its result. */
    static void runHeld(Runnable task) throws InterruptedException {
        Thread worker = new Thread(task);
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog showing the text view id and returns its text. */
    static String dialogText(int id) throws InterruptedException {
        String[] text = new String[1];
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(id);
            text[0] = t == null ? null : String.valueOf(t.getText());
            return text[0] != null && !text[0].isEmpty();
        });
        return text[0];
    }
}
