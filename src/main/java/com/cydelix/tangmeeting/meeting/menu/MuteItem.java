/*
 * A bottom-menu audio button that shows the mute state of VOIP or PSTN audio, or a warning look
 * when no audio has been chosen. setState maps five STATE values to an icon, a label colour and a
 * label text; any other state leaves the view unchanged. No state is kept, so each call redraws
 * only from its argument.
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

public class MuteItem extends LinearLayout implements BottomMenuItem {
    private Drawable imgVoipMuteOn;
    private Drawable imgVoipMuteOff;

    private Drawable imgPstnMuteOn;
    private Drawable imgPstnMuteOff;

    private Drawable imgStateNone;

    private int colorStateOn;
    private int colorStateOff;
    private int colorStateNone;

    private ImageView iconImg;
    private TextView iconText;

    public MuteItem(Context context) {
        this(context, null);
    }

    public MuteItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.gnet_layout_bottom_menu_item, this);
        iconImg = (ImageView) findViewById(R.id.bottom_menu_item_icon_img);
        iconText = (TextView) findViewById(R.id.bottom_menu_item_icon_txt);

        imgVoipMuteOn = ContextCompat.getDrawable(context, R.drawable.gnet_voip_mute_on);
        imgVoipMuteOff = ContextCompat.getDrawable(context, R.drawable.gnet_voip_mute_off);

        imgPstnMuteOn = ContextCompat.getDrawable(context, R.drawable.gnet_pstn_mute_on);
        imgPstnMuteOff = ContextCompat.getDrawable(context, R.drawable.gnet_pstn_mute_off);

        imgStateNone = ContextCompat.getDrawable(context, R.drawable.gnet_no_audio);

        colorStateOn = ContextCompat.getColor(context, R.color.gnet_appColorPrimary);
        colorStateOff = ContextCompat.getColor(context, R.color.gnet_alpha_40_white);
        colorStateNone = ContextCompat.getColor(context, R.color.gnet_color_warning);

        // Initial look is the VOIP mute-on icon with the layout's default text colour. In the
        // layout editor the label is fixed English text instead of a resource string.
        iconImg.setImageDrawable(imgVoipMuteOn);
        if (isInEditMode()) {
            iconText.setText("Select Audio");
        } else {
            iconText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_audio_mute));
        }
    }

    /**
     * 设置mute 状态
     * @param state
     */
    @Override
    public void setState(STATE state) {
        // Two separate if-chains: the first handles the VOIP states, the second handles the PSTN
        // states and NONE, and a value matches at most one branch. Each mute branch sets the mute
        // label again because NONE swaps it for the choose-audio text. For example, NONE followed
        // by VOIP_MUTE_ON would otherwise keep the choose-audio label.
        if (state == STATE.VOIP_MUTE_ON) {
            iconText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_audio_mute));
            iconImg.setImageDrawable(imgVoipMuteOn);
            iconText.setTextColor(colorStateOn);
        } else if (state == STATE.VOIP_MUTE_OFF) {
            iconText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_audio_mute));
            iconImg.setImageDrawable(imgVoipMuteOff);
            iconText.setTextColor(colorStateOff);
        }

        if (state == STATE.PSTN_MUTE_ON) {
            iconText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_audio_mute));
            iconImg.setImageDrawable(imgPstnMuteOn);
            iconText.setTextColor(colorStateOn);
        } else if (state == STATE.PSTN_MUTE_OFF) {
            iconText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_audio_mute));
            iconImg.setImageDrawable(imgPstnMuteOff);
            iconText.setTextColor(colorStateOff);
        }else if (state == STATE.NONE) {
            iconImg.setImageDrawable(imgStateNone);
            iconText.setTextColor(colorStateNone);
            iconText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_audio_choose));
        }
    }
}
