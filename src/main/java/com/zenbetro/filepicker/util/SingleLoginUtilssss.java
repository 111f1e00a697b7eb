/*
 * Builds a single sign-on login URL from the static server and user fields in Constants.
 * GetCredence appends the current user code as is, a credential and a timestamp in seconds since
 * 2000-01-01 local time. The credential is the uppercase hex MD5 of ConvertToBase64String over a
 * fixed prefix, the user code and Util.getFileTime(now). Its service parameter holds a
 * redirect-handler URL aimed at the server address followed by code.
 */
package com.zenbetro.filepicker.util;

import android.util.Base64;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.util.Util;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class SingleLoginUtilssss {


    public static void getSingLoginUrl() {
    }

    //用于对字符串加密
    private static String ConvertToBase64String(String text) {
        String mess = "";
        try {
            // Default-charset Base64 of the GB2312-decoded text; returns an empty string if GB2312
            // is unsupported.
            text = new String(text.getBytes("GB2312"));
            //mess标识检验信息
            mess = Base64.encodeToString(text.getBytes(), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            KLog.e(e.toString() + e.getMessage());
            e.printStackTrace();
        }
        return mess;
    }

    private static String CryptoMD5Hex(String text) {
        String mess = "";
        try {
            text = text.replaceAll("\r|\n", "");
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] mdebyte = text.getBytes("GB2312");
            byte[] digest = md.digest(mdebyte);

            // Gives 32 uppercase hex characters for the 16-byte digest, or an empty string on any
            // exception.
            mess = bytes2HexString(digest).replace("-", "").toUpperCase();
        } catch (Exception e) {
            KLog.e(e.toString() + e.getMessage());
            e.printStackTrace();
        }
        return mess;
    }

    public static String GetCredence(String code) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String mess = "";
        StringBuffer sb = new StringBuffer();
        // Only ParseException is caught; when it occurs the empty URL is returned, since nothing
        // is appended before the parse.
        try {
            long now = System.currentTimeMillis();
            // For example, now 90,000,000 ms after 2000-01-01 00:00 local time gives "90000".
            long nextday = formatter.parse("2000-01-01 00:00:00").getTime();
            String LoginTimestamp = (now - nextday) / 1000 + "";

            mess = CryptoMD5Hex(ConvertToBase64String("SSO_SECRET_PLACEHOLDER" + Constants.currentUsercode + Util.getFileTime(now))) + "|" + LoginTimestamp;

            sb.append("http://").append(Constants.service_address)
                    .append(":").append(Constants.service_port)

                    .append("/Services/Identification/Server/login.ashx?sso=1&ssoProvider=WorkflowSSO&LoginFlag=custom&UserCode=")
                    .append(Constants.currentUsercode)
                    .append("&LoginCredence=")
                    .append(CryptoMD5Hex(ConvertToBase64String("SSO_SECRET_PLACEHOLDER" + Constants.currentUsercode + Util.getFileTime(now))))
                    .append("&LoginTimestamp=")
                    .append(LoginTimestamp);

            StringBuffer sb2 = new StringBuffer();
            // Code is appended right after the address with no port or separator, so it must
            // supply its own.
            sb2.append("http://").append(Constants.service_address)
                    .append(":").append(Constants.service_port)
                    .append("/glk/tp/identification/redirecthandler.ashx?redirect_uri=")
                    .append("http://").append(Constants.service_address)
                    .append(code);

            KLog.e(sb2.toString());
            KLog.e(URLEncoder.encode(sb2.toString()));

            sb.append("&service=").append(URLEncoder.encode(sb2.toString()).toLowerCase());

        } catch (ParseException e) {
            KLog.e(e.toString() + e.getMessage());
            e.printStackTrace();
        }
        return sb.toString().replaceAll("\r|\n", "");
    }

    // 根据字节数组获得字符串
    public static String bytes2HexString(byte[] b) {

        StringBuilder ret = new StringBuilder();
        for (byte aB : b) {
            // Masking maps byte -16 to "f0"; single digits are zero-padded, so 0x0A becomes "0a"
            // before the final uppercase.
            String hex = Integer.toHexString(aB & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret.append(hex);
        }
        return ret.toString().toUpperCase();
    }

}
