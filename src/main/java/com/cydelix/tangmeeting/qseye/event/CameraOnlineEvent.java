/*
 * Event object carrying the CameraInfo of a camera reported online; the info is set in the
 * constructor and can be replaced later.
 */
package com.cydelix.tangmeeting.qseye.event;

import com.cydelix.tangmeeting.qseye.CameraInfo;

public class CameraOnlineEvent {
    CameraInfo cameraInfo;

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public CameraOnlineEvent(CameraInfo cameraInfo){
        this.cameraInfo = cameraInfo;
    }
}
