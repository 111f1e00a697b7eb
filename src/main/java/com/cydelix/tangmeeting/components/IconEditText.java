/*
 * A RelativeLayout subclass whose three constructors only pass their arguments to the superclass,
 * log which constructor ran under the "tangphone" tag, and keep the context; it adds no views or
 * behaviour of its own.
 */
package com.cydelix.tangmeeting.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public class IconEditText extends RelativeLayout{
    private Context mContext;
    public IconEditText(Context context) {
        super(context);
        Log.d("tangphone", "textedit init 1");
        mContext = context;
    }

    public IconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d("tangphone", "textedit init 2");
        mContext = context;
    }

    public IconEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.d("tangphone", "textedit init 3");
        mContext = context;
    }
}
