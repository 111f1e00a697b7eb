/*
 * Single-input dialog whose positive button is enabled and fully opaque only while the trimmed
 * input passes three checks, re-run after every text change and whenever the pattern or email
 * filter changes. Button clicks hand the untrimmed input to the listener, which then has to
 * dismiss the dialog itself; with no listener each button only dismisses. Every setter except
 * setOnClickListener returns the dialog for chaining.
 */
package com.cydelix.tangmeeting.components;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

import java.util.regex.Pattern;

/**
 * 带一个输入框的对话框(如入会前输入名字)。
 * 输入去掉首尾空格后不为空、符合 setPattern 的规则、且(setFilterEmail 时)不是邮箱地址，确定按钮才可用。
 */
public class QsEditDialog extends Dialog {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public interface OnClickListener {
        void onPositiveClick(QsEditDialog dialog, String result);

        void onNegativeClick(QsEditDialog dialog, String result);
    }

    private final TextView titleView;
    private final EditText editText;
    private final TextView positiveView;
    private final TextView negativeView;
    private Pattern pattern;
    private boolean filterEmail;
    private OnClickListener listener;

    public QsEditDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gnet_dialog_qs_edit);
        titleView = (TextView) findViewById(R.id.gnet_edit_dialog_title);
        editText = (EditText) findViewById(R.id.gnet_edit_dialog_input);
        positiveView = (TextView) findViewById(R.id.gnet_alert_positive);
        negativeView = (TextView) findViewById(R.id.gnet_alert_negative);
        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the raw text, although the enable check used the trimmed text.
                    listener.onPositiveClick(QsEditDialog.this, getInput());
                } else {
                    dismiss();
                }
            }
        });
        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegativeClick(QsEditDialog.this, getInput());
                } else {
                    dismiss();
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
                updatePositiveState();
            }
        });
        // Runs once at construction, when the field is empty, so the positive button starts
        // disabled.
        updatePositiveState();
    }

    private String getInput() {
        return editText.getText().toString();
    }

    private void updatePositiveState() {
        // Trimmed so whitespace-only input counts as empty.
        String input = getInput().trim();
        boolean enabled = !TextUtils.isEmpty(input)
                && (pattern == null || pattern.matcher(input).matches())
                && !(filterEmail && EMAIL.matcher(input).matches());
        positiveView.setEnabled(enabled);
        // Also shows the disabled state by dimming the button to 40% opacity.
        positiveView.setAlpha(enabled ? 1f : 0.4f);
    }

    public QsEditDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public QsEditDialog setEditTextHint(String hint) {
        editText.setHint(hint);
        return this;
    }

    public QsEditDialog setPositiveButton(String text) {
        positiveView.setText(text);
        return this;
    }

    public QsEditDialog setNegativeButton(String text) {
        negativeView.setText(text);
        // Empty text hides both the negative button and its divider, leaving a single button.
        negativeView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        findViewById(R.id.gnet_alert_btn_split).setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public QsEditDialog setPattern(Pattern pattern) {
        this.pattern = pattern;
        // Re-checks at once so a pattern set after text was typed takes effect without further
        // typing.
        updatePositiveState();
        return this;
    }

    public QsEditDialog setFilterEmail(boolean filterEmail) {
        this.filterEmail = filterEmail;
        updatePositiveState();
        return this;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }
}
