/*
 * Compound entry row that inflates its own layout and fills it from GnetEntryLayout XML
 * attributes. Each constructor funnels into init, which takes the left icon drawable and its fill
 * color for the CircleFillIcon and the text for the title TextView.
 */
package com.cydelix.tangmeeting.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.CircleFillIcon;

public class CommEntryLayout extends RelativeLayout {


    public CommEntryLayout(Context context) {
        super(context);

        // With no AttributeSet, every attribute read below returns its default value.
        init(context, null);

    }

    public CommEntryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);

    }

    public CommEntryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);

    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing this as root attaches the inflated children here and returns this layout, so the
        // findViewById calls below search those children.
        View view = inflater.inflate(R.layout.gnet_layout_comm_entry, this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GnetEntryLayout);

        // for left_ic
        Drawable drawable = typedArray.getDrawable(R.styleable.GnetEntryLayout_gnet_left_icon);

        CircleFillIcon iv = (CircleFillIcon) view.findViewById(R.id.id_comm_icon_tv);
        iv.setImageDrawable(drawable);

        // Falls back to fully transparent when the icon color attribute is absent.
        int color = typedArray.getColor(
                R.styleable.GnetEntryLayout_gnet_left_icon_color, Color.parseColor(
                        "#00000000"));
        iv.setFillColor(color);

        // for title
        String title = typedArray.getString(R.styleable.GnetEntryLayout_gnet_title);
        TextView titleTv = (TextView) view.findViewById(R.id.id_comm_title_tv);
        titleTv.setText(title);

    }
}
