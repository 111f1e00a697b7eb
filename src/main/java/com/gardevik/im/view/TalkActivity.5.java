package com.gardevik.im.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.zenbetro.filepicker.util.SystemUtil;
import com.gardevik.im.adapter.talkAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Employee;
import com.gardevik.im.bean.GroupBean;
import com.gardevik.im.bean.TalkHistory;
import com.gardevik.im.service.DBOpenHelper;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.FaceUtil;
import com.gardevik.im.util.LogUtils;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.widget.CustomGridview;
import com.socks.library.KLog;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalkActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		ThreadCallback {
	public ListView mTalk_listView;
	public talkAdapter mBaseAdapter;

	private Button mTtalk_bottom_recorder;
	private EditText mTalk_bottom_editText;
	private ImageView talk_bottom_face;
	private ImageView mTalk_bottom_pttImageView;
	private LinearLayout mTalk_face_layout;
	private CustomGridview mTalk_face_gridView;
	private LinearLayout mTalk_more_layout;
	private Boolean bface = true;
	private EditText mEdittext_layout;

	public int mPlatId;
	public int mEmployee_id;
	private String mName;
	private int mSex;

	private GroupBean mGroupBean;
    
	public int mGrouptype;
	public Employee mEmployee;
    
	public List<TalkHistory> talkHistorys = new ArrayList<TalkHistory>();
	
	public TalkService mTalkService;
	private EmployeeService mEmployeeService;

	private long mLastTime = 0;
	public boolean isSelect = false;

	@Override
	public void onClick(View v) {
		DialogUtil.dismissPopupWindow();
		switch (v.getId()) {

			case R.id.title_left_layout:// 左上角后退按钮
				// Pending file selections would be lost on leaving, so the user is asked first;
				// confirming clears them before closing, cancelling keeps the screen open.
				if (SystemUtil.getSelectPaths().size() > 0) {
					new com.gardevik.im.util.AlertDialog(TalkActivity.this, 0.7).builder()
							.setMsg(getString(R.string.close_talk)).setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SystemUtil.getSelectPaths().clear();
							closeCurrentActivity();
						}
					}).setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					}).show();

				} else {
					closeCurrentActivity();
				}


				break;
			case R.id.right_button:// 右上角按钮
				stopUploadAndDownloadServer();
				// A nonzero group type opens group management, zero opens the one-to-one chat
				// settings.
				if (mGrouptype != 0) {
					Intent intent = new Intent();
					intent.putExtra("platid", mPlatId);
					intent.putExtra("id", mEmployee_id);
					intent.putExtra("name", mName);
					intent.putExtra("membertype", mGroupBean != null ? mGroupBean.getMemberType() : 0);
					intent.putExtra("grouptype", mGrouptype);
					intent.setClass(TalkActivity.this, GroupManagerActivity.class);
					startActivityForResult(intent, 0);
				} else {
					Intent intent = new Intent();
					intent.setClass(TalkActivity.this, UserchartSetActivity.class);
					intent.putExtra("name", mName);
					intent.putExtra("platid", mPlatId);
					intent.putExtra("employee_id", mEmployee_id);
					intent.putExtra("sex", mSex);
					startActivityForResult(intent, 0);
				}
				break;
			case R.id.title_textView_layout:
			case R.id.staff_titlebar_statusImageView:
				mTalk_bottom_editText.setFocusable(false);
				mTalk_bottom_editText.setFocusableInTouchMode(true);
				mEdittext_layout.setFocusable(true);
				hidePopup();
				// The popup width depends on the contact name length, so mName must not be null
				// here.
				DialogUtil.showPopupWindow(TalkActivity.this, v,
						new int[] { R.drawable.popwin_phone, R.drawable.popwin_msg,
								R.drawable.popwin_mail, R.drawable.popwin_talkhistory },
						new String[] { getString(R.string.personaldata_phone),
								getString(R.string.personaldata_sms),
								getString(R.string.personaldata_email),
								getString(R.string.groupperation_text2) }, new View.OnClickListener[] {
								phoneListener, smsListener, emailListener, talkhistoryListener }, 3,
						mName.length());
				break;
			case R.id.talk_smiles:// 表情
				hidePopup();
				showSmiles();
				break;
			case R.id.talk_bottom_pttImageView:// 语音和键盘切换
				talk_bottom_face.setBackgroundResource(R.drawable.talk_face);
				bface = true;
				if (mGrouptype != 0) {
					// Inside this branch mGrouptype is never 0, so only the member type check
					// decides; a member type of -1 or below, or a missing group bean, leads to the
					// not-a-member dialog.
					if (mGrouptype == 0 || (mGroupBean != null && mGroupBean.getMemberType() > -1)) {
						// Voice, the more panel and sending all need isLmitCall() on the current
						// employee; without it, or with no employee, only the authority dialog is
						// shown.
						if (mEmployee != null && mEmployee.isLmitCall()) {
							hidePopup();
							showOrHide();
							mBaseAdapter.notifyDataSetChanged();
						} else {
							DialogUtil.showDialog(TalkActivity.this,
									getString(R.string.authority_alert),
									getString(R.string.login_dialogbutton));
						}
					} else {
						DialogUtil.showDialog(TalkActivity.this,
								getString(R.string.talk_dialog_text1),
								getString(R.string.login_dialogbutton));
					}
				} else {
					if (mEmployee != null && mEmployee.isLmitCall()) {
						hidePopup();
						showOrHide();
						mBaseAdapter.notifyDataSetChanged();
					} else {
						DialogUtil.showDialog(TalkActivity.this,
								getString(R.string.authority_alert),
								getString(R.string.login_dialogbutton));
					}
				}
				break;
			case R.id.talk_bottom_editText:
				mTalk_more_layout.setVisibility(View.GONE);
				talk_bottom_face.setBackgroundResource(R.drawable.talk_face);
				bface = true;
				break;
			case R.id.talk_bottom_face:
				KLog.e("点击语音或者键盘图标");
				// bface toggles between the face panel and the keyboard; the icon swaps to show
				// what the next tap will open.
				if (bface) {
					hideKeyboard(v);
					hidePopup();
					showSmiles();
					talk_bottom_face.setBackgroundResource(R.drawable.chat_bottom_txt);
					bface = false;
					mTalk_bottom_editText.setMaxLines(3);
				} else {
					mTalk_bottom_editText.requestFocus();
					talk_bottom_face.setBackgroundResource(R.drawable.talk_face);
					bface = true;
				}
				mBaseAdapter.notifyDataSetChanged();
				break;
			case R.id.talk_bottom_cameraImageView: // 多功能按钮
				if (mGrouptype != 0) {
					if (mGrouptype == 0 || (mGroupBean != null && mGroupBean.getMemberType() > -1)) {
						if (mEmployee != null && mEmployee.isLmitCall()) {
							KLog.e(LogUtils.VERSION_LOG + "布局混乱");
							// This button toggles: an open panel is closed and the keyboard
							// returns, otherwise the keyboard hides and the panel opens after the
							// delay.
							if (mTalk_more_layout.getVisibility() == View.VISIBLE) {
								KLog.e("隐藏");
								mTalk_more_layout.setVisibility(View.GONE);
								mTalk_bottom_editText.setFocusable(true);
								mTalk_bottom_editText.setFocusableInTouchMode(true);
								mTalk_bottom_editText.requestFocus();
								mTalk_more_layout.setVisibility(View.GONE);
								showKeyboard(mTalk_bottom_editText);
							} else {
								KLog.e("软键盘闪动");
								hideKeyboard(mTalk_bottom_editText);
								// The panel is shown 100 ms after the keyboard is asked to hide so
								// both do not appear at once and the layout does not flicker.
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										mEdittext_layout.setFocusable(false);
										mEdittext_layout.setFocusableInTouchMode(false);
										mTalk_listView.requestFocus();
										mTalk_face_layout.setVisibility(View.GONE);
										mTalk_more_layout.setVisibility(View.VISIBLE);
									}
								}, 100L);

							}
							// 下面底下的基础按钮显示
							if (mTtalk_bottom_recorder.getVisibility() == View.VISIBLE) {
								mTtalk_bottom_recorder.setVisibility(View.GONE);
								mTalk_bottom_editText.setVisibility(View.VISIBLE);
								mTalk_bottom_pttImageView
										.setBackgroundResource(R.drawable.chat_bottom_tptt);
							}
							mBaseAdapter.notifyDataSetChanged();
						} else {
							DialogUtil.showDialog(TalkActivity.this,
									getString(R.string.authority_alert),
									getString(R.string.login_dialogbutton));
						}
					} else {
						DialogUtil.showDialog(TalkActivity.this,
								getString(R.string.talk_dialog_text1),
								getString(R.string.login_dialogbutton));
					}
				} else {
					if (mEmployee != null && mEmployee.isLmitCall()) {
						KLog.e(LogUtils.VERSION_LOG + "布局混乱");
						if (mTalk_more_layout.getVisibility() == View.VISIBLE) {
							KLog.e("隐藏");
							mTalk_more_layout.setVisibility(View.GONE);
							mTalk_bottom_editText.setFocusable(true);
							mTalk_bottom_editText.setFocusableInTouchMode(true);
							mTalk_bottom_editText.requestFocus();
							mTalk_more_layout.setVisibility(View.GONE);
							showKeyboard(mTalk_bottom_editText);
						} else {
							KLog.e("软键盘闪动");
							hideKeyboard(mTalk_bottom_editText);
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mEdittext_layout.setFocusable(false);
									mEdittext_layout.setFocusableInTouchMode(false);
									mTalk_listView.requestFocus();
									mTalk_face_layout.setVisibility(View.GONE);
									mTalk_more_layout.setVisibility(View.VISIBLE);
								}
							}, 100L);
						}
						// 下面底下的基础按钮显示
						if (mTtalk_bottom_recorder.getVisibility() == View.VISIBLE) {
							mTtalk_bottom_recorder.setVisibility(View.GONE);
							mTalk_bottom_editText.setVisibility(View.VISIBLE);
							mTalk_bottom_pttImageView.setBackgroundResource(R.drawable.chat_bottom_tptt);
						}
						mBaseAdapter.notifyDataSetChanged();
					} else {
						DialogUtil.showDialog(TalkActivity.this,
								getString(R.string.authority_alert),
								getString(R.string.login_dialogbutton));
					}
				}
				break;
			case R.id.talk_bottom_send: // 表情栏发送按钮
				if (mGrouptype != 0) {
					if (mGrouptype == 0 || (mGroupBean != null && mGroupBean.getMemberType() > -1)) {
						if (mEmployee != null && mEmployee.isLmitCall()) {
							String _content = mTalk_bottom_editText.getText().toString().trim();
							// Trimmed empty text is not sent; the hint turns red instead and goes
							// back to gray after the next successful send.
							if (!"".equals(_content)) {
								KLog.e("点击发送");
								sendMsg(_content);
								mTalk_bottom_editText.setHintTextColor(Color.GRAY);
							} else {
								mTalk_bottom_editText.setHintTextColor(Color.RED);
							}
						} else {
							DialogUtil.showDialog(TalkActivity.this,
									getString(R.string.authority_alert),
									getString(R.string.login_dialogbutton));
						}
					} else {
						// A group type of -3 gets a different explanation from other group types
						// when sending is refused.
						DialogUtil.showDialog(TalkActivity.this,
								mGrouptype == -3 ? getString(R.string.talk_dialog_text1)
										: getString(R.string.talk_dialog_text4),
								getString(R.string.login_dialogbutton));
					}
				} else {
					if (mEmployee != null && mEmployee.isLmitCall()) {
						String _content = mTalk_bottom_editText.getText().toString().trim();
						if (!"".equals(_content)) {
							KLog.e("点击发送");
							sendMsg(_content);
							mTalk_bottom_editText.setHintTextColor(Color.GRAY);
						} else {
							mTalk_bottom_editText.setHintTextColor(Color.RED);
						}
					} else {
						DialogUtil.showDialog(TalkActivity.this,
								getString(R.string.authority_alert),
								getString(R.string.login_dialogbutton));
					}
				}

				break;
			case R.id.talk_photo: // 点击选择图片
				stopUploadAndDownloadServer();
				// Message 8 is sent before any attachment screen opens, whether or not the user is
				// logged in.
				mHandler.sendEmptyMessage(8);
				if (Constants.currentLoginState) {
					Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
					mIntent.addCategory(Intent.CATEGORY_OPENABLE);
					mIntent.setType("image/*");
					startActivityForResult(mIntent, 0);
				} else {
					DialogUtil.showDialog(TalkActivity.this,
							getString(R.string.shortcut_neterror),
							getString(R.string.login_dialogbutton));
				}
				break;
			case R.id.talk_camera: // 点击编辑相机图片
				stopUploadAndDownloadServer();
				mHandler.sendEmptyMessage(8);

				// Without camera permission the request is made and nothing else happens; the user
				// must tap again after granting it.
				if (ContextCompat.checkSelfPermission(TalkActivity.this, Manifest.permission.CAMERA)
						!= PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(TalkActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
				} else {
					if (Constants.currentLoginState) {
						ImageCapture();// 调用相机
					} else {
						DialogUtil.showDialog(TalkActivity.this,
								getString(R.string.shortcut_neterror),
								getString(R.string.login_dialogbutton));
					}
				}

				break;
			case R.id.talk_file: // 点击选择文件
				hideKeyboard(v);
				stopUploadAndDownloadServer();
				mHandler.sendEmptyMessage(8);
				if (Constants.currentLoginState) {
					Intent intent = new Intent();
					intent.setClass(TalkActivity.this, LocaleFileTabActivity.class);
					// Request code 2 marks results from the local file picker; photo and camera
					// picks use 0.
					startActivityForResult(intent, 2);
				} else {
					DialogUtil.showDialog(TalkActivity.this,
							getString(R.string.shortcut_neterror),
							getString(R.string.login_dialogbutton));
				}

				break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view,
							int position, long arg3) {
		KLog.e("点击表情图片");
		FaceUtil faceUtil = FaceUtil.getFaceUtil();
		// Each face page holds 28 entries, so the code index is page * 28 + position; page 2, cell
		// 5 gives faceCodes[61]. Only entries starting with "[face" are inserted, so other cells
		// on a page do nothing.
		if (faceUtil.faceCodes[(mTalk_face_gridView.getCurrentPageNumber()) * 28
				+ position].startsWith("[face")) {
			// 选择表情添加到EditText
			faceUtil.addFaceToEditText(
					TalkActivity.this,
					mTalk_bottom_editText,
					faceUtil.faceCodes[(mTalk_face_gridView.getCurrentPageNumber())
							* 28 + position],
					faceUtil.faceIds[(mTalk_face_gridView.getCurrentPageNumber()) * 28
							+ position]);

		}
	}


	/**
	 * 关闭当前 聊天界面
	 */
	public void closeCurrentActivity() {
		KLog.e("点击左上角后退按钮");
		DialogUtil.cancelToast();//屏蔽关闭提示框

		stopUploadAndDownloadServer();
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MainTabActivity.class);
		DBOpenHelper.getDBOpenHelper(TalkActivity.this.getApplicationContext()).init();
		ProgressUtil.dismissProgressDialog();
		// 重新初始化更新数据
		((MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity")).bmFromTalk = true;
		// When opened for selection the screen just finishes; otherwise the main tab is started
		// and result 118 is set before finishing.
		if (isSelect) {
			finish();
		} else {
			startActivity(intent);
			setResult(118);
		}
		finish();

	}

	/**
	 * 显示或隐藏图层
	 */

	private void showOrHide() {
		KLog.e("语音按钮");
		if (mTtalk_bottom_recorder.getVisibility() == View.VISIBLE) {
			mTtalk_bottom_recorder.setVisibility(View.GONE);
			mTalk_bottom_editText.setVisibility(View.VISIBLE);
			// 切换到文字
			mTalk_bottom_pttImageView.setBackgroundResource(R.drawable.chat_bottom_tptt);
		}
		else {
			// 切换到语音
			mTalk_bottom_pttImageView.setBackgroundResource(R.drawable.chat_bottom_txt);
			mTalk_face_layout.setVisibility(View.GONE);

			mTtalk_bottom_recorder.setVisibility(View.VISIBLE);
			mTalk_bottom_editText.setVisibility(View.GONE);
		}

	}

	/**
	 * 显示表情
	 */
	private void showSmiles() {
		// 显示表情之前隐藏语音按钮
		mTtalk_bottom_recorder.setVisibility(View.GONE);
		mTalk_bottom_editText.setVisibility(View.VISIBLE);
		mTalk_bottom_pttImageView.setBackgroundResource(R.drawable.chat_bottom_tptt);
		// Focus is taken from the input so the keyboard does not open over the face panel; message
		// 2 follows 100 ms later.
		mTalk_bottom_editText.setFocusable(false);
		mTalk_bottom_editText.setFocusableInTouchMode(true);
		mEdittext_layout.setFocusable(true);
		hanlder.sendEmptyMessageDelayed(2, 100l);
	}

	/**
	 * The order of these ids must match the order the adapter binds row fields in.
	 */
	private List<Integer> getViewIds() {
		List<Integer> viewIds = new ArrayList<Integer>();
		viewIds.add(R.id.talk_list_textView_date);
		viewIds.add(R.id.talk_list_textView_title);// name
		viewIds.add(R.id.talk_list_textView_content);// content
		viewIds.add(R.id.talk_list_imageview); // filepath
		viewIds.add(R.id.talk_list_failureimageview); // 重发图标
		viewIds.add(R.id.talk_list_textView_title2);// name2
		viewIds.add(R.id.talk_list_imageview_text);// file文件图标
		viewIds.add(R.id.talk_list_newvoice);
		viewIds.add(R.id.talk_list_newfile);

		return viewIds;
	}

	private Long getTimeByStr(final String str) {
		Date d = null;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// A text that does not match "yyyy-MM-dd HH:mm:ss" yields the current time rather than
			// failing.
			d = (Date) formatter.parse(str);
		} catch (Exception e) {
			d = new Date();
		}

		return d.getTime();
	}

	public List<Map<String, Object>> getData(int what) {
		KLog.e("获取数据");
		// mLastTime must be reset before the loop so the first message of every reload always
		// shows its date.
		mLastTime = 0l;
		List<Map<String, Object>> data = new ArrayList<>();
		int maxsize = mTalkService.getCount(mPlatId, mEmployee_id, mGrouptype);
		int start = 0;
		// Only the newest 30 messages are loaded: with 95 stored, start is 65 and rows 65 to 94
		// are read in ascending order; with fewer than 30, start is 0.
		if (maxsize - 30 < 0) {
			start = 0;
		} else {
			start = maxsize - 30;
		}
		talkHistorys.clear();

		talkHistorys = mTalkService.getTalkHistoryScrollData(mPlatId, mEmployee_id,
				start, 30L, "asc", mGrouptype);
        //更新未读消息
		mEmployeeService.batchSendMessage(mPlatId, talkHistorys);
		mTalkService.batchUpdateReadstatus(talkHistorys);
		for (int i = 0; i < talkHistorys.size(); i++) {

            TalkHistory talkHistory = talkHistorys.get(i);
            KLog.e(talkHistory.getFilePath());

            Map<String, Object> map = new HashMap<String, Object>();

            map.put("id", talkHistory.getId());
			// 时间
			if (mLastTime != 0
					&& UpdateUI.gettimeSpan(mLastTime, talkHistory.getTalkdate()) <= 180000L) {
				map.put("showdate", false);
			} else {
				map.put("showdate", true);
				mLastTime = UpdateUI.getTimeLong(talkHistory.getTalkdate());
			}
			map.put("talkdate", UpdateUI.parseDateTalk(talkHistory.getTalkdate(), "talk"));

			map.put("name", talkHistory.getName());

			map.put("content", talkHistory.getContent());

            map.put("filepath", talkHistory.getFilePath());

            map.put("fileState", talkHistory.getFileState());

			map.put("fileid", talkHistory.getFileId());

			map.put("viewguid", talkHistory.getViewGuid());
			map.put("editguid", talkHistory.getEditGuid());
			map.put("packid", talkHistory.getPackid());

			map.put("isplay", false);
			map.put("bar", View.GONE);
			map.put("bar_size", 0);
			// A sex of -1 maps to false, every other value to true.
			map.put("sex", !(talkHistory.getSex() == -1));
			map.put("isoneself", talkHistory.isIsoneself());

			// 文件类型
			if (talkHistory.getContent().indexOf("[/eksound]") != -1
					&& talkHistory.getFileType() != null) {
				// Voice length is shown in seconds with the ″ mark, e.g. 12 becomes "12″".
				map.put("fileSize", Integer.toString(talkHistory.getFileSize()) + "″");
				map.put("filetype", talkHistory.getFileType());
			} else if (talkHistory.getContent().indexOf("[/ekimg]") != -1) {
				// The two leading newlines push the size text below the image in the row layout.
				map.put("fileSize", "\n\n" + intToByte(talkHistory.getFileSize()));
				if (new File(talkHistory.getFilePath()).exists()) {
					map.put("scaleBitmap", UpdateUI.getRoundedCornerBitmap(UpdateUI.getBitmapOptions(TalkActivity.this, talkHistory.getFilePath())));
				} else if (!new File(talkHistory.getFilePath()).exists() && talkHistory.getFileState() == 1) {
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					map.put("scaleBitmap", UpdateUI.getRoundedCornerBitmap(BitmapFactory.decodeResource(getResources(), dm.heightPixels > 1000 ? R.drawable.talk_receive_default_h : R.drawable.talk_receive_default)));
				}

				map.put("filetype", talkHistory.getFileType());
			} else if (talkHistory.getContent().contains("[ekfile]")) {
				map.put("fileSize", talkHistory.getFileSize());
				map.put("filetype", talkHistory.getFileType());
			} else if (talkHistory.getContent().contains("[ekmdir]")) {
				map.put("fileSize", intToByte(talkHistory.getFileSize()));
				map.put("filetype", "dir");
            }

            map.put("cancelsend", View.GONE);

            // State 1 wins over every tag check below, so such rows never show the resend icon or
            // a new-file or new-voice badge.
            if (talkHistory.getFileState() == 1) {
                map.put("failure", View.INVISIBLE);
                map.put("newvoice", View.GONE);
                map.put("newfile", View.GONE);
            } else if (talkHistory.getContent().indexOf("[ekimg]") != -1
					&& talkHistory.getFileId() == 0 && talkHistory.getFileState() == 0) {
				map.put("failure", View.VISIBLE);
				map.put("newvoice", View.GONE);
            } else if (talkHistory.getContent().indexOf("[eksound]") != -1
					&& talkHistory.getFileId() == 0 && talkHistory.getFileType() != null && talkHistory.getFileState() == 0) {
				map.put("failure", View.VISIBLE);
				map.put("newvoice", View.GONE);
            } else if (talkHistory.getContent().indexOf("[eksound]") != -1
					&& talkHistory.getFileId() != 0 && talkHistory.getFileType() != null && talkHistory.getFileState() == 0) {
				map.put("failure", View.INVISIBLE);
				map.put("newvoice", View.VISIBLE);
			} else if (talkHistory.getContent().contains("[ekfile]")
					&& talkHistory.getFileId() == 0 && talkHistory.getFileState() == 0) {
				map.put("failure", View.VISIBLE);
				map.put("newfile", View.GONE);
			} else if (talkHistory.getContent().contains("[ekfile]")
					&& talkHistory.getFileId() != 0 && talkHistory.getFileState() == 0) {
				map.put("failure", View.INVISIBLE);
				if (talkHistory.isIsoneself()) {
					map.put("newfile", View.GONE);
				} else {
					map.put("newfile", View.VISIBLE);
				}
            }

            // Folder messages set their badge after the chain above, so for "[ekmdir]" content
            // this value always overrides any earlier newfile entry.
            if (talkHistory.getContent().contains("[ekmdir]")) {
                if (talkHistory.isIsoneself()) {
                    map.put("newfile", View.GONE);
                } else {
                    map.put("newfile", View.VISIBLE);
                }
            }

            // With what == 1018 each row is also appended straight to the adapter's list; callers
            // passing 1018 must not add the returned list again or rows appear twice.
            if (what == 1018) {
                mBaseAdapter.mDataList.add(map);
            }
            data.add(map);
        }

        return data;
    }
}
