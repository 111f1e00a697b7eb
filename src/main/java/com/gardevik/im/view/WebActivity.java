/*
 * Hosts an in-app WebView browser. It opens the address passed in the launching Intent with fromIM
 * and device query parameters added. Pages reach native code in two ways: links it intercepts
 * (back, file download, camera, gallery, tel and sms) and methods exposed to scripts under the
 * name native. onCreate gets or creates the shared services in the ActivityManagerUtil registry
 * and then calls init, which builds the views, configures the WebView and attaches its clients.
 * Downloads from DownloadFileTask or OkGo are opened with FileUtil.openFileProvider7; onRestart
 * compares the saved file's CRC32 with oldChecksum to offer an upload, whose progress returns as
 * broadcasts relayed through upHandler. Camera and gallery picks pass through onActivityResult and
 * PhotoActivity and end as a base64 data URL handed to the page callback named in methodName.
 */
package com.gardevik.im.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbetro.filepicker.FilePicker;
import com.zenbetro.filepicker.activity.LocalPhotoActivity;
import com.zenbetro.filepicker.activity.TencentFileActivity;
import com.zenbetro.filepicker.bean.Event;
import com.zenbetro.filepicker.util.AppManager;
import com.zenbetro.filepicker.util.EventBusUtil;
import com.zenbetro.filepicker.util.FileUtil;
import com.zenbetro.filepicker.util.SystemUtil;
import com.zenbetro.filepicker.widget.UploadCirclePercent;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.RequestAPI;
import com.gardevik.im.service.SystemMessageService;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.service.UploadService;
import com.gardevik.im.target26.ReceiverUtils;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.Base64;
import com.gardevik.im.util.DESedeUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ThreadPool;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;
import com.gardevik.im.widget.WebBrowser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.socks.library.KLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import okhttp3.Call;
import okhttp3.Headers;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the WebBrowser touch callback (showNaviBar()), the animation listener used when the
 * button bar hides, one click listener for every button, and ThreadCallback, which receives
 * RequestAPI results in onCallback.
 */
public class WebActivity extends Activity implements WebBrowser.OnTouchListeners,
        Animation.AnimationListener, View.OnClickListener, ThreadCallback {

    /**
     * Request code for the capture started by callbackCamera; on RESULT_OK onActivityResult
     * forwards the photo at imgPath to PhotoActivity.
     */
    public final static int IMAGE_CAPTURE = 1;
    /**
     * Request code handed to FilePicker by openLocalFile.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    private Context mContext;
    private WebBrowser mWebView;
    private LinearLayout mShortcutbrowser_back;
    private LinearLayout mShortcutbrowser_progress;
    private LinearLayout mShortcutbrowser_button_layout;
    private LinearLayout shortcutbrowser_refresh;
    private LinearLayout shortcutbrowser_exit;
    private EmployeeService mEmployeeService;
    private MainTabActivity mMainTabActivity;
    private TalkService mTalkService;
    /**
     * Set true by showNaviBar and false by hideNaviBar; onAnimationEnd hides the bar only while it
     * is still false, so a show that arrives during the hide animation keeps the bar.
     */
    private boolean naviBar_show;
    private float x;
    private float y;
    /**
     * One-shot timer from beginTimer, replaced on each call and cancelled by canceTimer.
     */
    private Timer mTimer;
    private Timer mSingleloginTimer;
    public TextView head_name;
    private LinearLayout showLayout;
    private ProgressBar progressbar;
    private Button leftButton;
    private Button refreshButton;
    private Button cancleButton;
    private Button openButton;
    private Button rightButton;
    private String mType;
    /**
     * Starts as the Intent address; init overwrites it with the four.html asset after the first
     * load, which is why mSrcUrl keeps the original for the error page.
     */
    private String mUrl;
    private String mSrcUrl;
    public ImageView backImg;
    public ImageView closeImg;
    /**
     * Fixed camera output path; callbackCamera deletes any earlier file here before each capture,
     * so only the latest photo is kept.
     */
    String imgPath = Environment.getExternalStorageDirectory() + "/GMPP/img/test.jpg";
    private String mTitle;
    private String currentUrl;
    /**
     * Name of the page function that receives the image, taken from the callback parameter of a
     * callcamera link.
     */
    String methodName;
    boolean change;
    public UploadCirclePercent circlePercentBar;
    int platid = 0;
    /**
     * Set by onReceivedError and reset by onPageStarted, so onPageFinished knows whether the page
     * that just loaded failed.
     */
    boolean loadError = false;
    public String downLoadFileName;
    public Dialog downDialog;
    public LinearLayout rl_bottom;
    /**
     * True when the launching address ends in .aspx; it makes HTTP errors load the four.html asset
     * and makes the back key finish the activity.
     */
    public boolean isError = false;
    /**
     * From the isdesk extra; when true, init shows the bottom bar.
     */
    public boolean isDesk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppManager keeps this activity so the close icon in initTitle can finish all of them at
        // once.
        AppManager.addActivity(this);
        //动态注册广播
        registerBroadcastReceiver();
        Window window = getWindow();

        // 清除透明状态栏 flag
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
//        设置状态栏颜色      
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from Lollipop, hence the version check.
            window.setStatusBarColor(getResources().getColor(R.color.login_buttoncolor));
        }
        mContext = this;
        Intent mIntent = getIntent();
        isDesk = mIntent.getBooleanExtra("isdesk", false);
        mType = mIntent.getStringExtra("type");
        // requestWindowFeature must run before setContentView, which happens later in init; office
        // pages get no title, all others a custom title.
        if ("office".equals(mType)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        }

        // The url extra is required: endsWith below throws on null, and init reads its first and
        // last characters.
        mUrl = mIntent.getStringExtra("url");
        KLog.e(mUrl + "地址");
        mSrcUrl = mUrl;
        mTitle = mIntent.getStringExtra("title");
        if (mUrl.endsWith(".aspx")) {
            isError = true;
        }
        final int id = getIntent().getIntExtra("id", 0);
        platid = getIntent().getIntExtra("platid", 0);
        final int headimg = getIntent().getIntExtra("headimg", 0);

        // Each service is reused if another screen already registered it, else created and
        // registered here so later screens get the same instance.
        mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
        // The registry entry ShortcutBrowser and currentPage are both reset in onDestroy.
        Constants.currentPage = "ShortcutBrowser";
        ActivityManagerUtil.putObject("ShortcutBrowser", this);
        if (mEmployeeService == null) {
            mEmployeeService = new EmployeeService();
            ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
        }
        mTalkService = (TalkService) ActivityManagerUtil.getObject("TalkService");
        if (mTalkService == null) {
            mTalkService = new TalkService(this);
            ActivityManagerUtil.putObject("TalkService", mTalkService);
        }
        SystemMessageService mSystemMessageService = (SystemMessageService) ActivityManagerUtil.getObject("SystemMessageService");
        if (mSystemMessageService == null) {
            mSystemMessageService = new SystemMessageService(this);
            ActivityManagerUtil.putObject("SystemMessageService", mSystemMessageService);
        }
        // When opened from the system_new entry, message id is marked through updata(0, id) before
        // the new-message checks below.
        if (R.drawable.system_new == headimg) {
            mSystemMessageService.updata(0, id);
        }
        mMainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
        // With no system message left as new, the talk list's broadcast entry is updated with the
        // system label and -2; when the talk service also has nothing new, the main tab hides its
        // new-message marker.
        if (!mSystemMessageService.isNewMessage(!Constants.currentOfflineMsgFin)) {
            mTalkService.updataBroadMsg(Constants.currentPlatid, getString(R.string.conversation_system1), -2);
        }
        if (mMainTabActivity != null) {
            if (!mTalkService.isNewMessage()) {
                mMainTabActivity.hideNewImage();
            }
        }
        init(mUrl, mTitle, mType);
        // EventBus registration comes after init; onDestroy undoes it first.
        EventBusUtil.register(this);
    }

    /**
     * Reads a text asset into one string, joining lines with nothing between them, so the script
     * must not rely on line breaks: a // comment would swallow everything after it. On any failure
     * it returns what was read so far, possibly empty.
     */
    public String getFromAssets(String fileName) {
        String Result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                Result += line;
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }

    String mInitJS;

    /**
     * Builds the whole screen: layout, title, bottom bars, WebView settings, the first load and
     * the WebView, download and chrome clients. Called once from onCreate after the window feature
     * is chosen; url must be non-empty.
     */
    public void init(final String url, String title, String type) {
        setContentView(R.layout.fileshortcutbrowser);
        initTitle(title);

        // Read once here and injected after every successful page finish.
        mInitJS = getFromAssets("initialWebView.js");
        mShortcutbrowser_button_layout = (LinearLayout) findViewById(R.id.shortcutbrowser_button_layout);
        rl_bottom = (LinearLayout) findViewById(R.id.rl_bottom);
        // The bottom bar is shown only for desktop launches, and the mobile index page hides it
        // again even then.
        if (isDesk) {
            rl_bottom.setVisibility(View.VISIBLE);
        }
        if (url.contains("index.html?fromMobile=1")) {
            KLog.e("lkmobile");
            rl_bottom.setVisibility(View.GONE);
        }
        mShortcutbrowser_back = (LinearLayout) findViewById(R.id.shortcutbrowser_back);
        mShortcutbrowser_back.setOnClickListener(this);
        shortcutbrowser_refresh = (LinearLayout) findViewById(R.id.shortcutbrowser_refresh);
        shortcutbrowser_refresh.setOnClickListener(this);
        shortcutbrowser_exit = (LinearLayout) findViewById(R.id.shortcutbrowser_exit);
        shortcutbrowser_exit.setOnClickListener(this);
        mShortcutbrowser_progress = (LinearLayout) findViewById(R.id.shortcutbrowser_progress);
        mShortcutbrowser_progress.setOnClickListener(this);
        mWebView = (WebBrowser) findViewById(R.id.webview);
        mWebView.requestFocus();

        // The placeholder frame stays until onPageFinished calls setLoadingFrame(false).
        setLoadingFrame(true);
        mWebView.setScrollBarStyle(android.R.style.Theme_NoDisplay);
        mWebView.getSettings().setUseWideViewPort(true);

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//加上这句才能正常打开新窗口
        mWebView.getSettings().setDefaultTextEncodingName("gb2312");//设置编码
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setAppCacheEnabled(true);//启用或禁用H5 AppCache
        mWebView.getSettings().setDatabaseEnabled(true);//js数据库支持
        mWebView.getSettings().setDomStorageEnabled(true);//localstorage支持
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//使用默认缓存模式
        // Exposes the @JavascriptInterface methods below to page scripts as window.native; those
        // calls arrive on a WebView background thread, not the UI thread.
        mWebView.addJavascriptInterface(this, "native");
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);//Sets the priority of the Render thread. Unlike the other settings, this one only needs to be called once per process. The default value is NORMAL.
        // The app cache lives in the app's private netCache directory.
        String appCachePath = getDir("netCache",
                Context.MODE_PRIVATE).getAbsolutePath();//设置缓存保存路径
        mWebView.getSettings().setAppCachePath(appCachePath);
        // Remote debugging is turned on only for debuggable builds on API 19 and above.
        if (Build.VERSION.SDK_INT >= 19
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {

            mWebView.setWebContentsDebuggingEnabled(true);// 远程调试
        }
        // Example: Office/a.aspx becomes Office/a.aspx?fromIM=1, then
        // Office/a.aspx?fromIM=1&device=phone, since no device parameter was present; an address
        // with a ? gets &fromIM=1 instead.
        String url2 = (url + (url.indexOf("?") == -1 ? "?fromIM=1" : "&fromIM=1"));
        if (url2 != null && !url2.contains("device")) {
            url2 = url2 + "&device=phone";
        }
        // Any address containing http anywhere is loaded as it is; all others are treated as paths
        // on Constants.T6_SERVER.
        if (url2.trim().toLowerCase().indexOf("http") != -1) {
            KLog.e(url2);
            mWebView.loadUrl(url2);
        } else {
            // A slash is inserted only when url2 neither starts nor ends with one, so
            // Office/a.aspx... becomes T6_SERVER/Office/a.aspx..., while a leading slash is joined
            // directly.
            if (url2.charAt(url2.length() - 1) != '/' && url2.charAt(0) != '/') {
                mWebView.loadUrl(Constants.T6_SERVER + "/" + url2);
                KLog.e(Constants.T6_SERVER + "/" + url2);
            } else {
                KLog.e(Constants.T6_SERVER + "/" + url2);
                mWebView.loadUrl(Constants.T6_SERVER + url2);
            }
        }
        mUrl = "file:///android_asset/four.html";
        // Touch events from WebBrowser reach showNaviBar() on this activity.
        mWebView.setOnTouchListeners(this);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                head_name.setText(title);
            }
        });
        initGuideUI();
        mWebView.setWebViewClient(new WebViewClient() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                KLog.e("shouldInterceptRequest");
                WebResourceResponse response = null;
                if (!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico")) {
                    try {
                        response = new WebResourceResponse("image/png", null, new BufferedInputStream(view.getContext().getAssets().open("empty_favicon.ico")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return response;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                KLog.e(url);
                if (url.toLowerCase().contains("/favicon.ico")) {
                    try {
                        return new WebResourceResponse("image/png", null, new BufferedInputStream(view.getContext().getAssets().open("empty_favicon.ico")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico")) {//请求的是图标
                    Log.e("onReceivedHttpError", "favicon.ico 请求错误" + errorResponse.getStatusCode() + errorResponse.getReasonPhrase());
                } else if (isError) {
                    Log.e("onReceivedHttpError_code", view.getTitle() + errorResponse.getStatusCode());
                    view.loadUrl("file:///android_asset/four.html");
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean flag = false;
                KLog.e(url);
                // isedit=1 anywhere in the URL marks that a file opened later may be edited, which
                // onRestart needs before offering an upload; it is checked ahead of the branches,
                // so links that load normally also set it.
                if (url.toLowerCase().trim().indexOf("isedit=1") != -1) {
                    isEdit = true;
                }
                // The page asks to close: office launches set result code 1 first, then the
                // activity finishes.
                if (url.toLowerCase().contains("jsbridge://backappnotification")) {
                    if ("office".equals(mType)) {
                        setResult(1);
                    }
                    finish();
                    flag = true;
                } else if (url.contains("FileDownLoad")) {
                    Log.e("下载文件", "FileDownLoad");

                    DownloadFileTask mDownloadFileTask = new DownloadFileTask();
                    mDownloadFileTask.execute(url);
                    flag = true;
                } else if (url.contains("FileID") && url.contains("ViewGuid") && url.contains("&ct")) {

                    DownloadFileTask mDownloadFileTask = new DownloadFileTask();
                    mDownloadFileTask.execute(url);
                    flag = true;

                } else if (url.toLowerCase().trim().indexOf("callcamera=1") != -1) {
                    // Example: ...?callcamera=1&callback=onPhoto splits on & and the segment
                    // containing callback yields onPhoto after its first =. continue does not stop
                    // the loop, so if several segments match, the last one wins.
                    String[] temp = url.trim().split("&");
                    for (String pos : temp) {
                        if (pos.toLowerCase().indexOf("callback") != -1) {
                            String name = pos.split("=")[1];
                            setMethodName(name);
                            continue;
                        }
                    }
                    callbackCamera(imgPath);
                    flag = true;
                } else if (url.toLowerCase().trim().indexOf("callcamera=2") != -1) {
                    String[] temp = url.trim().split("&");
                    for (String pos : temp) {
                        if (pos.toLowerCase().indexOf("callback") != -1) {
                            String name = pos.split("=")[1];
                            setMethodName(name);
                            continue;
                        }
                    }
                    switchGarrery();
                    flag = true;
                } else if (url.contains("sms:") || url.contains("tel:")) {
                    flag = true;
                    subUrl(url);
                }

                return flag;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                // The bottom arrows are refreshed on every finish, failed or not.
                initGuideLayout();
                super.onPageFinished(view, url);

                // On a failed load the body is replaced by a heading showing the original address;
                // otherwise the back and forward states are posted to mHandler, helpers are
                // injected and the loading frame is hidden. Either way the frame ends hidden.
                if (loadError) {
                    view.loadUrl("javascript:document.body.innerHTML=\"<h1>" + mSrcUrl + "</h1>\"");
                    setLoadingFrame(false);
                } else {
                    if (mWebView.canGoBack()) {
                        sendMessage(-1,
                                R.drawable.shortcutbrowser_back1);
                    } else {
                        sendMessage(-1,
                                R.drawable.shortcutbrowser_back2);
                    }

                    if (mWebView.canGoForward()) {
                        sendMessage(1,
                                R.drawable.shortcutbrowser_progress1);
                    } else {
                        sendMessage(1,
                                R.drawable.shortcutbrowser_progress2);
                    }

                    // Defines goBack, which prefers a page-defined doBack and otherwise steps
                    // browser history back one entry.
                    mWebView.loadUrl("javascript:function goBack() {if(typeof (doBack) != 'undefined') {doBack();} else {window.history.go(-1);}};");
                    mWebView.loadUrl("javascript:" + mInitJS);
                    setLoadingFrame(false);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The close link can also arrive as a page start; it finishes the activity without
                // calling super.
                if (url.toLowerCase().contains("jsbridge://backappnotification")) {
                    if ("office".equals(mType)) {
                        setResult(1);
                    }
                    finish();
                } else {
                    // Resetting here gives each navigation a fresh error state; onReceivedError
                    // may set it again before onPageFinished.
                    loadError = false;
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Only the legacy onReceivedError is overridden; it marks the load as failed and
                // shows the network-error toast.
                loadError = true;
                DialogUtil.showToast(WebActivity.this, getString(R.string.shortcut_neterror));
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every certificate error cancels the load, so such pages don't render.
                handler.cancel();
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }
        });
        mWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {


                // Links the WebView can't display arrive here; without mounted external storage a
                // centered toast is shown and nothing is downloaded.
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Toast t = Toast
                            .makeText(
                                    mContext,
                                    mContext.getString(R.string.isSDcardExit),
                                    Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                    return;
                }

                DownloadFileTask mDownloadFileTask = new DownloadFileTask();
                mDownloadFileTask.execute(url);
            }
        });
        // This chrome client sets the header title from each page, logs titles that look like
        // errors and grants database quota.
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                head_name.setText(title);
                KLog.e(title);
                // Titles containing error, 404 or the Chinese word for error are only logged.
                if (!title.isEmpty() && (title.toLowerCase().contains("error") || title.toLowerCase().contains("404") || title.toLowerCase().contains("错误"))) {
                    Log.e("错误名称", title);
                }
                super.onReceivedTitle(view, title);
            }


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            }

            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // Grants twice the estimate: an estimated 5 MB raises the quota to 10 MB.
                quotaUpdater.updateQuota(estimatedSize * 2);
            }
        });
        // Non-office launches also get the title bar built by UpdateUI.setTalkTitleBar.
        if (!("office".equals(getIntent().getStringExtra("type")))) {
            new UpdateUI().setTalkTitleBar(this, title, -1, this, null);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result: the photo at imgPath goes to PhotoActivity under request code 2, whose
        // answer is handled in the last branch below.
        if (requestCode == IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, PhotoActivity.class);
            intent.putExtra("filePath", imgPath);
            intent.putExtra("type", "send_img");
            startActivityForResult(intent, 2);
        }
        // Request code 0 is the gallery picker from switchGarrery.
        if (requestCode == 0 && data != null) {
            Uri originalUri = data.getData();
            String[] proj = {MediaStore.Images.Media.DATA};
            if (originalUri != null && originalUri.toString().startsWith("content:/")) {
                // The file path is read from the DATA column; when the provider gives no path, the
                // bitmap is decoded and saved through UpdateUI.saveAlumeBitmap to obtain a file.
                Cursor cursor = managedQuery(originalUri, proj, null, null, null);
                if (cursor != null) {
                    try {
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String path = cursor.getString(column_index);
                        File file = null;
                        if (originalUri != null && path != null) {
                            file = new File(path);
                        } else if (originalUri != null && path == null) {

                            Bitmap bitMap = null;
                            try {
                                bitMap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), originalUri);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            file = UpdateUI.saveAlumeBitmap(bitMap);
                            path = file.getPath();
                        }
                        if (file.exists()) {
                            // Only the lowercase extensions jpg, jpeg, png, bmp and gif pass,
                            // compared on the text after the last dot, so photo.JPG gets the
                            // unsupported-file toast.
                            if (path != null && path.indexOf(".") != -1 && ("jpg".equals(path.substring(path.lastIndexOf(".") + 1)) ||
                                    "jpeg".equals(path.substring(path.lastIndexOf(".") + 1)) ||
                                    "png".equals(path.substring(path.lastIndexOf(".") + 1)) ||
                                    "bmp".equals(path.substring(path.lastIndexOf(".") + 1)) ||
                                    "gif".equals(path.substring(path.lastIndexOf(".") + 1)))) {
                                Intent intent = new Intent(this, PhotoActivity.class);
                                // The image is copied to a timestamped path first, and
                                // PhotoActivity works on that copy.
                                intent.putExtra("filePath", gzipImage(path));
                                intent.putExtra("type", "send_img");
                                startActivityForResult(intent, 2);
                            } else {//暂不支持文件
                                DialogUtil.showToast(this, getString(R.string.noSupportFile));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (originalUri != null && originalUri.toString().startsWith("file://")) {
                if (originalUri != null && originalUri.getPath() != null) {
                    String path = originalUri.getPath();
                    if (path != null && path.indexOf(".") != -1 && ("jpg".equals(path.substring(path.lastIndexOf(".") + 1)) ||
                            "jpeg".equals(path.substring(path.lastIndexOf(".") + 1)) ||
                            "png".equals(path.substring(path.lastIndexOf(".") + 1)) ||
                            "bmp".equals(path.substring(path.lastIndexOf(".") + 1)) ||
                            "gif".equals(path.substring(path.lastIndexOf(".") + 1)))) {
                        Intent intent = new Intent(this, PhotoActivity.class);
                        intent.putExtra("filePath", gzipImage(path));
                        intent.putExtra("type", "send_img");
                        startActivityForResult(intent, 2);
                    } else {//暂不支持文件
                        DialogUtil.showToast(this, getString(R.string.noSupportFile));
                    }
                }
            }

        } else if (requestCode == 2 && data != null) {
            // PhotoActivity returns the final path under filepath. The file is read whole,
            // base64-encoded and passed as a data URL, labelled image/png, to the page function
            // named by methodName.
            String filepath = data.getStringExtra("filepath");
            File file = new File(filepath);
            try {
                FileInputStream fis = new FileInputStream(file);
                byte[] buffer = new byte[1280];
                int length;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                while ((length = fis.read(buffer)) != -1) {
                    baos.write(buffer, 0, length);
                }
                fis.close();
                Log.d("", "method name = " + getMethodName());
                mWebView.loadUrl("javascript:eval(" + getMethodName() +
                        "('data:image/png;base64," +
                        Base64.encode(baos.toByteArray(), 0, baos.size()) + "'));");
                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the parent folders and removes a previous file at the path so the camera writes a
     * fresh one, then starts the capture with EXTRA_OUTPUT pointing at it; set methodName first,
     * since the result is sent to it.
     */
    public void callbackCamera(String filePath) {
        File targetFile = new File(filePath);
        if (!targetFile.getParentFile().exists()) {
            targetFile.getParentFile().mkdirs();
        }
        if (targetFile.exists()) {
            targetFile.delete();
        }
        Uri imageFileUri = Uri.fromFile(new File(filePath));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
        startActivityForResult(intent, IMAGE_CAPTURE);
        change = true;
    }

    /**
     * Copies the file byte for byte to the path from generatePath and returns that path. It
     * returns null only when the destination can't be opened; a read failure on the source is
     * logged and the path is still returned.
     */
    private String gzipImage(String filepath) {
        String path1 = null;
        try {
            path1 = generatePath(filepath);
            FileOutputStream out = new FileOutputStream(new File(path1));
            try {
                FileInputStream in = new FileInputStream(filepath);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            path1 = null;
        }
        return path1;
    }

    /**
     * Builds external storage/GMPP/current user id/image/ plus the date and time as
     * yyyyMMdd_hhmmss (hh being the 12-hour clock) and the source suffix including its dot,
     * creating the folders. With no dot in filepath the suffix stays null and concatenation
     * appends the text null.
     */
    public String generatePath(String filepath) {
        String suffix = null;
        if (filepath.lastIndexOf(".") != -1) {
            suffix = filepath.substring(filepath.lastIndexOf("."));
        }
        DateFormat formatter = new DateFormat();
        String nameString = (formatter.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))) + suffix;

        String path1 = Environment.getExternalStorageDirectory() + "/GMPP/" + Constants.currentUserid + "/image/" + nameString;
        File f = new File(path1);
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
        return path1;
    }

    /**
     * Posts what and a drawable id in arg1 to mHandler; onPageFinished uses -1 for back and 1 for
     * forward.
     */
    private void sendMessage(final int what, final int arg1) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        mHandler.sendMessage(msg);
    }

    /** The name a link's download is saved under: the server's RawFileName or FileName header, else Content-Disposition or the address. */
    static String downloadFileName(HttpResponse response, String url) {
        // RawFileName is preferred over FileName, and whichever exists is URL-decoded, which also
        // turns + into a space; without either, URLUtil.guessFileName works from
        // Content-Disposition or the address. baseFileName then keeps the last segment: a%2Fb.doc
        // decodes to a/b.doc and becomes b.doc.
        Header named = response.getFirstHeader(response.containsHeader("RawFileName") ? "RawFileName" : "FileName");
        Header disposition = response.getFirstHeader("Content-Disposition");
        return baseFileName(named != null ? URLDecoder.decode(named.getValue()) : URLUtil.guessFileName(url, disposition != null ? disposition.getValue() : null, null));
    }

    /**
     * Downloads one URL off the UI thread, saves it under the user's shortcutfile folder and opens
     * it; onPreExecute shows the progress dialog that onPostExecute closes.
     */
    private class DownloadFileTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String fileName = null;
            try {
                String url = params[0];
                HttpClient mHttpClient = new DefaultHttpClient();
                HttpGet mHttpGet = new HttpGet(url);
                // The request carries the current user id in UserIdForTemp; only a 200 response is
                // saved, and anything else returns null, which shows the failure toast.
                mHttpGet.addHeader("UserIdForTemp", Constants.currentUserid);
                HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
                if (200 == mHttpResponse.getStatusLine().getStatusCode()) {
                    HttpEntity mHttpEntity = mHttpResponse.getEntity();
                    InputStream is = mHttpEntity.getContent();

                    String name = downloadFileName(mHttpResponse, url);
                    // This path and the one rebuilt in onPostExecute must stay identical, because
                    // only the name passes between them.
                    String path = Environment.getExternalStorageDirectory() + "/GardevikIM/" + Constants.currentUserid + "/shortcutfile/" + name;
                    KLog.e(path);
                    // Assigns the activity's file field, which onRestart checksums later; any
                    // older copy at the path is deleted first.
                    file = new File(path);
                    file.delete();
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    file = new File(path);
                    // When storage isn't mounted nothing is written, yet the name is still
                    // returned once the 200 branch completes.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        try {
                            FileOutputStream fos = new FileOutputStream(file);
                            byte[] b = new byte[10240];
                            int j = 0;
                            while ((j = is.read(b)) != -1) {
                                KLog.e(is.available() + "@@@" + j);
                                fos.write(b, 0, j);
                            }
                            fos.flush();
                            fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            // Write failures are rethrown to the outer catch, so the task returns
                            // null.
                            throw e;
                        } catch (IOException e) {
                            e.printStackTrace();
                            throw e;
                        }
                    } else {
                        Log.i("tag", "NO SDCard.");
                    }
                    is.close();
                    fileName = name;
                }
            } catch (Exception e) {
                Log.e("下载文件", e.getMessage() + e.toString());
                e.printStackTrace();
            }
            return fileName;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Util.closeProgressDialog();
            // A null result means the download failed or wasn't a 200.
            if (result == null) {
                Toast.makeText(getApplicationContext(), "文件获取失败！", Toast.LENGTH_LONG).show();
                return;
            }
            String path = Environment.getExternalStorageDirectory() + "/GardevikIM/" + Constants.currentUserid + "/shortcutfile/" + result;
            File file = new File(path);
            // The saved file is handed to FileUtil.openFileProvider7 to open in another app.
            FileUtil.openFileProvider7(WebActivity.this.getApplicationContext(), file, file.getName());
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Util.showProgressDialog(mContext);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

    }


    /**
     * Read by the upload receiver; showUploadFileDialog sets it true and the dialog's cancel
     * button sets it false, after which upload broadcasts are ignored.
     */
    private volatile boolean isRun = true;//是否继续处理上传进度广播

    public void reload() {
        mWebView.reload();
    }

    /**
     * Opens an image picker for openable content; the result returns under request code 0.
     */
    public void switchGarrery() {
        Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
        mIntent.addCategory(Intent.CATEGORY_OPENABLE);
        mIntent.setType("image/*");  // 设置文件类型
        startActivityForResult(mIntent, 0);
    }


    @Override
    public void onClick(View v) {

        // One listener for the title, bottom bar and shortcut buttons, dispatched on view id;
        // history buttons do nothing when there's no entry that way, and exits set result code 1
        // only for office launches.
        switch (v.getId()) {
            case R.id.title_left_layout:
                if ("office".equals(mType)) {
                    setResult(1);
                }
                finish();
                break;
            case R.id.bt_cancle:
                finish();
                break;
            case R.id.bt_bottom_left:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                break;
            case R.id.bt_bottom_right:
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
                break;
            case R.id.shortcutbrowser_refresh:
                mWebView.reload();
                break;
            case R.id.shortcutbrowser_back:
                if (mWebView.canGoBack()) {
                    mWebView
                            .goBack();
                }
                break;
            case R.id.shortcutbrowser_progress:
                if (mWebView.canGoForward()) {
                    mWebView
                            .goForward();
                }
                break;
            case R.id.shortcutbrowser_exit:
                if ("office".equals(mType)) {
                    setResult(1);
                }

                finish();
                break;
            case R.id.ll_top_back:

                finish();
                break;
            case R.id.bt_refresh:
                mWebView.reload();
                break;
            case R.id.bt_open:
                // bt_open toggles showlayout and swaps its own background between the open and
                // close drawables.
                if (showLayout.getVisibility() == View.VISIBLE) {
                    openButton.setBackgroundResource(R.drawable.seletcor_wt_open);
                    showLayout.setVisibility(View.GONE);
                } else {
                    openButton.setBackgroundResource(R.drawable.seletcor_wt_close);
                    showLayout.setVisibility(View.VISIBLE);

                }
                break;
            default:
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean flag = false;
        KLog.e("点击了返回");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            flag = true;
            if (mWebView.canGoBack()) {
                if (isError) {
                    finish();
                }
                mWebView.goBack();
            } else {
                if ("office".equals(mType)) {
                    setResult(1);
                }
                finish();
            }
        }
        return flag;
    }

    /**
     * Makes the button bar visible if needed and restarts the 2-second timer.
     */
    private void showNaviBar(View view) {
        naviBar_show = true;
        if (view.getVisibility() == View.VISIBLE) {
            beginTimer();
        } else {
            mShortcutbrowser_button_layout.setVisibility(View.VISIBLE);
            beginTimer();
        }
    }

    /**
     * Plays the hide animation with this activity as listener; onAnimationEnd sets GONE once it
     * ends.
     */
    private void hideNaviBar(View view) {
        naviBar_show = false;
        Animation hide = AnimationUtils.loadAnimation(this,
                R.anim.shortcut_navibar_hide);
        hide.setAnimationListener(this);
        view.startAnimation(hide);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * Replaces any running timer. Starting after 180000 ms (3 minutes) and every 3 minutes after
     * that, it asks the thread pool to run refreshSinglelogin while Constants.currentLoginState is
     * true, with the token passed through DESedeUtil.encryptToken; results reach onCallback.
     */
    private void beginSingleloginTimer() {
        canceSingleloginTimer();
        mSingleloginTimer = new Timer();
        mSingleloginTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (Constants.currentLoginState) {
                    ThreadPool.getThreadPool().execute(new RequestAPI("refreshSinglelogin", WebActivity.this,
                            Constants.T6_SERVER + "/Services/Identification/Server/httpRequest.ashx?cmd=4&lang=2052&encAlgo=2&token=" + DESedeUtil.encryptToken(Constants.currentToken) + "&timeout=9", WebActivity.this));
                }
            }
        }, 180000, 180000);
    }

    /**
     * Cancels and nulls the timer, so begin and onDestroy can call it any number of times.
     */
    public void canceSingleloginTimer() {
        if (mSingleloginTimer != null) {
            mSingleloginTimer.cancel();
            mSingleloginTimer = null;
        }
    }

    /**
     * Starts cookie sync and removes all WebView cookies.
     */
    private void clearCookie() {
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
        cookieSyncManager.startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * Gives the EventBus registration a main-thread subscriber; events it receives are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusCome(Event event) {
    }

    @Override
    public void onDestroy() {
        EventBusUtil.unregister(this);
        AppManager.removeActivity(this);
        unregisterReceiver(progressUploadFile);//取消注册广播
        mHandler = null;
        canceTimer();
        canceSingleloginTimer();
        ActivityManagerUtil.remove("ShortcutBrowser");
        if ("office".equals(mType)) {
            Constants.currentPage = "MainTabActivity";
        } else {

            if (ActivityManagerUtil.getObject("SystemHistoryActivity") != null) {
                Constants.currentPage = "SystemHistoryActivity";

            } else if (ActivityManagerUtil.getObject("SystemMessageActivity") != null && ActivityManagerUtil.getObject("SystemHistoryActivity") == null) {
                Constants.currentPage = "SystemMessageActivity";
            }
        }
        mShortcutbrowser_back = null;
        mShortcutbrowser_progress = null;
        mMainTabActivity = null;
        mTalkService = null;
        mEmployeeService = null;
        mShortcutbrowser_button_layout = null;

        naviBar_show = false;
        x = 0;
        y = 0;
        mTimer = null;
        mSingleloginTimer = null;
        mUrl = null;
        mType = null;


        if (mWebView != null) {
            mWebView.destroy();
            mWebView.destroyDrawingCache();
            Runtime.getRuntime().gc();
            mWebView = null;
        }
        super.onDestroy();
    }


    /**
     * The stream isn't opened in append mode, so each call replaces the file's content with the
     * text plus a seconds suffix.
     */
    private  void outLog(String log) {
        try {
            String path = Environment.getExternalStorageDirectory().getPath() + "/GardevikIM/运行时间.txt";
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            OutputStreamWriter write = new OutputStreamWriter(
                    new FileOutputStream(file), "UTF-8");
            BufferedWriter bw = new BufferedWriter(write);

            bw.write(log + "秒");
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    @Override
    public void onCallback(Object object, boolean success, int callid) {
        if (mHandler != null) {
            MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
            Message msg = new Message();
            switch (callid) {
                case 1023:
                    if (mainTabActivity != null)
                        mainTabActivity.mNetRequest = false;
                    mEmployeeService.clientClose();
                    mEmployeeService.logout();
                    mEmployeeService.deleteAutoLogin(this);
                    ActivityManagerUtil.remove("MainTabActivity");
                    msg.what = 4;
                    msg.obj = object;
                    mHandler.sendMessage(msg);
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Hides the bar only if no show happened during the animation, and stops the timer with
        // it.
        if (!naviBar_show) {
            mShortcutbrowser_button_layout.setVisibility(View.GONE);
            canceTimer();
        }
    }


    /**
     * Restarts a one-shot timer that posts message 3 to mHandler after 2000 ms.
     */
    private void beginTimer() {
        canceTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(3);
            }
        }, 2000);
    }

    public void canceTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void showNaviBar() {
        mHandler.sendEmptyMessage(2);
    }

    /**
     * Created on the main thread with the activity. Case 4 shows the force-quit dialog, case 10
     * rebuilds the title bar with the title in obj, and case 11 moves the download circle to the
     * percent in obj.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 4:
                    String message = (String) msg.obj;
                    // Util.getReason must yield an integer string, or parseInt throws here on the
                    // main thread.
                    int flag = Integer.parseInt(Util.getReason(message));
                    DialogUtil.showForceQuitDialog((Activity) mContext, flag);
                    break;
                case 10:
                    String title = (String) msg.obj;
                    new UpdateUI().setTalkTitleBar(WebActivity.this, title, -1, WebActivity.this, null);
                    break;

                case 11:
                    int percent = (int) msg.obj;
                    KLog.e(percent );
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            circlePercentBar.setPercentData(percent, new DecelerateInterpolator());
                        }
                    });

                    break;
            }
        }
    };

    /**
     * Swaps the placeholder frame and the WebView: true shows the frame, false shows the page.
     */
    public void setLoadingFrame(boolean animi) {
        LinearLayout iv = (LinearLayout) findViewById(R.id.browser_bg);
        if (animi) {
            iv.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        } else {
            iv.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }
        Log.d("", "animi = " + animi);
    }

    /**
     * Example: tel:12345 opens the dialer with 12345 and sms:12345 a message to 12345. The first
     * four characters choose the action, so a URL with tel: or sms: further in does nothing.
     */
    public void subUrl(String mUrl) {
        if (mUrl.contains("tel:") || mUrl.contains("sms:")) {
            Log.e("电话", mUrl.substring(4, mUrl.length()));
            if (mUrl.substring(0, 4).equals("tel:")) {
                call(mUrl.substring(4, mUrl.length()));
            } else if (mUrl.substring(0, 4).equals("sms:")) {
                sendMsg(mUrl.substring(4, mUrl.length()));
            }
        }
    }

    private void call(String phone) {
        // ACTION_DIAL only fills in the dialer; the user still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                .parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    private void sendMsg(String phone) {
        // SENDTO with smsto: opens a messaging app addressed to the number, with an empty body.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", "");
        startActivity(intent);
    }


    /**
     * Must run after setContentView and before the first onPageFinished, because initGuideLayout
     * uses leftButton and rightButton.
     */
    public void initGuideUI() {
        leftButton = findView(R.id.bt_bottom_left);
        rightButton = findView(R.id.bt_bottom_right);
        refreshButton = findView(R.id.bt_refresh);
        openButton = findView(R.id.bt_open);
        cancleButton = findView(R.id.bt_cancle);
        showLayout = findView(R.id.showlayout);

        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        cancleButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public void initGuideLayout() {

        // Each arrow gets its disabled drawable when there's no history entry in that direction.
        if (!mWebView.canGoForward()) {
            rightButton.setBackgroundResource(R.drawable.wt_right_disable);
        } else {
            rightButton.setBackgroundResource(R.drawable.wt_right);
        }
        if (!mWebView.canGoBack()) {
            leftButton.setBackgroundResource(R.drawable.wt_left_disable);
        } else {
            leftButton.setBackgroundResource(R.drawable.wt_left);
        }
    }

    private void getWebTitle() {
        // Shows the current history entry's title; nothing changes when the history is empty.
        WebBackForwardList forwardList = mWebView.copyBackForwardList();
        WebHistoryItem item = forwardList.getCurrentItem();
        if (item != null) {
            KLog.e("getWebTitle" + item.getTitle());
            head_name.setText(item.getTitle());
        }
    }

    /**
     * 校验码，循环冗余码
     */
    public long checksumCrc32(File file)
            throws FileNotFoundException, IOException {
        // Reads the file to its end through CheckedInputStream, which feeds every byte into the
        // CRC32, then returns the value; close errors are swallowed, open and read errors
        // propagate.
        CRC32 Checksum = new CRC32();
        CheckedInputStream cis = null;
        try {
            cis = new CheckedInputStream(
                    new FileInputStream(file), Checksum);
            byte[] buf = new byte[128];
            while (cis.read(buf) >= 0) {
                //do nothing
            }
            return Checksum.getValue();
        } finally {
            if (cis != null) {
                try {
                    cis.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Checksum that onRestart compares the current file against.
     */
    public long oldChecksum;

    public boolean isEditFile(long ckechSum, long oldChecksum) {
        boolean flag = false;
        KLog.e(ckechSum + "____" + oldChecksum);
        // Any difference counts as an edit, whatever changed.
        if (ckechSum != oldChecksum) {//只要发生变化，则文件被修改了
            flag = true;
        }
        return flag;
    }

    /**
     * Last file DownloadFileTask saved; while non-null, onRestart runs the edit check.
     */
    public File file;
    boolean isEdit;

    @Override
    protected void onRestart() {

        // On return to this activity, the file counts as edited only if its CRC32 differs from
        // oldChecksum and an isedit=1 link was seen; then the upload dialog appears. isEdit is
        // cleared every time, so one edit link allows one offer.
        try {
            if (file != null) {
                if (isEditFile(checksumCrc32(file), oldChecksum) && isEdit) {
                    KLog.e("上传文件");
                    DialogUtil.showUploadDialog(this, file.getAbsolutePath());
                }
                isEdit = false;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onRestart();
    }


    /**
     * Listens for the four DownloadBroadCasta actions carrying upload start, progress, done and
     * failure; registered through ReceiverUtils.registerNotExported and unregistered in onDestroy.
     */
    public void registerBroadcastReceiver() {
        progressUploadFile = new ProgressUploadFileList();
        //实例化过滤器并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.Start");
        intentFilter.addAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.Progress");
        intentFilter.addAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.Done");
        intentFilter.addAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.failure");
        ReceiverUtils.registerNotExported(this, progressUploadFile, intentFilter);
    }


    /**
     * 完成文件上传的广播过滤器
     */
    public ProgressUploadFileList progressUploadFile;

    /**
     * Turns upload broadcasts into upHandler messages: Start becomes 0 with totalsize, Progress 1
     * with size, Done 2 and failure 3, each with position in arg2.
     */
    class ProgressUploadFileList extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //主要还是靠service上传，通过广播获取进度
            if (isRun) {
                Message msg = new Message();//构建消息
                if (intent.getAction().equals("com.gardevik.im.TalkActivity.DownloadBroadCasta.Start")) {
                    msg.what = 0;
                    msg.arg1 = intent.getIntExtra("totalsize", 0);
                    msg.arg2 = intent.getIntExtra("position", 0);
                    upHandler.sendMessage(msg);
                } else if (intent.getAction().equals("com.gardevik.im.TalkActivity.DownloadBroadCasta.Progress")) {
                    msg.what = 1;
                    msg.arg1 = intent.getIntExtra("size", 0);
                    msg.arg2 = intent.getIntExtra("position", 0);
                    upHandler.sendMessage(msg);
                } else if (intent.getAction().equals("com.gardevik.im.TalkActivity.DownloadBroadCasta.Done")) {

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String filedate = sdf.format(new java.util.Date());
                    Calendar c = Calendar.getInstance();

                    try {
                        java.util.Date date = sdf.parse(filedate);
                        c.setTime(date);
                        int month = 1;
                        c.add(Calendar.MONTH, month);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    String fileID = intent.getStringExtra("FileID");
                    msg.arg2 = intent.getIntExtra("position", 0);
                    String ViewGuid = intent.getStringExtra("ViewGuid");
                    String EditGuid = intent.getStringExtra("EditGuid");
                    String OrigName = intent.getStringExtra("OrigName");
                    int filesize = intent.getIntExtra("totalsize", 0);
                    KLog.e("Constants.DONE");
                    // Tells the page about the stored document through MblODM.Common.mblODMDocBack
                    // with file id, view and edit guids, the escaped original name, the size and
                    // an empty last argument.
                    mWebView.loadUrl("javascript:MblODM.Common.mblODMDocBack('" + fileID + "','" + ViewGuid + "','" + EditGuid + "','" + FileShortcutBrowser.jsEscape(OrigName) + "','" + filesize + "','" + "" + "')");
                    if (OrigName.contains(".")) {
                        OrigName.substring(0, OrigName.lastIndexOf("."));
                    }
                    msg.what = 2;
                    upHandler.sendMessage(msg);
                } else if (intent.getAction().equals("com.gardevik.im.TalkActivity.DownloadBroadCasta.failure")) {
                    msg.what = 3;
                    msg.arg2 = intent.getIntExtra("position", 0);
                    upHandler.sendMessage(msg);
                }
            }
        }
    }

    public ProgressBar mProgress;

    /**
     * 上传文件进度的dialog
     */
    public Dialog uploadFileDialog;

    /**
     * Shows a non-cancellable progress dialog and starts UploadService from a new thread; progress
     * returns as broadcasts. Cancel dismisses the dialog, stops broadcast handling and calls
     * onDestroys on the registered UploadService.
     */
    public void showUploadFileDialog(Context context, final String filePath, int position) {
        uploadFileDialog = DialogUtil.getDialog(context,
                R.layout.uploadfile_performdialog, "");
        uploadFileDialog.setCancelable(false);
        isRun = true;
        mProgress = (ProgressBar) uploadFileDialog
                .findViewById(R.id.file_performdialog_progress);
        Button upgrade_performdialog_cancel = (Button) uploadFileDialog
                .findViewById(R.id.file_performdialog_cancel);
        upgrade_performdialog_cancel.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                uploadFileDialog.dismiss();
                isRun = false;
                //取消通知
                UploadService uploadService = (UploadService) ActivityManagerUtil.getObject("UploadService");
                if (uploadService != null) {
                    uploadService.onDestroys();
                }

            }
        });
        new Thread() {
            //使用多线程上传
            @Override
            public void run() {
                super.run();
                //开启service上传文件
                Intent intent = new Intent(WebActivity.this, UploadService.class);
                // Example: /sdcard/docs/report.docx gives filename report.docx and filetype docx.
                String filename = filePath.substring(filePath
                        .lastIndexOf("/") + 1);
                intent.putExtra("filename", filename);
                intent.putExtra("filepath", filePath);
                intent.putExtra("filetype",
                        filePath.substring(filePath.lastIndexOf(".") + 1));
                intent.putExtra("position", position);
                WebActivity.this.startService(intent);

            }

        }.start();
    }

    /**
     * handler用于改变进度值
     */
    private Handler upHandler = new Handler() {
        // Applies upload messages on the main thread: 0 resets progress and sets max to the total,
        // 1 sets the current size, and 2 and 3 close the dialog with a success or failure toast.
        // mProgress and uploadFileDialog stay null until showUploadFileDialog runs, hence the
        // checks.
        @Override
        public void handleMessage(Message msg) {

            int position = msg.arg2;
            switch (msg.what) {
                case 0:
                    if (mProgress != null) {
                        mProgress.setProgress(0);
                        mProgress.setMax(msg.arg1);
                    }
                    break;
                case 1:
                    if (mProgress != null) {
                        mProgress.setProgress(msg.arg1);
                    }
                    break;
                case 2:
                    if (uploadFileDialog != null)
                        uploadFileDialog.dismiss();
                    DialogUtil.showToast(WebActivity.this, getString(R.string.uploadFileSuccess));
                    break;
                case 3:
                    if (uploadFileDialog != null)
                        uploadFileDialog.dismiss();
                    DialogUtil.showToast(WebActivity.this, getString(R.string.uploadFileFail));
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 打开本地相册
     */
    @JavascriptInterface
    public void openLocalPhotoAlbum() {
        // Page scripts call this as native.openLocalPhotoAlbum(); it starts LocalPhotoActivity
        // with the png type.
        LocalPhotoActivity.start(this, "png", false, 10, 3, 3);
    }

    /**
     * 打开本地视频
     */
    @JavascriptInterface
    public void openLocalVideoAlbum() {
        // Same as the photo album, started with the avi type.
        LocalPhotoActivity.start(this, "avi", false, 10, 3, 3);
    }

    /**
     * 打开本地文件
     */
    @JavascriptInterface
    public void openLocalFile() {
        // Multi-select picker of up to 10 files of the listed types, returning under
        // REQUEST_CODE_CHOOSE.
        FilePicker.from(this)
                .chooseForBrowser()
                .setMaxCount(10)
                .setFileTypes("png", "doc", "apk", "mp3", "gif", "txt", "mp4", "zip")
                .requestCode(REQUEST_CODE_CHOOSE)
                .start();
    }


    /**
     * 文件预览
     */

    @JavascriptInterface
    public void filePreview(final String fileUrl, final String fileName) {
        // Bridge calls run on a background thread, so the dialog is built on the UI thread.
        // baseFileName strips folders from the page's name: ../x/report.pdf becomes report.pdf.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String name = baseFileName(fileName);
                downLoadFileName = name;
                showDownLoadDialog(fileUrl, name);
            }
        });

    }

    /**
     * Keeps only the last path segment: a/b/c.txt becomes c.txt, and null stays null.
     */
    static String baseFileName(String name) {
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }

    /**
     * Shows a non-cancellable 200 by 200 dp dialog with the circle progress, then downloads with
     * OkGo, tagged with this activity and sending UserIdForTemp; FileCallback saves under
     * fileName, success opens the file and error shows a toast.
     */
    public void showDownLoadDialog(String fileUrl, String fileName) {
        KLog.e(fileUrl);
        KLog.e(fileName);
        downDialog = new Dialog(this, R.style.dialog_load);
        View v = getLayoutInflater().inflate(R.layout.dialog_upload,
                null);
        TextView tv_mess = (TextView) v.findViewById(R.id.tv_mess);
        tv_mess.setText("下载中...");

        downDialog.setContentView(v);
        circlePercentBar = (UploadCirclePercent) v.findViewById(R.id.circle_bar);
        downDialog.setCancelable(false);
        Window window = downDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = SystemUtil.dp2px(this, 200);//定义宽度
        lp.height = SystemUtil.dp2px(this, 200);//定义高度
        downDialog.getWindow().setAttributes(lp);
        downDialog.show();

        OkGo.<File>get(fileUrl).tag(this).headers("UserIdForTemp", Constants.currentUserid).execute(new FileCallback(fileName) {  //传入文件名

            @Override
            public void onStart(Request<File, ? extends Request> request) {

            }

            @Override
            public void onSuccess(Response<File> response) {
                downDialog.dismiss();
                FileUtil.openFileProvider7(getApplicationContext(), response.body(), response.body().getName());
            }

            @Override
            public void onError(Response<File> response) {
                downDialog.dismiss();
                Toast.makeText(getApplicationContext(), "文件获取失败！", Toast.LENGTH_LONG).show();
            }


            @Override
            public void downloadProgress(Progress progress) {
                String downloadLength = Formatter.formatFileSize(getApplicationContext(), progress.currentSize);
                String totalLength = Formatter.formatFileSize(getApplicationContext(), progress.totalSize);
                KLog.e(downloadLength + "/" + totalLength);
                Message msg = Message.obtain();
                // The percent is computed in long arithmetic before the cast: 512000 of 2048000
                // bytes gives 51200000 / 2048000 = 25. It is posted as message 11 only while
                // mHandler exists.
                msg.obj = (int) ((progress.currentSize) * 100 / progress.totalSize);
                msg.what = 11;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    @JavascriptInterface
    public void intoPanPath(final String id) {
        // Finishes this screen, then posts an Event of type 8 carrying id over EventBus.
        finish();
        EventBusUtil.sendEvent(new Event<String>(8, id));
        KLog.e(id);
    }

    /**
     * 获取微信文件
     */
    @JavascriptInterface
    public void openWeChatFile() {
        // Opens TencentFileActivity with iswx true; openQQFile passes false.
        Intent intent = new Intent(this, TencentFileActivity.class);
        intent.putExtra("iswx", true);
        startActivity(intent);
    }

    /**
     * 获取QQ文件
     */
    @JavascriptInterface
    public void openQQFile() {
        Intent intent = new Intent(this, TencentFileActivity.class);
        intent.putExtra("iswx", false);
        startActivity(intent);
    }


    /**
     * 初始化头部控件
     *
     * @param name
     */
    public void initTitle(String name) {
        // The title starts as the Intent title and each page title replaces it. Back steps through
        // history or finishes; close finishes every activity AppManager holds.
        head_name = (TextView) findViewById(R.id.head_name);
        head_name.setText(name);
        backImg = (ImageView) findViewById(R.id.head_back);
        closeImg = (ImageView) findViewById(R.id.head_close);

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.finishAllActivity();
            }
        });
    }

    /**
     * Logs an OkGo response: request headers, the body by type (string, list, set, map, file or
     * bitmap), then url, status code and response headers, with -- for any part that is missing.
     */
    protected <T> void handleResponse(Response<T> response) {
        Call call = response.getRawCall();
        if (call != null) {
            Headers requestHeadersString = call.request().headers();
            Set<String> requestNames = requestHeadersString.names();
            StringBuilder sb = new StringBuilder();
            for (String name : requestNames) {
                sb.append(name).append(" ： ").append(requestHeadersString.get(name)).append("\n");
            }
            KLog.e(sb.toString());
        } else {
            KLog.e("--");
            KLog.e("--");
        }
        T body = response.body();
        if (body == null) {
            KLog.e("--");
        } else if (body instanceof String) {
            KLog.e((String) body);
        } else if (body instanceof List) {
            StringBuilder sb = new StringBuilder();
            List<T> list = (List) body;
            for (T item : list) {
                sb.append(item.toString()).append("\n");
            }
            KLog.e(sb.toString());
        } else if (body instanceof Set) {
            StringBuilder sb = new StringBuilder();
            Set<T> list = (Set<T>) body;
            for (T item : list) {
                sb.append(item.toString()).append("\n");
            }
            KLog.e(sb.toString());
        } else if (body instanceof Map) {
            StringBuilder sb = new StringBuilder();
            Map<T, T> map = (Map) body;
            Set<T> keySet = map.keySet();
            for (T item : keySet) {
                sb.append(item.toString()).append(" ： ").append(map.get(item)).append("\n");
            }
            KLog.e(sb.toString());
        } else if (body instanceof File) {
            File file = (File) body;
            KLog.e("数据内容即为文件内容" + "\n" + "下载文件路径：" + file.getAbsolutePath());
        } else if (body instanceof Bitmap) {
            KLog.e("图片的内容即为数据");
        }

        okhttp3.Response rawResponse = response.getRawResponse();
        if (rawResponse != null) {
            Headers responseHeadersString = rawResponse.headers();
            Set<String> names = responseHeadersString.names();
            StringBuilder sb = new StringBuilder();
            sb.append("url").append(" ： ").append(rawResponse.request().url()).append("\n\n");
            sb.append("stateCode").append(" ： ").append(rawResponse.code()).append("\n");
            for (String name : names) {
                sb.append(name).append(" ： ").append(responseHeadersString.get(name)).append("\n");
            }
            KLog.e(sb.toString());
        } else {
            KLog.e("--");
        }
    }
}
