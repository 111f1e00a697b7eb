package com.cydelix.tangmeeting.meeting;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbChatMessage;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.core.base.MeetingBasePresenter;
import com.cydelix.http.biz.req.RollCallReq;
import com.cydelix.http.biz.resp.AttendeeSignResp;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.TangCallback;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.DialogConfig;
import com.cydelix.tangmeeting.dialog.AlertManager;
import com.cydelix.tangmeeting.meeting.audio.HeadsetManager;
import com.cydelix.tangmeeting.meeting.list.UserListPresenter;
import com.cydelix.tangmeeting.meeting.list.UserListViewReplacement;
import com.cydelix.tangmeeting.meeting.menu.BottomMenuItem;
import com.cydelix.tangmeeting.meeting.sensor.ProximityListener;
import com.cydelix.tangmeeting.meeting.video.IViewManager;
import com.cydelix.tangmeeting.meeting.video.ViewManagerReplacement;
import com.cydelix.tangmeeting.rxbus.event.HandupEvent;
import com.cydelix.tangmeeting.rxbus.event.NewAllMessageEvent;
import com.cydelix.tangmeeting.rxbus.event.NewMessageEvent;
import com.cydelix.tangmeeting.state.ConferenceContext;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.ActivityManager;
import com.cydelix.tangmeeting.util.NetworkUtil;
import com.cydelix.tangmeeting.util.PermissionManager;
import com.cydelix.tangmeeting.util.SharedUtil.SpfUtil;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.cydelix.tangmeeting.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MeetingPresenter extends MeetingBasePresenter implements MeetingContract.Presenter, HeadsetManager.OnHeadsetStateChangedListener, ProximityListener {

    private MeetingContract.View mMeetingView;
    private Gson gson = new Gson();
    private int meetingStatus = -1;

    private long[] restoreVideos = {-1, -1};

    private long[] desktopVideoList = {-1, -1, -1, -1};

    private boolean minized = false;

    private int preCamera = 1;
    private UserListPresenter mUserListPresenter;
    private IViewManager viewManager;

    private String callNumber;
    private boolean hasAllMessage;
    private List<Long> senderId = new ArrayList<>();

    private CbTangUser mySelf;
    private BottomMenuItem.STATE handupItemState;
    private int callMode;

    /**
     * 会议中的人数
     */
    private int currentUserNumber;

    /**
     * 会议是否整体被静音
     */
    private boolean isConfMute = false;

    /**
     * 是否显示过自己静音操作提示
     */
    private boolean hasShowSelfMuteTip = false;

    private int preState = -1;

    /**
     * 当前电话状态
     */
    private int currentPhoneState = -1;

    /**
     * 是否有电话振铃状态
     */
    private boolean hasRinging = false;

    /**
     * 是否开始启动voip
     */
    private boolean isStartingVoip = false;

    @Override
    public void callin() {
        // Without stored meeting info there is no dial-in number or passcode, so this returns
        // quietly without any toast.
        MeetingInfoResp meetingInfo = SpfUtil.getInstance(TangSdkApp.getAppContext()).getMeetingInfoData();
        if (meetingInfo == null) {
            return;
        }
        String phone;
        // Only the first access number is used; an empty or null list leaves the phone empty,
        // which the check below rejects.
        if (meetingInfo.getAccessNumList() != null && meetingInfo.getAccessNumList().size() > 0) {
            phone = meetingInfo.getAccessNumList().get(0).getNumber();
        } else {
            phone = "";
        }


        String pCode;
        // The passcode depends on whether this is the user's own conference: pcode1 for their own,
        // pcode2 otherwise.
        if (TangSdkApp.getmCmdLine().isMyConf()) {
            pCode = meetingInfo.getPcode1();
        } else {
            pCode = meetingInfo.getPcode2();
        }
        TangSdkApp.getmCmdLine().getPinCode();

        if (TextUtils.isEmpty(phone) || (TextUtils.isEmpty(pCode))) {
            LogUtil.i("MeetingPresenter", "joinConference callin getAccessNumList error");
            AlertManager.getInstance().showToast(TangSdkApp.getAppContext().getString(R.string.gnet_network_has_problem));
            return;
        }
        // The comma in a dial string is a pause before the passcode is sent as tones. For example,
        // phone 4001234 and passcode 5678 give "tel:4001234,5678".
        StringBuffer sb = new StringBuffer();
        sb.append("tel:").append(phone).append(",");
        // On MIUI a second comma lengthens the pause, giving "tel:4001234,,5678".
        if (SystemUtils.checkIsMiuiRom()) {
            sb.append(",");
        }
        sb.append(pCode);
        final String number = sb.toString();
        LogUtil.i("MeetingPresenter", "--> callin ," + phone);
        PermissionManager.checkCallPermission(ActivityManager.getInstance().getCurrentActivity(), new TangCallback<Boolean>() {
            @Override
            public void onCallback(BaseResp<Boolean> response) {
                if (response.getData()) {
                    try {
                        LogUtil.i("MeetingPresenter", "--> do callin stopVoip");
                        // VoIP audio is stopped before the phone call starts, so the meeting audio
                        // does not run over both paths at once.
                        MainBusiness.getInstance().stopVoip();
                        Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(number));
                        // The intent is started from the application context rather than an
                        // activity, so it needs FLAG_ACTIVITY_NEW_TASK.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        TangSdkApp.getAppContext().startActivity(i);
                    } catch (SecurityException e) {
                        mMeetingView.showAlert(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_call_permission_error));
                    }
                } else {
                    mMeetingView.showAlert(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_call_permission_error));
                }
            }
        });
    }

    /**
     * The tips depend on the audio mode. In a muted conference they explain hand-up or the
     * mute-all state. Otherwise they nudge about muting, but only while meetingStatus is 1.
     */
    private void showConfEnterTips() {
        if (MainBusiness.getInstance().isConferMute()) {
            if (MainBusiness.getInstance().isHandupEnabled()) {
                mMeetingView.showTimerAlert(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_handup_open), R.drawable.gnet_ic_handup);
                EventBus.getDefault().post(new HandupEvent(HandupEvent.TYPE.ON));
                // When hand-up is on but this user's audio is not open, the hand-up control is
                // shown and then disabled.
                if (!getMyself().isAudioOpen())
                    EventBus.getDefault().post(new HandupEvent(HandupEvent.TYPE.DISABLE));
            } else {
                mMeetingView.showAlert(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_audio_mute_all));
            }
        } else {
            if (meetingStatus == 1) {
                //用户数提示
                if (currentUserNumber >= 10) {
                    LogUtil.i("MeetingPresenter", "onAudioAnimClosed, showSelfMuteAlert()");
                    showSelfMuteAlert();
                }
                // The mute-all suggestion fires only at exactly 15 or 50 users, and only for the
                // master role.
                if ((currentUserNumber == 15 || currentUserNumber == 50) && getMyself().isRoleMaster()) {
                    showConfMuteAlert(currentUserNumber);
                }
            }
        }
    }

    private void onRollcallChecked(boolean shouldShowTip) {
        if (shouldShowTip) {
            showConfEnterTips();
        }
    }

    /**
     * Every path ends in onRollcallChecked, whether roll call is off for this user, the data is
     * absent or malformed, or the request succeeds or fails. So the enter tips still appear when
     * shouldShowTip is set. The one exception is the early return when roll call is disabled in
     * the config, which skips them.
     */
    private void checkRollcallStatus(boolean shouldShowTip) {
        if (!TangSdkApp.getQsConfig().rollcallEnabled()) {
            LogUtil.i("MeetingPresenter", "--> roll call disabled");
            return;

        }
        String rollcalInfo = MainBusiness.getInstance().getCustomizedData(30L);
        if (!TextUtils.isEmpty(rollcalInfo)) {
            //格式: 开始时间|时长|状态
            String[] arr = rollcalInfo.split("\\|");
            // The data must split into exactly start time, duration and status. Any other count is
            // treated as no roll call.
            if (arr.length != 3) {
                onRollcallChecked(shouldShowTip);
                return;
            }

            String status = arr[2];
            long timeStamp = Long.parseLong(arr[0]);
            Integer.parseInt(arr[1]);

            // Only status "1" asks the server whether this attendee has signed in.
            if (TextUtils.equals("1", status)) {
                // 开始签到

                RollCallReq rollCallParams = new RollCallReq();
                rollCallParams.setOpenRollcallTime(String.valueOf(timeStamp));
                rollCallParams.setTempConferenceId(TangSdkApp.getmCmdLine().getConfId());
                if (LoginContext.getInstance().isLogin()) {
                    // A logged-in user sends email and mobile with the sign request; a guest sends
                    // empty strings for both.
                    rollCallParams.setAttendeeSign(TangSdkApp.getmCmdLine().getUserId(), LoginContext.getInstance().getEmail(), LoginContext.getInstance().getMobile());
                } else {
                    rollCallParams.setAttendeeSign(TangSdkApp.getmCmdLine().getUserId(), "", "");
                }

                rollCallParams.setUserId(TangSdkApp.getmCmdLine().getHuid());

                rollCallParams.setConferenceId(TangSdkApp.getmCmdLine().getCid());

                HttpMethods.getInstance().getAttendeeSign(rollCallParams, new BaseSubscriber<AttendeeSignResp>() {
                    @Override
                    public void onSuccess(AttendeeSignResp s) {
                        LogUtil.i("MeetingPresenter", "---> s:" + gson.toJson(s));
                        // The roll call prompt is shown only when the server reports status "1"
                        // and isSign is 0, meaning not yet signed.
                        if (TextUtils.equals("1", s.getStatus())) {
                            if (s.getIsSign() == 0) {
                                rollCall(rollcalInfo, s.getCurrentTime());
                            }
                        }
                        onRollcallChecked(shouldShowTip);
                    }

                    @Override
                    public void onFailed(int code, String errMsg, Object data) {
                        LogUtil.i("MeetingPresenter", "---> getAttendeeSign fail, code=" + code + ", errMsg:" + errMsg);
                        onRollcallChecked(shouldShowTip);
                    }
                });
            } else {
                onRollcallChecked(shouldShowTip);
            }
        } else {
            onRollcallChecked(shouldShowTip);
        }
    }

    @Override
    public void onUserNumberChanged(int number) {
        // Repeated callbacks with the same count are ignored, so each threshold check below runs
        // only when the number actually changes.
        if (currentUserNumber != number) {
            currentUserNumber = number;
            LogUtil.i("MeetingPresenter", "onUserNumberChanged, number=" + number + ", meetingStatus=" + meetingStatus);

            if (meetingStatus == 1) {
                boolean confMute = MainBusiness.getInstance().isConferMute();
                // The self-mute hint is considered from 10 users up. showSelfMuteAlert itself
                // limits it to one showing.
                if (!confMute && number >= 10) {
                    LogUtil.i("MeetingPresenter", "onUserNumberChanged, showSelfMuteAlert()");
                    showSelfMuteAlert();
                }

                if ((number == 15 || number == 50)
                        && !confMute
                        && getMyself().isRoleMaster()) {
                    showConfMuteAlert(number);
                }
            }

            // When the meeting is not already at max, a master or main speaker switches the
            // conference to scale mode. It stores "1", notifies the others, and mutes everyone
            // once the count reaches the scale threshold. Every later count change at or above the
            // threshold repeats this.
            if (!TangSdkApp.getmCmdLine().isMax()) {
                //主持人或主讲人在人数达到规模阈值时，切换为规模会议并全体静音
                if ((getMyself().isRoleMaster() || getMyself().isRoleMainSpeaker()) && number >= TangSdkApp.getmCmdLine().getScaleThreshold()) {
                    MainBusiness.getInstance().setCustomizeData(66L, "1");
                    MainBusiness.getInstance().sendCustomerMessage(0L, "onConfModeChanged,1");
                    MainBusiness.getInstance().muteAll();
                }
            }


            //问卷相关
            if (number >= 15) {
                // The flag is written only when it already exists and is not yet "1". An empty
                // value is left unset, and once it is "1" it is not rewritten.
                String confModeStr = MainBusiness.getInstance().getCustomizedData(101L);
                if (!TextUtils.isEmpty(confModeStr)
                        && !TextUtils.equals("1", confModeStr)) {
                    LogUtil.i("MeetingPresenter", "user number trigger big conf survey");
                    MainBusiness.getInstance().setCustomizeData(101L, "1");
                }
            }
        }
    }

    private void showConfMuteAlert(int number) {
        DialogConfig dialogConfig = new DialogConfig();
        dialogConfig.setTitle("");
        dialogConfig.setMessage(String.format(TangSdkApp.getAppContext().getString(R.string.gnet_confer_mute_ask), number));
        dialogConfig.setPositiveText(TangSdkApp.getAppContext().getString(R.string.gnet_confer_mute_ask_pos));
        dialogConfig.setOnPositiveClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                muteAll();
            }
        });
        dialogConfig.setNegtiveText(TangSdkApp.getAppContext().getString(R.string.gnet_confer_mute_ask_neg));
        dialogConfig.setOnNegtiveClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog cannot be dismissed by tapping outside; the user must choose. It is queued
        // behind any dialog already showing.
        dialogConfig.setCancelable(false);
        dialogConfig.setShowInQueue(true);
        mMeetingView.showQsAlertDialog(dialogConfig);
    }

    private void showSelfMuteAlert() {
        // The lock and the flag make the self-mute hint appear at most once per presenter. It
        // shows only for a common-role user whose audio is open and not muted.
        synchronized (this) {
            if (!hasShowSelfMuteTip && getMyself().isRoleCommon() && getMyself().isAudioOpen() && !getMyself().isAudioMute()) {
                mMeetingView.showSelfMuteAlert();
                hasShowSelfMuteTip = true;
            }
        }
    }

    @Override
    public void onPhoneStateChanged(int state, String number) {

        // preState is updated only at the end of each case, so the checks below still see the
        // previous phone state.
        currentPhoneState = state;

        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                LogUtil.i("MeetingPresenter", "---> phone state idle : " + number + ",callMode:" + callMode);

                MainBusiness.getInstance().incomingPhoneCallStatusChanged(false);

                // The meeting is left only when a rung call was answered (offhook) and then hung
                // up while in call mode 1 or 2 with a PSTN call active. Any other return to idle
                // just restores the speaker.
                if (preState == TelephonyManager.CALL_STATE_OFFHOOK && hasRinging && (callMode == 1 || callMode == 2) && MeetingContext.context().isPstnCalling()) {
                    LogUtil.i("MeetingPresenter", "--> hang up phone, exit meeting");
                    setNeedShowSurvey();
                    exitMeeting();
                } else {
                    // From Android P onward, the loudspeaker is restored after a 500 ms delay
                    // instead of at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        //延迟恢复扬声器
                        new Handler(Looper.getMainLooper()).postDelayed(enableSpeakerRunnable, 500);
                    } else {
                        enableLoudSpeaker(true);
                    }
                }

                preState = TelephonyManager.CALL_STATE_IDLE;
                hasRinging = false;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                LogUtil.i("MeetingPresenter", "---> phone state ringing : " + number);
                preState = TelephonyManager.CALL_STATE_RINGING;
                hasRinging = true;

                MainBusiness.getInstance().incomingPhoneCallStatusChanged(true);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                LogUtil.i("MeetingPresenter", "---> phone state offhook : " + number);
                mMeetingView.closeAudioAnim();

                //弱网且非wifi时通知界面
                if (meetingStatus == 4 && !NetworkUtil.isWifi(TangSdkApp.getAppContext())) {
                    mMeetingView.onMeetingStateChanged(4);

                }

                if (meetingStatus != 4 && TangSdkApp.getmCmdLine().isCallIn()) {
                    mMeetingView.showNotification();
                }

                preState = TelephonyManager.CALL_STATE_OFFHOOK;
                MainBusiness.getInstance().incomingPhoneCallStatusChanged(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCbChatMessageReceived(CbChatMessage chatMessage) {
        super.onCbChatMessageReceived(chatMessage);

        // Messages sent by this user are never flagged as new. Messages to "All" and private
        // messages are tracked separately.
        if (TextUtils.equals("All", chatMessage.getReceiverName()) && TangSdkApp.getmCmdLine().isShowChat() &&
                chatMessage.getSenderId() != MainBusiness.getInstance().getconfMyUserId()) {
            // While minimized the real view is replaced, so new-message marks are kept in fields
            // instead of being posted as sticky events.
            if (minized) {
                hasAllMessage = true;
            } else {
                EventBus.getDefault().postSticky(new NewAllMessageEvent(true));
            }
        } else if (chatMessage.getSenderId() != MainBusiness.getInstance().getconfMyUserId() && TangSdkApp.getmCmdLine().isShowChat()) {
            if (minized) {
                senderId.add(chatMessage.getSenderId());
            } else {
                EventBus.getDefault().postSticky(new NewMessageEvent(chatMessage.getSenderId(), true));
            }
        }
    }

    private void savePhoneNumber() {
        LogUtil.i("MeetingPresenter", "--> try save phone number");
        LogUtil.i("MeetingPresenter", "--> save phone number : " + callNumber);
        String phone1 = ConferenceContext.getInstance().getTempPhone();
        String phone2 = ConferenceContext.getInstance().getTempSecondPhone();
        // A number already stored in either slot is not saved again.
        if (TextUtils.equals(callNumber, phone1) || TextUtils.equals(callNumber, phone2)) {
            return;
        }

        // The first slot is filled first and then the second. Once both are full, only the second
        // is overwritten, so the first number saved is kept.
        if (TextUtils.isEmpty(phone1)) {
            ConferenceContext.getInstance().setTempPhone(callNumber);
        } else if (TextUtils.isEmpty(phone2)) {
            ConferenceContext.getInstance().setTempSecondPhone(callNumber);
        } else {
            ConferenceContext.getInstance().setTempSecondPhone(callNumber);
        }
    }

    /**
     * This returns the second slot if set, falls back to the first, and returns "" when both are
     * empty.
     */
    private String getLatestPhoneNumber() {
        String phone1 = ConferenceContext.getInstance().getTempPhone();
        String phone2 = ConferenceContext.getInstance().getTempSecondPhone();

        if (TextUtils.isEmpty(phone2)) {
            if (!TextUtils.isEmpty(phone1)) {
                phone2 = phone1;
            } else {
                phone2 = "";
            }
        }
        return phone2;
    }

    @Override
    public void setChangingVoip() {
        isStartingVoip = true;
    }

    @Override
    public void setMeetingStatus(int status) {
        this.meetingStatus = status;
        // viewManager may not exist yet; the status is then only kept here.
        if (viewManager != null) {
            viewManager.setMeetingStatus(this.meetingStatus);
        }
    }


    @Override
    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    @Override
    public void setCallMode(int mode) {
        this.callMode = mode;
    }

    public int getCallMode() {
        return callMode;
    }

    private boolean canShowTip(CbTangUser user) {

        if (user == null) {
            return false;
        }

        if (getMyself() == null) {
            return false;
        }

        // Users who may see the user list get tips for everyone, except common-role users once
        // there are more than 15 users. Other users get tips only for the master, main speaker,
        // themselves, or a user with the same positive UMS id.
        if (getMyself().hasShowUserListRole()) {
            //大于15人普通人不弹窗
            if (mUserListPresenter.getUserSize() > 15 && user.isRoleCommon()) {
                return false;
            } else {
                return true;
            }
        } else {
            if (user.isRoleMaster() || user.isRoleMainSpeaker() || user.getUserId() == getMyself().getUserId()) {
                return true;
            } else if (user.getUmsUserId() > 0 && user.getUmsUserId() == mySelf.getUmsUserId()) {
                return true;
            }
        }
        return false;
    }

    private boolean canShowNetworkTip() {
        return TangSdkApp.isShowNetworkTip() && NetworkUtil.isMobile(TangSdkApp.getAppContext());
    }

    private boolean hasAsked() {
        // This flag is persisted under "netAsked" and defaults to false until setAsked runs.
        boolean hasAsked = (boolean) SharedUtils.get(TangSdkApp.getAppContext(), "netAsked", false);
        return hasAsked;
    }

    private void setAsked() {
        SharedUtils.put(TangSdkApp.getAppContext(), "netAsked", true);
    }

    @Override
    public int getMeetingStatus() {
        return meetingStatus;
    }

    /**
     * The order matters here. Camera, desktop list and active videos are read from the real view
     * manager before it is swapped out. The replacement is built while the desktop still shows, so
     * it records that state, and only then is desktop sharing turned off.
     */
    @Override
    public void saveMediaContent() {
        minized = true;
        AlertManager.getInstance().clear();
        preCamera = viewManager.getCurrentCamera();
        desktopVideoList = viewManager.getVideoListWithDesktop();
        restoreVideos = viewManager.stopAllVideoWithoutSettingId(false);
        ViewManagerReplacement viewManagerReplacement = new ViewManagerReplacement(viewManager.getVideoCount(), restoreVideos, viewManager.isDesktopShowing());
        if (viewManager.isDesktopShowing()) {
            viewManager.onDesktopShared(false, -1);
        }
        // The user list and hand-up state must be read from the real views before the replacement
        // views are set below.
        List<CbTangUser> users = mUserListPresenter.getUserList();
        handupItemState = mMeetingView.getHandupItemState();
        viewManager = viewManagerReplacement;
        mMeetingView = new MeetingViewReplacement();
        mUserListPresenter.setView(new UserListViewReplacement(users));
        // The user list presenter and desktop list are handed to the replacement, so the saved
        // state goes with it.
        viewManager.setUserListPresenter(mUserListPresenter);
        viewManager.setVideoListWithDesktop(desktopVideoList);
    }
}
