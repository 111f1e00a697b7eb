package com.gardevik.im.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.gardevik.im.adapter.talkAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Employee;
import com.gardevik.im.bean.GroupBean;
import com.gardevik.im.bean.TalkHistory;
import com.gardevik.im.service.DownloadService;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.service.UploadService;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.NotifyUtil;
import com.gardevik.im.util.RecorderUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.XmlUtil;
import com.gardevik.im.widget.SelectTalkPopupWindow;
import com.socks.library.KLog;
import java.util.HashMap;
import java.util.Map;

public class TalkActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,ThreadCallback{
	public ListView mTalk_listView;
	public Employee mEmployee;
	public String mEmployee_name;
	public int mEmployee_id,mPlatId,mGrouptype;
	private boolean isGetUserContact, isReturn,isDOWN,isRun;
	private ImageView mTalk_bottom_cameraImageView,mTalk_bottom_pttImageView,mTalk_recorderImageView;
	private EditText mTalk_bottom_editText;
	private LinearLayout  backLayout,mTalk_more_layout,mTalk_recorderImageView_layout;
	private Button mTtalk_bottom_recorder;
	private int minTime,mm;
	private long mLastTime = 0;
	private EmployeeService mEmployeeService;
	public talkAdapter mBaseAdapter;
	private GroupBean mGroupBean;
	private LinearLayout popup_layout;
	private TextView timerTip;
	private LinearLayout timerTipContainer;
	private String mFilePath;// 语音文件名
	private int mSex;
	private boolean started = false; 
	private boolean cancelled = false;
    private boolean touched = false; // 是否按着
    private boolean audioMove = false;
    public TalkService mTalkService;
    public CountDownTimer audioCountDown;
	
	/**
	 * 关闭录音
	 */
	private void stopRecord(View v, MotionEvent event) {
		// Timers are stopped and the touch flags reset before the recorder is stopped, so no
		// further countdown or tip update runs against a finished recording.
		audioCountDown.cancel();
		cancelTimer();
		audioMove = false;
		touched = false;
		started = false;
		isDOWN = false;
		mTtalk_bottom_recorder.setText(getString(R.string.talk_bottom_recorderstart));
		String filepath = RecorderUtil.stopRecorder();
		if(filepath == null){
			filepath  = mFilePath;
		}
		// A null path from both the recorder and mFilePath is treated like a too-short recording
		// rather than an error.
		if (filepath != null) {
			// Only recordings of at least minTime (compared with mm) are sent; shorter ones show
			// the short-recording warning and are discarded.
			if(mm >= minTime){
				if(Constants.currentLoginState){
					// isCancelled is checked against the release event, so a finger lifted outside
					// the button drops the recording without uploading it.
					if(!isCancelled(v, event)){
						startUploadService(filepath, "fileamr");
					}
				}else{
					DialogUtil.showDialog(this,getString(R.string.shortcut_neterror),getString(R.string.login_dialogbutton));
				}
				// The recording overlay is hidden only on this branch; shortAudioRecord leaves it
				// showing the error icon and relies on message 66 sent after one second.
				mTalk_recorderImageView_layout.setVisibility(View.GONE);
			}else{
				shortAudioRecord();
			}
		} else {
			shortAudioRecord();
		}
	}
	
	private SelectTalkPopupWindow menuWindow;
	/**
	 * 长按聊天记录
	 * 
	 * @param context
	 * @param view
	 */
	public void showPopWindow(Activity context, View view,String str,String name,int position,String operation,int type) {
		menuWindow = new SelectTalkPopupWindow(TalkActivity.this, str,name,position,operation,type);
		// 显示窗口
		menuWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	private void shortAudioRecord(){
		mTalk_recorderImageView.setBackgroundResource(R.drawable.audio_error);
		Message audioMess = new Message();
		audioMess.what = 66;
		// Message 66 is delayed by 1000 ms so the error icon and short-recording text stay visible
		// for one second.
		mHandler.sendMessageDelayed(audioMess, 1000);
		timerTip.setText(R.string.recording_short);
		Toast.makeText(TalkActivity.this, R.string.recording_short, Toast.LENGTH_SHORT).show();
	}
	private void cancelAudioRecord(boolean cancel) {
        // Cancel state only changes while a recording is in progress, and the tip is redrawn only
        // when the state actually flips, not on every move event.
        if (!started) {
            return;
        }
        if (cancelled != cancel) {
            cancelled = cancel;
            updateTimerTip(cancel);
        }
    }
	/**
     * 更新标记
     */
    private void updateTimerTip(boolean cancel) {
        if (cancel) {
        	timerTip.setText(R.string.recording_cancel_tip);
			mTalk_recorderImageView.setBackgroundResource(R.drawable.audio_cancle);
			timerTipContainer.setBackgroundResource(R.drawable.nim_cancel_record_red_bg);
        } else {
        	mTalk_recorderImageView.setBackgroundResource(R.drawable.talk_recorder1);
        	timerTip.setText(R.string.recording_cancel);
            timerTipContainer.setBackgroundResource(0);
        }
    }
    private static boolean isCancelled(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // A release counts as cancelled when the finger is left or right of the button, or more
        // than 40 px above its top edge; sliding below the button still sends.
        if (event.getRawX() < location[0] || event.getRawX() > location[0] + view.getWidth()
                || event.getRawY() < location[1] - 40) {
            return true;
        }
        return false;
    }
	private void getUserContact() {
		new Thread() {
			public void run() {
				super.run();
				// The flag is set on the worker thread before the request, and the result comes
				// back through this activity's ThreadCallback.
				isGetUserContact = true;
				mEmployeeService.getUserDetailInfo(mPlatId, mEmployee_id,TalkActivity.this);// 获取联系人信息
			}
		}.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		NotifyUtil.clear(this, mEmployee_id);//清空通知
		isRun = true;
	}
	
	//从后台被唤起
	@Override
	protected void onRestart() {
		super.onRestart();
		isRun = true;
		// Message 8 is sent only on the first restart; isReturn stays true after that.
		if(!isReturn){
			mHandler.sendEmptyMessage(8);
			isReturn = true;
		}
	}

	public void stopUploadAndDownloadServer(){
		// isRun is cleared before the upload and download services are stopped, and any playing
		// audio is stopped as well.
		isRun = false;
		UploadService uploadService = (UploadService)ActivityManagerUtil.getObject("UploadService");
		if(uploadService!=null){
			uploadService.onDestroys();
		}
		DownloadService downloadService = (DownloadService)ActivityManagerUtil.getObject("DownloadService");
		if(downloadService!=null){
			downloadService.onDestroys();
		}
        RecorderUtil.stopMusic();
	}
	/**
	 * 普通对话
	 * 
	 * @param text
	 *            消息
	 */
	private void sendMsg(String text) {
		if(Constants.currentLoginState){
			// Sending needs both a login and permission from isLmitCall; without permission the
			// typed text is cleared and an authority dialog shown.
			if(mEmployee!=null && mEmployee.isLmitCall()){
				mTalk_bottom_pttImageView.setBackgroundResource(R.drawable.chat_bottom_tptt);
				//将消息存入数据库
				TalkHistory talkHistory = new TalkHistory(0, 0, Constants.currentUsername,text, null, 0);
				talkHistory.setFileState(1);
				talkHistory.setFilePath(null);
				talkHistory.setMsgtype(1);
				talkHistory.setIsoneself(true);
				talkHistory.setPlatid(mPlatId);
				// In a group the sender's sex comes from the logged-in user's profile ("女" gives
				// -1, anything else 1); in a one-to-one chat the stored mSex is used.
				if (mGrouptype!=0){
					talkHistory.setSex("女".equals(Constants.currentSex)?-1:1);
				}else{
					talkHistory.setSex(mSex);
				}
				talkHistory.setReadreplystatus(0);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", talkHistory.getId());
				// A date header is shown for the first message or when more than 180000 ms (3
				// minutes) have passed since the last shown header; mLastTime moves only when a
				// header is shown.
				if ( (mLastTime == 0) || (UpdateUI.gettimeSpan(mLastTime, talkHistory.getTalkdate()) > 180000) ) {
					map.put("showdate", true);
					mLastTime = UpdateUI.getTimeLong(talkHistory.getTalkdate());
				}else{
					map.put("showdate", false);
				}
				map.put("talkdate",UpdateUI.parseDateTalk(talkHistory.getTalkdate(), "talk") );
				map.put("name",talkHistory.getName());
				map.put("content",talkHistory.getContent());
				map.put("filepath",talkHistory.getFilePath());
				map.put("fileState", talkHistory.getFileState());
				map.put("failure",4);
				map.put("newvoice",8);
				map.put("isplay", false);
				map.put("bar",8);
				map.put("bar_size", 0);
				map.put("isoneself",true);
				map.put("sex","女".equals(Constants.currentSex)?false:true);
				//将聊天记录保存到数据库
				if (mGrouptype!=0 && mGroupBean!=null){
					talkHistory.setGroupid(mEmployee_id);
					talkHistory.setGroupname(mEmployee_name);
					talkHistory.setGrouptype(mGrouptype);
					talkHistory.setMemberType(mGroupBean.getMemberType());
					talkHistory.setPlatid(mGroupBean.getPlatid());
					talkHistory.setFromplatid(Constants.currentPlatid);
					mTalkService.save(false, mEmployee_name, talkHistory,Integer.parseInt(Constants.currentUserid));
				}else{
					mTalkService.save(false, mEmployee_name, talkHistory,mEmployee_id);
					// When the chat list is empty before this message, the contact's phone and
					// email are written to the contact record once.
					if(mBaseAdapter.mDataList.size() == 0 && mEmployee!=null){
						mTalkService.updataUserContact(mPlatId, mEmployee.getMobilePhone(), mEmployee.getWorkphone(), mEmployee.getWorkemail(),mEmployee_id+"");
					}
				}
				if (RecorderUtil.isPlay()) {
					RecorderUtil.stopMusic();
				}
				//显示对话界面
				mBaseAdapter.addList(map);
				mTalk_bottom_editText.setText("");
				mBaseAdapter.notifyDataSetChanged();
				mTalk_listView.setSelection(mBaseAdapter.mDataList.size()-1);
				// mGrouptype -3 sends to a group and -5 to a discussion, both using the shared
				// recipient lists in Constants; every other value sends to a single contact.
				if(mGrouptype == -3){
					mEmployeeService.sendGroupMessage(listConverInt(Constants.groupPlatids),text,mPlatId,mEmployee_id, listConverInt(Constants.groupUserids),Constants.groupUserids.size());
				}else if(mGrouptype == -5){
					mEmployeeService.sendDiscuMsg(listConverInt(Constants.groupPlatids),text, mPlatId, mEmployee_id,listConverInt(Constants.groupUserids),Constants.groupUserids.size());
				}else{
					mEmployeeService.sendMessage(mPlatId, text,mEmployee_id);
				}
			}else{
				mTalk_bottom_editText.setText("");
				hideKeyboard(mTalk_bottom_editText);
				DialogUtil.showDialog(this, getString(R.string.authority_alert), getString(R.string.login_dialogbutton));
			}
		}else{
			DialogUtil.showDialog(this,getString(R.string.shortcut_neterror),getString(R.string.login_dialogbutton));
		}
	}
	//------------------------------------------------------------------------------------------------------------------//
	public void showDeleteDialog(final int position) {
		KLog.e("showDeleteDialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String[] arrayMenu = {getString(R.string.delete)};
		builder.setItems(arrayMenu, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The row id is read before the list is reloaded, because position refers to the
				// list as it was when the dialog opened.
				mTalkService.deleteTalkhistoryById(Integer.parseInt(mBaseAdapter.mDataList.get(position).get("id").toString()));
				// After deleting, the list is reloaded from storage and the conversation preview
				// refreshed: it is removed when no messages remain, otherwise set to the newest
				// message text.
				mBaseAdapter.mDataList = getData(1018);
				mBaseAdapter.notifyDataSetInvalidated();
				int count = mTalkService.getCount(mPlatId,mEmployee_id,mGrouptype);
				int conversation_id = mTalkService.getConversationByEmployee(mPlatId,mEmployee_id,mGrouptype);
				if(count>0){
					String msg = mTalkService.getTalkHistoryContent(mPlatId,mEmployee_id,mGrouptype);
					// Media tags in the newest message are replaced by short placeholders so the
					// conversation preview shows "[图片]", "[语音]", "[文件]" or "[文件夹]" instead of raw
					// markup.
					if(msg!=null && msg.indexOf("[ekimg]")!=-1 && msg.indexOf("[/ekimg]")!=-1){
						msg = XmlUtil.getRegexpString("\\[ekimg\\](.+?)\\[/ekimg\\]", msg, "[图片]");
					}
					if(msg!=null && msg.indexOf("[eksound]")!=-1 && msg.indexOf("[/eksound]")!=-1){
						msg = XmlUtil.getRegexpString("\\[eksound\\](.+?)\\[/eksound\\]", msg, "[语音]");
					}
					if(msg!=null && msg.indexOf("[ekfile]")!=-1 && msg.indexOf("[/ekfile]")!=-1){
						msg = XmlUtil.getRegexpString("\\[ekfile\\](.+?)\\[/ekfile\\]", msg, "[文件]");
					}
					if(msg!=null && msg.indexOf("[ekmdir]")!=-1 && msg.indexOf("[/ekmdir]")!=-1){
						msg = XmlUtil.getRegexpString("\\[ekmdir\\](.+?)\\[/ekmdir\\]", msg, "[文件夹]");
					}
					mTalkService.updataConversationContentById(msg, conversation_id);
				}
				if(count==0){
					mTalkService.deleteConversation(conversation_id);
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	public void showCopyDeleteDialog(final String str,final int position) {
		KLog.e("showCopyDeleteDialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String[] arrayMenu = {getString(R.string.talk_popupwindow_copy) ,getString(R.string.delete)};
		builder.setItems(arrayMenu, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					// 得到剪贴板管理器
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(str);
				} else if (item == 1) {
					mTalkService.deleteTalkhistoryById(Integer.parseInt(mBaseAdapter.mDataList.get(position).get("id").toString()));
					mBaseAdapter.mDataList = getData(1018);
					mBaseAdapter.notifyDataSetInvalidated();
					int count = mTalkService.getCount(mPlatId,mEmployee_id,mGrouptype);
					int conversation_id = mTalkService.getConversationByEmployee(mPlatId,mEmployee_id,mGrouptype);
					if(count>0){
						String msg = mTalkService.getTalkHistoryContent(mPlatId,mEmployee_id,mGrouptype);
						if(msg!=null && msg.indexOf("[ekimg]")!=-1 && msg.indexOf("[/ekimg]")!=-1){
							msg = XmlUtil.getRegexpString("\\[ekimg\\](.+?)\\[/ekimg\\]", msg, "[图片]");
						}
						if(msg!=null && msg.indexOf("[eksound]")!=-1 && msg.indexOf("[/eksound]")!=-1){
							msg = XmlUtil.getRegexpString("\\[eksound\\](.+?)\\[/eksound\\]", msg, "[语音]");
						}
						if(msg!=null && msg.indexOf("[ekfile]")!=-1 && msg.indexOf("[/ekfile]")!=-1){
							msg = XmlUtil.getRegexpString("\\[ekfile\\](.+?)\\[/ekfile\\]", msg, "[文件]");
						}
						if(msg!=null && msg.indexOf("[ekmdir]")!=-1 && msg.indexOf("[/ekmdir]")!=-1){
							msg = XmlUtil.getRegexpString("\\[ekmdir\\](.+?)\\[/ekmdir\\]", msg, "[文件夹]");
						}
						mTalkService.updataConversationContentById(msg, conversation_id);
					}
					if(count==0){
						mTalkService.deleteConversation(conversation_id);
					}
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}
	//------------------------------------------------------------------------------------------------------------------//
	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard(View v){
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the input method manager reports it active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
		}
	}
	/**
	 * 显示键盘
	 */
	public void showKeyboard(View v){
		InputMethodManager inputmanger = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmanger.showSoftInputFromInputMethod(v.getApplicationWindowToken(), 0);
		inputmanger.showSoftInput(v, 0);
	}
	
	private void hidePopup(){
		popup_layout.setVisibility(View.GONE);
		backLayout.setVisibility(View.GONE);
		mTalk_more_layout.setVisibility(View.GONE);
		mTalk_bottom_cameraImageView.setBackgroundResource(R.drawable.talk_camera_up);
	}
}
