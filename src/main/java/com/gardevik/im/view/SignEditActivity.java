/*
 * Edits the user's signature, shows how many characters remain out of MAXNUM, and sends the new
 * text through the shared EmployeeService with this activity as the callback. Replies arrive in
 * onCallback and are posted to mHandler. A reply of "1" under callid 1009 stores the text in
 * Constants.currentSign and shows a dialog that cannot be cancelled; its button finishes with
 * result 1009. Callid 1023 runs the forced logout. On destroy the page marker is set back to
 * "PersonaldataActivity".
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;

public class SignEditActivity extends Activity implements View.OnClickListener,
		ThreadCallback {
	private EditText mSign_editText;
	private EmployeeService mEmployeeService = null;
	private int MAXNUM = 255;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Any message closes the progress dialog opened by the right button, including the
			// force-quit case 4.
			ProgressUtil.dismissProgressDialog();
			String status;
			int flag = 0;
			switch (msg.what) {
			case 4:
				status = (String) msg.obj;
				flag = Integer.parseInt(Util.getReason(status));
				DialogUtil.showForceQuitDialog(SignEditActivity.this, flag);
				break;
			case 1009:
				ProgressUtil.dismissProgressDialog();
				// onDestroy clears mSign_editText, so a reply that arrives after the screen is
				// gone is dropped here.
				if (mSign_editText == null) {
					break;
				}
				status = msg.obj.toString();
				if ("1".equals(status)) {
					Constants.currentSign = mSign_editText.getText().toString();
					showDialog(SignEditActivity.this, getString(R.string.sign_success));
				} else {
					DialogUtil.showToast(SignEditActivity.this, getString(R.string.sign_failure));
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.signedit);
		Constants.currentPage = "SignEditActivity";
		ActivityManagerUtil.putObject("SignEditActivity", this);

		new UpdateUI().setTitleBar(this,
				R.drawable.titlebar_button_background2,
				getString(R.string.talk_titlebar__button),
				getString(R.string.signEdit),
				getString(R.string.sign_titlebar_rightbutton), this, this);
		mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
		if(mEmployeeService== null){
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}

		mSign_editText = (EditText) findViewById(R.id.sign_editText);
		TextView sign_textView = (TextView) findViewById(R.id.sign_textView);
		String sign = getIntent().getStringExtra("sign");
		mSign_editText.setText(sign == null ? "" : sign);
		// The first count uses the trimmed text, while later updates use the raw length; e.g. "
		// hi" first shows 253, and after one edit the spaces count.
		sign_textView.setText(getString(R.string.sign_edittext1)
				+ (MAXNUM - mSign_editText.getText().toString().trim().length()));
		mSign_editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The count is only displayed and is not enforced here, so 260 characters shows
				// -5.
				sign_textView.setText(getString(R.string.sign_edittext1)
						+ (MAXNUM - s.length()));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			break;
		case R.id.right_button:
			hideKeyboard(v);
			// The request is sent only while Constants.currentLoginState is true; otherwise a
			// network-error dialog appears and nothing is sent.
			if (Constants.currentLoginState) {
				ProgressUtil.showProgressDialog(SignEditActivity.this, getString(R.string.sign_dialog_text));
				mEmployeeService.editUsersignature(Constants.currentPlatid,
						mSign_editText.getText().toString(), this);
			} else {
				DialogUtil.showDialog(this,
						getString(R.string.shortcut_neterror),
						getString(R.string.login_dialogbutton));
			}
			break;
		}
	}

	public void hideKeyboard(View v){
		InputMethodManager imm = (InputMethodManager)v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard only when the input method manager reports that it is active.
		if (imm.isActive()){
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}
	
	public void showDialog(Activity context, String message) {
		View view = context.getLayoutInflater().inflate(R.layout.login_dialog,
				null);
		
		final Dialog dialog = DialogUtil.showDialog(context, view, "");
		// Not cancelable, so the user can only close it with its button, which also reports result
		// 1009 and ends the activity.
		dialog.setCancelable(false);
		TextView login_dialogmessage = (TextView) dialog.findViewById(R.id.login_dialogmessage);
		login_dialogmessage.setText(message);

		final Button login_dialogbutton = (Button) dialog.findViewById(R.id.login_dialogbutton);
		login_dialogbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				setResult(1009);
				finish();
			}
		});
	}

	@Override
	public void onCallback(Object content, boolean success, int callid) {
		if (mHandler != null) {
			MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil
					.getObject("MainTabActivity");
			Message msg = new Message();
			switch (callid) {
			// The raw content is forwarded; the handler compares its string form with "1".
			case 1009:
				msg.what = 1009;
				msg.obj = content;
				mHandler.sendMessage(msg);
				break;
			// Same forced-logout steps as other screens: reset MainTabActivity's request flag,
			// close and log out the service, delete auto-login, unregister MainTabActivity, then
			// let the handler show the dialog.
			case 1023:
				if (mainTabActivity != null)
					mainTabActivity.mNetRequest = false;
				mEmployeeService.clientClose();
				mEmployeeService.logout();
				mEmployeeService.deleteAutoLogin(this);
				ActivityManagerUtil.remove("MainTabActivity");
				msg.what = 4;
				msg.obj = content;
				mHandler.sendMessage(msg);
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventResult = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			eventResult = true;
		}
		return eventResult;
	}

	@Override
	protected void onDestroy() {
		mSign_editText = null;
		mEmployeeService = null;
		// Unregisters this screen and sets the global page marker back to the personal data
		// screen.
		MAXNUM = 0;
		ActivityManagerUtil.remove("SignEditActivity");
		Constants.currentPage = "PersonaldataActivity";
		super.onDestroy();
	}
}
