/*
 * Handles OkGo string responses by logging each body and storing the latest success or error body
 * in public fields.
 */
package com.pririlor;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.socks.library.KLog;

public class ResultStringCallback extends StringCallback {

    public String  sucessMess = "";
    public String  errorMess= "";


    @Override
    public void onSuccess(Response<String> response) {

        sucessMess=response.body();
        KLog.e(sucessMess);
        KLog.json(sucessMess);
    }


    @Override
    public void onError(Response<String> response) {
        super.onError(response);
        errorMess=response.body();
        // Logs the error body with the HTTP status code appended directly after it.
        KLog.e(errorMess+response.code());
    }


}
