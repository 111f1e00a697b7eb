package com.gardevik.im.util;

import android.app.Activity;
import android.view.WindowManager;

public class WebViewUtils {

    /*保持界面与键盘一起移动*/
    public static void fitSoftInput(Activity context){
        // The keyboard starts hidden, and the window resizes so content stays above it.
        context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
