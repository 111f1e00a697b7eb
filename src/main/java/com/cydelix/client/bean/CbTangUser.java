/*
 * Models one conference participant for the Android client. makeUser copies an IGNetTangUser's
 * fields and named properties into this serializable bean. The nested classes decode the raw codes
 * the bean holds: audio status values, client types, role bit flags and a semicolon-separated list
 * of customized role codes. Predicates such as isAudioMute, isRoleMaster and allowChat combine
 * these fields, and some of them also consult the app-wide command line through TangSdkApp. UI
 * state such as videoState, sync, online, message and sort letters sits beside the SDK data and is
 * changed only through setters. setShowVideo and setSync also overwrite videoState.
 */
package com.cydelix.client.bean;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cydelix.TangSdkApp;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.tang.gnettangsdk.IGNetTangUser;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CbTangUser implements Serializable {

    public static class AudioStatus {
        public static final int none = 0;
        public static final int voipOpen = 1;           //语音开
        public static final int voipSelfMute = 2;       //语音关_本人
        public static final int voipMasterMute = 3;     //语音关_主持人
        public static final int phoneOpen = 4;          //电话开
        public static final int phoneSelfMute = 5;      //电话关_本人
        public static final int phoneMasterMute = 6;    //电话关_主持人
        public static final int pstnCalling = 7;        //外呼

        /**
         * Muted means codes 2, 3, 5 and 6. The open codes 1 and 4, none (0) and pstnCalling (7)
         * all give false.
         */
        public static boolean isAudioMute(long audioStatus) {
            return AudioStatus.voipSelfMute == audioStatus || AudioStatus.voipMasterMute == audioStatus
                    || AudioStatus.phoneSelfMute == audioStatus || AudioStatus.phoneMasterMute == audioStatus;
        }

        public static boolean isAudioVoip(long audioStatus) {
            return voipOpen == audioStatus || voipSelfMute == audioStatus || voipMasterMute == audioStatus;
        }

        public static boolean isAudioPstn(long audioStatus) {
            return phoneOpen == audioStatus || phoneSelfMute == audioStatus || phoneMasterMute == audioStatus;
        }

        /**
         * Covers the inclusive range 1 to 6, so the muted codes count as well. none (0) and
         * pstnCalling (7) fall outside the range.
         */
        public static boolean isAudioOpen(long audioStatus) {
            return audioStatus <= phoneMasterMute && audioStatus >= voipOpen;
        }

        public static boolean isAudioMuteByHost(long audioStatus) {
            return voipMasterMute == audioStatus || phoneMasterMute == audioStatus;
        }

        /**
         * 由关闭变开
         */
        public static boolean isAudioChangeToOpen(long lOldAudioStatus, long lNewAudioStatus) {
            if (lOldAudioStatus == lNewAudioStatus) {
                return false;
            }
            if (AudioStatus.none == lNewAudioStatus) {
                return false;
            }
            if (AudioStatus.none == lOldAudioStatus) {
                return true;
            }
            return !(AudioStatus.isAudioVoip(lOldAudioStatus)
                    && AudioStatus.isAudioVoip(lNewAudioStatus))
                    && !(AudioStatus.isAudioPstn(lOldAudioStatus)
                    && AudioStatus.isAudioPstn(lNewAudioStatus));
        }

        /**
         * 由打开变关闭
         */
        public static boolean isAudioChangeToClose(long lOldAudioStatus, long lNewAudioStatus) {
            if (lOldAudioStatus == lNewAudioStatus) {
                return false;
            }
            if (AudioStatus.none == lNewAudioStatus) {
                return true;
            }
            return false;
        }

        /**
         * True only when an update leaves the status at none, for example 0 to 0.
         */
        public static boolean isAudioOpenFailed(long lOldAudioStatus, long lNewAudioStatus) {
            if (lOldAudioStatus == lNewAudioStatus && AudioStatus.none == lNewAudioStatus) {
                return true;
            }
            return false;
        }

    }

    public static class IsSpeaking {
        public static final int none = 0;
        public static final int speaking = 1;

        /**
         * Reads the user's "isSpeaking" property, and only the value 1 counts as speaking.
         */
        public static boolean isSpeaking(IGNetTangUser user) {
            long val = user.getProperty("isSpeaking").getUintVal();
            return 1 == val;
        }
    }

    public static class UserType {
        public static final int net = 0;        //网络用户
        public static final int phone = 1;      //电话用户
    }

    /**
     * Here phone is 6, which is not the same code as UserType.phone (1). The two classes classify
     * different fields: clientType and userType.
     */
    public static class ClientType {
        public static final int none = 0;
        public static final int pc = 2;
        public static final int phone = 6;
        public static final int hardware = 13;
        public static final int box = 14;

        public static boolean isPc(long clientType) {
            return pc == clientType;
        }

        public static boolean isBox(long clientType) {
            return box == clientType;
        }

        public static boolean isPhone(long clientType) {
            return phone == clientType;
        }
    }

    public static class VideoShareStatus {
        public final static int close = 0;
        public final static int open = 1;

    }

    /**
     * Bit flags combined in one long. For example, roles = 5 (binary 101) is common and master but
     * not speaker.
     */
    public static class Role {
        public static final int ROLE_COMMON = 1 << 0;
        public static final int ROLE_SPEAKER = 1 << 1;
        public static final int ROLE_MASTER = 1 << 2;

        public static boolean isCommon(long roles) {
            return (roles & ROLE_COMMON) > 0;
        }

        public static boolean isMaster(long roles) {
            return (roles & ROLE_MASTER) > 0;
        }

        public static boolean isSpeaker(long roles) {
            return (roles & ROLE_SPEAKER) > 0;
        }

    }

    public enum PropertyChangeType {
        none,
        chgAudioStatus,
        chgCorridor,
        chgEmail,
        chgIsSpeaking,
        chgMobile,
        chgPhoneNum,
        chgUserName,
        chgUserRoles,
        chgUserType,
        chgVideoShareStatus,
        chgClientType,
        chgCmsUserId, /*cms用户id*/
        chgImagePath,
        chgDepartment,
        chgJobTitle,
        chgUserCustomizedRoles,
    }

    private long userId;
    private String userName;
    private String email;
    private String mobile;
    private String phoneNumber;
    private long userType;
    private long audioStatus;
    private long roles;
    private long isSpeaking;
    private int videoShareStatus;
    private long umsUserId;
    private String jobTitle;
    private String department;
    private long clientType = 0;
    private String imagePath;
    /**
     * Semicolon-separated UserCustomizedRole codes, such as "4;7;8". hasRole and allowChat split
     * this string again on every call.
     */
    private String userCustomizedRoles;

    private boolean isOnline;
    private boolean isNewMessage;
    private boolean showVideo;


    private String sortType;//排序字母
    private String letters;

    private boolean isSync = false;
    /**
     * Starts at OFF. makeUser, setShowVideo and setSync overwrite it.
     */
    private VideoState videoState = VideoState.OFF;

    // 电话会议属性
    private String callResult = "";
    private boolean calling = true;

    private PropertyChangeType propertyChangeType;

    private int index = 0;

    private int group;

    private CustomStr customStr;

    private boolean isCorridor;

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * A null user yields a bean that keeps its defaults: audioStatus none (0), clientType none,
     * videoState OFF and calling true.
     */
    public static CbTangUser makeUser(IGNetTangUser user, int index) {
        CbTangUser userBean = new CbTangUser();
        if (user != null) {
            userBean.userId = user.getUserID();
            userBean.audioStatus = user.getAudioStatus();
            userBean.email = user.getEmail();
            userBean.mobile = user.getMobile();
            userBean.phoneNumber = user.getPhoneNumber();
            userBean.userType = user.getUserType();
            userBean.roles = user.getRoles();
            userBean.isSpeaking = user.getProperty("isSpeaking").getUintVal();
            userBean.videoShareStatus = user.getProperty("videoShareStatus").getIntVal();
            // If the property is absent, clientType falls back to ClientType.none and imagePath to
            // a single space.
            userBean.clientType = user.getProperty("clientType") != null ? user.getProperty("clientType").getUintVal() : ClientType.none;
            userBean.umsUserId = user.getProperty("umsUserID").getUintVal();
            userBean.imagePath = user.getProperty("imagePath") == null ? " " : user.getProperty("imagePath").getPUtf8Val();
            userBean.department = user.getProperty("department").getPUtf8Val();
            userBean.jobTitle = user.getProperty("jobTitle").getPUtf8Val();
            userBean.index = index;
            userBean.userCustomizedRoles = user.getProperty("userCustomizedRoles").getPUtf8Val();

            // Hardware clients always take the localized resource name and have their custom
            // string parsed into CustomStr. Otherwise a null SDK name is replaced by the phone
            // number only for phone users (type 1); for other users userName stays null, and
            // getUserName turns that into "". A non-null name is trimmed.
            if (userBean.getClientType() == ClientType.hardware) {
                userBean.userName = TangSdkApp.getAppContext().getString(R.string.gnet_hardware_video);
                String customStr = user.getCustomStr();

                LogUtil.i("LEOO", "custom ->" + customStr);

                userBean.setCustomStr(CustomStr.getCustomStr(customStr));
            } else if (user.getUserName() == null) {
                if (user.getUserType() == CbTangUser.UserType.phone) {
                    userBean.userName = user.getPhoneNumber();
                }
            } else {
                userBean.userName = user.getUserName().trim();
            }
            // A user who is already sharing video starts as HIDE rather than OFF.
            userBean.videoState = userBean.isVideoShare() ? VideoState.HIDE : VideoState.OFF;

            // Corridor is set only when the property value is exactly 10.
            userBean.isCorridor = user.getProperty("isCorridor").getUintVal() == 10;
        }
        return userBean;
    }

    /**
     * Phone audio counts as muted while the user is in the corridor, even in phoneOpen (4). Voip
     * audio is not affected by the corridor flag.
     */
    public boolean isAudioMute() {
        return AudioStatus.isAudioMute(audioStatus)
                || (AudioStatus.isAudioPstn(audioStatus) && isCorridor);
    }

    public boolean isAudioVoip() {
        return AudioStatus.isAudioVoip(audioStatus);
    }

    public boolean isAudioPstn() {
        return AudioStatus.isAudioPstn(audioStatus);
    }

    public boolean isAudioOpen() {
        return AudioStatus.isAudioOpen(audioStatus);
    }

    /**
     * The same corridor rule applies here, so a phone user in the corridor is reported as muted by
     * the host.
     */
    public boolean isAudioMuteByHost() {
        return AudioStatus.isAudioMuteByHost(audioStatus)
                || (AudioStatus.isAudioPstn(audioStatus) && isCorridor);
    }

    public boolean isRoleCommon() {
        return Role.isCommon(roles);
    }

    public boolean isRoleMaster() {
        return Role.isMaster(roles);
    }

    public boolean isRoleMainSpeaker() {
        return Role.isSpeaker(roles);
    }

    /**
     * Compares the decimal text of umsUserId with the command line's value. TextUtils.equals gives
     * false when the command-line value is null.
     */
    public boolean multiterminalHost() {
        return TextUtils.equals(getUmsUserId() + "", TangSdkApp.getmCmdLine().getUmsUserId());
    }

    public boolean isSpeaking() {
        return IsSpeaking.speaking == isSpeaking;
    }

    public void setIsSpeaking(boolean isSpeaking) {
        this.isSpeaking = isSpeaking ? IsSpeaking.speaking : IsSpeaking.none;
    }

    public boolean isPhoneUser() {
        return userType == UserType.phone;
    }

    public boolean isNetUser() {
        return userType == UserType.net;
    }

    public String getCallResult() {
        return callResult;
    }

    public void setCallResult(String callResult) {
        this.callResult = callResult;
    }

    public boolean isCalling() {
        return calling;
    }

    public void setCalling(boolean calling) {
        this.calling = calling;
    }

    /**
     * Only a videoShareStatus of exactly 1 counts as sharing.
     */
    public boolean isVideoShare() {
        return 1 == videoShareStatus;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Never returns null; a missing name becomes "".
     */
    @NonNull
    public String getUserName() {
        return userName == null ? "" : userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getUserType() {
        return userType;
    }

    public void setUserType(long userType) {
        this.userType = userType;
    }

    public long getClientType() {
        return clientType;
    }

    public void setClientType(long clientType) {
        this.clientType = clientType;
    }

    public PropertyChangeType getPropertyChangeType() {
        return propertyChangeType;
    }

    public long getRoles() {
        return roles;
    }

    public void setRoles(long role) {
        this.roles = role;
    }

    public long getAudioStatus() {
        return audioStatus;
    }

    public boolean isShowVideo() {
        return showVideo;
    }

    public long getUmsUserId() {
        return umsUserId;
    }

    public void setUmsUserId(long cmsUserId) {
        this.umsUserId = cmsUserId;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * true sets SHOW and false sets HIDE, never OFF. Either way any SYNC or MONITOR state is
     * replaced.
     */
    public void setShowVideo(boolean showVideo) {
        this.showVideo = showVideo;
        videoState = showVideo ? VideoState.SHOW : VideoState.HIDE;
    }

    public void setVideoShareStatus(int videoShareStatus) {
        this.videoShareStatus = videoShareStatus;
    }

    public void setAudioStatus(long audioStatus) {
        this.audioStatus = audioStatus;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public boolean isNewMessage() {
        return isNewMessage;
    }

    public void setIsNewMessage(boolean isNewMessage) {
        this.isNewMessage = isNewMessage;
    }

    public boolean isBox() {
        return ClientType.box == clientType;
    }

    public boolean isMobile() {
        return ClientType.phone == clientType;
    }

    public boolean isPC() {
        return ClientType.pc == clientType;
    }

    public boolean isPhone() {
        return ClientType.phone == clientType;
    }

    public String getSortType() {
        return sortType;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    public boolean isSync() {
        return isSync;
    }

    /**
     * Unlike setShowVideo, turning sync off resets videoState to OFF rather than HIDE.
     */
    public void setSync(boolean sync) {
        isSync = sync;
        videoState = sync ? VideoState.SYNC : VideoState.OFF;
    }

    public VideoState getVideoState() {
        return videoState;
    }

    public void setVideoState(VideoState videoState) {
        this.videoState = videoState;
    }

    public String getUserCustomizedRoles() {
        return userCustomizedRoles;
    }

    public void setPropertyChangeType(PropertyChangeType propertyChangeType) {
        this.propertyChangeType = propertyChangeType;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    /**
     * Implements Serializable because CbTangUser is Serializable and holds one of these as a
     * field.
     */
    public static class CustomStr implements Serializable {
        public String mcuConfid;
        public String superior;

        /**
         * Returns null for an empty string, for "0" or for invalid JSON. Missing keys become ""
         * through optString. For example, {"mcu-confid":"a"} gives mcuConfid "a" and superior "",
         * which makes isMcuRoom true for a hardware user.
         */
        public static CbTangUser.CustomStr getCustomStr(String customStr) {
            CbTangUser.CustomStr custom;
            if (TextUtils.isEmpty(customStr) || "0".equals(customStr)) {
                custom = null;
            } else {
                custom = new CbTangUser.CustomStr();
                try {
                    JSONObject jsonObject = new JSONObject(customStr);
                    custom.mcuConfid = jsonObject.optString("mcu-confid");
                    custom.superior = jsonObject.optString("superior");
                } catch (JSONException ex) {
                    custom = null;
                }
            }
            return custom;
        }
    }

    public CbTangUser.CustomStr getCustomStr() {
        return customStr;
    }

    public void setCustomStr(CbTangUser.CustomStr customStr) {
        this.customStr = customStr;
    }

    public boolean isMcu() {
        return getClientType() == ClientType.hardware;
    }

    /**
     * Both MCU predicates need the hardware client type and a parsed CustomStr. An empty superior
     * marks a room and a non-empty one marks equipment. A hardware user with no CustomStr is
     * neither.
     */
    public boolean isMcuRoom() {
        CustomStr str = getCustomStr();
        return isMcu() && str != null && TextUtils.isEmpty(str.superior);
    }

    public boolean isMcuEquipment() {
        CustomStr str = getCustomStr();
        return isMcu() && str != null && !TextUtils.isEmpty(str.superior);
    }

    public boolean isCorridor() {
        return isCorridor;
    }

    public void setCorridor(boolean corridor) {
        isCorridor = corridor;
    }

    public boolean hasHandupRole() {
        return hasRole(UserCustomizedRole.ROLE_HANDUP);
    }

    public boolean hasSpeakRole() {
        return hasRole(UserCustomizedRole.ROLE_HANDUP_SPEAK);
    }

    public boolean isManualMonitor() {
        return hasRole(UserCustomizedRole.ROLE_MANUAL_MONITOR);
    }

    /**
     * Ignores this user's own roles and reads the app-wide allowUserUnmute setting; only the exact
     * string "1" grants the role.
     */
    public boolean hasUnmuteRole() {
        String allowUserUnmute = TangSdkApp.getmCmdLine().getAllowUserUnmute();
        return TextUtils.equals("1", allowUserUnmute);
    }

    /**
     * Granted by either the host code "4" or the share-video code "14".
     */
    public boolean hasShareVideoRole() {
        return hasRole(UserCustomizedRole.ROLE_HOST)
                || hasRole(UserCustomizedRole.ROLE_ENABLE_SHARE_VIDEO);
    }

    public boolean hasChatRole() {
        return hasRole(UserCustomizedRole.ROLE_ENABLE_CHAT);
    }

    /**
     * && binds tighter than ||, so a master always gets true. Anyone else needs a command line
     * that is not in max mode and also code "8".
     */
    public boolean hasShowUserListRole() {
        return isRoleMaster()
                || !TangSdkApp.getmCmdLine().isMax()
                && hasRole(UserCustomizedRole.ROLE_ENABLE_VIEW_USER_LIST);
    }

    public boolean hasTurnPageRole() {
        return hasRole(UserCustomizedRole.ROLE_ENABLE_TURN_PAGE);
    }

    public boolean hasShowTips() {
        return hasRole(UserCustomizedRole.ROLE_SHOW_TIPS);
    }

    /**
     * A master gets true, and so does a non-master in their own conference. Otherwise max mode
     * gives false, and outside max mode the result is true only if the list holds "7". Unlike
     * hasChatRole, this method considers master status and conference ownership.
     */
    public boolean allowChat(){
        boolean allowed = true;

        if(!isRoleMaster()){
            boolean isMyMeeting = TangSdkApp.getmCmdLine().isMyConf();
            if(!isMyMeeting){
                if(TangSdkApp.getmCmdLine().isMax()){
                    allowed = false;
                }else{
                    if(TextUtils.isEmpty(userCustomizedRoles)){
                        allowed = false;
                    }else{
                        String[] roles = userCustomizedRoles.split(";");
                        int length = roles.length;

                        if(length > 0){
                            for(String value : roles){
                                if(TextUtils.equals(value, UserCustomizedRole.ROLE_ENABLE_CHAT)){
                                    return allowed;
                                }
                            }
                        }
                        //上面遍历没有找到,则设置为false
                        allowed = false;
                    }
                }
            }
        }

        return allowed;
    }

    /**
     * Splits on ';' and needs an exact match for an element. Whitespace is not trimmed, so "4; 7"
     * does not match "7". A null or empty list gives false. The scan runs from the end, but
     * element order does not change the result.
     */
    private boolean hasRole(String _role) {
        boolean has = false;
        if (!TextUtils.isEmpty(userCustomizedRoles)) {
            String[] roles = userCustomizedRoles.split(";");

            int length = roles.length;
            if (length > 0) {
                for (int i = length - 1; i >= 0; --i) {
                    if (TextUtils.equals(roles[i], _role)) {
                        has = true;
                        break;
                    }
                }
            }
        }
        return has;
    }
}
