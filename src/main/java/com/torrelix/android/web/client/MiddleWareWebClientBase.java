/*
 * Forms a chain of WebViewClient middleware: each link passes its successor to the superclass
 * through setWebViewClient and also keeps it for next(). enq() sets the successor, replacing any
 * earlier one, and returns it, so a.enq(b).enq(c) links a to b to c.
 */
package com.torrelix.android.web.client;

import com.torrelix.android.web.utils.LogUtils;
import com.tencent.smtt.sdk.WebViewClient;

public class MiddleWareWebClientBase extends WrapperWebViewClient {

    private String TAG = this.getClass().getSimpleName();
    private MiddleWareWebClientBase mMiddleWrareWebClientBase;

    public MiddleWareWebClientBase() {
        super(null);
    }

    MiddleWareWebClientBase(MiddleWareWebClientBase mMiddleWrareWebClientBase) {
        super(mMiddleWrareWebClientBase);
        this.mMiddleWrareWebClientBase = mMiddleWrareWebClientBase;
    }

    /**
     * Only the superclass delegate is set here, so next() returns null for a link built this way.
     */
    MiddleWareWebClientBase(WebViewClient webViewClient) {
        super(webViewClient);
    }


    //获取下一个中间件
    public MiddleWareWebClientBase next() {
        LogUtils.i(TAG, "next");
        return this.mMiddleWrareWebClientBase;
    }

    @Override
    public final void setWebViewClient(WebViewClient webViewClient) {
        super.setWebViewClient(webViewClient);
    }


    public MiddleWareWebClientBase enq(MiddleWareWebClientBase middleWrareWebClientBase) {
        this.setWebViewClient(middleWrareWebClientBase);
        this.mMiddleWrareWebClientBase = middleWrareWebClientBase;
        return this.mMiddleWrareWebClientBase;
    }
}
