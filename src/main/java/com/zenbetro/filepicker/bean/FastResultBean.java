/*
 * Quick-upload check reply: for each file, a temporary id, whether it was quick-uploaded, and
 * whether storage finished. The classes have getters only, so they are filled only by whoever
 * deserializes them.
 */
package com.zenbetro.filepicker.bean;

import java.util.List;

/**
 * 网盘秒传校验的应答：每个文件是否已秒传、是否已存储
 */
public class FastResultBean {
    private DataBean Data;

    public DataBean getData() {
        return Data;
    }

    public static class DataBean {
        private List<FileVerificationsBean> FileVerifications;

        public List<FileVerificationsBean> getFileVerifications() {
            return FileVerifications;
        }

        public static class FileVerificationsBean {
            private String FileTempId;
            private boolean IsQuickUpload;
            private boolean IsStorageFinish;

            public String getFileTempId() {
                return FileTempId;
            }

            public boolean isIsQuickUpload() {
                return IsQuickUpload;
            }

            public boolean isIsStorageFinish() {
                return IsStorageFinish;
            }
        }
    }
}
