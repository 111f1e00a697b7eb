// Stand-in for the OkGo HTTP library (com.lzy.okgo), which no registry serves: the members the app
// calls, handed on to OkHttp3.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.BodyRequest;

public class PostRequest<T> extends BodyRequest<T, PostRequest<T>> {
    public PostRequest(String url) {
        super(url);
    }
}
