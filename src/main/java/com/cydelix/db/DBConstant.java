/*
 * Holds the SQLite file name, the schema version and, for each table, a static nested class with
 * the table name and its column-name strings. DatabaseManager passes DB_NAME and DB_VERSION to the
 * open helper, so these two values decide which file is opened and whether onCreate or onUpgrade
 * runs. Several contact tables repeat the same column strings, differing only in TABLE_NAME and in
 * a few extra columns. Raw SQL in DatabaseManager.onUpgrade writes 'contact_local' and puid as
 * literals, so renaming those constants here does not change that statement.
 */
package com.cydelix.db;

public class DBConstant {

    // 数据库名称
    public static final String DB_NAME = "TangClientPhone.db";
    /**
     * Passed to the open helper. An install with a lower stored version gets onUpgrade(old, 15).
     * With oldVersion 13 or less, the contact_local block in DatabaseManager runs; from 14 it is
     * skipped, and a fresh install runs onCreate instead.
     */
    public static final int DB_VERSION = 15;// 数据库版本号

    /************************************数据库表***********************************************/

    public static class TABLE_ORGANIZATION {
        /**
         * organization: ID maps to the column "gid", not "id". The same eight column strings recur
         * unchanged in invitation_department.
         */
        public static final String TABLE_NAME = "organization"; // 表名
        public static final String ID = "gid";
        public static final String NAME = "name";
        public static final String GROUP_ID = "group_id";
        public static final String AVATAR = "avatar"; // 头像下载地址
        public static final String POSITION = "position";
        public static final String ORGANIZATION = "organization";
        public static final String PHONE = "phone";
        public static final String EMAIL = "email";
    }

    // 邀请部门列表
    public static class TABLE_INVITATION_DEPARTMENT {
        /**
         * Has the same column strings as TABLE_ORGANIZATION, so a query built on these names works
         * against either table by swapping only TABLE_NAME.
         */
        public static final String TABLE_NAME = "invitation_department"; // 表名
        public static final String ID = "gid";
        public static final String NAME = "name";
        public static final String GROUP_ID = "group_id";
        public static final String AVATAR = "avatar"; // 头像下载地址
        public static final String POSITION = "position";
        public static final String ORGANIZATION = "organization";
        public static final String PHONE = "phone";
        public static final String EMAIL = "email";
    }

    // 邀请临时列表
    public static class TABLE_CONTACT_INVITATION {
        /**
         * contact_invitation has both ID ("gid") and COLUMN_ID ("id"). These are two distinct
         * columns, so code must pick the constant for the column it means.
         */
        public static final String TABLE_NAME = "contact_invitation"; // 表名
        public static final String ID = "gid";
        public static final String COLUMN_NAME = "name"; // 姓名
        public static final String COLUMN_PHONE = "phone"; // 手机号
        public static final String COLUMN_EMAIL = "email"; // 邮箱
        public static final String COLUMN_COMPANY = "company"; // 公司
        public static final String COLUMN_LETTERS = "letters"; // 字母 qp
        public static final String COLUMN_NAMEABB = "nameAbb"; // 字母+数字（全拼+首字母）
        public static final String COLUMN_STATUS = "status"; // 状态 1 - 5
        public static final String COLUMN_AVATAR = "avatar"; // 头像下载地址
        public static final String COLUMN_SZM = "szm"; // 数字+字母检索类型值
        public static final String COLUMN_ID = "id"; // 主键
        public static final String COLUMN_CID = "cId"; // 服务器端返回数据ID号
        public static final String COLUMN_USERID = "userId"; // 用户ID
        public static final String COLUMN_RAWDATAID = "rawDataId"; // 手机上对应数据ID号
        /**
         * The column is "from_where", not "from". FROM is an SQL keyword, so a bare "from" column
         * would need quoting in every statement. Only this table has the column.
         */
        public static final String COLUMN_FROM = "from_where"; // 来源
    }

    // 登录表
    public static class TABLE_LOGIN_DATA {
        /**
         * login_data: the primary key is "id" and there is no "gid" column. Every field below is a
         * column of this one table.
         */
        public static final String TABLE_NAME = "login_data"; // 表名
        public static final String ID = "id"; // 主键
        public static final String COLUMN_USERNAME = "userName"; // 用户账号
        public static final String COLUMN_PASSWORD = "password"; // 密码
        public static final String COLUMN_SELFNAME = "selfName"; // 用户昵称
        public static final String COLUMN_PRODUCTTYPE = "productType"; // 产品类型
        public static final String COLUMN_USEDAPP = "usedAPP"; //会议TTS语音呼叫
        public static final String COLUMN_BILLINGCODE = "billingCode"; // 语音呼叫计费号

        /**
         * These seven columns have no comment here; their meaning comes from the code that reads
         * and writes login_data.
         */
        public static final String COLUMN_DEPLOYMENT = "deployment";
        public static final String COLUMN_LISTCONF = "listConf";
        public static final String COLUMN_BOX = "box";
        public static final String COLUMN_CONFSCALEPC = "confscalePC";
        public static final String COLUMN_EXPIREDAY = "expireday";
        public static final String COLUMN_IDENTITY = "identity";
        public static final String COLUMN_MAILTEMPLATELANGUAGE = "mailTemplateLanguage";

        public static final String COLUMN_SHOWCONTACTS = "showContacts";
        public static final String COLUMN_USERSTATUS = "userStatus"; //用户状态 (用户是否离职)
        public static final String COLUMN_CONTACTSVERSION = "contactsVersion"; //通讯录版本
        public static final String COLUMN_GROUPVERSION = "groupVersion"; //部门版本
        public static final String COLUMN_ISSYNCBOOK = "isSyncBook"; //自动同步
        public static final String COLUMN_ALLOWHOSTCALL = "allowHostCall"; //回拨开关

        /**
         * userId has the same spelling as the userId columns in the contact and conf_list tables.
         */
        public static final String COLUMN_USERID = "userId"; //用户ID
        public static final String COLUMN_ORGANIZATIONID = "organizationId"; //所在企业
        public static final String COLUMN_BINDMOBILE = "bindMobile"; //用户手机号码
        /**
         * "email" and "bindMail" are separate columns, as are "mobile" and "bindMobile". Writers
         * and readers must use the same one of each pair.
         */
        public static final String COLUMN_EMAIL = "email"; // 用户Email
        public static final String COLUMN_BINDMAIL = "bindMail"; // 用户Email
        public static final String COLUMN_MOBILE = "mobile"; // 用户手机号码
        public static final String COLUMN_ICON_URL = "icon_url"; // 用户头像路径
        public static final String COLUMN_MSG_TOKEN = "msg_token"; // 用户登录登出消息令牌
        public static final String COLUMN_PWDTYPE = "pwdType"; // 密码类型
        public static final String COLUMN_SITEURL = "siteUrl"; // 站点地址
        /**
         * pcode1 and pcode2 are two independent text columns; conf_list has its own single pcode
         * column.
         */
        public static final String COLUMN_PCODE1 = "pcode1";
        public static final String COLUMN_PCODE2 = "pcode2";
        public static final String COLUMN_CUSTOMERNAME = "customerName";
        public static final String COLUMN_LOGINPASS = "loginPass";

    }

    // 通讯录表中单条数据属性
    public static class TABLE_CONTACT {
        /**
         * contact: besides contact_local, it is the only contact table with org_name and position.
         * ID ("gid") and COLUMN_ID ("id") are separate columns.
         */
        public static final String TABLE_NAME = "contact"; // 表名
        public static final String COLUMN_NAME = "name"; // 姓名
        public static final String COLUMN_PHONE = "phone"; // 手机号
        public static final String COLUMN_EMAIL = "email"; // 邮箱
        public static final String COLUMN_COMPANY = "company"; // 公司
        public static final String COLUMN_LETTERS = "letters"; // 字母 qp
        public static final String COLUMN_NAMEABB = "nameAbb"; // 字母+数字（全拼+首字母）
        public static final String COLUMN_STATUS = "status"; // 状态 1 - 5
        public static final String COLUMN_AVATAR = "avatar"; // 头像下载地址
        public static final String COLUMN_SZM = "szm"; // 数字+字母检索类型值
        public static final String COLUMN_ID = "id"; // 主键
        public static final String ID = "gid";
        /**
         * Spelled "cId" in every contact table. SQLite matches column names case-insensitively, so
         * "cId" and chat_message's "cid" differ only in spelling.
         */
        public static final String COLUMN_CID = "cId"; // 服务器端返回数据ID号
        public static final String COLUMN_ORG_NAME = "org_name"; // 部门名称
        public static final String COLUMN_POSITION = "position"; // 职位
        public static final String COLUMN_USERID = "userId"; // 用户ID
        public static final String COLUMN_RAWDATAID = "rawDataId"; // 手机上对应数据ID号
    }

    // 通讯录表中单条数据属性
    public static class TABLE_CONTACT_LOCAL {
        /**
         * contact_local has every column of contact plus puid. DatabaseManager.onUpgrade adds puid
         * with ALTER TABLE for installs at version 13 or below.
         */
        public static final String TABLE_NAME = "contact_local"; // 表名
        public static final String COLUMN_NAME = "name"; // 姓名
        public static final String COLUMN_PHONE = "phone"; // 手机号
        public static final String COLUMN_EMAIL = "email"; // 邮箱
        public static final String COLUMN_COMPANY = "company"; // 公司
        public static final String COLUMN_LETTERS = "letters"; // 字母 qp
        public static final String COLUMN_NAMEABB = "nameAbb"; // 字母+数字（全拼+首字母）
        public static final String COLUMN_STATUS = "status"; // 状态 1 - 5
        public static final String COLUMN_AVATAR = "avatar"; // 头像下载地址
        public static final String COLUMN_SZM = "szm"; // 数字+字母检索类型值
        public static final String COLUMN_ID = "id"; // 主键
        public static final String ID = "gid";
        public static final String COLUMN_CID = "cId"; // 服务器端返回数据ID号
        public static final String COLUMN_USERID = "userId"; // 用户ID
        public static final String COLUMN_RAWDATAID = "rawDataId"; // 手机上对应数据ID号
        /**
         * The same name "puid" is hard-coded in the ALTER TABLE statement in onUpgrade, where it
         * is added as a TEXT column.
         */
        public static final String COLUMN_PUID = "puid";
        public static final String COLUMN_POSITION = "position"; // 职位
        public static final String COLUMN_ORG_NAME = "org_name"; // 部门名称
    }

    // 通讯录表中单条数据属性
    public static class TABLE_CONTACT_SERVER {
        /**
         * contact_server has exactly the column set of contact_recently. It lacks the org_name and
         * position columns that contact and contact_local carry.
         */
        public static final String TABLE_NAME = "contact_server"; // 表名
        public static final String ID = "gid";
        public static final String COLUMN_NAME = "name"; // 姓名
        public static final String COLUMN_PHONE = "phone"; // 手机号
        public static final String COLUMN_EMAIL = "email"; // 邮箱
        public static final String COLUMN_COMPANY = "company"; // 公司
        public static final String COLUMN_LETTERS = "letters"; // 字母 qp
        public static final String COLUMN_NAMEABB = "nameAbb"; // 字母+数字（全拼+首字母）
        public static final String COLUMN_STATUS = "status"; // 状态 1 - 5
        public static final String COLUMN_AVATAR = "avatar"; // 头像下载地址
        public static final String COLUMN_SZM = "szm"; // 数字+字母检索类型值
        public static final String COLUMN_ID = "id"; // 主键
        public static final String COLUMN_CID = "cId"; // 服务器端返回数据ID号
        public static final String COLUMN_USERID = "userId"; // 用户ID
        public static final String COLUMN_RAWDATAID = "rawDataId"; // 手机上对应数据ID号
    }

    // 通讯录表中单条数据属性
    public static class TABLE_CONTACT_RECENTLY {
        /**
         * contact_recently matches contact_server column for column, so row mapping written for
         * one applies to the other by swapping TABLE_NAME.
         */
        public static final String TABLE_NAME = "contact_recently"; // 表名
        public static final String ID = "gid";
        public static final String COLUMN_NAME = "name"; // 姓名
        public static final String COLUMN_PHONE = "phone"; // 手机号
        public static final String COLUMN_EMAIL = "email"; // 邮箱
        public static final String COLUMN_COMPANY = "company"; // 公司
        public static final String COLUMN_LETTERS = "letters"; // 字母 qp
        public static final String COLUMN_NAMEABB = "nameAbb"; // 字母+数字（全拼+首字母）
        public static final String COLUMN_STATUS = "status"; // 状态 1 - 5
        public static final String COLUMN_AVATAR = "avatar"; // 头像下载地址
        public static final String COLUMN_SZM = "szm"; // 数字+字母检索类型值
        public static final String COLUMN_ID = "id"; // 主键
        public static final String COLUMN_CID = "cId"; // 服务器端返回数据ID号
        public static final String COLUMN_USERID = "userId"; // 用户ID
        public static final String COLUMN_RAWDATAID = "rawDataId"; // 手机上对应数据ID号
    }

    // 聊天记录表
    public static class TABLE_CHAT_MESSAGE {
        /**
         * chat_message is keyed by "id". MSG_DATE, MSG_TIME and the two LOCAL_ time columns are
         * four separate columns, so each write must fill the ones its readers use.
         */
        public static final String TABLE_NAME = "chat_message"; // 表名
        public static final String ID = "id"; // 主键
        public static final String MSG_CONTENT = "msg_content"; // 信息内容
        public static final String MSG_DATE = "msg_date"; // 发送时间
        public static final String SENDER_ID = "sender_id"; // 发送人ID
        public static final String SENDER_NAME = "sender_name"; // 发送人姓名
        public static final String RECEIVER_ID = "receiver_id"; // 接收人ID
        public static final String RECEIVER_NAME = "receiver_name"; // 接收人姓名
        public static final String STATUS = "status"; // 消息状态
        public static final String IS_SEND_MSG = "is_send_msg"; // 是否由我发送的消息
        public static final String MSG_TIME = "msg_time"; // 时间 HHmm
        /**
         * Lowercase "cid" here, unlike "cId" in the contact tables; the two name columns of
         * different tables.
         */
        public static final String CID = "cid"; // 聊天ID
        public static final String CHAT_TYPE = "chat_type"; // 聊天类型
        public static final String CONFERENCE_ID = "conference_id"; // 会议ID
        public static final String SESSION_ID = "session_id"; // 会话ID
        public static final String LOCAL_SENDER_TIME = "local_sender_time"; //本地发送时间
        public static final String LOCAL_RECEIVER_TIME = "local_receiver_time"; //本地接受时间
    }

    // 聊天信息人员表
    public static class TABLE_CHAT_USER {
        /**
         * chat_user is keyed by "id". sender_id uses the same column name as in chat_message, so
         * values can be matched between the two tables by that name.
         */
        public static final String TABLE_NAME = "chat_user"; // 表名
        public static final String ID = "id"; // 主键
        public static final String SENDER_ID = "sender_id"; // 发送人ID
        public static final String IMAGE_PATH = "image_path"; // 发送人头像路径
    }

    // 搜索历史记录表
    public static class TABLE_SEARCH_HISTORY {
        /**
         * One table holds history for every search type; rows are told apart by the type column
         * and ordered by last_time.
         */
        public static final String TABLE_NAME = "search_history"; // 表名
        public static final String ID = "id"; // 主键
        public static final String SEARCH_DATA = "search_data"; // 搜索内容
        public static final String TYPE = "type"; // 搜索类型
        public static final String LAST_TIME = "last_time"; // 搜索本次最后一次时间
    }

    // 收到的消息(消息推送)表
    public static class TABLE_PUSHMESSAGE {
        /**
         * Column names here use the Msg prefix, and the primary key is "_id" rather than "id" or
         * "gid"; Android's CursorAdapter requires a column named "_id".
         */
        public static final String TABLE_NAME = "PushMessageTable111";
        public static final String COLUMN_MID = "MsgID"; // 消息ID
        public static final String COLUMN_CNAME = "MsgCname";// 类名
        public static final String COLUMN_TYPE = "MsgType";// 消息推送类型
        public static final String COLUMN_DATA = "MsgData";// 消息内容
        public static final String COLUMN_STATUS = "MsgStatus";// 消息状态
        public static final String COLUMN_GET_DATE = "MsgGetDate";// 获取时间
        // 主键
        public static final String ID = "_id";
    }

    // 会议列表表
    public static class TABLE_CONF_LIST {
        /**
         * conf_list is keyed by "id". userId uses the same spelling as in login_data and the
         * contact tables.
         */
        public static final String TABLE_NAME = "conf_list";
        public static final String ID = "id";
        public static final String PCODE = "pcode";
        public static final String SELF_NAME = "selfName";
        public static final String EMAIL = "email";
        public static final String HOST_NAME = "hostName";
        public static final String USER_ID = "userId";
    }
}
