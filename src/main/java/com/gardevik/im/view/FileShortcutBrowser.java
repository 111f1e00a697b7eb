/*
 * Hosts a WebView that opens the URL passed in the launching intent and links the page to native
 * features. The page reaches native code in two ways: links that shouldOverrideUrlLoading
 * intercepts (camera, gallery, downloads, phone and SMS), and methods exposed to script as
 * "native". Results go back to the page by loading javascript: URLs, such as a base64 image handed
 * to a callback name taken from the link, or the fields of an upload-done broadcast. Downloaded
 * files land in a per-user directory, and onRestart compares their CRC32 so it can offer an upload
 * after editing. Several fields tie these paths together: methodName, file, isEdit, isRun and the
 * two handlers. onCreate must request the window feature before init calls setContentView, and
 * onDestroy unregisters the bus and the receiver before it nulls the fields they use.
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
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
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
import com.zenbetro.filepicker.bean.PandSendBean;
import com.zenbetro.filepicker.util.AppManager;
import com.zenbetro.filepicker.util.EventBusUtil;
import com.zenbetro.filepicker.util.FileUtil;
import com.zenbetro.filepicker.util.OkGoUtils;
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
import com.gardevik.im.util.AppToastMgr;
import com.gardevik.im.util.Base64;
import com.gardevik.im.util.DESedeUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.GsonUtils;
import com.gardevik.im.util.ThreadPool;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;
import com.gardevik.im.widget.WebBrowser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.pririlor.WorkTableWebActivity;
import com.pririlor.utils.KeyBoardListener;
import com.socks.library.KLog;
import com.wuhenzhizao.titlebar.utils.KeyboardConflictCompat;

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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//快捷浏览网址页面
public class FileShortcutBrowser extends Activity implements WebBrowser.OnTouchListeners, AnimationListener, OnClickListener, ThreadCallback {

    private String TAG = "xtpt";
    private Context mContext = null;
    private String mUrl = null;
    private String mTitle = null;
    private boolean isTitleSet = false;
    private String mType = null;
    /**
     * Request code handed to FilePicker by openLocalFile.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    /**
     * Request code used when requestOverlayPermission opens the system overlay-permission screen.
     */
    private static final int REQUEST_OVERLAY = 4444;
    /**
     * Request code for the camera intent; onActivityResult forwards the photo saved at imgPath to
     * PhotoActivity when this code returns RESULT_OK.
     */
    public static final int IMAGE_CAPTURE = 1;
    private WebBrowser mWebView = null;
    private LinearLayout mShortcutbrowser_back;
    private LinearLayout shortcutbrowser_refresh;
    private LinearLayout shortcutbrowser_exit;
    private LinearLayout mShortcutbrowser_progress;
    private LinearLayout mShortcutbrowser_button_layout;
    /**
     * Read by onAnimationEnd: the button layout is hidden only if showNaviBar(View) has not set
     * this back to true while the hide animation ran.
     */
    private boolean naviBar_show = false;
    private MainTabActivity mMainTabActivity = null;
    private EmployeeService mEmployeeService = null;
    private TalkService mTalkService = null;
    private Timer mTimer = null;
    private Timer mSingleloginTimer = null;
    private String currentUrl;
    public Activity mActivity;
    /**
     * One fixed capture path, so each camera call overwrites the last photo; callbackCamera
     * deletes any old file here before it starts the camera.
     */
    String imgPath = Environment.getExternalStorageDirectory() + "/GMPP/img/test.jpg";
    /**
     * Name of the page's JavaScript function that receives a picked or captured image; taken from
     * the "callback" parameter of a callcamera link.
     */
    String methodName;
    /**
     * Set to true by callbackCamera when it starts the camera.
     */
    boolean change;        //判断是否拍照
    private LinearLayout showLayout;
    private Button openButton;
    private Button cancleButton;
    private Button leftButton;
    private Button rightButton;
    private Button refreshButton;
    public LinearLayout rl_bottom;
    public Dialog uploadFileDialog;
    public ProgressBar mProgress;
    /**
     * Text of assets/initialWebView.js, injected after every page that finishes without a load
     * error.
     */
    String mInitJS;     //初始化js
    int platid = 0;
    /**
     * Set by onReceivedError and cleared by the next onPageFinished, which then shows mSrcUrl in
     * place of the page.
     */
    boolean loadError = false;
    /**
     * True when the start URL ends in ".aspx"; an HTTP error on a main request then loads the
     * bundled four.html, and the back key finishes the activity.
     */
    public boolean isError = false;
    /**
     * When true, back taps on the title bar also send a tracking event through
     * OkGoUtils.sendBuryMess.
     */
    public boolean isPan = false;
    public boolean isDesk = false;
    /**
     * Keeps the URL from the intent, because init overwrites mUrl with the bundled error page
     * after it starts loading.
     */
    private String mSrcUrl;
    /**
     * Set when an intercepted URL contains "isedit=1"; onRestart offers an upload only while this
     * is true, and it clears the flag afterwards.
     */
    boolean isEdit = false;
    /**
     * Created with the activity on the main thread, so it handles messages there. Only the what
     * codes 4, 10 and 11 have a case: 4 shows the forced-logout dialog, 10 redraws the title bar
     * and 11 moves the download ring.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4: {
                    String str = (String) msg.obj;
                    // msg.obj is the object from onCallback; Integer.parseInt throws if the reason
                    // that Util.getReason extracts is not a decimal integer.
                    int flag = Integer.parseInt(Util.getReason(str));
                    DialogUtil.showForceQuitDialog(FileShortcutBrowser.this, flag);
                    break;
                }
                case 10: {
                    new UpdateUI().setTalkTitleBar(FileShortcutBrowser.this, (String) msg.obj, -1, FileShortcutBrowser.this, null);
                    break;
                }
                case 11:
                    // Percent from downloadProgress, boxed as an Integer in message.obj and
                    // unboxed here.
                    final int progress = (int) msg.obj;
                    KLog.e(progress);
                    // This handler already runs on the UI thread, so runOnUiThread executes the
                    // Runnable at once; circlePercentBar is assigned in showDownLoadDialog before
                    // any code-11 message is sent.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            circlePercentBar.setPercentData(progress, new DecelerateInterpolator());
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppManager tracks the activity so that the title bar's close icon can finish it along
        // with the others; onDestroy removes it.
        AppManager.addActivity(this);
        // The receiver is registered before the layout exists; its Done branch uses mWebView, so a
        // Done broadcast that arrived before init ran would fail.
        registerBroadcastReceiver();
        Window window = getWindow();
        // Clearing translucent status and drawing the system bar background lets the status bar
        // take the login button colour, which is available from API 21 onward.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.login_buttoncolor));
        }
        mContext = this;
        Intent intent = getIntent();
        isDesk = intent.getBooleanExtra("isdesk", false);
        mType = intent.getStringExtra("type");
        isPan = intent.getBooleanExtra("ispan", false);
        // requestWindowFeature only works before setContentView, which is why this choice is made
        // here and not inside init.
        if ("office".equals(mType)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        }

        // The intent must carry "url": endsWith below throws on null, and init also assumes a
        // non-null value.
        mUrl = intent.getStringExtra("url");
        KLog.e(mUrl + "地址");
        mSrcUrl = mUrl;
        mTitle = intent.getStringExtra("title");
        // Example: "…/Default.aspx" sets isError, while "…/index.html" clears it.
        if (mUrl.endsWith(".aspx")) {
            isError = true;
        } else {
            isError = false;
        }
        // id and headimg are only used to mark a system message; platid is kept as a field.
        int id = getIntent().getIntExtra("id", 0);
        platid = getIntent().getIntExtra("platid", 0);
        int headimg = getIntent().getIntExtra("headimg", 0);

        // EmployeeService, TalkService and SystemMessageService are shared through the
        // ActivityManagerUtil registry; each is created and stored only when no other screen has
        // put one there.
        mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
        // Marks this screen as the current page; onDestroy sets it back to whichever screen should
        // count as current afterwards.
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
        SystemMessageService systemMessageService = (SystemMessageService) ActivityManagerUtil.getObject("SystemMessageService");
        if (systemMessageService == null) {
            systemMessageService = new SystemMessageService(this);
            ActivityManagerUtil.putObject("SystemMessageService", systemMessageService);
        }

        // When the caller passed the system_new drawable as headimg, the system message with this
        // id is updated through updata(0, id).
        if (R.drawable.system_new == headimg) {
            systemMessageService.updata(0, id);
        }
        mMainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
        // When no system message counts as new, TalkService refreshes the broadcast conversation
        // entry with the conversation_system1 text.
        if (!systemMessageService.isNewMessage(!Constants.currentOfflineMsgFin)) {
            mTalkService.updataBroadMsg(Constants.currentPlatid, getString(R.string.conversation_system1), -2);
        }

        // Hides the main tab's new-message image once TalkService reports no new message.
        if (mMainTabActivity != null && !mTalkService.isNewMessage()) {
            mMainTabActivity.hideNewImage();
        }
        // Builds the UI and starts loading; mActivity is set only afterwards, and nothing in init
        // reads it directly.
        init(mUrl, mTitle, mType);
        mActivity = this;
        // Registers for EventBus events; onEventBusCome reloads the page on code 9.
        EventBusUtil.register(this);
    }

    /*
     * 读取assets本地文件
	 */
    public String getFromAssets(String fileName) {
        // readLine strips line terminators, so the result is the asset's lines joined with nothing
        // between them. On any exception the text read so far, possibly empty, is returned.
        String Result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                Result += line;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }

    public void init(String url, String title, String type) {
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.fileshortcutbrowser);
        KeyBoardListener.getInstance(this).init();
        initTitle(title);
        mInitJS = getFromAssets("initialWebView.js");
        mShortcutbrowser_button_layout = (LinearLayout) findViewById(R.id.shortcutbrowser_button_layout);
        rl_bottom = (LinearLayout) findViewById(R.id.rl_bottom);
        if (isDesk) {
        }

        // Pages opened with "index.html?fromMobile=1" get no bottom toolbar.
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
        // mWebView must be assigned before setLoadingFrame, because that method toggles the
        // WebView's visibility.
        mWebView = (WebBrowser) findViewById(R.id.webview);
        mWebView.requestFocus();
        setLoadingFrame(true);
        mWebView.setScrollBarStyle(android.R.style.Theme_NoDisplay);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Text encoding used for pages that do not declare their own charset.
        mWebView.getSettings().setDefaultTextEncodingName("gb2312");
        mWebView.getSettings().setBuiltInZoomControls(false);//隐藏缩放按钮
        mWebView.getSettings().setSaveFormData(false);//不保存表单数据
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Exposes this activity to page script as window.native; only methods marked
        // @JavascriptInterface can be called, and WebView runs them on a background thread rather
        // than the UI thread.
        mWebView.addJavascriptInterface(this, "native");
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
//设置App caches 缓存目录
        String appCachePath = getDir("netCache", Context.MODE_PRIVATE).getAbsolutePath();
        mWebView.getSettings().setAppCachePath(appCachePath);
// 调试HTML5
        if (Build.VERSION.SDK_INT >= 19
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebBrowser.setWebContentsDebuggingEnabled(true);
        }

        // Adds fromIM=1 with the right separator, for example "doc/view" becomes
        // "doc/view?fromIM=1" and "view?id=3" becomes "view?id=3&fromIM=1".
        url=url+((url.indexOf("?")==-1)?"?fromIM=1":"&fromIM=1");

        // After the previous line the URL always holds a '?', so "&device=phone" is well formed;
        // any URL that already contains "device" anywhere is left alone, e.g. "view?fromIM=1"
        // becomes "view?fromIM=1&device=phone".
        if(url != null && !url.contains("device")){
            url = url+"&device=phone";
        }
        // Any URL containing "http" in any case is loaded as given; otherwise it is resolved
        // against Constants.T6_SERVER.
        if (url.trim().toLowerCase().indexOf("http") != -1) {
            KLog.e(url);
            mWebView.loadUrl(url);
        } else {
            // After the appended parameters the last character is '1' or 'e', never '/', so in
            // practice only a leading slash picks plain concatenation: "/a/b" becomes T6_SERVER +
            // "/a/b…", and "a/b" gets a '/' inserted.
            if (url.charAt(url.length() - 1) == '/' || url.charAt(0) == '/') {
                KLog.e(Constants.T6_SERVER + "/" + url);
                mWebView.loadUrl(Constants.T6_SERVER + url);
            } else {
                mWebView.loadUrl(Constants.T6_SERVER + "/" + url);
                KLog.e(Constants.T6_SERVER + "/" + url);
            }
        }
        // From here on mUrl names the bundled error page, while mSrcUrl keeps the original.
        mUrl = "file:///android_asset/four.html";
        mWebView.setOnTouchListeners(this);
        mWebView.setWebChromeClient(new WebChromeClient() {


            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!title.contains("http") && !title.contains("mobile-task-center") && !title.equals("null")) {
                    head_name.setText(title);
                }


            }
        });
        // Must run before any page finishes, because onPageFinished calls initGuideLayout, which
        // uses the buttons found here.
        initGuideUI();
        mWebView.setWebViewClient(new WebViewClient() {

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                KLog.e("shouldInterceptRequest");
                // On API 21 and above, favicon requests that do not come from the main frame are
                // answered from the bundled empty_favicon.ico; returning null lets WebView fetch
                // every other request normally.
                if (!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico")) {
                    try {
                        return new WebResourceResponse("image/png", null,
                                new BufferedInputStream(view.getContext().getAssets().open("empty_favicon.ico")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                KLog.e(url);
                // Pre-Lollipop overload: here any URL containing "/favicon.ico" gets the bundled
                // icon, main frame or not.
                if (url.toLowerCase().contains("/favicon.ico")) {
                    try {
                    /* 返回本地图标 */
                        return new WebResourceResponse("image/png", null,
                                new BufferedInputStream(view.getContext().getAssets().open("empty_favicon.ico")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }


            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(
                    WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Runs on API 23 and above. Favicon errors are only logged; for any other failed
                // request the error page replaces the content, but only when the start URL was an
                // .aspx page.
                if (!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico")) {
                    Log.e("onReceivedHttpError",
                            "favicon.ico 请求错误" + errorResponse.getStatusCode() + errorResponse.getReasonPhrase());
                } else {
                    if (isError) {
                        view.loadUrl("file:///android_asset/four.html");
                    }
                }
                super.onReceivedHttpError(view, request, errorResponse);

            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                KLog.e(url);
                // Export pages under UserFiles/LKExportOrg get pinch zoom with controls; every
                // other navigation turns zoom support off again.
                if (url.contains("UserFiles/LKExportOrg")) {
                    mWebView.getSettings().setSupportZoom(true);
                    mWebView.getSettings().setBuiltInZoomControls(true);
                } else {
                    mWebView.getSettings().setSupportZoom(false);
                }

                // Checked before the branches, so any navigation carrying isedit=1 marks the next
                // downloaded file as editable for onRestart.
                if (url.toLowerCase().trim().indexOf("isedit=1") != -1) {
                    isEdit = true;
                }
                // The page asks to close the browser through this pseudo-scheme; office callers
                // receive result 1.
                if (url.toLowerCase().contains("jsbridge://backappnotification")) {
                    if ("office".equals(mType)) {
                        setResult(1);
                    }
                    finish();
                } else if (url.contains("FileDownLoad") || url.contains("FileDownLoad")) {
                    Log.e("下载文件", "FileDownLoad");
                    if (Settings.canDrawOverlays(mActivity)) {
                        DownloadFileTask task = new DownloadFileTask();
                        task.execute(url);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.doc_sacn, Toast.LENGTH_LONG).show();
                        requestOverlayPermission(mActivity);
                    }
                } else if (url.contains("FileID") && url.contains("ViewGuid") && url.contains("&ct")) {
                    if (Settings.canDrawOverlays(mActivity)) {
                        DownloadFileTask task = new DownloadFileTask();
                        task.execute(url);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.doc_sacn, Toast.LENGTH_LONG).show();
                        requestOverlayPermission(mActivity);
                    }

                } else if (url.toLowerCase().trim().indexOf("callcamera=1") != -1) {
                    String[] temp = url.trim().split("&");
                    for (String pos : temp) {
                        if (pos.toLowerCase().indexOf("callback") != -1) {  //获取传递的方法名
                            String name = pos.split("=")[1];
                            setMethodName(name);
                        }
                    }
                    callbackCamera(imgPath);
                } else if (url.toLowerCase().trim().indexOf("callcamera=2") != -1) {
                    String[] temp = url.trim().split("&");
                    for (String pos : temp) {
                        if (pos.toLowerCase().indexOf("callback") != -1) {  //获取传递的方法名
                            String name = pos.split("=")[1];
                            setMethodName(name);
                        }
                    }
                    switchGarrery();
                } else if (url.contains("sms:") || url.contains("tel:")) {
                    subUrl(url);
                } else return false;

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Refreshes the arrow drawables of the bottom bar first, for both the error and
                // the normal paths.
                initGuideLayout();
                super.onPageFinished(view, url);
                if (loadError) {
                    // Replaces the page body with the original URL as a heading, then clears
                    // loadError so the next page loads normally.
                    view.loadUrl("javascript:document.body.innerHTML=\"<h1>" + mSrcUrl + "</h1>\"");
                    loadError = false;
                    setLoadingFrame(false);
                } else {
                    // Posts the back and forward availability to mHandler as what -1 and 1, with a
                    // drawable id in arg1.
                    if (mWebView.canGoBack()) {
                        sendMessage(-1, R.drawable.shortcutbrowser_back1);
                    } else {
                        sendMessage(-1, R.drawable.shortcutbrowser_back2);
                    }
                    if (mWebView.canGoForward()) {
                        sendMessage(1, R.drawable.shortcutbrowser_progress1);
                    } else {
                        sendMessage(1, R.drawable.shortcutbrowser_progress2);
                    }

                    // Defines a global goBack() that calls the page's own doBack when one exists
                    // and otherwise steps back in history.
                    mWebView.loadUrl("javascript:function goBack() {if(typeof (doBack) != 'undefined') {doBack();} else {window.history.go(-1);}};");
                    // Runs the contents of initialWebView.js in every page that loads without an
                    // error.
                    mWebView.loadUrl("javascript:" + mInitJS);
                    setLoadingFrame(false);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Also catches the close pseudo-URL when it starts loading without passing through
                // shouldOverrideUrlLoading.
                if (url.toLowerCase().contains("jsbridge://backappnotification")) {
                    if ("office".equals(mType)) {
                        setResult(1);
                    }
                    finish();
                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only records the failure; the page body is replaced later, in onPageFinished.
                loadError = true;
                DialogUtil.showToast(FileShortcutBrowser.this, getString(R.string.shortcut_neterror));
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error stops the load; no page with an invalid certificate is
                // shown.
                handler.cancel(); //证书错误时停止加载
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }
        });
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads need mounted external storage, because DownloadFileTask writes under
                // getExternalStorageDirectory.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Toast t = Toast.makeText(mContext, mContext.getString(R.string.isSDcardExit), Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                } else {
                    DownloadFileTask task = new DownloadFileTask();
                    task.execute(url);
                }
            }
        });
        // The first title that passes the filter is kept once in mTitle; titles containing "http"
        // or "mobile-task-center", or equal to "null", never reach the header.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!title.contains("http") && !title.contains("mobile-task-center") && !title.equals("null")) {
                    if (!isTitleSet) {
                        mTitle = title;
                        isTitleSet = true;
                    }
                    head_name.setText(title);
                }

                KLog.e(title);
                // Titles that look like errors ("error", "404" or the Chinese word for error) are
                // only logged.
                if (!title.isEmpty() && (title.toLowerCase().contains("error") || title.toLowerCase().contains("404") || title.toLowerCase().contains("错误"))) {
                    Log.e("错误名称", title);
                }
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onExceededDatabaseQuota(String url,
                                                String databaseIdentifier, long currentQuota, long estimatedSize,
                                                long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // Each time the old database quota is exceeded, it is raised to twice the
                // estimated size, e.g. 5 MB estimated gives a 10 MB quota.
                quotaUpdater.updateQuota(estimatedSize * 2);
            }
        });
        // Office mode has no custom title, so only other types get the talk-style title bar.
        if (!"office".equals(getIntent().getStringExtra("type"))) {
            new UpdateUI().setTalkTitleBar(this, title, -1, this, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera wrote to imgPath through EXTRA_OUTPUT, so the path itself goes to
        // PhotoActivity; its result comes back as request code 2.
        if (requestCode == IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Intent intent = new Intent(FileShortcutBrowser.this, PhotoActivity.class);
            intent.putExtra("filePath", imgPath);
            intent.putExtra("type", "send_img");
            startActivityForResult(intent, 2);
        }
        // Gallery result from switchGarrery. Content URIs are resolved to a file path through the
        // DATA column; when that column is null, the bitmap is decoded and saved through
        // UpdateUI.saveAlumeBitmap to get a file.
        if (requestCode == 0 && data != null) {
            Uri originalUri = data.getData();
            String[] proj = {MediaStore.Images.Media.DATA};
            if (originalUri != null && originalUri.toString().startsWith("content:/")) {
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
                                bitMap = MediaStore.Images.Media.getBitmap(getContentResolver(), originalUri);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            file = UpdateUI.saveAlumeBitmap(bitMap);
                            path = file.getPath();
                        }
                        if (file.exists()) {
                            // The extension check is case-sensitive, so "a.jpg" passes and "a.JPG"
                            // gets the noSupportFile toast.
                            if (path != null && path.indexOf(".") != -1
                                    && ("jpg".equals(path.substring(path.lastIndexOf(".") + 1))
                                    || "jpeg".equals(path.substring(path.lastIndexOf(".") + 1))
                                    || "png".equals(path.substring(path.lastIndexOf(".") + 1))
                                    || "bmp".equals(path.substring(path.lastIndexOf(".") + 1))
                                    || "gif".equals(path.substring(path.lastIndexOf(".") + 1)))) {
                                Intent intent = new Intent(FileShortcutBrowser.this, PhotoActivity.class);
                                // PhotoActivity gets a copy made by gzipImage at a timestamped
                                // path, not the gallery file itself.
                                intent.putExtra("filePath", gzipImage(path));
                                intent.putExtra("type", "send_img");
                                startActivityForResult(intent, 2);
                            } else {
                                DialogUtil.showToast(this, getString(R.string.noSupportFile));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (originalUri != null && originalUri.toString().startsWith("file://")) {
                if (originalUri.getPath() != null) {
                    String path = originalUri.getPath();
                    if (path != null && path.indexOf(".") != -1
                            && ("jpg".equals(path.substring(path.lastIndexOf(".") + 1))
                            || "jpeg".equals(path.substring(path.lastIndexOf(".") + 1))
                            || "png".equals(path.substring(path.lastIndexOf(".") + 1))
                            || "bmp".equals(path.substring(path.lastIndexOf(".") + 1))
                            || "gif".equals(path.substring(path.lastIndexOf(".") + 1)))) {
                        Intent intent = new Intent(FileShortcutBrowser.this, PhotoActivity.class);
                        intent.putExtra("filePath", gzipImage(path));
                        intent.putExtra("type", "send_img");
                        startActivityForResult(intent, 2);
                    } else {
                        DialogUtil.showToast(this, getString(R.string.noSupportFile));
                    }
                }
            }
        } else if (requestCode == 2 && data != null) {
            String filepath = data.getStringExtra("filepath");
            File file = new File(filepath);
            try {
                FileInputStream fis = new FileInputStream(file);
                byte[] buffer = new byte[1280];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int length = 0;
                while ((length = fis.read(buffer)) != -1) {
                    baos.write(buffer, 0, length);
                }
                fis.close();
                Log.d("", "method name = " + getMethodName());
                mWebView.loadUrl("javascript:eval(" + getMethodName() + "('data:image/png;base64,"
                        + Base64.encode(baos.toByteArray(), 0, baos.size()) + "'));");

                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 拍照调用接口
     */
    public void callbackCamera(String path) {
        // The parent directory is created so the camera can write there, and an old photo is
        // deleted so a cancelled capture does not leave a stale image at the path.
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();// 判断是否在sdcard上建立文件夹
        }
        if (file.exists()) {
            file.delete();
        }
        Uri uri = Uri.fromFile(new File(path));
        // 照相
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, IMAGE_CAPTURE);
        change = true;

    }

    /**
     * 把要发送的图片复制到新生成的路径
     *
     * @param filepath 原图片的路径
     * @return 复制后的文件路径
     */
    private String gzipImage(String filepath) {
        // Copies the bytes unchanged to the path from generatePath and returns that path. The
        // result is null only when the output file cannot be opened; a failure during the copy
        // still returns the new path.
        String s;
        try {
            s = generatePath(filepath);
            FileOutputStream out = new FileOutputStream(new File(s));
            try {
                FileInputStream in = new FileInputStream(filepath);
                byte[] buffer = new byte[1024];
                int len;
                while (-1 != (len = in.read(buffer))) {
                    out.write(buffer, 0, len);
                }
                in.close();
                out.close();
                return s;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            s = null;
        }
        return s;
    }

    /**
     * 按当前时间生成图片保存路径
     *
     * @return path
     */
    public String generatePath(String filepath) {
        // Keeps the extension with its dot, e.g. "/x/a.png" gives ".png"; a path with no dot
        // appends the text "null".
        String pathname = null;
        if (filepath.lastIndexOf(".") != -1) {
            pathname = filepath.substring(filepath.lastIndexOf("."));
        }
        DateFormat dateFormat = new DateFormat();
        // Names use a 12-hour clock and second precision, so two copies made in the same second
        // share one path and the later one overwrites.
        String photoName = dateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + pathname;
        String path = Environment.getExternalStorageDirectory() + "/GMPP/" + Constants.currentUserid + "/image/"
                + photoName;
        File f = new File(path);
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
        return path;
    }

    /**
     * Posts a message whose what identifies the button (-1 back, 1 forward) and whose arg1 carries
     * a drawable id.
     */
    private void sendMessage(int what, int arg1) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        mHandler.sendMessage(msg);
    }


    public void reload() {
        mWebView.reload();
    }

    public void switchGarrery() {
        Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
        mIntent.addCategory(Intent.CATEGORY_OPENABLE);
        mIntent.setType("image/*");
        // Request code 0 routes the picked image to the gallery branch of onActivityResult.
        startActivityForResult(mIntent, 0);
    }

    @Override
    public void onClick(View v) {
        // One listener serves the title bar, the old shortcut bar and the guide bar; the exit
        // paths return result 1 to office callers so they can tell the browser was closed.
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
                    mWebView.goBack();
                }
                break;

            case R.id.shortcutbrowser_progress:
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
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
            case R.id.bt_open: {
                // Toggles the extra button panel and swaps the button's icon to match.
                if (showLayout.getVisibility() == View.VISIBLE) {
                    openButton.setBackgroundResource(R.drawable.seletcor_wt_open);
                    showLayout.setVisibility(View.GONE);
                } else {
                    openButton.setBackgroundResource(R.drawable.seletcor_wt_close);
                    showLayout.setVisibility(View.VISIBLE);
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        KLog.e("点击了返回");
        // The back key is always consumed. With history it steps back, except that for .aspx start
        // pages it finishes the activity while goBack still runs; without history it closes, with
        // result 1 for office callers.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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
            return true;
        }
        return false;
    }

    /**
     * Shows the shortcut button layout if it is hidden and restarts the two-second timer in either
     * case.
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

    private void hideNaviBar(View view) {
        naviBar_show = false;
        // The layout is hidden only in onAnimationEnd, and only if naviBar_show is still false by
        // then.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.shortcut_navibar_hide);
        animation.setAnimationListener(this);
        view.startAnimation(animation);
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
     * Any earlier timer is cancelled first, so at most one runs. After a 180 s delay, and every
     * 180 s after that, while logged in it queues a refreshSinglelogin request carrying the
     * encrypted token; the reply arrives in onCallback.
     */
    private void beginSingleloginTimer() {
        canceSingleloginTimer();
        mSingleloginTimer = new Timer();
        mSingleloginTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (Constants.currentLoginState) {
                    ThreadPool.getThreadPool().execute(new RequestAPI("refreshSinglelogin", FileShortcutBrowser.this,
                            Constants.T6_SERVER + "/Services/Identification/Server/httpRequest.ashx" + "?cmd=4&lang=" + "2052" + "&encAlgo="
                                    + "2" + "&token=" + DESedeUtil.encryptToken(Constants.currentToken) + "&timeout="
                                    + "9",
                            FileShortcutBrowser.this));
                }
            }

        }, 180000, 180000);
    }

    public void canceSingleloginTimer() {
        if (mSingleloginTimer != null) {
            mSingleloginTimer.cancel();
            mSingleloginTimer = null;
        }
    }

    /**
     * CookieSyncManager is created before CookieManager is used, then every WebView cookie is
     * removed.
     */
    private void clearCookie() {
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
        cookieSyncManager.startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * Delivered on the main thread, so reloading the WebView from here is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusCome(Event event) {
        KLog.e(event.getCode());
        if (event.getCode() == 9) {
            mWebView.reload();
        }
    }

    @Override
    public void onDestroy() {
        // Bus and receiver are unregistered first so that no late event or broadcast reaches the
        // fields cleared below. mHandler is nulled so that onCallback and downloadProgress, which
        // check it, stop posting.
        EventBusUtil.unregister(this);
        KLog.e("网盘界面关闭");
        AppManager.removeActivity(this);
        unregisterReceiver(progressUploadFile);
        mHandler = null;
        canceTimer();
        canceSingleloginTimer();
        ActivityManagerUtil.remove("ShortcutBrowser");
        // Picks which screen counts as current after this one closes, based on the screens still
        // registered with ActivityManagerUtil.
        if ("office".equals(mType)) {
            Constants.currentPage = "MainTabActivity";
        } else if (ActivityManagerUtil.getObject("SystemHistoryActivity") != null) {
            Constants.currentPage = "SystemHistoryActivity";
        } else if (ActivityManagerUtil.getObject("SystemMessageActivity") != null
                && ActivityManagerUtil.getObject("SystemHistoryActivity") == null) {
            Constants.currentPage = "SystemMessageActivity";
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
            // mWebView is destroyed before the reference is dropped.
            mWebView.destroy();
            mWebView.destroyDrawingCache();
            Runtime.getRuntime().gc();
            mWebView = null;
        }
        super.onDestroy();
    }

    private float x = 0;
    private float y = 0;

    /**
     * Each call replaces the file's contents, because the stream is opened without append, and
     * writes the text followed by a fixed unit suffix.
     */
    private void outLog(String log) {
        try {
            String path = Environment.getExternalStorageDirectory().getPath() + "/GardevikIM/运行时间.txt";
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            OutputStreamWriter write = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            BufferedWriter bw = new BufferedWriter(write);
            bw.write(log + "秒");
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getMethodName() {
        return this.methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    @Override
    public void onCallback(Object object, boolean success, int callid) {
        if (mHandler != null) {
            Message msg = new Message();
            MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");

            switch (callid) {
                case 1023: // 强制下线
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
        // Ignores the end of the animation when showNaviBar was called again while it ran.
        if (!naviBar_show) {
            mShortcutbrowser_button_layout.setVisibility(View.GONE);
            canceTimer();
        }
    }

    /**
     * One-shot timer that posts what 3 to mHandler from the Timer thread after 2 s; onDestroy
     * cancels it before the handler is nulled.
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
        // Called through WebBrowser.OnTouchListeners; it posts what 2 to mHandler rather than
        // touching views from the caller's thread.
        mHandler.sendEmptyMessage(2);
    }

    /**
     * Swaps the loading background and the WebView; a page that finishes, with or without an
     * error, hides the background again.
     */
    public void setLoadingFrame(boolean show) {
        LinearLayout iv = (LinearLayout) findViewById(R.id.browser_bg);
        if (show) {
            iv.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        } else {
            iv.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }
        Log.d("", "animi = " + show);
    }

    /*
     * 处理电话和短信链接
     */
    public void subUrl(String mUrl) {
        // The contains check guarantees at least four characters, so substring(4) is safe; the
        // number is everything after the prefix, e.g. "tel:12345" dials "12345".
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
        // ACTION_DIAL only opens the dialer with the number filled in, so no call is placed
        // without the user.
        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /*
     * 发送短信
     */
    private void sendMsg(String phone) {
        // Opens the messaging app addressed to the number with an empty body.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", "");
        startActivity(intent);
    }

    public void initGuideUI() {
        // findView's generic cast lets these assignments skip explicit casts; a wrong view type
        // still fails at runtime with ClassCastException.
        leftButton = findView(
                R.id.bt_bottom_left);
        rightButton = (Button) findView(R.id.bt_bottom_right);
        refreshButton = (Button) findView(R.id.bt_refresh);
        openButton = (Button) findView(R.id.bt_open);
        cancleButton = (Button) findView(R.id.bt_cancle);
        showLayout = (LinearLayout) findView(R.id.showlayout);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        cancleButton.setOnClickListener(this);
        openButton.setOnClickListener(this);

    }

    // 查找控件
    protected <T extends View> T findView(int resId) {
        return (T) findViewById(resId);
    }


    public void initGuideLayout() {
        // Called from every onPageFinished so that the arrow icons match the WebView history.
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
        // Reads the current history entry's title; nothing is set when history is empty.
        WebBackForwardList forwardList = mWebView.copyBackForwardList();
        WebHistoryItem item = forwardList.getCurrentItem();
        if (item != null) {
            KLog.e("getWebTitle" + item.getTitle());
            head_name.setText(item.getTitle());
        }
    }

    /**
     * File last written by DownloadFileTask, on its background thread; onRestart compares its
     * CRC32 with oldChecksum.
     */
    public File file;
    public long oldChecksum;

    /**
     * Reading through CheckedInputStream feeds every byte into the CRC32, so its value is final
     * once read returns -1; exceptions from closing the stream are ignored.
     */
    public long checksumCrc32(File f) throws FileNotFoundException, IOException {
        CRC32 checkSummer = new CRC32();
        CheckedInputStream cis = null;
        try {
            cis = new CheckedInputStream(new FileInputStream(f), checkSummer);
            byte[] buf = new byte[128];
            while (cis.read(buf) >= 0) {
            }
            return checkSummer.getValue();
        } finally {
            if (cis != null) {
                try {
                    cis.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public boolean isEditFile(long newChecksum, long oldChecksum) {
        KLog.e(newChecksum + "____" + oldChecksum);
        return (newChecksum != oldChecksum);
    }

    @Override
    protected void onRestart() {
        try {
            if (file != null) {
                // When the user comes back, for example from an app that opened the downloaded
                // file, an upload is offered only if the content's CRC changed and the page was
                // marked isedit=1; isEdit is reset whenever a file is present.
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

    //**********************注册广播接收器**********************//
    public ProgressUploadFileList progressUploadFile;

    public void registerBroadcastReceiver() {
        progressUploadFile = new ProgressUploadFileList();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.Start"); //开始下载文件 包含文件的长度等信息
        filter.addAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.Progress"); //下载文件进度
        filter.addAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.Done"); //下载文件完成
        filter.addAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.failure"); //下载文件失败
        // Listens for four transfer actions through ReceiverUtils.registerNotExported; onDestroy
        // unregisters it.
        ReceiverUtils.registerNotExported(this, progressUploadFile, filter);
    }

    /**
     * 接收文件传输进度广播的接收者
     */
    class ProgressUploadFileList extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored after the upload dialog's cancel button sets isRun to false.
            if (isRun == true) {
                Message msg = new Message();
                if (intent.getAction().equals("com.gardevik.im.TalkActivity.DownloadBroadCasta.Start")) {
                    msg.what = 0;
                    // Start and Progress pass the total size and the running size in arg1, and the
                    // list position in arg2; upHandler turns these into progress bar values.
                    msg.arg1 = intent.getIntExtra("totalsize", 0);//文件大小
                    msg.arg2 = intent.getIntExtra("position", 0);
                    upHandler.sendMessage(msg);
                } else if (intent.getAction().equals("com.gardevik.im.TalkActivity.DownloadBroadCasta.Progress")) {
                    msg.what = 1;
                    msg.arg1 = intent.getIntExtra("size", 0);//下载进度
                    msg.arg2 = intent.getIntExtra("position", 0);
                    upHandler.sendMessage(msg);
                } else if (intent.getAction().equals("com.gardevik.im.TalkActivity.DownloadBroadCasta.Done")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String filedate = sdf.format(new Date());
                    Calendar c = Calendar.getInstance();
                    try {
                        Date date = sdf.parse(filedate);
                        c.setTime(date);
                        c.add(Calendar.MONTH, 1);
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
                    // Hands the uploaded document's identifiers to the page's
                    // MblODM.Common.mblODMDocBack. Each string goes through jsEscape so that
                    // quotes or line breaks cannot break the script, and the last argument is an
                    // empty string.
                    mWebView.loadUrl("javascript:MblODM.Common.mblODMDocBack('"
                            + jsEscape(fileID) + "','"
                            + jsEscape(ViewGuid) + "','"
                            + jsEscape(EditGuid) + "','"
                            + jsEscape(OrigName) + "','"
                            + filesize + "','"
                            + "')");

                    // The upload dialog is closed only when the broadcast carried an OrigName.
                    if (OrigName != null) {
                        String fileName;
                        if (OrigName.contains(".")) {
                            fileName = OrigName.substring(0, OrigName.lastIndexOf("."));
                        }
                        msg.what = 2;
                        upHandler.sendMessage(msg);
                    }
                } else if (intent.getAction().equals("com.gardevik.im.TalkActivity.DownloadBroadCasta.failure")) {
                    msg.what = 3;
                    msg.arg2 = intent.getIntExtra("position", 0); //文件的位置
                    upHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * 上传文件进度展示Dialog
     */
    public void showUploadFileDialog(Context context, final String filePath, final int position) {

        // Opens a non-cancelable progress dialog and sets isRun so the receiver forwards progress.
        // Cancelling dismisses it, stops forwarding and calls onDestroys on any registered
        // UploadService.
        uploadFileDialog = DialogUtil.getDialog(context, R.layout.uploadfile_performdialog, "");
        uploadFileDialog.setCancelable(false);
        isRun = true;
        mProgress = (ProgressBar) uploadFileDialog.findViewById(R.id.file_performdialog_progress);
        Button upgrade_performdialog_cancel = (Button) uploadFileDialog.findViewById(R.id.file_performdialog_cancel);

        upgrade_performdialog_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadFileDialog.dismiss();
                isRun = false;
                UploadService uploadService = (UploadService) ActivityManagerUtil.getObject("UploadService");
                if (uploadService != null) {
                    uploadService.onDestroys();
                }
            }
        });
        new Thread() {
            public void run() {
                super.run();
                Intent intent = new Intent(FileShortcutBrowser.this, UploadService.class);
                // Name and type are the text after the last '/' and the last '.', e.g.
                // "/sdcard/a/report.docx" gives "report.docx" and "docx".
                intent.putExtra("filename", filePath.substring(filePath.lastIndexOf("/") + 1));
                intent.putExtra("filepath", filePath);
                intent.putExtra("filetype", filePath.substring(filePath.lastIndexOf(".") + 1));
                intent.putExtra("position", position);
                startService(intent);
            }
        }.start();
    }

    /**
     * Written on the UI thread by the cancel button and read by the receiver; it starts true, so
     * broadcasts are forwarded even before any dialog is shown.
     */
    private volatile boolean isRun = true;
    /**
     * what 0 sets the bar's maximum to the total size, 1 sets the absolute progress, 2 closes the
     * dialog after success and 3 closes it with a failure toast; mProgress is null until
     * showUploadFileDialog runs.
     */
    private Handler upHandler = new Handler() {
        public void handleMessage(Message msg) {
            int file = msg.arg2;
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
                    KLog.e("上传文件成功");
                    if (uploadFileDialog != null) {
                        uploadFileDialog.dismiss();
                    }

                    break;
                case 3:
                    if (uploadFileDialog != null) {
                        uploadFileDialog.dismiss();
                    }
                    DialogUtil.showToast(FileShortcutBrowser.this, getString(R.string.uploadFileFail));
                    break;
            }
        }
    };

    @JavascriptInterface
    public void openLocalPhotoAlbum() {
        // Page-callable: opens LocalPhotoActivity with type "png" and the fixed arguments shown.
        LocalPhotoActivity.start(FileShortcutBrowser.this, "png", false, 10, 3, 3);
    }

    @JavascriptInterface
    public void openLocalVideoAlbum() {
        // Same as openLocalPhotoAlbum, but with type "avi".
        LocalPhotoActivity.start(FileShortcutBrowser.this, "avi", false, 10, 3, 3);
    }

    @JavascriptInterface
    public void openLocalFile() {
        // Lets the user choose up to 10 files of the listed extensions, with REQUEST_CODE_CHOOSE
        // as the request code.
        FilePicker.from(this)
                .chooseForBrowser()
                .setMaxCount(10)
                .setFileTypes("png", "doc", "apk", "mp3", "gif", "txt", "mp4", "zip")
                .requestCode(REQUEST_CODE_CHOOSE)
                .start();
    }

    @JavascriptInterface
    public void filePreview(String fileUrl) {
        KLog.e(fileUrl);

    }

    @JavascriptInterface
    public void filePreview(final String fileUrl, final String fileName) {
        KLog.e(fileUrl + "___" + fileName);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downLoadFileName = fileName;
                String filePath = Environment.getExternalStorageDirectory() + "/" + "GardevikIM" + "/" + "xinxifabu" + "/sacn.png";
                if (Base64.isBase64Img(fileUrl)) {
                    KLog.e("isBase64Img");
                    Base64.decoderBase64File(getApplicationContext(), fileUrl, filePath);
                } else {
                    showDownLoadDialog(fileUrl, fileName);
                }
            }
        });

    }

    @JavascriptInterface
    public void newWindow(String url) {
        Intent intent;
        if(url.contains("bimPreview.html?token")){
             intent=new Intent(this, WorkTableWebActivity.class);
        }else {
             intent=new Intent(this, ScanShortcutBrowser.class);
        }

        intent.putExtra("url",url);
        startActivity(intent);
    }

    /**
     * 打开微信文件处理方法
     */
    @JavascriptInterface
    public void openWeChatFile() {
        // Opens TencentFileActivity with iswx set to true.
        Intent intent = new Intent(this, TencentFileActivity.class);
        intent.putExtra("iswx", true);
        startActivity(intent);
    }

    /**
     * 打开QQ文件处理方法
     */
    @JavascriptInterface
    public void openQQFile() {
        // Same screen as the method above, but with iswx false.
        Intent intent = new Intent(this, TencentFileActivity.class);
        intent.putExtra("iswx", false);
        startActivity(intent);
    }

    @JavascriptInterface
    public void sendFileMessage(String fileMessage) {
        KLog.e(fileMessage);
        Intent intent1 = new Intent(this, StaffActivity.class);//启动联系人界面
        intent1.putExtra("isSelect", true);//判断是消息跳转还是文件跳转
        intent1.putExtra("isFromBrowser", true);
        SystemUtil.setIsSelset(true);// 判断是不是选择发送文件界面。是后面的生命周期需要这个参数。
        startActivity(intent1);
        SystemUtil.setPandSendBean(null);
        OkGoUtils.panSendToGxt(this, fileMessage, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                SystemUtil.setPandSendBean(GsonUtils.GsonToBean(result, PandSendBean.class));
                EventBusUtil.sendEvent(new Event<>(20));
                KLog.json(result);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                String result = response.body();
                KLog.e(result);
                KLog.e(response.body());
            }
        });

    }

    /**
     * Name of the last file requested by filePreview.
     */
    public String downLoadFileName;

    /**
     * Downloads one URL off the UI thread, shows a progress dialog while it runs and opens the
     * file when it finishes.
     */
    private class DownloadFileTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            String downLoadFileName1;
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                // The UserIdForTemp header carries the current user id; only a 200 response is
                // saved, and any other status yields null.
                get.addHeader("UserIdForTemp", Constants.currentUserid);
                HttpResponse response = client.execute(get);

                if (200 == response.getStatusLine().getStatusCode()) {
                    HttpEntity entity = response.getEntity();
                    InputStream input = entity.getContent();
                    String shortcutDir = Environment.getExternalStorageDirectory() + "/" + "GardevikIM" + "/"
                            + Constants.currentUserid + "/shortcutfile";
                    String name = WebActivity.downloadFileName(response, url);
                    String path = shortcutDir + "/" + name;
                    KLog.e(path);
                    // Rejects server-supplied names that resolve outside shortcutDir, e.g.
                    // "../x.doc"; the IOException reaches the outer catch, so the task returns
                    // null.
                    if (!isInsideDir(new File(shortcutDir), new File(path))) {
                        input.close();
                        throw new IOException("invalid file name: " + name);
                    }
                    file = new File(path);
                    // An existing copy is deleted so the download always replaces it.
                    file.delete();
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    file = new File(path);
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        try {
                            FileOutputStream fos = new FileOutputStream(file);
                            int len = 0;
                            byte[] buffer = new byte[1024 * 10];
                            while ((len = input.read(buffer)) != -1) {
                                KLog.e(input.available() + "@@@" + len);
                                fos.write(buffer, 0, len);
                            }
                            fos.flush();
                            fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            throw e;
                        } catch (IOException e) {
                            e.printStackTrace();
                            throw e;
                        }

                    } else {
                        Log.i("tag", "NO SDCard.");
                    }
                    input.close();
                    // Returns the file name; the file is saved under this user's shortcutfile
                    // directory, where onPostExecute rebuilds the same path.
                    downLoadFileName1 = name;
                } else {
                    downLoadFileName1 = null;
                }
            } catch (Exception e) {
                Log.e("下载文件", e.getMessage() + e.toString());
                e.printStackTrace();
                downLoadFileName1 = null;
            }

            return downLoadFileName1;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Util.closeProgressDialog();
            if (result == null) {
                AppToastMgr.shortToast(getApplicationContext(), "文件下载失败...");
                return;
            }
            String path = Environment.getExternalStorageDirectory() + "/" + "GardevikIM" + "/"
                    + Constants.currentUserid + "/shortcutfile/" + result;
            File file = new File(path);
            FileUtil.openFileProvider7(getApplicationContext(), file, file.getName());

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

    public Dialog downDialog;
    public UploadCirclePercent circlePercentBar;

    /**
     * 展示下载状态Dialog
     */

    public void showDownLoadDialog(final String fileUrl, String fileName) {
        // Preview files are cached by name, so a file already saved under wangpanpreview opens at
        // once and is not downloaded again.
        String destFileDir = Environment.getExternalStorageDirectory() + "/GardevikIM/wangpanpreview";
        final String path = destFileDir + "/" + fileName;
        // Rejects names that resolve outside the preview directory, e.g. "../a.pdf", before
        // anything is written.
        if (!isInsideDir(new File(destFileDir), new File(path))) {
            AppToastMgr.shortToast(getApplicationContext(), "文件下载失败...");
            return;
        }
        File file1 = new File(path);
        if (file1.exists()) {
            FileUtil.openFileProvider7(getApplicationContext(), file1, fileName);
        } else {
            downDialog = new Dialog(this, R.style.dialog_load);
            View view = getLayoutInflater().inflate(R.layout.dialog_upload, null);
            TextView tv_mess = (TextView) view.findViewById(R.id.tv_mess);
            ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
            iv_close.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    downDialog.dismiss();
                    // cancelAll stops every request on the shared OkGo client, not only this
                    // download; the partial file is then deleted.
                    OkGo.getInstance().cancelAll();

                    File file1 = new File(path);
                    if (file1.exists()) {
                        file1.delete();
                    }
                }
            });
            tv_mess.setText("下载中...");
            downDialog.setContentView(view);
            circlePercentBar = (UploadCirclePercent) view.findViewById(R.id.circle_bar);
            downDialog.setCancelable(false);
            Window window = downDialog.getWindow();

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            // The dialog is a 200 dp square, converted to pixels for this screen.
            lp.width = SystemUtil.dp2px(this, 200);
            lp.height = SystemUtil.dp2px(this, 200);
            downDialog.getWindow().setAttributes(lp);
            downDialog.show();

            ((GetRequest) OkGo.get(fileUrl).tag(this).headers("UserIdForTemp", Constants.currentUserid)).execute(new FileCallback(destFileDir, fileName) {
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
                    KLog.e(response.code());
                    AppToastMgr.shortToast(getApplicationContext(), "文件下载失败...");
                }

                @Override
                public void downloadProgress(Progress progress) {
                    String downloadLength = Formatter.formatFileSize(getApplicationContext(), progress.currentSize);
                    String totalLength = Formatter.formatFileSize(getApplicationContext(), progress.totalSize);
                    KLog.e(downloadLength + "/" + totalLength);
                    Message message = Message.obtain();
                    // Integer percent, e.g. 512 KB of 2048 KB gives 25; a totalSize of 0 would
                    // throw ArithmeticException in this division.
                    message.obj = (int) (progress.currentSize * 100 / progress.totalSize);
                    message.what = 11;
                    if (mHandler != null) {
                        mHandler.sendMessage(message);
                    }
                }
            });
        }
    }


    /**
     * Escapes a value for a single-quoted JavaScript string, e.g. it's becomes it\'s and '<'
     * becomes \x3c. U+2028 and U+2029 are escaped because JavaScript treats them as line
     * terminators. Null becomes the text "null".
     */
    static String jsEscape(String s) {
        if (s == null) {
            return "null";
        }
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r").replace("<", "\\x3c")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * Compares canonical paths with a trailing separator, so "/d/dir2/f" does not count as inside
     * "/d/dir" and the directory itself is never inside; any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File target) {
        try {
            String base = dir.getCanonicalPath();
            return target.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @JavascriptInterface
    public void  showCloseImg (boolean isClose){
        KLog.e("showCloseImg");
    }

    public ImageView backImg;
    public ImageView closeImg;
    public TextView head_name;

    /**
     * Must run after setContentView, because it looks up the header views of the current layout.
     */
    public void initTitle(String name) {
        head_name = (TextView) findViewById(R.id.head_name);
        head_name.setText(name);
        backImg = (ImageView) findViewById(R.id.head_back);
        closeImg = (ImageView) findViewById(R.id.head_close);
        backImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back icon steps back through page history first and closes the activity only
                // when there is none.
                if (isPan) {
                    OkGoUtils.sendBuryMess(mContext, "YDPAN_HT", "后退");
                }
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    FileShortcutBrowser.this.finish();
                }
            }
        });

        closeImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishes every activity tracked by AppManager, not only this one.
                AppManager.finishAllActivity();
            }
        });
    }

    @JavascriptInterface
    public String getPlatformId() {
        // Returns the current platform id to the page as a string.
        return "" + Constants.currentPlatid;
    }

    /**
     * Logs the request headers, the body by type (string, list, set, map, file or bitmap), and
     * then the status and response headers; missing parts are logged as "--".
     */
    protected <T> void handleResponse(Response<T> response) {
        // 请求url
        Call call = response.getRawCall();
        if (call != null) {
            // 请求头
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

        // 请求体
        T body = response.body();
        if (body == null) {
            KLog.e("--");
        } else if (body instanceof String) {
            KLog.e(body);
        } else if (body instanceof List) {

            StringBuilder sb = new StringBuilder();
            List list = (List) body;
            for (Object aList : list) {
                sb.append(aList.toString()).append("\n");
            }
            KLog.e(sb.toString());

        } else if (body instanceof Set) {

            StringBuilder sb = new StringBuilder();
            Set set = (Set) body;
            for (Object aSet : set) {
                sb.append(aSet.toString()).append("\n");
            }
            KLog.e(sb.toString());

        } else if (body instanceof Map) {

            StringBuilder sb = new StringBuilder();
            Map map = (Map) body;
            Set<Object> keySet = map.keySet();
            for (Object key : keySet) {
                sb.append(key.toString()).append(" ： ").append(map.get(key)).append("\n");
            }
            KLog.e(sb.toString());

        } else if (body instanceof File) {

            File file2 = (File) body;
            KLog.e("数据内容即为文件内容\n下载文件路径：" + file2.getAbsolutePath());

        } else if (body instanceof Bitmap) {
            KLog.e("图片的内容即为数据");
        }

        // 响应码，响应头
        okhttp3.Response rawResponse = response.getRawResponse();
        if(rawResponse != null){

            Headers responseHeadersString = rawResponse.headers();

            Set<String> names = responseHeadersString.names();
            StringBuilder sb = new StringBuilder();
            sb.append("url ： ").append(rawResponse.request().url()).append("\n\n");
            sb.append("stateCode ： ").append(rawResponse.code()).append("\n");
            for (String name : names) {
                sb.append(name).append(" ： ").append(responseHeadersString.get(name)).append("\n");
            }
            KLog.e(sb.toString());
        }else{
            KLog.e("--");
        }

    }

    private void requestOverlayPermission(Activity context) {
        // Opens the overlay-permission screen for this package on API 23 and above when permission
        // is missing; the download link must be tapped again afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                context.startActivityForResult(intent, REQUEST_OVERLAY);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // KeyboardConflictCompat.assistWindow is called once the window is attached.
        KeyboardConflictCompat.assistWindow(getWindow());
    }

}
