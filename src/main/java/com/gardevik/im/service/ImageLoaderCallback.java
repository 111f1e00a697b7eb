/*
 * Receives image-load results, either one URL with its ImageView or an untyped object.
 */
package com.gardevik.im.service;

import android.widget.ImageView;

/**
 * 图片加载回调
 *
 */
public interface ImageLoaderCallback {

    public void imageLoaded(String url, ImageView imageView);

    public void imageLoaded(Object urls);
}
