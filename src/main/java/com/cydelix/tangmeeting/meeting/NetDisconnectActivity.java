/*
 * Screen showing the activity_net_disconnect layout whose toolbar up button closes it; it has no
 * other behaviour.
 */
package com.cydelix.tangmeeting.meeting;

import android.os.Bundle;

import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.AppBar;

/**
 * 网络断开告警页面
 */
public class NetDisconnectActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lookup follows super.onCreate; if the app bar is not in the content by then,
        // findViewById returns null and the next line throws.
        AppBar appBar = (AppBar) this.findViewById(R.id.gnet_net_disconnect_appbar);

        appBar.setAppBarActionListener(new AppBar.AppBarActionListener() {
            @Override
            public void onUpButtonClicked() {
                finish();
            }
        });

    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_net_disconnect;
    }

    @Override
    protected void initViewsAndEvents() {

    }

}
