// Stand-in for the string helper of the Aliyun push SDK (com.alibaba.sdk.android.ams.common.util),
// which no public registry serves: the one member the app calls.
package com.alibaba.sdk.android.ams.common.util;

public class StringUtil {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
