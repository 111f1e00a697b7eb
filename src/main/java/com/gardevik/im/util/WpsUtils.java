/*
 * Builds the Intent that opens a local file. Document MIME types (PDF, Word, Excel, plain text,
 * HTML) are sent straight to the activity of the package cn.wps.moffice_eng when that package is
 * installed; every other case gets a generic view intent for the type. The file URI comes from
 * FileProvider7 and the MIME type from FileUtil, and installation is checked by scanning the
 * installed package list. The string constants are extra keys, open-mode values and broadcast
 * action names for that app.
 */
package com.gardevik.im.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.zenbetro.filepicker.util.FileUtil;
import com.gardevik.im.view.R;
import com.socks.library.KLog;
import com.zhy.base.fileprovider.FileProvider7;

import java.io.File;
import java.util.List;

public class WpsUtils {
    public final static String OPEN_MODE = "OpenMode"; // 打开模式
    public final static String SEND_SAVE_BROAD = "SendSaveBroad"; //编辑状态下保存发送广播
    public final static String THIRD_PACKAGE = "ThirdPackage"; // 第三方应用
    public final static String CLEAR_BUFFER = "ClearBuffer";
    public final static String CLEAR_TRACE = "ClearTrace"; // 清除打开记录
    public final static String CLEAR_FILE = "ClearFile"; // 关闭后删除打开文件
    public final static String AUTO_JUMP = "AutoJump"; //自动跳转到第一个编辑的位置
    public final static String SEND_CLOSE_BROAD = "SendCloseBroad"; //关闭的时候发送广播
    public final static String HOMEKEY_DOWN = "HomeKeyDown"; //按Home键关闭
    public final static String BACKKEY_DOWN = "BackKeyDown"; //按Back键关闭

    public final static String USER_NAME = "UserName"; //参与人名字
    public final static String CACHE_FILE_INVISIBLE = "CacheFileInvisible";
    public final static String ENTER_REVISE_MODE = "EnterReviseMode"; //打开进入修订模式

    public final static String SAVE_PATH = "SavePath"; //保存路径
    public final static String VIEW_SCALE = "ViewScale"; // 视图缩放
    public final static String VIEW_SCALE_X = "ViewScrollX";
    public final static String VIEW_SCALE_Y = "ViewScrollY";

    public final static String VIEW_PROGRESS = "ViewProgress";

    /**
     * Values for the OPEN_MODE extra.
     */
    public class OpenMode {
        public final static String NORMAL = "Normal";
        public final static String READ_ONLY = "ReadOnly";
        public final static String READ_MODE = "ReadMode";
        public final static String SAVE_ONLY = "SaveOnly";
    }

    public class Reciver {
        public final static String ACTION_SAVE = "cn.wps.moffice.file.save";
        public final static String ACTION_CLOSE = "cn.wps.moffice.file.close";
        public final static String ACTION_HOME = "com.kingsoft.writer.home.key.down";
        public final static String ACTION_BACK = "com.kingsoft.writer.back.key.down";
    }

    /**
     * 检查手机上是否安装了指定的软件
     *
     * @param context
     * @param packageName：应用包名
     * @return 是否已安装
     */
    private static boolean isInstall(Context context, String packageName) {
        // Scans every installed package and compares names case-insensitively, stopping at the
        // first match. On Android 11 and later, package visibility rules can hide a package from
        // getInstalledPackages, and this then returns false.
        PackageManager packageManager = context.getPackageManager();
        //获取手机已经安装的所有应用程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }
    /**
     * 生成打开文件的Intent，文档类文件在已安装WPS时交给WPS打开
     *
     * @param context
     * @param Path 文件路径
     * @param isEdit 未安装WPS时是否提示
     */
    public static Intent getWordFileIntent(Context context, String Path, boolean isEdit) {
        File file = new File(Path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = FileProvider7.getUriForFile(context, file);
        String type = FileUtil.getMIMEType(file.getName());
        // These are substring tests on the MIME type. For example, "application/pdf" matches "pdf"
        // and "application/vnd.ms-excel" matches two of the tests, while "image/png" takes the
        // generic branch below.
        if (type.contains("pdf") || type.contains("application/msword") || type.contains("application/vnd.ms-excel") || type.contains("vnd.ms-word") || type.contains("vnd.ms-excel") || type.contains("text/plain") || type.contains("text/html")) {
            // If the package is absent, the result is the same generic ACTION_VIEW intent with
            // data and type as for non-document files; isEdit only decides whether a toast is
            // shown.
            if (!isInstall(context, "cn.wps.moffice_eng")) {
                //没有安装这个程序
                if (isEdit) {
                    AppToastMgr.shortToast(context,context.getResources().getString(R.string.wps_tip));
                }
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setDataAndType(uri, type);
            } else {
                KLog.e("安装了wps");
                // setClassName makes the intent explicit to one activity of that package, so only
                // the data URI is set here and no MIME type.
                intent.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");

                Bundle bundle = new Bundle();
                bundle.putString(WpsUtils.OPEN_MODE, WpsUtils.OpenMode.SAVE_ONLY);
                bundle.putBoolean(WpsUtils.SEND_SAVE_BROAD, true);
                intent.setData(uri);
            }
        } else {
            // Non-document types get a plain ACTION_VIEW with the content URI and its MIME type,
            // left for the system to resolve.
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setDataAndType(uri, type);
        }
        return intent;
    }
}
