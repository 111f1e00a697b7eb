/*
 * A row of dot indicators for a ScrollViewGroup. Binding reads the group's child count once as the
 * page count, draws one dot per page with the current one focused, and redraws all dots on each
 * screen change. Tapping the right half of the row moves forward a page, and tapping the left half
 * moves back.
 */
package com.gardevik.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gardevik.im.view.R;

public class PageControlView extends LinearLayout {
	private ScrollViewGroup mScrollViewGroup;
	private Context mContext;
	private int mPageNumber;

	public PageControlView(Context context) {
		super(context);
		init(context);
	}
	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	private void init(Context context){
		this.mContext = context;
	}
	public void bindScrollViewGroup(ScrollViewGroup scrollViewGroup) {
		this.mScrollViewGroup = scrollViewGroup;
		// Counted once at bind time, so the pages must already be added to the group; pages added
		// later get no dot.
		this.mPageNumber = scrollViewGroup.getChildCount();
		generatePageControl(scrollViewGroup.getCurrentPageNumber());
		scrollViewGroup.setOnScreenChangeListener(new ScrollViewGroup.OnScreenChangeListener() {
			@Override
			public void onScreenChange(int currentPage) {
				generatePageControl(currentPage);
			}
		});
	}
	private void generatePageControl(int currentPage) {
		// Rebuilt from scratch on every page change instead of swapping only two images.
		this.removeAllViews();
		for (int i = 0; i < mPageNumber; i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setPadding(5, 5, 5, 5);
			if (currentPage == i) {
				imageView.setImageResource(R.drawable.page_indicator_focused);
			} else {
				imageView.setImageResource(R.drawable.page_indicator_unfocused);
			}
			this.addView(imageView);
		}
	}
	@Override
    public boolean onTouchEvent(MotionEvent event) { 
    	boolean temp = event.getX()>this.getWidth()/2;
    	// A right-half tap advances only while the current page is below 1, which means only from
    	// page 0 to page 1. A left-half tap goes back while the page is above 0.
    	// bindScrollViewGroup must have run before any touch.
    	if(temp && mScrollViewGroup.getCurrentPageNumber() < 1){
    		mScrollViewGroup.scrollToScreen(mScrollViewGroup.getCurrentPageNumber()+1);
    	}else if(!temp && mScrollViewGroup.getCurrentPageNumber() > 0){
    		mScrollViewGroup.scrollToScreen(mScrollViewGroup.getCurrentPageNumber()-1);
    	}
        return super.onTouchEvent(event);  
    } 
}
