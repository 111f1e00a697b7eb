/*
 * Wraps a request result as a numeric code, an optional message and an optional payload, all held
 * in public mutable fields. The shorter constructors chain into the three-argument one, leaving
 * omitted parts null.
 */
package com.cydelix.tangmeeting.common;

/**
 * 请求返回消息封装为此对象.
 */
public class ReturnMessage {
    public int errorCode;

    public String errorMessage;

    public Object body;

    public ReturnMessage() {

    }

    public ReturnMessage(int errorCode) {
        this(errorCode, null, null);
    }

    public ReturnMessage(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, null);
    }

    public ReturnMessage(int errorCode, String errorMessage, Object body) {
        this();
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.body = body;
    }

    /**
     * Only RESULT_OK (0) counts, so for example MODIFY_USERNAME_SUCCESS (9100) returns false.
     */
    public boolean isSuccessFul() {
        return (errorCode == ErrorCodeConstants.RESULT_OK);
    }

    @Override
    public String toString() {
        return "ReturnMessage [errorCode=" + errorCode + ", errorMessage=" + errorMessage + ", body=" + body + "]";
    }
}
