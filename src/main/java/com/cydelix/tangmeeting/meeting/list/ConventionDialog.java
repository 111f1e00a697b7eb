/*
 * A full-screen translucent dialog that tells the user about a participant count and, for most
 * counts, offers to switch groups through a listener. The count comes from the constructor.
 * onCreate puts it into the title and picks the body text and buttons.
 */
package com.cydelix.tangmeeting.meeting.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

public class ConventionDialog extends AlertDialog {

    private Context context;
    private TextView titleTv;
    private TextView contentTv;
    private TextView leftTv;
    private TextView rightTv;
    private int count;
    /**
     * Optional. If it is null, the right button does nothing.
     */
    private GroupChangeListener listener;
    /**
     * 设置群组切换监听器
     *
     * @param listener
     */
    public void setOnGroupChangeListener(GroupChangeListener listener) {
        this.listener = listener;
    }

    public ConventionDialog(Context context, int count) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.context = context;
        // Stored until onCreate, where it fills the title and chooses the layout variant.
        this.count=count;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gnet_dialog_mode_convention);

        titleTv = (TextView) findViewById(R.id.id_dialog_mode_convention_count_tv);
        contentTv = (TextView) findViewById(R.id.id_dialog_mode_convention_desc_tv);
        leftTv = (TextView) findViewById(R.id.id_dialog_mode_convention_left_tv);
        rightTv = (TextView) findViewById(R.id.id_dialog_mode_convention_right_tv);

        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConventionDialog.this.dismiss();
            }
        });

        // This button does not dismiss the dialog itself, so the listener must close it if that is
        // needed.
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onGroupChange();
                }
            }
        });
        titleTv.setText(context.getString(R.string.gnet_meeting_more_15,count));

        // A count of exactly 200 switches to a one-button form: a different body text, no right
        // button, and a left button labeled as confirm. Any other count, for example 15, keeps
        // both buttons and puts the count into the body text.
        if(count!=200) {
            contentTv.setText(context.getString(R.string.gnet_meeting_15_convention_alert_title,count));
        } else {
            contentTv.setText(context.getString(R.string.gnet_meeting_200_convention_alert_title));
            rightTv.setVisibility(View.GONE);
            leftTv.setText(context.getString(R.string.gnet_alert_dialog_sure));
        }
    }

    public interface GroupChangeListener {
        /**
         * 切换群组
         */
        void onGroupChange();
    }
}
