/*
 * A generic adapter that binds map rows to an inflated layout. The first time a row view is built,
 * it looks up each listed view id and stores the exact ImageView and TextView matches in a
 * ViewCache kept in the tag. Each map's values are then pushed in the map's own key order: String
 * values go to the text views and Integer values to image backgrounds, by running index. The key
 * order decides which view gets which value; for a HashMap that order is not insertion order.
 */
package com.gardevik.im.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardevik.im.bean.ViewCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GalleryAdapter extends BaseAdapter {

	public List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
	private List<Integer> mViewIds = new ArrayList<Integer>();
	private LayoutInflater mLayoutInflater;
	private int mlayoutId;

	public GalleryAdapter(Context context, int layoutid, List<Integer> viewIds,
			List<Map<String, Object>> dataList) {
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mlayoutId = layoutid;
		this.mViewIds = viewIds;
		this.mDataList = dataList;
	}

	@Override
	public int getCount() {

		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		// Recycled views reuse the ViewCache from their tag, so the id lookups happen only once
		// for each inflated view.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(mlayoutId, null);
			viewCache = new ViewCache(convertView);

			for (Integer viewId : mViewIds) {
				View viewTemp = convertView.findViewById(viewId);

				// The simple name must match exactly, so subclasses such as Button, or any custom
				// view, are not cached.
				if (viewTemp != null
						&& "ImageView".equals(viewTemp.getClass()
								.getSimpleName())) {
					viewCache.addImageViews((ImageView) viewTemp);
				} else if (viewTemp != null
						&& "TextView".equals(viewTemp.getClass()
								.getSimpleName())) {
					viewCache.addTextViews((TextView) viewTemp);
				}

			}

			convertView.setTag(viewCache);
		} else {

			viewCache = (ViewCache) convertView.getTag();
		}

		// 设置数据
		setDataToView(viewCache, position);
		// Every row is forced to wrap its content, which replaces any size set in the item layout.
		convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return convertView;
	}

	private void setDataToView(ViewCache v, int position) {
		if (mDataList.size() > 0) {

			Map<String, Object> map = mDataList.get(position);

			Iterator<String> it = map.keySet().iterator();

			int textViewIndex = 0;
			int imageViewIndex = 0;

			while (it.hasNext()) {
				String key = it.next();

				if (map.get(key) != null
						&& "String".equals(map.get(key).getClass()
								.getSimpleName())) {
					// Strings beyond the cached text views are skipped, while still advancing the
					// count.
					if (textViewIndex < v.getTextViews().size()) {
						TextView textView = v.getTextViews().get(textViewIndex);
						textView.setText(map.get(key).toString());
					}
					textViewIndex++;
				}

				else if (map.get(key) != null
						&& "Integer".equals(map.get(key).getClass()
								.getSimpleName())){

					// Integer values have no such bound, so the layout needs at least as many
					// cached image views as the row has Integer values.
					ImageView imageView = v.getImageViews().get(imageViewIndex);
					imageView.setBackgroundResource((Integer) map.get(key));
					imageViewIndex++;
				}

			}

		}
	}
}
