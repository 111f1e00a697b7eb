/*
 * Event object carrying the CameraInfo of a camera found by a scan; the setter lets a holder
 * replace that info after construction.
 */
package com.cydelix.tangmeeting.qseye.event;

import com.cydelix.tangmeeting.qseye.CameraInfo;

public class CameraScannedEvent {

    CameraInfo cameraInfo;

    public CameraScannedEvent(CameraInfo cameraInfo){
        this.cameraInfo = cameraInfo;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }
}
