/*
 * Shows every adapter item side by side in one horizontal LinearLayout inside the scroll view and
 * reports taps through the base class's item-click listener. All item views are rebuilt whenever
 * the adapter is set or reports a change, and the last requested selection is scrolled to again
 * after each rebuild.
 */
package com.gardevik.im.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * 横向滑动的图片列表：按适配器依次排列各项，点击某项时通知
 */
public class MyGallery extends MyAdapterView<Adapter> {

	private final LinearLayout mContainer;
	private Adapter mAdapter;
	private int mSelection;
	/**
	 * Both change and invalidation rebuild every item, so each adapter update recreates all the
	 * views.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public MyGallery(Context context) {
		this(context, null);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// Unregistering from the old adapter stops its later changes from rebuilding this gallery.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		populate();
	}

	private void populate() {
		mContainer.removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			// null is passed as convertView, so the adapter creates every item view anew instead
			// of reusing old ones.
			final View item = mAdapter.getView(i, null, mContainer);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(item, position, mAdapter.getItemId(position));
				}
			});
			mContainer.addView(item);
		}
		// Reapplies the stored selection so a rebuild keeps the same item scrolled into view.
		setSelection(mSelection);
	}

	@Override
	public void setSelection(final int position) {
		mSelection = position;
		// Deferred with post so that it runs after layout, when child left positions are valid; an
		// index out of range is stored but does not scroll.
		post(new Runnable() {
			@Override
			public void run() {
				if (position >= 0 && position < mContainer.getChildCount()) {
					scrollTo(mContainer.getChildAt(position).getLeft(), 0);
				}
			}
		});
	}
}
