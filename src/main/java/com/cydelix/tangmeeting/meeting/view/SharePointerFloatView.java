package com.cydelix.tangmeeting.meeting.view;

import android.content.Context;
import android.widget.ImageView;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.permission.IFloatWindowCallback;

/**
 * The pointer that the sharer drags over other apps while the screen is shared, so that the
 * attendees see where they point.
 */
public class SharePointerFloatView extends QsFloatView {

    public SharePointerFloatView(Context context, IFloatWindowCallback callback) {
        super(context, callback);
    }

    @Override
    protected void initContent(Context context) {
        ImageView pointer = new ImageView(context);
        pointer.setImageResource(R.drawable.gnet_share_pointer);
        addView(pointer);
    }
}
