/*
 * Defines the call-end reason codes for phone participants and two lookup tables from code strings
 * to user-facing messages. PHONE_CALL_FAIL_MSG is keyed by the plain code as a decimal string ("4"
 * for PHONE_BUSY) and covers only seven codes. PHONE_CALL_ERROR_MSG is keyed by 16000 plus the
 * code ("16004" for busy) and covers all fourteen. Both maps are filled by anonymous-subclass
 * initializers when the class is initialized: on first use of a map or isConfFull, but not on
 * reading the int constants, which are compile-time constants. The strings are read through
 * TangSdkApp.getAppContext(), so that context must exist by then, and the text stays in the
 * language active at that moment.
 */
package com.cydelix.tangmeeting.util;

import android.content.Context;
import android.text.TextUtils;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机会议错误码定义
 */
public class SessionError {
	public static final int PHONE_NO_REASON = 0;
	public static final int PHONE_HOST_HANGUP = 1;
	public static final int PHONE_USER_HANGUP = 2;
	public static final int PHONE_NO_RESPONSE = 3;
	public static final int PHONE_BUSY = 4;
	public static final int PHONE_NO_FREE_PORT = 5;
	public static final int PHONE_NO_ACCOUNT = 6;
	public static final int PHONE_CONF_FULL = 7;
	public static final int PHONE_CONF_LOCKED = 8;
	public static final int PHONE_DIALOUT_NOT_ALLOWED = 9;
	public static final int PHONE_NO_VPN_PREFIX = 10;
	public static final int PHONE_REJECT_BY_PG = 50;
	public static final int PHONE_WRONG_NUMBER = 100;
	public static final int PHONE_CALLING = 541;
	/**
	 * Codes without an entry, such as "1" for a host hangup or "5" for no free port, return null
	 * from get.
	 */
	public static final Map<String, String> PHONE_CALL_FAIL_MSG = new HashMap<String, String>() {
		{
			put(String.valueOf(PHONE_NO_REASON), TangSdkApp.getAppContext().getString(R.string.gnet_meeting_mobile_error_shutdown));
			put(String.valueOf(PHONE_NO_RESPONSE), TangSdkApp.getAppContext().getString(R.string.gnet_meeting_mobile_error_no_answered));
			put(String.valueOf(PHONE_BUSY), TangSdkApp.getAppContext().getString(R.string.gnet_meeting_mobile_error_busy));
			put(String.valueOf(PHONE_CONF_FULL), TangSdkApp.getAppContext().getString(R.string.gnet_meeting_mobile_error_pstn_full));
			put(String.valueOf(PHONE_CONF_LOCKED), TangSdkApp.getAppContext().getString(R.string.gnet_meeting_mobile_error_locked));
			put(String.valueOf(PHONE_DIALOUT_NOT_ALLOWED), TangSdkApp.getAppContext().getString(R.string.gnet_meeting_mobile_error_not_allowed));
			put(String.valueOf(PHONE_WRONG_NUMBER), TangSdkApp.getAppContext().getString(R.string.gnet_meeting_mobile_error));
		}
	};

	public static final HashMap<String, String> PHONE_CALL_ERROR_MSG = new HashMap<String, String>() {
		{
			Context context = TangSdkApp.getAppContext();
			put("16000", context.getString(R.string.gnet_meeting_mobile_error_shutdown));
			put("16001", context.getString(R.string.gnet_meeting_mobile_error_hangup));
			put("16002", context.getString(R.string.gnet_meeting_mobile_error_user_hangup));
			put("16003", context.getString(R.string.gnet_meeting_mobile_error_no_answered));
			put("16004", context.getString(R.string.gnet_meeting_mobile_error_busy));
			put("16005", context.getString(R.string.gnet_meeting_mobile_error_port_full));
			put("16006", context.getString(R.string.gnet_meeting_mobile_error_no_account));
			put("16007", context.getString(R.string.gnet_meeting_mobile_error_pstn_full));
			put("16008", context.getString(R.string.gnet_meeting_mobile_error_locked));
			put("16009", context.getString(R.string.gnet_meeting_mobile_error_not_allowed));
			// These two entries are fixed English text rather than string resources, so they do
			// not follow the app language.
			put("16010", "VPN Prefix not defined");
			put("16050", "Reject by pstn server");
			// 16100 maps to the same generic error text that
			// PHONE_WRONG_NUMBER uses in PHONE_CALL_FAIL_MSG.
			put("16100", context.getString(R.string.gnet_meeting_mobile_error));
			put("16541", context.getString(R.string.gnet_meeting_mobile_error_calling));
		}
	};

	public static boolean isConfFull(String statusCode) {
		// Only the exact string "7" matches; "16007", " 7" and null all return false, and null or
		// an empty string return false before the comparison.
		return !TextUtils.isEmpty(statusCode) && TextUtils.equals(String.valueOf(PHONE_CONF_FULL), statusCode);
	}
}
