/*
 * Builds the personal-centre tab in code: a vertical list with the current user's name and
 * department from Constants and a settings entry that opens RemindActivity. The activity is
 * registered under "selfActivity" in ActivityManagerUtil and removed again in onDestroy, so that
 * key points to it only while it exists. setTitle updates the title bar of whatever is registered
 * as "MainTabActivity".
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.UpdateUI;

/**
 * “个人中心”标签页：显示当前用户的姓名和部门，并进入设置
 */
public class PersonalActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtil.putObject("selfActivity", this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView name = new TextView(this);
		name.setText(Constants.currentUsername);
		name.setTextSize(20);
		// setPadding takes raw pixels, not dp, so this spacing looks smaller on dense screens.
		name.setPadding(24, 24, 24, 8);
		layout.addView(name);
		TextView dept = new TextView(this);
		dept.setText(Constants.currentDepName);
		dept.setPadding(24, 0, 24, 24);
		layout.addView(dept);
		TextView setting = new TextView(this);
		setting.setText(getString(R.string.setting));
		setting.setTextSize(18);
		setting.setPadding(24, 24, 24, 24);
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PersonalActivity.this, RemindActivity.class));
			}
		});
		layout.addView(setting);
		setContentView(layout);
	}

	public void setTitle() {
		// The cast requires the object stored under "MainTabActivity" to really be a
		// MainTabActivity; otherwise it throws ClassCastException.
		UpdateUI.newInstance().setTalkTitleBar((MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity"),
				"个人中心", -1, null, null);
	}

	@Override
	protected void onDestroy() {
		ActivityManagerUtil.remove("selfActivity");
		super.onDestroy();
	}
}
