/*
 * Non-cancellable roll-call dialog that counts down the seconds left and lets the attendee sign
 * in. Remaining time is the seconds already elapsed when the info was set plus the device uptime
 * passed since, so changing the wall clock doesn't move it. tick redraws the count each second and
 * dismisses at 0. It starts only from setRollCallInfo or updateRollCallInfo. checkIn sends the
 * sign-in and dismisses on success, and dismiss always stops the tick.
 */
package com.cydelix.tangmeeting.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import com.cydelix.http.biz.req.RollCallReq;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.QsToast;
import com.cydelix.tangmeeting.state.LoginContext;

/**
 * 主持人发起点名后弹出的签到框：显示剩余秒数，点“签到”向服务器签到，倒计时到 0 自动关闭；
 * 点“关闭”放弃本次签到(回调 cancelDialog)。
 * 时间：startTime 与 referenceTime 为毫秒时间戳，time 为点名时长(秒)。
 */
public class RollCallDialog extends Dialog {

    public interface IRollCallDialogListener {
        void cancelDialog();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView countdownView;
    private final TextView signView;
    private IRollCallDialogListener listener;
    /**
     * Start of the roll call in milliseconds. It also identifies the roll call in
     * updateRollCallInfo and in the sign-in request.
     */
    private long startTime;
    /**
     * Duration in seconds.
     */
    private int time;
    /** 设置时已经过去的秒数 */
    private long elapsedAtSet;
    /** 设置时的本机时钟 */
    private long setUptime;

    /**
     * Reposts itself every second until nothing is left. Each run recomputes from the clock, so
     * late handler callbacks don't add up to drift.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long remaining = getRemainingSeconds();
            if (remaining <= 0) {
                dismiss();
                return;
            }
            // A 60 s roll call set 15 s after its start first shows 45.
            countdownView.setText(getContext().getString(R.string.gnet_roll_call_countdown, remaining));
            handler.postDelayed(this, 1000);
        }
    };

    public RollCallDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gnet_dialog_roll_call);
        // Back and outside taps do nothing, so the dialog closes only by the close button, a
        // successful sign-in or the timeout.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        countdownView = (TextView) findViewById(R.id.gnet_roll_call_countdown);
        signView = (TextView) findViewById(R.id.gnet_roll_call_sign);
        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIn();
            }
        });
        findViewById(R.id.gnet_roll_call_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears about the cancel before the dialog is dismissed.
                if (listener != null) {
                    listener.cancelDialog();
                }
                dismiss();
            }
        });
    }

    public void setRollCallDialogListener(IRollCallDialogListener listener) {
        this.listener = listener;
    }

    public void setRollCallInfo(long startTime, int time, long referenceTime) {
        this.startTime = startTime;
        this.time = time;
        // Whole seconds between the start and the reference: a start of 100000 ms and a reference
        // of 115500 ms give 15, with the 500 ms dropped. A reference before the start clamps to 0.
        this.elapsedAtSet = Math.max(0, (referenceTime - startTime) / 1000);
        // uptimeMillis is unaffected by changes to the wall clock.
        this.setUptime = SystemClock.uptimeMillis();
        restartTick();
    }

    /**
     * 点名进行中改了时长：已经过去的时间照算
     */
    public void updateRollCallInfo(long startTime, int time) {
        // A different start time means a new roll call; its start doubles as the reference, so it
        // counts from zero elapsed.
        if (startTime != this.startTime) {
            setRollCallInfo(startTime, time, startTime);
            return;
        }
        // Same roll call: elapsedAtSet and setUptime are kept, so the new duration applies against
        // time already gone. Changing 60 to 90 after 20 s leaves 70.
        this.time = time;
        restartTick();
    }

    long getRemainingSeconds() {
        // With elapsedAtSet 15 and 10.9 s of uptime since, elapsed is 15 + 10 = 25, so a 60 s roll
        // call has 35 left. The result may go negative.
        long elapsed = elapsedAtSet + (SystemClock.uptimeMillis() - setUptime) / 1000;
        return time - elapsed;
    }

    private void restartTick() {
        // Removing first keeps at most one tick chain pending.
        handler.removeCallbacks(tick);
        // Runs at once, so the text updates immediately, or the dialog closes if time is already
        // up.
        tick.run();
    }

    private void checkIn() {
        // Disabled while the request is in flight, so a second tap sends nothing; it is re-enabled
        // only on failure.
        signView.setEnabled(false);
        RollCallReq req = new RollCallReq();
        req.setOpenRollcallTime(String.valueOf(startTime));
        req.setTempConferenceId(TangSdkApp.getmCmdLine().getConfId());
        // Email and mobile are sent only when logged in; otherwise empty strings are sent.
        if (LoginContext.getInstance().isLogin()) {
            req.setAttendeeSign(TangSdkApp.getmCmdLine().getUserId(), LoginContext.getInstance().getEmail(),
                    LoginContext.getInstance().getMobile());
        } else {
            req.setAttendeeSign(TangSdkApp.getmCmdLine().getUserId(), "", "");
        }
        req.setUserId(TangSdkApp.getmCmdLine().getHuid());
        req.setConferenceId(TangSdkApp.getmCmdLine().getCid());
        HttpMethods.getInstance().checkIn(req, new BaseSubscriber<String>() {
            @Override
            public void onSuccess(String s) {
                QsToast.show(getContext(), getContext().getString(R.string.gnet_roll_call_success));
                dismiss();
            }

            @Override
            public void onFailed(int code, String errMsg, Object data) {
                signView.setEnabled(true);
                QsToast.show(getContext(), errMsg);
            }
        });
    }

    @Override
    public void dismiss() {
        // Stops the countdown even when not showing. super.dismiss runs only while showing, so a
        // success arriving after a timeout or a close does nothing more.
        handler.removeCallbacks(tick);
        if (isShowing()) {
            super.dismiss();
        }
    }
}
