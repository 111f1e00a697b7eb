/*
 * Generic result holder with a success flag, an error code, a message and a payload, all set
 * together through setReturn.
 */
package com.cydelix.sdk;

public class BaseResp<T> {

    private boolean result = false;
    private int errorCode = 0;
    private String errorMessage = null;
    private T data = null;

    public boolean getResult() {
        return result;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setReturn(boolean result) {
        setReturn(result, 0, null, null);
    }

    public void setReturn(boolean result, T data) {
        setReturn(result, 0, null, data);
    }

    public void setReturn(boolean result, int errorCode, String errorMessage) {
        setReturn(result, errorCode, errorMessage, null);
    }

    /**
     * Every overload funnels here and overwrites all four fields, so a shorter overload resets the
     * code to 0 and the message and data to null.
     */
    public void setReturn(boolean result, int errorCode, String errorMessage, T data) {
        this.result = result;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    public T getData() {
        return data;
    }

}
