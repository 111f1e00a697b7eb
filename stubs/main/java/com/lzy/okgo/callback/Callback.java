// Stand-in for the OkGo HTTP library (com.lzy.okgo), which no registry serves: the members the app
// calls, handed on to OkHttp3.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface Callback<T> {
    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    void uploadProgress(Progress progress);

    void downloadProgress(Progress progress);

    /** Runs on the worker thread. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
