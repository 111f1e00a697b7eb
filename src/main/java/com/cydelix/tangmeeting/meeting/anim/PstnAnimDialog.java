/*
 * Full-screen, non-dismissable dialog shown while a phone-number call is placed: it displays the
 * number, shakes the phone image and pulses three rings outward. onCreate builds all four animator
 * sets and wraps each in a self-rescheduling runnable; onAttachedToWindow staggers their first
 * runs, and detaching cancels them all and clears the Handler. The cancel button is handed to the
 * caller through PstnCallingListener rather than closing anything itself.
 */
package com.cydelix.tangmeeting.meeting.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;

public class PstnAnimDialog extends AlertDialog {
    private TextView mobileText;
    private View wave1;
    private View wave2;
    private View wave3;
    private View singleNetTip;
    private Handler mHandler;
    private AnimatorSet animatorSet1, animatorSet2, animatorSet3, rotateAnimSet;
    private AnimationRunnable r1, r2, r3, r4;
    private ImageView pstnImg;
    /**
     * Written to the text view in onCreate and again on every attach, so setNumber takes effect if
     * called before the dialog is shown.
     */
    private String number = "";
    private PstnCallingListener listener;
    private Context context;

    protected PstnAnimDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected PstnAnimDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public PstnAnimDialog(Context context) {
        this(context, R.style.GnetFullscreenTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gnet_fragment_pstn_anim);
        mHandler = new Handler();

        singleNetTip = findViewById(R.id.enter_meeting_pstn_tip);
        mobileText = findViewById(R.id.enter_meeting_pstn_number);
        mobileText.setText(number);
        wave1 = findViewById(R.id.pstn_wave_1);
        wave2 = findViewById(R.id.pstn_wave_2);
        wave3 = findViewById(R.id.pstn_wave_3);
        pstnImg = findViewById(R.id.enter_meeting_pstn_img);
        TextView btnCancel = findViewById(R.id.btn_anim_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.i("PstnAnimDialog", "--> PstnAnimDialog cancel clicked");
                if (listener != null) {
                    listener.onCancelClicked();
                } else {
                    // With no listener the click is only logged and the dialog stays open, since
                    // it is not cancelable.
                    LogUtil.e("PstnAnimDialog", "PstnAnimDialog not set listener");
                }
            }
        });

        animatorSet1 = initWaveAnimation(wave1);
        animatorSet2 = initWaveAnimation(wave2);
        animatorSet3 = initWaveAnimation(wave3);
        rotateAnimSet = initRotateAnimation(pstnImg);
        r1 = new AnimationRunnable(animatorSet1);
        r2 = new AnimationRunnable(animatorSet2);
        r3 = new AnimationRunnable(animatorSet3);
        r4 = new AnimationRunnable(rotateAnimSet);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        mobileText.setText(number);
        // First runs are staggered: shake at 100 ms, waves at 200, 600 and 900 ms; each then
        // repeats every 2000 ms, so the waves keep their 400 ms and 300 ms spacing.
        mHandler.postDelayed(r4, 100);
        mHandler.postDelayed(r1, 200);
        mHandler.postDelayed(r2, 600);
        mHandler.postDelayed(r3, 900);
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        clearAnimation();
    }

    private class AnimationRunnable implements Runnable {
        private AnimatorSet animatorSet;

        public AnimationRunnable(AnimatorSet animatorSet) {
            this.animatorSet = animatorSet;
        }

        @Override
        public void run() {
            animatorSet.start();
            // A 2000 ms period outlasts both the 1500 ms wave set and the 700 ms shake, so each
            // set has finished before it is started again.
            mHandler.postDelayed(this, 2000);
        }
    }

    /**
     * 波纹放大动画
     */
    private AnimatorSet initWaveAnimation(View target) {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(target, "scaleX", 0.3f, 1.0f);
        animator1.setDuration(1500);
        animator1.setInterpolator(new DecelerateInterpolator(1.0f));

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(target, "scaleY", 0.3f, 1.0f);
        animator2.setDuration(1500);
        animator2.setInterpolator(new DecelerateInterpolator(1.0f));

        // Alpha falls from 1 to 0 alongside the 0.3 to 1.0 scale, so each ring fades as it grows.
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(target, "alpha", 1.0f, 0.0f);
        animator3.setDuration(1500);
        animator3.setInterpolator(new DecelerateInterpolator(1.0f));

        animatorSet.play(animator1).with(animator2).with(animator3);

        return animatorSet;
    }

    /**
     * 震铃动画
     */
    private AnimatorSet initRotateAnimation(View target) {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(target, "rotation", -10, 20);
        animator1.setRepeatMode(ObjectAnimator.REVERSE);
        // Six repeats give seven 100 ms swings alternating -10 to 20 and 20 to -10 degrees, 700 ms
        // in all, ending at 20 degrees until the next start resets it to -10.
        animator1.setRepeatCount(6);
        animator1.setDuration(100);

        animatorSet.play(animator1);

        return animatorSet;
    }

    /**
     * Requires onCreate to have run, as the sets and Handler are created there; passing null
     * removes every pending runnable, so no restart survives the cancel.
     */
    public void clearAnimation() {
        animatorSet1.cancel();
        animatorSet2.cancel();
        animatorSet3.cancel();
        rotateAnimSet.cancel();

        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only usable after onCreate has bound singleNetTip.
     */
    public void updateSingleTipVisible(boolean visible) {
        if (visible) {
            singleNetTip.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the tip's layout space, so hiding it does not shift the other views.
            singleNetTip.setVisibility(View.INVISIBLE);
        }
    }

    public void setListener(PstnCallingListener listener) {
        this.listener = listener;
    }

    public interface PstnCallingListener {
        void onCancelClicked();
    }
}
