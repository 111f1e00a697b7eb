/*
 * Hosts a two-tab file screen whose tab content is another activity embedded through a
 * LocalActivityManager: the first tab shows FolderListActivity and the second
 * DownloadedFileActivity, both given the packid and platid extras from this activity's intent.
 * onCreate sets up the window and title bar, fetches or registers the shared TalkService and
 * creates the manager, then init() lays out the tabs and embeds the first tab. Tab clicks go
 * through onClickListener, which recolours the labels and swaps the embedded page through getView,
 * while the field current records which tab is shown. onPause resets a download button in the
 * registered FolderListActivity, and onDestroy destroys the embedded activities.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.DownloadService;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.UpdateUI;

public class FileListTabActivity extends Activity implements View.OnClickListener, ThreadCallback {

	private LinearLayout page;
	private RelativeLayout layout, layout1, layout2;
	/**
	 * first is a marker view with only a tag; init places it in the selected tab's layout, and
	 * changeTop later finds it by that tag and removes it.
	 */
	private TextView tab1, tab2, first;
	private String name;
	/**
	 * current starts as the tab number 1 or 2 that init reads, and from then on holds the view id
	 * R.id.tab1 or R.id.tab2 of the shown tab.
	 */
	private int current = 1;

	/**
	 * isAdd makes the first tab click, and only that one, run replace() to take the marker out.
	 */
	private boolean isAdd = false;

	private LocalActivityManager manager = null;
	private String packid = "";
	private String platid = "";
	/**
	 * num only grows, so every tab switch builds a new embedded-activity id.
	 */
	private int num = 0;

	/**
	 * Filled by changeTop from the marker's size and position; select_width is read again on each
	 * tab switch.
	 */
	private int select_width, select_height, firstLeft, startLeft;

	private TalkService mTalkService;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// Opaque status bar drawn by the window
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		if (Build.VERSION.SDK_INT >= 21) {
			// set status bar color
			window.setStatusBarColor(getResources().getColor(R.color.login_buttoncolor));
		}
		// requestWindowFeature has to run before setContentView, because the platform rejects
		// window features requested after content is added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.filelist_tab);

		name = getIntent().getStringExtra("name");
		// Titles longer than six characters are cut to five plus an ellipsis, e.g. the
		// seven-character ABCDEFG becomes ABCDE...; the name extra must be present, as length() is
		// called on it directly.
		if (name.length() > 6) {
			name = name.substring(0, 5) + "...";
		}
		new UpdateUI().setTalkTitleBar(this, name, -1, this, null);

		// TalkService is shared through ActivityManagerUtil's registry: an instance already
		// registered is reused, otherwise a new one is created and registered for later screens.
		mTalkService = (TalkService) ActivityManagerUtil.getObject("TalkService");
		if (mTalkService == null) {
			mTalkService = new TalkService(this);
			ActivityManagerUtil.putObject("TalkService", mTalkService);
		}
		packid = getIntent().getStringExtra("packid");
		platid = getIntent().getStringExtra("platid");
		// The manager must receive dispatchCreate with the saved state before init() starts the
		// first embedded activity through getView.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		init();
	}

	/**
	 * 返回选项卡页面的View
	 */
	private View getView(String id, Intent intent) {
		// The tab shown before is destroyed first; each id then starts or reuses an embedded
		// activity inside this one, and only its decor view is inserted into the page.
		manager.destroyActivity(manager.getCurrentId(), true);
		return manager.startActivity(id, intent).getDecorView();
	}

	private void init() {
		layout = (RelativeLayout) findViewById(R.id.root);
		layout1 = (RelativeLayout) findViewById(R.id.layout1);
		layout2 = (RelativeLayout) findViewById(R.id.layout2);
		page = (LinearLayout) findViewById(R.id.page);
		tab1 = (TextView) findViewById(R.id.tab1);
		tab1.setOnClickListener(onClickListener);
		tab2 = (TextView) findViewById(R.id.tab2);
		tab2.setOnClickListener(onClickListener);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, so the marker is centred in its tab layout.
		rl.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

		first = new TextView(this);
		first.setTag("first");
		// 默认选中第一个选项卡
		tab1.setGravity(Gravity.CENTER);
		tab1.setTextSize(16);
		tab1.setTextColor(getResources().getColor(R.color.file_tabblue));
		tab2.setGravity(Gravity.CENTER);
		tab2.setTextSize(16);
		tab2.setTextColor(getResources().getColor(R.color.groupname_gray));
		Intent intent = new Intent(FileListTabActivity.this, FolderListActivity.class);
		intent.putExtra("packid", packid);
		intent.putExtra("platid", platid);
		page.addView(getView("One", intent), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		// Because current is still 1 here, only the first case runs on a fresh start; it puts the
		// marker into layout1 and switches current to the view-id form that replace and the click
		// handler compare against.
		switch (current) {
			case 1:
				layout1.addView(first, rl);
				current = R.id.tab1;
				break;
			case 2:
				layout2.addView(first, rl);
				current = R.id.tab2;
				break;
		}
	}

	private void replace() {
		switch (current) {
			case R.id.tab1:
				changeTop(layout1);
				break;
			case R.id.tab2:
				changeTop(layout2);
				break;
		}
	}

	/**
	 * Records the marker's size and its left and top offsets measured from the root (child offset
	 * plus parent offset) into the fields, then removes it from its layout; it needs a finished
	 * layout pass, since getWidth and getLeft are zero before views are laid out.
	 */
	private void changeTop(RelativeLayout relativeLayout) {
		TextView old = (TextView) relativeLayout.findViewWithTag("first");

		select_width = old.getWidth();
		select_height = old.getHeight();
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(select_width, select_height);
		rl.leftMargin = old.getLeft() + ((RelativeLayout) old.getParent()).getLeft();
		rl.topMargin = old.getTop() + ((RelativeLayout) old.getParent()).getTop();
		firstLeft = old.getLeft() + ((RelativeLayout) old.getParent()).getLeft();

		relativeLayout.removeView(old);
	}

	@Override
	public void onCallback(Object object, boolean success, int callid) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left_layout:
				this.finish();
				break;
			default:
				break;
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A DownloadService registered under that key is told to stop with onDestroys before
			// any tab change, even when the tab already shown is clicked again.
			DownloadService service = (DownloadService) ActivityManagerUtil.getObject("DownloadService");
			if (service != null) {
				service.onDestroys();
			}
			if (!isAdd) {
				replace();
				isAdd = true;
			}
			switch (v.getId()) {

				case R.id.tab1:

					// Clicking the tab already shown skips this block; switching clears the page
					// first, so the old decor view is gone before getView destroys its activity
					// and adds the new one.
					if (current != R.id.tab1) {
						page.removeAllViews();
						int left = ((RelativeLayout) tab1.getParent()).getLeft() + tab1.getLeft() + tab1.getWidth() / 2;
						int startL = left - select_width / 2;
						current = R.id.tab1;
						tab1.setTextColor(getResources().getColor(R.color.file_tabblue));
						tab2.setTextColor(getResources().getColor(R.color.groupname_gray));
						Intent intent = new Intent(FileListTabActivity.this, FolderListActivity.class);
						intent.putExtra("packid", packid);
						intent.putExtra("platid", platid);
						// The id changes on every switch, e.g. num 0 gives Two0 and the next
						// switch uses 1, so a fresh FolderListActivity is started instead of an
						// earlier one being reused.
						String tagi = "Two" + num++;
						page.addView(getView(tagi, intent), new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					}

					break;
				case R.id.tab2:

					if (current != R.id.tab2) {
						page.removeAllViews();
						int left = ((RelativeLayout) tab2.getParent()).getLeft() + tab2.getLeft() + tab2.getWidth() / 2;
						int startL = left - select_width / 2;
						current = R.id.tab2;
						tab2.setTextColor(getResources().getColor(R.color.file_tabblue));
						tab1.setTextColor(getResources().getColor(R.color.groupname_gray));
						Intent intent = new Intent(FileListTabActivity.this, DownloadedFileActivity.class);
						intent.putExtra("packid", packid);
						intent.putExtra("platid", platid);
						String tagi = "Three" + num++;
						page.addView(getView(tagi, intent), new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					}
					break;
			}

		}
	};

	/**
	 * Back always finishes this screen; other keys return false without reaching the superclass
	 * handler.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// When FolderListActivity is registered and its button slot at mPosition is set, that
		// button is re-enabled and given the download label again, the slot is cleared and the
		// list is refreshed.
		FolderListActivity folderList = (FolderListActivity) ActivityManagerUtil.getObject("FolderListActivity");
		if (folderList != null) {
			if (folderList.mDownloadButtons[folderList.mPosition] != null) {
				folderList.mDownloadButtons[folderList.mPosition].setEnabled(true);
				folderList.mDownloadButtons[folderList.mPosition].setText(getString(R.string.downloadfile));
				folderList.mDownloadButtons[folderList.mPosition] = null;
				folderList.mMainBaseAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onDestroy() {

		// Hands Constants.currentPage back to TalkActivity if it is registered, else to
		// TalkHistoryActivity; if neither is registered the value stays unchanged.
		if (ActivityManagerUtil.getObject("TalkActivity") != null) {
			Constants.currentPage = "TalkActivity";
		} else if (ActivityManagerUtil.getObject("TalkHistoryActivity") != null) {
			Constants.currentPage = "TalkHistoryActivity";
		}

		layout = null;
		layout1 = null;
		layout2 = null;
		tab1 = null;
		tab2 = null;
		first = null;
		page = null;
		// The embedded activities are destroyed through the manager before its reference is
		// dropped; isFinishing() tells it whether this is a final destroy.
		manager.dispatchDestroy(isFinishing());
		manager = null;
		mTalkService = null;

		super.onDestroy();
	}

}
