/*
 * Skin attribute that replaces a ProgressBar's indeterminate drawable with the one
 * SkinResourcesUtils resolves from attrValueRefId.
 */
package com.cydelix.reference.skin.manager.attr;

import android.view.View;
import android.widget.ProgressBar;

import com.cydelix.reference.skin.manager.attr.base.SkinAttr;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;

public class ProgressBarAttr extends SkinAttr {

    @Override
    protected void applySkin(View view) {
        if (view instanceof ProgressBar) {
            ProgressBar progressBar = (ProgressBar) view;
            // Only "indeterminateDrawable" is handled; any other attribute name, or a view that is
            // not a ProgressBar, leaves the view unchanged.
            if ("indeterminateDrawable".equals(attrName)) {
                progressBar.setIndeterminateDrawable(SkinResourcesUtils.getDrawable(attrValueRefId));
            }
        }
    }

}
