/*
 * A LinearLayout that inflates two buttons, toggle camera and close video, and shows at most one
 * of them. setState picks the visible button and shows or hides the whole bar. Clicks go to the
 * ClickListener when one is set. The bar also holds a user id for callers.
 */
package com.cydelix.tangmeeting.meeting.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cydelix.tangmeeting.R;

public class VideoControlButton extends LinearLayout {

    /**
     * Only stored and returned; nothing in this class reads it.
     */
    private long userId;

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public static final int STATE_CAMERA = 1;

    public static final int STATE_CLOSE = 2;

    public static final int STATE_GONE = 4;

    /**
     * -1 means no state has been set yet, and isShowing treats that as not showing.
     */
    private int currentState = -1;

    private View btnToggleCamer;
    private View btnCloseVideo;
    private ClickListener clickListener;


    public VideoControlButton(Context context) {
        this(context, null);
    }

    public VideoControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        View rootView = LayoutInflater.from(context).inflate(R.layout.gnet_layout_video_control_btns, this);
        btnToggleCamer = rootView.findViewById(R.id.vc_toggle_camera);
        btnCloseVideo = rootView.findViewById(R.id.vc_close_video);
        // Both buttons start hidden until setState picks one.
        btnToggleCamer.setVisibility(GONE);
        btnCloseVideo.setVisibility(GONE);
        btnToggleCamer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before a listener is set, or after it is set to null, are dropped.
                if (clickListener != null) clickListener.onToggleCameraClicked();
            }
        });
        btnCloseVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onCloseVideoClicked();
            }
        });
    }


    public void setState(int state) {

        // Repeating the current state does nothing. An unknown value changes no view but is still
        // stored as currentState, so isShowing then returns true; for example, state 3 gives 3 >
        // -1 and 3 != STATE_GONE.
        if (currentState != state) {
            switch (state) {
                case STATE_CAMERA:
                    btnToggleCamer.setVisibility(VISIBLE);
                    btnCloseVideo.setVisibility(GONE);
                    show();
                    break;
                case STATE_CLOSE:
                    btnToggleCamer.setVisibility(View.GONE);
                    btnCloseVideo.setVisibility(View.VISIBLE);
                    show();
                    break;
                case STATE_GONE:
                    btnToggleCamer.setVisibility(View.GONE);
                    btnCloseVideo.setVisibility(View.GONE);
                    hide();
                    break;

                default:
            }
            currentState = state;
        }
    }

    public boolean isShowing() {
        return currentState > -1 && currentState != STATE_GONE;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // INVISIBLE keeps the bar's layout space, where GONE would give it up.
        setVisibility(INVISIBLE);
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public interface ClickListener {
        void onToggleCameraClicked();

        void onCloseVideoClicked();
    }
}
