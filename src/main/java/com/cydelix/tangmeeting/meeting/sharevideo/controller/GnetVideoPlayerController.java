/*
 * Abstract base for player overlays. It holds the attached player, declares the UI callbacks a
 * subclass must implement, and owns a 300 ms progress timer that calls the subclass's
 * updateProgress on the UI thread.
 */
package com.cydelix.tangmeeting.meeting.sharevideo.controller;

import android.content.Context;
import android.widget.FrameLayout;

import com.cydelix.tangmeeting.meeting.sharevideo.player.IGnetPlayer;

import java.util.Timer;
import java.util.TimerTask;

public abstract class GnetVideoPlayerController extends FrameLayout {
    /**
     * Null until setGnetVideoPlayer is called; subclasses read it when refreshing progress.
     */
    protected IGnetPlayer mGnetVideoPlayer;

    private Timer mUpdateProgressTimer;
    private TimerTask mUpdateProgressTimerTask;
    private Context mContext;

    public GnetVideoPlayerController(Context context) {
        super(context);
        mContext = context;

    }

    public void setGnetVideoPlayer(IGnetPlayer videoPlayer) {
        mGnetVideoPlayer = videoPlayer;
    }

    public abstract void onPlayStateChanged(int playState);

    public abstract void onPlayModeChanged(int playMode);

    public abstract void initState();

    public abstract void reset();

    public void startUpdateProgressTimer() {
        // Cancelling first guarantees a single running timer, and because a cancelled Timer or
        // TimerTask cannot be scheduled again, both are then rebuilt.
        cancelUpdateProgressTimer();
        if (mUpdateProgressTimer == null) {
            mUpdateProgressTimer = new Timer();
        }
        if (mUpdateProgressTimerTask == null) {
            mUpdateProgressTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's background thread, so the view update is
                    // posted to the UI thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress();
                        }
                    });
                }
            };
        }
        // The first tick runs immediately, then one every 300 ms.
        mUpdateProgressTimer.schedule(mUpdateProgressTimerTask, 0, 300);
    }

    public void cancelUpdateProgressTimer() {
        if (mUpdateProgressTimer != null) {
            mUpdateProgressTimer.cancel();
            // Nulling both lets the next start build fresh objects; calling this when nothing runs
            // does nothing.
            mUpdateProgressTimer = null;
        }
        if (mUpdateProgressTimerTask != null) {
            mUpdateProgressTimerTask.cancel();
            mUpdateProgressTimerTask = null;
        }
    }

    public abstract void setTitle(String title);

    public abstract void updateProgress();

    public abstract void updateMp3View();

    public abstract void hideMp3View();

    public abstract void setPlayerStateChangeListener(GnetPlayerStateChangeListener playerStateChangeListener);

    public interface GnetPlayerStateChangeListener {
        void onPlayStateChanged(int playState);
    }

    public abstract void onLayoutChanged(int layoutMode);
}
