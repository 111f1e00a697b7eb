/*
 * Static helpers for the picker: name and extension handling, a network-dependent size limit, MIME
 * lookup, content MD5, video duration, and opening a file in another app through FileProvider7.
 * Extension checks all go through FileUtils.getExtension, so checkSuffix and getMIMEType agree on
 * what the extension is.
 */
package com.zenbetro.filepicker.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.gardevik.im.util.NetUtils;
import com.zhy.base.fileprovider.FileProvider7;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * 文件名、类型、大小限制、MD5 及用其他应用打开文件
 */
public class FileUtil {

    /** 移动网络下可发送的最大文件（100M） */
    public static final long MAX_SIZE_MOBILE = 100L * 1024 * 1024;
    /** WIFI 下可发送的最大文件（1G） */
    public static final long MAX_SIZE_WIFI = 1024L * 1024 * 1024;

    /**
     * 文件扩展名是否在 suffixes 中（不区分大小写）
     */
    public static boolean checkSuffix(String path, String[] suffixes) {
        // Comparison ignores case, so "doc/Report.PDF" matches {"pdf"}; a null suffix array means
        // no match.
        String ext = FileUtils.getExtension(path);
        if (ext == null || suffixes == null) {
            return false;
        }
        for (String suffix : suffixes) {
            if (suffix.equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 文件是否超过当前网络下允许的大小
     */
    public static boolean isMaxSize(Context context, File file) {
        // Wi-Fi allows 1 GiB and any other state 100 MiB; the check is strict, so a file of
        // exactly the limit passes and a null file is never over.
        long max = NetUtils.isWifiConnected(context) ? MAX_SIZE_WIFI : MAX_SIZE_MOBILE;
        return file != null && file.length() > max;
    }

    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        // Only '/' separates directories here: "a/b/c.txt" gives "c.txt", and a path without '/'
        // is returned whole.
        int index = path.lastIndexOf('/');
        return index >= 0 ? path.substring(index + 1) : path;
    }

    /** 去掉扩展名的文件名 */
    public static String getFileNameNoEx(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // Requiring dot > 0 leaves names that only start with a dot, such as ".nomedia",
        // unchanged; "a.tar.gz" gives "a.tar".
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    public static String getMIMEType(String fileName) {
        String ext = FileUtils.getExtension(fileName);
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }

    /** 文件内容的 MD5（小写十六进制） */
    public static String getFileMD5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff turns a negative byte into 0-255, so byte -1 prints as "ff"
                // and every byte gives exactly two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, such as a missing file, yields an empty string instead of throwing.
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** 本地视频的时长（毫秒），读不出时为0 */
    public static long getLocalVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is a millisecond string; a missing value or any error while
            // reading gives 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    /** 秒数显示为 分:秒 */
    public static String getTime(long seconds) {
        // Minutes are not wrapped into hours: 125 gives "02:05" and 3725 gives "62:05".
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 用能打开此类文件的应用打开文件
     */
    public static void openFileProvider7(Context context, File file, String name) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = FileProvider7.getUriForFile(context, file);
        // The MIME type comes from name, not from file, so the caller's display name decides which
        // apps are offered.
        intent.setDataAndType(uri, getMIMEType(name));
        // Grants the chosen app read access to the content uri; when no app matches, a toast is
        // shown instead.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
