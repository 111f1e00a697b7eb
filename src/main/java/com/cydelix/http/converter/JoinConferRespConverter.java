/*
 * Turns the raw response text of the join-conference request into a BaseResponse and keeps the
 * original JSON text in it. Statuses that carry a special result body get that body parsed into a
 * fixed class. Every other status is deserialized as a whole with the type the caller asks for.
 */
package com.cydelix.http.converter;

import com.sellelor.network.ConverterAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.cydelix.http.biz.resp.BaseResponse;
import com.cydelix.http.biz.resp.ForceVersion;
import com.cydelix.http.biz.resp.UpgradeToBeeResp;
import com.cydelix.net.utils.LogUtil;

import java.lang.reflect.Type;

/**
 * 参会接口的响应转换，结果中保留原始json文本
 */
public class JoinConferRespConverter extends ConverterAdapter<BaseResponse> {
    public JoinConferRespConverter() {
        // Sets converter type 1; StringRespConverter uses 2.
        super.setConverterType(1);
    }

    @Override
    public BaseResponse convert(final Gson gson, final Type type, final String resp) {
        // This parse runs before the try block, so text that is not a JSON object throws out of
        // convert instead of being logged.
        JsonObject rootObj = new JsonParser().parse(resp).getAsJsonObject();
        int status = 0;
        // A missing "status" field yields null here, so status stays 0.
        JsonPrimitive statusPrimitive = rootObj.getAsJsonPrimitive("status");
        if (statusPrimitive != null) {
            status = statusPrimitive.getAsInt();
        }

        String contentType = "";
        JsonElement contentElement = rootObj.get("content_type");
        if (contentElement != null) {
            contentType = contentElement.getAsString();
        }

        // If anything inside the try fails, the object built so far is returned with status,
        // content_type and responseText set but no result, for example when the ForceVersion body
        // cannot be parsed.
        BaseResponse resultBase = null;
        try {
            resultBase = new BaseResponse();

            resultBase.setStatus(status);
            resultBase.setContent_type(contentType);

            resultBase.setResponseText(resp);

            // Status 52229 puts a ForceVersion into result; BaseSubscriber and
            // JoinConferSubscriber cast result to ForceVersion for this same status.
            if (status == 52229) {
                resultBase.setResult(gson.fromJson(rootObj.getAsJsonObject("result"), ForceVersion.class));
            } else if (status == 55555
                    || status == 55566) {
                resultBase.setResult(gson.fromJson(rootObj.getAsJsonObject("result"), UpgradeToBeeResp.class));
            } else {
                // This replaces the object built above, so responseText has to be set again on the
                // new one.
                resultBase = gson.fromJson(resp, type);
                resultBase.setResponseText(resp);
            }
        } catch (Exception e) {
            LogUtil.e("JoinConferConverter", "convert resp exception", e);
        }

        return resultBase;
    }
}
