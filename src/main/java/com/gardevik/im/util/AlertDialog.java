/*
 * Builds the dialog in code: a white vertical panel with centered black message text above a row
 * of two equal buttons. builder must run first, because it creates the views that setMsg, the
 * button setters and show all use. Each button closes the dialog before calling its listener. show
 * gives any visible button that has no listener a plain close action.
 */
package com.gardevik.im.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 居中的确认对话框：一段提示文字，下面"取消"/"确定"两个按钮（isSureDialog 时只有确定按钮），宽度为屏幕宽度的给定比例
 */
public class AlertDialog {

	private final Context context;
	private final double widthRatio;
	private Dialog dialog;
	private TextView txtMsg;
	private Button btnNeg;
	private Button btnPos;
	private boolean sureOnly;

	public AlertDialog(Context context, double widthRatio) {
		this.context = context;
		this.widthRatio = widthRatio;
	}

	public AlertDialog builder() {
		// On a 1080-pixel-wide screen with widthRatio 0.8 this is 864 pixels; the panel, the
		// message and the button row all use it.
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * widthRatio);
		// This is 16 dp in pixels. At density 3.0 it is 48, giving the message 48 pixels of side
		// padding and 96 above and below.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setMinimumWidth(width);
		txtMsg = new TextView(context);
		txtMsg.setTextColor(Color.BLACK);
		txtMsg.setTextSize(16);
		txtMsg.setGravity(Gravity.CENTER);
		txtMsg.setPadding(pad, pad * 2, pad, pad * 2);
		root.addView(txtMsg, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		btnNeg = new Button(context);
		btnNeg.setText("取消");
		btnPos = new Button(context);
		btnPos.setText("确定");
		// Zero width with weight 1 splits the row evenly; when the cancel button is GONE, the
		// confirm button takes the whole row.
		buttons.addView(btnNeg, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(btnPos, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog = new Dialog(context);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		// The back key does not close the dialog, so only the buttons dismiss it.
		dialog.setCancelable(false);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		txtMsg.setText(msg);
		return this;
	}

	/** 只显示确定按钮 */
	public AlertDialog isSureDialog(boolean sure) {
		sureOnly = sure;
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		return setButton(btnPos, text, listener);
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		return setButton(btnNeg, text, listener);
	}

	/** 按钮先关闭对话框，再交给 listener */
	private AlertDialog setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		return this;
	}

	public void show() {
		btnNeg.setVisibility(sureOnly ? View.GONE : View.VISIBLE);
		// A button still without a listener gets one that only dismisses, and it keeps its current
		// text. The cancel button is skipped when it is hidden.
		if (!sureOnly && !btnNeg.hasOnClickListeners()) {
			setNegativeButton(btnNeg.getText().toString(), null);
		}
		if (!btnPos.hasOnClickListeners()) {
			setPositiveButton(btnPos.getText().toString(), null);
		}
		dialog.show();
	}
}
