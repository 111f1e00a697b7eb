/*
 * Keeps the app's upgrade state in shared preferences through one instance created when the class
 * loads, so each read and write goes through SharedUtils with the application context rather than
 * through fields. Each setter stores one key and its getter reads it back with a typed default, so
 * values outlive restarts until clear() writes the defaults back.
 */
package com.cydelix.tangmeeting.state;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.util.SharedUtils;

/**
 *
 * Describe: 升级Context
 */
public class UpgradeContext {


    /**
     * Preference key names; renaming one leaves earlier stored values unread, and the getters fall
     * back to their defaults.
     */
    private String KEY_HAS_VERSION = "tang_new_version";
    private String KEY_HAS_FORCE_VERSION = "tang_force_version";
    private String KEY_IGNORE_VERSION = "ignore_version";
    private String KEY_VERSION_URL = "version_url";
    private String KEY_NOT_NOW_UPGRADE = "un_upgrade";
    private String KEY_LAST_UPGRADE_TIME = "upgrade_last_time";
    private String KEY_CURRENT_VERSION = "tang_current_version";

    /**
     * Built when the class loads, so getInstance() returns this same object without any locking.
     */
    private static UpgradeContext instance = new UpgradeContext();

    private UpgradeContext() {
    }

    /**
     * 清除当前SP
     */
    public void clear(){
        // Writes the same defaults the getters use; the dialog flag under KEY_CURRENT_VERSION
        // keeps its value.
        SharedUtils.put(TangSdkApp.getAppContext(), KEY_HAS_VERSION, false);
        SharedUtils.put(TangSdkApp.getAppContext(), KEY_HAS_FORCE_VERSION, false);
        SharedUtils.put(TangSdkApp.getAppContext(), KEY_IGNORE_VERSION, "");
        SharedUtils.put(TangSdkApp.getAppContext(), KEY_VERSION_URL, "");
        SharedUtils.put(TangSdkApp.getAppContext(), KEY_NOT_NOW_UPGRADE, false);
        SharedUtils.put(TangSdkApp.getAppContext(), KEY_LAST_UPGRADE_TIME, 0L);
    }

    public static UpgradeContext getInstance() {
        return instance;
    }

    /**
     * 改变版本升级标志位。
     */
    public void setNewVersion(boolean hasNewVersion) {
        SharedUtils.put(TangSdkApp.getAppContext(), KEY_HAS_VERSION, hasNewVersion);
    }

    /**
     *  是否有更新版本
     */
    public boolean hasNewVersion() {
        // The cast unboxes the stored Object, so the value under this key must be a Boolean.
        return (boolean) SharedUtils.get(TangSdkApp.getAppContext(), KEY_HAS_VERSION, false);
    }

    public void setNewForceVersion(boolean hasForceVersion){
        SharedUtils.put(TangSdkApp.getAppContext(), KEY_HAS_FORCE_VERSION, hasForceVersion);
    }

    public boolean hasNewForceVersion(){
        return (boolean) SharedUtils.get(TangSdkApp.getAppContext(), KEY_HAS_FORCE_VERSION, false);
    }

    /**
     * 存下被忽略的版本号
     * @param ignore
     */
    public void setIgnoreVersion(String ignore){
        SharedUtils.put(TangSdkApp.getAppContext(), KEY_IGNORE_VERSION, ignore);
    }

    public String getIgnoreVersion(){
        return (String) SharedUtils.get(TangSdkApp.getAppContext(), KEY_IGNORE_VERSION, "");
    }

    /**
     * 存下版本更新地址
     * @param ignore
     */
    public void setVersionUrl(String ignore){
        SharedUtils.put(TangSdkApp.getAppContext(), KEY_VERSION_URL, ignore);
    }

    public String getVersionUrl(){
        return (String) SharedUtils.get(TangSdkApp.getAppContext(), KEY_VERSION_URL, "");
    }

    /**
     * 记录用户是否选择稍后升级
     */
    public void setUnUpgrade(boolean hasNewVersion) {
        SharedUtils.put(TangSdkApp.getAppContext(), KEY_NOT_NOW_UPGRADE, hasNewVersion);
    }

    public boolean hasUnUpgrade() {
        return (boolean) SharedUtils.get(TangSdkApp.getAppContext(), KEY_NOT_NOW_UPGRADE, false);
    }

    /**
     * 记录选择稍后更新操作时间
     */
    public void saveLastTime(){
        // Stores milliseconds since the epoch, so a later System.currentTimeMillis() minus this
        // value gives the time since the user postponed.
        long currentTime = System.currentTimeMillis();
        SharedUtils.put(TangSdkApp.getAppContext(), KEY_LAST_UPGRADE_TIME, currentTime);
    }

    public long getLastTime(){
        // The default is 0L, a Long, because casting an Object to long needs a Long; an Integer 0
        // would throw ClassCastException if handed back.
        return (long) SharedUtils.get(TangSdkApp.getAppContext(), KEY_LAST_UPGRADE_TIME, 0L);
    }

    public void setDialogStatus(boolean isShow){
        // The dialog-shown flag is stored under KEY_CURRENT_VERSION, so that key holds a boolean.
        SharedUtils.put(TangSdkApp.getAppContext(), KEY_CURRENT_VERSION, isShow);
    }

    public boolean isDialogShow(){
        return (boolean) SharedUtils.get(TangSdkApp.getAppContext(), KEY_CURRENT_VERSION, false);
    }
}
