/*
 * A vertical LinearLayout that wraps a MyGallery of image-and-name items backed by GalleryAdapter.
 * setData replaces the list, addData appends one item, and clicking an item removes it. After each
 * change, invalidateData posts work that does three things. It hides the gallery's parent when the
 * list is empty, picks a scroll position from the screen's pixel size, and notifies the adapter.
 */
package com.gardevik.im.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.gardevik.im.view.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 收藏自定义View
 */
public class SeletCollection extends LinearLayout implements
		MyAdapterView.OnItemClickListener {
	private GalleryAdapter mGalleryAdapter;
	private MyGallery mGallery;
	/**
	 * Screen width and height in pixels, captured once in init and used only to choose the visible
	 * window size.
	 */
	private int mWidth;
	private int mHeight;

	public SeletCollection(Context context) {
		super(context);
		init(context);
	}

	public SeletCollection(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * context must be an Activity because it is cast to reach the window manager.
	 */
	private void init(Context context) {

		DisplayMetrics dMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(
				dMetrics);
		mWidth = dMetrics.widthPixels;
		mHeight = dMetrics.heightPixels;
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setOrientation(LinearLayout.VERTICAL);

		View custemgallery = LayoutInflater.from(context).inflate(
				R.layout.seletcollection, null, false);
		addView(custemgallery);
		// The adapter starts with an empty list. The ids are ordered image first, then name, to
		// match the item layout.
		mGalleryAdapter = new GalleryAdapter(context,
				R.layout.seletcollection_list_item, getViewIds(),
				new ArrayList<Map<String, Object>>());
		mGallery = (MyGallery) findViewById(R.id.seletcollection_gallery);
		mGallery.setAdapter(mGalleryAdapter);
		mGallery.setSelection(0);
		mGallery.setOnItemClickListener(this);
	}

    /**
     * 设置数据
     */
	public void setData(List<Map<String, Object>> dataList) {
		// Clearing before reassigning empties the previous list object itself, not just the
		// adapter's reference to it.
		mGalleryAdapter.mDataList.clear();
		mGalleryAdapter.mDataList = dataList;
		// The last index is passed so the gallery scrolls toward the newest item. An empty list
		// gives -1 and only hides the view.
		invalidateData(mGalleryAdapter.mDataList.size() - 1);
	}

	/**
	 * 增加一条数据
	 */
	public void addData(Map<String, Object> map) {
		mGalleryAdapter.mDataList.add(map);
		invalidateData(mGalleryAdapter.mDataList.size() - 1);
	}
    /**
     * 设置需要显示的View ID和Title ID
     */
	private List<Integer> getViewIds() {
		List<Integer> viewIds = new ArrayList<Integer>();
		viewIds.add(R.id.seletcollection_list_img);
		viewIds.add(R.id.seletcollection_list_name);
		return viewIds;
	}
    /**
     * 刷新gallery
     */
	private void invalidateData(final int position) {
		// The Handler binds to the calling thread's looper, so the refresh runs later on that
		// thread rather than inline.
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			public void run() {
				if (mGalleryAdapter.mDataList.size() <= 0) {
					((LinearLayout) mGallery.getParent())
							.setVisibility(View.GONE);
				} else {
					((LinearLayout) mGallery.getParent())
							.setVisibility(View.VISIBLE);
					// At most 480x854 shows 6 items, 540x960 or 640x960 shows 7, and a height
					// above 1000 shows 8. Other sizes leave the selection unchanged but still
					// notify the adapter.
					if (mWidth <= 480 && mHeight <= 854)
						setSelection(6, position);
					else if (mWidth == 540 && mHeight == 960) {
						setSelection(7, position);
					} else if (mWidth == 640 && mHeight == 960) {
						setSelection(7, position);
					} else if (mHeight > 1000) {
						setSelection(8, position);
					}
					mGalleryAdapter.notifyDataSetChanged();

				}
			}
		});
	}

	/**
	 * With 10 items and showNum 6, any position of 5 or more selects 4, the last full window.
	 * Position 4 selects 1, and position 2 stays at 2 because 2 - 3 is not above 0. With 6 or
	 * fewer items the selection is 0.
	 */
	private void setSelection(int showNum, int position) {
		if (mGalleryAdapter.mDataList.size() > showNum) {
			if (position >= (mGalleryAdapter.mDataList.size() + 1 - showNum))
				mGallery.setSelection(mGalleryAdapter.mDataList.size()
						- showNum);
			else
				mGallery.setSelection((position - 3 > 0) ? position - 3
						: position);
		} else {
			mGallery.setSelection(0);
		}
	}
    /**
     * 当Gallery中的某一项被点击时将其移除
     */
	public void onItemClick(MyAdapterView<?> parent, View view, int position,
			long id) {
		// The bounds check ignores clicks on a position the list no longer holds.
		if (position < mGalleryAdapter.mDataList.size()) {
			mGalleryAdapter.mDataList.remove(position);
			invalidateData(position);

		}
	}

}
