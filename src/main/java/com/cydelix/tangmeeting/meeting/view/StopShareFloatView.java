package com.cydelix.tangmeeting.meeting.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.permission.IFloatWindowCallback;

/**
 * The round "stop sharing" button floating over other apps while my screen is shared; a tap
 * hands on to the callback's viewClick, which stops the share.
 */
public class StopShareFloatView extends QsFloatView {

    /**
     * Takes the callback as it is; only the viewClick use is part of this class's contract, and
     * the tap handling itself lives in QsFloatView.
     */
    public StopShareFloatView(Context context, IFloatWindowCallback callback) {
        super(context, callback);
    }

    @Override
    protected void initContent(Context context) {
        // The button fills the whole float view, so its size comes from the floating window. Its
        // round look comes from gnet_bg_stop_share. The size 12 is in sp, the setTextSize default
        // unit.
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setText(R.string.gnet_meeting_stop_share_desktop);
        button.setTextColor(0xFFFFFFFF);
        button.setTextSize(12);
        button.setBackgroundResource(R.drawable.gnet_bg_stop_share);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
