// Stand-in for Hongyang's FileProvider7 helper (com.zhy.base.fileprovider), which no registry serves:
// a content:// uri through the support library's FileProvider (authority <package>.android7.fileprovider,
// registered in the manifest) on Android 7 and later, a file:// uri before.
package com.zhy.base.fileprovider;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileProvider7 {
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".android7.fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
