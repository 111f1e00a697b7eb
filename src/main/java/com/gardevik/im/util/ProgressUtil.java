/*
 * Keeps at most one progress dialog in a static field, and each show first dismisses the previous
 * one. Dismissing, cancelling or a failed show leaves the field null, so isShow then reads false.
 * The field is shared and dialogs are views, so calls belong on the main thread.
 */
package com.gardevik.im.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.gardevik.im.service.ThreadCallback;

/**
 * 等待对话框：同一时间只显示一个，取消时通知调用者
 */
public class ProgressUtil {

	private static ProgressDialog mProgressDialog;

	public static void showProgressDialog(Context context, String message) {
		showProgressDialog(context, message, null, 0);
	}

	public static void showProgressDialog(Context context, String message, ThreadCallback callback) {
		showProgressDialog(context, message, callback, 0);
	}

	/**
	 * @功能 显示等待对话框，用户取消时以 onCallback(null, false, callid) 通知 callback
	 */
	public static void showProgressDialog(Context context, String message, final ThreadCallback callback, final int callid) {
		dismissProgressDialog();
		try {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage(message);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cleared on cancel so a later dismissProgressDialog finds nothing to close.
					// The callback receives null data and false.
					mProgressDialog = null;
					if (callback != null) {
						callback.onCallback(null, false, callid);
					}
				}
			});
			mProgressDialog.show();
		} catch (Exception e) {
			// show can throw, for example when the activity's window is already gone. The field is
			// reset so no broken dialog is kept.
			mProgressDialog = null;
		}
	}

	public static void dismissProgressDialog() {
		if (mProgressDialog != null) {
			try {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			} catch (Exception e) {
			}
			mProgressDialog = null;
		}
	}

	public static boolean isShow() {
		return mProgressDialog != null && mProgressDialog.isShowing();
	}

	public static void onDestroy() {
		dismissProgressDialog();
	}
}
