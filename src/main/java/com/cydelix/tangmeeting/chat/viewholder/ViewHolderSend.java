/*
 * Holder for sent chat rows. On top of the base binding, it finds the resend button, the
 * sending-progress frame and the two clock-hand images. It then loads the hour and minute rotation
 * animations from the application context. startAnim runs both animations on the hand images, and
 * stopAnim clears them.
 */
package com.cydelix.tangmeeting.chat.viewholder;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanChatMessage;
import com.cydelix.tangmeeting.R;

/**
 * 发送方 视图
 */

public class ViewHolderSend extends BaseChatViewHolder {
    private static final String tag = "ViewHolderSend";
    public ImageView resendImg; // 重发按钮图标
    public FrameLayout sendingBar; // 正在发送至服务器 进度条
    /**
     * Loaded once per holder in initAnim and reused on each start.
     */
    public Animation hourAnim; // 时钟转动动画
    public Animation minuteAnim;
    public ImageView hourIV; // 时钟进度条 时针
    public ImageView minuteIV; // 时钟进度条 分针

    /**
     * The hand image views must be bound before startAnim or stopAnim run, because both use them
     * without null checks.
     */
    public ViewHolderSend(View itemView) {
        super(itemView);

        resendImg = (ImageView) itemView.findViewById(R.id.chat_resend_btn);
        sendingBar = (FrameLayout) itemView.findViewById(R.id.chat_msg_progress_bar);
        hourIV = (ImageView) itemView.findViewById(R.id.hour_hand_iv);
        minuteIV = (ImageView) itemView.findViewById(R.id.minute_hand_iv);

        // 一堆可选操作
        {
            //重发按钮
            resendImg = (ImageView) itemView.findViewById(R.id.chat_resend_btn);

            //正在发送 进度条 (外壳)
            sendingBar = (FrameLayout) itemView.findViewById(R.id.chat_msg_progress_bar);

            //正在发送 时钟式 进度条 (内容, 界面像钟表)
            hourIV = (ImageView) itemView.findViewById(R.id.hour_hand_iv);
            minuteIV = (ImageView) itemView.findViewById(R.id.minute_hand_iv);
        }

        initAnim();
    }

    @Override
    public void setContents(BeanChatMessage beanPre, BeanChatMessage bean) {
        // 内容主体 即 姓名 时间 内容
        super.setContents(beanPre, bean);
    }

    /**
     * 初始化时钟图标动画
     */
    private void initAnim() {
        hourAnim = AnimationUtils.loadAnimation(TangSdkApp.getAppContext(),
                R.anim.gnet_hour_anim);
        minuteAnim = AnimationUtils.loadAnimation(TangSdkApp.getAppContext(),
                R.anim.gnet_minute_anim);

        // A linear interpolator keeps the hands turning at a constant speed instead of easing in
        // and out on each cycle. A single instance is shared because it holds no state.
        LinearInterpolator lin = new LinearInterpolator();
        hourAnim.setInterpolator(lin);
        minuteAnim.setInterpolator(lin);
    }

    /**
     * 启动时钟图标动画
     */
    private void startAnim() {
        // Guards against animations that were never loaded, so the call does nothing rather than
        // passing null.
        if (hourAnim == null || minuteAnim == null) {
            return;
        }
        hourIV.startAnimation(hourAnim);
        minuteIV.startAnimation(minuteAnim);
    }

    /**
     * 停止时钟图标动画
     */
    private void stopAnim() {
        // Clearing stops the rotation and leaves each hand as it is drawn without the animation.
        hourIV.clearAnimation();
        minuteIV.clearAnimation();
    }
}
