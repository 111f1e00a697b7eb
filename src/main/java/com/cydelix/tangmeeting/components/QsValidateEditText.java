/*
 * Wraps a single-line EditText, created in code, in a LinearLayout and reports a validation state
 * to the QsValidater. Typing resets the state to none, losing focus runs validate, and callers can
 * also call validate directly to get the result. The required flag from the attributes only feeds
 * isRequired, for callers to combine with isEmpty.
 */
package com.cydelix.tangmeeting.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cydelix.tangmeeting.R;

/**
 * 带校验的输入框。失去焦点时用 QsValidater 校验内容：
 * 状态 0 未校验(输入中)，1 通过，2 不通过；每次状态变化都回调 afterValidate。
 * 属性：android:hint、android:inputType，gnet_required(默认必填)。
 */
public class QsValidateEditText extends LinearLayout {

    public static final int STATE_NONE = 0;
    public static final int STATE_VALID = 1;
    public static final int STATE_INVALID = 2;

    public interface QsValidater {
        boolean validate(EditText editText, String content);

        void afterValidate(int state);
    }

    /**
     * Index order matters: 0 is hint and 1 is inputType, as read below.
     */
    private static final int[] ANDROID_ATTRS = {android.R.attr.hint, android.R.attr.inputType};

    private final EditText editText;
    private boolean required = true;
    private int state = STATE_NONE;
    private QsValidater validater;

    public QsValidateEditText(Context context) {
        this(context, null);
    }

    public QsValidateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setSingleLine(true);
        // Without attributes the hint stays unset and required stays true.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ANDROID_ATTRS);
            editText.setHint(a.getText(0));
            // Falls back to plain text when the layout gives no inputType.
            editText.setInputType(a.getInt(1, InputType.TYPE_CLASS_TEXT));
            a.recycle();
            TypedArray b = context.obtainStyledAttributes(attrs, R.styleable.GnetQsValidateEditText);
            required = b.getBoolean(R.styleable.GnetQsValidateEditText_gnet_required, true);
            b.recycle();
        }
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs only when focus is lost, not while typing.
                if (!hasFocus) {
                    validate();
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including text set from code, resets to STATE_NONE and notifies the
                // validater, so an earlier valid or invalid result never outlives a change.
                setState(STATE_NONE);
            }
        });
    }

    public void setValidater(QsValidater validater) {
        this.validater = validater;
    }

    /**
     * 校验当前内容，返回是否通过
     */
    public boolean validate() {
        // With no validater the content counts as valid; a validater receives the EditText itself
        // together with the trimmed text.
        boolean valid = validater == null || validater.validate(editText, getText());
        setState(valid ? STATE_VALID : STATE_INVALID);
        return valid;
    }

    /**
     * The state is stored even without a validater, and afterValidate fires on every call, even
     * when the state is unchanged.
     */
    private void setState(int newState) {
        state = newState;
        if (validater != null) {
            validater.afterValidate(newState);
        }
    }

    public String getText() {
        // Trimmed, so isEmpty treats whitespace-only input as empty.
        return editText.getText().toString().trim();
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(getText());
    }

    public boolean isRequired() {
        return required;
    }

    public int getState() {
        return state;
    }
}
