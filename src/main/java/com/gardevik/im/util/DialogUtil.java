/*
 * Static helpers that build and show the app's dialogs, pop-up menus and toasts, start call, SMS
 * and mail intents, and keep per-user boolean flags in shared preferences. Most dialogs go through
 * the View-based showDialog, which applies the dialog style, consumes the search key, positions
 * the window by mode and shows it; callers then inflate a layout into it and wire buttons by view
 * id. Four static fields hold shared state: one dialog slot used by the upload, video-call and
 * download dialogs, the current pop-up window, the single toast, and the group-exit dialog. Each
 * of these fields is cleared by its own dismiss or cancel helper. Screens to close or call are
 * looked up by name in ActivityManagerUtil's registry, so those actions only reach activities
 * registered there.
 */
package com.gardevik.im.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.BadTokenException;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbetro.filepicker.bean.Event;
import com.zenbetro.filepicker.util.EventBusUtil;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.PushService;
import com.gardevik.im.target26.PermissionUtils;
import com.gardevik.im.view.CustomApplication;
import com.gardevik.im.view.GroupAddOrEditActivity;
import com.gardevik.im.view.GroupInfoActivity;
import com.gardevik.im.view.GroupListActivity;
import com.gardevik.im.view.GroupManagerActivity;
import com.gardevik.im.view.GroupMemberActivity;
import com.gardevik.im.view.LoginActivity;
import com.gardevik.im.view.MainTabActivity;
import com.gardevik.im.view.OfficeActivity;
import com.gardevik.im.view.R;
import com.gardevik.im.view.ShortcutBrowser;
import com.gardevik.im.view.StartActivity;
import com.gardevik.im.view.TalkActivity;
import com.gardevik.im.view.TalkHistoryActivity;
import com.gardevik.im.view.VideoCallActivity;
import com.gardevik.im.widget.CustomRadioview;
import com.gardevik.im.widget.DownloadImageView;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.socks.library.KLog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialogUtil {
	/**
	 * Shared slot for the upload, video-call and download dialogs; each new one overwrites the
	 * reference, and hideVideoCallDialog and dismissDialog act on whatever it holds at that
	 * moment.
	 */
	private static Dialog mDialog;
	/**
	 * The pop-up menu currently on screen; showPopupWindow dismisses the old one before replacing
	 * it.
	 */
	private static PopupWindow mPopupWindow;
	/**
	 * Non-null while a toast from showToast is pending, which blocks further showToast calls until
	 * cancelToast clears it.
	 */
	private static Toast mToast;
	/**
	 * Non-null while the group-exit dialog exists; showForceQuitGroupDialog does nothing until its
	 * button or dismissforceQuitGroupDialog sets it back to null.
	 */
	private static Dialog mForceQuitGroupDialog;

	/**
	 * 返回一个Dialog
	 */
	public static Dialog showDialog(final Context context, View view, String mode) {
		// The context is cast to Activity further down to read the screen size, so passing a
		// non-Activity context throws ClassCastException.
		Dialog dialog = new Dialog(context, R.style.dialogstyle);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				// Returning true consumes the search key so it cannot close or act on the dialog;
				// every other key falls through to default handling, so back still cancels.
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		// List-style modes stretch the dialog to the full screen width and push it to the bottom;
		// any other mode, including the empty string most callers pass, keeps the style's own size
		// and position.
		if ("coversation".equals(mode) || "staff".equals(mode)
				|| "groupapproval".equals(mode)) {// 会话列表 通讯录 在群成员权限设置
			// 设置显示的位置
			Window w = dialog.getWindow();
			LayoutParams lp = w.getAttributes();
			lp.width = widthPixels;
			lp.x = 0;
			lp.y = heightPixels - lp.height;
			w.setAttributes(lp);
		} else if ("group".equals(mode)) {// 群成员
			Window w = dialog.getWindow();
			LayoutParams lp = w.getAttributes();
			// Integer division runs first and drops the remainder: on a 1085-pixel-wide screen
			// 1085 / 10 = 108, times 9 gives 972.
			lp.width = widthPixels / 10 * 9;
			lp.x = 0;
			lp.y = -heightPixels - lp.height;
			w.setAttributes(lp);
		}
		// show() throws BadTokenException when the activity window is already gone; it is caught
		// so the caller still gets the dialog object back, just not on screen.
		try {
			dialog.show();
		} catch (BadTokenException e) {
			e.printStackTrace();
		}
		return dialog;
	}

	/**
	 * 弹出RadioButton列表对话框
	 */
	public static CustomRadioview showRadioListDialog(Activity context,
													  String[] arr, int[] imgs, String unit, int selected,
													  OnItemClickListener listener) {
		CustomRadioview customRadioview = new CustomRadioview(context);
		// Empty mode keeps the default position; the radio view receives the dialog so it can
		// close it when an item is picked.
		Dialog dialog = showDialog(context, customRadioview, "");
		dialog.setCanceledOnTouchOutside(true);
		customRadioview.setOnItemClickListener(arr, imgs, unit, selected,
				dialog, listener);
		return customRadioview;
	}

	/**
	 * 返回非模态窗口 (不能取消)
	 */
	public static Dialog getDialog(Context context, int Resourse, String mode) {
		// A new local dialog is returned and the static field is not touched; callers that need
		// the shared slot assign the result themselves. The mode argument is not read.
		Dialog mDialog = new Dialog(context,
				R.style.Theme_Light_FullScreenDialogAct);
		mDialog.setContentView(Resourse);
		// Both back and touches outside are ignored, so only the dialog's own buttons can close
		// it.
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		try {
			mDialog.show();
		}catch (BadTokenException e){
			e.printStackTrace();
		}
		return mDialog;
	}

	/**
	 * 非模态(全屏) gmpp上传服务接触提示框
	 */
	public static void showUploadDialog(final Activity context,
										final String filePath) {
		// Any open pop-up menu is dismissed first so it is not left above the full-screen dialog.
		dismissPopupWindow();
		mDialog = getDialog(context, R.layout.logout_confirm, "");
		TextView title = (TextView) mDialog.findViewById(R.id.logoutconfirm_title);
		title.setText("上传服务");
		TextView content = (TextView) mDialog.findViewById(R.id.loginconfirm_msg);
		content.setText("该文件已修改，是否确定要上传?");
		// The view with id loginconfirm_cancel acts as the confirm button here and loginconfirm_ok
		// as the discard button; the labels set in code decide what the user sees.
		Button okbtn = (Button) mDialog.findViewById(R.id.loginconfirm_cancel);
		okbtn.setText("确定");
		okbtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// The upload step is only reached from a ShortcutBrowser; from any other activity
				// confirming just closes the dialog.
				if (context instanceof ShortcutBrowser) {
					((ShortcutBrowser) context).showUploadFileDialog(context,
							filePath, 0);
				}
			}
		});
		Button cancelbtn = (Button) mDialog.findViewById(R.id.loginconfirm_ok);
		cancelbtn.setText("放弃");
		cancelbtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				mDialog = null;
			}
		});
	}

	/**
	 * 群公告弹出框
	 */
	public static void showGroupAnnouncementDialog(final Activity context, String content) {
		final Dialog dialog = showDialog(context, (context.getLayoutInflater().inflate(R.layout.groupannouncement_dialog, null)), "");
		TextView dialog_content = (TextView) dialog.findViewById(R.id.groupannouncement_dialog_content);
		dialog_content.setText(content);
		TextView dialog_ok = (TextView)dialog.findViewById(R.id.groupannouncement_dialog_ok);
		dialog_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 视频通话弹出框
	 *
	 * @param type
	 * @param context
	 * @param message
	 * @param toUserId
	 */
	public static void showVideoCallDialog(final int type,
										   final Activity context, String message, final int toUserId,
										   final int isVedio, final int isSound) {
		// Stored in the shared slot so hideVideoCallDialog can close it when the call state
		// changes elsewhere.
		mDialog = showDialog(context,
				context.getLayoutInflater().inflate(R.layout.login_dialog, null),
				"");
		TextView view = (TextView) mDialog.findViewById(R.id.videocall_dialog_title);
		TextView login_dialogmessage = (TextView) mDialog.findViewById(R.id.login_dialogmessage);
		login_dialogmessage.setText(message);
		final Button login_dialogbutton = (Button) mDialog.findViewById(R.id.login_dialogbutton);
		login_dialogbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// 接通
				if (type == 2) {
					// Video takes precedence: with both flags 1 the video screen opens; with
					// neither flag set nothing is started.
					if (isVedio == 1) {
						Intent intent = new Intent();
						intent.putExtra("type", "video");
						intent.putExtra("userid", toUserId);
						intent.putExtra("receive", "yes");
						intent.putExtra("prevactivity", context.getClass()
								.getSimpleName());
						intent.setClass(context, VideoCallActivity.class);
						// Both branches use request code 3 and pass the calling screen's simple
						// class name so the call screen knows where it came from; receive is yes
						// because the call is being answered, not placed.
						context.startActivityForResult(intent, 3);
					} else if (isSound == 1) {
						Intent intent = new Intent();
						intent.putExtra("type", "voice");
						intent.putExtra("userid", toUserId);
						intent.putExtra("receive", "yes");
						intent.putExtra("prevactivity", context.getClass()
								.getSimpleName());
						intent.setClass(context, VideoCallActivity.class);
						context.startActivityForResult(intent, 3);
					}
				}
				mDialog = null;
			}
		});
		if (type == 2) {
			login_dialogbutton.setText(context.getString(R.string.videocall_dialog_msg3));// 接听
			// 拒绝
			Button videocall_dialog_reject = (Button) mDialog.findViewById(R.id.videocall_dialog_reject);
			videocall_dialog_reject.setVisibility(View.VISIBLE);
			videocall_dialog_reject.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					// The service is looked up in the shared registry and created and registered
					// on first use, so later lookups reuse the same instance.
					EmployeeService employeeService = (EmployeeService) ActivityManagerUtil
							.getObject("EmployeeService");
					if (employeeService == null) {
						employeeService = new EmployeeService();
						ActivityManagerUtil.putObject("EmployeeService",
								employeeService);
					}
					// Rejecting sends a reject request for the current platform id to the caller;
					// ignoring, below, only closes the dialog and sends nothing.
					employeeService.sendRejectRequest(
							Constants.currentPlatid, toUserId);
					mDialog = null;
				}
			});
			// 忽略
			Button videocall_dialog_ignore = (Button) mDialog.findViewById(R.id.videocall_dialog_ignore);
			videocall_dialog_ignore.setVisibility(View.VISIBLE);
			videocall_dialog_ignore.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					mDialog = null;
				}
			});
		}
	}

	/**
	 * 隐藏视频通话弹出框
	 */
	public static void hideVideoCallDialog() {
		// Because the field is shared, this closes any dialog held in the slot, not only a call
		// dialog, and only when it is on screen.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * 选择电话类型
	 */
	private static void selectType(final String type, final Activity context,
								   String phone) {
		// The number is the text after the first full-width colon, so a label of the form
		// 手机：13812345678 yields 13812345678; input without that colon makes index 1 throw
		// ArrayIndexOutOfBoundsException.
		String str = phone.split("：")[1];
		if ("phone".equals(type)) {
			// Calls and texts need a ready SIM; otherwise a dialog explains the SIM state. Mail
			// needs no SIM check.
			if (isSimStateReady(context)) {
				NetworkUtil.callPhone(context, str);
			} else {
				showAuthorityDialog(context, getDialogMsgBySimState(context));
			}
		} else if ("sms".equals(type)) {
			if (isSimStateReady(context)) {
				sendSms(context, str);
			} else {
				showAuthorityDialog(context, getDialogMsgBySimState(context));
			}
		} else if ("email".equals(type)) {
			sendMail(context, str);
		}
	}

	/**
	 * 发送短信
	 */
	public static void sendSms(final Activity context, final String phone) {
		final String[] PHONE = {Manifest.permission.SEND_SMS};
		//申请发送短信权限
		XXPermissions.with(context).constantRequest().permission(PHONE)
				.request(new OnPermission() {
					@Override
					public void hasPermission(List<String> granted, boolean isAll) {
						if (isAll) {
							//跳转发送信息界面
							Uri uri = Uri.parse("smsto:" + phone);
							Intent it = new Intent(Intent.ACTION_SENDTO, uri);
							// resolveActivity guards against devices with no app for smsto: links,
							// where startActivity would throw.
							if (it.resolveActivity(context.getPackageManager()) != null) {
								context.startActivity(it);
							}
						}
					}

					@Override
					public void noPermission(List<String> denied, boolean quick) {
						// Only when the library reports quick does a settings-guidance dialog
						// appear; otherwise a denial is silent.
						if (quick) {
							PermissionUtils.getInstance().initPermissionDialog(context, "", denied, null, true);
						}
					}
				});
	}

	/**
	 * 发送邮件
	 */
	public static void sendMail(Activity context, String email) {
		Intent data = new Intent(Intent.ACTION_SEND);
		data.setType("plain/text");
		data.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
		// The chooser lets the user pick a mail app, with the recipient prefilled through
		// EXTRA_EMAIL.
		context.startActivity(Intent.createChooser(data, context.getString(R.string.callphone_dialog_emailsoftware)));
	}

	/**
	 * 以文件的形式发送邮件
	 */
	public static void sendFileMail(Context context, String filePath,
									String fileName) {
		Intent intentFullFile = new Intent(Intent.ACTION_SEND);
		// Recipient, CC and BCC lists are empty so the user fills them in the mail app; the file
		// name becomes the subject.
		String[] tos = {};
		String[] ccs = {};
		String[] bccs = {};
		intentFullFile.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
		intentFullFile.putExtra(android.content.Intent.EXTRA_CC, ccs);
		intentFullFile.putExtra(android.content.Intent.EXTRA_BCC, bccs);
		intentFullFile.putExtra(android.content.Intent.EXTRA_TEXT, "body");
		intentFullFile.putExtra(android.content.Intent.EXTRA_SUBJECT, fileName);
		Uri fileUri = Uri.parse("file://" + filePath);
		intentFullFile.putExtra(Intent.EXTRA_STREAM, fileUri);
		intentFullFile.setType("image/*");
		// setType replaces the earlier value, so the intent goes out as message/rfc822, which
		// narrows the chooser to mail apps.
		intentFullFile.setType("message/rfc822");
		context.startActivity(Intent.createChooser(intentFullFile, context
				.getString(R.string.callphone_dialog_emailsoftware)));
	}

	/**
	 * 电话 短信 邮件弹出框
	 */
	public static void showDialog(final String type, final Activity context,
								  int layoutRescourse, final String phone1, final String phone2,
								  final String phone3) {
		// Uses the conversation mode, so the sheet spans the screen width at the bottom; touching
		// outside closes it.
		final Dialog dialog = showDialog(context, (context.getLayoutInflater()
				.inflate(layoutRescourse, null)), "coversation");
		dialog.setCanceledOnTouchOutside(true);
		TextView title = (TextView) dialog
				.findViewById(R.id.callphone_dialog_title);
		if ("phone".equals(type)) {
			title.setText(context.getString(R.string.personaldata_phone));
		} else if ("sms".equals(type)) {
			title.setText(context.getString(R.string.personaldata_sms));
		} else if ("email".equals(type)) {
			title.setText(context.getString(R.string.personaldata_email));
		}

		Button callphone = (Button) dialog
				.findViewById(R.id.callphone_dialog_phone1);
		// A null entry hides its button; non-null entries are shown as given and passed whole to
		// selectType, which extracts the number after the full-width colon.
		if (phone1 == null) {
			callphone.setVisibility(View.GONE);
		} else {
			callphone.setText(phone1);
			callphone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before acting so a follow-up SIM-state dialog does
					// not stack on top of it.
					dialog.dismiss();
					selectType(type, context, phone1);
				}
			});
		}

		Button callphone2 = (Button) dialog
				.findViewById(R.id.callphone_dialog_phone2);
		if (phone2 == null) {
			callphone2.setVisibility(View.GONE);
		} else {
			callphone2.setText(phone2);
			callphone2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					selectType(type, context, phone2);
				}
			});
		}

		Button callphone3 = (Button) dialog
				.findViewById(R.id.callphone_dialog_phone3);
		if (phone3 == null) {
			callphone3.setVisibility(View.GONE);
		} else {
			// An entry that is a valid 11-digit mobile number becomes a direct send-SMS button and
			// skips both selectType and the SIM check; any other text goes through selectType like
			// the first two.
			if (isPhoneNumber(phone3)) {
				callphone3.setText("发短信");
				callphone3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						sendSms(context, phone3);
						dialog.dismiss();
					}
				});
			} else {
				callphone3.setText(phone3);
				callphone3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						selectType(type, context, phone3);
						dialog.dismiss();
					}
				});
			}
		}

		Button cancel = (Button) dialog.findViewById(R.id.callphone_dialog_cancel);
		// With no entries at all, the cancel button text becomes a no-phone or no-email notice,
		// depending on type, so the sheet still shows something.
		if (phone1 == null && phone2 == null && phone3 == null
				&& !"email".equals(type)) {
			cancel.setText(
					context.getString(R.string.callphone_dialog_phone));
		} else if (phone1 == null && phone2 == null && phone3 == null
				&& "email".equals(type)) {
			cancel.setText(
					context.getString(R.string.callphone_dialog_email));
		}
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 判断SIM卡状态--是否准备好
	 */
	private static boolean isSimStateReady(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY counts; a missing telephony service or any other state returns
		// false.
		if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			return true;
		}
		return false;
	}

	/**
	 * 获取SIM状态相关弹出框消息
	 */
	private static String getDialogMsgBySimState(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String msg = "";
		// Absent SIM maps to one message; PIN, PUK and network-locked share a second; every other
		// state, including a missing telephony service, falls back to a third.
		if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
			msg = context.getString(R.string.personaldata_simstate1);
		} else if (telephonyManager != null && ((telephonyManager.getSimState() == TelephonyManager.SIM_STATE_PIN_REQUIRED) ||
				(telephonyManager.getSimState() == TelephonyManager.SIM_STATE_PUK_REQUIRED) ||
				(telephonyManager.getSimState() == TelephonyManager.SIM_STATE_NETWORK_LOCKED))) {
			msg = context.getString(R.string.personaldata_simstate2);
		} else {
			msg = context.getString(R.string.personaldata_simstate0);
		}
		return msg;
	}

	/**
	 * 判断是否是电话号码
	 */
	public static boolean isPhoneNumber(String phoneNo) {
		// Returns false for null or empty input, for any length other than 11, and for any
		// non-digit character before the pattern is tried.
		boolean isValid = false;
		int mNumberLength = 11;// 电话号码的长度
		if (!TextUtils.isEmpty(phoneNo)) {
			if (phoneNo.length() != mNumberLength) {
				isValid = false;
			} else {
				for (int i = 0; i < mNumberLength; i++) {
					// The digit loop returns early, so the regular expression only ever sees
					// 11-digit strings.
					if (!PhoneNumberUtils.isISODigit(phoneNo.charAt(i))) {
						isValid = false;
						return isValid;
					}
				}
				// 验证格式
				Pattern p = Pattern.compile("^((13[^4,\\D])"
						+ "|(134[^9,\\D])|(14[5,7])|(15[^4,\\D])"
						+ "|(17[3,6-8])|(18[0-9]))\\d{8}$");
				Matcher m = p.matcher(phoneNo);
				isValid = m.matches();
			}
		}
		return isValid;
	}

	/**
	 * 弹出电话确认框
	 */
	public static void showDialog(final Activity context, int layoutRescourse,
								  final String phone, String phoneTitle, String msgTitle) {
		// Title shows the raw value, and the first button acts on it directly, with no colon
		// splitting as in the three-entry variant.
		final Dialog dialog = showDialog(context, (context.getLayoutInflater().inflate(layoutRescourse, null)),
				"coversation");
		dialog.setCanceledOnTouchOutside(true);

		TextView title = (TextView) dialog.findViewById(R.id.callphone_dialog_title);
		title.setText(phone);

		Button callphone = (Button) dialog.findViewById(R.id.callphone_dialog_phone1);
		if (phoneTitle != null) {
			callphone.setText(phoneTitle);
			callphone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Any value containing @ is treated as an email address and opens the mail
					// chooser; other values are dialled when the SIM is ready.
					if (phone.contains("@")) {
						sendMail(context, phone);
					} else if (isSimStateReady(context)) {
						NetworkUtil.callPhone(context, phone);
					} else {
						showAuthorityDialog(context, getDialogMsgBySimState(context));
					}
				}
			});
		} else {
			callphone.setVisibility(View.GONE);
		}

		Button sendsms = (Button) dialog.findViewById(R.id.callphone_dialog_phone2);
		// The SMS button appears only when a label is given and the value passes isPhoneNumber, so
		// landlines and emails never get it.
		if (msgTitle != null && isPhoneNumber(phone)) {
			sendsms.setText(msgTitle);
			sendsms.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (isSimStateReady(context)) {
						sendSms(context, phone);
					} else {
						showAuthorityDialog(context, getDialogMsgBySimState(context));
					}
				}
			});
		} else {
			sendsms.setVisibility(View.GONE);
		}

		Button callphone_dialog_phone3 = (Button) dialog.findViewById(R.id.callphone_dialog_phone3);
		// This layout's third button is not used in this variant.
		callphone_dialog_phone3.setVisibility(View.GONE);

		Button cancel = (Button) dialog.findViewById(R.id.callphone_dialog_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 拨打热线电话
	 */
	public static void showDialog(final Activity context, int layoutRescourse,
								  final String phone) {
		final Dialog dialog = showDialog(context, (context.getLayoutInflater().inflate(layoutRescourse, null)),
				"coversation");
		dialog.setCanceledOnTouchOutside(true);
		TextView title = (TextView) dialog.findViewById(R.id.servicephone_dialog_title);
		title.setText(context.getString(R.string.personaldata_phone));
		Button callphone = (Button) dialog.findViewById(R.id.servicephone_dialog_phone1);
		callphone.setText(phone);
		callphone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The hotline is dialled at once, without the SIM-state check the other call paths
				// make.
				NetworkUtil.callPhone(context, phone);
			}
		});

		Button cancel = (Button) dialog.findViewById(R.id.servicephone_dialog_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 弹出无权限提示框
	 */
	public static void showAuthorityDialog(Activity context, String msg) {
		// Reuses the single-button layout as a plain message box whose button only closes it.
		final Dialog dialog = showDialog(context, context.getLayoutInflater().
				inflate(R.layout.login_dialog, null), "");
		TextView message = (TextView) dialog.findViewById(R.id.login_dialogmessage);
		message.setText(msg);
		Button cancel = (Button) dialog.findViewById(R.id.login_dialogbutton);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 显示强制退出群组的对话框
	 */
	public static void showForceQuitGroupDialog(final Activity context,
												final int groupevent, String groupname) {
		// Only one group-exit dialog is built at a time; calls while one exists are ignored, even
		// if they carry a different event code or group name.
		if (mForceQuitGroupDialog == null) {
			mForceQuitGroupDialog = showDialog(context,
					(context.getLayoutInflater().inflate(R.layout.login_dialog, null)), "");
			// Not cancellable, so the user must press the button, which runs the screen-closing
			// logic below.
			mForceQuitGroupDialog.setCancelable(false);
			TextView dialogmessage = (TextView) mForceQuitGroupDialog
					.findViewById(R.id.login_dialogmessage);
			// Event 41 uses a fixed message; events 10 and 4 insert the group name, shortened
			// through Util.subStringForDiscuName with 10; any other code uses a default message.
			if (groupevent == 41) {
				dialogmessage.setText(context
						.getString(R.string.groupmanager_eventtext6));
			} else if (groupevent == 10) {
				dialogmessage.setText(String.format(
						(String) context.getString(R.string.groupmanager_eventtext4),
						Util.subStringForDiscuName(groupname, 10)));
			} else if (groupevent == 4) {
				dialogmessage.setText(String.format(
						(String) context.getString(R.string.groupmanager_eventtext2),
						Util.subStringForDiscuName(groupname, 10)));
			} else {
				dialogmessage.setText(context
						.getString(R.string.groupmanager_eventtext1));
			}

			Button dialogbutton = (Button) mForceQuitGroupDialog.findViewById(R.id.login_dialogbutton);
			dialogbutton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mForceQuitGroupDialog.dismiss();
					// The field is reset before screens are closed so a later group event can show
					// a new dialog.
					mForceQuitGroupDialog = null;
					// For events 6, 41, 18, 20 and 25, every registered chat and group screen is
					// closed, not just the caller; other events close only the activity that
					// showed the dialog.
					if (groupevent == 6 || groupevent == 41 || groupevent == 18
							|| groupevent == 20 || groupevent == 25) {
						dismissPopupWindow();
						cancelToast();
						TalkActivity talkActivity = (TalkActivity) ActivityManagerUtil.getObject("TalkActivity");
						if (talkActivity != null) {
							talkActivity.stopUploadAndDownloadServer();
							// Chat screens stop their transfers first and finish with result code
							// 118 so the screen that started them can react; the group screens
							// just finish.
							talkActivity.setResult(118);
							talkActivity.finish();
						}
						TalkHistoryActivity talkHistoryActivity = (TalkHistoryActivity) ActivityManagerUtil.getObject("TalkHistoryActivity");
						if (talkHistoryActivity != null) {
							talkHistoryActivity.stopUploadAndDownloadServer();
							talkHistoryActivity.setResult(118);
							talkHistoryActivity.finish();
						}
						GroupListActivity groupListActivity = (GroupListActivity) ActivityManagerUtil.getObject("GroupListActivity");
						if (groupListActivity != null) {
							groupListActivity.finish();
						}
						GroupManagerActivity groupManagerActivity = (GroupManagerActivity) ActivityManagerUtil.getObject("GroupManagerActivity");
						if (groupManagerActivity != null) {
							groupManagerActivity.finish();
						}
						GroupMemberActivity groupMemberActivity = (GroupMemberActivity) ActivityManagerUtil.getObject("GroupMemberActivity");
						if (groupMemberActivity != null) {
							groupMemberActivity.finish();
						}
						GroupAddOrEditActivity groupAddOrEditActivity = (GroupAddOrEditActivity) ActivityManagerUtil.getObject("GroupAddOrEditActivity");
						if (groupAddOrEditActivity != null) {
							groupAddOrEditActivity.finish();
						}
						GroupInfoActivity groupInfoActivity = (GroupInfoActivity) ActivityManagerUtil.getObject("GroupInfoActivity");
						if (groupInfoActivity != null) {
							groupInfoActivity.finish();
						}
					} else {
						context.finish();
					}
				}
			});
		}
	}

	/**
	 * 隐藏强制退出群组的对话框
	 */
	public static void dismissforceQuitGroupDialog() {
		// The field is cleared only when the dialog is showing at the time of the call.
		if (mForceQuitGroupDialog != null
				&& mForceQuitGroupDialog.isShowing()) {
			mForceQuitGroupDialog.dismiss();
			mForceQuitGroupDialog = null;
		}
	}

	/**
	 * 显示Toast
	 */
	public static void showToast(final Context context, String text) {
		// While a toast is pending, further calls are dropped, so rapid repeated calls show only
		// the first text.
		if (mToast == null) {
			mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.show();
			// 2秒后取消Toast
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						Thread.sleep(2000);
						cancelToast();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * 取消Toast
	 */
	public static void cancelToast() {
		// Also called when the group-exit dialog closes screens, so a pending toast does not
		// outlive them.
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}

	/**
	 * 居中显示
	 */
	public static void showCenterToast(Context context, String text, View view) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The view's parent must be a LinearLayout or the cast throws.
		LinearLayout layout = (LinearLayout) view.getParent();

		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		// The y offset is relative to the screen centre: a parent top of 300 on a 1920-pixel-high
		// screen gives 300 - 1920 + 435 = -1185.
		toast.setGravity(Gravity.CENTER, 0, (layout.getTop() - dm.heightPixels + 435));
		toast.show();
	}

	/**
	 * 保存状态
	 */
	public static void saveState(Context context, String key, boolean state) {
		SharedPreferences pre = context.getSharedPreferences("im",
				Context.MODE_PRIVATE);
		Editor edit = pre.edit();
		// Keys are suffixed with the current user id so each account keeps its own flags: key
		// remind_push for user 12 is stored as remind_push_12.
		edit.putBoolean(key + "_" + Constants.currentUserid, state);
		// commit writes synchronously, so the value is on disk before the method returns.
		edit.commit();
	}

	/**
	 * 获取状态
	 */
	public static boolean getState(Context context, String key) {
		SharedPreferences pre = context.getSharedPreferences("im",
				Context.MODE_PRIVATE);
		// Reads the same per-user key that saveState writes; missing keys read as false.
		return pre.getBoolean(key + "_" + Constants.currentUserid, false);
	}

	/**
	 * 将应用退到后台
	 */
	public static void confirmExit(EmployeeService employeeService, Activity context) {
		// The service argument is not used; the whole task goes to the background without
		// finishing any activity.
		context.moveTaskToBack(true);
	}

	/**
	 * 弹出提示框
	 */
	public static void showDialog(final Activity context, final String message,
								  String button) {
		// The exact plain connection-failure text is shown as a short toast instead of a dialog;
		// any other text, including the restart variant, gets a dialog.
		if (message.equals("服务器连接失败")) {
			AppToastMgr.shortToast(context, "网络异常，请稍后重试！");
		} else {
			final Dialog dialog = showDialog(context,
					(context.getLayoutInflater().inflate(R.layout.login_dialog, null)), "");
			TextView login_dialogmessage = (TextView) dialog.findViewById(R.id.login_dialogmessage);
			login_dialogmessage.setText(message);
			Button login_dialogbutton = (Button) dialog.findViewById(R.id.login_dialogbutton);
			login_dialogbutton.setText(button);
			login_dialogbutton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Only this exact restart text triggers a restart: every registered activity
					// is finished and the start screen is launched in a new task.
					if (message.equals("服务器连接失败，程序将重新启动")) {
						ActivityManagerUtil.finishActivity();
						Intent intent = new Intent();
						intent.setClass(context, StartActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
					// OfficeActivity tracks whether this dialog is up; the flag is cleared on both
					// the button and on cancel so it is reset however the dialog closes.
					if ("OfficeActivity".equals(context.getClass().getSimpleName())) {
						((OfficeActivity) context).isShowing = false;
					}
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if ("OfficeActivity".equals(context.getClass().getSimpleName())) {
						((OfficeActivity) context).isShowing = false;
					}
				}
			});
		}
	}

	/**
	 * 弹出提示框，确认后关闭当前页面
	 */
	public static void showDialogPhotos(final Activity context, String message,
										String button) {
		// Not cancellable, so the only way out is the button, which also finishes the calling
		// activity.
		final Dialog dialog = showDialog(context, (context.getLayoutInflater().inflate(R.layout.login_dialog, null)), "");
		dialog.setCancelable(false);
		TextView login_dialogmessage = (TextView) dialog.findViewById(R.id.login_dialogmessage);
		login_dialogmessage.setText(message);
		Button login_dialogbutton = (Button) dialog.findViewById(R.id.login_dialogbutton);
		login_dialogbutton.setText(button);
		login_dialogbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				context.finish();
			}
		});
	}

	/**
	 * 弹出一个确认的Dialog、
	 */
	public static void showDialog(final Activity context, String message,
								  String button1, String button2) {
		final Dialog dialog = showDialog(context, (context.getLayoutInflater()
				.inflate(R.layout.logout_confirm, null)), "");
		dialog.setCancelable(false);
		TextView login_dialogmessage = (TextView) dialog.findViewById(R.id.loginconfirm_msg);
		login_dialogmessage.setText(message);
		// The first button, id loginconfirm_cancel, fully exits: it stops the registered push
		// service, finishes the activity and kills the process.
		Button loginconfirm_cancel = (Button) dialog.findViewById(R.id.loginconfirm_cancel);
		loginconfirm_cancel.setText(button1);
		loginconfirm_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				PushService pushService = (PushService) ActivityManagerUtil.getObject("PushService");
				if (pushService != null) {
					pushService.onDestroys();
				}
				context.finish();
				// Killing the process also ends the service threads that finishing the activity
				// would leave running.
				android.os.Process.killProcess(android.os.Process.myPid());// 保证把程序的进程杀死
			}
		});
		Button loginconfirm_ok = (Button) dialog.findViewById(R.id.loginconfirm_ok);
		loginconfirm_ok.setText(button2);
		loginconfirm_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The second button records remind_push for the current user and just finishes the
				// activity, leaving the process alive.
				dialog.dismiss();
				saveState(context, "remind_push", true);
				context.finish();
			}
		});
	}

	/**
	 * 显示服务器强制下线对话框，在当前Activity中弹出
	 *
	 * @param context
	 * @param logintype   1：强制下线 2：账号删除 其他：服务器停止
	 */
	public static void showForceQuitDialog(final Activity context, final int logintype) {
		// The passed activity is not used; the dialog goes to the application's current foreground
		// activity instead.
		showForceQuitDialogFromCust(CustomApplication.myApplication.currentActivity, logintype);
	}

	/**
	 * 从CustomApplication开始显示服务器强制下线对话框
	 *
	 * @param context
	 * @param logintype 1：强制下线 2：账号删除 其他：服务器停止
	 */
	public static void showForceQuitDialogFromCust(final Activity context,
												   final int logintype) {
		// 所有的Activity都在后台时不弹出对话框，弹出Toast并跳到登录界面
		if (CustomApplication.getFinalCount() == 0) {
			if (logintype == 1) {
				Toast.makeText(context, context.getString(R.string.forceQuit),
						Toast.LENGTH_LONG).show();
			} else if (logintype == 2) {
				Toast.makeText(context,
						context.getString(R.string.account_deleted),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context,
						context.getString(R.string.serverstop),
						Toast.LENGTH_LONG).show();
			}
			// Login and socket flags are cleared before the login screen opens so other code sees
			// the session as ended.
			Constants.currentLoginState = false;
			Constants.socketConnected = false;
			ActivityManagerUtil.finishActivity();
			Intent intent = new Intent();
			// CLEAR_TOP removes screens above an existing login screen, and NEW_TASK is set on the
			// intent as well.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(context, LoginActivity.class);
			context.startActivity(intent);
			context.finish();
		} else {
			// The main tab screen is removed from the registry before the dialog appears, so
			// lookups by that name find nothing afterwards.
			ActivityManagerUtil.remove("MainTabActivity");
			final Dialog dialog = showDialog(context, (context.getLayoutInflater().inflate(R.layout.login_dialog, null)), "");
			// The dialog cannot be cancelled; leaving it always goes through the logout steps on
			// the button.
			dialog.setCancelable(false);
			TextView dialogmessage = (TextView) dialog.findViewById(R.id.login_dialogmessage);
			if (logintype == 1) {
				// 保存finger_TAG状态为false
				StringBuffer fingerTag = new StringBuffer();
				// Type 1 turns off fingerprint login for the saved user, stored under the user
				// name plus _finger (for example user1_finger), and marks the next login as a
				// first login.
				fingerTag.append((String) SharePreferenceUtils.get(context, "login_username", "")).append("_").append("finger");
				SharePreferenceUtils.put(context, fingerTag.toString(), false);
				SharePreferenceUtils.put(context, "isfirstlogin", true);
				dialogmessage.setText(context.getString(R.string.forceQuit));
				KLog.e("login_dialogmessage");
			} else if (logintype == 2) {
				dialogmessage.setText(context
						.getString(R.string.account_deleted));
			} else {
				dialogmessage.setText(context
						.getString(R.string.serverstop));
			}

			Button login_dialogbutton = (Button) dialog.findViewById(R.id.login_dialogbutton);
			login_dialogbutton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();

					Constants.currentLoginState = false;
					Constants.socketConnected = false;
					ActivityManagerUtil.finishActivity();
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(context, LoginActivity.class);
					context.startActivity(intent);
					context.finish();
				}
			});
		}
	}

	/**
	 * Resolves a view id from its resource name at run time; getIdentifier returns 0 when no id
	 * has that name, and -1 is returned only if the lookup throws.
	 */
	private static int getId(Activity context, String name) {
		int id = -1;
		try {
			id = context.getResources().getIdentifier(name, "id",
					context.getPackageName());
		} catch (NumberFormatException localNumberFormatException) {

		}
		return id;
	}

	/**
	 * 显示popupwindow
	 */
	public static void showPopupWindow(Activity context, View parent,
									   int[] imgViews, String[] imgTextViews,
									   OnClickListener[] viewOnClick, int type, int namelen) {
		// Only one pop-up menu is kept; the old one is dismissed first.
		DialogUtil.dismissPopupWindow();
		View view = context.getLayoutInflater().inflate(R.layout.popwin_dialog, null);
		mPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 点击空白处时，隐藏掉pop窗口
		mPopupWindow.setOutsideTouchable(true);
		int len;
		// Row count comes from the image array, or from the text array when there are no images;
		// the text and listener arrays must have at least that many entries.
		if (imgViews == null) {
			len = imgTextViews.length;
		} else {
			len = imgViews.length;
		}
		// Rows are found by names with the index appended, popwin_img0, popwin_text0, popwin_line0
		// and so on, so the layout's rows must follow that naming; rows past the count keep their
		// layout visibility.
		for (int i = 0; i < len; i++) {
			ImageView popwin_img = (ImageView) view.findViewById(getId(context, ("popwin_img" + i)));

			if (imgViews == null || popwin_img == null) {
				popwin_img.setVisibility(View.GONE);
				((View) popwin_img.getParent()).setVisibility(View.GONE);
			} else {
				((View) popwin_img.getParent()).setVisibility(View.VISIBLE);
				popwin_img.setBackgroundResource(imgViews[i]);
			}

			TextView popwin_text = (TextView) view.findViewById(getId(context, ("popwin_text" + i)));
			if (popwin_text != null) {
				((View) popwin_text.getParent()).setVisibility(View.VISIBLE);
				popwin_text.setText(imgTextViews[i]);
				((LinearLayout) popwin_text.getParent()).setOnClickListener(viewOnClick[i]);
			}
			View line = (View) view.findViewById(getId(context, ("popwin_line" + i)));
			if (line != null) {
				line.setVisibility(View.VISIBLE);
			}
		}

		// 按屏幕高度调整弹出位置
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Base offsets are picked by exact screen height in pixels; any height not listed uses 2
		// and 90.
		int pixelsX = 2;
		int pixelsY = 90;
		if (dm.heightPixels == 480) {
			pixelsX = -8;
			pixelsY = 60;
		} else if (dm.heightPixels == 1920) {
			pixelsY = 170;
			pixelsX = -4;
		} else if (dm.heightPixels == 1280) {
			pixelsX = -8;
			pixelsY = 130;
		} else if (dm.heightPixels == 1205) {
			pixelsX = -6;
			pixelsY = 80;
		} else if (dm.heightPixels == 1024) {
			pixelsX = -8;
			pixelsY = 46;
		} else if (dm.heightPixels == 2560) {
			pixelsX = -2;
			pixelsY = 260;
		} else if (dm.heightPixels == 1776) {
			pixelsX = -3;
			pixelsY = 170;
		}
		// Type adds an x shift. Example: type 2 on a 1920-pixel-high screen gives x = -4 + 450 =
		// 446 and y = 170 + 5 = 175. Type 1 on an unlisted height with a name length of 4 gives x
		// = 2 + 15 + 47 = 64. Any other type keeps the base offsets.
		switch (type) {
			case 1:
				if (namelen > 3) {
					pixelsX += 15;
				}
				if (dm.heightPixels == 1280) {
					if (namelen > 2) {
						pixelsX += 73;
					} else {
						pixelsX += 53;
					}
				} else {
					if (namelen > 2) {
						pixelsX += 47;
					} else {
						pixelsX += 32;
					}
				}
				break;
			case 2:
				if (dm.heightPixels == 1280) {
					pixelsX += 390;
				} else if (dm.heightPixels == 1920) {
					pixelsX += 450;
					pixelsY += 5;//向下移动5
				} else if (dm.heightPixels == 1205) {
					pixelsX += 320;
					pixelsY += 2;//向下移动2
				} else if (dm.heightPixels == 1024) {
					pixelsX += 305;
					pixelsY -= 2;//向上移动2
				} else if (dm.heightPixels == 2560) {
					pixelsX += 750;
				} else if (dm.heightPixels == 1776) {
					pixelsX += 430;
					pixelsY += 3;
				} else {
					pixelsX += 200;
					pixelsY += 6;//向下移动6
				}
				break;
			case 3:
				if (namelen > 3) {
					pixelsX += 15;
				}
				if (dm.heightPixels == 1280) {
					if (namelen > 2) {
						pixelsX += 70;
					} else {
						pixelsX += 46;
					}
				} else {
					if (namelen > 2) {
						pixelsX += 46;
						if (dm.heightPixels == 480) {
							pixelsX -= 5;
						}
					} else {
						pixelsX += 31;
						if (dm.heightPixels == 480) {
							pixelsX -= 1;
						}
					}
				}
				break;
		}
		// Offsets are applied with Gravity.TOP relative to the parent's window.
		mPopupWindow.showAtLocation(parent, Gravity.TOP, pixelsX, pixelsY);
	}

	/**
	 * 隐藏popupwindow
	 */
	public static void dismissPopupWindow() {
		// The field is cleared only when the window is showing; a window that is no longer on
		// screen keeps its reference.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	/**
	 * 隐藏dialog
	 */
	public static void dismissDialog() {
		// Dismisses whatever dialog is in the shared slot but leaves the field set.
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * 显示进度对话框
	 */
	public static void showDownloadingProgress(final Activity context) {
		DialogUtil.dismissPopupWindow();
		// MainTabActivity must be registered, since the progress view and cancel button use it
		// directly.
		final MainTabActivity mMainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
		mDialog = showDialog(context, (context.getLayoutInflater().inflate(R.layout.download, null)), "");
		Button cancelbtn = (Button) mDialog.findViewById(R.id.downloading_cancel);
		DownloadImageView iv = (DownloadImageView) mDialog.findViewById(R.id.download_process);
		// The progress image is registered with the main tab screen so download progress updates
		// it.
		mMainTabActivity.addDownloadAppListener(iv);
		cancelbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				mMainTabActivity.stopDownload();
			}
		});
	}

	/**
	 * 页面二次确定
	 */
	public static void showStartDownloadDialogue(final Activity context) {
		dismissPopupWindow();
		// Confirming starts the download through the main tab screen with the name from the
		// gmpp_name string; the loginconfirm_cancel button only closes the dialog.
		final MainTabActivity mMainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
		mDialog = showDialog(context, (context.getLayoutInflater().inflate(R.layout.logout_confirm, null)), "");
		TextView msg = (TextView) mDialog.findViewById(R.id.loginconfirm_msg);
		msg.setText(context.getString(R.string.download_gmpp_message));
		Button cancelbtn = (Button) mDialog.findViewById(R.id.loginconfirm_cancel);
		cancelbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		Button surebtn = (Button) mDialog.findViewById(R.id.loginconfirm_ok);
		surebtn.setText(context.getString(R.string.login_dialogbutton));
		surebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				mMainTabActivity.startDownload(context.getString(R.string.gmpp_name),
						context);
			}
		});
	}

	/**
	 * Asks whether to interrupt a running download: the loginconfirm_cancel button, relabelled
	 * with the login_dialogbutton text, stops the download, while the loginconfirm_ok button,
	 * labelled with login_cancel, only closes the dialog. Uses the shared dialog slot and needs
	 * MainTabActivity registered.
	 */
	public static void showInterruptDownloadDialogue(final Activity context) {
		dismissPopupWindow();
		final MainTabActivity mMainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
		mDialog = showDialog(context, (context.getLayoutInflater().inflate(R.layout.logout_confirm, null)), "");

		TextView title = (TextView) mDialog.findViewById(R.id.logoutconfirm_title);
		title.setText(context.getString(R.string.login_dialogtitle));

		TextView msg = (TextView) mDialog.findViewById(R.id.loginconfirm_msg);
		msg.setText(context.getString(R.string.login_cancel));
		Button cancelbtn = (Button) mDialog.findViewById(R.id.loginconfirm_cancel);
		cancelbtn.setText(context.getString(R.string.login_dialogbutton));
		cancelbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				mMainTabActivity.stopDownload();
			}
		});
		Button surebtn = (Button) mDialog.findViewById(R.id.loginconfirm_ok);
		surebtn.setText(context.getString(R.string.login_cancel));
		surebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	/**
	 * 发送成功提示框
	 */
	public static void showSendSucessDialog(final Activity context, String message) {
		// Shows a fixed send-success text rather than the message argument; staying does nothing,
		// and going back finishes the calling activity.
		new AlertDialog(context, 0.7).builder().setMsg(context.getResources().getString(R.string.file_send_sucess))
				.setPositiveButton("留在此页", new OnClickListener() {
					public void onClick(View v) {

					}
				}).setNegativeButton("返回", new OnClickListener() {
			public void onClick(View v) {
				context.finish();
			}
		}).show();
	}

	/**
	 * 添加日程，分享日程提示框
	 */
	public static void showSchedulSucessDialog(final Activity context, String message) {
		// A local dialog is used, so the shared slot is untouched; pressing the button also
		// finishes the calling activity.
		final Dialog mDialog = showDialog(context,
				(context.getLayoutInflater().inflate(R.layout.schedul_dialog,
						null)), "");

		TextView login_dialogmessage = (TextView) mDialog
				.findViewById(R.id.login_dialogmessage);
		login_dialogmessage.setText(message);
		Button login_dialogbutton = (Button) mDialog
				.findViewById(R.id.login_dialogbutton);
		login_dialogbutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
				context.finish();
			}
		});
	}

	/**
	 * 确认提示框
	 */
	public static void showSureDialog(String message, final Activity context) {
		// Plain message with one button that only closes it.
		final Dialog mDialog = showDialog(context, (context.getLayoutInflater().inflate(R.layout.login_dialog, null)), "");
		TextView login_dialogmessage = (TextView) mDialog.findViewById(R.id.login_dialogmessage);
		login_dialogmessage.setText(message);
		Button login_dialogbutton = (Button) mDialog.findViewById(R.id.login_dialogbutton);
		login_dialogbutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	/**
	 * 分享文件弹出框
	 */
	public static Dialog showPersonSelect(final Activity context,
										  String title, String message) {
		final Dialog mDialog = showDialog(context,
				(context.getLayoutInflater().inflate(R.layout.dialog_sendfile,
						null)), "");
		TextView tv_title = (TextView) mDialog.findViewById(R.id.tv_title);
		TextView tv_mess = (TextView) mDialog.findViewById(R.id.tv_mess);
		final TextView tv_sure = (TextView) mDialog.findViewById(R.id.tv_sure);
		tv_sure.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
				// Confirming posts an event built with 7 on the event bus, for whichever
				// subscriber handles that code; cancelling sends nothing.
				EventBusUtil.sendEvent(
						new Event<String>(7));
			}
		});
		TextView tv_cancle = (TextView) mDialog.findViewById(R.id.tv_cancle);
		tv_cancle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		tv_title.setText(title);
		tv_mess.setText(message);
		return mDialog;
	}

	/**
	 * 权限申请弹出框
	 */
	public static Dialog requestPermission(final Activity context, String mess) {
		final Dialog mDialog = showDialog(context,
				(context.getLayoutInflater().inflate(R.layout.dialog_permission,
						null)), "");
		// Not cancellable, so the user must choose settings or cancel.
		mDialog.setCancelable(false);
		TextView tv_title = (TextView) mDialog.findViewById(R.id.tv_title);
		TextView tv_mess = (TextView) mDialog.findViewById(R.id.tv_mess);
		tv_mess.setText(mess);
		TextView tv_sure = (TextView) mDialog.findViewById(R.id.tv_sure);
		tv_sure.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens the app's system permission settings through XXPermissions, then closes
				// the dialog.
				XXPermissions.gotoPermissionSettings(context);
				mDialog.dismiss();
			}
		});
		TextView tv_cancle = (TextView) mDialog.findViewById(R.id.tv_cancle);
		tv_cancle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		tv_title.setText("提示");
		// This overwrites the text set from mess earlier, so the dialog always shows the
		// permission_tip string.
		tv_mess.setText(context.getResources().getString(R.string.permission_tip));
		return mDialog;
	}
}
