/*
 * Hosts three file pages (a file manager, a receiving list and a personal package) inside one
 * screen, embedding each as a child activity through a LocalActivityManager and swapping it when
 * one of the three tab labels is tapped. onCreate registers this activity and a shared
 * EmployeeService in the ActivityManagerUtil registry, builds the title bar, then init shows the
 * first page with tab1 marked. The tab listener stops any running DownloadService, removes the
 * placeholder on its first run, then replaces the embedded page. onCallback reacts to id 1023 by
 * logging out and posting message 4 to mHandler, which shows the force-quit dialog. Back and the
 * title bar's left button share one teardown, and onDestroy unregisters and destroys the hosted
 * pages.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardevik.im.R;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.DownloadService;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;

public class MyFileActivity extends Activity implements OnClickListener, ThreadCallback {

    private RelativeLayout layout;
    private RelativeLayout layout1;
    private RelativeLayout layout2;
    private RelativeLayout layout3;
    private TextView tab1;
    private TextView tab2;
    private TextView tab3;
    private TextView first;
    private LinearLayout page;
    /**
     * Starts as 1 so init's switch can pick a tab by position; init then overwrites it with
     * R.id.tab1, and from then on it holds a view id compared in replace and the tab listener.
     */
    private int current = 1;
    /**
     * Appended to each new page id ("Two0", "Three1", "Four2", …) and incremented on every switch,
     * so no two startActivity calls share an id.
     */
    private int num = 0;
    /**
     * Set after the first tab click so replace, and with it the placeholder removal, runs only
     * once; a second changeTop would find no tagged view.
     */
    private boolean isAdd = false;
    private LocalActivityManager manager = null;
    /**
     * Size of the placeholder, captured in changeTop and used by the tab listener to centre a
     * position under the tapped tab.
     */
    private int select_width;
    private int select_height;
    private int firstLeft;
    private int startLeft;
	private EmployeeService mEmployeeService;
	private MainTabActivity mMainTabActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws when the window feature is requested.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            setContentView(R.layout.myfilemanage);
            // Reset to "MainTabActivity" in onDestroy.
            Constants.currentPage = "MyFileActivity";
    		ActivityManagerUtil.putObject("MyFileActivity", this);
    		// Reuses the registry's EmployeeService if one exists, otherwise creates and registers
    		// one so other screens look up the same instance.
    		mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
    		if(mEmployeeService == null){
    			mEmployeeService = new EmployeeService();
    			ActivityManagerUtil.putObject("EmployeeService",mEmployeeService);
    		}
    		mMainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
            // This activity is passed as the click listener, so its own onClick below receives the
            // title bar's left_button.
            new UpdateUI().setTitleBar(MyFileActivity.this, R.drawable.titlebar_button_background2, getString(R.string.talk_titlebar__button), getString(R.string.myfile), null, this,this);
            manager = new LocalActivityManager(this, true);
            // The manager must receive dispatchCreate before init calls startActivity through
            // getView.
            manager.dispatchCreate(savedInstanceState);
            init();
    }

    /**
     * 初始化布局，添加默认页
     */
    private void init() {
        layout = (RelativeLayout) findViewById(R.id.root);
        layout1 = (RelativeLayout) findViewById(R.id.layout1);
        layout2 = (RelativeLayout) findViewById(R.id.layout2);
        layout3 = (RelativeLayout) findViewById(R.id.layout3);
        page = (LinearLayout) findViewById(R.id.page);
        tab1 = (TextView) findViewById(R.id.tab1);
        tab1.setOnClickListener(onClickListener);
        tab2 = (TextView) findViewById(R.id.tab2);
        tab2.setOnClickListener(onClickListener);
        tab3 = (TextView) findViewById(R.id.tab3);
        tab3.setOnClickListener(onClickListener);
        
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, so the placeholder is centred in its tab container.
        rl.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        // Invisible marker tagged "first" so changeTop can later find it by tag inside whichever
        // tab layout holds it.
        first = new TextView(this);
        first.setTag("first");
       
        // Styles tab1 as selected (white text, topbar_select background) and the other two as
        // plain, matching the page added below.
        tab1.setGravity(Gravity.CENTER);
        tab1.setTextSize(16F);
        tab1.setTextColor(Color.WHITE);
        tab1.setBackgroundResource(R.drawable.topbar_select);
        tab2.setGravity(Gravity.CENTER);
        tab2.setTextSize(16F);
        tab2.setTextColor(Color.BLACK);
        tab2.setBackgroundResource(0);
        tab3.setGravity(Gravity.CENTER);
        tab3.setTextSize(16F);
        tab3.setTextColor(Color.BLACK);
        tab3.setBackgroundResource(0);
        Intent intent = new Intent(MyFileActivity.this,FileManagerActivity.class);
        page.addView(getView("One", intent), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        // On creation current is 1, so case 1 puts the placeholder into layout1 and current
        // becomes R.id.tab1; cases 2 and 3 do the same for the other tabs.
        switch (current) {
        case 1:
            layout1.addView(first, rl);
            current = R.id.tab1;
            break;
        case 2:
            layout2.addView(first, rl);
            current = R.id.tab2;
            break;
        case 3:
            layout3.addView(first, rl);
            current = R.id.tab3;
            break;
        }
        
    }
    /**
     * 替换布局，删除顶部默认
     */
    private void replace() {
        // Finds the layout of the tab selected before the first click, which holds the
        // placeholder.
        switch (current) {
        case R.id.tab1:
            changeTop(layout1);
            break;
        case R.id.tab2:
            changeTop(layout2);
            break;
        case R.id.tab3:
            changeTop(layout3);
            break;
        }
    }
    
    /**
     * 替换顶部第一个Text
     * @param rl
     */
    private void changeTop(RelativeLayout rl) {
        TextView textView = (TextView) rl.findViewWithTag("first");
        // Needs the view laid out; getWidth and getHeight return 0 before layout, which is why
        // this runs from a click and not from init.
        select_width = textView.getWidth();
        select_height = textView.getHeight();
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
        		select_width, select_height);
        int left = textView.getLeft();
        // Offsets are taken relative to the tabs' common parent: e.g. a container at left 120 with
        // the placeholder at 40 inside it gives 160.
        rllp.leftMargin = ((RelativeLayout) textView.getParent()).getLeft()
                + left;
        int top = textView.getTop();
        rllp.topMargin = ((RelativeLayout) textView.getParent()).getTop() + top;
        left = textView.getLeft();
        firstLeft = ((RelativeLayout) textView.getParent()).getLeft() + left;
        // Removing the placeholder is why this method may run only once; afterwards
        // findViewWithTag returns null.
        rl.removeView(textView);
    }

    private View getView(String id, Intent intent) {
        // The tab shown before is destroyed first, so a switch leaves no page behind in the manager.
        manager.destroyActivity(manager.getCurrentId(), true);
        // The child window's decor view is what gets placed into page.
        return manager.startActivity(id, intent).getDecorView();
    }

    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
        	//停止下载
			DownloadService mDownloadService = (DownloadService) ActivityManagerUtil.getObject("DownloadService");
			if (mDownloadService != null) {
				mDownloadService.onDestroys();
			}
            if (!isAdd) {
                replace();
                isAdd = true;
            }
            int left = 0;
            int selectLeft = 0;
            switch (v.getId()) {
            case R.id.tab1:
                // Tapping the selected tab changes nothing else, so the running page is not
                // restarted.
                if (current != R.id.tab1) {
                    page.removeAllViews();
                    // Centres a select_width-wide span under the tab: container left 0 + tab left
                    // 100, width 80 gives centre 140; with select_width 60 the span starts at 110.
                    left = ((RelativeLayout) tab1.getParent()).getLeft() + tab1.getLeft();
                    selectLeft = left + tab1.getWidth() / 2;
                    left = selectLeft - select_width / 2;
                    current = R.id.tab1;
                    tab1.setBackgroundResource(R.drawable.topbar_select);
                    tab2.setBackgroundResource(0);
                    tab3.setBackgroundResource(0);
                    tab1.setTextColor(Color.WHITE);
                    tab2.setTextColor(Color.BLACK);
                    tab3.setTextColor(Color.BLACK);
                   
                    //关闭收件箱线程，即取消下载
                	ActivityManagerUtil.remove("ReceiveingFileActivity");
                    Intent intent = new Intent(MyFileActivity.this,FileManagerActivity.class);
                    page.addView(getView("Two" + num++, intent), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                }
                break;
            case R.id.tab2:
                if (current != R.id.tab2) {
                    page.removeAllViews();
                    left = ((RelativeLayout) tab2.getParent()).getLeft() + tab2.getLeft();
                    selectLeft = left + tab2.getWidth() / 2;
                    left = selectLeft - select_width / 2;
                    current = R.id.tab2;
                    tab2.setBackgroundResource(R.drawable.topbar_select);
                    tab1.setBackgroundResource(0);
                    tab3.setBackgroundResource(0);
                    tab2.setTextColor(Color.WHITE);
                    tab1.setTextColor(Color.BLACK);
                    tab3.setTextColor(Color.BLACK);
                    // Unlike tabs 1 and 3, this branch does not remove the ReceiveingFileActivity
                    // entry, since it is opening that page.
                    Intent intent = new Intent(MyFileActivity.this,ReceiveingFileActivity.class);
                    page.addView(getView("Three" + num++, intent),
                            new LinearLayout.LayoutParams(
                            		LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                }
                break;
            case R.id.tab3:
                if (current != R.id.tab3) {
                    page.removeAllViews();
                    left = ((RelativeLayout) tab3.getParent()).getLeft() + tab3.getLeft();
                    selectLeft = left + tab3.getWidth() / 2;
                    left = selectLeft - select_width / 2;
                    current = R.id.tab3;
                    tab3.setBackgroundResource(R.drawable.topbar_select);
                    tab1.setBackgroundResource(0);
                    tab2.setBackgroundResource(0);
                    tab3.setTextColor(Color.WHITE);
                    tab1.setTextColor(Color.BLACK);
                    tab2.setTextColor(Color.BLACK);
                    
                  //关闭收件箱线程，即取消下载
                	ActivityManagerUtil.remove("ReceiveingFileActivity");
                    Intent intent = new Intent(MyFileActivity.this,PersonalFilePackageActivity.class);
                    page.addView(getView("Four" + num++, intent),
                            new LinearLayout.LayoutParams(
                            		LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                }
                break;
            }
            
        }
    };

	@Override
	public void onCallback(Object result, boolean isSuc, int id) {
		// Looked up again here instead of using the field, so a MainTabActivity registered or
		// removed since onCreate is seen.
		MainTabActivity mMainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
		// The dialog is shown through mHandler, which was created with this activity and so runs
		// handleMessage on the main thread's looper.
		Message msg = new Message();
		switch (id) {
		case 1023:// 账号在其他客户端登录
			if (mMainTabActivity != null)
				mMainTabActivity.mNetRequest = false;
			// Closes the client, logs out and clears auto-login before removing MainTabActivity
			// from the registry; mMainTabActivity is only touched when the lookup found one.
			mEmployeeService.clientClose();
			mEmployeeService.logout();
			mEmployeeService.deleteAutoLogin(MyFileActivity.this);
			ActivityManagerUtil.remove("MainTabActivity");
			msg.what = 4;
			// The raw result travels in msg.obj and is parsed only in handleMessage.
			msg.obj = result;
			mHandler.sendMessage(msg);
			break;
		}
	}
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        	//强制下线
			case 4:
				String reason = (String) msg.obj;
				// Util.getReason's text must be numeric, or Integer.parseInt throws
				// NumberFormatException here on the UI thread.
				int result = Integer.parseInt(Util.getReason(reason));
				DialogUtil.showForceQuitDialog(MyFileActivity.this,result);
				break;
        }
        }
    };

	@Override
	public void onClick(View v) {
		// Only left_button is handled; other ids routed to this listener do nothing.
		switch (v.getId()) {
		case R.id.left_button:
			//1、关闭下载线程（当下载时）
			DownloadService mDownloadService = (DownloadService) ActivityManagerUtil.getObject("DownloadService");
			if (mDownloadService != null) {
				mDownloadService.onDestroys();
			}
			//2、关闭收件箱线程（当查看收件箱时）
			ActivityManagerUtil.remove("ReceiveingFileActivity");
			//3、关闭当前页面
			MyFileActivity.this.finish();
			break;
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same three-step teardown as the left title button; returning true consumes Back so the
        // default handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	//1、关闭下载线程（当下载时）
    		DownloadService mDownloadService = (DownloadService) ActivityManagerUtil.getObject("DownloadService");
    		if (mDownloadService != null) {
    			mDownloadService.onDestroys();
    		}
    		//2、关闭收件箱线程（当查看收件箱时）
    		ActivityManagerUtil.remove("ReceiveingFileActivity");
    		//3、关闭当前页面
    		MyFileActivity.this.finish();
        	return true;
        }
        // Other keys are reported unhandled without calling super.onKeyDown.
        return false;
    }

	@Override
	protected void onDestroy() {
		ActivityManagerUtil.remove("MyFileActivity");
		Constants.currentPage = "MainTabActivity";
		layout = null;
		layout1 = null;
    	layout2 = null;
    	layout3 = null;
    	tab1 = null;
    	tab2 = null;
    	tab3 = null;
    	first = null;
    	page = null;
		// Passing isFinishing lets the manager fully destroy the hosted page when this screen is
		// closing.
		manager.dispatchDestroy(isFinishing());
		manager = null;
		mEmployeeService = null;
		mMainTabActivity = null;
		super.onDestroy();
	}
   
}
