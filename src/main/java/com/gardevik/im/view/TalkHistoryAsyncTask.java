/*
 * Loads talk history data off the UI thread for the activity passed to the constructor.
 * onPreExecute shows a progress dialog. doInBackground stores the result of getData() in the
 * adapter's data list. onPostExecute dismisses the dialog, rebinds the list and scrolls to the
 * last row.
 */
package com.gardevik.im.view;

import android.os.AsyncTask;

import com.gardevik.im.util.ProgressUtil;

/**
 * 类名：TalkHistoryAsyncTask.java
 * 功能：TalkHistory异步加载类
 */
class TalkHistoryAsyncTask extends AsyncTask<String, Void, String> {

    private TalkHistoryActivity mTalkHistoryActivity;

    public TalkHistoryAsyncTask(TalkHistoryActivity talkHistoryActivity) {
        this.mTalkHistoryActivity = talkHistoryActivity;
    }

    protected String doInBackground(String... params) {
        // The list is assigned here, but the adapter is only notified later, in onPostExecute on
        // the UI thread.
        mTalkHistoryActivity.mBaseAdapter.mDataList = mTalkHistoryActivity.getData();
        return null;
    }

    protected void onPostExecute(String result) {
        ProgressUtil.dismissProgressDialog();
        if (mTalkHistoryActivity != null && mTalkHistoryActivity.mBaseAdapter != null) {
            mTalkHistoryActivity.mBaseAdapter.notifyDataSetChanged();
            mTalkHistoryActivity.mTalkhistory_listView.setAdapter(mTalkHistoryActivity.mBaseAdapter);
            // Scrolls to the newest entry, the last index of the loaded list.
            mTalkHistoryActivity.mTalkhistory_listView.setSelection(mTalkHistoryActivity.mBaseAdapter.mDataList.size() - 1);
            // Dropping the reference means a second onPostExecute call skips the UI update.
            mTalkHistoryActivity = null;
        }
        super.onPostExecute(result);
    }

    protected void onPreExecute() {
        ProgressUtil.showProgressDialog(mTalkHistoryActivity, mTalkHistoryActivity.getString(R.string.group_dialog_wait));
        super.onPreExecute();
    }

}
