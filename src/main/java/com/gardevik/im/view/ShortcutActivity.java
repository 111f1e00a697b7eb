/*
 * Runs the work-tab shortcut screen, which shows two grids of shortcut tiles: a software-tools
 * area and an "other" area. Each grid is a MainBaseAdapter over a list of maps. The grids start
 * from built-in defaults. When network call 1014 returns, the shortcut list is saved through
 * ShortcutService and both grids are rebuilt from the database. The rebuild requests at most 6
 * software rows and 3 other rows. A tap opens a tile in ShortcutBrowser or opens
 * ShortcutListActivity to fill an add tile; after a long press sets a tile's img_del to "visible",
 * the delete button turns that tile back into an add tile. Every list change reaches the screen as
 * message 1 or 2 posted to mHandler, which refreshes the matching adapter.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardevik.im.adapter.MainBaseAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.ShortcutBean;
import com.gardevik.im.bean.UrlBean;
import com.gardevik.im.service.AsyncImageLoader;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.ImageLoaderCallback;
import com.gardevik.im.service.OnClickListeners;
import com.gardevik.im.service.OnLongClickListeners;
import com.gardevik.im.service.ShortcutService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;
import com.gardevik.im.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 快捷方式activity
 */
public class ShortcutActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener, ThreadCallback, ImageLoaderCallback, OnClickListeners, OnLongClickListeners {
	/**
	 * Both adapters are replaced each time initShortcutUI runs, so any reference kept to an older
	 * adapter stops driving the grid on screen.
	 */
	private MainBaseAdapter mShortcut_softwareAdapter, mShortcut_otherAdapter;
	/**
	 * Tile lists shown in the grids. Maps built by getDataByDB carry id, img, name, url, img_url
	 * and img_del. img_del is "visible" while a tile shows its delete button and "gone" otherwise.
	 */
	public List<Map<String, Object>> mSoftList = new ArrayList<Map<String, Object>>(),
			mOtherList = new ArrayList<Map<String, Object>>();
	/**
	 * Filled on call 1014 with every stored row of each type, with no limit, while the shown lists
	 * get at most 6 and 3 rows.
	 */
	public List<Map<String, Object>> mSoftList_backup = new ArrayList<Map<String, Object>>(),
			mOtherList_backup = new ArrayList<Map<String, Object>>();
	public EmployeeService mEmployeeService;
	public ShortcutService mShortcutService;
	private AsyncImageLoader mAsyncImageLoader;
	private List<UrlBean> mUrlBeans;
	private int mTouchNum;
	WebView mWebView;
	
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that builds the activity. Message 4 carries a forced-logout reason string; message 1014
	 * carries a List of UrlBean.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 软件工具区域数据变化
			case 1:
				mShortcut_softwareAdapter.notifyDataSetChanged();
				break;
			// 其他区域数据变化
			case 2:
				mShortcut_otherAdapter.notifyDataSetChanged();
				break;
			// 被强制下线
			case 4:
				String reason = (String) msg.obj;
				// Util.getReason must return text that parses as an int, or parseInt throws
				// NumberFormatException inside the handler.
				int flag = Integer.parseInt(Util.getReason(reason));
				DialogUtil.showForceQuitDialog(ShortcutActivity.this, flag);
				break;
			// 获得快捷方式列表
			case 1014:
				mUrlBeans = (List<UrlBean>) msg.obj;
				// An empty result leaves the stored rows untouched, so the grids are rebuilt from
				// what the database already holds. Otherwise existing rows are deleted first, so
				// save writes the new set into an empty store.
				if(mUrlBeans.size() > 0) {
					if(mShortcutService.getCount() > 0) {
						mShortcutService.deleteAll();
					}
					mShortcutService.save(converUrlBeanToObj(mUrlBeans));
				}
				// Database types are 0 for software and 1 for other, unlike the 1 and 2 used by
				// getShortcutGalleryData. A number of 0 reads every row; any other number is
				// passed on as a limit.
				mSoftList_backup = getDataByDB(0, 0);
				mOtherList_backup = getDataByDB(1, 0);
				mSoftList = getDataByDB(0, 6);
				mOtherList = getDataByDB(1, 3);
				// Rebuilds the whole layout with fresh adapters over the lists just loaded. If the
				// database gave no rows, the empty lists are filled with the defaults again.
				initShortcutUI();
				ProgressUtil.dismissProgressDialog();
			}
		}
	};

	// 程序恢复
	@Override
	public void onResume() {
		super.onResume();
	}

	// 程序暂停
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Services are shared through the ActivityManagerUtil registry under fixed keys. Each is
		// created and registered only when no instance is stored yet, so later screens reuse the
		// same object.
		mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
		if(mEmployeeService == null) {
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}
		mShortcutService = (ShortcutService) ActivityManagerUtil.getObject("ShortcutService");
		if(mShortcutService == null) {
			mShortcutService = new ShortcutService(ShortcutActivity.this);
			ActivityManagerUtil.putObject("ShortcutService", mShortcutService);
		}
		// Only the first instance registers itself; a later ShortcutActivity leaves the stored
		// reference unchanged.
		if (ActivityManagerUtil.getObject("ShortcutActivity") == null) {
			ActivityManagerUtil.putObject("ShortcutActivity", this);
		}
		mAsyncImageLoader = new AsyncImageLoader();
		setTitle();
		mWebView = (WebView) findViewById(R.id.workplat_webview1);  
		// Both lists are still empty at this point, so the first build always shows the default
		// tiles.
		initShortcutUI();
	}

	/**
	 * Chooses the address by comparing the tile's label with the nine default label strings. A
	 * label that matches none of them, such as a name loaded from the database, does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long arg3) {
		TextView textview = (TextView) view.findViewById(R.id.shortcut_list_textView);
		String text = textview.getText().toString();
		final String URL;
		
		if(getString(R.string.shortcut_list_text1).equals(text)) {
			URL = "http://im.vendor.example:8080/m/login.aspx";
			startBrowser(URL, text);
		}else if(getString(R.string.shortcut_list_text2).equals(text)) {
			URL = "http://www.vendor.example/News_List_287_1.aspx";
			startBrowser(URL, text);
		}else if(getString(R.string.shortcut_list_text3).equals(text)) {
			URL = "http://im.vendor.example:8080/Main.aspx";
			startBrowser(URL, text);
		}else if(getString(R.string.shortcut_list_text4).equals(text)) {
			URL = "http://mail.vendor.example";
			startBrowser(URL, text);
		}else if(getString(R.string.shortcut_list_text5).equals(text)) {
			URL = "https://exchange.corp.example/owa/auth/logon.aspx?url=https://exchange.corp.example/owa/&reason=0";
			startBrowser(URL, text);
		}else if(getString(R.string.shortcut_list_text6).equals(text)) {
			URL = "http://hr.corp.example/templates/index/emlogon4.jsp";
			startBrowser(URL, text);
		}else if(getString(R.string.shortcut_list_text7).equals(text)) {
			URL = "http://www.baidu.com";
			startBrowser(URL, text);
		}else if(getString(R.string.shortcut_list_text8).equals(text)) {
			URL = "http://www.google.com.hk/";
			startBrowser(URL, text);
		}else if(getString(R.string.shortcut_list_text9).equals(text)) {
			URL = "http://weibo.com/";
			startBrowser(URL, text);
		}
	}
	
	/**
	 * 获得快捷方式区域的默认数据
	 * @param type 1为软件工具区域，2为其他区域
	 * @return List
	 */
	private List<Map<String, Object>> getShortcutGalleryData(int type) {
		// Type 1 gives the six software defaults and type 2 the three other defaults; any other
		// value returns an empty list. These maps carry only img and name, with no id or url.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		switch (type) {
		case 1:
			Map<String, Object> map1_1 = new HashMap<String, Object>();
			map1_1.put("img", R.drawable.shortcut_gallery_img1);
			map1_1.put("name", getString(R.string.shortcut_list_text1));
			list.add(map1_1);
			Map<String, Object> map1_2 = new HashMap<String, Object>();
			map1_2.put("img", R.drawable.shortcut_gallery_img2);
			map1_2.put("name", getString(R.string.shortcut_list_text2));
			list.add(map1_2);
			Map<String, Object> map1_3 = new HashMap<String, Object>();
			map1_3.put("img", R.drawable.shortcut_gallery_img3);
			map1_3.put("name", getString(R.string.shortcut_list_text3));
			list.add(map1_3);
			Map<String, Object> map1_4 = new HashMap<String, Object>();
			map1_4.put("img", R.drawable.shortcut_gallery_img4);
			map1_4.put("name", getString(R.string.shortcut_list_text4));
			list.add(map1_4);
			Map<String, Object> map1_5 = new HashMap<String, Object>();
			map1_5.put("img", R.drawable.shortcut_gallery_img5);
			map1_5.put("name", getString(R.string.shortcut_list_text5));
			list.add(map1_5);
			Map<String, Object> map1_6 = new HashMap<String, Object>();
			map1_6.put("img", R.drawable.shortcut_gallery_img6);
			map1_6.put("name", getString(R.string.shortcut_list_text6));
			list.add(map1_6);
			break;
		case 2:
			Map<String, Object> map2_1 = new HashMap<String, Object>();
			map2_1.put("img", R.drawable.shortcut_gallery_img7);
			map2_1.put("name", getString(R.string.shortcut_list_text7));
			list.add(map2_1);
			Map<String, Object> map2_2 = new HashMap<String, Object>();
			map2_2.put("img", R.drawable.shortcut_gallery_img8);
			map2_2.put("name", getString(R.string.shortcut_list_text8));
			list.add(map2_2);
			Map<String, Object> map2_3 = new HashMap<String, Object>();
			map2_3.put("img", R.drawable.shortcut_gallery_img9);
			map2_3.put("name", getString(R.string.shortcut_list_text9));
			list.add(map2_3);
			break;
		}
		return list;
	}
	
	/**
	 * 初始化快捷方式界面
	 */
	public void initShortcutUI() {
		// Sets the layout again and rebuilds both grids from the current lists, using the built-in
		// defaults for a list that is empty.
		setContentView(R.layout.shortcut);
		//实现软件工具区域
		GridView soft_gallery = (GridView) findViewById(R.id.shortcut_software_gallery);
		// Defaults apply only when the list is empty, so lists loaded from the database are kept
		// across rebuilds.
		if (mSoftList.isEmpty()) {
			mSoftList = getShortcutGalleryData(1);
		}
		// getShortViewIds gives the image view id first and the text view id second; both grids
		// share the same item layout and this order.
		mShortcut_softwareAdapter = new MainBaseAdapter(this, R.layout.shortcut_list_item, getShortViewIds(), mSoftList);
		soft_gallery.setAdapter(mShortcut_softwareAdapter);
		soft_gallery.setOnItemClickListener(this);
		//实现其他区域
		GridView other_gallery = (GridView) findViewById(R.id.shortcut_other_gallery);
		if (mOtherList.isEmpty()) {
			mOtherList = getShortcutGalleryData(2);
		}
		mShortcut_otherAdapter = new MainBaseAdapter(this, R.layout.shortcut_list_item, getShortViewIds(), mOtherList);
		other_gallery.setAdapter(mShortcut_otherAdapter);
		other_gallery.setOnItemClickListener(this);
		
		//软件工具区域设置
		LinearLayout soft_layout = (LinearLayout) findViewById(R.id.shortcut_software_gallerylayout);
		// The "software" and "other" keys select which area XmlUtil.setLayoutParam configures;
		// both calls pass 0, 0.
		XmlUtil.setLayoutParam(this, soft_layout, "software", 0, 0);
		
		//其他区域设置
		LinearLayout other_layout = (LinearLayout) findViewById(R.id.shortcut_other_gallerylayout);
		XmlUtil.setLayoutParam(this, other_layout, "other", 0, 0);
	}
	
	private List<Integer> getShortViewIds() {
		List<Integer> viewIds = new ArrayList<Integer>();
		viewIds.add(R.id.shortcut_list_imageView);
		viewIds.add(R.id.shortcut_list_textView);
		return viewIds;
	}
	
	public void setTitle() {
		// The title bar belongs to MainTabActivity, which is read from the registry, so this
		// depends on that activity being registered.
		UpdateUI.newInstance().setTitleBar((MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity"), 0, 
				null, getString(R.string.tab_work), null, 
				null, null);
	}

	@Override
	public void onClick(View v) {
		// The cast assumes the clicked view is a Button. Only the button whose text equals the
		// talk_titlebar__button string closes this screen.
		String text = ((Button) v).getText().toString();
		if (getString(R.string.talk_titlebar__button).equals(text)) {
			finish();
		}
	}
	
	/**
	 * 转入快捷方式编辑界面
	 * @param position
	 * @param type
	 */
	private void startActivityForResult(int position, String type) {
		// Uses request code 1. The result intent is expected to carry the same "type" ("soft" or
		// "other") and "position" extras back to onActivityResult.
		Intent intent = new Intent();
		intent.setClass(ShortcutActivity.this, ShortcutListActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("position", position);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * 启动浏览器
	 * @param URL
	 * @param title
	 */
	private void startBrowser(String URL, String title) {
		// Opens the browser only while Constants.currentLoginState is true; otherwise a
		// network-error dialog is shown and nothing is opened.
		if (Constants.currentLoginState) {
			Intent i = new Intent();
			i.setClass(this, ShortcutBrowser.class);
			i.putExtra("url", URL);
			i.putExtra("title", title);
			startActivity(i);
		} else {
			DialogUtil.showDialog(ShortcutActivity.this,
					getString(R.string.shortcut_neterror),
					getString(R.string.login_dialogbutton));
		}
	}

	// 以下代码在处理手机的返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true after the exit confirmation is shown. Home, Menu and
		// every other key return false, leaving them to the system.
		boolean isKeyDown = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			DialogUtil.confirmExit(mEmployeeService, (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity"));
			isKeyDown = true;
			break;
		case KeyEvent.KEYCODE_HOME:
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			break;
		}
		return isKeyDown;
	}

	// 销毁
	protected void onDestroy() {
		mSoftList = null;
		mOtherList = null;
		super.onDestroy();
	}

	// 所有网络交互结束后，在该方法得到其对应的返回数据
	@Override
	public void onCallback(Object obj, boolean success, int callid) {
		// Results are forwarded to mHandler, so grid and dialog work runs on the handler's looper.
		// Call ids other than 1014 and 1023 are ignored.
		final MainTabActivity activity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
		Message msg = new Message();
		switch (callid) {
		case 1014:
			msg.what = 1014;
			msg.obj = obj;
			mHandler.sendMessage(msg);
			break;
		// Forced logout: the session is torn down and MainTabActivity is unregistered before the
		// dialog is queued. activity may no longer be registered.
		case 1023:
			if (activity != null)
				activity.mNetRequest = false;
			mEmployeeService.clientClose();
			mEmployeeService.logout();
			mEmployeeService.deleteAutoLogin(this);
			ActivityManagerUtil.remove("MainTabActivity");
			// Message 4 carries the raw reason object, and the handler parses a flag from it for
			// the dialog.
			msg.what = 4;
			msg.obj = obj;
			mHandler.sendMessage(msg);
			break;
		}
	}
	
	/**
	 * Turns stored ShortcutBean rows into tile maps. For example, getDataByDB(0, 6) asks for up to
	 * six software rows starting at offset 0, while getDataByDB(0, 0) reads all software rows.
	 */
	private List<Map<String, Object>> getDataByDB(int type, int number) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<ShortcutBean> sbs;
		if(number == 0) {
			sbs = mShortcutService.getShortcutByType(type);
		}else {
			sbs = mShortcutService.getShortcutScrollData(type, 0, number);
		}
		for(ShortcutBean sb : sbs) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", sb.getId() + "");
			map.put("img", sb.getHeadimg());
			if(number != 0 && sb.getHeadimg() == R.drawable.shortcut_gallery_add) {
				map.put("name", getString(R.string.shortcut_list_text10));
				map.put("url", "http://");
				map.put("img_url", "http://");
			}else {
				map.put("name", sb.getName());
				map.put("url", sb.getUrl());
				map.put("img_url", sb.getImg_url());
			}
			// Every tile starts out of delete mode.
			map.put("img_del", "gone");
			list.add(map);
		}
		return list;
	}
	
	private List<ShortcutBean> converUrlBeanToObj(List<UrlBean> ubs) {
		List<ShortcutBean> sbs = new ArrayList<ShortcutBean>();
		for(UrlBean ub : ubs) {
			// Each converted bean gets the default drawable, id 0 and the current platid. getType
			// must be an integer string, or parseInt throws before anything is saved.
			int headimg = R.drawable.shortcut_gallery_default;
			String name = ub.getName();
			String url = ub.getUrl();
			String img_url = ub.getImg_url();
			int type = Integer.parseInt(ub.getType());
			ShortcutBean sb = new ShortcutBean(Constants.currentPlatid, 0, headimg, name, url, img_url, type);
			sbs.add(sb);
		}
		return sbs;
	}

	@Override
	public void imageLoaded(Object bmp) {
	}

	@Override
	public void imageLoaded(String imageUrl, ImageView imageView) {
		Drawable drawable = mAsyncImageLoader.loadDrawable(imageUrl, imageView);
		if("http://".equals(imageUrl) && drawable == null) {
			imageView.setBackgroundResource(R.drawable.shortcut_gallery_add);
		}else if(!"http://".equals(imageUrl) && drawable == null) {
			imageView.setBackgroundResource(R.drawable.shortcut_gallery_default);
		}
	}
	
	/**
	 * 将指定的列表的指定的项用增加替代，并除去删除按钮
	 * @param data
	 * @param position
	 */
	private List<Map<String, Object>> replace(List<Map<String, Object>> data, int position) {
		// Edits the map in place, so the adapter, which holds the same map objects, shows the
		// change after the next refresh. The id is kept so the database row can be rewritten.
		Map<String, Object> map = data.get(position);
		map.put("img", R.drawable.shortcut_gallery_add);
		map.put("name", getString(R.string.shortcut_list_text10));
		map.put("url", "http://");
		map.put("img_url", "http://");
		map.put("img_del", "gone");
		return data;
	}
	
	/**
	 * 将指定的列表都翻转成未可删除状态
	 * @param data
	 */
	private void cancelDel(List<Map<String, Object>> data) {
		// Clears delete mode on every tile of the list, including tiles that were never marked.
		for(Map<String, Object> map : data) {
			map.put("img_del", "gone");
		}
	}
	
	/**
	 * 指定的列表是否含有处于删除状态的按钮
	 * @param data
	 * @return
	 */
	private boolean hasVisible(List<Map<String, Object>> data) {
		for(Map<String, Object> map : data) {
			// An entry without an img_del value counts as not visible.
			if("visible".equals(map.get("img_del"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 点击按钮事件，实现转入相应的快捷方式或删除或添加或取消删除状态
	 * @param position 位置索引
	 * @param type 操作类型
	 * @param count 总的个数，大于3时为软件工具区域
	 * @param name 按钮上的文字属性
	 */
	@Override
	public void OnClick(int position, String type, int count, String name) {
		// count picks the grid: above 3 means software, so a count of 6 uses mSoftList and a count
		// of 3 uses mOtherList. The type "delete" means the tile's delete button was pressed.
		// Within that branch, an add tile opens the editor and a normal tile opens the browser. A
		// marked tile that is not an add tile is replaced. For a plain tap, any marked tile in
		// either grid means the tap only clears delete mode. Otherwise the tap opens the editor or
		// the browser, the same as an unmarked tile under the delete branch.
		if("delete".equals(type)) {
			//点击了删除按钮执行如下操作
			if(count > 3) {
				//数据源是软件工具
				if(Integer.parseInt(mSoftList.get(position).get("img").toString()) == R.drawable.shortcut_gallery_add 
						&& "gone".equals(mSoftList.get(position).get("img_del"))) {
					//添加操作
					startActivityForResult(position, "soft");
				}else if(Integer.parseInt(mSoftList.get(position).get("img").toString()) != R.drawable.shortcut_gallery_add 
							&& "gone".equals(mSoftList.get(position).get("img_del"))) {
					//转入快捷方式
					startBrowser(mSoftList.get(position).get("url").toString(), mSoftList.get(position).get("name").toString());
				}else if("delete".equals(type.toString()) && "visible".equals(mSoftList.get(position).get("img_del")) 
						&& !getString(R.string.shortcut_list_text10).equals(mSoftList.get(position).get("name"))) {
					//删除操作
					replace(mSoftList, position);
					mShortcutService.updata(new ShortcutBean(Constants.currentPlatid, 
							Integer.parseInt(mSoftList.get(position).get("id").toString()), R.drawable.shortcut_gallery_add, 
							mSoftList.get(position).get("name").toString(), 
							mSoftList.get(position).get("url").toString(), 
							mSoftList.get(position).get("img_url").toString(), 0));
					// The adapter is pointed at the current list before message 1, since call 1014
					// may have replaced the list object.
					if (mShortcut_softwareAdapter != null) {
						mShortcut_softwareAdapter.mDataList = mSoftList;
					}
					mHandler.sendEmptyMessage(1);
				}
			}else {
				//数据源是自定义应用
				if(Integer.parseInt(mOtherList.get(position).get("img").toString()) == R.drawable.shortcut_gallery_add 
						&& "gone".equals(mOtherList.get(position).get("img_del"))) {
					//添加操作
					startActivityForResult(position, "other");
				}else if(Integer.parseInt(mOtherList.get(position).get("img").toString()) != R.drawable.shortcut_gallery_add 
							&& "gone".equals(mOtherList.get(position).get("img_del"))) {
					//转入快捷方式
					startBrowser(mOtherList.get(position).get("url").toString(), mOtherList.get(position).get("name").toString());
				}else if("delete".equals(type.toString()) && "visible".equals(mOtherList.get(position).get("img_del")) 
						&& !getString(R.string.shortcut_list_text10).equals(mOtherList.get(position).get("name"))) {
					//删除操作
					replace(mOtherList, position);
					// Same write for the other area, saved as type 1.
					mShortcutService.updata(new ShortcutBean(Constants.currentPlatid, 
							Integer.parseInt(mOtherList.get(position).get("id").toString()), R.drawable.shortcut_gallery_add, 
							mOtherList.get(position).get("name").toString(), 
							mOtherList.get(position).get("url").toString(), 
							mOtherList.get(position).get("img_url").toString(), 1));
					if (mShortcut_otherAdapter != null) {
						mShortcut_otherAdapter.mDataList = mOtherList;
					}
					mHandler.sendEmptyMessage(2);
				}
			}
		}else if(hasVisible(mSoftList) || hasVisible(mOtherList)) {
			//有处于删除状态的按钮时，取消删除状态
			cancelDel(mSoftList);
			cancelDel(mOtherList);
			// Both grids are refreshed because either one may have held the marked tile.
			if (mShortcut_softwareAdapter != null) {
				mShortcut_softwareAdapter.mDataList = mSoftList;
			}
			mHandler.sendEmptyMessage(1);
			if (mShortcut_otherAdapter != null) {
				mShortcut_otherAdapter.mDataList = mOtherList;
			}
			mHandler.sendEmptyMessage(2);
		}else if(count > 3) {
			//点击了软件工具照片执行如下操作
			if(Integer.parseInt(mSoftList.get(position).get("img").toString()) == R.drawable.shortcut_gallery_add 
					&& "gone".equals(mSoftList.get(position).get("img_del"))) {
				//转入添加界面
				startActivityForResult(position, "soft");
			}else if(Integer.parseInt(mSoftList.get(position).get("img").toString()) != R.drawable.shortcut_gallery_add 
						&& "gone".equals(mSoftList.get(position).get("img_del"))) {
				//转入快捷方式
				startBrowser(mSoftList.get(position).get("url").toString(), mSoftList.get(position).get("name").toString());
			}
		}else {
			//点击了自定义应用照片执行如下操作
			if(Integer.parseInt(mOtherList.get(position).get("img").toString()) == R.drawable.shortcut_gallery_add 
					&& "gone".equals(mOtherList.get(position).get("img_del"))) {
				//转入添加界面
				startActivityForResult(position, "other");
			}else if(Integer.parseInt(mOtherList.get(position).get("img").toString()) != R.drawable.shortcut_gallery_add 
						&& "gone".equals(mOtherList.get(position).get("img_del"))) {
				//转入快捷方式
				startBrowser(mOtherList.get(position).get("url").toString(), mOtherList.get(position).get("name").toString());
			}
		}
	}

	@Override
	public void OnClick(int position, ProgressBar progressBar, ImageView... imageView) {
		
	}

	@Override
	public void OnClick(String more, int count) {
		
	}

	/**
	 * 长按相应的图片后显示其删除按钮
	 * @param position 位置索引
	 * @param type 类型
	 */
	@Override
	public void onLongClick(int position, String type) {
		// Only one tile across both grids can be in delete mode at a time, so a long press is
		// ignored while any tile is marked. Add tiles and tiles already marked are skipped.
		if(hasVisible(mSoftList) || hasVisible(mOtherList)) {
			return;
		}
		if (type.equals("soft") && !getString(R.string.shortcut_list_text10)
				.equals(mSoftList.get(position).get("name")) && "gone".equals(mSoftList.get(position).get("img_del"))) {
			mSoftList.get(position).put("img_del", "visible");
			if (mShortcut_softwareAdapter != null) {
				mShortcut_softwareAdapter.mDataList = mSoftList;
			}
			mHandler.sendEmptyMessage(1);
		}else if(type.equals("other") && !getString(R.string.shortcut_list_text10)
				.equals(mOtherList.get(position).get("name")) && "gone".equals(mOtherList.get(position).get("img_del"))) {
			mOtherList.get(position).put("img_del", "visible");
			if (mShortcut_otherAdapter != null) {
				mShortcut_otherAdapter.mDataList = mOtherList;
			}
			mHandler.sendEmptyMessage(2);
		}
		// The touch count is cleared after every long press, whether or not a tile was marked.
		mTouchNum = 0;
	}
	
	/*
	 * 转入快捷方式添加界面返回后的操作
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled; any other result leaves both lists unchanged. A missing
		// position extra falls back to 0.
		switch (resultCode) {
		case 1:
			int position = data.getIntExtra("position", 0);
			final ShortcutBean sb = (ShortcutBean) data.getSerializableExtra("ShortcutBean");
			if("soft".equals(data.getStringExtra("type"))) {
				// The returned bean takes the tile's id, so the updata call below rewrites the row
				// behind that tile.
				sb.setId(Integer.parseInt(mSoftList.get(position).get("id").toString()));
				mSoftList.get(position).put("img", sb.getHeadimg());
				mSoftList.get(position).put("name", sb.getName());
				mSoftList.get(position).put("url", sb.getUrl());
				mSoftList.get(position).put("img_url", sb.getImg_url());
				mSoftList.get(position).put("img_del", "gone");
				if (mShortcut_softwareAdapter != null) {
					mShortcut_softwareAdapter.mDataList = mSoftList;
				}
				mHandler.sendEmptyMessage(1);
			}else {
				sb.setId(Integer.parseInt(mOtherList.get(position).get("id").toString()));
				mOtherList.get(position).put("img", sb.getHeadimg());
				mOtherList.get(position).put("name", sb.getName());
				mOtherList.get(position).put("url", sb.getUrl());
				mOtherList.get(position).put("img_url", sb.getImg_url());
				mOtherList.get(position).put("img_del", "gone");
				if (mShortcut_otherAdapter != null) {
					mShortcut_otherAdapter.mDataList = mOtherList;
				}
				mHandler.sendEmptyMessage(2);
			}
			// The database write happens once, after whichever list was changed.
			mShortcutService.updata(sb);
			break;
		}
	}
	
}
