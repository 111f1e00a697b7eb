package com.cydelix.tangmeeting.meeting.view;

import android.content.Context;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

/**
 * The tip shown beside the share pointer while the screen is shared: drag the pointer to show
 * the others where to look.
 */
public class QsTipFloatView extends FrameLayout {
    private WindowManager.LayoutParams params;

    public QsTipFloatView(Context context) {
        super(context);
        TextView tip = new TextView(context);
        tip.setText(R.string.gnet_share_pointer_tip);
        tip.setTextColor(0xFFFFFFFF);
        // White text on black at 0xCC alpha, about 80% opaque.
        tip.setBackgroundColor(0xCC000000);
        // This is 6 dp of padding on every side, for example 18 px at density 3.
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        tip.setPadding(pad, pad, pad, pad);
        addView(tip);
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }
}
