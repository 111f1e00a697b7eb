/*
 * Shows the state of one connection attempt to a camera: a name label, a coloured status line, a
 * cancel button, a failure tip, a success icon and two pulsing wave views. Callers begin with
 * startConnect, then report progress through updateConnectStatus, which sets the text and
 * visibilities for each status and starts or stops the wave animations. Pressing cancel stops the
 * animations and then notifies the ActionListener, if one is set.
 */
package com.cydelix.tangmeeting.qseye.scan;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.R;

public class HardwareConnectLayout extends FrameLayout {

    private View connectWave1, connectWave2, btnCancel;
    private ImageView hardwareView;
    private TextView connectStatusText, hardwareNameText;
    private View connectFailTip, connectSuccessImg;

    private AnimatorSet animatorSet1, animatorSet2;

    private ActionListener actionListener;

    public ActionListener getActionListener() {
        return actionListener;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Receives cancel presses; cancelClicked runs only after the wave animations have been
     * stopped.
     */
    public interface ActionListener{
        void cancelClicked();
    }

    public HardwareConnectLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public HardwareConnectLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HardwareConnectLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the shared layout into this FrameLayout and caches its child views; the cancel view
     * must exist in that layout, since a click listener is set on it at once.
     */
    private void init(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.gnet_layout_hardware_container, this);
        connectWave1 = rootView.findViewById(R.id.gnet_connect_wave1);
        connectWave2 = rootView.findViewById(R.id.gnet_connect_wave2);
        hardwareView = (ImageView) rootView.findViewById(R.id.gnet_connect_view);
        connectStatusText = (TextView) rootView.findViewById(R.id.gnet_hardware_connect_status);
        hardwareNameText = (TextView) rootView.findViewById(R.id.gnet_hardware_connect_name);
        btnCancel = rootView.findViewById(R.id.gnet_hardware_connect_cancel);
        connectFailTip = rootView.findViewById(R.id.gnet_hardware_connect_fail_tip);
        connectSuccessImg = rootView.findViewById(R.id.gnet_hardware_connect_success_img);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAnim();
                if(actionListener != null){
                    actionListener.cancelClicked();
                }
            }
        });
    }

    public void setHardwareName(String name){
        hardwareNameText.setText(name);
    }

    /**
     * Status text, its colour, the failure tip and the success image are set in every branch, but
     * CONNECT_FAILED leaves the cancel button as it was, so after CONNECTING it stays visible
     * beside the failure tip. A value other than the three ConnectStatus constants changes
     * nothing.
     */
    public void updateConnectStatus(int status){
        switch (status){
            case ConnectStatus.CONNECTING:
                connectStatusText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_qseye_scan_connecting));
                connectStatusText.setTextColor(getResources().getColor(R.color.gnet_text_title));
                btnCancel.setVisibility(View.VISIBLE);
                connectFailTip.setVisibility(View.GONE);
                connectSuccessImg.setVisibility(View.GONE);
                startAnim();
                break;
            case ConnectStatus.CONNECTED:
                connectStatusText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_qseye_scan_connected));
                connectStatusText.setTextColor(getResources().getColor(R.color.gnet_colorGreen));
                btnCancel.setVisibility(View.GONE);
                connectFailTip.setVisibility(View.GONE);
                connectSuccessImg.setVisibility(View.VISIBLE);
                stopAnim();
                break;
            case ConnectStatus.CONNECT_FAILED:
                connectStatusText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_qseye_scan_connect_failed));
                connectStatusText.setTextColor(getResources().getColor(R.color.gnet_color_warning));
                connectFailTip.setVisibility(View.VISIBLE);
                connectSuccessImg.setVisibility(View.GONE);
                stopAnim();
                break;
        }
    }

    /**
     * Entry point for a new attempt: sets the label and moves straight to CONNECTING, which starts
     * the waves.
     */
    public void startConnect(String hardwareName){
        setHardwareName(hardwareName);
        updateConnectStatus(ConnectStatus.CONNECTING);
    }

    /**
     * Builds each AnimatorSet only on the first call and reuses it afterwards, so repeated calls
     * restart the same animators instead of stacking new ones.
     */
    public void startAnim(){
        if(animatorSet1==null){
            // Scale and fade run together for 1000 ms and repeat forever in REVERSE, so wave 1
            // grows from 1x to 1.5x while fading in, then shrinks back, a 2-second cycle.
            ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(connectWave1, "scaleY", 1f, 1.5f);
            scaleY1.setRepeatCount(ObjectAnimator.INFINITE);
            scaleY1.setRepeatMode(ObjectAnimator.REVERSE);
            scaleY1.setDuration(1000);
            ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(connectWave1, "scaleX", 1f, 1.5f);
            scaleX1.setDuration(1000);
            scaleX1.setRepeatCount(ObjectAnimator.INFINITE);
            scaleX1.setRepeatMode(ObjectAnimator.REVERSE);
            // With three values the keyframes are evenly spaced, so alpha reaches 0.3 at 500 ms
            // and 1 at 1000 ms.
            ObjectAnimator alpha1 = ObjectAnimator.ofFloat(connectWave1, "alpha", 0f, 0.3f, 1f);
            alpha1.setDuration(1000);
            alpha1.setRepeatCount(ObjectAnimator.INFINITE);
            alpha1.setRepeatMode(ObjectAnimator.REVERSE);
            animatorSet1 = new AnimatorSet();
            animatorSet1.play(scaleY1).with(scaleX1).with(alpha1);
        }
        animatorSet1.start();
        if(animatorSet2==null){
            // Wave 2 repeats the pattern with a smaller 1.3x peak and a 300 ms start delay, so the
            // two rings pulse out of step.
            ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(connectWave2, "scaleY", 1f, 1.3f);
            scaleY2.setRepeatCount(ObjectAnimator.INFINITE);
            scaleY2.setRepeatMode(ObjectAnimator.REVERSE);
            scaleY2.setDuration(1000);
            ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(connectWave2, "scaleX", 1f, 1.3f);
            scaleX2.setDuration(1000);
            scaleX2.setRepeatCount(ObjectAnimator.INFINITE);
            scaleX2.setRepeatMode(ObjectAnimator.REVERSE);
            ObjectAnimator alpha2 = ObjectAnimator.ofFloat(connectWave2, "alpha", 0f,  0.3f, 1f);
            alpha2.setDuration(1000);
            alpha2.setRepeatCount(ObjectAnimator.INFINITE);
            alpha2.setRepeatMode(ObjectAnimator.REVERSE);
            animatorSet2 = new AnimatorSet();
            animatorSet2.play(scaleY2).with(scaleX2).with(alpha2);
            animatorSet2.setStartDelay(300);
        }
        animatorSet2.start();
    }

    /**
     * Cancel stops each set where it is rather than jumping to the end values; the null checks let
     * this run before startAnim ever has.
     */
    public void stopAnim(){
        if(animatorSet1!=null){
            animatorSet1.cancel();
        }
        if(animatorSet2!=null){
            animatorSet2.cancel();
        }
    }

}
