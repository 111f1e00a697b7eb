/*
 * Shows a survey web page in a WebView and lets that page's script call back into the activity
 * through a bridge named "nativeObj" to close itself, open another page or fetch survey data as
 * JSON. The page URL comes from the "webUrl" intent extra, and the "is_big_conf" extra selects
 * which survey data is used. Pages opened from script become stacked copies of this activity
 * flagged "isTop". When a copy without that flag finishes, it reports Survey_DidHide to the
 * meeting's survey callback.
 */
package com.cydelix.tangmeeting.survey;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.cydelix.TangSdkApp;
import com.cydelix.core.immersion.ImmersionBar;
import com.cydelix.http.biz.req.FeedbackRequest;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.reference.skin.manager.base.SkinBaseActivity;
import com.cydelix.reference.skin.manager.loader.SkinManager;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.SurveyState;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.meeting.MeetingActivity;
import com.cydelix.tangmeeting.util.ActivityManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class UserSurveyActivity extends SkinBaseActivity {

    private static final String TAG = "UserSurvey";

    private AppBar appBar;
    private WebView webView;
    /**
     * Stays false when the extra is absent; it decides whether survey info is refreshed and which
     * data getSurveyData returns.
     */
    private boolean isBigConf;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gnet_layout_user_survey);
        initView();
        initEvents();
    }

    private void initView() {
        if (getIntent().hasExtra("is_big_conf")) {
            isBigConf = getIntent().getBooleanExtra("is_big_conf", false);
        }

        appBar = (AppBar) findViewById(R.id.gnet_user_survey_toolbar);
        appBar.setAppBarActionListener(new AppBar.AppBarActionListener() {
            @Override
            public void onUpButtonClicked() {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.gnet_user_survey_webview);
        // Page script reaches the @JavascriptInterface methods below through this object name, so
        // the name must match what the page calls.
        webView.addJavascriptInterface(UserSurveyActivity.this, "nativeObj");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        // Remote inspection of the page is turned on only on API 19 and above, and only in
        // debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        String url = "";
        if (getIntent().hasExtra("webUrl")) {
            url = getIntent().getStringExtra("webUrl");
        }

        // A missing or empty URL closes the screen at once, so onPause still runs with isFinishing
        // true and reports the hide.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            finish();
        }

        boolean isStatusBarDarkFont = SkinResourcesUtils.getBoolean(R.bool.gnet_status_bar_dark_font);
        ImmersionBar.with(this)
                .statusBarColorInt(SkinManager.getInstance().getColor(R.color.gnet_status_bar_color))
                .statusBarDarkFont(isStatusBarDarkFont, isStatusBarDarkFont ? 0.2f : 0)
                .init();
    }

    private void initEvents() {

        // Only regular meetings refresh survey info before the page asks for data.
        if (!isBigConf) {
            SurveyService.updateSurveyInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ordinary pauses, such as opening a stacked window, are ignored; only a real finish
        // unregisters and reports.
        if (isFinishing()) {
            ActivityManager.getInstance().removeActivity(this);
            // Copies started by openWindow carry "isTop", so only the outermost survey tells the
            // meeting that the survey was hidden.
            if (getIntent() != null && !getIntent().hasExtra("isTop")) {
                if (MeetingActivity.mSurveyStateCallback != null) {
                    BaseResp<SurveyState> res = new BaseResp<>();
                    res.setReturn(true, 0, "", SurveyState.Survey_DidHide);
                    MeetingActivity.mSurveyStateCallback.onCallback(res);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @JavascriptInterface
    public void onClose() {
        LogUtil.i(TAG, "web page close");
        finish();
    }

    @JavascriptInterface
    public void openWindow(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(this, UserSurveyActivity.class);
            intent.putExtra("webUrl", url);
            intent.putExtra("isTop", true);
            startActivity(intent);
        }
    }

    @JavascriptInterface
    public String getSurveyData() {
        FeedbackRequest feedbackRequest = SurveyService.getSurveyData(isBigConf);
        Map<String, Object> map = new HashMap<>();
        map.put("giveWebData", feedbackRequest);
        map.put("domain", TangSdkApp.getMeetserviceHostUrl());
        map.put("curLang", feedbackRequest.getLang());
        Gson gson = new Gson();
        String data = gson.toJson(map);
        return data;
    }
}
