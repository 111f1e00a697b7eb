/*
 * Gives the whole process one access point to the settings: a lazily created singleton that wraps
 * one SpfImpl built on the SDK application context. Every IShared method is forwarded to that
 * SpfImpl. Each forward first checks the wrapped store for null and otherwise returns the same
 * default SpfImpl uses for an absent key: "", false, 0 or null. A caller therefore sees the same
 * value whether a setting was never written or the store is missing.
 */
package com.cydelix.tangmeeting.util.SharedUtil;

import android.content.Context;

import com.cydelix.TangSdkApp;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;

public class SpfUtil implements IShared {
    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static SpfUtil instance = null;
    /**
     * Assigned once in the constructor and never reassigned here, yet each method below still
     * checks it for null.
     */
    private SpfImpl mImpl = null;

    /**
     * Private, so instances come only from the getInstance methods.
     */
    private SpfUtil(Context context) {
        mImpl = new SpfImpl(context);
    }

    /**
     * The passed context is not used; the SDK application context is always taken.
     */
    public static SpfUtil getInstance(Context context) {
        if (instance == null) {
            // The application context keeps this long-lived singleton from holding a reference to
            // a shorter-lived context.
            instance = new SpfUtil(TangSdkApp.getAppContext());
        }
        return instance;
    }

    /**
     * Same behaviour as getInstance(Context); both fill and return the same static field.
     */
    public static SpfUtil getInstance() {
        if (instance == null) {
            instance = new SpfUtil(TangSdkApp.getAppContext());
        }
        return instance;
    }

    @Override
    public boolean getLogin() {
        // Falls back to false, matching SpfImpl's default for an absent login flag.
        return mImpl != null ? mImpl.getLogin() : false;
    }

    @Override
    public void setLogin(boolean login) {
        if (mImpl != null)
            mImpl.setLogin(login);
    }

    @Override
    public void setLoginUserName(String userName) {
        if (mImpl != null)
            mImpl.setLoginUserName(userName);
    }

    @Override
    public String getLoginUserName() {
        return mImpl != null ? mImpl.getLoginUserName() : "";
    }

    @Override
    public int getLoginUserId() {
        // Falls back to 0, the same value SpfImpl returns when no user id is stored.
        return mImpl != null ? mImpl.getLoginUserId() : 0;
    }

    @Override
    public void setLoginUserId(int userId) {
        if (mImpl != null)
            mImpl.setLoginUserId(userId);
    }

    @Override
    public String getContactsVerson() {
        return mImpl != null ? mImpl.getContactsVerson() : "";
    }

    @Override
    public void setContactsVerson(String verson) {
        if (mImpl != null)
            mImpl.setContactsVerson(verson);
    }

    @Override
    public String getGroupversion() {
        return mImpl != null ? mImpl.getGroupversion() : "";
    }

    @Override
    public void setGroupversion(String verson) {
        if (mImpl != null)
            mImpl.setGroupversion(verson);
    }

    @Override
    public void setIsNeedPullAddressFromServer(boolean isNeed) {
        if (mImpl != null)
            mImpl.setIsNeedPullAddressFromServer(isNeed);
    }

    @Override
    public boolean getIsNeedPullAddressFromServer() {
        return mImpl != null ? mImpl.getIsNeedPullAddressFromServer() : false;
    }

    @Override
    public void setMeetingInfoData(MeetingInfoResp data) {
        // A null argument is passed on and ignored by SpfImpl, so any cached object is kept.
        if (mImpl != null)
            mImpl.setMeetingInfoData(data);
    }

    @Override
    public MeetingInfoResp getMeetingInfoData() {
        // Null here can mean nothing is cached, decoding failed, or there is no store.
        return mImpl != null ? mImpl.getMeetingInfoData() : null;
    }

    @Override
    public String getUpdateUrl() {
        return mImpl != null ? mImpl.getUpdateUrl() : "";
    }

    @Override
    public void setUpdateUrl(String updateUrl) {
        if (mImpl != null)
            mImpl.setUpdateUrl(updateUrl);
    }

    @Override
    public String getSignUrl() {
        return mImpl != null ? mImpl.getSignUrl() : "";
    }

    @Override
    public String getCname() {
        return mImpl != null ? mImpl.getCname() : "";
    }

    @Override
    public String getServiceFromStart() {
        return mImpl != null ? mImpl.getServiceFromStart() : "";
    }

    @Override
    public void setServiceFromStart(String strServiceFromStart) {
        if (mImpl != null)
            mImpl.setServiceFromStart(strServiceFromStart);
    }

    @Override
    public boolean isLogout() {
        // SpfImpl.isLogout returns false for any stored state, so this result is false either way.
        return mImpl != null ? mImpl.isLogout() : false;
    }

    @Override
    public void setLogin(String strSignUrl, String strCname) {
        // Saves the sign URL and cname together; getSignUrl and getCname read them back, and
        // setLogout blanks both.
        if (mImpl != null)
            mImpl.setLogin(strSignUrl, strCname);
    }

    @Override
    public void setLogout() {
        if (mImpl != null)
            mImpl.setLogout();
    }

    @Override
    public void setStopMsgService() {
        // Writes SpfImpl's fixed "stopService" marker under its "isLogout" key.
        if (mImpl != null)
            mImpl.setStopMsgService();
    }

    @Override
    public void setVersionUpdateDownloadAdress(String strDownloadAddress) {
        if (mImpl != null)
            mImpl.setVersionUpdateDownloadAdress(strDownloadAddress);
    }

    @Override
    public String getVersionUpdateDownloadAdress() {
        // Falls back to "", the same value SpfImpl returns when no download address was saved.
        return mImpl != null ? mImpl.getVersionUpdateDownloadAdress() : "";
    }

    @Override
    public void setVersionUpdateFlag(String strVersionUpdateFlag) {
        if (mImpl != null)
            mImpl.setVersionUpdateFlag(strVersionUpdateFlag);
    }

    @Override
    public String getVersionUpdateFlag() {
        return mImpl != null ? mImpl.getVersionUpdateFlag() : "";
    }

    @Override
    public void setSignMessageCookie(String strCookie) {
        if (mImpl != null)
            mImpl.setSignMessageCookie(strCookie);
    }

    @Override
    public String getSignMessageCookie() {
        return mImpl != null ? mImpl.getSignMessageCookie() : "";
    }

    @Override
    public String getDeployment() {
        return mImpl != null ? mImpl.getDeployment() : "";
    }

    @Override
    public void setDeployment(String deployment) {
        // Like the other setters, this does nothing if the wrapped store is null.
        if (mImpl != null)
            mImpl.setDeployment(deployment);
    }
}
