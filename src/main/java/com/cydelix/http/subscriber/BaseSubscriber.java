/*
 * Turns one request's outcome into a single onSuccess or onFailed call. Transport errors are
 * mapped to negative codes with a localized message, and the exception text is passed as
 * errorData. Server responses with status 0 succeed; any other status fails, with special handling
 * for 53040 and 52229. Both terminal events unsubscribe first.
 */
package com.cydelix.http.subscriber;

import android.content.Context;

import com.cydelix.TangSdkApp;
import com.cydelix.http.biz.resp.BaseResponse;
import com.cydelix.http.biz.resp.ForceVersion;
import com.cydelix.http.callback.BaseCallback;
import com.cydelix.net.http.HttpErrorCode;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.util.SystemUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.exceptions.CompositeException;

/**
 * 自定义的请求回调接口实现，用于集中处理请求相关的回调
 * 将请求结果和网络异常统一转换为 onSuccess / onFailed 回调
 */
public abstract class BaseSubscriber<T> extends Subscriber<BaseResponse<T>> implements BaseCallback<T> {
    @Override
    public void onCompleted() {
        unsubscribe();
    }

    @Override
    public void onError(Throwable e) {
        // The subscription is released before the callback runs, so nothing else reaches this
        // subscriber.
        unsubscribe();
        // A null throwable reports -1300 with the "network failed" text and null errorData, and
        // returns before the log line.
        if (null == e) {
            onFailed(-1300,
                    TangSdkApp.getAppContext().getString(R.string.gnet_network_failed), null);
            return;
        }
        int errorCode = -1300;
        // Checked in order, so the first match wins. For example, a SocketTimeoutException gives
        // -1001 with the "network error" text and e.toString() as errorData.
        if (e instanceof UnknownHostException) {
            errorCode = -1003;
        } else if (e instanceof TimeoutException || e instanceof SocketTimeoutException) {
            errorCode = -1001;
        } else if (e instanceof CompositeException) {
            errorCode = -1302;
        } else if (e instanceof ConnectException) {
            errorCode = -1301;
        } else if (e instanceof SSLException) {
            errorCode = -1200;
        }
        if (errorCode != -1300) {
            onFailed(errorCode,
                    TangSdkApp.getAppContext().getString(R.string.gnet_network_error), e.toString());
        } else {
            // Errors with no specific type but with this message still get the "network error"
            // text, while keeping code -1300.
            if (e.getMessage() != null && e.getMessage().contains("Failed to connect to")) {
                onFailed(-1300,
                        TangSdkApp.getAppContext().getString(R.string.gnet_network_error), e.toString());
            } else {
                if (e instanceof HttpException) {
                    HttpException httpException = (HttpException) e;
                    // Uses the HTTP status of the response as the code, for example 404, rather
                    // than -1300.
                    onFailed(httpException.code(),
                            TangSdkApp.getAppContext().getString(R.string.gnet_network_has_problem), e.toString());
                } else {
                    onFailed(-1300,
                            TangSdkApp.getAppContext().getString(R.string.gnet_network_has_problem), e.toString());
                }
            }
        }
        LogUtil.i("TAG", "onError():" + e.getClass() + ", " + e.getMessage());
    }

    @Override
    public void onNext(BaseResponse<T> response) {
        if (response.getStatus() == 0) {
            onSuccess(response.getResult());
        } else {
            if (response.getStatus()
                    == 53040) {//错误提示中需要带上服务器时间
                Context context = TangSdkApp.getAppContext();
                boolean isZh = SystemUtils.isZh(context);
                String timeFormatDesc = null;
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
                onFailed(response.getStatus(), message, response.getResult());
            } else if (response.getStatus() == 52229) {
                // This cast relies on the converter having parsed the result as ForceVersion for
                // status 52229; only its getUs value is passed on as errorData.
                ForceVersion forceVersion = (ForceVersion) response.getResult();
                onFailed(response.getStatus(), HttpErrorCode.getCodeMessage(response.getStatus()),
                        forceVersion.getUs());
            } else {
                onFailed(response.getStatus(), HttpErrorCode.getCodeMessage(response.getStatus()),
                        response.getResult());
            }
        }
    }
}
