package com.cydelix.tangmeeting.qseye;

/**
 * A QsEye camera found on the local network: its serial number, model, firmware version, address
 * and the address of the phone that last used it ("N" when none).
 */
public class CameraInfo {
    /**
     * Values are as the camera reports them; nothing here checks or parses them.
     */
    private String serialNumber;
    private String modelName;
    private String fw_version;
    private String ipAddress;
    /**
     * Address of the phone that last used the camera. It is "N" when none, so a caller must test
     * for "N" as well as for null.
     */
    private String lastIp;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getFw_version() {
        return fw_version;
    }

    public void setFw_version(String fw_version) {
        this.fw_version = fw_version;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getLastIp() {
        return lastIp;
    }

    public void setLastIp(String lastIp) {
        this.lastIp = lastIp;
    }
}
