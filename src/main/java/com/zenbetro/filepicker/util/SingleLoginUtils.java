/*
 * Builds a single sign-on login URL from the static server and user fields in Constants, which it
 * reads on each call. GetCredence joins host, port, login path, the URL-encoded current user code,
 * a credential and a timestamp. The credential is the uppercase hex MD5 of toBase64 applied to a
 * fixed prefix, the user code and Util.getFileTime(now). A service parameter then carries a
 * redirect-handler URL whose redirect_uri points at pageUrl on the configured address and port.
 */
package com.zenbetro.filepicker.util;

import Decoder.BASE64Encoder;

import android.util.Base64;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.util.Util;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;

public class SingleLoginUtils {


    public static void getSingLoginUrl() {
    }

    //base64对字符串加密
    private static String ConvertToBase64String(String text) {
        KLog.e(text);
        String mess = "";
        try {
            // Decodes the GB2312 bytes with the default charset and Base64-encodes that string's
            // default-charset bytes, so for ASCII input this is plain Base64 of the text;
            // Base64.DEFAULT adds line breaks.
            String result = new String(text.getBytes("GB2312"));
            //mess标识检验信息
            mess = Base64.encodeToString(result.getBytes(), Base64.DEFAULT);
            // Also logs a UTF-8 Base64 encoding; this does not change the result.
            KLog.e(org.kobjects.base64.Base64.encode( text.getBytes("UTF-8")));

        } catch (UnsupportedEncodingException e) {
            KLog.e(e.toString() + e.getMessage());
            e.printStackTrace();
        }

        KLog.e(mess);
        return mess;
    }

    // md5加密
    private static String CryptoMD5Hex(String text) {
        String mess = "";
        try {
            // Removes any line breaks a Base64 encoder inserts so they do not enter the digest;
            // any exception yields an empty string.
            text = text.replaceAll("\r|\n", "");
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] mdebyte = text.getBytes("GB2312");
            byte[] digest = md.digest(mdebyte);

            mess = bytes2HexString(digest).replace("-", "").toUpperCase();
        } catch (Exception e) {
            KLog.e(e.toString() + e.getMessage());
            e.printStackTrace();

        }
        return mess;
    }

    // 生成单点登录地址
    public static String GetCredence(String pageUrl) {
        KLog.e(Constants.service_port_config+  Constants.service_address_config);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String mess = "";
        StringBuffer sb = new StringBuffer();
        // If a step throws, the URL built so far is returned, which is empty when the date parse
        // fails.
        try {
            // 计算时间差,单位秒
            long now = System.currentTimeMillis();
            // Local-time epoch millis of 2000-01-01 00:00; for example, now exactly 86,400,000 ms
            // later gives the timestamp "86400".
            long nextday = formatter.parse("2000-01-01 00:00:00").getTime();
            String LoginTimestamp = (now - nextday) / 1000 + "";
            KLog.e(LoginTimestamp);

            sb.append("http://").append(Constants.service_address)
                    .append(":").append(Constants.service_port)
                    //全局路径 客户端登录
                    .append("/Services/Identification/Server/login.ashx?sso=1&ssoProvider=WorkflowSSO&LoginFlag=custom&UserCode=")
                    .append(URLEncoder.encode(Constants.currentUsercode, "UTF-8"))
                    .append("&LoginCredence=")
                    //获取登录凭证 密钥 + 用户编码 + 日期
                    .append(CryptoMD5Hex(toBase64("SSO_SECRET_PLACEHOLDER" + Constants.currentUsercode + Util.getFileTime(now) )))
                    .append("&LoginTimestamp=")
                    .append(LoginTimestamp);
            //客户端的传入地址
            StringBuffer sb2 = new StringBuffer();
            StringBuffer sbgoTo = new StringBuffer();
            sbgoTo.append("http://").append(Constants.service_address_config)
                    .append(":").append(Constants.service_port_config)
                    .append(pageUrl);
            sb2.append("http://").append(Constants.service_address)
                    .append(":").append(Constants.service_port)

                    .append("/glk/tp/identification/redirecthandler.ashx?redirect_uri=")
                    .append(URLEncoder.encode(sbgoTo.toString()).toLowerCase());


            KLog.e(sb2.toString());
            KLog.e(sbgoTo.toString());

            KLog.e(URLEncoder.encode(sb2.toString()));

            // The redirect URL is encoded and lowercased once more, so the nested target is
            // double-encoded: "/" becomes %2f, then %252f.
            sb.append("&service=").append(URLEncoder.encode(sb2.toString()).toLowerCase());

        } catch (Exception e) {
            KLog.e(e.toString() + e.getMessage());
            e.printStackTrace();
        }
        KLog.e(mess);
        return sb.toString().replaceAll("\r|\n", "");
    }


    public static String bytes2HexString(byte[] b) {

        StringBuilder ret = new StringBuilder();
        for (byte aB : b) {
            // Masking with 0xFF maps byte -1 to "ff", and single digits get a leading zero, so
            // each byte yields two characters.
            String hex = Integer.toHexString(aB & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret.append(hex);
        }
        return ret.toString().toUpperCase();
    }

    public static String toBase64(String source){
        BASE64Encoder base64Encoder = new BASE64Encoder();
        String str = base64Encoder.encode(source.getBytes(Charset.forName("GB2312"))) ;
        return  str;
    }


}
