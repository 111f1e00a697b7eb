/*
 * Runs the SDK's join-conference flow and reports each final outcome to the caller's TangCallback.
 * joinMeeting checks the request and then does one of two things: it reopens MeetingActivity for a
 * conference that already exists, or it builds sdkJoinConferenceReq and calls doJoinMeeting.
 * doJoinMeeting makes two HTTP calls in order: the join call returns a command-line string, then a
 * meeting-info fetch follows, and on success TransitActivity enters the meeting and secondary data
 * is loaded. Prompts and errors also open TransitActivity, and each button click comes back
 * through handleAlertCallback, which finds the AlertCallback stored in callbackMap under the alert
 * code. Final results go through doJoinConferenceCallback, which clears the entering flag and
 * empties callbackMap.
 */
package com.cydelix.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cydelix.TangSdkApp;
import com.cydelix.http.biz.req.JoinConferenceReq;
import com.cydelix.http.biz.req.MeetingInfoReq;
import com.cydelix.http.biz.req.SecondaryDataReq;
import com.cydelix.http.biz.req.StopConferenceRequest;
import com.cydelix.http.biz.resp.SecondaryDataResp;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.subscriber.JoinConferSubscriber;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.CmdlineBean;
import com.cydelix.tangmeeting.meeting.MeetingActivity;
import com.cydelix.tangmeeting.meeting.MeetingContext;
import com.cydelix.tangmeeting.state.ConferenceContext;
import com.cydelix.tangmeeting.util.SharedUtil.SpfUtil;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.cydelix.tangmeeting.util.StatUtil;
import com.cydelix.tangmeeting.util.SystemUtils;
import com.cydelix.tangmeeting.util.VerifyUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * des:对SDK接口加入会议类进行包装
 */
@SuppressWarnings("unchecked")
public class ConferenceControl<T> {

    /**
     * Debounce window in milliseconds for successful join responses. A response that arrives
     * within 1000 ms of the last accepted one is dropped with no callback. For example, with
     * lastClickTime at 5000 and a response at 5800, the gap of 800 is not greater than 1000, so
     * nothing happens.
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private static final String TAG = "ConferenceControl";
    /**
     * Time of the last accepted join response. It starts at 0, so the first response always passes
     * the debounce check.
     */
    private long lastClickTime = 0;
    private boolean inputName = false;
    /**
     * The caller's request, set by joinMeeting. doJoinMeeting, isSameConference and the error
     * handlers read it. Its preferred voice type may be overwritten when the join response
     * arrives.
     */
    private ConferenceReq conferenceReq;
    /**
     * Request sent to the join endpoint, copied from conferenceReq. The retry dialogs change its
     * join type and the name dialog sets its input name before doJoinMeeting sends it again.
     */
    private SDKJoinConferenceReq sdkJoinConferenceReq;
    private TangCallback<MeetingCallBackData> mCallback;
    /**
     * Dialog callbacks keyed by alert code; code 0 is used by the name-input dialog. A later alert
     * with the same code replaces the earlier entry. Every final callback and every cancel empties
     * the map.
     */
    private Map<Integer, AlertCallback> callbackMap;
    private Context mContext;
    /**
     * Kept so cancelEnterMeeting can unsubscribe. Each doJoinMeeting call replaces it.
     */
    private JoinConferSubscriber joinConferSubscriber;
    /**
     * Kept for cancellation like joinConferSubscriber. It is replaced on every accepted join
     * response.
     */
    private BaseSubscriber<MeetingInfoResp> meetingInfoReqSubscriber;

    public ConferenceControl(Context context, TangCallback<MeetingCallBackData> callback) {
        mCallback = callback;
        mContext = context;
        callbackMap = new HashMap<>();
    }

    /**
     * 取消正在进行的入会请求，并回调取消结果
     */
    public void cancelEnterMeeting() {
        // The map is emptied first, so a dialog answered after the cancel finds no entry.
        // handleAlertCallback then reports 15007 again.
        callbackMap.clear();
        if (joinConferSubscriber != null) {
            HttpMethods.getInstance().unSubscribe(joinConferSubscriber);
        }
        if (meetingInfoReqSubscriber != null) {
            HttpMethods.getInstance().unSubscribe(meetingInfoReqSubscriber);
        }
        // Reports cancel code 15007 with an empty message, even if no request was running.
        setCancelJoinErrorCallback();
    }

    /**
     * Decides whether the stored meeting info belongs to the requested conference. It needs
     * conferenceReq to be set already, which joinMeeting does before calling it. Example: stored
     * pcode1 is "A" and pcode2 is "B", the request pcode is "B", the command-line puid is empty
     * and userId is "0". The pcode matches through pcode2, and with neither side having an id the
     * user check stays true, so the result is true. With userId "42" the result would be false.
     */
    boolean isSameConference(MeetingInfoResp uncompleteMeetingInfo, String userId) {
        boolean isSamePcode = TextUtils.equals(uncompleteMeetingInfo.getPcode1(), conferenceReq.getPcode());
        // A user id counts as given only when it is non-empty and not "0". The command-line puid
        // below uses the same rule.
        boolean hasParamUserID = !TextUtils.isEmpty(userId) && !TextUtils.equals(userId, "0");

        // 如果之前加入的会议不是一个会议。
        if (isSamePcode && TangSdkApp.getmCmdLine().isMyConf()) {
            // When the primary pcode matches and the command line marks the conference as the
            // user's own, the answer is decided here. It is the same conference if no id was
            // passed or the id equals the puid, and pcode2 is never consulted.
            if(!hasParamUserID || TextUtils.equals(TangSdkApp.getmCmdLine().getPuid(), userId)){
                return true;
            }else {
                return false;
            }
        }

        // Past the own-conference shortcut, a match on the secondary pcode is accepted too.
        isSamePcode = isSamePcode || TextUtils.equals(uncompleteMeetingInfo.getPcode2(), conferenceReq.getPcode());
        boolean hasCmdlineUserID = !TextUtils.isEmpty(TangSdkApp.getmCmdLine().getPuid()) && !TextUtils.equals(TangSdkApp.getmCmdLine().getPuid(), "0");
        boolean isSameUserID = true;
        // If the command line has an id, the passed id must equal it. If it has none, any real
        // passed id means a different user.
        if (hasCmdlineUserID){
            isSameUserID = TextUtils.equals(TangSdkApp.getmCmdLine().getPuid(), userId);
        }else{
            if (!(TextUtils.isEmpty(userId) || TextUtils.equals(userId, "0"))){
                isSameUserID = false;
            }
        }
        // True only when both the pcode and the user match.
        return !(!isSamePcode || !isSameUserID);

    }

    /**
     * Entry point for a join. needCheckTangMeetingCreated lets the caller skip reusing an existing
     * conference and always make a fresh request.
     */
    public void joinMeeting(ConferenceReq conferenceReq, boolean needCheckTangMeetingCreated) {
        this.conferenceReq = conferenceReq;
        String userName = conferenceReq.getName();
        // An empty name passes here because it may be asked for later. A non-empty name must pass
        // VerifyUtil, otherwise error 40012 is reported.
        if (TextUtils.isEmpty(userName) || VerifyUtil.isVaildUserName(userName)) {
            if (needCheckTangMeetingCreated && TangInterface.isConferenceCreated()) {
                // 如果会议已经存在时
                MeetingInfoResp uncompleteMeetingInfo = SpfUtil.getInstance(mContext).getMeetingInfoData();
                // With no stored meeting info the existing-conference branch is skipped and a
                // fresh join request is made.
                if (uncompleteMeetingInfo != null) {
                    Intent intent = new Intent(mContext, MeetingActivity.class);
                    // 如果实际加入会议的pcode(uncompleteMeetingInfo.getPcode1())，与requestData里的pcode一致，则认为是同一个会议，直接返回会议界面
                    boolean sameCode = isSameConference(uncompleteMeetingInfo, conferenceReq.getUserId());
                    // Same conference: the existing MeetingActivity is brought back with
                    // exitMeeting false. The caller gets 15007 because no new join takes place.
                    if (sameCode) {
                        intent.putExtra("exitMeeting", false);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        setCancelJoinErrorCallback();
                    } else {
                        // 不是同一个会议，退出之前会议，然后加入新的会议
                        intent.putExtra("exitMeeting", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        TangInterface.setEntering(false);
                        callbackMap.clear();
                    }

                    mContext.startActivity(intent);
                    // Both branches end here without any HTTP join.
                    return;
                }
            }
            // On x86 devices the join stops at once with code 40020.
            if (SystemUtils.isX86()) {
                setErrorCallback(40020, mContext.getString(R.string.e50707), null);
                return;
            }

            // 创建sdkJoinConferenceReq
            sdkJoinConferenceReq = new SDKJoinConferenceReq();
            sdkJoinConferenceReq.setPcode(conferenceReq.getPcode());
            sdkJoinConferenceReq.setUserId(conferenceReq.getUserId());
            sdkJoinConferenceReq.setEmail(conferenceReq.getEmail());
            sdkJoinConferenceReq.setName(conferenceReq.getName());
            sdkJoinConferenceReq.setIconUrl(conferenceReq.getIconUrl());
            // tempUserId is the user id saved after the previous accepted join response (see the
            // SharedUtils.put below). It defaults to "".
            String tempUserId = (String) SharedUtils.get(mContext, "tempUserId", "");
            sdkJoinConferenceReq.setTempUserId(tempUserId);
            LogUtil.i(TAG, "tempUserId--->" + sdkJoinConferenceReq.getTempUserId());
            sdkJoinConferenceReq.setFrom(conferenceReq.getFrom());
            sdkJoinConferenceReq.setConferenceId(conferenceReq.getConferenceId());
            sdkJoinConferenceReq.setUcDomain(conferenceReq.getUcDomain());
            // The join type starts at 0. The 50731/50734 dialogs change it to 2 and the 50732
            // dialog to 1 before retrying.
            sdkJoinConferenceReq.setJoinConfType(0);
            sdkJoinConferenceReq.setAppId(6);
            sdkJoinConferenceReq.setExtPrama(conferenceReq.getExtParam());
            sdkJoinConferenceReq.setReqFrom("phoneSDK");
            // 0 when the name dialog is enabled, otherwise 1. doJoinMeeting sends the same mapping
            // to StatUtil.
            sdkJoinConferenceReq.setLoginStatus(conferenceReq.isShowInputName() ? 0 : 1);

            // The name dialog is shown only when the name is empty and isShowInputName is set. An
            // empty name with the flag off is sent as is.
            if (TextUtils.isEmpty(conferenceReq.getName()) && conferenceReq.isShowInputName()) {
                showInputName();
            } else {
                doJoinMeeting();
            }
        } else {
            setErrorCallback(40012, mContext.getString(R.string.gnet_sdk_error_contains_illegal_characters), null);
        }

    }

    /**
     * Sends the join request built from sdkJoinConferenceReq, so joinMeeting must have run first.
     * The name-input callback and the retry dialogs call it again after changing that request. On
     * success it goes on to the meeting-info fetch; on failure it hands the code to handleError.
     */
    public void doJoinMeeting() {
        // 调用http接口，获取cmdLineData
        JoinConferenceReq joinConferenceReq = new JoinConferenceReq(sdkJoinConferenceReq);
        joinConferenceReq.setDeviceInfo(conferenceReq.getDeviceInfo());
        StatUtil.trackJoinMeetingEventBegin(conferenceReq.getJoinFrom());
        StatUtil.setJoinFromUUID(conferenceReq.getJoinFromUUID());
        StatUtil.setLinkJoinTime(conferenceReq.getLinkJoinTime());
        StatUtil.setLoginStatus(conferenceReq.isShowInputName() ? 0 : 1);
        StatUtil.setPCode(conferenceReq.getPcode());

        // Each call builds a new subscriber, so the field always points at the latest request for
        // cancelEnterMeeting.
        joinConferSubscriber = new JoinConferSubscriber() {
            @Override
            public void onSuccess(Object data) {
                // The join response is the raw command-line string.
                String cmdStr = (String) data;
                if (!TextUtils.isEmpty(cmdStr)) {
                    // The raw string is stored and the global config updated before the null and
                    // debounce checks. A response later dropped by those checks has therefore
                    // still updated this state.
                    ConferenceContext.getInstance().setConfCallStringData(cmdStr);
                    CmdlineBean cmdlineBean = CmdlineBean.parse(cmdStr, conferenceReq);
                    TangSdkApp.getQsConfig().update(cmdlineBean);
                    long currentClickTime = Calendar.getInstance().getTimeInMillis();
                    if ((currentClickTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
                        lastClickTime = currentClickTime;
                        if (cmdlineBean != null) {
                            // The caller's allowed voice types must be a subset of the server's
                            // (see checkAllowUserChooseVoiceType). Otherwise settingInvalid
                            // reports 17000.
                            if (checkAllowUserChooseVoiceType(conferenceReq.getAllowUserChooseVoiceType())) {
                                // Nil means the caller gave no restriction, so the server's value
                                // is kept.
                                if (AllowUserChooseVoiceType.AllowUserChooseVoiceType_Nil != conferenceReq.getAllowUserChooseVoiceType()) {
                                    TangSdkApp.getmCmdLine().setAllowUserChooseVoiceType(conferenceReq.getAllowUserChooseVoiceType());
                                }
                                // Automatic VoIP selection applies only when the caller left the
                                // preferred type as NONE.
                                if (conferenceReq.getPreferredVoiceType() == PreferredVoiceType.NONE) {
                                    checkAudioPreferType();
                                } else {
                                    LogUtil.i(TAG, "SDK user has set preferred voice type");
                                }
                                AllowUserChooseVoiceType allowType = TangSdkApp.getmCmdLine().getAllowUserChooseVoiceType();
                                // A preferred type outside the allowed set is replaced: by PSTN
                                // when checkAudioSelectType is not 1, and by VOIP when it is 1.
                                if (!inRangWithJoinVoiceType(conferenceReq.getPreferredVoiceType(), allowType)) {
                                    if (TangSdkApp.getmCmdLine().checkAudioSelectType() != 1) {
                                        conferenceReq.setPreferredVoiceType(PreferredVoiceType.PSTN);
                                    } else {
                                        conferenceReq.setPreferredVoiceType(PreferredVoiceType.VOIP);
                                    }
                                }
                                // Saved so the next join request carries this id as tempUserId.
                                // The meeting-info request that follows uses app id 6 to match
                                // setAppId(6). Integer.parseInt on the huid throws
                                // NumberFormatException unless the huid is numeric.
                                SharedUtils.put(mContext, "tempUserId", cmdlineBean.getUserId());
                                // 调用http获取会议信息
                                MeetingInfoReq meetingInfoReq = new MeetingInfoReq(Integer.parseInt("6"),
                                        cmdlineBean.getCid(), cmdlineBean.getConfId(), Integer.parseInt(cmdlineBean.getHuid()),
                                        cmdlineBean.getUserId(), 0, sdkJoinConferenceReq.getPcode(), "zh_CN", 60000);

                                meetingInfoReqSubscriber = new BaseSubscriber<MeetingInfoResp>() {

                                    @Override
                                    public void onSuccess(MeetingInfoResp meetingInfo) {
                                        // The stored meeting info is what joinMeeting later reads
                                        // to detect an existing conference. The invitation pcode
                                        // is taken from pcode2.
                                        if (meetingInfo != null) {
                                            SpfUtil.getInstance(TangSdkApp.getAppContext()).setMeetingInfoData(meetingInfo);
                                            ConferenceContext.getInstance().setInvitationPcode(meetingInfo.getPcode2());
                                            onGetMeetingInfoComplete();
                                        } else {
                                            // A success callback carrying null is treated as
                                            // failure 40011.
                                            StatUtil.trackGetCmdLineEvent(40011, "");
                                            setErrorCallback(40011, mContext.getString(R.string.gnet_join_failed_conference_info_failed), null);
                                        }
                                    }

                                    @Override
                                    public void onFailed(int code, String errorMsg, Object data) {
                                        // Negative codes are tracked with the data object, others
                                        // with the message. The caller always gets the code and
                                        // message unchanged.
                                        if (code < 0) {
                                            StatUtil.trackGetCmdLineEvent(code, data);
                                        } else {
                                            StatUtil.trackGetCmdLineEvent(code, errorMsg);

                                        }
                                        setErrorCallback(code, errorMsg, null);
                                    }
                                };

                                // The fetch is sent only while a join is still in progress. If a
                                // cancel or final callback has cleared the flag, the flow stops
                                // here and nothing further is reported.
                                if (TangInterface.isEntering()) {
                                    HttpMethods.getInstance().getMeetingInfo(meetingInfoReq, meetingInfoReqSubscriber);
                                }
                            } else {
                                settingInvalid();
                            }
                        } else {
                            StatUtil.trackGetCmdLineEvent(40010, "");
                            setErrorCallback(40010, mContext.getString(R.string.gnet_main_conf_call_string_failed), null);
                        }
                    }
                } else {
                    // An empty command-line string is reported as 40010, the same code as a string
                    // that fails to parse.
                    setErrorCallback(40010, TangSdkApp.getAppContext().getString(R.string.gnet_main_conf_call_string_failed), null);
                }
            }

            @Override
            public void onFailed(int code, String errorMsg, Object data, String respString) {
                if (code < 0) {
                    StatUtil.trackGetCmdLineEvent(code, data);
                } else {
                    StatUtil.trackGetCmdLineEvent(code, respString);
                }
                handleError(code, errorMsg, data);
            }

            @Override
            public void onFailed(int code, String errorMsg, Object data) {
                StatUtil.trackGetCmdLineEvent(code, data);
                handleError(code, errorMsg, data);

            }

            // Maps join-endpoint error codes to UI and callbacks. Several codes report cancel
            // 15007 at once and then show a toast or alert. 50711, 50731, 50732 and 50734 show a
            // dialog and report nothing until a button is pressed. 50738 depends on whether a user
            // id was given, and unknown codes go straight to the caller.
            private void handleError(int code, String errorMsg, Object data) {
                switch (code) {
                    // The toast is registered first under -1300 with a null callback, and
                    // setErrorCallback then clears the map.
                    case -1300:
                        showToast(code, errorMsg, null);
                        setErrorCallback(15007, "", null);
                        break;
                    case 50311:
                    case 50313:
                    case 50735:
                    case 50705:
                        // setErrorCallback runs before showAlertDialog on purpose.
                        // doJoinConferenceCallback clears callbackMap, so in the other order the
                        // dialog's callback would be wiped and a click would report another 15007.
                        setErrorCallback(15007, "", null);
                        showAlertDialog(code, "", errorMsg, TangSdkApp.getAppContext().getResources().getString(R.string.gnet_enter_got_it), TangSdkApp.getAppContext().getResources().getString(R.string.gnet_contact_ustomer_service), new AlertCallback() {
                            @Override
                            public void positive(Object data) {
                                callNumber("400-000-0000");
                            }

                            @Override
                            public void negative(Object data) {
                            }
                        });
                        break;
                    // These codes share one message, with the error code passed as the format
                    // argument.
                    case 50312:// 密码相关错误
                    case 50314:
                    case 50736:
                    case 50741:
                        showToast(code, String.format(TangSdkApp.getAppContext().getString(R.string.gnet_conference_password_invalid_ask_manager), code), null);
                        setErrorCallback(15007, "", null);
                        break;
                    case 53040:
                        setErrorCallback(15007, "", null);
                        // Single-button alert. Both handlers do nothing, since the cancel was
                        // already reported above.
                        showAlertDialog(code, "", errorMsg, TangSdkApp.getAppContext().getResources().getString(R.string.gnet_sure), null, new AlertCallback() {
                            @Override
                            public void positive(Object data) {

                            }

                            @Override
                            public void negative(Object data) {

                            }
                        });
                        break;
                    case 50749:// 空间账号不可加入会议
                        // Cancel is reported before the dialog, so the dial button only opens the
                        // call screen and the join does not resume.
                        setCancelJoinErrorCallback();
                        final Map dataMap = (Map) data;
                        String accessNumber = "";
                        // When data is null the message is formatted with an empty access number.
                        if (dataMap != null) {
                            accessNumber = dataMap.get("accessNumber").toString();
                        }
                        showAlertDialog(code, "", String.format(TangSdkApp.getAppContext().getString(R.string.gnet_space_account_disable_join), accessNumber),
                                TangSdkApp.getAppContext().getString(R.string.gnet_enter_got_it),
                                TangSdkApp.getAppContext().getString(R.string.gnet_space_account_disable_join_dial), new AlertCallback() {
                                    @Override
                                    public void positive(Object data) {
                                        // The number is read again from the map. An empty number
                                        // means the button does nothing.
                                        if (dataMap != null) {
                                            String accessNumber = dataMap.get("accessNumber").toString();
                                            if (!TextUtils.isEmpty(accessNumber)) {
                                                callNumber(accessNumber);
                                            }
                                        }
                                    }

                                    @Override
                                    public void negative(Object data) {

                                    }
                                });
                        break;
                    case 50711:
                        // 显示提示信息
                        Map<String, String> advanceData = (Map<String, String>) data;
                        // Without an advanceHours entry the handler returns without showing
                        // anything or reporting to the caller.
                        if (!advanceData.containsKey("advanceHours")) {
                            return;
                        }
                        String timeStr = advanceData.get("advanceHours");
                        String showText = String.format(TangSdkApp.getAppContext().getString(R.string.gnet_join_conference_before_time), timeStr);
                        // A value of "1" switches to the second message string. Any other value
                        // uses the first.
                        if (TextUtils.equals("1", timeStr)) {
                            showText = String.format(TangSdkApp.getAppContext().getString(R.string.gnet_join_conference_before_time2), timeStr);
                        }
                        if (timeStr != null) {
                            // The only button given is the negative "got it" one. Its click
                            // reports cancel; the positive handler does nothing.
                            showAlertDialog(50711, "", showText, TangSdkApp.getAppContext().getResources().getString(R.string.gnet_enter_got_it), null, new AlertCallback() {
                                @Override
                                public void positive(Object data) {

                                }

                                @Override
                                public void negative(Object data) {
                                    setCancelJoinErrorCallback();
                                }
                            });
                        }
                        break;

                    case 50731:
                        // 询问用户是否以另一种方式加入
                        showAlertDialog(50731, "", TangSdkApp.getAppContext().getString(R.string.gnet_enter_50731_msg),
                                TangSdkApp.getAppContext().getString(R.string.gnet_enter_got_it), TangSdkApp.getAppContext().getString(R.string.gnet_enter_50731_positive), new AlertCallback() {
                                    @Override
                                    public void positive(Object data) {
                                        sdkJoinConferenceReq.setJoinConfType(2);
                                        doJoinMeeting();
                                    }

                                    @Override
                                    public void negative(Object data) {
                                        setCancelJoinErrorCallback();
                                    }
                                });
                        break;

                    case 50732:
                        String pCode = (String) data;
                        if (!TextUtils.isEmpty(pCode)) {
                            // A non-empty pcode is wrapped for display, for example "123" becomes
                            // "(123)". An empty one is left as is.
                            pCode = String.format("(%s)", pCode);
                        }
                        showAlertDialog(50732, "", String.format(TangSdkApp.getAppContext().getString(R.string.gnet_enter_50732_msg), pCode),
                                TangSdkApp.getAppContext().getString(R.string.gnet_enter_got_it), TangSdkApp.getAppContext().getString(R.string.gnet_enter_50732_positive), new AlertCallback() {
                                    @Override
                                    public void positive(Object data) {
                                        // Accepting retries with join type 1.
                                        sdkJoinConferenceReq.setJoinConfType(1);
                                        doJoinMeeting();
                                    }

                                    @Override
                                    public void negative(Object data) {
                                        setCancelJoinErrorCallback();
                                    }
                                });
                        break;

                    case 50734:
                        showAlertDialog(50734, "", TangSdkApp.getAppContext().getString(R.string.gnet_enter_50734_msg),
                                TangSdkApp.getAppContext().getString(R.string.gnet_enter_got_it), TangSdkApp.getAppContext().getString(R.string.gnet_enter_50734_positive),
                                new AlertCallback() {
                                    @Override
                                    public void positive(Object data) {
                                        // Same retry as for 50731, with join type 2.
                                        sdkJoinConferenceReq.setJoinConfType(2);
                                        doJoinMeeting();
                                    }

                                    @Override
                                    public void negative(Object data) {
                                        setCancelJoinErrorCallback();
                                    }
                                });
                        break;

                    case 50738:
                        // 用户在其他客户端进行了入会提示
                        // 1 指定人
                        // 2 非指定人

                        String userId = conferenceReq.getUserId();
                        // 非指定人
                        if (TextUtils.isEmpty(userId) || TextUtils.equals(userId, "0")) {
                            showToast(code, TangSdkApp.getAppContext().getString(R.string.e50738), null);
                            setErrorCallback(15007, "", null);
                        } else {
                            // With a user id, the user may end the session on the other client and
                            // join again.
                            showAlertDialog(50738, "", TangSdkApp.getAppContext().getString(R.string.gnet_enter_rejoin_msg2), TangSdkApp.getAppContext().getString(R.string.gnet_enter_rejoin_negative)
                                    , TangSdkApp.getAppContext().getString(R.string.gnet_enter_rejoin_positive2), new AlertCallback() {
                                        @Override
                                        public void positive(Object obj) {
                                            // 1、调用stopConference，2、调用doJoinMeeting
                                            if (data == null) {
                                                return;
                                            }
                                            Map<String, String> dataMap = (Map<String, String>) data;
                                            // The user id parses as a long here only if it is
                                            // numeric. The branch already guarantees it is
                                            // non-empty and not "0".
                                            StopConferenceRequest stopConferenceRequest = new StopConferenceRequest(Long.parseLong(conferenceReq.getUserId()), dataMap.get("tempConferenceId"), conferenceReq.getPcode());
                                            HttpMethods.getInstance().stopConference(stopConferenceRequest, new BaseSubscriber<Object>() {
                                                @Override
                                                public void onSuccess(Object object) {
                                                    // The other session has ended, so the unchanged join
                                                    // request is sent again.
                                                    doJoinMeeting();
                                                }

                                                @Override
                                                public void onFailed(int code, String errorMsg, Object data) {
                                                    // A failed stop shows the server message and ends
                                                    // the join with cancel.
                                                    showToast(code, errorMsg, null);
                                                    setCancelJoinErrorCallback();
                                                }
                                            });

                                        }

                                        @Override
                                        public void negative(Object data) {
                                            setCancelJoinErrorCallback();
                                        }
                                    });
                        }
                        break;
                    case 52229:
                        //客户端版本过低
                        MeetingCallBackData meetingCallBackData = new MeetingCallBackData(data);
                        setErrorCallback(code, TangSdkApp.getAppContext().getString(R.string.gnet_sdk_force_upgrade_toast), meetingCallBackData);

                        break;
                    default:
                        // Codes not listed above pass their code and message straight to the
                        // caller.
                        setErrorCallback(code, errorMsg, null);
                        break;
                }

            }

            // The meeting-info fetch succeeded: the event is tracked as code 0 and TransitActivity
            // is asked to enter the meeting with the preferred voice type, which may have been
            // adjusted above. This method reports nothing to mCallback itself. Secondary data is
            // then requested without waiting for the meeting to open.
            private void onGetMeetingInfoComplete() {
                StatUtil.trackGetCmdLineEvent(0, "");
                Intent intent = new Intent(mContext, TransitActivity.class);
                intent.setAction("enterMeeting");
                intent.putExtra("preferredVoiceType", conferenceReq.getPreferredVoiceType()); // 从上层获取的选择语音类型
                mContext.startActivity(intent);
                //get secondary data
                getSecondaryData();
            }
        };

        // The subscriber is fully built before the request is sent, so any response finds its
        // handlers in place.
        HttpMethods.getInstance().joinConference(joinConferenceReq, joinConferSubscriber);

        TangSdkApp.getInterfaceDomain();

    }

    /**
     * Loads extra meeting data after entry. The UMS user id must parse as an int. Failure is only
     * logged and does not affect the join result.
     */
    private void getSecondaryData() {
        CmdlineBean mCmdlineBean = TangSdkApp.getmCmdLine();
        SecondaryDataReq req = new SecondaryDataReq(Integer.parseInt(mCmdlineBean.getUmsUserId()), mCmdlineBean.getCid(), mCmdlineBean.getConfId());
        HttpMethods.getInstance().getJoinSecondaryData(req, new BaseSubscriber<SecondaryDataResp>() {
            @Override
            public void onSuccess(SecondaryDataResp secondaryDataResp) {
                // A value of 1 enables the company-contacts UI; any other value disables it.
                MeetingContext.context().setShowCompanyContactsUI(secondaryDataResp.getShowCompanyContactsUI() == 1);
                MeetingContext.context().setSecondaryData(secondaryDataResp);
                LogUtil.i(TAG, secondaryDataResp.toString());
            }

            @Override
            public void onFailed(int code, String errorMsg, Object data) {
                LogUtil.i(TAG, "getJoinSecondrayData failed:" + errorMsg);
            }
        });
    }

    /**
     * des:弹出提示窗口
     *
     * @param code          code
     * @param title         标题
     * @param content       内容
     * @param negativeText  取消的文字
     * @param positiveText  确定的文字
     * @param alertCallback 按钮点击回调
     */
    private void showAlertDialog(int code, String title, String content, String negativeText, String positiveText, AlertCallback alertCallback) {
        // Registered before the activity starts, so the click that handleAlertCallback later
        // receives can find it. A second alert with the same code replaces the first callback.
        callbackMap.put(code, alertCallback);
        Intent intent = new Intent(mContext, TransitActivity.class);
        intent.setAction("showAlert");
        ShowAlertConfig alertConfig = new ShowAlertConfig();
        alertConfig.setCode(code);
        alertConfig.setTitle(title);
        alertConfig.setContent(content);
        alertConfig.setPositiveText(positiveText);
        alertConfig.setNegativeText(negativeText);
        Bundle bundle = new Bundle();
        bundle.putSerializable("alertConfig", alertConfig);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    private void showInputName() {
        // Code 0 is reserved for this dialog. A positive click with null data sets the flag but
        // neither retries nor reports, so the join stays pending.
        callbackMap.put(0, new AlertCallback() {
            @Override
            public void positive(Object data) {
                inputName = true;
                if (data != null) {
                    // The typed name goes into inputName; the original name field stays empty.
                    sdkJoinConferenceReq.setInputName((String) data);
                    doJoinMeeting();
                }
            }

            @Override
            public void negative(Object data) {
                setCancelJoinErrorCallback();
            }
        });
        ShowAlertConfig alertConfig = new ShowAlertConfig();
        alertConfig.setCode(0);
        alertConfig.setTitle(TangSdkApp.getAppContext().getString(R.string.gnet_enter_input_name_title));
        alertConfig.setHintText(TangSdkApp.getAppContext().getString(R.string.gnet_enter_input_name_hint));
        alertConfig.setPositiveText(TangSdkApp.getAppContext().getString(R.string.gnet_enter_input_name_positive));
        alertConfig.setNegativeText(TangSdkApp.getAppContext().getString(R.string.gnet_cancel));
        Intent intent = new Intent(mContext, TransitActivity.class);
        intent.setAction("showInputName");
        Bundle bundle = new Bundle();
        bundle.putSerializable("alertConfig", alertConfig);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * 检查上层SDK用户是否设置过语音模式
     * 如果boss设置为Voip模式-且允许Voip加入-则客户自动选择Voip加入。
     */
    private void checkAudioPreferType() {
        // Runs only when the server enables automatic VoIP. It switches the preference to VOIP
        // only if one of the three VoIP-including allowed types is set, and only logs otherwise.
        if (TangSdkApp.getmCmdLine().isAutoConnectVoipVoice()) {
            AllowUserChooseVoiceType allowType =  TangSdkApp.getmCmdLine().getAllowUserChooseVoiceType();
            if(allowType == AllowUserChooseVoiceType.AllowUserChooseVoiceType_PSTN_VOIP
                || allowType == AllowUserChooseVoiceType.AllowUserChooseVoiceType_CallIn_VOIP
                || allowType == AllowUserChooseVoiceType.AllowUserChooseVoiceType_VOIP){
                //允许Voip
                if ( conferenceReq != null){
                    conferenceReq.setPreferredVoiceType(PreferredVoiceType.VOIP);
                    LogUtil.i(TAG, "set preferred voice type to voip");
                }
            }else{
                LogUtil.i(TAG, "voip is not in allowed collection from boss");
            }
        }
    }

    /**
     * Registers alertCallback under the code even when it is null. A later handleAlertCallback for
     * that code would then take the null branch and report cancel.
     */
    private void showToast(int code, String content, AlertCallback alertCallback) {
        callbackMap.put(code, alertCallback);
        Intent intent = new Intent(mContext, TransitActivity.class);
        intent.setAction("showToast");
        intent.putExtra("content", content);
        mContext.startActivity(intent);
    }

    private void callNumber(String number) {
        Intent intent = new Intent(mContext, TransitActivity.class);
        intent.setAction("actionCall");
        intent.putExtra("number", number);
        mContext.startActivity(intent);
    }

    /**
     * Receives dialog results, with code identifying the dialog. A code with no entry, or with a
     * null entry, ends the join with cancel 15007 instead of being ignored.
     */
    public void handleAlertCallback(boolean isPositiveClick, int code, Object data) {
        LogUtil.i(TAG, "handleAlertCallback-> positive:" + isPositiveClick + ", code:" + code);
        if (callbackMap.containsKey(code)) {
            AlertCallback callback = callbackMap.get(code);
            if (callback != null) {
                if (isPositiveClick) {
                    callback.positive(data);
                } else {
                    callback.negative(data);
                }
            } else {
                setCancelJoinErrorCallback();
            }
        } else {
            setCancelJoinErrorCallback();
        }
    }

    /**
     * Checks whether the preferred voice type fits the allowed types. NONE, NO_VOICE or a Nil
     * allowance always fit. PSTN fails only when the allowed value equals VOIP's value exactly.
     * Any other preference fits only when the allowed value ANDed with the preferred value equals
     * VOIP's value.
     */
    private boolean inRangWithJoinVoiceType(PreferredVoiceType preferredVoiceType,
                                            AllowUserChooseVoiceType allowUserChooseVoiceType) {
        boolean isInRang = true;
        if (preferredVoiceType == PreferredVoiceType.NONE
                || preferredVoiceType == PreferredVoiceType.NO_VOICE
                || allowUserChooseVoiceType == AllowUserChooseVoiceType.AllowUserChooseVoiceType_Nil) {
            return true;
        }

        if (preferredVoiceType == PreferredVoiceType.PSTN) {
            if (allowUserChooseVoiceType.getValue() == PreferredVoiceType.VOIP.getValue()) {
                isInRang = false;
            }
        } else {
            if (PreferredVoiceType.VOIP.getValue() != (allowUserChooseVoiceType.getValue() & preferredVoiceType.getValue())) {
                isInRang = false;
            }
        }
        return isInRang;
    }

    private void settingInvalid() {
        // Reported when the caller's allowed voice types are not within the server's.
        setErrorCallback(17000, mContext.getString(R.string.gnet_set_user_voice_choose_type_failed), null);

    }

    public SDKJoinConferenceReq getSdkJoinConferenceReq() {
        return sdkJoinConferenceReq;
    }

    /**
     * Builds a failed result with the given code and message and sends it on. Like every result,
     * it clears the entering flag and pending dialogs.
     */
    public void setErrorCallback(int errorCode, String errorMsg, MeetingCallBackData result) {
        BaseResp<MeetingCallBackData> callbackResult = new BaseResp<>();
        callbackResult.setReturn(false, errorCode, errorMsg, result);
        doJoinConferenceCallback(callbackResult);
    }

    /**
     * Successful result with code 0 and no data, sent through the same path as errors.
     */
    public void setSuccessCallback() {
        BaseResp<MeetingCallBackData> callbackResult = new BaseResp<>();
        callbackResult.setReturn(true, 0, "", null);
        doJoinConferenceCallback(callbackResult);
    }

    public void setCancelJoinErrorCallback() {
        setErrorCallback(15007, "", null);
    }

    /**
     * Single exit point for results. The entering flag is cleared before the caller is told, so
     * the pending meeting-info request is no longer sent and isEntering already reads false inside
     * onCallback. The map is cleared after the caller's callback returns.
     */
    private void doJoinConferenceCallback(BaseResp<MeetingCallBackData> result) {
        TangInterface.setEntering(false);
        LogUtil.i(TAG, "joinConference doJoinConferenceCallback result:" + result.getResult() + ",code:" + result.getErrorCode());
        mCallback.onCallback(result);
        callbackMap.clear();
    }

    public Context getContext() {
        return mContext;
    }

    public ConferenceReq getConferenceReq() {
        return conferenceReq;
    }


    /**
     * 用户设置的语音类型须包含在boss允许的类型之内
     *
     * @param allowUserChooseVoiceType 用户设置的类型
     * @return true则具有权限
     */
    private boolean checkAllowUserChooseVoiceType(AllowUserChooseVoiceType allowUserChooseVoiceType) {
        AllowUserChooseVoiceType bossType = TangSdkApp.getmCmdLine().getAllowUserChooseVoiceType();
        // Subset test on the bit values: ORing the caller's value into the server's leaves it
        // unchanged only if every caller bit is already set. Example with bit values: caller 01
        // and server 11 gives 11, so true; caller 100 and server 011 gives 111, so false.
        return (allowUserChooseVoiceType.getValue() | bossType.getValue()) == bossType.getValue();
    }

    public TangCallback getCallback() {
        return mCallback;
    }

}
