package com.sellelor.imageloader;

/**
 * Reports whether an image load succeeded or failed, with no details passed on.
 */
public interface LoaderListener {
    void onResourceReady();

    void onException();
}
