package com.cydelix.reference.skin.manager.attr.base;

import android.view.View;

/**
 * A view attribute that follows the skin: its name and the resource it takes its value from.
 * SkinConfig keeps one per supported attribute name; each view gets its own copy.
 */
public abstract class SkinAttr implements Cloneable {
    public String attrName;
    public int attrValueRefId;

    /** Sets the view's attribute from the current skin. */
    protected abstract void applySkin(View view);

    /**
     * Callers use this; subclasses implement only applySkin.
     */
    public void apply(View view) {
        applySkin(view);
    }

    /** A copy of this attribute that takes its value from the given resource. */
    public SkinAttr copy(String attrName, int attrValueRefId) {
        // clone() is shallow, so any other fields are shared with the prototype; only the name and
        // resource are set fresh.
        try {
            SkinAttr attr = (SkinAttr) clone();
            attr.attrName = attrName;
            attr.attrValueRefId = attrValueRefId;
            return attr;
        } catch (CloneNotSupportedException e) {
            // Cannot happen while SkinAttr implements Cloneable. It is rethrown unchecked so copy
            // needs no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
