/*
 * Mutable event whose TYPE value picks one of six states; an optional alert flag and a message
 * travel with it.
 */
package com.cydelix.tangmeeting.rxbus.event;

public class HandupEvent {

    public enum TYPE {
        ON, OFF, HANDING, CANCEL, SPEAK, DISABLE
    }

    private TYPE type;
    /**
     * Stays false unless it is set by the two-argument constructor or by setShowAlert.
     */
    private boolean showAlert = false;
    /**
     * Starts as an empty string, not null, because no constructor sets it; only setMessage changes
     * it.
     */
    private String message = "";

    public HandupEvent(TYPE type) {
        this.type = type;
    }

    public HandupEvent(TYPE type, boolean showAlert) {
        this.type = type;
        this.showAlert = showAlert;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public boolean isShowAlert() {
        return showAlert;
    }

    public void setShowAlert(boolean showAlert) {
        this.showAlert = showAlert;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
