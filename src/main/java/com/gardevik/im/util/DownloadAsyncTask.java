/*
 * Fetches a user's avatar from the URL passed to execute and pulls Base64 image text out of a
 * <pic> element in the reply. It then saves the decoded image and opens the photo screen.
 * onPreExecute and onPostExecute run on the main thread around doInBackground, so the progress
 * dialog opens before the fetch and closes after it. A null path stands for any failure.
 */
package com.gardevik.im.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.gardevik.im.service.AsyncImageLoader;
import com.gardevik.im.view.PhotoActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 下载人员的大头像（人员基础数据服务返回 &lt;pic&gt; 中的 Base64 图片），保存后打开看图界面
 */
public class DownloadAsyncTask extends AsyncTask<String, Void, String> {

	private final Activity mActivity;
	private final String mUserId;

	public DownloadAsyncTask(Activity activity, String userId) {
		this.mActivity = activity;
		this.mUserId = userId;
	}

	@Override
	protected void onPreExecute() {
		ProgressUtil.showProgressDialog(mActivity, "正在下载头像…");
	}

	@Override
	protected String doInBackground(String... params) {
		String answer = Util.httpGet(params[0]);
		if (answer == null) {
			return null;
		}
		try {
			// DOTALL lets the content span lines, and the non-greedy group stops at the first
			// </pic>. An optional CDATA wrapper is kept outside the group.
			Matcher m = Pattern.compile("<pic>\\s*(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?\\s*</pic>", Pattern.DOTALL)
					.matcher(answer);
			if (!m.find() || m.group(1).trim().length() == 0) {
				return null;
			}
			String imageBase = m.group(1).trim();
			String path = new AsyncImageLoader().downloadUserImage(Base64.decode(imageBase, 0, imageBase.length()),
					mUserId);
			// The preference file and the key are both the user id followed by user_image.
			SharedPreferences sp = mActivity.getSharedPreferences(mUserId + "user_image", 0);
			// commit writes synchronously, which is acceptable here because this runs off the main
			// thread.
			sp.edit().putString(mUserId + "user_image", path).commit();
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String path) {
		ProgressUtil.dismissProgressDialog();
		if (path == null) {
			Toast.makeText(mActivity, "头像下载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(mActivity, PhotoActivity.class);
		intent.putExtra("filePath", path);
		intent.putExtra("type", "lookOrEdit_img");
		mActivity.startActivity(intent);
	}
}
