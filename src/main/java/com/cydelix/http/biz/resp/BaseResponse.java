package com.cydelix.http.biz.resp;

/**
 * The envelope of every meeting REST answer: status 0 means success, result holds the payload;
 * responseText keeps the raw body where a converter sets it.
 */
public class BaseResponse<T> {
    private int status;
    private T result;
    private String content_type;
    /**
     * timestamp can be read but has no setter.
     */
    private long timestamp;
    /**
     * Transient, so it is not one of the body's serialized fields; only setResponseText fills it.
     */
    private transient String responseText;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getResponseText() {
        return responseText;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }
}
