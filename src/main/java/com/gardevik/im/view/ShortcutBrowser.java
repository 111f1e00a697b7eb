/*
 * Runs an in-app browser screen that loads a server page in a WebBrowser and exposes this activity
 * to page scripts under the name native. Page actions are bridged to device features: camera or
 * gallery images sent back as base64 to a named JavaScript function, WebView file chooser uploads,
 * dial and SMS intents, document download and reopen for editing, voice recording, and file upload
 * with progress. onCreate reads the intent extras, then gets or creates the shared services in
 * ActivityManagerUtil, then calls init, which configures the WebView and starts the first load.
 * Special links are routed in shouldOverrideUrlLoading. Results return through onActivityResult
 * (keyed by request code), through the upload broadcast receiver feeding upHandler, or through
 * mHandler messages. A downloaded document's CRC32 is recorded, and on return a changed checksum
 * offers the edited copy for upload.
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
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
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
import android.webkit.ValueCallback;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbetro.filepicker.FilePicker;
import com.zenbetro.filepicker.activity.LocalPhotoActivity;
import com.zenbetro.filepicker.activity.TencentFileActivity;
import com.zenbetro.filepicker.util.AppManager;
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
import com.gardevik.im.util.RecorderUtil;
import com.gardevik.im.util.ThreadPool;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;
import com.gardevik.im.util.WpsUtils;
import com.gardevik.im.widget.WebBrowser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.pririlor.utils.KeyBoardListener;
import com.socks.library.KLog;
import com.wuhenzhizao.titlebar.utils.KeyboardConflictCompat;
import com.yhao.floatwindow.FloatWindow;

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
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Implements ThreadCallback so RequestAPI results reach onCallback, and AnimationListener so the
 * button bar's hide animation can finish hiding the layout in onAnimationEnd.
 */
public class ShortcutBrowser extends Activity implements WebBrowser.OnTouchListeners,
		Animation.AnimationListener, View.OnClickListener, ThreadCallback {
	private String TAG = "xtpt";
	private WebBrowser mWebView;
	private LinearLayout mShortcutbrowser_back;

	private LinearLayout mShortcutbrowser_progress;

	private LinearLayout mShortcutbrowser_button_layout;
	private Context mContext;

	private MainTabActivity mMainTabActivity;
	private TalkService mTalkService;
	private EmployeeService mEmployeeService;
	private boolean naviBar_show;
	private float x;
	private float y;
	private Timer mTimer;
	private Timer mSingleloginTimer;

	/**
	 * Starts as the intent's url extra, but init overwrites it with the bundled asset error page
	 * address after starting the load, so later reads see that asset path rather than the page
	 * URL.
	 */
	private String mUrl;
	private String mType;
	private String currentUrl;

	public LinearLayout ll_top_back;
	public RelativeLayout rl_top;
	private ProgressBar progressbar;
	public LinearLayout rl_bottom;

	/**
	 * Request code for the camera started by callbackCamera; a RESULT_OK under it leads on to
	 * PhotoActivity with request code 2.
	 */
	public static final int IMAGE_CAPTURE = 1;
	/**
	 * Request code passed when opening the overlay permission settings screen from
	 * requestOverlayPermission.
	 */
	private static final int REQUEST_OVERLAY = 4444;
	/**
	 * Fixed target for camera captures under external storage; callbackCamera deletes any earlier
	 * file here first, so each capture replaces the previous one.
	 */
	String imgPath = Environment.getExternalStorageDirectory() + "/GMPP/img/test.jpg";
	private LinearLayout shortcutbrowser_refresh;
	private LinearLayout shortcutbrowser_exit;
	/**
	 * Name of the page's JavaScript function that receives a captured or picked image, parsed from
	 * the callback parameter of a callcamera link and read back in onActivityResult under code 2.
	 */
	String methodName;
	/**
	 * Script read from assets in init and injected after every successful page load in
	 * onPageFinished.
	 */
	String mInitJS;
	int platid = 0;
	boolean change;
	/**
	 * Set by onReceivedError and cleared by onPageStarted, so onPageFinished knows whether the
	 * load that just finished failed.
	 */
	boolean loadError = false;
	public TextView titlebar_title;
	public TextView testText;
	public boolean isError = false;// 判断是否网页链接时错误状态

	private Button leftButton;
	private Button rightButton;
	private Button refreshButton;
	private Button openButton;
	private Button cancleButton;
	private Button closeButton;
	private LinearLayout showLayout;

	/**
	 * Unchanged copy of the intent's url, shown as a heading in the page body when a load fails.
	 */
	private String mSrcUrl;

	/**
	 * Read from the isdesk extra; when true, init swaps the top bar for a simple back row and
	 * hides the bottom toolbar.
	 */
	public boolean isDesk = false;
	/**
	 * Starts as the title extra and is replaced once by the first page title that is not an
	 * address; the back key and back icon close the screen when the header shows this value again.
	 */
	private String mTitle;
	public  boolean isTitleSet = false;//是否已记录网页标题
	/**
	 * Set after a followed link contains isedit=1; passed to the document opener, required before
	 * an upload is offered, and cleared again in onRestart or onResume.
	 */
	boolean isEdit = false;
	public File file; //下载到本地的文件
	/**
	 * CRC32 of file taken right after download in onPostExecute; a different value on return means
	 * the document content changed.
	 */
	public long oldChecksum;
	/**
	 * Running log of every URL seen by shouldOverrideUrlLoading, displayed in testText.
	 */
	public StringBuffer urlBuffer = new StringBuffer();
	/**
	 * Pending chooser callback from onShowFileChooser; chooseAbove gives it one value (null on
	 * cancel) and then clears it.
	 */
	private ValueCallback<Uri[]> mUploadCallbackAboveL;
	/**
	 * Callback from the older openFileChooser overloads; onActivityResult tries this one before
	 * mUploadCallbackAboveL.
	 */
	private ValueCallback<Uri> mUploadCallbackBelow;
	/**
	 * Camera output location created by takePhoto; it becomes the chooser result when the picker
	 * returns no data intent.
	 */
	private Uri imageUri;

	/**
	 * Reads the intent extras, reuses or creates EmployeeService, TalkService and
	 * SystemMessageService in the ActivityManagerUtil registry so other screens share the same
	 * instances, registers itself there as ShortcutBrowser, and builds the page through init.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with AppManager so the header's close icon, which calls
		// AppManager.finishAllActivity, also ends this screen.
		AppManager.addActivity(this);

		// Registered before anything else; onDestroy unregisters this receiver unconditionally, so
		// the two calls must stay paired.
		registerBroadcastReceiver();
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// 设置状态栏颜色
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			window.setStatusBarColor(getResources().getColor(R.color.titlebar_corlor));
		}
		mContext = this;
		final Intent intent = getIntent();
		 isDesk = intent.getBooleanExtra("isdesk",false);
		mType = intent.getStringExtra("type");
		// Office pages get no window title, other types a custom one; init likewise skips the
		// shared talk title bar for office.
		if ("office".equals(mType)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}

		mUrl = intent.getStringExtra("url");
		KLog.e(mUrl+"地址");
		mSrcUrl = mUrl;
		mTitle = intent.getStringExtra("title");
		if (mUrl.endsWith(".aspx")) {
		}
		int id = getIntent().getIntExtra("id", 0);
		platid = getIntent().getIntExtra("platid", 0);
		int headimg = getIntent().getIntExtra("headimg", 0);
		mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
		// Marks this screen as current; onDestroy sets currentPage back to whichever screen lies
		// beneath.
		Constants.currentPage = "ShortcutBrowser";
		ActivityManagerUtil.putObject("ShortcutBrowser", this);
		// 检测EmployeeService实例是否为空。
		if (mEmployeeService == null) {
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}
		mTalkService = (TalkService) ActivityManagerUtil.getObject("TalkService");
		// 检测TalkService实例是否为空。
		if (mTalkService == null) {
			mTalkService = new TalkService(this);
			ActivityManagerUtil.putObject("TalkService", mTalkService);
		}
		SystemMessageService systemMessageService;
		systemMessageService = (SystemMessageService) ActivityManagerUtil.getObject("SystemMessageService");
		// 检测systemMessageService实例是否为空。
		if (systemMessageService == null) {
			systemMessageService = new SystemMessageService(this);
			ActivityManagerUtil.putObject("SystemMessageService", systemMessageService);
		}
		// Only when the opener passed the system_new drawable id as headimg is
		// SystemMessageService.updata called with 0 and the id extra.
		if (R.drawable.system_new == headimg) {
			systemMessageService.updata(0, id);
		}
		mMainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
		if (!systemMessageService.isNewMessage(!Constants.currentOfflineMsgFin)) {
			mTalkService.updataBroadMsg(Constants.currentPlatid,getString(R.string.conversation_system1), -2);
		}
		// 没有新消息时隐藏主页的新消息标记
		if ((mMainTabActivity != null) && (!mTalkService.isNewMessage())) {
			mMainTabActivity.hideNewImage();
		}
		// mActivity is read only inside WebView callbacks, which run after onCreate returns, so
		// assigning it after init is early enough.
		init(mUrl, mTitle,mType);
		mActivity = this;
	}


	/**
	 * Reads an asset as text with line breaks dropped, so the injected script arrives as one line.
	 * If reading fails, whatever was read so far is returned, possibly nothing.
	 */
	public String getFromAssets(String fileName){
		String Result="";
		try {
			InputStreamReader inputReader = new InputStreamReader( getResources().getAssets().open(fileName) );
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line="";


			while((line = bufReader.readLine()) != null)
				Result += line;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Result;
	}
	public Activity mActivity;

	/**
	 * Inflates the layout, sets bar visibility for desk and mobile-index modes, configures the
	 * WebView, starts the first load, then installs the WebViewClient, download listener and
	 * chrome client. Called once from onCreate, with the type and title extras already stored in
	 * fields.
	 */
	public void init(String url, String title,String type) {

		setContentView(R.layout.shortcutbrowser);
		KeyBoardListener.getInstance(this).init();
		mInitJS = getFromAssets("initialWebView.js");

		mShortcutbrowser_button_layout = (LinearLayout) findViewById(R.id.shortcutbrowser_button_layout);
		ll_top_back = findViewById(R.id.ll_top_back);
		rl_top = findViewById(R.id.rl_top);
		titlebar_title = findViewById(R.id.titlebar_title);
		rl_bottom = (LinearLayout) findViewById(R.id.rl_bottom);
		if (isDesk){
			titlebar_title.setText(mTitle);
			rl_top.setVisibility(View.GONE);
			ll_top_back.setVisibility(View.VISIBLE);
			rl_bottom.setVisibility(View.GONE);
			ll_top_back.setOnClickListener(this);
		}
		// Pages opened through index.html?fromMobile=1 get no bottom toolbar.
		if (url.contains("index.html?fromMobile=1")){
			KLog.e("lkmobile");
			rl_bottom.setVisibility(View.GONE);
		}
		initTitle(mTitle);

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
		// The placeholder frame stays up until onPageFinished calls setLoadingFrame(false).
		setLoadingFrame(true);
		mWebView.setScrollBarStyle(android.R.style.Theme_NoDisplay);
		// 页面能用宽度显示
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过js打开新的窗口
		mWebView.getSettings().setDefaultTextEncodingName("gb2312");
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setSaveFormData(false); // 不保存表单数据
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true); // 用于设置：启用或禁用数据库缓存
		mWebView.getSettings().setDomStorageEnabled(true); // 启用或禁用DOM缓存
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// Each @JavascriptInterface method of this activity becomes callable from page script as
		// native.methodName. Such calls arrive on a WebView background thread, which is why the
		// methods that build dialogs post their work to the UI thread.
		mWebView.addJavascriptInterface(this, "native");
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		String appCacheDir = getDir("netCache", Context.MODE_PRIVATE).getAbsolutePath();
		mWebView.getSettings().setAppCachePath(appCacheDir);
		// Remote inspection of page content is switched on only for debuggable builds on KitKat
		// and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebBrowser.setWebContentsDebuggingEnabled(true);
		}
		// Marks the request as coming from the app and adds a phone device flag unless device
		// already appears anywhere in the URL. Example: /app/list.aspx?id=3 becomes
		// /app/list.aspx?id=3&fromIM=1&device=phone. It contains no http and starts with '/', so
		// T6_SERVER plus that text is loaded. A relative app/list.aspx instead gets a '/' inserted
		// after T6_SERVER.
		String s = url + (url.indexOf("?") == -1 ? "?fromIM=1" : "&fromIM=1");
		if (s != null && !s.contains("device")) {
			s = s + "&device=phone";
		}
		// Any URL containing http anywhere, in any letter case, is loaded as given; all others are
		// resolved against Constants.T6_SERVER.
		if (!(s.trim().toLowerCase().indexOf("http") != -1)) {
			if (!(s.charAt(s.length() - 1) == '/' || s.charAt(0) == '/')) {
				mWebView.loadUrl(Constants.T6_SERVER + "/" + s);
				KLog.e(Constants.T6_SERVER + "/" + s);
			} else {
				KLog.e(Constants.T6_SERVER + "/" + s);
				mWebView.loadUrl(Constants.T6_SERVER + (s));
			}
		} else {
			KLog.e(s);
			mWebView.loadUrl(s);
		}
		mUrl = "file:///android_asset/four.html";

		mWebView.setOnTouchListeners(this);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView webView, String title) {
				KLog.e(title);
				if (title.contains("http")||title.contains("mobile-task-center")||title.equals("null")){
					// 地址类标题不显示
				}else {
					head_name.setText(title);
				}
			}
		});
		// Text view that shouldOverrideUrlLoading fills with urlBuffer on every navigation.
		testText = (TextView) findViewById(R.id.test);
		initGuideUI();
		mWebView.setWebViewClient(new WebViewClient() {
			// 用本地空图标代替网页的favicon请求
			@Override
			@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				// Sub-frame favicon requests are answered with the bundled empty icon as an
				// image/png response, so the server is not asked for one. Returning null lets
				// every other request, and any favicon whose asset fails to open, load normally.
				KLog.e("shouldInterceptRequest");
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
				// String overload used by older WebView versions; it matches any URL containing
				// /favicon.ico in any case, main frame included.
				KLog.e(url);
				if (url.toLowerCase().contains("/favicon.ico")) {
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
			@TargetApi(Build.VERSION_CODES.M)
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				// HTTP errors for the favicon are only logged; other HTTP errors switch to the
				// bundled error page when isError is set.
				if (!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico")) {
					Log.e("onReceivedHttpError", "favicon.ico 请求错误" + errorResponse.getStatusCode()
							+ errorResponse.getReasonPhrase());
				} else if (isError) {
					view.loadUrl("file:///android_asset/four.html");
				}
				super.onReceivedHttpError(view, request, errorResponse);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each navigation first goes into urlBuffer for the debug view. Returning true
				// tells the WebView the app handled the link and it must not load it; only links
				// matching none of the cases below return false and load normally.
				urlBuffer.append("加载的地址： " + url + "\n\n");
				testText.setText(urlBuffer.toString());
				KLog.e(url);
				// Zoom is enabled for pages under UserFiles/LKExportOrg; every other navigation
				// turns zoom support off.
				if (url.contains("UserFiles/LKExportOrg")) {
					mWebView.getSettings().setSupportZoom(true);
					mWebView.getSettings().setBuiltInZoomControls(true);
				} else {
					mWebView.getSettings().setSupportZoom(false);
				}
				// The flag stays set until onRestart or onResume clears it, so it applies to the
				// document download started by this link or a later one.
				if (url.toLowerCase().trim().indexOf("isedit=1") != -1) {
					isEdit = true;
				}
				if (url.toLowerCase().contains("jsbridge://backappnotification")) {
					if ("office".equals(mType)) {
						setResult(1);
					}
					finish();
				} else if (url.contains("FileDownLoad") || url.contains("DownloadFile")) {
					KLog.e("下载文件", "FileDownLoad");
					// 打开文档需要悬浮窗权限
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
					// 记录网页回调方法名后拍照
					String[] temp = url.trim().split("&");
					// For page.html?callcamera=1&callback=onImg, splitting on & gives
					// page.html?callcamera=1 and callback=onImg. The text after the first = in the
					// second token becomes methodName, onImg. Any token containing callback
					// overwrites it, so the last one wins.
					for (String pos : temp) {
						if (pos.toLowerCase().indexOf("callback") != -1) {
							String name = pos.split("=")[1];
							setMethodName(name);
						}
					}
					// The camera writes to imgPath. The result then runs IMAGE_CAPTURE, then
					// PhotoActivity under code 2, then a base64 call to methodName in
					// onActivityResult.
					callbackCamera(imgPath);
				} else if (url.toLowerCase().trim().indexOf("callcamera=2") != -1) {
					// 记录网页回调方法名后打开相册
					String[] temp = url.trim().split("&");
					for (String pos : temp) {
						if (pos.toLowerCase().indexOf("callback") != -1) {
							String name = pos.split("=")[1];
							setMethodName(name);
						}
					}
					// Gallery variant with the same callback parsing; the picker answers under
					// request code 0.
					switchGarrery();
				} else if (url.contains("sms:") || url.contains("tel:")) {
					// The check above uses contains, but subUrl acts only when the URL starts with
					// tel: or sms:. Any other match is still reported handled, and nothing opens.
					subUrl(url);
				} else {
					return false;
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Bottom arrows are refreshed from history first. After a failed load the body is
				// replaced with the original URL as a heading. Otherwise a goBack() helper is
				// defined that prefers the page's own doBack, and the asset script is injected.
				// The loading frame is removed in both cases.
				initGuideLayout();
				super.onPageFinished(view, url);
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
					mWebView.loadUrl("javascript:function goBack() {if(typeof (doBack) != 'undefined') {doBack();} else {window.history.go(-1);}};");
					mWebView.loadUrl("javascript:" + mInitJS);
					setLoadingFrame(false);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The close link is also caught here, because the first loadUrl and some redirects
				// start pages without passing shouldOverrideUrlLoading. Any other start clears
				// loadError, so only an error in this load shows the error body.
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

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Only flags the failure and shows a toast; the body replacement happens later in
				// onPageFinished.
				loadError = true;
				DialogUtil.showToast(ShortcutBrowser.this, getString(R.string.shortcut_neterror));
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate problem cancels the load instead of proceeding.
				handler.cancel();
			}

			@Override
			public void onPageCommitVisible(WebView view, String url) {
				super.onPageCommitVisible(view, url);
			}
		});
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// DownloadFileTask writes under external storage, so without mounted storage a
				// centered toast is shown instead.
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

		// 网页选择文件
		mWebView.setWebChromeClient(new WebChromeClient() {
			// The openFileChooser overloads are not public WebChromeClient API; older WebViews
			// find them by signature. All three funnel into this one, which stores the callback
			// and opens the picker.
			private void openFileChooser(ValueCallback<Uri> uploadMsg) {
				Log.e("DevUser", "运行方法 openFileChooser-1");
				mUploadCallbackBelow = uploadMsg;
				takePhoto();
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				Log.e("DevUser", "运行方法 openFileChooser-2 (acceptType: " + acceptType + ")");
				openFileChooser(uploadMsg);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				Log.e("DevUser", "运行方法 openFileChooser-3 (acceptType: " + acceptType + "; capture: " + capture + ")");
				openFileChooser(uploadMsg);
			}

			// Android 5.0++ ，API>=21
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
				// Returning true promises an answer through valueCallback, which chooseAbove gives
				// after onActivityResult.
				Log.e("DevUser", "运行方法 onShowFileChooser");
				mUploadCallbackAboveL = valueCallback;
				takePhoto();
				return true;
			}

			@Override
			public void onReceivedTitle(WebView webView, String title) {
				// Titles that look like addresses, the task-center page, or the text null are not
				// shown. The first other title is kept in mTitle only once; later ones still
				// update the header.
				KLog.e(title);
				if (title.contains("http")||title.contains("mobile-task-center")||title.equals("null")){
					//nothing
				}else {
					if (!isTitleSet) {
						mTitle = title;
						isTitleSet = true;
					}
					head_name.setText(title);
				}
				if (!title.isEmpty()) {
					 if (title.toLowerCase().contains("error") || title.toLowerCase().contains("404")|| title.toLowerCase().contains("错误")) {
						Log.e("错误名称",title);
					}
				}
				super.onReceivedTitle(webView, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onExceededDatabaseQuota(String url, String sql, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
				// Grants twice the estimated size, so a 5 MB estimate becomes a 10 MB quota.
				quotaUpdater.updateQuota(estimatedSize * 2);
			}
		});
		// Office screens have no window title, so the shared talk title bar is set up only for
		// other types.
		if (!"office".equals(getIntent().getStringExtra("type"))) {
			new UpdateUI().setTalkTitleBar(this, title, -1, this, null);
		}

	}

	/**
	 * Dispatches on request code. REQUEST_CODE is the WebView chooser, IMAGE_CAPTURE the camera, 0
	 * the gallery picker, and 2 PhotoActivity's finished image. The checks are separate ifs, so
	 * only the distinct code values keep the branches apart.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 网页选择文件的返回
		if (requestCode == REQUEST_CODE) {
			// When neither callback is pending, the chooser result has no receiver and an error
			// toast is shown.
			if (null != mUploadCallbackBelow) {
				chooseBelow(resultCode, data);
			} else if (null != mUploadCallbackAboveL) {
				chooseAbove(resultCode, data);
			} else {
				Toast.makeText(ShortcutBrowser.this, "发生错误", Toast.LENGTH_SHORT).show();
			}
		}
		// A successful capture at imgPath goes to PhotoActivity, whose result returns under code
		// 2.
		if (requestCode == IMAGE_CAPTURE && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, PhotoActivity.class);
			intent.putExtra("filePath", imgPath);
			intent.putExtra("type", "send_img");
			startActivityForResult(intent, 2);
		}
		if (requestCode == 0 && data != null) {
			Uri originalUri = data.getData(); // 选中图片发送的路径
			String path = null;
			String[] proj = { MediaStore.Images.Media.DATA };
			String JPEGFormat = "jpg";
			String PNGFormat = "png";
			String BMPFormat = "bmp";
			String GIFFormat = "gif";
			String jpegFormat = "jpeg";
			// 判断路径是否为空或者路径是否以“content:/”开头
			if (originalUri != null && originalUri.toString().startsWith("content:/")) {

				Cursor cursor = managedQuery(originalUri, proj, null, null, null);
				if (cursor != null) {
					try {
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						path = cursor.getString(column_index);
						File file = null;
						// 相册图片路径
						if (originalUri != null && path != null) {
							file = new File(path);
						}
						// 非相册图片路径,从图片内容另存为文件
						else if (originalUri != null && path == null) {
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
							// The extension after the last dot is compared case-sensitively
							// against jpg, jpeg, png, bmp and gif. So /DCIM/a.png passes, while
							// /DCIM/a.PNG gets the unsupported-file toast.
							if (path != null && path.indexOf(".") != -1
									&& (JPEGFormat.equals(path.substring(path.lastIndexOf(".") + 1))
											|| jpegFormat.equals(path.substring(path.lastIndexOf(".") + 1))
											|| PNGFormat.equals(path.substring(path.lastIndexOf(".") + 1))
											|| BMPFormat.equals(path.substring(path.lastIndexOf(".") + 1))
											|| GIFFormat.equals(path.substring(path.lastIndexOf(".") + 1)))) {
								Intent intent = new Intent(this, PhotoActivity.class);
								// The image is first copied into the user's app folder by
								// gzipImage, and that copy goes to PhotoActivity.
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
			}
			// 图库其他路径
			else if (originalUri != null && (originalUri.toString().startsWith("file://") && originalUri.getPath() != null)) {
				path = originalUri.getPath();
				if (path != null && path.indexOf(".") != -1
						&& (JPEGFormat.equals(path.substring(path.lastIndexOf(".") + 1))
								|| jpegFormat.equals(path.substring(path.lastIndexOf(".") + 1))
								|| PNGFormat.equals(path.substring(path.lastIndexOf(".") + 1))
								|| BMPFormat.equals(path.substring(path.lastIndexOf(".") + 1))
								|| GIFFormat.equals(path.substring(path.lastIndexOf(".") + 1)))) {
					Intent intent = new Intent(this, PhotoActivity.class);
					intent.putExtra("filePath", gzipImage(path));
					intent.putExtra("type", "send_img");
					startActivityForResult(intent, 2);
				} else {
					DialogUtil.showToast(this, getString(R.string.noSupportFile));
				}
			}

		}
		// PhotoActivity returns the final file path. Its bytes are base64 encoded and handed to
		// the page function named by methodName, producing for example
		// eval(onImg('data:image/png;base64,...')).
		if (requestCode == 2 && data != null) {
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
				Log.d("", "method name = " + this.getMethodName());
				mWebView.loadUrl("javascript:eval(" + this.getMethodName() + "('data:image/png;base64,"
						+ Base64.encode(baos.toByteArray(), 0, baos.size()) + "'));");
				baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates imgPath's folder if needed, removes a previous capture, and starts the system camera
	 * writing to that file under IMAGE_CAPTURE.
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

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, IMAGE_CAPTURE);
		change = true;
	}

	// 复制图片到应用目录
	private String gzipImage(String filepath) {
		// Copies the bytes unchanged to the location from generatePath and returns that path. If
		// either file cannot be opened the result is null; an IOException while copying still
		// returns the new path.
		String path;
		try {
			path = generatePath(filepath);
			FileOutputStream out = new FileOutputStream(new File(path));

			try {
				FileInputStream in = new FileInputStream(filepath);
				byte[] buffer = new byte[1024];
				int len;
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
	 * Builds a timestamped file name that keeps the source extension, inside the current user's
	 * image folder, creating the folder if needed. Example: /DCIM/a.png at 3:05:09 pm gives
	 * yyyyMMdd_030509.png, since hh is the 12-hour clock. A source path with no dot gets the text
	 * null appended instead.
	 */
	public String generatePath(String filepath) {
		String path;
		String ms;
		if (filepath.lastIndexOf(".") != -1) {
			ms = filepath.substring(filepath.lastIndexOf("."));
		} else {
			ms = null;
		}
		String name;
		DateFormat df = new DateFormat();
		name = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ms;
		path = Environment.getExternalStorageDirectory() + "/GMPP/" + Constants.currentUserid + "/image/" + name;
		File f = new File(path);
		if (!f.getParentFile().exists()) {
			f.getParentFile().mkdirs();
		}
		return path;
	}

	/**
	 * Posts a what/arg1 pair to mHandler; onPageFinished uses it with -1 and 1 and a back or
	 * forward icon id.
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
	 * Opens an openable image picker; its result arrives in onActivityResult under request code 0.
	 */
	public void switchGarrery() {
		Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
		mIntent.addCategory(Intent.CATEGORY_OPENABLE);
		mIntent.setType("image/*");
		startActivityForResult(mIntent, 0);

	}

	/**
	 * Main-thread handler for work posted from network callbacks and download progress. Message 4
	 * shows the forced-quit dialog with the flag parsed from the reason, 10 rebuilds the title bar
	 * with a new title, and 11 moves circlePercentBar to the percent in obj. onDestroy sets this
	 * field to null, so posters check it first.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				String reason = (String) msg.obj;
				int flag = Integer.parseInt(Util.getReason(reason) );
				DialogUtil.showForceQuitDialog(ShortcutBrowser.this,flag);
				break;
			case 10:
				new UpdateUI().setTalkTitleBar(ShortcutBrowser.this, (String) msg.obj, -1, ShortcutBrowser.this, null);
				break;
				case 11:
					final int progress = (int) msg.obj;
					KLog.e(progress);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							circlePercentBar.setPercentData(progress, new DecelerateInterpolator());
						}
					});
				break;
			default:
				break;

			}
		}
	};

	/**
	 * One listener for every bar button, dispatched by view id. Back and forward act only when
	 * history allows it, and the exit buttons report result 1 to office callers before finishing.
	 */
	@Override
	public void onClick(View v) {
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
			// Toggles the extra button row and swaps the toggle icon to match.
			if (showLayout.getVisibility() == View.VISIBLE) {
				openButton.setBackgroundResource(R.drawable.seletcor_wt_open);
				showLayout.setVisibility(View.GONE);

			} else {
				openButton.setBackgroundResource(R.drawable.seletcor_wt_close);
				showLayout.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * Back walks WebView history. With history left, the screen still closes when isError is set
	 * or the header equals mTitle, the first page title recorded. With no history left it closes,
	 * reporting 1 to office callers. Other keys return false so the system handles them.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		KLog.e("点击了返回");
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mWebView.canGoBack()) {
				if (isError||head_name.getText().equals(mTitle)) {//加载错误网页 或者 网页标题和页面标题一致 就退出
					finish();
				}
				mWebView.goBack();
			} else {
				if ("office".equals(mType)) {
					setResult(1);
				}
				finish();
			}
			break;
		default:
			result = false;
			break;

		}
		return result;
	}

	// 显示应用内浏览器按钮
	private void showNaviBar(View view) {
		// The flag is set before showing, so a hide animation still running ends in onAnimationEnd
		// without hiding the layout; beginTimer restarts the delay.
		naviBar_show = true;
		if (view.getVisibility() == View.VISIBLE) {
			beginTimer();
		} else {
			mShortcutbrowser_button_layout.setVisibility(View.VISIBLE);
			beginTimer();
		}
	}

	// 隐藏应用内浏览器按钮
	private void hideNaviBar(View view) {
		// The layout is hidden only in onAnimationEnd, and only if showNaviBar has not set the
		// flag back in the meantime.
		naviBar_show = false;
		Animation animation = AnimationUtils.loadAnimation(ShortcutBrowser.this, R.anim.shortcut_navibar_hide);
		animation.setAnimationListener(this);
		view.startAnimation(animation);
	}

	/**
	 * Returning with a downloaded document that was opened for editing shows the upload dialog
	 * when its CRC32 differs from oldChecksum. onRestart runs this check first and clears isEdit,
	 * so after a restart this copy sees isEdit false; it fires only when onResume runs without
	 * onRestart.
	 */
	@Override
	public void onResume() {
		// 打开的文档被编辑过则提示上传
		try {
			if (this.file != null) {
				long newChecksum = checksumCrc32(this.file);
				if (isEditFile(newChecksum,oldChecksum)&&isEdit){
					KLog.e("上传文件");
					DialogUtil.showUploadDialog(this,this.file.getAbsolutePath());
				}
				isEdit = false;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onRestart();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Every 180000 ms (three minutes, first run after one interval), while logged in, queues a
	 * refreshSinglelogin RequestAPI task on ThreadPool with the token passed through
	 * DESedeUtil.encryptToken. Its answer comes back to onCallback. Any earlier timer is cancelled
	 * first, so only one runs.
	 */
	private void beginSingleloginTimer() {
		canceSingleloginTimer();
		mSingleloginTimer = new Timer();
		mSingleloginTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (Constants.currentLoginState) {
					ThreadPool.getThreadPool().execute(new RequestAPI("refreshSinglelogin", ShortcutBrowser.this,
							Constants.T6_SERVER
									+ "/Services/Identification/Server/httpRequest.ashx?cmd=4&lang=2052&encAlgo=2&token="
									+ DESedeUtil.encryptToken(Constants.currentToken) + "&timeout=9",
							ShortcutBrowser.this));
				}
			}
		}, 180000, 180000);
	}

	/**
	 * Does nothing when no timer exists, so it can be called repeatedly.
	 */
	public void canceSingleloginTimer() {
		if (mSingleloginTimer != null) {
			mSingleloginTimer.cancel();
			mSingleloginTimer = null;
		}
	}
	/**
	 * Removes all WebView cookies, starting the legacy CookieSyncManager first for older WebViews.
	 */
	private void clearCookie() {
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
		cookieSyncManager.startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	/**
	 * Unregisters the upload receiver, nulls mHandler so late posts are skipped, cancels both
	 * timers and removes this screen from the registry. currentPage returns to MainTabActivity for
	 * office screens. Otherwise it becomes SystemHistoryActivity if registered, else
	 * SystemMessageActivity if that is registered.
	 */
	@Override
	public void onDestroy() {
		unregisterReceiver(progressUploadFile);
		mHandler = null;
		canceTimer();
		canceSingleloginTimer();
		ActivityManagerUtil.remove("ShortcutBrowser");
		if ("office".equals(mType)) {
			Constants.currentPage = "MainTabActivity";
		} else {
			Object object = ActivityManagerUtil.getObject("SystemHistoryActivity");
			if (object != null) {
				Constants.currentPage = "SystemHistoryActivity";
			} else if ((ActivityManagerUtil.getObject("SystemMessageActivity") != null)
					&& (ActivityManagerUtil.getObject("SystemHistoryActivity") == null)) {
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
		// destroy releases the WebView's native resources before the reference is dropped.
		if (mWebView != null) {
			mWebView.destroy();
			mWebView.destroyDrawingCache();
			Runtime.getRuntime().gc();

			mWebView = null;
		}

		super.onDestroy();
	}

	/**
	 * Writes the text plus a seconds suffix to a fixed file under external storage, replacing
	 * earlier content because the stream is not opened for appending.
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
	 * Callback for RequestAPI tasks. For code 1023 it closes the client, logs out, deletes
	 * auto-login, removes MainTabActivity from the registry, and posts message 4 so the dialog is
	 * shown by mHandler rather than here.
	 */
	@Override
	public void onCallback(Object object, boolean flag, int what) {
		if (mHandler != null) {
			MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
			Message msg = new Message();
			switch (what) {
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
		// Only a hide, not an interrupted one, removes the button layout and its timer.
		if (!naviBar_show) {
			mShortcutbrowser_button_layout.setVisibility(View.GONE);
			canceTimer();
		}
	}

	// 开启定时器
	private void beginTimer() {
		// Replaces any running timer with a one-shot that posts message 3 to mHandler after 2000
		// ms.
		canceTimer();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(3);
			}
		}, 2000);
	}

	// 停止定时器
	public void canceTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * WebBrowser.OnTouchListeners hook; posts message 2 to mHandler.
	 */
	@Override
	public void showNaviBar() {
		mHandler.sendEmptyMessage(2);
	}

	/**
	 * Shows either the browser_bg placeholder or the WebView, never both. init shows the
	 * placeholder, and onPageFinished swaps it back.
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
	 * Example: tel:5550100 passes 5550100 to ACTION_DIAL, which prefills the dialer, and
	 * sms:5550100 opens an SMS compose screen for smsto:5550100. The prefix must be the first four
	 * characters.
	 */
	public void subUrl(String url) {
		if (url.contains("tel:") || url.contains("sms:")) {

			Log.e("电话", url.substring(4, url.length()));
			if (url.substring(0, 4).equals("tel:")) {
				call(url.substring(4, url.length()));
			} else if (url.substring(0, 4).equals("sms:")) {
				sendMsg(url.substring(4, url.length()));
			}
		}
	}

	private void call(String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void sendMsg(String phone) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		intent.putExtra("sms_body", "");
		startActivity(intent);
	}

	/**
	 * Looks up the bottom toolbar and wires its buttons to onClick. Must run after setContentView,
	 * and before onPageFinished calls initGuideLayout.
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

	/**
	 * Unchecked cast to whatever type the caller assigns; a mismatched target type fails with
	 * ClassCastException at the assignment.
	 */
	protected <T extends View> T findView(int paramInt) {
		return (T) this.findViewById(paramInt);
	}

	/**
	 * Sets enabled or disabled arrow icons from the current back and forward history.
	 */
	public void initGuideLayout() {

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

	/**
	 * Takes the title of the current history entry from a copy of the back/forward list and shows
	 * it in titlebar_title.
	 */
	private void getWebTitle() {
		WebBackForwardList forwardList = mWebView.copyBackForwardList();
		WebHistoryItem item = forwardList.getCurrentItem();
		if (item != null) {
			KLog.e("getWebTitle"+item.getTitle());
			titlebar_title.setText(item.getTitle());
		}
	}
	/**
	 * 获取crc32校验位
	 */
	public long checksumCrc32(File file)
			throws FileNotFoundException, IOException {
		// CheckedInputStream feeds every byte read into the CRC32, so reading the file to its end
		// yields its checksum. The stream is closed in finally even when reading throws, and the
		// exception still reaches the caller.
		CRC32 checkSummer = new CRC32();
		CheckedInputStream cis = null;
		try {
			cis = new CheckedInputStream(
					new FileInputStream(file), checkSummer);
			byte[] buf = new byte[128];
			while(cis.read(buf) >= 0) {
				//循环读取文件内容,直到文件尾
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


	private boolean isInsideFolder(File folder, File target) throws IOException {
		// Canonical paths resolve .. and links, and the separator appended to the folder keeps
		// /a/shortcutfile2/x from counting as inside /a/shortcutfile.
		String base = folder.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(base);
	}

	/**
	 * Any difference counts as an edit; equal checksums mean the content is unchanged.
	 */
	public boolean isEditFile(long newchecksum,long oldchecksum){
		KLog.e(newchecksum + "____" + oldchecksum);
		return newchecksum!=oldchecksum;
	}

	/**
	 * Request code for the WebView file chooser started by takePhoto.
	 */
	private int REQUEST_CODE = 1234;
	@Override
	protected void onRestart() {
		// Same edited-document check as onResume. It runs first on return from the editor and
		// clears isEdit afterwards.
		try {
			if (this.file != null) {
				long newChecksum = checksumCrc32(this.file);
				if (isEditFile(newChecksum,oldChecksum)&&isEdit){
					KLog.e("上传文件");
					DialogUtil.showUploadDialog(this,this.file.getAbsolutePath());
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
	 * Receiver created by registerBroadcastReceiver and unregistered in onDestroy.
	 */
	public ProgressUploadFileList progressUploadFile;

	/**
	 * 注册文件上传进度广播
	 */
	public void registerBroadcastReceiver() {
		// Listens for the four upload status actions: start, progress, done and failure.
		progressUploadFile = new ProgressUploadFileList();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.Start");
		filter.addAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.Progress");
		filter.addAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.Done");
		filter.addAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.failure");
		ReceiverUtils.registerNotExported(this, progressUploadFile, filter);
	}

	/**
	 * Turns upload broadcasts into upHandler messages: 0 is start with the total size, 1 is
	 * progress, 2 is done, 3 is failure, each with position in arg2. Once the dialog's cancel
	 * button sets isRun false, nothing more is posted.
	 */
	class ProgressUploadFileList extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isRun) {
				Message msg = new Message();
				if (intent.getAction().equals("com.gardevik.im.TalkActivity.DownloadBroadCasta.Start")) {
					msg.what = 0;
					msg.arg1 = intent.getIntExtra("totalsize", 0);
					msg.arg2 = intent.getIntExtra("position", 0);
					upHandler.sendMessage(msg);
				} else if (intent.getAction().equals("com.gardevik.im.TalkActivity.DownloadBroadCasta.Progress")) {// 增加进度条
					msg.what = 1;
					msg.arg1 = intent.getIntExtra("size", 0);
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
					// Tells the page about the stored file through MblODM.Common.mblODMDocBack.
					// The original name goes through FileShortcutBrowser.jsEscape because it sits
					// inside a quoted JavaScript string.
					mWebView.loadUrl("javascript:MblODM.Common.mblODMDocBack('" + fileID + "','" + ViewGuid + "','"
							+ EditGuid + "','" + FileShortcutBrowser.jsEscape(OrigName) + "','" + filesize + "','')");
					String fileExtName1 = "";
					if (OrigName.contains(".")) {
						fileExtName1 = OrigName.substring(0,OrigName.lastIndexOf("."));
					}
					// After a voice upload the page also gets refreshVoiceList with the file ids
					// and the recorded seconds.
					if (isRecord) {
						KLog.e("yijing "+fileID+"%%%%"+ViewGuid+"  "+recordDuracton);
						mWebView.evaluateJavascript("javascript:refreshVoiceList('"+fileID+"','"+ViewGuid+"','"+recordDuracton+"')", new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String value) {
								KLog.e(value);
							}
						});
						KLog.e("javascript:refreshVoiceList('"+fileID+"','"+ViewGuid+"','"+recordDuracton+"')");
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
	/**
	 * Cleared by the upload dialog's cancel button and set again whenever showUploadFileDialog
	 * opens a new dialog.
	 */
	private volatile boolean isRun = true;
	/**
	 * Shows a non-cancelable progress dialog whose cancel button stops UploadService. It then
	 * starts UploadService with name, path, extension and position taken from filePath. Example:
	 * /sd/doc/report.docx gives name report.docx and type docx. Progress returns through the
	 * receiver into mProgress.
	 */
	public void showUploadFileDialog(Context context, final String filePath, final int position) {
		uploadFileDialog = DialogUtil.getDialog(context, R.layout.uploadfile_performdialog, "");
		uploadFileDialog.setCancelable(false);
		isRun = true;
		mProgress = (ProgressBar) uploadFileDialog.findViewById(R.id.file_performdialog_progress);
		Button upgrade_performdialog_cancel = (Button) uploadFileDialog
				.findViewById(R.id.file_performdialog_cancel);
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
		new Thread() {
			@Override
			public void run() {
				super.run();
				Intent mIntent = new Intent(ShortcutBrowser.this, UploadService.class);
				mIntent.putExtra("filename", filePath.substring(filePath.lastIndexOf("/") + 1));
				mIntent.putExtra("filepath", filePath);
				mIntent.putExtra("filetype", filePath.substring(filePath.lastIndexOf(".") + 1));
				mIntent.putExtra("position", position);

				startService(mIntent);
			}
		}.start();
	}

	/**
	 * 文件上传进度 更新UI
	 */
	private Handler upHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			int position = msg.arg2;
			switch (msg.what) {
			// Start resets the bar and sets its maximum to the total size, so later progress sizes
			// map directly onto it.
			case 0:// 开始上传通知
				if (mProgress != null) {
					mProgress.setProgress(0);
					mProgress.setMax(msg.arg1);
				}
				break;
			case 1:// 进度条
				if (mProgress != null) {
					mProgress.setProgress(msg.arg1);
				}
				break;
			case 2:
				KLog.e("文件上传成功");
				if (uploadFileDialog !=null){
					uploadFileDialog.dismiss();
				}
				// Voice uploads finish without a toast; the page is refreshed through
				// refreshVoiceList instead.
				if (!isRecord) {
					DialogUtil.showToast(ShortcutBrowser.this,getString(R.string.uploadFileSuccess));
				}
				break;
			case 3:// 文件传输失败
				if (uploadFileDialog != null) {
					uploadFileDialog.dismiss();
				}
				DialogUtil.showToast(ShortcutBrowser.this,getString(R.string.uploadFileFail));
				break;
			default:
				break;
			}
		}
	};



	/**
	 * Acts only while a countdown is running: it stops the recorder and uploads the returned file,
	 * whose completion broadcast later calls refreshVoiceList.
	 */
	@JavascriptInterface
	public void stopRecord() {
		if (time != null) {
			time.cancel();
			time = null;
			String filePath = RecorderUtil.stopRecord();
			uploadRecord(filePath);
			KLog.e("stopRecord" + filePath);
		}

	}

	@JavascriptInterface
	public void startRecord() {
		// A 60-second countdown ticking every second keeps recordDuracton current while recording.
		time = new TimeCount(60000, 1000);
		time.start();
		RecorderUtil.startRecorder();
		KLog.e("startRecord");
	}

	/**
	 * Stops the recorder without uploading and zeroes the duration; ignored when no countdown is
	 * running.
	 */
	@JavascriptInterface
	public void cancleRecord() {
		if (time != null) {
			time.cancel();
			time = null;
			recordDuracton = 0;
			KLog.e("canclerecord");
			RecorderUtil.stopRecord();
		}

	}

	/**
	 * Seconds recorded so far, maintained by TimeCount and sent to the page after a voice upload.
	 */
	public int recordDuracton = 0;


	/**
	 * Set by uploadRecord; it makes the upload-done path call refreshVoiceList and skip the
	 * success toast.
	 */
	public boolean isRecord = false;
	@JavascriptInterface
	public void openLocalPhotoAlbum(){
        LocalPhotoActivity.start(this,"png",false,10,3,3);
	}
	@JavascriptInterface
	public void openLocalVideoAlbum(){
        LocalPhotoActivity.start(this,"avi",false,10,3,3);
	}
	@JavascriptInterface
	public void openLocalFile (){
		// Library file picker limited to 10 files with the listed extensions, started under
		// REQUEST_CODE_CHOOSE.
		FilePicker.from(this)
				.chooseForBrowser()
				.setMaxCount(10)
				.setFileTypes("png","doc","apk", "mp3", "gif", "txt", "mp4", "zip")
				.requestCode(REQUEST_CODE_CHOOSE)
				.start();
	}

	private static final int REQUEST_CODE_CHOOSE = 23;
	public Dialog downDialog;
	public  UploadCirclePercent circlePercentBar;
	@JavascriptInterface
	public void filePreview(final String url,final  String name){
		// Called from a background thread, so the dialog is built on the UI thread. Downloads url
		// with OkGo into a file named by WebActivity.baseFileName(name), with progress shown in
		// this dialog's own circle bar. The result opens through FileUtil.openFileProvider7.
		// Closing the dialog cancels every OkGo request, and a failed download deletes any partial
		// file.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				KLog.e(url + "____" + name);
				downDialog = new Dialog(ShortcutBrowser.this, R.style.dialog_load);
				View dialogView = getLayoutInflater().inflate(R.layout.dialog_upload, null);
				TextView tv_mess = dialogView.findViewById(R.id.tv_mess);
				ImageView iv_close = dialogView.findViewById(R.id.iv_close);
				iv_close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downDialog.dismiss();
						OkGo.getInstance().cancelAll();//停止下载
					}
				});

		        tv_mess.setText("下载中...");
		        downDialog.setContentView(dialogView);
		        final UploadCirclePercent circlePercentBar = (UploadCirclePercent) dialogView.findViewById(R.id.circle_bar);
		        downDialog.setCancelable(false);
		        Window window = downDialog.getWindow();
		        WindowManager.LayoutParams lp = window.getAttributes();
		        lp.gravity = Gravity.CENTER;
		        lp.width = SystemUtil.dp2px(ShortcutBrowser.this, 200);
		        lp.height = SystemUtil.dp2px(ShortcutBrowser.this, 200);
		        downDialog.getWindow().setAttributes(lp);
				downDialog.show();

				OkGo.<File>get(url)
						.tag(ShortcutBrowser.this)//
						.headers("header1", "headerValue1")//
						.params("param1", "paramValue1")//
						.execute(new FileCallback(WebActivity.baseFileName(name)) {  //文件下载时，可以指定下载的文件目录和文件名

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
								File file = response.body();
								if (file != null && file.exists()) {
									response.body().delete();
								}
								Toast.makeText(getApplicationContext(), "文件获取失败！", Toast.LENGTH_LONG).show();
							}

							@Override
							public void downloadProgress(Progress progress) {
								String downloadLength = Formatter.formatFileSize(getApplicationContext(), progress.currentSize);
								String totalLength = Formatter.formatFileSize(getApplicationContext(), progress.totalSize);
								KLog.e(downloadLength + "/" + totalLength);
								// Multiplies in long before dividing: 512000 of 2048000 bytes
								// gives 51200000 / 2048000 = 25 percent.
								int percent = (int) (progress.currentSize * 100L / progress.totalSize);
								circlePercentBar.setPercentData(percent,new DecelerateInterpolator());
								KLog.e(progress.currentSize);
							}

						});
			}
		});
	}
	@JavascriptInterface
	public void filePreview(final String url){
		// Same flow as the two-argument version, but the file is named from the URL through
		// FileUtil.getFileName and the dialog has no close icon.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				downDialog = new Dialog(ShortcutBrowser.this, R.style.dialog_load);
				View dialogView = getLayoutInflater().inflate(R.layout.dialog_upload, null);
				TextView tv_mess = (TextView) dialogView.findViewById(R.id.tv_mess);
				tv_mess.setText("下载中...");
				downDialog.setContentView(dialogView);
				final UploadCirclePercent circlePercentBar = (UploadCirclePercent) dialogView.findViewById(R.id.circle_bar);
				downDialog.setCancelable(false);
				Window window = downDialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.gravity = Gravity.CENTER;
				lp.width = SystemUtil.dp2px(ShortcutBrowser.this, 200);
				lp.height = SystemUtil.dp2px(ShortcutBrowser.this, 200);
				downDialog.getWindow().setAttributes(lp);
				downDialog.show();
				OkGo.<File>get(url)
						.tag(ShortcutBrowser.this)//
						.headers("header1", "headerValue1")//
						.params("param1", "paramValue1")//
						.execute(new FileCallback(FileUtil.getFileName(url)) {  //文件下载时，可以指定下载的文件目录和文件名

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
								int percent = (int) (progress.currentSize * 100L / progress.totalSize);
								circlePercentBar.setPercentData(percent,new DecelerateInterpolator());
								KLog.e(progress.currentSize);
							}
						});
			}
		});
	}
	@JavascriptInterface
	public void openWeChatFile(){
		// Both this and openQQFile start the same imported file activity, differing only in the
		// iswx extra: true here, false there.
		Intent intent = new Intent(this,TencentFileActivity.class);
        intent.putExtra("iswx",true);
		startActivity(intent);
	}
	@JavascriptInterface
	public void openQQFile(){
        Intent intent = new Intent(this,TencentFileActivity.class);
        intent.putExtra("iswx",false);
        startActivity(intent);
	}
	TimeCount time;
	/**
	 * Countdown used while recording to turn remaining time into elapsed whole seconds; onFinish
	 * records the full 60.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			recordDuracton = 60;

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			// The cast applies to millisUntilFinished before dividing. With 57300 ms left, 57300 /
			// 1000 = 57, so the duration is 3. A zero result at the very start is raised to 1.
			recordDuracton = 60-		(int) millisUntilFinished / 1000;
			if (recordDuracton == 0 ){
				recordDuracton++;
			}
			KLog.e(recordDuracton);
		}
	}
	/**
	 * Binds the header. The back icon steps through history but closes when the header equals
	 * mTitle or no history remains; the close icon ends every activity AppManager tracks.
	 */
	public void initTitle(String title) {
			head_name = (TextView) findViewById(R.id.head_name);
			head_name.setText(title);
			backImg = (ImageView) findViewById(R.id.head_back);
			closeImg = (ImageView) findViewById(R.id.head_close);
			backImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mWebView.canGoBack()) {
						if (head_name.getText().equals(mTitle)) {//退出条件标题一致
							finish();
						}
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

	private void takePhoto() {
		// Prepares imageUri under Pictures as IMG_ plus a timestamp and .jpg, with a camera intent
		// writing there. It then starts a GET_CONTENT picker for any type, offering that camera
		// intent as an extra choice. The answer returns under REQUEST_CODE and goes to whichever
		// WebView callback is pending.
		String fileName = "IMG_";

		String filePath = Environment.getExternalStorageDirectory() + File.separator
			+ Environment.DIRECTORY_PICTURES + File.separator;
		DateFormat format = new DateFormat();
		fileName += format.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA));
		fileName += ".jpg";
		imageUri = Uri.fromFile(new File(filePath + fileName));
		// 定义拍照的Intent
		final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		final Intent chooserIntent = Intent.createChooser(
			// 跳转系统相册的Intent
			new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "Image Chooser");
		// 指定Intent作为一个可供选择的额外Intent
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { captureIntent });
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.setType("*/*");
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { captureIntent });
		startActivityForResult(i, REQUEST_CODE);

	}
	/**
	 * Android 5.0以前包括4.4.Single图片选择
	 */
	private void chooseBelow(int resultCode, Intent data) {
		// Gives the pre-Lollipop callback one value: the data URI if present, imageUri when the
		// camera returned no data intent, and null on cancel or empty data. The callback is then
		// cleared, so the next chooser starts fresh.
		Log.e("DevUser", "返回调用方法--chooseBelow");
		if (RESULT_OK == resultCode) {
			updatePhotos();
			if (data != null) {
				// 从相册返回的数据
				Uri uri = data.getData();
				if (uri != null) {
					Log.e("DevUser", "系统返回URI：" + uri.toString());
					mUploadCallbackBelow.onReceiveValue(uri);
				} else {
					mUploadCallbackBelow.onReceiveValue(null);
				}
			} else {
				// 自定义拍照返回
				Log.e("DevUser", "自定义结果：" + imageUri.toString());
				mUploadCallbackBelow.onReceiveValue(imageUri);
			}
		} else {
			// 取消
			mUploadCallbackBelow.onReceiveValue(null);
		}
		mUploadCallbackBelow = null;
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void chooseAbove(int resultCode, Intent data) {
		// Same flow as chooseBelow for the array callback: a one-element array from data, imageUri
		// wrapped in an array for camera results, and null otherwise.
		Log.e("DevUser", "返回调用方法--chooseAbove");
		if (RESULT_OK == resultCode) {
			updatePhotos();
			if (data != null) {
				Uri uriData = data.getData();
				if (uriData != null) {
					// 从相册返回的数据
					Uri[] results = { uriData };
					for (Uri uri : results) {
						Log.e("DevUser", "系统返回URI：" + uri.toString());
					}
					mUploadCallbackAboveL.onReceiveValue(results);
				} else {
					mUploadCallbackAboveL.onReceiveValue(null);
				}
			} else {
				// 自定义拍照返回
				Log.e("DevUser", "自定义结果：" + imageUri.toString());
				mUploadCallbackAboveL.onReceiveValue(new Uri[] { imageUri });
			}
		} else {
			// 取消
			mUploadCallbackAboveL.onReceiveValue(null);
		}
		mUploadCallbackAboveL = null;
	}
	private void updatePhotos() {
		// Asks the media scanner to index imageUri so a new camera photo shows up in galleries.
		Intent intent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(imageUri);
		sendBroadcast(intent);
	}

	// 申请悬浮窗权限
	private void requestOverlayPermission(Activity context) {
		// Opens the settings page only on API 23 and later when permission is still missing; the
		// package URI makes it show this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + getPackageName()));
			context.startActivityForResult(intent, REQUEST_OVERLAY);
		}
	}

	// 上传录音文件
	public void uploadRecord(final String filePath) {
		// Set before the service starts, so the completion broadcast is handled as a voice upload.
		isRecord = true;
		new Thread() {
			@Override
			public void run() {
				super.run();
				Intent mIntent = new Intent(ShortcutBrowser.this, UploadService.class);
				mIntent.putExtra("filename", filePath.substring(filePath.lastIndexOf("/") + 1));
				mIntent.putExtra("filepath", filePath);
				mIntent.putExtra("filetype", filePath.substring(filePath.lastIndexOf(".") + 1));
				mIntent.putExtra("position", 0);
				startService(mIntent);
			}
		}.start();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Applies KeyboardConflictCompat.assistWindow once the window exists.
		KeyboardConflictCompat.assistWindow(this.getWindow());
	}

	/**
	 * Last file name the page passed to downLoadFile.
	 */
	public String downLoadFileName;

	/**
	 * js调用本地方法下载文件
	 * @param fileUrl
	 * @param fileName
	 * */
	@JavascriptInterface
	public void downLoadFile(final String fileUrl, final String fileName) {
		KLog.e(fileUrl);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Base64 image data is decoded straight to a fixed scan image path; anything else
				// is downloaded and opened through showDownLoadDialog.
				downLoadFileName = fileName;
				String imgPath = Environment.getExternalStorageDirectory()+"/GardevikIM/xinxifabu/sacn.png";
				if (Base64.isBase64Img(fileUrl)){
					KLog.e("isBase64Img");
					Base64.decoderBase64File(getApplicationContext(),fileUrl,imgPath);
				}else {
					showDownLoadDialog(fileUrl, fileName);
				}
			}
		});
	}
	public Dialog uploadFileDialog;
	public ProgressBar mProgress;

	/**
	 * A file already present in fileprew under the same cleaned name opens at once without
	 * downloading. Otherwise it downloads into that folder with the current user id in the
	 * UserIdForTemp header. Progress percent is posted as mHandler message 11, which updates the
	 * circlePercentBar field assigned here.
	 */
	public void showDownLoadDialog(String fileUrl, String fileName) {
		fileName = WebActivity.baseFileName(fileName);
		String destFileDir = Environment.getExternalStorageDirectory()+"/GardevikIM/fileprew";
		String fff = destFileDir + "/" + fileName;
		File file = new File(fff);
		if (file.exists()) {
			FileUtil.openFileProvider7(getApplicationContext(), file, fileName);
		}else {
			downDialog = new Dialog(this, R.style.dialog_load);
			View dialogView = getLayoutInflater().inflate(R.layout.dialog_upload, null);
			TextView tv_mess = (TextView) dialogView.findViewById(R.id.tv_mess);
			tv_mess.setText("下载中...");
			downDialog.setContentView(dialogView);
			circlePercentBar = (UploadCirclePercent) dialogView.findViewById(R.id.circle_bar);
			downDialog.setCancelable(false);
			Window window = downDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.gravity = Gravity.CENTER;
			lp.width = SystemUtil.dp2px(this, 200);
			lp.height = SystemUtil.dp2px(this, 200);
			downDialog.getWindow().setAttributes(lp);
			downDialog.show();
			OkGo.<File>get(fileUrl)
					.tag(this)//
					.headers("UserIdForTemp", Constants.currentUserid)
					.execute(new FileCallback(destFileDir, fileName) {  //文件下载时，可以指定下载的文件目录和文件名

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
							Toast.makeText(getApplicationContext(), "文件转存中...", Toast.LENGTH_LONG).show();
						}

						@Override
						public void downloadProgress(Progress progress) {
							String downloadLength = Formatter.formatFileSize(getApplicationContext(), progress.currentSize);
							String totalLength = Formatter.formatFileSize(getApplicationContext(), progress.totalSize);
							KLog.e(downloadLength + "/" + totalLength);
							int percent = (int) (progress.currentSize * 100L / progress.totalSize);
							Message message = Message.obtain();
							message.obj = percent;
							message.what = 11;
							if (mHandler != null) {
								mHandler.sendMessage(message);
							}
						}

					});
		}
	}
	/**
	 * Downloads a document in the background and opens it in onPostExecute. doInBackground returns
	 * the stored file name, or null on a non-200 status, a missing name header, a name resolving
	 * outside the folder, or any I/O error.
	 */
	private class DownloadFileTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String result = null;
			String fileName;
			InputStream in;
			HttpClient client;
			HttpGet get;
			HttpResponse response;
			try {
				client = new DefaultHttpClient();
				get = new HttpGet(url);
				response = client.execute(get);

				if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
					HttpEntity entity = response.getEntity();
					in = entity.getContent();
					// 优先取RawFileName头作为真实文件名
					if (response.getHeaders("RawFileName").length > 0) {
						Header[] headers = response.getHeaders("RawFileName");
						fileName = headers[0].getValue();
					} else {
						// With neither header present, headers[0] throws; the catch below turns
						// that into a failed download.
						Header[] headers = response.getHeaders("FileName");
						fileName = headers[0].getValue();
					}
					// Names arrive URL-encoded, so a%20b.docx becomes a b.docx.
					fileName = URLDecoder.decode(fileName);
					String path = Environment.getExternalStorageDirectory()+"/GardevikIM/"+Constants.currentUserid+"/shortcutfile/" + fileName;
					KLog.e(path);
					File folder = new File(Environment.getExternalStorageDirectory()+"/GardevikIM/"+Constants.currentUserid+"/shortcutfile");
					// Rejects names that resolve outside the user's shortcutfile folder. For
					// example ../x.docx canonicalizes one level up, lacks the
					// folder-plus-separator prefix, and the thrown IOException makes the result
					// null.
					if (!isInsideFolder(folder, new File(path))) {
						throw new IOException("Invalid file name: " + fileName);
					}
					// Assigns the activity field file, so onRestart and onResume later checksum
					// this same document.
					file = new File(path);
					file.delete();
					if (!file.getParentFile().exists()){
						file.getParentFile().mkdirs();
					}
					file = new File(path);
					Util.writeToSDCard(file, in);
					in.close();
					result = fileName;
				}
			} catch (Exception e) {
				KLog.e("下载文件",e.getMessage()+e.toString());
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress dialog from onPreExecute closes first. The checksum taken next is the
			// baseline for the edit check on return. The FloatWindow shown before the editor
			// starts is why the download links required overlay permission.
			Util.closeProgressDialog();
			if (result != null) {
				String fileName = Environment.getExternalStorageDirectory()
						+"/GardevikIM/"+ Constants.currentUserid + "/shortcutfile/" + result;
				final File file = new File(fileName);
				// 记录原始的校验值，返回时判断文件是否被修改
				try {
					oldChecksum = checksumCrc32(file);
					KLog.e(""+oldChecksum);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					FloatWindow.get().show();
					startActivity(WpsUtils.getWordFileIntent(getApplicationContext(),
							fileName, isEdit));

				} catch (Exception e) {
					KLog.e(e.getMessage());
					e.printStackTrace();
					// When starting the document intent fails, a centered not-supported toast is
					// shown.
					Toast t = Toast.makeText(mContext, mContext.getString(R.string.downloadfile_nosupport),
							Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();

				}
			}
		}

		@Override
		protected void onPreExecute() {
			// 将进度条打开
			super.onPreExecute();
			Util.showProgressDialog(mContext);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}
	/**
	 * Header title view bound in initTitle; both chrome clients write page titles to it, and back
	 * handling compares it with mTitle.
	 */
	public TextView head_name;
	public ImageView backImg;
	public ImageView closeImg;
}
