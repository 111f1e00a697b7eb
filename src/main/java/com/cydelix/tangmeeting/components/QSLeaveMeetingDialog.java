/*
 * Bottom-anchored leave-meeting dialog built entirely in the constructor: it spans the screen
 * width, shows the end-meeting checkbox only when canEndMeeting is true, and wires the leave and
 * cancel buttons. Each button first dismisses the dialog, then reports to the listener, which is
 * read at click time and so may be set after construction.
 */
package com.cydelix.tangmeeting.components;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;

import com.cydelix.tangmeeting.R;

/**
 * 离开会议的底部菜单。能结束会议的人(主持人)多一个“同时结束会议”的勾选项，
 * 点“离开会议”时把是否勾选交给 onLeaveBtnClicked。
 */
public class QSLeaveMeetingDialog extends Dialog {

    public interface OnClickListener {
        void onCancelBtnClicked();

        void onLeaveBtnClicked(boolean checked);
    }

    private final CheckBox endMeetingCheck;
    private OnClickListener listener;

    public QSLeaveMeetingDialog(Context context, int themeResId, boolean canEndMeeting) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gnet_dialog_leave_meeting);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Set after setContentView so the window spans the full width instead of the dialog's
            // default size.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        endMeetingCheck = (CheckBox) findViewById(R.id.gnet_leave_meeting_end_check);
        endMeetingCheck.setVisibility(canEndMeeting ? View.VISIBLE : View.GONE);
        // Every dialog starts unchecked.
        endMeetingCheck.setChecked(false);
        findViewById(R.id.gnet_leave_meeting_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses even when no listener is set.
                dismiss();
                if (listener != null) {
                    // A hidden checkbox always reports false, so a user who cannot end the meeting
                    // never passes true.
                    listener.onLeaveBtnClicked(endMeetingCheck.getVisibility() == View.VISIBLE
                            && endMeetingCheck.isChecked());
                }
            }
        });
        findViewById(R.id.gnet_leave_meeting_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancelBtnClicked();
                }
            }
        });
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }
}
