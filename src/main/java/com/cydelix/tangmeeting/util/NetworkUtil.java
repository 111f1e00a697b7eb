/*
 * Reads the device's connection state through ConnectivityManager and WifiManager: whether and how
 * it is connected, the Wi-Fi name, the hotspot state, and a local IPv4 address. Each call queries
 * the system again; nothing is cached. A missing system service gives false, "", or "NONE" instead
 * of an exception.
 */
package com.cydelix.tangmeeting.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtil {

    private static final String UNKNOWN_SSID = "<unknown ssid>";

    private NetworkUtil() {
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network counts as Wi-Fi only when it is also connected; isMobile applies the same
        // rule.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobile(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * "WIFI"、"MOBILE"、其他连接的类型名，没有网络时 "NONE"
     */
    public static String getNetTypeString(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }

    /**
     * 当前连接的 Wi-Fi 名称(去掉引号)，取不到时为 ""
     */
    public static String getWiFiSSID(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        String ssid = info.getSSID();
        // The system reports a known SSID in double quotes, so "Office" with quotes becomes
        // Office. Requiring a length above 1 keeps a lone quote mark from being cut into an
        // invalid substring range.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        // The placeholder that is reported when the name cannot be read also becomes "".
        return UNKNOWN_SSID.equals(ssid) ? "" : ssid;
    }

    /**
     * 本机热点是否打开(WifiManager 的 isWifiApEnabled 是隐藏接口)
     */
    public static boolean isWifiApOpen(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return false;
        }
        try {
            // A reflective call to a hidden method; any failure, including a missing method, is
            // read as the hotspot being off.
            Method method = wm.getClass().getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(wm);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 本机的 IPv4 地址：优先取 Wi-Fi 的地址，否则取第一个非回环网卡的地址
     */
    public static String getIpAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null && isWifi(context)) {
            // The int holds the first octet in its lowest byte, so 0x1701A8C0 gives 192.168.1.23.
            int ip = wm.getConnectionInfo().getIpAddress();
            // 0 means no address has been assigned yet, so the method falls through to scanning
            // the interfaces.
            if (ip != 0) {
                return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
            }
        }
        try {
            // The first non-loopback IPv4 address in enumeration order wins. A null enumeration or
            // a SocketException ends in the catch, and "" is returned.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // 没有可用网卡
        }
        return "";
    }

    /**
     * "192.168.1.23" 返回 "23"；不是点分地址时原样返回
     */
    public static String getIpAddressLastNumber(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return "";
        }
        int index = ip.lastIndexOf('.');
        return index < 0 ? ip : ip.substring(index + 1);
    }
}
