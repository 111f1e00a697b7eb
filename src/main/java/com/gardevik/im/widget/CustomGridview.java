/*
 * Builds a paged emoticon picker. The constructor inflates a layout that holds a ScrollViewGroup
 * and a PageControlView. setOnItemClickListener then fills the group with four GridViews of up to
 * 28 face ids each, laid out in 7 columns, and binds the page indicator to the group. A scroll
 * listener keeps mCurrentPageNumber in step with the visible page. Each GridView takes mListener
 * when it is built, so the listener must be stored before the pages are created, and every further
 * call adds four more pages.
 */
package com.gardevik.im.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.gardevik.im.adapter.MainBaseAdapter;
import com.gardevik.im.util.FaceUtil;
import com.gardevik.im.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomGridview extends LinearLayout {
	private Context mContext;
	private AdapterView.OnItemClickListener mListener;
	/**
	 * Updated only by the scroll listener registered in setOnItemClickListener; it is 0 before
	 * then.
	 */
	private int mCurrentPageNumber;
	public int getCurrentPageNumber() {
		return mCurrentPageNumber;
	}

	public CustomGridview(Context context) {
		super(context);
		this.mContext = context;
		init(context);
	}
	public CustomGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init(context);
	}
	private void init(Context context){
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(layoutParams);
		this.setOrientation(LinearLayout.VERTICAL);
		View child = LayoutInflater.from(context).inflate(R.layout.customgridview, null, false);
		addView(child);
	}
	/**
	 * 组装表情DataList，每页28个表情
	 * 
	 * @param pageNum
	 *            页码
	 * 
	 */
	private List<Map<String,Object>> getFaceData(int pageNum) {
		List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
		int[] faceIds = FaceUtil.getFaceUtil().faceIds;
		// A page covers ids pageNum*28 up to but not including pageNum*28+28. For example, page 2
		// covers indices 56 to 83, capped at faceIds.length, so a late page can be short or empty.
		for(int i=pageNum * 28; i<faceIds.length && i < pageNum * 28 + 28; i++){
			Map<String,Object> map = new HashMap<String,Object>();
			// The single Integer value is bound to the single image view id below, by
			// MainBaseAdapter.
			map.put("face", faceIds[i]);
			data.add(map);
		}
		return data;
	}
	private List<Integer> getFaceViewIds(){
    	List<Integer> viewIds = new ArrayList<Integer>();
    	viewIds.add(R.id.talk_gridview_list_imageView);
    	return viewIds;
    }
	/**
	 * 表情UI
	 * 
	 * @param pageNum
	 *            表情页码
	 * 
	 */
	private GridView initFaceUI(Context context,int pageNum) {
		GridView gridView = new GridView(context);
		gridView.setAdapter(new MainBaseAdapter(context, R.layout.talk_list_gridview_item, getFaceViewIds(), getFaceData(pageNum)));
		// 7 columns by 4 rows fills the 28 faces of one page.
		gridView.setNumColumns(7);
		gridView.setColumnWidth(80);
		gridView.setHorizontalSpacing(1);
		gridView.setVerticalSpacing(1);
		gridView.setGravity(Gravity.CENTER);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setBackgroundColor(Color.parseColor("#f2f2f2"));
		gridView.setOnItemClickListener(mListener);
		return gridView;
	}
	
	/**
	 * Besides storing the listener, this builds all the pages, so nothing appears in the picker
	 * until it is called.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListener = listener;
		ScrollViewGroup scrollViewGroup = (ScrollViewGroup) findViewById(R.id.scrollViewGroup);
		// Four pages give room for at most 112 faces; any ids beyond that are never shown.
		for(int i=0; i<4; i++){
			scrollViewGroup.addView(initFaceUI(mContext, i));
		}
		// The starting page is set before the indicator is bound, so that the focused dot matches
		// page 0.
		scrollViewGroup.setCurrentPageNumber(0);
		scrollViewGroup.setOnScrollListener(new ScrollViewGroup.OnScrollListener(){
			@Override
			public void onSroll(int currentPage) {
				mCurrentPageNumber = currentPage;
			}
		});
		PageControlView pageControlView = (PageControlView) findViewById(R.id.pageControlView);
		pageControlView.bindScrollViewGroup(scrollViewGroup);
	}
}
