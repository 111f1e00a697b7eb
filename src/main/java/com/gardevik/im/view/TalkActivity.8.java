package com.gardevik.im.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.zenbetro.filepicker.util.FileUtil;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.TalkHistory;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.socks.library.KLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TalkActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ThreadCallback {
	private boolean isGetUserContact;

	private EmployeeService mEmployeeService;

	public int mPlatId;

	public boolean isSendMess = false;

	// Decodes the bytes into a bitmap, or returns null when there are none
	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		if (bytes != null) {
			if (opts != null) {
				return BitmapFactory
						.decodeByteArray(bytes, 0, bytes.length, opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		}
		return null;
	}

	/**
	 * This reads until end of stream and closes the input stream it was given, so the caller must
	 * not reuse it.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	@Override
	public void onCallback(Object content, boolean success, int callid) {
		// Callbacks that arrive before the handler exists are dropped.
		if (mHandler == null)
			return;
		MainTabActivity mainActivity = (MainTabActivity) ActivityManagerUtil
				.getObject("MainTabActivity");
		Message msg = new Message();
		switch (callid) {
		case 1008:
			msg.what = 1008;
			msg.obj = content;
			mHandler.sendMessage(msg);
			break;
		case 1010:
			// only forwarded once per contact request
			if (isGetUserContact) {
				isGetUserContact = false;
				msg.what = 1010;
				msg.obj = content;
				mHandler.sendMessage(msg);
			}
			break;
		case 1016:
			msg.what = 1016;
			msg.obj = content;
			mHandler.sendMessage(msg);
			break;
		case 1023:
			// Case 1023 tears the session down in order: transfers stop, the connection closes,
			// the user is logged out and auto-login is cleared, and only then does the handler get
			// message 4.
			stopUploadAndDownloadServer();
			// mainActivity comes from ActivityManagerUtil and is cast without a null check, so
			// this line throws if no MainTabActivity is registered.
			mainActivity.mNetRequest = false;
			mEmployeeService.clientClose();
			mEmployeeService.logout();
			mEmployeeService.deleteAutoLogin(this);
			ActivityManagerUtil.remove("MainTabActivity");
			msg.what = 4;
			msg.obj = content;
			mHandler.sendMessage(msg);
			break;
		case 1027:
			msg.what = 1027;
			msg.obj = content;
			mHandler.sendMessage(msg);
			break;
		case 1037:
			msg.what = 1037;
			msg.obj = content;
			mHandler.sendMessage(msg);
			break;
		default:
			break;
		}
	}

	private String getNetworkType() {
		TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		int netType = 0;
		if (mTelephonyManager != null)
			netType = mTelephonyManager.getNetworkType();
        WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (mTelephonyManager != null) {
			// The result is "3G" only while mobile data is connected on UMTS, HSDPA or EVDO 0/A;
			// otherwise it is "wifi" if wifi is enabled, and "close" in every other case,
			// including when there is no telephony service.
			if (mTelephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED
					&& (netType == TelephonyManager.NETWORK_TYPE_UMTS
							|| netType == TelephonyManager.NETWORK_TYPE_HSDPA || netType == TelephonyManager.NETWORK_TYPE_EVDO_0 || netType == TelephonyManager.NETWORK_TYPE_EVDO_A)) {
				return "3G";
			} else if (mWifiManager.isWifiEnabled()
					&& mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				return "wifi";
			} else {
				return "close";
			}
		} else
			return "close";
	}

	boolean getState(Context context, String str) {

		// The key is the name suffixed with the current user id, for example "sound_42", so each
		// user on the device keeps separate flags; it defaults to false.
		SharedPreferences userInfo = context.getSharedPreferences("im", 0);
		boolean state = userInfo.getBoolean(str + "_"
				+ Constants.currentUserid, false);
		return state;
	}

	private boolean getGroupState(String str, int talkstate) {

		SharedPreferences userInfo = getSharedPreferences("im", 0);
		// The key also carries the talk state, for example "notify_42_1", and it defaults to true,
		// unlike getState.
		boolean state = userInfo.getBoolean(str + "_"
				+ Constants.currentUserid + "_" + talkstate, true);
		return state;
	}

	private int[] listConverInt(List<Integer> str) {
		// The Integers are auto-unboxed, so a null element throws NullPointerException.
		int[] intArray = new int[str.size()];
		for (int i = 0; i < str.size(); i++) {
			intArray[i] = str.get(i);
		}
		return intArray;
	}

	private List<Integer> strConverInt(String str) {
		List<Integer> intArray = new ArrayList<Integer>();
		String[] strArray;
		// The current user's own id is left out; any entry that is not numeric, including one from
		// an empty string, makes parseInt throw.
		strArray = str.split(",");
		for (int i = 0; i < strArray.length; i++) {
			if (!Constants.currentUserid.equals(strArray[i])) {
				intArray.add(Integer.parseInt(strArray[i]));
			}
		}

		return intArray;
	}

	private boolean isRun;


	public boolean itemClick = false;
	/* file transfer progress */
	class ProgressBroadCasta extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored entirely while isRun is false.
			if (isRun) {
				Message msg = new Message();

				msg.arg2 = intent.getIntExtra("position", 0);
				KLog.e(intent.getAction());
				// Every branch reuses one Message whose arg2 carries the list position from the
				// "position" extra, defaulting to 0 when it is absent.
				if (intent.getAction().equals(
						"com.gardevik.im.TalkActivity.DownloadBroadCasta.Start")) {
					// Message what codes are 0 for start (arg1 is the total size), 1 for progress
					// (arg1 is bytes so far), 2 for done and 3 for failure.
					msg.what = 0;
					msg.arg1 = intent.getIntExtra("totalsize", 0);
					mHandler.sendMessage(msg);

				} else if (intent
						.getAction()
						.equals("com.gardevik.im.TalkActivity.DownloadBroadCasta.Progress")) {
					msg.what = 1;
					msg.arg1 = intent.getIntExtra("size", 0);
					mHandler.sendMessage(msg);

				} else if (intent
						.getAction()
						.equals("com.gardevik.im.TalkActivity.DownloadBroadCasta.Done")) {
					TalkHistory orderMessage = new TalkHistory();
					orderMessage.setFilePath(intent.getStringExtra("filepath"));
					orderMessage.setPlatid(mPlatId);
					msg.arg1 = intent.getIntExtra("type", 0);
					KLog.e(msg.arg1);
					if (msg.arg1 == 6001) {
						if ("jpg".equals(intent.getStringExtra("filetype"))
								|| "jpeg".equals(intent
										.getStringExtra("filetype"))
								|| "png"
										.equals(intent.getStringExtra("filetype"))
								|| "bmp"
										.equals(intent.getStringExtra("filetype"))
								|| "gif".equals(intent
										.getStringExtra("filetype"))) {
							orderMessage.setContent("[ekimg]"
									+ intent.getStringExtra("OrigName")
									+ "[/ekimg]");
							KLog.e("图片下载完成");
						} else if ("amr"
								.equals(intent.getStringExtra("filetype"))) {
							orderMessage.setContent("[eksound]"
									+ intent.getStringExtra("OrigName")
									+ "[/eksound]");

						} else {
							KLog.e("文件");
							orderMessage.setContent("[ekfile]"
									+ intent.getStringExtra("OrigName")
									+ "[/ekfile]");

						}
						// FileID and FileSize are parsed with Integer.parseInt, so a missing or
						// non-numeric extra throws NumberFormatException out of onReceive.
						orderMessage.setFileId(Integer.parseInt(intent
								.getStringExtra("FileID")));
						orderMessage.setEditGuid(intent.getStringExtra("EditGuid"));
						orderMessage.setViewGuid(intent.getStringExtra("ViewGuid"));
						orderMessage.setFileSize(Integer.parseInt(intent
								.getStringExtra("FileSize")));
						orderMessage.setName(intent.getStringExtra("OrigName"));
						// When packageID is empty or absent, the ViewGuid is used as the pack id,
						// so every 6001 completion gets some pack id.
						if (!StringUtil.isEmpty(intent.getStringExtra("packageID"))) {
							orderMessage.setPackid(intent.getStringExtra("packageID"));
						} else {
							orderMessage.setPackid(intent.getStringExtra("ViewGuid"));
						}
					} else if (msg.arg1 == 6000) {
						orderMessage.setPackid(intent.getStringExtra("packageID"));
					}

					msg.what = 2;
					msg.obj = orderMessage;
					mHandler.sendMessage(msg);

					// The file opens automatically only when the download did not come from the
					// browser, was not a resend and was not a sent message; isSendMess is cleared
					// afterwards so it affects just one completion.
					if (!isFromBrowser && !isResetSend && !isSendMess) {
						KLog.e("图片自动下载，完成不自动打开");
						openFile(new File(intent.getStringExtra("filepath")));
					}

					isSendMess = false;
				} else if (intent
						.getAction()
						.equals("com.gardevik.im.TalkActivity.DownloadBroadCasta.failure")) {
					msg.what = 3;
					KLog.e(intent.getIntExtra("type", 0) + "***"
							+ intent.getStringExtra("filetype"));
					if (intent.getIntExtra("type", 0) == 6001) {
						if ("jpg".equals(intent.getStringExtra("filetype"))
								|| "jpeg"
										.equals(intent.getStringExtra("filetype"))
								|| "png".equals(intent.getStringExtra("filetype"))
								|| "bmp".equals(intent.getStringExtra("filetype"))
								|| "gif".equals(intent.getStringExtra("filetype"))) {
							msg.obj = getString(R.string.upload_failure);
							Toast.makeText(getApplicationContext(),
									getString(R.string.upload_failure),
									Toast.LENGTH_LONG).show();
						} else if ("amr".equals(intent.getStringExtra("filetype"))) {
							msg.obj = getString(R.string.uploadamr_failure);
							Toast.makeText(getApplicationContext(),
									getString(R.string.uploadamr_failure),
									Toast.LENGTH_LONG).show();
						} else {
							msg.obj = getString(R.string.uploadfile_failure);
							Toast.makeText(getApplicationContext(),
									getString(R.string.uploadfile_failure),
									Toast.LENGTH_LONG).show();
						}
						// Without the "isRun" extra, or with it false, the message object becomes
						// the empty string, even though the toast is still shown.
						if (!intent.getBooleanExtra("isRun", false))
							msg.obj = "";
					} else if (intent.getIntExtra("type", 0) == 6000) {
						if ("jpg".equals(intent.getStringExtra("filetype"))
								|| "jpeg"
										.equals(intent.getStringExtra("filetype"))
								|| "png".equals(intent.getStringExtra("filetype"))
								|| "bmp".equals(intent.getStringExtra("filetype"))
								|| "gif".equals(intent.getStringExtra("filetype"))) {
							msg.obj = "图片接收失败！";
						} else if ("amr".equals(intent.getStringExtra("filetype"))) {
							msg.obj = getString(R.string.downloadamr_failure);
							Toast.makeText(getApplicationContext(),
									getString(R.string.downloadamr_failure),
									Toast.LENGTH_LONG).show();
						} else {
							msg.obj = getString(R.string.downloadfile_failure);
							Toast.makeText(getApplicationContext(),
									getString(R.string.downloadfile_failure),
									Toast.LENGTH_LONG).show();
						}
					}

					mHandler.sendMessage(msg);
				}
			}
		}
	}

	public boolean isFromBrowser = false;

	public boolean isResetSend = false;

	private void openFile(File file) {
		KLog.e(file.getAbsolutePath());
		// This returns without opening unless an item was clicked, and amr voice files are never
		// opened here; itemClick is cleared so one click opens at most one file.
		if (itemClick == false
				|| file.getAbsolutePath().contains(".amr"))
			return;
		itemClick = false;
		if(file.exists()){
			try {
				FileUtil.openFileProvider7(this, file, FileUtil.getFileName(file.getAbsolutePath()));
			} catch (Exception e) {
				DialogUtil.showToast(this, getString(R.string.noSupportFile));
				isRun = true;
				e.printStackTrace();
			}
		}
	}
	/* cancel Item upload */
	public void cancelItemUpload(int position) {
		Message msg = new Message();
		msg.what = 3;
		msg.arg2 = position;
		msg.obj = "";
		mHandler.sendMessage(msg);
	}
}
