/*
 * Callback that passes one int identifying the view that was changed to.
 */
package com.gardevik.im.widget;

public interface OnViewChangeListener {
	public void OnViewChange(int view);
}
