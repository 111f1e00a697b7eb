/*
 * Takes a snapshot of an audio session's state as a plain value object. The static init method
 * reads five named properties from an AudioSession, one after another, into a single
 * CGNetTangVariant. It fills the fields through the setters and stores which change type caused
 * the snapshot. Callers then query the resulting object through its getters.
 */
package com.cydelix.client.bean;

import com.cydelix.client.tangsdkwapper.AudioSession;
import com.tang.gnettangsdk.CGNetTangVariant;

public class CbAudioProperty {

    private boolean loudSpeakerStatus;
    private boolean isServiceReady;
    private boolean phoneConfRecording;
    private boolean conferMuteStatus;

    private boolean devicePermission;

    /**
     * This class has no setter for changeType, so init is the only place that assigns it.
     */
    private AudioPropertyChangeType changeType;

    public boolean isServiceReady() {
        return isServiceReady;
    }

    public void setServiceReady(boolean serviceReady) {
        isServiceReady = serviceReady;
    }

    public boolean isLoudSpeakerStatus() {
        return loudSpeakerStatus;
    }

    public void setLoudSpeakerStatus(boolean loudSpeakerStatus) {
        this.loudSpeakerStatus = loudSpeakerStatus;
    }

    public boolean isPhoneConfRecording() {
        return phoneConfRecording;
    }

    public void setPhoneConfRecording(boolean phoneConfRecording) {
        this.phoneConfRecording = phoneConfRecording;
    }

    public boolean getConferMuteStatus() {
        return conferMuteStatus;
    }

    public void setConferMuteStatus(boolean conferMuteStatus) {
        this.conferMuteStatus = conferMuteStatus;
    }

    public AudioPropertyChangeType getChangeType() {
        return changeType;
    }

    public void setDevicePermission(boolean devicePermission) {
        this.devicePermission = devicePermission;
    }

    public boolean getDevicePermission() {
        return devicePermission;
    }

    public enum AudioPropertyChangeType {
        none,
        loudSpeakerStatus,
        isServiceReady,
        conferMuteStatus,
        devicePermission,
        phoneConfRecording
    }

    /**
     * The variant is passed as the output argument of each getPropertyValue call, so each setter
     * reads whatever the read just before it left in the shared variant.
     */
    public static CbAudioProperty init(AudioSession session, CGNetTangVariant newPropValue,
                                       AudioPropertyChangeType chgType) {
        CbAudioProperty cp = new CbAudioProperty();

        // A null buffer is replaced by a fresh variant so that the reads below have an object to
        // write into.
        if (null == newPropValue) {
            newPropValue = new CGNetTangVariant();
        }

        session.getPropertyValue("loudSpeakerStatus", newPropValue);
        cp.setLoudSpeakerStatus(newPropValue.getBoolVal());

        session.getPropertyValue("isServiceReady", newPropValue);
        cp.setServiceReady(newPropValue.getBoolVal());

        session.getPropertyValue("conferMuteStatus", newPropValue);
        // These two properties are read as unsigned ints, and only the value 1 becomes true. A 0,
        // a 2 or any other value becomes false.
        cp.setConferMuteStatus(newPropValue.getUintVal() == 1);

        session.getPropertyValue("devicePermission", newPropValue);
        cp.setDevicePermission(newPropValue.getBoolVal());

        session.getPropertyValue("phoneConfRecording", newPropValue);
        cp.setPhoneConfRecording(newPropValue.getUintVal() == 1);

        cp.changeType = chgType;
        return cp;
    }

}
