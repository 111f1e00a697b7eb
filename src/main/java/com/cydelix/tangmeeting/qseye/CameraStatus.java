package com.cydelix.tangmeeting.qseye;

/**
 * What QsEyeService knows of a found camera: the camera, whether it answers, and when it last did.
 */
public class CameraStatus {
    private CameraInfo cameraInfo;
    /**
     * A new status starts offline with heartbeat time 0, until the setters change them.
     */
    private boolean online;
    private long heartBeatTime;

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setHeartBeatTime(long heartBeatTime) {
        this.heartBeatTime = heartBeatTime;
    }
}
