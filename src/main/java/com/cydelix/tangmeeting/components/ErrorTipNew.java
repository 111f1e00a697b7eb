/*
 * A banner strip that inflates its own layout and reuses one left icon, one text, one right icon
 * and a loading animation for several kinds of tip. The kinds are a network-lost tip that opens
 * NetDisconnectActivity when tapped, a meeting error that hides itself after ten seconds, a
 * hardware fault with a caller-supplied tap action, and a loading message. Each show method resets
 * visibility, images and listeners before making the strip visible through show(long), which also
 * cancels any pending auto-hide. hide() clears the text listener and the pending hide.
 */
package com.cydelix.tangmeeting.components;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.NetDisconnectActivity;

public class ErrorTipNew extends LinearLayout {
    public static final int TYPE_NO_NETWORK = 1;
    public static final int TYPE_ACCOUNT_DEFICIT = 2;
    public static final int TYPE_CALL_ERROR = 3;
    public static final int TYPE_HARDWARE_FAULT = 4;

    private Context mContext;
    private View rootView;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private TextView txtContent;
    private GifView loadingView;

    private View.OnClickListener disconnectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, NetDisconnectActivity.class);
            mContext.startActivity(intent);
        }
    };
    private View.OnClickListener hideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hide();
        }
    };
    /**
     * Posted by show(long) and removed by every show and by hide, so no earlier countdown can
     * outlive a newer tip.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };


    public ErrorTipNew(Context context) {
        this(context, null);
    }

    public ErrorTipNew(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.gnet_layout_error_tip_new, this);
        leftIcon = (ImageView) rootView.findViewById(R.id.gnet_error_tip_left_icon);
        rightIcon = (ImageView) rootView.findViewById(R.id.gnet_error_tip_close);
        txtContent = (TextView) rootView.findViewById(R.id.gnet_error_tip_txt);
        loadingView = (GifView) rootView.findViewById(R.id.gnet_error_tip_loading);
        // The close icon hides the strip by default until a show method swaps its listener.
        rightIcon.setOnClickListener(hideClickListener);
    }

    private void showLeftIcon() {
        leftIcon.setVisibility(View.VISIBLE);
    }

    public void hideLeftIcon() {
        leftIcon.setVisibility(GONE);
    }

    private void showRightIcon() {
        rightIcon.setVisibility(View.VISIBLE);
    }

    public void hideRightIcon() {
        rightIcon.setVisibility(GONE);
    }

    private void setLeftIconImg(int imgId) {
        leftIcon.setImageDrawable(ContextCompat.getDrawable(mContext, imgId));
    }

    private void setRightIconImg(int imgId) {
        rightIcon.setImageDrawable(ContextCompat.getDrawable(mContext, imgId));
    }

    public void setContentText(int txtId) {
        txtContent.setText(txtId);
    }

    private void setContentText(String text) {
        txtContent.setText(text);
    }

    private void addClickListener() {
        txtContent.setOnClickListener(disconnectClickListener);
    }

    private void removeClickListener() {
        txtContent.setOnClickListener(null);
    }

    public void showNetworkDisableTip() {
        showLeftIcon();
        resetLeftIcon();
        setContentText(R.string.gnet_meeting_network_error);
        showRightIcon();
        setRightIconImg(R.drawable.gnet_arrow_right);
        addClickListener();
        // In this mode the right arrow, like the text, opens the disconnect screen instead of
        // closing the tip.
        rightIcon.setOnClickListener(disconnectClickListener);
        show();
    }

    public void showMeetingError(String content) {
        removeClickListener();
        resetLeftIcon();
        showLeftIcon();
        setContentText(content);
        setRightIconImg(R.drawable.gnet_ic_tip_close);
        showRightIcon();
        removeClickListener();
        rightIcon.setOnClickListener(hideClickListener);
        // Ten seconds (10 * 1000 ms) until hideRunnable fires, unless a later show call cancels it
        // first.
        show(10 * 1000);
    }

    public void showHardwareFaultError(int content, OnClickListener clickListener) {
        showLeftIcon();
        resetLeftIcon();
        setRightIconImg(R.drawable.gnet_ic_tip_close);
        setContentText(content);
        showRightIcon();
        // The caller's listener may be null, which leaves the text with no tap action.
        txtContent.setOnClickListener(clickListener);
        rightIcon.setOnClickListener(hideClickListener);
        show();
    }

    private void resetLeftIcon() {
        loadingView.setVisibility(GONE);
    }

    public void setTextAlignCenter() {
        // setTextAlignment exists only from API 17, so older devices keep the layout's own
        // alignment.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            txtContent.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
    }

    public void resetTextAlign() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            txtContent.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        }
    }

    public void showLoading(String content) {
        // Both icons are hidden so the loading animation stands alone; the other show methods turn
        // the loading view off again through resetLeftIcon.
        hideLeftIcon();
        hideRightIcon();
        loadingView.setVisibility(VISIBLE);
        setContentText(content);
        show();
    }


    private void show() {
        show(0);
    }

    /**
     * A delay of zero or less keeps the tip up until hide is called. Timers are removed first, so
     * a tip with no timeout is not hidden by an earlier error's countdown.
     */
    private void show(long hideDelayTime) {
        setVisibility(View.VISIBLE);
        removeCallbacks(hideRunnable);
        if (hideDelayTime > 0) {
            postDelayed(hideRunnable, hideDelayTime);
        }
    }

    public void hide() {
        setVisibility(GONE);
        // Only the text listener is cleared; the right icon keeps its listener until the next show
        // method sets one.
        removeClickListener();
        removeCallbacks(hideRunnable);
    }
}
