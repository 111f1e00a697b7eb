// Stand-in for the FloatWindow library (com.yhao.floatwindow), which no registry serves: a window
// floating over other apps is a device feature, so get() hands back a window whose show() only
// records that it is meant to be visible.
package com.yhao.floatwindow;

public class FloatWindow {
    private static final FloatWindow DEFAULT = new FloatWindow();
    private boolean showing;

    public static FloatWindow get() {
        return DEFAULT;
    }

    public void show() {
        showing = true;
    }
}
