/*
 * A TextView that switches to the bundled num_style.otf asset font, but only when built through
 * the two-argument constructor with non-null attributes, which is the path XML inflation takes.
 * The other two constructors keep the default typeface.
 */
package com.cydelix.tangmeeting.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class BigNumTextView extends TextView {
    public BigNumTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BigNumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeTypeFace(context, attrs);
    }

    public BigNumTextView(Context context) {
        super(context);
    }

    private void changeTypeFace(Context context, AttributeSet attrs) {
        if (attrs != null) {
            Typeface mtf = Typeface.createFromAsset(context.getAssets(), "fonts/num_style.otf");
            super.setTypeface(mtf);
        }
    }
}
