/*
 * Shows a voice or video call screen for the user id in the extras. The call ends in one of two
 * ways: the hang-up button, after asking EmployeeService to notify the other side, or a
 * SENDVIDEOCALLREQUEST callback with a null bean. Either way, endCall returns the call length with
 * result code 3 and finishes, and onDestroy puts back the currentPage value saved on create.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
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
	private long mStartTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserId = getIntent().getIntExtra("userid", 0);
		// elapsedRealtime is not affected by wall-clock changes, so the measured length stays
		// correct if the clock is reset during the call.
		mStartTime = SystemClock.elapsedRealtime();
		mPrevPage = Constants.currentPage;
		Constants.currentPage = "VideoCallActivity";
		ActivityManagerUtil.putObject("VideoCallActivity", this);
		setContentView(R.layout.videocall);
		((TextView) findViewById(R.id.videocall_title)).setText(getString("voice".equals(getIntent().getStringExtra("type"))
				? R.string.videocall_title_voice : R.string.videocall_title_video, mUserId));
		findViewById(R.id.videocall_hangup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EmployeeService employeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
				if (employeeService != null) {
					// The hang-up message is sent only when EmployeeService is registered; the
					// call ends locally either way.
					employeeService.sendHangupRequest(Constants.currentPlatid, mUserId);
				}
				endCall();
			}
		});
	}

	@Override
	public void onCallback(Object bean, boolean noAuthority, int what) {
		if (what != Constants.SENDVIDEOCALLREQUEST || bean != null) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (noAuthority) {
					Toast.makeText(VideoCallActivity.this, R.string.videocall_no_authority, Toast.LENGTH_SHORT).show();
				}
				endCall();
			}
		});
	}

	/** 通话结束：以 time（时:分:秒 的通话时长）回传给发起界面 */
	private void endCall() {
		long seconds = (SystemClock.elapsedRealtime() - mStartTime) / 1000;
		// For 3725 seconds: 3725/3600 = 1, 3725/60 % 60 = 2 and 3725 % 60 = 5, giving 01:02:05.
		setResult(3, new Intent().putExtra("time", String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)));
		finish();
	}

	@Override
	protected void onDestroy() {
		ActivityManagerUtil.remove("VideoCallActivity");
		Constants.currentPage = mPrevPage;
		super.onDestroy();
	}
}
