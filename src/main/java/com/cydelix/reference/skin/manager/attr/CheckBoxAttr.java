/*
 * Skin attribute that replaces a CheckBox's button drawable with the one SkinResourcesUtils
 * resolves from attrValueRefId.
 */
package com.cydelix.reference.skin.manager.attr;

import android.view.View;
import android.widget.CheckBox;

import com.cydelix.reference.skin.manager.attr.base.SkinAttr;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;

public class CheckBoxAttr extends SkinAttr {

    @Override
    protected void applySkin(View view) {
        if (view instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) view;
            // Only the "button" attribute is handled, so other names or non-CheckBox views are
            // silently left as they are.
            if ("button".equals(attrName)) {
                checkBox.setButtonDrawable(SkinResourcesUtils.getDrawable(attrValueRefId));
            }
        }
    }

}
