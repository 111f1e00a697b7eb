/*
 * Process-wide singleton that keeps the presenter's screen-push (sync) state and the
 * video-monitoring state for the meeting. init seeds the sync and monitor switches from customized
 * data keys 72 and 31, and the start/end callbacks flip them afterwards. onSyncChanged parses a
 * pushed JSON message into the current layout, current item, item list and sharing flags, then
 * reports the outcome and the pushed video user ids through SyncCallback. sendSyncMessage goes the
 * other way, sending a SyncMedia as JSON under key 71. UI code such as SyncUserListAdapter reads
 * the state through plain getters, with no locking outside instance creation.
 */
package com.cydelix.tangmeeting.meeting.sync;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * decription：会议数据同步服务
 */
public class SyncService {

    /**
     * Created lazily by get; release only drops this reference, so the next get builds a new
     * instance with every flag back at its default.
     */
    private static SyncService instance;

    private SyncService() {

    }

    /**
     * The outer null test skips the lock once an instance exists; the inner test keeps two threads
     * that both passed the outer test from each building an instance.
     */
    public static SyncService get() {
        if (instance == null) {
            synchronized (SyncService.class) {
                if (instance == null) {
                    instance = new SyncService();
                }
            }
        }
        return instance;
    }

    //布局的value是2时为列表布局，其它都按1处理
    public static final int LAYOUT_EQUAL = 1;
    public static final int LAYOUT_LIST = 2;
    private int currentLayout = LAYOUT_EQUAL;
    private SyncMediaData currentSyncMedia; //主讲推屏当前共享
    //桌面共享开关（主讲推屏），各个共享开关
    private boolean hasDesktopSharing = false;
    private boolean hasDocumentSharing = false;
    private boolean hasMediaSharing = false;
    private boolean hasWhiteboardSharing = false;

    //是否正在视频盯防中
    private boolean isVideoMonitoring = false;

    /**
     * Number of list items counted by updateFlags in the current onSyncChanged call; reset to 0 at
     * the start of each call and compared with that call's maxMediaCount.
     */
    int mediaCount = 0;
    private List<SyncMediaData> syncMediaList = new ArrayList<>();
    private List<Long> videoWhiteList = new ArrayList<>();

    //是否强制打开视频
    private boolean isVideoForceOpen = false;

    /**
     * Seeded by init, then changed by onSyncStart/onSyncEnd and onMonitorStart/onMonitorEnd.
     */
    private boolean isSyncOn = false;
    private boolean isMonitorOn = false;

    //主持端是否在盯防中
    private boolean isHostControl;


    /**
     * Only turns switches on: a missing or different value leaves the flag as it is, so calling
     * init after onSyncStart keeps sync on.
     */
    public void init() {
        String sync = MainBusiness.getInstance().getCustomizedData(72L);
        if (TextUtils.equals("1", sync)) {
            isSyncOn = true;
        }

        String monitor = MainBusiness.getInstance().getCustomizedData(31L);
        if (TextUtils.equals("start", monitor)) {
            isMonitorOn = true;
        }
    }

    /**
     * 强制打开自己的视频
     *
     * @param videoForceOpen true=视频强制开启设置，false=不强制开启
     */
    public void setVideoForceOpen(boolean videoForceOpen) {
        isVideoForceOpen = videoForceOpen;
    }

    public boolean isVideoForceOpen() {
        return isVideoForceOpen;
    }

    public void onSyncStart() {
        isSyncOn = true;
    }

    public void onSyncEnd() {
        isSyncOn = false;
    }

    public void onMonitorStart() {
        isMonitorOn = true;
    }

    public void onMonitorEnd() {
        isMonitorOn = false;
    }

    /**
     * The four sharing flags and mediaCount are reset first, so they reflect only this message. A
     * JSONException reports false with the video ids collected so far, and any state written
     * before the failure stays.
     */
    public void onSyncChanged(String sync, SyncCallback callback) {
        hasDesktopSharing = false;
        hasDocumentSharing = false;
        hasMediaSharing = false;
        hasWhiteboardSharing = false;
        mediaCount = 0;
        // At most two list items take part in updateFlags, or one when the current item is a
        // video. Whiteboard does not raise mediaCount, so it never uses up a slot.
        int maxMediaCount = 2;
        int firstVideoIndex = -1;
        List<Long> videos = new ArrayList<>();
        try {
            JSONObject syncJson = new JSONObject(sync);
            // A message whose sender is the local user, while that user is main speaker, is turned
            // away.
            if (syncJson.has("sender") && !syncJson.isNull("sender")) {
                JSONObject sender = syncJson.getJSONObject("sender");
                long senderId = sender.getLong("id");
                if (MainBusiness.getInstance().getconfMyUser() != null
                        && senderId == MainBusiness.getInstance().getconfMyUserId()
                        && MainBusiness.getInstance().getconfMyUser().isRoleMainSpeaker()) {
                    // Returns before layout, current or list are touched, so the previous push
                    // stays in effect.
                    callback.callBack(false, videos);
                    return;
                }
            }
            if (syncJson.has("layout")) {
                int layout = syncJson.getInt("layout");
                // E.g. layout 3 or 0 becomes LAYOUT_EQUAL (1); only 2 stays LAYOUT_LIST. A message
                // with no layout key keeps the previous layout.
                if (layout != LAYOUT_LIST) {
                    layout = LAYOUT_EQUAL;
                }
                currentLayout = layout;
            }
            int id;
            String type;
            long userId;
            // isNull is also true when the key is absent, so a missing current clears
            // currentSyncMedia. A missing id, type or userid defaults to 0, the empty string or
            // -1.
            if (!syncJson.isNull("current")) {
                JSONObject current = syncJson.getJSONObject("current");
                id = current.has("id") ? current.getInt("id") : 0;
                type = current.has("type") ? current.getString("type") : "";
                userId = current.has("userid") ? current.getLong("userid") : -1;
                currentSyncMedia = new SyncMediaData(type, userId, id);
            } else {
                currentSyncMedia = null;
            }
            // A video as the current item leaves room for only one counted item in the list.
            if (currentSyncMedia != null && currentSyncMedia.isVideo()) {
                maxMediaCount = 1;
            }
            // The stored list is cleared only when a non-null list is present; otherwise the
            // previous list is kept. Unlike current, each item must carry id and type, or
            // getInt/getString throws and the call reports false.
            if (syncJson.has("list") && !syncJson.isNull("list")) {
                syncMediaList.clear();
                JSONArray list = syncJson.getJSONArray("list");
                int len = list.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = (JSONObject) list.get(i);
                    id = obj.getInt("id");
                    type = obj.getString("type");
                    // Example: maxMediaCount 2 and list [doc, media, desktop]. doc and media are
                    // counted, so desktop still joins the list but its flag stays false. Videos
                    // are collected below whatever this limit says.
                    if (mediaCount < maxMediaCount) {
                        updateFlags(type);
                    }
                    userId = obj.has("userid") ? obj.getLong("userid") : -1;
                    if (TextUtils.equals("video", type)) {
                        if (firstVideoIndex < 0) {
                            firstVideoIndex = i;
                        }
                        // A video item without userid adds -1 to the ids passed to the callback.
                        videos.add(userId);
                    }
                    SyncMediaData data = new SyncMediaData(type, userId, id);
                    syncMediaList.add(data);
                }
            }
            callback.callBack(true, videos);
        } catch (JSONException e) {
            LogUtil.i("SyncService", "--> onSyncChanged() error:" + e.getCause() + "-->" + e.getMessage());
            callback.callBack(false, videos);
        }
    }

    /**
     * The desktop and doc flags also need MainBusiness to report that sharing as active, so an
     * item can be counted while its flag stays false; media is set outright. Whiteboard sets its
     * flag without raising mediaCount, video raises mediaCount without setting a flag, and other
     * types change neither.
     */
    private void updateFlags(String type) {
        if (TextUtils.equals("desktop", type)) {
            hasDesktopSharing = MainBusiness.getInstance().isDesktopSharing()
                    || MainBusiness.getInstance().isMyDesktopSharing();
            mediaCount++;
        } else if (TextUtils.equals("doc", type)) {
            hasDocumentSharing = MainBusiness.getInstance().hasDocSharing();
            mediaCount++;
        } else if (TextUtils.equals("media", type)) {
            hasMediaSharing = true;
            mediaCount++;
        } else if (TextUtils.equals("whiteboard", type)) {
            hasWhiteboardSharing = true;
        } else if (TextUtils.equals("video", type)) {
            mediaCount++;
        }
    }

    /**
     * 判断某个人的视频是否是主讲推上来的
     */
    public boolean isVideoSynchronizing(long userId) {
        return false;
    }

    /**
     * 判断某个人是否在视频盯防白名单里
     */
    public boolean isInWhiteList(long userId) {
        // Parses key 73 again on every call as an array of objects with a userid field. An empty
        // or missing value gives false; a parse error is logged and gives false unless an earlier
        // entry already matched, since the loop returns at the first match.
        String whiteListJson = MainBusiness.getInstance().getCustomizedData(73L);
        if (!TextUtils.isEmpty(whiteListJson)) {
            try {
                JSONArray array = new JSONArray(whiteListJson);
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject object = array.getJSONObject(i);
                    long userid = object.getLong("userid");
                    if (userId == userid) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                LogUtil.i("SyncService", "--> parse white list failed. e:" + e.getCause());
            }
        }
        return false;
    }

    /**
     * The sender map holds the local user id and role speaker; a receiver whose own id matches and
     * who is main speaker drops the message in onSyncChanged.
     */
    public void sendSyncMessage(List<SyncMediaData> list, int layout, SyncMediaData current) {
        Map sender = new HashMap();
        sender.put("id", MainBusiness.getInstance().getconfMyUserId());
        sender.put("role", "speaker");
        SyncMedia syncMedia = new SyncMedia(layout, list, current, sender);
        Gson gson = new Gson();
        String msg = gson.toJson(syncMedia);
        MainBusiness.getInstance().setCustomizeData(71L, msg);
    }

    public boolean isSyncOn() {
        return isSyncOn;
    }

    public boolean isMonitorOn() {
        return isMonitorOn;
    }

    public int getCurrentLayout() {
        return currentLayout;
    }

    public SyncMediaData getCurrentSyncMedia() {
        return currentSyncMedia;
    }

    /**
     * Returns the live list that onSyncChanged clears and refills.
     */
    public List<SyncMediaData> getSyncMediaList() {
        return syncMediaList;
    }

    public List<Long> getVideoWhiteList() {
        return videoWhiteList;
    }

    public boolean hasDesktopSharing() {
        return hasDesktopSharing;
    }

    public boolean hasDocumentSharing() {
        return hasDocumentSharing;
    }

    public boolean hasMediaSharing() {
        return hasMediaSharing;
    }

    public boolean hasWhiteboardSharing() {
        return hasWhiteboardSharing;
    }

    public void release() {
        instance = null;
    }

    public void setHostControl(boolean hostControl) {
        isHostControl = hostControl;
    }

    public boolean isHostControl() {
        return isHostControl;
    }

    /**
     * Also written by SyncUserListAdapter while it binds row 0, so binding that row can change
     * this flag.
     */
    public void setVideoMonitoring(boolean videoMonitoring) {
        isVideoMonitoring = videoMonitoring;
    }

    public boolean isVideoMonitoring() {
        return isVideoMonitoring;
    }

}
