package com.gardevik.im.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;

/**
 * 视频/语音通话界面：extras type（video/voice）、userid、receive、prevactivity；
 * 挂断时通知对方，对方挂断或无权限（回调1024）时关闭
 */
public class VideoCallActivity extends Activity implements ThreadCallback {
	private int mUserId;
	private String mPrevPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserId = getIntent().getIntExtra("userid", 0);
		mPrevPage = Constants.currentPage;
		Constants.currentPage = "VideoCallActivity";
		ActivityManagerUtil.putObject("VideoCallActivity", this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setTextSize(20);
		title.setPadding(24, 48, 24, 48);
		title.setText(("voice".equals(getIntent().getStringExtra("type")) ? "语音通话" : "视频通话") + "：" + mUserId);
		layout.addView(title);
		Button hangup = new Button(this);
		hangup.setText("挂断");
		hangup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EmployeeService employeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
				if (employeeService != null) {
					employeeService.sendHangupRequest(Constants.currentPlatid, mUserId);
				}
				setResult(3);
				finish();
			}
		});
		layout.addView(hangup);
		setContentView(layout);
	}

	@Override
	public void onCallback(Object bean, boolean noAuthority, int what) {
		if (what != 1024 || bean != null) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (noAuthority) {
					Toast.makeText(VideoCallActivity.this, "对方无视频通话权限", Toast.LENGTH_SHORT).show();
				}
				setResult(3);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		ActivityManagerUtil.remove("VideoCallActivity");
		Constants.currentPage = mPrevPage;
		super.onDestroy();
	}
}
