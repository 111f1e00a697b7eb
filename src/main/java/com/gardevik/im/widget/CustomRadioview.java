/*
 * A single-choice list meant to sit inside a dialog. setOnItemClickListener builds rows from
 * labels, icons and a unit suffix, checks the row at selectedPos, and stores the dialog. The
 * caller's item listener is expected to call dismiss(position), which moves the check mark to that
 * row and closes the dialog once. dismiss reads mAdapter, so setOnItemClickListener must run
 * first.
 */
package com.gardevik.im.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gardevik.im.adapter.MainBaseAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomRadioview extends LinearLayout{

	private ListView mCustomradio_listView;
	private Dialog mDialog;
	private MainBaseAdapter mAdapter;
	private Context mContext;
	
	public CustomRadioview(Context context) {
		super(context);
		this.mContext = context;
		init(context);
	}
	public CustomRadioview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init(context);
	}
	private void init(Context context){
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(layoutParams);
		this.setOrientation(LinearLayout.VERTICAL);
		View child = LayoutInflater.from(context).inflate(R.layout.customradio, null, false);
		mCustomradio_listView = (ListView)child.findViewById(R.id.customradio_listView);
		// When Constants.officeTab is false the list gets a fixed 260 × 150 dp size; otherwise it
		// keeps its size from the layout.
		if(!Constants.officeTab){
			LayoutParams gridviewLayoutParams = new LayoutParams(UpdateUI.dip2px(context, 260), 
					UpdateUI.dip2px(context, 150));
			mCustomradio_listView.setLayoutParams(gridviewLayoutParams);
		}
		addView(child);
		
	}
	private void initRadioList(String[] strings,int[] imgId,String unit,int selectedPos,AdapterView.OnItemClickListener listener){
		mAdapter = new MainBaseAdapter(mContext, R.layout.customradio_list_item, 
				getViewIds(), getData(strings,imgId,unit,selectedPos));
		mCustomradio_listView.setAdapter(mAdapter);
		mCustomradio_listView.setOnItemClickListener(listener);
		// Scrolls so that the checked row is in view when the list opens.
		mCustomradio_listView.setSelection(selectedPos);
	}
	private List<Map<String, Object>> getData(String[] strings,int[] idRes,String unit,int selectedPos){
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		int lent = strings.length;
		for(int i=0; i<lent; i++){
			Map<String, Object> map = new HashMap<String, Object>();
			// A single image id is reused for every row; otherwise idRes needs at least as many
			// entries as strings.
			if(idRes.length == 1){
				map.put("img", idRes[0]);
			}else{
				map.put("img", idRes[i]);
			}
			// The unit is appended directly; for example, "30" plus "s" shows as "30s".
			map.put("text", strings[i] + unit);
			// A selectedPos outside 0 to strings.length-1 leaves every row unchecked.
			if(selectedPos == i){
				map.put("selected", R.drawable.customradio_check);
			}else{
				map.put("selected", R.drawable.customradio_uncheck);
			}
			data.add(map);
		}
		return data;
	}
	/**
	 * Unchecks every row and then checks one, so exactly one row is checked afterwards; position
	 * must be within the data list.
	 */
	private void replaceSelected(int position){
		int lent = mAdapter.mDataList.size();
		for(int i=0; i<lent; i++){
			mAdapter.mDataList.get(i).put("selected", R.drawable.customradio_uncheck);
		}
		mAdapter.mDataList.get(position).put("selected", R.drawable.customradio_check);
		// Tells the list its data changed so that the row views redraw with the new check
		// drawables.
		mAdapter.notifyDataSetInvalidated();
	}
	private List<Integer> getViewIds(){
    	List<Integer> viewIds = new ArrayList<Integer>();
    	viewIds.add(R.id.customradio_list_img);
    	viewIds.add(R.id.customradio_list_text);
    	viewIds.add(R.id.customradio_list_radiobutton);
    	return viewIds;
    }
	public void setOnItemClickListener(String[] strings,int[] idRes,String unit,int selectedPos,Dialog dialog,AdapterView.OnItemClickListener listener) {
		this.mDialog = dialog;
		initRadioList(strings, idRes, unit, selectedPos, listener);
	}
	/**
	 * Clearing mDialog makes later calls only move the check mark without dismissing again.
	 */
	public void dismiss(int position){
		replaceSelected(position);
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
