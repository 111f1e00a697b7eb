/*
 * Reports the company login lookup to a BaseCallback. Every transport error becomes onFailed with
 * code -1300 and null errorData; only the message differs between connection-type errors and other
 * errors. Any value that reaches onNext ends in onSuccess, either with the parsed response or with
 * an empty one.
 */
package com.cydelix.http.subscriber;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.cydelix.TangSdkApp;
import com.cydelix.http.biz.resp.CompanyLoginResp;
import com.cydelix.http.callback.BaseCallback;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLHandshakeException;

import rx.Subscriber;
import rx.exceptions.CompositeException;

public abstract class CompanyLoginRespSubscriber extends Subscriber<Object> implements BaseCallback{

    @Override
    public void onCompleted() {
        unsubscribe();
    }

    @Override
    public void onError(Throwable throwable) {
        unsubscribe();
        if (null == throwable) {
            onFailed(-1300, TangSdkApp.getAppContext().getString(R.string.gnet_network_failed), null);
        } else {
            // These types, or a message containing "Failed to connect to", count as connection
            // problems. Any other throwable gets the more general "has problem" message.
            if (throwable instanceof UnknownHostException
                    || throwable instanceof TimeoutException
                    || throwable instanceof SocketTimeoutException
                    || throwable instanceof CompositeException
                    || throwable instanceof ConnectException
                    || throwable instanceof SSLHandshakeException
                    || (throwable.getMessage() != null
                            && throwable.getMessage().contains("Failed to connect to"))
                    ) {

                onFailed(-1300, TangSdkApp.getAppContext().getString(R.string.gnet_network_error), null);
            } else {
                onFailed(-1300, TangSdkApp.getAppContext().getString(R.string.gnet_network_has_problem), null);
            }
            LogUtil.i("TAG","onError():" + throwable.getClass()+", "+throwable.getMessage());
        }
    }

    @Override
    public void onNext(Object result) {
        // The result must not be null, since toString is called on it. The literal text "false"
        // means no company login, which is reported as a response whose siteId and loginUrl are
        // empty strings.
        if(TextUtils.equals("false",result.toString())){
            CompanyLoginResp resp = new CompanyLoginResp();
            resp.setSiteId("");
            resp.setLoginUrl("");
            onSuccess(resp);
        }else{
            try{
                Gson gson = new Gson();
                // The string form of the result is parsed again as JSON. Parse failures fall into
                // the catch and give the same empty response as "false", so onFailed is never
                // called from onNext.
                CompanyLoginResp resp = gson.fromJson(result.toString(),CompanyLoginResp.class);
                onSuccess(resp);
            }catch (Exception e){
                CompanyLoginResp resp = new CompanyLoginResp();
                resp.setSiteId("");
                resp.setLoginUrl("");
                onSuccess(resp);
            }
        }
    }
}
