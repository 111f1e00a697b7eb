/*
 * Borderless dialog showing an optional icon and a message; the Builder collects both, and create
 * inflates a new dialog and fills its views, leaving showing and closing to the caller.
 */
package com.cydelix.tangmeeting.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

/**
 * 不带按钮的短暂提示(图标 + 文字)，由 AlertManager 按时长关闭
 */
public class QsAlert extends Dialog {

    /**
     * Private so instances come only from Builder.create.
     */
    private QsAlert(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gnet_dialog_qs_timer_alert);
    }

    public static class Builder {
        private final Context context;
        private String message;
        /**
         * -1 marks no icon.
         */
        private int iconRes = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * @param iconRes 图标资源 id，-1 为不显示图标
         */
        public Builder setIcon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public QsAlert create() {
            QsAlert alert = new QsAlert(context);
            ImageView iconView = (ImageView) alert.findViewById(R.id.gnet_timer_alert_icon);
            TextView messageView = (TextView) alert.findViewById(R.id.gnet_timer_alert_message);
            // Any id above zero shows the icon, so both the -1 default and 0 hide it.
            if (iconRes > 0) {
                iconView.setImageResource(iconRes);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }
            // A null message leaves the text empty while the view stays visible.
            messageView.setText(message);
            return alert;
        }
    }
}
