/*
 * Collects in-app analytics events and passes them as JSON to the statistics callback registered
 * with TangInterface, sending nothing when none is registered. Join timing uses a shared map of
 * start times: trackJoinMeetingEventBegin starts the join and command-line timers,
 * trackGetCmdLineEvent stops command-line and starts audio choice, trackEnterMeetingEventBegin
 * stops audio choice and starts CTS connect, trackCTSConnectEnd stops that and starts audio
 * connect, and trackJoinMeetingEventEnd reads the rest, sends one report and resets per-join
 * state. The private onEvent overloads add conference ids from the current command line, plus the
 * user's role and ids while in a conference. Durations are sent as seconds with three decimals.
 */
package com.cydelix.tangmeeting.util;

import android.text.TextUtils;
import android.view.View;

import com.cydelix.TangSdkApp;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.sdk.TangInterface;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatUtil {

    public static final String COPY_FROM_HOST_PCODE = "主持人密码";
    public static final String COPY_FROM_ATTENDEE_PCODE = "参会人密码";
    public static final String COPY_FROM_ONLINE = "复制邀请信息-会前";
    public static final String COPY_FROM_MEETING = "复制邀请信息-会中";
    public static final String SHARE_CHANNEL_WECHAT_ONLINE = "微信邀请";
    public static final String SHARE_CHANNEL_WECHAT_MEETING = "微信邀请-会中";
    public static final String SHARE_CHANNEL_QQ = "QQ邀请-会中";

    public static String TAG = "StatisUtil";
    private static boolean isLogin;

    public static void setLoginStatus(int loginStatus) {
        // Only status 1 counts as logged in; any other value, including 0, clears the flag.
        isLogin = (loginStatus == 1);
    }

    private static String pCode;

    public static void setPCode(String p) {
        pCode = p;
    }

    public static void setDisconnect(boolean b) {
        // While true, trackCloseVideo sends nothing; trackShareVideo sets it back to false.
        disconnect = b;
    }

    public static void setViewID(View view, String id) {
        // Forwards to the registered statistics callback; with none registered the call is
        // skipped.
        if (TangInterface.getStatisCallback() != null)
            TangInterface.getStatisCallback().setViewID(view, id);
    }

    public static void trackChooseAudio(int type) {
        // An unknown type leaves the action empty, and the event is still sent with an empty
        // audio_action value.
        String action = "";
        switch (type) {
            case 0:
                action = "暂不选择语音";
                break;
            case 1:
                action = "VOIP语音";
                break;
            case 2:
                action = "电话语音";
                break;
            default:
                break;
        }

        onEvent("Choose_Audio", "audio_action", action);

    }

    public static void trackChangeAudio(int type) {
        // These codes differ from trackChooseAudio's: the label for 1 here is not the one used for
        // 1 there. Other values send an empty audio_action under the same Choose_Audio event.
        String action = "";
        switch (type) {
            case 1:
                action = "改用电话";
                break;
            case 3:
                action = "改用VOIP语音";
                break;
            default:
                break;
        }
        onEvent("Choose_Audio", "audio_action", action);
    }

    private static String ACTION_CLOSE_VIDEO = "Close_Video";
    private static String ACTION_GET_CMDLINE = "getCmdLine";
    private static String ACTION_CONNECT_CTS = "connectCTS";
    private static String ACTION_AUDIO_CHOOSE = "audioChoose";
    private static String ACTION_AUDIO_CONNECT = "audioConnect";
    private static String ACTION_JOIN_MEETING = "Conference_Join";

    public static String JOIN_TYPE_LINK = "链接入会";
    public static String JOIN_TYPE_VISITOR = "快速入会";
    public static String JOIN_TYPE_LOGIN = "登录入会";
    public static String JOIN_TYPE_UC_TB = "日程";

    /**
     * Start times in milliseconds keyed by action name; getTrackTimeDuration removes an entry when
     * read, so a second read of the same action returns an empty string.
     */
    private static Map<String, Long> timeMap = new HashMap<>();
    private static String getCmdLineDuration = "";

    private static String joinMeetingFrom = "";
    private static long linkJoinDuration = 0;
    private static String connectCTSDuration = "";
    private static String audioChooseDuration = "";
    private static String joinFromUUID = "";
    private static long linkJoinTime = 0;
    private static boolean disconnect = false;

    private static int audioType = -1;

    public static void setJoinFromUUID(String uuid) {
        joinFromUUID = uuid;
    }

    public static void setLinkJoinTime(String time) {
        if (!TextUtils.isEmpty(time)) {
            // The time must be a decimal millisecond timestamp, or parseLong throws to the caller.
            // The gap is measured to now: a time 2500 ms in the past gives 2500; a future time
            // gives a negative gap, so trackJoinMeetingEventEnd ignores it.
            linkJoinTime = Long.parseLong(time);
            linkJoinDuration = System.currentTimeMillis() - linkJoinTime;
        } else {
            // Null or empty input clears both values, so trackJoinMeetingEventEnd falls back to
            // the join timer.
            linkJoinTime = 0;
            linkJoinDuration = 0;
        }
    }

    public static void setAudioType(int type) {
        audioType = type;
    }

    public static void trackJoinMeetingEventBegin(String from) {
        // Starting again overwrites the earlier start times, so only the latest attempt is
        // measured.
        trackTimeStart(ACTION_JOIN_MEETING);
        trackTimeStart(ACTION_GET_CMDLINE);
        joinMeetingFrom = from;
    }

    public static void trackGetCmdLineEvent(int result, Object descrip) {
        // Read on both paths so request_duration is filled; a non-zero result sends the join
        // report at once, while zero starts the audio choice timer.
        getCmdLineDuration = getTrackTimeDuration(ACTION_GET_CMDLINE);
        if (result != 0) {
            if (descrip != null)
                trackJoinMeetingEventEnd(false, result, descrip.toString());
            else
                trackJoinMeetingEventEnd(false, result, "");
        } else {
            LogUtil.i(TAG, "ACTION_AUDIO_CHOOSE start");
            trackTimeStart(ACTION_AUDIO_CHOOSE);
        }
    }

    public static void trackEnterMeetingEventBegin() {
        trackTimeStart(ACTION_CONNECT_CTS);
        LogUtil.i(TAG, "ACTION_AUDIO_CHOOSE end");
        // Empty if the audio choice timer was never started or was already read, e.g. after a
        // failed command-line request.
        audioChooseDuration = getTrackTimeDuration(ACTION_AUDIO_CHOOSE);
    }

    public static void trackCTSConnectEnd() {
        connectCTSDuration = getTrackTimeDuration(ACTION_CONNECT_CTS);
        trackTimeStart(ACTION_AUDIO_CONNECT);
    }

    public static void trackEnterMeetingEventEnd(boolean success, int result) {
        trackJoinMeetingEventEnd(success, result);
    }

    public static void trackJoinMeetingEventEnd(boolean success, int result) {
        trackJoinMeetingEventEnd(success, result, "");
    }

    public static String RS_SUCCESS = "00000";

    public static void trackJoinMeetingEventEnd(boolean success, int result, String description) {
        // Reading removes both timers, so a later end without a new begin reports these durations
        // as empty.
        String joinConferenceDuration = getTrackTimeDuration(ACTION_JOIN_MEETING);
        String audioConnectDuration = getTrackTimeDuration(ACTION_AUDIO_CONNECT);
        JSONObject param = new JSONObject();
        try {
            param.put("join_from", joinMeetingFrom);
            if (success) {
                param.put("join_error_code", "");
            } else {
                param.put("join_error_code", result);
            }
            // With a link time set, join_duration runs from that time rather than from the begin
            // call, and link_duration is the gap recorded by setLinkJoinTime; e.g. link at t, set
            // at t+1200 and end at t+5000 give 1.200 and 5.000.
            if (linkJoinDuration > 0) {
                param.put("link_duration", getTrackTimeDuration(linkJoinDuration));
                param.put("join_duration", getTrackTimeDuration(System.currentTimeMillis() - linkJoinTime));
            } else {
                param.put("join_duration", joinConferenceDuration);
            }
            param.put("join_from_uuid", joinFromUUID);
            param.put("is_joined", success);
            // True only when result equals 52229, whatever the value of success.
            param.put("is_upgrade", 52229 == result);
            param.put("request_duration", getCmdLineDuration);
            param.put("connected_duration", connectCTSDuration);
            param.put("choose_voice_duration", audioChooseDuration);
            param.put("audio_connect_duration", audioConnectDuration);
            // The reset value -1, or any code outside 0 to 3, leaves audio_action out.
            if (!(audioType < 0)) {
                String audio = "";
                switch (audioType) {
                    case 0:
                        audio = "暂不选择语音";
                        break;
                    case 1:
                        audio = "VOIP语音";
                        break;
                    case 2:
                        audio = "电话语音";
                        break;
                    case 3:
                        audio = "主动呼入";
                        break;
                    default:
                        break;
                }
                if (!TextUtils.isEmpty(audio)) {
                    param.put("audio_action", audio);
                }
            }
            if (!TextUtils.isEmpty(description)) {
                param.put("description", description);
            }
            onEvent(ACTION_JOIN_MEETING, param);
        } catch (JSONException e) {
            LogUtil.i(TAG, e.getMessage(), e);
        } finally {
            // Runs even when building the JSON fails, so the next join starts with cleared state;
            // joinMeetingFrom and getCmdLineDuration are not cleared here and keep their values
            // until set again.
            setJoinFromUUID("");
            setLinkJoinTime("");
            connectCTSDuration = "";
            audioChooseDuration = "";
            audioType = -1;
        }
    }

    public static void trackShareScreen() {
        onEvent("Share_Content", "share_type", "Android手机共享");
    }

    public static void trackShareVideo() {
        onEvent("Open_Video");
        // Starts the timer read by trackCloseVideo and clears disconnect so the close is reported.
        trackTimeStart(ACTION_CLOSE_VIDEO);
        disconnect = false;
    }

    public static void trackCloseVideo() {
        // While disconnect is true nothing is sent and the start time stays in timeMap until the
        // next trackShareVideo overwrites it.
        if (!disconnect) {
            String duration = getTrackTimeDuration(ACTION_CLOSE_VIDEO);
            onEvent(ACTION_CLOSE_VIDEO, "video_duration", duration);
        }
    }

    public static void trackMuteAll(int count, boolean mute) {
        JSONObject params = new JSONObject();
        try {
            params.put("number_of_people", count);
            // true selects the label for turning mute-all on, false the one for turning it off.
            params.put("action_content", mute ? "开启全体静音" : "取消全体静音");
            onEvent("MuteALL", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackInvite() {
        onEvent("Click_Invited");
    }

    public static void trackMeetingReconnect(int code) {
        // Codes other than 0 and 1 send no event.
        if (code == 0) {
            onEvent("Reconnect", "error_code", "网络异常");
        } else if (1 == code) {
            onEvent("Reconnect", "error_code", "服务器错误");
        }
    }

    public static void trackCopyInvitationOnline(String who) {
        JSONObject params = new JSONObject();
        try {
            // The ids are sent empty; the event goes straight to the callback, skipping onEvent,
            // so no role or user ids are added.
            params.put("conference_id", "");
            params.put("eventid", "");
            params.put("temp_conference_id", "");
            params.put("copy_from", who);

            if (TangInterface.getStatisCallback() != null) TangInterface.getStatisCallback().onTrackEvent("Copy_Invite", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackCopyInvitationMeeting(String who) {
        JSONObject params = new JSONObject();
        try {
            // Ids come from the current command line, but like the other copy method this bypasses
            // onEvent and adds no role or user ids.
            params.put("conference_id", TangSdkApp.getmCmdLine().getCid());
            params.put("eventid", "");
            params.put("temp_conference_id", TangSdkApp.getmCmdLine().getConfId());
            params.put("copy_from", who);

            if (TangInterface.getStatisCallback() != null) TangInterface.getStatisCallback().onTrackEvent("Copy_Invite", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackShare(String who) {
        JSONObject params = new JSONObject();
        try {
            // Sent directly to the callback as Share_Conference with the channel label given by
            // the caller, with no role or user ids.
            params.put("conference_id", TangSdkApp.getmCmdLine().getCid());
            params.put("eventid", "");
            params.put("temp_conference_id", TangSdkApp.getmCmdLine().getConfId());
            params.put("share_channel", who);

            if (TangInterface.getStatisCallback() != null) TangInterface.getStatisCallback().onTrackEvent("Share_Conference", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //*************************公用埋点方法部分
    private static void onEvent(String event) {
        JSONObject params = new JSONObject();
        try {
            // An exception can only come from the puts inside the JSONObject overload; it is
            // printed and the event is dropped.
            onEvent(event, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void onEvent(String event, String name, Object value) {
        JSONObject params = new JSONObject();
        try {
            params.put(name, value);
            onEvent(event, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void onEvent(String event, JSONObject params) throws JSONException {
        // These puts overwrite any conference_id or temp_conference_id the caller already placed
        // in params.
        params.put("conference_id", TangSdkApp.getmCmdLine().getCid());
        params.put("temp_conference_id", TangSdkApp.getmCmdLine().getConfId());
        // Role and user ids are added only while in a conference with a known local user; isMaster
        // picks the host label, otherwise the attendee label.
        if (MainBusiness.getInstance().isInConf() && MainBusiness.getInstance().getconfMyUser() != null) {
            params.put("conference_status", TangSdkApp.getmCmdLine().isMaster() ? "主持人" : "参会人");
            params.put("ums_user_id", TangSdkApp.getmCmdLine().getPuid());
            params.put("temp_user_id", TangSdkApp.getmCmdLine().getUserId());
        }
        // Without a registered callback the built params are simply discarded.
        if (TangInterface.getStatisCallback() != null) TangInterface.getStatisCallback().onTrackEvent(event, params);
    }

    private static void trackTimeStart(String action) {
        timeMap.put(action, System.currentTimeMillis());
    }

    private static String getTrackTimeDuration(String action) {
        String s = "";
        if (timeMap.containsKey(action)) {
            long endTime = System.currentTimeMillis();
            long startTime = timeMap.get(action);
            // If the clock has not moved past the start, the result stays empty, but the entry is
            // still removed. E.g. 1234 ms elapsed gives 1.234.
            if (endTime > startTime) {
                long mm = endTime - startTime;
                s = String.format(Locale.CHINA, "%.3f", (float) mm / 1000);
            }
            timeMap.remove(action);
        }
        return s;
    }

    private static String getTrackTimeDuration(long duration) {
        // Same format for a raw millisecond count without using timeMap; e.g. 65000 gives 65.000.
        // Float precision can round very large counts.
        return String.format(Locale.CHINA, "%.3f", (float) duration / 1000);
    }

}
