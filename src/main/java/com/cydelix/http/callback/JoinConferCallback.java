package com.cydelix.http.callback;

/**
 * Same contract as BaseCallback, but onFailed also carries the raw response body so callers can
 * read fields the typed result drops.
 */
public interface JoinConferCallback<T> {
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
     * @param responseText 返回的原始数据
     */
    void onFailed(int code, String message, Object errorData, String responseText);
}
