/*
 * Process-wide constants and shared mutable state for the messaging client. It holds integer codes
 * for activity scenes, requests, group and discussion events and download stages, string actions
 * for broadcasts, and static fields for the signed-in user, server addresses, table names and
 * cached group data. Every member is static, so values are read through the class name, shared by
 * all code in the process and reset only when a new process loads the class. Final fields with
 * literal values are constant variables that Java copies into each class that uses them, so
 * changing one needs those classes recompiled. Non-final fields start at Java defaults or the
 * values given here until other code assigns them.
 */
package com.gardevik.im.bean;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends Application yet adds no lifecycle methods or instance fields; all state is static, so it
 * is the same whether or not an instance of this class is created.
 */
public class Constants extends Application {

    //UI service start scene
    public static final int ACTIVITY_GET_IMAGE = 0;
    public static final int ACTIVITY_IMAGE_CAPTURE = 1;
    public static final int ACTIVITY_SEND_IMG = 2;
    public static final int ACTIVITY_VIDEOCALL = 3;
    public static final int ACTIVITY_UPLOAD_FILE = 4;

    /**
     * ACTIVITY_SETTALKBG sits apart from the 0–4 run, so the six scene codes stay distinct and a
     * switch over them reaches one case each.
     */
    public static final int ACTIVITY_SETTALKBG = 22;

    public static final String NAME = "im.db";
    public static final int VERSION = 3;
    /**
     * isStart starts false, and currentPage and deviceMac start as empty strings rather than null,
     * so they can be compared or concatenated before anything sets them.
     */
    public static boolean isStart = false;
    public static String currentPage = "";
    public static String deviceMac = "";
    /**
     * A custom intent action; a sender and a receiver match only when both use this exact string.
     */
    public static final String JUMP_TO_WEB = "android.intent.action.gardevik.Jump_To_Web";

    //账号登录参数：平台ID、用户账号、密码、登录状态、用户登录成功Token、登录成功Session
    public static int currentPlatid;
    /**
     * The current* login fields have no initializer: currentPlatid reads 0 and each String reads
     * null until login code fills them, so anything running before login has to handle null.
     */
    public static String currentUserid;
    public static String currentUsercode;
    public static String currentUsername;
    public static String currentPost;
    public static String currentDepName;
    public static String currentMobliePhone;
    public static String currentWorkPhone;
    public static String currentWorkMail;
    public static String currentPassword;
    public static String currentToken;
    public static String currentSign;
    public static String currentSex;

    public static String usercode;

    /**
     * workaddress, webData and webCount, like usercode above, start null and are never set in this
     * class.
     */
    public static String workaddress;
    public static String webData;
    public static String webCount;


    public static boolean currentOfflineMsgFin; //离线消息是否接收完毕

    /**
     * All four mode flags start true, so the related parts count as enabled until code clears
     * them, and a change is seen everywhere in the process.
     */
    public static boolean officeTab = true;
    public static boolean groupMode = true;
    public static boolean discMode = true;
    public static boolean trustMode = true ;
    /**
     * Download states rise 0, 1, 2 in the order not downloaded, downloading, downloaded; being
     * bytes, they fit a byte field or compare against an int by widening.
     */
    public final static byte APP_NOT_DOWNLOAD = 0;
    public final static byte APP_DOWNLOADING = 1;
    public final static byte APP_HAS_DOWNLOADED = 2;

    /**
     * MAIN_CLASS_NAME lies inside PACKAGE_NAME, so the two together name one component of that
     * package.
     */
    public static final String PACKAGE_NAME = "com.gardevik.gmpp.view";
    public static final String MAIN_CLASS_NAME = "com.gardevik.gmpp.view.StartActivity";
    /**
     * These equal the values of Android's Intent.ACTION_PACKAGE_ADDED and ACTION_PACKAGE_REMOVED,
     * which the system broadcasts when an app package is installed or removed.
     */
    public static final String PACKAGE_ADDED = "android.intent.action.PACKAGE_ADDED";
    public static final String PACKAGE_REMOVED = "android.intent.action.PACKAGE_REMOVED";
    /**
     * All four start false, so the app reads as logged out and disconnected until these flags are
     * set.
     */
    public static boolean currentLoginState = false;
    public static boolean socketConnected = false;
    public static boolean isLimitedVPN = false;
    public static boolean isForceQuit = false;


    /**
     * Created once when the class loads; mutating it changes what every reader sees, and
     * reassigning the field swaps it for all of them.
     */
    public static Authority authority = new Authority();
    /**
     * Each table_* name has no initializer and stays null until assigned, so code that uses one
     * must run after it is set.
     */
    public static String table_broadcast;
    public static String table_broadcast_bak;
    public static String table_filelist;
    public static String table_shortcut;
    public static String table_shortcut_bak;

    public static String table_systemmessage;
    public static String table_systemmessage_bak;

    public static String table_office;
    public static String table_grouptype;
    public static String table_groupapprove;

    public static String table_conversation;
    public static String table_conversation_bak;
    public static String table_message;
    public static String table_talkhistory;
    public static String table_talkhistory_bak;
    public static String table_groupxml;
    public static String table_groupAnnouncementCache;
    public static String table_userimage;

    /**
     * pushserver_ip reads null and pushserver_port reads 0 until configured.
     */
    public static String pushserver_ip;
    public static int pushserver_port;

    /**
     * Unlike the push server fields, the video call host and port start with built-in values, so a
     * read before any configuration still gets a host and port.
     */
    public static String videocallserver_ip = "192.168.67.35";
    public static int videocallserver_port = 8906;

    // 用于接受好友申请 同意 拒绝
    public static final int GROUPEVENT_APPROVAL_AGREE = 2;
    /**
     * AGREE and REJECT take 2 and 3, which no other GROUPEVENT_ constant uses, so they can share
     * one switch with the event codes below.
     */
    public static final int GROUPEVENT_APPROVAL_REJECT = 3;

    //groupevent
    public static final int GROUPEVENT_SYS_ADMIN_CREATE = 0;
    public static final int GROUPEVENT_EXITGROUP = 6;//内部自定义，服务器无
    public static final int GROUPEVENT_INCREASEMEMBER1 = 5;//内部自定义，服务器无
    public static final int GROUPEVENT_DECREASEMEMBER1 = 7;//内部自定义，服务器无
    public static final int GROUPEVENT_SETMANAGER = 8;
    public static final int GROUPEVENT_CANCELMANAGER = 10;
    public static final int GROUPEVENT_APP = 1;// 请接收应答，服务器无
    public static final int GROUPEVENT_ADDGROUP = 4;// 创建群并加入了成员操作，服务器无
    public static final int GROUPEVENT_DECREASEMEMBER = 11;
    public static final int GROUPEVENT_APPLYJOIN = 12;
    public static final int GROUPEVENT_JOIN_DIRECT = 13;
    public static final int GROUPEVENT_JOIN_AGREE=14;
    public static final int GROUPEVENT_REFUSE = 15;
    public static final int GROUPEVENT_LEAVE_POP = 16;//内部自定义，服务器无
    public static final int GROUPEVENT_DISMISS_POP = 18;//内部自定义，服务器无
    public static final int GROUPEVENT_DEL_POP = 20;//内部自定义，服务器无

    /**
     * DISENABLE is 25 and ENABLE is 23, out of declaration order, so compare against the names
     * rather than a numeric range.
     */
    public static final int GROUPEVENT_DISENABLE = 25;
    public static final int GROUPEVENT_ENABLE = 23;

    //组织消息类型
    public static final int ST_PERSON = 0;
    /**
     * ST_ values run 0 to 5 with ST_PERSON at 0; an int field that was never set also reads 0 and
     * so matches ST_PERSON.
     */
    public static final int ST_GROUP = 1;
    public static final int ST_DISCU = 2;
    public static final int ST_BROADCAST = 3;
    public static final int ST_OUTER = 4;
    public static final int ST_ELSE = 5;

    //问答:更新当前会话的群设置
    public static final int GROUPEVENT_EDITGROUP = 30;
    /**
     * GROUPMENBERTYPE takes 9, the one hole in the 0–8 and 10–16 runs of group event codes, so it
     * does not clash with them.
     */
    public static final int GROUPMENBERTYPE = 9;

    /**
     * 1021–1023 fill the gap between GETUSERSTATE (1020) and SENDVIDEOCALLREQUEST (1024) in the
     * request codes below.
     */
    public static final int ADDMSGCACHE = 1021;
    public static final int REMOVEMSGCACHE = 1022;
    public static final int FORCE_QUIT = 1023;

    //问答：更新当前会话的讨论组设置
    public static final int DISCUEVENT =1050;
    /**
     * Discussion sub-events 36–41 lie above the group event codes, which stop at 30, so the two
     * sets share no value; DISCUEVENT itself, 1050, sits in the request code range.
     */
    public static final int DISCUEVENT_ADDDISCU = 36;
    public static final int DISCUEVENT_INCREASEMEMBER = 37;
    public static final int DISCUEVENT_DELOTHERMEMBER = 38;
    public static final int DISCUEVENT_EDITDISCUNAME = 39;
    public static final int DISCUEVENT_EXITDISCU1 = 40;//自己都退了，群解散了
    public static final int DISCUEVENT_EXITDISCU = 41;//自己把自己踢了

    //会话类型
    public static final int GROUPTYPE_GROUP = -3;
    /**
     * Conversation kinds use negatives, -3 and -5 here and -1, -2 and -4 below, so the five never
     * overlap and none equals zero or a positive value.
     */
    public static final int GROUPTYPE_DISCU = -5;

    //用于会话列表判断
    public static final int CONVERSATIONTYPE_BROADCASE = -1;
    public static final int CONVERSATIONTYPE_SYSTEMSMG = -2;
    public static final int CONVERSATIONTYPE_APPROVE = -4;

    //平台类型
    public static final String PLATID = "platformid";

    //接收结果
    public static final String RECERESULT = "receResult";

    //自定义智能搜索出的数目
    public static final int NUMBERPAGE = 15;
    /**
     * DEPARTMENT_TABLE and DEPARTMENT_URL hold the same text but are separate constants, so one
     * can change without the other.
     */
    public static final String EMPLOYEE_TABLE = "employee";
    public static final String DEPARTMENT_TABLE = "department";
    public static final String GROUP_URL = "group";
    public static final String DEPARTMENT_URL = "department";

    public static final int CABINDORVERIFY = 129; //调用移动云认证解绑或解锁功能

    public static final int CANCELUPDATEDEPT = 114; // 去掉更新部门的过程
    public static final int CANCELUPDATEUSER = 115;// 去掉更新用户的过程

    //updateuserinfo 1002
    public static final int GROUPUPDATE1 = 116;
    //updategroupuser 1035
    public static final int GROUPUPDATE2 = 117;
    //talk push 1003
    public static final int TALK = 118;
    //图片下载
    public static final int SIGN = 112;
    //net errrno
    public static final String NET_ERROR = "net_error";
    public static final String NET_TIMEOUT = "net_timeout";
    public static final String NET_CANCEL = "net_cancel";
    //archives
    public static final int ROOT = 120;
    /**
     * ROOT_URL is a path with no scheme or host; the three fields below are explicitly null, the
     * same as leaving them uninitialized.
     */
    public static final String ROOT_URL = "/Services/Identification/Server/httpRequest.ashx";
    public static String mRoot_url = null;
    public static String mMsg_server = null;
    public static String T6_SERVER = null;
    //获取服务器列表
    public static String service_address_config;
    /**
     * Both *_config fields, and service_address, service_port and service_config below, start
     * null; the ports are Strings, so they must be parsed before numeric use.
     */
    public static String service_port_config;

    public static String service_address;
    public static String service_port;
    public static String service_config;

    // login params
    public static final int GETSERVERLIST = 119; // 获取服务器列表

    //web login:validate
    public static final int GETVALIDATE = 120;
    //获取登录界面参数
    public static final int GETLOGINUIPARAMS = 121;
    //web login:token
    public static final int VERIFYLOGININFO = 122;
    //移动云认证获取模拟登陆参数
    public static final int GETUSERINFOBYTICKET = 123;
    //E6 single login:get  parameters
    public static final int SINGLELOGIN_GETPARAM = 124;
    //E6 single login:get address
    public static final int SINGLELOGIN_GETADDRESS = 125;
    //E6 single login:modify
    public static final int SINGLELOGIN_REFRESH = 126;
    //Get verify code
    public static final int GETVERIFYCODE = 127;
    //Verify verify code && get info
    public static final int VERIFYCODEINFO = 128;
    //reverse cabind
    public static final int RECABIND = 130;
    //get simple user info
    public static final int GETSIMPLEUSERIMAGE = 131;

    /**
     * GETTABSETTINGS ends the 119–132 run of login-stage codes, while OFFLINEMSGFIN joins the
     * four-digit request codes.
     */
    public static final int GETTABSETTINGS = 132;
    public static final int OFFLINEMSGFIN = 1051; //离线消息接收标记

    //organize
    //获取群组列表
    public static final int GETGROUPLIST = 1000;
    //获取常用部门
    public static final int GETOFTENDEPARTMENT = 1001;
    //获取部门用户
    public static final int GETMYDEPANDUSERLIST = 1002;
    //获取组织类型
    public static final int GETORGANIZETYPELIST = 1003;
    //获取组织第一个节点
    public static final int GETORGANIZEFIRSTNODE = 1004;
    //获取子部门列表
    public static final int GETCHILDDEPARTMENT = 1005;
    //获取常用联系人
    public static final int GETOFTENCONTACTS = 1006;
    //获取部门用户列表
    public static final int GETDEPARTMENTUSERLIST = 1007;
    //获取群组用户列表
    public static final int GETGROUPUSERLIST = 1008;
    //更新用户签名
    public static final int EDITUSERSIGNATURE = 1009;
    //获取用户信息
    public static final int GETUSERDETAILINFO = 1010;
    //获取组织通讯录信息
    public static final int GETUSERSIMPLEINFO = 1011;
    //搜索用户信息
    public static final int SEARCHUSER = 1012;
    //退出登录
    public static final int LOGOUT = 1013;
    //获取快捷方式
    public static final int GETSHORTCUTLIST = 1014;
    //账号登录
    public static final int LOGIN = 1015;
    //消息发送
    public static final int SENDMESSAGE = 1016;
    //搜索部门
    public static final int SEARCHDEPT = 1017;
    //滚动聊天界面
    public static final int TALKSCROLL = 1018;
    //获取状态列表
    public static final int GETUSERSTATES = 1019;
    //获取用户状态
    public static final int GETUSERSTATE = 1020;
    //推送消息
    public static final int MESSAGE_PUSH = 1025;
    //获取办公信息
    public static final int GETOFFICECOUNT = 1026;
    //获取群信息
    public static final int GETGROUPINFO = 1027;
    //搜索群
    public static final int SEARCHGROUP = 1028;
    //创建群
    public static final int ADDGROUP = 1029;
    //加入群
    public static final int APPROVEJOINGROUP = 1031;
    //删除群成员
    public static final int DELETEGROUPMEMBER = 1032;
    //添加群成员
    public static final int INVITEGROUPMEMBER = 1033;
    //编辑群信息
    public static final int EDITGROUPINFO = 1030;
    //退群
    public static final int EXITGROUP = 1034;
    //解散群
    public static final int DISSOLUTIONGROUP = 1035;
    //设置群消息通知
    public static final int SETGROUPMSGCFG = 1036;
    //拒绝/退出群
    public static final int GROUPEVENT = 1037;

    //部门进入增加 cancel
    public static final int DEPTCANCEL = 1039;
    //人员查询 cancel
    public static final int STAFFCANCEL = 1038;
    //对接口表记录 关闭游标
    public static final int INFOCANCEL = 1040;

    /**
     * LOGINCANCEL ends the cancel codes 1038–1041; the discussion codes resume at 1044, so 1042
     * and 1043 are not used in this class.
     */
    public static final int LOGINCANCEL = 1041;

    //创建讨论组
    public static final int CREATEDISCU = 1048;
    //邀请成员组
    public static final int INVITEDISCUMEMBER = 1046;
    //退出讨论组
    public static final int EXITDISCU = 1045;
    //删除讨论组成员
    public static final int DELETEDISCUMEMBER =1044;
    //修改讨论组名称
    public static final int EDITDISCUNAME = 1047;
    /**
     * GETDISCULIST, like SENDBROADMSG and GETROLES below, has five digits and so cannot clash with
     * the 1000–1055 request codes.
     */
    public static final int GETDISCULIST=10420;

    //发送视频通话请求
    public static final int SENDVIDEOCALLREQUEST = 1024;

    //广播公告
    public static final int SENDBROADMSG = 10160;

    //获取角色
    public static final int GETROLES = 10050;

    //在线用户查询
    public static final int GETCONTACTSBYDEP = 1052;
    //在线用户查询
    public static final int GETCONTACTSBYUSERS = 1053;
    //获取信任平台
    public static final int GETTRUSTPLATS = 1054;
    //会话已读通知
    public static final int SessionReadNotify = 1055;

    //组织进入
    public static final int DEPROOT = 5004;//组织根节点页面
    //组织进入
    public static final int MYDEPT = 5001;
    //组织进入
    public static final int OFTENUSER = 5002;
    //组织进入
    public static final int OFTENDEPT = 5003;



    // 判断是否为有限模式
    public static final int GETHIDECONFIG = 6002;

    //下载服务下载提醒
    public static final String DOWNLOAD_SERVICE_START = "com.gardevik.im.startdownload";
    public static final String DOWNLOAD_SERVICE = "com.gardevik.im.downloadapk";
    public static final String DOWNLOAD_SERVICE_DONE = "com.gardevik.im.done";
    public static final String DOWNLOAD_SERVICE_FAILURE = "com.gardevik.im.failure";
    /**
     * SIGN_DOWNLOAD_* run 3120 to 3124 but are declared out of order: start 3120, downloading
     * 3121, done 3122, failure 3123, interrupt 3124.
     */
    public static final int SIGN_DOWNLOADING = 3121;
    public static final int SIGN_DOWNLOAD_DONE = 3122;
    public static final int SIGN_DOWNLOAD_START = 3120;
    public static final int SIGN_DOWNLOAD_FAILURE = 3123;
    public static final int SIGN_DOWNLOAD_INTERRUPT = 3124;
    //下载服务
    public final static int DOWNLOADSERVICE = 6000;
    //上传服务
    public final static int UPLOADSERVICE = 6001;

    //android:groupname
    public static Map<Integer, GroupBean> groupNames = new HashMap<Integer, GroupBean>();

    //android:discuname
    public static Map<Integer, GroupBean> discuNames = new HashMap<Integer, GroupBean>();

    //android:groupuserid
    public static List<Integer> groupUserids = new ArrayList<Integer>();
    /**
     * Both lists start empty and hold Integers, so remove(int) removes by position while
     * remove(Integer.valueOf(x)) removes by value.
     */
    public static List<Integer> groupPlatids = new ArrayList<Integer>();

    public static String TABSETTINGSJSON = null;

    /**
     * fileServeraddress, ClientUpdateServer and shortcutServeraddress start null; DOWNLOAD_URL
     * below is only a path beginning with a slash.
     */
    public static String fileServeraddress = null;
    //客户端升级用
    public static String ClientUpdateServer = null;
    public static String shortcutServeraddress = null;
    public static final String DOWNLOAD_URL = "/ClientFiles/gmpp/GMPP.apk";

    /**
     * Each set of four actions, here and in the 0–3 sets below, is unique text, so an IntentFilter
     * for one set never matches another set's broadcasts.
     */
    public static final String PROGRESS = "com.gardevik.im.TalkActivity.DownloadBroadCasta.Progress";
    public static final String START = "com.gardevik.im.TalkActivity.DownloadBroadCasta.Start";
    public static final String DONE = "com.gardevik.im.TalkActivity.DownloadBroadCasta.Done";
    public static final String FAILURE = "com.gardevik.im.TalkActivity.DownloadBroadCasta.failure";

    public static final String PROGRESS0 = "com.gardevik.im.FileFolderListActivity.ProgressBroadCastFolder.Progress0";
    public static final String START0 = "com.gardevik.im.FileFolderListActivity.ProgressBroadCastFolder.Start0";
    public static final String DONE0 = "com.gardevik.im.FileFolderListActivity.ProgressBroadCastFolder.Done0";
    public static final String FAILURE0 = "com.gardevik.im.FileFolderListActivity.ProgressBroadCastFolder.failure0";

    public static final String PROGRESS1 = "com.gardevik.im.ReceiveingFileActivity.ProgressReceiveingFile.Progress1";
    public static final String START1 = "com.gardevik.im.ReceiveingFileActivity.ProgressReceiveingFile.Start1";
    public static final String DONE1 = "com.gardevik.im.ReceiveingFileActivity.ProgressReceiveingFile.Done1";
    public static final String FAILURE1 = "com.gardevik.im.ReceiveingFileActivity.ProgressReceiveingFile.failure1";

    public static final String PROGRESS2 = "com.gardevik.im.ReceiveFolderListActivity.ProgressReceiveFolderList.Progress2";
    public static final String START2 = "com.gardevik.im.ReceiveFolderListActivity.ProgressReceiveFolderList.Start2";
    public static final String DONE2 = "com.gardevik.im.ReceiveFolderListActivity.ProgressReceiveFolderList.Done2";
    public static final String FAILURE2 = "com.gardevik.im.ReceiveFolderListActivity.ProgressReceiveFolderList.failure2";

    public static final String PROGRESS3 = "com.gardevik.im.ReceiveFolderListActivity.ProgressPersonalFileList.Progress3";
    public static final String START3 = "com.gardevik.im.ReceiveFolderListActivity.ProgressPersonalFileList.Start3";
    public static final String DONE3 = "com.gardevik.im.ReceiveFolderListActivity.ProgressPersonalFileList.Done3";
    public static final String FAILURE3 = "com.gardevik.im.ReceiveFolderListActivity.ProgressPersonalFileList.failure3";

    public static String GETSERVERLIST_URL;
}
