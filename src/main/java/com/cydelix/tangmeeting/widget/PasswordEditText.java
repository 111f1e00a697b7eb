/*
 * Password field built on ClearEditText: every constructor applies setPassword after the parent is
 * set up, so the masking holds however the view is created.
 */
package com.cydelix.tangmeeting.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

import com.cydelix.tangmeeting.components.ClearEditText;

public class PasswordEditText extends ClearEditText {

    public PasswordEditText(Context context) {
        super(context);
        setPassword();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPassword();
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPassword();
    }

    private void setPassword() {
        // Resets to the default typeface; the transformation below only changes how characters are
        // drawn, so getText still returns the real input.
        setTypeface(Typeface.DEFAULT);
        setTransformationMethod(new PasswordTransformationMethod());
    }
}
