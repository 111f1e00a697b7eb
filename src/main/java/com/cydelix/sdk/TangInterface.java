/*
 * Static entry point for the meeting SDK: callers set language, environment, domains, logging,
 * skins and feature flags, then join, rejoin, cancel, minimize or leave a meeting. Each call
 * forwards to ConferenceControl, MainBusiness, MeetingPresenter, MeetingActivity or the native
 * GNetTang service. All state is static and shared across the process: the entering flag, the
 * current ConferenceControl, the custom float-view rectangle, the invitation handler, the HTTP
 * method version and the statistics callback. A join sets the entering flag under a lock on the
 * application context, and while it stays set, further joins and rejoins are rejected with code
 * 17001. exitConference drops the stored control, after which rejoin and the hardware queries find
 * nothing to read.
 */
package com.cydelix.sdk;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.JoinConfExtra;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.client.tangsdkwapper.TangNotInConfException;
import com.cydelix.http.biz.req.LogSubmitReq;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.reference.skin.manager.SkinLoaderListener;
import com.cydelix.reference.skin.manager.loader.SkinManager;
import com.cydelix.sdk.skin.QsSkin;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.invitation.GnetInvitationCallImpl;
import com.cydelix.tangmeeting.meeting.MeetingActivity;
import com.cydelix.tangmeeting.meeting.MeetingPresenter;
import com.cydelix.tangmeeting.meeting.permission.FloatWindowManager;
import com.cydelix.tangmeeting.util.ActivityUtils;
import com.cydelix.tangmeeting.util.CommonUtil;
import com.cydelix.tangmeeting.util.LanguageSettingUtil;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.GNetTangSDKWrapper;
import com.tang.gnettangsdk.TANG_VARENUM;
import com.tang.gnettangsdk.gnettangsdkConstants;

/**
 * TANGMeeting SDK 封装库.
 */
public final class TangInterface {
    private static final String TAG = "TangInterface";

    /**
     * 邀请处理回调接口
     */
    public static IInvitationCall mInvitationCall;

    /**
     * 是否正在进入会议.
     */
    public static boolean isEntering = false;

    /**
     * Set by each joinConference and cleared by exitConference; reJoinConference,
     * cancelEnterMeeting and the hardware queries read it, and getCurrentControl exposes it to
     * other code.
     */
    private static ConferenceControl currentControl;

    /**
     * Null until setFloatViewMoveArea accepts a rectangle; after that the same Rect object is
     * overwritten in place, so a reference obtained from getFloatViewArea reflects later accepted
     * areas.
     */
    private static Rect floatViewArea = null;

    /**
     * SDK Default config
     */
    private static TangSdkConfig defaultSdkConfig = new TangSdkConfig();
    /**
     * Only stored and handed back by getStatisCallback; nothing in this class invokes it.
     */
    private static StatisCallback statisCallback;
    //http method version
    private static HttpMethodVersion httpMethodVersion = HttpMethodVersion.RETROFIT_2_OKHTTP_3;

    /**
     * get TangSdkConfig
     */
    public static TangSdkConfig config() {
        // Returns the single shared instance, so chained setters called on it change the
        // configuration every caller sees.
        return defaultSdkConfig;
    }

    /**
     * 配置会议界面语言
     */
    public static void initLanguage(Context context, Language language) {
        // A null language throws here, before the switch is reached.
        LogUtil.i(TAG, "initLanguage: " + language.toString());
        // CHINESE has no case of its own and takes the default branch, saving zh.
        switch (language) {
            case ENGLISH:
                LanguageSettingUtil.getInstance(context).saveLanguage("en");
                break;
            case JAPANESE:
                LanguageSettingUtil.getInstance(context).saveLanguage("ja");
                break;
            default:
                LanguageSettingUtil.getInstance(context).saveLanguage("zh");
                break;
        }
        // refreshLanguage runs after the save, so it applies the code that was just stored.
        LanguageSettingUtil.getInstance(context).refreshLanguage();
    }

    /**
     * 配置环境
     */
    public static void initEnvironment(Environment env) {
        LogUtil.i(TAG, "initEnvironment: " + env.toString());
        // ONLINE stores 0 and OFFLINE stores 3 under the envs key, written through the application
        // context rather than a caller-supplied one.
        switch (env) {
            case ONLINE:
                SharedUtils.put(TangSdkApp.getAppContext(), "envs", 0);
                break;
            case OFFLINE:
                SharedUtils.put(TangSdkApp.getAppContext(), "envs", 3);
                break;
            default:
                SharedUtils.put(TangSdkApp.getAppContext(), "envs", 1);
                break;
        }
    }

    /**
     * 设置统一域名
     */
    public static void setUniformDomain(String[] urls) {
        TangSdkApp.setUniformDomain(urls);
    }

    /**
     * 加入会议.
     */
    public static void joinConference(final Context context, ConferenceReq req, final TangCallback<String> callback) {
        LogUtil.i(TAG, "joinConference: conferenceReq:" + req.toString());

        // The check and the set happen in one block locked on the application context, the same
        // monitor isEntering takes, so two concurrent joins cannot both pass; calling isEntering
        // inside is allowed because Java monitors are reentrant.
        synchronized (TangSdkApp.getAppContext()) {
            // When a join is already under way, the caller receives a failed response with code
            // 17001 and the localized entering message, and the stored control is neither created
            // nor replaced.
            if (isEntering()) {
                BaseResp<String> baseResp = new BaseResp<>();
                baseResp.setReturn(false, 17001,
                        TangSdkApp.getAppContext().getString(R.string.gnet_enter_entering_meeting));
                callback.onCallback(baseResp);
                LogUtil.i(TAG, "joinConference mCallback code:" + baseResp.getErrorCode());
                return;
            }
            setEntering(true);
        }

        // The wrapper turns MeetingCallBackData into a String response: it forwards when the data
        // is null or flagged as a notification, passing the payload through toString, and
        // otherwise only logs, so inner progress events never reach the caller.
        currentControl = new ConferenceControl<>(context, new TangCallback<MeetingCallBackData>() {
            @Override
            public void onCallback(BaseResp<MeetingCallBackData> resp) {
                MeetingCallBackData data = resp.getData();
                if ((data != null && data.getIsNotify()) || data == null) {
                    BaseResp<String> baseResp = new BaseResp<>();
                    if (data != null) {
                        baseResp.setReturn(resp.getResult(), resp.getErrorCode(), resp.getErrorMessage(), data.getData().toString());
                    } else {
                        baseResp.setReturn(resp.getResult(), resp.getErrorCode(), resp.getErrorMessage());
                    }
                    callback.onCallback(baseResp);
                    LogUtil.i(TAG, "joinConference mCallback code:" + baseResp.getErrorCode());
                } else {
                    LogUtil.i(TAG, "joinConference mCallback not call,just inner callback");
                }
            }
        });
        // The control is stored before joinMeeting runs, so cancelEnterMeeting and
        // reJoinConference can reach it while this join is still in progress.
        currentControl.joinMeeting(req, true);

        // The handler is chosen after joinMeeting is called. A handler supplied on the request
        // takes precedence; otherwise GNET_ADDRESS_BOOK selects GnetInvitationCallImpl, and NONE
        // or CALL fall through to SdkInvitationCallImpl.
        if (req.getmInvitationCall() != null) {
            mInvitationCall = req.getmInvitationCall();
        } else if (req.getInvitationType() == InvitationType.GNET_ADDRESS_BOOK) {
            mInvitationCall = new GnetInvitationCallImpl();
        } else {
            mInvitationCall = new SdkInvitationCallImpl();
        }
    }

    /**
     * 重新加入会议
     */
    public static void reJoinConference() {
        LogUtil.i(TAG, "reJoinConference");
        synchronized (TangSdkApp.getAppContext()) {
            // This has the same 17001 guard as joinConference, but the rejection goes through the
            // stored control's callback, when a control exists.
            if (isEntering()) {
                BaseResp<String> baseResp = new BaseResp<>();
                baseResp.setReturn(false, 17001,
                        TangSdkApp.getAppContext().getString(R.string.gnet_enter_entering_meeting));
                if (currentControl != null) {
                    currentControl.getCallback().onCallback(baseResp);
                }
                LogUtil.i(TAG, "joinConference mCallback code:" + baseResp.getErrorCode());
                return;
            }
            if (currentControl == null) {
                return;
            }
            setEntering(true);
        }
        // The request from the previous join is reused. The false flag distinguishes this rejoin
        // from a first join. If no control exists, the entering flag is left unset.
        if (currentControl != null) {
            currentControl.joinMeeting(currentControl.getConferenceReq(), false);
        }
    }

    /**
     * 上传客户端日志到服务器
     */
    public static void uploadLogs(LogSubmitReq req, String desc, final TangCallback<String> callback) {
        LogUtil.i(TAG, "uploadLogs");
        // A new LogSubmitControlV2 is built for each call and receives the caller's callback
        // directly, so the upload result is delivered by that control.
        LogSubmitControlV2<String> control = new LogSubmitControlV2<>(callback);
        control.logSubmit(req, desc);
    }

    /**
     * 退出会议.
     */
    public static void exitConference() {
        LogUtil.i(TAG, "exitConference");
        // leaveConf runs before the control is dropped; the entering flag is not changed here.
        MainBusiness.getInstance().leaveConf();
        // With the control cleared, reJoinConference returns without joining, isJoinHardware
        // returns false and getCurrentSerailNumber returns an empty string.
        currentControl = null;
    }

    /**
     * 取消加入会议.
     */
    public static void cancelEnterMeeting() {
        LogUtil.i(TAG, "cancelEnterMeeting");
        // The flag is cleared first and without the lock, so a new join is accepted afterwards
        // even when there is no control to cancel.
        setEntering(false);
        if (currentControl != null) {
            currentControl.cancelEnterMeeting();
        }
    }

    /**
     * 注册会议状态监听器.
     */
    public static void setMeetingStatusListener(TangCallback<MeetingStatus> callback) {
        LogUtil.i(TAG, "setMeetingStatusListener");
        // A null callback is ignored, which leaves any listener registered earlier in place.
        if (callback != null) {
            MeetingPresenter.mMeetingStatusCallBack = callback;
        }
    }

    /**
     * 注册问卷调查状态监听器
     */
    public static void setSurveyStateListener(TangCallback<SurveyState> callback) {
        // This setter has no null check, so passing null clears the survey listener.
        MeetingActivity.mSurveyStateCallback = callback;
    }

    /**
     * 设置会议是否显示最小化功能按钮
     */
    public static void showMinimzeFucBtn(MeetingMinimze minimze) {
        LogUtil.i(TAG, "showMinimzeFucBtn minimze:" + minimze);
        // Only YES shows the button; NO takes the default branch and sets the flag to false.
        switch (minimze) {
            case YES:
                SDKConfig.SHOW_MINIMZE = true;
                break;
            default:
                SDKConfig.SHOW_MINIMZE = false;
                break;
        }
    }

    /**
     * 设置会议最小化状态监听器
     */
    public static void setMinimzeStatusLIstener(TangCallback<MeetingMinimzeStatus> callback) {
        LogUtil.i(TAG, "setMinimzeStatusLIstener");
        // As with the status listener, a null callback keeps the previous one.
        if (callback != null) {
            MeetingActivity.mMinimzeStatusCallBack = callback;
        }
    }

    /**
     * 设置日志路径
     */
    public static void setLogPath(Context context, String path) {
        TangSdkApp.setLogPath(context, path);
    }

    /**
     * Check is a conference has been created.
     *
     * @return false - no conference.
     */
    public static boolean isConferenceCreated() {

        long value = 0;
        // The native service writes the number of running conferences into this variant.
        CGNetTangVariant varRetValue = new CGNetTangVariant();
        GNetTangSDKWrapper.getGNetTangService().getGNetTangConfig(
                gnettangsdkConstants.GNNETTANGCONFIG_GETRUNNINGCONFERENCESUM, varRetValue);
        // The count is read only when the variant reports an unsigned int type; any other type
        // leaves value at 0, so the method returns false. For example, a variant holding uint 2
        // gives true.
        if (TANG_VARENUM.swigToEnum(varRetValue.getVt()) == TANG_VARENUM.TANG_VT_UINT) {
            value = varRetValue.getUintVal();
        }

        return value > 0 ? true : false;
    }

    /**
     * 获取Gnettang版本号
     *
     * @return 当前Gnettang版本号
     */
    public static String getGnetTangVersion() {
        return GNetTangSDKWrapper.getGNetTangService().getGNetTangVersion();
    }

    /**
     * 获取会议SDK版本号
     *
     * @return 当前SDK版本号
     */
    public static String getSdkVersion() {
        return SDKConfig.SDK_VERSION;
    }

    /**
     * No lock is taken here. The join paths call this inside their locked block, while
     * cancelEnterMeeting calls it without one.
     */
    public static void setEntering(boolean status) {
        LogUtil.i(TAG, "joinConference set locked tag entering: " + status);
        isEntering = status;
    }

    /**
     * Reads under the application-context monitor, which is the lock the join paths hold while
     * they check and set the flag.
     */
    public static boolean isEntering() {
        synchronized (TangSdkApp.getAppContext()) {
            return isEntering;
        }
    }

    /**
     * 最小化会议窗口
     */
    public static void minimize(Context context) {
        LogUtil.i(TAG, "minimize " + context);
        // When MainBusiness holds no presenter, the call does nothing.
        MeetingPresenter presenter = MainBusiness.getInstance().getMeetingPresenter();
        if (presenter != null) {
            presenter.minimize(context);
        }
    }

    /**
     * 最大化会议窗口
     */
    public static void maximize(Context context) {
        LogUtil.i(TAG, "maximize " + context);
        // The meeting page is brought forward first, then dismissWindow is called with 1 to remove
        // the float window.
        ActivityUtils.gotoMeetingPage(context);
        FloatWindowManager.getInstance().dismissWindow(1);
    }

    /**
     * 自定义最小化浮窗移动范围.
     */
    public static boolean setFloatViewMoveArea(Rect rect) {
        LogUtil.i(TAG, "setFloatViewMoveArea:" + rect);

        // A null rectangle is rejected before any screen measurement is done.
        if (rect == null) return false;

        boolean valid = checkArea(rect);
        if (valid) {
            // The Rect is created once and then copied field by field, so the caller's object is
            // never kept and later changes to it do not affect the stored area.
            if (floatViewArea == null) floatViewArea = new Rect();
            floatViewArea.left = rect.left;
            floatViewArea.right = rect.right;
            floatViewArea.top = rect.top;
            floatViewArea.bottom = rect.bottom;

        } else {
            LogUtil.i(TAG, "rect invalid: " + rect.toShortString());
        }

        return valid;
    }

    /**
     * The rectangle must lie within the default display's size and be wider and taller than the 60
     * dp float view. For example, on a 1080x1920 screen where 60 dp is 180 px, left 0 with right
     * 200 passes because 0 < 20, while right 180 fails because 0 >= 0.
     */
    private static boolean checkArea(Rect rect) {
        int screenWidth, screenHeight;
        Point point = new Point();
        WindowManager windowManager = (WindowManager) TangSdkApp
                .getAppContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;

        //float view's width and height  60 dp
        int floatViewSize = CommonUtil.getPixelFromDp(TangSdkApp.getAppContext(), 60);

        if (rect.left < 0 || rect.top < 0
                || rect.left < 0 || rect.top < 0
                || rect.right > screenWidth || rect.bottom > screenHeight) {
            Log.e(TAG, "rect must in screen");
            return false;
        }
        if (rect.left >= (rect.right - floatViewSize)) {
            Log.e(TAG, "left must be less than right at least " + floatViewSize);
            return false;
        }
        if (rect.top >= (rect.bottom - floatViewSize)) {
            Log.e(TAG, "top must be less than bottom at least " + floatViewSize);
            return false;
        }
        return true;
    }

    /**
     * Returns the stored object itself, or null if no area has ever been accepted.
     */
    public static Rect getFloatViewArea() {
        return floatViewArea;
    }

    public static ConferenceControl getCurrentControl() {
        return currentControl;
    }

    /**
     * 是否加入硬件会议
     *
     * @return true - 是, false - 否
     */
    public static boolean isJoinHardware() {
        // True only when a control exists, it holds a request, and that request's extra has join
        // type 1; every other case returns false.
        if (currentControl != null && currentControl.getConferenceReq() != null) {
            JoinConfExtra extra = currentControl.getConferenceReq().getJoinConfExtra();
            if (extra != null && extra.getJoinType() == 1) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 获取硬件SN
     */
    public static String getCurrentSerailNumber() {
        // Returns the empty string in exactly the cases where isJoinHardware returns false;
        // otherwise it returns the serial number from the request's extra.
        String serailNumber = "";
        if (currentControl == null || currentControl.getConferenceReq() == null) {
            return serailNumber;
        }
        JoinConfExtra extra = currentControl.getConferenceReq().getJoinConfExtra();
        if (extra != null && extra.getJoinType() == 1) {
            serailNumber = extra.getSerialNumber();
        }
        return serailNumber;
    }

    /**
     * change skin, using skin sdk.
     */
    private static void changeSkin(Context context, QsSkin skin, SkinLoaderListener callback) {
        // Hands the skin's name and the listener to the skin manager's loader.
        SkinManager.getInstance().loadSkin(skin.getSkinName(), callback);
    }

    /**
     * set skin resources by skin loader.
     *
     * @param skinFilePath absolute path of skin dir, note dir name.
     * @param callback     listener of skin loader.
     */
    public static void setSkin(String skinFilePath, SkinLoaderListener callback) {
        // A null or empty path returns early, so the callback is never invoked.
        if (TextUtils.isEmpty(skinFilePath)) {
            return;
        }
        SkinManager.getInstance().loadSkin(skinFilePath, callback);
    }

    /**
     * 重置所有皮肤为默认资源
     */
    public static void resetDefaultSkin() {
        SkinManager.getInstance().restoreDefaultTheme();
    }

    /**
     * 设置在会议界面可以使用反馈功能
     */
    public static void setFeedbackEnabled(boolean feedbackEnabled) {
        TangSdkApp.getQsConfig().setFeedbackEnabled(feedbackEnabled);
    }

    /**
     * 创建新的log
     */
    public static void createNewLogFile() {
        MainBusiness.getInstance().createNewLogFile();
    }

    /**
     * 开始录制
     */
    public static int startCaptureAudioData() throws TangNotInConfException {
        // These audio calls go straight to MainBusiness and pass its int result back unchanged;
        // each declares TangNotInConfException, which callers must handle.
        return MainBusiness.getInstance().startCaptureAudioData();
    }

    /**
     * 停止录制
     */
    public static int stopCaptureAudioData() throws TangNotInConfException {
        return MainBusiness.getInstance().stopCaptureAudioData();
    }

    /**
     * 获取录制音频数据
     */
    public static int getRecordAudioData(short[] audioSnd) throws TangNotInConfException {
        // The caller owns the buffer and passes it through to MainBusiness unchanged.
        return MainBusiness.getInstance().getRecordAudioData(audioSnd);
    }

    /**
     * 获取播放音频数据
     */
    public static int getPlaybackAudioData(short[] audioSnd) throws TangNotInConfException {
        return MainBusiness.getInstance().getPlaybackAudioData(audioSnd);
    }

    /**
     * 获取采样频率
     */
    public static int getAudioSamplingFreq() throws TangNotInConfException {
        return MainBusiness.getInstance().getAudioSamplingFreq();
    }

    /**
     * 注册是否正在讲话监听器
     */
    public static void setAudioWhoisActive(TangCallback<String> callback) {
        LogUtil.i(TAG, "setAudioWhoisActive");
        // A null callback is ignored, so the earlier speaking listener stays registered.
        if (callback != null) {
            MeetingPresenter.mAudioWhoisActiveCallBack = callback;
        }
    }

    /**
     * http method version.
     */
    public static void setHttpMethodVersion(HttpMethodVersion methodVersion) {
        // Stored without a null check; until this is called, the value is RETROFIT_2_OKHTTP_3.
        httpMethodVersion = methodVersion;
    }

    public static HttpMethodVersion getHttpMethodVersion() {
        return httpMethodVersion;
    }

    public static void setStatisCallback(StatisCallback callback) {
        statisCallback = callback;
    }

    public static StatisCallback getStatisCallback() {
        return statisCallback;
    }

    /**
     * SDK 环境.
     */
    public enum Environment {
        /**
         * BETA has no case of its own in initEnvironment and falls to the default branch, which
         * stores 1.
         */
        ONLINE, BETA, OFFLINE
    }

    /**
     * UI 语言.
     */
    public enum Language {
        /**
         * In initLanguage these map to zh, en and ja, with zh coming from the default branch.
         */
        CHINESE, ENGLISH, JAPANESE
    }

    /**
     * Each constant carries the int code that getStatus returns, from 0 to 6 in declaration order.
     */
    public enum MeetingStatus {
        END(0),                 //会议结束
        LEAVE(1),               //网络重试超时退出
        OFFLINE(2),             //被踢下线
        HOST_END_MEETING(3),    //Host结束会议
        RE_ONLINE(4),           //根据超时时间重连一次
        RE_JOIN(5),            //根据超时时间重试入会,并返回重试次数
        RE_JOIN_CANCEL(6);     //点击取消重连

        private int status;

        MeetingStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * Codes run from 0 to 2 in declaration order and are read through getStatus.
     */
    public enum MeetingMinimzeStatus {
        NORMAL(0),    //会议窗口处于正常状态
        MIN(1),       //会议窗口处于最小化状态
        BEFORE(2);    //会议窗口即将最小化

        private int status;

        MeetingMinimzeStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * In showMinimzeFucBtn, YES sets SDKConfig.SHOW_MINIMZE to true, and any other value sets it
     * to false.
     */
    public enum MeetingMinimze {
        YES,    // 显示
        NO      // 不显示
    }

    /**
     * 邀请类型
     */
    public enum InvitationType {
        /**
         * getStatus returns the type code, 0 to 2, but joinConference compares the constant itself
         * rather than its code.
         */
        NONE(0),                  // 不具备邀请能力
        GNET_ADDRESS_BOOK(1),     // 使用Gnet携带的通讯录进行邀请
        CALL(2); //                具备邀请能力，并且回调返回邀请号码以及昵称

        private int type;

        InvitationType(int type) {
            this.type = type;
        }

        public int getStatus() {
            return type;
        }
    }
}
