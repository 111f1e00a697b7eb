/*
 * Hosts an in-app web page for the messaging app, with camera, gallery and file-download hooks.
 * onCreate reads url, title, type and isdesk from the launching Intent and registers this activity
 * and the shared services in ActivityManagerUtil. It then calls init(), which builds the WebView,
 * adds the fromIM and device query parameters and loads the page. The WebViewClient catches
 * special URLs: the jsbridge back notice, file downloads, camera or gallery requests that carry a
 * JavaScript callback name, and tel/sms links. After each page loads it injects a goBack function
 * and the initialWebView.js asset. Picked images go through PhotoActivity and come back into the
 * page as a Base64 data URL. onDestroy cancels the timers, restores Constants.currentPage and
 * destroys the WebView.
 */
package com.gardevik.im.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbetro.filepicker.util.FileUtil;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.RequestAPI;
import com.gardevik.im.service.SystemMessageService;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.Base64;
import com.gardevik.im.util.DESedeUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ThreadPool;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;
import com.gardevik.im.widget.WebBrowser;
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
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Each interface has a role here. WebBrowser.OnTouchListeners supplies showNaviBar(). The
 * animation listener hides the navigation layout once its hide animation ends. OnClickListener
 * serves every toolbar and bottom-bar button. ThreadCallback receives RequestAPI results in
 * onCallback.
 */
public class ShortcutBrowseropen extends Activity implements WebBrowser.OnTouchListeners, Animation.AnimationListener,
		View.OnClickListener, ThreadCallback {

	/**
	 * onCreate takes the TalkService and EmployeeService from the ActivityManagerUtil registry, or
	 * creates and stores them there, so other screens get the same instance; both are set to null
	 * in onDestroy.
	 */
	private TalkService mTalkService;
	private EmployeeService mEmployeeService;
	private MainTabActivity mMainTabActivity;
	private LinearLayout mShortcutbrowser_back;
	private LinearLayout shortcutbrowser_refresh;
	private LinearLayout shortcutbrowser_exit;
	private LinearLayout mShortcutbrowser_progress;
	private LinearLayout mShortcutbrowser_button_layout;
	/**
	 * The browser view, set in init; onDestroy destroys it and sets it to null.
	 */
	private WebBrowser mWebView;
	/**
	 * True while the navigation bar should stay shown; onAnimationEnd hides the layout only when
	 * this is false.
	 */
	private boolean naviBar_show;
	private float x;
	private float y;
	/**
	 * One-shot timer from beginTimer; a new one replaces any pending one each time.
	 */
	private Timer mTimer;
	/**
	 * Repeating refresh timer created by beginSingleloginTimer and cancelled by
	 * canceSingleloginTimer.
	 */
	private Timer mSingleloginTimer;
	private Context mContext;
	/**
	 * Holds the Intent URL only until init runs, which replaces it with the four.html asset path;
	 * mSrcUrl keeps the original.
	 */
	private String mUrl;
	private String mTitle;
	private String mType;
	public LinearLayout ll_top_back;
	public LinearLayout rl_bottom;
	public RelativeLayout rl_top;
	public TextView titlebar_title;
	/**
	 * Fixed camera output path. callbackCamera deletes any earlier file here before capturing, and
	 * onActivityResult passes the same path to PhotoActivity.
	 */
	String imgPath = Environment.getExternalStorageDirectory() + "/GMPP/img/test.jpg";

	/**
	 * Request code for the camera; the gallery uses 0 and the PhotoActivity round trip uses 2.
	 */
	public static final int IMAGE_CAPTURE = 1;

	// 网站加载失败时显示的URL
	private String mSrcUrl;
	int platid = 0;

	/**
	 * Name of the JavaScript function taken from the callback= part of a camera or gallery URL. It
	 * must be set before the picker starts, because onActivityResult for request 2 calls it.
	 */
	String methodName;

	/**
	 * Set true once callbackCamera has started the capture activity.
	 */
	boolean change;
	/**
	 * Set by onReceivedError and cleared in onPageStarted. onPageFinished reads it to choose
	 * between showing mSrcUrl and the normal script injection.
	 */
	boolean loadError = false;

	/**
	 * True when the Intent URL ends in .aspx. HTTP errors then load the four.html asset, and the
	 * back key closes the activity.
	 */
	public boolean isError = false;
	/**
	 * From the "isdesk" extra; when true, init shows the title bar, back button and bottom bar.
	 */
	public boolean isDesk = false;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The status-bar colour is applied first. requestWindowFeature below must also come before
		// setContentView, which init calls.
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(getResources().getColor(R.color.login_buttoncolor));
		}

		mContext = this;
		Intent intent = getIntent();
		isDesk = intent.getBooleanExtra("isdesk", false);
		mType = intent.getStringExtra("type");
		// "office" pages get no title bar. All other types get a custom title that init later
		// fills through UpdateUI.setTalkTitleBar.
		if ("office".equals(mType)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 此语句必须在setContentView()之前调用
		}

		mUrl = intent.getStringExtra("url");
		KLog.e(mUrl + "地址");
		// Keeps the original URL so that onPageFinished can display it after a load error, since
		// init overwrites mUrl.
		mSrcUrl = mUrl;
		mTitle = intent.getStringExtra("title");
		// 以.aspx结尾的页面出错时显示空白页
		if (mUrl.endsWith(".aspx")) {
			isError = true;
		}

		// id and headimg are used only below: when headimg equals R.drawable.system_new,
		// systemMessageService.updata(0, id) is called.
		final int id = getIntent().getIntExtra("id", 0);
		platid = getIntent().getIntExtra("platid", 0);
		final int headimg = getIntent().getIntExtra("headimg", 0);
		mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
		// Marks this page as current; onDestroy sets currentPage back to another page name.
		Constants.currentPage = "ShortcutBrowser";
		// Registered under "ShortcutBrowser" and removed again in onDestroy.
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
		SystemMessageService systemMessageService = (SystemMessageService) ActivityManagerUtil
				.getObject("SystemMessageService");
		if (systemMessageService == null) {
			systemMessageService = new SystemMessageService(this);
			ActivityManagerUtil.putObject("SystemMessageService", systemMessageService);
		}
		if (R.drawable.system_new == headimg) {
			systemMessageService.updata(0, id);
		}
		mMainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
		// The argument is the negation of Constants.currentOfflineMsgFin. When isNewMessage
		// returns false, the talk service's broadcast entry is updated with the
		// conversation_system1 string and -2.
		if (!systemMessageService.isNewMessage(!Constants.currentOfflineMsgFin)) {
			mTalkService.updataBroadMsg(Constants.currentPlatid, getString(R.string.conversation_system1), -2);
		}
		// The main tab's new-message indicator is hidden only when that tab is registered and the
		// talk service reports no new messages.
		if (mMainTabActivity != null) {
			if (!mTalkService.isNewMessage()) {
				mMainTabActivity.hideNewImage();
			}
		}
		init(mUrl, mTitle, mType);
	}

	/***
	 * This is used for reading the initialWebView.js scripts
	 */
	String mInitJS;

	/**
	 * Reads an asset into one string by joining its lines with no separators. The script therefore
	 * cannot depend on newlines: a // comment would swallow the code joined after it. Returns an
	 * empty or partial string if reading fails.
	 */
	public String getFromAssets(String fileName) {
		String result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";

			while ((line = bufReader.readLine()) != null)
				result += line;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public void init(String url, String title, String type) {
		// The layout must be set before any findViewById below; setLoadingFrame and initGuideUI
		// also rely on it.
		setContentView(R.layout.shortcutbrowser);
		// Read once here and injected after every finished page in onPageFinished.
		mInitJS = getFromAssets("initialWebView.js");
		mShortcutbrowser_button_layout = (LinearLayout) findViewById(R.id.shortcutbrowser_button_layout);
		ll_top_back = (LinearLayout) findViewById(R.id.ll_top_back);
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);

		rl_bottom = (LinearLayout) findViewById(R.id.rl_bottom);

		// 从桌面打开时显示标题栏、返回按钮和底部栏
		if (isDesk) {
			titlebar_title.setText(mTitle);
			rl_top.setVisibility(View.VISIBLE);
			ll_top_back.setVisibility(View.VISIBLE);
			rl_bottom.setVisibility(View.VISIBLE);
			ll_top_back.setOnClickListener(this);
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
		// Shows the browser_bg placeholder in place of the WebView until onPageFinished or the
		// error path calls setLoadingFrame(false).
		setLoadingFrame(true);
		mWebView.setScrollBarStyle(android.R.style.Theme_NoDisplay);

		// Wide viewport plus overview mode makes pages render at their own width and then zoom out
		// to fit the screen.
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Pages that declare no charset are decoded as gb2312.
		mWebView.getSettings().setDefaultTextEncodingName("gb2312");
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setSaveFormData(false);
		mWebView.getSettings().setAppCacheEnabled(true);
		// 支持HTML5 本地存取储存
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		String appCachePath = getDir("netCache", MODE_PRIVATE).getAbsolutePath();
		mWebView.getSettings().setAppCachePath(appCachePath);

		// Remote WebView debugging is switched on only for debuggable builds on KitKat or later.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
				&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebBrowser.setWebContentsDebuggingEnabled(true);
		}

		String temp = "";

		// Marks the request as coming from the app. For example, "page.aspx" becomes
		// "page.aspx?fromIM=1&device=phone", and "a?x=1" becomes "a?x=1&fromIM=1&device=phone".
		// The device parameter is skipped if "device" already appears anywhere in the URL.
		temp = url + (url.indexOf("?") == -1 ? "?fromIM=1" : "&fromIM=1");
		if (temp != null && !temp.contains("device")) {
			temp += "&device=phone";
		}
		// Any URL containing "http", in any case, is loaded as is; all others are resolved against
		// Constants.T6_SERVER.
		if (temp.trim().toLowerCase().indexOf("http") != -1) {
			KLog.e(temp);
			mWebView.loadUrl(temp);
		} else if (temp.charAt(temp.length() - 1) != '/' && temp.charAt(0) != '/') {
			mWebView.loadUrl(Constants.T6_SERVER + "/" + temp);
			KLog.e(Constants.T6_SERVER + "/" + temp);
		} else {
			// A path starting with '/' is appended directly, so the log line here shows an extra
			// '/' that the loaded URL does not have.
			KLog.e(Constants.T6_SERVER + "/" + temp);
			mWebView.loadUrl(Constants.T6_SERVER + temp);
		}

		// 设置一个浏览器404空白页
		mUrl = "file:///android_asset/four.html";
		mWebView.setOnTouchListeners(this);
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {
			}
		});

		// Must run before the first page finishes, because onPageFinished calls initGuideLayout,
		// which uses the buttons bound here.
		initGuideUI();
		mWebView.setWebViewClient(new WebViewClient() {

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				// On Lollipop and later, favicon requests from sub-frames are answered with the
				// bundled empty_favicon.ico, so no network request or error follows. Returning
				// null lets the WebView load the resource normally.
				KLog.e("shouldInterceptRequest");
				if (!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico")) {
					try {
						return new WebResourceResponse("image/png", null, new BufferedInputStream(view.getContext().getAssets().open("empty_favicon.ico")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				KLog.e(url);
				if(url.toLowerCase().contains("/favicon.ico")){
					try {
						return new WebResourceResponse("image/png", null, new BufferedInputStream(view.getContext().getAssets().open("empty_favicon.ico")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			@TargetApi(Build.VERSION_CODES.M)
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				// Favicon failures are only logged. For .aspx pages (isError), any other HTTP
				// error replaces the page with the four.html asset.
				if(!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico")) {
					Log.e("onReceivedHttpError", "favicon.ico 请求错误" + errorResponse.getStatusCode()  + errorResponse.getReasonPhrase());
				}else if (isError) {
					Log.e("onReceivedHttpError_code", view.getTitle() + errorResponse.getStatusCode() );
					view.loadUrl("file:///android_asset/four.html");
				}
				super.onReceivedHttpError(view, request, errorResponse);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true means the URL was handled here and the WebView must not navigate.
				// Only the final else returns false. The branches are tested in order, so a URL
				// matching "FileDownLoad" never reaches the camera checks.
				boolean flag = true;
				KLog.e(url);
				// The page asks the app to close. "office" callers get result code 1 first.
				if(url.toLowerCase().contains("jsbridge://backappnotification")){
					if ("office".equals(mType)) {
						setResult(1);
					}
					finish();
				}else if (url.contains("FileDownLoad")) {
					Log.e("下载文件", "FileDownLoad");
					DownloadFileTask downloadFileTask = new DownloadFileTask();
					downloadFileTask.execute(url);
				} else if (url.contains("FileID") && url.contains("ViewGuid") && url.contains("&ct")) {
					// 形如 FileID={...}&ViewGuid={...}&ct=文件名 的下载链接
					DownloadFileTask downloadFileTask = new DownloadFileTask();
					downloadFileTask.execute(url);
				} else if (url.toLowerCase().trim().indexOf("callcamera=1") != -1) {// UF打开照相机的标识
					// For example, "x?callcamera=1&callback=onPhoto" splits into "x?callcamera=1"
					// and "callback=onPhoto", and the part after '=' gives "onPhoto". If several
					// parts mention callback, the last one wins. A part containing "callback" but
					// no '=' throws ArrayIndexOutOfBoundsException.
					String[] temp = url.trim().split("&");
					for (String pos : temp) {
						if (pos.toLowerCase().indexOf("callback") != -1) {
							String name = pos.split("=")[1];
							setMethodName(name);
						}
					}
					callbackCamera(imgPath);
				} else if (url.toLowerCase().trim().indexOf("callcamera=2") != -1) {// UF打开相册的标识
					// Same callback parsing as the camera branch, but this opens the image picker
					// with request code 0.
					String[] temp = url.trim().split("&");
					for (String pos : temp) {
						if (pos.toLowerCase().indexOf("callback") != -1) {
							String name = pos.split("=")[1];
							setMethodName(name);
						}
					}
					switchGarrery();
				} else if (url.contains("sms:") || url.contains("tel:")) {
					subUrl(url);
				} else {
					flag = false;
				}
				return flag;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Updates the bottom bar arrows from the new history state before anything else
				// runs.
				initGuideLayout();
				super.onPageFinished(view, url);
				if (loadError) {
					// After a load error, the page body is replaced with the original URL in an h1
					// heading, and none of the scripts are injected.
					view.loadUrl("javascript:document.body.innerHTML=\"<h1>" + mSrcUrl + "</h1>\"");
					setLoadingFrame(false);
				} else {
					// Posts the back (-1) and forward (1) availability to mHandler, with the
					// drawable resource id in arg1.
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
					// Defines goBack() for page scripts: it calls the page's own doBack() if
					// defined, otherwise window.history.go(-1).
					mWebView.loadUrl(
							"javascript:function goBack() {if(typeof (doBack) != 'undefined') {doBack();} else {window.history.go(-1);}};");
					// Runs the initialWebView.js contents on every finished page, after goBack is
					// defined.
					mWebView.loadUrl("javascript:" + mInitJS);
					setLoadingFrame(false);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The back notice is also checked here, because loads started by loadUrl do not
				// pass through shouldOverrideUrlLoading.
				if (url.toLowerCase().contains("jsbridge://backappnotification")){
					if ("office".equals(mType)) {
						setResult(1);
					}
					finish();
				}else{
					// Each new load starts without the error flag, so onPageFinished only sees
					// errors from this load.
					loadError = false;
					super.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Only flags the error and shows a toast; onPageFinished then writes mSrcUrl into
				// the page.
				loadError = true;
				DialogUtil.showToast(ShortcutBrowseropen.this, getString(R.string.shortcut_neterror));
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load rather than proceeding.
				handler.cancel();
			}

			@Override
			public void onPageCommitVisible(WebView view, String url) {
				super.onPageCommitVisible(view, url);
			}
		});

		// 在应用内处理文件下载
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {

				// 检测是否含有SD卡
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast t = Toast.makeText(mContext, mContext.getString(R.string.isSDcardExit), Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				} else {
					DownloadFileTask downloadFileTask = new DownloadFileTask();
					downloadFileTask.execute(url);
				}

			}
		});

		// This client replaces the one set earlier in init. Titles mentioning error, 404 or 错误 are
		// only logged.
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView view, final String title) {
				if (!title.isEmpty()) {
					if (title.toLowerCase().contains("error") || title.toLowerCase().contains("404") || title.toLowerCase().contains("错误")) {
						Log.e("错误名称", title);
					}
				}
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, final int progress) {
				super.onProgressChanged(view, progress);
			}

			// 数据库配额不足时扩大配额
			public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
				// Grants twice the estimated size each time the quota runs out; e.g. an estimate
				// of 5 MB gets a 10 MB quota.
				quotaUpdater.updateQuota(estimatedSize * 2);
			}
		});

		// Only non-"office" pages have the custom title feature, so only they get the talk title
		// bar.
		if (!"office".equals(getIntent().getStringExtra("type"))) {
			new UpdateUI().setTalkTitleBar(this, title, -1, this, null);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful capture, the photo at imgPath goes to PhotoActivity. Its result comes
		// back as request code 2, handled below.
		if (requestCode == IMAGE_CAPTURE && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, PhotoActivity.class);
			intent.putExtra("filePath", imgPath);
			intent.putExtra("type", "send_img");
			startActivityForResult(intent, 2);
		}

		// Gallery result (request 0). A content: URI is resolved to a file path through the
		// MediaStore DATA column. If that column is null, the bitmap is decoded and saved with
		// UpdateUI.saveAlumeBitmap to get a file.
		if (requestCode == 0 && data != null) {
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
							// The extension check is case-sensitive, so "IMG.JPG" is refused with
							// noSupportFile. Accepted images are first copied by gzipImage so
							// PhotoActivity works on a copy.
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
						Intent intent = new Intent(this, PhotoActivity.class);
						intent.putExtra("filePath", gzipImage(path));
						intent.putExtra("type", "send_img");
						startActivityForResult(intent, 2);
					} else {
						DialogUtil.showToast(this, getString(R.string.noSupportFile));
					}
				}
			}
		} else if (requestCode == 2 && data != null) {
			// PhotoActivity returns the final file path. The whole file is read into memory in
			// 1280-byte chunks before encoding.
			String filepath = data.getStringExtra("filepath");
			File file = new File(filepath);
			try {
				FileInputStream fis = new FileInputStream(file);
				byte[] buffer = new byte[1280]; // 读取缓冲区
				int length = -1;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while ((length = fis.read(buffer)) != -1) {
					baos.write(buffer, 0, length);
				}
				fis.close();
				Log.d("", "method name = " + getMethodName());
				// With methodName "onPhoto", this runs
				// javascript:eval(onPhoto('data:image/png;base64,…')). The data URL always says
				// image/png whatever the source format. A null methodName calls a function named
				// null.
				mWebView.loadUrl("javascript:eval(" + getMethodName() + "('data:image/png;base64,"
						+ Base64.encode(baos.toByteArray(), 0, baos.size()) + "'));"); // Base64编码
				baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates the parent folders and deletes any earlier photo, so a file at path after RESULT_OK
	 * comes from this capture. The camera writes to EXTRA_OUTPUT, and onActivityResult picks the
	 * file up under IMAGE_CAPTURE.
	 */
	public void callbackCamera(String path) {
		File file = new File(path);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		if (file.exists()) {
			file.delete();
		}

		Uri uri = Uri.fromFile(new File(path));
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, IMAGE_CAPTURE);
		change = true;
	}

	/**
	 * Copies the file byte for byte to a new path from generatePath and returns that path. If the
	 * destination cannot be opened, it returns null.
	 */
	private String gzipImage(String filepath) {
		String path = null;
		try {
			path = generatePath(filepath);
			FileOutputStream out = new FileOutputStream(new File(path));
			try {
				FileInputStream in = new FileInputStream(filepath);
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				out.close();
				return path;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			path = null;
		}
		return path;
	}

	/**
	 * 生成临时文件路径
	 */
	public String generatePath(String filepath) {
		// The extension keeps its dot, e.g. ".png" from "/a/b.png". For a path with no '.', ext
		// stays null and the name ends in "null".
		String ext = null;
		if (filepath.lastIndexOf(".") != -1) {
			ext = filepath.substring(filepath.lastIndexOf("."));
		}
		DateFormat d = new DateFormat();
		// "hh" is the 12-hour clock, so two copies made at the same second, or twelve hours apart
		// at the same clock time, get the same name and the later one overwrites the earlier.
		String filename = d.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ext;
		String path = Environment.getExternalStorageDirectory() + "/GMPP/" + Constants.currentUserid + "/image/"
				+ filename;
		File f = new File(path);
		if (!f.getParentFile().exists()) {
			f.getParentFile().mkdirs();
		}
		return path;
	}

	/***
	 * This "Handler" is used for controlling the UI updating on main thread
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 4:
					// 强制下线提示
					String msgString = (String) msg.obj;
					// Util.getReason must yield a numeric string, or parseInt throws
					// NumberFormatException on the UI thread.
					int reason = Integer.parseInt(Util.getReason(msgString));
					DialogUtil.showForceQuitDialog(ShortcutBrowseropen.this, reason);
					break;
				case 10:
					new UpdateUI().setTalkTitleBar(ShortcutBrowseropen.this, (String) msg.obj, -1,
							ShortcutBrowseropen.this, null);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Wraps the two ints in a Message for mHandler. It must be called before onDestroy sets
	 * mHandler to null.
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
		// Image picker limited to openable content; its result arrives as request code 0 in
		// onActivityResult.
		Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
		mIntent.addCategory(Intent.CATEGORY_OPENABLE);
		mIntent.setType("image/*");
		startActivityForResult(mIntent, 0);
	}

	@Override
	public void onClick(View v) {
		// The toolbar and bottom-bar ids are mapped onto the same few actions: close, back,
		// forward and reload. Closing from the title or exit button sets result 1 for "office"
		// callers.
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
			case R.id.bt_open:
				// Toggles the extra bottom panel and swaps the open/close icon to match.
				if (showLayout.getVisibility() == View.VISIBLE) {
					openButton.setBackgroundResource(R.drawable.seletcor_wt_open);
					showLayout.setVisibility(View.GONE);
				} else {
					openButton.setBackgroundResource(R.drawable.seletcor_wt_close);
					showLayout.setVisibility(View.VISIBLE);
				}
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				// 出错页面直接关闭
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
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Marks the bar as shown, makes the layout visible if needed and restarts the 2-second timer.
	 */
	private void showNaviBar(final View view) {
		naviBar_show = true;
		if (view.getVisibility() == View.VISIBLE) {
			beginTimer();
		} else {
			mShortcutbrowser_button_layout.setVisibility(View.VISIBLE);
			beginTimer();
		}
	}

	/**
	 * Clearing the flag first lets onAnimationEnd know it must hide the layout when the animation
	 * completes.
	 */
	private void hideNaviBar(final View view) {
		naviBar_show = false;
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
	 * Every 180000 ms (3 minutes), with the first run after 3 minutes, a refresh request is sent
	 * while Constants.currentLoginState is true. The request goes to the thread pool, so no
	 * network work happens on the Timer thread. Its result arrives in onCallback.
	 */
	private void beginSingleloginTimer() {
		canceSingleloginTimer();
		mSingleloginTimer = new Timer();
		mSingleloginTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (Constants.currentLoginState) {
					ThreadPool.getThreadPool()
							.execute(new RequestAPI("refreshSinglelogin", ShortcutBrowseropen.this,
									Constants.T6_SERVER
											+ "/Services/Identification/Server/httpRequest.ashx?cmd=4&lang=2052&encAlgo=2&token="
											+ DESedeUtil.encryptToken(Constants.currentToken) + "&timeout=9",
									ShortcutBrowseropen.this));
				}
			}
		}, 180000, 180000);
	}

	/**
	 * Can be called more than once; the null check makes later calls do nothing.
	 */
	public void canceSingleloginTimer() {
		if (mSingleloginTimer != null) {
			mSingleloginTimer.cancel();
			mSingleloginTimer = null;
		}
	}

	@SuppressWarnings("deprecation")
	private void clearCookie() {
		// clear the cookie
		CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
		cookieSyncMngr.startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	@Override
	public void onDestroy() {
		// mHandler is set to null first so that onCallback, which checks it, stops posting to this
		// activity during teardown.
		mHandler = null;
		canceTimer();
		canceSingleloginTimer();
		ActivityManagerUtil.remove("ShortcutBrowser");
		// Restores the current page name: MainTabActivity for "office". Otherwise it is
		// SystemHistoryActivity or SystemMessageActivity if registered, or left unchanged when
		// neither is.
		if ("office".equals(mType)) {
			Constants.currentPage = "MainTabActivity";
		} else {
			if (ActivityManagerUtil.getObject("SystemHistoryActivity") != null) {
				Constants.currentPage = "SystemHistoryActivity";
			} else if (ActivityManagerUtil.getObject("SystemMessageActivity") != null
					&& ActivityManagerUtil.getObject("SystemHistoryActivity") == null) {
				Constants.currentPage = "SystemMessageActivity";
			}
		}
		// 释放内存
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
			// The WebView is destroyed before the reference is dropped so its native resources are
			// released.
			mWebView.destroy();
			mWebView.destroyDrawingCache();
			System.gc();
			mWebView = null;
		}
		super.onDestroy();
	}

	/**
	 * Overwrites the file on each call, because the stream is not opened in append mode, so it
	 * holds only the last value followed by "秒".
	 */
	private void outLog(String log) {
		try {
			String filePath = "";
			filePath = Environment.getExternalStorageDirectory().getPath() + "/GardevikIM/运行时间.txt";

			File file = new File(filePath);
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

	@Override
	public void onCallback(Object object, boolean state, int callid) {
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
	public void onAnimationRepeat(final Animation animation) {
	}

	@Override
	public void onAnimationStart(final Animation animation) {
	}

	@Override
	public void onAnimationEnd(final Animation animation) {
		if (!naviBar_show) {
			mShortcutbrowser_button_layout.setVisibility(View.GONE);
			canceTimer();
		}
	}

	/**
	 * After 2000 ms, empty message 3 is posted to mHandler from the Timer thread.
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
	 * Swaps the browser_bg placeholder and the WebView, so exactly one of them is visible.
	 */
	public void setLoadingFrame(final boolean animi) {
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

	/***
	 * This is used for adding the code implementation of "tel" and "sms"
	 * 
	 * @param mUrl
	 *            the current url
	 */
	public void subUrl(String mUrl) {
		// The contains check only guarantees the scheme appears somewhere. The prefix test then
		// decides, e.g. "tel:12345" dials "12345", while "x?tel:1" does nothing. A match means the
		// URL is at least 4 characters long, so substring(0, 4) cannot throw.
		if (mUrl.contains("tel:") || mUrl.contains("sms:")) {
			Log.e("电话", mUrl.substring(4, mUrl.length()));
			if (mUrl.substring(0, 4).equals("tel:")) {
				call(mUrl.substring(4, mUrl.length()));
			} else if (mUrl.substring(0, 4).equals("sms:")) {
				sendMsg(mUrl.substring(4, mUrl.length()));
			}
		}
	}

	/***
	 * This is used for calling the phone
	 * 
	 * @param phone
	 *            the phone number
	 */
	private void call(String phone) {
		// ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/***
	 * This is used for calling sending the message
	 * 
	 * @param phone
	 *            the phone number
	 */
	private void sendMsg(String phone) {
		// The smsto: URI opens a compose screen for the number with an empty body.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		intent.putExtra("sms_body", "");
		startActivity(intent);
	}

	// 底部导航按钮
	private Button leftButton;
	private Button rightButton;
	private Button refreshButton;
	private Button cancleButton;
	private LinearLayout showLayout;
	private Button openButton;

	/***
	 * called to initialize the UI
	 */
	public void initGuideUI() {
		// These ids are expected in the shortcutbrowser layout; a missing one leaves a null, and
		// the setOnClickListener calls below would then throw.
		leftButton = (Button) findView(R.id.bt_bottom_left);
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

	protected <T extends View> T findView(final int resId) {
		// Unchecked cast: a wrong type shows up as a ClassCastException at the caller's
		// assignment.
		return (T) findViewById(resId);
	}

	/***
	 * 根据WebView对象提供的canGoBack()、canGoForward()方法，动态展示界面下方按钮的点击状态
	 */
	public void initGuideLayout() {
		// Chooses the enabled or disabled arrow image from the current history, called on every
		// onPageFinished.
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

	/***
	 * 获取当前WebView加载的标题
	 */
	private void getWebTitle() {
		// Reads the title from a copy of the history list, so it reflects the current entry even
		// if the page has changed its title since.
		WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
		WebHistoryItem item = webBackForwardList.getCurrentItem();
		if (item != null) {
			KLog.e("getWebTitle" + item.getTitle());
			titlebar_title.setText(item.getTitle());
		}
	}

	// 下载文件
	private class DownloadFileTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String filename = null;
			String url = params[0];
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet getMethod = new HttpGet(url);
				HttpResponse httpResponse = httpClient.execute(getMethod);
				// Only status 200 is saved; any other status returns null without reading the
				// body.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = httpResponse.getEntity();
					InputStream is = entity.getContent();
					Header[] contents = httpResponse
							.getHeaders("RawFileName");
					// 没有RawFileName时改用FileName
					if (contents.length <= 0) {
						contents = httpResponse
								.getHeaders("FileName");
					}
					// The name comes from the RawFileName header, or FileName if that is missing.
					// With neither header, contents[0] throws, and the catch returns null.
					String contentDisposition = contents[0].getValue();
					filename = URLDecoder.decode(contentDisposition);
					String dir = Environment.getExternalStorageDirectory() + "/GardevikIM/" + Constants.currentUserid + "/shortcutfile/";
					String path = dir + filename;
					File file = new File(path);
					// The decoded name must resolve inside the target folder. For example,
					// "..%2Fx" decodes to "../x", which leaves the folder, so the stream is closed
					// and null returned.
					if (!file.getCanonicalPath().startsWith(new File(dir).getCanonicalPath() + File.separator)) {
						is.close();
						return null;
					}
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					File f = new File(path);
					Util.writeToSDCard(f, is);
					is.close();
				} else {
					return null;
				}
			} catch (Exception e) {
				Log.e("下载文件", e.getMessage() + e.toString());
				e.printStackTrace();
				return null;
			}
			return filename;
		}

		protected void onCancelled() {

			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Util.closeProgressDialog();
			if (result != null) {
				// Rebuilds the same folder plus name that doInBackground wrote to, then opens it
				// through FileUtil.openFileProvider7.
				String path = Environment.getExternalStorageDirectory() + "/GardevikIM/" + Constants.currentUserid + "/shortcutfile/" + result;
				File file = new File(path);
				try {
					FileUtil.openFileProvider7(getApplicationContext(), file, file.getName());
				} catch (Exception e) {
					e.printStackTrace();
					//手机上可能没有支持该文件的可以打开的软件
					Toast t = Toast.makeText(mContext, mContext.getString(R.string.downloadfile_nosupport), Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}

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
}
