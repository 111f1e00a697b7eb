/*
 * Holds the program's numeric result codes as public static final int constants in one final
 * class, grouped by area: parameter and file errors, file transfer, database, messaging and login,
 * registration checks, conference, personal settings and connection status. Values are unique only
 * by context. FT_FAIL, FT_FINISH and FT_P2P_CALLBACK_OK are all 1, 4001 names two codes, and 3001
 * is both UCC_CONNECT_DB_ERROR and RESULT_EMAIL_NULL. So a code means something only together with
 * the call that produced it. As compile-time constants they are inlined into every class that
 * reads them, so after a value changes, every user must be recompiled. ReturnMessage.isSuccessFul
 * compares its code with RESULT_OK.
 */
package com.cydelix.tangmeeting.common;

/**
 * BJUI错误代码
 *
 */
public final class ErrorCodeConstants {

    /**
     * 0 is the one value ReturnMessage.isSuccessFul treats as success. FT_OK and UCAC_SUCCESS
     * share it, so those also count as success there, while any nonzero code, including the 91xx
     * SUCCESS codes further down, does not.
     */
    public static final int RESULT_OK = 0;

    /** operation is fails */
    public static final int RESULT_FAILURE = -1;

    /** BASE_ERRORCODE 公共错误 */
    /** 空指针或者空字符串 */
    public static final int PARAM_EMPTY_ERRORCODE = 101;

    /** 格式不匹配 */
    public static final int PARAM_PATTERN_ERRORCODE = 102;

    /** 文件不存在 */
    public static final int PARAM_FILENOTEXIST_ERRORCODE = 103;

    /** 目录不存在 */
    public static final int PARAM_DIRNOTEXIST_ERRORCODE = 104;

    /** SDCARD_NOT_FOUND_ERRORCODE */
    public static final int SDCARD_NOT_FOUND_ERRORCODE = 202;

    /**
     * Sits in the 2xx storage range between SDCARD_NOT_FOUND_ERRORCODE (202) and FILE_NOT_INVALID
     * (204). It is a separate value from PARAM_FILENOTEXIST_ERRORCODE (103), so a missing-file
     * check must test whichever of the two the reporting code sets.
     */
    public static final int FILE_NOTFOUND_ERRORCODE = 203;

    /** FILE_NOT_INVALID */
    public static final int FILE_NOT_INVALID = 204;

    /** 文件传输错误码 */
    public static final int FT_OK = 0;
    /**
     * The transfer codes restart their own numbering at 0 with FT_OK and overlap other groups, for
     * example 1 is also UCAC_INPUT_ERROR. FT_FAIL, FT_FINISH and FT_P2P_CALLBACK_OK all equal 1,
     * so a 1 cannot by itself tell failure from completion; the caller has to know which operation
     * reported it.
     */
    public static final int FT_FAIL = 1;
    /**
     * Equal to FT_FAIL, so a test for FT_FINISH also matches a failure reported as FT_FAIL. Used
     * as case labels in one switch, the two would not compile, since Java rejects duplicate case
     * constants.
     */
    public static final int FT_FINISH = 1;
    /**
     * A third name for 1. It reads as success although its value is the same as FT_FAIL's.
     */
    public static final int FT_P2P_CALLBACK_OK = 1;
    /**
     * Within the transfer codes, 2 is taken only by FT_WAIT, so it is the one small value here
     * that maps to a single name.
     */
    public static final int FT_WAIT = 2;
    /**
     * Shares 3 with FT_ERROR_NETSESSION_EXCEPTION, so a result of 3 can mean a finished transfer
     * or a network session error, depending on who set it.
     */
    public static final int FT_SUCCEED_FINISH = 3;
    /**
     * No transfer constant takes 4 or 8 to 10, so a transfer result with those values has no FT
     * name.
     */
    public static final int FT_UPLOAD_INTERRUPT = 7;
    /**
     * Collides with FT_SUCCEED_FINISH above; compare against 3 only where the calling context says
     * which meaning applies.
     */
    public static final int FT_ERROR_NETSESSION_EXCEPTION = 3;
    /**
     * 5 also equals UCAC_RECEIVE_ERROR, which belongs to a separate code space.
     */
    public static final int FT_ERROR_SPACE_NOT_ENOUGH = 5;
    /**
     * 6 also equals UCAC_HTTP_DISCONNECT in the UCAC group.
     */
    public static final int FT_ERROR_SERVER_EXCEPTION = 6;
    /**
     * 11 is the transfer parameter error. It is distinct from the general PARAM_EMPTY_ERRORCODE
     * (101) and PARAM_PATTERN_ERRORCODE (102), which lie outside the transfer numbering.
     */
    public static final int FT_ERROR_PARAMETER = 11;
    /**
     * Codes 20 to 25 run consecutively: services not open (20, 21), task not existing (22), then
     * work thread and event problems (23 to 25).
     */
    public static final int FT_ERROR_FS_SERVICE_NOTOPEN = 20;
    /**
     * 21 is also FS_ERROR_DEL_PERMISSION just below, so a 21 needs its source to tell a closed
     * peer-to-peer service from a denied delete.
     */
    public static final int FT_ERROR_P2P_SERVICE_NOTOPEN = 21;
    /**
     * 22, the middle of the 20 to 25 run.
     */
    public static final int FT_ERROR_TASK_NOT_EXIST = 22;
    /**
     * 23 starts the three worker codes that end at 25.
     */
    public static final int FT_ERROR_NO_IDLE_WORK_THREAD = 23;
    public static final int FT_ERROR_WORK_EVENT_EXCEPTION = 24;
    public static final int FT_ERROR_WORK_THREAD_EXCEPTION = 25;
    /**
     * 33 is the largest transfer code and lies outside the 20 to 25 run.
     */
    public static final int FT_ERROR_NETCONNECT_EXCEPTION = 33;
    /** 无删除权限 */
    public static final int FS_ERROR_DEL_PERMISSION = 21;

    /** 数据库错误码 */
    /** NO_SPACE_ERRORCODE */
    public static final int DATABASE_NOSPACE_ERRORCODE = 151;

    /** DATABASE_CONNECTION_ERRORCODE。 */
    public static final int DATABASE_CONNECTION_ERRORCODE = 150;

    /** DATABASE_FILEACCESS_ERRORCODE。 */
    public static final int DATABASE_FILEACCESS_ERRORCODE = 153;

    /** NOCOLUMN_ERRORCODE */
    public static final int DATABASE_NOCOLUMN_ERRORCODE = 152;

    /** DATABASE_CONSTRAINT_ERRORCODE。 */
    public static final int DATABASE_CONSTRAINT_ERRORCODE = 154;

    /**
     * The database codes fill 150 to 159 with no gaps. 155 sits between the constraint code (154)
     * and the SQL exception code (156).
     */
    public static final int DATABASE_LOCKED_ERRORCODE = 155;

    /** ErrorCode:DATABASE_SQLEXCEPTION。 */
    public static final int DATABASE_SQLEXCEPTION_ERRORCODE = 156;

    /**
     * 157, the cursor case inside the 150 to 159 database block.
     */
    public static final int DATABASE_CURSOR_ERRORCODE = 157;

    /**
     * 158 is kept apart from DATABASE_ERRORCODE (159), so an empty result can be told from a
     * general database error.
     */
    public static final int DATABASE_NODATA_ERRORCODE = 158;

    /**
     * 159 closes the database block. Because the block is contiguous, the range check 150 <= code
     * <= 159 covers every database constant.
     */
    public static final int DATABASE_ERRORCODE = 159;

    /** 组件类错误 */
    /** 消息不可保存。 */
    public static final int MESSAGE_CANNOTSAVE_ERRORCODE = 1201;
    /** 空间不足 */
    public static final int DISK_NO_SPACE_ERRORCODE = 201;

    /** MQ连接错误。 */
    public static final int MQ_CONNECT_ERRORCODE = 190;

    /** UCC model start code */
    /** UCC网络连接错误。 */
    public static final int UCC_NONETWORK_ERRORCODE = 170;

    /** UCC网络连接错误 */
    public static final int UCC_NETWORK_CONNECT_ERRORCODE = 171;

    /** UCC请求连接超时 */
    public static final int UCC_RESPONSE_TIMEOUT_ERRORCODE = 172;

    /** UCC服务端响应信息错误 */
    public static final int UCC_SERVER_RESPONSE_ERRORCODE = 173;

    /** UCC解析Json数据失败。 */
    public static final int UCC_JSON_PARSE_ERRORCODE = 174;

    /** UCC返回错误码（服务端返回错误码都用此错误码）。 */
    public static final int UCC_BUSINESS_ERRORCODE = 175;

    /** UCC本地服务错误码(业务代码里用的错误码)。 */
    public static final int UCC_LOCAL_BUSINESS_ERRORCODE = 176;

    /** UCC路由服务错误码。 */
    public static final int UCC_HTTP_RESPONSE_ERROR = 178;

    /** 解析日历数据失败。 */
    public static final int UCC_ICALENDAR_PARSE_ERRORCODE = 179;

    /** UCC请求http方法无效。 */
    public static final int UCC_REQUEST_METHOD_ERROR = 405;

    /** UCC连接UMS失败 */
    public static final int UCC_CONNECT_UMS_ERROR = 2001;

    /** UCC连接数据库失败 */
    public static final int UCC_CONNECT_DB_ERROR = 3001;

    /** UCC查询消息列表失败 */
    public static final int UCC_QUERY_MSGLIST_ERROR = 4010;

    /**
     * 6004 stands apart from the UCC 4xxx query code before it and the 10xxx login codes after it.
     */
    public static final int USER_NOT_EXIST = 6004;

    /** USCC登录请求时参数校验为空。 */
    public static final int UCC_LOGIN_PARAM_EMPTY = 10134;

    /** USCC登录请求时验证用户账号格式错误。 */
    public static final int UCC_LOGIN_ACCOUNT_PATTERN_ERROR = 10135;

    /** USCC登录查询失败 */
    public static final int UCC_LOGIN_LOOKUP_FAILURE = 10136;

    /** UCC登录密码复杂度有误。 */
    public static final int UCC_LOGIN_PWD_COMPLEX_ERROR = 1002;

    /** UCC服务端登录失败。 */
    public static final int UCC_LOGIN_PWD_ERROR = 10128;

    /** UCC登录失败次数过多，账号已被锁定 */
    public static final int UCC_LOGIN_ACCOUNT_DISABLE = 1003;

    /** UCC登录密码过期。 */
    public static final int UCC_LOGIN_PWD_EXPIRED = 1001;

    /** UCC登录session失效。 */
    public static final int UCC_RESPONSE_SESSION_TIMOUT = 10101;

    /** UCC登录超时; */
    public static final int UCC_LOGIN_SESSION_TIMEOUT = 10101;

    /** UCC站点地址未定义。 */
    public static final int UCC_LOGIN_SITEURL_UNDEFINED = 10437;

    /** 修改密码错误为旧密码不匹配 */
    public static final int UCC_PWDMODIFY_OLDPWD_ERROR = 10110;

    /** 密码复杂度有误 */
    public static final int UCC_PWDMODIFY_COMPLEX_ERROR = 3002;

    /** 修改密码失败 */
    public static final int UCC_PWDMODIFY_FAILURE = 10109;

    /** 修改密码错误 */
    public static final int UCC_PWDMODIFY_ERROR = 10428;

    /** 修改密码有字符有重复无序并旧密码相同错误 */
    public static final int UCC_PWDMODIFY_NOTSAMEAS_NOLD_ERROR = 10130;
    /** 修改密码相邻字符重复或旧密码相同错误 */
    public static final int UCC_PWDMODIFY_NOTSAMEASOLD_ERROR = 10126;
    /** 修改密码校验长度错误 */
    public static final int UCC_PWDMODIFY_LENGTH_INVALID = 10146;
    /** 修改密码校验违反类型1（1：A-Z,0：a-z） */
    public static final int UCC_PWDMODIFY_TYPE1_INVALID = 10147;
    /** 修改密码校验违反类型2（A-Z：a-z） */
    public static final int UCC_PWDMODIFY_TYPE2_INVALID = 10148;
    /** 修改密码校验违反类型3（字典序） */
    public static final int UCC_PWDMODIFY_TYPE3_INVALID = 10149;
    /** UCC需要版本更新 */
    public static final int UCC_VERSION_NEED_UPDATE = 10152;
    /** UCC提交参数错误 */
    public static final int UCC_COMMIT_PARAM_ERROR = 10151;
    /** 帐号为LDAP认证 */
    public static final int UCC_ACCOUNTVERIFY_IS_LDAP_AUTHORIZE = 10155;
    /** 会话不存在 */
    public static final int UCC_CONVERSATION_ERROR = 10240;
    /** 邀请加入私密群的成员，其状态有一个为已退出。 */
    public static final int UCC_SENDMSG_GROUPQUIT_ERROR = 10450;
    /** 发送消息时群组已解散 */
    public static final int UCC_SENDMSG_GROUPEND_ERROR = 10243;
    /** UCC验证用户手机号不存在 */
    public static final int UCC_FORGOTPWD_MOBILE_IS_NOT_EXIST = 20125;
    /** UCC验证码发送错误 */
    public static final int UCC_FORGOTPWD_CODESEND_ERROR = 10426;
    /** UCC验证码发送频率高 */
    public static final int UCC_CODESEND_FREQUENTLY_ERROR = 20109;
    /** UCC验证码发送频率小时限制 */
    public static final int UCC_CODESEND_FREQUENTLY_HOUR = 20136;
    /** UCC验证码发送到期 */
    public static final int UCC_CODESEND_EXPIRE_ERROR = 20137;
    /** UCC发送帐号错误 */
    public static final int UCC_FORGOTPWD_CODESEND_ACCOUNT_ERROR = 20104;
    /** UCC验证用户帐号不符合限制 */
    public static final int UCC_FORGOTPWD_ACCOUNT_ERROR = 20103;
    /** UCC验证码错误 */
    public static final int UCC_FORGOTPWD_CODEINPUT_ERROR = 20114;
    /** UCC选择文件时出错,创建群成员选择文件夹下文件不存在 */
    public static final int UCC_FILE_NOT_EXIST_ERROR = 10902;
    /** UCC群组解散 */
    public static final int UCC_GROUP_END_ERROR = 302;
    /** UCC 已退出群组 */
    public static final int UCC_GROUP_QUIT_ERROR = 301;
    /** 此文件类型不能发送 */
    public static final int UCC_DOCUMENT_INVALID_ERROR = 303;
    /** 站点地址没有配置 */
    public static final int UCC_LOGIN_SITEURL_UNDEFINED_CAS = 20105;
    /** 用户密码错误cas */
    public static final int UCC_LOOKUP_PWD_ERROR_CAS = 20103;
    /** 修改密码连续字符重复 */
    public static final int UCC_PWDMODIFY_NOTSAMEASOLD_ERROR_CAS = 20117;
    /** 密码不等于3个相邻字符相同 */
    public static final int UCC_PWDMODIFY_NOTSAMEAS_NOLD_ERROR_CAS = 20120;
    /** 修改密码不成功 */
    public static final int UCC_PWDMODIFY_FAILURE_CAS = 20121;
    /** 修改密码长度无效 */
    public static final int UCC_PWDMODIFY_LENGTH_INVALID_CAS = 20126;
    /** 通过修改密码违规类型1 */
    public static final int UCC_PWDMODIFY_TYPE1_INVALID_CAS = 20128;
    /** 通过修改密码违规类型2 */
    public static final int UCC_PWDMODIFY_TYPE2_INVALID_CAS = 20129;
    /** 通过修改密码违规类型3 */
    public static final int UCC_PWDMODIFY_TYPE3_INVALID_CAS = 20130;
    /** 密码不能更改 */
    public static final int UCC_NOT_ALLOWCHANGE_PASSWORD = 20113;

    /** xm返回错误码。 */
    /** 拨打失败请检查号码 */
    public static final int RESULT_CONFERENCE_PHONE_EMPTY = -100;

    /** --------------注册错误码---------------- */
    /** Email null */
    public static final int RESULT_EMAIL_NULL = 3001;

    /** INVALID_EMAIL */
    public static final int RESULT_EMAIL_INVALID = 3002;

    /** EMAIL TOOLONG */
    public static final int RESULT_EMAIL_TOOLONG = 3003;

    /** EMAIL 最后一个字符不能为标点 */
    public static final int RESULT_EMAIL_LAST_CHARS_IS_DOT = 3004;

    /** email不能超过两个@ */
    public static final int RESULT_EMAIL_NOT_TWO_DOT = 3005;

    /** NULL PHONE NUM */
    public static final int RESULT_PHONENUM_NULL = 3006;

    /** errorCode for 国家代码有误 */
    public static final int RESULT_PHONENUM_COUNTRY_CODE_ERROR = 3007;

    /** errorCode for 分机号有误 */
    public static final int RESULT_PHONENUM_EXT_NO_ERROR = 3008;

    /** errorCode for 手机号有误 */
    public static final int RESULT_PHONENUM_INVALID = 3009;

    /** errorCode for PhoneNum长度不正确 */
    public static final int RESULT_PHONENUM_LENGTH_ERROR = 3010;

    /** USER_NAME_IS_NULL */
    public static final int RESULT_USERNAME_NULL = 3011;

    /** USERNAME_INVALID */
    public static final int RESULT_USERNAME_INVALID = 3012;

    /** USERNAME_LENGTH_ERROR */
    public static final int RESULT_USERNAME_LENGTH_ERROR = 3013;

    /** 会议名称为空 */
    public static final int RESULT_CONFERENCE_NAME_NULL = 3014;

    /** 会议名称无效 */
    public static final int RESULT_CONFERENCE_NAME_INVALID = 3015;

    /** 会议名称长度 */
    public static final int RESULT_CONFERENCE_NAME_LENGTH_ERROR = 3016;

    /** 用户地区为空 */
    public static final int RESULT_USER_RESIDENCE_IS_NULL = 3017;

    /** Feedback Msg is null */
    public static final int FEEDBACK_MSG_IS_NULL = 3018;

    /** Conference Party Password is null */
    public static final int RESULT_PARTY_PWD_IS_NULL = 3019;

    /** Conference Host Password is null */
    public static final int RESULT_PASSWORD_NULL = 3020;

    /** Conference Host Password is invalid */
    public static final int RESULT_PASSWORD_INVALID = 2021;

    /** Monitor joining conference fails due to Participant Password error */
    public static final int ERROR_CONF_PART_PASSWORD_ERROR = 1206;

    /** password error */
    public static final int ERROR_PWDERROR = 8014;

    /** 该会议已经被锁定 */
    public static final int ERROR_MEETLOCKED = 8040;

    /** 该会议与会人数满 */
    public static final int ERROR_MEETERNUMOUT = 8051;

    /** 会议接入号码繁忙 */
    public static final int ERROR_CONNECTSERVICEASKING = 8052;

    /**
     * 6007 lies near USER_NOT_EXIST (6004), while the login errors that follow use the 70xx range.
     */
    public static final int ERROR_COUNTFAILED = 6007;

    /**
     * 7039 comes just before ERROR_NUM_ENTEROTHER (7040). The login error codes span 7029 to 7040
     * but are listed out of order, so look them up by value rather than by position.
     */
    public static final int ERROR_NUM_MANAGEROTHER = 7039;

    /** 登录出错，账号在别处登录 */
    public static final int ERROR_NUM_ENTEROTHER = 7040;

    /** 登录失败，其它原因 */
    public static final int ERROR_LOGINFAILED = 7031;

    /**
     * 7037 differs from ERROR_LOGINFAILED (7031) although the two names differ only by an
     * underscore. Choose the constant by its value, not its spelling.
     */
    public static final int ERROR_LOGIN_FAILED = 7037;

    /** 获取用户信息失败 */
    public static final int LOGIN_GET_USERINFO_FAILURE = 1101;

    /** 用户未登陆 */
    public static final int ERROR_NOLOGIN = 7030;

    /** 登录超时了 */
    public static final int ERROR_LOGIN_OUTTIME = 7029;

    /** 监控*/
    public static final int MONITOR_CONF_JNIJOIN_ERROR = 8001;
    /** 联系服务失败 */
    public static final int MONITOR_CONTACTSERVICEFAILED = 8023;
    /** 获取接入号码失败 */
    public static final int ERROR_GET_ACESS_NUM_FAIL = 4001;

    /**
     * Shares 4001 with ERROR_GET_ACESS_NUM_FAIL just above, so a 4001 cannot be told apart from an
     * access-number failure by value alone.
     */
    public static final int ERROR_MONITOROUTTIME = 4001;
    /** 网络异常 */
    public static final int ERROR_PSTNDISCONNECT = 4002;
    /** 会议被锁定 */
    public static final int CONFERENCE_ALREADY_LOCKED = 1048;
    /** 内网接入点不存在 */
    public static final int ERROR_CONF_IS_NOT_GNET = -1104;
    /** 无内网接入点 */
    public static final int ERROR_CONF_NO_OWNERSHIP = 1203;
    /** 暂不支持的产品 */
    public static final int ERROR_CONF_NO_SUPPORT_PRODUCT = 1201;
    /** 会议操作失败 */
    public static final int ERROR_CONF_DO_ERROR = 1202;
    /** 加入参数异常 */
    public static final int ERROR_CONF_PARAM_ILLEGALL = -1;
    /** 群成员数量达到上限 */
    public static final int RESULT_GROUP_MEMBERCOUNT_REACH_LIMIT = 10362;
    /** 用户最多只能创建N个群 */
    public static final int RESULT_GROUP_COUNT_REACH_LIMIT = 10363;
    /** 机构成员数量达到上限 */
    public static final int RESULT_ORG_MEMBERCOUNT_REACH_LIMIT = 10465;
    /** 每天最多创建N个临时会话 */
    public static final int RESULT_MULTICHAT_COUNT_REACH_LIMIT = 10369;
    /** 群组过大 */
    public static final int ERROR_GROUP_TOO_LARGE = 10443;
    /** 没有发布微博的权限 */
    public static final int SUBMIT_WEIBO_NO_RIGHT = 500;
    /** 创建日程失败。 */
    public static final int CALENDAR_OPERATE_FAILURE = 1018;
    /** 请求失败 */
    public static final int ERROR_REQUEST_FAIL = -2;
    /** 用户正在更新数据中，请稍后。 */
    public static final int RESULT_CONTACTER_UPDATING = 5001;
    /** 没用此联系人。 */
    public static final int RESULT_CONTACTER_NO_THE_CONTACTER = 5002;
    /** 查询联系人详细信息失败。 */
    public static final int RESULT_CONTACTER_NO_CONTACTER_DETAIL = 5003;

    /** 账号已在使用中。 */
    public static final int CONFERENCE_ACCOUNT_ALREADY_IN_USE = 1031;

    /** 被拒绝的会议不存在。 */
    public static final int ERROR_REJECT_CONF_IS_NOT_EXIST = 4050;

    /** 创建会议失败 */
    public static final int CONFERENCE_CREATE_FAILURE = CALENDAR_OPERATE_FAILURE;
    /** 创建会议失败，当前时间已超过会议开始时间+45分钟 */
    public static final int CONFERENCE_START_OVER_45MIN = 1044;

    /** 主持人在其他会议中已经存在 */
    public static final int CONFERENCE_HOSTER_IN_MEETING = 1045;
    /** 成员在其他会议中已经存在 */
    public static final int CONFERENCE_MEMBER_IN_MEETING = 1046;
    /** 会议不存在 */
    public static final int CONFERENCE_IS_NOT_EXITS = 1010;
    /** 会议不存在 */
    public static final int CONFERENCE_NOT_EXIST = 1010;

    /** 会议人员达到200人 */
    public static final int CONFERENCE_MEMBERS_GT_200 = 1016;

    /** 会议开始时间大于当前时间 ，会议未开始 */
    public static final int CONFREENCE_TIME_NOT_GT_CURRENTTIME = 1017;

    /** 会议更新失败 */
    public static final int CONFERENCE_UPDATE_FAILURE = CALENDAR_OPERATE_FAILURE + 1;
    /** 会议已结束 */
    public static final int CONFERENCE_ALREADY_ENDED = CALENDAR_OPERATE_FAILURE + 2;
    /** 会议取消失败 */
    public static final int CONFERENCE_CANCEL_FAILURE = CALENDAR_OPERATE_FAILURE + 3;
    /** 会议已取消 */
    public static final int CONFERENCE_ALREADY_CANCELED = CALENDAR_OPERATE_FAILURE + 5;
    /** 实体中的账号参加的会议和当前参加的会议不匹配 */
    public static final int CONFERENCE_ACCOUNT_NOTMATCH_CONFID = CALENDAR_OPERATE_FAILURE + 8;

    /** 实体中的账号不存在 */
    public static final int CONFERENCE_ACCOUNT_NOT_BINDING = 1006;

    /** 会议服务器连接失败 */
    public static final int CONFERENCE_SERVER_CONNECT_FAILURE = 1007;

    /** 获取自定义码失败 */
    public static final int CONFERENCE_CUSTOMCODE_GET_FAILURE = 1008;

    /** 记录不存在 */
    public static final int CONFERENCE_RECORD_NOT_EXIST = 1015;

    /** 重复操作 */
    public static final int CONFERENCE_GRANT_RELATIONSHIP_EXIST = 1053;

    /** 授权关系不存在 */
    public static final int CONFERENCE_GRANT_RELATIONSHIP_NOTEXIST = 1060;

    /** 会议未开始 */
    public static final int CONFREENCE_NOT_START = 1012;

    /** 会议进行中 */
    public static final int CONFREENCE_IN_PROGRESS = 1013;

    /** 会议结束时间小于当前时间 ，会议已结束 */
    public static final int CONFREENCE_OUT_DATE = 1014;

    /** 与其他会议时间冲突 */
    public static final int CONFERENCE_CONFLICT_WITH_OTHER_MEETING = 1004;
    /** 会议转发失败 */
    public static final int CONFERENCE_FORWARD_ERROR = 4051;
    /** 重复加入会议 */
    public static final int CONFERENCE_MEMBER_ALREADY_JOIN = 1025;

    /** 会议密码错误. */
    public static final int CONFERENCE_PWD_ERROR = 1028;
    /** 会议成员个数已经达到上限 */
    public static final int CONFERENCE_MEMBERS_FULL = 1029;
    /** 会议未开始无法加入 。 */
    public static final int CONFERENCE_JOIN_NOT_START = 1030;

    /** 距会议开始时间超过30分钟 */
    public static final int CONFERENCE_BEFORESTART_GT_30MIN = 1032;

    /** 会议时间长度 > 24小时 */
    public static final int CONFERENCE_DURATION_GT_24HOUR = 1033;

    /** 会议密码不存在 */
    public static final int CONFERENCE_PASSWORD_NOT_EXIST = 1034;

    /** 用户已在会议中 */
    public static final int CONFERENCE_USER_IN_MEETING = 1035;

    /** 不允许加入会议 */
    public static final int CONFERENCE_NOT_ALLOW_JOIN = 1036;

    /** 无权限加入 */
    public static final int CONFERENCE_NO_PERSSION = 1051;

    /**
     * Negative, like RESULT_FAILURE, ERROR_REQUEST_FAIL and ERROR_CONF_IS_NOT_GNET, so an error
     * test written as code > 0 would not catch it. Its magnitude 7028 is unrelated to the 70xx
     * login codes.
     */
    public static final int CONFERENCE_GROUPMEM_ALL_PATLIST = -7028;

    /** 成员已在当前会中 */
    public static final int CONFERENCE_IN_MEETING = 1055;

    /** 开始时间有误 */
    public static final int ERROR_START_TIME_ERROR = 50502;

    /** 结束日期有误 */
    public static final int ERROR_END_DATE_ERROR = 50505;

    /** 个人设置操作结果 */
    public static final int MODIFY_USERNAME_SUCCESS = 9100;
    /**
     * The settings results come in pairs: an even success code followed by the next odd failure
     * code, for example 9100 and 9101 for the user name. None of them is 0, so a ReturnMessage
     * carrying even a SUCCESS code here gives isSuccessFul false.
     */
    public static final int MODIFY_USERNAME_FAILURE = 9101;
    /**
     * The email change pair is 9102 for success and 9103 for failure.
     */
    public static final int MODIFY_EMAIL_SUCCESS = 9102;
    public static final int MODIFY_EMAIL_FAILURE = 9103;
    /**
     * 9104 and 9105 cover the country code and phone number changed together.
     */
    public static final int MODIFY_COUNTRYCODE_PHONE_SUCCESS = 9104;
    public static final int MODIFY_COUNTRYCODE_PHONE_FAILURE = 9105;
    /**
     * Party password add uses 9106/9107 and modify uses 9108/9109, keeping the even-success,
     * odd-failure pattern.
     */
    public static final int ADD_PARTY_PWD_SUCCESS = 9106;
    public static final int ADD_PARTY_PWD_FAILURE = 9107;
    public static final int MODIFY_PARTY_PWD_SUCCESS = 9108;
    public static final int MODIFY_PARTY_PWD_FAILURE = 9109;
    /**
     * The feedback submission pair is 9110/9111.
     */
    public static final int SUBMIT_FEEDBACK_SUCCESS = 9110;
    public static final int SUBMIT_FEEDBACK_FAILURE = 9111;
    /**
     * The call-in and call-out tone settings take 9112 to 9115.
     */
    public static final int SET_CALLIN_TONE_SUCCESS = 9112;
    public static final int SET_CALLIN_TONE_FAILURE = 9113;
    public static final int SET_CALLOUT_TONE_SUCCESS = 9114;
    public static final int SET_CALLOUT_TONE_FAILURE = 9115;
    /**
     * 9116 has no success partner, so the parity flips after it. DEL_PARTY_PWD_SUCCESS is the odd
     * 9117 and its failure the even 9118.
     */
    public static final int CHECK_VERSION_FAILURE = 9116;
    public static final int DEL_PARTY_PWD_SUCCESS = 9117;
    public static final int DEL_PARTY_PWD_FAILURE = 9118;
    /**
     * 9119 ends the settings block with a lone failure code.
     */
    public static final int REBIND_HOST_PWD_FAILURE = 9119;

    /**
     * 9021 lies outside the 9100 to 9119 settings block and is nonzero, so wrapped in a
     * ReturnMessage it makes isSuccessFul false.
     */
    public static final int EMAIL_HAS_ALREADY_ACTIVED = 9021;

    /** 联接服务器未知错误 */
    public static final int CONNECTION_SERVER_FAILURE = 30001;

    /** 网络请求超时 */
    public static final int CONNECTION_TIME_OUT = 30002;

    /** 不支持的产品 */
    public static final int RESULT_CONFERENCE_PRODUCT_NO_SUPPORT = 1201;

    /** 呼出失败 */
    public static final int RESULT_CONFERENCE_CALL_OUT_FAIL = 1202;

    /** 成功 */
    public static final int UCAC_SUCCESS = 0;

    /** 输入错误 */
    public static final int UCAC_INPUT_ERROR = 1;

    /** 无效对象 */
    public static final int UCAC_INVALID_OBJECT = 2;

    /** 调用错误 */
    public static final int UCAC_CALL_ERROR = 3;

    /** send请求发送失败 */
    public static final int UCAC_SEND_ERROR = 4;

    /** receive接收返回失败 */
    public static final int UCAC_RECEIVE_ERROR = 5;
    /** http断开连接 */
    public static final int UCAC_HTTP_DISCONNECT = 6;

    /** 所用公共相关错误码 */
    /** 网络不可用 */
    public static final int UCAC_NET_DISABLED = 7;

    /** 名称无效 */
    public static final int UCAC_CNAME_INVALID = 8;

    /** 会话ID无效 */
    public static final int UCAC_SESSIONID_INVALID = 9;

    /** Web连接成功。 */
    public static final int UCAC_WEB_CONNECT_SUCCESS = 10;

    /** UCAS连接成功。 */
    public static final int UCAC_UCAS_CONNECT_SUCCESS = 11;

    /** 消息队列不存在 */
    public static final int UCAC_QUEUE_INVALID = 12;

    /** 资源不足 */
    public static final int UCAC_SHORT_RESOURCE = 13;

    /** 方法不被允许 */
    public static final int UCAC_METHOD_NOT_ALLOWED = 14;

    /** US服务器连接失败 */
    public static final int UCAC_US_CONNECT_FAILED = 15;

    /** DS服务器连接失败 */
    public static final int UCAC_DS_CONNECT_FAILED = 16;

    /** DS服务器连接中 */
    public static final int UCAC_DS_CONNECTING = 17;

    /** -1失败 */
    public static final int UCAC_FAILURE = -1;

    /** 加入同名联系人 */
    public static final int UCC_CONTACTERADD_ALREADY_EXIST = 10509;
}
