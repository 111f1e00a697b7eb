/*
 * Hosts a web page from the launching intent inside a WebBrowser view and turns certain page
 * actions into native work. It handles links the page follows: a close notification, file
 * downloads, camera or gallery picks, tel and sms links, with anything else passed to
 * WebViewUtils. Pages can also call the JavaScript bridge named "native" to pick local files,
 * preview downloads, upload, share or close. onCreate reads the extras, fetches or creates shared
 * services in ActivityManagerUtil, then calls init to build the view and its clients; picked
 * images come back through onActivityResult and reach the page as a base64 data URL passed to the
 * function named in methodName. Downloaded files get a CRC32 so onRestart can offer an upload
 * after an outside edit, and mHandler moves work from timers, network callbacks and bridge threads
 * onto the main thread.
 */
package com.gardevik.im.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.zenbetro.filepicker.FilePicker;
import com.zenbetro.filepicker.activity.LocalPhotoActivity;
import com.zenbetro.filepicker.activity.TencentFileActivity;
import com.zenbetro.filepicker.bean.Event;
import com.zenbetro.filepicker.bean.GwUploadBean;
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
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.Base64;
import com.gardevik.im.util.DESedeUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.GsonUtils;
import com.gardevik.im.util.ThreadPool;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;
import com.gardevik.im.util.WebViewUtils;
import com.gardevik.im.widget.WebBrowser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * WebBrowser.OnTouchListeners supplies showNaviBar(), the animation listener finishes hiding the
 * button bar, one onClick serves every button, and ThreadCallback receives RequestAPI results
 * through onCallback.
 */
public class ScanShortcutBrowser extends Activity
		implements WebBrowser.OnTouchListeners, Animation.AnimationListener, View.OnClickListener, ThreadCallback {

	/**
	 * Both services are taken from the ActivityManagerUtil registry in onCreate, or created and
	 * registered there when absent, so other screens share the same instances.
	 */
	private TalkService mTalkService;
	private EmployeeService mEmployeeService;
	private WebBrowser mWebView;
	private Activity mContext;
	private LinearLayout mShortcutbrowser_progress, mShortcutbrowser_back, shortcutbrowser_exit, shortcutbrowser_refresh;

	/**
	 * Name of the page's JavaScript function to call with a picked image; set from the "callback"
	 * parameter of a callcamera link and used when the request-code-2 result arrives.
	 */
	String methodName;

	/**
	 * Text of the initialWebView.js asset, injected into every page that finishes loading without
	 * error.
	 */
	String mInitJS;

	/**
	 * mSrcUrl keeps the intent URL for error text and outside-link checks, while mUrl is
	 * overwritten with the local four.html asset path once init has started the load.
	 */
	private String mUrl, mTitle, mType, mSrcUrl;

	private LinearLayout mShortcutbrowser_button_layout;
	/**
	 * True while the button bar should stay visible; onAnimationEnd hides the layout only when
	 * this is still false, so a show during the hide animation keeps the bar.
	 */
	private boolean naviBar_show;
	private float x, y;
	/**
	 * mTimer is a one-shot 2 second timer for the button bar; mSingleloginTimer repeats every
	 * 180000 ms.
	 */
	private Timer mTimer, mSingleloginTimer;
	private MainTabActivity mMainTabActivity;

	public ImageView backImg;
	public TextView head_name;
	public ImageView closeImg;
public	LinearLayout rl_bottom;
	private String TAG = "xtpt";
	public static final int IMAGE_CAPTURE = 1;

	/**
	 * Fixed output path for camera captures; callbackCamera deletes any earlier file here before
	 * each capture.
	 */
	String imgPath = Environment.getExternalStorageDirectory() + "/GMPP/img/test.jpg";

	int platid = 0;
	/**
	 * Set by onReceivedError and cleared by onPageStarted, so it describes only the current load
	 * when onPageFinished reads it.
	 */
	boolean loadError = false;
	/**
	 * True when the start URL ends with ".aspx"; it makes HTTP errors redirect to four.html and
	 * makes the back key finish the activity.
	 */
	public boolean isError = false;
public boolean isDesk=false;
	/**
	 * Set once any followed link contains "isedit=1"; onRestart offers an upload only when it is
	 * set, and resets it after each check.
	 */
	boolean isEdit = false;
	/**
	 * Extras are read before init because init needs the URL, type and desk flag; mUrl must be
	 * non-null since endsWith is called on it. requestWindowFeature must come before
	 * setContentView, which runs inside init. EventBus registration comes last, after mWebView
	 * exists, because onEventBusCome loads URLs into it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置状态栏颜色
		super.onCreate(savedInstanceState);
		AppManager.addActivity(this);
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(getResources().getColor(R.color.white));
		}
		mContext = this;
		Intent intent = getIntent();

		isDesk=intent.getBooleanExtra("isdesk",false);
        mType = intent.getStringExtra("type");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mUrl = intent.getStringExtra("url");
       isOutSide = intent.getBooleanExtra("isoutside", false);
		// loadUrl keeps the intent URL unchanged so onPageFinished can load it again after the
		// ticket page.
		loadUrl = intent.getStringExtra("url");
		KLog.e(mUrl+"地址");

		mSrcUrl = mUrl;
		mTitle = intent.getStringExtra("title");

		if(mUrl.endsWith(".aspx"))
		{
			isError=true;
		}

		int id = getIntent().getIntExtra("id", 0);
		platid = getIntent().getIntExtra("platid", 0);
		int headimg = getIntent().getIntExtra("headimg", 0);

		mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
		// Marks this screen as current; onDestroy switches the value back depending on which
		// activities are still registered.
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
		// Only when the caller passed the system_new drawable as headimg is updata(0, id) called
		// for the given message id.
		if (R.drawable.system_new == headimg) {
			systemMessageService.updata(0, id);
		}
		mMainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
		// When the system message service reports no new message, the broadcast entry for the
		// current platform is updated with the conversation_system1 text and -2.
		if (!systemMessageService.isNewMessage(!Constants.currentOfflineMsgFin)) {
			mTalkService.updataBroadMsg(Constants.currentPlatid, getString(R.string.conversation_system1), -2);
		}
		// The main tab's new-message badge is hidden only when that tab exists and the talk
		// service reports nothing new.
		if (mMainTabActivity != null && !mTalkService.isNewMessage()) {
			mMainTabActivity.hideNewImage();
		}
		init(mUrl, mTitle, mType);
		EventBusUtil.register(this);

	}


	/**
	 * Joins the asset's lines with no separator, so the result is one line. On any read error it
	 * returns whatever was read so far, which may be an empty string.
	 */
	public String getFromAssets(String fileName) {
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

	/**
	 * Must run after the intent fields are set; it inflates scan_browser, wires every button,
	 * configures the WebView and its clients, and starts the first load behind the loading frame.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void init(String url, String title, String type) {
		setContentView(R.layout.scan_browser);
		initTitle(title);
		mInitJS = getFromAssets("initialWebView.js");
		mShortcutbrowser_button_layout = (LinearLayout) findViewById(R.id.shortcutbrowser_button_layout);
		rl_bottom= (LinearLayout) findViewById(R.id.rl_bottom);
		// Both checks run in order, so a URL containing "index.html?fromMobile=1" hides the bottom
		// bar even when isDesk showed it.
		if(isDesk)
		{
			rl_bottom.setVisibility(View.VISIBLE);
		}
		if(url.contains("index.html?fromMobile=1"))
		{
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
		// Shows the placeholder and hides the WebView until onPageFinished calls
		// setLoadingFrame(false).
		setLoadingFrame(true);

		mWebView.setScrollBarStyle(android.R.style.Theme_NoDisplay);

		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setDefaultTextEncodingName("gb2312");
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setSaveFormData(false);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// Every @JavascriptInterface method of this activity becomes callable from page script as
		// window.native.
		mWebView.addJavascriptInterface(this, "native");
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		String appCachePath = this.getDir("netCache", MODE_PRIVATE).getAbsolutePath();
		mWebView.getSettings().setAppCachePath(appCachePath);
		// Remote debugging of page content is turned on only for debuggable builds on KitKat or
		// later.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
				&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebBrowser.setWebContentsDebuggingEnabled(true);
		}

		// A URL containing "http" anywhere, in any case, loads as given. Otherwise a path with no
		// slash at either end gets one inserted, so "app/list.html" becomes T6_SERVER +
		// "/app/list.html", and "/app/list.html" is appended as is. The URL must be non-empty here
		// because charAt(0) is read.
		if (url.trim().toLowerCase().indexOf("http") != -1) {
			KLog.e(url);
			mWebView.loadUrl(url);
		} else if (url.charAt(url.length() - 1) != '/' && url.charAt(0) != '/') {
			mWebView.loadUrl(Constants.T6_SERVER + "/" + url);
			KLog.e(Constants.T6_SERVER + "/" + url);

		} else {
			KLog.e(Constants.T6_SERVER + "/" + url);
			mWebView.loadUrl(Constants.T6_SERVER + url);
		}
		mUrl = "file:///android_asset/four.html";
		mWebView.setOnTouchListeners(this);
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {

				if (!title.contains("identification")) {
					head_name.setText(title);
				}
			}
		});

		// Must follow setContentView: it looks up the bottom bar buttons that onPageFinished later
		// updates through initGuideLayout.
		initGuideUI();
		mWebView.setWebViewClient(new WebViewClient() {

			// On Lollipop and later, only subresource requests whose path ends in "/favicon.ico"
			// get the empty_favicon.ico asset; returning null lets the WebView fetch every other
			// request itself.
			@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				KLog.e("shouldInterceptRequest");
				if (!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico")) {
					// 空图标
					try {
						return new WebResourceResponse("image/png", null,
								new BufferedInputStream(view.getContext().getAssets().open("empty_favicon.ico")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			// The older overload matches any URL containing "/favicon.ico" regardless of case,
			// including main-frame loads; if the asset cannot be opened it falls through to null
			// and a normal fetch.
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				KLog.e(url);
				if (url.toLowerCase().contains("/favicon.ico".toLowerCase())) {
					// 空图标
					try {
						return new WebResourceResponse("image/png", null,
								new BufferedInputStream(view.getContext().getAssets().open("empty_favicon.ico")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return null;
			}

			// Favicon failures are only logged; any other HTTP error sends the view to the local
			// four.html page, but only when isError was set for an ".aspx" start URL.
			@TargetApi(android.os.Build.VERSION_CODES.M)
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				// 这里可以捕获到错误的状态码,做进一步的处理
				if (!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico")) {
					Log.e("onReceivedHttpError", "favicon.ico 请求错误" + errorResponse.getStatusCode() + errorResponse.getReasonPhrase());
				} else if(isError)
				{
				Log.e("onReceivedHttpError_code",view.getTitle()+errorResponse.getStatusCode());
					view.loadUrl("file:///android_asset/four.html");
				}
				super.onReceivedHttpError(view, request, errorResponse);
			}

			// Returning true means the app handled the link and the WebView must not load it.
			// Branches are tried in order, so the close notification wins over the download
			// patterns, and only links matching none of them reach
			// WebViewUtils.openForeignLinkOutside, whose result is returned.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = true;
				KLog.e(url);
				// Checked apart from the chain below, so a link can both set the edit flag and
				// trigger a download.
				if(url.toLowerCase().trim().indexOf("isedit=1") != -1)
				{
					isEdit=true;
				}
				// Closing from the page sets result 1 first when the screen was opened with type
				// "office".
				if (url.toLowerCase().contains("jsbridge://backappnotification")) {
					if ("office".equals(mType)) {
						setResult(1);
					}
					finish();
				} else if (url.contains("FileDownLoad")) {
					Log.e("下载文件", "FileDownLoad");
					ScanShortcutBrowser.DownloadFileTask task = new DownloadFileTask();
					task.execute(url);
				}
				else if(url.contains("FileID")&&url.contains("ViewGuid")&&url.contains("&ct"))
				{
					ScanShortcutBrowser.DownloadFileTask task = new DownloadFileTask();
					task.execute(url);
				}
				else if (url.toLowerCase().trim().indexOf("callcamera=1") != -1)// 调用摄像头
				{
					String temp[] = url.trim().split("&");
					for (String pos : temp) {
						if (pos.toLowerCase().indexOf("callback") != -1) {
							String name = pos.split("=")[1];
							setMethodName(name);
						}
					}
					callbackCamera(imgPath);
				}else if( url.toLowerCase().trim().indexOf("callcamera=2") != -1)// 调用图库
				{
					String temp[] = url.trim().split("&");
					for (String pos : temp) {
						if (pos.toLowerCase().indexOf("callback") != -1) {
							String name = pos.split("=")[1];
							setMethodName(name);
						}
					}
					switchGarrery();
				} else if(url.contains("sms:")||url.contains("tel:"))
				{
					subUrl(url);
				}
				else {
					result = WebViewUtils.openForeignLinkOutside(ScanShortcutBrowser.this, mSrcUrl, url);
				}

				return result;
			}

			// When an outside launch lands on a "pan/index.html?ticket=" page that is not under
			// "/intoPan/", loadnum counts the finishes; on the second one the intent URL is loaded
			// once and isLoad blocks any repeat.
			public void onPageFinished(WebView view, String url) {
				KLog.e(url);
				if (url.contains("pan/index.html?ticket=")&&!isLoad&&isOutSide&&!url.contains("/intoPan/")) {
					KLog.e("加载的地址"+loadUrl);
					loadnum++;
					if(loadnum==2) {
						isLoad = true;
						mWebView.loadUrl(loadUrl);

					}
				}
				initGuideLayout();
				super.onPageFinished(view, url);
				// After a failed load the page body is replaced with a heading showing the start
				// URL.
				if (loadError) {
					view.loadUrl("javascript:document.body.innerHTML=\"<h1>" + mSrcUrl + "</h1>\"");
					setLoadingFrame(false);
				} else {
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
					// Every new document loses earlier script globals, so goBack() is defined
					// again on each finish: it calls the page's doBack() when defined, else steps
					// one entry back in history.
					mWebView.loadUrl("javascript:function goBack() {" + "if(typeof (doBack) != 'undefined') {" + "doBack();" + "} else {"
							+ "window.history.go(-1);" + "}" + "};");
					mWebView.loadUrl("javascript:" + mInitJS);

					setLoadingFrame(false);
				}
			}

			// The close notification is also caught when a load starts; otherwise loadError is
			// cleared so the new load begins with no error.
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (url.toLowerCase().contains("jsbridge://backappnotification")) {
					if ("office".equals(mType)) {
						setResult(1);
					}
					finish();
				} else {
					loadError = false;
					super.onPageStarted(view, url, favicon);
				}
			}

			// Marks the current load as failed and shows a network-error toast; onPageFinished
			// then shows the start URL instead of the page.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				loadError = true;
				DialogUtil.showToast(ScanShortcutBrowser.this, getString(R.string.shortcut_neterror));
			}

			// Cancelling the handler aborts the load of any page that has an SSL error.
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

				handler.cancel();
			}

			@Override
			public void onPageCommitVisible(WebView view, String url) {
				super.onPageCommitVisible(view, url);
			}

		});
		// Downloads the WebView cannot show go to DownloadFileTask, but only while external
		// storage is mounted; otherwise a centred long toast reports it.
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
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
		// The page title becomes the header text unless it contains "identification" in any case;
		// titles with "error", "404" or "错误" are only logged.
		mWebView.setWebChromeClient(new WebChromeClient() {

			public void onReceivedTitle(WebView view, String title) {

				if (!title.toLowerCase().contains("identification")) {
					head_name.setText(title);
				}
				KLog.e(title);
				if (!title.isEmpty() && (title.toLowerCase().contains("error") || title.toLowerCase().contains("404") || title
						.toLowerCase().contains("错误"))) {
					Log.e("错误名称", title);

				}
				super.onReceivedTitle(view, title);

			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

			}

			// Grants twice the database size the page asked for, so a 5 MB estimate gets a 10 MB
			// quota.
			@Override
			public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
					long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
				quotaUpdater.updateQuota(estimatedSize * 2);
			}

		});

	}

	/**
	 * Three request codes meet here: IMAGE_CAPTURE with RESULT_OK sends the capture to
	 * PhotoActivity, 0 is a gallery pick that is resolved and copied before going to
	 * PhotoActivity, and 2 is PhotoActivity's result, which is encoded and handed to the page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {// 拍照
																				// 回调js方法
			Intent intent = new Intent(this, PhotoActivity.class);
			intent.putExtra("filePath", imgPath);
			intent.putExtra("type", "send_img");
			startActivityForResult(intent, 2);

		}
		// Content URIs are resolved through the MediaStore DATA column; when it yields no path the
		// image is decoded and saved through UpdateUI.saveAlumeBitmap to get one.
		if (requestCode == 0 && data != null) {// 选择图片
			Uri originalUri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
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
							// The extension is the text after the last '.', compared
							// case-sensitively against five lowercase names; "/sd/a.b/photo.png"
							// gives "png" and passes, while "IMG.JPG" is rejected.
							if (path != null && path.indexOf(".") != -1
									&& ("jpg".equals(path.substring(path.lastIndexOf(".") + 1))
											|| "jpeg".equals(path.substring(path.lastIndexOf(".") + 1))
											|| "png".equals(path.substring(path.lastIndexOf(".") + 1))
											|| "bmp".equals(path.substring(path.lastIndexOf(".") + 1))
											|| "gif".equals(path.substring(path.lastIndexOf(".") + 1)))) {
								Intent intent = new Intent(this, PhotoActivity.class);
								// The picked file is copied unchanged to a fresh path first, and
								// PhotoActivity works on that copy.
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
			} else if (originalUri != null && originalUri.toString().startsWith("file://") && originalUri.getPath() != null) {
				String path = originalUri.getPath();
				if (path != null && path.indexOf(".") != -1
						&& ("jpg".equals(path.substring(path.lastIndexOf(".") + 1))
								|| "jpeg".equals(path.substring(path.lastIndexOf(".") + 1))
								|| "png".equals(path.substring(path.lastIndexOf(".") + 1))
								|| "bmp".equals(path.substring(path.lastIndexOf(".") + 1))
								|| "gif".equals(path.substring(path.lastIndexOf(".") + 1)))) {
					Intent intent = new Intent(this, PhotoActivity.class);
					intent.putExtra("filePath", gzipImage(path));
					intent.putExtra("type", "send_img");
					startActivityForResult(intent, 2);
				} else {
					DialogUtil.showToast(this, getString(R.string.noSupportFile));
				}
			}
		} else if (requestCode == 2 && data != null) {
			// The returned file is read fully into memory in 1280-byte chunks, Base64-encoded and
			// passed as a data URL labelled image/png to the page function named by
			// getMethodName(), through eval.
			String filepath = data.getStringExtra("filepath");
			File file = new File(filepath);
			FileInputStream fis;
			try {
				fis = new FileInputStream(file);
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
	 * Creates the parent folder, deletes any earlier capture so the camera writes a new file, and
	 * asks the camera to write to that file URI; the result arrives in onActivityResult under
	 * IMAGE_CAPTURE.
	 */
	public void callbackCamera(String path) {
		// 1.创建路径 --->文件的夹
		File file = new File(path);
		// 创建文件夹的方法
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		// 如果图片存在则删除
		if (file.exists()) {
			file.delete();
		}
		// uri 资源描述符 URI表示要操作的数据，而URI的格式为"scheme:schemeSpecificPart"
		Uri uri = Uri.fromFile(new File(path));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, IMAGE_CAPTURE); // 回调
		change = true;
	}

	/**
	 * 将图片复制到新生成的存储路径
	 * 
	 * @param filepath
	 *            原图片路径
	 * @return 新文件路径，失败时为null
	 */
	private String gzipImage(String filepath) {
		String s = null;
		try {
			s = generatePath(filepath);
			FileOutputStream out = new FileOutputStream(new File(s));
			try {
				FileInputStream in = new FileInputStream(filepath);
				// 写入文件内容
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
			s = null;
		}
		return s;
	}

	/**
	 * 生成存储文件路径
	 */
	public String generatePath(String filepath) {
		String ext = null;
		if (filepath.lastIndexOf(".") != -1)
			ext = filepath.substring(filepath.lastIndexOf("."));
		DateFormat px = new DateFormat();
		String name = px.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ext;
		String path = Environment.getExternalStorageDirectory() + "/GMPP/" + Constants.currentUserid + "/image/" + name;
		File f = new File(path);
		if (!f.getParentFile().exists()) {
			f.getParentFile().mkdirs();
		}
		return path;
	}

	/**
	 * Posts what and arg1 to mHandler so the work runs on the main thread.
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

	/**
	 * Opens the system content picker for images with request code 0, which onActivityResult
	 * treats as a gallery pick.
	 */
	public void switchGarrery() {
		Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
		mIntent.addCategory(Intent.CATEGORY_OPENABLE);
		mIntent.setType("image/*");
		startActivityForResult(mIntent, 0);
	}

	/**
	 * Serves buttons from the header, the bottom bar and the fold-out layout. Back and forward do
	 * nothing when there is no history entry. On the page titled "模板选择" the bottom back button
	 * closes the screen instead of going back; that text comes from the page title via the chrome
	 * client.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_layout: // 返回按钮
			if ("office".equals(mType)) {
				setResult(1);
			}
			finish();
			break;
		case R.id.bt_cancle: // 关闭页面
			finish();
			break;
		case R.id.bt_bottom_left: // 点击往回退，上一个页面
			if (mWebView.canGoBack()) {
				if(head_name.getText().toString().equals("模板选择"))
				{
					finish();
				}else {
					mWebView.goBack();
				}
			}
			break;
		case R.id.bt_bottom_right: // 点击往前推，下一个页面
			if (mWebView.canGoForward()) {
				mWebView.goForward();
			}
			break;

		// 刷新
		case R.id.shortcutbrowser_refresh: { // 刷新
			mWebView.reload();
			break;
		}
		// 返回
		case R.id.shortcutbrowser_back: { // 后退
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
			break;
		}
		// 前进
		case R.id.shortcutbrowser_progress: { // 前进
			if (mWebView.canGoForward()) {
				mWebView.goForward();
			}
			break;
		}
		// 退出
		case R.id.shortcutbrowser_exit: { // 退出
			if ("office".equals(mType)) {
				setResult(1);
			}
			finish();
			break;
		}


		case R.id.ll_top_back: {
			finish();
			break;
		}
		case R.id.bt_refresh://刷新
		{
		  mWebView.reload();
			break;
		}
		// Toggles the fold-out layout and swaps the button art between open and close states.
		case R.id.bt_open://上下显示下设置
		{
          if(showLayout.getVisibility()==View.VISIBLE){
             openButton.setBackgroundResource(R.drawable.seletcor_wt_open);
			  showLayout.setVisibility(View.GONE);
		  }else{
			  openButton.setBackgroundResource(R.drawable.seletcor_wt_close);
			  showLayout.setVisibility(View.VISIBLE);
		  }
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Only the back key is consumed; other keys return false and get default handling. finish()
	 * does not return early, so with isError set the history step below still runs in the same
	 * call.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		KLog.e("点击了返回");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				if (isError) {
					finish();
				}
				if (mWebView.canGoBack()) {
					if(head_name.getText().toString().equals("模板选择"))
					{
						finish();
					}else {
						mWebView.goBack();
					}
				} else {
					finish();
				}
			} else {
				if ("office".equals(mType)) {
					setResult(1);
				}
				finish();
			}
			result = true;
		}
		return result;
	}

	/**
	 * Shows the button bar if hidden and restarts the 2 second timer that beginTimer sets.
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
	 * onAnimationEnd does the actual hiding, and only if no show happened while the animation ran.
	 */
	private void hideNaviBar(View view) {
		naviBar_show = false;
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.shortcut_navibar_hide);
		animation.setAnimationListener(this);
		view.startAnimation(animation);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	/**
	 * Any earlier timer is cancelled first so only one runs. After a first 180000 ms delay and
	 * then every 180000 ms, while logged in, a "refreshSinglelogin" RequestAPI carrying the
	 * DESede-encrypted token is queued on the thread pool, and its result comes back through
	 * onCallback.
	 */
	private void beginSingleloginTimer() {
		canceSingleloginTimer();
		mSingleloginTimer = new Timer();
		mSingleloginTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (Constants.currentLoginState) {
					ThreadPool.getThreadPool().execute(
							new RequestAPI("refreshSinglelogin", ScanShortcutBrowser.this, Constants.T6_SERVER
									+ "/Services/Identification/Server/httpRequest.ashx?cmd=4&lang=2052&encAlgo=2&token="
									+ DESedeUtil.encryptToken(Constants.currentToken) + "&timeout=9",ScanShortcutBrowser.this));
				}
			}
		}, 180000, 180000);
	}

	/**
	 * Safe to call repeatedly: it does nothing once the timer has been cleared to null.
	 */
	public void canceSingleloginTimer() {
		if (mSingleloginTimer != null) {
			mSingleloginTimer.cancel();
			mSingleloginTimer = null;
		}
	}

	/**
	 * Set to true each time callbackCamera launches the camera.
	 */
	boolean change;

	/**
	 * The sync manager is created before using CookieManager, then every cookie in the app's
	 * WebView cookie store is removed, not just this page's.
	 */
	private void clearCookie() {

		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
		cookieSyncManager.startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	/**
	 * A chosen pan id is sent as event 8; otherwise, after a document upload, the selected-file
	 * list is cleared and event 9 is sent only when the page closed through close(). mHandler is
	 * nulled before timers are cancelled, so late callbacks that check it drop their messages. The
	 * WebView is destroyed last, before super.onDestroy().
	 */
	@Override
	public void onDestroy() {
		if (!StringUtil.isEmpty(selectId)) {
			EventBusUtil.sendEvent(new Event<>(8,selectId));
		}
		else if(!StringUtil.isEmpty(uploadGWDoc))
		{
			SystemUtil.getSelectFiles().clear();
			if(isClose) {
				EventBusUtil.sendEvent(new Event<>(9));
			}
		}
		EventBusUtil.unregister(this);
		AppManager.removeActivity(this);
		mHandler = null;
		canceTimer();
		canceSingleloginTimer();
		ActivityManagerUtil.remove("ShortcutBrowser");
		// currentPage goes back to the main tab for "office" launches, else to whichever system
		// message screen is still registered, the history screen taking priority.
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
			mWebView.destroy();
			mWebView.destroyDrawingCache();
			Runtime.getRuntime().gc();
			mWebView = null;
		}

		super.onDestroy();
	}

	/**
	 * Opening the stream without append means each call overwrites the file with just the latest
	 * text plus "秒".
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
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	/**
	 * Only callId 1023 is handled: the main tab's request flag is cleared, the employee service is
	 * closed, logged out and its auto-login removed, and the response goes to mHandler as message
	 * 4 for the force-quit dialog. Nothing happens after onDestroy has nulled mHandler.
	 */
	public void onCallback(Object object, boolean success, int callId) {
		if (mHandler != null) {
			MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
			Message msg = new Message();
			switch (callId) {
			case 1023: {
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
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Hides the bar and stops its timer only if no show request came in during the animation.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (!naviBar_show) {
			mShortcutbrowser_button_layout.setVisibility(View.GONE);
			canceTimer();
		}
	}

	/**
	 * Timer tasks run on a timer thread, so the 2 second timeout reaches the main thread only as
	 * message 3 posted to mHandler.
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

	/**
	 * Called by WebBrowser on touch; it posts message 2 instead of touching views directly.
	 */
	@Override
	public void showNaviBar() {
		mHandler.sendEmptyMessage(2);
	}

	/**
	 * Created with the activity on the main thread, so every case runs there. Case 4 parses a
	 * numeric reason from the logout response, 10 refreshes the title bar, 11 moves the download
	 * ring to a percent, and 12 starts the document upload with the selected files.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4: {
				String content = (String) msg.obj;
				int reason = Integer.parseInt(Util.getReason(content));
				DialogUtil.showForceQuitDialog(ScanShortcutBrowser.this, reason);
				break;
			}
			case 10: {// 更新标题栏
				new UpdateUI().setTalkTitleBar(ScanShortcutBrowser.this, (String) msg.obj, -1, ScanShortcutBrowser.this, null);
				break;
			}
				case 11: {
					// The percent arrives as a boxed Integer in obj, put there by the download
					// progress callback.
					final int progress = (int) msg.obj;
					KLog.e(progress);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							circlePercentBar.setPercentData(progress, new DecelerateInterpolator());
						}
					});

					break;
				}
				case 12: {
					// Runs here instead of in uploadGWDoc because bridge calls arrive on a WebView
					// background thread.
					OkGoUtils.UploadFileToGw(mContext, SystemUtil.getSelectFiles(),uploadGWDoc,false);
					break;
				}
			}
		}
	};

	/**
	 * Shows exactly one of the placeholder and the WebView: true while loading, false once a page
	 * has finished.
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
	 * Acts only when the text starts exactly with "tel:" or "sms:"; everything after those four
	 * characters is the number, so "tel:12345" dials "12345".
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

	/**
	 * ACTION_DIAL only fills the number into the dialer; the user still has to place the call.
	 */
	private void call(String phone) {
		Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);// 开启拨号器
	}

	/**
	 * Opens the messaging app addressed to the number with an empty body.
	 */
	private void sendMsg(String phone) {// 发短信
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		intent.putExtra("sms_body", "");// 短信文本内容
		startActivity(intent); // 启动短信程序,并带了短信内容
	}
/**
 * Set from the "isoutside" extra; the ticket-page reload in onPageFinished happens only when true.
 */
public boolean isOutSide=false;
	public	String loadUrl;
	/**
	 * Counts finishes of the matching ticket page; the reload fires when it reaches 2, and isLoad
	 * then stops any further reload.
	 */
	public int loadnum=0;
	public boolean isLoad=false;
	private Button leftButton, rightButton, cancleButton;
	private Button refreshButton,openButton;//showlayout显示的按钮
	private LinearLayout showLayout;
	//底部导航操作
	public void initGuideUI(){
		leftButton = (Button)findView(R.id.bt_bottom_left);
		rightButton = (Button)findView(R.id.bt_bottom_right);
		 refreshButton = (Button)findView(R.id.bt_refresh);
		 openButton = (Button)findView(R.id.bt_open);
		cancleButton = (Button)findView(R.id.bt_cancle);
		showLayout= (LinearLayout)findView(R.id.showlayout);
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		cancleButton.setOnClickListener(this);
		openButton.setOnClickListener(this);
	}
	/**
	 * The cast is unchecked, so a view of the wrong type fails only where the result is assigned.
	 */
	protected <T extends View> T findView(int id){
		return (T) findViewById(id);
	}
	//导航栏按键显示
	public void initGuideLayout(){
		if(!mWebView.canGoForward()){
			rightButton.setBackgroundResource(R.drawable.wt_right_disable);
		}else {
			rightButton.setBackgroundResource(R.drawable.wt_right);
		}
      if(!mWebView.canGoBack()){
		  leftButton.setBackgroundResource(R.drawable.wt_left_disable);

	  }else{
		  leftButton.setBackgroundResource(R.drawable.wt_left);

	  }
	}
	/**
	 * Copies the history list and shows the title of the current entry, if there is one, in the
	 * header.
	 */
	private void getWebTitle(){
		WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
		WebHistoryItem webHistoryItem = webBackForwardList.getCurrentItem();
		if(webHistoryItem != null){
			KLog.e("getWebTitle"+webHistoryItem.getTitle());
			head_name.setText(webHistoryItem.getTitle());
		}
	}

	/**
	 * 获取文件的CRC32校验码
	 */
	public long checksumCrc32(File file) throws FileNotFoundException, IOException {
		CRC32 checkSummer = new CRC32();
		CheckedInputStream cis = null;
		try {
			cis = new CheckedInputStream(
					new FileInputStream(file), checkSummer);
			byte[] buf = new byte[128];
			while(cis.read(buf) >= 0) {
			}
			return checkSummer.getValue();
		} finally {
			if(cis != null) {
				try {
					cis.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 根据校验码是否相同判断文件是否被编辑过
	 * @param oldChecksum 原校验码
	 * @param newChecksum 现校验码
	 */
	public boolean isEditFile(long newChecksum,long oldChecksum){
		KLog.e(newChecksum+"____"+oldChecksum);
		if (newChecksum != oldChecksum) {
			return true;
		}else {
			return false;
		}
	}


	/**
	 * oldChecksum is recorded right after a download, and file is the last file DownloadFileTask
	 * wrote; onRestart compares the two.
	 */
	public long oldChecksum;
	public String downLoadFileName;
	public File file;

	/**
	 * Runs when the user returns, for example from the app that opened the download. If the file's
	 * CRC now differs from the one taken at download and an isedit link was seen, the upload
	 * dialog is offered; the edit flag is reset after every check.
	 */
	@Override
	protected void onRestart() {
		try {
			if (file != null) {
				if (isEditFile(checksumCrc32(file),oldChecksum)&&isEdit) {
					KLog.e("上传文件");
					DialogUtil.showUploadDialog(this,file.getAbsolutePath());
				}
				isEdit=false;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onRestart();
	}

	/**
	 * 上传文件任务
	 */
	public Dialog uploadFileDialog;
	/**
	 * The dialog can only be closed with its cancel button, which also clears isRun and stops a
	 * registered UploadService. The service starts from a new thread with name, type and position
	 * taken from the path, so "/sd/x/report.docx" gives name "report.docx" and type "docx".
	 */
	public void showUploadFileDialog(Context context, final String filePath,final int position) {
		uploadFileDialog = DialogUtil.getDialog(context, R.layout.uploadfile_performdialog,"");
		uploadFileDialog.setCancelable(false);
		mProgress = (ProgressBar) uploadFileDialog.findViewById(R.id.file_performdialog_progress);
		Button upgrade_performdialog_cancel = (Button) uploadFileDialog.findViewById(R.id.file_performdialog_cancel);
		upgrade_performdialog_cancel.setOnClickListener(new View.OnClickListener() {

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
		new Thread(){
			@Override
			public void run() {
				super.run();
				Intent intent = new Intent(ScanShortcutBrowser.this,UploadService.class);
				intent.putExtra("filename", filePath.substring(filePath.lastIndexOf("/")+1));
				intent.putExtra("filepath", filePath);
				intent.putExtra("filetype", filePath.substring(filePath.lastIndexOf(".") + 1));
				intent.putExtra("position", position);
				startService(intent);
			}
		}.start();

	}
	/**
	 * The upload dialog's bar, driven by upHandler; it stays null until showUploadFileDialog runs.
	 */
	public ProgressBar mProgress;
	/**
	 * Cleared when the user cancels an upload; volatile so a thread other than the main thread
	 * sees the change.
	 */
	private volatile boolean isRun = true;
	public UploadCirclePercent circlePercentBar;

	/**
	 * Protocol: 0 resets the bar with arg1 as maximum, 1 sets progress to arg1, 2 closes the
	 * dialog on success, 3 closes it and shows the upload-failed toast.
	 */
	private Handler upHandler = new Handler(){
		public void handleMessage(Message msg) {
			int position = msg.arg2;
			switch (msg.what) {
				case 0:// 初始化进度
					if (mProgress != null) {
						mProgress.setProgress(0);
						mProgress.setMax((int) msg.arg1);
					}
					break;
				case 1:// 刷新进度
				{
					if (mProgress != null) {
						mProgress.setProgress((int) msg.arg1);
					}
				}
				break;
				case 2:// 完成后消失
				{
					if (uploadFileDialog != null) {
						uploadFileDialog.dismiss();
					}
					break;
				}
				case 3:
					if (uploadFileDialog != null) {
						uploadFileDialog.dismiss();
					}
					DialogUtil.showToast(ScanShortcutBrowser.this, getString(R.string.uploadFileFail));

					break;
				default:
					break;
			}
		};
	};

	//选择本地图片
	@JavascriptInterface
	public  void openLocalPhotoAlbum() {
		LocalPhotoActivity.start(this, "png", false, 10, 3, 3);

	}
	//选择本地视频

	@JavascriptInterface
	public void openLocalVideoAlbum() {
		LocalPhotoActivity.start(this, "avi", false, 10, 3, 3);
	}
	//选择本地文件
	@JavascriptInterface
	public void openLocalFile() {
		FilePicker.from(ScanShortcutBrowser.this).chooseForBrowser().setMaxCount(10)
				.setFileTypes("png", "doc", "apk","mp3","gif","txt","mp4","zip").requestCode(REQUEST_CODE_CHOOSE).start();
	}
   //下载并预览文件
	@JavascriptInterface
	public void filePreview(final String fileUrl, final String fileName){
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				downLoadFileName=fileName;
				showDownLoadDialog(fileUrl,fileName);
			}
		});

	}
// 关闭界面
    public boolean isClose=false;
	@JavascriptInterface
	public void close(){
		isClose=true;
		this.finish();

	}
//选择网盘里的文件路径
	@JavascriptInterface
	public void intoPanPath(String id){
		selectId=id;
		KLog.e(id);
		this.finish();
	}
	//上传公文附件
	@JavascriptInterface
	public void uploadGWDoc(String path){
		KLog.e(path);
		uploadGWDoc=path;
		mHandler.sendEmptyMessage(12);

	}
	public String uploadGWDoc;
	//打开微信文件
	@JavascriptInterface
	public void openWeChatFile()
	{
		Intent intent=new Intent(this,TencentFileActivity.class);
		intent.putExtra("iswx",true);
		startActivity(intent);
	}
	@JavascriptInterface
	public void openQQFile()
	{
		Intent intent=new Intent(this,TencentFileActivity.class);
		intent.putExtra("iswx",false);
		startActivity(intent);
	}


	/**
	 * Request code given to FilePicker in openLocalFile.
	 */
	private static final int REQUEST_CODE_CHOOSE = 23;

	/**
	 * Header back steps back in history, or closes on "模板选择" and when there is no history; the
	 * close icon finishes every activity in AppManager, this one included since onCreate added it.
	 */
	public void initTitle(String name) {

		head_name = (TextView) findViewById(R.id.head_name);
		head_name.setText(name);

		backImg = (ImageView) findViewById(R.id.head_back);

		closeImg = (ImageView) findViewById(R.id.head_close);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebView.canGoBack()) {
					if (head_name.getText().toString().equals("模板选择")) {
						finish();
					} else {
						mWebView.goBack();
					}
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
//查询平台id
	@JavascriptInterface
	public String getPlatformId() {
		String platform = Constants.currentPlatid + "";
		return platform;
	}

	/**
	 * Files land in "/GardevikIM/wangpanpreview" on external storage, and isInsideDir rejects
	 * names such as "../x" that resolve outside it. A file already there is opened without
	 * downloading again. Otherwise a non-cancelable 200 dp progress dialog is shown while OkGo
	 * fetches the file with the UserIdForTemp header.
	 */
	public void showDownLoadDialog(String fileUrl,String fileName){
        KLog.e(fileUrl);
		KLog.e(fileName);
		String destFileDir= Environment.getExternalStorageDirectory()
				+ "/GardevikIM/wangpanpreview";

		String path=destFileDir+"/"+fileName;
		if (!isInsideDir(new File(destFileDir), new File(path))) {
			Toast.makeText(getApplicationContext(), "文件获取失败！", Toast.LENGTH_LONG).show();
			return;
		}
		if(new File(path).exists())
		{
			FileUtil.openFileProvider7(getApplicationContext(),new File(path),fileName);
		}else {
			downDialog = new Dialog(this, R.style.dialog_load);
			View view = getLayoutInflater().inflate(R.layout.dialog_upload, null);
			TextView tv_mess = (TextView) view.findViewById(R.id.tv_mess);
			tv_mess.setText("下载中...");
			downDialog.setContentView(view);
			circlePercentBar = (UploadCirclePercent) view.findViewById(R.id.circle_bar);
			downDialog.setCancelable(false);                //设置是否可以通过点击Back键取消
			Window window = downDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.gravity = Gravity.CENTER;
			lp.width = SystemUtil.dp2px(this, 200);
			lp.height = SystemUtil.dp2px(this, 200);
			downDialog.getWindow().setAttributes(lp);
			downDialog.show();


			// 下载文件
			OkGo.<File>get(fileUrl)
					.tag(this)
					.headers("UserIdForTemp", Constants.currentUserid)
					.execute(new FileCallback(destFileDir,fileName) {
								 @Override
								 public void onStart(Request<File, ? extends Request> request) {
								 }

								 @Override
								 public void onSuccess(Response<File> response) {
									 downDialog.dismiss();
									 FileUtil.openFileProvider7(getApplicationContext(),response.body(),response.body().getName());
								 }

								 @Override
								 public void onError(Response<File> response) {
									 downDialog.dismiss();
									 Toast.makeText(getApplicationContext(), "文件获取失败！", Toast.LENGTH_LONG).show();

								 }

								 // The percent is currentSize * 100 / totalSize in long
								 // arithmetic, so 512 KB of 2048 KB gives 25; it reaches the ring
								 // as mHandler message 11 while the handler still exists.
								 @Override
								 public void downloadProgress(Progress progress) {
									 String downloadLength = Formatter.formatFileSize(getApplicationContext(), progress.currentSize);
									 String totalLength = Formatter.formatFileSize(getApplicationContext(), progress.totalSize);
									  KLog.e(downloadLength+"/"+totalLength);
									 Message message = Message.obtain();
									 message.obj =(int)(progress.currentSize *100/ progress.totalSize);
									 message.what = 11;
									 if (mHandler != null) {
										 mHandler.sendMessage(message);
									 }

								 }
							 }

					);
		}

	}

	/**
	 * downDialog is the preview download's progress dialog; selectId is the pan id chosen through
	 * intoPanPath.
	 */
	public Dialog downDialog;
	public String selectId;

	/**
	 * Canonical paths resolve ".." and links before comparing, and the target must start with the
	 * folder plus a separator, so the folder itself and a sibling such as "wangpanpreview2" both
	 * fail. Any IOException also gives false.
	 */
	private static boolean isInsideDir(File dir, File target) {
		try {
			String base = dir.getCanonicalPath();
			return target.getCanonicalPath().startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Opens StaffActivity in select mode and clears any earlier PandSendBean before sending the
	 * pan file request, so an old result is not left in place while this one runs. On success the
	 * parsed bean is stored in SystemUtil and event 20 is posted; errors are only logged.
	 */
	@JavascriptInterface
	public  void sendFileMessage(String fileMessage) {

		KLog.e(fileMessage);
		Intent intent = new Intent(this,StaffActivity.class);
		intent.putExtra("isSelect",true);
		intent.putExtra("isFromBrowser",true);
		SystemUtil.setIsSelset(true);
		startActivity(intent);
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
	//处理事件总线消息
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventBusCome(Event msg) {


		if(msg.getCode()==14)
		{
			GwUploadBean gwUploadBean= GsonUtils.GsonToBean((String) msg.getData(), GwUploadBean.class);
			StringBuffer urlBuffer = new StringBuffer();
          urlBuffer.append("http://" + Constants.service_address_config+ ":" + Constants.service_port_config+ "/gongwen/mobile/ShouWen/index.html?redirect_route=/Draft/");
			urlBuffer.append(gwUploadBean.getData().getTaskID());
			mWebView.loadUrl(urlBuffer.toString());

		}else if(msg.getCode()== 9)
		{
			mWebView.reload();
		}

	}

	/**
	 * Logs the request headers, the body by its type, then the response URL, status and headers,
	 * writing "--" wherever a part is missing.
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
			List<T> list = (List<T>) body;
			for (T t : list) {
				sb.append(t.toString()).append("\n");
			}
			KLog.e(sb.toString());
		} else if (body instanceof Set) {
			StringBuilder sb = new StringBuilder();
			Set<T> set = (Set<T>) body;
			for (T t : set) {
				sb.append(t.toString()).append("\n");
			}
			KLog.e(sb.toString());
		} else if (body instanceof Map) {
			StringBuilder sb = new StringBuilder();
			Map<T, T> map = (Map<T, T>) body;
			Set<T> keySet = map.keySet();
			for (T key : keySet) {
				sb.append(key.toString()).append(" ： ").append(map.get(key)).append("\n");
			}
			KLog.e(sb.toString());
		} else if (body instanceof File) {
			File file = (File) body;
			KLog.e("数据内容即为文件内容\n下载文件路径：" + file.getAbsolutePath());
		} else if (body instanceof Bitmap) {
			KLog.e("图片的内容即为数据");
		}

		okhttp3.Response rawResponse = response.getRawResponse();
		if (rawResponse != null) {
			Headers responseHeadersString = rawResponse.headers();
			Set<String> names = responseHeadersString.names();
			StringBuilder sb = new StringBuilder();
			sb.append("url ： ").append(rawResponse.request().url()).append("\n\n");
			sb.append("stateCode ： ").append(rawResponse.code()).append("\n");

			for (String name : names) {
				sb.append(name).append(" ： ").append(responseHeadersString.get(name)).append("\n");
			}
			KLog.e(sb.toString());

		} else {
			KLog.e("--");
		}
	}






	/**
	 * Only a 200 response is saved: the name comes from WebActivity.downloadFileName, and the path
	 * under /GardevikIM/<currentUserid>/shortcutfile must pass isInsideDir. Any old file is
	 * deleted and the body written in 10 KB chunks. The new CRC goes into oldChecksum for
	 * onRestart. It returns the file name, or null on failure.
	 */
	private class DownloadFileTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... param) {
			String url = param[0];
			HttpClient client = null;
			HttpEntity entity = null;
			HttpResponse response = null;
			try {
				client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				get.addHeader("UserIdForTemp", Constants.currentUserid);
				response = client.execute(get);
				int code = response.getStatusLine().getStatusCode();
				if (200 == code) {
					entity = response.getEntity();
					InputStream input = entity.getContent();
					String dir = Environment.getExternalStorageDirectory()
							+ "/GardevikIM/" + Constants.currentUserid + "/shortcutfile";
					String fileName = WebActivity.downloadFileName(response, url);
					String path = dir + "/" + fileName;
					KLog.e(path);
					if (!isInsideDir(new File(dir), new File(path))) {
						input.close();
						return null;
					}
					file = new File(path);
					file.delete();
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					file = new File(path);
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						try {
							FileOutputStream fos = new FileOutputStream(file);
							int j;
							byte[] b = new byte[10 * 1024];
							while ((j = input.read(b)) != -1) {
								KLog.e(input.available()+"@@@"+j);
								fos.write(b, 0, j);

							}

							fos.flush();
							fos.close();
							oldChecksum = checksumCrc32(file);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							input.close();
							return null;
						} catch (IOException e) {
							e.printStackTrace();
							input.close();
							return null;
						}
					} else {
						Log.i("tag", "NO SDCard.");
					}
					input.close();
					return fileName;
				}

			} catch (Exception e) {
				Log.e("下载文件", e.getMessage() + e.toString());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Closes the dialog opened in onPreExecute, shows a toast when nothing was saved, and
		 * otherwise rebuilds the same path from the returned name and opens the file.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Util.closeProgressDialog();
			if (result == null) {
				Toast.makeText(getApplicationContext(), "文件获取失败！", Toast.LENGTH_LONG).show();
				return;
			}
			String path = Environment.getExternalStorageDirectory()
					+ "/GardevikIM/" + Constants.currentUserid + "/shortcutfile/" + result;
			File file = new File(path);
			FileUtil.openFileProvider7(getApplicationContext(),file,file.getName());
		}

		/**
		 * Runs on the main thread before the background work, showing the progress dialog that
		 * onPostExecute closes.
		 */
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
}
