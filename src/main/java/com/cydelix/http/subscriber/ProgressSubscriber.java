/*
 * Wraps a BaseSubscriber and forwards every event to it unchanged. The dialog show and dismiss
 * hooks only write log lines.
 */
package com.cydelix.http.subscriber;

import android.util.Log;

import com.cydelix.http.biz.resp.BaseResponse;

import rx.Subscriber;

public class ProgressSubscriber<T> extends Subscriber<BaseResponse<T>> {
    private BaseSubscriber<T> mSubscriber;

    public ProgressSubscriber(BaseSubscriber<T> subscriber) {
        mSubscriber = subscriber;
    }

    @Override
    public void onStart() {
        // RxJava calls onStart before any item is emitted, so showDialog runs before the first
        // onNext.
        showDialog();
    }

    @Override
    public void onCompleted() {
        dismissDialog();
        unsubscribe();
        // The wrapped subscriber also unsubscribes itself in its own onCompleted and onError.
        mSubscriber.onCompleted();
    }

    @Override
    public void onError(Throwable e) {
        unsubscribe();
        dismissDialog();
        mSubscriber.onError(e);
    }

    @Override
    public void onNext(BaseResponse<T> t) {
        mSubscriber.onNext(t);
    }

    private void showDialog() {
        Log.i("TAG", "showDialog()");
    }

    private void dismissDialog() {
        Log.i("TAG", "dismissDialog()");
    }
}
