/*
 * Skin attribute that recolours an AppBar's right-hand text, using the colour that
 * SkinResourcesUtils resolves from attrValueRefId.
 */
package com.cydelix.reference.skin.manager.attr;

import android.view.View;

import com.cydelix.reference.skin.manager.attr.base.SkinAttr;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.tangmeeting.components.AppBar;

public class AppBarAttr extends SkinAttr {

    @Override
    protected void applySkin(View view) {
        if (view instanceof AppBar) {
            AppBar appBar = (AppBar) view;
            // Views that are not AppBar, and any other attribute name, are left unchanged without
            // error.
            if ("gnet_rightTextColor".equals(attrName)) {
                appBar.setRightTvTextColor(SkinResourcesUtils.getColor(attrValueRefId));
            }
        }
    }

}
