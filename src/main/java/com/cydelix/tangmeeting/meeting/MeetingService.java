/*
 * A started, unbound service (onBind returns null) whose only task is to hold a foreground
 * notification. Each start command builds the notification, first creating a low-importance
 * channel on Android 8 and later, and calls startForeground with a fixed id. onDestroy removes the
 * notification. START_NOT_STICKY stops the system from restarting the service after killing it, so
 * the notification lasts only from an explicit start to the stop.
 */
package com.cydelix.tangmeeting.meeting;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.cydelix.tangmeeting.R;

/**
 * Keeps the app in the foreground while a meeting runs (Android 8 and later), with an ongoing
 * notification that brings the meeting screen back. MeetingPresenter starts it with
 * startForegroundService once the conference is joined; MeetingActivity stops it when the meeting
 * is released.
 */
public class MeetingService extends Service {
    private static final int NOTIFICATION_ID = 0x4d53;
    private static final String CHANNEL_ID = "gnet_meeting";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForeground must follow startForegroundService quickly or the system stops the app,
        // so it runs first. A repeated start replaces the notification that has the same id.
        startForeground(NOTIFICATION_ID, buildNotification());
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // true removes the notification together with the foreground state.
        stopForeground(true);
        super.onDestroy();
    }

    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists only updates its name, so doing this on every
            // start does no harm.
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.gnet_app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Intent intent = new Intent(this, MeetingActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings the running MeetingActivity back and delivers the
        // intent to it, instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is required for pending intents on recent Android versions.
        // FLAG_UPDATE_CURRENT makes the existing request-code-0 pending intent carry this newest
        // intent.
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.gnet_app_name))
                .setContentText(getString(R.string.gnet_meeting_service_running))
                .setSmallIcon(R.drawable.gnet_ic_launcher)
                .setContentIntent(pending)
                .setOngoing(true)
                .build();
    }
}
