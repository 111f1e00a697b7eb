package com.gardevik.im.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.zenbetro.filepicker.bean.Event;
import com.zenbetro.filepicker.util.EventBusUtil;
import com.gardevik.im.adapter.talkAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.BroadcaseService;
import com.gardevik.im.service.DownloadService;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.SystemMessageService;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.service.UploadService;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.RecorderUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.widget.CustomGridview;
import com.socks.library.KLog;
import com.zhy.base.fileprovider.FileProvider7;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;

public class TalkActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,ThreadCallback {
	


	
	/** 相机 **/
	private LinearLayout talkcamera;
	/** 图片库 **/
	private LinearLayout talkphoto;
	/** 文件 **/
	private LinearLayout talkfile;
	private LinearLayout talksmiles;

	private EditText mTalk_bottom_editText;
	private ImageView mTalk_bottom_pttImageView,mTalk_bottom_cameraImageView;
	private Button mTalk_bottom_send,mTtalk_bottom_recorder;
	public Activity context;
	private int maxTime,minTime,mm;
	private ImageView mTalk_recorderImageView;
	private TextView mTalk_recorder_remind;
	public ImageView[] mTalk_list_imageviews;
	private LinearLayout mTalk_recorderImageView_layout;
	private Timer mTimer;
	private boolean isDOWN;
	private String mFilePath;
	/**语音消息**/
	public ImageView[] mTalk_list_voiceanims;
	public ProgressBar[] mProgressBars;
	public int[] mProgressBarMaxs;
	private boolean isReturn,isRun,isGetUserContact;
	
	int temp = 0;
	public talkAdapter mBaseAdapter;
	public ListView mTalk_listView;
	private EditText mEdittext_layout;
	private String mName;
	private int mSex;
	public String mEmployee_name;
	public int mEmployee_id;
	public int mPlatId;
	private LinearLayout popup_layout;   
	public TalkService mTalkService;
	private SystemMessageService mSystemMessageService;
	private CustomGridview mTalk_face_gridView;
	private LinearLayout mTalk_face_layout;
    private ProgressBroadCasta mProgressBroadCasta;
    public boolean isNewAnnouncement;
	public boolean isResetSend=false;
    private Dialog mDialog;
	private BroadcaseService mBroadcaseService;
	private EmployeeService mEmployeeService;
	
	
	/**
	 * 对话框
	 * 
	 * @param id
	 *            对话框布局
	 * @param state
	 *            0 重新接收，1 重新发送
	 * @param position
	 *            消息在列表中的位置
	 */
	private void showDialogs(int id, final int state, final int position) {
		mDialog = DialogUtil.showDialog(this, getLayoutInflater().inflate(id, null), "coversation");
		switch (id) {
		case R.layout.logout_dialog:// 重设发送和接收
		{
			((Button) mDialog.findViewById(R.id.conversation_switchuser)).setVisibility(View.GONE);
			TextView dialog_title = (TextView) mDialog.findViewById(R.id.dialog_title);
			if(state==0) {
				dialog_title.setText(getString(R.string.talk_dialog_resetreceivetitle));
			}else if(state==1) {
				dialog_title.setText(getString(R.string.talk_dialog_resetsendtitle));
			}
			dialog_title.setVisibility(View.VISIBLE);
			Button okButton = (Button) mDialog.findViewById(R.id.conversation_logout);
			if(state==0) {
				okButton.setText(getString(R.string.talk_dialog_resetreceive));
			}else if(state==1) {
				okButton.setText(getString(R.string.talk_dialog_resetsend));
			}
			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					if (Constants.currentLoginState) {// 如果有网络连接就执行
						// A message whose content contains "[/ekfile]" gets its "cancelsend" flag
						// reset before it is retried.
						if (mBaseAdapter.mDataList.get(position).get("content").toString().contains("[/ekfile]")) {
							mBaseAdapter.mDataList.get(position).put("cancelsend", 0);
						}
						if(state==0) {//重新下载
							Intent intent = new Intent(TalkActivity.this, DownloadService.class);
							// The download is restarted with the file id, the view and edit guids
							// and the local path stored on the list row; "Del" 1 is passed to the
							// service along with them.
							intent.putExtra("FileID", Integer.parseInt(mBaseAdapter.mDataList.get(position).get("fileid").toString()));
							intent.putExtra("ViewGuid", mBaseAdapter.mDataList.get(position).get("viewguid").toString());
							intent.putExtra("EditGuid", mBaseAdapter.mDataList.get(position).get("editguid").toString());
							intent.putExtra("Del", 1);
							intent.putExtra("filepath", mBaseAdapter.mDataList.get(position).get("filepath").toString());
							intent.putExtra("position", position);
							intent.putExtra("type", "other");
							boolean isoneself = Boolean.parseBoolean(mBaseAdapter.mDataList.get(position).get("isoneself").toString());
							// Messages sent by this user are fetched with the current user's plat
							// id; received ones use the peer's mPlatId.
							if(isoneself) {
								intent.putExtra("platid", Constants.currentPlatid);
							}else {
								intent.putExtra("platid", mPlatId);
							}
							startService(intent);
							mBaseAdapter.mDataList.get(position).put("fileState", 1);
						}else if(state==1) {//重新发送
							String filePath = mBaseAdapter.mDataList.get(position).get("filepath").toString();
							Intent intent = new Intent(TalkActivity.this, UploadService.class);
							// The file name and type are both taken from the stored path: the text
							// after the last "/" and the text after the last ".".
							intent.putExtra("filename", filePath.substring(filePath.lastIndexOf("/") + 1));
							intent.putExtra("filepath", filePath);
							intent.putExtra("position", position);
							intent.putExtra("plaid", mPlatId);
							intent.putExtra("filetype", filePath.substring(filePath.lastIndexOf(".") + 1));
							startService(intent);
							// The fileState flag is set to 1 only when the content is not an
							// "[/ekfile]" message; "failure" is set to 4 in every case, and
							// message 9 then refreshes the list.
							if(mBaseAdapter.mDataList.get(position).get("content")!=null && mBaseAdapter.mDataList.get(position).get("content").toString().indexOf("[/ekfile]")==-1) {
								mBaseAdapter.mDataList.get(position).put("fileState", 1);
							}
							mBaseAdapter.mDataList.get(position).put("failure", 4);
							mHandler.sendEmptyMessage(9);
						}
					} else {
						DialogUtil.showDialog(TalkActivity.this, getString(R.string.shortcut_neterror), getString(R.string.login_dialogbutton));
					}
				}
			});

			Button cancelButton = (Button) mDialog.findViewById(R.id.conversation_cancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancelling clears isResetSend so that a later send is not treated as a
					// retry.
					isResetSend = false;
					mDialog.dismiss();
				}
			});
		}
			break;
		
		case R.layout.sendpicture_dialog:// 发送图片和切换输入方式
		{
			Button videocall_dialog_recorder = (Button) mDialog.findViewById(R.id.videocall_dialog_recorder);
			// The button label shows the mode it will switch to: text while the recorder is
			// visible, voice otherwise.
			if(mTtalk_bottom_recorder.getVisibility()==View.VISIBLE) {
				videocall_dialog_recorder.setText(getString(R.string.videocall_dialog_textsms));
			}else {
				videocall_dialog_recorder.setText(getString(R.string.videocall_dialog_voicesms));
			}
			videocall_dialog_recorder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					if(mTtalk_bottom_recorder.getVisibility()==View.VISIBLE) {
						mTtalk_bottom_recorder.setVisibility(View.GONE);
						mTalk_bottom_editText.setVisibility(View.VISIBLE);
					}else {
						// The face panel is hidden when switching to voice input, so it does not
						// stay open over the recorder.
						mTalk_face_layout.setVisibility(View.GONE);
						mTtalk_bottom_recorder.setVisibility(View.VISIBLE);
						mTalk_bottom_editText.setVisibility(View.GONE);
						
					}
				}
			});
			
			Button conversation_logout = (Button) mDialog.findViewById(R.id.conversation_album);
			conversation_logout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);// 打开系统自带相册
					mIntent.addCategory(Intent.CATEGORY_OPENABLE);
					mIntent.setType("image/*");
					// Request code 0 marks the gallery result in onActivityResult.
					startActivityForResult(mIntent, 0);// 0 图片库
				}
			});
			Button conversation_switchuser = (Button) mDialog.findViewById(R.id.conversation_photograph);
			conversation_switchuser.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					ImageCapture();// 拍照图片进入预览
				}
			});
			Button conversation_cancel = (Button) mDialog.findViewById(R.id.conversation_cancel);
			conversation_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}
			break;
		}
	};
	
	/** 生成路径 **/
	public String generatePath(String filepath) {
		String fileFormat = null;
		if (filepath.lastIndexOf(".") != -1) {
			fileFormat = filepath.substring(filepath.lastIndexOf("."));
		}
		// The name is the current time in milliseconds plus the source extension, for example
		// 1700000000000 + ".png"; a path with no dot gives a name ending in "null".
		String mFileName = System.currentTimeMillis() + fileFormat;
		String mPath = Environment.getExternalStorageDirectory() + "/GardevikIM/" + Constants.currentUserid + "/image/" + mFileName;
		File file = new File(mPath);
		// Missing folders are created here so the FileOutputStream in gzipImage can open the file.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		return mPath;
	}
	
	/** 打开摄像头 **/
	public void ImageCapture() {
		// Every capture writes to the same temp file, and onActivityResult reads it back through
		// mFilePath.
		mFilePath = Environment.getExternalStorageDirectory() + "/GardevikIM/" + Constants.currentUserid + "/image/temp.jpg";
		File file = new File(mFilePath);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		// Any earlier capture is deleted so a cancelled shot cannot leave an old photo at the same
		// path to be sent.
		if (file.exists()) {
			file.delete();
		}
		Uri Imagefile;
		// Up to Android M a plain file URI is passed to the camera; newer versions need a content
		// URI from the file provider, because exposing file URIs to other apps is rejected there.
		if(Build.VERSION.SDK_INT <=Build.VERSION_CODES.M ){
			Imagefile = Uri.fromFile(file);
		}else{
			Imagefile =FileProvider7.getUriForFile(this,file);
		}
		// 获取摄像头
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定调用相机拍照的输出路径。
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Imagefile);
		// Request code 1 marks the camera result in onActivityResult.
		startActivityForResult(cameraIntent, 1);
	}

	/** 在下一个活动作出响应后返回结果 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		KLog.e("onActivityResult");
		// Set on every result, whatever the request code.
		isReturn = true;
		if (requestCode == 0 && data != null)// 取得相册中的图片
		{
			if (Constants.currentLoginState) {
				Uri originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// A content URI is resolved through the media DATA column; a file URI is read
				// directly below.
				if (originalUri != null && originalUri.toString().startsWith("content:/"))
				{// 获取相册图片
					Cursor cursor = managedQuery(originalUri, proj, null, null, null);
					if (cursor != null) {
						try {
							int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							String path = cursor.getString(column_index);
							File file = null;
							if (originalUri != null && path != null) {
								file = new File(path);
							} else if (originalUri != null && path == null) {
								Bitmap bitMap = null;
								try {
									bitMap = MediaStore.Images.Media.getBitmap(getContentResolver(), originalUri);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								file = UpdateUI.saveAlumeBitmap(bitMap);
								path = file.getPath();
							}
							// Only jpg, jpeg, png, bmp and gif are accepted, matched on the
							// lowercase extension, so "photo.JPG" is refused.
							if (file.exists()) {
								if (path != null && path.indexOf(".") != -1 && ("jpg".equals(path.substring(path.lastIndexOf(".") + 1))
										|| "jpeg".equals(path.substring(path.lastIndexOf(".") + 1))
										|| "png".equals(path.substring(path.lastIndexOf(".") + 1))
										|| "bmp".equals(path.substring(path.lastIndexOf(".") + 1))
										|| "gif".equals(path.substring(path.lastIndexOf(".") + 1)))) {
									Intent intent = new Intent(this, PhotoActivity.class);
									// The picked image is copied under the app's own folder before
									// the preview opens, so the preview and the upload work on
									// that copy.
									String filePath = gzipImage(path);
									intent.putExtra("filePath", filePath);
									intent.putExtra("type", "send_img");
									// Request code 2 brings the preview result back, and its file
									// path and type then start the upload.
									startActivityForResult(intent, 2);
								} else {// 不支持的格式
									DialogUtil.showToast(this, getString(R.string.noSupportFile));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (originalUri != null && originalUri.toString().startsWith("file://")
						&& originalUri.getPath() != null) {
					String path = originalUri.getPath();
					if (path != null && path.indexOf(".") != -1 && ("jpg".equals(path.substring(path.lastIndexOf(".") + 1))
							|| "jpeg".equals(path.substring(path.lastIndexOf(".") + 1))
							|| "png".equals(path.substring(path.lastIndexOf(".") + 1))
							|| "bmp".equals(path.substring(path.lastIndexOf(".") + 1))
							|| "gif".equals(path.substring(path.lastIndexOf(".") + 1)))) {
						Intent intent = new Intent(this, PhotoActivity.class);
						String filePath = gzipImage(path);
						intent.putExtra("filePath", filePath);
						intent.putExtra("type", "send_img");
						startActivityForResult(intent, 2);
					} else {// 不支持的格式
						DialogUtil.showToast(this, getString(R.string.noSupportFile));
					}
				}
			}
			// Returning here skips the resultCode 118 branch for gallery results.
			return;
		} else if (requestCode == 1 && resultCode == RESULT_OK)// 取得相机拍摄的图片
		{
			if (Constants.currentLoginState) {
				if (mFilePath != null && !mFilePath.equals("")) {
					String filePath = gzipImage(mFilePath);
					Intent intent = new Intent(this, PhotoActivity.class);
					intent.putExtra("filePath", filePath);
					intent.putExtra("type", "send_img");
					startActivityForResult(intent, 2);
				}
			}
		} else if (requestCode == 2) {// 从photoview界面
			if (data != null) {
				if (Constants.currentLoginState) {
					KLog.e("startUploadService" + data.getStringExtra("filetype"));
					String filetype = data.getStringExtra("filetype");
					startUploadService(data.getStringExtra("filepath"), filetype);
				} else {
					DialogUtil.showDialog(this, getString(R.string.shortcut_neterror), getString(R.string.login_dialogbutton));
				}
				return;
			}
		} else if (requestCode == 3 && resultCode == 1) {
			showDialog(getString(R.string.videocall_dialog_msg1));
		} else if (requestCode == 3 && resultCode == 2) {
			showDialog(getString(R.string.videocall_dialog_msg6));
		} else if (requestCode == 3 && resultCode == 3) {
			showDialog(getString(R.string.videocall_dialog_msg7) + "\n" + getString(R.string.videocall_dialog_msg8) + data.getStringExtra("time"));
		} else if (resultCode == 118) {
			mHandler.sendEmptyMessage(8);
		}
	}
	

	
	/** 把图片复制到新生成的路径，返回新路径 **/
	private String gzipImage(String mFilePath) {
		String currentPath = null;
		try {
			currentPath = generatePath(mFilePath);
			FileOutputStream fos = new FileOutputStream(new File(currentPath));
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(mFilePath);
				byte[] b = new byte[1024];
				int len;
				while ((len = fis.read(b)) != -1) {
					fos.write(b, 0, len);
				}
				fis.close();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			currentPath=null;
		}
		return currentPath;
	}

	@Override
	protected void onDestroy() {
		
		// Event 9 goes out before unregistering, so listeners learn that the chat screen is
		// closing while this activity is still registered.
		EventBusUtil.sendEvent(new Event<>(9));
		KLog.e("聊天界面退出");
		EventBusUtil.unregister(this);
		isNewAnnouncement = false;
		// The handler is cleared early, so any callback still queued for it after this point must
		// not rely on it.
		mHandler = null;
		cancelTimer();// 录音
		ActivityManagerUtil.remove("TalkActivity");
		// The current page falls back to the group list if that screen is still registered,
		// otherwise to the main tab screen.
		if(ActivityManagerUtil.getObject("GroupListActivity")!=null) {
			Constants.currentPage="GroupListActivity";
		}else {
			Constants.currentPage="MainTabActivity";
		}
		// The progress receiver is unregistered before the reference is cleared further down;
		// reversing the order would pass null to unregisterReceiver.
		unregisterReceiver(mProgressBroadCasta);
		mTalk_bottom_cameraImageView = null;
		popup_layout = null;
		mTalk_bottom_editText = null;
		mTalk_bottom_pttImageView = null;
		talksmiles = null;
		talkcamera = null;
		talkphoto = null;
		talkfile = null;
		mTalk_bottom_send = null;
		mTtalk_bottom_recorder = null;
		mTalk_face_layout = null;
		// The adapter releases its own resources before the reference to it is dropped.
		mBaseAdapter.onDestroy();
		mBaseAdapter = null;
		mEmployee_name = null;
		mEmployee_id = 0;
		mTalkService = null;
		mSystemMessageService = null;
		mBroadcaseService = null;
		mEmployeeService = null;
		if (mTalk_face_gridView != null) {
			mTalk_face_gridView.destroyDrawingCache();
			mTalk_face_gridView = null;
		}
		if (mTalk_listView != null) {
			mTalk_listView.destroyDrawingCache();
			mTalk_listView = null;
		}
		mEdittext_layout = null;
		temp = 0;
		mFilePath = null;
		mProgressBroadCasta = null;
		context = null;
		mName = null;
		mSex = 0;
		mTalk_recorderImageView = null;
		mTalk_recorder_remind = null;
		mTalk_recorderImageView_layout = null;
		mTimer = null;
		mm = 0;
		minTime = 0;
		maxTime = 0;
		isDOWN = false;
		mTalk_list_imageviews = null;
		mTalk_list_voiceanims = null;
		mProgressBars = null;
		mProgressBarMaxs = null;
		isReturn = false;
		isRun = false;
		isGetUserContact = false;
		if(RecorderUtil.isPlay()) {
			RecorderUtil.stopMusic();
		}
		ProgressUtil.onDestroy();
		RecorderUtil.onDestroy();
		// The home-press receiver is unregistered inside a try, so a receiver that was never
		// registered does not stop the rest of the teardown.
		if (homePressReceiver != null){
			try {
				unregisterReceiver(homePressReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}
	
	/**
	 * Rows on screen are returned from the list's children; a row off screen is built fresh by the
	 * adapter and is not attached to the list.
	 */
	private View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		// Example: with first visible position 10 and 5 children, positions 10 to 14 are on
		// screen.
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}
}
