/*
 * EventBus payload; the one-argument constructor leaves data null, so receivers must check before
 * using it.
 */
package com.zenbetro.filepicker.bean;

/**
 * EventBus 事件：事件码和附带的数据
 */
public class Event<T> {
    private int code;
    private T data;

    public Event(int code) {
        this.code = code;
    }

    public Event(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
