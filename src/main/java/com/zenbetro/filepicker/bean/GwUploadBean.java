/*
 * Draft upload reply; Data holds the int TaskID, which is 0 unless it is set.
 */
package com.zenbetro.filepicker.bean;

/**
 * 公文上传（拟稿）的应答：任务号
 */
public class GwUploadBean {
    private DataBean Data;

    public DataBean getData() {
        return Data;
    }

    public static class DataBean {
        private int TaskID;

        public int getTaskID() {
            return TaskID;
        }
    }
}
