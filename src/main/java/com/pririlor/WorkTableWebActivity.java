/*
 * Shows one web page, taken from the launching intent's "url" extra, in a WebView under a custom
 * header. initEventAndData configures the WebView and wires the header through initView. It then
 * installs clients that keep every link inside the view and copy page titles into the header. The
 * back image walks the web history before closing, while the close image always closes. Audio
 * focus is shared across the lifecycle: onPause requests it and stores the manager and listener,
 * and onResume and onDestroy give it back through releaseAudioFocus.
 */
package com.pririlor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardevik.im.base.BaseActivity;
import com.gardevik.im.view.R;
import com.pririlor.utils.KeyBoardListener;
import com.socks.library.KLog;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

public class WorkTableWebActivity extends BaseActivity {
    public TextView head_name;
    public ImageView backImg, closeImg;
    public CommonTitleBar titleBar;
    private WebView mWebView;
    private String loadUrl;
    public Handler handler;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener listener;


    @Override
    protected int getLayout() {
        return R.layout.activity_worktable_web;
    }

    private View mTitleBar;

    @Override
    protected void initEventAndData() {


        loadUrl = getIntent().getStringExtra("url");
        titleBar = (CommonTitleBar) findViewById(R.id.commontitlebar);
        mWebView = (WebView) findViewById(R.id.webview);
        mTitleBar = findViewById(R.id.titlebar);
        mWebView.requestFocus();
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setDefaultTextEncodingName("gb2312");

        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setAppCacheEnabled(true);//开启缓存机制
        mWebView.getSettings().setDatabaseEnabled(true);//开启缓存机制

        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Page scripts reach this activity through a global object named native.
        mWebView.addJavascriptInterface(this, "native");
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级

        // getDir creates the private netCache directory on first use, and its path becomes the app
        // cache location set below.
        String appCacheDir = getDir("netCache", Context.MODE_PRIVATE).getAbsolutePath();
        // initView must run before the chrome client is set and the page is loaded, because
        // onReceivedTitle writes to head_name, which initView assigns.
        initView();

        mWebView.getSettings().setAppCachePath(appCacheDir);//内置缓存机制

        // Remote debugging of page contents is switched on only for debuggable builds, and only
        // from KitKat, the first level with this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                KLog.e(url);
                view.loadUrl(url);
                return true;

            }

        });

        WebChromeClient wcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                //设置actionbar的title为web的标题

                if (title.contains("http") || title.contains("mobile-task-center")) {

                    //特定页面不显示标题
                } else {
                    head_name.setText(title);
                }
                KLog.e(title);
                super.onReceivedTitle(view, title);
            }


        };


        mWebView.setWebChromeClient(wcc);
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        mWebView.loadUrl(loadUrl);
        KLog.e(loadUrl);
        KeyBoardListener.getInstance(this).init();


    }

    @Override
    public boolean isAdjustWebView() {
        return true;
    }

    public void initView() {


        head_name = (TextView) findViewById(R.id.head_name);

        backImg = (ImageView) findViewById(R.id.head_back);
        closeImg = (ImageView) findViewById(R.id.head_close);

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back steps through the web history first, and it closes the activity only when
                // no earlier page is left.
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
                mContext.finish();
            }
        });
    }



    @Override
    protected void onResume() {

        // 释放焦点

        releaseAudioFocus();
        super.onResume();
    }

    @Override
    protected void onPause() {

            // 先获取焦点
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);


            // The listener is empty, so later focus changes are ignored, and it is kept in a field
            // so releaseAudioFocus can abandon the same request.
            listener = new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {

                }
            };


            // Transient focus on the music stream asks other players to pause briefly while this
            // activity is paused.
            int flag = audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

            if (flag != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                //请求失败
            } else {
                //请求成功
            }


        super.onPause();
    }

    @Override
    protected void onDestroy() {
        releaseAudioFocus();
        super.onDestroy();
    }

    /**
     * Setting audioManager to null makes a second call do nothing, so focus is abandoned once even
     * when onResume and onDestroy both run, and before the first pause both calls do nothing.
     */
    private void releaseAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(listener);
            audioManager = null;
        }
    }
}
