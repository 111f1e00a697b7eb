/*
 * List of drive files to share in chat, each with an id, view and edit guids, a name and a size.
 * FileSize is an int, so it cannot hold sizes above Integer.MAX_VALUE.
 */
package com.zenbetro.filepicker.bean;

import java.util.List;

/**
 * 网盘转发到聊天的文件信息
 */
public class PandSendBean {
    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private int FileId;
        private String ViewGuid;
        private String EditGuid;
        private String FileName;
        private int FileSize;

        public int getFileId() {
            return FileId;
        }

        public String getViewGuid() {
            return ViewGuid;
        }

        public String getEditGuid() {
            return EditGuid;
        }

        public String getFileName() {
            return FileName;
        }

        public int getFileSize() {
            return FileSize;
        }
    }
}
