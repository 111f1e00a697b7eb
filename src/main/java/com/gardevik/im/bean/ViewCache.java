/*
 * Keeps one parent view and three lists of image, text and button views. Each add call appends in
 * call order, so a list index follows the order in which the views were added. Each getter returns
 * the live list itself rather than a copy.
 */
package com.gardevik.im.bean;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ViewCache {
	private View mView; 
	private List<ImageView> mImageViews;
	private List<TextView> mTextViews;
	private List<Button> mButtons;
	public ViewCache(View view) {
		mImageViews = new ArrayList<ImageView>();
		mTextViews = new ArrayList<TextView>();
		mButtons = new ArrayList<Button>();
		mView = view;
	}
	public void addImageViews(ImageView imageView) {
		mImageViews.add(imageView);
	}
	public  List<ImageView> getImageViews() {
		return mImageViews;
	}
	public void addTextViews(TextView textView) {
		mTextViews.add(textView);
	}
	public List<TextView> getTextViews() {
		return mTextViews;
	}

	public void addButtons(Button button) {
		mButtons.add(button);
	}
	public List<Button> getButtons() {
		return mButtons;
	}
	
}
