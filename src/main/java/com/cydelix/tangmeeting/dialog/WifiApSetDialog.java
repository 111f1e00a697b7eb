/*
 * Dialog with a hidden explanation block and two buttons: the positive one closes it and opens the
 * system wireless settings, and the negative one just closes it. The content stays GONE until
 * showContentView() is called.
 */
package com.cydelix.tangmeeting.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import com.cydelix.tangmeeting.R;

/**
 * 连接 QsEye 时手机既没连 Wi-Fi 也没开热点：提示去系统设置打开热点。
 * show() 之后调用 showContentView() 显示说明和按钮。
 */
public class WifiApSetDialog extends Dialog {

    private final View contentView;

    public WifiApSetDialog(final Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gnet_dialog_wifi_ap_set);
        contentView = findViewById(R.id.gnet_wifi_ap_content);
        // Hidden from the start; showContentView is what makes it visible.
        contentView.setVisibility(View.GONE);
        findViewById(R.id.gnet_alert_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog, then opens Settings.ACTION_WIRELESS_SETTINGS from the given
                // activity.
                dismiss();
                activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
        findViewById(R.id.gnet_alert_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void showContentView() {
        contentView.setVisibility(View.VISIBLE);
    }
}
