/*
 * Callback that reports download progress as amount done against total.
 */
package com.gardevik.im.widget;

public interface DownloadProssesListener {

	public void refleshProcess(long downloadSizeTotal, int count);
}
