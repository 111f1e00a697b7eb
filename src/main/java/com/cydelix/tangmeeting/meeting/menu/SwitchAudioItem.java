/*
 * Shows a bottom-menu entry whose label and icon follow the audio mode given to setState, and
 * whose pressed look is swapped in setPressed. In PSTN mode the disabled icon appears when the
 * record-audio permission is missing and the stored audioPermAsked flag is true. The last mode is
 * kept in currentState. setPressed reads it to ignore presses in PSTN without that permission, and
 * updateView replays it through setState.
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
import com.cydelix.tangmeeting.util.PermissionsChecker;
import com.cydelix.tangmeeting.util.SharedUtils;

public class SwitchAudioItem extends LinearLayout implements BottomMenuItem {
    private ImageView iconImg;
    private TextView iconText;

    private Drawable imgStatePressed;
    private Drawable imgStateNormal;
    private Drawable imgStateDisable;
    private int colorPressed;
    private int colorNormal;

    /**
     * Null until the first setState. setPressed then treats the item as not PSTN, and updateView
     * passes null through, which resets the icon and leaves the label as it is.
     */
    private STATE currentState;
    private Context mContext;

    public SwitchAudioItem(Context context) {
        this(context, null);
    }

    public SwitchAudioItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.gnet_layout_bottom_menu_item, this);
        iconImg = findViewById(R.id.bottom_menu_item_icon_img);
        iconText = findViewById(R.id.bottom_menu_item_icon_txt);
        imgStatePressed = ContextCompat.getDrawable(context, R.drawable.gnet_switch_audio_pressed);
        imgStateNormal = ContextCompat.getDrawable(context, R.drawable.gnet_switch_audio);
        imgStateDisable = ContextCompat.getDrawable(context, R.drawable.gnet_switch_audio_disable);
        colorPressed = ContextCompat.getColor(context, R.color.gnet_appColorPrimary);
        colorNormal = ContextCompat.getColor(context, R.color.gnet_alpha_40_white);

        iconImg.setImageDrawable(imgStateNormal);
        iconText.setTextColor(colorNormal);
        // In the layout editor a literal label is used in place of the string resource.
        if (this.isInEditMode()) {
            iconText.setText("切换电话");
        } else {
            iconText.setText(getResources().getString(R.string.gnet_meeting_mobile_change));
        }
    }

    @Override
    public void setState(STATE state) {
        // Resets the icon on every call so a pressed or disabled image from an earlier state does
        // not stay. The text colour is not reset here.
        iconImg.setImageDrawable(imgStateNormal);
        if (state == STATE.VOIP) {
            iconText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_mobile_change));
        } else if (state == STATE.PSTN) {
            iconText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_mobile_change_net_voice));

            // The disabled icon needs both the missing permission and the stored flag, which
            // defaults to false. Before the flag is ever written, PSTN without permission still
            // shows the normal icon.
            if (!PermissionsChecker.hasRecordAudioPerm(mContext)) {
                boolean hasAsked = (boolean) SharedUtils.get(mContext, "audioPermAsked", false);
                if (hasAsked) {
                    iconImg.setImageDrawable(imgStateDisable);
                }
            }
        }
        currentState = state;
    }

    @Override
    public void setPressed(boolean pressed) {
        // Returning early freezes the current look. Unlike setState, this check ignores the
        // audioPermAsked flag, so presses are ignored even while the normal icon is shown.
        if (currentState == STATE.PSTN && !PermissionsChecker.hasRecordAudioPerm(mContext)) {
            return;
        }

        if (pressed) {
            iconImg.setImageDrawable(imgStatePressed);
            iconText.setTextColor(colorPressed);
        } else {
            iconImg.setImageDrawable(imgStateNormal);
            iconText.setTextColor(colorNormal);
        }

    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Re-applies the stored state, so the PSTN permission check runs again against the current
     * grant.
     */
    public void updateView() {
        setState(currentState);
    }
}
