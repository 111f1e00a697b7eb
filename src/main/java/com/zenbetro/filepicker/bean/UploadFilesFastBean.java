/*
 * Quick-upload check request: a target directory and, for each file, its MD5, name, size and a
 * temporary id. The classes have setters only and are meant to be serialized as request bodies.
 */
package com.zenbetro.filepicker.bean;

import java.util.List;

/**
 * 网盘秒传校验的请求：目录和各文件的 MD5、名称、大小
 */
public class UploadFilesFastBean {
    private int DirectoryId;
    private List<FileVerificationsBean> FileVerifications;

    public void setDirectoryId(int directoryId) {
        DirectoryId = directoryId;
    }

    public void setFileVerifications(List<FileVerificationsBean> fileVerifications) {
        FileVerifications = fileVerifications;
    }

    public static class FileVerificationsBean {
        private String FileMD5;
        private String FileName;
        private int FileSize;
        private String FileTempId;

        public void setFileMD5(String fileMD5) {
            FileMD5 = fileMD5;
        }

        public void setFileName(String fileName) {
            FileName = fileName;
        }

        /**
         * The size is an int, so a file length, which is a long, must be narrowed by the caller;
         * lengths above Integer.MAX_VALUE do not fit.
         */
        public void setFileSize(int fileSize) {
            FileSize = fileSize;
        }

        public void setFileTempId(String fileTempId) {
            FileTempId = fileTempId;
        }
    }
}
