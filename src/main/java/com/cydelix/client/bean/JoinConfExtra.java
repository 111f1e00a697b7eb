package com.cydelix.client.bean;

import java.io.Serializable;

/**
 * How a conference is joined besides the phone itself: join type 1 is through a hardware camera,
 * named by its serial number, address and model.
 */
public class JoinConfExtra implements Serializable {
    /**
     * The join type decides whether serialNumber, ip and model apply. With type 1 they name the
     * camera.
     */
    private int joinType;
    private String serialNumber;
    private String ip;
    private String model;

    public int getJoinType() {
        return joinType;
    }

    public void setJoinType(int joinType) {
        this.joinType = joinType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
