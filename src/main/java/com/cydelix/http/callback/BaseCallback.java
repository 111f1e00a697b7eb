package com.cydelix.http.callback;

/**
 * 请求回调接口
 */
public interface BaseCallback<T> {
    /**
     * 请求成功时返回的数据
     *
     * @param data 获取成功时返回的数据
     */
    void onSuccess(T data);

    /**
     * 请求出错时返回的错误信息
     *
     * @param code      请求错误码
     * @param message   请求错误信息
     * @param errorData 错误数据, 一般用于请求升级情况下的错误情况
     */
    void onFailed(int code, String message, Object errorData);

}
