/*
 * Checks user input against fixed patterns. Email and phone numbers are trimmed before matching;
 * names are not trimmed.
 */
package com.cydelix.tangmeeting.util;

import android.content.Context;
import android.text.TextUtils;

import com.cydelix.tangmeeting.state.LoginContext;

import java.util.regex.Pattern;

/**
 * 输入校验；返回 int 的方法 0 表示合法，1 为空，2 格式不对
 */
public class VerifyUtil {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * 11 digits, a 1 followed by a digit from 3 to 9: 13912345678 passes, 12345678901 fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern FOREIGN_PHONE = Pattern.compile("^\\d{5,15}$");
    /** 名字里不能有的字符 */
    private static final Pattern ILLEGAL_NAME_CHARS = Pattern.compile("[<>\"'&\\\\/%;]");

    private VerifyUtil() {
    }

    public static int isEmailValid(String email) {
        if (TextUtils.isEmpty(email)) {
            return 1;
        }
        return EMAIL.matcher(email.trim()).matches() ? 0 : 2;
    }

    /**
     * 登录账号的区号为 86(默认)时按大陆手机号校验，其他区号只要求 5-15 位数字
     */
    public static int isPhoneNumValid(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return 1;
        }
        // The area code comes from the login state, so the same number can pass or fail depending
        // on the signed-in account; an empty code is treated like 86.
        String areaCode = LoginContext.getInstance().getAreaCode();
        Pattern pattern = TextUtils.isEmpty(areaCode) || "86".equals(areaCode) ? MOBILE : FOREIGN_PHONE;
        return pattern.matcher(phone.trim()).matches() ? 0 : 2;
    }

    public static boolean isVaildUserName(String name) {
        // Rejects null, all-blank, or more than 64 characters; the length includes surrounding
        // spaces.
        if (name == null || name.trim().length() == 0 || name.length() > 64) {
            return false;
        }
        // find, not matches, so a single forbidden character anywhere rejects the name.
        return !ILLEGAL_NAME_CHARS.matcher(name).find();
    }
}
