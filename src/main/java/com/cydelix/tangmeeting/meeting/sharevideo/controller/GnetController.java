/*
 * Player overlay that inflates its controller layout into itself and drives a title, a loading
 * indicator, a pause overlay, elapsed and total time labels and a playing image. The base class
 * feeds it play states through onPlayStateChanged, which toggles those views, starts or stops the
 * progress timer, and then forwards the state to an optional listener. Each timer tick calls
 * updateProgress, which reads position and duration from the attached player. layoutType is set by
 * onLayoutChanged and shared with updateProgress, so the time row stays hidden in layout 1.
 */
package com.cydelix.tangmeeting.meeting.sharevideo.controller;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.imageloader.ImageLoader;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.sharevideo.util.GnetPlayerUtil;

public class GnetController extends GnetVideoPlayerController {
    private static final String TAG = "GnetController";

    private TextView titleTv;
    private LinearLayout pauseTv;
    private TextView mPositionTv;
    private TextView mDurationTv;
    private FrameLayout mLoadingLayout;
    private TextView mLoadingTextTv;
    private RelativeLayout backRl;
    private LinearLayout mTimeLyaout;
    private ImageView mPlayingIv;
    private RelativeLayout contentRL;
    private GnetPlayerStateChangeListener playerStateChangeListener;
    private Context mContext;
    /**
     * Layout mode from onLayoutChanged; only 1 is special, hiding the time row, and the default 3
     * shows it.
     */
    private int layoutType = 3;

    public GnetController(Context context) {
        super(context);
        mContext = context;
        init();
    }

    @Override
    public void initState() {
        // Puts the overlay into its loading look with zeroed time labels before playback reports
        // any state.
        pauseTv.setVisibility(GONE);
        mLoadingLayout.setVisibility(VISIBLE);
        mLoadingTextTv.setVisibility(VISIBLE);
        mPositionTv.setText("00:00:00");
        mDurationTv.setText("00:00:00");
    }

    private void init() {
        // Attaches the inflated views directly to this FrameLayout, so every findViewById below
        // must run after it.
        LayoutInflater.from(mContext).inflate(R.layout.gnet_layout_player_controller, this, true);
        titleTv = (TextView) findViewById(R.id.id_player_controller_title_tv);
        pauseTv = (LinearLayout) findViewById(R.id.id_player_controller_pause_tv);
        backRl = (RelativeLayout) findViewById(R.id.id_player_controller_back_rl);
        mPositionTv = (TextView) findViewById(R.id.id_player_controller_position_tv);
        mDurationTv = (TextView) findViewById(R.id.id_player_controller_duration_tv);
        mLoadingLayout = (FrameLayout) findViewById(R.id.id_player_controller_loading);
        mLoadingTextTv = (TextView) findViewById(R.id.id_player_controller_loading_text);
        mTimeLyaout = (LinearLayout) findViewById(R.id.id_player_controller_time_layout);
        mPlayingIv = (ImageView) findViewById(R.id.id_player_controller_mp3_iv);
        contentRL = (RelativeLayout) findViewById(R.id.id_player_controller_content_rl);
        // After the first layout, fixes the label's width and height to its measured size so later
        // time text cannot resize it. It then removes itself so this happens only once; API 16
        // renamed the removal method, hence the version check.
        mPositionTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LogUtil.i(TAG, "layout: " + mPositionTv.getWidth() + ", " + mPositionTv.getHeight());
                mPositionTv.getLayoutParams().width = mPositionTv.getWidth();
                mPositionTv.getLayoutParams().height = mPositionTv.getHeight();
                if (Build.VERSION.SDK_INT >= 16) {
                    mPositionTv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mPositionTv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        // Same one-time size pinning for the duration label.
        mDurationTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LogUtil.i(TAG, "layout: " + mDurationTv.getWidth() + ", " + mDurationTv.getHeight());
                mDurationTv.getLayoutParams().width = mDurationTv.getWidth();
                mDurationTv.getLayoutParams().height = mDurationTv.getHeight();
                if (Build.VERSION.SDK_INT >= 16) {
                    mDurationTv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mDurationTv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void onPlayStateChanged(int playState) {
        LogUtil.i(TAG, "onPlayStateChanged()->" + playState);
        switch (playState) {
            // States -1 and 7 hide the pause overlay and stop the progress timer.
            case -1:
                pauseTv.setVisibility(GONE);
                cancelUpdateProgressTimer();
                break;
            case 2:
                pauseTv.setVisibility(GONE);
                // Polling runs from here until reset or state -1 or 7 cancels it.
                startUpdateProgressTimer();
                break;
            case 3:
                mLoadingLayout.setVisibility(GONE);
                mLoadingTextTv.setVisibility(GONE);
                // Refreshes the labels at once rather than waiting for the next timer tick.
                updateProgress();
                pauseTv.setVisibility(GONE);
                backRl.setBackgroundColor(getResources().getColor(R.color.gnet_transparent));
                break;
            case 4:
                mLoadingLayout.setVisibility(GONE);
                mLoadingTextTv.setVisibility(GONE);
                updateProgress();
                // Shows the pause overlay and darkens the back area with gnet_alpha_60_black,
                // unlike state 3, which makes it transparent.
                pauseTv.setVisibility(VISIBLE);
                backRl.setBackgroundColor(getResources().getColor(R.color.gnet_alpha_60_black));
                break;
            case 5:
            case 6:
                LogUtil.i(TAG, "onPlayStateChanged BUFFERING");
                // The loading indicator appears only when the pause overlay is hidden, so a paused
                // view is not covered by it.
                if (pauseTv.getVisibility() == GONE) {
                    mLoadingLayout.setVisibility(VISIBLE);
                    mLoadingTextTv.setVisibility(VISIBLE);
                }
                break;
            case 7:
                pauseTv.setVisibility(GONE);
                cancelUpdateProgressTimer();
                break;
            case 8:
                if (pauseTv.getVisibility() == GONE) {
                    mLoadingLayout.setVisibility(VISIBLE);
                    mLoadingTextTv.setVisibility(VISIBLE);
                }
                break;
            case 9:
                // State 9 only clears the loading indicator, leaving the pause overlay and timer
                // as they are.
                mLoadingLayout.setVisibility(GONE);
                mLoadingTextTv.setVisibility(GONE);
                break;
            default:
                break;
        }

        // The listener hears every state, unknown ones included, after the views are updated.
        if (playerStateChangeListener != null) {
            playerStateChangeListener.onPlayStateChanged(playState);
        }
    }

    @Override
    public void onPlayModeChanged(int playMode) {
        Log.i(TAG, "onPlayModeChanged()->" + playMode);
    }

    @Override
    public void reset() {
        // Hides the pause overlay and stops polling but leaves the loading and time views as they
        // are.
        LogUtil.i(TAG, "reset()");
        pauseTv.setVisibility(GONE);
        cancelUpdateProgressTimer();
    }

    @Override
    public void setTitle(String title) {
        titleTv.setText(title);
    }

    @Override
    public void updateProgress() {
        // Does nothing until setGnetVideoPlayer has attached a player, so timer ticks before then
        // have no effect.
        if (mGnetVideoPlayer != null) {
            long position = mGnetVideoPlayer.getCurrentPosition();
            long duration = mGnetVideoPlayer.getDuration();
            // Re-shows the time row on each tick unless layout 1 is active, e.g. after
            // onLayoutChanged(3) it stays visible.
            if (layoutType != 1 && mTimeLyaout.getVisibility() != VISIBLE) {
                mTimeLyaout.setVisibility(VISIBLE);
            }
            mPositionTv.setText(GnetPlayerUtil.formatTime(position));
            mDurationTv.setText(GnetPlayerUtil.formatTime(duration));
        }
    }

    @Override
    public void updateMp3View() {
        mPlayingIv.setVisibility(VISIBLE);
        // Loads the raw playing resource into the image view through ImageLoader on every call.
        ImageLoader.with(mContext).load(R.raw.gnet_player_mp3_playing).into(mPlayingIv);
    }

    @Override
    public void hideMp3View() {
        mPlayingIv.setVisibility(GONE);
    }

    @Override
    public void setPlayerStateChangeListener(GnetPlayerStateChangeListener playerStateChangeListener) {
        this.playerStateChangeListener = playerStateChangeListener;
    }

    @Override
    public void onLayoutChanged(int layoutType) {
        this.layoutType = layoutType;
        // INVISIBLE rather than GONE keeps the time row's space, so the rest of the overlay does
        // not shift in layout 1.
        if (layoutType == 1) {
            mTimeLyaout.setVisibility(INVISIBLE);
        } else {
            mTimeLyaout.setVisibility(VISIBLE);
        }
    }
}
