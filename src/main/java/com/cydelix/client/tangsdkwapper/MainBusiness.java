/*
 * Acts as one shared entry point between the app's meeting screens and the Tang conference SDK. A
 * lazily created singleton owns one Conference, a cache, and four broadcast managers for media,
 * audio, conference and user listeners. init must run first, because nearly every method
 * dereferences the Conference it creates. enterConf then joins using the join key held by
 * ConferenceContext. Control methods look up the current audio, video, desktop, chat or document
 * session on each call and return a negative code when that session is absent. SDK user and
 * property changes are converted into CbTangUser or CbConfProperty objects and broadcast by
 * callback name, posted to the manager's handler when not already on the main thread.
 */
package com.cydelix.client.tangsdkwapper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.projection.MediaProjectionManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbConfProperty;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.bean.WaterMarkParam;
import com.cydelix.client.callbackBean.CbCustomizedData;
import com.cydelix.net.broadcast.BroadcastManager;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.meeting.MeetingPresenter;
import com.cydelix.tangmeeting.meeting.list.UserListPresenter;
import com.cydelix.tangmeeting.state.ConferenceContext;
import com.cydelix.tangmeeting.util.StatUtil;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.CameraInfo;
import com.tang.gnettangsdk.GNetTangSDKWrapper;
import com.tang.gnettangsdk.IGNetTangDocShareSession;
import com.tang.gnettangsdk.IGNetTangUser;
import com.tang.gnettangsdk.IGNetTangVideoInstance;
import com.tang.gnettangsdk.IGNetTangWhiteboardSession;
import com.tang.gnettangsdk.PhoneCallNum;
import com.tang.gnettangsdk.TangGLSurfaceView;
import com.tang.gnettangsdk.intArray;
import com.tang.gnettangsdk.phoneCallNumArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no public constructor, so callers reach it only through getInstance. The two presenters are
 * plain holders: this class stores them through its setters but never reads them itself.
 */
public class MainBusiness {
    public static final String tag = "MainBusiness";
    /**
     * The single shared object; it is created on the first getInstance call and nothing in this
     * class sets it back to null.
     */
    private static MainBusiness instance = null;
    /**
     * Set by init and null until then. Only setCustomizeData, the customized-role methods,
     * getCustomizedData, getMeetingModel, getMeetingGroup, getVideoSession and
     * setConferenceContinued guard against null; every other method needs init to have run.
     */
    private Conference mConference = null;
    /**
     * Bound to the Conference in init and cleared after each successful join. It holds the
     * conference property object that getConfProperty builds lazily.
     */
    private MainBusinessCache m_cache;
    private MeetingPresenter meetingPresenter;
    private UserListPresenter userListPresenter;

    /**
     * One manager per listener family. The add and remove methods register sinks, and the
     * broadcast methods hand a callback method name plus one argument to that family's sinks. Only
     * the conf manager is also given a pre-sink through addPreSinkConf.
     */
    private BroadcastManager<ISdkMediaListener> m_broadMgrMedia;
    private BroadcastManager<ISdkAudioListener> m_broadMgrAudio;
    private BroadcastManager<ISdkConfListener> m_broadMgrConf;
    private BroadcastManager<ISdkUserListener> m_broadMgrUser;

    /**
     * Private, so getInstance is the only way to obtain the object. It creates the cache and the
     * managers but no Conference; that waits for init.
     */
    private MainBusiness() {
        mConference = null;

        m_cache = new MainBusinessCache();

        m_broadMgrMedia = new BroadcastManager<ISdkMediaListener>();
        m_broadMgrAudio = new BroadcastManager<ISdkAudioListener>();
        m_broadMgrConf = new BroadcastManager<ISdkConfListener>();
        m_broadMgrUser = new BroadcastManager<ISdkUserListener>();
    }

    public MeetingPresenter getMeetingPresenter() {
        return meetingPresenter;
    }

    public void setMeetingPresenter(MeetingPresenter meetingPresenter) {
        this.meetingPresenter = meetingPresenter;
    }

    public UserListPresenter getUserListPresenter() {
        return userListPresenter;
    }

    public void setUserListPresenter(UserListPresenter userListPresenter) {
        this.userListPresenter = userListPresenter;
    }

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * check inside the lock stops two threads that both saw null from each building an instance.
     */
    public static MainBusiness getInstance() {
        if (instance == null) {
            synchronized (MainBusiness.class) {
                if (instance == null) {
                    instance = new MainBusiness();
                }
            }
        }
        return instance;
    }

    public void addSinkMedia(ISdkMediaListener sink) {
        m_broadMgrMedia.addSink(sink);
    }

    public void addSinkAudio(ISdkAudioListener sink) {
        m_broadMgrAudio.addSink(sink);
    }

    public void addSinkConf(ISdkConfListener sink) {
        m_broadMgrConf.addSink(sink);
    }

    public void addSinkUser(ISdkUserListener sink) {
        m_broadMgrUser.addSink(sink);
    }

    /**
     * Registers a conf listener through the manager's separate pre-sink path. removePreSinkConf
     * takes no argument, so that removal is not tied to a specific listener.
     */
    public void addPreSinkConf(ISdkConfListener sink) {
        m_broadMgrConf.addPreSink(sink);
    }

    public void removeSinkMedia(ISdkMediaListener sink) {
        m_broadMgrMedia.removeSink(sink);
    }

    public void removeSinkAudio(ISdkAudioListener sink) {
        m_broadMgrAudio.removeSink(sink);
    }

    public void removeSinkConf(ISdkConfListener sink) {
        m_broadMgrConf.removeSink(sink);
    }

    public void removeSinkUser(ISdkUserListener sink) {
        m_broadMgrUser.removeSink(sink);
    }

    public void removePreSinkConf() {
        m_broadMgrConf.removePreSink();
    }

    /**
     * These three pass param through unchanged. The user-related broadcasts below first convert
     * the SDK user into a CbTangUser.
     */
    public void broadcastMedia(String methodName, Object param) {
        m_broadMgrMedia.broadcast(methodName, param);
    }

    public void broadcastAudio(String methodName, Object param) {
        m_broadMgrAudio.broadcast(methodName, param);
    }

    public void broadcastConf(String methodName, Object param) {
        m_broadMgrConf.broadcast(methodName, param);
    }

    /**
     * The key is narrowed to int by a cast, so a key above Integer.MAX_VALUE wraps; for example
     * 4294967297L arrives in CbCustomizedData as 1.
     */
    public void broadcastCustomizedData(long key, String data) {
        m_broadMgrConf.broadcast("onCbCustomizedDataReceived", new CbCustomizedData((int) key, data));
    }

    public void broadcastCustomizedMessage(String msg) {
        m_broadMgrConf.broadcast("onCbCustomizedMessageReceived", msg);
    }

    /**
     * Grants role 2 to the local user only when that user is master, no user currently has the
     * main-speaker flag, and the local user lacks it too. addUserRole refuses role 2 with -1 when
     * the speaker feature is disabled in config, and that result is ignored here.
     * getConfMainSpeaker scans the whole user list to decide.
     */
    public void initMainSpeaker() {
        CbTangUser loginUser = getconfMyUser();
        if (loginUser.isRoleMaster() && getConfMainSpeaker() == null && !loginUser.isRoleMainSpeaker()) {
            addUserRole(loginUser.getUserId(), 2);
        }
    }

    /**
     * Returns early on a null method name or user. makeUser is called with index -1, and a null
     * conversion is dropped rather than broadcast. Off the main thread the conversion itself runs
     * inside the posted Runnable, so the SDK user is read when the handler runs, not at call time.
     */
    public void broadcastUpdateUser(final String methodName, final IGNetTangUser user) {
        if (methodName == null || user == null) {
            return;
        }

        if (m_broadMgrUser.isInMainThread()) {
            CbTangUser clUserInfo = CbTangUser.makeUser(user, -1);
            if (clUserInfo != null) {
                m_broadMgrUser.broadcast(methodName, clUserInfo);
            }
        } else {
            m_broadMgrUser.getHandler().post(new Runnable() {
                public void run() {
                    CbTangUser clUserInfo = CbTangUser.makeUser(user, -1);
                    if (clUserInfo != null) {
                        m_broadMgrUser.broadcast(methodName, clUserInfo);
                    }
                }
            });
        }
    }

    /**
     * Applies the change to the cached CbConfProperty and broadcasts that cached object itself
     * under onCbConfPropertyChanged. When called from another thread, the update and the broadcast
     * are posted together as one Runnable, so listeners never see the object between the two
     * steps.
     */
    public void cacheAndBroadcastConfPropChanged(final CGNetTangVariant oldPropValue,
                                                 final CGNetTangVariant newPropValue,
                                                 final CbConfProperty.ConfPropertyChangeType chgType) {
        if (m_broadMgrConf.isInMainThread()) {
            CbConfProperty prop = getConfProperty();
            prop.updateByPropChanged(oldPropValue, newPropValue, chgType);
            m_broadMgrConf.broadcast("onCbConfPropertyChanged", prop);
        } else {
            m_broadMgrConf.getHandler().post(new Runnable() {
                public void run() {
                    CbConfProperty prop = getConfProperty();
                    prop.updateByPropChanged(oldPropValue, newPropValue, chgType);
                    m_broadMgrConf.broadcast("onCbConfPropertyChanged", prop);
                }
            });
        }
    }

    /**
     * On first use, builds the property object from the live conference with change type none.
     * Afterwards it returns the cached object for as long as m_confProperty stays non-null. It
     * reads mConference, so init must have run.
     */
    public CbConfProperty getConfProperty() {
        if (null == m_cache.m_confProperty) {
            m_cache.m_confProperty =
                    CbConfProperty.init(mConference.getConf(), CbConfProperty.ConfPropertyChangeType.none);
        }

        return m_cache.m_confProperty;
    }

    /**
     * Tags the converted user with the property that changed before broadcasting, so listeners can
     * tell which field moved. The conversion uses index -1, and off the main thread both steps run
     * inside the posted Runnable.
     */
    public void cacheAndBroadcastUpdateUser(final String methodName, final IGNetTangUser user,
                                            final CbTangUser.PropertyChangeType propName) {
        if (m_broadMgrUser.isInMainThread()) {
            CbTangUser cuser = CbTangUser.makeUser(user, -1);
            cuser.setPropertyChangeType(propName);
            m_broadMgrUser.broadcast(methodName, cuser);
        } else {
            m_broadMgrUser.getHandler().post(new Runnable() {
                public void run() {
                    CbTangUser cuser = CbTangUser.makeUser(user, -1);
                    cuser.setPropertyChangeType(propName);
                    m_broadMgrUser.broadcast(methodName, cuser);
                }
            });
        }
    }

    /**
     * Does nothing for a null user. Otherwise it broadcasts the converted user, converting inside
     * the posted Runnable when off the main thread, so the SDK user object must still be readable
     * when the handler runs.
     */
    public void cacheAndBroadcastRemoveUser(final String methodName, final IGNetTangUser user) {
        if (null != user) {
            user.getUserID();
            if (m_broadMgrUser.isInMainThread()) {
                m_broadMgrUser.broadcast(methodName, CbTangUser.makeUser(user, -1));
            } else {
                m_broadMgrUser.getHandler().post(new Runnable() {
                    public void run() {
                        m_broadMgrUser.broadcast(methodName, CbTangUser.makeUser(user, -1));
                    }
                });
            }
        }
    }

    /**
     * Sets up the SDK side through the static Conference.init with the log path. Only then does it
     * create the Conference, start a fresh log file and bind the cache to the new Conference; the
     * cache needs that object to exist.
     */
    public void init(Context context, String strLogPath) {
        LogUtil.i("TAG","LogPath-->"+strLogPath);
        
        Conference.init(context, strLogPath);

        mConference = new Conference();
        mConference.createNewLogFile();
        m_cache.init(mConference);
    }

    /**
     * Returns 0 on success, -20 when ConferenceContext holds no join data, and -30 when
     * joinConferenceWithJoinKey reports failure. Before joining it reads the SDK's app log path
     * setting and rewrites it only when it differs from TangSdkApp.getLogPath(). The cache is
     * cleared only after a successful join and is left untouched on failure.
     */
    public int enterConf() {
        int retCode = 0;

        if (null == ConferenceContext.getInstance().getConfCallStringData()) {
            retCode = -20;
        } else {
            CGNetTangVariant tangVariant = new CGNetTangVariant();
            GNetTangSDKWrapper.getGNetTangService().getGNetTangConfig("GNetTangConfig_SetAppLogPath", tangVariant);
            LogUtil.i("Conference","--> path:"+tangVariant.getPUtf8Val());
            String logPath = TangSdkApp.getLogPath();
            // TextUtils.equals also treats two nulls as equal, so when both paths are null no
            // reset is made.
            if (!TextUtils.equals(tangVariant.getPUtf8Val(),logPath)) {
                LogUtil.i("Conference", "reset log path : "+ logPath);
                GNetTangSDKWrapper.getGNetTangService().setGNetTangConfig(
                        "GNetTangConfig_SetAppLogPath", new CGNetTangVariant(logPath));
            }

            // The join key is read a second time here rather than reused from the null check
            // above.
            if (!mConference.joinConferenceWithJoinKey(
                    ConferenceContext.getInstance().getConfCallStringData())) {
                retCode = -30;
            }

            if (0 == retCode) {
                m_cache.clear();
            }
        }

        return retCode;
    }

    public int endConf() {
        return mConference.endConf();
    }

    /**
     * If the local user is connected by phone, that phone leg is hung up before leaving. The
     * hang-up result is ignored, and leaveConf runs either way.
     */
    public int leaveConf() {
        CbTangUser mySelf = getconfMyUser();
        if (mySelf != null && mySelf.isAudioPstn()) {
            pstnHangUp(mySelf.getUserId());
            LogUtil.i("tangphone","user left conf, hang up");
        }
        return mConference.leaveConf();
    }

    public int reconnectConf() {
        return mConference.reconnectConf();
    }

    /**
     * Conference validity is the in-conference test used by the audio capture methods near the end
     * of this class.
     */
    public boolean isInConf() {
        return mConference.isValid();
    }

    public boolean isDisconnect() { return mConference.isDisconnected(); }

    public int kickOutUser(long userid) {
        int ret = mConference.getConf().kickOutUserByID(userid);
        return ret;
    }

    /**
     * Role 2 is refused with -1 when the app config disables the speaker feature. Any other role,
     * and role 2 when the feature is enabled, goes to the SDK, whose return code passes through
     * unchanged.
     */
    public int addUserRole(long userid, long roleid) {
        if ((roleid == 2) && !TangSdkApp.getQsConfig().speakerEnabled()) {
            return -1;
        }

        return mConference.getConf().addRole(userid, roleid);
    }

    /**
     * Applies the same role-2 gate as addUserRole before moving a role from the source user to the
     * destination user.
     */
    public int switchUserRole(long lSrcUserID, long lDstUserID, long lRoleID) {
        if ((lRoleID == 2) && !TangSdkApp.getQsConfig().speakerEnabled()) {
            return -1;
        }

        return mConference.getConf().switchUserRole(lSrcUserID, lDstUserID, lRoleID);
    }

    /**
     * Wraps the single id in a one-element SDK intArray, because the audio session takes an array
     * and a count. The SDK's own result is discarded: 0 is returned whenever an audio session
     * exists, and -10 when none does.
     */
    public int muteUser(long userId) {
        int i;
        LogUtil.i("tangphone","---> sdk mute user:" + userId);
        AudioSession as = mConference.getAudioSession();
        if (as == null) {
            i = -10;
        }else {
            intArray userIDArray = new intArray(1);
            userIDArray.setitem(0, userId);
            as.muteUser(userIDArray, 1);
            i=0;
        }
        return i;
    }

    /**
     * Unlike muteUser, this returns the audio session's own result; -10 still means there is no
     * audio session.
     */
    public int muteAllUser() {
        AudioSession clAudioSession = mConference.getAudioSession();
        if (clAudioSession != null) {
            return clAudioSession.muteAll();
        } else {
            return  -10;
        }
    }

    /**
     * Mirrors muteUser: a one-element id array, 0 whenever a session exists, and -10 otherwise.
     */
    public int unMuteUser(long userId) {
        int i;
        LogUtil.i("tangphone","---> sdk unmute user:" + userId);

        AudioSession as = mConference.getAudioSession();
        if (as == null) {
            i = -10;
        }else {
            intArray userIDArray = new intArray(1);
            userIDArray.setitem(0, userId);
            as.unMuteUser(userIDArray, 1);
            i=0;
        }
        return i;
    }

    public int unMuteAllUser() {
        AudioSession clAudioSession = mConference.getAudioSession();
        if (clAudioSession != null) {
            return clAudioSession.unMuteAll();
        } else {
            return  -10;
        }
    }

    /**
     * Audio getters return -10 in place of a reading when no audio session exists.
     */
    public int getInputVolume() {
        AudioSession clAudioSession = mConference.getAudioSession();
        if (clAudioSession != null) {
            return clAudioSession.getInputVolume();
        } else {
            return  -10;
        }
    }

    public int getOutputVolume() {
        AudioSession clAudioSession = mConference.getAudioSession();
        if (clAudioSession != null) {
            return clAudioSession.getOutputVolume();
        } else {
            return  -10;
        }
    }

    /**
     * Returns null when the conference has no user with that id. Conversion passes index 0,
     * whereas the name lookup and role scans pass -1.
     */
    public CbTangUser getUserByID(long userID) {
        IGNetTangUser tangUser = mConference.getUserByID(userID);
        if (tangUser != null) {
            return CbTangUser.makeUser(tangUser, 0);
        } else {
            return null;
        }
    }

    public CbTangUser getUserByName(String userName) {
        IGNetTangUser tUser = mConference.getUserByName(userName);
        if (tUser == null) {
            return  null;
        } else {
            return CbTangUser.makeUser(tUser, -1);
        }
    }

    /**
     * Returns 0 once the start call is made, without any status from the session; -10 means there
     * is no audio session.
     */
    public int startVoip() {
        int i ;
        AudioSession as = mConference.getAudioSession();
        if (as == null) {
            i = -10;
        }else {
            as.startVoip();
            i = 0;
        }
        return i;
    }

    /**
     * After stopping VoIP, removes the local user's id from the speaking users the Conference
     * tracks. If the local user is unknown, getconfMyUserId yields 0 and id 0 is removed. Without
     * an audio session nothing happens.
     */
    public void stopVoip() {
        AudioSession as = mConference.getAudioSession();
        if (as != null) {
            as.stopVoip();
            LogUtil.d("MainBusiness", "stopVoip() userId=" + getconfMyUserId());
            mConference.removeSpeakingUser(getconfMyUserId());
        }
    }

    public int enableLoudSpeaker() {
        int i;
        AudioSession as = mConference.getAudioSession();
        if (as == null) {
            i = -10;
        }else {
            as.enableLoudSpeaker();
            i = 0;
        }
        return i;
    }

    public int disableLoudSpeaker() {
        int i ;
        AudioSession as = mConference.getAudioSession();
        if (as == null) {
            i = -10;
        }else {
            as.disableLoudSpeaker();
            i = 0;
        }
        return i;
    }

    /**
     * Reports false when there is no audio session.
     */
    public boolean isLoudSpeakerOn() {
        return mConference.getAudioSession() != null ?
                mConference.getAudioSession().isLoudSpeakerOn() : false;
    }

    /**
     * Logs which branch was taken; with no audio session recording counts as off.
     */
    public boolean isAudioRecordOn() {
        boolean phoneConfRecording;
        if (mConference.getAudioSession() != null) {
            phoneConfRecording = mConference.getAudioSession().isAudioRecordOn();
            LogUtil.i(tag, "phoneConfRecording:" + phoneConfRecording);
        } else {
            phoneConfRecording = false;
            LogUtil.i(tag, "phoneConfRecording,  session is null");
        }
        return phoneConfRecording;
    }

    /**
     * Builds a one-entry phone list tied to userID. According to the field note, 0 is used for a
     * number not bound to any user. The array is built before the session check, and on success 0
     * is returned rather than the SDK's result.
     */
    public int pstnCall(long userID, String strPhoneNumber) {
        int i ;
        LogUtil.i(tag, "pstnCall, number=" + strPhoneNumber);
        phoneCallNumArray arrayPhone = new phoneCallNumArray(1);
        PhoneCallNum pPhoneCallNumItem = new PhoneCallNum();
        pPhoneCallNumItem.setNUserID(userID);                              //int32_t, 未绑定用户ID填0
        pPhoneCallNumItem.setSPhoneNum(strPhoneNumber);     //电话号码内容
        arrayPhone.setitem(0, pPhoneCallNumItem);
        AudioSession as = mConference.getAudioSession();
        if (as == null) {
            i = -10;
        }else {
            as.call(arrayPhone, 1);
            i = 0;
        }


        return i;
    }

    /**
     * Dials every number in the list with user id 0, so none is bound to a user. An empty list
     * still reaches the session with count 0 when a session exists, and a null list throws at
     * size().
     */
    public int pstnCall(List<String> phoneNumbers) {
        int size = phoneNumbers.size();
        phoneCallNumArray arrayPhone = new phoneCallNumArray(phoneNumbers.size());
        for (int i=0; i<size; i++) {
            PhoneCallNum pPhoneCallNumItem = new PhoneCallNum();
            pPhoneCallNumItem.setNUserID(0L);                              //int32_t, 未绑定用户ID填0
            pPhoneCallNumItem.setSPhoneNum(phoneNumbers.get(i));     //电话号码内容
            arrayPhone.setitem(i, pPhoneCallNumItem);
        }
        AudioSession as = mConference.getAudioSession();
        int i;
        if (as == null) {
            i = -10;
        }else {
            as.call(arrayPhone, size);
            i = 0;
        }
        return i;
    }

    /**
     * Hangs up userId's phone leg and removes that user from the speaking users, the phone-audio
     * counterpart of stopVoip. leaveConf relies on this for a local user on phone audio.
     */
    public int pstnHangUp(long userId) {
        int i;
        intArray userIDArray = new intArray(1);
        userIDArray.setitem(0, userId);
        AudioSession as = mConference.getAudioSession();
        if (as == null) {
            i = -10;
        }else {
            as.hangUp(userIDArray, 1);
            LogUtil.d(tag, "pstnHangUp() userId=" + userId);
            mConference.removeSpeakingUser(userId);
            i = 0;
        }

        return i;
    }

    /**
     * Same session lookup as startVoip, but with no return code; it does nothing without an audio
     * session.
     */
    public void startVoipSilently() {
        AudioSession as = mConference.getAudioSession();
        if (as != null) {
            as.startVoipSilently();
        }
    }

    /**
     * Acts only when the video session is a QsEyeVideoSession. For any other session, or none,
     * nothing is started, but the log line is written in every case.
     */
    public void startHardware(int width, int height) {
        VideoSession vs = mConference.getVideoSession();

        if (vs != null && vs instanceof QsEyeVideoSession) {
            QsEyeVideoSession session = (QsEyeVideoSession)vs;
            session.startHardware(width, height);
        }

        LogUtil.i(tag, "start hardware");
    }

    /**
     * Reports false unless the video session is a QsEyeVideoSession that says it is running.
     */
    public boolean isHardwareRunning() {
        VideoSession vs = mConference.getVideoSession();
        boolean isRunning = false;

        if (vs != null && vs instanceof QsEyeVideoSession) {
            QsEyeVideoSession session = (QsEyeVideoSession)vs;
            isRunning = session.isRunning();
        }

        return isRunning;
    }

    /**
     * Video methods return -20 when no video session exists, distinct from the -10 of the audio
     * methods. Otherwise the session's own result passes through.
     */
    public int startVideoPreview(int nDevicIndex, Object pWindow, int scaledMode) {
        int i;
        VideoSession vs = mConference.getVideoSession();
        if (vs != null ) {
            LogUtil.i(tag, "startPreview");
            i = vs.startPreview(nDevicIndex, pWindow, scaledMode);
        }else {
            i = -20;
        }

        return i;
    }

    public int stopVideoPreview(int deviceId) {
        VideoSession vs = mConference.getVideoSession();
        int i;
        if (vs != null) {
            LogUtil.i(tag, "stopVideoPreview");
            vs.stopPreview(deviceId);
            i = 0;
        } else {
            i = -20;
        }
        return i;
    }

    /**
     * Pushes camera info for the device before starting the share. The share statistic is recorded
     * even when -20 is returned, whereas stopVideoShare records its statistic only when a session
     * exists.
     */
    public int startVideoShare(long nUserID, int nDevicIndex, long nWidth, long nHeight) {
        int ret;
        VideoSession vs = mConference.getVideoSession();
        if (vs != null ) {
            LogUtil.i(tag, "startVideoShare:" + nUserID);
            updateCameraInfo(nDevicIndex);
            ret = vs.startShare(nUserID, nDevicIndex, nWidth, nHeight);
        }else {
            ret = -20;
        }
        StatUtil.trackShareVideo();

        return ret;
    }

    public int stopVideoShare(long nUserID, int deviceId) {
        int i;
        VideoSession vs = mConference.getVideoSession();
        if (vs != null) {
            LogUtil.i(tag, "stopVideoShare:" + nUserID);
            vs.stopShare(nUserID, deviceId);
            i = 0;
            StatUtil.trackCloseVideo();
        } else {
            i = -20;
        }
        return i;
    }

    /**
     * Returns the session's result for starting to render nUserID's video into pWindow, or -20
     * with no video session.
     */
    public int startVideoView(long nUserID, Object pWindow, int scaledMode) {
        int i;
        VideoSession vs = mConference.getVideoSession();
        if (vs != null) {
            LogUtil.i(tag, "startVideoView:" + nUserID);
            i = vs.startView(nUserID, pWindow, scaledMode);
        }else {
            i = -20;
        }

        return i;
    }

    public int stopVideoView(long nUserID) {
        int i;
        VideoSession vs = mConference.getVideoSession();
        if (vs != null) {
            LogUtil.i(tag, "stopVideoView:" + nUserID);
            vs.stopView(nUserID);
            i = 0;
        } else {
            i = -20;
        }
        return i;
    }

    /**
     * Only a QsEyeVideoSession has an external share to stop; any other session, or none, is
     * ignored.
     */
    public void stopExternalShare() {
        VideoSession vs = mConference.getVideoSession();
        if (vs instanceof QsEyeVideoSession) {
            QsEyeVideoSession session = (QsEyeVideoSession)vs;
            session.stopExternShare();
        }
    }

    /**
     * Refreshes camera info for the new device before switching from preDeviceIndex, the same
     * order startVideoShare uses. It returns 0 rather than the session's result.
     */
    public int changeShareCamera(int preDeviceIndex, int nDevicIndex) {
        int i;
        VideoSession vs = mConference.getVideoSession();
        if (vs != null) {
            updateCameraInfo(nDevicIndex);
            vs.changeShareCamera(preDeviceIndex, nDevicIndex);
            i = 0;
        } else {
            i = -20;
        }

        return i;
    }

    public int requestResolution(long nUserID, long nWidth, long nHeight)
    {
        VideoSession vs = mConference.getVideoSession();
        if (vs == null) {
            return -20;
        }

        return vs.requestResolution(nUserID, nWidth, nHeight);
    }

    public void changeCameraOrientation(int orientation, int nDeviceIndex) {
        VideoSession vs = mConference.getVideoSession();
        if (vs != null) {
            vs.changeCameraOrientation(orientation, nDeviceIndex);
        }
    }

    public int setShareResolution(int nDeviceIndex, long lWidth, long lHeight)
    {
        VideoSession vs = mConference.getVideoSession();
        if (vs == null) {
            return -20;
        }

        return vs.setShareResolution(nDeviceIndex, lWidth, lHeight);
    }

    /**
     * Returns 0 without a video session; hasTooManyVideos compares this count against 3.
     */
    public long getVideoInstanceCount() {
        VideoSession vs = mConference.getVideoSession();
        if (vs == null) {
            return 0;
        }

        return vs.getVideoInstanceCount();
    }

    public long getCameraCount() {
        VideoSession vs = mConference.getVideoSession();
        if (vs == null) {
            return 0;
        }

        return vs.getCameraCount();
    }

    /**
     * Reports a single camera to the session: status 0 and the device id as a decimal string, so
     * device 1 becomes "1". The count argument 1 matches that single entry.
     */
    public void updateCameraInfo(int deviceId) {
        VideoSession vs = mConference.getVideoSession();
        if (vs != null) {
            CameraInfo cameraInfo = new CameraInfo();
            cameraInfo.setNStatus(0);
            cameraInfo.setSDeviceId(String.valueOf(deviceId));

            vs.updateCameraInfo(cameraInfo, 1);
        }
    }

    /**
     * Each user's position in the conference list is passed to makeUser as its index. The long
     * loop counter is narrowed to int for the lookup, and a count of 0 yields an empty list.
     */
    public List<CbTangUser> getConfUserList() {
        long count = mConference.getUserCount();
        List<CbTangUser> users = new ArrayList<CbTangUser>();
        for (long i = 0; i < count; i++) {
            IGNetTangUser tangUser = mConference.getUserByIndex((int) i);
            CbTangUser user = CbTangUser.makeUser(tangUser, (int) i);
            users.add(user);
        }

        return users;
    }

    /**
     * No range check is made here; the index goes straight to the Conference lookup and to
     * makeUser.
     */
    public CbTangUser getUserByIndex(int index) {
        CbTangUser user = CbTangUser.makeUser(mConference.getUserByIndex(index), index);

        return user;
    }

    /**
     * Narrows the SDK's long user count to int.
     */
    public int getConfUserSize() {
        return (int) mConference.getUserCount();
    }

    /**
     * Reports false when the local user is not known yet; isSelfRoleMainSpeaker below follows the
     * same rule.
     */
    public boolean isSelfRoleMaster() {
        CbTangUser user = getconfMyUser();
        if (user != null) {
            return user.isRoleMaster();
        } else {
            return false;
        }
    }

    public boolean isSelfRoleMainSpeaker() {
        CbTangUser clUserInfo = getconfMyUser();
        if (null != clUserInfo) {
            return clUserInfo.isRoleMainSpeaker();
        } else {
            return false;
        }
    }

    /**
     * Linear scan that returns the first user flagged as main speaker, or null. If several users
     * carry the flag, the lowest index wins; getConfHost works the same way for the master role.
     */
    public CbTangUser getConfMainSpeaker() {
        CbTangUser user;
        long  count = mConference.getUserCount();

        for (long i = 0; i < count; i++) {
            user = CbTangUser.makeUser(mConference.getUserByIndex(i), -1);
            if (user.isRoleMainSpeaker()) {
                return user;
            }
        }

        return null;
    }

    public CbTangUser getConfHost() {
        CbTangUser user;
        long count = mConference.getUserCount();

        for (long i = 0; i < count; i++) {
            user = CbTangUser.makeUser(mConference.getUserByIndex(i), -1);
            if (user.isRoleMaster()) {
                return user;
            }
        }

        return null;
    }

    public long getConfId() {
        return mConference.getConfID();
    }

    /**
     * Returns 0 while the local user is unknown. resetRenderWindow therefore treats a userId of 0
     * as local in that state.
     */
    public long getconfMyUserId() {
        long id = 0;

        IGNetTangUser usrObj = mConference.getMyself();
        if (null != usrObj) {
            id = usrObj.getUserID();
        }

        return id;
    }

    /**
     * Returns null before the local user exists; the conversion uses index 0.
     */
    public CbTangUser getconfMyUser() {
        IGNetTangUser usrObj = mConference.getMyself();
        if (null == usrObj) {
            return null;
        }

        return CbTangUser.makeUser(usrObj, 0);
    }

    /**
     * Returns -20 without a desktop session. The two overloads differ only in whether a render
     * surface is handed to the session.
     */
    public int startDesktopView(TangGLSurfaceView objViewArea) {
        int i;

        DesktopShareSession sess = mConference.getDesktopSession();
        if (null == sess) {
            i = -20;
        }
        else
        {
            i = sess.startView(objViewArea);
        }

        return i;
    }

    public int startDesktopView() {
        int i;

        DesktopShareSession sess = mConference.getDesktopSession();
        if (null == sess) {
            i = -20;
        } else {
            i = sess.startView();
        }

        return i;
    }

    public int stopDesktopView() {
        int i;

        DesktopShareSession sess = mConference.getDesktopSession();
        if (null == sess) {
            i = -20;
        } else {
            i = sess.stopView();
        }

        return i;
    }

    /**
     * Does nothing without a desktop session.
     */
    public void setAnnotationImageView(ImageView imageView) {
        if(mConference.getDesktopSession() != null) {
            mConference.getDesktopSession().setAnnotationImageView(imageView);
        }
    }
    /**
     * Needs both a desktop session and its annotation session; otherwise nothing is refreshed.
     */
    public void refreshAnnotation() {
        if(mConference.getDesktopSession() != null  && mConference.getDesktopSession().getAnnotationSession() != null) {
            mConference.getDesktopSession().getAnnotationSession().update();
        }
    }

    /**
     * Returns -20 in place of a width when there is no desktop session. The height and
     * sharer-instance getters below use the same marker.
     */
    public long getShareDesktopWidth() {
        long w;

        DesktopShareSession sess = mConference.getDesktopSession();
        if (null == sess) {
            w = -20;
        } else {
            w = sess.getShareDesktopWidth();
        }

        return w;
    }

    public long getSharerDesktopInstnceId() {
        long i = 0;

        DesktopShareSession sess = mConference.getDesktopSession();
        if (null == sess) {
            i = -20;
        } else {
            i = sess.getSharerInstnceId();
        }

        return i;
    }

    public long getShareDesktopHeight() {
        long w;

        DesktopShareSession sess = mConference.getDesktopSession();
        if (null == sess) {
            w = -20;
        } else {
            w = sess.getShareDesktopHeight();
        }

        return w;
    }

    /**
     * Forwards the scale and zoom centre to the desktop session and returns 0, or -20 with no
     * session; scroll below follows the same pattern.
     */
    public int zoomView(double scale, int nZoomCenterX, int nZoomCenterY) {
        int i;

        DesktopShareSession sess = mConference.getDesktopSession();
        if (null == sess) {
            i = -20;
        } else {
            sess.zoomView(scale, nZoomCenterX, nZoomCenterY);
            i = 0;
        }

        return i;
    }

    public int scroll(int x, int y) {
        int i;

        DesktopShareSession sess = mConference.getDesktopSession();
        if (null == sess) {
            i = -20;
        } else {
            sess.scroll(x, y);
            i = 0;
        }

        return i;
    }

    /**
     * Converts the id to its decimal string, so 42 becomes "42", and reuses the string overload.
     */
    public int sendChatMessage(long userId, String msg) {
        return sendChatMessage(Long.toString(userId), msg);
    }

    /**
     * Sends only while the conference is valid and connected. It returns -30 when either condition
     * fails, -20 when there is no chat session, and otherwise the chat session's result. The log
     * line includes the message text.
     */
    public int sendChatMessage(String userId, String msg) {
        int i;

        LogUtil.i(tag, "sendChatMessage, userId=" + userId
                + ", msg=" + msg
                + ", confValid=" + mConference.isValid()
                + ", confDisconnect=" + mConference.isDisconnected());

        if (mConference.isValid() && !mConference.isDisconnected()) {
            ChatSession cs = mConference.getChatSession();
            if (cs == null) {
                i = -20;
            } else {
                i = cs.SendMessage(userId, msg);
            }
        } else {
            i = -30;
        }

        return i;
    }

    /**
     * Locking is skipped without feedback when the conference is invalid or disconnected;
     * unLockConference applies the same condition.
     */
    public void lockConference() {
        if (mConference.isValid() && !mConference.isDisconnected()) {
            mConference.getConf().lock();
        }
    }

    public void unLockConference() {
        if (mConference.isValid() && !mConference.isDisconnected()) {
            mConference.getConf().unlock();
        }
    }

    /**
     * A nonzero session id means the session exists; the video check below works the same way.
     */
    public boolean isAudioSessionCreared() {
        return mConference.getnAudioSessionID() != 0;
    }

    public boolean isVideoSessionCreated() { return mConference.getnVideoSessionID() != 0; }

    public void initConfData() {
        m_cache.checkForSdk();
    }

    /**
     * Reads the confLocked property into a variant, and only an unsigned value of 1 counts as
     * locked.
     */
    public boolean isConfLocked() {
        CGNetTangVariant var = new CGNetTangVariant();
        mConference.getPropertyValue("confLocked", var);
        return var.getUintVal() == 1;
    }

    /**
     * Forwards the phone-call state to the audio session and returns its result, or -10 without a
     * session.
     */
    public int incomingPhoneCallStatusChanged(boolean incomming) {
        LogUtil.d(tag, "incomingPhoneCallStatusChanged:" + incomming);
        AudioSession as = mConference.getAudioSession();
        return as == null ? -10 : as.incomingPhoneCallStatusChanged(incomming);
    }

    /**
     * Makes the same session call as muteAllUser but discards the result; unMuteAll mirrors
     * unMuteAllUser.
     */
    public void muteAll() {
        AudioSession audioSession = mConference.getAudioSession();
        if (audioSession != null) {
            audioSession.muteAll();
        }
    }

    public void unMuteAll() {
        AudioSession audioSession = mConference.getAudioSession();
        if (audioSession != null) {
            audioSession.unMuteAll();
        }
    }

    /**
     * Muted only when the session's conferMuteStatus property reads exactly 1. It reports false
     * when there is no audio session.
     */
    public boolean isConferMute() {
        AudioSession audioSession = mConference.getAudioSession();
        boolean isConferMute = false;
        if (audioSession != null) {
            CGNetTangVariant var = new CGNetTangVariant();
            audioSession.getPropertyValue("conferMuteStatus", var);
            if (var.getUintVal() == 1)
                isConferMute = true;
            else
                isConferMute = false;

        }
        return isConferMute;
    }

    /**
     * Chooses local or remote rendering by comparing userId with the local user's id. The local
     * path is keyed by camera deviceId and the remote path by userId. While the local user is
     * unknown the local id is 0, so a userId of 0 takes the local path.
     */
    public void resetRenderWindow(long userId, int deviceId, Object window, int scaleMode) {
        VideoSession videoSession = mConference.getVideoSession();

        if (videoSession != null) {
            if (getconfMyUserId() == userId) {
                videoSession.resetRenderWindowLocal(deviceId, window, scaleMode);
            } else {
                videoSession.resetRenderWindowRemote(userId, window, scaleMode);
            }
        }
    }

    public void releaseConf() {
        LogUtil.w(tag, "releaseConf() ");
        mConference.releaseConference();
    }

    public void createNewLogFile() {
        mConference.createNewLogFile();
    }

    /**
     * Skipped without feedback when there is no conference object or SDK conference; the two
     * customized-role methods below use the same guard.
     */
    public void setCustomizeData(long item, String value) {
        if(mConference != null && mConference.getConf() != null) {
            mConference.getConf().setCustomizedData(item, value);
        }
    }

    public void addUserCustomizedRole(long userId, String role) {
        if(mConference != null && mConference.getConf() != null) {
            mConference.getConf().addUserCustomizedRoles(userId, role);
        }
    }

    public void removeUserCustomizedRole(long userId, String role) {
        if(mConference != null && mConference.getConf() != null) {
            mConference.getConf().removeUserCustomizedRoles(userId, role);
        }
    }

    /**
     * True only when the app config allows hand-up and customized data key 40 holds exactly "1".
     */
    public boolean isHandupEnabled() {
        return TangSdkApp.getQsConfig().handupEnabled()
                && TextUtils.equals("1", mConference.getConf().getCustomizedData(40L));
    }

    /**
     * Falls back to an empty string when there is no conference object or SDK conference;
     * otherwise it returns whatever the SDK holds for the key.
     */
    public String getCustomizedData(long key){
        return mConference != null && mConference.getConf() != null ?
                mConference.getConf().getCustomizedData(key) : "";
    }

    /**
     * Reads customized data key 66, falling back to "0" when there is no conference.
     */
    public String getMeetingModel(){
        return mConference != null && mConference.getConf() != null ?
                mConference.getConf().getCustomizedData(66L) : "0";
    }

    /**
     * Reads customized data key 70. The "0" fallback applies only when mConference itself is null.
     */
    public String getMeetingGroup(){
        return mConference == null ? "0" :
                mConference.getConf().getCustomizedData(70L);
    }

    public void sendCustomerMessage(long userId, String message){
        mConference.getConf().sendCustomizedBroadcastMessage(userId, message);
    }

    /**
     * A sharer id above 0 counts as sharing. getDesktopSharingUserId returns -1 without a session,
     * which also fails that test.
     */
    public boolean isDesktopSharing() {
        return mConference.getDesktopSession() != null
                && mConference.getDesktopSession().getSharerUserID() > 0;
    }

    public long getDesktopSharingUserId() {
        return mConference.getDesktopSession() != null ?
                mConference.getDesktopSession().getSharerUserID() : -1;
    }

    /**
     * Requires a known local user, so the 0 that getconfMyUserId returns for an unknown user
     * cannot match a sharer id of 0.
     */
    public boolean isMyDesktopSharing() {
        return mConference.getDesktopSession() != null
                && getconfMyUser() != null
                && mConference.getDesktopSession().getSharerUserID() == getconfMyUserId();
    }

    public boolean hasDocSharing() {
        return mConference.hasDocSharing();
    }

    /**
     * Returns the instanceID property of nUserID's video instance as an unsigned value, or -1 when
     * that user has no instance.
     */
    public long getVideoInstanceId(long userId) {
        IGNetTangVideoInstance instance = mConference.getVideoSession().getVideoInstanceByUserID(userId);
        return instance != null ? instance.getProperty("instanceID").getUintVal() : -1;
    }

    /**
     * Returns an empty string when there is no video session.
     */
    public String getVideoDeviceId(long userId) {
        String deviceId;
        if (mConference.getVideoSession() != null) {
            deviceId = mConference.getVideoSession().getDeviceId(userId);
        } else {
            deviceId = "";
            LogUtil.i(tag, "audio session is null");
        }
        return deviceId;
    }

    /**
     * Hands the projection manager and the capture-permission Intent to the desktop session and
     * returns its result; a desktop session must already exist.
     */
    public int startShareDesktop(Context context, MediaProjectionManager mediaProjectionManager, Intent data) {
        return mConference.getDesktopSession().startShare(context, mediaProjectionManager, data);
    }

    public void stopShareDesktop() {
        mConference.getDesktopSession().stopShare();
    }

    /**
     * Returns -1 without an audio session, not the -10 used elsewhere; stopRecord does the same.
     */
    public int startRecord() {
        return mConference.getAudioSession() != null ?
                mConference.getAudioSession().startRecord() : -1;
    }

    public int stopRecord() {
        return mConference.getAudioSession() != null ?
                mConference.getAudioSession().stopRecord() : -1;
    }

    public void startDesktopService() {
        mConference.startDesktopService();
    }

    /**
     * The only session getter that returns null, rather than failing, when init has not run.
     */
    public VideoSession getVideoSession() {
        return mConference != null ? mConference.getVideoSession() : null;
    }

    /**
     * True only when customized data key 9 is exactly "1". With no conference, the fallback from
     * getCustomizedData makes it false.
     */
    public boolean isHostJoined(){
        return TextUtils.equals("1", getCustomizedData(9L));
    }

    /**----------------------- 文档共享--------------------------*/

    public void setDocView(ImageView view) {
        // Passes the view to the Conference for document rendering.
        mConference.setDocView(view);
    }

    /**
     * Pages are 1-based and limited to those already loaded. With 10 pages in total and 4 ready,
     * page 4 is sent and true is returned, while page 5 or page 0 is refused and false is
     * returned. Both the SDK share session and the wrapped DocSession must exist.
     */
    public boolean turnToPage(int page) {
        IGNetTangDocShareSession session = mConference.getDocService().getCurrentSession();
        DocSession docSession = mConference.getDocService().getCurrentDocSession();
        boolean result = false;

        if (session != null && docSession != null) {
            long readyPage = docSession.getReadyPageCount();
            long totalPage = docSession.getTotalPageCount();

            LogUtil.i(tag, "turnToPage, page=" + page
                    + ", readyPage=" + readyPage
                    + ", totalPage=" + totalPage);

            if (page > 0 && page <= readyPage) {
                LogUtil.i(tag, "turnToPage() invoked");
                session.turnToPage(page);
                result = true;
            }
        }

        return result;
    }

    /**
     * Null-checks the doc service and its current session before changing synchronization.
     */
    public void setDocSync(boolean sync) {
        if (mConference.getDocService() != null) {
            IGNetTangDocShareSession session = mConference.getDocService().getCurrentSession();
            if(session != null){
                LogUtil.i(tag, "setDocSync():" + sync);
                session.setSynchronization(sync);
            }
        }
    }

    /**
     * Restarts viewing of the current doc session into the doc service's image view.
     */
    public void updateDocView() {
        IGNetTangDocShareSession session = mConference.getDocService().getCurrentSession();
        if(session != null) {
            session.startView(mConference.getDocService().getImageView());
        }
    }

    /**
     * Returns an empty name unless both the SDK share session and the wrapped DocSession exist.
     */
    public String getSharingDocName() {
        String docName = "";
        if (mConference.getDocService().getCurrentSession() != null) {
            DocSession docSession = mConference.getDocService().getCurrentDocSession();
            if (docSession != null) {
                docName = docSession.getDocName();
            }
        }
        return docName;
    }

    /**
     * Acts only while a document is being shared. It casts the current share session's annotation
     * session to a whiteboard session and calls update on it, so an annotation session of any
     * other type would throw ClassCastException.
     */
    public void docSessionUpdate() {
        if (hasDocSharing()) {
            IGNetTangWhiteboardSession whiteboardSession = null;
            IGNetTangDocShareSession docShareSession = mConference.getDocService().getCurrentSession();
            if(docShareSession != null) {
                whiteboardSession = (IGNetTangWhiteboardSession) docShareSession.getAnnotationSession();
            }
            if(whiteboardSession != null) {
                whiteboardSession.update();
            }
        }
    }

    /**
     * Returns a Point left at (0, 0) unless a document is shared and a DocSession exists to fill
     * it in.
     */
    public Point getPageSize() {
        Point point = new Point();
        if (hasDocSharing()) {
            DocSession docSession = mConference.getDocService().getCurrentDocSession();
            if (docSession != null) {
                docSession.getDocSize(point);
            }
        }
        return point;
    }

    /**
     * Starts viewing only when both the SDK share session and the wrapped DocSession exist.
     */
    public void startViewDoc() {
        if (mConference.getDocService().getCurrentSession() != null) {
            DocSession docSession = mConference.getDocService().getCurrentDocSession();
            if (docSession != null) {
                docSession.startView();
            }
        }
    }

    /**
     * Parses the group id as a decimal long. A null or empty id does nothing, while non-numeric
     * text throws NumberFormatException. The matching session first takes focus in the SDK, and
     * then its session id is recorded in the doc service as the focused one.
     */
    public void setDocSessionFocus(String groupId) {
        if (!TextUtils.isEmpty(groupId)) {
            long id = Long.parseLong(groupId);
            IGNetTangDocShareSession session = mConference.getConf().getDocSessionByGroupID(id);

            if (session != null) {
                session.setFocus();

                mConference.getDocService().setFocusDocSession(session.getSessionID());
            }
        }
    }

    /**
     * Signals a conference that is not valid by throwing TangNotInConfException instead of
     * returning a negative code; the four methods below do the same. A valid conference must also
     * have an audio session here, since it is used without a null check.
     */
    public int startCaptureAudioData() throws TangNotInConfException {
        int result;
        if (!isInConf()) {
            throw new TangNotInConfException("not in conf ");
        } else {
            result = mConference.getAudioSession().startCaptureAudioData();
        }
        return result;
    }

    public int stopCaptureAudioData() throws TangNotInConfException {
        int result;
        if (!isInConf()) {
            throw new TangNotInConfException("not in conf ");
        } else {
            result = mConference.getAudioSession().stopCaptureAudioData();
        }
        return result;
    }

    /**
     * Passes the caller's buffer to the session, which fills it with recorded samples; the
     * session's return value comes back unchanged.
     */
    public int getRecordAudioData(short[] data) throws TangNotInConfException {
        int result;
        if (!isInConf()) {
            throw new TangNotInConfException("not in conf ");
        } else {
            result = mConference.getAudioSession().getRecordAudioData(data);
        }
        return result;
    }

    /**
     * Same contract as getRecordAudioData, but for playback samples.
     */
    public int getPlaybackAudioData(short[] data) throws TangNotInConfException {
        int result;
        if (!isInConf()) {
            throw new TangNotInConfException("not in conf ");
        } else {
            result = mConference.getAudioSession().getPlaybackAudioData(data);
        }
        return result;
    }

    public int getAudioSamplingFreq() throws TangNotInConfException {
        int freq;
        if (!isInConf()) {
            throw new TangNotInConfException("not in conf ");
        } else {
            freq = mConference.getAudioSession().getAudioSamplingFreq();
        }
        return freq;
    }


    /**
     * Returns -1 without an audio session, and otherwise the session's result for binding
     * phoneUserId to myUserId.
     */
    public int bindPhoneUser(long myUserId, long phoneUserId) {
        return mConference.getAudioSession() != null ?
                mConference.getAudioSession().bindPhoneUser(myUserId, phoneUserId) : -1;
    }

    /**
     * Returns -1 without a desktop session or when the status change does not return 0. Disabling
     * returns 0 once that change succeeds. Enabling applies param only after the status change
     * succeeded, and returns the result of setting the parameters.
     */
    public int setWaterMark(boolean enable, WaterMarkParam param) {
        DesktopShareSession desktopShareSession = mConference.getDesktopSession();
        int rs = -1;
        if (desktopShareSession != null) {
            if (desktopShareSession.setWaterMarkStatus(enable) == 0) {
                rs = 0;
                if (enable) {
                    rs = desktopShareSession.setWaterMarkParams(param);
                }
            }
        }
        return rs;
    }

    /**
     * Three or more video instances count as too many, and customized data key 80 equal to "1"
     * forces true whatever the count. For example, 1 instance with key 80 set to "1" returns true,
     * and 3 instances with the key unset also return true.
     */
    public boolean hasTooManyVideos() {
        boolean tooMany = false;
        if (mConference.getVideoSession() != null) {
            if ( mConference.getVideoSession().getVideoInstanceCount() >= 3 ) {
                tooMany = true;
            } else {
                tooMany = false;
            }
        }
        String rs = getInstance().getCustomizedData(80L);
        if (!TextUtils.isEmpty(rs) && TextUtils.equals("1", rs)) {
            tooMany = true;
        }
        return tooMany;
    }

    /**
     * Skipped without feedback when there is no conference object or SDK conference.
     */
    public void setConferenceContinued() {
        if(mConference != null && mConference.getConf() != null) {
            mConference.getConf().setConferenceContinued(true);
        }
    }
}
