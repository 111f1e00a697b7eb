/*
 * Immutable event carrying a bind result flag, two strings and a typed response; the constructor
 * stores each argument as passed and there are no setters.
 */
package com.cydelix.tangmeeting.rxbus.event;

import com.cydelix.http.biz.resp.BaseResponse;
import com.cydelix.http.biz.resp.WxBindingResp;

public class WxBindSuccessEvent {
    private boolean isBind;
    private String code;
    private String state;
    private BaseResponse<WxBindingResp> resp;

    /**
     * Parameters arrive as success, code, state, resp; the assignments run in a different order,
     * but each field still receives its matching argument.
     */
    public WxBindSuccessEvent(boolean success, String code, String state, BaseResponse<WxBindingResp> resp) {
        this.isBind = success;
        this.resp = resp;
        this.code = code;
        this.state = state;
    }

    public boolean isBind() {
        return isBind;
    }

    public BaseResponse<WxBindingResp> getResp() {
        return resp;
    }

    public String getCode() {
        return code;
    }

    public String getState() {
        return state;
    }
}
