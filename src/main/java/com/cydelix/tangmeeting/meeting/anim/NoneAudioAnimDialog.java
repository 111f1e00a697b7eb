/*
 * Full-screen dialog that back and outside touches cannot dismiss, showing three views pulsing
 * outward as growing, fading rings. onCreate inflates the layout and creates the Handler;
 * onAttachedToWindow, which runs afterwards, builds the animator set and posts a runnable that
 * restarts it every three seconds until onDetachedFromWindow removes that runnable and cancels the
 * set. The cancel button closes the hosting activity and posts ExitMeetingEvent on the default
 * EventBus.
 */
package com.cydelix.tangmeeting.meeting.anim;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.rxbus.event.ExitMeetingEvent;

import org.greenrobot.eventbus.EventBus;

public class NoneAudioAnimDialog extends AlertDialog {
    private View wave1;
    private View wave2;
    private View wave3;
    private Handler mHandler;
    private ValueAnimator animator1, animator2, animator3;
    private Runnable animRunnable;
    private AnimatorSet animatorSet;
    /**
     * Set only by the theme constructor; the cancelable constructor leaves it null.
     */
    private Context context;

    public NoneAudioAnimDialog(Context context) {
        this(context, R.style.GnetFullscreenTheme);
    }

    protected NoneAudioAnimDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected NoneAudioAnimDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gnet_fragment_none_audio_anim);
        mHandler = new Handler();

        wave1 = findViewById(R.id.anim_wave_1);
        wave2 = findViewById(R.id.anim_wave_2);
        wave3 = findViewById(R.id.anim_wave_3);
        TextView btnCancel = findViewById(R.id.btn_anim_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.i("NoneAudioAnimDialog", "--> NoneAudioAnimDialog cancel clicked");
                // Skipped when the dialog came from the cancelable constructor; otherwise the
                // context must be an Activity or the cast throws.
                if (context != null) {
                    ((Activity) context).finish();
                }
                EventBus.getDefault().post(new ExitMeetingEvent());
            }
        });

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        animatorSet = initWaveAnimation();
        animRunnable = new AnimationRunnable(animatorSet);
        // Posted rather than started directly so AnimationRunnable can reschedule itself on the
        // same Handler.
        mHandler.post(animRunnable);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Removes the exact runnable instance posted on attach, stopping further restarts before
        // the running set is cancelled.
        mHandler.removeCallbacks(animRunnable);
        animatorSet.cancel();
    }

    private class AnimationRunnable implements Runnable {
        private AnimatorSet animatorSet;

        public AnimationRunnable(AnimatorSet animatorSet) {
            this.animatorSet = animatorSet;
        }

        @Override
        public void run() {
            animatorSet.start();
            // The set lasts 2100 ms (the 600 ms longest delay plus 1500 ms), so a 3000 ms period
            // leaves a 900 ms pause before the next pulse.
            mHandler.postDelayed(this, 3000);
        }
    }

    private AnimatorSet initWaveAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();

        animator1 = ValueAnimator.ofFloat(0.3f, 1.0f);
        animator1.setInterpolator(new DecelerateInterpolator(1.0f));
        animator1.setDuration(1500);
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                wave1.setScaleX((float) valueAnimator.getAnimatedValue());
                wave1.setScaleY((float) valueAnimator.getAnimatedValue());
                // Scale and alpha both follow the decelerated fraction f = 1-(1-t)^2: halfway, at
                // 750 ms, f = 0.75, giving scale 0.3+0.7*0.75 = 0.825 and alpha 0.25.
                wave1.setAlpha(1 - valueAnimator.getAnimatedFraction());
            }
        });

        animator2 = ValueAnimator.ofFloat(0.3f, 1.0f);
        animator2.setInterpolator(new DecelerateInterpolator(1.0f));
        animator2.setDuration(1500);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                wave2.setScaleX((float) valueAnimator.getAnimatedValue());
                wave2.setScaleY((float) valueAnimator.getAnimatedValue());
                wave2.setAlpha(1 - valueAnimator.getAnimatedFraction());
            }
        });

        animator3 = ValueAnimator.ofFloat(0.3f, 1.0f);
        animator3.setInterpolator(new DecelerateInterpolator(1.0f));
        animator3.setDuration(1500);
        animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                wave3.setScaleX((float) valueAnimator.getAnimatedValue());
                wave3.setScaleY((float) valueAnimator.getAnimatedValue());
                wave3.setAlpha(1 - valueAnimator.getAnimatedFraction());
            }
        });

        // Staggering by 300 ms makes the three rings follow one another outward instead of moving
        // together.
        animator2.setStartDelay(300);
        animator3.setStartDelay(600);

        animatorSet.play(animator1).with(animator2).with(animator3);

        return animatorSet;
    }
}
