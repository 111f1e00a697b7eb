/*
 * Checks how BaseSubscriber routes outcomes: exceptions given to onError and responses given to
 * onNext end in onFailed or onSuccess, which here record their arguments in the test's fields.
 */
package com.cydelix.http.subscriber;

import static org.junit.Assert.assertEquals;

import com.cydelix.TangSdkApp;
import com.cydelix.http.biz.resp.BaseResponse;
import com.cydelix.http.biz.resp.ForceVersion;
import com.cydelix.http.converter.JoinConferRespConverter;
import com.cydelix.tangmeeting.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

@RunWith(RobolectricTestRunner.class)
public class BaseSubscriberTest {
    private int code;
    private String message;
    private Object data;

    /**
     * Each call builds a new subscriber, but all write the same fields, so an assertion reads
     * whatever the last callback set; onSuccess leaves message untouched.
     */
    private BaseSubscriber<String> subscriber() {
        return new BaseSubscriber<String>() {
            @Override
            public void onSuccess(String result) {
                code = 0;
                data = result;
            }

            @Override
            public void onFailed(int failCode, String failMessage, Object errorData) {
                code = failCode;
                message = failMessage;
                data = errorData;
            }
        };
    }

    @Test
    public void networkFailuresMapToTheirCodes() {
        // A refused connection maps to -1301 with the generic network-error text, a timeout to
        // -1001 and an unknown host to -1003.
        subscriber().onError(new ConnectException("refused"));
        assertEquals(-1301, code);
        assertEquals(TangSdkApp.getAppContext().getString(R.string.gnet_network_error), message);
        subscriber().onError(new SocketTimeoutException());
        assertEquals(-1001, code);
        subscriber().onError(new UnknownHostException());
        assertEquals(-1003, code);
        // An HTTP error response keeps its status code, here 404, and gets the network-problem
        // text.
        subscriber().onError(new HttpException(Response.error(404, ResponseBody.create(MediaType.parse("text/plain"), ""))));
        assertEquals(404, code);
        assertEquals(TangSdkApp.getAppContext().getString(R.string.gnet_network_has_problem), message);
    }

    @Test
    public void serverStatusDecidesSuccessOrFailure() {
        Gson gson = new Gson();
        JoinConferRespConverter converter = new JoinConferRespConverter();
        // Status 0 counts as success and the result string is passed on as is.
        BaseResponse ok = converter.convert(gson, BaseResponse.class, "{\"status\":0,\"result\":\"/cid:1\"}");
        subscriber().onNext(ok);
        assertEquals(0, code);
        assertEquals("/cid:1", data);

        // For status 52229 the converter turns result into a ForceVersion, and onFailed receives
        // the code with the "us" value as data.
        BaseResponse upgrade = converter.convert(gson, BaseResponse.class, "{\"status\":52229,\"result\":{\"us\":\"http://update\"}}");
        assertEquals(ForceVersion.class, upgrade.getResult().getClass());
        subscriber().onNext(upgrade);
        assertEquals(52229, code);
        assertEquals("http://update", data);

        BaseResponse refused = converter.convert(gson, BaseResponse.class, "{\"status\":50311}");
        // Status 50311, with no result, fails with a message that embeds the code.
        subscriber().onNext(refused);
        assertEquals(50311, code);
        assertEquals("请求失败（错误码 50311）", message);
    }
}
