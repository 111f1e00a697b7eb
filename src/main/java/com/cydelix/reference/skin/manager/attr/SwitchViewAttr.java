/*
 * Skin attribute that sets a SwitchView's on-state colour from the value SkinResourcesUtils
 * resolves for attrValueRefId.
 */
package com.cydelix.reference.skin.manager.attr;

import android.view.View;

import com.cydelix.reference.skin.manager.attr.base.SkinAttr;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.tangmeeting.components.SwitchView;

public class SwitchViewAttr extends SkinAttr {

    @Override
    protected void applySkin(View view) {
        if (view instanceof SwitchView) {
            SwitchView switchView = (SwitchView) view;
            // Only "gnet_stateOnColor" is handled; any other attribute name, or a view that is not
            // a SwitchView, leaves the view unchanged.
            if ("gnet_stateOnColor".equals(attrName)) {
                switchView.setStateOnColor(SkinResourcesUtils.getColor(attrValueRefId));
            }
        }
    }

}
