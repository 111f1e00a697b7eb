/*
 * Connects the app's screens to a native messaging layer and turns its XML replies into beans.
 * Request methods mostly start a thread that stores the caller in mThreadCallbacks under the
 * interface id of the expected reply and then call JNIAPI. onCallback later parses each reply with
 * one shared SAX handler and hands the result to that caller, or to screens looked up by name in
 * ActivityManagerUtil. One-to-one sends wait in mMessages until a 1021 acknowledgement gives them
 * a task id and moves them into msgCache; a 1022 reply drops them, and a timer resends whatever
 * stays cached. Incoming messages (1016) are stored through the talk, broadcast and system-message
 * services, and once offline delivery has finished (1051) a delayed RefreshRunnable updates
 * screens, notifications, sound and vibration.
 */
package com.gardevik.im.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;

import com.gardevik.im.bean.Authority;
import com.gardevik.im.bean.BroadcaseBean;
import com.gardevik.im.bean.CollAppInfo;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Employee;
import com.gardevik.im.bean.GroupBean;
import com.gardevik.im.bean.HideDate;
import com.gardevik.im.bean.Message;
import com.gardevik.im.bean.StaffState;
import com.gardevik.im.bean.SystemMessageBean;
import com.gardevik.im.bean.TalkHistory;
import com.gardevik.im.bean.UrlBean;
import com.gardevik.im.bean.VideoCall;
import com.gardevik.im.target26.NotificationUtils;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.Base64;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.FaceUtil;
import com.gardevik.im.util.NotifyUtil;
import com.gardevik.im.util.ThreadPool;
import com.gardevik.im.util.Util;
import com.gardevik.im.util.XmlUtil;
import com.gardevik.im.view.BroadCastActivity;
import com.gardevik.im.view.BroadHistoryActivity;
import com.gardevik.im.view.ConversationActivity;
import com.gardevik.im.view.GroupMemberActivity;
import com.gardevik.im.view.MainTabActivity;
import com.gardevik.im.view.OfficeActivity;
import com.gardevik.im.view.R;
import com.gardevik.im.view.ReceiveingFileActivity;
import com.gardevik.im.view.StaffActivity;
import com.gardevik.im.view.SystemHistoryActivity;
import com.gardevik.im.view.SystemMessageActivity;
import com.gardevik.im.view.TalkActivity;
import com.gardevik.im.view.TalkHistoryActivity;
import com.gardevik.im.view.VideoCallActivity;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes outgoing requests to the native layer through JNIAPI and parses the XML callbacks it
 * returns in onCallback, keyed by interface id. Every request stores its caller under the
 * interface id its reply comes back with, so each reply goes to the caller of the last request of
 * that id.
 */
public class EmployeeService implements ThreadCallback {
    private final String TAG = "IM";
    public long mCurrentTime = -1L;
    /**
     * Set by the 1016 branch to 1, 2, 3 or 4, taken from the last message parsed. The 1051 branch
     * plays the sound pool of that number, so before any message arrives the first pool is used.
     */
    public int lastMsgType = 1;//消息的类型
    /**
     * Shared MessageService that stores unconfirmed sends. initMessageDB sets it, and
     * restartSendMsg and saveMessage call it without a null check, so initMessageDB has to run
     * before either of them.
     */
    private MessageService mMessageService;
    /**
     * Re-read from ActivityManagerUtil by most methods that use it. It holds whatever main tab
     * screen was registered at the last lookup and can be null.
     */
    private MainTabActivity mMainTabActivity;
    /**
     * Maps an interface id to the caller waiting for that reply. Request threads write it and the
     * native callback thread reads it, hence the concurrent map. A new request with the same id
     * overwrites the old caller, and several state requests share 1019.
     */
    private final Map<Integer, ThreadCallback> mThreadCallbacks = new ConcurrentHashMap<Integer, ThreadCallback>();
    /**
     * Native bridge obtained once in the constructor; every send and query goes through it.
     */
    private JNIAPI mJNIAPI;
    /**
     * One-to-one sends and read receipts waiting for their 1021 acknowledgement, in the order they
     * went to the native layer, which acknowledges them in that order with nothing else that tells
     * them apart. A receipt waits as null, so its acknowledgement caches nothing.
     */
    private final LinkedList<Message> mMessages = new LinkedList<Message>();

    /**
     * Holds the resend timer; beginTimer replaces it, and cancelTimer stops it and sets it back to
     * null.
     */
    private Timer mTimer;
    /**
     * Sends acknowledged by 1021 and not yet confirmed by 1022, keyed by task id. initMessageDB
     * reloads stored ones, saveMessage writes them out and the timer resends them. The map's own
     * lock guards single calls, and restartSendMsg and saveMessage take that same lock for their
     * walks.
     */
    private Map<String, Message> msgCache = Collections
            .synchronizedMap(new HashMap<String, Message>());
    /**
     * The last refresh scheduled by a 1016 reply. A newer reply turns its isRun off, so within its
     * 500 ms delay only the latest refresh does any work.
     */
    private RefreshRunnable mRefreshRunnable = null;
    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * creates this service. It opens the incoming video-call dialog for the 1024 branch, whatever
     * thread that branch runs on.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Both cases expect a VideoCall as obj, as set by the 1024 branch of onCallback.
            VideoCall item = (VideoCall) msg.obj;
            switch (msg.what) {
                // what 1: the dialog goes on the activity registered under Constants.currentPage;
                // its text is the caller id followed by the videocall_dialog_msg10 string.
                case 1:
                    DialogUtil.showVideoCallDialog(2, (Activity) ActivityManagerUtil.getObject(Constants.currentPage), item.getUserId()
                            + ((Activity) ActivityManagerUtil.getObject(Constants.currentPage)).getString(R.string.videocall_dialog_msg10), item.getUserId(), item.getIsVedio(), item.getIsSound());
                    break;
                // what 2: pages that the 1024 branch lists as main pages show the dialog on the
                // registered MainTabActivity instead.
                case 2:
                    DialogUtil.showVideoCallDialog(2, (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity"), item.getUserId()
                            + ((MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity")).getString(R.string.videocall_dialog_msg10), item.getUserId(), item.getIsVedio(), item.getIsSound());
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * One parser and one handler serve every reply. After a parse, getNodeList holds that reply's
     * nodes, and onCallback passes the handler to onDestroy when its switch ends.
     */
    private SaxParse mSaxParse;
    private MyDefaultHandler mMyDefaultHandler;
    /**
     * Sound pools and their loaded ids, stored under the keys "SoundPool"+n and "SoundPool_Id"+n
     * for n from 1 to 5. For example, playSound(2) finds "SoundPool2" and "SoundPool_Id2".
     */
    private Map<String, Object> mSoundMap;

    /**
     * Starts the resend timer, creates the parser, handler and native bridge, and loads the
     * sounds. initSound needs a MainTabActivity or LoginActivity already registered; otherwise no
     * sound is loaded and playSound stays silent.
     */
    public EmployeeService() {
        // The timer's task checks msgCache, which stays empty until initMessageDB or a 1021 reply
        // fills it, so starting the timer this early sends nothing by itself.
        beginTimer();
        if (mSaxParse == null) {
            mSaxParse = SaxParse.newInstance();
        }
        if (mMyDefaultHandler == null) {
            mMyDefaultHandler = new MyDefaultHandler();
        }

        if (mJNIAPI == null) {
            mJNIAPI = JNIAPI.newInstance();
        }
        // The map must exist before initSound writes to it.
        mSoundMap = new HashMap<String, Object>();
        initSound();
    }

    /**
     * Reuses the MessageService registered in ActivityManagerUtil, or creates and registers one.
     * It then loads every stored unconfirmed message into msgCache under its task id, where the
     * next timer run resends it.
     */
    public void initMessageDB(Context context) {
        mMessageService = (MessageService) ActivityManagerUtil.getObject("MessageService");
        if (mMessageService == null) {
            mMessageService = new MessageService(context);
            ActivityManagerUtil.putObject("MessageService", mMessageService);
        }
        // The count check skips the query when the table is empty.
        if (mMessageService.getCount() > 0) {
            List<Message> messages = mMessageService.find();
            for (Message message : messages) {
                msgCache.put(message.getTaskId(), message);
            }
        }
    }

    /**
     * Runs on the caller's thread and returns the native layer's result; no callback is involved.
     */
    public boolean initSDK() {
        return mJNIAPI.initSDK();
    }

    /**
     * Also synchronous: the address and port go straight to the native layer and its result is
     * returned.
     */
    public boolean initCommLayer(String adress, int port) {
        return mJNIAPI.initCommLayer(adress, port);
    }

    /**
     * The message joins mMessages and goes to the native layer under mMessages' lock, so the
     * queue keeps the order of the native sends; the 1021 callback takes the oldest to attach
     * the returned task id. A send the native layer refuses gets no acknowledgement and leaves
     * the queue.
     */
    public void sendMessage(final int platid, final String message,
                            final int toUserId) {
        // Each send runs on a fresh thread, so the caller never blocks on the native call.
        new Thread() {
            public void run() {
                super.run();
                // The send time is taken now; restartSendMsg resends a cached message once at
                // least 3000 ms have passed since this time.
                Message sent = new Message(platid, toUserId, message,
                        System.currentTimeMillis());
                synchronized (mMessages) {
                    mMessages.add(sent);
                    if (!mJNIAPI.sendMessage(platid, message, toUserId)) {
                        mMessages.removeLastOccurrence(sent);
                    }
                }
            }
        }.start();
    }

    /**
     * Queued in mMessages exactly like sendMessage, because its acknowledgement also arrives as
     * 1021 and must pair with the right entry.
     */
    public void sendReplyMessage(final int platid, final String message, final int toUserId) {
        new Thread() {
            public void run() {
                super.run();
                Message sent = new Message(platid, toUserId, message,
                        System.currentTimeMillis());
                synchronized (mMessages) {
                    mMessages.add(sent);
                    if (!mJNIAPI.sendReplyMessage(platid, message, toUserId)) {
                        mMessages.removeLastOccurrence(sent);
                    }
                }
            }
        }.start();
    }

    //发送组消息
    public void sendGroupMessage(final int[] platids, final String message, final int platId, final int groupId,
                                 final int[] userList, final int userSize) {
        new Thread() {
            public void run() {
                super.run();
                // Group sends get no 1021 acknowledgement and are not cached for timed resending,
                // so they do not join mMessages.
                mJNIAPI.sendGroupMessage(platids, message, platId, groupId, userList, userSize);
            }
        }.start();
    }

    //发送讨论组消息
    public void sendDiscuMsg(final int[] platids, final String message, final int platId, final int discuId,
                             final int[] userList, final int userSize) {
        // Discussion-group send: like sendGroupMessage, it is not queued, cached or resent.
        new Thread() {
            public void run() {
                super.run();
                mJNIAPI.sendDiscuMsg(platids, message, platId, discuId, userList, userSize);
            }
        }.start();
    }


    //一键已读
    public void batchSendMessage(final int platid, final List<TalkHistory> talkHistorys) {
        // Sends one reply message for each history entry whose read-reply status is not 0, 200 ms
        // apart. Each uses the talk_sysreadreply format with two CRLF arguments, followed by the
        // entry's content. An empty list sends nothing.
        new Thread() {
            public void run() {
                super.run();
                // Nothing is sent while logged out; the list is simply dropped.
                if (!Constants.currentLoginState) {
                    return;
                }
                for (TalkHistory talkHistory : talkHistorys) {
                    // Entries with status 0 are skipped, so only those still owing a read reply
                    // are answered.
                    if (talkHistory.getReadreplystatus() != 0) {
                        try {
                            synchronized (mMessages) {
                                // The null is added and the reply is sent under the same lock, as
                                // the other senders do, so no other send can come between them.
                                mMessages.add(null);
                                // The format string comes from mMainTabActivity, so a main tab
                                // screen must have been looked up before this runs.
                                if (!mJNIAPI.sendReplyMessage(platid, String.format(mMainTabActivity.getString(R.string.talk_sysreadreply), "\r\n", "\r\n")
                                        + talkHistory.getContent(), talkHistory.getEmployee_id())) {
                                    mMessages.removeLastOccurrence(null);
                                }
                            }
                            // The pause sits outside the lock, so the callback thread can take
                            // acknowledgements off the queue between sends.
                            sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    //发送广播消息
    public void sendBroadMsg(final String msg, final int[][] depIds, final int[] roleIds,
                             final int[] userIds, final int[] cfg, final ThreadCallback threadCallback) {
        // Registers the caller for 10160, whose branch reports the name from the reply and whether
        // the broadcast went through.
        new Thread() {
            public void run() {
                super.run();
                mThreadCallbacks.put(10160, threadCallback);
                mJNIAPI.sendBroadMsg(msg, depIds, roleIds, userIds, cfg);
            }
        }.start();
    }

    /**
     * Queued like sendMessage, but the Message also carries the file fields, so a timed resend
     * from restartSendMsg can repeat it as a file message.
     */
    public void sendFileMessage(final int platid, final String message,
                                final int toUserId, final String fileId, final String viewGuid,
                                final String editGuid, final int fileType, final int fileSize,
                                final int fileDuration) {
        KLog.e("sendFileMessage");
        new Thread() {
            public void run() {
                super.run();
                // Every file field needed by the resend is kept on the queued Message; the 1021
                // branch moves this object into msgCache as is.
                Message sent = new Message(platid, toUserId, message,
                        System.currentTimeMillis(), fileId, viewGuid, editGuid,
                        fileType, fileSize, fileDuration);
                synchronized (mMessages) {
                    mMessages.add(sent);
                    if (!mJNIAPI.sendFileMessage(platid, message, toUserId, fileId,
                            viewGuid, editGuid, fileType, fileSize, fileDuration)) {
                        mMessages.removeLastOccurrence(sent);
                    }
                }
            }
        }.start();
    }

    /**
     * Group file send: no queueing or caching, the same as sendGroupMessage.
     */
    public void sendGroupFileMessage(final int[] platids, final String message, final int platId, final int groupId,
                                     final int[] userList, final int userSize, final String fileId, final String viewGuid,
                                     final String editGuid, final int fileType,
                                     final int fileSize, final int fileDuration) {
        new Thread() {
            public void run() {
                super.run();
                mJNIAPI.sendGroupFileMessage(platids, message, platId, groupId,
                        userList, userSize, fileId, viewGuid, editGuid, fileType,
                        fileSize, fileDuration);
            }
        }.start();
    }

    /**
     * Discussion-group file send, likewise not queued or cached.
     */
    public void sendDiscuFileMsg(final int[] platids, final String message, final int platId, final int discuId,
                                 final int[] userList, final int userSize, final String fileId, final String viewGuid,
                                 final String editGuid, final int fileType,
                                 final int fileSize, final int fileDuration) {
        new Thread() {
            public void run() {
                super.run();
                mJNIAPI.sendDiscuFileMsg(platids, message, platId, discuId,
                        userList, userSize, fileId, viewGuid, editGuid, fileType,
                        fileSize, fileDuration);
            }
        }.start();
    }

    /**
     * Queued like sendFileMessage, with the package id also stored on the Message.
     */
    public void sendFileOrFolderMessage(final int platid, final String message,
                                        final int toUserId, final String fileId, final String viewGuid,
                                        final String editGuid, final int fileType, final int fileSize,
                                        final int fileDuration, final String packageId) {
        KLog.e(platid + "  message   " + message + "   toUserId   " + toUserId + "   fileId   " + fileId
                + "   viewGuid   " + viewGuid + "   editGuid   " + editGuid + "   fileType  " + fileType +
                "  fileSize   " + fileSize + "   fileDuration  " + fileDuration + "   packageId   " + packageId);
        new Thread() {
            public void run() {
                super.run();
                Message sent = new Message(platid, toUserId, message,
                        System.currentTimeMillis(), fileId, viewGuid, editGuid,
                        fileType, fileSize, fileDuration);
                sent.setPackageId(packageId);
                synchronized (mMessages) {
                    mMessages.add(sent);
                    if (!mJNIAPI.sendFileOrFolderMessage(platid, message, toUserId, fileId,
                            viewGuid, editGuid, fileType, fileSize, fileDuration, packageId)) {
                        mMessages.removeLastOccurrence(sent);
                    }
                }
            }
        }.start();
    }

    /**
     * Fire-and-forget: no callback is registered and no reply is matched.
     */
    public void sendFilePackageForTrustPlats(final int platid, final String packageInfo) {
        new Thread() {
            public void run() {
                super.run();
                mJNIAPI.sendFilePackageForTrustPlats(platid, packageInfo);
            }
        }.start();
    }

    /**
     * Also fire-and-forget on its own thread.
     */
    public void sendTrustFileOperateRecord(final int platid, final
    String packageInfo) {
        new Thread() {
            public void run() {
                super.run();
                mJNIAPI.sendTrustFileOperateRecord(platid, packageInfo);
            }
        }.start();
    }

    /**
     * Sends a call request on its own thread with no callback registered. The 1024 branch of
     * onCallback handles video-call items by page rather than through mThreadCallbacks.
     */
    public void sendVideoCallRequest(final int platid, final int toUserId,
                                     final int isVideo, final int isAudio, final String name, final int sex) {
        new Thread() {
            public void run() {
                super.run();
                mJNIAPI.sendVideoCallRequest(platid, toUserId, isVideo, isAudio, name, sex);
            }
        }.start();
    }

    /**
     * Hang-up and reject are fire-and-forget, like the request.
     */
    public void sendHangupRequest(final int platid, final int toUserId) {
        new Thread() {
            public void run() {
                super.run();
                mJNIAPI.sendHangupRequest(platid, toUserId);
            }
        }.start();
    }

    public void sendRejectRequest(final int platid, final int toUserId) {
        new Thread() {
            public void run() {
                super.run();
                mJNIAPI.sendRejectRequest(platid, toUserId);
            }
        }.start();
    }

    /**
     * Registers under 1019, but the 1019 branch of onCallback never reads mThreadCallbacks. It
     * hands the parsed states to whichever conversation, staff or group-member screen is showing.
     */
    public void userStateUpdate(final int status, final ThreadCallback threadCallback) {
        new Thread() {
            public void run() {
                super.run();
                mThreadCallbacks.put(1019, threadCallback);
                mJNIAPI.userStateUpdate(status);
            }
        }.start();
    }

    /**
     * 获得常用联系人列表
     */
    public void getOftenContacts(final int platid, final int numperpage, final int currentpage, final ThreadCallback threadCallback) {
        // Registers for 1006, whose branch turns the reply into a list of Employee. It always
        // calls back, with an empty list if parsing fails. Only the page size and page number
        // reach the native call.
        new Thread() {
            public void run() {
                super.run();
                mThreadCallbacks.put(1006, threadCallback);
                mJNIAPI.getOftenContacts(numperpage, currentpage);
            }
        }.start();
    }

    /**
     * 获得部门人员列表。
     */
    public void getDepartmentUserList(final int platid, final int depid,
                                      final int leaf, final int numperpage, final int currentpage,
                                      final ThreadCallback threadCallback) {
        // Registers for 1007, parsed the same way as 1006 into a list of Employee.
        new Thread() {
            public void run() {
                super.run();
                mThreadCallbacks.put(1007, threadCallback);
                mJNIAPI.getDeparUserList(platid, depid, leaf, numperpage, currentpage);
            }
        }.start();
    }

    /**
     * 用户签名编辑；
     */
    public void editUsersignature(final int platid, final String sgnature, final ThreadCallback threadCallback) {
        // Registers for 1009; the caller gets the status attribute as a string, or "0" if the
        // reply cannot be parsed.
        new Thread() {
            public void run() {
                super.run();
                mThreadCallbacks.put(1009, threadCallback);
                mJNIAPI.editUsersign(sgnature);
            }
        }.start();
    }

    /**
     * 获取用户信息。
     */
    public void getUserDetailInfo(final int platid, final int userid,
                                  final ThreadCallback threadCallback) {
        // Registers for 1010; the caller gets one detailed Employee, or null on a parse failure.
        new Thread() {
            public void run() {
                super.run();
                mThreadCallbacks.put(1010, threadCallback);
                mJNIAPI.getUserDetailInfo(platid, userid);
            }
        }.start();
    }

    /**
     * 获取用户信息。
     */
    public void getUserSimpleInfo(final int platid, final int userid,
                                  final ThreadCallback threadCallback) {
        // Registers for 1011; the caller gets a short Employee from the last useritems element, or
        // null.
        new Thread() {
            public void run() {
                super.run();
                mThreadCallbacks.put(1011, threadCallback);
                mJNIAPI.getUserSimpleInfo(platid, userid);
            }
        }.start();

    }

    /**
     * 搜索用户按信息。
     */
    public void searchUser(final int platid, final String keyword, final int numperpage,
                           final int currentpage, final ThreadCallback threadCallback) {
        // Registers for 1012; the caller gets a list of Employee, empty on failure.
        new Thread() {
            public void run() {
                super.run();
                mThreadCallbacks.put(1012, threadCallback);
                mJNIAPI.searchUser(platid, keyword, numperpage, currentpage);
            }
        }.start();
    }


    /**
     * Registers for 1015. The reply sets the token, the group, discussion and trust switches, and
     * Constants.authority before the caller gets the Employee.
     */
    public void login(final String username, final String ticket, final String deviceId, final ThreadCallback threadCallback) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                mThreadCallbacks.put(1015, threadCallback);
                mJNIAPI.login(username, ticket, deviceId);
            }
        }.start();
    }

    /**
     * 清除token设备库中的id
     */
    public void clearMobileDeviceToken(String deviceId) {
        // Unlike most requests, this runs on the caller's thread.
        mJNIAPI.clearMobileDeviceToken(deviceId);
    }

    /**
     * Only clears the two flags; the native connection stays open until clientClose. With the
     * login flag false, the timer stops resending, 1016 replies are ignored and batchSendMessage
     * sends nothing.
     */
    public void logout() {
        Constants.currentLoginState = false;
        Constants.socketConnected = false;
    }

    public void clientClose() {
        mJNIAPI.clientClose();
    }

    /**
     * Fetches the shortcut list over HTTP instead of through the native layer. RequestAPI runs on
     * the shared pool with this service as its callback, and the caller is stored under 1014, the
     * id whose branch parses the shortcut list. The caller must be a Context, because it is cast
     * to one.
     */
    public void getShortcutList(int platid, ThreadCallback threadCallback) {
        mThreadCallbacks.put(1014, threadCallback);
        String uri;
        // "0" is the default for no stored md5, so the query ends in a bare szMd5; with a stored
        // md5 of abc it ends in szMd5=abc.
        if ("0".equals(getShortcutState("shortcut_md5"))) {
            uri = Constants.shortcutServeraddress + "/WebService/IM/Software/MobileSoftwareService.aspx?"
                    + "nFromUsr=1002&" + "szMd5";
        } else {
            uri = Constants.shortcutServeraddress + "/WebService/IM/Software/MobileSoftwareService.aspx?"
                    + "nFromUsr=1002&" + "szMd5=" + getShortcutState("shortcut_md5");
        }
        RequestAPI mRequestAPI = new RequestAPI("getShortcutList", (Context) threadCallback, uri, this);
        ThreadPool.getThreadPool().execute(mRequestAPI);
    }

    /**
     * All user-state requests register under 1019; see userStateUpdate for where that reply goes.
     */
    public void getUserStates(final ThreadCallback threadCallback) {
        new Thread() {
            public void run() {
                super.run();
                mThreadCallbacks.put(1019, threadCallback);
                mJNIAPI.getUserStates();
            }
        }.start();
    }

    /**
     * Same 1019 routing, for one user on one platform.
     */
    public void getUserState(final int platid, final int userid, final ThreadCallback threadCallback) {
        new Thread() {
            public void run() {
                super.run();
                mThreadCallbacks.put(1019, threadCallback);
                mJNIAPI.getUserState(platid, userid);
            }
        }.start();
    }

    /**
     * Copies both lists into int arrays and requests their states; an empty user list returns
     * without registering or sending. The platform array takes the size of its own list, so the
     * two arrays can differ in length.
     */
    public void setUserListState(final List<Integer> platidList, final List<Integer> useridList, final ThreadCallback threadCallback) {
        KLog.e("请求人员列表状态");
        new Thread() {
            public void run() {
                super.run();
                if (useridList.size() > 0) {
                    int[] userids = new int[useridList.size()];
                    for (int i = 0; i < useridList.size() && i < userids.length; i++) {
                        userids[i] = useridList.get(i);
                        Log.i(TAG, "userid = " + userids[i]);
                    }
                    int[] platids = new int[platidList.size()];
                    for (int i = 0; i < platidList.size() && i < platids.length; i++) {
                        platids[i] = platidList.get(i);
                    }
                    mThreadCallbacks.put(1019, threadCallback);
                    mJNIAPI.setUserListState(platids, userids);
                }
            }
        }.start();
    }

    /**
     * Same native call and 1019 routing as getUserStates.
     */
    public void getUserListState(final ThreadCallback threadCallback) {
        new Thread() {
            public void run() {
                super.run();
                mThreadCallbacks.put(1019, threadCallback);
                mJNIAPI.getUserStates();
            }
        }.start();
    }

    /**
     * Util.getHideConfig gets this service as its callback instead of a caller's, so whatever it
     * reports comes back through onCallback.
     */
    public void getHideConfig(final Context context, final long platid,
                              final String token, final long userID, final String searchID) {
        new Thread() {
            public void run() {
                super.run();
                Util.getHideConfig(context, platid, token, userID, searchID, EmployeeService.this);
            }
        }.start();
    }

    /**
     * Registers for 1026, but the 1026 branch hands the count to OfficeActivity or MainTabActivity
     * rather than to this caller.
     */
    public void getOfficeCount(final String countUrl, final String userToken, final ThreadCallback threadCallback) {
        new Thread() {
            public void run() {
                super.run();
                mThreadCallbacks.put(1026, threadCallback);
                mJNIAPI.getOfficeCount(countUrl, userToken);
            }
        }.start();
    }

    /**
     * Fire-and-forget notice to the native layer.
     */
    public void sendClientReadyNotify() {
        new Thread() {
            public void run() {
                super.run();
                mJNIAPI.sendClientReadyNotify();
            }
        }.start();
    }

    /**
     * Registers for 1055. That branch forwards the raw reply text to ConversationActivity, if one
     * is registered, not to this caller.
     */
    public void sendSessionReadNotify(final int platid, final int msgType, final int nid, final ThreadCallback threadCallback) {
        new Thread() {
            public void run() {
                super.run();
                mThreadCallbacks.put(1055, threadCallback);
                mJNIAPI.sendSessionReadNotify(platid, msgType, nid);
            }
        }.start();
    }

    //根据条件搜索联系人列表
    public void getContactsByDep(final int plaid, final int depid, final int properties, final ThreadCallback threadCallback) {
        // Registers for 1052; the caller gets a list of Employee built from user elements.
        new Thread() {
            public void run() {
                super.run();
                mThreadCallbacks.put(1052, threadCallback);
                mJNIAPI.getContactsByDep(plaid, depid, properties);
            }
        }.start();
    }

    //根据用户id列表获取用户信息
    public void getContactsByUsers(final int[] plaids, final int[] userList, final int userSize, final int properties, final ThreadCallback threadCallback) {
        // Registers for 1053; the reply is parsed like 1052.
        new Thread() {
            public void run() {
                super.run();
                mThreadCallbacks.put(1053, threadCallback);
                mJNIAPI.getContactsByUsers(plaids, userList, userSize, properties);
            }
        }.start();
    }

    /**
     * 删除文件和目录
     */
    private void deleteFile(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                // listFiles returns null for a regular file or an unreadable directory, so that
                // path is deleted directly.
                File files[] = file.listFiles();
                if (files == null) {
                    file.delete();
                } else {
                    int len = files.length;
                    // Children go first, recursing into subdirectories, because a directory is
                    // only removed once it is empty. Delete results are ignored, and any exception
                    // is logged and swallowed.
                    for (int i = 0; i < len; i++) {
                        File childFile = files[i];
                        if (childFile.isDirectory()) {
                            deleteFile(childFile.getPath());
                        } else {
                            childFile.delete();
                        }
                    }
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every file under the current user's GardevikIM folder on external storage.
     */
    private void deleteAllFiles() {
        // The path is external storage, then the app folder, then the current user id, so only
        // that user's files are removed.
        String str = Environment.getExternalStorageDirectory() + "/GardevikIM/" + Constants.currentUserid;
        deleteFile(str);
    }

    /**
     * Removes the login keys and every per-user key from the im preferences, then deletes the
     * user's files. Per-user keys end in _<current user id>; for user 15, that gives
     * remind_sound_15.
     */
    public void deleteAllInfo(Context context) {
        try {
            SharedPreferences settings = context.getSharedPreferences("im", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("autologin");
            editor.remove("login_username");
            editor.remove("login_savepassword");
            editor.remove("login_password");
            editor.remove("islogin_" + Constants.currentUserid);
            editor.remove("remind_sound_" + Constants.currentUserid);
            editor.remove("remind_shake_" + Constants.currentUserid);
            editor.remove("remind_notification_" + Constants.currentUserid);
            editor.remove("remind_voice_" + Constants.currentUserid);
            editor.remove("remind_push_" + Constants.currentUserid);
            editor.remove("systemset_tabselect_num_" + Constants.currentUserid);
            editor.remove("depid_" + Constants.currentUserid);
            editor.remove("depname_" + Constants.currentUserid);
            editor.remove("leaf_" + Constants.currentUserid);
            editor.remove("theme_talkbagset_" + Constants.currentUserid);
            editor.remove("theme_titlebarset_" + Constants.currentUserid);
            editor.remove("theme_talkbubbleset_" + Constants.currentUserid);
            editor.remove("office_md5_" + Constants.currentUserid);
            editor.remove("office_icon_" + Constants.currentUserid);
            editor.remove("office_upgrademark_" + Constants.currentUserid);
            // commit writes synchronously, so the keys are gone before the files are deleted.
            editor.commit();
            //删除文件夹图片等所有文件
            deleteAllFiles();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only the saved login details; per-user settings stay.
     */
    public void deleteUserInfo(Context context) {
        try {
            SharedPreferences settings = context.getSharedPreferences("im", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("autologin");
            editor.remove("login_username");
            editor.remove("login_savepassword");
            editor.remove("login_password");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only the auto-login flag.
     */
    public void deleteAutoLogin(Context context) {
        try {
            SharedPreferences settings = context.getSharedPreferences("im", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("autologin");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overloads that default to a normal, non-system notification and lead to showNotifyMul.
     */
    private void showNotification(final String title, final String msg, final String date, final int employee_id) {
        showNotification(title, msg, date, employee_id, false);
    }

    private void showNotification(final String title, final String msg, final String date, final int employee_id, final boolean bSystemMsg) {
        showNotifyMul(title, msg, date, employee_id, bSystemMsg);
    }

    /**
     * Loads five one-stream SoundPools on the ring stream. Pool n is played by playSound for
     * msgType n: 1 for text, 2 for broadcasts, 3 for files, 4 for system and collaboration
     * messages, and 5 for the last raw sound.
     */
    private void initSound() {
        Context con = null;
        // The context comes from the main tab screen if one is registered, otherwise from the
        // login screen; with neither, nothing is loaded.
        if (ActivityManagerUtil.getObject("MainTabActivity") != null) {
            con = (Context) ActivityManagerUtil.getObject("MainTabActivity");
        } else if (ActivityManagerUtil.getObject("LoginActivity") != null) {
            con = (Context) ActivityManagerUtil.getObject("LoginActivity");
        }
        if (con == null) {
            return;
        }
        SoundPool soundPool1 = new SoundPool(1, AudioManager.STREAM_RING, 0);
        // load is asynchronous and the id is stored at once; a play before loading finishes may
        // produce no sound.
        int id1 = soundPool1.load(con, R.raw.msg, 1);
        mSoundMap.put("SoundPool1", soundPool1);
        mSoundMap.put("SoundPool_Id1", id1);
        SoundPool soundPool2 = new SoundPool(1, AudioManager.STREAM_RING, 0);
        int id2 = soundPool2.load(con, R.raw.broadcast, 1);
        mSoundMap.put("SoundPool2", soundPool2);
        mSoundMap.put("SoundPool_Id2", id2);
        SoundPool soundPool3 = new SoundPool(1, AudioManager.STREAM_RING, 0);
        int id3 = soundPool3.load(con, R.raw.file, 1);
        mSoundMap.put("SoundPool3", soundPool3);
        mSoundMap.put("SoundPool_Id3", id3);
        SoundPool soundPool4 = new SoundPool(1, AudioManager.STREAM_RING, 0);
        int id4 = soundPool4.load(con, R.raw.linkworks, 1);
        mSoundMap.put("SoundPool4", soundPool4);
        mSoundMap.put("SoundPool_Id4", id4);
        SoundPool soundPool5 = new SoundPool(1, AudioManager.STREAM_RING, 0);
        int id5 = soundPool5.load(con, R.raw.system, 1);
        mSoundMap.put("SoundPool5", soundPool5);
        mSoundMap.put("SoundPool_Id5", id5);
    }

    /**
     * Plays the pool matching msgType once at full volume. It does nothing if no main tab screen
     * is registered or no pool exists for that type, for example when initSound found no context.
     */
    public void playSound(int msgType) {
        try {
            mMainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
            if (mMainTabActivity == null) {
                return;
            }

            if (mSoundMap.get("SoundPool" + msgType) == null) {
                return;
            }

            if (mSoundMap.get("SoundPool_Id" + msgType) == null) {
                return;
            }

            SoundPool pool = (SoundPool) mSoundMap.get("SoundPool" + msgType);
            int id = (Integer) mSoundMap.get("SoundPool_Id" + msgType);
            AudioManager audiomanage = (AudioManager) mMainTabActivity.getSystemService(Context.AUDIO_SERVICE);
            float audioMaxVolumn = audiomanage.getStreamVolume(AudioManager.STREAM_RING);
            // Arguments: left and right volume 1, priority 1, no loop, normal rate 1f.
            pool.play(id, 1, 1, 1, 0, 1f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Vibrates once through the main tab screen's Vibrator; nothing happens if that screen is not
     * registered.
     */
    public void startShake() {
        try {
            mMainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
            if (mMainTabActivity == null) {
                return;
            }
            Vibrator vibrator = (Vibrator) mMainTabActivity.getSystemService(Context.VIBRATOR_SERVICE);
            // Waits 800 ms, vibrates 50 ms, waits 400 ms, vibrates 30 ms.
            long[] pattern = {800, 50, 400, 30}; // OFF/ON/OFF/ON...
            // A repeat index of -1 plays the pattern once.
            vibrator.vibrate(pattern, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the boolean preference <id>_<current user id>; for user 15, getState("remind_sound")
     * reads remind_sound_15. It returns false when the key is unset or when neither the login nor
     * the main tab screen is registered.
     */
    public boolean getState(String id) {
        boolean returnState = false;
        Context context = (Context) ActivityManagerUtil.getObject("LoginActivity");
        if (context == null) {
            context = (Context) ActivityManagerUtil.getObject("MainTabActivity");
        }
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("im", Context.MODE_PRIVATE);
            returnState = settings
                    .getBoolean(id + "_" + Constants.currentUserid, false);
        }
        return returnState;
    }

    /**
     * Cancels any earlier timer, so calling this again never leaves two running. The new timer
     * first runs after 60 s, then every 60 s, on the Timer's own thread.
     */
    private void beginTimer() {
        cancelTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            public void run() {
                if (Constants.currentLoginState && msgCache.size() > 0) {
                    restartSendMsg();
                }
            }
        }, 60000, 60000);
    }

    public void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Resends every cached message sent at least 3000 ms ago, which is usually all of them by the
     * time the 60 s timer fires. Each entry leaves the cache and the store and goes back through
     * sendMessage or sendFileMessage, which queue it again. Its next 1021 acknowledgement brings a
     * new task id and a new cache entry. For example, a message sent at 10000 ms is resent when
     * the timer runs at 70000 ms, since 60000 ≥ 3000.
     */
    private void restartSendMsg() {
        long currentDate = System.currentTimeMillis();
        // msgCache is a synchronizedMap: its key set is walked while holding the map's lock, so a
        // put or remove from a callback thread waits until the walk is done.
        synchronized (msgCache) {
            Iterator<String> iter = msgCache.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                Message value = msgCache.get(key);
                long lastTime = value.getSendTime();
                if ((currentDate - lastTime) >= 3000) {
                    Log.i(TAG, "restart sendMessage");
                    // 通过迭代器移除，避免遍历时修改集合
                    iter.remove();
                    // The stored row is keyed by the old task id; the resend will be cached under
                    // the new one.
                    mMessageService.delete(value.getTaskId());
                    // A null or blank file id means a text message; anything else is resent as a
                    // file.
                    if (value.getFileId() == null
                            || (value.getFileId() != null && value.getFileId()
                            .trim().equals(""))) {
                        // The resend runs on a new thread, so its queueing happens after this walk
                        // and outside the map lock.
                        sendMessage(value.getPlatid(), value.getMsg(),
                                value.getToUserId());
                    } else {
                        sendFileMessage(value.getPlatid(), value.getMsg(),
                                value.getToUserId(), value.getFileId(),
                                value.getViewGuid(), value.getEditGuid(),
                                value.getFileType(), value.getFileSize(),
                                value.getFileDuration());
                    }
                }
            }
        }
    }

    /**
     * Builds a local download path under the current user's folder and creates its parent
     * directories. "jpg" gives image/<base name without extension><millis>.jpg, and "amr" gives
     * sound/<millis>.amr. Any other fileType is read as a file name, whose last segment is placed
     * under file/<time folder>/.
     */
    public String generatePath(String fileName, String fileType) {
        String timeStamp = "";
        String filetemp = "";
        if (fileType.equals("jpg")) {
            timeStamp = System.currentTimeMillis() + "." + fileType;
            // The base name must contain a dot. For example, "pic.png" at 123 ms becomes
            // pic123.jpg.
            String baseName = new File(fileName).getName();
            filetemp = Environment.getExternalStorageDirectory()
                    + "/GardevikIM/" + Constants.currentUserid + "/image/"
                    + baseName.substring(0, baseName.lastIndexOf(".")) + timeStamp;
        } else if (fileType.equals("amr")) {
            timeStamp = System.currentTimeMillis() + "." + fileType;
            filetemp = Environment.getExternalStorageDirectory()
                    + "/GardevikIM/" + Constants.currentUserid + "/sound/"
                    + timeStamp;
        } else {
            // In this case the name comes from fileType, not fileName. The 1016 branch passes the
            // received file name here, and "dir" for folders.
            timeStamp = new File(fileType).getName();
            String timeFolderName = Util.getTimeFolder();
            filetemp = Environment.getExternalStorageDirectory()
                    + "/GardevikIM/" + Constants.currentUserid + "/file/" + timeFolderName + "/"
                    + timeStamp;
        }

        File f = new File(filetemp);
        // mkdirs creates every missing level, so a fresh user folder works.
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
        return filetemp;
    }

    /**
     * Reads the string preference <id>_<current user id>, or "0" when it is unset; it needs a
     * registered main tab screen.
     */
    private String getShortcutState(String id) {
        String returnState = "0";
        mMainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
        SharedPreferences settings = mMainTabActivity.getSharedPreferences(
                "im", Context.MODE_PRIVATE);
        returnState = settings.getString(id + "_" + Constants.currentUserid, "0");
        return returnState;
    }

    /**
     * Stores <id>_<current user id> with a synchronous commit.
     */
    private void saveShortcutState(String id, String state) {
        mMainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
        SharedPreferences settings = mMainTabActivity.getSharedPreferences(
                "im", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(id + "_" + Constants.currentUserid, state);
        editor.commit();
    }

    /**
     * Reads <id>_<current user id>_<group id>, for example receivergroupmsg_15_7. The default is
     * true, so a group receives messages until turned off. With no login or main tab screen
     * registered, it returns false.
     */
    private boolean getGroupState(String id, int currentgroupid) {
        boolean returnState = false;
        Context context = (Context) ActivityManagerUtil.getObject("LoginActivity");
        if (context == null) {
            context = (Context) ActivityManagerUtil.getObject("MainTabActivity");
        }
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("im", Context.MODE_PRIVATE);
            returnState = settings.getBoolean(id + "_" + Constants.currentUserid + "_" + currentgroupid, true);
        }
        return returnState;
    }

    /**
     * Finds each face:<digits> in the text and returns true at the first one whose bracketed form,
     * such as [face:12], is a key in the face map; unknown codes do not count.
     */
    private boolean hasFace(String sousrce) {
        Pattern p = Pattern.compile("face:[0-9]+");
        Matcher m = p.matcher(sousrce);
        while (m.find()) {
            String key2 = "[" + m.group() + "]";
            if (FaceUtil.getFaceUtil().mFaceMap.get(key2) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the count URL of the first app whose module sign equals appCode, ignoring case. It
     * returns null when appCode is null or nothing matches.
     */
    private String getCountUrl(String appCode, List<CollAppInfo> collAppInfos) {
        for (CollAppInfo collAppInfo : collAppInfos) {
            if (appCode != null && collAppInfo.getAppModuleSign().toLowerCase().equals(appCode.toLowerCase())) {
                return collAppInfo.getCountUrl();
            }
        }
        return null;
    }

    /**
     * Copies a TalkHistory field by field, so a caller can change the copy's id, content or
     * employee id without touching the object other screens receive. The from-platform id and the
     * own-message flag are not among the copied fields.
     */
    private TalkHistory getTalkHistory(TalkHistory talkHistory1) {
        TalkHistory talkHistory = new TalkHistory(talkHistory1.getFileId(), talkHistory1.getViewGuid(), talkHistory1.getEditGuid(),
                talkHistory1.getFileType(), talkHistory1.getFilePath(), talkHistory1.getPackid());
        talkHistory.setId(talkHistory1.getId());
        talkHistory.setName(talkHistory1.getName());
        talkHistory.setContent(talkHistory1.getContent());
        talkHistory.setHeadimg(talkHistory1.getHeadimg());
        talkHistory.setPlatid(talkHistory1.getPlatid());
        talkHistory.setFileSize(talkHistory1.getFileSize());
        talkHistory.setTalkdate(talkHistory1.getTalkdate());
        talkHistory.setFileState(talkHistory1.getFileState());
        talkHistory.setMsgtype(talkHistory1.getMsgtype());
        talkHistory.setEmployee_id(talkHistory1.getEmployee_id());
        talkHistory.setNum(talkHistory1.getNum());
        talkHistory.setNewnum(talkHistory1.getNewnum());
        talkHistory.setSex(talkHistory1.getSex());
        talkHistory.setReadreplystatus(talkHistory1.getReadreplystatus());
        talkHistory.setGroupid(talkHistory1.getGroupid());
        talkHistory.setGroupname(talkHistory1.getGroupname());
        talkHistory.setGrouptype(talkHistory1.getGrouptype());
        talkHistory.setSubname(talkHistory1.getSubname());
        talkHistory.setMemberType(talkHistory1.getMemberType());
        talkHistory.setTempGuid(talkHistory1.getTempGuid());
        return talkHistory;
    }

    /**
     * Handles one native reply; null data is ignored. Otherwise, the branch for interfaceId parses
     * the text with the shared handler, where a node map counts as a given element when it holds a
     * key with that element's name, and passes the result on. After a branch ends with break, the
     * handler goes to onDestroy.
     */
    @Override
    public void onCallback(Object xmlData, boolean success, int interfaceId) {
        if (xmlData == null)
            return;
        KLog.xml(xmlData.toString());
        Log.i(TAG, "xmlData =employee " + interfaceId + "_____" + xmlData.toString());
        // Refreshed on every reply, so the branches see the currently registered main tab screen,
        // which may be null.
        mMainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
        StaffActivity mStaffActivity = (StaffActivity) ActivityManagerUtil.getObject("StaffActivity");
        // The caller of the last request that this reply's interface id answers.
        ThreadCallback mThreadCallback = mThreadCallbacks.get(interfaceId);
        switch (interfaceId) {
            case 1006:
                try {
                    mSaxParse.parse(xmlData.toString(), mMyDefaultHandler);
                    List<Map<String, String>> nodeList = mMyDefaultHandler
                            .getNodeList();
                    // The count attribute of the users element is copied into every user that
                    // follows it.
                    int usercount = 0;
                    List<Employee> employeeList = new ArrayList<Employee>();
                    for (Map<String, String> map : nodeList) {
                        if (map.get("users") != null) {
                            usercount = Integer.parseInt(map.get("count"));
                        }
                        if (map.get("user") != null) {
                            Employee employee = new Employee(map.get("id"),
                                    map.get("name"), map.get("sex"),
                                    map.get("signature"), map.get("level"),
                                    usercount);
                            // order and suborder are parsed without a null check; a missing one
                            // throws, and the catch then sends an empty list.
                            employee.setOrder(Integer.parseInt(map.get("order")));
                            employee.setSuborder(Integer.parseInt(map.get("suborder")));
                            if (map.get("platformid") != null) {
                                employee.setPlatid(Integer.parseInt(map.get("platformid").toString()));
                            } else {
                                employee.setPlatid(Constants.currentPlatid);
                            }
                            // When both are present they are joined with a hyphen: workPhone
                            // 5550100 and subnumber 12 give 5550100-12. Either one alone is used
                            // as is.
                            if (map.get("workPhone") != null && map.get("subnumber") != null) {
                                employee.setWorkphone(map.get("workPhone") + "-" + map.get("subnumber"));
                            } else if (map.get("workPhone") != null && map.get("subnumber") == null) {
                                employee.setWorkphone(map.get("workPhone"));
                            } else if (map.get("workPhone") == null && map.get("subnumber") != null) {
                                employee.setWorkphone(map.get("subnumber"));
                            }
                            employee.setMobilePhone(map.get("mobilePhone"));
                            employee.setWorkemail(map.get("workemail"));
                            // isDirectUnder "1" gets a single-space department name instead of the
                            // departmentname attribute.
                            if ("1".equals(map.get("isDirectUnder"))) {//oa用户
                                employee.setDepartmentname(" ");
                            } else {//通讯平台用户
                                employee.setDepartmentname(map.get("departmentname"));
                            }
                            employee.setIsDirectUnder(map.get("isDirectUnder"));
                            // An attribute of "0" sets the flag to true; if any of the three is
                            // missing, all three become true.
                            if (map.get("isLmitCall") != null && map.get("isLimitedVPN") != null && map.get("isLimitedVUI") != null) {
                                employee.setLmitCall(map.get("isLmitCall").equals("0") ? true : false);
                                employee.setLimitedVPN(map.get("isLimitedVPN").equals("0") ? true : false);
                                employee.setLimitedVUI(map.get("isLimitedVUI").equals("0") ? true : false);
                            } else {
                                employee.setLmitCall(true);
                                employee.setLimitedVPN(true);
                                employee.setLimitedVUI(true);
                            }
                            employeeList.add(employee);
                        }
                    }
                    mThreadCallback.onCallback(employeeList, success, 1006);
                } catch (Exception e) {
                    // Any parse or number error still answers the caller, with an empty list and
                    // the reply's success flag.
                    List<Employee> employeeList = new ArrayList<Employee>();
                    mThreadCallback.onCallback(employeeList, success, 1006);
                }
                break;

            // Parsed exactly like 1006.
            case 1007: //获得部门人员列表
                KLog.e("部门人员列表");
                try {
                    mSaxParse.parse(xmlData.toString(), mMyDefaultHandler);
                    List<Map<String, String>> nodeList = mMyDefaultHandler
                            .getNodeList();
                    int usercount = 0;
                    List<Employee> employeeList = new ArrayList<Employee>();
                    for (Map<String, String> map : nodeList) {
                        if (map.get("users") != null) {
                            usercount = Integer.parseInt(map.get("count"));
                        }
                        if (map.get("user") != null) {
                            Employee employee = new Employee(map.get("id"),
                                    map.get("name"), map.get("sex"),
                                    map.get("signature"), map.get("level"),
                                    usercount);
                            employee.setOrder(Integer.parseInt(map.get("order")));
                            employee.setSuborder(Integer.parseInt(map.get("suborder")));
                            if (map.get("platformid") != null) {
                                employee.setPlatid(Integer.parseInt(map.get("platformid").toString()));
                            } else {
                                employee.setPlatid(Constants.currentPlatid);
                            }
                            if (map.get("workPhone") != null && map.get("subnumber") != null) {
                                employee.setWorkphone(map.get("workPhone") + "-" + map.get("subnumber"));
                            } else if (map.get("workPhone") != null && map.get("subnumber") == null) {
                                employee.setWorkphone(map.get("workPhone"));
                            } else if (map.get("workPhone") == null && map.get("subnumber") != null) {
                                employee.setWorkphone(map.get("subnumber"));
                            }
                            employee.setMobilePhone(map.get("mobilePhone"));
                            employee.setWorkemail(map.get("workemail"));
                            if ("1".equals(map.get("isDirectUnder"))) {//oa用户
                                employee.setDepartmentname(" ");
                            } else {//通讯平台用户
                                employee.setDepartmentname(map.get("departmentname"));
                            }
                            employee.setIsDirectUnder(map.get("isDirectUnder"));
                            if (map.get("isLmitCall") != null && map.get("isLimitedVPN") != null && map.get("isLimitedVUI") != null) {
                                employee.setLmitCall(map.get("isLmitCall").equals("0") ? true : false);
                                employee.setLimitedVPN(map.get("isLimitedVPN").equals("0") ? true : false);
                                employee.setLimitedVUI(map.get("isLimitedVUI").equals("0") ? true : false);
                            } else {
                                employee.setLmitCall(true);
                                employee.setLimitedVPN(true);
                                employee.setLimitedVUI(true);
                            }
                            employeeList.add(employee);
                        }
                    }
                    mThreadCallback.onCallback(employeeList, success, 1007);
                } catch (Exception e) {
                    List<Employee> employeeList = new ArrayList<Employee>();
                    mThreadCallback.onCallback(employeeList, success, 1007);
                }
                break;

            case 1009://用户签名编辑
                try {
                    mSaxParse.parse(xmlData.toString(), mMyDefaultHandler);
                    List<Map<String, String>> nodeList = mMyDefaultHandler
                            .getNodeList();
                    // The last element with a status attribute wins; the result stays null if none
                    // has one.
                    String result = null;
                    for (Map<String, String> map : nodeList) {
                        if (map.get("status") != null) {
                            result = map.get("status");
                        }
                    }
                    mThreadCallback.onCallback(result, success, 1009);
                } catch (Exception e) {
                    mThreadCallback.onCallback("0", success, 1009);
                }
                break;
            case 1010://获取用户信息
                try {
                    mSaxParse.parse(xmlData.toString(), mMyDefaultHandler);
                    List<Map<String, String>> nodeList = mMyDefaultHandler
                            .getNodeList();
                    // The userid element creates the Employee, and its platformid is parsed
                    // without a check. The nine trailing empty strings fill the remaining
                    // constructor parameters.
                    Employee employee = null;
                    for (Map<String, String> map : nodeList) {
                        if (map.get("userid") != null) {
                            employee = new Employee(map.get("userid"),
                                    map.get("username"), map.get("usercode"),
                                    map.get("sex"), map.get("phone"), map.get("mobilePhone")
                                    , map.get("fax"), map.get("address"),
                                    map.get("postCode"), map.get("email"),
                                    map.get("mainpage"),
                                    map.get("usersignature"), map.get("other"),
                                    "", "", "", "", "", "", "", "", "");
                            employee.setPlatid(Integer.parseInt(map.get("platformid").toString()));
                        }
                        // An employee whose userid is null or empty falls back to the current
                        // platform.
                        if (employee != null && (employee.getUserid() == null || employee.getUserid().equalsIgnoreCase(""))) {
                            employee.setPlatid(Constants.currentPlatid);
                        }
                        // The companyname element only counts after the userid element has created
                        // the employee. It also overwrites the global currentPost and workaddress
                        // with this user's values.
                        if (map.get("companyname") != null && employee != null) {
                            employee.setCompanyname(map.get("companyname"));
                            employee.setDepartmentname(map.get("departmentname"));
                            Constants.currentPost = map.get("post");
                            Constants.workaddress = map.get("workaddress");
                            employee.setPost(map.get("post"));
                            employee.setTitle(map.get("title"));
                            employee.setWorkaddress(map.get("workaddress"));
                            // With both phone attributes present, a blank work phone gives the
                            // subnumber and a blank subnumber gives the work phone. Two non-blank
                            // values are joined, so 5550100 and 12 give 5550100-12.
                            if (map.get("workphone") != null && map.get("subnumber") != null) {
                                if ("".equals(map.get("workphone").trim())) {
                                    employee.setWorkphone(map.get("subnumber"));
                                } else if ("".equals(map.get("subnumber").trim())) {
                                    employee.setWorkphone(map.get("workphone"));
                                } else if (!"".equals(map.get("workphone").trim()) && !"".equals(map.get("subnumber").trim())) {
                                    employee.setWorkphone(map.get("workphone") + "-" + map.get("subnumber"));
                                }
                            } else if (map.get("workphone") != null && map.get("subnumber") == null) {
                                employee.setWorkphone(map.get("workphone"));
                            } else if (map.get("workphone") == null && map.get("subnumber") != null) {
                                employee.setWorkphone(map.get("subnumber"));
                            }
                            employee.setWorkfax(map.get("workfax"));
                            employee.setWorkemail(map.get("workemail"));
                            if (map.get("isLmitCall") != null && map.get("isLimitedVPN") != null && map.get("isLimitedVUI") != null) {
                                employee.setLmitCall(map.get("isLmitCall").equals("0") ? true : false);
                                employee.setLimitedVPN(map.get("isLimitedVPN").equals("0") ? true : false);
                                employee.setLimitedVUI(map.get("isLimitedVUI").equals("0") ? true : false);
                            } else {
                                employee.setLmitCall(true);
                                employee.setLimitedVPN(true);
                                employee.setLimitedVUI(true);
                            }
                        }
                    }
                    mThreadCallback.onCallback(employee, success, 1010);
                } catch (Exception e) {
                    mThreadCallback.onCallback(null, success, 1010);
                }
                break;
            case 1011://获取用户信息
                try {
                    mSaxParse.parse(xmlData.toString(), mMyDefaultHandler);
                    List<Map<String, String>> nodeList = mMyDefaultHandler
                            .getNodeList();
                    Employee employee = null;
                    for (Map<String, String> map : nodeList) {
                        // Each useritems element replaces the previous employee, so the last one
                        // is returned; the result is null if there is none.
                        if (map.get("useritems") != null) {
                            employee = new Employee(map.get("userid"),
                                    map.get("username"), map.get("sex"),
                                    map.get("signature"),
                                    map.get("platfromid"), map.get("level"));
                        }
                    }
                    mThreadCallback.onCallback(employee, success, 1011);
                } catch (Exception e) {
                    mThreadCallback.onCallback(null, success, 1011);
                }
                break;

            case 1012://搜索用户按信息
                try {
                    mSaxParse.parse(xmlData.toString(), mMyDefaultHandler);
                    List<Map<String, String>> nodeList = mMyDefaultHandler
                            .getNodeList();
                    // Like 1006, except that order and suborder are optional and the fifth
                    // constructor argument is empty.
                    int usercount = 0;
                    List<Employee> employeeList = new ArrayList<Employee>();
                    for (Map<String, String> map : nodeList) {
                        if (map.get("users") != null) {
                            usercount = Integer.parseInt(map.get("count"));
                        }
                        if (map.get("user") != null) {
                            Employee employee = new Employee(map.get("id"),
                                    map.get("name"), map.get("sex"),
                                    map.get("signature"), "",
                                    map.get("level"), usercount);
                            if (map.get("order") != null) {
                                employee.setOrder(Integer.parseInt(map.get("order")));
                            }
                            if (map.get("suborder") != null) {
                                employee.setSuborder(Integer.parseInt(map.get("suborder")));
                            }
                            if (map.get("platformid") != null) {
                                employee.setPlatid(Integer.parseInt(map.get("platformid").toString()));
                            } else {
                                employee.setPlatid(Constants.currentPlatid);
                            }
                            if (map.get("workPhone") != null && map.get("subnumber") != null) {
                                employee.setWorkphone(map.get("workPhone") + "-" + map.get("subnumber"));
                            } else if (map.get("workPhone") != null && map.get("subnumber") == null) {
                                employee.setWorkphone(map.get("workPhone"));
                            } else if (map.get("workPhone") == null && map.get("subnumber") != null) {
                                employee.setWorkphone(map.get("subnumber"));
                            }
                            employee.setMobilePhone(map.get("mobilePhone"));
                            employee.setWorkemail(map.get("workemail"));
                            if ("1".equals(map.get("isDirectUnder"))) {//oa用户
                                employee.setDepartmentname(" ");
                            } else {//通讯平台用户
                                employee.setDepartmentname(map.get("departmentname"));
                            }
                            employee.setIsDirectUnder(map.get("isDirectUnder"));
                            if (map.get("isLmitCall") != null && map.get("isLimitedVPN") != null && map.get("isLimitedVUI") != null) {
                                employee.setLmitCall(map.get("isLmitCall").equals("0") ? true : false);
                                employee.setLimitedVPN(map.get("isLimitedVPN").equals("0") ? true : false);
                                employee.setLimitedVUI(map.get("isLimitedVUI").equals("0") ? true : false);
                            } else {
                                employee.setLmitCall(true);
                                employee.setLimitedVPN(true);
                                employee.setLimitedVUI(true);
                            }
                            employeeList.add(employee);
                        }
                    }
                    mThreadCallback.onCallback(employeeList, success, 1012);
                } catch (Exception e) {
                    e.printStackTrace();
                    List<Employee> employeeList = new ArrayList<Employee>();
                    mThreadCallback.onCallback(employeeList, success, 1012);
                }
                break;
            case 1014://快捷方式列表
                try {
                    // For each decoded icon, the loader's download result becomes the item's image
                    // URL.
                    AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
                    mSaxParse.parse(xmlData.toString(), mMyDefaultHandler);
                    List<Map<String, String>> nodeList = mMyDefaultHandler.getNodeList();
                    List<UrlBean> urlBeans = new ArrayList<UrlBean>();
                    UrlBean urlBean = null;
                    for (Map<String, String> map : nodeList) {
                        // An md5 element with a blank value ends the walk, so the caller gets the
                        // items collected so far, or none if it comes first.
                        if (map.get("md5") != null && "".equals(map.get("md5").toString().trim())) {
                            break;
                        }
                        // A new non-blank md5 is saved for the current user, and the next
                        // getShortcutList sends it as szMd5.
                        if (map.get("md5") != null && !"".equals(map.get("md5").toString().trim())
                                && !getShortcutState("shortcut_md5").equals(map.get("md5").toString().trim())) {
                            saveShortcutState("shortcut_md5", map.get("md5"));
                        }
                        // Each SoftInfo element starts a new item. The item is created only when
                        // the element has a softwareType; otherwise the child elements that follow
                        // are ignored.
                        if (map.get("SoftInfo") != null) {
                            urlBean = null;
                        }
                        if (map.get("SoftInfo") != null && map.get("softwareType") != null) {
                            urlBean = new UrlBean(map.get("softwareName"), map.get("softwareUrl"), null,
                                    map.get("softwareType"));
                        } else if (map.get("softwareUrl") != null && urlBean != null) {
                            // softwareUrl and ServerPath both set the URL, so whichever comes
                            // later wins.
                            urlBean.setUrl(map.get("softwareUrl").toString().trim());
                        } else if (map.get("ServerPath") != null && urlBean != null) {
                            urlBean.setUrl(map.get("ServerPath").toString().trim());
                        } else if (map.get("SoftwareIcon") != null && urlBean != null) {
                            // The SoftwareIcon element completes the item. Items are added only
                            // here, so an item without an icon element never reaches the list.
                            String imgBase64 = map.get("SoftwareIcon").toString().trim();
                            Log.i(TAG, "imgBase64 : " + imgBase64);
                            String img_url = "http://";
                            if (imgBase64 != null && imgBase64.length() > 20) {
                                img_url = asyncImageLoader.download(Base64.decode(imgBase64, 0, imgBase64.length()));
                            }
                            urlBean.setImg_url(img_url);
                            urlBeans.add(urlBean);
                            urlBean = null;
                        }
                    }
                    mThreadCallback.onCallback(urlBeans, success, 1014);
                } catch (Exception e) {
                    mThreadCallback.onCallback(new ArrayList<UrlBean>(), success, 1014);
                }
                break;
            case 1015: {//登录
                Employee employee = null;
                // 前后数据分割处理
                try {
                    // The login reply is "<user xml>&nbsp;&<authority xml>". indexOf + 7 skips the
                    // 7-character separator. If the separator is missing, indexOf gives -1 and
                    // afterStr starts at index 6 of the whole reply.
                    String beforeStr = xmlData.toString().split("&nbsp;&")[0];
                    KLog.e("登录成功返回数据", beforeStr);
                    String afterStr = xmlData.toString().substring(
                            xmlData.toString().indexOf("&nbsp;&") + 7);
                    mSaxParse.parse(beforeStr, mMyDefaultHandler);
                    List<Map<String, String>> nodeList = mMyDefaultHandler
                            .getNodeList();
                    for (Map<String, String> map : nodeList) {
                        // The useritem element builds the Employee and sets the global token. Each
                        // of the three switches is on unless its attribute is exactly "0", so a
                        // missing attribute turns it on.
                        if (map.get("useritem") != null) {
                            employee = new Employee(map.get("userid"),
                                    map.get("username"), map.get("usersex"),
                                    "", "", "", 1);
                            employee.setPlatid(Integer.parseInt(map.get("orgid")));
                            employee.setCurrentToken(map.get("token"));
                            Constants.currentToken = map.get("token");
                            Constants.groupMode = "0".equals(map.get("groupEnabled")) ? false : true;
                            Constants.discMode = "0".equals(map.get("discuEnabled")) ? false : true;
                            Constants.trustMode = "0".equals(map.get("trustEnabled")) ? false : true;
                        }
                    }
                    // 权限
                    if (afterStr != null) {
                        mSaxParse.parse(afterStr, mMyDefaultHandler);
                        nodeList = mMyDefaultHandler.getNodeList();
                        Authority authority = new Authority();
                        // The limited-view element with ParseUser="0" is found by a text search
                        // before the node walk.
                        if (afterStr.contains("<GTP.IM.ImUserBizComp.LimitedViewDeptAndRole ParseUser=\"0\" />")) {
                            authority.putLimitedViewDeptAndRole("noauthority", "true");
                        }
                        // authorityName remembers the last section element seen, so the value
                        // attributes that follow are read only under the news-broadcast section.
                        String authorityName = "";
                        for (Map<String, String> map : nodeList) {
                            if (map.get("GTP.IM.ImUserBizComp.NewsBroadcast") != null) {
                                authorityName = "GTP.IM.ImUserBizComp.NewsBroadcast";
                            }
                            if (map.get("GTP.IM.ImUserBizComp.ReadStealthUser") != null) {
                                authorityName = "GTP.IM.ImUserBizComp.ReadStealthUser";
                            }
                            // The else-if chain stores at most one key per node: the first
                            // non-blank one in the order All, DeptIC, DeptOnlyC, Dept, User, Role,
                            // RoleGroupIC.
                            if (authorityName.equals("GTP.IM.ImUserBizComp.NewsBroadcast") && map.get("All") != null && !"".equals(map.get("All").trim())) {
                                authority.putNewsBroadcast("All", map.get("All"));
                            } else if (authorityName.equals("GTP.IM.ImUserBizComp.NewsBroadcast") && map.get("DeptIC") != null && !"".equals(map.get("DeptIC").trim())) {
                                authority.putNewsBroadcast("DeptIC", map.get("DeptIC"));
                            } else if (authorityName.equals("GTP.IM.ImUserBizComp.NewsBroadcast") && map.get("DeptOnlyC") != null && !"".equals(map.get("DeptOnlyC").trim())) {
                                authority.putNewsBroadcast("DeptOnlyC", map.get("DeptOnlyC"));
                            } else if (authorityName.equals("GTP.IM.ImUserBizComp.NewsBroadcast") && map.get("Dept") != null && !"".equals(map.get("Dept").trim())) {
                                authority.putNewsBroadcast("Dept", map.get("Dept"));
                            } else if (authorityName.equals("GTP.IM.ImUserBizComp.NewsBroadcast") && map.get("User") != null && !"".equals(map.get("User").trim())) {
                                authority.putNewsBroadcast("User", map.get("User"));
                            } else if (authorityName.equals("GTP.IM.ImUserBizComp.NewsBroadcast") && map.get("Role") != null && !"".equals(map.get("Role").trim())) {
                                authority.putNewsBroadcast("Role", map.get("Role"));
                            } else if (authorityName.equals("GTP.IM.ImUserBizComp.NewsBroadcast") && map.get("RoleGroupIC") != null && !"".equals(map.get("RoleGroupIC").trim())) {
                                authority.putNewsBroadcast("RoleGroupIC", map.get("RoleGroupIC"));
                            }
                        }
                        // The whole Authority object is replaced, dropping anything kept from an
                        // earlier login.
                        Constants.authority = authority;
                    }
                    mThreadCallback.onCallback(employee, success, 1015);
                } catch (Exception e) {
                    // A failure after the user element still delivers that employee with the
                    // reply's success flag; earlier failures deliver null and false.
                    if (employee != null) {
                        mThreadCallback.onCallback(employee, success, 1015);
                    } else {
                        mThreadCallback.onCallback(null, false, 1015);
                    }
                }
                break;
            }
            case 1016://接收消息
                // Messages are dropped while logged out.
                if (!Constants.currentLoginState) {
                    break;
                }
                try {
                    KLog.e("接收消息");
                    TalkService talkService = (TalkService) ActivityManagerUtil.getObject("TalkService");
                    TalkActivity talkActivity = (TalkActivity) ActivityManagerUtil.getObject("TalkActivity");
                    TalkHistoryActivity talkHistoryActivity = (TalkHistoryActivity) ActivityManagerUtil.getObject("TalkHistoryActivity");
                    String dataStr = xmlData.toString();
                    // The text after the last [-msg-] is the XML header, and the text before it is
                    // the message body, used for text, broadcast and system messages. For
                    // "hello[-msg-]<x/>", dataStr is "<x/>" and the body is "hello".
                    if (xmlData.toString().lastIndexOf("[-msg-]") != -1) {
                        dataStr = xmlData.toString().substring(
                                xmlData.toString().lastIndexOf("[-msg-]") + 7);
                    }
                    // Newlines become &#10; before & is escaped. The escape step then turns them
                    // into &amp;#10;, which the parser returns as the literal text "&#10;". File
                    // messages later strip that text from msg.
                    dataStr = dataStr.replaceAll("\n", "&#10;");
                    dataStr = dataStr.replaceAll("&", "&amp;");
                    mSaxParse.parse(dataStr, mMyDefaultHandler);
                    List<Map<String, String>> nodeList = mMyDefaultHandler
                            .getNodeList();
                    TalkHistory talkHistory = null;
                    BroadcaseBean broadcaseBean = null;
                    SystemMessageBean systemMessageBean = null;
                    int platid = 0;
                    int fromPlatId = 0;
                    int employee_id = 0;
                    int employee_toid = 0;
                    int employee_toplatid = 0;
                    String employee_toname = "";
                    String notificationName = "";
                    int tosex = 0;
                    int readreplystatus = 0;
                    int msgType = 1;
                    int subtype = 0;
                    int noNullNum = 0;
                    List<String> onlineEmployeeId = new ArrayList<String>();
                    // Nodes are read in order: the orgid node sets the platforms first, and each
                    // message node then decides the message kind from msgtype.
                    for (Map<String, String> map : nodeList) {
                        if (map.get("orgid") != null) {
                            platid = Integer.parseInt(map.get("orgid"));
                            fromPlatId = Integer.parseInt(map.get("fromplatid"));
                        }
                        if (map.get("message") != null) {
                            // msgtype 1 without a file id is plain text. The stored content is the
                            // raw body before [-msg-], not the parsed msg attribute.
                            if (map.get("msgtype").equals("1") && map.get("fileID") == null) {
                                // 文本消息
                                talkHistory = new TalkHistory(Integer.parseInt(map.get("id")), 0, map.get("name"), xmlData.toString().substring(0, xmlData.toString()
                                        .lastIndexOf("[-msg-]")), map.get("sendtime"), 0);
                                talkHistory.setPlatid(Integer.parseInt(map.get("orgid")));
                                talkHistory.setFromplatid(Integer.parseInt(map.get("fromplatid")));
                                talkHistory.setMsgtype(Integer.parseInt(map.get("msgtype").toString()));
                                // sex 0 is stored as 1 and sex 1 as -1; other values leave the
                                // default.
                                if (Integer.parseInt(map.get("sex")) == 0) {
                                    talkHistory.setSex(1);
                                } else if (Integer.parseInt(map.get("sex")) == 1) {
                                    talkHistory.setSex(-1);
                                }
                                // Subtype 7 with a group id is a group message. The whole reply is
                                // dropped when groups are off or the group is unknown. A muted
                                // group breaks out of the loop with talkHistory null, so nothing
                                // is saved. Group rows get grouptype -3 and keep the sender's name
                                // as subname.
                                if (map.get("subtype") != null && Integer.parseInt(map.get("subtype").toString()) == 7
                                        && map.get("groupid") != null) {
                                    if (!Constants.groupMode) {
                                        return;
                                    }
                                    if (!getGroupState("receivergroupmsg", Integer.parseInt(map.get("groupid")))) {
                                        // 群消息设置接受消息否
                                        talkHistory = null;
                                        break;
                                    }
                                    talkHistory.setGroupid(Integer.parseInt(map.get("groupid")));
                                    if (Constants.groupNames.isEmpty()) {
                                        return;
                                    }
                                    GroupBean groupBean = Constants.groupNames
                                            .get((talkHistory.getGroupid()));
                                    if (groupBean == null) {
                                        return;
                                    }
                                    if (groupBean.getName() == null) {
                                        return;
                                    }
                                    talkHistory.setGroupname(groupBean.getName());
                                    talkHistory.setMemberType(groupBean
                                            .getMemberType());
                                    talkHistory.setGrouptype(-3);
                                    talkHistory.setSubname(map.get("name"));
                                }
                                // Subtype 8 is handled the same way for discussion groups, using
                                // discMode, discuNames, the receiverdiscumsg setting and grouptype
                                // -5.
                                if (map.get("subtype") != null
                                        && Integer.parseInt(map.get("subtype")
                                        .toString()) == 8
                                        && map.get("groupid") != null) {
                                    // 讨论组消息
                                    if (!Constants.discMode) {
                                        return;
                                    }
                                    if (!getGroupState("receiverdiscumsg", Integer.parseInt(map.get("groupid")))) {
                                        // 讨论组消息设置接受消息否
                                        talkHistory = null;
                                        break;
                                    }
                                    talkHistory.setGroupid(Integer.parseInt(map.get("groupid")));
                                    if (Constants.discuNames.isEmpty()) {
                                        return;
                                    }
                                    GroupBean groupBean = Constants.discuNames
                                            .get((talkHistory.getGroupid()));
                                    if (groupBean == null) {
                                        return;
                                    }
                                    if (groupBean.getName() == null) {
                                        return;
                                    }
                                    talkHistory.setGroupname(groupBean.getName());
                                    talkHistory.setMemberType(groupBean
                                            .getMemberType());
                                    talkHistory.setGrouptype(-5);
                                    talkHistory.setSubname(map.get("name"));
                                }
                                // The sender's id keys the conversation unless subtype 3 below
                                // replaces it.
                                employee_id = Integer.parseInt(map.get("id"));
                                onlineEmployeeId.add(employee_id + "");
                                // The recipient's id, name, platform and sex are kept only when
                                // both toid and toname are non-empty. The saving step uses them to
                                // file the user's own messages under the recipient.
                                if (map.get("toid") != null
                                        && !map.get("toid").equals("")
                                        && map.get("toname") != null
                                        && !map.get("toname").equals("")) {
                                    employee_toid = Integer.parseInt(map
                                            .get("toid"));
                                    employee_toname = map.get("toname")
                                            .toString();
                                    employee_toplatid = Integer.parseInt(map
                                            .get("toorgid"));
                                    // 性别
                                    tosex = Integer.parseInt(map.get("tosex"));
                                }

                                // Subtype 3 keys the conversation by the recipient instead:
                                // employee_id and platid become toid and toorgid.
                                if (map.get("subtype") != null
                                        && Integer.parseInt(map.get("subtype")
                                        .toString()) == 3) {
                                    employee_id = Integer.parseInt(map
                                            .get("toid"));
                                    platid = Integer.parseInt(map
                                            .get("toorgid"));
                                    // 平台ID
                                    talkHistory.setPlatid(Integer.parseInt(map
                                            .get("toorgid")));
                                    subtype = Integer.parseInt(map
                                            .get("subtype").toString());
                                }

                                // Own messages, sent by the current user on the current platform,
                                // never ask for a read reply, and they keep the sender name for
                                // the notification.
                                if (employee_id == Integer.parseInt(Constants.currentUserid)
                                        && fromPlatId == Constants.currentPlatid) {
                                    // 如果是本人发送的消息
                                    talkHistory.setReadreplystatus(0);
                                    notificationName = map.get("name")
                                            .toString();
                                } else if ((Constants.currentOfflineMsgFin && talkActivity != null
                                        && talkActivity.mEmployee_id == employee_id)
                                        || (Constants.currentOfflineMsgFin && talkHistoryActivity != null
                                        && talkHistoryActivity.mEmployee_id == employee_id)) {
                                    talkHistory.setReadreplystatus(0);
                                    // 已读回执
                                    if (map.get("isreadreply") != null
                                            && "1".equals(map.get("isreadreply"))) {
                                        readreplystatus = 1;
                                    }
                                } else {
                                    // 已读回执
                                    if (map.get("isreadreply") != null
                                            && "1".equals(map.get("isreadreply"))) {
                                        talkHistory.setReadreplystatus(1);
                                    } else if (map.get("isreadreply") != null
                                            && "0".equals(map.get("isreadreply"))) {
                                        talkHistory.setReadreplystatus(0);
                                    }
                                }
                            } else if (map.get("msgtype").equals("3") && map.get("fileID") != null) {
                                // 文件消息
                                msgType = 3;
                                lastMsgType = 3;
                                talkHistory = new TalkHistory(Integer.parseInt(map.get("id")), 0, map.get("name"), map.get("msg").replaceAll("&#10;", ""), map
                                        .get("sendtime"), 0);
                                talkHistory.setPlatid(Integer.parseInt(map
                                        .get("orgid")));
                                talkHistory.setFromplatid(Integer.parseInt(map
                                        .get("fromplatid")));
                                // Content with both [/ekimg] and [/p] carries a temporary guid in
                                // a [p]{...}|[/p] block. The guid is kept with its wrapper
                                // removed, and the block is cut from the content.
                                if (talkHistory.getContent().contains("[/ekimg]") && talkHistory.getContent().contains("[/p]")) {
                                    if (map.get("num") != null) {
                                        String tempGuid = XmlUtil.getTempGuid(talkHistory.getContent(), Integer.parseInt(map.get("num").toString()));
                                        tempGuid = tempGuid.replaceAll("\\[p\\]\\{", "");
                                        tempGuid = tempGuid.replaceAll("\\}\\|\\[/p\\]", "");
                                        talkHistory.setTempGuid(tempGuid);
                                    }
                                    String content = XmlUtil.getRegexpString("\\[p\\](.+?)\\[/p\\]", talkHistory.getContent(), "");
                                    talkHistory.setContent(content);
                                } else if (map.get("fileID") != null && !talkHistory.getContent().contains("[/ekimg]") && talkHistory.getContent().contains("}[/p]")) {
                                    String str = talkHistory.getContent();
                                    str = str.replaceAll("\\[p\\]\\{", "").replaceAll("\\}\\[/p\\]", "");
                                    talkService.updataFileInfo(platid, !Constants.currentOfflineMsgFin, Integer.parseInt(map.get("fileID")), map.get("guid"), Integer.parseInt(map.get("fileSize").toString()), str);
                                    int mEmployee_id = Integer.parseInt(map.get("id"));
                                    // For group and discussion messages, the open chat is keyed by
                                    // group id, not sender id.
                                    if (map.get("subtype") != null
                                            && (Integer.parseInt(map.get("subtype").toString()) == 7
                                            || Integer.parseInt(map.get("subtype").toString()) == 8)) {
                                        mEmployee_id = Integer.parseInt(map.get("groupid"));
                                    }
                                    if (Constants.currentOfflineMsgFin) {
                                        int id1 = talkService.getIdByTempGuid(platid, str);
                                        List<Map<String, Object>> mDataList;
                                        if (talkActivity != null && talkActivity.mEmployee_id == mEmployee_id) {
                                            mDataList = talkActivity.mBaseAdapter.mDataList;
                                            for (Map<String, Object> map2 : mDataList) {
                                                int tempId = Integer.parseInt(map2.get("id").toString());
                                                if (tempId == id1) {
                                                    map2.put("fileid", map.get("fileID"));
                                                    map2.put("viewguid", map.get("guid"));
                                                    // The size is shown formatted by intToByte, after
                                                    // two newlines.
                                                    map2.put("fileSize", "\n\n" + talkActivity.intToByte(Integer.parseInt(map.get("fileSize").toString())));
                                                }
                                            }
                                            talkActivity.mHandler.sendEmptyMessage(9);
                                        }

                                        if (talkHistoryActivity != null && talkHistoryActivity.mEmployee_id == mEmployee_id) {
                                            mDataList = talkHistoryActivity.mBaseAdapter.mDataList;
                                            for (Map<String, Object> map2 : mDataList) {
                                                int tempId = Integer.parseInt(map2.get("id").toString());
                                                if (tempId == id1) {
                                                    map2.put("fileid", map.get("fileID"));
                                                    map2.put("viewguid", map.get("guid"));
                                                    map2.put("fileSize", "\n\n" + talkHistoryActivity.intToByte(Integer.parseInt(map.get("fileSize").toString())));
                                                }
                                            }
                                            talkHistoryActivity.mHandler.sendEmptyMessage(9);
                                        }
                                    }
                                    return;
                                }
                                if (Integer.parseInt(map.get("sex")) == 0) {
                                    talkHistory.setSex(1);
                                } else if (Integer.parseInt(map.get("sex")) == 1) {
                                    talkHistory.setSex(-1);
                                }
                                if (map.get("num") != null) {
                                    talkHistory.setNum(Integer.parseInt(map.get("num").toString()));
                                }
                                // 文件ID
                                if (map.get("fileID") != null
                                        && !map.get("fileID").trim().toString()
                                        .equals("")) {
                                    // A file id that is not a number is logged and left unset.
                                    try {
                                        talkHistory.setFileId(Integer.parseInt(map
                                                .get("fileID")));
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                talkHistory.setViewGuid(map.get("guid"));
                                talkHistory.setEditGuid(map.get("fileName"));
                                // 消息类型
                                talkHistory.setMsgtype(Integer.parseInt(map
                                        .get("msgtype")));

                                String filePath = null;
                                // An [ekimg] body is an image and an [eksound] body is a voice
                                // clip. Both count as type 1 for the alert sound and get a jpg or
                                // amr path; for a voice clip, the fileSize field holds the
                                // duration.
                                if (talkHistory.getContent().contains("[ekimg]")) {
                                    msgType = 1;
                                    lastMsgType = 1;
                                    talkHistory.setFileType("jpg");
                                    filePath = generatePath(map.get("fileName"),
                                            "jpg");
                                    // 文件大小
                                    talkHistory.setFileSize(Integer.parseInt(map
                                            .get("fileSize").toString()));
                                } else if (talkHistory.getContent().contains("[eksound]")) {
                                    msgType = 1;
                                    lastMsgType = 1;
                                    talkHistory.setFileType("amr");
                                    filePath = generatePath(map.get("fileName"),
                                            "amr");
                                    talkHistory.setFileSize(Integer.parseInt(map
                                            .get("fileDuration").toString())); //语音时长
                                }

                                // fileType 0 is a plain file: msgtype 11, content
                                // [ekfile]name[/ekfile], and the lowercased extension as its type.
                                // Report.PDF gives pdf, and a name without a dot gives noSuffix.
                                // packageID must be present.
                                if (map.get("fileType") != null && Integer.parseInt(map.get("fileType").toString()) == 0) {
                                    talkHistory.setFileSize(Integer.parseInt(map.get("fileSize").toString()));
                                    talkHistory.setMsgtype(11);
                                    talkHistory.setContent("[ekfile]" + map.get("fileName").toString() + "[/ekfile]");
                                    if (map.get("fileName") != null) {
                                        String filename = map.get("fileName").toString();
                                        //获取文件后缀名
                                        if (filename.lastIndexOf(".") != -1) {
                                            String fileType = filename.substring(filename.lastIndexOf(".") + 1, filename.length()).toLowerCase();
                                            talkHistory.setFileType(fileType);
                                        } else {
                                            talkHistory.setFileType("noSuffix");
                                        }
                                        filePath = generatePath(map.get("fileName"), filename);
                                    }
                                    KLog.e(map.get("packageID").toString());
                                    talkHistory.setPackid(map.get("packageID").toString());
                                } else if (map.get("fileType") != null && Integer.parseInt(map.get("fileType").toString()) == 10) {
                                    talkHistory.setMsgtype(10);
                                    talkHistory.setFileSize(Integer.parseInt(map.get("fileSize").toString()));
                                    String content = map.get("fileName").toString();
                                    if (content.contains(".")) {
                                        content = content.substring(0, content.lastIndexOf("."));
                                    }
                                    talkHistory.setContent("[ekmdir]" + content + "[/ekmdir]");
                                    talkHistory.setFileType("dir");
                                    filePath = generatePath(map.get("fileName"), "dir");
                                    talkHistory.setPackid(map.get("packageID").toString());
                                }

                                talkHistory.setFileState(0);
                                talkHistory.setFilePath(filePath);
                                employee_id = Integer.parseInt(map.get("id"));
                                onlineEmployeeId.add(employee_id + "");
                                if (map.get("toid") != null
                                        && !map.get("toid").equals("")
                                        && map.get("toname") != null
                                        && !map.get("toname").equals("")) {
                                    employee_toid = Integer.parseInt(map
                                            .get("toid"));
                                    employee_toname = map.get("toname")
                                            .toString();
                                    employee_toplatid = Integer.parseInt(map
                                            .get("toorgid"));
                                    // 性别
                                    tosex = Integer.parseInt(map.get("tosex"));
                                }

                                if (map.get("subtype") != null
                                        && Integer.parseInt(map.get("subtype")
                                        .toString()) == 3) {
                                    employee_id = Integer.parseInt(map
                                            .get("toid"));
                                    platid = Integer.parseInt(map
                                            .get("toorgid"));
                                    // 平台ID
                                    talkHistory.setPlatid(Integer.parseInt(map
                                            .get("toorgid")));
                                    subtype = Integer.parseInt(map
                                            .get("subtype").toString());
                                }

                                if (employee_id == Integer.parseInt(Constants.currentUserid)
                                        && fromPlatId == Constants.currentPlatid) {
                                    // 如果是本人发送的消息
                                    talkHistory.setReadreplystatus(0);
                                } else if ((Constants.currentOfflineMsgFin && talkActivity != null
                                        && talkActivity.mEmployee_id == employee_id)
                                        || (Constants.currentOfflineMsgFin && talkHistoryActivity != null
                                        && talkHistoryActivity.mEmployee_id == employee_id)) {
                                    talkHistory.setReadreplystatus(0);
                                    // 已读回执
                                    if (map.get("isreadreply") != null
                                            && "1".equals(map.get("isreadreply"))) {
                                        readreplystatus = 1;
                                    }
                                } else {
                                    // 已读回执
                                    if (map.get("isreadreply") != null
                                            && "1".equals(map.get("isreadreply"))) {
                                        talkHistory.setReadreplystatus(1);
                                    } else if (map.get("isreadreply") != null
                                            && "0".equals(map.get("isreadreply"))) {
                                        talkHistory.setReadreplystatus(0);
                                    }
                                }
                                // Group and discussion handling comes here, after the path and
                                // read-reply steps, with the same mute and lookup rules as for
                                // text.
                                if (map.get("subtype") != null
                                        && Integer.parseInt(map.get("subtype")
                                        .toString()) == 7
                                        && map.get("groupid") != null) {
                                    if (!getGroupState("receivergroupmsg", Integer.parseInt(map.get("groupid")))) {
                                        // 群消息设置接受消息否
                                        talkHistory = null;
                                        break;
                                    }
                                    talkHistory.setGroupid(Integer.parseInt(map.get("groupid")));
                                    if (Constants.groupNames.isEmpty()) {
                                        return;
                                    }
                                    GroupBean groupBean = Constants.groupNames
                                            .get((talkHistory.getGroupid()));
                                    if (groupBean == null) {
                                        return;
                                    }
                                    if (groupBean.getName() == null) {
                                        return;
                                    }
                                    talkHistory.setGroupname(groupBean.getName());
                                    talkHistory.setMemberType(groupBean.getMemberType());
                                    talkHistory.setGrouptype(-3);
                                    talkHistory.setSubname(map.get("name"));
                                }
                                if (map.get("subtype") != null
                                        && Integer.parseInt(map.get("subtype")
                                        .toString()) == 8
                                        && map.get("groupid") != null) {
                                    // 讨论组消息
                                    if (!getGroupState("receiverdiscumsg", Integer.parseInt(map.get("groupid")))) {
                                        // 讨论组消息设置接受消息否
                                        talkHistory = null;
                                        break;
                                    }
                                    talkHistory.setGroupid(Integer.parseInt(map.get("groupid")));
                                    if (Constants.discuNames.isEmpty()) {
                                        return;
                                    }
                                    GroupBean groupBean = Constants.discuNames
                                            .get((talkHistory.getGroupid()));
                                    if (groupBean == null) {
                                        return;
                                    }
                                    if (groupBean.getName() == null) {
                                        return;
                                    }
                                    talkHistory.setGroupname(groupBean.getName());
                                    talkHistory.setMemberType(groupBean.getMemberType());
                                    talkHistory.setGrouptype(-5);
                                    talkHistory.setSubname(map.get("name"));
                                }
                            } else if (map.get("msgtype").equals("2")) {
                                // 广播消息
                                msgType = 2;
                                lastMsgType = 2;
                                String msgXml = xmlData.toString()
                                        .substring(
                                                0,
                                                xmlData.toString().lastIndexOf(
                                                        "[-msg-]"));
                                String[] msgs = msgXml.split("\n");
                                if (msgs.length == 3
                                        && msgs[0].split("：").length == 2) {
                                    broadcaseBean = new BroadcaseBean(
                                            Constants.currentPlatid, 0,
                                            R.drawable.broad_recived_new,
                                            map.get("name"), msgs[1] + "\n"
                                            + msgs[2], map
                                            .get("sendtime"), msgs[0]
                                            .split("：")[1], 1);
                                } else if (msgs.length > 3) {
                                    broadcaseBean = new BroadcaseBean(
                                            Constants.currentPlatid,
                                            0,
                                            R.drawable.broad_recived_new,
                                            map.get("name"),
                                            msgs[1]
                                                    + "\n"
                                                    + msgXml.substring(
                                                    msgs[0].length()
                                                            + msgs[1]
                                                            .length()
                                                            + 2,
                                                    msgXml.length()),
                                            map.get("sendtime"),
                                            msgs[0].split("：")[1], 1);
                                }
                            } else if (map.get("msgtype").equals("4")) {
                                // 系统消息
                                msgType = 4;
                                lastMsgType = 4;
                                String msgXml = xmlData.toString()
                                        .substring(0, xmlData.toString().lastIndexOf("[-msg-]"));
                                String[] msgs = msgXml.split("\n");
                                // A system body of exactly four lines holds the app code, title,
                                // content and URL. Any other line count stores nothing but still
                                // refreshes the office counts.
                                if (msgs.length == 4) {
                                    String appCode = msgs[0];
                                    String content = msgs[2];
                                    String title = msgs[1];
                                    String url = msgs[3];
                                    systemMessageBean = new SystemMessageBean(platid, Integer.parseInt(map.get("id")), map.get("name"), content, title, url,
                                            1, map.get("sendtime"));
                                    systemMessageBean.setAppCode(appCode);
                                }
                                MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
                                // Office counts are fetched again only once offline delivery is
                                // done, the office tab is on and the app list is loaded.
                                if (Constants.officeTab
                                        && Constants.currentOfflineMsgFin
                                        && mainTabActivity != null
                                        && mainTabActivity.mCollAppInfos != null) {
                                    mainTabActivity.batchGetOfficeCount();
                                }
                            } else if (map.get("msgtype").equals("44")) {
                                // 协同消息
                                msgType = 4;
                                // msgtype 44 only updates counts. With four lines, the first is
                                // the app code: its count URL is requested with the main tab as
                                // callback, the office screen is told to update, and the method
                                // returns without storing anything.
                                lastMsgType = 4;
                                String msgXml = xmlData.toString()
                                        .substring(0, xmlData.toString().lastIndexOf("[-msg-]"));
                                String[] msgs = msgXml.split("\n");
                                if (msgs.length == 4) {
                                    String appCode = msgs[0];
                                    MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
                                    OfficeActivity officeActivity = (OfficeActivity) ActivityManagerUtil.getObject("OfficeActivity");
                                    final String countUrl = getCountUrl(appCode, mainTabActivity.mCollAppInfos);
                                    if (Constants.officeTab && Constants.currentOfflineMsgFin
                                            && mainTabActivity != null && countUrl != null) {
                                        getOfficeCount(countUrl, Constants.currentToken, mainTabActivity);
                                    }
                                    if (Constants.currentOfflineMsgFin
                                            && officeActivity != null) {
                                        officeActivity.isResult = 1;
                                        officeActivity.updateUI();
                                    }
                                    return;
                                }
                            }
                        }
                    }
                    SystemMessageService systemMessageService = (SystemMessageService) ActivityManagerUtil
                            .getObject("SystemMessageService");
                    // Services missing from ActivityManagerUtil are created with the login screen
                    // as context and registered for later lookups.
                    if (talkService == null) {
                        talkService = new TalkService(
                                (Context) ActivityManagerUtil.getObject("LoginActivity"));
                        ActivityManagerUtil.putObject("TalkService",
                                talkService);
                    }
                    if (systemMessageService == null) {
                        systemMessageService = new SystemMessageService((Context) ActivityManagerUtil.getObject("LoginActivity"));
                        ActivityManagerUtil.putObject("SystemMessageService", systemMessageService);
                    }
                    // talk不为空的时候，说明接收到的为talk
                    if (talkHistory != null
                            && !(employee_id == Integer
                            .parseInt(Constants.currentUserid) && fromPlatId == Constants.currentPlatid) && subtype == 3) {
                        // For messages from others with subtype 3, the unread count is the stored
                        // count plus one, so 4 unread becomes 5. The record is then saved and
                        // updateReplyState is called with 0 for the sender or group.
                        KLog.e("保存消息记录");
                        talkHistory.setIsoneself(false);
                        if (talkHistory.getGroupid() == 0) {
                            noNullNum = talkService.getNewnum(platid, !Constants.currentOfflineMsgFin, employee_id, talkHistory.getGrouptype()) + 1;
                        } else {
                            noNullNum = talkService.getNewnum(platid, !Constants.currentOfflineMsgFin, talkHistory.getGroupid(), talkHistory.getGrouptype()) + 1;
                        }
                        talkHistory.setNewnum(noNullNum);
                        talkService.save(!Constants.currentOfflineMsgFin, talkHistory.getName(), talkHistory, employee_id);
                        if (talkHistory.getGroupid() == 0) {
                            talkService.updateReplyState(platid, employee_id, 0);
                        } else {
                            talkService.updateReplyState(platid, talkHistory.getGroupid(), 0);
                        }
                    } else if (talkHistory != null
                            && !(employee_id == Integer.parseInt(Constants.currentUserid) && fromPlatId == Constants.currentPlatid) && subtype != 3) {
                        // Messages from others with any other subtype are saved the same way,
                        // without the reply-state update.
                        KLog.e("保存消息记录");
                        talkHistory.setIsoneself(false);
                        if (talkHistory.getGroupid() == 0) {
                            noNullNum = talkService.getNewnum(platid, !Constants.currentOfflineMsgFin, employee_id, talkHistory.getGrouptype()) + 1;
                        } else {
                            noNullNum = talkService.getNewnum(platid, !Constants.currentOfflineMsgFin, talkHistory.getGroupid(), talkHistory.getGrouptype()) + 1;
                        }
                        talkHistory.setNewnum(noNullNum);
                        talkService.save(!Constants.currentOfflineMsgFin, talkHistory.getName(), talkHistory, employee_id);
                    } else if (talkHistory != null
                            && employee_id == Integer.parseInt(Constants.currentUserid) && fromPlatId == Constants.currentPlatid && subtype != 3) {
                        // Own messages sent elsewhere are flagged as own and filed under the
                        // recipient when toid and toname were given, otherwise under the sender.
                        // Own subtype-3 messages match no branch and are not saved.
                        talkHistory.setIsoneself(true);
                        if (employee_toid != 0
                                && !employee_toname.equals("")) {
                            talkHistory.setEmployee_id(employee_toid);
                            talkHistory.setName(employee_toname);
                            talkHistory.setPlatid(employee_toplatid);
                            if (tosex == 0) {
                                talkHistory.setSex(1);
                            } else if (tosex == 1) {
                                talkHistory.setSex(-1);
                            }
                            KLog.e("保存消息记录");
                            talkService.save(!Constants.currentOfflineMsgFin, talkHistory
                                    .getName(), talkHistory, employee_toid);
                        } else {
                            KLog.e("保存消息记录");
                            talkHistory.setEmployee_id(employee_id);
                            talkService.save(!Constants.currentOfflineMsgFin, talkHistory
                                    .getName(), talkHistory, employee_id);
                        }
                    }

                    // broadcast不为空的时候，说明接收到的为广播消息
                    BroadcaseService broadcaseService = (BroadcaseService) ActivityManagerUtil
                            .getObject("BroadcaseService");
                    if (broadcaseService == null) {
                        broadcaseService = new BroadcaseService(
                                (Context) ActivityManagerUtil.getObject("LoginActivity"));
                        ActivityManagerUtil.putObject("BroadcaseService",
                                broadcaseService);
                    }
                    String notificationContent = null;
                    if (systemMessageBean != null) {
                        // 保存系统消息记录
                        systemMessageService.save(!Constants.currentOfflineMsgFin, systemMessageBean);
                        talkHistory = new TalkHistory(1,
                                0, ((Context) ActivityManagerUtil.getObject("LoginActivity"))
                                .getString(R.string.more_list_text10),
                                systemMessageService.isNewMessage(!Constants.currentOfflineMsgFin) ? ((Context) ActivityManagerUtil.getObject("LoginActivity"))
                                        .getString(
                                                R.string.conversation_system2)
                                        : ((Context) ActivityManagerUtil.getObject("LoginActivity"))
                                        .getString(
                                                R.string.conversation_system1),
                                systemMessageBean.getTalkdate(), -2);
                        talkHistory.setMsgtype(4);
                        talkHistory.setPlatid(Constants.currentPlatid);
                        noNullNum = talkService.getNewnum(Constants.currentPlatid, !Constants.currentOfflineMsgFin, -2, 0) + 1;
                        talkHistory.setNewnum(noNullNum);
                        talkService.saveBroadMsg(!Constants.currentOfflineMsgFin, talkHistory.getName(), talkHistory, Constants.currentPlatid, -2);
                        // 设置系统消息的通知类型
                        notificationContent = "4";
                    }
                    if (broadcaseBean != null) {
                        // A broadcast is saved and summarised the same way under employee -1. If
                        // both beans exist, this row replaces the system row in talkHistory.
                        broadcaseService.save(!Constants.currentOfflineMsgFin, broadcaseBean);
                        talkHistory = new TalkHistory(0, 0, ((Context) ActivityManagerUtil.getObject("LoginActivity"))
                                .getString(R.string.more_list_text2), ((Context) ActivityManagerUtil.getObject("LoginActivity"))
                                .getString(R.string.conversation_broad2), broadcaseBean
                                .getTalkdate(), -1);
                        talkHistory.setMsgtype(2);
                        talkHistory.setPlatid(Constants.currentPlatid);
                        noNullNum = talkService.getNewnum(Constants.currentPlatid, !Constants.currentOfflineMsgFin, -1, 0) + 1;
                        talkHistory.setNewnum(noNullNum);
                        talkService.saveBroadMsg(!Constants.currentOfflineMsgFin,
                                ((Context) ActivityManagerUtil.getObject("LoginActivity"))
                                        .getString(R.string.more_list_text2),
                                talkHistory, Constants.currentPlatid, -1);
                        // 设置广播消息的通知类型
                        notificationContent = "2";
                    }
                    if (talkHistory != null
                            && talkHistory.getMsgtype() == 1
                            && talkHistory.getViewGuid() != null) {
                        notificationContent = talkHistory.getContent();
                        if (talkHistory.getContent().contains("[ekimg]")) {
                            notificationContent = XmlUtil
                                    .getRegexpString(
                                            "\\[ekimg\\](.+?)\\[/ekimg\\]",
                                            talkHistory.getContent(), "");
                        }
                        if (talkHistory.getContent().contains("[eksound]")
                                && talkHistory.getFileType() != null) {
                            notificationContent = XmlUtil
                                    .getRegexpString(
                                            "\\[eksound\\](.+?)\\[/eksound\\]",
                                            talkHistory.getContent(), "");
                        }
                    } else if (talkHistory != null && talkHistory.getMsgtype() == 3) {
                        notificationContent = talkHistory.getContent();
                    }

                    // Screen updates run only after offline delivery; during delivery, 1051
                    // refreshes everything at once.
                    if (Constants.currentOfflineMsgFin) {
                        // mEmployee_id is the conversation key: the group id for group rows,
                        // otherwise the sender or the subtype-3 recipient.
                        int mEmployee_id = 0;
                        if (talkHistory != null) {
                            if (talkHistory.getGroupid() == 0) {
                                mEmployee_id = employee_id;
                            } else {
                                mEmployee_id = talkHistory.getGroupid();
                            }
                        }

                        // An open chat for this conversation has it marked read at once through
                        // updata.
                        if (talkHistory != null && talkActivity != null
                                && talkActivity.mEmployee_id == mEmployee_id) {
                            talkService.updata(platid, mEmployee_id, talkHistory.getGrouptype());
                        }
                        if (talkHistory != null && talkHistoryActivity != null
                                && talkHistoryActivity.mEmployee_id == mEmployee_id) {
                            talkService.updata(platid, mEmployee_id, talkHistory.getGrouptype());
                        }

                        // notificationContent stays null unless set, and null passes this test, so
                        // the refresh runs unless the content worked out to an empty string.
                        if (!"".equals(notificationContent)) {
                            // Cancelling the previous refresh before scheduling this one collapses
                            // bursts: three messages within 500 ms leave only the last to notify.
                            if (mRefreshRunnable != null) {
                                mRefreshRunnable.setIsRun(false);
                            }

                            // For own messages, the row shows the name saved from the message
                            // node.
                            if (notificationName != null && !notificationName.equals("")) {
                                talkHistory.setName(notificationName);
                            }

                            mRefreshRunnable = new RefreshRunnable(platid, readreplystatus, talkHistory, mEmployee_id, employee_id, success, msgType,
                                    broadcaseBean, systemMessageBean);
                            ThreadPool.getThreadPool().execute(mRefreshRunnable);

                            // Own messages with a known recipient refresh the recipient's open
                            // chat, with the record re-keyed to the recipient and the sender as
                            // employee id. Other messages refresh the chat whose id matches the
                            // conversation key.
                            if (employee_id == Integer.parseInt(Constants.currentUserid)
                                    && fromPlatId == Constants.currentPlatid
                                    && employee_toid != 0) {
                                if ((talkActivity != null && talkActivity.mEmployee_id == employee_toid)
                                        || (talkHistoryActivity != null && talkHistoryActivity.mEmployee_id == employee_toid)) {
                                    talkHistory.setId(employee_toid);
                                    talkHistory.setEmployee_id(employee_id);
                                    TalkRefreshRunnable talkRefreshRunnable = new TalkRefreshRunnable(readreplystatus, talkHistory, employee_toid, employee_id, success,
                                            msgType, broadcaseBean, systemMessageBean);
                                    ThreadPool.getThreadPool().execute(talkRefreshRunnable);
                                }
                            } else if ((talkActivity != null && talkActivity.mEmployee_id == mEmployee_id)
                                    || (talkHistoryActivity != null && talkHistoryActivity.mEmployee_id == mEmployee_id)) {
                                TalkRefreshRunnable talkRefreshRunnable = new TalkRefreshRunnable(readreplystatus, talkHistory, mEmployee_id, employee_id, success, msgType,
                                        broadcaseBean, systemMessageBean);
                                ThreadPool.getThreadPool().execute(talkRefreshRunnable);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1021://接客户端
                // The oldest queued send is taken before parsing, so a reply that fails to parse
                // still consumes its entry and later acknowledgements stay paired.
                Message sent;
                synchronized (mMessages) {
                    sent = mMessages.poll();
                }
                try {
                    mSaxParse.parse(xmlData.toString(), mMyDefaultHandler);
                    List<Map<String, String>> nodeList = mMyDefaultHandler
                            .getNodeList();
                    if (nodeList != null) {
                        String taskId = "";
                        // The task id is on the second node; with fewer nodes it stays empty.
                        if (nodeList.size() > 1) {
                            taskId = nodeList.get(1).get("taskId").toString();
                        }
                        // A null entry from a read receipt, or a task id already cached, adds
                        // nothing.
                        if (sent != null && msgCache != null
                                && !msgCache.containsKey(taskId)) {
                            sent.setTaskId(taskId);
                            msgCache.put(taskId, sent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1022://接服务端
                try {
                    mSaxParse.parse(xmlData.toString(), mMyDefaultHandler);
                    List<Map<String, String>> nodeList = mMyDefaultHandler
                            .getNodeList();
                    // Replies whose second node has no taskId are ignored; break here leaves the
                    // switch, not just the try.
                    if (nodeList == null
                            || (nodeList != null
                            && nodeList.size() > 1 && !nodeList.get(1)
                            .containsKey("taskId"))) {
                        break;
                    }
                    if (nodeList == null || msgCache == null) {
                        break;
                    }
                    String taskId = "";
                    if (nodeList.size() > 1) {
                        taskId = nodeList.get(1).get("taskId").toString();
                    }
                    // Confirmed sends leave the cache and will not be resent.
                    if (msgCache.containsKey(taskId)) {
                        msgCache.remove(taskId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 10160://发送广播消息
                try {
                    mSaxParse.parse(xmlData.toString(), mMyDefaultHandler);
                    List<Map<String, String>> nodeList = mMyDefaultHandler.getNodeList();
                    String name = null;
                    // A resultcode of "1" means failure and stops the walk. Otherwise each item
                    // node decides, with success only when its name is empty, and the last item's
                    // name goes to the caller. No item at all means failure with a null name.
                    boolean sendresult = false;
                    for (Map<String, String> map1 : nodeList) {
                        if (map1.get("resultcode") != null && "1".equals(map1.get("resultcode"))) {
                            sendresult = false;
                            break;
                        }
                        if (map1.get("item") != null) {
                            name = map1.get("name");
                            if (!"".equals(name)) {
                                sendresult = false;
                            } else {
                                sendresult = true;
                            }
                        }
                    }
                    mThreadCallback.onCallback(name, sendresult, 10160);
                } catch (Exception e) {
                    mThreadCallback.onCallback(null, false, 10160);
                }
                break;

            case 1019: //用户状态请求
                try {
                    KLog.xml(xmlData.toString());
                    mSaxParse.parse(xmlData.toString(), mMyDefaultHandler);
                    List<Map<String, String>> nodeList = mMyDefaultHandler
                            .getNodeList();
                    List<String> employeeID = new ArrayList<String>();
                    List<StaffState> staffStates = new ArrayList<StaffState>();
                    for (Map<String, String> map : nodeList) {
                        // A stateType "1" node ends the walk; states collected before it are still
                        // delivered.
                        if (map != null && map.get("stateType") != null
                                && map.get("stateType").toString().equals("1")) {
                            break;
                        }
                        // 用户状态返回
                        if (map != null && map.get("Online") != null) {
                            // Each state list looks like "1,15;1,16;". The last character is
                            // dropped, then entries split on ; and on ,, giving users 15 and 16 on
                            // platform 1 with this state. A platform that does not parse falls
                            // back to the current one.
                            String onlineStaffId = map.get("Online").toString();
                            onlineStaffId = onlineStaffId.substring(0,
                                    onlineStaffId.length() - 1);
                            String[] mPlatUserId = onlineStaffId.split(";");
                            for (String string : mPlatUserId) {
                                if (!"".equals(string.trim())) {
                                    String[] mString = string.split(",");
                                    String employeeId = mString[1];
                                    employeeID.add(employeeId.trim());
                                    StaffState staffState = new StaffState();
                                    staffState.setId(employeeId);
                                    staffState.setState("Online");
                                    try {
                                        staffState.setPlatid(Integer.parseInt(mString[0]));
                                    } catch (Exception e) {
                                        staffState.setPlatid(Constants.currentPlatid);
                                    }
                                    staffStates.add(staffState);
                                }
                            }
                        }
                        // The Disturb, Leave, Hide and Offline lists are read the same way, each
                        // with its own state name.
                        if (map != null && map.get("Disturb") != null) {
                            String onlineStaffId = map.get("Disturb").toString();
                            onlineStaffId = onlineStaffId.substring(0,
                                    onlineStaffId.length() - 1);
                            String[] mPlatUserId = onlineStaffId.split(";");
                            for (String string : mPlatUserId) {
                                if (!"".equals(string.trim())) {
                                    String[] mString = string.split(",");
                                    String employeeId = mString[1];
                                    employeeID.add(employeeId.trim());
                                    StaffState staffState = new StaffState();
                                    staffState.setId(employeeId);
                                    staffState.setState("Disturb");
                                    try {
                                        staffState.setPlatid(Integer
                                                .parseInt(mString[0]));
                                    } catch (Exception e) {
                                        staffState
                                                .setPlatid(Constants.currentPlatid);
                                    }
                                    staffStates.add(staffState);
                                }
                            }
                        }
                        if (map != null && map.get("Leave") != null) {
                            String onlineStaffId = map.get("Leave").toString();
                            onlineStaffId = onlineStaffId.substring(0,
                                    onlineStaffId.length() - 1);
                            String[] mPlatUserId = onlineStaffId.split(";");
                            for (String string : mPlatUserId) {
                                if (!"".equals(string.trim())) {
                                    String[] mString = string.split(",");
                                    String employeeId = mString[1];
                                    employeeID.add(employeeId.trim());
                                    StaffState staffState = new StaffState();
                                    staffState.setId(employeeId);
                                    staffState.setState("Leave");
                                    try {
                                        staffState.setPlatid(Integer
                                                .parseInt(mString[0]));
                                    } catch (Exception e) {
                                        staffState
                                                .setPlatid(Constants.currentPlatid);
                                    }
                                    staffStates.add(staffState);
                                }
                            }
                        }
                        if (map != null && map.get("Hide") != null) {
                            String onlineStaffId = map.get("Hide").toString();
                            onlineStaffId = onlineStaffId.substring(0,
                                    onlineStaffId.length() - 1);
                            String[] mPlatUserId = onlineStaffId.split(";");
                            for (String string : mPlatUserId) {
                                if (!"".equals(string.trim())) {
                                    String[] mString = string.split(",");
                                    String employeeId = mString[1];
                                    employeeID.add(employeeId.trim());
                                    StaffState staffState = new StaffState();
                                    staffState.setId(employeeId);
                                    staffState.setState("Hide");
                                    try {
                                        staffState.setPlatid(Integer
                                                .parseInt(mString[0]));
                                    } catch (Exception e) {
                                        staffState
                                                .setPlatid(Constants.currentPlatid);
                                    }
                                    staffStates.add(staffState);
                                }
                            }
                        }
                        if (map != null && map.get("Offline") != null) {
                            String onlineStaffId = map.get("Offline").toString();
                            onlineStaffId = onlineStaffId.substring(0,
                                    onlineStaffId.length() - 1);
                            String[] mPlatUserId = onlineStaffId.split(";");
                            for (String string : mPlatUserId) {
                                if (!"".equals(string.trim())) {
                                    String[] mString = string.split(",");
                                    String employeeId = mString[1];
                                    employeeID.add(employeeId.trim());
                                    StaffState staffState = new StaffState();
                                    staffState.setId(employeeId);
                                    staffState.setState("Offline");
                                    try {
                                        staffState.setPlatid(Integer
                                                .parseInt(mString[0]));
                                    } catch (Exception e) {
                                        staffState
                                                .setPlatid(Constants.currentPlatid);
                                    }
                                    staffStates.add(staffState);
                                }
                            }
                        }
                        // getMobile
                        if (map != null && map.get("Mobile") != null) {
                            // Mobile entries only tag states already collected: the node's Type
                            // attribute sets the mobile type on the first state with that id.
                            String mobileStaffId = map.get("Mobile").toString();
                            mobileStaffId = mobileStaffId.substring(0,
                                    mobileStaffId.length() - 1);
                            String[] mPlatUserId = mobileStaffId.split(";");
                            for (String string : mPlatUserId) {
                                if (!"".equals(string.trim())) {
                                    String[] mString = string.split(",");
                                    String employeeId = mString[1];
                                    for (StaffState staffState : staffStates) {
                                        if (staffState.getId().equals(employeeId.trim())) {
                                            staffState.setMobileType(Integer
                                                    .parseInt(map.get("Type").toString()));
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    ConversationActivity conversationActivity = (ConversationActivity) ActivityManagerUtil.getObject("ConversationActivity");
                    GroupMemberActivity groupAct = (GroupMemberActivity) ActivityManagerUtil
                            .getObject("GroupMemberActivity");
                    // States go only to screens currently showing: the conversation or staff tab
                    // of the main screen, or the group-member page.
                    if (conversationActivity != null
                            && mMainTabActivity.mCurrentTab
                            .equals("ConversationActivity")) {
                        conversationActivity.onCallback(staffStates,
                                success, 1019);
                    }
                    if (mStaffActivity != null
                            && mMainTabActivity.mCurrentTab.equals("StaffActivity")) {
                        mStaffActivity.onCallback(staffStates, success,
                                1019);
                    }
                    if (groupAct != null
                            && Constants.currentPage.equals("GroupMemberActivity")) {
                        groupAct.onCallback(staffStates, success,
                                1019);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 1052:
                try {
                    mSaxParse.parse(xmlData.toString(), mMyDefaultHandler);
                    List<Map<String, String>> nodeList = mMyDefaultHandler
                            .getNodeList();
                    // The authority's uptime stamp is set to the current uptime on each reply.
                    Constants.authority.setUptimeMillis(SystemClock.uptimeMillis());
                    List<Employee> listData = new ArrayList<Employee>();
                    for (Map<String, String> map : nodeList) {
                        if (map.get("user") != null) {
                            Employee data = new Employee(map.get("username"),
                                    map.get("mobilePhone"), map.get("workphone"),
                                    map.get("email"), map.get("workaddress"),
                                    map.get("departmentname"), map.get("post"),
                                    map.get("headImage"));
                            listData.add(data);
                        }
                    }
                    mThreadCallback.onCallback(listData, success, 1052);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1053:
                try {
                    mSaxParse.parse(xmlData.toString(), mMyDefaultHandler);
                    List<Map<String, String>> nodeList = mMyDefaultHandler.getNodeList();
                    Constants.authority.setUptimeMillis(SystemClock.uptimeMillis());
                    List<Employee> listData = new ArrayList<Employee>();
                    for (Map<String, String> map : nodeList) {
                        if (map.get("user") != null) {
                            Employee data = new Employee(map.get("username"), map.get("mobilePhone"), map.get("workphone"), map.get("email"),
                                    map.get("workaddress"), map.get("departmentname"), map.get("post"), map.get("headImage"));
                            listData.add(data);
                        }
                    }
                    mThreadCallback.onCallback(listData, success, 1052);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1055:
                try {
                    if (ActivityManagerUtil.getObject("ConversationActivity") != null) {
                        ((ConversationActivity) ActivityManagerUtil.getObject("ConversationActivity"))
                                .onCallback(xmlData.toString(), success, 1055);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6002:
                try {
                    if (xmlData != null) {
                        mSaxParse.parse(xmlData.toString(), mMyDefaultHandler);
                        List<Map<String, String>> nodeList = mMyDefaultHandler.getNodeList();
                        Constants.authority.setUptimeMillis(SystemClock.uptimeMillis());
                        if (nodeList != null) {
                            for (Map<String, String> map : nodeList) {
                                // A result node with ret "1" allows stealth and ends the walk. Any
                                // other ret forbids it and records invokingTime as the login time.
                                if (map.get("result") != null) {
                                    if (map.get("ret") != null && "1".equals(map.get("ret"))) {
                                        Constants.authority.setAllowStealth(true);
                                        break;
                                    } else {
                                        Constants.authority.setAllowStealth(false);
                                        if (map.get("invokingTime") != null) {
                                            Constants.authority.setLoginTime(map.get("invokingTime"));
                                        }
                                    }
                                }
                                // Once a login time is known, each node with from and to adds a
                                // HideDate. Nodes before the result node are read this way only if
                                // a login time was kept from earlier.
                                if (Constants.authority.getLoginTime() != null) {
                                    if (map.get("from") != null && map.get("to") != null) {
                                        HideDate hideDate = new HideDate(map.get("from"), map.get("to"));
                                        Constants.authority.addDate(hideDate);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1026://应用消息计数返回
                try {
                    mSaxParse.parse(xmlData.toString(), mMyDefaultHandler);
                    List<Map<String, String>> nodeList = mMyDefaultHandler.getNodeList();
                    CollAppInfo collAppInfo = null;
                    // The last office node wins; collAppInfo stays null if there is none and is
                    // still passed on.
                    for (Map<String, String> map : nodeList) {
                        if (map.get("office") != null) {
                            collAppInfo = new CollAppInfo(map.get("id"), null, null, null, null);
                            collAppInfo.setCount(Integer.parseInt(map.get("count").toString()));
                        }
                    }
                    OfficeActivity officeActivity = (OfficeActivity) ActivityManagerUtil.getObject("OfficeActivity");
                    // The count goes to OfficeActivity while settings tab number 2 is selected and
                    // that screen exists, otherwise to the main tab screen.
                    if (mMainTabActivity != null && mMainTabActivity.getSysSetTabState("systemset_tabselect_num") == 2 && officeActivity != null) {
                        officeActivity.onCallback(collAppInfo, true, 1026);
                    } else if (mMainTabActivity != null) {
                        mMainTabActivity.onCallback(collAppInfo, true, 1026);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1051://离线消息接收完毕
                try {
                    // The flag is set first, so the services and later 1016 replies see offline
                    // delivery as finished.
                    Constants.currentOfflineMsgFin = true;
                    TalkService talkService = (TalkService) ActivityManagerUtil.getObject("TalkService");
                    if (talkService == null) {
                        talkService = new TalkService((Context) ActivityManagerUtil.getObject("LoginActivity"));
                        ActivityManagerUtil.putObject("TalkService", talkService);
                    }
                    // The backup counts are read before the four copy calls run.
                    int talkNum = talkService.getCountByBak();
                    BroadcaseService broadcaseService = (BroadcaseService) ActivityManagerUtil.getObject("BroadcaseService");
                    if (broadcaseService == null) {
                        broadcaseService = new BroadcaseService((Context) ActivityManagerUtil.getObject("LoginActivity"));
                        ActivityManagerUtil.putObject("BroadcaseService", broadcaseService);
                    }
                    int broadNum = broadcaseService.getCountByBak();
                    SystemMessageService systemMessageService = (SystemMessageService) ActivityManagerUtil.getObject("SystemMessageService");
                    if (systemMessageService == null) {
                        systemMessageService = new SystemMessageService((Context) ActivityManagerUtil.getObject("LoginActivity"));
                        ActivityManagerUtil.putObject("SystemMessageService", systemMessageService);
                    }
                    int systemMsgNum = systemMessageService.getCountByBak();
                    ConversationActivity conversationActivity = (ConversationActivity) ActivityManagerUtil.getObject("ConversationActivity");
                    talkService.copyConversationTable();
                    talkService.copyTalkTable();
                    broadcaseService.copyBroadTable();
                    systemMessageService.copyBroadTable();
                    // && binds tighter than ||, so the red mark appears when any of the three
                    // kinds has new messages and a conversation row of that kind exists (-1
                    // broadcast, -2 system, 0 talk).
                    if (mMainTabActivity != null
                            && (broadcaseService.isNewMessage() && talkService.getCountByType(Constants.currentPlatid, -1) > 0
                            || systemMessageService.isNewMessage(!Constants.currentOfflineMsgFin)
                            && talkService.getCountByType(Constants.currentPlatid, -2) > 0
                            || talkService.isNewMessage() && talkService.getCountByType(Constants.currentPlatid, 0) > 0)) {
                        mMainTabActivity.showNewImage();
                    }
                    if (conversationActivity != null) {
                        conversationActivity.mHandler.sendEmptyMessage(1);
                        conversationActivity.setUserListState();
                    }
                    // A non-empty offline batch gives one sound, for the type of the last message
                    // parsed, and one vibration, each only if enabled.
                    if (talkNum > 0 || broadNum > 0 || systemMsgNum > 0) {
                        KLog.e("消息提示" + getState("remind_shake"));
                        if (getState("remind_sound")) {
                            playSound(lastMsgType);
                        }
                        if (getState("remind_shake")) {
                            startShake();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1024:
                try {
                    mSaxParse.parse(xmlData.toString(), mMyDefaultHandler);
                    List<Map<String, String>> nodeList = mMyDefaultHandler.getNodeList();
                    VideoCall video = null;
                    boolean noAuthority = false;
                    // An item with isvedio is an incoming call, and an item with neither isvedio
                    // nor isStop means no permission. An item with isStop closes the call dialog.
                    for (Map<String, String> map : nodeList) {
                        if (map.get("item") != null && map.get("isvedio") != null) {
                            video = new VideoCall(Integer.parseInt(map.get("userid").toString()), Integer.parseInt(map.get("isvedio").toString()),
                                    Integer.parseInt(map.get("issound").toString()));
                        } else if (map.get("item") != null && map.get("isvedio") == null && map.get("isStop") == null) {
                            noAuthority = true;
                        } else if (map.get("item") != null && map.get("isStop") != null) {
                            DialogUtil.hideVideoCallDialog();
                        }
                    }
                    // On the listed pages, VideoCallActivity gets the reply directly, and the
                    // other pages open the dialog on the main tab through mHandler with what 2.
                    // Every other page uses what 1, for the current page.
                    if ("".equals(Constants.currentPage) || "MainTabActivity".equals(Constants.currentPage) || "LoginActivity".equals(Constants.currentPage)
                            || "MoreActivity".equals(Constants.currentPage) || "ConversationActivity".equals(Constants.currentPage) || "StaffActivity".equals(Constants.currentPage)
                            || "ShortcutActivity".equals(Constants.currentPage) || "VideoCallActivity".equals(Constants.currentPage)) {
                        if ("VideoCallActivity".equals(Constants.currentPage)) {
                            VideoCallActivity videoCallActivity = (VideoCallActivity) ActivityManagerUtil.getObject("VideoCallActivity");
                            videoCallActivity.onCallback(video, noAuthority, 1024);
                        } else {
                            if (video != null) {
                                android.os.Message message = new android.os.Message();
                                message.what = 2;
                                message.obj = video;
                                mHandler.sendMessage(message);
                            }
                        }
                    } else {
                        if (video != null) {
                            android.os.Message message = new android.os.Message();
                            message.what = 1;
                            message.obj = video;
                            mHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        mMyDefaultHandler.onDestroy();
    }

    /**
     * Writes every cached unconfirmed send to the store under the map lock, so the timer cannot
     * change the cache meanwhile; an empty cache writes nothing. initMessageDB reads these entries
     * back.
     */
    public void saveMessage() {
        synchronized (msgCache) {
            if (msgCache.size() > 0) {
                mMessageService.batchSave(msgCache);
            }
        }
    }

    /**
     * Shows a notification when the main tab screen exists and the app is in the background. It
     * also shows one when notifications are on, the app is in front, and an open chat screen
     * belongs to someone else. With the app in front and no chat screen open, nothing is shown.
     */
    public void showNotifyMul(String title, String msg, String time, int employee_id, boolean bSystemMsg) {
        mMainTabActivity = (MainTabActivity) ActivityManagerUtil
                .getObject("MainTabActivity");
        TalkActivity talkActivity = (TalkActivity) ActivityManagerUtil
                .getObject("TalkActivity");
        TalkHistoryActivity talkHistoryActivity = (TalkHistoryActivity) ActivityManagerUtil.getObject("TalkHistoryActivity");
        if (mMainTabActivity != null
                && (!mMainTabActivity.isAppOnForeground()
                || (getState("remind_notification") && mMainTabActivity.isAppOnForeground()
                && ((talkActivity != null && talkActivity.mEmployee_id != employee_id)
                || (talkHistoryActivity != null && talkHistoryActivity.mEmployee_id != employee_id))))) {
            Intent intent = null;
            NotifyUtil notifyUtil = null;
            // The two branches differ only in the extra that tells MainTabActivity which list to
            // open.
            if (bSystemMsg) {
                intent = new Intent(mMainTabActivity, MainTabActivity.class);
                intent.putExtra("isSysteMsg", true);
            } else {
                intent = new Intent(mMainTabActivity, MainTabActivity.class);
                intent.putExtra("isMsg", true);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new
            // notification updates the extras of the last one.
            PendingIntent mIntent = PendingIntent.getActivity(mMainTabActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            int icon = R.drawable.icon;
            //发送通知到通知栏
            String ticker = "您有一条新通知";
            KLog.e("新的通知");
            //发送通知
            notifyUtil = new NotifyUtil(mMainTabActivity, employee_id);
            NotificationUtils notifyUtils = new NotificationUtils(mMainTabActivity, employee_id);
            notifyUtils.sendNotification(mIntent, icon, ticker, title, msg, false, false, false);
        }
    }

    /**
     * Delayed, cancellable screen refresh for one received message. After 500 ms, unless a newer
     * message has cancelled it, it starts voice downloads, updates list screens, shows the
     * notification, sets the red mark and plays the alert.
     */
    class RefreshRunnable implements Runnable {
        int platid;
        boolean isRun;
        int readreplystatus;
        TalkHistory talkHistory;
        /**
         * employee_id1 is the conversation key; employee_id is the sender, used to skip alerts for
         * the user's own messages.
         */
        int employee_id1, employee_id;
        boolean success;
        int msgType;
        BroadcaseBean broadcaseBean;
        SystemMessageBean systemMessageBean;

        public RefreshRunnable(int platid, int readreplystatus, TalkHistory talkHistory, int employee_id1, int employee_id, boolean success, int msgType,
                               BroadcaseBean broadcaseBean, SystemMessageBean systemMessageBean) {
            this.platid = platid;
            isRun = true;
            this.readreplystatus = readreplystatus;
            this.talkHistory = talkHistory;
            this.employee_id1 = employee_id1;
            this.employee_id = employee_id;
            this.success = success;
            this.msgType = msgType;
            this.broadcaseBean = broadcaseBean;
            this.systemMessageBean = systemMessageBean;
        }

        /**
         * Set to false by onCallback when a newer message arrives.
         */
        public void setIsRun(boolean isRun) {
            this.isRun = isRun;
        }

        public void run() {
            try {
                if (isRun) {
                    // isRun is checked before and after the wait, so a refresh cancelled during
                    // the sleep does nothing.
                    Thread.sleep(500);
                    if (isRun) {
                        TalkService talkService = (TalkService) ActivityManagerUtil.getObject("TalkService");

                        TalkActivity talkActivity = (TalkActivity) ActivityManagerUtil.getObject("TalkActivity");
                        TalkHistoryActivity talkHistoryActivity = (TalkHistoryActivity) ActivityManagerUtil.getObject("TalkHistoryActivity");
                        StaffActivity staffActivity = (StaffActivity) ActivityManagerUtil.getObject("StaffActivity");
                        BroadcaseService broadcaseService = (BroadcaseService) ActivityManagerUtil.getObject("BroadcaseService");
                        SystemMessageService systemMessageService = (SystemMessageService) ActivityManagerUtil.getObject("SystemMessageService");

                        // A voice message whose chat is not open is downloaded in the background.
                        // The intent carries the ids, target path, position 0, platform and Del 1.
                        if (talkHistory != null && ((talkActivity == null) || (talkActivity != null && talkActivity.mEmployee_id != employee_id1))
                                && ((talkHistoryActivity == null) || (talkHistoryActivity != null && talkHistoryActivity.mEmployee_id != employee_id1))
                                && talkHistory.getMsgtype() == 3 && talkHistory.getContent().contains("[eksound]")) {
                            //下载文件
                            Activity context = mMainTabActivity;
                            if (context == null) {
                                context = (Activity) ActivityManagerUtil.getObject("LoginActivity");
                            }
                            Intent intent = new Intent(context, DownloadService.class);
                            intent.putExtra("FileID", talkHistory.getFileId());
                            intent.putExtra("ViewGuid", talkHistory.getViewGuid());
                            intent.putExtra("EditGuid", talkHistory.getEditGuid());
                            intent.putExtra("Del", 1);
                            intent.putExtra("filepath", talkHistory.getFilePath());
                            intent.putExtra("position", 0);
                            intent.putExtra("platid", talkHistory.getPlatid());
                            context.startService(intent);
                        }
                        // The remembered read-reply request is applied only to the object handed
                        // to screens.
                        if (talkHistory != null && readreplystatus == 1) {
                            talkHistory.setReadreplystatus(1);
                        }
                        BroadHistoryActivity broadHistoryActivity = (BroadHistoryActivity) ActivityManagerUtil
                                .getObject("BroadHistoryActivity");
                        // Broadcast and system list screens get a bare 1016 notice, for message
                        // types 2 and 4 respectively.
                        if (broadHistoryActivity != null
                                && msgType == 2) {
                            broadHistoryActivity.onCallback(null, success, 1016);
                        }
                        BroadCastActivity broadCastActivity = (BroadCastActivity) ActivityManagerUtil
                                .getObject("BroadCastActivity");
                        if (broadCastActivity != null && msgType == 2) {
                            broadCastActivity.onCallback(null, success, 1016);
                        }

                        SystemHistoryActivity systemHistoryActivity = (SystemHistoryActivity) ActivityManagerUtil
                                .getObject("SystemHistoryActivity");
                        if (systemHistoryActivity != null && msgType == 4) {
                            systemHistoryActivity.onCallback(null, success, 1016);
                        }
                        SystemMessageActivity systemMessageActivity = (SystemMessageActivity) ActivityManagerUtil.getObject("SystemMessageActivity");
                        if (systemMessageActivity != null && msgType == 4) {
                            systemMessageActivity.onCallback(null, success, 1016);
                        }

                        ReceiveingFileActivity receiveingFileActivity = (ReceiveingFileActivity) ActivityManagerUtil
                                .getObject("ReceiveingFileActivity");
                        // The receiving-files screen gets a reduced copy holding the file fields,
                        // content and platform.
                        if (talkHistory != null && receiveingFileActivity != null) {
                            TalkHistory talkHistory1 = new TalkHistory(
                                    talkHistory.getFileId(),
                                    talkHistory.getViewGuid(),
                                    talkHistory.getEditGuid(),
                                    talkHistory.getFileType(),
                                    talkHistory.getFilePath(),
                                    talkHistory.getPackid());
                            talkHistory1.setContent(talkHistory.getContent());
                            talkHistory1.setPlatid(talkHistory.getPlatid());

                            receiveingFileActivity.onCallback(talkHistory1,
                                    success, 1016);
                        }

                        ConversationActivity conversationActivity = (ConversationActivity) ActivityManagerUtil
                                .getObject("ConversationActivity");
                        if ((talkHistory != null || broadcaseBean != null || systemMessageBean != null)
                                && conversationActivity != null) {
                            // A copy is used so the conversation row can be re-keyed and
                            // relabelled without altering talkHistory, which later steps still
                            // read.
                            TalkHistory talkHistory1 = getTalkHistory(talkHistory);
                            // Normal rows are re-keyed to their conversation id; the broadcast (-1)
                            // and system (-2) rows get the id of their own special conversation.
                            if (talkHistory1.getEmployee_id() != -1
                                    && talkHistory1.getEmployee_id() != -2) {
                                talkHistory1.setId(talkService.getConversationByEmployee(platid,
                                        employee_id1, talkHistory1.getGrouptype()));
                                talkHistory1.setEmployee_id(employee_id1);
                            } else if (talkHistory1.getEmployee_id() != -1) {
                                talkHistory1.setId(talkService.getConversationByEmployee(
                                        platid, -2, talkHistory1.getGrouptype()));
                            } else if (talkHistory1.getEmployee_id() != -2) {
                                talkHistory1.setId(talkService.getConversationByEmployee(
                                        platid, -1, talkHistory1.getGrouptype()));
                            }
                            // Tagged content is rewritten for the list by XmlUtil.getRegexpString,
                            // given the tag's pattern and a label: [图片] for images, [语音] for voice
                            // with a file type, [文件] for files and [文件夹] for folders.
                            if (talkHistory1.getContent() != null) {
                                if (talkHistory1.getContent().indexOf("[ekimg]") != -1
                                        && talkHistory1.getContent().indexOf("[/ekimg]") != -1) {
                                    talkHistory1.setContent(XmlUtil.getRegexpString("\\[ekimg\\](.+?)\\[/ekimg\\]",
                                            talkHistory1.getContent(), "[图片]"));
                                }
                            }
                            if (talkHistory1.getContent() != null) {
                                if (talkHistory1.getContent().indexOf("[eksound]") != -1
                                        && talkHistory1.getContent().indexOf("[/eksound]") != -1
                                        && talkHistory.getFileType() != null) {
                                    talkHistory1.setContent(XmlUtil.getRegexpString("\\[eksound\\](.+?)\\[/eksound\\]",
                                            talkHistory1.getContent(), "[语音]"));
                                }
                            }
                            if (talkHistory1.getContent() != null) {
                                if (talkHistory1.getContent().indexOf("[ekfile]") != -1
                                        && talkHistory1.getContent().indexOf("[/ekfile]") != -1) {
                                    talkHistory1.setContent(XmlUtil.getRegexpString("\\[ekfile\\](.+?)\\[/ekfile\\]",
                                            talkHistory1.getContent(), "[文件]"));
                                }
                            }
                            if (talkHistory1.getContent() != null) {
                                if (talkHistory1.getContent().indexOf("[ekmdir]") != -1
                                        && talkHistory1.getContent().indexOf("[/ekmdir]") != -1) {
                                    talkHistory1.setContent(XmlUtil.getRegexpString("\\[ekmdir\\](.+?)\\[/ekmdir\\]",
                                            talkHistory1.getContent(), "[文件夹]"));
                                }
                            }

                            conversationActivity.onCallback(talkHistory1,
                                    success, 1016);
                        }

                        // 显示通知
                        if (mMainTabActivity != null) {
                            // The notification text goes through the same labels, and faces become
                            // [表情]. Later steps overwrite earlier ones, so the last matching tag
                            // decides.
                            String notificationContent = "";
                            if (talkHistory != null) {
                                notificationContent = talkHistory.getContent();
                                if (talkHistory.getContent() != null) {
                                    if (talkHistory.getContent().indexOf("[ekimg]") != -1
                                            && talkHistory.getContent().indexOf("[/ekimg]") != -1) {
                                        notificationContent = XmlUtil.getRegexpString("\\[ekimg\\](.+?)\\[/ekimg\\]",
                                                talkHistory.getContent(), "[图片]");
                                    }
                                }
                                if (talkHistory.getContent() != null) {
                                    if (talkHistory.getContent().indexOf("[eksound]") != -1
                                            && talkHistory.getContent().indexOf("[/eksound]") != -1
                                            && talkHistory.getFileType() != null) {
                                        notificationContent = XmlUtil.getRegexpString("\\[eksound\\](.+?)\\[/eksound\\]",
                                                talkHistory.getContent(), "[语音]");
                                    }
                                }
                                if (talkHistory.getContent() != null) {
                                    if (talkHistory.getContent().indexOf("[ekfile]") != -1
                                            && talkHistory.getContent().indexOf("[/ekfile]") != -1) {
                                        notificationContent = XmlUtil.getRegexpString("\\[ekfile\\](.+?)\\[/ekfile\\]",
                                                talkHistory.getContent(), "[文件]");
                                    }
                                }
                                if (talkHistory.getContent() != null) {
                                    if (talkHistory.getContent().indexOf("[ekmdir]") != -1
                                            && talkHistory.getContent().indexOf("[/ekmdir]") != -1) {
                                        notificationContent = XmlUtil.getRegexpString("\\[ekmdir\\](.+?)\\[/ekmdir\\]",
                                                talkHistory.getContent(), "[文件夹]");
                                    }
                                }
                                if (talkHistory.getContent() != null) {
                                    if (hasFace(talkHistory.getContent())) {
                                        notificationContent = XmlUtil.getRegexpString(
                                                "\\[face:[0-9]+\\]", talkHistory.getContent(), "[表情]");
                                    }
                                }
                                // Own messages raise no notification; type 4 rows use the system
                                // variant.
                                if (talkHistory.isIsoneself() == false) {
                                    if (talkHistory.getMsgtype() == 4) {
                                        // 显示系统通知
                                        showNotification(talkHistory.getName(),
                                                notificationContent, talkHistory.getTalkdate(), employee_id1, true);
                                    } else {
                                        // 显示正常消息
                                        showNotification(talkHistory.getName(),
                                                notificationContent, talkHistory.getTalkdate(), employee_id1);
                                    }
                                }
                            } else {
                                // Without a talk record, a broadcast notifies under its sender's
                                // name.
                                if (broadcaseBean != null) {
                                    notificationContent = broadcaseBean.getContent();
                                    if (broadcaseBean.getContent() != null) {
                                        if (broadcaseBean.getContent().indexOf(
                                                "[ekimg]") != -1
                                                && broadcaseBean.getContent().indexOf(
                                                "[/ekimg]") != -1) {
                                            notificationContent = XmlUtil
                                                    .getRegexpString(
                                                            "\\[ekimg\\](.+?)\\[/ekimg\\]",
                                                            broadcaseBean.getContent(),
                                                            "[图片]");
                                        }
                                    }
                                    if (broadcaseBean.getContent() != null) {
                                        if (broadcaseBean.getContent().indexOf("[eksound]") != -1
                                                && broadcaseBean.getContent().indexOf("[/eksound]") != -1) {
                                            notificationContent = XmlUtil.getRegexpString("\\[eksound\\](.+?)\\[/eksound\\]",
                                                    broadcaseBean.getContent(), "[语音]");
                                        }
                                    }
                                    showNotification(broadcaseBean.getSendName(),
                                            notificationContent, broadcaseBean.getTalkdate(), employee_id1);
                                }
                            }
                        }

                        // The red mark is set when all of these hold: no chat is open or the open
                        // chat's id differs from the record's id, the main tab exists, any service
                        // has new messages, and the message is not the user's own by id and
                        // platform. Type 4 rows only log.
                        if (((TalkActivity) ActivityManagerUtil.getObject("TalkActivity") == null
                                || (talkHistory != null
                                && (TalkActivity) ActivityManagerUtil.getObject("TalkActivity") != null
                                && ((TalkActivity) ActivityManagerUtil.getObject("TalkActivity")).mEmployee_id != talkHistory.getId()))
                                && mMainTabActivity != null
                                && (talkService.isNewMessage()
                                || broadcaseService.isNewMessage() || systemMessageService
                                .isNewMessage(!Constants.currentOfflineMsgFin))
                                && !(employee_id == Integer
                                .parseInt(Constants.currentUserid) && platid == Constants.currentPlatid)) {
                            if (talkHistory.getMsgtype() == 4) {
                                Log.e("小红点", "2");
                            } else {
                                mMainTabActivity.showNewImage();
                            }
                        }

                        // A second, broader check, which also passes whenever a chat-history
                        // screen is registered, can call showNewImage again for the same message.
                        if (((TalkActivity) ActivityManagerUtil
                                .getObject("TalkActivity") == null
                                || (TalkHistoryActivity) ActivityManagerUtil
                                .getObject("TalkHistoryActivity") != null
                                || (TalkActivity) ActivityManagerUtil
                                .getObject("TalkActivity") != null
                                && ((TalkActivity) ActivityManagerUtil
                                .getObject("TalkActivity")).mEmployee_id != talkHistory
                                .getId() || (talkHistory != null
                                && ((TalkHistoryActivity) ActivityManagerUtil
                                .getObject("TalkHistoryActivity")) != null && ((TalkHistoryActivity) ActivityManagerUtil
                                .getObject("TalkHistoryActivity")).mEmployee_id != talkHistory
                                .getId()))
                                && mMainTabActivity != null
                                && (talkService.isNewMessage()
                                || broadcaseService.isNewMessage() || systemMessageService
                                .isNewMessage(!Constants.currentOfflineMsgFin))
                                && !(employee_id == Integer
                                .parseInt(Constants.currentUserid) && platid == Constants.currentPlatid)) {
                            if (talkHistory.getMsgtype() == 4) {
                                Log.e("小红点", "2");
                            } else {
                                mMainTabActivity.showNewImage();
                            }
                        }

                        // Sound for this message type and vibration follow for any message that is
                        // not the user's own, each only if enabled.
                        if ((talkHistory != null || broadcaseBean != null || systemMessageBean != null)
                                && !(employee_id == Integer
                                .parseInt(Constants.currentUserid) && platid == Constants.currentPlatid)) {
                            // getState - true声音提醒摇一摇提醒，反之不提示
                            boolean getState = getState("remind_sound");
                            if (getState) {
                                playSound(msgType);
                            }
                            getState = getState("remind_shake");
                            if (getState) {
                                startShake();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Immediate refresh of an open chat or chat-history screen for one message, followed by a
     * session-read notice. Unlike RefreshRunnable, it has no delay and cannot be cancelled.
     */
    class TalkRefreshRunnable implements Runnable {
        int readreplystatus;
        TalkHistory talkHistory;
        int employee_id1, employee_id;
        boolean success;
        int msgType;
        BroadcaseBean broadcaseBean;
        SystemMessageBean systemMessageBean;

        public TalkRefreshRunnable(int readreplystatus, TalkHistory talkHistory,
                                   int employee_id1, int employee_id, boolean success, int msgType,
                                   BroadcaseBean broadcaseBean, SystemMessageBean systemMessageBean) {
            this.readreplystatus = readreplystatus;
            this.talkHistory = talkHistory;
            this.employee_id1 = employee_id1;
            this.employee_id = employee_id;
            this.success = success;
            this.msgType = msgType;
            this.broadcaseBean = broadcaseBean;
            this.systemMessageBean = systemMessageBean;
        }

        public void run() {
            try {
                TalkActivity talkActivity = (TalkActivity) ActivityManagerUtil
                        .getObject("TalkActivity");
                TalkHistoryActivity talkHistoryActivity = (TalkHistoryActivity) ActivityManagerUtil
                        .getObject("TalkHistoryActivity");
                if (talkHistory != null && readreplystatus == 1) {
                    talkHistory.setReadreplystatus(1);
                }
                if (talkActivity != null
                        && talkActivity.mEmployee_id == employee_id1) {
                    // An image-bearing type-3 message with num 0 first goes to the chat as a copy
                    // whose content is run through the image pattern.
                    if (talkHistory.getContent() != null
                            && talkHistory.getContent().contains("[ekimg]")
                            && !"".equals(XmlUtil.getRegexpString("\\[ekimg\\](.+?)\\[/ekimg\\]",
                            talkHistory.getContent(), "")) && talkHistory.getMsgtype() == 3
                            && talkHistory.getNum() == 0) {
                        TalkHistory talkHistory1 = getTalkHistory(talkHistory);
                        talkHistory1.setContent(XmlUtil.getRegexpString("\\[ekimg\\](.+?)\\[/ekimg\\]",
                                talkHistory.getContent(), ""));
                        talkActivity.onCallback(talkHistory1, success, 1016);
                    }
                    // Type 1 image and voice content is reduced with the matching pattern and
                    // trimmed; an empty result is not delivered.
                    if (talkHistory.getMsgtype() == 1
                            && talkHistory.getContent().contains(
                            "[ekimg]")) {
                        talkHistory.setContent(XmlUtil.getRegexpString(
                                "\\[ekimg\\](.+?)\\[/ekimg\\]",
                                talkHistory.getContent(), "").trim());
                    }
                    if (talkHistory.getMsgtype() == 1
                            && talkHistory.getContent().contains(
                            "[eksound]")
                            && talkHistory.getFileType() != null) {
                        talkHistory.setContent(XmlUtil.getRegexpString(
                                "\\[eksound\\](.+?)\\[/eksound\\]",
                                talkHistory.getContent(), "").trim());
                    }
                    if (!"".equals(talkHistory.getContent())) {
                        talkActivity.onCallback(talkHistory, success, 1016);
                    }
                }
                // The chat-history screen gets the same treatment, and talkHistory may already
                // have been reduced by the chat step above.
                if (talkHistoryActivity != null
                        && talkHistoryActivity.mEmployee_id == employee_id1) {
                    if (talkHistory.getContent() != null
                            && talkHistory.getContent().contains("[ekimg]")
                            && !"".equals(XmlUtil.getRegexpString("\\[ekimg\\](.+?)\\[/ekimg\\]",
                            talkHistory.getContent(), "")) && talkHistory.getMsgtype() == 3
                            && talkHistory.getNum() == 0) {
                        TalkHistory talkHistory1 = getTalkHistory(talkHistory);
                        talkHistory1.setContent(XmlUtil.getRegexpString("\\[ekimg\\](.+?)\\[/ekimg\\]",
                                talkHistory.getContent(), ""));
                        talkHistoryActivity.onCallback(talkHistory1, success, 1016);
                    }
                    if (talkHistory.getMsgtype() == 1
                            && talkHistory.getContent().contains(
                            "[ekimg]")) {
                        talkHistory.setContent(XmlUtil.getRegexpString(
                                "\\[ekimg\\](.+?)\\[/ekimg\\]",
                                talkHistory.getContent(), "").trim());
                    }
                    if (talkHistory.getMsgtype() == 1
                            && talkHistory.getContent().contains(
                            "[eksound]")
                            && talkHistory.getFileType() != null) {
                        talkHistory.setContent(XmlUtil.getRegexpString(
                                "\\[eksound\\](.+?)\\[/eksound\\]",
                                talkHistory.getContent(), "").trim());
                    }
                    if (!"".equals(talkHistory.getContent())) {
                        talkHistoryActivity.onCallback(talkHistory, success, 1016);
                    }
                }

                // The session-read notice uses type 1 for groups (-3), 2 for discussions (-5) and
                // 0 otherwise. It carries the conversation key, with ConversationActivity as the
                // 1055 callback, and is sent only when that screen is registered.
                if (talkHistory.getGrouptype() == -3) {
                    // 清理群组会话新消息数量
                    if (ActivityManagerUtil.getObject("ConversationActivity") != null) {
                        sendSessionReadNotify(
                                talkHistory.getPlatid(),
                                1,
                                employee_id1,
                                (ConversationActivity) ActivityManagerUtil.getObject("ConversationActivity"));
                    }
                } else if (talkHistory.getGrouptype() == -5) {
                    // 清理讨论组会话新消息数量
                    if (ActivityManagerUtil.getObject("ConversationActivity") != null) {
                        sendSessionReadNotify(
                                talkHistory.getPlatid(),
                                2,
                                employee_id1,
                                (ConversationActivity) ActivityManagerUtil.getObject("ConversationActivity"));
                    }
                } else {
                    // 清理会话新消息数量
                    if (ActivityManagerUtil.getObject("ConversationActivity") != null) {
                        sendSessionReadNotify(
                                talkHistory.getPlatid(),
                                0,
                                employee_id1,
                                (ConversationActivity) ActivityManagerUtil.getObject("ConversationActivity"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
