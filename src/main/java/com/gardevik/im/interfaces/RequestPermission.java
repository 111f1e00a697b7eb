package com.gardevik.im.interfaces;

/**
 * 权限说明对话框的按钮回调
 */
public interface RequestPermission {

	/** 点击确定（去授权） */
	void clickSure();

	/** 点击取消 */
	void clickCancle();
}
