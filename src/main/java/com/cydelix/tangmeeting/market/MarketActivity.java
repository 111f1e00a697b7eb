/*
 * Builds a market-campaign page URL from the MarketInfo held by MarketService plus device and app
 * details, loads it in a JavaScript-enabled web view, and records the showing back in
 * MarketService. Page scripts reach the activity through the "nativeObj" bridge to close it or
 * open an external browser, and each page title the web view reports becomes the toolbar title.
 * When the activity finishes, a survey callback registered on MeetingActivity, if any, is told the
 * survey was hidden. With no MarketInfo set, the activity closes without loading anything.
 */
package com.cydelix.tangmeeting.market;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.cydelix.TangSdkApp;
import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.SurveyState;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.meeting.MeetingActivity;
import com.cydelix.tangmeeting.util.AndroidBug5497Workaround;
import com.cydelix.tangmeeting.util.LanguageSettingUtil;
import com.cydelix.tangmeeting.util.NetworkUtil;
import com.cydelix.tangmeeting.util.SystemUtils;
import com.cydelix.tangmeeting.widget.ProgressWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class MarketActivity extends BaseToolbarActivity {
    private final static String TAG = "Market";

    private ProgressWebView webView;
    private AppBar appBar;

    @Override
    protected int getContentLayoutID() {
        return R.layout.gnet_layout_market;
    }

    @Override
    protected void initViewsAndEvents() {
        // All view setup and the page load happen in initView, so they run when the base class
        // asks for views and events.
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidBug5497Workaround.assistActivity(this);
    }



    /**
     * Needs MarketService to hold a MarketInfo before the activity starts; otherwise it finishes
     * at once and no showing is recorded.
     */
    private void initView(){
        appBar = (AppBar) findViewById(R.id.gnet_market_toolbar);
        webView = (ProgressWebView) findViewById(R.id.gnet_market_webview);
        appBar.setAppBarActionListener(new AppBar.AppBarActionListener() {
            @Override
            public void onUpButtonClicked() {
                finish();
            }
        });
        MarketInfo marketInfo = MarketService.getInstance().getMarketInfo();

        if(marketInfo == null ){
            // finish() only schedules the close, so the else branch is what keeps the URL building
            // and page load from running with no info.
            finish();
        }else {
            StringBuffer sBuffer = new StringBuffer();

            int networkType = 0;//网络类型（0 未知 1 无线 2 流量）
            // Wi-Fi is tested first, so any other connected network reports 2; with no connection
            // at all the value stays 0.
            if(NetworkUtil.isWifi(MarketActivity.this)){
                networkType = 1;
            }else if(NetworkUtil.isConnected(MarketActivity.this)){
                networkType = 2;
            }

            String baseUrl = marketInfo.getMarketUrl();
            sBuffer.append(baseUrl);
            // A base URL without a query gets "?" so that the first parameter appended below
            // starts the query.
            if(!baseUrl.contains("?")){
                sBuffer.append("?");
            }

            //手机号，用户邮箱，公司，billingCode, 会议Id，userId， 语言，
            // applicationId（应用Id），客户端类型，版本，network Type,
            sBuffer.append("mobile=").append(encodeParam(marketInfo.getMobile())).append("&email=").append(encodeParam(marketInfo.getEmail()))
            .append("&company=").append(encodeParam(marketInfo.getCompany()))
            .append("&billingCode=").append(marketInfo.getBillingCode())
                    .append("&eventfrom=meeting")//市场活动来源
                    .append("&lang=").append(LanguageSettingUtil.getInstance(TangSdkApp.getAppContext()).getLanguageString())
                    .append("&appId=").append(marketInfo.getAppId())
                    .append("&conferenceId=").append(marketInfo.getConferenceId())
                    .append("&user_id=").append(marketInfo.getUserId())
                    .append("&clientType=Android")
                    .append("&version=").append(SystemUtils.getAppVersion())
                    .append("&networkType=").append(networkType)
                    .append("&ctfrom=app")
            ;
            // The register URL is URL encoded so that its own query stays inside this parameter;
            // the other values here are appended as they are.
            sBuffer.append("&registerUrl=").append(encodeParam(marketInfo.getRegistUrl()));
            // The product id comes from the app's command line object rather than from MarketInfo.
            sBuffer.append("&fromProductId=").append(TangSdkApp.getmCmdLine().getFromProductId());
            sBuffer.append("&source=OPERATION_02");

            try {
                // URLEncoder turns spaces into "+", so they are rewritten as "%20"; for example
                // "Sales Lead" becomes "Sales%20Lead".
                sBuffer.append("&name=").append(URLEncoder.encode(marketInfo.getName(),"UTF-8").replaceAll("\\+", "%20"));
                sBuffer.append("&title=").append(URLEncoder.encode(marketInfo.getTitle(),"UTF-8").replaceAll("\\+", "%20"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // If UTF-8 is refused, empty title and name parameters are appended and the error
                // is logged.
                sBuffer.append("&title=");
                sBuffer.append("&name=");
                LogUtil.e(TAG, e.getMessage());
            }

            String url = sBuffer.toString();
            try {
                // The single-argument decode only makes the log line readable; a malformed percent
                // sequence throws IllegalArgumentException and the still-encoded URL is logged
                // instead.
                LogUtil.i(TAG, "url:" + URLDecoder.decode(url));
            } catch (IllegalArgumentException e) {
                LogUtil.i(TAG, "url:" + url);
            }

            // Registers this activity as "nativeObj" before the page loads so its scripts can call
            // the two @JavascriptInterface methods; other public methods stay unreachable from
            // JavaScript.
            webView.addJavascriptInterface(this, "nativeObj");
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);

            webView.loadUrl(url);
            // Each title the page reports replaces the toolbar title.
            webView.setCallback(new ProgressWebView.ChromeClienCallback() {
                @Override
                public void onReceiveTtile(String title) {
                    appBar.setTitle(title);
                }
            });

            // Counts this showing and stamps its time; needShowMarketInfo reads both to decide on
            // the next showing.
            MarketService.getInstance().updateInfo();
        }
    }
    @JavascriptInterface
    public void onClose(){
        LogUtil.i(TAG, "web page close");
        finish();
    }

    @JavascriptInterface
    public void openBrowser(String url){
        // A null or empty URL from the page is ignored.
        if(!TextUtils.isEmpty(url)) {
            SystemUtils.goBrowser(this, url);
        }

    }


    @Override
    protected void onStop() {
        super.onStop();
        // isFinishing separates a real close (back key, up button or page script) from the
        // activity only going to the background, so the hidden state is reported once per close.
        if(isFinishing()){
            if (MeetingActivity.mSurveyStateCallback != null) {
                BaseResp<SurveyState> resp = new BaseResp<SurveyState>();
                resp.setReturn(true, 0, "", SurveyState.Survey_DidHide);
                MeetingActivity.mSurveyStateCallback.onCallback(resp);
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the page directly instead of stepping back through the web view's history.
        finish();
    }

    private static String encodeParam(String value) {
        // String.valueOf turns null into the text "null", which is then encoded; the text is
        // returned unencoded only if UTF-8 is unavailable.
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
