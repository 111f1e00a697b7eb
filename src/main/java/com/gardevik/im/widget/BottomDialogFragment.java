/*
 * Builds a bottom sheet in code: centered text rows, one per item plus a trailing cancel row,
 * stretched to full width at the bottom of the window. The items and listener live in fields set
 * by newInstance, so a fragment recreated by the system has neither and shows only the cancel row.
 */
package com.gardevik.im.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 从底部弹出的选项菜单，最后一项为"取消"；点击选项时以其下标通知
 */
public class BottomDialogFragment extends DialogFragment {

	private String[] mItems;
	private ButtomDialogListener mListener;

	public interface ButtomDialogListener {
		void onClick(int position);
	}

	public static BottomDialogFragment newInstance(String[] items, ButtomDialogListener listener) {
		BottomDialogFragment fragment = new BottomDialogFragment();
		fragment.mItems = items;
		fragment.mListener = listener;
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		final String[] items = mItems == null ? new String[0] : mItems;
		// The loop runs length + 1 times and the extra index is the cancel row, so items {a, b}
		// give rows 0 and 1, with cancel at 2.
		for (int i = 0; i <= items.length; i++) {
			final int position = i;
			TextView item = new TextView(getActivity());
			item.setGravity(Gravity.CENTER);
			// 14 is in dp and is scaled to pixels by the screen density.
			int pad = (int) (14 * getResources().getDisplayMetrics().density);
			item.setPadding(pad, pad, pad, pad);
			item.setTextSize(16);
			item.setTextColor(i < items.length ? Color.BLACK : Color.GRAY);
			item.setText(i < items.length ? items[i] : "取消");
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog closes before the listener runs, and the cancel row never calls
					// the listener.
					dismiss();
					if (position < items.length && mListener != null) {
						mListener.onClick(position);
					}
				}
			});
			root.addView(item);
		}
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		return dialog;
	}
}
