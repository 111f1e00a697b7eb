/*
 * Carries the four text values of an update check, each null until its setter is called. There is
 * no parsing or comparison here.
 */
package com.gardevik.im.bean;

/**
 * 版本检测新版本更新
 */

public class VersionBean {
    //app最新下载地址
    private String downPath;
    //当前版本号
    private String versionSn;
    //协议版本号
    private String versionAgreeSn;
    //版本信息
    private String versionInfo;

    /**
     * The version values are plain strings, so callers must parse them before comparing them as
     * numbers.
     */
    public String getDownPath() {
        return downPath;
    }

    public void setDownPath(String downPath) {
        this.downPath = downPath;
    }

    public String getVersionSn() {
        return versionSn;
    }

    public void setVersionSn(String versionSn) {
        this.versionSn = versionSn;
    }

    public String getVersionAgreeSn() {
        return versionAgreeSn;
    }

    public void setVersionAgreeSn(String versionAgreeSn) {
        this.versionAgreeSn = versionAgreeSn;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }
}
