/*
 * Lets the user compose a broadcast, pick departments, roles and users as receivers, and send it.
 * The picked receivers live in the public lists mDepList, mRoleList and mUserList, and
 * appendEidtText shows each list as comma-separated names in its own EditText. An input filter
 * blocks typing in those fields: a tap highlights the entry under the cursor, and the delete key
 * removes that whole entry from both the text and its list. Sending checks the input, saves a
 * local BroadcaseBean and calls EmployeeService.sendBroadMsg with this as the callback. onCallback
 * passes results to mHandler, which shows the outcome dialog; onDestroy sets mHandler to null so
 * that later callbacks are dropped.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardevik.im.R;
import com.gardevik.im.bean.BroadcaseBean;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.TalkHistory;
import com.gardevik.im.service.BroadcaseService;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;
import com.gardevik.im.widget.CustomRadioview;
import com.gardevik.im.widget.NumericWheelAdapter;
import com.gardevik.im.widget.WheelView;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 发送广播界面
 * 
 */
public class BroadSendActivity extends Activity implements OnClickListener, ThreadCallback, OnItemClickListener {

	// 发送广播Service
	private BroadcaseService mBroadcaseService;
	/**
	 * Sends the broadcast and, on callid 1023, closes the client and logs out. The instance is
	 * shared through the ActivityManagerUtil registry.
	 */
	private EmployeeService mEmployeeService;
	// 发送广播标题
	private EditText mBroadsend_theme;
	// 发送广播对象--角色
	private EditText mBroadsend_receiverole;
	// 发送广播对象--部门
	private EditText mBroadsend_receivedep;
	// 发送广播对象--人员
	private EditText mBroadsend_receiveuser;
	// 发送广播内容
	private EditText mBroadsend_content;
	// 按部门选择
	public List<Map<String, Object>> mDepList;
	// 按角色选择
	public List<Map<String, Object>> mRoleList;
	// 按人员选择
	public List<Map<String, Object>> mUserList;
	// 最后一层父布局
	private LinearLayout mBroadsend_layout;
	/**
	 * Shared by the delete handlers of all three receiver fields. A handled DEL sets it to false,
	 * and the next key event then only sets it back to true, so a key whose down and up events
	 * both reach onKey removes just one entry.
	 */
	private boolean isFlag;
	// 上几天
	private TextView mBroadsend_daystextview;
	/**
	 * Thirty labels, "1" to "30", filled in onCreate. The day radio dialog lists them, and
	 * onItemClick reads the chosen label by index.
	 */
	private String[] mBroadsend_daylist = new String[30];
	// 是否离线发送
	private ImageView mBroadsend_set_offline;
	/**
	 * The whole offline row toggles the same check image as mBroadsend_set_offline.
	 */
	private LinearLayout layout_offline;
	// 是否短信发送
	private ImageView mBroadsend_set_msg;
	/**
	 * The whole SMS row toggles the same check image as mBroadsend_set_msg.
	 */
	private LinearLayout layout_msg;
	// 选择的上几天
	private int day;

	/**
	 * Holds the day dialog only while it is open; onItemClick acts only when this is non-null and
	 * then clears it.
	 */
	private CustomRadioview mCustomRadioview;

	/**
	 * Records the sent broadcast as a conversation list entry after each send.
	 */
	private TalkService mTalkService;

	/**
	 * 发送广播界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Index i holds the label i + 1, so mBroadsend_daylist[0] is "1" and
		// mBroadsend_daylist[29] is "30".
		for (int i = 0; i < 30; i++) {
			mBroadsend_daylist[i] = i + 1 + "";
		}
		// onItemClick keeps day equal to the index of the chosen label, so 2 matches the label "3"
		// that is set as the starting text at the end of onCreate.
		day = 2;
		// Starts true so that the first DEL in any receiver field is handled.
		isFlag = true;
		mDepList = new ArrayList<Map<String, Object>>();
		mRoleList = new ArrayList<Map<String, Object>>();
		mUserList = new ArrayList<Map<String, Object>>();
		// The window feature must be requested before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.broadsend);
		// Marks this page as current; onDestroy sets the value back to "BroadCastActivity".
		Constants.currentPage = "BroadSendActivity";
		// The registry entry is removed again in onDestroy.
		ActivityManagerUtil.putObject("BroadSendActivity", this);
		// Both click listeners are this, so onClick handles left_button (close) and right_button
		// (send).
		new UpdateUI().setTitleBar(this, R.drawable.titlebar_button_background2, getString(R.string.talk_titlebar__button), getString(R.string.broadsend_title), getString(R.string.sign_titlebar_sendbutton), this, this);
		// Each service is taken from the registry if one is there. Otherwise a new one is created
		// and registered, so other screens reuse the same instance.
		mBroadcaseService = (BroadcaseService) ActivityManagerUtil.getObject("BroadcaseService");
		if (mBroadcaseService == null) {
			mBroadcaseService = new BroadcaseService(this);
			ActivityManagerUtil.putObject("BroadcaseService", mBroadcaseService);
		}
		mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
		if (mEmployeeService == null) {
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}
		mTalkService = (TalkService) ActivityManagerUtil.getObject("TalkService");
		if (mTalkService == null) {
			mTalkService = new TalkService(this);
			ActivityManagerUtil.putObject("TalkService", mTalkService);
		}
		// 按部门选择
		mBroadsend_receivedep = (EditText) this.findViewById(R.id.broadsend_receivedep);
		// With an empty key the filter turns every insertion into empty text, so the user cannot
		// type here. The code changes the text only between setFilter(..., "src") and
		// setFilter(..., "").
		setFilter(mBroadsend_receivedep, "");
		mBroadsend_receivedep.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finds the comma-separated entry around the cursor and highlights it. For
				// example, in "A,BC,D" with the cursor at 3, sub1 is "A,B" and sub2 is "C,D"; the
				// last branch gives firstIndex 3-1=2 and lastIndex 3+1=4, which is "BC".
				String sel = mBroadsend_receivedep.getEditableText().toString();
				SpannableStringBuilder ss = new SpannableStringBuilder(sel);
				int index = mBroadsend_receivedep.getSelectionStart();
				int firstIndex = 0;
				int lastIndex = 0;
				// With no comma, the whole text counts as one entry.
				if (!ss.toString().contains(",")) {
					firstIndex = 0;
					lastIndex = ss.length();
				} else {
					String sub1 = ss.toString().substring(0, index);
					String sub2 = ss.toString().substring(index, ss.toString().length());
					// When the cursor is right after a comma, the entry before it is taken. In
					// "A,BC,D" at index 5, split drops the trailing empty piece and gives
					// ["A","BC"], so firstIndex is 5-2-1=2 and lastIndex is 4.
					if (sub1.endsWith(",")) {
						String[] sub1s = sub1.split(",");
						firstIndex = (sub1.length() - sub1s[sub1s.length - 1].length() - 1);
						lastIndex = (sub1.length() - 1);
					} else if (sub2.startsWith(",")) {
						String[] sub1s = sub1.split(",");
						firstIndex = (sub1.length() - sub1s[sub1s.length - 1].length());
						lastIndex = (sub1.length());
					} else {
						String[] sub1s = sub1.split(",");
						String[] sub2s = sub2.split(",");
						firstIndex = (sub1.length() - sub1s[sub1s.length - 1].length());
						lastIndex = sub1.length() + sub2s[0].length();
					}
				}
				// The selection and background span mark the entry's range inside the new text.
				Selection.setSelection(ss, firstIndex, lastIndex);
				ss.setSpan(new BackgroundColorSpan(0xFF00FFFF), firstIndex, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// setText passes through the input filters, so the filter is opened first;
				// otherwise the blocking filter would blank the text.
				setFilter(mBroadsend_receivedep, "src");
				mBroadsend_receivedep.setText(ss);
				// setText moves the cursor, so it is put back where the user tapped.
				mBroadsend_receivedep.setSelection(index);
				setFilter(mBroadsend_receivedep, "");
			}
		});
		// Only the department field's delete key goes through this listener; the role and user
		// fields have their own copies.
		mBroadsend_receivedep.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false for BACK leaves the event unconsumed, so onKeyDown can close the
				// screen.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return false;
				} else if (keyCode == KeyEvent.KEYCODE_DEL && isFlag) {
					String sel = mBroadsend_receivedep.getEditableText().toString();
					StringBuffer ss = new StringBuffer(sel);
					int index = mBroadsend_receivedep.getSelectionStart();
					int firstIndex = 0;
					int lastIndex = 0;
					String deleteString = "";
					if (!ss.toString().contains(",")) {
						firstIndex = 0;
						lastIndex = ss.length();
						deleteString = ss.toString().substring(firstIndex, lastIndex);
					} else {
						String sub1 = ss.toString().substring(0, index);
						String sub2 = ss.toString().substring(index, ss.toString().length());
						if (sub1.endsWith(",")) {
							String[] sub1s = sub1.split(",");
							firstIndex = (sub1.length() - sub1s[sub1s.length - 1].length() - 1);
							lastIndex = (sub1.length() - 1);
							deleteString = ss.toString().substring(firstIndex, lastIndex);
						} else if (sub2.startsWith(",")) {
							String[] sub1s = sub1.split(",");
							firstIndex = (sub1.length() - sub1s[sub1s.length - 1].length());
							lastIndex = (sub1.length());
							deleteString = ss.toString().substring(firstIndex, lastIndex);
						} else {
							String[] sub1s = sub1.split(",");
							String[] sub2s = sub2.split(",");
							firstIndex = (sub1.length() - sub1s[sub1s.length - 1].length());
							lastIndex = sub1.length() + sub2s[0].length();
							deleteString = ss.toString().substring(firstIndex, lastIndex);
						}
					}
					// The entry is removed from the list by its visible text. appendEidtText
					// shortens names longer than 10 characters, so each "name" is shortened the
					// same way before it is compared.
					removeDept(deleteString);
					// The deleted range takes one comma with the entry. A sole entry is deleted
					// alone; a first entry takes its trailing comma ("A,BC,D" gives delete(0,2),
					// leaving "BC,D"); any other entry takes its leading comma ("BC" gives
					// delete(1,4), leaving "A,D").
					if (firstIndex == 0 && !ss.toString().contains(",")) {
						ss.delete(firstIndex, lastIndex);
					} else if (firstIndex == 0 && ss.toString().contains(",")) {
						ss.delete(firstIndex, lastIndex + 1);
					} else {
						ss.delete(firstIndex - 1, lastIndex);
					}
					// The filter is opened around setText, as in the tap handler.
					setFilter(mBroadsend_receivedep, "src");
					mBroadsend_receivedep.setText(ss);
					setFilter(mBroadsend_receivedep, "");
					// Set to false so the next key event, such as the same key's release, is not
					// treated as a second delete.
					isFlag = false;
					return isFlag;
				}
				// Any other key, or the event after a handled DEL, resets the flag and reports the
				// event as consumed.
				isFlag = true;
				return isFlag;
			}
		});
		// 按角色选择
		mBroadsend_receiverole = (EditText) this.findViewById(R.id.broadsend_receiverole);
		setFilter(mBroadsend_receiverole, "");
		// Highlights the role entry under the cursor, with the same bounds rules as the department
		// field.
		mBroadsend_receiverole.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String sel = mBroadsend_receiverole.getEditableText().toString();
				SpannableStringBuilder ss = new SpannableStringBuilder(sel);
				int index = mBroadsend_receiverole.getSelectionStart();
				int firstIndex = 0;
				int lastIndex = 0;
				if (!ss.toString().contains(",")) {
					firstIndex = 0;
					lastIndex = ss.length();
				} else {
					String sub1 = ss.toString().substring(0, index);
					String sub2 = ss.toString().substring(index, ss.toString().length());
					if (sub1.endsWith(",")) {
						String[] sub1s = sub1.split(",");
						firstIndex = (sub1.length() - sub1s[sub1s.length - 1].length() - 1);
						lastIndex = (sub1.length() - 1);
					} else if (sub2.startsWith(",")) {
						String[] sub1s = sub1.split(",");
						firstIndex = (sub1.length() - sub1s[sub1s.length - 1].length());
						lastIndex = (sub1.length());
					} else {
						String[] sub1s = sub1.split(",");
						String[] sub2s = sub2.split(",");
						firstIndex = (sub1.length() - sub1s[sub1s.length - 1].length());
						lastIndex = sub1.length() + sub2s[0].length();
					}
				}
				Selection.setSelection(ss, firstIndex, lastIndex);
				ss.setSpan(new BackgroundColorSpan(0xFF00FFFF), firstIndex, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				setFilter(mBroadsend_receiverole, "src");
				mBroadsend_receiverole.setText(ss);
				mBroadsend_receiverole.setSelection(index);
				setFilter(mBroadsend_receiverole, "");
			}
		});
		// Deletes the role entry at the cursor, using the same bounds and comma rules as the
		// department field.
		mBroadsend_receiverole.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return false;
				} else if (keyCode == KeyEvent.KEYCODE_DEL && isFlag) {
					String sel = mBroadsend_receiverole.getEditableText().toString();
					StringBuffer ss = new StringBuffer(sel);
					int index = mBroadsend_receiverole.getSelectionStart();
					int firstIndex = 0;
					int lastIndex = 0;
					String deleteString = "";
					if (!ss.toString().contains(",")) {
						firstIndex = 0;
						lastIndex = ss.length();
						deleteString = ss.toString().substring(firstIndex, lastIndex);
					} else {
						String sub1 = ss.toString().substring(0, index);
						String sub2 = ss.toString().substring(index, ss.toString().length());
						if (sub1.endsWith(",")) {
							String[] sub1s = sub1.split(",");
							firstIndex = (sub1.length() - sub1s[sub1s.length - 1].length() - 1);
							lastIndex = (sub1.length() - 1);
							deleteString = ss.toString().substring(firstIndex, lastIndex);
						} else if (sub2.startsWith(",")) {
							String[] sub1s = sub1.split(",");
							firstIndex = (sub1.length() - sub1s[sub1s.length - 1].length());
							lastIndex = (sub1.length());
							deleteString = ss.toString().substring(firstIndex, lastIndex);
						} else {
							String[] sub1s = sub1.split(",");
							String[] sub2s = sub2.split(",");
							firstIndex = (sub1.length() - sub1s[sub1s.length - 1].length());
							lastIndex = sub1.length() + sub2s[0].length();
							deleteString = ss.toString().substring(firstIndex, lastIndex);
						}
					}
					// Removes the first role whose shortened name equals the deleted text.
					removeRole(deleteString);
					if (firstIndex == 0 && !ss.toString().contains(",")) {
						ss.delete(firstIndex, lastIndex);
					} else if (firstIndex == 0 && ss.toString().contains(",")) {
						ss.delete(firstIndex, lastIndex + 1);
					} else {
						ss.delete(firstIndex - 1, lastIndex);
					}
					setFilter(mBroadsend_receiverole, "src");
					mBroadsend_receiverole.setText(ss);
					setFilter(mBroadsend_receiverole, "");
					isFlag = false;
					return isFlag;
				}
				isFlag = true;
				return isFlag;
			}
		});
		// 按人员选择
		mBroadsend_receiveuser = (EditText) this.findViewById(R.id.broadsend_receiveuser);
		setFilter(mBroadsend_receiveuser, "");
		// Highlights the user entry under the cursor, with the same bounds rules as the department
		// field.
		mBroadsend_receiveuser.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String sel = mBroadsend_receiveuser.getEditableText().toString();
				SpannableStringBuilder ss = new SpannableStringBuilder(sel);
				int index = mBroadsend_receiveuser.getSelectionStart();
				int firstIndex = 0;
				int lastIndex = 0;
				if (!ss.toString().contains(",")) {
					firstIndex = 0;
					lastIndex = ss.length();
				} else {
					String sub1 = ss.toString().substring(0, index);
					String sub2 = ss.toString().substring(index, ss.toString().length());
					if (sub1.endsWith(",")) {
						String[] sub1s = sub1.split(",");
						firstIndex = (sub1.length() - sub1s[sub1s.length - 1].length() - 1);
						lastIndex = (sub1.length() - 1);
					} else if (sub2.startsWith(",")) {
						String[] sub1s = sub1.split(",");
						firstIndex = (sub1.length() - sub1s[sub1s.length - 1].length());
						lastIndex = (sub1.length());
					} else {
						String[] sub1s = sub1.split(",");
						String[] sub2s = sub2.split(",");
						firstIndex = (sub1.length() - sub1s[sub1s.length - 1].length());
						lastIndex = sub1.length() + sub2s[0].length();
					}
				}
				Selection.setSelection(ss, firstIndex, lastIndex);
				ss.setSpan(new BackgroundColorSpan(0xFF00FFFF), firstIndex, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				setFilter(mBroadsend_receiveuser, "src");
				mBroadsend_receiveuser.setText(ss);
				mBroadsend_receiveuser.setSelection(index);
				setFilter(mBroadsend_receiveuser, "");
			}
		});
		// Deletes the user entry at the cursor, using the same bounds and comma rules as the
		// department field.
		mBroadsend_receiveuser.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return false;
				} else if (keyCode == KeyEvent.KEYCODE_DEL && isFlag) {
					String sel = mBroadsend_receiveuser.getEditableText().toString();
					StringBuffer ss = new StringBuffer(sel);
					int index = mBroadsend_receiveuser.getSelectionStart();
					int firstIndex = 0;
					int lastIndex = 0;
					String deleteString = "";
					if (!ss.toString().contains(",")) {
						firstIndex = 0;
						lastIndex = ss.length();
						deleteString = ss.toString().substring(firstIndex, lastIndex);
					} else {
						String sub1 = ss.toString().substring(0, index);
						String sub2 = ss.toString().substring(index, ss.toString().length());
						if (sub1.endsWith(",")) {
							String[] sub1s = sub1.split(",");
							firstIndex = (sub1.length() - sub1s[sub1s.length - 1].length() - 1);
							lastIndex = (sub1.length() - 1);
							deleteString = ss.toString().substring(firstIndex, lastIndex);
						} else if (sub2.startsWith(",")) {
							String[] sub1s = sub1.split(",");
							firstIndex = (sub1.length() - sub1s[sub1s.length - 1].length());
							lastIndex = (sub1.length());
							deleteString = ss.toString().substring(firstIndex, lastIndex);
						} else {
							String[] sub1s = sub1.split(",");
							String[] sub2s = sub2.split(",");
							firstIndex = (sub1.length() - sub1s[sub1s.length - 1].length());
							lastIndex = sub1.length() + sub2s[0].length();
							deleteString = ss.toString().substring(firstIndex, lastIndex);
						}
					}
					// Removes the first user whose shortened name equals the deleted text.
					removeUser(deleteString);
					if (firstIndex == 0 && !ss.toString().contains(",")) {
						ss.delete(firstIndex, lastIndex);
					} else if (firstIndex == 0 && ss.toString().contains(",")) {
						ss.delete(firstIndex, lastIndex + 1);
					} else {
						ss.delete(firstIndex - 1, lastIndex);
					}
					setFilter(mBroadsend_receiveuser, "src");
					mBroadsend_receiveuser.setText(ss);
					setFilter(mBroadsend_receiveuser, "");
					isFlag = false;
					return isFlag;
				}
				isFlag = true;
				return isFlag;
			}
		});
		mBroadsend_layout = (LinearLayout) this.findViewById(R.id.broadsend_layout);
		mBroadsend_content = (EditText) this.findViewById(R.id.broadsend_content);
		mBroadsend_content.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		// The icon and its layout row each open the role picker; onClick handles both ids the same
		// way.
		ImageView broadsend_addrole = (ImageView) this.findViewById(R.id.broadsend_addrole);
		broadsend_addrole.setOnClickListener(this);
		findViewById(R.id.broadsend_addrole_layout).setOnClickListener(this);
		ImageView broadsend_adddep = (ImageView) this.findViewById(R.id.broadsend_adddep);
		broadsend_adddep.setOnClickListener(this);
		findViewById(R.id.broadsend_adddep_layout).setOnClickListener(this);
		ImageView broadsend_adduser = (ImageView) this.findViewById(R.id.broadsend_adduser);
		broadsend_adduser.setOnClickListener(this);
		findViewById(R.id.broadsend_adduser_layout).setOnClickListener(this);
		// 上几天
		ImageView broadsend_adddays = (ImageView) this.findViewById(R.id.broadsend_adddays);
		// The icon, its row and the day text view all open the day radio dialog.
		broadsend_adddays.setOnClickListener(this);
		findViewById(R.id.broadsend_adddays_layout).setOnClickListener(this);
		// 广播标题
		mBroadsend_theme = (EditText) this.findViewById(R.id.broadsend_theme);
		// 上几天
		mBroadsend_daystextview = (TextView) this.findViewById(R.id.broadsend_daystextview);
		// 是否离线发送
		mBroadsend_set_offline = (ImageView) this.findViewById(R.id.broadsend_set_offline);
		layout_offline = (LinearLayout) this.findViewById(R.id.layout_offline);
		// The check image and its row both toggle offline sending.
		mBroadsend_set_offline.setOnClickListener(this);
		layout_offline.setOnClickListener(this);
		// 短信发送
		mBroadsend_set_msg = (ImageView) this.findViewById(R.id.broadsend_set_msg);
		layout_msg = (LinearLayout) this.findViewById(R.id.layout_msg);
		// The check image and its row both toggle SMS sending.
		mBroadsend_set_msg.setOnClickListener(this);
		layout_msg.setOnClickListener(this);
		// The starting label "3" matches the starting index 2 held in day.
		mBroadsend_daystextview.setText("3" + this.getString(R.string.broadsend_daysdialog_day));
		mBroadsend_daystextview.setOnClickListener(this);
	}

	// 获得接收部门、角色、人员数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode and ignores the returned Intent. The lists are read as they stand
		// and only redrawn; any other result code, such as a cancel, leaves the fields unchanged.
		// 111 is departments, 222 users and 333 roles.
		switch (resultCode) {
		case 111:
			appendEidtText(mBroadsend_receivedep, mDepList);
			break;
		case 222:
			appendEidtText(mBroadsend_receiveuser, mUserList);
			break;
		case 333:
			appendEidtText(mBroadsend_receiverole, mRoleList);
			break;
		}
	}

	/**
	 * 移除部门数据集中的指定部门数据
	 * 
	 * @param String
	 *            name
	 */
	private void removeDept(String name) {
		// Only the first entry whose shortened name matches is removed. The loop breaks right
		// after remove, so the iterator is not advanced over the changed list. If nothing matches,
		// for example with an empty string, the list stays as it is.
		List<Map<String, Object>> depList = mDepList;
		for (Map<String, Object> map : depList) {
			if (map.get("name") != null && shortName(map.get("name").toString()).equals(name)) {
				depList.remove(map);
				mDepList = depList;
				break;
			}
		}
	}

	/**
	 * 移除角色数据集中的指定角色数据
	 * 
	 * @param String
	 *            name
	 */
	private void removeRole(String name) {
		// Same matching and single removal as removeDept, on the role list.
		List<Map<String, Object>> roleList = mRoleList;
		for (Map<String, Object> map : roleList) {
			if (map.get("name") != null && shortName(map.get("name").toString()).equals(name)) {
				roleList.remove(map);
				mRoleList = roleList;
				break;
			}
		}
	}

	/**
	 * 移除用户数据集中的指定用户数据
	 * 
	 * @param String
	 *            name
	 */
	private void removeUser(String name) {
		// Same matching and single removal as removeDept, on the user list.
		List<Map<String, Object>> userList = mUserList;
		for (Map<String, Object> map : userList) {
			if (map.get("name") != null && shortName(map.get("name").toString()).equals(name)) {
				userList.remove(map);
				mUserList = userList;
				break;
			}
		}
	}

	/**
	 * 返回名称在文本框中显示的形式，与appendEidtText相同
	 */
	private String shortName(String text) {
		// Names longer than 10 characters keep their first 3 and last 7 characters with "..."
		// between them. For example, "ABCDEFGHIJKL" (12 characters) becomes "ABC...FGHIJKL". A
		// name of exactly 10 characters is kept whole.
		if (text.length() > 10) {
			text = text.substring(0, 3) + "..." + text.substring(text.length() - 7, text.length());
		}
		return text;
	}

	/**
	 * 对Eidt Text进行设置过滤
	 * 
	 * @param EditText
	 *            edittext
	 * @param String
	 *            str
	 */
	private void setFilter(EditText editText, final String str) {
		// Each call replaces the field's filter array with a single filter. An empty str returns
		// "" for every change, which blocks all insertions. Any other str returns source, which
		// lets the change through unaltered.
		editText.setFilters(new InputFilter[] { new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				return str.equals("") ? "" : source;
			}
		} });
	}

	/**
	 * 对Eidt Text赋值 ,三个参数传递值给要赋值的那个文本框类变量 容器遍历
	 * 
	 * @param EditText
	 *            view
	 * @param List
	 *            <Map <String, Object>> list
	 */
	private void appendEidtText(EditText view, List<Map<String, Object>> list) {
		// Opens the filter, rebuilds the text from the list, then closes the filter again. Each
		// map must hold a "name". Names are shortened like shortName and joined with commas, with
		// none at the end: "Sales" and "Ops" give "Sales,Ops". An empty list leaves the field
		// empty.
		setFilter(view, "src");
		view.setText("");
		int count = list.size();
		for (int i = 0; i < count; i++) {
			String text = list.get(i).get("name").toString();
			if (text.length() > 10) {
				text = text.substring(0, 3) + "..." + text.substring(text.length() - 7, text.length());
			}
			if (i < count - 1) {
				view.append(text + ",");
			} else {
				view.append(text);
			}
		}
		setFilter(view, "");
	}

	/**
	 * List<Map<String, Object>> list转int[]
	 * 
	 * @param List
	 *            <Map<String, Object>> list
	 * @return int[]
	 */
	private int[] listConverInt(List<Map<String, Object>> list) {
		// Parses each "id" as a decimal int in list order; a value that is not numeric throws
		// NumberFormatException. An empty list gives an empty array. Used for roles and users.
		int[] ids = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ids[i] = Integer.parseInt(list.get(i).get("id").toString());
		}
		return ids;
	}

	/**
	 * List<Map<String, Object>> list转int[][]
	 * 
	 * @param List
	 *            <Map<String, Object>> list
	 * @return int[][]
	 */
	private int[][] listConverInts(List<Map<String, Object>> list) {
		// Array.newInstance with dimensions {n, 2} builds an n-by-2 array, and row i holds {id,
		// leaf}. For example, one department with id "12" and leaf "1" gives {{12, 1}}. Used only
		// for departments.
		int[] is = new int[] { list.size(), 2 };
		int[][] ids = (int[][]) Array.newInstance(int.class, is);
		for (int i = 0; i < list.size(); i++) {
			ids[i][0] = Integer.parseInt(list.get(i).get("id").toString());
			ids[i][1] = Integer.parseInt(list.get(i).get("leaf").toString());
		}
		return ids;
	}

	/**
	 * List<Map<String, Object>> list转String
	 * 
	 * @param List
	 *            <Map<String, Object>> list
	 * @return String
	 */
	private String listConverString(List<Map<String, Object>> list) {
		// Joins the full names, not the shortened ones, with commas and drops the last comma. An
		// empty list gives "".
		StringBuffer sb = new StringBuffer();
		for (Map map : list) {
			sb.append(map.get("name").toString()).append(",");
		}
		return sb.length() == 0 ? sb.toString() : sb.deleteCharAt(sb.length() - 1).toString();
	}

	/**
	 * 事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			// Left title-bar button closes the screen.
			finish();
			break;
		case R.id.right_button:
			// 是否离线发送，0代表否，1代表是
			int isSendOffline = 0;
			// 0代表否，1代表是
			int isSendMsg = 0;
			// A checkbox counts as checked when its background's ConstantState equals that of
			// login_check_pressed; each checked box sends 1.
			if (mBroadsend_set_offline.getBackground().getConstantState().equals(this.getResources().getDrawable(R.drawable.login_check_pressed).getConstantState())) {
				isSendOffline = 1;
			}
			if (mBroadsend_set_msg.getBackground().getConstantState().equals(this.getResources().getDrawable(R.drawable.login_check_pressed).getConstantState())) {
				isSendMsg = 1;
			}
			String msg = mBroadsend_content.getText().toString().trim();
			// Receivers are checked before content: with no receivers at all, only the receiver
			// toast shows, even if the content is empty too.
			if ((mDepList.size() == 0 && mRoleList.size() == 0 && mUserList.size() == 0) || msg.equals("")) {
				if (mDepList.size() == 0 && mRoleList.size() == 0 && mUserList.size() == 0) {
					DialogUtil.showToast(this, this.getString(R.string.broadsend_receivertoast));
				} else if (msg.equals("")) {
					DialogUtil.showToast(this, this.getString(R.string.broadsend_contenthint));
				}
			} else {
				// The receiver line joins departments, then roles, then users, skipping empty
				// lists. For example, department "Sales" and user "Ops" with no roles give
				// "Sales,Ops".
				String receiver = "";
				if (mDepList.size() != 0) {
					receiver = listConverString(mDepList);
				}
				if (mRoleList.size() != 0 && !"".equals(receiver)) {
					receiver = receiver + "," + listConverString(mRoleList);
				} else if (mRoleList.size() != 0 && "".equals(receiver)) {
					receiver = listConverString(mRoleList);
				}
				if (mUserList.size() != 0 && !"".equals(receiver)) {
					receiver = receiver + "," + listConverString(mUserList);
				} else if (mUserList.size() != 0 && "".equals(receiver)) {
					receiver = listConverString(mUserList);
				}
				// The theme line goes first: the label plus the untrimmed theme, or the
				// broadsend_null text when the theme is blank, then a newline and the content.
				if (!mBroadsend_theme.getText().toString().trim().equals("")) {
					msg = getString(R.string.broadsend_theme) + mBroadsend_theme.getText().toString() + "\n" + msg;
				} else {
					msg = getString(R.string.broadsend_theme) + getString(R.string.broadsend_null) + "\n" + msg;
				}
				// The broadcast is saved locally with the current platform id and username before
				// the network send starts.
				BroadcaseBean broadcaseBean = new BroadcaseBean(Constants.currentPlatid, 0, R.drawable.broad_recived, Constants.currentUsername, msg, null, receiver, 0);
				mBroadcaseService.save(false, broadcaseBean);
				// The progress dialog stays up until onCallback receives callid 10160.
				ProgressUtil.showProgressDialog(this, getString(R.string.group_dialog_wait));
				// The sent text adds a range line before the message. The options array must stay
				// in the order {day, isSendMsg, isSendOffline}.
				mEmployeeService.sendBroadMsg(getString(R.string.broadsend_range) + receiver + "\n" + msg, listConverInts(mDepList), listConverInt(mRoleList),
						listConverInt(mUserList), new int[] { day, isSendMsg, isSendOffline }, this);
				// isNewMessage chooses both the icon and the summary text, and the time is taken
				// from the saved bean.
				TalkHistory talkHistory = new TalkHistory(0, mBroadcaseService.isNewMessage() ? R.drawable.conversation_broad_new : R.drawable.head_broadcast, this
						.getString(R.string.more_list_text2), mBroadcaseService.isNewMessage() ? this.getString(R.string.conversation_broad2) : this
						.getString(R.string.conversation_broad1), broadcaseBean.getTalkdate(), -1);
				talkHistory.setPlatid(Constants.currentPlatid);
				mTalkService.saveBroadMsg(false, this.getString(R.string.more_list_text2), talkHistory, Constants.currentPlatid, -1);
			}
			break;
		case R.id.broadsend_adddays:
		case R.id.broadsend_adddays_layout:
		case R.id.broadsend_daystextview:
			// this is the item listener, so the chosen row arrives in onItemClick; day is passed
			// in as the current choice.
			mCustomRadioview = DialogUtil.showRadioListDialog(BroadSendActivity.this, mBroadsend_daylist, new int[] { R.drawable.staff_status_default },
					this.getString(R.string.broadsend_daysdialog_day), day, this);
			break;
		case R.id.broadsend_addrole:
			// The role picker opens only if Constants.authority grants the "All", "Role" or
			// "RoleGroupIC" broadcast right. If authority is null or grants none of these, the
			// authority dialog shows.
			if (Constants.authority != null && (Constants.authority.getNewsBroadcast("All") != null || Constants.authority.getNewsBroadcast("Role") != null || Constants.authority.getNewsBroadcast("RoleGroupIC") != null)) {
				mBroadsend_receiveuser.setFocusable(false);
				mBroadsend_receiveuser.setFocusableInTouchMode(true);
				mBroadsend_receivedep.setFocusable(false);
				mBroadsend_receivedep.setFocusableInTouchMode(true);
				mBroadsend_receiverole.setFocusable(true);
				Intent intent = new Intent();
				intent.setClass(this, RoleChoiceActivity.class);
				// Request code 333 matches the role case in onActivityResult.
				startActivityForResult(intent, 333);
			} else {
				DialogUtil.showAuthorityDialog(BroadSendActivity.this, this.getString(R.string.authority_alert));
			}

			break;
		case R.id.broadsend_adddep:
			// The department picker needs the "All", "DeptIC", "DeptOnlyC" or "Dept" right;
			// request code 111 matches the department case.
			if (Constants.authority != null && (Constants.authority.getNewsBroadcast("All") != null || Constants.authority.getNewsBroadcast("DeptIC") != null || Constants.authority.getNewsBroadcast("DeptOnlyC") != null || Constants.authority.getNewsBroadcast("Dept") != null)) {
				mBroadsend_receiverole.setFocusable(false);
				mBroadsend_receiverole.setFocusableInTouchMode(true);
				mBroadsend_receiveuser.setFocusable(false);
				mBroadsend_receiveuser.setFocusableInTouchMode(true);
				mBroadsend_receivedep.setFocusable(true);
				Intent intent = new Intent();
				intent.setClass(this, DepChoiceActivity.class);
				startActivityForResult(intent, 111);
			} else {
				DialogUtil.showAuthorityDialog(BroadSendActivity.this, this.getString(R.string.authority_alert));
			}

			break;
		case R.id.broadsend_adduser:
			// The user picker needs the "All" or "User" right; request code 222 matches the user
			// case.
			if (Constants.authority != null && (Constants.authority.getNewsBroadcast("All") != null || Constants.authority.getNewsBroadcast("User") != null)) {
				mBroadsend_receiverole.setFocusable(false);
				mBroadsend_receiverole.setFocusableInTouchMode(true);
				mBroadsend_receivedep.setFocusable(false);
				mBroadsend_receivedep.setFocusableInTouchMode(true);
				mBroadsend_receiveuser.setFocusable(true);
				Intent intent = new Intent();
				intent.setClass(this, UserChoiceActivity.class);
				startActivityForResult(intent, 222);
			} else {
				DialogUtil.showAuthorityDialog(BroadSendActivity.this, this.getString(R.string.authority_alert));
			}

			break;
		// The row does the same as the department icon, with the same rights check.
		case R.id.broadsend_adddep_layout:
			if (Constants.authority != null && (Constants.authority.getNewsBroadcast("All") != null || Constants.authority.getNewsBroadcast("DeptIC") != null || Constants.authority.getNewsBroadcast("DeptOnlyC") != null || Constants.authority.getNewsBroadcast("Dept") != null)) {
				mBroadsend_receiverole.setFocusable(false);
				mBroadsend_receiverole.setFocusableInTouchMode(true);
				mBroadsend_receiveuser.setFocusable(false);
				mBroadsend_receiveuser.setFocusableInTouchMode(true);
				mBroadsend_receivedep.setFocusable(true);
				Intent intent = new Intent();
				intent.setClass(this, DepChoiceActivity.class);
				startActivityForResult(intent, 111);
			} else {
				DialogUtil.showAuthorityDialog(BroadSendActivity.this, this.getString(R.string.authority_alert));
			}

			break;
		// The row does the same as the user icon, with the same rights check.
		case R.id.broadsend_adduser_layout:
			if (Constants.authority != null && (Constants.authority.getNewsBroadcast("All") != null || Constants.authority.getNewsBroadcast("User") != null)) {
				mBroadsend_receiverole.setFocusable(false);
				mBroadsend_receiverole.setFocusableInTouchMode(true);
				mBroadsend_receivedep.setFocusable(false);
				mBroadsend_receivedep.setFocusableInTouchMode(true);
				mBroadsend_receiveuser.setFocusable(true);
				Intent intent = new Intent();
				intent.setClass(this, UserChoiceActivity.class);
				startActivityForResult(intent, 222);
			} else {
				DialogUtil.showAuthorityDialog(BroadSendActivity.this, this.getString(R.string.authority_alert));
			}

			break;
		// The row does the same as the role icon, with the same rights check.
		case R.id.broadsend_addrole_layout:
			if (Constants.authority != null && (Constants.authority.getNewsBroadcast("All") != null || Constants.authority.getNewsBroadcast("Role") != null || Constants.authority.getNewsBroadcast("RoleGroupIC") != null)) {
				mBroadsend_receiveuser.setFocusable(false);
				mBroadsend_receiveuser.setFocusableInTouchMode(true);
				mBroadsend_receivedep.setFocusable(false);
				mBroadsend_receivedep.setFocusableInTouchMode(true);
				mBroadsend_receiverole.setFocusable(true);
				Intent intent = new Intent();
				intent.setClass(this, RoleChoiceActivity.class);
				startActivityForResult(intent, 333);
			} else {
				DialogUtil.showAuthorityDialog(BroadSendActivity.this, this.getString(R.string.authority_alert));
			}

			break;
		case R.id.layout_offline:
			// Switches between pressed and default. If the background matches neither, nothing
			// changes.
			if (mBroadsend_set_offline.getBackground().getConstantState().equals(this.getResources().getDrawable(R.drawable.login_check_pressed).getConstantState())) {
				mBroadsend_set_offline.setBackgroundResource(R.drawable.login_check_default);
			} else if (mBroadsend_set_offline.getBackground().getConstantState().equals(this.getResources().getDrawable(R.drawable.login_check_default).getConstantState())) {
				mBroadsend_set_offline.setBackgroundResource(R.drawable.login_check_pressed);
			}
			break;
		case R.id.broadsend_set_offline:
			if (mBroadsend_set_offline.getBackground().getConstantState().equals(this.getResources().getDrawable(R.drawable.login_check_pressed).getConstantState())) {
				mBroadsend_set_offline.setBackgroundResource(R.drawable.login_check_default);
			} else if (mBroadsend_set_offline.getBackground().getConstantState().equals(this.getResources().getDrawable(R.drawable.login_check_default).getConstantState())) {
				mBroadsend_set_offline.setBackgroundResource(R.drawable.login_check_pressed);
			}
			break;
		case R.id.layout_msg:
			// SMS toggle, with the same pressed and default switching as the offline toggle.
			if (mBroadsend_set_msg.getBackground().getConstantState().equals(this.getResources().getDrawable(R.drawable.login_check_pressed).getConstantState())) {
				mBroadsend_set_msg.setBackgroundResource(R.drawable.login_check_default);
			} else if (mBroadsend_set_msg.getBackground().getConstantState().equals(this.getResources().getDrawable(R.drawable.login_check_default).getConstantState())) {
				mBroadsend_set_msg.setBackgroundResource(R.drawable.login_check_pressed);
			}
			break;
		case R.id.broadsend_set_msg:
			if (mBroadsend_set_msg.getBackground().getConstantState().equals(this.getResources().getDrawable(R.drawable.login_check_pressed).getConstantState())) {
				mBroadsend_set_msg.setBackgroundResource(R.drawable.login_check_default);
			} else if (mBroadsend_set_msg.getBackground().getConstantState().equals(this.getResources().getDrawable(R.drawable.login_check_default).getConstantState())) {
				mBroadsend_set_msg.setBackgroundResource(R.drawable.login_check_pressed);
			}
			break;
		}
	}

	/**
	 * 显示某个dialog
	 */
	private void showDialog() {
		// Builds a wheel-based day chooser. OK parses the number out of the selected label and
		// stores it in day; cancel only dismisses the dialog.
		final Dialog dialog = DialogUtil.showDialog(this, this.getLayoutInflater().inflate(R.layout.broadsend_daysdialog, null), "coversation");
		initWheel(dialog, R.id.broadsend_daysdialog);
		Button broadsend_daysdialog_cancel = (Button) dialog.findViewById(R.id.broadsend_daysdialog_cancel);
		broadsend_daysdialog_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button broadsend_daysdialog_ok = (Button) dialog.findViewById(R.id.broadsend_daysdialog_ok);
		broadsend_daysdialog_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				WheelView wheel = getWheel(dialog, R.id.broadsend_daysdialog);
				String dayString = wheel.getAdapter().getItem(wheel.getCurrentItem());
				// For example, a label of "15" plus the day suffix stores 15.
				day = getRegexpInt(dayString);
				mBroadsend_daystextview.setText(dayString);
			}
		});
	}

	/**
	 * 获得字符串里第一个数字
	 * 
	 * @param String
	 *            str
	 * @return int
	 */
	public int getRegexpInt(String str) {
		// Returns the first run of digits as an int: "15 days" gives 15, and a string with no
		// digits gives 0. A run too long for an int throws NumberFormatException.
		Pattern p = Pattern.compile("[0-9]+");
		Matcher m = p.matcher(str);
		if (m.find()) {
			return Integer.parseInt(m.group());
		} else {
			return 0;
		}
	}

	/**
	 * 初始化天数选择Wheel
	 * 
	 * @param Dialog
	 *            dialog
	 * @param int
	 *            id
	 */
	private void initWheel(Dialog dialog, int id) {
		WheelView wheel = getWheel(dialog, id);
		// The wheel shows 1 to 30 with the day suffix. setCurrentItem(day - 1) treats day as the
		// 1-based number, so day 5 selects item 4. The wheel wraps around.
		wheel.setAdapter(new NumericWheelAdapter(1, 30, this.getString(R.string.broadsend_daysdialog_day)));
		wheel.setCurrentItem(day - 1);
		wheel.addChangingListener(changedListener);
		wheel.addScrollingListener(scrolledListener);
		wheel.setCyclic(true);
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
	}

	private WheelView getWheel(Dialog dialog, int id) {
		return (WheelView) dialog.findViewById(id);
	}

	/**
	 * True between onScrollingStarted and onScrollingFinished; changedListener reads it.
	 */
	private boolean wheelScrolled = false;

	WheelView.OnWheelScrollListener scrolledListener = new WheelView.OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
		}
	};

	private WheelView.OnWheelChangedListener changedListener = new WheelView.OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (!wheelScrolled) {

			}
		}
	};

	/**
	 * 事件监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK closes the screen. Every other key returns true, which marks it as handled, so the
		// default handling for those keys does not run here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return true;
	}

	/**
	 * 显示某个dialog
	 */
	private void showDialog(String message) {
		// Outcome dialog: its button sets result 1 and closes the screen, so both success and
		// failure end the screen.
		final Dialog dialog = DialogUtil.showDialog(this, this.getLayoutInflater().inflate(R.layout.login_dialog, null), "");
		TextView login_dialogmessage = (TextView) dialog.findViewById(R.id.login_dialogmessage);
		login_dialogmessage.setText(message);
		Button login_dialogbutton = (Button) dialog.findViewById(R.id.login_dialogbutton);
		login_dialogbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				BroadSendActivity.this.setResult(1);
				BroadSendActivity.this.finish();
			}
		});
	}

	@Override
	public void onCallback(Object object, boolean success, int callid) {
		// UI work is passed to mHandler. After onDestroy sets mHandler to null, callbacks are
		// ignored.
		if (mHandler != null) {
			MainTabActivity mainTabActivity = (MainTabActivity)ActivityManagerUtil.getObject("MainTabActivity");
			Message msg = new Message();
			// Only callids 1023 and 10160 are handled; any other id does nothing.
			switch (callid) {
			case 1023:
				// Callid 1023 signs the user out and clears the auto login before the force-quit
				// dialog is shown. mainTabActivity may no longer be registered.
				if (mainTabActivity != null)
					mainTabActivity.mNetRequest = false;
				mEmployeeService.clientClose();
				mEmployeeService.logout();
				mEmployeeService.deleteAutoLogin(this);
				ActivityManagerUtil.remove("MainTabActivity");
				// what 4 carries the server object on to the force-quit dialog.
				msg.what = 4;
				msg.obj = object;
				mHandler.sendMessage(msg);
				break;
			case 10160:
				// 10160 is the send result: success posts what 1, and failure posts what -1 with
				// the object as the reason.
				ProgressUtil.dismissProgressDialog();
				if (success) {
					mHandler.sendEmptyMessage(1);
				} else {
					msg.obj = object;
					msg.what = -1;
					mHandler.sendMessage(msg);
				}
				break;
			}
		}
	}

	/**
	 * The handler is created while the activity is being constructed, so handleMessage runs on
	 * that thread's looper.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				String str = (String)msg.obj;
				// The reason text must parse as an int; if it is not numeric, parseInt throws.
				int flag =Integer.parseInt(Util.getReason(str)); 
				DialogUtil.showForceQuitDialog(BroadSendActivity.this, flag);
				break;
			case 1:
				BroadSendActivity.this.showDialog(BroadSendActivity.this.getString(R.string.broadsend_success));
				break;
			case -1:
				// When there is a reason object, it is shown under the failure text; without one,
				// the generic broadsend_failure2 text is shown.
				if (msg.obj != null) {
					BroadSendActivity.this.showDialog(BroadSendActivity.this.getString(R.string.broadsend_failure) + "\n" + msg.obj);
					return;
				}
				BroadSendActivity.this.showDialog(BroadSendActivity.this.getString(R.string.broadsend_failure2));
				break;
			}
		}
	};

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.
	 * widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
		if (mCustomRadioview != null) {
			// The row position minus one becomes the index, clamped at 0. Position 3 gives index 2
			// and label "3"; positions 0 and 1 both give index 0 and label "1".
			day = (position - 1 >= 0 ? position - 1 : 0);
			mBroadsend_daystextview.setText(mBroadsend_daylist[(position - 1 >= 0 ? position - 1 : 0)] + this.getString(R.string.broadsend_daysdialog_day));
			mCustomRadioview.dismiss((position - 1 >= 0 ? position - 1 : 0));
			// Cleared so that further item clicks are ignored until the dialog is opened again.
			mCustomRadioview = null;
		}
	}

	/*
	 * 发送广播页面onDestroy事件
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Set to null first, so callbacks that arrive during or after teardown skip posting UI
		// work.
		mHandler = null;
		ActivityManagerUtil.remove("BroadSendActivity");
		Constants.currentPage = "BroadCastActivity";
		mBroadcaseService = null;
		mBroadsend_receiverole = null;
		mBroadsend_receivedep = null;
		mBroadsend_receiveuser = null;
		mBroadsend_content = null;
		mBroadsend_layout = null;
		// The lists are public, so they are cleared as well as dropped; that empties the list
		// objects for anyone else who still holds them.
		if (mDepList != null) {
			mDepList.clear();
			mDepList = null;
		}
		if (mRoleList != null) {
			mRoleList.clear();
			mRoleList = null;
		}

		if (mUserList != null) {
			mUserList.clear();
			mUserList = null;
		}
		isFlag = false;
		mBroadsend_daystextview = null;
		mBroadsend_theme = null;
		mEmployeeService = null;
		mBroadsend_set_offline = null;
		mBroadsend_set_msg = null;
		day = 0;
		mTalkService = null;
		super.onDestroy();
	}
}
