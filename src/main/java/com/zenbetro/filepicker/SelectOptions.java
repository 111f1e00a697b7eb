/*
 * Process-wide picker settings shared by FilePicker and the picking screens; defaults are up to 9
 * files, no types and request code 0.
 */
package com.zenbetro.filepicker;

/**
 * 选择文件的设置：最多可选个数和可选的文件类型
 */
public class SelectOptions {
    private static SelectOptions instance;
    public int maxCount = 9;
    public String[] fileTypes = new String[0];
    public int requestCode;

    /**
     * Synchronized lazy creation ensures every caller gets the same instance.
     */
    public static synchronized SelectOptions getInstance() {
        if (instance == null) {
            instance = new SelectOptions();
        }
        return instance;
    }
}
