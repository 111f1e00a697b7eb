/*
 * Hosts a main-tab page in a WebView and lets that page drive native screens through a JavaScript
 * object named "native". onCreate reads the title, url, rooturl and name extras and registers the
 * activity under its name. It then starts a badge-count timer, configures the WebView and loads
 * the page, either directly or through pull-to-refresh. Page calls such as pushView funnel into
 * startBrowser, which needs a logged-in state and a work-table cookie before it picks a target
 * activity from the url or title. EventBus codes 15, 21 and 23 arrive on the main thread and drive
 * a page JS call, progress-dialog dismissal and a cookie refresh. A status view swaps in an error
 * screen, and its retry reloads mUrl.
 */
package com.gardevik.im.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.zenbetro.filepicker.bean.Event;
import com.zenbetro.filepicker.util.EventBusUtil;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.WebParam;
import com.gardevik.im.target26.PermissionUtils;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.AppToastMgr;
import com.gardevik.im.util.CookieUtils;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.JsonUtils;
import com.gardevik.im.util.NetworkUtil;
import com.gardevik.im.util.Permission;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.SharePreferenceUtils;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;
import com.gardevik.im.util.WebViewUtils;
import com.gardevik.im.widget.webview.MyWebView;
import com.gardevik.im.widget.webview.PtrClassicFrameLayout;
import com.gardevik.im.widget.webview.PtrFrameLayout;
import com.gardevik.im.widget.webview.PtrHandler;
import com.gardevik.statusview.StatusView;
import com.gardevik.statusview.StatusViewBuilder;
import com.google.zxing.activity.CaptureActivity;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.pririlor.SchedulWebActivity;
import com.pririlor.WorkTableWebActivity;
import com.socks.library.KLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the scan buttons and receives their results in onActivityResult; several
 * fields are public so that other classes can reach them.
 */
public class work_plat extends Activity implements View.OnClickListener {

    /**
     * The pull-to-refresh code needs this subclass for isTop().
     */
    MyWebView mWebView;
    /**
     * Address loaded by the page; onCreate rewrites it when it contains "workDesk", and it is also
     * the base url for cookie handling and link checks.
     */
    private String mUrl;
    public Activity mContext;
    /**
     * Last JSON built by userAllInfo; if building throws, the earlier value (initially empty) is
     * returned.
     */
    private String mUserInfo = "";
    public int loadNum = 0;
    /**
     * Set in onPageFinished when the hosted page is the workDesk asset.
     */
    public boolean isLoadSucess = false;
    /**
     * Looked up from ActivityManagerUtil and may be null if the main tab is not registered.
     */
    public MainTabActivity mainTabActivity;
    private SharedPreferences mSharedPreferences;
    /**
     * Key under which this activity sits in ActivityManagerUtil; setTitle and onDestroy also
     * depend on it.
     */
    private String activityName;
    public PtrClassicFrameLayout mPtrFrame;
    private String mTitle;
    /**
     * Taken from the "rooturl" extra and handed to the page by serverAddress().
     */
    public String rootUrl;
    public Handler handler;
    public StatusView statusView;
    /**
     * True when the incoming url named workDesk; sent to every opened browser as the "isdesk"
     * extra.
     */
    public boolean isDesk = false;
    /**
     * Keeps showErrorStatus from toasting again until the retry click clears it.
     */
    public boolean errorStatus = false;

    private String mStringWebCount;
    /**
     * Badge polling timer; it is null whenever no schedule is active.
     */
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every extra read here is needed later: mTitle and mUrl are dereferenced without null
        // checks, so both must be present.
        Intent intent = getIntent();
        mTitle = intent.getStringExtra("title");
        mUrl = intent.getStringExtra("url");
        mContext = this;
        rootUrl = intent.getStringExtra("rooturl");
        activityName = intent.getStringExtra("name");
        // The main tab is told which tab is current only when it can be found.
        mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
        if (mainTabActivity != null) {
            mainTabActivity.mCurrentTab = activityName;
        }

        Window window = getWindow();
        //设置透明状态栏,这样才能让 ContentView 向上
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(getResources().getColor(R.color.login_buttoncolor));
        }

        // An entry already stored under this name is kept and not replaced by this instance.
        if (ActivityManagerUtil.getObject(activityName) == null) {
            ActivityManagerUtil.putObject(activityName, this);
        }
        setContentView(R.layout.activity_work_plat);
        // Paired with the unregister call in onDestroy so that events stop reaching a destroyed
        // activity.
        EventBusUtil.register(this);
        mPtrFrame = (PtrClassicFrameLayout) this.findViewById(R.id.rotate_header_web_view_frame);
        // activityName must already be read here, because setTitle compares it with equals.
        setTitle();


        if (mUrl.contains("workDesk")) {
            isDesk = true;
            StringBuffer urlBuffer = new StringBuffer();
            urlBuffer
                    .append("http://")
                    .append(Constants.service_address)
                    .append(":")
                    .append(Constants.service_port)
                    .append("/MobileApp/assets/workDesk.html");
            mUrl = urlBuffer.toString();
        }


        // Built on the main thread, so handleMessage runs there and may touch the WebView. what 1
        // comes from event 15, and what 3 expects an Intent in obj.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    // A what 0 message reloads the page only for the tab whose title matches this
                    // literal.
                    if (mTitle.equals("工作台")) {
                        mWebView.loadUrl(mUrl);
                    }
                } else if (msg.what == 1) {
                    KLog.e("调用工作台的js");
                    // Calls the page's hrefIntoPan function; its return value is only logged.
                    mWebView.evaluateJavascript("javascript:hrefIntoPan()",
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                    //此处为 js 返回的结果
                                    KLog.e(s);
                                }
                            });
                } else if (msg.what == 3) {
                    // Asks for calendar read and write through the main tab. The Intent in msg.obj
                    // starts with request code 1 only when both are granted.
                    String[] CALENDAR = {
                            Manifest.permission.READ_CALENDAR,
                            Manifest.permission.WRITE_CALENDAR
                    };
                    KLog.e("点击了日程");
                    XXPermissions
                            .with(mainTabActivity)
                            .permission(CALENDAR)
                            .request(new OnPermission() {
                                @Override
                                public void hasPermission(List<String> granted, boolean isAll) {
                                    if (isAll) {
                                        startActivityForResult((Intent) (msg.obj), 1);
                                    }
                                }

                                @Override
                                public void noPermission(List<String> denied, boolean quick) {
                                    // A quick denial brings up the permission dialog; any other
                                    // denial only shows a toast.
                                    if (quick) {
                                        PermissionUtils.getInstance().initPermissionDialog(mContext, "", denied, null, false).show();
                                    } else {
                                        AppToastMgr.show(getApplicationContext(), getApplicationContext().getResources().getString(R.string.schedul_denied));
                                    }
                                }
                            });
                }
                super.handleMessage(msg);
            }
        };

        KLog.e(mUrl);
        // The timer does not touch the WebView, so it can start before the view is set up.
        beginTimer();

        mWebView = (MyWebView) this.findViewById(R.id.workplat_webview);
        // The wide viewport plus overview mode makes the page fit the screen width.
        mWebView.getSettings().setUseWideViewPort(true);

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        //设置字符编码
        mWebView.getSettings().setDefaultTextEncodingName("gb2312");
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSaveFormData(false);
        // 增加一个本地对象，提供给web做调用处理
        mWebView.addJavascriptInterface(this, "native");
        // 设置 缓存模式
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 开启 DOM storage API 功能
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 开启 Application Caches 功能
        String cacheDirPath = this.getDir("netCache", Context.MODE_PRIVATE).getAbsolutePath();
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setAppCachePath(cacheDirPath);

        // Titles are only logged, and error-like titles such as 404, 500 or "Error" only add a log
        // line; the UI does not change.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                KLog.e("加载错误" + title);
                if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                    Log.e("加载错误", "666");
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                KLog.e(url);
                KLog.e(url);
                // Links that WebViewUtils judges foreign relative to mUrl are handled outside, and
                // true stops the WebView from loading them.
                if (WebViewUtils.openForeignLinkOutside(work_plat.this, mUrl, url)) {
                    return true;
                }
                // Other links are loaded into this same view explicitly before returning false.
                view.loadUrl(url);
                return false;
            }


            // HTTP error statuses (API 23+) are only logged and do not switch to the error view.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                int statusCode = errorResponse.getStatusCode();
                KLog.e("onReceivedHttpError code = " + statusCode);
                if (404 == statusCode || 500 == statusCode) {
                    Log.e("加载错误_workplat", statusCode + "");
                }
            }

            // The legacy error callback only logs; only the API 23+ variant below shows the error
            // view.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                KLog.e(errorCode);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // This variant also reports failures of sub-resources, so any failed resource load
            // switches to the error view.
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                KLog.e(error.getErrorCode());
                showErrorStatus();
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                KLog.e("onPageFinished" + url);
                // The test is on mUrl, not on the finished url, so every page that finishes inside
                // the desk view sets the flag. The cookie is read only for logging.
                if (mUrl.contains("/MobileApp/assets/workDesk.html")) {
                    isLoadSucess = true;
                    CookieManager cookieManager = CookieManager.getInstance();
                    String cookieStr = cookieManager.getCookie(url);
                    KLog.e("获取工作台cookie" + cookieStr);
                }
                // refreshComplete runs one second after the page finishes, which closes the
                // pull-to-refresh header.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrFrame.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                //证书错误时中止加载
                sslErrorHandler.cancel();
            }
        });

        // Only the portal tab gets pull-to-refresh, and its first load goes through initView;
        // every other tab loads at once.
        if (mTitle.equals("门户")) {
            mPtrFrame.setIsRefresh(true);
            initView();
        } else {
            mWebView.loadUrl(mUrl);
        }
        KLog.e("工作台加载的地址" + mUrl);

        // Registers the same object again under the same "native" name.
        mWebView.addJavascriptInterface(this, "native");

        // WebView callbacks reach the main thread only after onCreate returns, so statusView
        // exists before showErrorStatus can run. The retry handler restores the content, reloads
        // and clears errorStatus; the empty-retry handler does nothing.
        initStatusView(R.id.web_parent_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KLog.e("error");
                statusView.showContentView();
                mWebView.loadUrl(mUrl);
                errorStatus = false;
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both ids open the QR scanner with request code 2, and the result comes back in
        // onActivityResult.
        switch (v.getId()) {
            case R.id.right_layout:
                //跳转到二维码扫描页
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, 2);
                break;
            case R.id.right_button:
                //跳转到二维码扫描页
                Intent intent2 = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent2, 2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only scan results are handled; the decoded text opens in startBrowser with an empty
        // title and the toolbar shown (type "other"). Results for request codes 0 and 1 are
        // ignored.
        if (requestCode == 2) {
            //处理扫描结果
            if (null != data) {
                // getExtras can return null, which would leave bundle null before getString.
                Bundle bundle = data.getExtras();
                String result = bundle.getString("qr_scan_result");

                startBrowser(result, "", false);
            }
        }
    }

    public void setTitle() {
        // Only the "work_plat" tab shows the scan drawable in the main tab's title bar; other tabs
        // pass -1 instead.
        if (activityName.equals("work_plat")) {
            UpdateUI.newInstance().setTalkTitleBar((MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity"), mTitle,
                    R.drawable.scan, null, null);
        } else {
            UpdateUI.newInstance().setTalkTitleBar((MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity"), mTitle,
                    -1, null, null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, and the main tab asks for exit confirmation instead of finishing this
        // activity. Other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogUtil.dismissPopupWindow();
            DialogUtil.confirmExit(null, (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity"));
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Clearing the stored cookie makes the next startBrowser fetch it again through
        // CookieUtils.getCookit.
        cancelTimer();
        SharePreferenceUtils.put(this, "worktable_cookie", "");
        EventBusUtil.unregister(this);
        ActivityManagerUtil.remove(activityName);
        super.onDestroy();
    }

    /**
     * Does nothing but show a dialog unless logged in. When no cookie is stored it tries getCookit
     * and returns with a waiting toast on failure; otherwise it sets the stored cookie for mUrl.
     * Targets are chosen in order, first match wins, for example ".../pan/index" goes to
     * FileShortcutBrowser with ispan. Calendar urls wait for permission, and anything unmatched
     * falls through to ShortcutBrowser.
     */
    private void startBrowser(String url, String title, boolean bHideToolBar) {
        KLog.e("startBrowser" + title + url);
        if (Constants.currentLoginState) {
            //要传入cookie
            String cookies = (String) SharePreferenceUtils.get(this, "worktable_cookie", "");
            if (StringUtil.isEmpty(cookies)) {
                boolean b = CookieUtils.getCookit(this, mUrl, false);
                if (!b) {
                    AppToastMgr.shortToast(this, "单点登录中，请稍后。。。");
                    return;
                }
            } else {
                CookieUtils.setCookies(this, mUrl, cookies);
            }
            Intent intent = new Intent();

            if (url.contains("/pan/index")) {
                intent.setClass(this, FileShortcutBrowser.class);
                intent.putExtra("ispan", true);
            } else if (title.contains("信息发布") || (title.contains("xinxi/mobile/index"))) {
                intent.setClass(this, FileShortcutBrowser.class);
            } else if (url.contains("/pan/zuji/")) {
                intent.setClass(this, WorkTableWebActivity.class);
            } else if (url.contains("appid=qshy")) {
                intent.setClass(this, com.evvotra.login.LoginActivity.class);
            } else if (url.contains("/pan/richeng/")) {
                // Schedule pages get the same extras as the common path, but the activity only
                // starts when the calendar permission group is fully granted, with request code 1.
                intent.setClass(this, SchedulWebActivity.class);
                intent.putExtra("isdesk", isDesk);
                intent.putExtra("url", url);
                intent.putExtra("title", title.replaceAll("", ""));
                if (bHideToolBar) {
                    intent.putExtra("type", "office");
                } else {
                    intent.putExtra("type", "other");
                }
                XXPermissions
                        .with(mainTabActivity)
                        .permission(Permission.Group.CALENDAR)
                        .request(new OnPermission() {
                            @Override
                            public void hasPermission(List<String> granted, boolean isAll) {
                                if (isAll) {
                                    startActivityForResult(intent, 1);
                                }
                            }

                            @Override
                            public void noPermission(List<String> denied, boolean quick) {
                                if (quick) {
                                    KLog.e("被拒绝");
                                    PermissionUtils.getInstance().initPermissionDialog(mContext, "取消", denied, null, false).show();
                                } else {
                                    AppToastMgr.show(getApplicationContext(), getApplicationContext().getResources().getString(R.string.permission_denied));
                                }
                            }
                        });
                // Returning here keeps the common extras block below from starting a second
                // activity.
                return;
            } else {
                intent.setClass(this, ShortcutBrowser.class);
            }
            // Shared extras: the type is "office" when the toolbar should hide and "other"
            // otherwise, and every path uses request code 1.
            intent.putExtra("isdesk", isDesk);
            intent.putExtra("url", url);
            intent.putExtra("title", title.replaceAll("", ""));
            if (bHideToolBar) {
                intent.putExtra("type", "office");
            } else {
                intent.putExtra("type", "other");
            }
            startActivityForResult(intent, 1);
        } else {
            DialogUtil.showDialog(this, getString(R.string.shortcut_neterror), getString(R.string.login_dialogbutton));
        }
    }

    @JavascriptInterface
    public void pushView(final String strParam) {
        KLog.e("pushView" + strParam);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(strParam);
                    String sViewType = obj.getString("viewType");
                    switch (sViewType) {
                        // For nativeWeb, fileName serves as the url and the toolbar is always
                        // hidden.
                        case "nativeWeb": {
                            String sTitle = obj.getString("title");
                            String sfileName = obj.getString("fileName");
                            startBrowser(sfileName, sTitle, true);
                            break;
                        }
                        // Example: {"viewType":"web","title":"A","url":"u"} calls
                        // startBrowser("u","A",true), because needHideToolBar defaults to true, so
                        // type becomes "office". A missing or empty url instead shows a progress
                        // dialog and sends event 22.
                        case "web": {
                            String sTitle = obj.getString("title");
                            boolean bHideToolBar = true;
                            String sUrl = "";
                            if (obj.has("url")) {
                                sUrl = obj.getString("url");

                            }
                            if (obj.has("needHideToolBar")) {
                                bHideToolBar = obj.getBoolean("needHideToolBar");
                            }
                            if (sUrl.equals("")) {
                                ProgressUtil.showProgressDialog(mContext, getApplicationContext().getString(R.string.work_plat_error));
                                EventBusUtil.sendEvent(new Event<>(22));
                            } else {
                                startBrowser(sUrl, sTitle, bHideToolBar);
                            }
                            break;
                        }
                        case "nativeModule":

                            // Only settingModule is handled; CLEAR_TOP with SINGLE_TOP reuses an
                            // existing RemindActivity on top instead of stacking another one.
                            if (obj.getString("moduleName").equals("settingModule")) {
                                Intent intent = new Intent();
                                intent.setClass(work_plat.this, RemindActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivityForResult(intent, 0);
                            }
                            break;
                        case "nativeApp":
                            break;
                    }

                } catch (
                        JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @JavascriptInterface
    public String userAllInfo() {
        KLog.e("userAllInfo");

        JSONObject obj = null;
        try {
            obj = new JSONObject();

            //company
            JSONObject company = new JSONObject();
            company.put("companyname", Constants.currentDepName);
            company.put("departmentname", Constants.currentDepName);
            company.put("address", getUserMess(Constants.workaddress));
            company.put("post", getUserMess(Constants.currentPost));
            if (StringUtil.isEmpty(Constants.currentWorkMail)) {
                company.put("workemail", "无");
            } else {
                company.put("workemail", Constants.currentWorkMail);
            }
            if (StringUtil.isEmpty(Constants.currentWorkPhone)) {
                company.put("workphone", "无");
            } else {
                company.put("workphone", Constants.currentWorkPhone);
            }
            //individual
            JSONObject individual = new JSONObject();
            individual.put("platid", Constants.currentPlatid);
            individual.put("userid", Constants.currentUserid);
            individual.put("username", Constants.currentUsername);
            individual.put("usercode", Constants.currentUsercode);
            individual.put("mobilePhone", Constants.currentMobliePhone);
            individual.put("usercode", Constants.currentUsercode);
            individual.put("address", getUserMess(Constants.workaddress));
            individual.put("post", getUserMess(Constants.currentPost));
            if (StringUtil.isEmpty(Constants.currentWorkMail)) {
                individual.put("email", "无");
            } else {
                individual.put("email", Constants.currentWorkMail);
            }
            if (StringUtil.isEmpty(Constants.currentMobliePhone)) {
                individual.put("phone", "无");
            } else {
                individual.put("phone", Constants.currentMobliePhone);
            }
            if (StringUtil.isEmpty(Constants.currentWorkPhone)) {
                individual.put("workphone", "无");
            } else {
                individual.put("workphone", Constants.currentWorkPhone);
            }
            // sex is 1 only when currentSex equals the literal in the check; any other value, null
            // included, gives 0.
            individual.put("sex", "女".equals(Constants.currentSex) ? 1 : 0);
            obj.put("company", company);
            obj.put("individual", individual);
            mUserInfo = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        KLog.json(mUserInfo);
        return mUserInfo;
    }

    public String getUserMess(String mess) {
        // Both null and empty strings map to the same placeholder literal used in userAllInfo.
        return StringUtil.isEmpty(mess) ? "无" : mess;
    }

    @JavascriptInterface
    public String appListData() {
        KLog.e("用户信息" + Constants.webData);
        return Constants.webData;
    }

    @JavascriptInterface
    public String appBadgesData() {
        return Constants.webCount;
    }

    public void cancelTimer() {
        // Safe to call repeatedly; nulling the field lets beginTimer tell that no schedule is
        // active.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void beginTimer() {
        // 重新计时
        cancelTimer();
        mTimer = new Timer();
        // Runs on the Timer's own thread: the first run comes after 100 ms and then every 120000
        // ms (two minutes). Each run is skipped while the network is down or the user id is null
        // or empty; otherwise the id is parsed as an int for the badge request.
        mTimer.schedule(new TimerTask() {
            public void run() {
                if (NetworkUtil.isAvailable(work_plat.this, null)) {
                    if ((Constants.currentUserid != null) && !Constants.currentUserid.isEmpty()) {
                        Util.GetWebCountNoReturn(work_plat.this, Integer.parseInt(Constants.currentUserid));
                    }
                }
            }
        }, 100, 120000L);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        KLog.e("onrestart");
        beginTimer();
    }

    @JavascriptInterface
    public String GetAppInfo() {
        WebParam param = new WebParam();
        param.setDeviceType(deviceType());
        param.setServerAddress(serverAddress());
        param.setUserId(userId());
        return JsonUtils.toJson(param);
    }


    private String getState(String key) {
        // Opens the "im" preferences lazily on first use; missing keys read as "0".
        if (mSharedPreferences == null) {
            mSharedPreferences = getSharedPreferences("im",
                    MODE_PRIVATE);
        }

        return mSharedPreferences.getString(key, "0");
    }

    public String serverAddress() {
        String server_adress = Constants.service_address;
        String server_port = Constants.service_port;
        StringBuffer buffer = new StringBuffer();
        buffer.append("http://")
                .append(server_adress);
        if (!server_port.equals("80")) {
            buffer.append(":").append(server_port);
        }
        Log.e("地址", buffer.toString());
        return rootUrl;
    }

    public String userId() {
        return Constants.currentUserid;
    }

    public String deviceType() {
        return "mobile";
    }


    private void initView() {
        // Pull-to-refresh setup: resistance 1.7, and the header must be pulled to 1.2 times its
        // height. Refresh starts on release because pull-to-refresh is false, and the header stays
        // visible until onPageFinished calls refreshComplete.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return isReadyForPullStart();
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                updateData();
            }
        });
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);

        // Performs the initial load here, because onCreate skips loadUrl for this tab.
        updateData();
    }

    private void updateData() {
        mWebView.loadUrl(mUrl);
    }

    protected boolean isReadyForPullStart() {
        // A pull can start only when the WebView is scrolled to the top and MyWebView also reports
        // that it is at the top.
        return mWebView.getScrollY() == 0 && mWebView.isTop();
    }

    @JavascriptInterface
    public void getSelectPath(final String path) {
        KLog.e(path);
        EventBusUtil.sendEvent(new Event<>(10, path));
    }

    @Override
    protected void onResume() {
        // The cookie for mUrl is fetched again on each resume with the false flag; event 23
        // repeats this with true.
        CookieUtils.getCookit(this, mUrl, false);
        KLog.e();
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusCome(Event event) {
        KLog.e("onEventBusCome" + event.getCode());
        if (event.getCode() == 15) {
            //调用手机静态页面的js
            Message message = Message.obtain();
            message.what = 1;
            handler.sendMessageDelayed(message, 0);
        } else if (event.getCode() == 21) {
            ProgressUtil.dismissProgressDialog();
        } else if (event.getCode() == 23) {
            CookieUtils.getCookit(this, mUrl, true);
        }


    }

    /**
     * @param rootId 用于构建整个页面 statusview 的根布局 id
     */
    public void initStatusView(int rootId, View.OnClickListener errorClick, View.OnClickListener emptyClick) {
        // StatusView wraps the layout with rootId so that it can swap between content, error and
        // empty views.
        statusView = StatusView.init(this, rootId);
        statusView.config(new StatusViewBuilder.Builder()
                .setOnErrorRetryClickListener(errorClick)
                .setOnEmptyRetryClickListener(emptyClick)
                .build());
    }

    public void showErrorStatus() {
        // The flag keeps many failing resources from stacking toasts; only the retry click resets
        // it.
        if (errorStatus == false) {
            AppToastMgr.shortToast(this, getResources().getString(R.string.app_net_error));
            errorStatus = true;
            statusView.showErrorView();
        }

    }
}
