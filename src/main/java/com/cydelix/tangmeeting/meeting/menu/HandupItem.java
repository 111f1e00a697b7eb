/*
 * A hand-raise button for the bottom menu that switches its icon and label colour among on, off
 * and disabled looks. The last applied state is kept in preState. ENABLE is not a look of its own:
 * it only brings the button out of the disabled look and back to off. updateView re-applies
 * preState, and getPreState returns it.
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

public class HandupItem extends LinearLayout implements BottomMenuItem {
    private Drawable imgStateOn;
    private Drawable imgStateOff;
    private Drawable imgStateDisable;

    private int colorStateOn;
    private int colorStateOff;
    private int colorStateDisable;

    private ImageView iconImg;
    private TextView iconText;

    /**
     * Starts as OFF, while the constructor draws the on icon without calling setState.
     */
    private STATE preState = STATE.OFF;

    public HandupItem(Context context) {
        this(context, null);
    }

    public HandupItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.gnet_layout_bottom_menu_item, this);
        iconImg = (ImageView) findViewById(R.id.bottom_menu_item_icon_img);
        iconText = (TextView) findViewById(R.id.bottom_menu_item_icon_txt);

        imgStateOn = ContextCompat.getDrawable(context, R.drawable.gnet_handup_on);
        imgStateOff = ContextCompat.getDrawable(context, R.drawable.gnet_handup_off);
        imgStateDisable = ContextCompat.getDrawable(context, R.drawable.gnet_handup_disable);

        colorStateOn = ContextCompat.getColor(context, R.color.gnet_appColorPrimary);
        colorStateOff = ContextCompat.getColor(context, R.color.gnet_alpha_40_white);
        colorStateDisable = ContextCompat.getColor(context, R.color.gnet_alpha_30_white);

        iconImg.setImageDrawable(imgStateOn);
        // In the layout editor a fixed English label is used, so TangSdkApp is not needed for the
        // preview.
        if (isInEditMode()) {
            iconText.setText("Hands up");
        } else {
            iconText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_menu_handup));
        }
    }

    @Override
    public void setState(STATE state) {
        // ENABLE acts only after DISABLE: the recursive call applies the OFF look. After any other
        // state, ENABLE leaves both the look and preState unchanged.
        if (state == STATE.ENABLE) {
            if (preState == STATE.DISABLE) {
                setState(STATE.OFF);
                preState = STATE.OFF;
            }
        } else {
            if (state == STATE.ON) {
                iconImg.setImageDrawable(imgStateOn);
                iconText.setTextColor(colorStateOn);
            } else if (state == STATE.OFF) {
                iconImg.setImageDrawable(imgStateOff);
                iconText.setTextColor(colorStateOff);
            } else if (state == STATE.DISABLE) {
                iconImg.setImageDrawable(imgStateDisable);
                iconText.setTextColor(colorStateDisable);
            }
            // Any non-ENABLE state is stored, even one with no look here, such as VOIP, which
            // leaves the icon and colour unchanged.
            preState = state;
        }
    }

    public void updateView() {
        // Redraws the remembered state. For example, after setState(DISABLE) this applies the
        // disabled icon again. It never re-enters the ENABLE branch, because ENABLE is never
        // stored.
        setState(preState);
    }

    public STATE getPreState() {
        return preState;
    }
}
