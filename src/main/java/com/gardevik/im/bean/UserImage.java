/*
 * Ties a user's avatar data (platform and user numbers, an md5 string and a local image path) to
 * the ImageView and ProgressBar that show it, plus four state flags. The constructor fills only
 * the four data fields. The two views stay null and the flags stay false until their setters run,
 * so code reading the views must allow for null.
 */
package com.gardevik.im.bean;

import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * 人员头像：本地路径、校验值及显示它的控件
 */
public class UserImage {

	private int platid;
	private int userId;
	private String md5;
	private String imagePath;
	private ImageView imageView;
	private ProgressBar progressBar;
	/**
	 * These four flags carry no logic here; each changes only through its own setter.
	 */
	private boolean online;
	private boolean update;
	private boolean showProgress;
	private boolean NET_ERROR;

	public UserImage(int platid, int userId, String md5, String imagePath) {
		this.platid = platid;
		this.userId = userId;
		this.md5 = md5;
		this.imagePath = imagePath;
	}

	public int getPlatid() {
		return platid;
	}

	public void setPlatid(int platid) {
		this.platid = platid;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}

	public boolean isShowProgress() {
		return showProgress;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public boolean isNET_ERROR() {
		return NET_ERROR;
	}

	public void setNET_ERROR(boolean NET_ERROR) {
		this.NET_ERROR = NET_ERROR;
	}
}
