/*
 * Persists the logged-in account's data as key-value pairs through SharedUtils and reads it back,
 * so login state survives process restarts without a live session object. saveUserInfo copies a
 * LoginResp into preferences in one edit, getUserInfo rebuilds a LoginResp from a subset of those
 * keys, and clearUserInfo removes most of them on logout. The getters and setters each read or
 * write one key through the application context, so every call goes to storage rather than to a
 * cached field. Derived checks such as isTrailUser and isTrailExpired combine stored values, and
 * saving a trial account also posts a sticky TrailUserStateEvent.
 */
package com.cydelix.tangmeeting.state;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cydelix.TangSdkApp;
import com.cydelix.net.http.resp.bean.LoginResp;
import com.cydelix.tangmeeting.rxbus.event.TrailUserStateEvent;
import com.cydelix.tangmeeting.util.SharedUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录关键数据 存贮、获取、清除
 */


public class LoginContext {
    /**
     * Created eagerly when the class loads, and the constructor is private, so this is the only
     * instance. It holds only key names; all data lives in preferences.
     */
    private static LoginContext instance = new LoginContext();

    private LoginContext() { }

    public static LoginContext getInstance() { return instance; }

    /**
     * Each of these fields is a preference key, not the value itself. Renaming a key string makes
     * values saved under the old name unreachable, and the getters then fall back to their
     * defaults.
     */
    private String mUsername = "USERNAME";
    private String mSelfName = "SELF_NAME";
    private String mIconUrl = "ICON_URL";
    private String mLoginUserId = "USER_ID";
    private String mPCode1 = "P_CODE1";
    private String mPCode2 = "P_CODE2";
    private String mMobile = "MOBILE";
    private String mEmail = "EMAIL";
    private String mEmailVerify = "EMAIL_VERIFY";
    private String mDeployment = "DEPLOYMENT";
    private String mIsLogin = "IS_LOGIN";
    private String mPassword = "PASSWORD";
    private String mUpdatePasswdTip = "UPDATE_PASSWORD_TIP";
    private String mLoginType = "LOGIN_TYPE";
    private String mUserStatus = "USER_STATUS";
    private String mIdentity = "IDENTITY";
    private String mUnSetPwd = "NO_PASSWORD_SET";
    private String mAreaCode = "AREA_CODE";
    private String mIsApplyed = "IS_APPLYED";
    private String mNewRegister = "NEW_REGISTER";
    private String mAllowHostCall = "ALLOW_HOST_CALL";
    private String mWXState = "WX_STATE";
    private String mWxUnionid = "WX_UNIONID";
    private String mWxNickName = "WX_NICKNAME";
    private String mNewWx = "NEW_WX";
    private String mRegistered = "REGISTERED";
    private String mConfscalePSTN = "CONFSCALE_PSTN";
    private String mConfscalePC = "CONFSCALE_PC";
    private String mSummit = "SUMMIT";
    private String mSyncContact = "SYNC_CONTACT_UN_COMPLETE";
    private String mFirstRequestContact = "SYNC_FIRST_REQUEST_CONTACT";
    private String mBalanceEnough = "BALANCE_ENOUGH";//判断余额是否充足 0 余额不足
    private String mVisitorName = "VISITOR_NAME";
    private String mVisitorBoxName = "VISITOR_BOX_NAME";
    private String mVisitorQsEyeName = "VISITOR_QSEYE_NAME";
    private String mBillingCode = "BILLING_CODE";
    private String mCustomerCode = "CUSTOMER_CODE";
    private String mCustomerName = "CUSTOMER_NAME";
    private String mSiteId = "SITE_ID";
    private String mProductType = "PRODUCT_TYPE";
    private String mExpireday = "EXPIREDAY";
    private String mDaysLeft = "DAYS_LEFT";//剩余天数
    private String mAttendeeJoinUrl = "ATTENDEE_JOIN_URL";

    /**
     * 保存登录信息
     */
    public void saveUserInfo(final LoginResp resp) {

        // All keys are written through the one Editor passed to the Processor, so the whole
        // response is stored as a single edit rather than one put per field.
        SharedUtils.putValues(new SharedUtils.Processor() {
            @Override
            public void execute(SharedPreferences.Editor editor) {
                // Email verification is always stored as true, whatever the response says. The
                // applied flag is true only when getIsApply() equals "1" exactly; TextUtils.equals
                // gives false for null, so a missing value saves false. The PSTN scale is stored
                // as returned, without the minus-one step that setConfscalePSTN applies.
                editor.putString(mUsername, resp.getUserName())
                        .putString(mSelfName, resp.getSelfName())
                        .putString(mIconUrl, resp.getIcon_url())
                        .putInt(mLoginUserId, resp.getUserId())
                        .putString(mPCode1, resp.getPcode1())
                        .putString(mPCode2, resp.getPcode2())
                        .putString(mMobile, resp.getMobile())
                        .putString(mEmail, resp.getEmail())
                        .putBoolean(mEmailVerify, true)
                        .putInt(mDeployment, resp.getDeployment())
                        .putString(mPassword, resp.getPassword())
                        .putInt(mUpdatePasswdTip, resp.getUpdatePasswdTip())
                        .putInt(mUserStatus, resp.getUserStatus())
                        .putBoolean(mIsApplyed, TextUtils.equals("1", resp.getIsApply()))
                        .putInt(mAllowHostCall, resp.getAllowHostCall())
                        .putInt(mConfscalePSTN, resp.getConfscalePSTN())
                        .putInt(mConfscalePC, resp.getConfscalePC())
                        .putInt(mIdentity, resp.getIdentity())
                        .putInt(mSummit, resp.getSummit())
                        .putInt(mBalanceEnough, resp.getBalanceEnough())
                        .putString(mBillingCode, resp.getBillingCode())
                        .putString(mCustomerCode, resp.getCustomerCode())
                        .putString(mCustomerName, resp.getCustomerName())
                        .putString(mSiteId, resp.getSiteId())
                        .putInt(mProductType, resp.getProductType())
                        .putInt(mDaysLeft, resp.getDaysLeft())
                        .putInt(mExpireday, resp.getExpireday())
                        .putString(mAttendeeJoinUrl, resp.getAttendeeJoinUrl());
            }
        });

        // The trial check reads userStatus back from storage rather than from resp, so it must
        // come after the write above. A stored status of 9 or 91 counts as trial.
        if (getInstance().isTrailUser()) {
            // The old sticky event is dropped before the new one is posted, so subscribers that
            // register later see the applied flag just saved instead of an earlier one.
            EventBus.getDefault().removeStickyEvent(TrailUserStateEvent.class);
            EventBus.getDefault().postSticky(new TrailUserStateEvent(getInstance().getApplyed()));
        }
    }

    /**
     * 获取登录信息
     */
    public LoginResp getUserInfo() {
        SharedPreferences savedSp = SharedUtils.getSharedPreferences();
        // Rebuilds only part of the saved response. The applied flag, host-call permission, PSTN
        // scale, balance, billing, customer, site and attendee-join fields are not read back, so
        // those properties keep whatever LoginResp's constructor leaves in them.
        LoginResp loginResp = new LoginResp();
        loginResp.setUserName(savedSp.getString(mUsername, ""));
        loginResp.setSelfName(savedSp.getString(mSelfName, ""));
        loginResp.setIcon_url(savedSp.getString(mIconUrl, ""));
        // The fallbacks here match the single getters: userId -1, summit 1, expire day and days
        // left 15, PC scale 30. A cleared store therefore yields the same values by either path.
        loginResp.setUserId(savedSp.getInt(mLoginUserId, -1));
        loginResp.setPcode1(savedSp.getString(mPCode1, ""));
        loginResp.setPcode2(savedSp.getString(mPCode2, ""));
        loginResp.setMobile(savedSp.getString(mMobile, ""));
        loginResp.setEmail(savedSp.getString(mEmail, ""));
        loginResp.setDeployment(savedSp.getInt(mDeployment, 0));
        loginResp.setPassword(savedSp.getString(mPassword, ""));
        loginResp.setUpdatePasswdTip(savedSp.getInt(mUpdatePasswdTip, -1));
        loginResp.setUserStatus(savedSp.getInt(mUserStatus, -1));
        loginResp.setIdentity(savedSp.getInt(mIdentity, -1));
        loginResp.setSummit(savedSp.getInt(mSummit, 1));
        loginResp.setProductType(savedSp.getInt(mProductType, 0));
        loginResp.setExpireday(savedSp.getInt(mExpireday, 15));
        loginResp.setDaysLeft(savedSp.getInt(mDaysLeft, 15));
        loginResp.setConfscalePC(savedSp.getInt(mConfscalePC, 30));
        return loginResp;
    }

    /**
     * 清除登录信息
     */
    public void clearUserInfo() {
        // Username, icon URL, attendee join URL, the login flag, login type, area code, WeChat,
        // visitor and contact-sync keys are not removed here, so they remain after this call. For
        // example, getUsername still returns the last saved name.
        SharedUtils.putValues(new SharedUtils.Processor() {
            @Override
            public void execute(SharedPreferences.Editor editor) {
                // After these removals the getters return their defaults. For example,
                // getLoginUserId gives -1; getUserStatus gives -1, so isTrailUser is false;
                // getIdentity gives -1, so isTrailExpired is false.
                editor.remove(mSelfName).remove(mLoginUserId)
                        .remove(mPCode1).remove(mPCode2).remove(mMobile).remove(mEmail).remove(mEmailVerify)
                        .remove(mDeployment).remove(mUpdatePasswdTip).remove(mPassword)
                        .remove(mUserStatus).remove(mIsApplyed).remove(mAllowHostCall)
                        .remove(mConfscalePSTN).remove(mConfscalePC)
                        .remove(mIdentity).remove(mSummit)
                        .remove(mBalanceEnough).remove(mBillingCode)
                        .remove(mCustomerCode).remove(mCustomerName)
                        .remove(mSiteId).remove(mProductType).remove(mExpireday)
                        .remove(mDaysLeft);
            }
        });
    }

    /**
     * Each accessor goes to storage on every call through the application context. Nothing is
     * cached in this object, so reads reflect what is stored, not a field of this class.
     */
    public String getUsername() {
        return (String) SharedUtils.get(TangSdkApp.getAppContext(), mUsername, "");
    }

    public void setUsername(String username) {
        SharedUtils.put(TangSdkApp.getAppContext(), mUsername, username);
    }

    public String getSelfName() {
        return (String) SharedUtils.get(TangSdkApp.getAppContext(), mSelfName, "");
    }

    public void setSelfName(String selfName) {
        SharedUtils.put(TangSdkApp.getAppContext(), mSelfName, selfName);
    }

    public void setPassword(String password) {
        SharedUtils.put(TangSdkApp.getAppContext(), mPassword, password);
    }

    public String getPassword() {
        return (String) SharedUtils.get(TangSdkApp.getAppContext(), mPassword, "");
    }

    public String getIconUrl() {
        return (String) SharedUtils.get(TangSdkApp.getAppContext(), mIconUrl, "");
    }

    public void setIconUrl(String iconUrl) {
        SharedUtils.put(TangSdkApp.getAppContext(), mIconUrl, iconUrl);
    }

    /**
     * The cast unboxes the returned Object, so the key must hold an Integer. A value of another
     * type stored under this key would throw ClassCastException here.
     */
    public int getLoginUserId() {
        return (int) SharedUtils.get(TangSdkApp.getAppContext(), mLoginUserId, -1);
    }

    public void setLoginUserId(int loginUserId) {
        SharedUtils.put(TangSdkApp.getAppContext(), mLoginUserId, loginUserId);
    }

    /**
     * Unlike the other getters, this one does not touch preferences. It returns the puid from the
     * command-line object held by TangSdkApp.
     */
    public String getMeetingUserId() {
        return TangSdkApp.getmCmdLine().getPuid();
    }

    public String getpCode1() {
        return (String) SharedUtils.get(TangSdkApp.getAppContext(), mPCode1, "");
    }

    public void setpCode1(String pCode1) {
        SharedUtils.put(TangSdkApp.getAppContext(), mPCode1, pCode1);
    }

    public String getpCode2() {
        return (String) SharedUtils.get(TangSdkApp.getAppContext(), mPCode2, "");
    }

    public void setpCode2(String pCode2) {
        SharedUtils.put(TangSdkApp.getAppContext(), mPCode2, pCode2);
    }

    public String getMobile() {
        return (String) SharedUtils.get(TangSdkApp.getAppContext(), mMobile, "");
    }

    public void setMobile(String mobile) {
        SharedUtils.put(TangSdkApp.getAppContext(), mMobile, mobile);
    }

    public String getEmail() {
        return (String) SharedUtils.get(TangSdkApp.getAppContext(), mEmail, "");
    }

    public void setEmail(String email) {
        SharedUtils.put(TangSdkApp.getAppContext(), mEmail, email);
    }

    public void setEmailVerify(boolean verify) {
        SharedUtils.put(TangSdkApp.getAppContext(), mEmailVerify, verify);
    }

    /**
     * Defaults to true when the key is absent, which is the same value saveUserInfo always writes.
     * It reads false only after setEmailVerify(false).
     */
    public boolean isEmailVerify() {
        return (boolean) SharedUtils.get(TangSdkApp.getAppContext(), mEmailVerify, true);
    }

    public void setDeployment(int deployment) {
        SharedUtils.put(TangSdkApp.getAppContext(), mDeployment, deployment);
    }

    public int getDeployment() {
        return (int) SharedUtils.get(TangSdkApp.getAppContext(), mDeployment, 0);
    }

    /**
     * The login flag is written only through this setter. Neither saveUserInfo nor clearUserInfo
     * touches it, so callers must set and reset it themselves.
     */
    public void setIsLogin(boolean isLogin) {
        SharedUtils.put(TangSdkApp.getAppContext(), mIsLogin, isLogin);
    }

    public boolean isLogin() {
        return (boolean) SharedUtils.get(TangSdkApp.getAppContext(), mIsLogin, false);
    }

    public void setUpdatePasswdTip(int code) {
        SharedUtils.put(TangSdkApp.getAppContext(), mUpdatePasswdTip, code);
    }

    public int getUpdatePasswdTip() {
        return (int) SharedUtils.get(TangSdkApp.getAppContext(), mUpdatePasswdTip, -1);
    }

    public void setLoginType(int type) {
        SharedUtils.put(TangSdkApp.getAppContext(), mLoginType, type);
    }

    public int getLoginType() {
        return (int) SharedUtils.get(TangSdkApp.getAppContext(), mLoginType, 0);
    }

    public void setUserStatus(int status) {
        SharedUtils.put(TangSdkApp.getAppContext(), mUserStatus, status);
    }

    public int getUserStatus() {
        return (int) SharedUtils.get(TangSdkApp.getAppContext(), mUserStatus, -1);
    }

    public void setIdentity(int identity) {
        SharedUtils.put(TangSdkApp.getAppContext(), mIdentity, identity);
    }

    public int getIdentity() {
        return (int) SharedUtils.get(TangSdkApp.getAppContext(), mIdentity, -1);
    }

    public void setSummit(int submit) {
        SharedUtils.put(TangSdkApp.getAppContext(), mSummit, submit);
    }

    public int getSummit() {
        return (int) SharedUtils.get(TangSdkApp.getAppContext(), mSummit, 1);
    }

    /**
     * Statuses 9 and 91 are both treated as trial accounts. A missing status reads as -1 and means
     * not trial.
     */
    public boolean isTrailUser() {
        int userStatus = getUserStatus();
        return userStatus == 9 || userStatus == 91;
    }

    /**
     * Expired when the status is 91 or the identity is exactly 0. For example, status 9 with
     * identity 1 is an active trial, while any status with identity 0 counts as expired. A missing
     * identity reads as -1 and does not count as expired.
     */
    public boolean isTrailExpired() {
        return getUserStatus() == 91 || getIdentity() == 0;
    }

    public void setUnSetPwd(boolean status) {
        SharedUtils.put(TangSdkApp.getAppContext(), mUnSetPwd, status);
    }

    public boolean getUnSetPwd() {
        return (boolean) SharedUtils.get(TangSdkApp.getAppContext(), mUnSetPwd, false);
    }

    public void setAreaCode(String areaCode) {
        SharedUtils.put(TangSdkApp.getAppContext(), mAreaCode, areaCode);
    }

    public String getAreaCode() {
        // Falls back to "86" when no area code was saved. clearUserInfo keeps this key.
        return (String) SharedUtils.get(TangSdkApp.getAppContext(), mAreaCode, "86");
    }

    public void setApplyed(boolean applyed) {
        SharedUtils.put(TangSdkApp.getAppContext(), mIsApplyed, applyed);
    }

    public boolean getApplyed() {
        return (boolean) SharedUtils.get(TangSdkApp.getAppContext(), mIsApplyed, false);
    }

    public void setNewRegister(boolean newRegister) {
        SharedUtils.put(TangSdkApp.getAppContext(), mNewRegister, newRegister);
    }

    public boolean getNewRegister() {
        return (boolean) SharedUtils.get(TangSdkApp.getAppContext(), mNewRegister, false);
    }

    public void setAllowHostCall(int allowHostCall) {
        SharedUtils.put(TangSdkApp.getAppContext(), mAllowHostCall, allowHostCall);
    }

    public boolean isAllowHostCall() {
        // Only a stored 1 enables host calls; the default 0 and any other number read as false.
        return 1 == (int) SharedUtils.get(TangSdkApp.getAppContext(), mAllowHostCall, 0);
    }

    public String getWxState() {
        return (String) SharedUtils.get(TangSdkApp.getAppContext(), mWXState, "");
    }

    public void setWxState(String state) {
        SharedUtils.put(TangSdkApp.getAppContext(), mWXState, state);
    }

    public String getWxUnionid() {
        return (String) SharedUtils.get(TangSdkApp.getAppContext(), mWxUnionid, "");
    }

    public void setWxUnionid(String wxUnionid) {
        SharedUtils.put(TangSdkApp.getAppContext(), mWxUnionid, wxUnionid);
    }

    public String getWxNickName() {
        return (String) SharedUtils.get(TangSdkApp.getAppContext(), mWxNickName, "");
    }

    public void setWxNickName(String wxNickName) {
        SharedUtils.put(TangSdkApp.getAppContext(), mWxNickName, wxNickName);
    }

    public boolean getNewWx() {
        return (boolean) SharedUtils.get(TangSdkApp.getAppContext(), mNewWx, false);
    }

    public void setNewWx(boolean newWx) {
        SharedUtils.put(TangSdkApp.getAppContext(), mNewWx, newWx);
    }

    public String getRegistered() {
        // Stored as a String with "0" when absent, so callers compare text rather than numbers.
        return (String) SharedUtils.get(TangSdkApp.getAppContext(), mRegistered, "0");
    }

    public void setRegistered(String registered) {
        SharedUtils.put(TangSdkApp.getAppContext(), mRegistered, registered);
    }

    public void setConfscalePSTN(String confscalePSTN) {
        // 默认 3，上限 400，存储值减 1
        int confacale = 3;
        try {
            // Integer.valueOf throws NumberFormatException for null or non-numeric text, and the
            // catch leaves the default 3 in place. Only an upper cap is applied, so "0" stores -1.
            confacale = Integer.valueOf(confscalePSTN);
            if (confacale > 400) {
                confacale = 400;
            }
        } catch (Exception e) {

        }

        // Worked examples: "500" is capped to 400 and stores 399; "abc" keeps 3 and stores 2; "10"
        // stores 9.
        SharedUtils.put(TangSdkApp.getAppContext(), mConfscalePSTN, confacale - 1);
    }

    public int getConfscalePSTN() {
        // Returns the stored value unchanged. A key that was never set therefore returns 3, while
        // one set from unparseable text returns 2.
        return (int) SharedUtils.get(TangSdkApp.getAppContext(), mConfscalePSTN, 3);
    }

    public int getConfscalePC() {
        return (int) SharedUtils.get(TangSdkApp.getAppContext(), mConfscalePC, 30);
    }

    public boolean isShowMeetingCode() { //身份为 1 且接入号都不为空才显示
        // TextUtils.isEmpty treats null and empty alike, and cleared access codes read back as "".
        // After clearUserInfo this therefore returns false.
        return getInstance().getIdentity() == 1 && !TextUtils.isEmpty(getInstance().getpCode1()) && !TextUtils.isEmpty(getInstance().getpCode2());
    }

    public void setSyncContactUnComplete(boolean isUnComplete) {
        SharedUtils.put(TangSdkApp.getAppContext(), mSyncContact, isUnComplete);
    }

    public boolean isSyncContactUnComplete() {
        return (boolean) SharedUtils.get(TangSdkApp.getAppContext(), mSyncContact, false);
    }

    public boolean sameAccount(int userId) {
        // Compares against the stored id, which is -1 when none is saved. Passing -1 after logout
        // therefore reports a match.
        return userId == LoginContext.getInstance().getLoginUserId();
    }

    public void setFirstRequestContact(boolean isUnComplete) {
        SharedUtils.put(TangSdkApp.getAppContext(), mFirstRequestContact, isUnComplete);
    }

    public boolean isFirstRequestContact() {
        // Defaults to true until setFirstRequestContact stores a value. clearUserInfo does not
        // reset it.
        return (boolean) SharedUtils.get(TangSdkApp.getAppContext(), mFirstRequestContact, true);
    }

    public void saveBalanceEnough(int balanceEnough) {
        SharedUtils.put(TangSdkApp.getAppContext(), mBalanceEnough, balanceEnough);
    }

    public boolean isNotBalanceEnough() {
        // Uses -1 as the missing-key default, so an unsaved balance counts as enough. Only a
        // stored 0 reports insufficient funds.
        int balanceEnough = (int) SharedUtils.get(TangSdkApp.getAppContext(), mBalanceEnough, -1);
        if (balanceEnough == 0) {
            return true;
        } else {
            return false;
        }
    }

    public void setVisitorName(String visitorName) {
        SharedUtils.put(TangSdkApp.getAppContext(), mVisitorName, visitorName);
    }

    public String getVisitorName() {
        return (String) SharedUtils.get(TangSdkApp.getAppContext(), mVisitorName, "");
    }

    public void setVisitorBoxName(String visitorBoxName) {
        SharedUtils.put(TangSdkApp.getAppContext(), mVisitorBoxName, visitorBoxName);
    }

    public String getVisitorBoxName() {
        return (String) SharedUtils.get(TangSdkApp.getAppContext(), mVisitorBoxName, "");
    }

    public void setVisitorQsEyeName(String visitorQsEyeName) {
        SharedUtils.put(TangSdkApp.getAppContext(), mVisitorQsEyeName, visitorQsEyeName);
    }

    public String getVisitorQsEyeName() {
        return (String) SharedUtils.get(TangSdkApp.getAppContext(), mVisitorQsEyeName, "");
    }

    public void setBillingCode(String billingCode) {
        SharedUtils.put(TangSdkApp.getAppContext(), mBillingCode, billingCode);
    }

    public String getBillingCode() {
        return (String) SharedUtils.get(TangSdkApp.getAppContext(), mBillingCode, "");
    }

    public void setCustomerCode(String customerCode) {
        SharedUtils.put(TangSdkApp.getAppContext(), mCustomerCode, customerCode);
    }

    public String getCustomerCode() {
        return (String) SharedUtils.get(TangSdkApp.getAppContext(), mCustomerCode, "");
    }

    public void setCustomerName(String customerName) {
        SharedUtils.put(TangSdkApp.getAppContext(), mCustomerName, customerName);
    }

    public String getCustomerName() {
        return (String) SharedUtils.get(TangSdkApp.getAppContext(), mCustomerName, "");
    }

    public void setSiteId(String siteId) {
        SharedUtils.put(TangSdkApp.getAppContext(), mSiteId, siteId);
    }

    public String getSiteId() {
        return (String) SharedUtils.get(TangSdkApp.getAppContext(), mSiteId, "");
    }

    public int getProductType() {
        return (int) SharedUtils.get(TangSdkApp.getAppContext(), mProductType, 0);
    }

    public void setProductType(int productType) {
        SharedUtils.put(TangSdkApp.getAppContext(), mProductType, productType);
    }

    public int getExpireday() {
        // Expire day and days left both default to 15 and have no setters in this class. They
        // change only through saveUserInfo and are removed by clearUserInfo.
        return (int) SharedUtils.get(TangSdkApp.getAppContext(), mExpireday, 15);
    }

    public int getDaysLeft() {
        return (int) SharedUtils.get(TangSdkApp.getAppContext(), mDaysLeft, 15);
    }

    /**
     * Written by saveUserInfo but not removed by clearUserInfo, so the last join URL is still
     * returned after logout.
     */
    public String getAttendeeJoinUrl() {
        return (String) SharedUtils.get(TangSdkApp.getAppContext(), mAttendeeJoinUrl, "");
    }
}
