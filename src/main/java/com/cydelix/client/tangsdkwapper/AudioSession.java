/*
 * Wraps the SDK audio session and acts as its callback sink. The constructor registers this object
 * with the session, after which the SDK reports errors and property changes here. Errors go to
 * MainBusiness through broadcastConf, and five known audio properties go through broadcastAudio as
 * CbAudioProperty events. Most other public methods pass their call straight to the wrapped
 * session. Some of them return -1, 0 or false when no session was supplied, and others call it
 * without a check.
 */
package com.cydelix.client.tangsdkwapper;

import android.util.SparseArray;

import com.cydelix.client.bean.CbAudioProperty;
import com.cydelix.net.utils.LogUtil;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.IGNetTangAudioSession;
import com.tang.gnettangsdk.IGNetTangAudioSessionSink;
import com.tang.gnettangsdk.intArray;
import com.tang.gnettangsdk.phoneCallNumArray;

public class AudioSession extends IGNetTangAudioSessionSink {
    /**
     * Maps volume levels 0 to 10 to SDK scale values 0 to 500, rising by 20 up to level 5, then by
     * 50 to level 7, then by 100.
     */
    private static SparseArray<Long> SDK_VOLUME_MAP = new SparseArray<>();
    private int m_iCurInputVolume;
    private int m_iCurOutputVolume;
    private IGNetTangAudioSession m_audioSession;
    private boolean isLoudSpeakerOn;

    static {
        SDK_VOLUME_MAP.put(0, new Long(0));
        SDK_VOLUME_MAP.put(1, new Long(20));
        SDK_VOLUME_MAP.put(2, new Long(40));
        SDK_VOLUME_MAP.put(3, new Long(60));
        SDK_VOLUME_MAP.put(4, new Long(80));
        SDK_VOLUME_MAP.put(5, new Long(100));
        SDK_VOLUME_MAP.put(6, new Long(150));
        SDK_VOLUME_MAP.put(7, new Long(200));
        SDK_VOLUME_MAP.put(8, new Long(300));
        SDK_VOLUME_MAP.put(9, new Long(400));
        SDK_VOLUME_MAP.put(10, new Long(500));
    }

    public AudioSession(IGNetTangAudioSession audioService) {
        this.m_audioSession = null;
        this.isLoudSpeakerOn = false;
        this.m_iCurInputVolume = 0;
        this.m_iCurOutputVolume = 0;
        this.m_audioSession = audioService;
        // The callback is registered only when a session was given, so a null session yields a
        // wrapper that receives no events.
        if (this.m_audioSession != null) {
            this.m_audioSession.setSessionCallback(this);
        }
    }

    private static int convertScaleToVolume(long lScale) {
        // Inverse of SDK_VOLUME_MAP: each level covers the scale range from its own mapped value
        // up to the next level's value. For example, 250 lies in 200 to 299 and gives 7, which
        // maps back to 200; any value from 500 up gives 10.
        return lScale < 20 ? 0 : lScale < 40 ? 1 : lScale < 60 ? 2 : lScale < 80 ? 3 : lScale < 100 ? 4 : lScale < 150 ? 5 : lScale < 200 ? 6 : lScale < 300 ? 7 : lScale < 400 ? 8 : lScale < 500 ? 9 : 10;
    }

    public void enableLoudSpeaker() {
        this.m_audioSession.enableLoudSpeaker();
    }

    public void disableLoudSpeaker() {
        this.m_audioSession.disableLoudSpeaker();
    }

    public boolean isLoudSpeakerOn() {
        if (this.m_audioSession != null) {
            CGNetTangVariant var = new CGNetTangVariant();
            // The SDK writes the property into the variant passed in, and its boolean value is
            // returned as the speaker state.
            this.m_audioSession.getPropertyValue("loudSpeakerStatus", var);
            return var.getBoolVal();
        }
        return false;
    }

    public boolean isAudioRecordOn() {
        CGNetTangVariant p = new CGNetTangVariant();
        this.m_audioSession.getPropertyValue("phoneConfRecording", p);
        // Recording counts as on only when the property's unsigned value is exactly 1; any other
        // value reads as off.
        return p.getUintVal() == 1;
    }

    public void startVoip() {
        this.m_audioSession.startVoip();
    }

    public void stopVoip() {
        this.m_audioSession.stopVoip();
    }

    public void muteUser(intArray nUserID, int nNum) {
        this.m_audioSession.muteUser(nUserID.cast(), nNum);
    }

    public void unMuteUser(intArray nUserID, int nNum) {
        this.m_audioSession.unMuteUser(nUserID.cast(), nNum);
    }

    public int muteAll() {
        return this.m_audioSession.muteAll();
    }

    public int unMuteAll() {
        return this.m_audioSession.unMuteAll();
    }

    public void call(phoneCallNumArray PhoneCallNum, int nNum) {
        this.m_audioSession.call(PhoneCallNum.cast(), nNum);
    }

    public void hangUp(intArray nUserID, int nNum) {
        this.m_audioSession.hangUp(nUserID.cast(), nNum);
    }

    public int getInputVolume() {
        // Returns the cached level field, which starts at 0; this getter does not query the SDK.
        return this.m_iCurInputVolume;
    }

    public int getOutputVolume() {
        return this.m_iCurOutputVolume;
    }

    public int getPropertyValue(String propName, CGNetTangVariant value) {
        return this.m_audioSession.getPropertyValue(propName, value);
    }

    @Override
    public void onSessionErrorHandle(CGNetTangSessionErrorInfo pErrorInfo) {
        MainBusiness.getInstance().broadcastConf("onCbSessionErrorHandle", pErrorInfo);
    }

    @Override
    public void onAudioSessionPropertyChanged(String propName, CGNetTangVariant oldPropValue, CGNetTangVariant newPropValue) {
        LogUtil.i("AudioSession", "onAudioSessionPropertyChanged():" + propName);
        // Names are matched case-insensitively; a property outside these five is only logged, not
        // broadcast.
        if (propName.compareToIgnoreCase("loudSpeakerStatus") == 0) {
            MainBusiness.getInstance().broadcastAudio("onCbAudioPropertyChanged", CbAudioProperty.init(this, newPropValue, CbAudioProperty.AudioPropertyChangeType.loudSpeakerStatus));
        } else if (propName.compareToIgnoreCase("isServiceReady") == 0) {
            MainBusiness.getInstance().broadcastAudio("onCbAudioPropertyChanged", CbAudioProperty.init(this, newPropValue, CbAudioProperty.AudioPropertyChangeType.isServiceReady));
        } else if (propName.compareToIgnoreCase("conferMuteStatus") == 0) {
            MainBusiness.getInstance().broadcastAudio("onCbAudioPropertyChanged", CbAudioProperty.init(this, newPropValue, CbAudioProperty.AudioPropertyChangeType.conferMuteStatus));
        } else if (propName.compareToIgnoreCase("devicePermission") == 0) {
            MainBusiness.getInstance().broadcastAudio("onCbAudioPropertyChanged", CbAudioProperty.init(this, newPropValue, CbAudioProperty.AudioPropertyChangeType.devicePermission));
        } else if (propName.compareToIgnoreCase("phoneConfRecording") == 0) {
            MainBusiness.getInstance().broadcastAudio("onCbAudioPropertyChanged", CbAudioProperty.init(this, newPropValue, CbAudioProperty.AudioPropertyChangeType.phoneConfRecording));
        }
    }

    private long convertVolumeToScale(int iVolume) {
        // A level with no entry, such as 11 or -1, falls back to a scale of 0.
        return SDK_VOLUME_MAP != null ? SDK_VOLUME_MAP.get(iVolume, new Long(0)).longValue() : 0;
    }

    public int incomingPhoneCallStatusChanged(boolean incomming) {
        if (this.m_audioSession != null) {
            Long state;
            if (incomming) {
                // The SDK takes the call state as a number: 1 for an incoming call, 0 otherwise.
                state = Long.valueOf(1);
            } else {
                state = Long.valueOf(0);
            }
            return this.m_audioSession.incomingPhoneCallStatusChanged(state);
        }
        // Without a session, 0 is returned and nothing is reported to the SDK.
        return 0;
    }

    public int startRecord() {
        // -1 means no audio session was supplied; otherwise the SDK's own result is returned
        // unchanged.
        return this.m_audioSession != null ? this.m_audioSession.startRecordPhoneConference() : -1;
    }

    public int stopRecord() {
        return this.m_audioSession != null ? this.m_audioSession.stopRecordPhoneConference() : -1;
    }

    public int bindPhoneUser(long userId, long phoneUserId) {
        return this.m_audioSession != null ? this.m_audioSession.bind(userId, phoneUserId) : -1;
    }

    public int startVoipSilently() {
        return this.m_audioSession != null ? this.m_audioSession.startVoipSilently() : -1;
    }

    public int startCaptureAudioData() {
        // The capture and audio-data methods from here on need a session to have been supplied,
        // because they call it without a check.
        return this.m_audioSession.StartCaptureAudioData();
    }

    public int stopCaptureAudioData() {
        return this.m_audioSession.StopCaptureAudioData();
    }

    public int getRecordAudioData(short[] data) {
        // Passes the caller's buffer to the SDK and returns its int result unchanged.
        return this.m_audioSession.GetRecordAudioData(data);
    }

    public int getPlaybackAudioData(short[] data) {
        return this.m_audioSession.GetPlaybackAudioData(data);
    }

    public int getAudioSamplingFreq() {
        return this.m_audioSession.GetAudioSamplingFreq();
    }
}
