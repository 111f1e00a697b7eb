/*
 * with() makes a fresh builder, and the setters only record choices; nothing touches the window
 * until init(). init() uses the window's current colour when none was set. From Android 6.0 (M)
 * on, dark font sets the light-status-bar flag. Below M, or without dark font, that flag is
 * cleared, and a dark-font request with a positive alpha darkens the colour instead. The colour is
 * then applied, and resizing for the keyboard is switched on if asked.
 */
package com.cydelix.core.immersion;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status-bar styling for one activity, built fluently and applied by init(): the bar's colour, dark
 * icons on a light bar (on older systems the colour is darkened by the given alpha instead), and
 * resizing for the soft keyboard.
 */
public class ImmersionBar {
    private final Activity activity;
    /**
     * Null means keep whatever colour the window already has.
     */
    private Integer statusBarColor;
    private boolean darkFont;
    private float darkAlpha;
    private boolean keyboardEnable;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar statusBarColorInt(int color) {
        statusBarColor = color;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont) {
        // Alpha 0 means no darkening on systems below M.
        return statusBarDarkFont(isDarkFont, 0f);
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float alpha) {
        darkFont = isDarkFont;
        darkAlpha = alpha;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        keyboardEnable = enable;
        return this;
    }

    public void init() {
        Window window = activity.getWindow();
        int color = statusBarColor != null ? statusBarColor : window.getStatusBarColor();
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // The light-status-bar flag is only set from M on; otherwise it is actively cleared,
        // undoing an earlier dark-font setting.
        if (darkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (darkFont && darkAlpha > 0) {
                // For example, alpha 0.2 gives a = round(51.0) = 51.
                int a = Math.round(255 * darkAlpha);
                // With a = 51, rgb(200, 100, 0) becomes rgb(160, 80, 0), since 200 * 204 / 255 =
                // 160 and 100 * 204 / 255 = 80.
                color = Color.rgb(blend(Color.red(color), a), blend(Color.green(color), a), blend(Color.blue(color), a));
            }
        }
        decor.setSystemUiVisibility(flags);
        // Without this window flag the status-bar background is not drawn by the window, and the
        // colour set next would not show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        // When false, the soft-input mode is left as it was; it is not reset.
        if (keyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    private static int blend(int channel, int alpha) {
        // Integer division truncates. a = 0 keeps the channel, and a = 255 gives 0.
        return channel * (255 - alpha) / 255;
    }
}
