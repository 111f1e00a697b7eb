/*
 * A background task that walks the given files and folders and shows, in a ListView through
 * MainBaseAdapter, the files with one of ten document extensions. onPreExecute shows a progress
 * dialog. doInBackground fills the caller's mDataList through recursive getFilesData.
 * onPostExecute dismisses the dialog, sets the adapter, and then nulls every field so the finished
 * task holds no activity or view.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.ListView;

import com.gardevik.im.adapter.MainBaseAdapter;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FileExListAsyncTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
	private Activity mActivity; // 主界面的this
	public List<Map<String, Object>> mDataList;
	public MainBaseAdapter mBaseAdapter;
	private File[] files;
	private ListView listview;

	public FileExListAsyncTask(Activity mActivity, ListView listview, File[] files, List<Map<String, Object>> mDataList) {
		this.mActivity = mActivity;
		this.files = files;
		this.listview = listview;
		// The list is filled in place from the background thread, so the caller's list changes
		// while the task runs.
		this.mDataList = mDataList;
	}

	@Override
	protected List<Map<String, Object>> doInBackground(String... arg0) {
		getFilesData(files);
		// Returns the list passed to the constructor, so the result is null only if that list was
		// null.
		return mDataList;
	}

	protected void onPostExecute(List<Map<String, Object>> result) {
		// 关闭loading对话框
		ProgressUtil.dismissProgressDialog();
		// A null result shows the nosendfile dialog; an empty list still gets an adapter with no
		// rows.
		if (result == null) {
			DialogUtil.showDialog(mActivity, mActivity.getString(R.string.nosendfile), mActivity.getString(R.string.login_dialogbutton));
		} else {
			mBaseAdapter = new MainBaseAdapter(mActivity, R.layout.file_list_item, getViewIds(), mDataList);
			listview.setAdapter(mBaseAdapter);
		}
		// Cleared so the finished task no longer keeps the activity, list view or rows reachable.
		mDataList = null;
		mActivity = null;
		files = null;
		listview = null;
		mBaseAdapter = null;
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		// 显示Loading对话框
		ProgressUtil.showProgressDialog(mActivity, mActivity.getString(R.string.group_dialog_wait));
		super.onPreExecute();
	}

	public void getFilesData(File[] files) {
		// Each accepted extension sets headimg before it is used, so a value from an earlier file
		// never carries over. Nested folders recurse with their own variable.
		int headimg = 0;
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					getFilesData(file.listFiles());
				} else {
					HashMap<String, Object> map = new HashMap<String, Object>();
					String fileName = file.getName();
					// Text after the last dot, lowercased; a name with no dot yields the whole
					// name and is skipped unless it equals one of the ten extensions.
					String fileEndName = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
					if (fileEndName.equals("doc") || fileEndName.equals("docx") || fileEndName.equals("xls") 
							|| fileEndName.equals("xlsx") || fileEndName.equals("ppt") || fileEndName.equals("pptx") 
							|| fileEndName.equals("txt") || fileEndName.equals("pdf") || fileEndName.equals("rtf")|| fileEndName.equals("log") ) {
						if (fileEndName.equals("doc") || fileEndName.equals("docx")) {
							headimg = R.drawable.filetype_word;
						} else if (fileEndName.equals("xls") || fileEndName.equals("xlsx")) {
							headimg = R.drawable.filetype_excel;
						} else if(fileEndName.equals("ppt") || fileEndName.equals("pptx")){
							headimg = R.drawable.filetype_ppt;
						}else {							
							if (fileEndName.equals("pdf")){
								headimg = R.drawable.filetype_pdf;
							}else {
								if (fileEndName.equals("txt")){
									headimg = R.drawable.filetype_txt;
								}else {
									if (fileEndName.equals("rtf")){
										headimg = R.drawable.filetype_rtf;
									}else {										
										if (fileEndName.equals("log")){
											headimg = R.drawable.filetype_log;
										}
									}
								}
							}
						}
						map.put("headimg", headimg);
						map.put("sendname", file.getName());
						map.put("content", Util.convertFileSize(file.length()));
						map.put("talkdate", getFileTime(file.lastModified()));
						map.put("officepath", file.getPath());
						mDataList.add(map);
					}
				}
			}
		}
	}

	/**
	 * yyyy-MM-dd HH:mm:ss in the default time zone; a fresh formatter per call means no instance
	 * is shared between threads.
	 */
	private String getFileTime(long fileTime) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = dateFormat.format(new java.util.Date(fileTime));
		return time;
	}

	private List<Integer> getViewIds() {
		// getViewIds 方法 --- 对应对象 --- 自存的holder 有什么就填啥
		List<Integer> viewIds = new ArrayList<Integer>();
		// Four file_list_item view ids given to MainBaseAdapter in this order.
		viewIds.add(R.id.file_list_textView_content);// 文件大小
		viewIds.add(R.id.file_list_imageView);// 文件图片
		viewIds.add(R.id.file_list_textView_date);// 文件日期
		viewIds.add(R.id.file_list_textView_title);// 文件名称
		return viewIds;
	}
}
