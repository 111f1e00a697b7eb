/*
 * Fills one shared settings object from a command-line string made of /key:value pairs, and
 * answers feature and audio questions from the stored values. parseToMap splits the string into a
 * key-to-value map. parse then copies those values onto the instance held by TangSdkApp, supplying
 * defaults for absent keys and applying overrides from a JSON customize value and from the
 * ConferenceReq. Order matters inside parse: the call and identity fields must be set before
 * updateAllowUserVoiceType computes the derived voice type, and isShowTrailApply,
 * checkAudioSelectType, isShowVoip, isShowPstn and isCallIn all read that derived value.
 */
package com.cydelix.tangmeeting.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.cydelix.TangSdkApp;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.reference.util.StringUtils;
import com.cydelix.sdk.AllowUserChooseVoiceType;
import com.cydelix.sdk.ConferenceReq;
import com.cydelix.tangmeeting.state.LoginContext;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CmdlineBean {

    /**
     * Builds the map with a lazy regex that ends each value where the next /key: begins or at the
     * end of the input, so a value may itself contain colons. For example, /cid:12/us:host:80
     * gives cid=12 and us=host:80. When a key appears twice, the later value replaces the earlier
     * one. cmdString must be non-null, because replaceAll is called on it directly.
     */
    static Map<String, String> parseToMap(String cmdString) {
        Map<String, String> map = new HashMap<>();
        // The lookahead is not consumed, so the next /key: stays in the input for the following
        // find(). Group 2 may be empty: /a:/b:1 gives a="" and b="1".
        String regex = "/([_\\w]+):(.*?)(?=(/([_\\w]+):)|$)";
        // Every double quote is removed before matching, so /user_id:"abc" and /user_id:abc give
        // the same value.
        String strCmdline = cmdString.replaceAll("\"", "");
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(strCmdline);
        while (m.find()) {
            String key = m.group(1);
            String value = m.group(2);
            // put() only runs for a non-blank key. HashMap has no ordering, so the map keeps none
            // of the order the pairs had in the string.
            if (StringUtils.isNotBlank(key)) {
                map.put(key, value);
            }
        }
        return map;
    }

    /**
     * Writes onto the shared TangSdkApp instance rather than a new object and returns that same
     * instance, so every holder of it sees the new values. If no pair matches, nothing is written
     * and the previous values remain. Keys read with a plain map.get become null when absent.
     */
    public static CmdlineBean parse(String cmdString, ConferenceReq req) {
        Map<String, String> map = parseToMap(cmdString);
        // The instance is not reset first, so any field that the branch below does not set keeps
        // its value from an earlier parse.
        CmdlineBean cmdLine = TangSdkApp.getmCmdLine();
        if (map != null && map.size() > 0) {
            cmdLine.setCid(map.get("cid"));
            cmdLine.setHuid(map.get("huid"));
            cmdLine.setPuid(map.get("puid"));
            cmdLine.setUserId(map.get("user_id"));
            cmdLine.setUmsUserId(map.get("ums_user_id"));
            cmdLine.setRunMode(map.get("run_mode"));
            cmdLine.setConfId(map.get("conf_id"));
            cmdLine.setAppId(map.get("app"));
            cmdLine.setSiteId(map.get("site"));
            cmdLine.setSkinId(map.get("skin"));
            cmdLine.setUpdateServer(map.get("us"));
            cmdLine.setUpdatePort(map.get("up"));
            cmdLine.setDomain(map.get("dm"));
            cmdLine.setHostStatus(map.get("hs"));
            // TextUtils.equals treats two nulls as equal, so when both huid and puid are absent
            // the instance is marked as host.
            cmdLine.setHost(TextUtils.equals(map.get("huid"), map.get("puid")));
            // isMax is true only for the exact value "1". Any other value, or a missing key, gives
            // false.
            cmdLine.setMax(TextUtils.equals("1", map.get("isMax")));
            cmdLine.setAudioPriority(map.get("ap"));
            cmdLine.setAllowUserVoice(map.get("auv"));
            cmdLine.setPinCode(map.get("pinCode"));
            cmdLine.setVideoMode(map.get("vm"));
            cmdLine.setAllowPV(TextUtils.equals("1", map.get("aav")));
            cmdLine.setPid(map.get("pid"));
            cmdLine.setFromTry(map.get("fromTry"));
            cmdLine.setRoleList(map.get("aal"));
            cmdLine.setAllowUserUnmute(map.get("aaum"));
            // The cm, swb and feedback flags use the opposite rule: they are off only for "0" and
            // on for any other value, including a missing key.
            cmdLine.setShowMarking(!TextUtils.equals("0", map.get("cm")));
            cmdLine.setSharedWhiteboard(!TextUtils.equals("0", map.get("swb")));
            cmdLine.setFeedback(!TextUtils.equals("0", map.get("feedback")));
            cmdLine.setDeployment(map.get("dpm"));
            // Attendee call, host call and bind call are on unless the value is exactly "0". HD
            // video works the other way and needs exactly "1".
            if (StringUtils.equals(map.get("aac"), "0")) {
                cmdLine.setAllowAttendeeCall(false);
            } else {
                cmdLine.setAllowAttendeeCall(true);
            }

            if (StringUtils.equals(map.get("ahc"), "0")) {
                cmdLine.setAllowHostCall(false);
            } else {
                cmdLine.setAllowHostCall(true);
            }

            if (StringUtils.equals(map.get("bpc"), "0")) {
                cmdLine.setBindPstnConf(false);
            } else {
                cmdLine.setBindPstnConf(true);
            }

            if (StringUtils.equals(map.get("hd"), "1")) {
                cmdLine.setSupportHDVideo(true);
            } else {
                cmdLine.setSupportHDVideo(false);
            }

            // Normalizes the code to a leading plus sign: "0044" becomes "+44", "81" becomes "+81"
            // and "+1" is kept. A missing or empty value falls back to "+86".
            String callCountryCode = map.get("callCountryCode");
            if (callCountryCode != null && !StringUtils.isEmpty(callCountryCode)) {
                if (callCountryCode.startsWith("00")) {
                    callCountryCode = "+" + callCountryCode.substring(2);
                } else if (!callCountryCode.startsWith("+")) {
                    callCountryCode = "+" + callCountryCode;
                }
                cmdLine.setCallCountryCode(callCountryCode);
            } else {
                cmdLine.setCallCountryCode("+86");
            }

            // Reset to false first so a value left from an earlier parse cannot survive when svc
            // is absent or has no match.
            cmdLine.setDocServiceAvailable(false);
            String svc = map.get("svc");
            if (StringUtils.isNotBlank(svc)) {
                // svc is split on the pipe character. Blank items are skipped, and the loop stops
                // at the first item that contains the substring "776". For example, "12|1776|3"
                // turns the flag on, because "1776" contains it.
                String[] serviceAvailableConfigArrary = StringUtils.split(svc, "|");
                if (serviceAvailableConfigArrary != null && serviceAvailableConfigArrary.length > 0) {
                    for (int i = 0; i < serviceAvailableConfigArrary.length; i++) {
                        String item = serviceAvailableConfigArrary[i];
                        if (!StringUtils.isNotBlank(item)) {
                            continue;
                        }
                        if (StringUtils.contains(item, "776")) {
                            cmdLine.setDocServiceAvailable(true);
                            break;
                        }
                    }
                }
            }
            // The value goes through LoginContext, so the stored string is whatever LoginContext
            // hands back, not necessarily the raw parameter.
            cmdLine.setConfscalePSTN(map.get("confscalePSTN"));
            // Must run after user_id, ums_user_id, puid, auv, aac and ahc are set, because it
            // reads allowUserVoice, isMyConf() and both call flags to choose the voice type.
            cmdLine.updateAllowUserVoiceType();


            //设置默认值为true
            cmdLine.setQQInvite(true);
            cmdLine.setWechatInvite(true);
            cmdLine.setAvatarStyle(true);
            cmdLine.setPanelStyle(true);
            cmdLine.setEndConfRemider(true);
            // isShowTrailApply reads the voice type computed just above, so it must stay after
            // updateAllowUserVoiceType. Otherwise, contacts are shown only when host call is
            // allowed.
            if (cmdLine.isShowTrailApply()) {
                cmdLine.setShowContactsInConf(true);
            } else {
                cmdLine.setShowContactsInConf(cmdLine.isAllowHostCall());
            }
            // The customize value is JSON. Each field present in it overrides the defaults set
            // just above. A missing or empty string gives null and skips the block, while
            // malformed JSON makes Gson throw out of parse.
            String customizeStr = map.get("customize");
            Customize customizeObj = Customize.toJson(customizeStr);
            if (customizeObj != null) {
                if (customizeObj.getAvatarStyle() != null) {
                    // avatarStyle is inverted compared with the other customize fields: 0 gives
                    // true and any other number gives false. The remaining fields give true for
                    // any non-zero value.
                    cmdLine.setAvatarStyle(customizeObj.getAvatarStyle() == 0);
                }

                if (customizeObj.getEndConfRemider() != null) {
                    cmdLine.setEndConfRemider(customizeObj.getEndConfRemider() != 0);
                }

                if (customizeObj.getShowContactsInConf() != null) {
                    cmdLine.setShowContactsInConf(customizeObj.getShowContactsInConf() != 0);
                }

                if (customizeObj.getQQInvite() != null) {
                    cmdLine.setQQInvite(customizeObj.getQQInvite() != 0);
                }

                if (customizeObj.getWechatInvite() != null) {
                    cmdLine.setWechatInvite(customizeObj.getWechatInvite() != 0);
                }

                if (customizeObj.getPanelStyle() != null) {
                    cmdLine.setPanelStyle(customizeObj.getPanelStyle() != 0);
                }
            }

            // 如果SDK设置关闭了邀请功能，主持人呼叫也随之关闭
            if (cmdLine.isAllowHostCall()) {
                // If host call was already false it stays false; if it was true it takes
                // req.isShowInvite(), so in effect the two are combined with AND. The voice type
                // was computed earlier from the unmodified flag and is not recalculated here.
                cmdLine.setAllowHostCall(req.isShowInvite());
            }

            // Chat visibility comes only from the request, whatever the command line says.
            cmdLine.setShowChat(req.isShowChat());
            // Each feature switch in this group defaults to true when its key is missing. When the
            // key is present, only "1" turns it on, so "0", "" or "yes" all turn it off.
            cmdLine.setVideo(map.containsKey("video") ? TextUtils.equals("1", map.get("video")) : true);
            cmdLine.setMonitor(map.containsKey("monitor") ? TextUtils.equals("1", map.get("monitor")) : true);
            cmdLine.setRaiseHand(map.containsKey("raiseHand") ? TextUtils.equals("1", map.get("raiseHand")) : true);
            cmdLine.setRollCall(map.containsKey("rollCall") ? TextUtils.equals("1", map.get("rollCall")) : true);
            cmdLine.setAudioRec(map.containsKey("audioRec") ? TextUtils.equals("1", map.get("audioRec")) : true);
            cmdLine.setLock(map.containsKey("lock") ? TextUtils.equals("1", map.get("lock")) : true);
            cmdLine.setChat(map.containsKey("chat") ? TextUtils.equals("1", map.get("chat")) : true);
            cmdLine.setTranslate(map.containsKey("translate") ? TextUtils.equals("1", map.get("translate")) : true);
            cmdLine.setShareDesktop(map.containsKey("shareDesktop") ? TextUtils.equals("1", map.get("shareDesktop")) : true);
            cmdLine.setShareDoc(map.containsKey("shareDoc") ? TextUtils.equals("1", map.get("shareDoc")) : true);
            cmdLine.setSharePhoneDesktop(map.containsKey("sharePhoneDesktop") ? TextUtils.equals("1", map.get("sharePhoneDesktop")) : true);
            cmdLine.setMovie(map.containsKey("movie") ? TextUtils.equals("1", map.get("movie")) : true);
            cmdLine.setSync(map.containsKey("sync") ? TextUtils.equals("1", map.get("sync")) : true);
            cmdLine.setShowSpeaker(map.containsKey("showSpeaker") ? TextUtils.equals("1", map.get("showSpeaker")) : true);
            // Integer keys fall back to a default when missing, here 500. A present but
            // non-numeric or empty value makes Integer.parseInt throw NumberFormatException out of
            // parse, and the fields already written stay changed on the shared instance.
            cmdLine.setScaleThreshold(map.containsKey("scaleThreshold") ? Integer.parseInt(map.get("scaleThreshold")) : 500);
            cmdLine.setBusinessModel(map.containsKey("businessModel") ? Integer.parseInt(map.get("businessModel")) : 1);
            cmdLine.setAccountSurvey(map.containsKey("accountSurvey") ? TextUtils.equals("1", map.get("accountSurvey")) : true);
            cmdLine.setConferencePartySurvey(map.containsKey("conferencePartySurvey") ? TextUtils.equals("1", map.get("conferencePartySurvey")) : true);
            // String keys default to an empty string instead of null here, unlike the plain
            // map.get setters above.
            cmdLine.setFromProduct(map.containsKey("fromProduct") ? map.get("fromProduct") : "");
            cmdLine.setDocShareServerUrl(map.containsKey("docShareServerUrl") ? map.get("docShareServerUrl") : "");
            // Hides the code only when meetingAllowExternal is exactly "0". A missing key leaves
            // it shown.
            cmdLine.setHidePCode(map.containsKey("meetingAllowExternal") ? TextUtils.equals("0", map.get("meetingAllowExternal")) : false);
            cmdLine.setAfterConferenceMarketing(map.containsKey("afterConferenceMarketing") ? TextUtils.equals("1", map.get("afterConferenceMarketing")) : false);
            cmdLine.setAfterConferenceMarketingMaxNumber(map.containsKey("afterConferenceMarketingMaxNumber") ? Integer.parseInt(map.get("afterConferenceMarketingMaxNumber")) : 3);
            cmdLine.setAfterConferenceMarketingUrl(map.containsKey("afterConferenceMarketingUrl") ? map.get("afterConferenceMarketingUrl") : "");
            // The key is read as hasTimebook with a lower-case b, so a pair written as
            // /hasTimeBook:1 would not match it.
            cmdLine.setHasTimeBook(map.containsKey("hasTimebook") ? TextUtils.equals("1", map.get("hasTimebook")) : false);
            cmdLine.setWaterMark(map.containsKey("watermark") ? TextUtils.equals("1", map.get("watermark")) : false);
            cmdLine.setVideoControl(map.containsKey("videoControl") ? Integer.parseInt(map.get("videoControl")) : 2);
            cmdLine.setVideoStandardSet(map.containsKey("videoStandardSet") ? Integer.parseInt(map.get("videoStandardSet")) : 1);
            cmdLine.setVideoConferenceMode(map.containsKey("videoConferenceMode") ? Integer.parseInt(map.get("videoConferenceMode")) : 0);
            cmdLine.setCustomerCode(map.containsKey("customerCode") ? map.get("customerCode") : "");
            // Parsed as a number and on only when it equals 1, so "01" also turns it on. A
            // non-numeric value throws as described above.
            cmdLine.setAutoConnectVoipVoice(map.containsKey("autoConnectVoipVoice") ? Integer.parseInt(map.get("autoConnectVoipVoice"))== 1 ? true : false : false);
            cmdLine.setFromProductId(map.containsKey("fromProductId") ? map.get("fromProductId") : "");

        }

        // Returns the shared instance whether or not anything was parsed.
        return cmdLine;
    }

    /**
     * Target type for Gson. Its fields are boxed Integers so that a key missing from the JSON
     * stays null, which parse reads as "keep the default".
     */
    public static class Customize {
        private Integer avatarStyle;//头像样式 0 圆形 1 方形 默认0 非必填
        /**
         * Except for avatarStyle, any non-zero value turns the matching flag on when parse applies
         * it.
         */
        private Integer panelStyle;
        private Integer endConfRemider;
        private Integer showContactsInConf;
        private Integer QQInvite;
        private Integer wechatInvite;

        public Integer getAvatarStyle() {
            return avatarStyle;
        }

        public void setAvatarStyle(Integer avatarStyle) {
            this.avatarStyle = avatarStyle;
        }

        public Integer getPanelStyle() {
            return panelStyle;
        }

        public void setPanelStyle(Integer panelStyle) {
            this.panelStyle = panelStyle;
        }

        public Integer getEndConfRemider() {
            return endConfRemider;
        }

        public void setEndConfRemider(Integer endConfRemider) {
            this.endConfRemider = endConfRemider;
        }

        public Integer getShowContactsInConf() {
            return showContactsInConf;
        }

        public void setShowContactsInConf(Integer showContactsInConf) {
            this.showContactsInConf = showContactsInConf;
        }

        public Integer getQQInvite() {
            return QQInvite;
        }

        public void setQQInvite(Integer QQInvite) {
            this.QQInvite = QQInvite;
        }

        public Integer getWechatInvite() {
            return wechatInvite;
        }

        public void setWechatInvite(Integer wechatInvite) {
            this.wechatInvite = wechatInvite;
        }

        /**
         * Despite its name, this deserializes from JSON. It returns null for a null or empty
         * string, so callers must check for null.
         */
        public static Customize toJson(String jsonData) {
            return TextUtils.isEmpty(jsonData) ? null : new Gson().fromJson(jsonData, Customize.class);
        }
    }

    // 业务范围
    public static class BusinessMode {
        /**
         * isRegisterMode compares businessModel with the second and third constants, and parse
         * stores 1 when the businessModel key is missing.
         */
        public final static int CUSTOM_MODE = 1;// 自定义模式
        public final static int REGISTER_USER_MODE = 2;// 注册用户模式
        public final static int VARIABLE_ROOM_MODE = 3;// 可变会议室模式
    }

    private String cid;//账号ID
    private String huid;//主持人的UserID
    private String puid;//创建人的UserID ，主持人ID不代表创建人ID
    private String userId;//会议人id
    private String umsUserId;//umsID
    private String runMode;//运行模式
    private String confId;//会议ID
    private String appId;//应用程序ID
    private String siteId;//站点ID
    private String skinId;//皮肤ID
    private String updateServer;//升级服务器
    private String updatePort;//服务器端口
    private String domain; //域名
    private String hostStatus;//主持人的状态
    /**
     * Set to false only when the aac value is exactly "0". updateAllowUserVoiceType uses it when
     * the current user is not the conference owner.
     */
    private boolean isAllowAttendeeCall;//被邀请人拨打
    /**
     * May be cleared after parsing by req.isShowInvite(). updateAllowUserVoiceType uses it when
     * the current user owns the conference.
     */
    private boolean isAllowHostCall;//主持人拨出
    private String audioPriority;//音频优先级
    /**
     * Kept as the raw string. The derived choice lives in allowUserChooseVoiceType, and
     * isAllowVoipPstn and isAllowPstn compare this string directly.
     */
    private String allowUserVoice;//允许的语音类型 0:PSTN/VOIP 1:PSTN 2:只显示VOIP 3:电话拨入/VOIP
    private String pinCode;//PIN码
    private String videoMode;//视频模式
    private boolean allowPV;//多方视频-->是否允许PV模式
    private String pid;//PartnerID
    private String fromTry;//试用来源
    private boolean isBindPstnConf;//绑定呼叫
    private boolean supportHDVideo;//高清视频
    private boolean isMax; //是否满员会议
    /**
     * Has no initializer, so it is 0 until parse stores either the scaleThreshold value or 500.
     */
    private int scaleThreshold; //多视频缩放阈值，默认500
    private String roleList;//角色列表
    private String allowUserUnmute; //允许与会者取消静音
    /**
     * Derived by parse from huid and puid being equal, not read from a key of its own.
     */
    private boolean isHost; //是否是主持人
    /**
     * Derived from the svc parameter; the svc field itself is not set by parse.
     */
    private boolean docServiceAvailable;
    private String svc;
    private String customize;//参数定制列表
    private String deployment;//部署类型
    /**
     * The initial values of this group are true. parse sets them again on every run, first to
     * defaults and then from customize.
     */
    private boolean showContactsInConf = true;
    private boolean QQInvite = true;//显示QQ邀请
    private boolean wechatInvite = true;//显示微信邀请
    private boolean avatarStyle = true;//头像样式
    private boolean panelStyle = true;//灰色底
    private boolean endConfRemider = true;//结束会议倒计时提醒
    private boolean isShowChat = true;//会议聊天
    private boolean isCallSelf = true;//是否能自己邀请自己

    private boolean accountSurvey  = true;
    private boolean conferencePartySurvey = true;

    // 创建会议控件
    private boolean video = true;// 视频
    /**
     * These initializers match the defaults parse uses when a key is missing, so a freshly created
     * instance and one parsed from an empty pair list agree.
     */
    private boolean monitor = true;// 监控
    private boolean raiseHand = true;// 举手
    private boolean rollCall = true;// 点名
    private boolean audioRec = true;// 录音
    private boolean lock = true;// 锁定
    private boolean chat = true;// 聊天
    private boolean translate = true;// 实时翻译
    private boolean shareDesktop = true;// 共享桌面
    private boolean shareDoc = true;// 共享文档
    private boolean sharePhoneDesktop = true;// 分享手机桌面
    private boolean movie = true;// 视频播放
    private boolean sync = true;// 同步
    private boolean showSpeaker = true;// 演讲人

    private String fromProduct;                                        // 产品号
    private String docShareServerUrl;                                // 云文档共享服务器地址
    /**
     * True only when meetingAllowExternal was "0".
     */
    private boolean hidePCode = false;                                 //隐藏会议号显示与否的判断

    //是否支持会后营销功能
    private boolean afterConferenceMarketing = false;
    //会后营销链接的变形个数
    private int afterConferenceMarketingMaxNumber = 3;
    private String afterConferenceMarketingUrl;
    // 是否支持会前时间预约
    private boolean hasTimeBook = false;

    // 水印控制字段
    private boolean waterMark = false;

    //云视讯模式
    private int videoControl = 2;

    //云视讯清晰度
    private int videoStandardSet = 1;

    /**
     * isAutoStartVideo returns true only when this equals 1. parse stores 0 when the key is
     * missing.
     */
    private int videoConferenceMode  = 0;//视频会议模式
    private String customerCode;
    private boolean autoConnectVoipVoice = false;
    /**
     * All three conditions must hold: LoginContext reports a trail user, the current user owns the
     * conference, and the derived voice type is CallIn_VOIP or VOIP. Until
     * updateAllowUserVoiceType has run, the type is Nil and this returns false.
     */
    public boolean isShowTrailApply() {
        return LoginContext.getInstance().isTrailUser() && isMyConf()
                && (allowUserChooseVoiceType == AllowUserChooseVoiceType.AllowUserChooseVoiceType_CallIn_VOIP
                || allowUserChooseVoiceType == AllowUserChooseVoiceType.AllowUserChooseVoiceType_VOIP);
    }
    /**
     * Requires puid to equal huid and not be "0". If both are null, the first check passes because
     * "0" is not null and the second passes because two nulls compare equal, so the result is
     * true.
     */
    public boolean isMaster() {
        return !TextUtils.equals("0", puid) && TextUtils.equals(puid, huid);
    }
    /**
     * Compares the raw allowUserVoice string, so it works even before the derived voice type has
     * been computed.
     */
    public boolean isAllowVoipPstn() {
        return TextUtils.equals("0", allowUserVoice);
    }
    /**
     * True for the values "0" and "1". "2", "3", null or anything else gives false.
     */
    public boolean isAllowPstn() {
        return TextUtils.equals("1", allowUserVoice) || isAllowVoipPstn();
    }
    /**
     * Only business models 2 and 3 count. The default of 1, or the field's initial 0, gives false.
     */
    public boolean isRegisterMode() {
        return businessModel == BusinessMode.REGISTER_USER_MODE || businessModel == BusinessMode.VARIABLE_ROOM_MODE;
    }
    /**
     * Holds the value read back from LoginContext as a String, not the parsed input.
     */
    private String confscalePSTN;
    /**
     * Starts as Nil and is recomputed only by updateAllowUserVoiceType, or replaced through its
     * public setter.
     */
    private AllowUserChooseVoiceType allowUserChooseVoiceType = AllowUserChooseVoiceType.AllowUserChooseVoiceType_Nil;
    /**
     * Stored with a leading plus after parse normalizes it, for example "+44".
     */
    private String callCountryCode = "+86";//国家码，格式：+86
    private boolean showMarking;//是否显示批注工具
    private boolean sharedWhiteboard;//是否显示白板
    /**
     * The field starts at 0, which matches no BusinessMode constant. parse replaces it with 1 when
     * the key is missing.
     */
    private int businessModel;//业务范围：1自定义模式 2注册用户模式 3可变会议室模式
    private boolean feedback = true;        //是否开启了意见反馈

    public boolean isAutoStartVideo(){
        return videoConferenceMode == 1;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getHuid() {
        return huid;
    }

    public void setHuid(String huid) {
        this.huid = huid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUmsUserId() {
        return umsUserId;
    }

    public void setUmsUserId(String umsUserId) {
        this.umsUserId = umsUserId;
    }

    public String getRunMode() {
        return runMode;
    }

    public void setRunMode(String runMode) {
        this.runMode = runMode;
    }

    public String getConfId() {
        return confId;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSkinId() {
        return skinId;
    }

    public void setSkinId(String skinId) {
        this.skinId = skinId;
    }

    public String getUpdateServer() {
        return updateServer;
    }

    public void setUpdateServer(String updateServer) {
        this.updateServer = updateServer;
    }

    public String getUpdatePort() {
        return updatePort;
    }

    public void setUpdatePort(String updatePort) {
        this.updatePort = updatePort;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getHostStatus() {
        return hostStatus;
    }

    public void setHostStatus(String hostStatus) {
        this.hostStatus = hostStatus;
    }

    public boolean isAllowAttendeeCall() {
        return isAllowAttendeeCall;
    }

    public void setAllowAttendeeCall(boolean allowAttendeeCall) {
        isAllowAttendeeCall = allowAttendeeCall;
    }

    public boolean isAllowHostCall() {
        return isAllowHostCall;
    }

    public void setAllowHostCall(boolean allowHostCall) {
        isAllowHostCall = allowHostCall;
    }

    public String getAudioPriority() {
        return audioPriority;
    }

    public void setAudioPriority(String audioPriority) {
        this.audioPriority = audioPriority;
    }

    public String getAllowUserVoice() {
        return allowUserVoice;
    }

    public void setAllowUserVoice(String allowUserVoice) {
        this.allowUserVoice = allowUserVoice;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getVideoMode() {
        return videoMode;
    }

    public void setVideoMode(String videoMode) {
        this.videoMode = videoMode;
    }

    public boolean isAllowPV() {
        return allowPV;
    }

    public void setAllowPV(boolean allowPV) {
        this.allowPV = allowPV;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getFromTry() {
        return fromTry;
    }

    public void setFromTry(String fromTry) {
        this.fromTry = fromTry;
    }

    public boolean isBindPstnConf() {
        return isBindPstnConf;
    }

    public void setBindPstnConf(boolean bindPstnConf) {
        isBindPstnConf = bindPstnConf;
    }

    public boolean isSupportHDVideo() {
        return supportHDVideo;
    }

    public void setSupportHDVideo(boolean supportHDVideo) {
        this.supportHDVideo = supportHDVideo;
    }

    public String getRoleList() {
        return roleList;
    }

    public void setRoleList(String roleList) {
        this.roleList = roleList;
    }

    public boolean isDocServiceAvailable() {
        return docServiceAvailable;
    }

    public void setDocServiceAvailable(boolean docServiceAvailable) {
        this.docServiceAvailable = docServiceAvailable;
    }

    public String getSvc() {
        return svc;
    }

    public void setSvc(String svc) {
        this.svc = svc;
    }

    public String getCustomize() {
        return customize;
    }

    public void setCustomize(String customize) {
        this.customize = customize;
    }

    public String getDeployment() {
        return deployment;
    }

    public void setDeployment(String deployment) {
        this.deployment = deployment;
    }

    public boolean isQQInvite() {
        return QQInvite;
    }

    public void setQQInvite(boolean QQInvite) {
        this.QQInvite = QQInvite;
    }

    public boolean isWechatInvite() {
        return wechatInvite;
    }

    public void setWechatInvite(boolean wechatInvite) {
        this.wechatInvite = wechatInvite;
    }

    public boolean isAvatarStyle() {
        return avatarStyle;
    }

    public void setAvatarStyle(boolean avatarStyle) {
        this.avatarStyle = avatarStyle;
    }

    public boolean isShowContactsInConf() {
        return showContactsInConf;
    }

    public void setShowContactsInConf(boolean showContactsInConf) {
        this.showContactsInConf = showContactsInConf;
    }

    public boolean isPanelStyle() {
        return panelStyle;
    }

    public void setPanelStyle(boolean panelStyle) {
        this.panelStyle = panelStyle;
    }

    public boolean isEndConfRemider() {
        return endConfRemider;
    }

    public void setEndConfRemider(boolean endConfRemider) {
        this.endConfRemider = endConfRemider;
    }

    public boolean isShowChat() {
        return isShowChat;
    }

    public void setShowChat(boolean showChat) {
        isShowChat = showChat;
    }

    public boolean isCallSelf() {
        return isCallSelf;
    }

    public void setCallSelf(boolean callSelf) {
        isCallSelf = callSelf;
    }

    /**
     * Compares puid with umsUserId through TextUtils.equals, so it is also true when both are
     * null.
     */
    public boolean isMyConf() {
        return TextUtils.equals(getPuid(), getUmsUserId());
    }

    /**
     * Returns true if the parsed flag is set, or if MainBusiness returns "1" or "2" for customized
     * data key 66. That lookup runs on every call rather than being cached.
     */
    public boolean isMax() {
        return isMax || TextUtils.equals(MainBusiness.getInstance().getCustomizedData(66L), "1")
                || TextUtils.equals(MainBusiness.getInstance().getCustomizedData(66L), "2");
    }

    public void setMax(boolean max) {
        isMax = max;
    }

    public int getScaleThreshold() {
        return scaleThreshold;
    }

    public void setScaleThreshold(int scaleThreshold) {
        this.scaleThreshold = scaleThreshold;
    }

    /**
     * Set only by parse, from huid matching puid. isMaster adds the rule that puid is not "0".
     */
    public boolean isHost() {
        return isHost;
    }

    public void setHost(boolean host) {
        isHost = host;
    }

    public int getBusinessModel() {
        return businessModel;
    }

    public boolean isAccountSurvey() {
        return accountSurvey;
    }

    public void setAccountSurvey(boolean accountSurvey) {
        this.accountSurvey = accountSurvey;
    }

    public boolean isConferencePartySurvey() {
        return conferencePartySurvey;
    }

    public void setConferencePartySurvey(boolean conferencePartySurvey) {
        this.conferencePartySurvey = conferencePartySurvey;
    }

    public String getFromProduct() {
        return fromProduct;
    }

    public void setFromProduct(String fromProduct) {
        this.fromProduct = fromProduct;
    }

    /**
     * No range check. Values other than 1 to 3 are stored as given and make isRegisterMode return
     * false.
     */
    public void setBusinessModel(int businessModel) {
        this.businessModel = businessModel;
    }

    public void setAllowUserUnmute(String allowUserUnmute) {
        this.allowUserUnmute = allowUserUnmute;
    }

    public String getAllowUserUnmute() {
        return allowUserUnmute;
    }

    public void setHidePCode(boolean hidePCode) {
        this.hidePCode = hidePCode;
    }

    public boolean isHidePCode() {
        return hidePCode;
    }

    public boolean isAfterConferenceMarketing() {
        return afterConferenceMarketing;
    }

    public void setAfterConferenceMarketing(boolean afterConferenceMarketing) {
        this.afterConferenceMarketing = afterConferenceMarketing;
    }

    public int getAfterConferenceMarketingMaxNumber() {
        return afterConferenceMarketingMaxNumber;
    }

    public void setAfterConferenceMarketingMaxNumber(int afterConferenceMarketingMaxNumber) {
        this.afterConferenceMarketingMaxNumber = afterConferenceMarketingMaxNumber;
    }

    public String getAfterConferenceMarketingUrl() {
        return afterConferenceMarketingUrl;
    }

    public void setAfterConferenceMarketingUrl(String afterConferenceMarketingUrl) {
        this.afterConferenceMarketingUrl = afterConferenceMarketingUrl;
    }

    public boolean isHasTimeBook() {
        return hasTimeBook;
    }

    public void setHasTimeBook(boolean hasTimeBook) {
        this.hasTimeBook = hasTimeBook;
    }

    public boolean isWaterMark() {
        return waterMark;
    }

    public void setWaterMark(boolean waterMark) {
        this.waterMark = waterMark;
    }

    public int getVideoConferenceMode() {
        return videoConferenceMode;
    }

    public void setVideoConferenceMode(int videoConferenceMode) {
        this.videoConferenceMode = videoConferenceMode;
    }

    public void setFromProductId(String fromProductId) {
        this.fromProductId = fromProductId;
    }

    public String getFromProductId() {
        return fromProductId;
    }
    /**
     * parse stores an empty string when fromProductId is missing.
     */
    private String fromProductId;//客户信息id
    /**
     * 根据allowUserVoice和呼叫权限，得出用户可选择的语音类型
     */
    private void updateAllowUserVoiceType() {
        // Reset first so a call with a null or unknown allowUserVoice cannot leave the previous
        // result in place.
        allowUserChooseVoiceType = AllowUserChooseVoiceType.AllowUserChooseVoiceType_Nil;
        if (allowUserVoice == null) {
            return;
        }
        switch (allowUserVoice) {
            // "0" allows both kinds: with outgoing calls permitted the result is PSTN_VOIP,
            // otherwise CallIn_VOIP. The owner is checked against the host-call flag and everyone
            // else against the attendee-call flag.
            case "0": {
                if (isMyConf()) {
                    allowUserChooseVoiceType = isAllowHostCall ? AllowUserChooseVoiceType.AllowUserChooseVoiceType_PSTN_VOIP
                            : AllowUserChooseVoiceType.AllowUserChooseVoiceType_CallIn_VOIP;
                } else {
                    allowUserChooseVoiceType = isAllowAttendeeCall ? AllowUserChooseVoiceType.AllowUserChooseVoiceType_PSTN_VOIP
                            : AllowUserChooseVoiceType.AllowUserChooseVoiceType_CallIn_VOIP;
                }
            }
            break;
            // "1" allows phone only: PSTN when the matching call flag is set, otherwise CallIn.
            // For example, a non-owner with aac "0" gets CallIn.
            case "1": {
                if (isMyConf()) {
                    allowUserChooseVoiceType = isAllowHostCall ? AllowUserChooseVoiceType.AllowUserChooseVoiceType_PSTN
                            : AllowUserChooseVoiceType.AllowUserChooseVoiceType_CallIn;
                } else {
                    allowUserChooseVoiceType = isAllowAttendeeCall ? AllowUserChooseVoiceType.AllowUserChooseVoiceType_PSTN
                            : AllowUserChooseVoiceType.AllowUserChooseVoiceType_CallIn;
                }
            }
            break;
            // "2" and "3" ignore ownership and the call flags entirely.
            case "2": {
                allowUserChooseVoiceType = AllowUserChooseVoiceType.AllowUserChooseVoiceType_VOIP;
            }
            break;
            case "3": {
                allowUserChooseVoiceType = AllowUserChooseVoiceType.AllowUserChooseVoiceType_CallIn_VOIP;
            }
            break;
            // Any value other than "0" to "3" leaves the type at Nil.
            default:
                break;
        }
    }

    /**
     * @return 0：其他, 1-->仅VOIP,  2-->PSTN或电话拨入
     */
    public int checkAudioSelectType() {
        // PSTN_VOIP, CallIn_VOIP and Nil all fall into the catch-all 0.
        int audioSelectType = 0;
        if (allowUserChooseVoiceType == AllowUserChooseVoiceType.AllowUserChooseVoiceType_VOIP) {
            audioSelectType = 1;
        } else if (allowUserChooseVoiceType == AllowUserChooseVoiceType.AllowUserChooseVoiceType_PSTN
                || allowUserChooseVoiceType == AllowUserChooseVoiceType.AllowUserChooseVoiceType_CallIn) {
            audioSelectType = 2;
        }
        return audioSelectType;
    }

    /**
     * Returns false only when checkAudioSelectType gives 2; for 0 or 1 the result is true. The
     * check is evaluated again for each branch instead of once.
     */
    public boolean isShowVoip() {
        boolean ret = true;
        if (checkAudioSelectType() == 1) {
            ret = LoginContext.getInstance().isTrailUser() && TangSdkApp.getmCmdLine().isMyConf() ? true : true;
        } else if (checkAudioSelectType() == 2) {
            ret = false;
        }
        return ret;
    }

    /**
     * For 0 and 2 the result is true. For 1 it is true only if LoginContext reports a trail user
     * and the shared TangSdkApp instance, not necessarily this one, owns the conference.
     */
    public boolean isShowPstn() {
        boolean ret = true;
        if (checkAudioSelectType() == 1) {
            ret = LoginContext.getInstance().isTrailUser() && TangSdkApp.getmCmdLine().isMyConf() ? true : false;
        } else if (checkAudioSelectType() == 2) {
            ret = true;
        }
        return ret;
    }

    public AllowUserChooseVoiceType getAllowUserChooseVoiceType() {
        return allowUserChooseVoiceType;
    }

    public void setAllowUserChooseVoiceType(AllowUserChooseVoiceType allowUserChooseVoiceType) {
        this.allowUserChooseVoiceType = allowUserChooseVoiceType;
    }

    /**
     * True for both call-in variants, whether or not VOIP is also offered.
     */
    public boolean isCallIn() {
        return allowUserChooseVoiceType == AllowUserChooseVoiceType.AllowUserChooseVoiceType_CallIn_VOIP
                || allowUserChooseVoiceType == AllowUserChooseVoiceType.AllowUserChooseVoiceType_CallIn;
    }

    public String getConfscalePSTN() {
        return confscalePSTN;
    }

    /**
     * Writes the value to LoginContext first, then reads it back, so the two always hold the same
     * value after this call.
     */
    public void setConfscalePSTN(String confscalePSTN) {
        LoginContext.getInstance().setConfscalePSTN(confscalePSTN);
        this.confscalePSTN = "" + LoginContext.getInstance().getConfscalePSTN();
    }

    public boolean isShowMarking() {
        return showMarking;
    }

    public void setShowMarking(boolean showMarking) {
        this.showMarking = showMarking;
    }

    public boolean isSharedWhiteboard() {
        return sharedWhiteboard;
    }

    public void setSharedWhiteboard(boolean sharedWhiteboard) {
        this.sharedWhiteboard = sharedWhiteboard;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isMonitor() {
        return monitor;
    }

    public void setMonitor(boolean monitor) {
        this.monitor = monitor;
    }

    public boolean isRaiseHand() {
        return raiseHand;
    }

    public void setRaiseHand(boolean raiseHand) {
        this.raiseHand = raiseHand;
    }

    public boolean isRollCall() {
        return rollCall;
    }

    public void setRollCall(boolean rollCall) {
        this.rollCall = rollCall;
    }

    public boolean isAudioRec() {
        return audioRec;
    }

    public void setAudioRec(boolean audioRec) {
        this.audioRec = audioRec;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public boolean isChat() {
        return chat;
    }

    public void setChat(boolean chat) {
        this.chat = chat;
    }

    public boolean isTranslate() {
        return translate;
    }

    public void setTranslate(boolean translate) {
        this.translate = translate;
    }

    public boolean isShareDesktop() {
        return shareDesktop;
    }

    public void setShareDesktop(boolean shareDesktop) {
        this.shareDesktop = shareDesktop;
    }

    public boolean isShareDoc() {
        return shareDoc;
    }

    public void setShareDoc(boolean shareDoc) {
        this.shareDoc = shareDoc;
    }

    public boolean isSharePhoneDesktop() {
        return sharePhoneDesktop;
    }

    public void setSharePhoneDesktop(boolean sharePhoneDesktop) {
        this.sharePhoneDesktop = sharePhoneDesktop;
    }

    public boolean isMovie() {
        return movie;
    }

    public void setMovie(boolean movie) {
        this.movie = movie;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public boolean isShowSpeaker() {
        return showSpeaker;
    }

    public void setShowSpeaker(boolean showSpeaker) {
        this.showSpeaker = showSpeaker;
    }

    /**
     * parse stores either a normalized code starting with plus or "+86". A value set directly
     * through the setter is stored as given.
     */
    public String getCallCountryCode() {
        return callCountryCode;
    }

    public void setCallCountryCode(String callCountryCode) {
        this.callCountryCode = callCountryCode;
    }

    public boolean isFeedback() {
        return feedback;
    }

    public void setFeedback(boolean feedback) {
        this.feedback = feedback;
    }

    public void setDocShareServerUrl(String docShareServerUrl) {
        this.docShareServerUrl = docShareServerUrl;
    }

    public String getDocShareServerUrl() {
        return docShareServerUrl;
    }
    /**
     * Starts at 2, and parse stores the videoControl number or 2 when the key is missing.
     */
    public int getVideoControl() {
        return videoControl;
    }
    public void setVideoControl(int videoControl) {
        this.videoControl = videoControl;
    }
    public int getVideoStandardSet() {
        return videoStandardSet;
    }
    public void setVideoStandardSet(int videoStandardSet) {
        this.videoStandardSet = videoStandardSet;
    }
    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }
    public String getCustomerCode() {
        return customerCode;
    }

    /**
     * Turned on only when the parsed autoConnectVoipVoice number equals 1, and off when the key is
     * missing.
     */
    public boolean isAutoConnectVoipVoice() {
        return autoConnectVoipVoice;
    }

    public void setAutoConnectVoipVoice(boolean autoConnectVoipVoice) {
        this.autoConnectVoipVoice = autoConnectVoipVoice;
    }



}
