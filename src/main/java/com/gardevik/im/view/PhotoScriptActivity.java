package com.gardevik.im.view;

/**
 * 本地图片查看：与 PhotoActivity 相同，按图片的 EXIF 方向旋转后显示
 */
public class PhotoScriptActivity extends PhotoActivity {

	@Override
	protected void loadImage() {
		// Only the loading task differs; touch, zoom and the result are all inherited.
		new PhotoAsync1Task(this, mImageView).execute(mFilePath);
	}
}
