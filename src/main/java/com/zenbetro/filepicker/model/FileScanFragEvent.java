/*
 * Immutable message pairing one EssFile with whether it was just checked (isAdd true) or
 * unchecked, both fixed at construction.
 */
package com.zenbetro.filepicker.model;

/**
 * EventBus 事件：勾选或取消勾选了一个文件
 */
public class FileScanFragEvent {
    private final EssFile selectedFile;
    private final boolean isAdd;

    public FileScanFragEvent(EssFile selectedFile, boolean isAdd) {
        this.selectedFile = selectedFile;
        this.isAdd = isAdd;
    }

    public EssFile getSelectedFile() {
        return selectedFile;
    }

    public boolean isAdd() {
        return isAdd;
    }
}
