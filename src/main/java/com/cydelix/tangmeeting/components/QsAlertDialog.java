/*
 * Alert dialog whose views are filled by Builder.bind: the title and message hide when empty, each
 * button hides when its text is empty, and the divider shows only when both buttons do. create
 * binds a new dialog, show also displays it, and subclasses reach the same path through
 * setContent, which binds a fresh Builder's values to themselves. A button with a listener calls
 * it and leaves dismissing to the listener; a button without one simply dismisses.
 */
package com.cydelix.tangmeeting.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

/**
 * 会议的提示框：标题(为空不显示)、内容、最多两个按钮(文字为空的按钮不显示)
 */
public class QsAlertDialog extends Dialog {

    /**
     * Protected so subclasses can inflate the layout here and then fill it through setContent.
     */
    protected QsAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gnet_dialog_qs_alert);
    }

    /**
     * 固定内容的提示框(ApplyDialog 等)用它填标题、内容和按钮
     */
    protected void setContent(String title, String message, String positiveText,
                              DialogInterface.OnClickListener positiveListener, String negativeText,
                              DialogInterface.OnClickListener negativeListener) {
        // Going through Builder keeps a single binding path, so the Builder defaults of centred
        // content and the layout's negative colour apply here too.
        new Builder(getContext()).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .bind(this);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        /**
         * When set, shown instead of message, even if message is set as well.
         */
        private CharSequence spannableMessage;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * -1 keeps the layout's colour; any other value is a colour resource id resolved in bind.
         */
        private int negativeBtnTextColor = -1;
        /**
         * True centres the content; false aligns it to the start, vertically centred.
         */
        private boolean contentAlignCenter = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 带格式的内容，设置后优先于 setMessage 的文字
         */
        public Builder setSpannableMessag(CharSequence spannableMessage) {
            this.spannableMessage = spannableMessage;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Resolves the string immediately with the builder's context.
         */
        public Builder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textRes), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * @param colorRes 颜色资源 id
         */
        public Builder setNegativeBtnTextColor(int colorRes) {
            this.negativeBtnTextColor = colorRes;
            return this;
        }

        public Builder contentAlignCenter(boolean center) {
            this.contentAlignCenter = center;
            return this;
        }

        public QsAlertDialog create() {
            return bind(new QsAlertDialog(context));
        }

        /**
         * Writes every builder field into the dialog's views; all five view ids are used without
         * null checks, so the layout must contain them.
         */
        private QsAlertDialog bind(QsAlertDialog dialog) {
            TextView titleView = (TextView) dialog.findViewById(R.id.gnet_alert_title);
            TextView messageView = (TextView) dialog.findViewById(R.id.gnet_alert_message);
            TextView positiveView = (TextView) dialog.findViewById(R.id.gnet_alert_positive);
            TextView negativeView = (TextView) dialog.findViewById(R.id.gnet_alert_negative);
            View splitView = dialog.findViewById(R.id.gnet_alert_btn_split);

            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            titleView.setText(title);
            // Spannable content wins over plain message; when both are null or empty the message
            // view is hidden.
            CharSequence content = spannableMessage != null ? spannableMessage : message;
            messageView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            messageView.setText(content);
            messageView.setGravity(contentAlignCenter ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);

            bindButton(dialog, positiveView, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, negativeView, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // Applied after bindButton so it overrides the colour from the layout.
            if (negativeBtnTextColor != -1) {
                negativeView.setTextColor(ContextCompat.getColor(context, negativeBtnTextColor));
            }
            // Divider only between two visible buttons; e.g. with only positive text set, the
            // negative button and the divider are both hidden.
            boolean both = !TextUtils.isEmpty(positiveText) && !TextUtils.isEmpty(negativeText);
            splitView.setVisibility(both ? View.VISIBLE : View.GONE);
            return dialog;
        }

        private void bindButton(final QsAlertDialog dialog, TextView button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            // Empty or null text hides the button, so a listener given with no text can never be
            // reached.
            if (TextUtils.isEmpty(text)) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setVisibility(View.VISIBLE);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener gets the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE; the
                        // dialog stays open unless the listener dismisses it.
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }

        /**
         * Each call creates and shows a new dialog.
         */
        public QsAlertDialog show() {
            QsAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
