/*
 * Decodes a local image file off the main thread and shows it in a PhotoScriptActivity's
 * ImageView, with a progress dialog open while it runs. On success the bitmap goes to the
 * activity, which applies its zoom and centring. The rotation that UpdateUI reads from the file is
 * then added to the activity's shared matrix. A null result shows a not-found dialog instead.
 */
package com.gardevik.im.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.UpdateUI;

/**
 * 
 * 加载图片AsyncTask（本地）
 * */
class PhotoAsync1Task extends AsyncTask<String, Void, Bitmap> {
	private PhotoScriptActivity mPhotoActivity;
	private ImageView image;
	private String filePath;

	public PhotoAsync1Task(PhotoScriptActivity activity, ImageView image) {
		this.mPhotoActivity = activity;
		this.image = image;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bmp = null;

		// Kept in a field because onPostExecute reads the path again to look up the rotation.
		filePath = params[0];


		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;// 同时设置才会有效
		opts.inInputShareable = true;// 当系统内存不够时候图片自动被回收

		bmp = UpdateUI.getBitmapOptions(mPhotoActivity,filePath);

		return bmp;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		ProgressUtil.dismissProgressDialog();
		if (result == null) {
			if (null != mPhotoActivity) {
				DialogUtil.showDialogPhotos(
						mPhotoActivity,
						mPhotoActivity
								.getString(R.string.userimage_notexist),
						mPhotoActivity.getString(R.string.login_dialogbutton));
			}
		} else {
			if (null != mPhotoActivity && image != null) {
				int degree = UpdateUI.readPictureDegree(filePath);
				Log.d("", "degree = " + degree);
				mPhotoActivity.bmp = result;
				image.setImageBitmap(result);
				mPhotoActivity.minZoom();
				mPhotoActivity.center();
				Matrix matix = mPhotoActivity.matrix;
					// Only a positive degree rotates, pivoting on the display centre; a 1080×1920
					// display pivots at (540, 960).
					if(degree>0){
					matix.postRotate(degree, mPhotoActivity.displayWidth / 2,
							mPhotoActivity.displayHeight / 2);
				}
				image.setImageMatrix(mPhotoActivity.matrix);
			}
		}
		// Dropping both references after the result is handled stops the finished task from
		// holding the activity and its view.
		image = null;
		mPhotoActivity = null;
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		// The activity passed to the constructor must be non-null here, because it is dereferenced
		// to build the dialog text.
		ProgressUtil.showProgressDialog(mPhotoActivity,
				mPhotoActivity.getString(R.string.group_dialog_wait));
		super.onPreExecute();
	}

}
