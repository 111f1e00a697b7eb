/*
 * Binds a list of maps to list rows inflated from one layout resource. When a row is first built,
 * getView looks up each id in the id list, files the found views into a FolderListViewCache by
 * exact class name, and stores that cache as the row's tag so recycled rows skip the lookups.
 * setDataToView then fills the row from its map.
 */
package com.gardevik.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardevik.im.bean.FolderListViewCache;
import com.gardevik.im.service.OnClickListeners;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FolderListBaseAdapter extends BaseAdapter {
	public List<Map<String,Object>> mDataList = new ArrayList<Map<String,Object>> ();
	private LayoutInflater mLayoutInflater;
	private int mlayoutId;
	private List<Integer> mViewIds = new ArrayList<Integer>();
	/**
	 * Overwritten on every getView call, so after binding it holds the cache of whichever row was
	 * bound last.
	 */
	public FolderListViewCache viewCache = null;
	private OnClickListeners mDownloadListener;
	/**
	 * Keeps the caller's list by reference, so addList and outside changes to that list both
	 * change what the adapter shows.
	 */
	public FolderListBaseAdapter(Context context,int layoutId,List<Integer> viewIds,List<Map<String,Object>> dataList){
		mLayoutInflater = LayoutInflater.from(context);
		mlayoutId = layoutId;
		mViewIds = viewIds;
		mDataList = dataList;
	}
	/**
	 * 添加一条数据
	 */
	public void addList(Map<String,Object> collection){
		mDataList.add(collection);
	}
	public void setDownloadListener(OnClickListeners mDownloadListener){
		this.mDownloadListener = mDownloadListener;
	}
	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		View view= null;
		if(convertView==null){
			view = mLayoutInflater.inflate(mlayoutId, null);
			viewCache = new FolderListViewCache(view);
			for (Integer id : mViewIds) {
				View v = view.findViewById(id);
				// The simple class name must match exactly, so a subclass of ImageView, TextView
				// or Button falls through all three branches and stays out of the cache.
				if(v!=null&&"ImageView".equals(v.getClass().getSimpleName())){
					viewCache.addImageViews((ImageView) v);
				}else if(v!=null&&"TextView".equals(v.getClass().getSimpleName())){
					viewCache.addTextViews((TextView) v);
				}else if(v!=null&&"Button".equals(v.getClass().getSimpleName())){
					viewCache.addButtons((Button)v);
				}
			}
			view.setTag(viewCache);
		}else{
			view = convertView;
			viewCache = (FolderListViewCache) convertView.getTag();
		}
		setDataToView(viewCache,position);
		return view;
	}
	private void setDataToView(FolderListViewCache view,int position){
		
		// The first cached Button shows only when the "id" entry reads "0". The check compares
		// text, so an Integer 0 and a String "0" both keep it visible.
		Map<String, Object> map = mDataList.get(position);
		Iterator<String> iter = map.keySet().iterator();
		int x=0,y=0;
		Button btn = (Button) view.getButtons().get(0);
		if(!map.get("id").toString().equals("0")){
			btn.setVisibility(View.GONE);
		}else{
			btn.setVisibility(View.VISIBLE);
		}
		// The n-th String value in the map's key iteration order goes to the n-th cached TextView.
		// Integer values go in the same way to ImageViews as background resources. The map's
		// ordering therefore decides which view gets which value.
		while (iter.hasNext()) {
			String k = iter.next();
			if(!k.equals("bg")){
				if(map.get(k)!=null&&"String".equals(map.get(k).getClass().getSimpleName())){
					// String values beyond the number of TextViews are counted but not shown.
					if(x<view.getTextViews().size()){
						TextView tv = (TextView) view.getTextViews().get(x);
						tv.setText(map.get(k).toString());
					}
					x++;
				}else if(map.get(k)!=null&&"Integer".equals(map.get(k).getClass().getSimpleName())){
					ImageView iv = (ImageView) view.getImageViews().get(y);
					iv.setBackgroundResource((Integer) map.get(k));
					y++;
				}
			}
		}
	}

}
