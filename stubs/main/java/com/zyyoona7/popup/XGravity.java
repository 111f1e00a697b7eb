// Stand-in for the EasyPopup library (com.zyyoona7.popup), which no registry serves: the members the
// app calls, on android.widget.PopupWindow.
package com.zyyoona7.popup;

/** Horizontal placement against the anchor. */
public final class XGravity {
    public static final int CENTER = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int ALIGN_LEFT = 3;
    public static final int ALIGN_RIGHT = 4;
}
