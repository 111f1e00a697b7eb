/*
 * Joins a meeting through the Tang SDK. onCreate first hands any saved host URLs to the SDK, then
 * fills the three fields from LoginContext and wires the join button. join checks the meeting code
 * and saves the trimmed inputs back to LoginContext. It then builds a ConferenceReq, calls
 * TangInterface.joinConference and shows progress, followed by the outcome, in the result text
 * view.
 */
package com.evvotra.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.ConferenceReq;
import com.cydelix.sdk.TangCallback;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.R;
import com.evvotra.setting.SettingContext;

/**
 * The meeting host's start: the user types his name, his account id (may stay empty, for a guest)
 * and the meeting code (all kept in LoginContext for next time) and joins; the join's result or error is shown. Host URLs saved in
 * the settings are applied first.
 */
public class LoginActivity extends Activity {
    private EditText nameEt;
    private EditText userIdEt;
    private EditText pcodeEt;
    private Button joinBtn;
    private TextView resultTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evvotra_activity_login);
        // Runs before the join button is wired, so every join from this screen uses the saved
        // URLs.
        if (SettingContext.getInstance().hasSetUrl()) {
            TangSdkApp.setHostUrls(SettingContext.getInstance().getHostUrls());
        }
        nameEt = (EditText) findViewById(R.id.evvotra_login_name_et);
        userIdEt = (EditText) findViewById(R.id.evvotra_login_userid_et);
        pcodeEt = (EditText) findViewById(R.id.evvotra_login_pcode_et);
        joinBtn = (Button) findViewById(R.id.evvotra_login_join_btn);
        resultTv = (TextView) findViewById(R.id.evvotra_login_result_tv);
        nameEt.setText(LoginContext.getInstance().getUsername());
        userIdEt.setText(LoginContext.getInstance().getUserId());
        pcodeEt.setText(LoginContext.getInstance().getPcode());
        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                join();
            }
        });
    }

    private void join() {
        String name = nameEt.getText().toString().trim();
        String pcode = pcodeEt.getText().toString().trim();
        // Only the meeting code is required; an empty name or user id passes through.
        if (TextUtils.isEmpty(pcode)) {
            resultTv.setText(R.string.evvotra_login_pcode_empty);
            return;
        }
        LoginContext.getInstance().setUsername(name);
        LoginContext.getInstance().setUserId(userIdEt.getText().toString().trim());
        LoginContext.getInstance().setPcode(pcode);
        // The name goes into the request even when it is empty; the next line flags that case.
        ConferenceReq req = new ConferenceReq(LoginContext.getInstance().getUserId(), name, pcode);
        // The flag is true only when the name field was empty after trimming.
        req.setShowInputName(TextUtils.isEmpty(name));
        resultTv.setText(R.string.evvotra_login_joining);
        // The button is disabled until the callback arrives, so a second tap can't start a
        // parallel join; the callback enables it again whatever the outcome.
        joinBtn.setEnabled(false);
        TangInterface.joinConference(this, req, new TangCallback<String>() {
            @Override
            public void onCallback(BaseResp<String> resp) {
                joinBtn.setEnabled(true);
                // 15007 while a conference runs: the SDK found this meeting open and brought it back
                if (resp.getResult() || (resp.getErrorCode() == 15007 && TangInterface.isConferenceCreated())) {
                    resultTv.setText(R.string.evvotra_login_joined);
                } else {
                    // The failure text shows the error code and message; a null message becomes an
                    // empty string so the formatted text doesn't read "null".
                    resultTv.setText(getString(R.string.evvotra_login_failed, resp.getErrorCode(),
                            resp.getErrorMessage() == null ? "" : resp.getErrorMessage()));
                }
            }
        });
    }
}
