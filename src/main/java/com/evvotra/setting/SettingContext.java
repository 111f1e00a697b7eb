/*
 * Holds the app's on/off switches, the language and voice choices, and the service host URLs in
 * shared storage through SharedUtils, behind one eagerly built instance. Each getter fetches the
 * app context from TangSdkApp and reads its key with a default, each setter writes the key
 * straight away, and no value is kept in the object itself. The URL group is written as four
 * separate keys and marked by its own hasSetUrl flag, which only setHasSetUrl raises.
 */
package com.evvotra.setting;

import android.content.Context;

import com.cydelix.TangSdkApp;
import com.cydelix.sdk.AllowUserChooseVoiceType;
import com.cydelix.sdk.PreferredVoiceType;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.evvotra.HostUrl;

public class SettingContext {
    private static SettingContext instance = new SettingContext();

    /**
     * The value of each field is the storage key for that setting, so changing one orphans values
     * saved earlier.
     */
    private String mBall = "ball";
    private String mLogin = "login";
    private String mNet = "net";
    private String mChat = "chat";
    private String mIcon = "icon";
    private String mInvitation = "invitation";
    private String mCustomUI = "customUI";
    private String mAddress = "address";
    private String mFeedback = "feedback";
    private String mLanguage = "language";
    private String mVoiceChose = "voiceChose";
    private String mMeetingType = "meetingType";
    private String mCS = "cs";
    private String mNotification = "notification";

    private SettingContext() {

    }

    public static SettingContext getInstance() {
        return instance;
    }

    public boolean isShowBall() {
        // The boolean cast unboxes the stored value, so the key must hold a Boolean; absent keys
        // read as false here and in the other plain flags.
        return (boolean)SharedUtils.get(TangSdkApp.getAppContext(), mBall, false);
    }

    public void setShowBall(boolean isShowBall) {
        SharedUtils.put(TangSdkApp.getAppContext(), mBall, isShowBall);
    }

    public boolean isLogin() {
        return (boolean)SharedUtils.get(TangSdkApp.getAppContext(), mLogin, false);
    }

    public void setLogin(boolean login) {
        SharedUtils.put(TangSdkApp.getAppContext(), mLogin, login);
    }

    public boolean isNet() {
        return (boolean)SharedUtils.get(TangSdkApp.getAppContext(), mNet, false);
    }

    public void setNet(boolean net) {
        SharedUtils.put(TangSdkApp.getAppContext(), mNet, net);
    }

    public boolean isChat() {
        return (boolean)SharedUtils.get(TangSdkApp.getAppContext(), mChat, false);
    }

    public void setChat(boolean chat) {
        SharedUtils.put(TangSdkApp.getAppContext(), mChat, chat);
    }

    public boolean isIcon() {
        return (boolean)SharedUtils.get(TangSdkApp.getAppContext(), mIcon, false);
    }

    public void setIcon(boolean icon) {
        SharedUtils.put(TangSdkApp.getAppContext(), mIcon, icon);
    }

    public boolean isInvitation() {
        return (boolean)SharedUtils.get(TangSdkApp.getAppContext(), mInvitation, false);
    }

    public void setInvitation(boolean invitation) {
        SharedUtils.put(TangSdkApp.getAppContext(), mInvitation, invitation);
    }

    public boolean isCustomUI() {
        return (boolean)SharedUtils.get(TangSdkApp.getAppContext(), mCustomUI, false);
    }

    public void setCustomUI(boolean invitation) {
        SharedUtils.put(TangSdkApp.getAppContext(), mCustomUI, invitation);
    }
    
    public boolean isAddress() {
        return (boolean)SharedUtils.get(TangSdkApp.getAppContext(), mAddress, false);
    }

    public void setAddress(boolean address) {
        SharedUtils.put(TangSdkApp.getAppContext(), mAddress, address);
    }

    /**
     * 设置是否开启反馈
     */
    public void setFeedback(boolean enabled) {
        SharedUtils.put(TangSdkApp.getAppContext(), mFeedback, enabled);
    }

    public boolean isFeedback() {
        // Unlike the flags above, feedback reads as enabled until something stores false; customer
        // service and notifications share this true default.
        return (boolean)SharedUtils.get(TangSdkApp.getAppContext(), mFeedback, true);
    }

    /**
     * 设置是否开启客服
     */
    public void setCSEnabled(boolean enable) {
        SharedUtils.put(TangSdkApp.getAppContext(), mCS, enable);
    }

    public boolean isCSEnabled() {
        return (boolean)SharedUtils.get(TangSdkApp.getAppContext(), mCS, true);
    }

    /**
     * 设置是否开启消息通知
     */
    public void setNotificationEnabled(boolean enable) {
        SharedUtils.put(TangSdkApp.getAppContext(), mNotification, enable);
    }

    /**
     * Pairs with setNotificationEnabled: both use the notification key, defaulting to true.
     */
    public boolean isNotificationCSEnabled() {
        return (boolean)SharedUtils.get(TangSdkApp.getAppContext(), mNotification, true);
    }

    public int getLanguage(){
        // An unset language reads as 0; the int cast needs an Integer stored under the key.
        return (int)SharedUtils.get(TangSdkApp.getAppContext(), mLanguage, 0);
    }

    public void setLanguage(int language) {
        SharedUtils.put(TangSdkApp.getAppContext(), mLanguage, language);
    }

    /**
     * 获取设置语音选择的值
     */
    public int getVoiceChose(){
        // With nothing stored, returns the numeric value of AllowUserChooseVoiceType_Nil, so
        // callers receive the enum's int form, not the enum itself.
        return (int)SharedUtils.get(TangSdkApp.getAppContext(), mVoiceChose, AllowUserChooseVoiceType.AllowUserChooseVoiceType_Nil.getValue());
    }
    
    /**
     * 设置语音选择的值
     */
    public void setVoiceChose(int voiceChose) {
        SharedUtils.put(TangSdkApp.getAppContext(), mVoiceChose, voiceChose);
    }

    /**
     * 获取设置会议语音的类型
     */
    public int getMeetingType(){
        // Defaults to the int value of PreferredVoiceType.VOIP when no meeting type has been
        // saved; setMeetingType must be given the same int form.
        return (int) SharedUtils.get(TangSdkApp.getAppContext(), mMeetingType, PreferredVoiceType.VOIP.getValue());
    }

    /**
     * 设置会议语音的类型
     */
    public void setMeetingType(int meetingType){
        SharedUtils.put(TangSdkApp.getAppContext(), mMeetingType, meetingType);
    }

    /**
     * Copies the four URLs out of the given HostUrl into separate keys; a null argument fails on
     * the first getter, and hasSetUrl is left untouched, so callers relying on it must also call
     * setHasSetUrl.
     */
    public void setHostUrls(HostUrl hostUrls) {
        Context context = TangSdkApp.getAppContext();
        SharedUtils.put(context, "uniformUrl", hostUrls.getUniformUrl());
        SharedUtils.put(context, "meetServiceUrl", hostUrls.getMeetServiceUrl());
        SharedUtils.put(context, "qsUrl", hostUrls.getQsUrl());
        SharedUtils.put(context, "meetnowUrl", hostUrls.getMeetnowUrl());
    }

    public HostUrl getHostUrls() {
        // A fresh HostUrl is built on every call, so changing it does not alter storage; any URL
        // never written comes back as the empty string.
        HostUrl hostUrl = new HostUrl();

        Context context = TangSdkApp.getAppContext();
        hostUrl.setUniformUrl((String)SharedUtils.get(context, "uniformUrl", ""));
        hostUrl.setMeetServiceUrl((String)SharedUtils.get(context, "meetServiceUrl", ""));
        hostUrl.setQsUrl((String)SharedUtils.get(context, "qsUrl", ""));
        hostUrl.setMeetnowUrl((String)SharedUtils.get(context, "meetnowUrl", ""));

        return hostUrl;
    }

    public void setHasSetUrl() {
        // Only ever stores true; nothing in this class resets the flag to false.
        SharedUtils.put(TangSdkApp.getAppContext(), "hasSetUrl", true);
    }

    public boolean hasSetUrl() {
        return (boolean)SharedUtils.get(TangSdkApp.getAppContext(), "hasSetUrl", false);
    }
    
}
