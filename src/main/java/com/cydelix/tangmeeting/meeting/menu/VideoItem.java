/*
 * Shows the camera entry of the bottom menu, mapping the ON, OFF, NONE and FAULT states to an
 * icon, a text colour and a label. When the app config reports video as disabled, setState hides
 * the view and stores nothing, so getState returns the last state that was stored, or null if none
 * was.
 */
package com.cydelix.tangmeeting.meeting.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.R;

public class VideoItem extends LinearLayout implements BottomMenuItem {
    private ImageView iconImg;
    private TextView iconText;

    private Drawable imgStateOn;
    private Drawable imgStateOff;
    private Drawable imgStateNone;
    private Drawable imgStateFault;
    private int colorStateOn;
    private int colorStateOff;
    private int colorStateFault;
    /**
     * Written only by setState, and only when video is enabled in config.
     */
    private STATE state;

    public VideoItem(Context context) {
        this(context, null);
    }

    public VideoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.gnet_layout_bottom_menu_item, this);
        iconImg = findViewById(R.id.bottom_menu_item_icon_img);
        iconText = findViewById(R.id.bottom_menu_item_icon_txt);

        imgStateOn = ContextCompat.getDrawable(context, R.drawable.gnet_video_on);
        imgStateOff = ContextCompat.getDrawable(context, R.drawable.gnet_video_off);
        imgStateNone = ContextCompat.getDrawable(context, R.drawable.gnet_video_disable);
        imgStateFault = ContextCompat.getDrawable(context, R.drawable.gnet_video_fault);
        colorStateOn = ContextCompat.getColor(context, R.color.gnet_appColorPrimary);
        colorStateOff = ContextCompat.getColor(context, R.color.gnet_alpha_40_white);
        colorStateFault = ContextCompat.getColor(context, R.color.gnet_color_warning);

        // The initial look pairs the on icon with whatever colour the layout gives the text. The
        // state field stays null until setState is called.
        iconImg.setImageDrawable(imgStateOn);
        if (this.isInEditMode()) {
            iconText.setText("摄像头");
        } else {
            iconText.setText(getResources().getString(R.string.gnet_meeting_camera));
        }

    }

    @Override
    public void setState(STATE state) {
        // The return comes before the state is saved. A hidden item keeps its old state, and
        // nothing here makes it visible again if the config changes.
        if (!TangSdkApp.getQsConfig().videoEnabled()) {
            setVisibility(View.GONE);
            return;
        }
        this.state = state;
        // The label is reset on each call so the fault text set for FAULT is replaced when another
        // state follows. Any other state value only updates the label.
        iconText.setText(getResources().getString(R.string.gnet_meeting_camera));
        if (state == STATE.ON) {
            iconImg.setImageDrawable(imgStateOn);
            iconText.setTextColor(colorStateOn);
        } else if (state == STATE.OFF) {
            iconImg.setImageDrawable(imgStateOff);
            iconText.setTextColor(colorStateOff);
        } else if (state == STATE.NONE) {
            // NONE shares the OFF text colour and differs only by its icon.
            iconImg.setImageDrawable(imgStateNone);
            iconText.setTextColor(colorStateOff);
        } else if (state == STATE.FAULT) {
            iconImg.setImageDrawable(imgStateFault);
            iconText.setTextColor(colorStateFault);
            iconText.setText(getResources().getString(R.string.gnet_qseye_meeting_btn_fault));
        }
    }

    /**
     * Null until setState has run with video enabled.
     */
    public STATE getState() {
        return state;
    }
}
