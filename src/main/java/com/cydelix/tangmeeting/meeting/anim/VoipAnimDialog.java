/*
 * Full-screen, non-dismissable dialog shown while an internet call connects: three rings pulse
 * outward and three dots sweep sideways across a band of screen width, fading in and out. onCreate
 * measures the screen, builds six animator sets and wraps each in a runnable that restarts it
 * every 2000 ms. onAttachedToWindow schedules their first runs, and detaching cancels the sets and
 * clears both Handlers. The cancel button finishes the hosting activity and posts
 * ExitMeetingEvent.
 */
package com.cydelix.tangmeeting.meeting.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.rxbus.event.ExitMeetingEvent;

import org.greenrobot.eventbus.EventBus;

public class VoipAnimDialog extends AlertDialog {
    private View wave1;
    private View wave2;
    private View wave3;
    private View dot1;
    private View dot2;
    private View dot3;
    private Handler mHandler, mHandler2;
    private AnimatorSet animatorSet1, animatorSet2, animatorSet3, dotAnim1, dotAnim2, dotAnim3;
    private AnimationRunnable r1, r2, r3, dr1, dr2, dr3;
    private float dotAnimOffset;
    /**
     * Set only by the theme constructor.
     */
    private Context context;

    public VoipAnimDialog(Context context) {
        this(context, R.style.GnetFullscreenTheme);
    }

    protected VoipAnimDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected VoipAnimDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gnet_fragment_voip_anim);
        mHandler = new Handler();
        mHandler2 = new Handler();

        wave1 = findViewById(R.id.pstn_wave_1);
        wave2 = findViewById(R.id.pstn_wave_2);
        wave3 = findViewById(R.id.pstn_wave_3);
        dot1 = findViewById(R.id.voip_anim_dot_1);
        dot2 = findViewById(R.id.voip_anim_dot_2);
        dot3 = findViewById(R.id.voip_anim_dot_3);

        TextView mCancelBtn = findViewById(R.id.btn_anim_cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.i("VoipAnimDialog", "--> VoipAnimDialog cancel clicked");
                if (context != null) {
                    ((Activity) context).finish();
                }
                EventBus.getDefault().post(new ExitMeetingEvent());
            }
        });

        // The offset must be known before initDotAnimation runs, because ofFloat takes its value
        // when each animator is built; on a 1080 px wide screen it is 108 px, so each dot travels
        // from -108 to +108 px.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        dotAnimOffset = outMetrics.widthPixels * 0.1f;

        animatorSet1 = initWaveAnimation(wave1);
        animatorSet2 = initWaveAnimation(wave2);
        animatorSet3 = initWaveAnimation(wave3);

        dotAnim1 = initDotAnimation(dot1);
        dotAnim2 = initDotAnimation(dot2);
        dotAnim3 = initDotAnimation(dot3);

        r1 = new AnimationRunnable(animatorSet1);
        r2 = new AnimationRunnable(animatorSet2);
        r3 = new AnimationRunnable(animatorSet3);
        dr1 = new AnimationRunnable(dotAnim1);
        dr2 = new AnimationRunnable(dotAnim2);
        dr3 = new AnimationRunnable(dotAnim3);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Dots launch in reverse order, dot 3 at 0 ms, dot 2 at 200 ms and dot 1 at 300 ms, so
        // they trail one another; waves follow at 300, 600 and 900 ms on the second Handler.
        mHandler.postDelayed(dr3, 0);
        mHandler.postDelayed(dr2, 200);
        mHandler.postDelayed(dr1, 300);

        mHandler2.postDelayed(r1, 300);
        mHandler2.postDelayed(r2, 600);
        mHandler2.postDelayed(r3, 900);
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
            // Every repeat goes to mHandler, whichever Handler posted the first run, so after one
            // cycle all six runnables live on mHandler; clearAnimation empties both to catch first
            // runs that have not fired yet.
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

        ObjectAnimator animator3 = ObjectAnimator.ofFloat(target, "alpha", 1.0f, 0.0f);
        animator3.setDuration(1500);
        animator3.setInterpolator(new DecelerateInterpolator(1.0f));

        animatorSet.play(animator1).with(animator2).with(animator3);

        return animatorSet;
    }

    private AnimatorSet initDotAnimation(View target) {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(target, "translationX", -dotAnimOffset, dotAnimOffset);
        animator1.setDuration(1500);
        animator1.setInterpolator(new DecelerateAccelerateInterpolator());

        // Keyframes 0, 1, 0 under the default symmetric interpolator peak at 750 ms, the moment
        // the custom interpolator returns 0.5 and the translation is 0, so a dot is fully visible
        // as it crosses its resting position.
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(target, "alpha", 0f, 1.0f, 0f);
        animator2.setDuration(1500);

        animatorSet.play(animator1).with(animator2);

        return animatorSet;
    }

    /**
     * Callable only after onCreate; cancels all six sets and drops pending runnables from both
     * Handlers.
     */
    public void clearAnimation() {
        animatorSet1.cancel();
        animatorSet2.cancel();
        animatorSet3.cancel();

        dotAnim1.cancel();
        dotAnim2.cancel();
        dotAnim3.cancel();

        mHandler.removeCallbacksAndMessages(null);
        mHandler2.removeCallbacksAndMessages(null);
    }

    // Slows down towards the middle, then speeds up again
    private class DecelerateAccelerateInterpolator implements TimeInterpolator {

        @Override
        public float getInterpolation(float input) {
            // Uses sin(pi*x)/2 up to the midpoint and (2 - sin(pi*x))/2 after: 0 gives 0, 0.25
            // about 0.354, 0.5 gives 0.5 from both branches, 0.75 about 0.646 and 1 gives 1, so
            // the curve is continuous from 0 to 1.
            float output;
            if (input <= 0.5) {
                output = (float) Math.sin(input * Math.PI) / 2;
            } else {
                output = (float) (2 - Math.sin(input * Math.PI)) / 2;
            }
            return output;

        }
    }
}
