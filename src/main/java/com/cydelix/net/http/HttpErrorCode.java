/*
 * Turns numeric status codes into localized message strings. init must run first with a Context:
 * it stores the Context for resource lookup and fills a static table that maps each code to a
 * string resource id. getCodeMessage looks a code up in that table and resolves the id through
 * getResString, falling back to a formatted unknown-error string. isSuccess treats only 0 as
 * success.
 */
package com.cydelix.net.http;

import android.content.Context;

import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP网络请求错误码 ERRORCODE
 *
 */
public class HttpErrorCode {
    public static final String tag = "HttpErrorCode";
    /**
     * Shared by all the static methods and null until init is called; while it is null,
     * getResString returns a placeholder instead of resource text.
     */
    private static Context mContext;
    /**
     * Filled only by initMap, so before init it is empty and every code takes the unknown-error
     * path in getCodeMessage.
     */
    private static Map<Integer, Integer> code2StringMap = new HashMap<Integer, Integer>();

    /**
     * Initialization
     */
    public static void init(Context context) {
        // A null context is logged but still stored, so init completes and later lookups return
        // the "[ContextIsNull]" placeholder.
        if (context == null) LogUtil.e(tag, "ERROR! init() context==null");
        mContext = context;

        // Calling init again rewrites the same keys with put, so the table does not grow and keeps
        // the latest ids.
        initMap();
    }

    /**
     * Resolves a string resource through the stored Context. With no Context it logs and returns a
     * bracketed placeholder rather than throwing, and a null lookup result becomes
     * "[InvalidResId]".
     */
    public static String getResString(int resId) {
        String resString;
        if (mContext == null) {
            LogUtil.e(tag, "ERROR! init() mContext==null");
            resString = "[ContextIsNull]";
        } else {
            resString = mContext.getResources().getString(resId);
            if (resString == null) {
                resString = "[InvalidResId]";
            }
        }

        return resString;
    }

    /**
     * Several codes reuse a resource named after another code: -1 shares e50104, 50130 uses
     * e51300, and 50743 uses a differently named resource, so editing those resources changes more
     * than one message. Entries are not in numeric order, and a repeated key would replace the
     * earlier id without warning.
     */
    private static void initMap() {
        //协议相干
        code2StringMap.put(-1, R.string.e50104);
        code2StringMap.put(1001, R.string.e1001);
        code2StringMap.put(1002, R.string.e1002);
        code2StringMap.put(1003, R.string.e1003);
        code2StringMap.put(1004, R.string.e1004);
        // 0 is the one code isSuccess accepts, and it maps to the success text rather than to an
        // error message.
        code2StringMap.put(0, R.string.success);
        code2StringMap.put(50001, R.string.e50001);
        code2StringMap.put(50060, R.string.e50060);
        code2StringMap.put(50061, R.string.e50061);
        code2StringMap.put(50101, R.string.e50101);
        code2StringMap.put(50102, R.string.e50102);
        code2StringMap.put(50103, R.string.e50103);
        code2StringMap.put(50104, R.string.e50104);
        code2StringMap.put(50105, R.string.e50105);
        code2StringMap.put(50106, R.string.e50106);
        code2StringMap.put(50107, R.string.e50107);
        code2StringMap.put(50130, R.string.e51300);
        code2StringMap.put(50200, R.string.e50200);
        code2StringMap.put(50201, R.string.e50201);
        code2StringMap.put(50202, R.string.e50202);
        code2StringMap.put(50203, R.string.e50203);
        code2StringMap.put(50204, R.string.e50204);
        code2StringMap.put(50205, R.string.e50205);
        code2StringMap.put(50206, R.string.e50206);
        code2StringMap.put(50207, R.string.e50207);
        code2StringMap.put(50208, R.string.e50208);
        code2StringMap.put(50209, R.string.e50209);
        code2StringMap.put(50310, R.string.e50310);
        code2StringMap.put(50401, R.string.e50401);
        code2StringMap.put(50402, R.string.e50402);
        code2StringMap.put(50403, R.string.e50403);
        code2StringMap.put(50404, R.string.e50404);
        code2StringMap.put(50405, R.string.e50405);
        code2StringMap.put(50406, R.string.e50406);
        code2StringMap.put(50407, R.string.e50407);
        code2StringMap.put(50408, R.string.e50408);
        code2StringMap.put(50409, R.string.e50409);
        code2StringMap.put(50410, R.string.e50410);
        code2StringMap.put(50411, R.string.e50411);
        code2StringMap.put(50412, R.string.e50412);
        code2StringMap.put(50501, R.string.e50501);
        code2StringMap.put(50502, R.string.e50502);
        code2StringMap.put(50503, R.string.e50503);
        code2StringMap.put(50504, R.string.e50504);
        code2StringMap.put(50505, R.string.e50505);
        code2StringMap.put(50781, R.string.e50781);
        code2StringMap.put(50782, R.string.e50782);
        code2StringMap.put(50783, R.string.e50783);
        code2StringMap.put(50784, R.string.e50784);
        code2StringMap.put(50785, R.string.e50785);
        code2StringMap.put(50786, R.string.e50786);
        code2StringMap.put(50787, R.string.e50787);
        code2StringMap.put(50788, R.string.e50788);
        code2StringMap.put(50789, R.string.e50789);
        code2StringMap.put(50790, R.string.e50790);
        code2StringMap.put(50791, R.string.e50791);
        code2StringMap.put(50792, R.string.e50792);
        code2StringMap.put(50793, R.string.e50793);
        code2StringMap.put(50794, R.string.e50794);

        code2StringMap.put(50701, R.string.e50701);

        code2StringMap.put(50703, R.string.e50703);
        code2StringMap.put(50704, R.string.e50704);
        code2StringMap.put(50705, R.string.e50705);
        code2StringMap.put(50707, R.string.e50707);
        code2StringMap.put(50708, R.string.e50708);
        code2StringMap.put(50709, R.string.e50709);
        code2StringMap.put(50710, R.string.e50710);
        code2StringMap.put(50711, R.string.e50711);
        code2StringMap.put(50712, R.string.e50712);
        code2StringMap.put(50738, R.string.e50738);
        code2StringMap.put(50713, R.string.e50713);
        code2StringMap.put(50714, R.string.e50714);
        code2StringMap.put(50715, R.string.e50715);
        code2StringMap.put(50716, R.string.e50716);
        code2StringMap.put(50717, R.string.e50717);
        code2StringMap.put(50718, R.string.e50718);
        code2StringMap.put(50719, R.string.e50719);
        code2StringMap.put(50720, R.string.e50720);
        code2StringMap.put(50721, R.string.e50721);
        code2StringMap.put(50722, R.string.e50722);
        code2StringMap.put(50723, R.string.e50723);
        code2StringMap.put(50724, R.string.e50724);
        code2StringMap.put(50725, R.string.e50725);
        code2StringMap.put(50726, R.string.e50726);
        code2StringMap.put(50727, R.string.e50727);
        code2StringMap.put(50728, R.string.e50728);
        code2StringMap.put(50729, R.string.e50729);
        code2StringMap.put(50730, R.string.e50730);
        code2StringMap.put(50311, R.string.e50311);
        code2StringMap.put(50312, R.string.e50312);
        code2StringMap.put(50735, R.string.e50735);
        code2StringMap.put(52000, R.string.e52000);
        code2StringMap.put(52003, R.string.e52003);
        code2StringMap.put(52006, R.string.e52006);
        code2StringMap.put(52007, R.string.e52007);
        code2StringMap.put(52008, R.string.e52008);
        code2StringMap.put(90007, R.string.e90007);
        code2StringMap.put(52009, R.string.e52009);
        code2StringMap.put(52010, R.string.e52010);
        code2StringMap.put(52011, R.string.e52011);
        code2StringMap.put(52012, R.string.e52012);
        code2StringMap.put(52013, R.string.e52013);
        code2StringMap.put(52014, R.string.e52014);
        code2StringMap.put(52015, R.string.e52015);
        code2StringMap.put(52016, R.string.e52016);
        code2StringMap.put(52017, R.string.e52017);
        code2StringMap.put(52018, R.string.e52018);
        code2StringMap.put(52019, R.string.e52019);
        code2StringMap.put(52020, R.string.e52020);
        code2StringMap.put(1, R.string.e1);
        code2StringMap.put(2, R.string.e2);
        code2StringMap.put(3, R.string.e3);
        code2StringMap.put(70013, R.string.e70013);
        code2StringMap.put(70008, R.string.e70008);
        code2StringMap.put(70009, R.string.e70009);
        code2StringMap.put(70010, R.string.e70010);
        code2StringMap.put(53201, R.string.e53201);
        code2StringMap.put(90008, R.string.e90008);
        code2StringMap.put(50313, R.string.e50313);
        code2StringMap.put(50314, R.string.e50314);
        code2StringMap.put(52230, R.string.e52230);
        code2StringMap.put(52232, R.string.e52232);
        code2StringMap.put(53506, R.string.e53506);
        code2StringMap.put(50740, R.string.e50740);
        code2StringMap.put(50741, R.string.e50741);
        code2StringMap.put(53040, R.string.e53040);
        code2StringMap.put(50743, R.string.gnet_sdk_error_contains_illegal_characters);
        code2StringMap.put(50742, R.string.e50742);
        code2StringMap.put(50746, R.string.e50746);
        code2StringMap.put(53507, R.string.e53507);

    }

    /**
     * 根据错误码获取错误消息
     */
    public static String getCodeMessage(int statusCode) {
        // Example: after init, 50001 resolves to the text of R.string.e50001. A code absent from
        // the table, such as 12345, is passed as the argument to String.format over the
        // unknown_error text. Before init both branches yield "[ContextIsNull]", since
        // String.format ignores unused arguments.
        String errorString;
        // containsKey is checked first because get returns null for a missing code, and unboxing
        // that null into getResString's int parameter would throw.
        if (code2StringMap.containsKey(statusCode)) {
            errorString = getResString(code2StringMap.get(statusCode));
        } else {
            errorString = String.format(getResString(R.string.unknown_error), statusCode);
        }

        return errorString;
    }

    /**
     * 根据错误码判断是否为成功
     */
    public static boolean isSuccess(int statusCode) {
        boolean isSuccess = false;
        // Only exactly 0 counts as success; every other value is a failure, including -1 and the
        // small codes 1 to 3.
        isSuccess = (statusCode == 0);
        return isSuccess;
    }
}
