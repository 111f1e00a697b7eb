/*
 * Reads a class name from the application's manifest meta-data, creates an instance of that class
 * by reflection, and forwards QQ and WeChat share calls to it. When the name is missing or loading
 * fails, the handler stays null, and each share call only logs a warning instead of sharing.
 */
package com.cydelix.tangmeeting.share;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cydelix.net.utils.LogUtil;
import com.cydelix.sdk.IIMShareAction;

public class ShareManger {

    private static final String TAG = "ShareManger";

    private IIMShareAction openShareAction;

    public ShareManger(Context context){
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, and the resulting
            // NullPointerException is caught below, which leaves the handler null.
            String className = appInfo.metaData.getString("gnet.shareIntegrateClass");
            if(TextUtils.isEmpty(className)){
                LogUtil.w(TAG, "openShareAction is null, please set application meta-data name:gnet.shareIntegrateClass");
            }else{
                // The named class needs an accessible no-argument constructor and must implement
                // IIMShareAction; otherwise the exception is caught below.
                Class clazz = Class.forName(className);
                openShareAction = (IIMShareAction)clazz.newInstance();
            }
        } catch (Exception e) {
            // Failures are only printed here; the share methods then find a null handler and log
            // instead of sharing.
            e.printStackTrace();
        }
    }

    /**
     * qq分享
     */
    public void qqShare(Context context, ShareModel shareModel){
        // Null when the constructor found no class name or could not create the instance.
        if(openShareAction == null){
            LogUtil.w(TAG, "openShareAction is null, please set application meta-data name:gnet.shareIntegrateClass");
        } else{
            openShareAction.qqShare(context, shareModel);
        }
    }

    /**
     * 微信分享
     */
    public void wechatShare(Context context, ShareModel shareModel){
        if(openShareAction == null){
            LogUtil.w(TAG, "openShareAction is null, please set application meta-data name:gnet.shareIntegrateClass");
        } else{
            openShareAction.wechatShare(context, shareModel);
        }

    }

}
