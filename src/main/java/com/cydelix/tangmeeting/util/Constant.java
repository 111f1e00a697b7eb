/*
 * Gathers the app's shared constants as static finals: intent extra keys and actions,
 * SharedPreferences keys, handler message codes, meeting state and share-type codes, permission
 * request codes and fixed identifiers. Nested static classes group related codes, so callers write
 * forms such as Constant.ShareType.VIDEO. Primitive and String fields set from constant
 * expressions are inlined into the classes that read them, so a changed value takes effect only
 * where callers are recompiled. Key strings that were saved to preferences must keep their exact
 * text, or values stored under the old text can no longer be found.
 */
package com.cydelix.tangmeeting.util;

public class Constant {

    /**
     * 是否是应用商店渠道的包
     */
    public static final boolean isAppStorePackage = false;


    /**
     * 侧边栏的常量定义
     */
    public static class UserListGroup {
        /**
         * The codes have gaps between them, and their numeric order differs from declaration
         * order: SPEAKER (12) falls between HOST (10) and MCU (15). Any comparison by value
         * follows the numbers, from MYSELF at 0 to PHONE at 50.
         */
        public static final int MYSELF = 0;
        public static final int MY_PC_CLIENTS = 2;
        public static final int MY_OHTER_CLIENTS = 3;
        public static final int HOST = 10;
        public static final int MCU = 15;
        public static final int BOX_VIDEO_ON = 20;
        public static final int SPEAKER = 12;
        public static final int OTHER_VIDEO_ON = 25;
        public static final int BOX_VIDEO_OFF = 30;
        public static final int OTHER = 40;
        public static final int PHONE = 50;
    }

    /**
     * Intent extra keys: the sender's putExtra and the receiver's get call must use the same
     * constant, or the receiver finds no value.
     */
    public static final String INTENT_PARAM_NODE_ID = "node_id";
    public static final String INTENT_PARAM_NODE_NAME = "node_name";
    public static final String INTENT_PARAM_NAME = "name";
    public static final String INTENT_PARAM_PHONE = "phone";
    public static final String INTENT_PARAM_CONFERENCE = "conference";
    public static final String INTENT_PARAM_TYPE = "type";
    public static final String INTENT_PARAM_WEB_URL = "webUrl";
    public static final int VIEW_MODE = 1;

    /**
     * 投屏和视频共享的分组标识
     */
    public static final String GROUP_LETTER = "0";
    public static final String GROUP_DEPARTMENT = "1";

    /**
     * 共享状态分组标识
     */
    public static final String STATUS_LOCAL = "LOCAL";
    public static final String STATUS_SERVER = "SERVER";


    public static final String QS_PHONE_NUMBER = "400-000-0000";

    /**
     * 选人界面会显示群组的第一个位置 ALL_SELECTED_CONTACTS
     */
    public static final int ACTIVE_TAB_ID = 0;

    public static class LoginConstant {
        /**
         * INTENT_VALUE_SHOW is an int flag that sits beside the key show_after_meeting in the same
         * class.
         */
        public static final int INTENT_VALUE_SHOW = 1;
        public static final String INTENT_KEY_SHOW_AFGTER_MEETING = "show_after_meeting";
    }

    // 注册入口的来源
    public static class RegisterConstant {
        /**
         * The int codes tell registration origins apart, while the two Strings are separate keys
         * for the phone number in each case.
         */
        public static final int FROM_BEFORE_METTING = 0;
        public static final int FROM_AFTER_METTING = 1;
        public static final String PHONE_BEFORE_MEETING = "phoneBeforeMeeting";
        public static final String PHONE_AFTER_METTING = "phoneAfterMetting";
    }

    /**
     * These are String values, so they are matched with equals(), and the match is case-sensitive.
     */
    public static final String INTENT_TYPE_METTING_ING = "ing";
    public static final String INTENT_TYPE_METTING_BEFORE = "before";

    // bugly上报的应用ID
    public static final String APP_BUGLY_ID = "YOUR_APP_BUGLY_ID";

    // SDK会议中的异常上报bugly
    public static final String SDK_BUGLY_ID = "YOUR_SDK_BUGLY_ID";

    /**
     * 后台线程，主线程 handler what 参数值
     */
    public static final int TIP_USER_ENTER = 0;
    public static final int TIP_USER_LEFT = 1;
    public static final int TIP_SPEAKING_NAMES = 2;
    public static final int TIP_VIDEO_OPEN = 3;
    public static final int TIP_NETWORK_FAIL = 4;
    public static final int TIP_PHONE_CALL_FAILED = 5;
    public static final int TIP_NETWORK_BAD = 6;
    public static final int MUTIL_MEDIA_INFO = 7;
    public static final int HOST_SHARE_DOC = 8;
    public static final int HOST_ENTER_STATUS = 9;
    public static final int KEY_START_SHARE_VIDEO = 10;
    // 请求音频权限
    public static final int REQ_AUDIO_RECORD_PERM = 11;
    // 请求通讯录权限
    public static final int REQ_CONTACTS_PERM = 11;
    // 请求视频权限
    public static final int REQ_VIDEO_RECORD_PERM = 12;
    // 拨打电话请求码
    public static final int REQ_CODE_CALL = 258;


    public static final int MEETING_ENTERING = 0; // 正在进入会议
    /**
     * Connection lifecycle codes count up in order: entering 0, present 1, leaving 2, left 3, then
     * disconnect 4 and connect 5.
     */
    public static final int MEETING_EXIST = 1;
    public static final int MEETING_LEAVING = 2; // 正在登出会议
    public static final int MEETING_LEFT = 3;
    public static final int MEETING_DISCONNECT = 4; // 断开连接
    public static final int MEETING_CONNECT = 5; // 连接
    public static final int MEETING_RESTART = 5;

    // 会议的创建、开始状态
    public static final int MEETING_CREATE = 0;
    public static final int MEETING_NORMAL = 1;
    public static final int MEETING_START = 2;

    // 会议的开启方式
    public static final String MEETING_NO = "0";
    public static final String MEETING_MANUAL = "1";
    public static final String MEETING_AUTO = "2";

    // 进入会议的类型
    public static final int ENTERMEETINGTYPE_ALL = 1;
    public static final int ENTERMEETINGTYPE_VERIFY = 2;
    public static final int ENTERMEETINGTYPE_COMPANY = 3;

    /**
     * 共享功能类型标识
     */
    public static class ShareType {
        public static final int WHITEBOARD = 0; // 白板共享
        public static final int DOCUMENT = 1; // 文档共享
        public static final int CHAT = 2; // 聊天
        public static final int INDEX = 3; // 图片共享
        public static final int DESKTOP = 4; // 桌面共享
        public static final int VIDEO = 5; //视频共享
        public static final int VCHAT = 6; //多点视频共享
        public static final int MULTIMEDIA = 7; //多媒体共享
    }

    public static final int KEY_USER_CUSTOMIZED_ROLES = 4; // 角色列表标识
    public static final int SPEAKER_INST_PAGE_INFO = 3; // 会中临时标识：页码个数
    public static final int ROLE_LIST = 4;
    public static final int WB_INSTANCE_DISPLAY_STATUS = 2;
    public static final int HOST_LOCK_BTN_DISPLAY_STATUS = 24;


    public static final int SPEAKER_ONLY_VIDEO_VIEW = 10; // 视频独占：当前视频独占的用户
    public static final int KEY_MEETING_STATUS = 66;
    public static final int KEY_MEETING_GROUP = 70; // 多分组：主持人对分组的设置，自己的分组ID

    /**
     * Together with 70, 74, 75 and 80, these form a block of meeting message keys clear of the
     * smaller codes above.
     */
    public static final int KEY_SYNC_SHARES = 71;
    public static final int KEY_SYNC_CHANGED = 72;
    public static final int KEY_WIHTE_LIST = 73; // 白名单
    public static final int KEY_MEETING_CONFIG = 74; // 会议配置：主要会控消息那里
    public static final int KEY_CONF_MUTE_GROUP = 75; // 多分组：主持人组员静音的设置
    public static final int KEY_TOO_MANY_VIDEOS = 80; // 当前会议中视频用户过多

    public static final int KEY_BIG_CONF_SURVEY = 101; // 调研类型



    /**
     * The hand-raise, pattern and record keys run from 40 to 45 in a row.
     */
    public static final int RAISE_HAND_RIGHT = 40;
    public static final int RAISE_HAND_NUMBER = 41;
    public static final int RAISE_HAND_USER_ID_LIST = 42;
    public static final int RAISE_HAND_SPEAK_MODE = 43;
    public static final int CONF_PATTERN = 44;
    public static final int RECORD_STARTED = 45;

    public static final int SPEAKER_NAME = 25;

    /**
     * The multimedia keys 20 to 23 are distinct among themselves, with progress at 20 and status
     * at 21.
     */
    public static final int MULTI_MEDIA_STATUS_CHANGED = 21;
    public static final int MULTI_MEDIA_PROGRESS_CHANGED = 20;
    public static final int MULTI_MEDIA_SIZE = 22;
    public static final int MULTI_MEDIA_PLAYING_TIME = 23;
    public static final int KEY_PLAY_VIDEO = 21;
    public static final int KEY_PLAY_VIDEO_AFTER_MEETING = 23;
    public static final int KEY_RECORD_STARTED = 45;

    public static final int ROLLCALL_STATUS = 30;
    public static final int MONITOR_STATUS = 31;
    public static final int KEY_MONITOR_STATUS = 31;

    /**
     * Used as a delimiter, the full-width enumeration comma joins the names A and B into A、B.
     */
    public static final String CONTACT_SPLIT = "、";

    //音频类型
    public static final int AUDIO_TYPE_NONE = 0;
    public static final int AUDIO_TYPE_VOIP = 1;
    public static final int AUDIO_TYPE_PSTN = 2;
    public static final int AUDIO_TYPE_CALLIN = 3;

    public static final int REQ_OVERRLAY_CODE = 101;

    // 是否自动重连
    public static final int AUTO_CHECKIN = 29;


    /**
     * APP客户端类型标识
     */
    public static final String clientType = "6";
    public static final String appID = "6";


    /**
     * 允许的最多的选人数量
     */
    public static final int MAX_SELECTED_PEOPLE_COUNT = 30;
    /**
     * 15 * 1024 * 1024 = 15,728,640 bytes, or 15 MiB, which fits easily in an int.
     */
    public static final int MAX_LOG_ZIP_FILE_SIZE = 15 * 1024 * 1024;

    /**
     * 是否需要从服务器拉取最新的通讯录信息标志
     */
    public static final String SPF_KEY_ISNEEDPULLADDRESSFROMSERVER = "SPF_KEY_ISNEEDPULLADDRESSFROMSERVER";

    /**
     * 选人的状态
     */
    public static final String SPF_KEY_CONTACT_VERSION = "SPF_KEY_CONTACT_VVERSION";
    public static final String SPF_KEY_GROUP_VVERSION = "SPF_KEY_GROUP_VVERSION";

    /**
     * app升级URL
     */
    public static final String SPF_KEY_UPDATEURL = "updateurl";
    /**
     * 登录成功后返回的下载升级文件路径
     */
    public static final String SPF_KEY_DOWNLOADPACKAGEURL = "downloadpackageurl";
    /**
     * puship信任签名
     */
    public static final String SPF_KEY_SIGNURL = "signurl";
    /**
     * puship信任签名
     */
    public static final String SPF_KEY_SIGNMESSAGECOOKIE = "signMessageCookie";
    /**
     * app升级标志
     */
    public static final String SPF_KEY_VERSIONUPDATEFLAG = "versionupdateflag";


    /**
     * 是否退出
     */
    public static final String SPF_KEY_ISLOGOUT = "isLogout";

    public static final String SPF_KEY_LOGIN_USERNAME = "SPF_KEY_LOGIN_USERNAME";
    public static final String SPF_KEY_LOGIN_USERID = "SPF_KEY_LOGIN_USERID";

    /**
     * 会议SDK信息
     */
    public static final String SPF_KEY_MEETING_INFODATA = "SPF_KEY_MEETING_INFODATA";

    public static final String SPF_KEY_ISLOGIN = "SPF_KEY_ISLOGIN";

    /**
     * puship点击事件
     */
    public static final String SPF_KEY_TANGAPPACTIVITY = "tangAppActivity";


    public static final String SPF_KEY_SERVICEFROMSTART = "serviceFromStart";

    public static final String SPF_KEY_COUNTRY_CODE = "gnet_country_code";

    public static final String SPF_KEY_CNAME = "cname";

    /**
     * 网络检查提示
     */
    public static final String SHOW_NETWORK_TIP = "showNetworkTip";

    /**
     * 密码最少长度
     */
    public static final int PASSWORD_MIN_LENGTH = 6;

    /**
     * 验证码长度
     */
    public static final int VERIFY_CODE_LENGTH = 6;

    /**
     * 通知中心的日期格式
     */
    public static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * Index 0 is empty, so the values of Calendar.DAY_OF_WEEK (SUNDAY = 1 through SATURDAY = 7)
     * index the array directly; Calendar.MONDAY (2) gives 周一. final fixes only the array
     * reference, so its elements can still be reassigned.
     */
    public static final String[] WEEK_DAYS = {"", "周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * 是否在启动后 进行第一次登录
     */
    public static final String SPF_KEY_FIRST_LOGIN_USER_ID = "firstLoginId";

    public static final String SPF_KEY_ADDR_BOOK_NAME = "addressBookName";

    /**
     * 日志目录名
     */
    public static class LogPathConstant {
        /**
         * These are bare directory names with no separators, so a caller adds the separators when
         * building a path.
         */
        public static final String LOG = "log";
        public static final String TEMP = "temp";
    }


    /**
     * 其他sp常量
     */
    public static final String SPF_KEY_ACTIIONTIMETICK = "actiionTimeTick";

    public static final String SPF_KEY_BOOTCOMPLETED = "bootCompleted";
    /**
     * 升级的标识
     */
    public static final String forceversionupdateflag = "1";
    public static final String donothingversionupdateflag = "0";
    public static final String normalversionupdateflag = "2";


    /**
     * deployment key
     */
    public static final String SPF_KEY_DEPLOYMENT = "deployment";
    /**
     * 环境地址信息 key
     */
    public static final String SPF_KEY_ENV = "envs";

    /**
     * 多媒体播放信令
     */
    public static class PlaySignalling {
        /**
         * The command codes run from 0 to 5 as ints, while the media types are Strings, so PLAY
         * (1) and MEDIA_TYPE_MP3 ("1") never compare equal.
         */
        public static final int CLOSE = 0; // 播放终止
        public static final String MEDIA_TYPE_MP3 = "1"; // 播放的音频类型
        public static final String MEDIA_TYPE_VIDEO = "2";// 播放的视频类型
        public static final int PLAY = 1; // 开始播放
        public static final int STOP = 2; // 停止播放
        public static final int PAUSE = 3; // 暂停播放
        public static final int SEEK = 4; //播放位置
        public static final int SEEKF = 5; //播放位置
    }

    public static class SurveyType {
        /**
         * The survey types start at 2, so 0 and 1 are not valid survey types.
         */
        public static final int USER_SURVEY = 2;
        public static final int REGIST_ENCOURAGE = 3;
        public static final int BIG_CONF_SURVEY = 4;

    }

    // 登录方式的类型
    public static class LoinType {
        /**
         * The login types are 0 for account, 1 for phone and 2 for company, with no gaps.
         */
        public static final int TYPE_ACCOUNT = 0;
        public static final int TYPE_PHONE = 1;
        public static final int TYPE_COMPANY = 2;
    }

    // 呼出的通道
    public static final String USER_VOICE_VOIP = "2"; // 使用VOIP拨打所有电话
    public static final String USER_VOICE_PSTN = "1"; // 使用PSTN拨打所有电话
    public static final String USER_VOICE_VOIP_PSTN = "0"; // 使用VOIP拨打内部电话，PSTN拨打外部电话
    public static final String USER_VOICE_LOCAL_CALL_IN = "3"; //本地呼入

    // 通知公共常量
    public static final String INTENT_ACTION_REGISTER = "register";
    public static final String INTENT_ACTION_SEND = "send";
    public static final String INTENT_ACTION_COUNTRYCODE = "countrycode";
    public static final String INTENT_ACTION_PERSONAL = "personal";
    public static final String INTENT_ACTION_IM_FROM = "im_from";
    public static final String INTENT_ACTION_DIALING = "dialing";
    public static final String INTENT_ACTION_DATA_STATE_CHANGE = "dataStateChange";
    public static final String INTENT_ACTION_PHONE_STATE = "phoneState";

    public static final String INTENT_ACTION_RESETPWD = "resetpwd";
    public static final String INTENT_ACTION_VALID = "valid";
    public static final String INTENT_ACTION_SEARCH = "search";
    public static final String INTENT_ACTION_NODE = "node";
    public static final String INTENT_ACTION_ALL_SELECTED_CONTACTS = "all_selected_contacts";
    public static final String INTENT_ACTION_SELECTED_CONTACTS = "selected_contacts";
    public static final String INTENT_PARAM_LOGIN_BACK = "login_back";

    /**
     * Extra keys are separate from action names, though some share their text;
     * INTENT_PARAM_PHONE_STATE and INTENT_ACTION_PHONE_STATE are both phoneState.
     */
    public static final String INTENT_PARAM_ACTION = "action";
    public static final String INTENT_PARAM_DATA_STATE = "dataState";
    public static final String INTENT_PARAM_PHONE_STATE = "phoneState";
    public static final String INTENT_PARAM_CONTRYCODE = "country_code";
    public static final String INTENT_PARAM_LOGINDATA = "logindata";
    public static final String INTENT_PARAM_PHONE_NUM = "phoneNum";
    public static final String INTENT_PARAM_CONTRACTS = "contracts";
    public static final String INTENT_PARAM_CALL_ERROR = "errorMsg";
    public static final String INTENT_PARAM_CALL_ERR_TYPE = "errorType";
    public static final String INTENT_PARAM_AUDIO_TYPE = "audioType";
    public static final String INTENT_PARAM_IS_BIG_CONF = "is_big_conf";

    public static final String SPF_KEY_USER_SURVEY_COUNT = "userSurveyCount";
    public static final String SPF_KEY_USER_SURVEY_TIME = "userSurveyTime";

    public static final String SPF_NAME = "QS_SPF";
    public static final String SPF_COUNTRY_CODE = "COUNTRY_CODE";

    public static final String SPF_KEY_NET_ASKED = "netAsked";
    public static final String SPF_KEY_CALLPHONE_PERM_ASKED = "callphonePermAsked";
    public static final String SPF_KEY_CAMERA_PERM_ASKED = "cameraPermAsked";
    public static final String SPF_KEY_AUDIO_PERM_ASKED = "audioPermAsked";

    public static final String SPF_KEY_LACK_AUDIO_PERM_ALERT = "lackAudioPerm";  // 提示用户缺少音频权限
    public static final String SPF_KEY_CONTACTS_PERM_ASKED = "contactsPermAsked";
    public static final String SPF_KEY_WRITE_CONTACT_PERM_ASKED = "writeContactPermAsked";
    public static final String SPF_KEY_SHOW_HEADSET_TIP = "showHeadsetTip";

    public static final String SPF_KEY_LOUDSPEAKER_STATUS = "loudspeakerStatus";

    public static final String SPF_KEY_SHOW_MARKET_TIME = "showMarketTime";
    public static final String SPF_KEY_SHOW_MARKET_COUNT = "showMarketCount";

    public static final String SPF_KEY_IM_GROUP = "gnet_im_group";

    public static final String SPF_KEY_BIG_CONF_SURVEY_COUNT = "bigConfSurveyCount";
    public static final String SPF_KEY_VISITOR_SURVEY_COUNT = "visitorSurveyCount";

    public static final String SPF_KEY_LOUDSPEAKER_HANDLED = "loudspeakerHandled";
    public static final String SPF_KEY_HAS_APPLIED_ACCOUNT = "hasAppliedAccount";

    public static final String SPF_KEY_HARDWARE_CONNECT_TIP = "hardwareTip";

    public static final String SPF_TRAIL_USER_ALERT = "isTrailUserAsked";


    /**
     * 加入会议接口的joinType,login:微信和QQ登录，tb:动态码登录，link:链接登录，uc:u盾登录，visitor：访客登录
     */
    public static class JoinType {
        /**
         * The join type strings are all lowercase and match exactly.
         */
        public static final String LOGIN = "login";
        public static final String TB = "tb";
        public static final String LINK = "link";
        public static final String UC = "uc";
        public static final String VISITOR = "visitor";

    }


    public static final int deployment = 3;


    public static final String INVITETYPE_QQ = "qq";//qq
    public static final String INVITETYPE_WX = "wx";//微信
    public static final String INVITETYPE_EMAIL = "mail";//邮件

    public static final String TANGPHONE_PKG_NAME = "com.cydelix.tangphone";
    public static final String productID = "60000";
    /**
     * Joining constant strings is itself a constant expression, so the URL is fixed at compile
     * time and its productId parameter is 60000.
     */
    public static final String COMMON_REGIST_URL = "https://auth.example/webemailregister?productId=" + productID + "&source=PRODUCT_CLIENT";
    /**
     * These hold only a path that starts with a slash, so a caller must add a scheme and host
     * before the URL can be used.
     */
    public static final String USER_SURVEY_URL = "/survey/satisfaction.html";
    public static final String USER_SURVEY_APPLY_URL = "/survey/apply.html";
    public static final String INTENT_PARAM_INVITETYPE = "invite_type";


    /**
     * A broadcast reaches only receivers registered for this exact action string.
     */
    public static final String BROADCAST_MSGARRIAVE_TO_TANGA_APP = "com.msgarrive.tang.app.action";

    /**
     * The call mode values do not follow declaration order: FROM_VOIP is 1, FROM_NONE is 2 and
     * TO_VOIP is 3.
     */
    public static final int CALL_MODE_FROM_NONE = 2;
    public static final int CALL_MODE_FROM_VOIP = 1;
    public static final int CALL_MODE_TO_VOIP = 3;

    public static final String qqAppID = "YOUR_QQ_APP_ID";
    public static final String wxAppID = "YOUR_WX_APP_ID";

}
