/*
 * Builds the path of a tangclient folder at the external storage root, with a trailing separator.
 */
package com.cydelix.tangmeeting.util;

import android.os.Environment;

import java.io.File;

/**
 * Desc: 外部存储根目录配置
 */
public final class CLogCatConfig {

    public static String getExternalRootDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "tangclient" + File.separator;
    }

}
