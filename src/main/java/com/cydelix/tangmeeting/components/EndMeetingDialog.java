/*
 * Shows a modal message box with a single confirm button; pressing it dismisses the box and,
 * unless the caller passes false, posts a FinishMeetingEvent to the default EventBus so
 * subscribers elsewhere can end the meeting. One lazily created shared instance serves every
 * caller, and it holds no state, so each showDialog call builds a fresh dialog.
 */
package com.cydelix.tangmeeting.components;

import android.content.Context;
import android.content.DialogInterface;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.rxbus.event.FinishMeetingEvent;

import org.greenrobot.eventbus.EventBus;

public class EndMeetingDialog {
    private static EndMeetingDialog single = null;

    private EndMeetingDialog() {
    }

    public static EndMeetingDialog getInstance() {
        if (single == null) {
            single = new EndMeetingDialog();
        }
        return single;
    }

    public void showDialog(Context mContext, String msg) {
        // Callers that pass no flag always post the finish event on confirm.
        showDialog(mContext, msg, true);
    }

    public void showDialog(Context mContext, String msg, final boolean sendMeetingFinishEvent) {
        QsAlertDialog qsAlertDialog = new QsAlertDialog.Builder(mContext)
                .setTitle("")
                .setMessage(msg)
                .setPositiveButton(mContext.getString(R.string.gnet_meeting_network_ensure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (sendMeetingFinishEvent)
                            EventBus.getDefault().post(new FinishMeetingEvent());
                    }
                })
                .create();
        // With the back key and outside taps both disabled, the confirm button is the only way to
        // close the box, so the requested event is sure to be posted.
        qsAlertDialog.setCancelable(false);
        qsAlertDialog.setCanceledOnTouchOutside(false);
        qsAlertDialog.show();
    }
}
