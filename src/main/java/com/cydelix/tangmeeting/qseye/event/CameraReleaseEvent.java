/*
 * Event object carrying one IP address string, read back through getIp.
 */
package com.cydelix.tangmeeting.qseye.event;

public class CameraReleaseEvent {

    String ip;

    public CameraReleaseEvent(String ip){
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

}
