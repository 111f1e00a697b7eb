/*
 * Mutable parameter holder for joining a conference: identity and password, display switches,
 * voice-mode choices, invitation hooks and join-origin metadata. Nothing is validated or derived;
 * each setter stores its argument as given and each getter returns it, so null is accepted for
 * every object field. Defaults come from the field initialisers: invite and chat shown, isCallSelf
 * on, the name box hidden, AllowUserChooseVoiceType_Nil and VOIP preferred. The other fields stay
 * null until set, and toString prints every field.
 */
package com.cydelix.sdk;

import com.cydelix.client.bean.JoinConfExtra;

import java.util.HashMap;

/**
 * 入会相关请求参数
 */
public class ConferenceReq {

    /**
     * Leaves every String field null, while the field initialisers still supply the boolean and
     * voice-type defaults.
     */
    public ConferenceReq() {

    }

    /**
     * Sets only userId, name and pcode; conferenceId and the rest stay null until their setters
     * run.
     */
    public ConferenceReq(String userId, String name, String pcode) {
        this.userId = userId;
        this.name = name;
        this.pcode = pcode;
    }

    /**
     * Same as the three-argument form, plus iconUrl.
     */
    public ConferenceReq(String userId, String name, String pcode, String iconUrl) {
        this.userId = userId;
        this.name = name;
        this.pcode = pcode;
        this.iconUrl = iconUrl;
    }

    /**
     * 会议ID
     */
    private String conferenceId;
    /**
     * 入会号码
     */
    private String from;
    /**
     * 入会昵称
     */
    private String name;
    /**
     * 会议密码
     */
    private String pcode;
    /**
     * 会议url地址（helper用)
     */
    private String ucDomain;
    /**
     * 入会id
     */
    private String userId;
    /**
     * 头像链接
     */
    private String iconUrl;
    /**
     * 邮箱地址
     */
    private String email;
    /**
     * 是否显示邀请
     */
    private boolean isShowInvite = true;
    /**
     * 是否显示聊天
     */
    private boolean isShowChat = true;
    /**
     * 是否默认使用前置摄像头开始视频，以及是否开启视频
     */
    private boolean isCallSelf = true;
    /**
     * 是否显示名字编辑框
     */
    private boolean isShowInputName = false;
    /**
     * 音频模式（VOIP或PSTN）是否可切换
     */
    private AllowUserChooseVoiceType allowUserChooseVoiceType = AllowUserChooseVoiceType.AllowUserChooseVoiceType_Nil;
    /**
     * 首选音频模式（VOIP或PSTN）
     */
    private PreferredVoiceType preferredVoiceType = PreferredVoiceType.VOIP;
    /**
     * pstn模式下 返呼音频的手机号
     */
    private String pstnCallNumber;
    /**
     * 定制化邀请人界面
     */
    private IInvitationCall mInvitationCall;

    /**
     * 扩展参数
     */
    private HashMap<String,String> extParam;

    /**
     * 邀请入会时使用
     */
    private TangInterface.InvitationType invitationType;
    //连接类型type
    private JoinConfExtra joinConfExtra;
    //设备信息
    private String deviceInfo;
    //入会来源
    private String joinFrom;
    //(入会来源)连接UUID
    private String joinFromUUID;
    /**
     * 上次链接入会时间
     */
    private String linkJoinTime;

    public String getConferenceId() {
        return conferenceId;
    }

    /**
     * Plain assignment with no check, so a null or empty id is stored as is.
     */
    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public String getUcDomain() {
        return ucDomain;
    }

    public void setUcDomain(String ucDomain) {
        this.ucDomain = ucDomain;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isShowInvite() {
        return isShowInvite;
    }

    /**
     * The field starts as true, so invitations stay shown unless this is called with false.
     */
    public void setShowInvite(boolean showInvite) {
        isShowInvite = showInvite;
    }

    public boolean isShowChat() {
        return isShowChat;
    }

    /**
     * The field starts as true; only a call with false turns chat off.
     */
    public void setShowChat(boolean showChat) {
        isShowChat = showChat;
    }

    /**
     * @hide
     * @deprecated
     *
     */
    @Deprecated
    public boolean isCallSelf() {
        // Still stored and printed by toString even though marked deprecated.
        return isCallSelf;
    }

    /**
     * @hide
     * @deprecated
     *
     */
    @Deprecated
    public void setCallSelf(boolean callSelf) {
        isCallSelf = callSelf;
    }

    /**
     * 设置是否允许用户选择音频模式（VOIP或PSTN）
     *
     * @param allowUserChooseVoiceType AllowUserChooseVoiceType.
     */
    public void setAllowUserChooseVoiceType(AllowUserChooseVoiceType allowUserChooseVoiceType) {
        // Null is accepted and replaces the AllowUserChooseVoiceType_Nil default, so later readers
        // can get null back.
        this.allowUserChooseVoiceType = allowUserChooseVoiceType;
    }

    /**
     * 获取是否允许用户选择音频模式（VOIP或PSTN）
     *
     * @return AllowUserChooseVoiceType.
     */
    public AllowUserChooseVoiceType getAllowUserChooseVoiceType() {
        return this.allowUserChooseVoiceType;
    }

    /**
     * 获取首选音频模式（VOIP或PSTN）
     *
     * @return PreferredVoiceType.
     */
    public PreferredVoiceType getPreferredVoiceType() {
        return preferredVoiceType;
    }

    /**
     * 设置首选音频模式（VOIP或PSTN）
     *
     * @param preferredVoiceType PreferredVoiceType.
     */
    public void setPreferredVoiceType(PreferredVoiceType preferredVoiceType) {
        // Null is accepted here and replaces the VOIP default.
        this.preferredVoiceType = preferredVoiceType;
    }

    /**
     * 获取音频frompstn手机号
     *
     * @return pstnCallNumber
     */
    public String getPstnCallNumber() {
        return pstnCallNumber;
    }

    /**
     * 设置音频frompstn手机号
     *
     * @param pstnCallNumber 调用pstn的手机号
     */
    public void setPstnCallNumber(String pstnCallNumber) {
        // Stored independently of preferredVoiceType; nothing here ties the number to a PSTN
        // choice.
        this.pstnCallNumber = pstnCallNumber;
    }

    /**
     * 获取邮箱地址
     *
     * @return email.
     */
    public String getEmail() {
        return email;
    }

    /**
     * 设置邮箱地址
     *
     * @param email 邮箱.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isShowInputName() {
        return isShowInputName;
    }

    public void setShowInputName(boolean showInputName) {
        // The field starts as false, so the name box stays hidden unless this is called with true.
        isShowInputName = showInputName;
    }

    public IInvitationCall getmInvitationCall() {
        return mInvitationCall;
    }

    public void setmInvitationCall(IInvitationCall mInvitationCall) {
        // The implementation is held by reference for as long as this request object is.
        this.mInvitationCall = mInvitationCall;
    }

    public HashMap<String, String> getExtParam() {
        // Returns the stored map itself, so a caller's changes to it show up in this request and
        // in toString.
        return extParam;
    }

    /**
     * 设置扩展参数，请根据业务需要使用key、value
     *
     * @param extParam map
     */
    public void setExtParam(HashMap<String, String> extParam) {
        // Keeps the caller's map reference instead of a copy; passing null clears it.
        this.extParam = extParam;
    }

    public TangInterface.InvitationType getInvitationType() {
        return invitationType;
    }

    /**
     * 设置邀请类型
     *
     * @param invitationType InvitationType
     */
    public void setInvitationType(TangInterface.InvitationType invitationType) {
        // The field starts as null, so requests not built for an invitation leave it unset.
        this.invitationType = invitationType;
    }

    public JoinConfExtra getJoinConfExtra() {
        return joinConfExtra;
    }

    public void setJoinConfExtra(JoinConfExtra joinConfExtra) {
        // Stored as given; null leaves the connection type unset.
        this.joinConfExtra = joinConfExtra;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setJoinFrom(String joinFrom) {
        // Free-form String; no set of allowed origins is enforced here.
        this.joinFrom = joinFrom;
    }

    public String getJoinFrom() {
        return joinFrom;
    }

    public String getJoinFromUUID() {
        return joinFromUUID;
    }

    public void setJoinFromUUID(String joinFromUUID) {
        // Stored separately from joinFrom; nothing checks that the two are set together.
        this.joinFromUUID = joinFromUUID;
    }

    public String getLinkJoinTime() {
        return linkJoinTime;
    }

    public void setLinkJoinTime(String linkJoinTime) {
        // Kept as a String, so no time format is enforced here.
        this.linkJoinTime = linkJoinTime;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and other fields are printed bare; null
        // values print as null, and the object fields print through their own toString.
        return "ConferenceReq{" +
                "conferenceId='" + conferenceId + '\'' +
                ", from='" + from + '\'' +
                ", name='" + name + '\'' +
                ", pcode='" + pcode + '\'' +
                ", ucDomain='" + ucDomain + '\'' +
                ", userId='" + userId + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", email='" + email + '\'' +
                ", isShowInvite=" + isShowInvite +
                ", isShowChat=" + isShowChat +
                ", isCallSelf=" + isCallSelf +
                ", isShowInputName=" + isShowInputName +
                ", allowUserChooseVoiceType=" + allowUserChooseVoiceType +
                ", preferredVoiceType=" + preferredVoiceType +
                ", pstnCallNumber='" + pstnCallNumber + '\'' +
                ", mInvitationCall=" + mInvitationCall +
                ", extParam=" + extParam +
                ", invitationType=" + invitationType +
                ", joinConfExtra=" + joinConfExtra +
                ", deviceInfo='" + deviceInfo + '\'' +
                ", joinFrom='" + joinFrom + '\'' +
                ", joinFromUUID='" + joinFromUUID + '\'' +
                ", linkJoinTime='" + linkJoinTime + '\'' +
                '}';
    }
}
