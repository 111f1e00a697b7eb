/*
 * Shows one image file in an ImageView driven by a Matrix. One finger drags, two fingers
 * pinch-zoom around their midpoint, and lifting a finger clamps the scale and re-centres the
 * image. onCreate reads the path and mode from the intent and shows the confirm button only in the
 * send and background modes. The button returns the path under a key that depends on the mode.
 * onTouch ignores input while bmp is null, and minZoom must run before center because center maps
 * the bitmap through the current matrix.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

/**
 * 图片查看：拖动与双指缩放。extra filePath 为图片，type 为 send_img（发送，返回 filepath/filetype）、
 * theme_talkbagset（设为聊天背景，返回 filePath）或 lookOrEdit_img（只查看）
 */
public class PhotoActivity extends Activity implements View.OnTouchListener, View.OnClickListener {
	/**
	 * A gesture that ends above this scale is undone back to the matrix saved when that gesture
	 * began.
	 */
	private static final float MAX_SCALE = 4f;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	public Bitmap bmp;
	public Matrix matrix = new Matrix();
	public int displayWidth;
	public int displayHeight;
	private final Matrix savedMatrix = new Matrix();
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	/**
	 * Fit-to-screen scale set by minZoom, never above 1; a gesture that ends smaller snaps back to
	 * it.
	 */
	private float minScaleR = 1f;
	/**
	 * Distance between the fingers when the second one touched; the pinch scale is the current
	 * distance divided by this value.
	 */
	private float oldDist = 1f;
	private int mode = NONE;
	protected ImageView mImageView;
	protected String mFilePath;
	protected String mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoview);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
		mFilePath = getIntent().getStringExtra("filePath");
		mType = getIntent().getStringExtra("type");
		mImageView = (ImageView) findViewById(R.id.photo_image);
		mImageView.setOnTouchListener(this);
		Button send = (Button) findViewById(R.id.photo_send);
		if ("send_img".equals(mType) || "theme_talkbagset".equals(mType)) {
			send.setText("send_img".equals(mType) ? R.string.photo_send_i7 : R.string.photo_ok_i7);
			send.setVisibility(View.VISIBLE);
			send.setOnClickListener(this);
		}
		loadImage();
	}

	/** 后台加载图片，完成后由任务调用 minZoom 与 center */
	protected void loadImage() {
		new PhotoAsyncTask(this, mImageView).execute(mFilePath);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		if ("send_img".equals(mType)) {
			intent.putExtra("filepath", mFilePath);
			// filetype is put explicitly as null, so the receiver sees the key present with no
			// value.
			intent.putExtra("filetype", (String) null);
		} else {
			// Background mode returns the path under "filePath", with a capital P, unlike the send
			// mode.
			intent.putExtra("filePath", mFilePath);
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	/** 图片大于屏幕时缩小到整张可见，否则按原大小显示 */
	public void minZoom() {
		// A 2000×1000 bitmap on a 1080×1920 screen gives min(1, min(0.54, 1.92)) = 0.54, so its
		// width fits exactly. A bitmap smaller than the screen keeps scale 1.
		minScaleR = Math.min(1f, Math.min((float) displayWidth / bmp.getWidth(), (float) displayHeight / bmp.getHeight()));
		matrix.setScale(minScaleR, minScaleR);
	}

	/** 比屏幕小的方向居中，比屏幕大的方向不留空边 */
	public void center() {
		RectF rect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
		matrix.mapRect(rect);
		matrix.postTranslate(offset(rect.left, rect.right, displayWidth), offset(rect.top, rect.bottom, displayHeight));
	}

	/**
	 * Returns the shift along one axis. Content shorter than the screen is centred: content from 0
	 * to 600 on a 1080 screen moves by 240. Longer content is pulled so no gap shows at either
	 * end, and the shift is 0 when it already covers the screen.
	 */
	private static float offset(float from, float to, int size) {
		float length = to - from;
		if (length < size) {
			return (size - length) / 2 - from;
		}
		if (from > 0) {
			return -from;
		}
		return to < size ? size - to : 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (bmp == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Fingers under 10 px apart give no stable ratio, so zoom does not start and the mode
			// stays DRAG.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// Each move starts again from the matrix saved at touch-down, so the offset is
				// measured from the start point and does not accumulate.
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Fingers spreading from 200 px to 300 px give a scale of 1.5, applied around
					// the midpoint saved when the second finger touched.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		// Lifting either finger ends the gesture, and moves by the remaining finger are ignored
		// until the next down.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			float[] values = new float[9];
			matrix.getValues(values);
			// Checking the X scale alone is enough because every zoom here is uniform.
			if (values[Matrix.MSCALE_X] < minScaleR) {
				// setScale also resets the translation; center then puts the image back in place.
				matrix.setScale(minScaleR, minScaleR);
			} else if (values[Matrix.MSCALE_X] > MAX_SCALE) {
				matrix.set(savedMatrix);
			}
			center();
			break;
		default:
			break;
		}
		mImageView.setImageMatrix(matrix);
		return true;
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// Distance between the first two pointers; it is only called while at least two are down.
		return (float) Math.sqrt(x * x + y * y);
	}
}
