// The device's browser part of WebView (not a stand-in: the host): Robolectric's WebView shadow
// records the address it is given and fetches nothing, so no page ever sets its cookies. This one
// fetches each http page loaded into a WebView from the servers on this machine (the stand-ins on
// 127.0.0.1), following redirects, and stores the cookies each answer sets in CookieManager, as a
// device's WebView does; the single sign-on page the main tabs load then gives the work desk its cookie.
package com.gardevik.im.host;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Implements(WebView.class)
public class ShadowFetchingWebView extends ShadowWebView {

    /** Robolectric's loadUrl(url) comes here too. */
    @Override
    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        fetch(url);
    }

    private static void fetch(String url) {
        Uri uri = Uri.parse(url);
        if (!"http".equals(uri.getScheme()) || !("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost()))) {
            return;
        }
        Thread t = new Thread(() -> {
            String page = url;
            try {
                // Stops quietly after five pages; a device's WebView follows longer redirect
                // chains.
                for (int hops = 0; page != null && hops < 5; hops++) {
                    HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
                    c.setInstanceFollowRedirects(false);
                    List<String> cookies = new ArrayList<>();
                    for (Map.Entry<String, List<String>> header : c.getHeaderFields().entrySet()) {
                        if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                            cookies.addAll(header.getValue());
                        }
                    }
                    String at = page;
                    if (!cookies.isEmpty()) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            for (String cookie : cookies) {
                                CookieManager.getInstance().setCookie(at, cookie);
                            }
                        });
                    }
                    String next = c.getHeaderField("Location");
                    try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                        if (in != null) {
                            in.readAllBytes();
                        }
                    }
                    page = next == null ? null : new URL(new URL(page), next).toString();
                }
            } catch (IOException ignored) {
                // the page could not be fetched: as on a device, it sets no cookie
            }
        }, "webview-fetch");
        t.setDaemon(true);
        t.start();
    }
}
