/*
 * Event object naming a camera that went offline by its serial number string, which can be
 * replaced through the setter.
 */
package com.cydelix.tangmeeting.qseye.event;

public class CameraOfflineEvent {
    String serialNumber;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public CameraOfflineEvent(String serialNumber){
        this.serialNumber = serialNumber;
    }
}
