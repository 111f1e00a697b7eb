package com.zenbetro.filepicker.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件路径、扩展名和日期
 */
public class FileUtils {

    /**
     * A file:// uri gives its path; a content:// uri the DATA column of the provider's row.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A null scheme counts as a bare file path, so "/sdcard/a.txt" comes back unchanged.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no
                // DATA column. The finally block still closes the cursor.
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * The part of the name after the last dot, or "" when there is none.
     */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        int slash = name.lastIndexOf('/');
        int dot = name.lastIndexOf('.');
        // The dot must come after the last slash, so "dir.v2/readme" gives "" and not "v2/readme".
        // "a.tar.gz" gives "gz" and "name." gives "".
        return dot > slash ? name.substring(dot + 1) : "";
    }

    /**
     * The file's last-modified time as "yyyy-MM-dd HH:mm".
     */
    public static String getDateTime(String path) {
        // File.lastModified returns 0 for a missing file, so a missing path formats as the epoch
        // in local time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(new File(path).lastModified()));
    }
}
