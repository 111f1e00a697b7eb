/*
 * Static helpers for activities that host web pages: one sets how the window reacts to the soft
 * keyboard, the other keeps a link in the page only when its host matches the current page's host
 * or the configured server address.
 */
package com.gardevik.im.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;
import android.view.WindowManager;

import com.cydelix.tangmeeting.util.SystemUtils;
import com.gardevik.im.bean.Constants;

public class WebViewUtils {

    /*保持界面与键盘一起移动*/
    public static void fitSoftInput(Activity context){
        // Keeps the keyboard hidden at start and resizes the layout when it shows.
        context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 链接不在本应用服务器上（打开的页面所在主机或设置的服务器地址）时，不给带 native 桥的网页，
     * 交给系统浏览器打开，返回 true；本服务器的链接返回 false，留在网页里。
     */
    public static boolean openForeignLinkOutside(Context context, String pageUrl, String url) {
        String host = Uri.parse(url).getHost();
        // A URL without a host, such as "mailto:x", gets a null host and goes to the browser.
        if (host != null && (host.equals(Uri.parse(pageUrl).getHost()) || host.equals(Constants.service_address))) {
            return false;
        }
        try {
            SystemUtils.goBrowser(context, url);
        } catch (ActivityNotFoundException e) {
            // The error is only printed, and true is still returned, so the link never loads in
            // the page.
            e.printStackTrace();
        }
        return true;
    }
}
