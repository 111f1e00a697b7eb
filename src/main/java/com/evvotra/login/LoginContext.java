/*
 * Keeps the signed-in user's name, id, pcode and the dial-in number for meeting phone calls in
 * shared storage through SharedUtils, behind one eagerly created instance. Nothing is cached in
 * fields: each getter reads storage anew and each setter writes at once, so values survive
 * restarts and every caller sees the latest write.
 */
package com.evvotra.login;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.util.SharedUtils;

public class LoginContext {
    private static LoginContext instance = new LoginContext();

    /**
     * These strings are the storage keys, so renaming one leaves values saved under the old key
     * unreadable through this class.
     */
    private String KEY_USERNAME = "username";
    private String KEY_USERID = "userId";
    private String KEY_PCODE = "pcode";
    private String KEY_PSTN_CALL_NUMBER = "demo_pstn_call_number";
    private LoginContext(){

    }

    public static LoginContext getInstance(){
        return instance;
    }

    public String getUsername() {
        // A missing key yields the empty-string default; the cast assumes whatever is stored under
        // this key is a String.
        return (String)SharedUtils.get(TangSdkApp.getAppContext(), KEY_USERNAME, "");
    }

    public void setUsername(String username) {
        SharedUtils.put(TangSdkApp.getAppContext(), KEY_USERNAME, username);
    }

    public String getUserId() {
        return (String)SharedUtils.get(TangSdkApp.getAppContext(), KEY_USERID, "");
    }

    public void setUserId(String userId) {
        SharedUtils.put(TangSdkApp.getAppContext(), KEY_USERID, userId);
    }

    public String getPcode() {
        return (String)SharedUtils.get(TangSdkApp.getAppContext(), KEY_PCODE, "");
    }

    public void setPcode(String pcode) {
        SharedUtils.put(TangSdkApp.getAppContext(), KEY_PCODE, pcode);
    }

    /**
     * 记录会议电话拨入的号码
     */
    public void setPstnCallNumber(String pstnCallNumber) {
        SharedUtils.put(TangSdkApp.getAppContext(), KEY_PSTN_CALL_NUMBER, pstnCallNumber);
    }

    public String getPstnCallNumber() {
        return (String)SharedUtils.get(TangSdkApp.getAppContext(), KEY_PSTN_CALL_NUMBER, "");
    }

}
