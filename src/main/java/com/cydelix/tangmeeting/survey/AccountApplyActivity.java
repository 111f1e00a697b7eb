/*
 * Collects name, phone, company and an optional email for an account application, and submits them
 * as a survey through SurveyService. Each field has a validator that writes its result into
 * errorInfoList, whose entries are indexed by field id 0 to 3. After every change, checkErrorInfo
 * shows the first error and enables the commit button only when no field is in error and no
 * required field is still untouched and empty. When the page opens it sends an "open" survey, and
 * a commit sends a "commit" survey. On success the applied flag is stored and a dialog is shown
 * whose dismissal closes the page. An end-meeting event marks the page so that it posts
 * FinishMeetingEvent when it finishes.
 */
package com.cydelix.tangmeeting.survey;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.core.immersion.ImmersionBar;
import com.cydelix.http.biz.req.FeedbackRequest;
import com.cydelix.http.biz.resp.BaseResponse;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.components.EndMeetingDialog;
import com.cydelix.tangmeeting.components.QsValidateEditText;
import com.cydelix.tangmeeting.dialog.AccountApplySuccessDialog;
import com.cydelix.tangmeeting.dialog.AlertManager;
import com.cydelix.tangmeeting.meeting.MeetingContext;
import com.cydelix.tangmeeting.rxbus.event.EndMeetingEvent;
import com.cydelix.tangmeeting.rxbus.event.FinishMeetingEvent;
import com.cydelix.tangmeeting.util.ActivityManager;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.cydelix.tangmeeting.util.VerifyUtil;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

public class AccountApplyActivity extends BaseToolbarActivity implements View.OnClickListener {
    private AppBar appBar;
    private QsValidateEditText editTextName;
    private QsValidateEditText editTextPhone;
    private QsValidateEditText editTextCompany;
    private QsValidateEditText editTextEmail;
    private LinearLayout errorTipCtn;
    private TextView errorTipTxt;
    private View commitBtn;
    /**
     * Per-field error record. Its id must equal its index in errorInfoList, because addErrorInfo
     * looks entries up with get(id).
     */
    class ErrorInfo {
        int id;
        String message;
        int state;
        boolean required;

        /**
         *
         * @param id 错误编号
         * @param message 错误信息
         * @param state 状态，2 为错误
         * @param required 是否必输
         */
        public ErrorInfo(int id, String message, int state, boolean required) {
            this.id = id;
            this.message = message;
            this.state = state;
            this.required = required;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof ErrorInfo) {
                ErrorInfo errorInfo = (ErrorInfo) o;
               return errorInfo.id == this.id;
            }else {
                return false;
            }
        }
    }
    private List<ErrorInfo> errorInfoList;
    private List<QsValidateEditText> editTexts;

    @Override
    protected int getContentLayoutID() {
        return R.layout.gnet_layout_account_apply;
    }

    @Override
    protected void initViewsAndEvents() {
        initView();
        initEvents();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arrays.asList gives a fixed-size list whose order matches ids 0 to 3. Name, phone and
        // company are required and email is optional.
        errorInfoList = Arrays.asList(new ErrorInfo(0, "", 0, true),
                new ErrorInfo(1, "", 0, true),
                new ErrorInfo(2, "", 0, true),
                new ErrorInfo(3, "", 0, false));
        editTexts = Arrays.asList(editTextName, editTextPhone, editTextCompany, editTextCompany);
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .init();
    }

    private void initView() {
        appBar = findViewById(R.id.gnet_account_apply_toolbar);
        appBar.setAppBarActionListener(new AppBar.AppBarActionListener() {
            @Override
            public void onUpButtonClicked() {
                finish();
            }
        });
        editTextName = findViewById(R.id.gnet_account_apply_name);
        editTextPhone = findViewById(R.id.gnet_account_apply_phone);
        editTextCompany = findViewById(R.id.gnet_account_apply_company);
        editTextEmail = findViewById(R.id.gnet_account_apply_email);
        errorTipCtn = findViewById(R.id.gnet_account_apply_error_ctn);
        errorTipTxt = findViewById(R.id.gnet_account_apply_error_txt);
        commitBtn = findViewById(R.id.gnet_btn_account_apply);
        // Starts disabled. Only checkErrorInfo turns it on once the form passes, and a failed
        // submit turns it back on.
        commitBtn.setEnabled(false);
        // throttleFirst lets the first click in each 500 ms window through and drops the rest. The
        // button is then disabled before submitting, which blocks repeat requests until the
        // failure callback re-enables it.
        RxView.clicks(commitBtn).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        commitBtn.setEnabled(false);
                        onClick(commitBtn);
                    }
                });
        editTextName.setValidater(new QsValidateEditText.QsValidater() {
            @Override
            public boolean validate(EditText editText, String content) {
                //校验名字合法性
                boolean isValid = true;
                // An empty name and an invalid name give different messages, but both mark entry 0
                // with state 2.
                if (TextUtils.isEmpty(content)) {
                    addErrorInfo(0, getString(R.string.gnet_account_apply_error_info_5));
                    isValid = false;
                } else if (!VerifyUtil.isVaildUserName(content)) {
                    addErrorInfo(0, getString(R.string.gnet_account_apply_error_info_1));
                    isValid = false;
                }
                return isValid;
            }

            @Override
            public void afterValidate(int state) {
                // Writes back the state the edit text reports after validating, which can clear a
                // state 2 set by addErrorInfo, and then refreshes the error tip and the button.
                errorInfoList.get(0).state = state;
                checkErrorInfo();
            }
        });
        editTextPhone.setValidater(new QsValidateEditText.QsValidater() {
            @Override
            public boolean validate(EditText editText, String content) {
                //校验手机号合法性
                boolean isValid = true;
                // Length is checked first, so "1380013800" (10 chars) fails here without calling
                // VerifyUtil. An 11-character value goes on to isPhoneNumValid, and any non-zero
                // result gets the same message.
                if (TextUtils.isEmpty(content) || content.length() != 11) {
                    addErrorInfo(1, getString(R.string.gnet_account_apply_error_info_2));
                    isValid = false;
                } else if (VerifyUtil.isPhoneNumValid(AccountApplyActivity.this, content) != 0) {
                    addErrorInfo(1, getString(R.string.gnet_account_apply_error_info_2));
                    isValid = false;
                }
                return isValid;
            }

            @Override
            public void afterValidate(int state) {
                errorInfoList.get(1).state = state;
                checkErrorInfo();
            }
        });
        editTextCompany.setValidater(new QsValidateEditText.QsValidater() {
            @Override
            public boolean validate(EditText editText, String content) {
                //校验公司合法性
                boolean isValid = true;
                if (TextUtils.isEmpty(content)) {
                    addErrorInfo(2, getString(R.string.gnet_account_apply_error_info_6));
                    isValid = false;
                } else if (!VerifyUtil.isVaildUserName(content)) {
                    addErrorInfo(2, getString(R.string.gnet_account_apply_error_info_3));
                    isValid = false;
                }
                return isValid;
            }

            @Override
            public void afterValidate(int state) {
                errorInfoList.get(2).state = state;
                checkErrorInfo();
            }
        });
        editTextEmail.setValidater(new QsValidateEditText.QsValidater() {
            @Override
            public boolean validate(EditText editText, String content) {
                //校验邮箱合法性
                boolean isValid = true;
                // Email is optional: empty content passes, and only non-empty text is checked,
                // where any non-zero result from isEmailValid counts as an error.
                if (!TextUtils.isEmpty(content)) {
                    if (VerifyUtil.isEmailValid(content) != 0) {
                        addErrorInfo(3, getString(R.string.gnet_account_apply_error_info_4));
                        isValid = false;
                    }
                }
                return isValid;
            }

            @Override
            public void afterValidate(int state) {
                errorInfoList.get(3).state = state;
                checkErrorInfo();
            }
        });
    }

    private void initEvents() {
        findViewById(R.id.gnet_account_apply_container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Taking focus onto the container pulls it off the edit text before the keyboard
                // is hidden. Returning false leaves the touch unconsumed.
                v.requestFocus();
                hideInputMethodPanel();
                return false;
            }
        });
        // Sends the "open" survey once, as views and events are set up.
        sendEmptyRequest();
    }

    private void addErrorInfo(int id, String message) {
        // Sets state 2, which checkErrorInfo treats as an error, and refreshes the tip and the
        // button at once.
        ErrorInfo errorInfo = errorInfoList.get(id);
        errorInfo.message = message;
        errorInfo.state = 2;
        checkErrorInfo();
    }
    private void checkErrorInfo() {
        boolean hasError = false;
        boolean isFormInvalid = false;
        // Only the first error in id order is shown. If both name (0) and phone (1) have state 2,
        // the name message is displayed.
        for (ErrorInfo errorInfo : errorInfoList) {
            if (errorInfo.state == 2) {
                errorTipCtn.setVisibility(View.VISIBLE);
                errorTipTxt.setText(errorInfo.message);
                hasError = true;
                break;
            }
        }
        // Catches required fields that were never validated (state 0) and are still empty, so the
        // button stays off before the user has touched them.
        for (QsValidateEditText qsValidateEditText : editTexts) {
            if (qsValidateEditText.getState() == 0 && qsValidateEditText.isRequired() && qsValidateEditText.isEmpty()) {
                isFormInvalid = true;
                break;
            }
        }
        // The button is enabled only with no errors and no untouched required empty field.
        // INVISIBLE hides the tip but keeps its space in the layout.
        if (hasError) {
            commitBtn.setEnabled(false);
        }else {
            if (isFormInvalid) {
                commitBtn.setEnabled(false);
            }else {
                commitBtn.setEnabled(true);
            }
            errorTipCtn.setVisibility(View.INVISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endMeeting(EndMeetingEvent event) {
        // Ignores a null event; otherwise it shows the end-meeting dialog and sets the flag that
        // onPause reads.
        if (event == null) {
            return;
        }
        EndMeetingDialog.getInstance().showDialog(this, event.getMessage(), false);
        isMeetingFinished = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the default EventBus after the base class teardown, so endMeeting is
        // not called on a destroyed page.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    /**
     * Set by endMeeting. It makes onPause post FinishMeetingEvent when this page finishes.
     */
    boolean isMeetingFinished = false;
    @Override
    public void onPause() {
        super.onPause();
        // Runs only when the page is really finishing, not for a plain pause. It drops the page
        // from ActivityManager and passes the meeting end on with FinishMeetingEvent.
        if (isFinishing()) {
            ActivityManager.getInstance().removeActivity(this);
            if (isMeetingFinished) {
                EventBus.getDefault().post(new FinishMeetingEvent());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, so back always closes the page.
        finish();
    }

    @Override
    public void onClick(View view) {
        FeedbackRequest feedbackRequest = new FeedbackRequest();
        // Survey type 3 with action "commit" carries the form values. sendEmptyRequest uses the
        // same type with action "open".
        feedbackRequest.setSurveyType(3);
        feedbackRequest.setAction("commit");
        FeedbackRequest.SurveyInfo surveyInfo = new FeedbackRequest.SurveyInfo();
        surveyInfo.setManualService(0);
        surveyInfo.setSurveyTimes(1);
        surveyInfo.setApplyUserName(editTextName.getText());
        surveyInfo.setApplyPhone(editTextPhone.getText());
        surveyInfo.setApplyCompany(editTextCompany.getText());
        surveyInfo.setApplyEmail(editTextEmail.getText());
        feedbackRequest.setSurveyInfo(surveyInfo);
        // A progress dialog shows while the request runs, and the callback closes it before
        // checking the status.
        showDialog();
        SurveyService.feedback(feedbackRequest, new SurveyService.FeedbackCallback() {
            @Override
            public void callback(BaseResponse<String> response) {
                cancelDialog();
                // Status 0 means success. The applied flag is stored both in preferences under
                // "hasAppliedAccount" and in MeetingContext.
                if (response.getStatus() == 0) {
                    SharedUtils.put(AccountApplyActivity.this, "hasAppliedAccount", true);
                    MeetingContext.context().setAccountApplied(true);
                    AccountApplySuccessDialog accountApplySuccessDialog =
                            new AccountApplySuccessDialog(AccountApplyActivity.this);
                    // The success dialog can't be cancelled by back or an outside touch, and
                    // finishing the page is tied to its dismissal.
                    accountApplySuccessDialog.setCancelable(false);
                    accountApplySuccessDialog.setCanceledOnTouchOutside(false);
                    accountApplySuccessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finish();
                        }
                    });
                    accountApplySuccessDialog.show();
                } else {
                    // On failure the button is enabled again so the user can retry, and the
                    // server's result text is shown as a toast.
                    commitBtn.setEnabled(true);
                    LogUtil.i("UserSurvey", "account apply fail, status:"
                            + response.getStatus() + ", msg:" + response.getResult());
                    AlertManager.getInstance().showToast(response.getResult());
                }
            }
        });
    }

    /**
     * 页面加载时发送一个空的问卷
     */
    private void sendEmptyRequest() {
        FeedbackRequest feedbackRequest = new FeedbackRequest();
        feedbackRequest.setSurveyType(3);
        FeedbackRequest.SurveyInfo surveyInfo = new FeedbackRequest.SurveyInfo();
        surveyInfo.setManualService(0);
        feedbackRequest.setAction("open");
        // The "open" survey carries an empty evaluateType array and no form fields.
        int[] evaluateType = {};
        surveyInfo.setEvaluateType(evaluateType);
        surveyInfo.setSurveyTimes(1);
        feedbackRequest.setSurveyInfo(surveyInfo);
        SurveyService.feedback(feedbackRequest, new SurveyService.FeedbackCallback() {
            @Override
            public void callback(BaseResponse<String> response) {
                cancelDialog();
                // The outcome is only logged. A failed "open" survey does not block the form.
                if (response.getStatus() == 0) {
                    LogUtil.i("AccountApply", "send survey when enter page, success");
                } else {
                    LogUtil.i("AccountApply", "send survey when enter page, fail, status:"
                            + response.getStatus() + ", msg:" + response.getResult());
                }
            }
        });
    }

}
