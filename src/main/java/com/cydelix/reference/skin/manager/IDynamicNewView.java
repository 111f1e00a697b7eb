/*
 * Lets a screen register views created at runtime so they are restyled on a skin change, either
 * for font or for named attributes.
 */
package com.cydelix.reference.skin.manager;

import android.view.View;
import android.widget.TextView;

import com.cydelix.reference.skin.manager.attr.base.DynamicAttr;

import java.util.List;

/**
 * 支持运行时换肤的view
 */
public interface IDynamicNewView {
    /**
     * 动态添加需要换字体的view
     */
    void dynamicAddFontView(TextView view);
    void dynamicAddView(View view, String attrName, int attrValueResId);
    void dynamicAddView(View view, List<DynamicAttr> pDAttrs);
}
