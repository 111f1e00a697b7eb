/*
 * Lets the user send feedback text and a phone number. Submitting uploads the logs together with
 * meeting details. The submit control is enabled only while both fields have text. A background
 * request is made, a progress dialog covers it, and the result appears as a success dialog that
 * closes the activity or as an error toast.
 */
package com.cydelix.tangmeeting.meeting.feedback;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.core.immersion.ImmersionBar;
import com.cydelix.http.biz.req.LogSubmitReq;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.MeetingData;
import com.cydelix.sdk.TangCallback;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.QsAlertDialog;
import com.cydelix.tangmeeting.components.QsToast;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.NetworkUtil;
import com.cydelix.tangmeeting.util.SharedUtil.SpfUtil;
import com.cydelix.tangmeeting.util.SystemUtils;

public class FeedbackActivity extends BaseToolbarActivity {

    private EditText contentEt;

    private EditText phoneEt;

    private ImageView delIv;

    /**
     * Acts as the submit button; its enabled state is set only by the two text watchers.
     */
    private TextView feedbackTv;

    @Override
    protected int getContentLayoutID() {
        return R.layout.gnet_activity_meeting_feedback;
    }

    @Override
    protected void initViewsAndEvents() {
        this.contentEt = (EditText) findViewById(R.id.id_feedback_content_et);
        this.phoneEt = (EditText) findViewById(R.id.id_meeting_phone_et);
        this.delIv = (ImageView) findViewById(R.id.id_meeting_feed_back_img_del);
        feedbackTv = (TextView) findViewById(R.id.id_feedback_tv);

        feedbackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doUpload();
            }
        });

        contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the new text of the field being edited, so each watcher reads the other
                // field directly. The button is enabled only when both fields are non-empty.
                if (!TextUtils.isEmpty(phoneEt.getText().toString()) && !TextUtils.isEmpty(s))
                    feedbackTv.setEnabled(true);
                else
                    feedbackTv.setEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(contentEt.getText().toString()) && !TextUtils.isEmpty(s))
                    feedbackTv.setEnabled(true);
                else
                    feedbackTv.setEnabled(false);

                // The clear icon is visible only while the phone field has text.
                delIv.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        delIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field fires the phone watcher, which hides the icon and disables
                // submit.
                phoneEt.setText("");
            }
        });

        String phone = LoginContext.getInstance().getMobile();
        // setText fires the phone watcher. With the content field still empty, the button
        // therefore starts disabled, and the clear icon starts visible if a stored mobile number
        // was filled in.
        phoneEt.setText(TextUtils.isEmpty(phone) ? "" : phone);
        ImmersionBar.with(this)
                      .keyboardEnable(true)
                      .init();
    }

    /**
     * 上传日志
     */
    private void doUpload() {
        String content = contentEt.getText().toString();
        // Empty content returns silently, with no dialog and no request. The phone field is not
        // checked here, only by the watchers.
        if (!TextUtils.isEmpty(content)) {
            // The dialog shown here is cancelled only in the upload callback, so it stays up for
            // the whole request.
            showDialog();
            // Concatenating with "" turns the meeting user id into a String, whatever its type.
            LogSubmitReq req = new LogSubmitReq("" + LoginContext.getInstance().getMeetingUserId(), LoginContext
                    .getInstance().getSelfName(), LoginContext.getInstance().getEmail(), phoneEt.getText().toString());

            // Meeting info read from shared preferences is dereferenced without a check, so it
            // must already have been stored. Of its values, only the title falls back to an empty
            // string.
            MeetingInfoResp info = SpfUtil.getInstance(TangSdkApp.getAppContext()).getMeetingInfoData();
            MeetingData meetingData = new MeetingData();
            meetingData.setMeetStatus(2);
            // The conference ids and the host user id come from the app's command line, not from
            // the stored meeting info.
            meetingData.setConferenceId(TangSdkApp.getmCmdLine().getCid());
            meetingData.setTempConferenceId(TangSdkApp.getmCmdLine().getConfId());
            meetingData.setPcode1(info.getPcode1());
            meetingData.setPcode2(info.getPcode2());
            meetingData.setConfTitle(info.getConferenceTitle() != null ? info.getConferenceTitle() : "");
            meetingData.setHostUserId(TangSdkApp.getmCmdLine().getHuid());
            meetingData.setOsVersion(SystemUtils.getPhoneInfo());
            meetingData.setOsLanguage(SystemUtils.getLanguage(this));
            meetingData.setFormSDK(1);
            meetingData.setPlatFromVersion(SystemUtils.getGNetTangVersion());
            // The connection type is sent as "2" on Wi-Fi and "3" otherwise.
            meetingData.setNetWorkConnetType(NetworkUtil.isWifi(this) ? "2" : "3");
            req.setData(meetingData);
            TangInterface.uploadLogs(req, content, new TangCallback<String>() {
                @Override
                public void onCallback(BaseResp<String> resp) {
                    // The progress dialog is cancelled before the outcome is shown, on both
                    // success and failure.
                    cancelDialog();
                    if (resp.getResult()) {
                        showAlertDialog(getResources().getString(R.string.gnet_submit_success));
                    } else {
                        // On failure the activity stays open with its input kept, so the user can
                        // submit again.
                        QsToast.show(FeedbackActivity.this, resp.getErrorMessage());
                    }
                }
            });
        }

    }

    /**
     * Shows the message with an empty title; its OK button dismisses the dialog and finishes the
     * activity.
     */
    private void showAlertDialog(String message) {
        QsAlertDialog.Builder builder = new QsAlertDialog.Builder(FeedbackActivity.this);
        builder.setTitle("");
        builder.setMessage(message);
        builder.setPositiveButton(R.string.gnet_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }
}
