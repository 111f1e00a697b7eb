/*
 * Stores conference-call state in shared preferences through SharedUtils, using the app-wide
 * context from TangSdkApp for most reads and writes. A single eager instance holds only the
 * preference key names, so every getter reads the current stored value and returns a fixed default
 * when nothing has been stored.
 */
package com.cydelix.tangmeeting.state;

import android.content.Context;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.util.CLogCatConfig;
import com.cydelix.tangmeeting.util.SharedUtils;

public class ConferenceContext {

    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static ConferenceContext instance = new ConferenceContext();



    /**
     * Each field holds a preference key name, not the stored value itself.
     */
    private String mConfCallStringData= "CONF_CALL_STRING_DATA";

    private String mTempPhone = "TEMP_PHONE";

    private String mTempSecondPhone = "TEMP_SECOND_PHONE";

    private String mGroupState = "GROUP_STATE";

    private String mAllowChat = "ALLOW_CHAT";

    private String mLogPath = "LOG_PATH";

    private String mInvitationPcode = "INVITATION_PCODE";

    private ConferenceContext() {
    }

    public static ConferenceContext getInstance() {
        return instance;
    }

    public void clearPhone(){

        // Both phone keys are overwritten with empty strings rather than removed, so later reads
        // return "", the same as their default.
        SharedUtils.put(TangSdkApp.getAppContext(),mTempPhone,"");
        SharedUtils.put(TangSdkApp.getAppContext(),mTempSecondPhone,"");
    }

    public void setConfCallStringData(String confCallStringData){

        SharedUtils.put(TangSdkApp.getAppContext(),mConfCallStringData,confCallStringData);
    }

    public String getConfCallStringData(){

        // The stored value is cast to String, and "" is returned when the key was never set.
        return (String)SharedUtils.get(TangSdkApp.getAppContext(), mConfCallStringData, "");
    }

    /*普通电话呼叫入会号码*/
    public void setTempPhone(String tempPhone){

        SharedUtils.put(TangSdkApp.getAppContext(),mTempPhone,tempPhone);
    }

    public String getTempPhone(){
        return (String)SharedUtils.get(TangSdkApp.getAppContext(), mTempPhone, "");
    }

    /*二次呼叫号码*/
    public void setTempSecondPhone(String tempSecondPhone){

        SharedUtils.put(TangSdkApp.getAppContext(),mTempSecondPhone,tempSecondPhone);
    }

    public String getTempSecondPhone(){

        return (String)SharedUtils.get(TangSdkApp.getAppContext(), mTempSecondPhone, "");
    }

    /*分组状态*/
    public void setGroupState(String groupState){

        SharedUtils.put(TangSdkApp.getAppContext(),mGroupState,groupState);
    }

    public String getGroupState(){

        // Unlike the other keys, the default here is "0".
        return (String)SharedUtils.get(TangSdkApp.getAppContext(), mGroupState, "0");
    }


    /*日志路径 */
    public void setLogPath(Context context, String logPath){

        // Writes through the caller's context rather than TangSdkApp.getAppContext(), which the
        // getter uses.
        SharedUtils.put(context,mLogPath,logPath);
    }

    public String getLogPath(){

        // The fallback directory is computed on each call when no path has been stored.
        return (String)SharedUtils.get(TangSdkApp.getAppContext(),mLogPath, CLogCatConfig.getExternalRootDir());
    }

    /*pcode  */
    public void setInvitationPcode(String invitationPcode){

        SharedUtils.put(TangSdkApp.getAppContext(),mInvitationPcode,invitationPcode);
    }

    public String getInvitationPcode(){

        return (String)SharedUtils.get(TangSdkApp.getAppContext(), mInvitationPcode, "");
    }


}
