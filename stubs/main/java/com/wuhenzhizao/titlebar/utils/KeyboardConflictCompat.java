// Stand-in for KeyboardConflictCompat of the CommonTitleBar library (com.wuhenzhizao.titlebar),
// which no registry serves: lets the window's content shrink above the soft keyboard.
package com.wuhenzhizao.titlebar.utils;

import android.view.Window;
import android.view.WindowManager;

public class KeyboardConflictCompat {
    public static void assistWindow(Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
