/*
 * Sums a file's length, or recursively the length of every file under a directory, and renders the
 * byte total in the largest fitting unit of 1024.
 */
package com.zenbetro.filepicker.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件或文件夹的大小
 */
public class FileSizeUtil {

    /**
     * 文件或文件夹（含其中全部文件）的大小，以 B/KB/MB/GB 显示
     */
    public static String getAutoFileOrFilesSize(File file) {
        return formatFileSize(getSize(file));
    }

    private static long getSize(File file) {
        // Null or missing entries count as 0, and a directory whose listing fails (null) adds
        // nothing.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    private static String formatFileSize(long size) {
        // Two forced decimals: 1536 bytes gives 1536 / 1024 = 1.5, shown as "1.50KB"; below 1024
        // the raw count is shown, such as "512B".
        DecimalFormat df = new DecimalFormat("#.00");
        if (size == 0) {
            return "0B";
        } else if (size < 1024) {
            return size + "B";
        } else if (size < 1048576) {
            return df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            return df.format((double) size / 1048576) + "MB";
        } else {
            return df.format((double) size / 1073741824) + "GB";
        }
    }
}
