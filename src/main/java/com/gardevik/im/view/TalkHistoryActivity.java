/*
 * Shows one conversation's stored messages twenty at a time and lets the user page, delete, copy,
 * play voice clips, view images, open files and start or retry transfers. getData turns the
 * current window (start, endLen) of TalkService rows into maps that talkAdapter renders. Taps and
 * popups edit those maps and start DownloadService or UploadService. The services' broadcasts and
 * the network callbacks arriving through onCallback become messages for mHandler, which updates
 * row maps and progress bars by list position. The per-position view arrays, the paging fields and
 * the group id lists in Constants are shared by all of these paths.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardevik.im.adapter.talkAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Employee;
import com.gardevik.im.bean.GroupBean;
import com.gardevik.im.bean.GroupEvent;
import com.gardevik.im.bean.TalkHistory;
import com.gardevik.im.service.BroadcaseService;
import com.gardevik.im.service.DownloadService;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.GroupService;
import com.gardevik.im.service.OnClickListeners;
import com.gardevik.im.service.SystemMessageService;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.service.UploadService;
import com.gardevik.im.target26.ReceiverUtils;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.RecorderUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;
import com.gardevik.im.util.XmlUtil;
import com.gardevik.im.widget.SelectTalkPopupWindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天历史
 */
public class TalkHistoryActivity extends Activity implements View.OnClickListener,ThreadCallback{
	/**
	 * Paging state: page is the zero-based page shown and pageNumber the total, both derived from
	 * mCount with 20 rows per page. For 45 rows, pageNumber = 45/20+1 = 3, and opening on the last
	 * page gives page 2.
	 */
	private long page = 0;
	private long pageNumber = 0;
	/**
	 * start is the first row offset (page*20) and endLen the row limit passed to
	 * getTalkHistoryScrollData. endLen is cut to mCount when fewer than 20 rows exist, so 7 rows
	 * give start 0 and endLen 7.
	 */
	private long start = 0;
	private long endLen = 0;
	
	private LinearLayout talkhistory_layout;
	private LinearLayout mTalkhistory_firstpage;
	private LinearLayout mTalkhistory_uppage;
	private LinearLayout mTalkhistory_nextpage;
	private LinearLayout mTalkhistory_lastpage;
	private LinearLayout mTalkhistory_delete;
	
	/**
	 * Row data lives in mBaseAdapter.mDataList, one map per message, with keys such as id,
	 * fileState, failure, bar, bar_size, newvoice and newfile. Handler cases and click callbacks
	 * edit these maps in place and then notify the adapter.
	 */
	public talkAdapter mBaseAdapter;
	/**
	 * Row index of the voice clip that message 22 plays. Case 2 sets it just before posting that
	 * message, because the message itself carries only the file path.
	 */
	private int temp = 0;
	private ProgressBroadCasta mProgressBroadCasta;
	private String mName;
	public int mPlatId;
	public int mEmployee_id;
	public TalkService mTalkService;
	private SystemMessageService mSystemMessageService;
	private BroadcaseService mBroadcaseService;
	private long mCount;
	private EmployeeService mEmployeeService;
	public ListView mTalkhistory_listView;
	/**
	 * These per-row arrays are indexed by list position and get 200 slots in onCreate. A slot is
	 * filled only when the user taps that row, so handler cases test the progress bar for null
	 * before using it.
	 */
	public ImageView[] mTalk_list_imageviews;
	public ImageView[] mTalk_list_voiceanims;
	public ProgressBar[] mProgressBars;
	/**
	 * Holds the total size reported by the Start broadcast, so each Progress message can set the
	 * bar's maximum again before setting its progress.
	 */
	public int[] mProgressBarMaxs;
	private int mConversation_id;
	/**
	 * Time of the last row that showed a date header. Rows within 180000 ms (three minutes) of it
	 * hide their date. getData resets it to 0, so the first row of each page always shows its
	 * date.
	 */
	private long mLastTime = 0;
	private SelectTalkPopupWindow menuWindow;
	/**
	 * Confirm dialog opened by showDialogs; its button listeners dismiss it through this field.
	 */
	private Dialog mDialog;
	/**
	 * Gate for ProgressBroadCasta: while it is false, transfer broadcasts are ignored. It is
	 * cleared on the back key, on title-bar exit and in onDestroy, and set again when openFile
	 * fails.
	 */
	private boolean isRun;
	private GroupService mGroupService;
	/**
	 * Conversation kind from the intent. 0 is a one-to-one chat; -3 and -5 select the group send
	 * calls and the member lookups used below.
	 */
	public int mGrouptype; 
	/**
	 * -1 blocks re-uploading when mGrouptype is non-zero (see showDialogs). Group event 1037 sets
	 * it to -1 or 0.
	 */
	private int mMembertype;
	
	/**
	 * Single entry point for UI changes. Cases 0-3 come from ProgressBroadCasta with the row
	 * position in arg2: 0 is start (total size in arg1), 1 is progress (bytes so far), 2 is done
	 * (type in arg1) and 3 is failure (text in obj). Cases 4, 1016, 1027, 1008 and 1037 come from
	 * onCallback. Cases 5, 9 and 22 are posted by this class itself.
	 */
	public Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 0:
					// The receiver has already checked that arg2 lies inside the arrays and the
					// list; the null test on the bar covers rows that were never tapped. Starting
					// a transfer zeroes the row's bar state and stores the total both in the bar
					// and in mProgressBarMaxs.
					if (mBaseAdapter!=null&&mBaseAdapter.mDataList!=null&&mProgressBars[msg.arg2]!=null&&mBaseAdapter.mDataList.get(msg.arg2)!=null) {
						mProgressBars[msg.arg2].setProgress(0);
						mProgressBars[msg.arg2].setVisibility(View.VISIBLE);
						mBaseAdapter.mDataList.get(msg.arg2).put("bar", 0);
						mBaseAdapter.mDataList.get(msg.arg2).put("bar_size", 0);
						mProgressBars[msg.arg2].setMax(msg.arg1);
						mProgressBarMaxs[msg.arg2] = msg.arg1;
					}
					break;
				case 1:
					if (mBaseAdapter!=null&&mBaseAdapter.mDataList!=null&&mProgressBars[msg.arg2]!=null&&mBaseAdapter.mDataList.get(msg.arg2)!=null) {
						Log.v("@@@@@@@@@@@@@@@@@@@@@","===========talkHistory===1====="+msg.arg2);
						mBaseAdapter.mDataList.get(msg.arg2).put("bar_size", msg.arg1);
						mProgressBars[msg.arg2].setMax(mProgressBarMaxs[msg.arg2]);
						mProgressBars[msg.arg2].setProgress(msg.arg1);
						// Each progress tick records bar_size in the row map and invalidates the
						// list, so the adapter redraws rows from the map values.
						mBaseAdapter.notifyDataSetInvalidated();
					}
					break;
				case 2:
					//更新进度条，如果接收图片则显示图片
					if (mBaseAdapter!=null&&mBaseAdapter.mDataList!=null&&mProgressBars[msg.arg2]!=null&&mBaseAdapter.mDataList.get(msg.arg2)!=null) {
						// Built by the receiver. For type 6000 it carries only the local file
						// path; for 6001 it also carries content markers, file id, guids, size and
						// original name.
						TalkHistory talkHistory = (TalkHistory) msg.obj;
						mProgressBars[msg.arg2].setVisibility(View.GONE);
						// A finished transfer hides the bar and sets cancelsend to 8, whatever its
						// type.
						mBaseAdapter.mDataList.get(msg.arg2).put("cancelsend", 8);	
						// The receiver pairs type 6000 with the download_failure texts and 6001
						// with the upload_failure texts; the 6001 branch below forwards the
						// uploaded file as a message. The extension test here is case-sensitive
						// and uses the text after the last dot, so photo.JPG does not enter this
						// image branch.
						if (msg.arg1 == 6000) {
							if ("jpg".equals(talkHistory.getFilePath().substring(talkHistory.getFilePath().lastIndexOf(".") + 1))) {
								if (mTalk_list_imageviews[msg.arg2] != null) {
									// Marks the file as fetched in storage, decodes a rounded
									// bitmap from it and caches that bitmap in the row map, so
									// later redraws reuse it.
									mTalkService.updataFileState(mPlatId,Integer.parseInt(mBaseAdapter.mDataList.get(msg.arg2).get("fileid").toString()),1);
									Bitmap bm = UpdateUI.getRoundedCornerBitmap(UpdateUI.getBitmapOptions(TalkHistoryActivity.this, talkHistory.getFilePath()));
									mBaseAdapter.mDataList.get(msg.arg2).put("scaleBitmap", bm);
									mTalk_list_imageviews[msg.arg2].setBackgroundDrawable(new BitmapDrawable(bm));
									mTalk_list_imageviews[msg.arg2].setScaleType(ImageView.ScaleType.MATRIX);
									mBaseAdapter.mDataList.get(msg.arg2).put("fileState", 1);
								}
							} 
							mBaseAdapter.mDataList.get(msg.arg2).put("failure", 4);
							mBaseAdapter.mDataList.get(msg.arg2).put("bar", 8);
							mBaseAdapter.mDataList.get(msg.arg2).put("bar_size", 0);
							Message message = new Message();
							message.what = 22;
							temp = msg.arg2;
							// Voice clips auto-play only when the remind_voice preference for the
							// current user is on (getState, default false). Playback is deferred
							// to message 22, after the row has been marked fetched and the list
							// redrawn.
							if (getState(TalkHistoryActivity.this,"remind_voice") && "amr".equals(talkHistory.getFilePath().substring(talkHistory.getFilePath().lastIndexOf(".") + 1)) && mTalk_list_imageviews[msg.arg2] != null) {
								mTalkService.updataFileState(mPlatId,Integer.parseInt(mBaseAdapter.mDataList.get(msg.arg2).get("fileid").toString()),1);
								mBaseAdapter.mDataList.get(msg.arg2).put("fileState", 1);
								mBaseAdapter.mDataList.get(msg.arg2).put("newvoice", 8);
								mBaseAdapter.notifyDataSetInvalidated();
								
								message.obj = talkHistory.getFilePath();
								mHandler.sendMessage(message);
							} else if (mBaseAdapter.mDataList.get(msg.arg2).get("content").toString().contains("[ekfile]") && new File(talkHistory.getFilePath()).length() > 0 && mTalk_list_imageviews[msg.arg2] != null) {
								// Reached for received [ekfile] rows whose local file has data.
								// The download is logged through Util.SendPackageOperateRecord,
								// and the stored state is set to 1 both through updataFileState
								// and through updataFileStateByFileId.
								String viewguid = mBaseAdapter.mDataList.get(msg.arg2).get("viewguid").toString();
								String packid = mBaseAdapter.mDataList.get(msg.arg2).get("packid").toString();
								String fileid = mBaseAdapter.mDataList.get(msg.arg2).get("fileid").toString();
								// When the conversation's platform differs from the current one,
								// the record is also sent for that platform and as a trust record.
								// The call after this block always logs for
								// Constants.currentPlatid, so a cross-platform download makes two
								// Util calls and a same-platform one makes one.
								if (mPlatId != Constants.currentPlatid) {
									String packageRecordInfo = Util.getPackageInfoOpRecord(TalkHistoryActivity.this,viewguid,packid,"",fileid,mPlatId+"",
											Constants.currentUserid,Constants.currentUsercode,Constants.currentUsername,"1","1");
									mEmployeeService.sendTrustFileOperateRecord(mPlatId,packageRecordInfo);
									Util.SendPackageOperateRecord(TalkHistoryActivity.this,viewguid,packid,"",fileid,mPlatId+"",
											Constants.currentUserid,Constants.currentUsercode,Constants.currentUsername,"1","1");
								}
								String result = Util.SendPackageOperateRecord(TalkHistoryActivity.this,viewguid,packid,"",fileid,Constants.currentPlatid+"",
										Constants.currentUserid,Constants.currentUsercode,Constants.currentUsername,"1","1");
								Log.v("@@@@@@@@@@@@@@@@@@@@@","===========DOWNLOADSERVICE ===== result ==="+result);
								mTalkService.updataFileState(mPlatId,Integer.parseInt(mBaseAdapter.mDataList.get(msg.arg2).get("fileid").toString()),1);
								mTalkService.updataFileStateByFileId(mPlatId,Integer.parseInt(mBaseAdapter.mDataList.get(msg.arg2).get("fileid").toString()),1);
								mBaseAdapter.mDataList.get(msg.arg2).put("fileState", 1);
								mBaseAdapter.mDataList.get(msg.arg2).put("newfile", 8);
								mBaseAdapter.notifyDataSetInvalidated();
							} else {
								mBaseAdapter.notifyDataSetInvalidated();
							}
						} else if (msg.arg1 == 6001) {
							// Upload done: the stored state is updated by row id, because a row
							// awaiting upload has file id 0 (see getData). The row is then shown
							// as sent.
							mTalkService.updataFileStateById(Integer.parseInt(mBaseAdapter.mDataList.get(msg.arg2).get("id").toString()),1);
							mBaseAdapter.mDataList.get(msg.arg2).put("failure", 4);
							mBaseAdapter.mDataList.get(msg.arg2).put("fileState", 1);
							mBaseAdapter.mDataList.get(msg.arg2).put("bar", 8);
							mBaseAdapter.mDataList.get(msg.arg2).put("bar_size", 0);
							mBaseAdapter.notifyDataSetInvalidated();
							
							// type is the message kind sent with the file: 11 for [ekfile]
							// content, 1 for image extensions, 2 for amr, and 0 for any other
							// extension. duration stays 0 on every path.
							int type = 0;
							int duration = 0;
							String filecontent = mBaseAdapter.mDataList.get(msg.arg2).get("content").toString();
							if (filecontent.contains("[ekfile]")) {
								// File uploads are registered through Util.sendFileForSOAP and
								// then announced with a text built from the topic, the name and
								// the formatted size. The break at the end of this block leaves
								// the whole switch, so the group and single-chat sends below are
								// skipped.
								type = 11;
								duration = 0;

								//发送多媒体消息
								int filesize = talkHistory.getFileSize();
								String filename = talkHistory.getName();
								
								// filedate is the current time as text. It is parsed back into a
								// Calendar and moved one month ahead to form the second date
								// passed to sendFileForSOAP.
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String filedate = sdf.format(new Date());
								Calendar c = Calendar.getInstance();
								try {
									Date date = sdf.parse(filedate);
									c.setTime(date);
									c.add(Calendar.MONTH, 1);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								
								// The topic is the file name without its last extension:
								// report.v2.pdf gives report.v2, and a name with no dot is used
								// whole.
								String filetopic = filename.lastIndexOf(".") == -1 ? filename : filename.substring(0,filename.lastIndexOf("."));
								Util.sendFileForSOAP(TalkHistoryActivity.this, talkHistory.getViewGuid(), filetopic, mPlatId+"", 
										Constants.currentUsername, Integer.parseInt(Constants.currentUserid), mPlatId+"", filesize, filedate, sdf.format(c.getTime()), 
										talkHistory.getViewGuid(), mPlatId+"",mEmployee_id, mName, filename, talkHistory.getFileId(), talkHistory.getViewGuid(), talkHistory.getEditGuid(), filesize, "");
								
								
								String fileMessage = TalkHistoryActivity.this.getString(R.string.filetopic)+filetopic+"\n    "+filename+"   "+TalkHistoryActivity.this.getString(R.string.talkfile)+"  "+intToByte(filesize);
								// The size sent here is the local file length in bytes, while the
								// text shows getFileSize() formatted by intToByte.
								mEmployeeService.sendFileOrFolderMessage(mPlatId, fileMessage, mEmployee_id, talkHistory.getFileId()+"", talkHistory.getViewGuid(), talkHistory.getEditGuid(), type, (int)new File(talkHistory.getFilePath()).length(), duration,talkHistory.getViewGuid());
								break;
							}else if ("jpg".equals(talkHistory.getFilePath().substring(talkHistory.getFilePath().lastIndexOf(".") + 1)) || "jpeg".equals(talkHistory.getFilePath().substring(talkHistory.getFilePath().lastIndexOf(".") + 1)) || "png".equals(talkHistory.getFilePath().substring(talkHistory.getFilePath().lastIndexOf(".") + 1)) || 
									"bmp".equals(talkHistory.getFilePath().substring(talkHistory.getFilePath().lastIndexOf(".") + 1)) || "gif".equals(talkHistory.getFilePath().substring(talkHistory.getFilePath().lastIndexOf(".") + 1))) {
								type = 1;
								duration = 0;
							} else if ("amr".equals(talkHistory.getFilePath().substring(talkHistory.getFilePath().lastIndexOf(".") + 1))) {
								type = 2;
							}
							
							// Group types -3 and -5 send to the recipient lists kept in
							// Constants.groupPlatids and Constants.groupUserids, which messages
							// 1027 and 1008 fill. Any other type sends to the single peer
							// mEmployee_id.
							if (mGrouptype == -3) {
								mEmployeeService.sendGroupFileMessage(listConverInt(Constants.groupPlatids),
										talkHistory.getContent(), mPlatId, mEmployee_id, listConverInt(Constants.groupUserids),
										Constants.groupUserids.size(), talkHistory.getFileId()+"", talkHistory.getViewGuid(), talkHistory.getEditGuid(), type, (int)new File(talkHistory.getFilePath()).length(), duration);
							} else if (mGrouptype == -5) {
								mEmployeeService.sendDiscuFileMsg(listConverInt(Constants.groupPlatids),
										talkHistory.getContent(), mPlatId, mEmployee_id, listConverInt(Constants.groupUserids),
										Constants.groupUserids.size(), talkHistory.getFileId()+"", talkHistory.getViewGuid(), talkHistory.getEditGuid(), type, (int)new File(talkHistory.getFilePath()).length(), duration);
							} else {
								mEmployeeService.sendFileMessage(mPlatId, talkHistory.getContent(), mEmployee_id, talkHistory.getFileId()+"", talkHistory.getViewGuid(), talkHistory.getEditGuid(), type, (int)new File(talkHistory.getFilePath()).length(), duration);
							}
						}
					}
					break;
				case 3:
					// Failure: a non-blank text is shown as a toast first. The row is reset only
					// if its bar was bound by an earlier tap.
					if (msg.obj!=null&&!msg.obj.toString().trim().equals("")) {
						DialogUtil.showToast(TalkHistoryActivity.this, msg.obj.toString());
					}
					if (mProgressBars[msg.arg2] != null) {
						mProgressBars[msg.arg2].setVisibility(View.INVISIBLE);
						mProgressBars[msg.arg2].setProgress(0);
						mBaseAdapter.mDataList.get(msg.arg2).put("fileState", 0);
						mBaseAdapter.mDataList.get(msg.arg2).put("cancelsend", 8);
						// Only the upload failure texts set failure to 0, together with the empty
						// text that comes from cancelItemUpload or from an upload broadcast
						// without a true isRun extra. failure 0 is what getData and the tap
						// handler use to offer a resend; download failures leave failure as it
						// was.
						if (msg.obj.equals(TalkHistoryActivity.this.getString(R.string.upload_failure)) || msg.obj.equals(TalkHistoryActivity.this.getString(R.string.uploadfile_failure)) || msg.obj.equals(TalkHistoryActivity.this.getString(R.string.uploadamr_failure)) || msg.obj.equals("")) {
							mBaseAdapter.mDataList.get(msg.arg2).put("failure", 0);
						}
						mBaseAdapter.mDataList.get(msg.arg2).put("bar", 8);
						mBaseAdapter.mDataList.get(msg.arg2).put("bar_size", 0);
						mBaseAdapter.notifyDataSetInvalidated();
					}
					break;
				case 4:
					// The force-quit payload goes through Util.getReason and must parse as an
					// integer flag for the dialog.
					int flag = Integer.parseInt(Util.getReason((String) msg.obj));
					DialogUtil.showForceQuitDialog(TalkHistoryActivity.this,flag);
					break;
				case 5: //刷新列表数据
					// Reloads the current page window from storage and replaces the list object
					// the adapter reads.
					mBaseAdapter.mDataList = getData();
					mBaseAdapter.notifyDataSetChanged();
					break;
				case 9:
					mBaseAdapter.notifyDataSetInvalidated();
					break;
				case 22: //播放语音
					// Stops any clip that is already playing before starting the new one. The
					// animation depends on whether the row's name contains the current user name.
					if (RecorderUtil.isPlay()) {
						RecorderUtil.stopMusic();
					}
					mBaseAdapter.mDataList.get(temp).put("isplay", true);
					if (mBaseAdapter.mDataList.get(temp).get("name") != null && mBaseAdapter.mDataList.get(temp).get("name").toString().contains(Constants.currentUsername)) {
						RecorderUtil.playMusic(TalkHistoryActivity.this,(String) msg.obj,new ImageView[]{mTalk_list_imageviews[temp],mTalk_list_voiceanims[temp]},R.anim.talk_voicesms_my, temp);
					} else {
						RecorderUtil.playMusic(TalkHistoryActivity.this,(String) msg.obj,new ImageView[]{mTalk_list_imageviews[temp],mTalk_list_voiceanims[temp]},R.anim.talk_voicesms_other, temp);
					}
					break;
				case 1016:	//刷新消息列表
					// A new message arrived. Paging is recomputed from a fresh count and moved to
					// the last page, so the view follows new traffic whatever page was shown
					// before.
					TalkHistory talkHistory = (TalkHistory) msg.obj;
					mCount = mTalkService.getCount(mPlatId,mEmployee_id,mGrouptype);
					pageNumber = mCount%20 != 0 ? mCount/20+1 : mCount/20;
					page = pageNumber - 1;
					start = page*20;
					endLen = 20;
					if (endLen > mCount) {
						endLen = mCount;
					}
					String titletext = (pageNumber == 0 ? 1 : page) + "/" +(pageNumber == 0 ? 1 : pageNumber);
					if (pageNumber == 0) {
						UpdateUI.newInstance().setTalkTitleBar(TalkHistoryActivity.this, TalkHistoryActivity.this.getString(R.string.groupperation_text2), -1, TalkHistoryActivity.this, null);
					} else {
						UpdateUI.newInstance().setTalkTitleBar(TalkHistoryActivity.this, TalkHistoryActivity.this.getString(R.string.groupperation_text2) + "(" + titletext + ")", -1, TalkHistoryActivity.this, null);
					}
					// Only messages for this conversation continue: those whose sender id or group
					// id equals mEmployee_id.
					if (mEmployee_id == talkHistory.getId() || mEmployee_id == talkHistory.getGroupid()) {
						// page was just set to pageNumber - 1, so the first test always holds. The
						// message is appended in place while the shown list has fewer than 20
						// rows; otherwise the last page is reloaded from storage.
						if (page + 1 == pageNumber && mBaseAdapter.mDataList.size() < 20) {
							Map<String, Object> map = new HashMap<String, Object>();
							// The row id is looked up by the message's temp guid when it has one.
							// If that lookup returns -1, the message id is used instead.
							int talkId = -1;
							if (talkHistory.getTempGuid() != null) {
								talkId = mTalkService.getIdByTempGuid(mPlatId, talkHistory.getTempGuid());
							}
							if (talkId == -1) {
								talkId = talkHistory.getId();
							}
							map.put("id", talkId);
							if (mLastTime != 0 && UpdateUI.gettimeSpan(mLastTime,talkHistory.getTalkdate()) <= 180000) {
								map.put("showdate", false);
							} else {
								map.put("showdate", true);
								mLastTime = UpdateUI.getTimeLong(talkHistory.getTalkdate());
							}
							map.put("talkdate", UpdateUI.parseDateTalk(talkHistory.getTalkdate(),"talk"));
							map.put("name", talkHistory.getName());
							map.put("content", talkHistory.getContent());
							map.put("filepath", talkHistory.getFilePath());
							map.put("fileState", talkHistory.getFileState());
							map.put("fileid", talkHistory.getFileId());
							map.put("viewguid", talkHistory.getViewGuid());
							map.put("editguid", talkHistory.getEditGuid());
							map.put("packid", talkHistory.getPackid());
							// The new row gets failure 4, bar 8 and cancelsend 8, starts as not
							// playing and has isoneself false. sex is true unless the message's
							// sex value is -1.
							map.put("failure", 4);
							map.put("isplay", false);
							map.put("bar", 8);
							map.put("bar_size", 0);
							map.put("isoneself", false);
							map.put("cancelsend", 8);
							map.put("sex", talkHistory.getSex()==-1?false:true);
							if (RecorderUtil.isPlay()) {
								RecorderUtil.stopMusic();
							}
							// The size label depends on the content markers. A voice clip shows
							// its size value followed by a double-prime sign, an image shows two
							// line breaks and a byte size, a file keeps the raw number, and a
							// folder gets a formatted size.
							if (talkHistory.getContent().indexOf("[/eksound]") != -1 && talkHistory.getFileType() != null) {
								map.put("newvoice", 0);
								map.put("fileSize", Integer.toString(talkHistory.getFileSize())+"\u2033");
								map.put("filetype", talkHistory.getFileType());
							} else if (talkHistory.getContent().indexOf("[/ekimg]") != -1) {
								map.put("newvoice", 8);
								map.put("fileSize", "\n\n"+intToByte(talkHistory.getFileSize()));
							} else if (talkHistory.getContent().contains("[ekfile]") && talkHistory.getContent().contains("[/ekfile]")) {
								map.put("newfile", 0);
								map.put("fileSize", talkHistory.getFileSize());
								map.put("filetype", talkHistory.getFileType());
							} else if (talkHistory.getContent().contains("[ekmdir]") && talkHistory.getContent().contains("[/ekmdir]")) {
								map.put("newfile", 0);
								map.put("fileSize", intToByte(talkHistory.getFileSize()));
								map.put("filetype", talkHistory.getFileType());
							}
							mBaseAdapter.addList(map);
						} else {
							// Running uploads and downloads are stopped before the list is
							// rebuilt, because the position extras they broadcast index the list
							// that is about to be replaced.
							UploadService uploadService = (UploadService) ActivityManagerUtil.getObject("UploadService");
							if (uploadService != null) {
								uploadService.onDestroys();
							}
							DownloadService downloadService = (DownloadService) ActivityManagerUtil.getObject("DownloadService");
							if (downloadService != null) {
								downloadService.onDestroys();
							}
							mBaseAdapter.mDataList.clear();
							mBaseAdapter.mDataList = getData();
						}
						mBaseAdapter.notifyDataSetChanged();
						// Scrolls to the newest row.
						mTalkhistory_listView.setSelection(mBaseAdapter.mDataList.size()-1);
						// An incoming voice clip is fetched at once. A background thread starts
						// DownloadService for the last row, which holds the new message after the
						// append or reload above; the platform is chosen by the row's isoneself
						// flag.
						if (talkHistory.getFileType() != null && talkHistory.getFileType().equals("amr")) {
							if (talkHistory.getContent().contains("[/eksound]")) {
								new Thread() {	
									@Override
									public void run() {
										super.run();
										Intent intent = new Intent(TalkHistoryActivity.this, DownloadService.class);
										intent.putExtra("FileID",Integer.parseInt(mBaseAdapter.mDataList.get(mBaseAdapter.mDataList.size() - 1).get("fileid").toString()));
										intent.putExtra("ViewGuid",mBaseAdapter.mDataList.get(mBaseAdapter.mDataList.size() - 1).get("viewguid").toString());
										intent.putExtra("EditGuid",mBaseAdapter.mDataList.get(mBaseAdapter.mDataList.size() - 1).get("editguid").toString());
										intent.putExtra("Del", 1);
										intent.putExtra("filepath", mBaseAdapter.mDataList.get(mBaseAdapter.mDataList.size() - 1).get("filepath").toString());
										intent.putExtra("filetype", "amr");
										intent.putExtra("position", mBaseAdapter.mDataList.size() - 1);
										intent.putExtra("type", "other");
										boolean isoneself = Boolean.parseBoolean(mBaseAdapter.mDataList.get(mBaseAdapter.mDataList.size() - 1).get("isoneself").toString());
										if (isoneself) {
											intent.putExtra("platid", Constants.currentPlatid);
										} else {
											intent.putExtra("platid", mPlatId);
										}
										TalkHistoryActivity.this.startService(intent);
									}
								}.start();
							}
						}
						// Messages with num 0 and readreplystatus 1 whose type and marker match
						// one of the listed pairs are passed to batchSendMessage: type 3 with an
						// image or sound, 11 with a file, 10 with a folder, or type 1 alone. This
						// happens only while no TalkActivity is registered; getData makes the same
						// call for rows it loads.
						if (talkHistory.getNum() == 0 && talkHistory.getReadreplystatus() == 1 && ((talkHistory.getMsgtype() == 3 && talkHistory.getContent().contains("[ekimg]")) 
								|| (talkHistory.getMsgtype() == 3 && talkHistory.getContent().contains("[eksound]"))
								|| (talkHistory.getMsgtype() == 11 && talkHistory.getContent().contains("[ekfile]")) 
								|| (talkHistory.getMsgtype() == 10 && talkHistory.getContent().contains("[ekmdir]")) 
								|| talkHistory.getMsgtype() == 1)) {
							talkHistory.setEmployee_id(talkHistory.getId());
							List<TalkHistory> talkHistorys = new ArrayList<TalkHistory>();
							talkHistorys.add(talkHistory);
							TalkActivity talkActivity = (TalkActivity) ActivityManagerUtil.getObject("TalkActivity");
							if (talkActivity == null) {
								mEmployeeService.batchSendMessage(mPlatId,talkHistorys);
							}
						}
					}
					break;
				case 1027:
					if (msg.obj != null) {
						GroupBean groupBean = (GroupBean)msg.obj;
						// Group info: the comma-separated user ids, minus the current user,
						// replace the shared recipient list, and the group's platform id replaces
						// the platform list.
						if (groupBean.getUserIds() != null) {
							Constants.groupUserids = strConverInt(groupBean.getUserIds());
						}
						if (groupBean.getPlatid() != 0) {
							Constants.groupPlatids = strConverInt(groupBean.getPlatid()+"");
						}
					}
					break;
				case 1008:
					if (msg.obj != null) {
						List<Employee> employees = (List<Employee>)msg.obj;
						// Both lists are rebuilt from the same employee list with the same filter,
						// so index i of groupUserids and groupPlatids describes the same member.
						// Only the entry that matches both the current user id and the current
						// platform is left out.
						Constants.groupUserids.clear();
						for (Employee employee : employees) {
							if (!employee.getUserid().equals(Constants.currentUserid) || employee.getPlatid() != Constants.currentPlatid) {
								Constants.groupUserids.add(Integer.parseInt(employee.getUserid()));
							}
						}
						
						Constants.groupPlatids.clear();
						for (Employee employee : employees) {
							if (!employee.getUserid().equals(Constants.currentUserid) || employee.getPlatid() != Constants.currentPlatid) {
								Constants.groupPlatids.add(employee.getPlatid());
							}
						}
					}
					break;
				case 1037:
					// Group events are ignored in one-to-one chats, and below also for any group
					// other than this conversation's.
					if (mGrouptype == 0) {
						break;
					}
					GroupEvent groupEvent = (GroupEvent)msg.obj;
					// Sub-operations 6, 41, 18, 20 and 25 set mMembertype to -1, which blocks
					// re-uploads, and show the forced-leave dialog if this page is in front. 4, 14
					// and 23 restore membership and dismiss that dialog. 11, 7 and 5 reload the
					// group info, and 37 and 38 reload the member list.
					if (groupEvent != null && (groupEvent.getSubGroupOp() == 6 || groupEvent.getSubGroupOp() == 41 || groupEvent.getSubGroupOp() == 18 || groupEvent.getSubGroupOp() == 20 || groupEvent.getSubGroupOp() == 25) && groupEvent.getGroupid() == mEmployee_id) {
						mMembertype = -1;
						if ("TalkHistoryActivity".equals(Constants.currentPage)) {
							DialogUtil.showForceQuitGroupDialog(TalkHistoryActivity.this,groupEvent.getSubGroupOp(),groupEvent.getGroupname());
						}
					} else if (groupEvent != null && (groupEvent.getSubGroupOp() == 4 || groupEvent.getSubGroupOp() == 14 || groupEvent.getSubGroupOp() == 23) && groupEvent.getGroupid() == mEmployee_id) {
						mMembertype = 0;
						DialogUtil.dismissforceQuitGroupDialog();
					} else if (groupEvent != null && (groupEvent.getSubGroupOp() == 11 || groupEvent.getSubGroupOp() == 7 || groupEvent.getSubGroupOp() == 5) && groupEvent.getGroupid() == mEmployee_id) {
						mGroupService.getGroupInfo(mPlatId, mEmployee_id,TalkHistoryActivity.this);
					} else if (groupEvent != null && (groupEvent.getSubGroupOp() == 37 || groupEvent.getSubGroupOp() == 38) && groupEvent.getGroupid() == mEmployee_id) {
						mGroupService.getGroupUserList(mPlatId, mEmployee_id,TalkHistoryActivity.this);
					}
					break;
				default:
					break;
			}
		}
	};
	
	public void onResume() {
		super.onResume();
	}
	
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// On API 21 and above the window draws the status bar in the login button colour.
		Window window = this.getWindow();  
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  
        if (android.os.Build.VERSION.SDK_INT >= 21) {
        	window.setStatusBarColor(getResources().getColor(R.color.login_buttoncolor));  
        }
		// Lets ProgressBroadCasta act on broadcasts from now on.
		isRun = true;
		// Slots for per-row views. A page never holds more than 20 rows, so 200 slots leave room,
		// and isValidPosition rejects any position past the array ends.
		mTalk_list_imageviews = new ImageView[200];
		mTalk_list_voiceanims = new ImageView[200];
		mProgressBars = new ProgressBar[200];
		mProgressBarMaxs = new int[200];
		// The custom title feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.talkhistory);
		// Registers this activity by name and marks it as the current page; case 1037 and other
		// components read these values.
		Constants.currentPage = "TalkHistoryActivity";
		ActivityManagerUtil.putObject("TalkHistoryActivity",this);
		
		// Services are looked up in the ActivityManagerUtil registry and created and registered
		// only when absent, so every screen shares one instance of each.
		mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
		if (mEmployeeService == null) {
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}
		
		mGroupService = (GroupService) ActivityManagerUtil.getObject("GroupService");
		if (mGroupService == null) {
			mGroupService = new GroupService(this);
			ActivityManagerUtil.putObject("GroupService", mGroupService);
		}
		
		talkhistory_layout = (LinearLayout)findViewById(R.id.talkhistory_layout);
		UpdateUI.newInstance().setBackground(TalkHistoryActivity.this, talkhistory_layout, -1);
		//获取intent通过的参数
		Intent intent = this.getIntent();
		// Conversation identity from the intent. A missing platid or employee_id defaults to -1,
		// grouptype to 0 and membertype to -1.
		mName = intent.getStringExtra("name");
		mPlatId = intent.getIntExtra("platid", -1);
		mEmployee_id = intent.getIntExtra("employee_id", -1);
		mConversation_id = intent.getIntExtra("conversation_id",0);
		mGrouptype = intent.getIntExtra("grouptype", 0);
		mMembertype = intent.getIntExtra("membertype", -1);
		mTalkService = (TalkService) ActivityManagerUtil.getObject("TalkService");
		if (mTalkService == null) {
			mTalkService = new TalkService(this);
			ActivityManagerUtil.putObject("TalkService", mTalkService);
		}
		
		mSystemMessageService = (SystemMessageService) ActivityManagerUtil.getObject("SystemMessageService");
		if (mSystemMessageService == null) {
			mSystemMessageService = new SystemMessageService(this);
			ActivityManagerUtil.putObject("SystemMessageService", mSystemMessageService);
		}
		
		mBroadcaseService = (BroadcaseService) ActivityManagerUtil.getObject("BroadcaseService");
		if (mBroadcaseService == null) {
			mBroadcaseService = new BroadcaseService(this);
			ActivityManagerUtil.putObject("BroadcaseService", mBroadcaseService);
		}
		//	初始化声音工具类
		RecorderUtil.initSound(this);
		
		// Opens on the last page. 45 stored messages give pageNumber 3, page 2, start 40 and
		// endLen 20, so the query returns the final 5 rows. With no messages, pageNumber and
		// endLen are 0, page is -1 and start is -20.
		mCount = mTalkService.getCount(mPlatId,mEmployee_id,mGrouptype);
		pageNumber = mCount%20 != 0 ? mCount/20+1 : mCount/20;
		page = pageNumber - 1;
		start = page*20;
		endLen = 20;
		if (endLen > mCount) {
			endLen = mCount;
		}
		mTalkService.updata(mPlatId, mEmployee_id,mGrouptype);
		
		// When TalkService reports no new messages, the main tab's new-message image is hidden.
		if(!mTalkService.isNewMessage()){
			MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
			mainTabActivity.hideNewImage();
		}
		
		mTalkhistory_firstpage = (LinearLayout)findViewById(R.id.talkhistory_firstpage);
		mTalkhistory_firstpage.setOnClickListener(this);
		mTalkhistory_uppage = (LinearLayout)findViewById(R.id.talkhistory_uppage);
		mTalkhistory_uppage.setOnClickListener(this);
		mTalkhistory_nextpage = (LinearLayout)findViewById(R.id.talkhistory_nextpage);
		mTalkhistory_nextpage.setOnClickListener(this);
		mTalkhistory_lastpage = (LinearLayout)findViewById(R.id.talkhistory_lastpage);
		mTalkhistory_lastpage.setOnClickListener(this);
		mTalkhistory_delete = (LinearLayout)findViewById(R.id.talkhistory_delete);
		mTalkhistory_delete.setOnClickListener(this);
		
		mTalkhistory_listView = (ListView)this.findViewById(R.id.talkhistory_listView);
		List<Integer> viewIds = getViewIds();
		int layout = R.layout.talk_list_item;
		mBaseAdapter = new talkAdapter(this, layout ,viewIds, getData(),mGrouptype);
		// The adapter reports three kinds of event: a text callback for item menus and folder
		// rows, an employee callback with an empty body, and a tap callback that carries the row's
		// progress bar and image views.
		mBaseAdapter.setDownloadListener(new OnClickListeners() {
			@Override
			public void OnClick(String text, final int position) {
				String name = mBaseAdapter.mDataList.get(position).get("name").toString();
				// Folder rows open FileListTabActivity after transfers stop. The package id is the
				// first ':' part without its first eight characters (the length of [ekmdir]), so
				// [ekmdir]42 gives 42. The name is the second part without eight leading and nine
				// trailing characters; nine is the length of [/ekmdir].
				if (text != null && !text.trim().equals("") && text.contains("[ekmdir]")) {
					stopUploadAndDownloadServer();
					mHandler.sendEmptyMessage(8);
					String[] strs = text.split(":");
					String packid = strs[0].substring(8);
					Intent intent = new Intent(TalkHistoryActivity.this,FileListTabActivity.class);
					intent.putExtra("packid", packid);
					intent.putExtra("platid", String.valueOf(mPlatId));
					intent.putExtra("name", strs[1].subSequence(8, strs[1].length()-9));
					TalkHistoryActivity.this.startActivity(intent);
				} else {
					// The text onDelete opens a delete-only popup; any other text opens the
					// copy-and-delete popup.
					if (text.equals("onDelete")) {
						showPopWindow(TalkHistoryActivity.this,talkhistory_layout,text,name,position,"Delete",1);
					} else {
						showPopWindow(TalkHistoryActivity.this,talkhistory_layout,text,name,position,"CopyDelete",1);
					}
				}
			}

			@Override
			public void OnClick(int employee_id,String name, int headimg,String leftbutton) {
			}

			@Override
			public void OnClick(final int position,final  ProgressBar progressBar,final ImageView... imageView) {
				// Taps work only while external storage is mounted. The row's views are stored
				// first, so later handler messages for this position can reach them.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //判断SD卡是否存在
					mProgressBars[position] = progressBar;
					mTalk_list_imageviews[position] = imageView[0];
					mTalk_list_voiceanims[position] = imageView[1];
					// A visible bar means a transfer is already running for this row. Otherwise
					// the row's fileid, fileState and failure values choose between download, open
					// and resend.
					if (mProgressBars[position] != null && mProgressBars[position].getVisibility() != View.VISIBLE) {
						// fileid non-zero with fileState 0 means the file is on the server but not
						// yet marked fetched. Fetching needs a logged-in state.
						if (mBaseAdapter.mDataList.get(position).get("fileid") != null && Integer.parseInt(mBaseAdapter.mDataList.get(position).get("fileid").toString()) != 0 && mBaseAdapter.mDataList.get(position).get("fileState") != null && Integer.parseInt(mBaseAdapter.mDataList.get(position).get("fileState").toString()) == 0) {
							//下载
							if (Constants.currentLoginState) {
								// A tap while any clip is playing only stops that clip.
								if (RecorderUtil.isPlay()) {
									RecorderUtil.stopMusic();
								} else {
									String path = mBaseAdapter.mDataList.get(position).get("filepath").toString();
									// A voice clip whose local file already has data is played
									// without downloading, and its state is saved as 1.
									if ("amr".equals(path.substring(path.lastIndexOf(".") + 1)) && new File(path).length()>0 && mBaseAdapter.mDataList.get(position).get("content").toString().contains("[eksound]")) {
										if (!new File(mBaseAdapter.mDataList.get(position).get("filepath").toString()).exists()) {
											DialogUtil.showAuthorityDialog(TalkHistoryActivity.this,TalkHistoryActivity.this.getString(R.string.theFileDeleted));
										} else {
											mTalkService.updataFileState(mPlatId,Integer.parseInt(mBaseAdapter.mDataList.get(position).get("fileid").toString()),1);
											mBaseAdapter.mDataList.get(position).put("fileState", 1);
											mBaseAdapter.mDataList.get(position).put("newvoice", 8);
											mBaseAdapter.mDataList.get(position).put("isplay", true);
											if (mBaseAdapter.mDataList.get(position).get("name") != null && mBaseAdapter.mDataList.get(position).get("name").toString().contains(Constants.currentUsername)) {
												RecorderUtil.playMusic(TalkHistoryActivity.this,path,imageView,R.anim.talk_voicesms_my, position);
											} else {
												RecorderUtil.playMusic(TalkHistoryActivity.this,path,imageView,R.anim.talk_voicesms_other, position);
											}
										}
									} else {
										// Otherwise the bar is shown and DownloadService starts
										// with the row's ids and position. Own messages use
										// Constants.currentPlatid; others use the conversation's
										// platform.
										mProgressBars[position].setVisibility(View.VISIBLE);
										Intent intent = new Intent(TalkHistoryActivity.this, DownloadService.class);
										intent.putExtra("FileID",Integer.parseInt(mBaseAdapter.mDataList.get(position).get("fileid").toString()));
										intent.putExtra("ViewGuid",mBaseAdapter.mDataList.get(position).get("viewguid").toString());
										intent.putExtra("EditGuid",mBaseAdapter.mDataList.get(position).get("editguid").toString());
										intent.putExtra("Del", 1);
										intent.putExtra("filepath", mBaseAdapter.mDataList.get(position).get("filepath").toString());
										intent.putExtra("position", position);
										intent.putExtra("type", "other");
										boolean isoneself = Boolean.parseBoolean(mBaseAdapter.mDataList.get(position).get("isoneself").toString());
										if (isoneself) {
											intent.putExtra("platid", Constants.currentPlatid);
										} else {
											intent.putExtra("platid", mPlatId);
										}
										TalkHistoryActivity.this.startService(intent);
									}
								}
							} else {
								DialogUtil.showDialog(TalkHistoryActivity.this, TalkHistoryActivity.this.getString(R.string.shortcut_neterror), TalkHistoryActivity.this.getString(R.string.login_dialogbutton));
							}
						} else if (mBaseAdapter.mDataList.get(position).get("fileState") != null && Integer.parseInt(mBaseAdapter.mDataList.get(position).get("fileState").toString()) == 1 && mBaseAdapter.mDataList.get(position).get("filepath") != null) {
							// Reached when fileState is 1, meaning the file is local. Images open
							// in PhotoActivity, voice clips toggle playback and [ekfile] rows open
							// through openFile; a missing file shows the theFileDeleted dialog
							// instead.
							if (!new File(mBaseAdapter.mDataList.get(position).get("filepath").toString()).exists()) {
								DialogUtil.showAuthorityDialog(TalkHistoryActivity.this,TalkHistoryActivity.this.getString(R.string.theFileDeleted));
							} else {
								try {
									String path = mBaseAdapter.mDataList.get(position).get("filepath").toString();
									if ("jpg".equalsIgnoreCase(path.substring(path.lastIndexOf(".") + 1)) || "jpeg".equalsIgnoreCase(path.substring(path.lastIndexOf(".") + 1)) || "png".equalsIgnoreCase(path.substring(path.lastIndexOf(".") + 1)) || 
											"bmp".equalsIgnoreCase(path.substring(path.lastIndexOf(".") + 1)) || "gif".equalsIgnoreCase(path.substring(path.lastIndexOf(".") + 1))) {
										if (path != null && !path.equals("") && mBaseAdapter.mDataList.get(position).get("content").toString().contains("[ekimg]")) {
											Intent intent = new Intent(TalkHistoryActivity.this,PhotoActivity.class);
											intent.putExtra("filePath",path);
											intent.putExtra("type", "lookOrEdit_img");
											TalkHistoryActivity.this.startActivity(intent);
										}
									} else if ("amr".equals(path.substring(path.lastIndexOf(".") + 1)) && mBaseAdapter.mDataList.get(position).get("content").toString().contains("[eksound]")) {
										if (RecorderUtil.isPlay()) {
											RecorderUtil.stopMusic();
											// Returns, so a tap on a playing clip only stops it.
											return;
										} else {
											mBaseAdapter.mDataList.get(position).put("isplay", true);
											if (mBaseAdapter.mDataList.get(position).get("name") != null && mBaseAdapter.mDataList.get(position).get("name").toString().contains(Constants.currentUsername)) {
												RecorderUtil.playMusic(TalkHistoryActivity.this,path,imageView,R.anim.talk_voicesms_my, position);
											} else {
												RecorderUtil.playMusic(TalkHistoryActivity.this,path,imageView,R.anim.talk_voicesms_other, position);
											}
										}
									}
									
									if (mBaseAdapter.mDataList.get(position).get("content").toString().contains("[ekfile]")) {
										openFile(new File(path));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						} else if (mBaseAdapter.mDataList.get(position).get("failure") != null && Integer.parseInt(mBaseAdapter.mDataList.get(position).get("failure").toString()) == 0 && mBaseAdapter.mDataList.get(position).get("fileState") != null && Integer.parseInt(mBaseAdapter.mDataList.get(position).get("fileState").toString()) == 0) {
							//上传
							if (new File(mBaseAdapter.mDataList.get(position).get("filepath").toString()).exists()) {
								// Reached for failure 0 with fileState 0, an upload that did not
								// finish. The resend dialog opens only while the file still
								// exists.
								showDialogs(R.layout.logout_dialog,0,"upload",position);
							} else {
								DialogUtil.showAuthorityDialog(TalkHistoryActivity.this,TalkHistoryActivity.this.getString(R.string.theFileDeleted));
							}
						}
					} else {
						// A tap during a transfer shows a hint, except on file rows.
						if (!mBaseAdapter.mDataList.get(position).get("content").toString().contains("[ekfile]")) {
							DialogUtil.showToast(TalkHistoryActivity.this,TalkHistoryActivity.this.getString(R.string.talk_clickmsg));
						}
					}
				} else {
					DialogUtil.showToast(TalkHistoryActivity.this,TalkHistoryActivity.this.getString(R.string.talk_toast6));
				}
			}
		});
		// With stored rows the list is filled through TalkHistoryAsyncTask; only an empty history
		// gets the adapter attached here.
		int count = mTalkService.getCount(mPlatId,mEmployee_id,mGrouptype);
		if(count > 0){
		    new TalkHistoryAsyncTask(TalkHistoryActivity.this).execute("");
		}else{
			mTalkhistory_listView.setAdapter(mBaseAdapter);
		}
		// The title shows the last page over the total, for example (3/3) for 45 messages. With no
		// messages only the plain title is set.
		String titletext = (pageNumber == 0 ? 1 : pageNumber) + "/" +(pageNumber == 0 ? 1 : pageNumber);
		if (pageNumber == 0) {
			new UpdateUI().setTalkTitleBar(TalkHistoryActivity.this, TalkHistoryActivity.this.getString(R.string.groupperation_text2), -1, TalkHistoryActivity.this, null);
		} else {
			new UpdateUI().setTalkTitleBar(TalkHistoryActivity.this, TalkHistoryActivity.this.getString(R.string.groupperation_text2) + "(" + titletext + ")", -1, TalkHistoryActivity.this, null);
		}
		
		// Start, progress, done and failure broadcasts from the transfer services reach
		// ProgressBroadCasta. The receiver is registered as not exported and is unregistered in
		// onDestroy.
		mProgressBroadCasta = new ProgressBroadCasta();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.Start");
		filter.addAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.Progress");
		filter.addAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.Done");
		filter.addAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.failure");
		ReceiverUtils.registerNotExported(TalkHistoryActivity.this, mProgressBroadCasta, filter);
		
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			DialogUtil.showToast(TalkHistoryActivity.this,TalkHistoryActivity.this.getString(R.string.talk_toast6));
		}
		// Group conversations request their member data now, so the recipient lists in Constants
		// are filled before a file is sent.
		if (mGrouptype == -3) {
			mGroupService.getGroupInfo(mPlatId, mEmployee_id,TalkHistoryActivity.this);
		} else if (mGrouptype == -5) {
			mGroupService.getGroupUserList(mPlatId, mEmployee_id,TalkHistoryActivity.this);
		}
	}
	
	/**
	 * Shows the copy/delete popup centred over the given view.
	 */
	public void showPopWindow(Activity context,View view,String factPath,String name,int position,String operation,int type){
		menuWindow = new SelectTalkPopupWindow(TalkHistoryActivity.this, factPath, name, position, operation,type);
		menuWindow.showAtLocation(view,android.view.Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Deletes one message by its row id, reloads the page and then refreshes the conversation
	 * summary.
	 */
	public void showDeleteDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(TalkHistoryActivity.this);
		String[] arrayMenu = {getString(R.string.delete)};
		builder.setItems(arrayMenu, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int item) { 
				
				mTalkService.deleteTalkhistoryById(Integer.parseInt(mBaseAdapter.mDataList.get(position).get("id").toString()));
				mBaseAdapter.mDataList = getData();
				mBaseAdapter.notifyDataSetInvalidated();
				
				int count = mTalkService.getCount(mPlatId,mEmployee_id,mGrouptype);
				int conversation_id = mTalkService.getConversationByEmployee(mPlatId,mEmployee_id,mGrouptype);
				// If messages remain, the newest content becomes the conversation summary, with
				// each marked image, sound, file or folder part replaced by a bracketed label. If
				// none remain, the conversation itself is deleted. mCount and the paging fields
				// are left as they were.
				if (count > 0) {
					String msg = mTalkService.getTalkHistoryContent(mPlatId,mEmployee_id,mGrouptype);
					if (msg != null && msg.indexOf("[ekimg]") != -1 && msg.indexOf("[/ekimg]") != -1) {
						msg = XmlUtil.getRegexpString("\\[ekimg\\](.+?)\\[/ekimg\\]", msg,"[\u56fe\u7247]");
					}
					if (msg != null && msg.indexOf("[eksound]") != -1 && msg.indexOf("[/eksound]") != -1) {
						msg = XmlUtil.getRegexpString("\\[eksound\\](.+?)\\[/eksound\\]", msg,"[\u8bed\u97f3]");
					}
					if (msg != null && msg.indexOf("[ekfile]") != -1 && msg.indexOf("[/ekfile]") != -1) {
						msg = XmlUtil.getRegexpString("\\[ekfile\\](.+?)\\[/ekfile\\]", msg,"[\u6587\u4ef6]");
					}
					if (msg != null && msg.indexOf("[ekmdir]") != -1 && msg.indexOf("[/ekmdir]") != -1) {
						msg = XmlUtil.getRegexpString("\\[ekmdir\\](.+?)\\[/ekmdir\\]", msg,"[\u6587\u4ef6\u5939]");
					}

					mTalkService.updataConversationContentById(msg,conversation_id);
				}
				if (count == 0) {
					mTalkService.deleteConversation(conversation_id);
				}
			} 
		}); 
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}
	
	/**
	 * Item 0 copies the message text to the clipboard; item 1 deletes the message exactly as
	 * showDeleteDialog does.
	 */
	public void showCopyDeleteDialog(final String str,final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(TalkHistoryActivity.this);
		String[] arrayMenu = {getString(R.string.talk_popupwindow_copy),getString(R.string.delete)};
		builder.setItems(arrayMenu, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int item) { 
				if (item == 0) {
					ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);  
					clipboard.setText(str);   
				} else if (item == 1) {
					mTalkService.deleteTalkhistoryById(Integer.parseInt(mBaseAdapter.mDataList.get(position).get("id").toString()));
					mBaseAdapter.mDataList = getData();
					mBaseAdapter.notifyDataSetInvalidated();
					
					int count = mTalkService.getCount(mPlatId,mEmployee_id,mGrouptype);
					int conversation_id = mTalkService.getConversationByEmployee(mPlatId,mEmployee_id,mGrouptype);
					if (count > 0) {
						String msg = mTalkService.getTalkHistoryContent(mPlatId,mEmployee_id,mGrouptype);
						if (msg != null && msg.indexOf("[ekimg]") != -1 && msg.indexOf("[/ekimg]") != -1) {
							msg = XmlUtil.getRegexpString("\\[ekimg\\](.+?)\\[/ekimg\\]", msg,"[\u56fe\u7247]");
						}
						if (msg != null && msg.indexOf("[eksound]") != -1 && msg.indexOf("[/eksound]") != -1) {
							msg = XmlUtil.getRegexpString("\\[eksound\\](.+?)\\[/eksound\\]", msg,"[\u8bed\u97f3]");
						}
						if (msg != null && msg.indexOf("[ekfile]") != -1 && msg.indexOf("[/ekfile]") != -1) {
							msg = XmlUtil.getRegexpString("\\[ekfile\\](.+?)\\[/ekfile\\]", msg,"[\u6587\u4ef6]");
						}
						if (msg != null && msg.indexOf("[ekmdir]") != -1 && msg.indexOf("[/ekmdir]") != -1) {
							msg = XmlUtil.getRegexpString("\\[ekmdir\\](.+?)\\[/ekmdir\\]", msg,"[\u6587\u4ef6\u5939]");
						}

						mTalkService.updataConversationContentById(msg,conversation_id);
					}
					if (count == 0) {
						mTalkService.deleteConversation(conversation_id);
					}
				}
			} 
		}); 
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}
	
	/**
	 * Returning to this screen reloads the current page through message 5.
	 */
	protected void onRestart() {
		super.onRestart();
		mHandler.sendEmptyMessage(5);  
		
	}
	
	@Override
	protected void onStop() {
		// Transfers and playback stop whenever the screen leaves the foreground.
		super.onStop();
		stopUploadAndDownloadServer();
	}
	
	/**
	 * Asks any registered upload and download service to stop, and always stops playback.
	 */
	public void stopUploadAndDownloadServer() {
		UploadService uploadService = (UploadService) ActivityManagerUtil.getObject("UploadService");
		if (uploadService != null) {
			uploadService.onDestroys();
		}
		DownloadService downloadService = (DownloadService) ActivityManagerUtil.getObject("DownloadService");
		if (downloadService != null) {
			downloadService.onDestroys();
		}
		RecorderUtil.stopMusic();
	}
	
	/**
	 * Reads the stream to its end in 1024-byte chunks and returns all the bytes, closing both
	 * streams on success. Read errors propagate to the caller.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception{
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while( (len=inStream.read(buffer)) != -1){
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// Title-bar back: broadcasts are ignored from now on, transfers stop and the screen
		// finishes with result code 118, the same as the back key.
		case R.id.title_left_layout:
			isRun = false;
			DownloadService downloadService = (DownloadService) ActivityManagerUtil.getObject("DownloadService");
			if (downloadService != null) {
				downloadService.onDestroys();
			}
			UploadService uploadService = (UploadService) ActivityManagerUtil.getObject("UploadService");
			if (uploadService != null) {
				uploadService.onDestroys();
			}
			TalkHistoryActivity.this.setResult(118);
			TalkHistoryActivity.this.finish();
			break;
		case R.id.talkhistory_firstpage:
			// The paging buttons act only when there is more than one page and the target page
			// differs from the one shown. Each reloads the window and shows page+1 over the total;
			// page 1 of 3 shows as (2/3).
			if (pageNumber > 1) {
					if (page > 0) {
					page = 0;
					start = page*20;
					endLen = 20;
					mBaseAdapter.mDataList.clear();
					mBaseAdapter.mDataList = getData();
					mBaseAdapter.notifyDataSetChanged();
					UpdateUI.newInstance().setTalkTitleBar(TalkHistoryActivity.this, TalkHistoryActivity.this.getString(R.string.groupperation_text2) + "(" + (page+1) + "/" + pageNumber + ")", -1, TalkHistoryActivity.this, null);
				}
			}
			break;
		case R.id.talkhistory_uppage:
			if (pageNumber > 1) {
				if (page > 0) {	
					page = page-1;
					start = page*20;
					endLen = 20;	
					mBaseAdapter.mDataList.clear();
					mBaseAdapter.mDataList = getData();
					mBaseAdapter.notifyDataSetChanged();
					UpdateUI.newInstance().setTalkTitleBar(TalkHistoryActivity.this, TalkHistoryActivity.this.getString(R.string.groupperation_text2) + "(" + (page+1) + "/" + pageNumber + ")", -1, TalkHistoryActivity.this, null);
				} 
			}
			break;
		// Next page: from page 0 of 45 messages this gives page 1, start 20 and endLen 20, which
		// loads rows 20 to 39.
		case R.id.talkhistory_nextpage:
			if (pageNumber > 1) {
				if (page + 1 < pageNumber) {
					page = page+1;
					start = page*20;
					endLen = 20;
					if (endLen > mCount) {
						endLen = mCount;
					}
					mBaseAdapter.mDataList.clear();
					mBaseAdapter.mDataList = getData();
					mBaseAdapter.notifyDataSetChanged();
					UpdateUI.newInstance().setTalkTitleBar(TalkHistoryActivity.this, TalkHistoryActivity.this.getString(R.string.groupperation_text2) + "(" + (page+1) + "/" + pageNumber + ")", -1, TalkHistoryActivity.this, null);
				}
			}
			break;
		case R.id.talkhistory_lastpage:
			if (pageNumber > 1) {
				// Jumps to the final page. The limit of 20 returns whatever remains, such as 5
				// rows for 45 messages.
				if (page + 1 < pageNumber) {
					page = pageNumber - 1;
					start = page*20;
					endLen = 20;
					if (endLen > mCount) {
						endLen = mCount;
					}
					mBaseAdapter.mDataList.clear();
					mBaseAdapter.mDataList = getData();
					mBaseAdapter.notifyDataSetChanged();
					UpdateUI.newInstance().setTalkTitleBar(TalkHistoryActivity.this, TalkHistoryActivity.this.getString(R.string.groupperation_text2) + "(" + (page+1) + "/" + pageNumber + ")", -1, TalkHistoryActivity.this, null);
				}
			}
			break;
		case R.id.talkhistory_delete:
			// Delete-all is offered only while the count loaded for paging is above zero.
			if (mCount > 0) {
				showDialogs(R.layout.logout_dialog,2,"",0);
			}
			break;
		}
	}
	
	/**
	 * View ids passed to talkAdapter, in this order.
	 */
	private List<Integer> getViewIds() {
		List<Integer> viewIds = new ArrayList<Integer>();
		viewIds.add(R.id.talk_list_textView_date);
		viewIds.add(R.id.talk_list_textView_title);
		
		//聊天内容
		viewIds.add(R.id.talk_list_textView_content);
		//要下载的图片
		viewIds.add(R.id.talk_list_imageview);
		//要下载图片的上传失效图标
		viewIds.add(R.id.talk_list_failureimageview);
		//图片、文件和语音的大小
		viewIds.add(R.id.talk_list_textView_title2);
		//发送的文件，非图片和语音
		viewIds.add(R.id.talk_list_imageview_text);
		//新语音
		viewIds.add(R.id.talk_list_newvoice);
		//新文件
		viewIds.add(R.id.talk_list_newfile);
		return viewIds;
	}
	
	/**
	 * Formats seconds as mm:ss within one hour: 125 gives 02:05. Hours are dropped, so 3725 also
	 * gives 02:05.
	 */
	private String intToTime(int msec2) {
		StringBuilder sb = new StringBuilder();
		int mm = msec2 % 3600/60;
		int ss = (msec2 % 3600)%60;
		if (mm < 10) {
			sb.append("0").append(mm).append(":");
		} else {
			sb.append(mm).append(":");
		}
		
		if (ss < 10) {
			sb.append("0").append(ss);
		} else {
			sb.append(ss);
		}
		return sb.toString();
	}
	
	/**
	 * 字节转换
	 * */
	public String intToByte(double size) {
		// Divides by 1024 until the value is under 1024, counting the steps to pick the unit, and
		// keeps at most two decimals: 1536 gives 1.5KB, 500 gives 500B and 1048576 gives 1MB.
		DecimalFormat df = new DecimalFormat("###.##"); // 字节格式
		String[] str = { "B", "KB", "MB", "GB", "TB", "PB" }; // 单位
		int index = 0;
		double d = 1024.0;
		while (size >= d) {
			size /= d;
			index++;
		}
		return df.format(new Float(size).doubleValue()) + str[index];
	}

	/**
	 * Builds the row maps for the current window (start, endLen) in ascending order. Every page
	 * load, reload and delete goes through here.
	 */
	public List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<TalkHistory> talkHistorys = mTalkService.getTalkHistoryScrollData(mPlatId, mEmployee_id, start, endLen,"asc",mGrouptype);
		// Loaded rows are passed to batchSendMessage, and their read status is updated, only while
		// no TalkActivity is registered.
		TalkActivity talkActivity = (TalkActivity) ActivityManagerUtil.getObject("TalkActivity");
		if (talkActivity == null) {
			mEmployeeService.batchSendMessage(mPlatId, talkHistorys);
			mTalkService.batchUpdateReadstatus(talkHistorys);
		}
		
		// Reset so the first row of every page shows its date.
		mLastTime = 0;
		for (TalkHistory talkHistory : talkHistorys) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", talkHistory.getId());
			if (mLastTime != 0 && UpdateUI.gettimeSpan(mLastTime,talkHistory.getTalkdate()) <= 180000) { //相隔三分钟以上才显示时间
				map.put("showdate", false);
			} else {
				map.put("showdate", true);
				mLastTime = UpdateUI.getTimeLong(talkHistory.getTalkdate());
			}
			map.put("talkdate", UpdateUI.parseDateTalk(talkHistory.getTalkdate(),"talk"));
			map.put("name", talkHistory.getName());
			map.put("content", talkHistory.getContent());
			map.put("filepath", talkHistory.getFilePath());
			map.put("fileState", talkHistory.getFileState());
			map.put("fileid", talkHistory.getFileId());
			map.put("viewguid", talkHistory.getViewGuid());
			map.put("editguid", talkHistory.getEditGuid());
			map.put("packid", talkHistory.getPackid());
			map.put("isplay", false);
			map.put("bar", 8);
			map.put("bar_size", 0);
			map.put("sex", talkHistory.getSex()==-1?false:true);
			map.put("isoneself", talkHistory.isIsoneself());
			if (talkHistory.getContent().indexOf("[/eksound]")!= -1 && talkHistory.getFileType() != null) {
				map.put("fileSize", Integer.toString(talkHistory.getFileSize())+"\u2033");
				map.put("filetype", talkHistory.getFileType());
			} else if (talkHistory.getContent().indexOf("[/ekimg]") != -1 ) {
				map.put("fileSize", "\n\n"+intToByte(talkHistory.getFileSize()));
				// Image rows cache a rounded bitmap from the local file. When the file is gone but
				// marked fetched, a default drawable is used instead: the _h version on screens
				// taller than 1000 pixels.
				if (new File(talkHistory.getFilePath()).exists()) {
					map.put("scaleBitmap", UpdateUI.getRoundedCornerBitmap(UpdateUI.getBitmapOptions(TalkHistoryActivity.this, talkHistory.getFilePath())));
				} else if (!new File(talkHistory.getFilePath()).exists() && talkHistory.getFileState() == 1) {
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					map.put("scaleBitmap", UpdateUI.getRoundedCornerBitmap(
							BitmapFactory.decodeResource(
									this.getResources(),dm.heightPixels > 1000?R.drawable.talk_receive_default_h:R.drawable.talk_receive_default)));
				}
				map.put("filetype", talkHistory.getFileType());
			} else if (talkHistory.getContent().contains("[ekfile]")) {
				map.put("fileSize", talkHistory.getFileSize());
				map.put("filetype", talkHistory.getFileType());
			} else if (talkHistory.getContent().contains("[ekmdir]")) {
				map.put("fileSize", intToByte(talkHistory.getFileSize()));
				map.put("filetype", "dir");
			}
			map.put("cancelsend", 8);
			// Flags by state. fileState 1 means nothing is pending. An image, voice or file row
			// with file id 0 and state 0 never reached the server and gets failure 0, which allows
			// a resend. A voice or file row with a file id and state 0 is waiting to be fetched
			// and gets its new-item flag set to 0. Folder rows always get newfile 0.
			if (talkHistory.getFileState() == 1) {
				map.put("failure", 4);
				map.put("newvoice", 8);
				map.put("newfile", 8);
			} else if (talkHistory.getContent().indexOf("[ekimg]")!= -1 && talkHistory.getFileId() == 0 && talkHistory.getFileState() == 0) {
				map.put("failure", 0);
				map.put("newvoice", 8);
			} else if (talkHistory.getContent().indexOf("[eksound]")!= -1 && talkHistory.getFileId() == 0 && talkHistory.getFileType() != null && talkHistory.getFileState() == 0) {
				map.put("failure", 0);
				map.put("newvoice", 8);
			} else if (talkHistory.getContent().indexOf("[eksound]")!= -1 && talkHistory.getFileId() != 0 && talkHistory.getFileType() != null && talkHistory.getFileState() == 0) {
				map.put("failure", 4);
				map.put("newvoice", 0);
			} else if (talkHistory.getContent().contains("[ekfile]") && talkHistory.getFileId() == 0 && talkHistory.getFileState() == 0) {
				map.put("failure", 0);
				map.put("newfile", 8);
			} else if (talkHistory.getContent().contains("[ekfile]") && talkHistory.getFileId() != 0 && talkHistory.getFileState() == 0) {
				map.put("failure", 4);
				map.put("newfile", 0);
			}
			
			if (talkHistory.getContent().contains("[ekmdir]")) {
				map.put("newfile", 0);
			}
			
			list.add(map);
		}
		return list;
	}
	
	private void showDialogs(int layout,int mode,final String type,final int position) {
		// Builds the shared confirm dialog from the given layout. Mode 0 is the resend dialog for
		// type download or upload; mode 2 is the delete-all dialog.
		mDialog = DialogUtil.showDialog(this, getLayoutInflater().inflate(layout, null), "coversation");
		
		switch(mode) {
			case 0:
				Button conversation_switchuser = (Button)mDialog.findViewById(R.id.conversation_switchuser);
				conversation_switchuser.setVisibility(View.GONE);
				
				TextView dialog_title = (TextView)mDialog.findViewById(R.id.dialog_title);
				if (type.equals("download")) {
					dialog_title.setText(TalkHistoryActivity.this.getString(R.string.talk_dialog_resetreceivetitle));
				} else if (type.equals("upload")) {
					dialog_title.setText(TalkHistoryActivity.this.getString(R.string.talk_dialog_resetsendtitle));
				}
				dialog_title.setVisibility(View.VISIBLE);
				
				Button okButton = (Button)mDialog.findViewById(R.id.conversation_logout);
				if (type.equals("download")) {
					okButton.setText(TalkHistoryActivity.this.getString(R.string.talk_dialog_resetreceive));
				} else if (type.equals("upload")) {
					okButton.setText(TalkHistoryActivity.this.getString(R.string.talk_dialog_resetsend));
				}
				okButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						// Any resend needs a logged-in state; otherwise a network-error dialog is
						// shown.
						if (Constants.currentLoginState) {
							if (mBaseAdapter.mDataList.get(position).get("content").toString().contains("[/ekfile]")) {
								mBaseAdapter.mDataList.get(position).put("cancelsend", 0);
							}
							// A download resend starts DownloadService for the row and marks
							// fileState 1 at once, before any result arrives.
							if (type.equals("download")) {
								Intent intent = new Intent(TalkHistoryActivity.this, DownloadService.class);
								intent.putExtra("FileID",Integer.parseInt(mBaseAdapter.mDataList.get(position).get("fileid").toString()));
								intent.putExtra("ViewGuid",mBaseAdapter.mDataList.get(position).get("viewguid").toString());
								intent.putExtra("EditGuid",mBaseAdapter.mDataList.get(position).get("editguid").toString());
								intent.putExtra("Del", 1);
								intent.putExtra("filepath", mBaseAdapter.mDataList.get(position).get("filepath").toString());
								intent.putExtra("position", position);
								boolean isoneself = Boolean.parseBoolean(mBaseAdapter.mDataList.get(position).get("isoneself").toString());
								if (isoneself) {
									intent.putExtra("platid", Constants.currentPlatid);
								} else {
									intent.putExtra("platid", mPlatId);
								}
								TalkHistoryActivity.this.startService(intent);
								mBaseAdapter.mDataList.get(position).put("fileState", 1);
							} else if (type.equals("upload")) {
								// Uploads are allowed in one-to-one chats, or in groups while
								// mMembertype is above -1. Non-file rows are marked fileState 1 at
								// once, every row gets failure 4, and message 9 redraws the list.
								if (mGrouptype == 0 || (mGrouptype != 0 && mMembertype > -1)) {
									String filePath = mBaseAdapter.mDataList.get(position).get("filepath").toString();
									Intent intent = new Intent(TalkHistoryActivity.this, UploadService.class);
									intent.putExtra("filename", filePath.substring(filePath.lastIndexOf("/")+1));
									intent.putExtra("filepath", filePath);
									intent.putExtra("position", position);
									TalkHistoryActivity.this.startService(intent);
									if (mBaseAdapter.mDataList.get(position).get("content") != null && mBaseAdapter.mDataList.get(position).get("content").toString().indexOf("[/ekfile]") == -1) {
										mBaseAdapter.mDataList.get(position).put("fileState", 1);
									}
									mBaseAdapter.mDataList.get(position).put("failure", 4);
									mHandler.sendEmptyMessage(9);
								} else {
									// The refusal text for group type -3 differs from the one for
									// the other group types.
									DialogUtil.showDialog(TalkHistoryActivity.this, mGrouptype == -3?TalkHistoryActivity.this.getString(R.string.talk_dialog_text1):TalkHistoryActivity.this.getString(R.string.talk_dialog_text4), TalkHistoryActivity.this.getString(R.string.login_dialogbutton));
								}
							}
						} else {
							DialogUtil.showDialog(TalkHistoryActivity.this, TalkHistoryActivity.this.getString(R.string.shortcut_neterror), TalkHistoryActivity.this.getString(R.string.login_dialogbutton));
						}
					}
				});
				
				Button cancelButton = (Button)mDialog.findViewById(R.id.conversation_cancel);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
				break;
			case 2:
				// The logout button is hidden, and the switch-user button is reused as the red
				// delete-all button.
				Button conversation_logout = (Button)mDialog.findViewById(R.id.conversation_logout);
				conversation_logout.setVisibility(View.GONE);
				conversation_logout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						TalkHistoryActivity.this.finish();
					}
				});
				
				Button delete_talk = (Button)mDialog.findViewById(R.id.conversation_switchuser);
				delete_talk.setText(getString(R.string.delete_talk));
				delete_talk.setTextColor(Color.RED);
				delete_talk.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						// After every message is deleted, paging is recomputed from the new count
						// and reset to page 0. A media scan of the external storage root is then
						// requested.
						mTalkService.delete(mPlatId, mConversation_id, mEmployee_id,mGrouptype);
						mBaseAdapter.mDataList.clear();
						mBaseAdapter.notifyDataSetChanged();
						mCount = mTalkService.getCount(mPlatId,mEmployee_id,mGrouptype);
						pageNumber = mCount%20 != 0 ? mCount/20+1 : mCount/20;
						page = 0;
						start = page*20;
						endLen = 20;
						if (endLen > mCount) {
							endLen = mCount;
						}
						UpdateUI.newInstance().setTalkTitleBar(TalkHistoryActivity.this, TalkHistoryActivity.this.getString(R.string.groupperation_text2), -1, TalkHistoryActivity.this, null);
						File sdcard = Environment.getExternalStorageDirectory();     
						  Uri localUri = Uri.fromFile(sdcard);     
						  Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,localUri);     
						  TalkHistoryActivity.this.sendBroadcast(localIntent);
					}
				});
				
				Button conversation_cancel = (Button)mDialog.findViewById(R.id.conversation_cancel);
				conversation_cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
				break;
		}
	}
	
	/**
	 * Back does the same as the title-bar back button and consumes the key. Every other key
	 * returns false without calling the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isRun = false;
			DownloadService downloadService = (DownloadService) ActivityManagerUtil.getObject("DownloadService");
			if (downloadService != null) {
				downloadService.onDestroys();
			}
			UploadService uploadService = (UploadService) ActivityManagerUtil.getObject("UploadService");
			if (uploadService != null) {
				uploadService.onDestroys();
			}
			TalkHistoryActivity.this.setResult(118);
			TalkHistoryActivity.this.finish();
			flag = true;
		}
		return flag;
	}
	
	@Override
	protected void onDestroy() {
		// mHandler is cleared first, so onCallback, which checks it for null, stops posting.
		// currentPage is handed back to the group manager for group chats; otherwise it goes to
		// TalkActivity if that is registered, else to the main tab.
		mHandler = null;
		ActivityManagerUtil.remove("TalkHistoryActivity");
		if (mGrouptype != 0) { 
			Constants.currentPage = "GroupManagerActivity";
		} else {
			if (ActivityManagerUtil.getObject("TalkActivity") != null) {
				Constants.currentPage = "TalkActivity";
			} else {
				Constants.currentPage = "MainTabActivity";
			}
		}
		// The receiver registered in onCreate is removed before the fields it uses are cleared.
		TalkHistoryActivity.this.unregisterReceiver(mProgressBroadCasta);
		mTalkhistory_firstpage = null;
		mTalkhistory_uppage = null;
		mTalkhistory_nextpage = null;
		mTalkhistory_lastpage = null;
		mTalkhistory_delete = null;
		page = 0;
		pageNumber = 0;
		start = 0;
		endLen = 0;
		if (mBaseAdapter != null) {
			mBaseAdapter.onDestroy();
			mBaseAdapter = null;
		}
		
		temp = 0;
		if (mTalkhistory_listView != null) {
			mTalkhistory_listView.destroyDrawingCache();
			mTalkhistory_listView = null;
		}
		
		mProgressBroadCasta = null;
		mName = null;
		mConversation_id = 0;
		mEmployee_id = 0;
		mTalkService = null;
		mSystemMessageService = null;
		mBroadcaseService = null;
		mEmployeeService = null;
		mCount = 0;
		mTalk_list_imageviews = null;
		mTalk_list_voiceanims = null;
		mProgressBars = null;
		mProgressBarMaxs = null;
		isRun = false;
		if (RecorderUtil.isPlay()) {
			RecorderUtil.stopMusic();
		}
		stopUploadAndDownloadServer();
		
		// Transfers and playback are stopped and helper state is released before the superclass
		// finishes.
		ProgressUtil.onDestroy();
		RecorderUtil.onDestroy();
		super.onDestroy();
	}
	
	/**
	 * Turns transfer broadcasts into handler messages 0-3 with the row position in arg2. A
	 * broadcast is acted on only while isRun is true and only for a position that isValidPosition
	 * accepts.
	 */
	class ProgressBroadCasta extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (isRun) {
				Message msg = new Message();
				msg.arg2 = intent.getIntExtra("position", 0);
				if (!isValidPosition(msg.arg2)) {
					return;
				}
				if (intent.getAction().equals("com.gardevik.im.TalkActivity.DownloadBroadCasta.Start")) {
					msg.what = 0;
					msg.arg1 = intent.getIntExtra("totalsize", 0);
					mHandler.sendMessage(msg);
				}
				else if (intent.getAction().equals("com.gardevik.im.TalkActivity.DownloadBroadCasta.Progress")) {
					msg.what = 1;
					msg.arg1 = intent.getIntExtra("size", 0);
					mHandler.sendMessage(msg);
				}
				else if (intent.getAction().equals("com.gardevik.im.TalkActivity.DownloadBroadCasta.Done")) {
					TalkHistory talkHistory = new TalkHistory();
					talkHistory.setFilePath(intent.getStringExtra("filepath"));
					msg.arg1 = intent.getIntExtra("type", 0);
					// For type 6001 the finished upload is rebuilt as a message. Images wrap the
					// edit guid in [ekimg], amr clips wrap it in [eksound], and anything else
					// wraps the original name in [ekfile]. FileID and FileSize arrive as strings
					// and are parsed to int.
					if (msg.arg1 == 6001) {
						if ("jpg".equals(intent.getStringExtra("filetype")) || "jpeg".equals(intent.getStringExtra("filetype")) || "png".equals(intent.getStringExtra("filetype")) || "bmp".equals(intent.getStringExtra("filetype")) || "gif".equals(intent.getStringExtra("filetype"))) {
							talkHistory.setContent("[ekimg]"+intent.getStringExtra("EditGuid")+"[/ekimg]");
						} else if ("amr".equals(intent.getStringExtra("filetype"))) {
							talkHistory.setContent("[eksound]"+intent.getStringExtra("EditGuid")+"[/eksound]");
						} else {
							talkHistory.setContent("[ekfile]"+intent.getStringExtra("OrigName")+"[/ekfile]");
						}
						
						talkHistory.setFileId(Integer.parseInt(intent.getStringExtra("FileID")));
						talkHistory.setEditGuid(intent.getStringExtra("EditGuid"));
						talkHistory.setViewGuid(intent.getStringExtra("ViewGuid"));
						talkHistory.setFileSize(Integer.parseInt(intent.getStringExtra("FileSize")));
						talkHistory.setName(intent.getStringExtra("OrigName"));
					}
					msg.what = 2;
					msg.obj = talkHistory;
					mHandler.sendMessage(msg);
				}
				else if (intent.getAction().equals("com.gardevik.im.TalkActivity.DownloadBroadCasta.failure")) {
					msg.what = 3;
					// The failure text depends on the transfer type and the file type: 6001 uses
					// the upload texts and 6000 the download texts.
					if (intent.getIntExtra("type", 0) == 6001) {
						if ("jpg".equals(intent.getStringExtra("filetype")) || "jpeg".equals(intent.getStringExtra("filetype")) || "png".equals(intent.getStringExtra("filetype")) || "bmp".equals(intent.getStringExtra("filetype")) || "gif".equals(intent.getStringExtra("filetype"))) {
							msg.obj = TalkHistoryActivity.this.getString(R.string.upload_failure);
						} else if ("amr".equals(intent.getStringExtra("filetype"))) {
							msg.obj = TalkHistoryActivity.this.getString(R.string.uploadamr_failure);
						} else {
							msg.obj = TalkHistoryActivity.this.getString(R.string.uploadfile_failure);
						}
						
						// An upload failure whose isRun extra is false or absent is sent with
						// empty text. Case 3 then shows no toast but still marks the row for
						// resend.
						if (!intent.getBooleanExtra("isRun", false)) {
							msg.obj = "";
						}
					}else if (intent.getIntExtra("type", 0) == 6000) {
						if ("jpg".equals(intent.getStringExtra("filetype")) || "jpeg".equals(intent.getStringExtra("filetype")) || "png".equals(intent.getStringExtra("filetype")) || "bmp".equals(intent.getStringExtra("filetype")) || "gif".equals(intent.getStringExtra("filetype"))) {
							msg.obj = TalkHistoryActivity.this.getString(R.string.download_failure);
						} else if ("amr".equals(intent.getStringExtra("filetype"))) {
							msg.obj = TalkHistoryActivity.this.getString(R.string.downloadamr_failure);
						} else {
							msg.obj = TalkHistoryActivity.this.getString(R.string.downloadfile_failure);
						}
					}
					mHandler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * True only when the position is non-negative and lies inside every per-row array and the
	 * current list. A broadcast for a row from a replaced or shorter list is therefore dropped.
	 */
	private boolean isValidPosition(int position) {
		return position >= 0 && mProgressBars != null && position < mProgressBars.length
				&& mProgressBarMaxs != null && position < mProgressBarMaxs.length
				&& mTalk_list_imageviews != null && position < mTalk_list_imageviews.length
				&& mBaseAdapter != null && mBaseAdapter.mDataList != null && position < mBaseAdapter.mDataList.size();
	}
	
	/**
	 * Reads a per-user boolean from the private im preferences under the key name followed by _
	 * and the user id, default false; used for remind_voice.
	 */
	private boolean getState(Context context,String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("im", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key+"_"+Constants.currentUserid, false);
	}
	
	/**  
     * 打开文件 
     * @param file 
     */  
    private void openFile(File file){  
           // Missing files are ignored. Otherwise the file opens through ACTION_VIEW with the MIME
           // type from Util.getMIMEType. If starting the viewer throws, a noSupportFile toast is
           // shown and isRun is set to true.
           if(file.exists()){  
               try{  
                  Intent intent = new Intent(Intent.ACTION_VIEW);  
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                  intent.addCategory(Intent.CATEGORY_DEFAULT);  
                  String type = Util.getMIMEType(file);  
                  intent.setDataAndType(Uri.fromFile(file), type);  
                  startActivity(intent);
               }catch (Exception e) { 
            	   DialogUtil.showToast(TalkHistoryActivity.this,TalkHistoryActivity.this.getString(R.string.noSupportFile));
            	   isRun = true;
            	   e.printStackTrace();
               }  
          }  
    } 
    
    /**
     * Splits comma-separated ids and drops the current user's id: with current user 7, 5,7,9 gives
     * [5, 9]. A part that is not an integer throws NumberFormatException.
     */
    private List<Integer> strConverInt(String ids) {
	List<Integer> userIds = new ArrayList<Integer>();
	String[] arr = ids.split(",");
	for (int i = 0; i < arr.length; i++) {
		if (!Constants.currentUserid.equals(arr[i])) {
			userIds.add(Integer.parseInt(arr[i]));
		}
	}
	 return userIds;
	}
	
	/**
	 * Unboxes the list into an int array of the same size and order for the group send calls.
	 */
	private int[] listConverInt(List<Integer> list) {
		int[] ids = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ids[i] = list.get(i);
		}
		return ids;
	}
	
	/**
	 * Cancels a row's upload in the UI by posting a failure with empty text. The result is no
	 * toast, a reset bar and failure set to 0, so the row can be resent.
	 */
	public void cancelItemUpload(int position) {
		Message msg = new Message();
		msg.what = 3;
		msg.arg2 = position;
		msg.obj = "";
		mHandler.sendMessage(msg);
	}

	/**
	 * Service callbacks are forwarded to mHandler by call id and ignored once onDestroy has
	 * cleared it; ids other than those listed are dropped. Call 1023 logs the user out and removes
	 * the main tab right here, then message 4 shows the force-quit dialog.
	 */
	@Override
	public void onCallback(Object object, boolean success, int callid) {
		if (mHandler != null) {
			MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
			Message msg = new Message();
			switch(callid) {
				case 1023: //强制退出
					if (mainTabActivity != null)
						mainTabActivity.mNetRequest = false;
					mEmployeeService.clientClose();
					mEmployeeService.logout();
					mEmployeeService.deleteAutoLogin(this);
					ActivityManagerUtil.remove("MainTabActivity");
					msg.what = 4;
					msg.obj = object;
					mHandler.sendMessage(msg);
					break;
				case 1027:
					msg.what = 1027;
					msg.obj = object;
					mHandler.sendMessage(msg);
					break;
				case 1037:
					msg.what = 1037;
					msg.obj = object;
					mHandler.sendMessage(msg);
					break;
				case 1008:
					msg.what = 1008;
					msg.obj = object;
					mHandler.sendMessage(msg);
					break;
				case 1016:
					msg.what = 1016;
					msg.obj = object;
					mHandler.sendMessage(msg);
					break;
			}
		}
		
	}
	
}
