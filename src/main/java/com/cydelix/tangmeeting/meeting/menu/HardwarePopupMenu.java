/*
 * A title-less popup offering two fixed choices, a reconnect item and an other-device item. Both
 * labels are read from string resources through the application context.
 */
package com.cydelix.tangmeeting.meeting.menu;

import android.content.Context;
import android.util.AttributeSet;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.PopupMenu;

public class HardwarePopupMenu extends PopupMenu {
    public HardwarePopupMenu(Context context) {
        super(context);
    }

    public HardwarePopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showMenu() {
        hideTitle();
        showMenuFirstItem();
        String reconntText = getString(R.string.gnet_qseye_meeting_reconnect);
        setMenuItem1Text(reconntText);
        showMenuSecondtem();
        String CoasterInstructions = getString(R.string.gnet_qseye_meeting_other_device);
        setMenuItem2Text(CoasterInstructions);
        show();
    }

    /**
     * Strings are resolved through TangSdkApp's application context rather than the view's own
     * context.
     */
    private String getString(int resId) {
        return TangSdkApp.getAppContext().getString(resId);
    }
}
