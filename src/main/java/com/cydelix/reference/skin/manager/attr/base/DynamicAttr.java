package com.cydelix.reference.skin.manager.attr.base;

/**
 * A skin attribute added to a view created in code: the attribute's name and its resource.
 */
public class DynamicAttr {
    public String attrName;
    /**
     * The resource id that copy() puts into the SkinAttr as attrValueRefId.
     */
    public int refResId;

    public DynamicAttr(String attrName, int refResId) {
        this.attrName = attrName;
        this.refResId = refResId;
    }
}
