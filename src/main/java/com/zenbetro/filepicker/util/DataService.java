/*
 * Static helper that collects existing receive folders under external storage into one shared
 * list, holds a settable list of files to share and supplies fixed page titles.
 */
package com.zenbetro.filepicker.util;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *文件数据
 */

public class DataService {
    public static List<File> shareFiles = new ArrayList<>();
    /**
     * Both getWXFile and getQQFile clear and refill this same instance, so a list returned earlier
     * changes on the next call.
     */
    public static List<File> tencentScanFile = new ArrayList<File>();

    public static File downloadFile = new File(Environment.getExternalStorageDirectory() + "/tencent/MicroMsg/Download");
    public static File wxFile = new File(Environment.getExternalStorageDirectory() + "/tencent/MicroMsg/WeiXin");
    public static File qqFile = new File(Environment.getExternalStorageDirectory() + "/tencent/QQfile_recv");

    public static List<File> getWXFile()
    {
        tencentScanFile.clear();
        addScanFile(downloadFile);
        addScanFile(wxFile);
        return tencentScanFile;
    }


    /**
     * Builds a new list on each call: three schedule titles, then two personnel titles.
     */
    public static List<String> getTitleList() {
        List<String> listTitle = new ArrayList<>();
        String title1 = "新建日程";
        String title2 = "编辑日程";
        String title3 = "日程详情";
        String title4 = "选择人员";
        String title5 = "已选人员";

        listTitle.add(title1);
        listTitle.add(title2);
        listTitle.add(title3);
        listTitle.add(title4);
        listTitle.add(title5);
        return listTitle;
    }

    public static List<File> getQQFile()
    {
        tencentScanFile.clear();
        addScanFile(qqFile);
        return tencentScanFile;
    }

    /**
     * Adds the folder itself, not its contents, and only if it exists at call time, so the result
     * may be empty.
     */
    public static void addScanFile(File addFile)
    {
        if(addFile.exists())
        {
            tencentScanFile.add(addFile);
        }
    }


    public static List<File> getShareFiles() {
        return shareFiles == null ? new ArrayList<>() : shareFiles;
    }

    public static void setShareFiles(List<File> shareFiles) {
        DataService.shareFiles = shareFiles;
    }

}
