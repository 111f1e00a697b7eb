// Stand-in for the EasyPopup library (com.zyyoona7.popup), which no registry serves: the members the
// app calls, on android.widget.PopupWindow.
package com.zyyoona7.popup;

/** Vertical placement against the anchor. */
public final class YGravity {
    public static final int CENTER = 0;
    public static final int ABOVE = 1;
    public static final int BELOW = 2;
    public static final int ALIGN_TOP = 3;
    public static final int ALIGN_BOTTOM = 4;
}
