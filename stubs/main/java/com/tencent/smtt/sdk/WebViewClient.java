// Stand-in for the Tencent X5 browser core's WebViewClient (com.tencent.smtt.sdk), which no registry
// serves: the system android.webkit.WebViewClient under the X5 name.
package com.tencent.smtt.sdk;

public class WebViewClient extends android.webkit.WebViewClient {
}
