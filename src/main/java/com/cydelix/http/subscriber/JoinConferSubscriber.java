/*
 * Handles the join-conference response like BaseSubscriber, but passes the raw response text to
 * the four-argument onFailed from JoinConferCallback. Transport errors still come through the
 * inherited onError and the three-argument onFailed. Subclasses therefore implement both onFailed
 * overloads.
 */
package com.cydelix.http.subscriber;

import android.content.Context;

import com.cydelix.TangSdkApp;
import com.cydelix.http.biz.resp.BaseResponse;
import com.cydelix.http.biz.resp.ForceVersion;
import com.cydelix.http.callback.JoinConferCallback;
import com.cydelix.net.http.HttpErrorCode;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.util.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class JoinConferSubscriber extends BaseSubscriber implements JoinConferCallback {
    @Override
    public void onNext(BaseResponse response) {
        if (response.getStatus() == 0) {
            onSuccess(response.getResult());
        } else {
            if (response.getStatus()
                    == 53040) {//错误提示中需要带上服务器时间
                Context context = TangSdkApp.getAppContext();
                boolean isZh = SystemUtils.isZh(context);
                String timeFormatDesc = null;
                // The server timestamp is shown in the device language, the same way as in
                // BaseSubscriber.onNext.
                Date serverTime = new Date(response.getTimestamp());
                if (isZh) {
                    SimpleDateFormat sdf =
                            new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                    timeFormatDesc = sdf.format(serverTime);
                } else {
                    SimpleDateFormat sdf =
                            new SimpleDateFormat("HH:mm,MMM d, yyyy ", Locale.ENGLISH);
                    timeFormatDesc = sdf.format(serverTime);
                }
                String message = String.format(TangSdkApp.getAppContext().getString(R.string.e53040), timeFormatDesc);
                // responseText is the original JSON that JoinConferRespConverter stored; it may be
                // null if a different converter built the response.
                onFailed(response.getStatus(), message, response.getResult(), response.getResponseText());
            } else if (response.getStatus() == 50732) {
                onFailed(response.getStatus(), HttpErrorCode.getCodeMessage(response.getStatus()),
                        response.getResult(), response.getResponseText());
            } else if (response.getStatus() == 52229) {
                // JoinConferRespConverter fills result with a ForceVersion for this status, which
                // makes the cast hold.
                ForceVersion forceVersion = (ForceVersion) response.getResult();
                onFailed(response.getStatus(), HttpErrorCode.getCodeMessage(response.getStatus()),
                        forceVersion.getUs(), response.getResponseText());
            } else {
                onFailed(response.getStatus(), HttpErrorCode.getCodeMessage(response.getStatus()),
                        response.getResult(), response.getResponseText());
            }
        }
    }
}
