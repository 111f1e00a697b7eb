/*
 * Clickable, centred bar holding one grey text view with the search hint; it has no click handling
 * of its own, so the page sets a click listener on it.
 */
package com.cydelix.tangmeeting.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

/**
 * 列表顶部的搜索入口：一个带提示文字的条，点击由页面处理(进入搜索页)
 */
public class QsSearchView extends LinearLayout {

    public QsSearchView(Context context) {
        this(context, null);
    }

    public QsSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Clickable so the whole bar, not only the text, takes taps.
        setClickable(true);
        TextView hint = new TextView(context);
        hint.setText(R.string.gnet_search);
        hint.setTextColor(getResources().getColor(R.color.gnet_fontGray));
        addView(hint);
    }
}
