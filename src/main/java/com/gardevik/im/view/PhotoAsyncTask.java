/*
 * Loads a thumbnail of an image through UpdateUI on a background thread for a PhotoActivity. While
 * it runs, a progress dialog is open. The result is handled as in the local loader: it is shown
 * with the activity's zoom, centring and matrix, with no rotation step. A null result shows a
 * not-found dialog.
 */
package com.gardevik.im.view;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.UpdateUI;

/**
 * 
 * 加载图片AsyncTask
 * */
class PhotoAsyncTask extends AsyncTask<String, Void, Bitmap> {
	private PhotoActivity mPhotoActivity;
	private ImageView image;

	public PhotoAsyncTask(PhotoActivity activity, ImageView image) {
		this.mPhotoActivity = activity;
		this.image = image;
	}

	@Override
	protected Bitmap doInBackground(String... params) {

		String filePath = params[0];

		Bitmap bmp = null;

		// An OutOfMemoryError while decoding is caught, so the task returns null and onPostExecute
		// shows the not-found dialog instead of the app crashing.
		try {
			bmp = UpdateUI.getPhotoImageThumbnail(mPhotoActivity, filePath);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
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
				mPhotoActivity.bmp = result;
				image.setImageBitmap(result);
				mPhotoActivity.minZoom();
				mPhotoActivity.center();
				// The matrix is applied after minZoom and center so the view uses the values those
				// calls leave in it.
				image.setImageMatrix(mPhotoActivity.matrix);
			}
		}
		image = null;
		mPhotoActivity = null;
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		ProgressUtil.showProgressDialog(mPhotoActivity,
				mPhotoActivity.getString(R.string.group_dialog_wait));
		super.onPreExecute();
	}

}
