/*
 * Event object carrying the CameraInfo of a camera that has connected; the setter lets a holder
 * replace that info after construction.
 */
package com.cydelix.tangmeeting.qseye.event;

import com.cydelix.tangmeeting.qseye.CameraInfo;

public class CameraConnectedEvent {

    CameraInfo cameraInfo;

    public CameraConnectedEvent(CameraInfo cameraInfo){
        this.cameraInfo = cameraInfo;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

}
