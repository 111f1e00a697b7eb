/*
 * Keeps this activity's skinned views paired with their own attribute copies. The activity is
 * attached to the SkinManager singleton from onCreate to onDestroy, and every pair is reapplied
 * when the manager reports a skin change.
 */
package com.cydelix.reference.skin.manager.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cydelix.reference.skin.manager.IDynamicNewView;
import com.cydelix.reference.skin.manager.ISkinUpdate;
import com.cydelix.reference.skin.manager.SkinConfig;
import com.cydelix.reference.skin.manager.attr.base.DynamicAttr;
import com.cydelix.reference.skin.manager.attr.base.SkinAttr;
import com.cydelix.reference.skin.manager.loader.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity whose skinned views follow skin changes while it lives: the views registered through
 * dynamicAddView are restyled on every skin change.
 */
public class SkinBaseActivity extends Activity implements ISkinUpdate, IDynamicNewView {
    /**
     * Parallel to skinAttrs: index i in both lists is one view and one attribute. A view appears
     * once for each attribute registered on it.
     */
    private final List<View> skinViews = new ArrayList<>();
    private final List<SkinAttr> skinAttrs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SkinManager.getInstance().attach(this);
    }

    @Override
    protected void onDestroy() {
        // Detaches before clearing the lists, so no skin change reaches this activity while it is
        // torn down.
        SkinManager.getInstance().detach(this);
        skinViews.clear();
        skinAttrs.clear();
        super.onDestroy();
    }

    @Override
    public void onThemeUpdate() {
        for (int i = 0; i < skinViews.size(); i++) {
            skinAttrs.get(i).apply(skinViews.get(i));
        }
    }

    @Override
    public void dynamicAddView(View view, String attrName, int attrValueResId) {
        SkinAttr support = SkinConfig.getSupportAttr(attrName);
        // A name with no registered SkinAttr is dropped silently.
        if (support == null) {
            return;
        }
        // Each view gets its own copy, so it keeps its own resource id while the prototype in
        // SkinConfig stays unchanged.
        SkinAttr attr = support.copy(attrName, attrValueResId);
        skinViews.add(view);
        skinAttrs.add(attr);
        // Applied at once, so the view matches the current skin without waiting for the next
        // change.
        attr.apply(view);
    }

    @Override
    public void dynamicAddView(View view, List<DynamicAttr> attrs) {
        for (DynamicAttr attr : attrs) {
            dynamicAddView(view, attr.attrName, attr.refResId);
        }
    }

    /** Skins carry no fonts, so a text view keeps its own. */
    @Override
    public void dynamicAddFontView(TextView view) {
    }
}
