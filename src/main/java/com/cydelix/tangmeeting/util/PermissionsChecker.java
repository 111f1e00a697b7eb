/*
 * Decides whether permissions are missing, and in particular whether audio can be recorded, using
 * a different test for each Android level. From Marshmallow on it asks the runtime permission
 * system. Where hasKitkat holds but Marshmallow is absent, it calls the hidden
 * AppOpsManager.checkOp through reflection. Below KitKat it starts a short AudioRecord and checks
 * whether recording really began. checkRecordAudioRecPerm adds the "audioPermAsked" flag kept
 * through SharedUtils. On Marshmallow and later this lets the first call prompt the user and
 * report DEFAULT, while later calls report GRANTED or DENIED.
 */
package com.cydelix.tangmeeting.util;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.cydelix.net.utils.LogUtil;

import java.lang.reflect.Method;

public class PermissionsChecker {

	// AppOpsManager.OP_RECORD_AUDIO (hidden API)
	private static final int OP_RECORD_AUDIO = 27;

	/**
	 * Application context, so an instance does not keep the caller's Activity alive.
	 */
	private Context mContext;

	public PermissionsChecker(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * 判断是否缺少权限
	 */
	public boolean lacksPermissions(String... permissions) {
		// Stops at the first denied permission; with no arguments the loop never runs and the
		// result is false.
		boolean lack = false;
		for (String permission : permissions) {
			if (lacksPermission(permission)) {
				lack = true;
				break;
			}
		}
		return lack;
	}

	private boolean lacksPermission(String permission) {
		// Any result other than PERMISSION_DENIED counts as present.
		return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
	}

	/**
	 * 检查录音权限
	 */
	public static boolean hasRecordAudioPerm(Context context) {
		// Stays false if the AppOps reflection throws, so a failed lookup reads as "no
		// permission".
		boolean ret = false;
		if (AndroidVersion.hasMarshmallow()) {
			int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
			Log.d("tangphone", "--> permission check:" + permissionState);
			ret = permissionState != PackageManager.PERMISSION_DENIED;
		} else {
			if (AndroidVersion.hasKitkat()) {
				final AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				Class<AppOpsManager> manageClass = AppOpsManager.class;
				Method[] checkOpMethod = new Method[1];
				try {
					// checkOp(int op, int uid, String package) is looked up by name; a missing
					// method or a refused call lands in the catch below.
					checkOpMethod[0] = manageClass.getMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
					// Outside a binder transaction, getCallingUid returns this process's own uid,
					// so the check is for this app.
					int mode = (Integer) checkOpMethod[0].invoke(manager, OP_RECORD_AUDIO, Binder.getCallingUid(),
							context.getApplicationContext().getPackageName());
					Log.d("tangphone", "--> permission mode:" + mode);
					// Only MODE_IGNORED counts as refused; every other mode, MODE_ERRORED
					// included, sets true.
					ret = mode != AppOpsManager.MODE_IGNORED;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// AppOpsManager appeared in API 19, so older devices probe the microphone directly:
			// 44100 Hz, stereo, 16-bit PCM, with the smallest allowed buffer.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				final int minBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
				final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT,
						minBufferSize);
				try {
					audioRecord.startRecording();
					// If the microphone is blocked or held by another app, the state stays stopped
					// and the result is false.
					if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
						ret = false;
					} else {
						ret = true;
					}
					audioRecord.stop();
					audioRecord.release();
				} catch (IllegalStateException e) {
					// startRecording throws IllegalStateException when the recorder failed to
					// initialize, which is treated as no permission.
					ret = false;
				}
			}
		}
		return ret;
	}

	/**
	 * 录音权限有无和状态
	 */
	public static PermState checkRecordAudioRecPerm(Context context, boolean request) {
		// DEFAULT means undecided. It is returned on a first Marshmallow+ check that finds no
		// permission, and when the AppOps reflection throws.
		PermState ret = PermState.DEFAULT;
		// The flag defaults to false and is set once the user has been prompted (Marshmallow+) or
		// after any check on older versions.
		boolean check = (Boolean) SharedUtils.get(context, "audioPermAsked", false);
		if (AndroidVersion.hasMarshmallow()) {
			int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
			boolean hasPermission = permissionState != PackageManager.PERMISSION_DENIED;
			// First check without permission: if request is true and the context is an Activity,
			// the system dialog opens with request code 11 and the flag is set, so later calls
			// return DENIED instead of prompting again.
			if (!check) {
				LogUtil.i("tangphone", "--> first check perm");
				if (!hasPermission) {
					if (request) {
						if (context instanceof Activity) {
							ActivityCompat.requestPermissions((Activity) context, new String[] { Manifest.permission.RECORD_AUDIO }, 11);
							SharedUtils.put(context, "audioPermAsked", true);
						}
					}
					LogUtil.i("tangphone", "--> first check perm, denied");
				} else {
					// The flag is not set here, so if the permission is revoked later, the next
					// call is still treated as a first check.
					ret = PermState.GRANTED;
					LogUtil.i("tangphone", "--> first check perm, granted");
				}

			} else {
				if (hasPermission) {
					ret = PermState.GRANTED;
				} else {
					ret = PermState.DENIED;
				}
			}
		} else {
			if (AndroidVersion.hasKitkat()) {
				final AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				Class<AppOpsManager> manageClass = AppOpsManager.class;
				Method[] checkOpMethod = new Method[1];
				try {
					checkOpMethod[0] = manageClass.getMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
					int mode = (Integer) checkOpMethod[0].invoke(manager, OP_RECORD_AUDIO, Binder.getCallingUid(),
							context.getApplicationContext().getPackageName());
					if (mode != AppOpsManager.MODE_IGNORED) {
						ret = PermState.GRANTED;
					} else {
						ret = PermState.DENIED;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// On pre-Marshmallow devices the flag is set after the first check whatever its
				// outcome; it never changes the result there.
				if (!check) {
					SharedUtils.put(context, "audioPermAsked", true);
				}
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				final int minBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
				final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT,
						minBufferSize);
				try {
					audioRecord.startRecording();
					if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
						// Same microphone probe as in hasRecordAudioPerm, mapped to DENIED or
						// GRANTED instead of false or true.
						ret = PermState.DENIED;
					} else {
						ret = PermState.GRANTED;
					}
					audioRecord.stop();
					audioRecord.release();
				} catch (IllegalStateException e) {
					ret = PermState.DENIED;
				}
				if (!check) {
					SharedUtils.put(context, "audioPermAsked", true);
				}
			}
		}

		return ret;
	}

}
