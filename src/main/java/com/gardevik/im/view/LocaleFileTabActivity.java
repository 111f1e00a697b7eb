package com.gardevik.im.view;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * 本地文件选择：TalkActivity 以请求码 2 启动，标签页内的 FileSendActivity 选中文件后经
 * getParent().setResult(2, filepath/filetype) 把结果交回聊天界面。
 */
public class LocaleFileTabActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// There is a single tab, so results only ever have one target.
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("localfile").setIndicator("本地文件")
				.setContent(new Intent(this, FileSendActivity.class)));
	}

	/**
	 * FileSendActivity starts FileExListActivity through this activity, so the picked file comes
	 * back here and is handed on to the tab that asked for it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a FileSendActivity in the current tab gets the result; for any other activity it is
		// dropped.
		Activity current = getLocalActivityManager().getCurrentActivity();
		if (current instanceof FileSendActivity) {
			((FileSendActivity) current).onActivityResult(requestCode, resultCode, data);
		}
	}
}
