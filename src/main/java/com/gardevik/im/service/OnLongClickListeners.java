/*
 * Long-click callback that passes a flag and a link.
 */
package com.gardevik.im.service;

/**
 *  OnLongClickListeners Interface
 */
public interface OnLongClickListeners {

	void onLongClick(int flag, String herfUrl);
}
