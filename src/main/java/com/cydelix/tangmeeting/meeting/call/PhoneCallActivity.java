/*
 * Provides a dial pad that returns a number to its caller instead of calling it. Dialing puts the
 * country-code-prefixed number in the "PhoneNum" extra of an OK result and closes the screen,
 * which is kept on while shown.
 */
package com.cydelix.tangmeeting.meeting.call;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cydelix.reference.util.StringUtils;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.AppBar;

public class PhoneCallActivity extends BaseDailActivity {

    @Override
    public void onDailBtnClick() {
        // Blank input is ignored and the screen stays open.
        String phoneNum = getCurrentPhoneText();
        if (StringUtils.isBlank(phoneNum)){
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("PhoneNum", getPhoneNumber(phoneNum));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected boolean keepScreenOn() {
        return true;
    }

    @Override
    protected void afterInitView() {
        // Only when started with TYPE equal to 2 does the app bar offer a button that returns
        // RESULT_OK with an empty "PhoneNum". The caller can therefore tell this choice apart from
        // backing out.
        if (getIntent().hasExtra("TYPE") && getIntent().getIntExtra("TYPE", 0) == 2) {
            AppBar appBar = ((AppBar) findViewById(R.id.id_phone_call_appbar));
            appBar.showRightText(getString(R.string.gnet_not_call_phone));
            appBar.setRightBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("PhoneNum", "");
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

}
