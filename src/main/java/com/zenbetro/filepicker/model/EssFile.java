/*
 * Wraps a local File together with a mutable checked flag for a selection list. The file is fixed
 * at construction and the path getters read it, while the flag starts false.
 */
package com.zenbetro.filepicker.model;

import java.io.File;

/**
 * 选择列表中的一个本地文件及其勾选状态
 */
public class EssFile {
    private final File mFile;
    private boolean isChecked;

    public EssFile(String path) {
        this(new File(path));
    }

    public EssFile(File file) {
        this.mFile = file;
    }

    public File getFile() {
        return mFile;
    }

    public String getAbsolutePath() {
        return mFile.getAbsolutePath();
    }

    public String getName() {
        return mFile.getName();
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
