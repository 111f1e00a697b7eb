/*
 * Loads a TalkActivity's chat messages off the main thread and then refreshes its list.
 * onPreExecute shows a progress dialog, doInBackground replaces the adapter's data with
 * getData(1016), and onPostExecute dismisses the dialog, rebinds the adapter, scrolls to the last
 * row and posts message 65 one second later. If voice reminders are on and the newest row is an
 * unplayed voice message, it plays the local file through message 22, or starts DownloadService
 * when the file is empty or missing.
 */
package com.gardevik.im.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.DownloadService;
import com.gardevik.im.util.ProgressUtil;
import com.socks.library.KLog;

import java.io.File;

/**
 * 异步任务加载聊天消息
 * 
 */
class TalkAsyncTask extends AsyncTask<String, Void, String> {
	/**
	 * Held until onPostExecute finishes the refresh branch, which then sets it to null.
	 */
	private TalkActivity mTalkActivity;

	public TalkAsyncTask(TalkActivity mTalkActivity) {
		this.mTalkActivity = mTalkActivity;
	}

	@Override
	protected String doInBackground(String... params) {
		KLog.e("doInBackground获取数据");
		// Runs on the background thread. The adapter is not notified until onPostExecute.
		mTalkActivity.mBaseAdapter.mDataList = mTalkActivity
				.getData(1016);
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		ProgressUtil.dismissProgressDialog();

		if (mTalkActivity != null && mTalkActivity.mBaseAdapter != null) {
			mTalkActivity.mBaseAdapter.notifyDataSetChanged();
			mTalkActivity.mTalk_listView
					.setAdapter(mTalkActivity.mBaseAdapter);// 设置适配器
			// 滚动至最后一条
			mTalkActivity.mTalk_listView
					.setSelection(mTalkActivity.mBaseAdapter.mDataList.size() - 1);
			Message msg = new Message();
			msg.what = 65;
			mTalkActivity.mHandler.sendMessageDelayed(msg, 1000);

			// The voice path is taken only when remind_voice is on, the list isn't empty, and the
			// last row has newvoice equal to 0 and content containing "[eksound]".
			if (mTalkActivity.getState(mTalkActivity,
					"remind_voice")
					&& mTalkActivity.mBaseAdapter.mDataList.size() > 0
					&& (mTalkActivity.mBaseAdapter.mDataList.get(mTalkActivity.mBaseAdapter.mDataList
							.size() - 1).get("newvoice") != null && Integer.parseInt(mTalkActivity.mBaseAdapter.mDataList
							.get(mTalkActivity.mBaseAdapter.mDataList.size() - 1)
							.get("newvoice").toString()) == 0)
					&& mTalkActivity.mBaseAdapter.mDataList
							.get(mTalkActivity.mBaseAdapter.mDataList.size() - 1)
							.get("content").toString().indexOf("[eksound]") != -1) {

				String filepath = mTalkActivity.mBaseAdapter.mDataList
						.get(mTalkActivity.mBaseAdapter.mDataList.size() - 1)
						.get("filepath").toString();
				// File.length() returns 0 for a missing file, so both a missing file and an empty
				// file lead to a new download.
				if (new File(filepath).length() > 0) {
					// The row is marked with newvoice 8, its file state is stored as 1 through
					// mTalkService, and its index goes into temp before message 22 carries the
					// path to play.
					mTalkActivity.mBaseAdapter.mDataList
							.get(mTalkActivity.mBaseAdapter.mDataList.size() - 1)
							.put("newvoice", 8);

					// 更新本地fileid语音文件为已读
					mTalkActivity.mTalkService
							.updataFileState(
									mTalkActivity.mPlatId,
									Integer.parseInt(mTalkActivity.mBaseAdapter.mDataList
											.get(mTalkActivity.mBaseAdapter.mDataList
													.size() - 1).get("fileid").toString()),
									1);
					// 播放语音消息
					Message voicemsg = new Message();
					voicemsg.what = 22;
					mTalkActivity.temp = mTalkActivity.mBaseAdapter.mDataList
							.size() - 1;
					voicemsg.obj = filepath;
					mTalkActivity.mHandler.sendMessage(voicemsg);
				} else {// 重新下载语音
					Intent intent = new Intent(mTalkActivity,
							DownloadService.class);
					intent.putExtra(
							"FileID",
							Integer.parseInt(mTalkActivity.mBaseAdapter.mDataList
									.get(mTalkActivity.mBaseAdapter.mDataList
											.size() - 1).get("fileid").toString()));
					intent.putExtra("ViewGuid",
							mTalkActivity.mBaseAdapter.mDataList
									.get(mTalkActivity.mBaseAdapter.mDataList.size() - 1)
									.get("viewguid").toString());
					intent.putExtra("EditGuid",
							mTalkActivity.mBaseAdapter.mDataList
									.get(mTalkActivity.mBaseAdapter.mDataList.size() - 1)
									.get("editguid").toString());
					intent.putExtra("Del", 1);
					intent.putExtra("filepath",
							mTalkActivity.mBaseAdapter.mDataList
									.get(mTalkActivity.mBaseAdapter.mDataList.size() - 1)
									.get("filepath").toString());
					intent.putExtra("position",
							mTalkActivity.mBaseAdapter.mDataList.size() - 1);
					intent.putExtra("type", "other");
					boolean isoneself = Boolean
							.parseBoolean(mTalkActivity.mBaseAdapter.mDataList
									.get(mTalkActivity.mBaseAdapter.mDataList.size() - 1)
									.get("isoneself").toString());
					// For your own message the current user's platform id is sent; otherwise the
					// chat partner's mPlatId is sent.
					if (isoneself) {
						intent.putExtra("platid", Constants.currentPlatid);
					} else {
						intent.putExtra("platid", mTalkActivity.mPlatId);
					}
					mTalkActivity.startService(intent);
				}
			}
			mTalkActivity = null;
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		ProgressUtil.showProgressDialog(mTalkActivity,
				mTalkActivity.getString(R.string.group_dialog_wait));
		super.onPreExecute();
	}
}
