/*
 * Tests PushService with the local PushBroker. After ChatTestSupport logs in, the service started
 * by the login is run by hand. A connectivity broadcast then prompts it to connect, and it
 * subscribes to "tokudu/" plus the device_id from its start intent. A message published there
 * after the app's screens are cleared raises notification 0, which opens LoginActivity. A second
 * test changes the reported process importance to check that notification 1 is shown in the
 * background and cancelled in the foreground.
 */
package com.gardevik.im.view;

import static com.gardevik.im.view.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.gardevik.im.host.PushBroker;
import com.gardevik.im.service.PushService;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @After
    public void tearDown() {
        ChatTestSupport.stop();
        // The chat session is stopped before the broker.
        PushBroker.stop();
    }

    /** After login the push service subscribes to its device topic; a push while the app's screens are gone raises the notification. */
    @Test
    public void pushWhileTheAppIsInTheBackgroundRaisesTheNotification() throws Exception {
        PushBroker.start();
        MainTabActivity tabs = ChatTestSupport.login("zhangsan");
        // The intent the login started is reused, so the running service has the same device_id
        // extra that the topic is built from below.
        Intent started = ChatTestSupport.startedService(PushService.class);
        PushService push = ChatTestSupport.runService(PushService.class, started);
        // The broadcast is sent only after the service runs, so its receiver is registered to hear
        // it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        String topic = "tokudu/" + started.getStringExtra("device_id");
        waitFor(() -> PushBroker.subscribed().contains(topic));
        // Subscription alone does not end the check; the service's own connected flag must also be
        // set.
        assertTrue(push.isConnected);

        // the user leaves keeping reminders on (the first commit's exit dialog, second button); the system then
        // reclaims the app's screens while its push service runs on
        DialogUtil.showDialog(tabs, "退出程序？", "退出", "后台运行");
        ShadowDialog.getLatestDialog().findViewById(R.id.loginconfirm_ok).performClick();
        // clearData empties ActivityManagerUtil's record of open screens, so the push arrives with
        // none left.
        ActivityManagerUtil.clearData();
        PushBroker.publish(topic, "您有新的消息");

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 0 is awaited, and its content intent must target LoginActivity because no
        // screen remains.
        waitFor(() -> shadowOf(notifications).getNotification(0) != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** While the logged-in app is in the background the service shows the online notice; back in the foreground it goes. */
    @Test
    public void onlineNoticeShowsInTheBackgroundAndGoesInTheForeground() throws Exception {
        ChatTestSupport.login("zhangsan");
        ChatTestSupport.runService(PushService.class);
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // In the background the service posts notification 1 with the online-status ticker, and it
        // opens MainTabActivity.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        waitFor(() -> shadowOf(notifications).getNotification(1) != null);
        assertEquals(app.getString(R.string.online_status_msg), String.valueOf(shadowOf(notifications).getNotification(1).tickerText));
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent().getComponent().getClassName());

        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // Once the process reads as foreground, notification 1 is cancelled. The test polls until
        // it is gone.
        waitFor(() -> shadowOf(notifications).getNotification(1) == null);
    }

    private static void setImportance(int importance) {
        // Replaces ActivityManager's running-process list with a single entry for this package at
        // the given importance.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = RuntimeEnvironment.getApplication().getPackageName();
        process.importance = importance;
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(process));
    }
}
