/*
 * Banner view that inflates its own layout into itself and hides itself with GONE when its close
 * icon is tapped; nothing in this class shows it again.
 */
package com.cydelix.tangmeeting.meeting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.cydelix.tangmeeting.R;

/**
 * 使用移动网络提示
 */
public class CelluarNetworkTip extends RelativeLayout {
    public CelluarNetworkTip(Context context) {
        this(context, null);
    }

    public CelluarNetworkTip(Context context, AttributeSet attrs){
        super(context, attrs);
        // Inflating with this as the root attaches the layout's children directly to this
        // RelativeLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.gnet_layout_celluar_network, this);

        View close = view.findViewById(R.id.id_celluar_close_iv);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
    }
}
