/*
 * Click callback, overloaded for a link with its type, optionally with a flag and name, or for a
 * platid with progress views.
 */
package com.gardevik.im.service;

import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * OnClickListeners Interface
 */
public interface OnClickListeners {

    void OnClick(int flag, String herfUrl, int type, String name);

    void OnClick(String herfUrl, int type);

    void OnClick(int platid, ProgressBar progressBar, ImageView... appIcons);
}
