// Stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api), a push service: a plain stand-in
// that keeps the alias locally.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static String alias;

    public static void setAlias(Context context, int sequence, String newAlias) {
        // Only stores the alias; the SDK also registers it with JPush's servers.
        alias = newAlias;
    }
}
