// Stand-in for the OkGo HTTP library (com.lzy.okgo), which no registry serves: the members the app
// calls, handed on to OkHttp3.
package com.lzy.okgo.callback;

public abstract class StringCallback extends AbsCallback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return response.body() == null ? null : response.body().string();
    }
}
