/*
 * Reports a skin load's start, its percent progress, and then success or an error message.
 */
package com.cydelix.reference.skin.manager;

/**
 * 换肤过程回调接口
 */
public interface SkinLoaderListener {

    void onStart();
    void onProgress(int percent);
    void onSuccess();
    void onFailed(String errMsg);

}
