/*
 * Immutable value describing why joining a meeting ended in an audio or phone error; the type,
 * message and code are all fixed by the constructor and only read afterwards.
 */
package com.cydelix.tangmeeting.bean;

/**
 * 入会时音频/电话出错而退出会议的原因。type 0 语音出错，1 麦克风不可用，2 电话呼叫失败(code 为呼叫状态码)
 */
public class CallErrorBean {

    private int type;
    private String errorMsg;
    private String code;

    public CallErrorBean(int type, String errorMsg, String code) {
        this.type = type;
        this.errorMsg = errorMsg;
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getCode() {
        return code;
    }
}
