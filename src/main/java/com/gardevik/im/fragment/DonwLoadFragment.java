/*
 * Builds the new-version dialog. Its title and message come from a VersionBean parsed from the
 * JSON stored under version_mess in shared preferences, and its positive button hands over to
 * UpdateManager.showDownloadDialog. Callers set the force flag with setForce before showing. The
 * flag is kept across recreation through the saved-instance bundle and, when true, removes the
 * negative button and blocks cancelling.
 */
package com.gardevik.im.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.gardevik.im.bean.VersionBean;
import com.gardevik.im.service.UpdateManager;
import com.gardevik.im.util.GsonUtils;
import com.gardevik.im.util.SharePreferenceUtils;

/**
 * 版本更新提示：显示新版本说明（配置 version_mess），"立即更新"开始下载安装包；强制更新时不能取消
 */
public class DonwLoadFragment extends DialogFragment {

	private boolean isForce;

	public static DonwLoadFragment getInstance(Activity activity) {
		return new DonwLoadFragment();
	}

	public void setForce(boolean force) {
		this.isForce = force;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The system recreates a DialogFragment through its no-argument constructor, so without
		// this the value given to setForce would be lost.
		outState.putBoolean("isForce", isForce);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Activity activity = getActivity();
		if (savedInstanceState != null) {
			isForce = savedInstanceState.getBoolean("isForce", isForce);
		}
		String info = "";
		String versionSn = "";
		String mess = (String) SharePreferenceUtils.get(activity, "version_mess", "");
		// A missing entry or a null bean leaves both strings empty, so the dialog still shows,
		// with a bare title and no message.
		if (mess != null && mess.length() > 0) {
			VersionBean bean = GsonUtils.GsonToBean(mess, VersionBean.class);
			if (bean != null) {
				info = bean.getVersionInfo() == null ? "" : bean.getVersionInfo();
				versionSn = bean.getVersionSn() == null ? "" : bean.getVersionSn();
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("发现新版本 " + versionSn)
				.setMessage(info).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new UpdateManager(activity).showDownloadDialog();
					}
				});
		if (!isForce) {
			builder.setNegativeButton("以后再说", null);
		}
		// With force set, back presses and outside taps do not close the dialog; only the update
		// button does.
		setCancelable(!isForce);
		return builder.create();
	}
}
