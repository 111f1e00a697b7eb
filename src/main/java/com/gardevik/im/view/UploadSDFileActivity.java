/*
 * Lets the user browse external storage from its root and, after confirming a file, returns that
 * file's path and list row to the calling screen with result code 4. showFolder rebuilds mDataList
 * and the adapter for each folder that is opened. onItemClick either descends into a folder or
 * checks the login state and file size before showDialog asks for confirmation. back() climbs one
 * folder per press and closes the screen at the root. The screen is registered with
 * ActivityManagerUtil under its page name in onCreate and removed in onDestroy.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevik.im.adapter.FolderListBaseAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SD卡文件浏览：进入文件夹，选中文件后返回它的路径（结果码 4，extra filepath 与 position）
 */
public class UploadSDFileActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * One map per listed entry, in display order: "id" is the full path, "name" the file name,
	 * "headimg" an icon resource, "content" the date line, "filesize" the length (files only) and
	 * "viewGUID" an empty string.
	 */
	public List<Map<String, Object>> mDataList;
	public FolderListBaseAdapter mBaseAdapter;
	private File mRoot;
	private File mCurrent;
	private ListView mListView;
	private LinearLayout mEmptyLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.currentPage = "UploadSDFileActivity";
		ActivityManagerUtil.putObject(Constants.currentPage, this);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.folderlist);
		new UpdateUI().setTitleBar(this, R.drawable.titlebar_button_background2,
				getString(R.string.talk_titlebar__button), getString(R.string.sdcardFile), null, this, this);
		mListView = (ListView) findViewById(R.id.folder_listView);
		mEmptyLayout = (LinearLayout) findViewById(R.id.emptylayout);
		mListView.setOnItemClickListener(this);
		// The storage root is also where back() stops climbing and closes the screen.
		mRoot = Environment.getExternalStorageDirectory();
		showFolder(mRoot);
	}

	/**
	 * 列出文件夹内容：文件夹在前，按名称排序，隐藏文件不列出
	 */
	public void showFolder(File folder) {
		mCurrent = folder;
		mDataList = new ArrayList<Map<String, Object>>();
		File[] files = folder.listFiles();
		if (files != null) {
			// Folders come before files, and names within each group compare case-insensitively;
			// for example, a folder "b", a file "A.txt" and a folder "a" sort as a, b, A.txt.
			Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
					: a.getName().compareToIgnoreCase(b.getName()));
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (File f : files) {
				// Hidden entries are skipped, so a row's position refers to mDataList and not to
				// the raw listFiles array.
				if (f.isHidden()) {
					continue;
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", f.getPath());
				map.put("name", f.getName());
				if (f.isDirectory()) {
					map.put("headimg", R.drawable.folder);
					map.put("content", format.format(new Date(f.lastModified())));
				} else {
					map.put("headimg", Util.getFileIcon(f.getName()));
					// Files show their modification time followed by four spaces and the converted
					// size; folders show only the time.
					map.put("content", format.format(new Date(f.lastModified())) + "    " + Util.convertFileSize(f.length()));
					map.put("filesize", f.length());
				}
				map.put("viewGUID", "");
				mDataList.add(map);
			}
		}
		// The empty view also appears when listFiles returned null, for example for a folder that
		// cannot be read.
		mEmptyLayout.setVisibility(mDataList.isEmpty() ? View.VISIBLE : View.GONE);
		mBaseAdapter = new FolderListBaseAdapter(this, R.layout.folder_list_item, getViewIds(), mDataList);
		mListView.setAdapter(mBaseAdapter);
	}

	private List<Integer> getViewIds() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.id.drawer_list_textView_sign);
		list.add(R.id.drawer_list_id);
		list.add(R.id.drawer_list_info);
		list.add(R.id.drawer_list_headimg);
		list.add(R.id.drawer_list_textView_name);
		list.add(R.id.downloadfile);
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes mDataList directly; this works because the list has no header rows.
		File file = new File((String) mDataList.get(position).get("id"));
		if (file.isDirectory()) {
			showFolder(file);
			return;
		}
		// The login check runs before the size check, so a user who is not logged in gets the
		// network message even for files that are too large.
		if (!Constants.currentLoginState) {
			DialogUtil.showDialog(this, getString(R.string.shortcut_neterror), getString(R.string.login_dialogbutton));
		} else if (file.length() > 100 * 1048576) {
			DialogUtil.showAuthorityDialog(this, getString(R.string.maxUploadFileSize));
		} else {
			showDialog(file.getName(), position);
		}
	}

	private void showDialog(String message, final int position) {
		final Dialog dialog = DialogUtil.showDialog(this,
				getLayoutInflater().inflate(R.layout.logout_confirm, null), "");
		((TextView) dialog.findViewById(R.id.loginconfirm_msg)).setText(message);
		Button cancel = (Button) dialog.findViewById(R.id.loginconfirm_cancel);
		cancel.setText(getString(R.string.noUpload));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button ok = (Button) dialog.findViewById(R.id.loginconfirm_ok);
		ok.setText(getString(R.string.upload));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent();
				// The returned position is the row index in the folder that is currently shown,
				// not in any other listing.
				intent.putExtra("filepath", (String) mDataList.get(position).get("id"));
				intent.putExtra("position", position);
				setResult(4, intent);
				finish();
			}
		});
	}

	/** 返回上一级文件夹，已在根目录时关闭界面 */
	private void back() {
		// File.equals compares paths, so the climb stops at the storage root; getParentFile being
		// null stops it at the filesystem root.
		if (mCurrent != null && !mCurrent.equals(mRoot) && mCurrent.getParentFile() != null) {
			showFolder(mCurrent.getParentFile());
		} else {
			Constants.currentPage = "PersonalUploadFileActivity";
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_button) {
			back();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so it walks up through folders before it leaves the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		ActivityManagerUtil.remove("UploadSDFileActivity");
		super.onDestroy();
	}
}
