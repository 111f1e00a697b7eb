/*
 * Shows the chat settings screen for one contact, who is identified by the platform id, employee
 * id, name and sex passed in the launching Intent. onCreate reads those extras first, then builds
 * the views, because the saved pin state is looked up under a key that includes both ids. Clicks
 * go to a single onClick switch, which toggles pinning, opens the profile or message history, or
 * shows a dialog that deletes the conversation. The pin flag is stored in the "im"
 * SharedPreferences and also passed to TalkService.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardevik.im.R;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.UpdateUI;

import java.io.File;

public class UserchartSetActivity extends Activity implements OnClickListener
{
	private TextView mtvUserName;
	private ImageView mUserImage;
	private LinearLayout mchartset_clearcharlog;
	private ImageButton mivTopMsg;
	private TalkService mTalkService;
	private String mName;
	public int mEmployee_id;
	public int mPlatId;
	private int mSex;

	private Dialog mDialog;
	/**
	 * Holds the current pin state. initTopChat loads it from preferences, and each tap on the pin
	 * button flips it.
	 */
	private boolean mbTop;

	/**
	 * @see 恢复联系人置顶设置
	 */
	private void initTopChat()
	{
		// Reads the flag stored under the "userTopChat" prefix. If nothing has been saved for this
		// contact, it reads false and shows the off image.
		mbTop = getState("userTopChat");
		if (mbTop)
		{
			mivTopMsg.setBackgroundResource(R.drawable.on);
		}
		else
		{
			mivTopMsg.setBackgroundResource(R.drawable.off);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// let the window draw the system bar background itself
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		if (Build.VERSION.SDK_INT >= 21)
		{
			window.setStatusBarColor(getResources().getColor(R.color.login_buttoncolor));
		}
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.user_chat_set);
		Constants.currentPage = "UserchartSetActivity";
		ActivityManagerUtil.putObject("UserchartSetActivity", this);

		// A TalkService kept in the ActivityManagerUtil registry is reused if one exists. A new
		// one is created and registered only when the lookup returns null.
		mTalkService = (TalkService) ActivityManagerUtil.getObject("TalkService");
		if (null == mTalkService)
		{
			mTalkService = new TalkService(this);
			ActivityManagerUtil.putObject("TalkService", mTalkService);
		}

		// titlebar.
		UpdateUI mUpdateUI = new UpdateUI();
		mUpdateUI.setTalkTitleBar(this, getString(R.string.char_set), -1, this, null);

		final Intent intent = getIntent();
		// Any missing extra falls back to 0, and a missing name gives null.
		mPlatId = intent.getIntExtra("platid", 0);
		mEmployee_id = intent.getIntExtra("employee_id", 0);
		mName = intent.getStringExtra("name");
		mSex = intent.getIntExtra("sex", 0);

		mtvUserName = (TextView) findViewById(R.id.chatset_name);
		mtvUserName.setText(mName);
		// top set
		mivTopMsg = (ImageButton) findViewById(R.id.chartset_topchat_img);
		mivTopMsg.setOnClickListener(this);
		// This must run after mPlatId and mEmployee_id are set above, or the preference key would
		// be built from zeros.
		initTopChat();

		// charlog set
		LinearLayout chartset_search_msglog = (LinearLayout) findViewById(R.id.chartset_search_msglog);
		chartset_search_msglog.setOnClickListener(this);

		// image set
		mUserImage = (ImageView) findViewById(R.id.chatset_img);
		// 判断性别
		if (mSex == -1)
		{
			// Only a sex value of -1 picks the woman portrait. Any other value, including the
			// default 0, shows the man portrait.
			mUserImage.setBackgroundResource(R.drawable.head_woman_big);
		}
		else
		{
			mUserImage.setBackgroundResource(R.drawable.head_man_big);
		}
		mUserImage.setOnClickListener(this);// 点击图片查看人员详细资料

		mchartset_clearcharlog = (LinearLayout) findViewById(R.id.chartset_clearcharlog);
		mchartset_clearcharlog.setOnClickListener(this);
	}

	private void showDeleteMsgDialog()
	{
		LayoutInflater inflater = getLayoutInflater();
		// Reuses the logout dialog layout. The logout button is hidden, and the switch-user button
		// is turned into the red delete button.
		View main = inflater.inflate(R.layout.logout_dialog, null);
		mDialog = DialogUtil.showDialog(this, main, "coversation");
		Button conversation_logout = (Button) mDialog.findViewById(R.id.conversation_logout);
		conversation_logout.setVisibility(View.GONE);
		conversation_logout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mDialog.dismiss();
				finish();
			}
		});

		Button delete_talk = (Button) mDialog.findViewById(R.id.conversation_switchuser);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) delete_talk.getLayoutParams();
		lp.topMargin = 0;
		delete_talk.setLayoutParams(lp);
		delete_talk.setText(getString(R.string.delete_talk));
		delete_talk.setTextColor(Color.RED);
		delete_talk.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 删除该联系人的会话
				mDialog.dismiss();

				// Looks up the conversation id for this contact, then deletes it using the same
				// platform and employee ids.
				int conversation_id = mTalkService.getConversationByEmployee(mPlatId, mEmployee_id, 0);
				mTalkService.delete(mPlatId, conversation_id, mEmployee_id, 0);

				// After the delete, asks the media scanner to rescan the root of external storage.
				File sdcard = Environment.getExternalStorageDirectory();
				Uri scanUri = Uri.fromFile(sdcard);
				Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanUri);
				sendBroadcast(scanIntent);
			}
		});

		Button conversation_cancel = (Button) mDialog.findViewById(R.id.conversation_cancel);
		conversation_cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mDialog.dismiss();
			}
		});
	}

	/**
	 * @see 保存联系人置顶设置
	 */
	private void saveState(String key, boolean value)
	{
		SharedPreferences sharedPreferences = getSharedPreferences("im", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// The key has the form prefix_currentUserid_platId_employeeId. For example, user 7,
		// platform 3 and employee 42 give "userTopChat_7_3_42", so each logged-in user keeps a
		// separate flag for each contact. commit() writes synchronously, and its result is
		// ignored.
		editor.putBoolean(key + "_" + Constants.currentUserid + "_" + mPlatId + "_" + mEmployee_id, value);
		editor.commit();
	}

	/**
	 * @see 读取联系人置顶设置
	 */
	private boolean getState(String key)
	{
		SharedPreferences sharedPreferences = getSharedPreferences("im", Context.MODE_PRIVATE);
		// Uses the same key format as saveState, and returns false when no value has been stored.
		boolean value = sharedPreferences.getBoolean(key + "_" + Constants.currentUserid + "_" + mPlatId + "_" + mEmployee_id, false);
		return value;
	}

	@Override
	public void onClick(View v)
	{
		int bTop;
		switch (v.getId())
		{
			case R.id.title_left_layout:
				// Returns result code 118 to the activity that started this screen.
				setResult(118);
				finish();
				break;
			case R.id.chatset_img:
				Intent intent1 = new Intent();
				intent1.setClass(this, PersonaldataActivity.class);
				intent1.putExtra("name", mName);
				intent1.putExtra("platid", mPlatId);
				intent1.putExtra("employee_id", mEmployee_id);
				startActivityForResult(intent1, 0);
				break;
			case R.id.chartset_topchat_img:
				// Flips the flag and its on/off image, stores the new state locally, and then
				// sends it to TalkService as 1 or 0.
				if (mbTop == false)
				{
					mivTopMsg.setBackgroundResource(R.drawable.on);
					mbTop = true;
				}
				else
				{
					mivTopMsg.setBackgroundResource(R.drawable.off);
					mbTop = false;
				}
				// 保存联系人设置置顶状态
				saveState("userTopChat", mbTop);
				bTop = mbTop ? 1 : 0;
				mTalkService.setTop(mName, mPlatId, mEmployee_id, 0, mSex, bTop);
				break;
			case R.id.chartset_search_msglog:
				// 查找聊天记录
				Intent intent = new Intent();
				intent.setClass(this, TalkHistoryActivity.class);
				intent.putExtra("name", mName);
				intent.putExtra("platid", mPlatId);
				intent.putExtra("employee_id", mEmployee_id);
				// The conversation id is looked up fresh on each click, not cached, so it reflects
				// the latest state in TalkService.
				intent.putExtra("conversation_id", mTalkService.getConversationByEmployee(mPlatId, mEmployee_id, 0));
				startActivity(intent);
				// Closes any popup window managed by DialogUtil once the history screen is
				// launched.
				DialogUtil.dismissPopupWindow();
				break;
			case R.id.chartset_clearcharlog:
				showDeleteMsgDialog();
				break;
		}
	}
}
