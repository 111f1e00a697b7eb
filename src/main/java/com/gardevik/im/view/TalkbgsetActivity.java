/*
 * Lets the current user choose a chat background from three sources: a grid of built-in
 * thumbnails, a camera photo that is then cropped, or an album image passed through PhotoActivity.
 * The choice is saved in the "im" preferences under "theme_talkbagset_" plus the user id. The
 * value is either a thumbnail index such as "2" or the path of a custom image file. Camera results
 * go request 1, then crop request 2. Album results go request 0, then PhotoActivity request 22.
 * Each path ends by saving the state and refreshing the grid through mHandler message 1. Message 4
 * shows the forced-logout dialog after a kick-off callback.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gardevik.im.adapter.MainBaseAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类名：TalkbgsetActivity.java
 * 功能：实现聊天背景设置模块的功能。
 */
public class TalkbgsetActivity extends Activity implements OnItemClickListener, OnClickListener, ThreadCallback {

	/**
	 * Grid rows: "theme_bg" holds the thumbnail drawable id and "img" holds the selection marker
	 * drawable id.
	 */
	private List<Map<String, Object>> mTalkbgList;
	private MainBaseAdapter mTalkbgAdapter;
	private FrameLayout mTalkbgset_photoalbum_frame;
	private ImageView mTalkbgset_photoalbum_img;
	/**
	 * Target file shared across calls: ImageCapture sets it before the camera starts, the crop
	 * result (request 2) reads it, and the album path overwrites it with the copied file.
	 */
	private String mFilePath;

	private EmployeeService mEmployeeService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// onDestroy sets this back to "ThemesetActivity".
		Constants.currentPage = "TalkbgsetActivity";

		mTalkbgList = new ArrayList<Map<String, Object>>();

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// Reuses the shared EmployeeService registered under this key, creating and registering
		// one if none exists.
		mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
		if (mEmployeeService == null) {
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}

		// Registered under its class name so it can be looked up elsewhere; onDestroy removes it.
		ActivityManagerUtil.putObject("TalkbgsetActivity", this);

		initTalkbgsetUI();

	}

	private void initTalkbgsetUI() {

		setContentView(R.layout.theme_talkbgset);

		setTitle();

		LinearLayout theme_talkbgset_takepictures = (LinearLayout) findViewById(R.id.theme_talkbgset_takepictures);
		theme_talkbgset_takepictures.setOnClickListener(this);

		LinearLayout theme_talkbgset_photoalbum = (LinearLayout) findViewById(R.id.theme_talkbgset_photoalbum);
		theme_talkbgset_photoalbum.setOnClickListener(this);

		mTalkbgset_photoalbum_frame = (FrameLayout) findViewById(R.id.talkbgset_photoalbum_frame);
		mTalkbgset_photoalbum_img = (ImageView) findViewById(R.id.talkbgset_photoalbum_img);

		// A stored value that parses as an int is a built-in index, so the custom frame is hidden.
		// Anything else is treated as an image path, and its image is shown in the frame. Example:
		// "3" gives state 3 and marks thumbnail 3. A path such as ".../talk_bg.jpeg" throws, state
		// stays -1, and no thumbnail is marked. With nothing saved, getState returns "0", so the
		// first thumbnail is marked.
		int state = -1;
		try {
			state = Integer.parseInt(getState("theme_talkbagset"));
			mTalkbgset_photoalbum_frame.setVisibility(View.GONE);
		} catch (Exception e) {
			mTalkbgset_photoalbum_img.setBackgroundDrawable(getTalkbgDrawable(getState("theme_talkbagset")));
			mTalkbgset_photoalbum_frame.setVisibility(View.VISIBLE);
		}

		mTalkbgList = getData(state);
		GridView theme_talkbgset_gridview = (GridView) findViewById(R.id.theme_talkbgset_gridview);
		mTalkbgAdapter = new MainBaseAdapter(this, R.layout.theme_list_item, getViewIds(), mTalkbgList);
		theme_talkbgset_gridview.setAdapter(mTalkbgAdapter);
		theme_talkbgset_gridview.setOnItemClickListener(this);

	}

	private int isSelect(int temp, int state) {
		return (temp == state ? R.drawable.themeset_selected : R.drawable.staff_status_default);
	}

	/**
	 * Probes drawables named theme_talkbag0_thumbnail, theme_talkbag1_thumbnail and so on until
	 * getIdentifier returns 0. The numbering must therefore be contiguous from 0, since a gap ends
	 * the list. Because only consecutive hits are added, a row's position equals its thumbnail
	 * number.
	 */
	private List<Map<String, Object>> getData(int state) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		int img_id = 1;
		int i = 0;
		while (img_id != 0) {
			img_id = getResources().getIdentifier("theme_talkbag" + i + "_thumbnail", "drawable", getPackageName());
			if (img_id != 0) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("theme_bg", img_id);
				map.put("img", isSelect(i, state));
				list.add(map);
			}
			i++;
		}

		return list;
	}

	/**
	 * Ids of the selection marker and background views in theme_list_item, handed to the adapter
	 * together with the rows.
	 */
	private List<Integer> getViewIds() {
		List<Integer> viewIds = new ArrayList<Integer>();
		viewIds.add(R.id.theme_list_select);
		viewIds.add(R.id.theme_list_bg);
		return viewIds;
	}

	private void setTitle() {
		// This activity is passed as the click listener, which is how the title bar's left_button
		// reaches onClick and finishes.
		new UpdateUI().setTitleBar(this, R.drawable.titlebar_button_background2, getString(R.string.talk_titlebar__button), getString(R.string.theme_talkbagset),
				null, this, null);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			break;
		case R.id.theme_talkbgset_takepictures:
			ImageCapture();
			break;
		case R.id.theme_talkbgset_photoalbum:
			// Opens any openable image picker; the result arrives as request 0.
			Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
			mIntent.addCategory(Intent.CATEGORY_OPENABLE);
			mIntent.setType("image/*");
			startActivityForResult(mIntent, 0);
			break;
		}
	}

	public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {

		// Grid position is stored as the state; it equals the thumbnail index because getData adds
		// rows in index order.
		saveState("theme_talkbagset", "" + position);
		
		// All markers are reset first so that only the tapped row ends up marked.
		replaceImg(mTalkbgList);
		mTalkbgList.get(position).put("img", R.drawable.themeset_selected);
		mTalkbgset_photoalbum_frame.setVisibility(View.GONE);
		mHandler.sendEmptyMessage(1);

	}

	private void replaceImg(List<Map<String, Object>> list) {
		for (Map<String, Object> map : list) {
			map.put("img", R.drawable.staff_status_default);
		}
	}

	private void saveState(String key, String value) {
		SharedPreferences sharedPreferences = getSharedPreferences("im", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// The key is suffixed with the current user id, so each user keeps a separate setting;
		// commit writes synchronously.
		editor.putString(key + "_" + Constants.currentUserid, value);
		editor.commit();
	}

	private String getState(String key) {
		SharedPreferences sharedPreferences = getSharedPreferences("im", Context.MODE_PRIVATE);
		// Defaults to "0", the first built-in background, when nothing has been saved for this
		// user.
		return sharedPreferences.getString(key + "_" + Constants.currentUserid, "0");
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mTalkbgAdapter.mDataList = mTalkbgList;
				mTalkbgAdapter.notifyDataSetChanged();
				break;
			case 4:
				String str = (String) msg.obj;
				int flag = Integer.parseInt(Util.getReason(str));
				DialogUtil.showForceQuitDialog(TalkbgsetActivity.this, flag);
				break;
			}
		}
	};

	/**
	 * 功能：监听各类线程状态的处理,并通过Handler发送处理结果
	 */
	public void onCallback(Object content, boolean success, int callid) {
		// mHandler is null after onDestroy, so callbacks arriving later are ignored.
		if (mHandler != null) {
			MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
			switch (callid) {
			// Session teardown (client close, logout, auto-login cleared, main tab unregistered)
			// runs before the dialog is posted to the UI thread.
			case 1023:// 被踢下线
				if (mainTabActivity != null)
					mainTabActivity.mNetRequest = false;
				mEmployeeService.clientClose();
				mEmployeeService.logout();
				mEmployeeService.deleteAutoLogin(this);// 清空自动登录信息
				ActivityManagerUtil.remove("MainTabActivity");
				Message msg = new Message();
				msg.what = 4;
				msg.obj = content;
				mHandler.sendMessage(msg);
				break;
			}
		}
	}

	// 拍照
	private void ImageCapture() {
		// Same fixed path that getFilePath builds. Any old file is deleted so a failed capture
		// cannot leave a stale image to crop.
		mFilePath = Environment.getExternalStorageDirectory() + "/GardevikIM/" + Constants.currentUserid + "/theme_talkbag/talk_bg.jpeg";
		File file = new File(mFilePath);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		if (file.exists()) {
			file.delete();
		}
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mFilePath)));
		startActivityForResult(cameraIntent, 1);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 相册
		if (requestCode == 0 && data != null) {

			Uri originalUri = data.getData(); // 获得图片的uri
			String[] proj = { MediaStore.Images.Media.DATA };

			Cursor cursor = null;
			// 获得图片的uri对应讯息游标
			if (originalUri != null && originalUri.toString().startsWith("content:/")) {
				cursor = managedQuery(originalUri, proj, null, null, null);
				if (cursor != null) {
					try {
						// 将光标移致开头，获得相应数据
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String path = cursor.getString(column_index);
						if (originalUri != null && path != null) {
							File file = new File(path);
						}
						// 若没找到图片
						else if (originalUri != null && path == null) {
							Bitmap bitMap = null;
							try {
								bitMap = MediaStore.Images.Media.getBitmap(getContentResolver(), originalUri);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							File file = UpdateUI.saveAlumeBitmap(bitMap);
							path = file.getPath();
						}
						// 截取最后的文件类型后缀，判断是否为支持的图片格式
						if (path != null && path.indexOf(".") != -1
								&& ("jpg".equals(path.substring(path.lastIndexOf(".") + 1)) || "jpeg".equals(path.substring(path.lastIndexOf(".") + 1))
									|| "png".equals(path.substring(path.lastIndexOf(".") + 1)) || "bmp".equals(path.substring(path.lastIndexOf(".") + 1)) || "gif"
									.equals(path.substring(path.lastIndexOf(".") + 1)))) {
							// The image is copied into talk_bg.jpeg. PhotoActivity is started only
							// when the copy returned a path.
							mFilePath = copyImage(path);
							Intent intent = new Intent(TalkbgsetActivity.this, PhotoActivity.class);
							intent.putExtra("filePath", mFilePath);
							intent.putExtra("type", "theme_talkbagset");
							if (mFilePath != null) {
								startActivityForResult(intent, 22);
							}
						} else {
							DialogUtil.showToast(TalkbgsetActivity.this, getString(R.string.noSupportFile));
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} else if (originalUri != null && originalUri.toString().startsWith("file://") && originalUri.getPath() != null) {
				String path = originalUri.getPath();
				if (path != null && path.indexOf(".") != -1
						&& ("jpg".equals(path.substring(path.lastIndexOf(".") + 1)) || "jpeg".equals(path.substring(path.lastIndexOf(".") + 1))
								|| "png".equals(path.substring(path.lastIndexOf(".") + 1)) || "bmp".equals(path.substring(path.lastIndexOf(".") + 1)) || "gif".equals(path
								.substring(path.lastIndexOf(".") + 1)))) {
					mFilePath = copyImage(path);
					Intent intent = new Intent(TalkbgsetActivity.this, PhotoActivity.class);
					intent.putExtra("filePath", mFilePath);
					intent.putExtra("type", "theme_talkbagset");
					if (mFilePath != null) {
						startActivityForResult(intent, 22);
					}
				} else {
					DialogUtil.showToast(TalkbgsetActivity.this, getString(R.string.noSupportFile));
				}
			}
		} else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// Camera success with a target file leads to the crop step, which writes back to the
			// same file.
			if (mFilePath != null && !mFilePath.equals("")) {
				startPhotoZoom(Uri.fromFile(new File(mFilePath)));
			}
		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			// The crop wrote into mFilePath. It is decoded and re-saved as JPEG, and the path
			// becomes the state.
			Bitmap bmp = BitmapFactory.decodeFile(mFilePath);
			if (bmp != null) {
				saveTalkbg(bmp, mFilePath);
				saveState("theme_talkbagset", mFilePath);
				replaceImg(mTalkbgList);
				mHandler.sendEmptyMessage(1);
			}
		} else if (requestCode == 22 && data != null) {// PhotoActivity返回
			String filePath = data.getStringExtra("filePath");
			if (filePath != null) {
				boolean success = saveTalkbg(zoomTalkbg(filePath), filePath);
				if (success) {
					saveState("theme_talkbagset", filePath);
					replaceImg(mTalkbgList);
					mTalkbgset_photoalbum_img.setBackgroundDrawable(getTalkbgDrawable(filePath));
					mTalkbgset_photoalbum_frame.setVisibility(View.VISIBLE);
					mHandler.sendEmptyMessage(1);
				}
			}
		}
	}

	private Drawable getTalkbgDrawable(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving the memory for a
		// full-screen background.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return new BitmapDrawable(BitmapFactory.decodeFile(filePath, options));
	}

	/**
	 * Width and height are scaled independently, so the aspect ratio is not kept. Example: a
	 * 720x1280 screen gives a 720x1200 target. A 1000x2000 image then scales by 0.72 and 0.6 and
	 * becomes 720x1200.
	 */
	private Bitmap zoomTalkbg(String filePath) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int displayWidth = dm.widthPixels;
		int displayHeight = dm.heightPixels - 80;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		Bitmap oldBitmap = UpdateUI.getBitmapOptions(TalkbgsetActivity.this, filePath);// 原图
		int bmWidth = oldBitmap.getWidth();
		int bmHeight = oldBitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) displayWidth / bmWidth);
		float scaleHeight = ((float) displayHeight / bmHeight);
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(oldBitmap, 0, 0, bmWidth, bmHeight, matrix, true);
		return newbmp;
	}

	/**
	 * Requests a crop whose aspect ratio and output size equal the screen's pixel dimensions,
	 * written back to the input URI rather than returned as data.
	 */
	private void startPhotoZoom(Uri uri) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("noFaceDetection", true);// no face detection
		intent.putExtra("aspectX", dm.widthPixels);// 输出是X方向的比例
		intent.putExtra("aspectY", dm.heightPixels);
		intent.putExtra("outputX", dm.widthPixels);// 输出X方向的像素
		intent.putExtra("outputY", dm.heightPixels);
		intent.putExtra("outputFormat", "jpeg");
		// The cropped image is written to the given file, which request 2 reads.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, 2);
	}

	// 复制图片
	private String copyImage(String srcFilepath) {
		FileOutputStream out;
		String filePath = null;
		try {
			filePath = getFilePath();
			out = new FileOutputStream(filePath);
			try {
				FileInputStream in = new FileInputStream(srcFilepath);
				// Copies in 1024-byte chunks until read returns -1 at end of file.
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				out.close();
				// On a read or write failure null is returned after the catch, since the copy
				// may be incomplete.
				return filePath;
			} catch (IOException e) {
				e.printStackTrace();
				filePath = null;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			filePath = null;
		}
		return filePath;
	}

	/**
	 * Creates the per-user theme_talkbag directory if it is missing and returns the same fixed
	 * path ImageCapture uses.
	 */
	public String getFilePath() {
		String path = Environment.getExternalStorageDirectory() + "/GardevikIM/" + Constants.currentUserid + "/theme_talkbag/talk_bg.jpeg";
		File f = new File(path);
		if (!f.getParentFile().exists()) {
			f.getParentFile().mkdirs();
		}
		return path;
	}

	/**
	 * Replaces any existing file with a quality-100 JPEG. Returns false only when an exception is
	 * thrown, for example when the file cannot be opened or the bitmap is null.
	 */
	public boolean saveTalkbg(Bitmap bitmap, String path) {
		try {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream out = new FileOutputStream(file);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				out.flush();
				out.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	protected void onDestroy() {
		// Nulled first so that onCallback stops posting messages. The page name, the registry
		// entry and the adapter resources are then released.
		mHandler = null;
		ActivityManagerUtil.remove("TalkbgsetActivity");
		Constants.currentPage = "ThemesetActivity";
		if (mTalkbgList != null) {
			mTalkbgList.clear();
			mTalkbgList = null;
		}
		if (mTalkbgAdapter != null) {
			mTalkbgAdapter.onDestroy();
			mTalkbgAdapter = null;
		}
		mFilePath = null;
		mTalkbgset_photoalbum_frame = null;
		mTalkbgset_photoalbum_img = null;
		super.onDestroy();
	}

}
