/*
 * A bottom-menu screen-share button with two looks. ON shows the highlighted icon and colour with
 * the stop-sharing label. OFF shows the dimmed icon and colour with the start-sharing label. Other
 * STATE values leave the view unchanged, and no state is stored.
 */
package com.cydelix.tangmeeting.meeting.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.R;

public class ShareItem extends LinearLayout implements BottomMenuItem {
    private Drawable imgStateOn;
    private Drawable imgStateOff;

    private int colorStateOn;
    private int colorStateOff;

    private ImageView iconImg;
    private TextView iconText;

    public ShareItem(Context context) {
        this(context, null);
    }

    public ShareItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.gnet_layout_bottom_menu_item, this);
        iconImg = (ImageView) findViewById(R.id.bottom_menu_item_icon_img);
        iconText = (TextView) findViewById(R.id.bottom_menu_item_icon_txt);

        imgStateOn = ContextCompat.getDrawable(context, R.drawable.gnet_share_desktop_on);
        imgStateOff = ContextCompat.getDrawable(context, R.drawable.gnet_share_desktop_off);

        colorStateOn = ContextCompat.getColor(context, R.color.gnet_appColorPrimary);
        colorStateOff = ContextCompat.getColor(context, R.color.gnet_alpha_40_white);

        // In the layout editor only a fixed label is set, so no icon is drawn and TangSdkApp is
        // not touched. On a device the button starts in the OFF look.
        if (isInEditMode()) {
            iconText.setText("共享屏幕");
        } else {
            setState(STATE.OFF);
        }
    }

    @Override
    public void setState(STATE state) {
        if (state == STATE.ON) {
            iconImg.setImageDrawable(imgStateOn);
            iconText.setTextColor(colorStateOn);
            iconText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_stop_share_desktop));
        } else if (state == STATE.OFF) {
            iconImg.setImageDrawable(imgStateOff);
            iconText.setTextColor(colorStateOff);
            iconText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_start_share_desktop));
        }
    }
}
