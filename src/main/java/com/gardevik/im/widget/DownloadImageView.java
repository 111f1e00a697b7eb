/*
 * An ImageView that, while appDownloadType is 1, overlays a progress bitmap stretched from the
 * left edge to a pixel width. A downloader reports progress through refleshProcess, which turns
 * done/total into a width of the measured view and redraws. Setting any other type draws only the
 * image and resets the width to 0.
 */
package com.gardevik.im.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.gardevik.im.view.R;

public class DownloadImageView extends ImageView implements
		DownloadProssesListener {

	/**
	 * Decoded once per view in each constructor and stretched into the progress rectangle on every
	 * draw.
	 */
	Bitmap imgDownloadProcess;
	Context context;
	/**
	 * Progress bar width in pixels, not a percentage.
	 */
	long process = 0;
	int type;
	int appDownloadType;

	public DownloadImageView(Context context) {

		super(context);
		this.context = context;
		imgDownloadProcess = BitmapFactory.decodeResource(getResources(),
				R.drawable.download_process);
	}

	public DownloadImageView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
		imgDownloadProcess = BitmapFactory.decodeResource(getResources(),
				R.drawable.download_process);
	}

	public DownloadImageView(Context context, AttributeSet attributeSet,
			int defyStyle) {
		super(context, attributeSet, defyStyle);
		this.context = context;
		imgDownloadProcess = BitmapFactory.decodeResource(getResources(),
				R.drawable.download_process);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		switch (getAppDownloadType()) {
		// 下载中：按进度绘制进度条
		case 1:
			// The width is used as is, so it is up to the caller to keep it between 0 and the
			// measured width.
			Rect rectProcess = new Rect(0, 0, (int) getProcess(),
					getMeasuredHeight());
			canvas.drawBitmap(imgDownloadProcess, null, rectProcess,
					new Paint());
			break;

		}

	}

	public long getProcess() {
		return process;
	}

	public void setProcess(long process) {
		this.process = process;
	}

	public int getImageWidth() {
		return getMeasuredWidth();
	}

	public int getImageHeight() {
		return getMeasuredHeight();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAppDownloadType() {
		return this.appDownloadType;
	}

	public void setAppDownloadType(int appDownloadType) {
		this.appDownloadType = appDownloadType;
		// Leaving the downloading state clears the bar so that a stale width is not shown later.
		if(appDownloadType != 1){
			process = 0;
		}
	}

	@Override
	public void refleshProcess(long downloadSizeTotal, int count) {
		Log.d("width", "width position = " + downloadSizeTotal);
		Log.d("width", "width totalsize = " + count);
		Log.d("width", "width = " + getMeasuredWidth() * downloadSizeTotal / count);
		// The product is computed in long because downloadSizeTotal is long, before dividing. For
		// example, width 300, 500 done of 1000 gives 150 px. A count of 0 throws
		// ArithmeticException.
		long process = (long) (getMeasuredWidth() * downloadSizeTotal / count);
		Log.d("width", "width measurewidth = " + getMeasuredWidth());
		setProcess(process);
		invalidate();
	}

	public void setDimisions(int width, int height) {

		// A size set this way lasts only until the next measure pass recomputes it.
		this.setMeasuredDimension(width, height);
	}
}
