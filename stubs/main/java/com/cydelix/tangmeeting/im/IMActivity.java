/*
 * Stand-in for the in-meeting customer-service chat screen (a vendor's customer-service service,
 * not part of this project): the participant list's "客服" entry opens it with extra im_from; it
 * shows that the service is not available here and goes back.
 */
package com.cydelix.tangmeeting.im;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

public class IMActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.gnet_user_list_item_im);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.gnet_im_unavailable);
        setContentView(text);
    }
}
