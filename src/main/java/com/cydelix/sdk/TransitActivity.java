/*
 * Runs the meeting-join flow as a short-lived Activity, plus a few helper actions, all picked by
 * the launching intent's action in route(). The five actions are: joining a meeting with VoIP,
 * phone or no audio; a two-button alert; a name input dialog; a toast; and placing a phone call.
 * Most paths report success, cancel or an error to TangInterface.getCurrentControl() and then
 * finish. phoneCallNumber is seeded in onCreate, may be replaced from saved history or the
 * selection menu, and is read by gotoMeeting(2). The gotoDail flag and the dialog and menu fields
 * tell onDestroy whether a join was left unfinished.
 */
package com.cydelix.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.cydelix.TangSdkApp;
import com.cydelix.core.base.IPermissionGrantResults;
import com.cydelix.core.immersion.ImmersionBar;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.PopupMenu;
import com.cydelix.tangmeeting.components.QsAlertDialog;
import com.cydelix.tangmeeting.components.QsEditDialog;
import com.cydelix.tangmeeting.components.QsToast;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.meeting.MeetingActivity;
import com.cydelix.tangmeeting.meeting.audio.AudioChooseDialog;
import com.cydelix.tangmeeting.meeting.call.PhoneCallActivity;
import com.cydelix.tangmeeting.meeting.menu.PhoneExchangePopupMenu;
import com.cydelix.tangmeeting.state.ConferenceContext;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.AndroidVersion;
import com.cydelix.tangmeeting.util.PermissionManager;
import com.cydelix.tangmeeting.util.PermissionsChecker;
import com.cydelix.tangmeeting.util.SharedUtil.SpfUtil;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.cydelix.tangmeeting.util.StatUtil;
import com.cydelix.tangmeeting.util.SystemUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 会议跳板Activity，用此Activity来处理会议入会
 */
public class TransitActivity extends Activity implements IPermissionGrantResults {

    private final static String TAG = "TransitActivity";


    /**
     * Intent actions that route() dispatches on; any other action makes the activity finish
     * straight away.
     */
    public static final String INTENT_ACTION_ENTER_MEETING = "enterMeeting";
    public static final String INTENT_ACTION_SHOW_ALERT = "showAlert";
    public static final String INTENT_ACTION_SHOW_INPUT_NAME = "showInputName";
    public static final String INTENT_ACTION_SHOW_TOAST = "showToast";
    public static final String INTENT_ACTION_CALL = "actionCall";

    /**
     * Phone selection menu last shown, kept so onDestroy can hide it if it is still visible.
     */
    private PopupMenu currentPopupMenu;
    /**
     * Alert or input dialog most recently shown; onDestroy dismisses it if it is still showing and
     * resets the entering flag.
     */
    private Dialog currentDialog;
    /**
     * One-shot receiver for the next permission result; onRequestPermissionsResult delivers to it
     * once and then sets it back to null.
     */
    protected TangCallback<Map<String, Integer>> grantedCallback;
    /**
     * 拨号动作标识  false为不存在该动作  true为已跳转到拨号页面
     */
    private boolean gotoDail = false;
    /**
     * Number for a phone-audio join; when it is null or empty, gotoMeeting(2) opens the dial page
     * instead of the meeting.
     */
    private String phoneCallNumber;
    /**
     * Audio mode chooser; hideAudioChoose sets it to null after dismissing it, so every use checks
     * for null first.
     */
    private AudioChooseDialog mAudioChooseDialog;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreate :" + this);
        // Fade transition on arrival; finish applies the same pair on exit.
        overridePendingTransition(R.anim.gnet_fade_in, R.anim.gnet_fade_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit);

        // Both checks guard against having no active control or no request; phoneCallNumber then
        // stays null, which TextUtils.isEmpty treats the same as empty.
        if (TangInterface.getCurrentControl() != null) {
            if (TangInterface.getCurrentControl().getConferenceReq() != null) {
                String pstnCallNumber = TangInterface.getCurrentControl().getConferenceReq().getPstnCallNumber();
                phoneCallNumber = pstnCallNumber;
            }
        }

        // route may already have called finish by the time the immersion bar is set up below.
        route();
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();
    }

    /**
     * 根据Extra，进行Action路由
     */
    private void route() {
        Intent intent = getIntent();
        // Without an intent there is nothing to route, so the activity closes.
        if (null == intent) {
            finish();
            return;
        }

        // The action string selects the flow; a value matching none of the five constants falls
        // through to default and finishes.
        String action = intent.getAction();
        switch (action) {
            case INTENT_ACTION_ENTER_MEETING:
                LogUtil.i(TAG, "enter meeting");
                // When the extra is missing or holds none of the three known values, the command
                // line decides: a select type of 2 goes straight to the phone path, and anything
                // else lets the user choose in the dialog.
                PreferredVoiceType preferredVoiceType = (PreferredVoiceType) intent.getSerializableExtra("preferredVoiceType");
                if (preferredVoiceType == PreferredVoiceType.VOIP) {
                    enterMeetingWithVoip();
                } else if (preferredVoiceType == PreferredVoiceType.PSTN) {
                    enterMeetingWithPstn();
                } else if (preferredVoiceType == PreferredVoiceType.NO_VOICE) {
                    enterMeetingWithoutAudio();
                } else {
                    if (TangSdkApp.getmCmdLine().checkAudioSelectType() == 2) {//直接手机拨入
                        // 直接拨打会议号码
                        enterMeetingWithPstn();
                    } else {//DO NOT have preferredVoiceType
                        showAudioChoose();
                    }

                }
                break;

            case INTENT_ACTION_SHOW_ALERT:
                LogUtil.i(TAG, "show alert");
                // The config's code is passed back with the button result through
                // handleAlertCallback, so the control can tell which alert was answered.
                ShowAlertConfig alertConfig = (ShowAlertConfig) intent.getExtras().getSerializable("alertConfig");
                showAlertDialog(alertConfig);
                break;

            case INTENT_ACTION_SHOW_INPUT_NAME:
                LogUtil.i(TAG, "show inputname");
                // The input-name flow reads its config from the same "alertConfig" key as the
                // alert flow.
                ShowAlertConfig inputNameConfig = (ShowAlertConfig) intent.getExtras().getSerializable("alertConfig");
                showInputName(inputNameConfig);
                break;

            case INTENT_ACTION_SHOW_TOAST:
                LogUtil.i(TAG, "show toast");
                String content = intent.getStringExtra("content");
                showToast(content);
                break;

            case INTENT_ACTION_CALL:
                LogUtil.i(TAG, "call number");
                // callNumber asks for call permission before dialing and finishes on every
                // outcome.
                String number = intent.getStringExtra("number");
                callNumber(number);
                break;
            default:
                // Unknown actions end the activity without reporting to the control.
                finish();
                break;
        }
    }

    private void showToast(String text) {
        // This action has no further step, so the activity finishes right after the text is shown.
        QsToast.show(this,text);
        finish();
    }

    /**
     * The positive button returns the entered text with the config code, and the negative button
     * returns null; either way the dialog is dismissed, and its dismiss listener finishes the
     * activity.
     */
    private void showInputName(final ShowAlertConfig alertConfig) {
        LogUtil.i(TAG, "showInputName() invoked");
        final QsEditDialog inputNameDialog = new QsEditDialog(this);
        // The pattern matches one or more characters, none of which is a percent sign, ampersand,
        // double quote, single quote or backslash; for example "Ann Lee" matches and "a&b" does
        // not.
        inputNameDialog
                .setTitle(alertConfig.getTitle())
                .setEditTextHint(alertConfig.getHintText())
                .setPositiveButton(alertConfig.getPositiveText())
                .setNegativeButton(alertConfig.getNegativeText())
                .setPattern(Pattern.compile("[^%&\"\'\\\\]{1,}"))
                .setFilterEmail(true)
                .show();
        inputNameDialog.setOnClickListener(new QsEditDialog.OnClickListener() {
            @Override
            public void onPositiveClick(QsEditDialog dialog, String result) {
                LogUtil.i(TAG, "showInputName() positive button click");
                dialog.dismiss();
                // Leading and trailing spaces are trimmed from the name before it reaches the
                // control; "  Ann " is passed on as "Ann".
                TangInterface.getCurrentControl().handleAlertCallback(true, alertConfig.getCode(), result.trim());
            }

            @Override
            public void onNegativeClick(QsEditDialog dialog, String result) {
                LogUtil.i(TAG, "showInputName() negative button click");
                dialog.dismiss();
                TangInterface.getCurrentControl().handleAlertCallback(false, alertConfig.getCode(), null);
            }
        });

        // Neither the back key nor a touch outside closes the dialog, so only the two buttons can
        // end it.
        inputNameDialog.setCanceledOnTouchOutside(false);
        inputNameDialog.setCancelable(false);
        // Whichever button dismissed the dialog, dismissal ends the activity.
        inputNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        currentDialog = inputNameDialog;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result that carries data is handled; any other outcome, such as leaving the
        // dial page with the back key (which gives RESULT_CANCELED), reports a cancelled join and
        // finishes.
        if (RESULT_OK == resultCode && null != data) {
            switch (requestCode) {
                // 17 is the request code that gotoDail passes to startActivityForResult.
                case 17:
                    // Clearing the flag tells onDestroy that the dial page has returned, so the
                    // entering flag need not be reset on its account.
                    gotoDail = false;
                    String phoneNum = data.getStringExtra("PhoneNum");
                    // If the dial page returned no number, the user joins with no audio.
                    if (TextUtils.isEmpty(phoneNum)) {
                        LogUtil.i(TAG, "enter meeting without audio, from dailing page");
                        enterMeetingWithoutAudio();
                    } else {
                        // Each '#' becomes '-'; for example "12345#678" is sent as "12345-678".
                        phoneNum = phoneNum.replaceAll("#", "-");
                        Intent intentCall = new Intent(this, MeetingActivity.class);
                        // CLEAR_TOP with SINGLE_TOP reuses a MeetingActivity that is already in
                        // the task instead of stacking a new one.
                        intentCall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intentCall.putExtra("audioType", 2);
                        intentCall.putExtra("phoneNum", phoneNum);
                        this.startActivity(intentCall);
                        // Mirrors the end of gotoMeeting: success is reported, which finishes the
                        // activity, and then the choice of audio type 2 is tracked.
                        setSuccessCallback();
                        StatUtil.trackChooseAudio(2);
                    }


                    break;
            }
        } else {
            setCancelJoinErrorCallback();
        }
    }


    /**
     * 主动让用户选择VoIP、PSTN，或是不使用语音的会议开会方式
     */
    private void showAudioChoose() {
        LogUtil.i(TAG, "showAudioChoose() invoked");
        mAudioChooseDialog = new AudioChooseDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        // Button visibility and enabled state are set once the dialog is shown, from the command
        // line flags and the record permission.
        mAudioChooseDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                //Update audiochoose page
                if (TangSdkApp.getmCmdLine().isShowVoip()) {
                    mAudioChooseDialog.showVoipBtn();
                } else {
                    mAudioChooseDialog.hideVoipBtn();
                }

                if (TangSdkApp.getmCmdLine().isShowPstn()) {
                    mAudioChooseDialog.showPstnBtn();
                    //用于判断是否是试用账号，修改拨打会议电话的灰色或可点击色
                    if (TangSdkApp.getmCmdLine().isShowTrailApply()) {
                        // While the trial-apply flag is set, the phone button is shown but
                        // disabled.
                        mAudioChooseDialog.setPstnBtnDisabled();
                    } else {
                        mAudioChooseDialog.setPstnBtnEnabled();
                    }
                } else {
                    mAudioChooseDialog.hidePstnBtn();
                }
                // With record permission VoIP is enabled; without it, VoIP is disabled only once
                // the lackAudioPerm flag records that the permission alert was already shown, and
                // otherwise its state is left unchanged.
                if (PermissionsChecker.hasRecordAudioPerm(TransitActivity.this)) {
                    mAudioChooseDialog.setVoipBtnEnabled();
                } else {

                    boolean hasShowPermAlert = (boolean) SharedUtils.get(TransitActivity.this, "lackAudioPerm", false);
                    if (hasShowPermAlert) { // 已提示过缺少录音权限，禁用VoIP按钮
                        mAudioChooseDialog.setVoipBtnDisabled();
                    }
                }

            }
        });
        // The listener is set after show(), and showContentView runs last, once the callbacks are
        // in place.
        mAudioChooseDialog.show();
        mAudioChooseDialog.setActionListener(new AudioChooseDialog.AudioChooseActionListener() {
            @Override
            public void onMaskViewClicked() {
                LogUtil.i(TAG, "showAudioChoose() click mask");
                // Tapping the mask counts as cancelling the join.
                hideAudioChoose();
                setCancelJoinErrorCallback();
            }

            @Override
            public void onVoipClicked() {
                LogUtil.i(TAG, "showAudioChoose() voip clicked");
                // The chooser is not hidden here; enterMeetingWithVoip hides it when the
                // permission answer arrives, or on older versions gotoMeeting's success report
                // finishes the activity, and finish hides it.
                enterMeetingWithVoip();
            }

            @Override
            public void onPstnClicked() {
                LogUtil.i(TAG, "showAudioChoose() pstn clicked");
                enterMeetingWithPstn();
                // If enterMeetingWithPstn already finished the activity, finish has hidden the
                // chooser and this call finds the field null.
                hideAudioChoose();
            }

            @Override
            public void onNoneClicked() {
                LogUtil.i(TAG, "showAudioChoose() none audio clicked");
                enterMeetingWithoutAudio();
                hideAudioChoose();
            }

            @Override
            public void onBackPressed() {
                // Back inside the chooser reports a cancel and finishes.
                setCancelJoinErrorCallback();
            }
        });
        mAudioChooseDialog.showContentView();
    }

    /**
     * 提示用户打开录音权限
     */
    private void showLackAudioPermDialog() {
        // The first call shows the alert and sets lackAudioPerm; later calls only show a toast and
        // finish.
        boolean hasShowPermAlert = (boolean) SharedUtils.get(this, "lackAudioPerm", false);
        if (!hasShowPermAlert) {
            QsAlertDialog.Builder builder = new QsAlertDialog.Builder(this);
            builder
                    .setTitle("")
                    .setMessage(getString(R.string.gnet_lack_audio_perm_msg3))
                    .setNegativeButton(getString(R.string.gnet_lack_audio_perm_negative), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the system permission page for this app, then reports a
                            // cancelled join, which finishes the activity.
                            SystemUtils.gotoPermissionEditPage(TransitActivity.this);
                            dialog.dismiss();
                            setCancelJoinErrorCallback();
                        }
                    });
            // The positive button and its different message are added only when the select type is
            // not 1 or the user is a trial user; otherwise the alert has only the settings button.
            if (TangSdkApp.getmCmdLine().checkAudioSelectType() != 1
                    || LoginContext.getInstance().isTrailUser()) {
                builder.setMessage(getString(R.string.gnet_lack_audio_perm_msg));
                builder.setPositiveButton(getString(R.string.gnet_lack_audio_perm_positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A trial account gets error 40013, as in enterMeetingWithPstn; otherwise
                        // the join falls back to phone audio.
                        if (TangSdkApp.getmCmdLine().isShowTrailApply()) {
                            setErrorCallback(40013, "");
                        } else {
                            enterMeetingWithPstn();
                        }
                        dialog.dismiss();
                    }
                });
            }
            QsAlertDialog dialog = builder.create();
            // The back key and outside touches cannot close the alert, so the user must pick a
            // button.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            currentDialog = dialog;
            // The chooser is removed once the alert has taken its place.
            hideAudioChoose();

            // Recording the flag here makes later calls take the toast branch and disables VoIP in
            // the chooser's onShow.
            SharedUtils.put(this, "lackAudioPerm", true);

        } else {
            QsToast.show(this, getString(R.string.gnet_lack_audio_perm_msg2));
            finish();
        }
    }

    @Override
    public void finish() {
        // Every exit goes through here, so the chooser is dismissed before the activity goes away.
        hideAudioChoose();
        super.finish();

        // The exit fade is applied after super.finish(), so it takes effect for the closing
        // transition.
        overridePendingTransition(R.anim.gnet_fade_in, R.anim.gnet_fade_out);
    }

    /**
     * audioType follows the callers: 0 for no audio, 1 for VoIP and 2 for phone. For type 2 with
     * no number, it opens the dial page and returns before any report, and onActivityResult then
     * completes the join; otherwise it starts MeetingActivity, reports success, which finishes,
     * and tracks the choice.
     */
    public void gotoMeeting(final int audioType) {
        Intent intent = new Intent(this, MeetingActivity.class);
        intent.putExtra("audioType", audioType);

        // Pending contacts are copied into a new ArrayList so the extra holds a Serializable list
        // under the key "contracts", and the shared collection is then cleared.
        List<BeanCollection> contacts = ContactCollection.getInstance().getContacts();
        if (contacts != null && contacts.size() > 0) {
            List<BeanCollection> data = new ArrayList<>();
            data.addAll(contacts);
            intent.putExtra("contracts", (Serializable) data);
            ContactCollection.getInstance().clearContracts();
        }

        if (audioType == 2) {
            if (TextUtils.isEmpty(phoneCallNumber)) {
                gotoDail();
                return;
            } else {
                intent.putExtra("phoneNum", phoneCallNumber);
            }
        }
        // The saved temp phone is what showPhoneSelectMenu and the history lookup in
        // enterMeetingWithPstn read on a later join.
        if (!TextUtils.isEmpty(phoneCallNumber)) {
            //记录一下，下次显示直接显示
            ConferenceContext.getInstance().setTempPhone(phoneCallNumber);
        }
        startActivity(intent);
        setSuccessCallback();
        StatUtil.trackChooseAudio(audioType);
    }

    /**
     * 尝试检查录音权限
     */
    public void enterMeetingWithVoip() {
        //先检查录音权限
        if (AndroidVersion.hasMarshmallow()) { // 开会时检查录音权限 (voip)
            // On Marshmallow and later the record permission is checked asynchronously, and the
            // chooser is hidden once the answer arrives.
            PermissionManager.checkRecordAudioPermission(this, new TangCallback<Boolean>() {
                @Override
                public void onCallback(BaseResp<Boolean> resp) {
                    hideAudioChoose();
                    if (resp.getData()) {
                        gotoMeeting(1);
                    } else {
                        // audioPermAsked tracks the first denial: the first time, the permission
                        // alert is shown and the flag is set; later denials report error 40001
                        // with the msg2 text and finish.
                        boolean hasAsked = (boolean) SharedUtils.get(TransitActivity.this, "audioPermAsked", false);
                        if (!hasAsked) { // 录音权限问题，只针对VOIP，PSTN的情况下不检查
                            // 没提示过，弹窗问询
                            showLackAudioPermDialog();
                            SharedUtils.put(TransitActivity.this, "audioPermAsked", true);
                        } else {
                            // 已经提示过一次，给入会错误回调
                            setErrorCallback(40001,
                                    TransitActivity.this.getString(R.string.gnet_lack_audio_perm_msg2));
                        }
                    }
                }
            });
        } else {
            // Before Marshmallow, permissions are granted at install time, so VoIP joins directly.
            gotoMeeting(1);
        }
    }

    /**
     * The field is set to null only when the chooser was showing; a chooser that was created but
     * is not showing keeps its reference.
     */
    private void hideAudioChoose() {
        if (mAudioChooseDialog != null && mAudioChooseDialog.isShowing()) {
            mAudioChooseDialog.dismiss();
            mAudioChooseDialog = null;
        }
    }

    /**
     * Opens the dial page for a result under request code 17. TYPE starts at 1 and is overwritten
     * with 2 when list layout is enabled or the select type is 2.
     */
    public void gotoDail() {
        LogUtil.i(TAG, "--> goto dail");
        Intent intent = new Intent(this, PhoneCallActivity.class);
        intent.putExtra("TYPE", 1);
        if (TangSdkApp.getQsConfig().listLayoutEnabled() || TangSdkApp.getmCmdLine().checkAudioSelectType() == 2) {
            intent.putExtra("TYPE", 2);
        }
        startActivityForResult(intent, 17);
        //检测活动跳转时拨号
        gotoDail = true;
    }

    /**
     * The checks run in order: with trial apply, error 40013; in call-in mode, dial the access
     * number; with no known number and select type 2 without name input, join with a saved number;
     * with no known number otherwise, show the selection menu; with a known number, join directly.
     */
    public void enterMeetingWithPstn() {
        if (TangSdkApp.getmCmdLine().isShowTrailApply()) {
            setErrorCallback(40013, "");
            return;
        }
        if (TangSdkApp.getmCmdLine().isCallIn()) {
            //先向用户申请打电话权限，通过后走原有logic
            callin();
            return;
        }
        if (TextUtils.isEmpty(phoneCallNumber)) {
            if (TangSdkApp.getmCmdLine().checkAudioSelectType() == 2
                    && !TangInterface.getCurrentControl().getConferenceReq().isShowInputName()) {//直接手机拨入

                //输入手机号码显示，注意加入过记录，直接带入
                String historyNumber = ConferenceContext.getInstance().getTempPhone();
                // The second phone takes priority over the temp phone when both are saved.
                String secondPhone = ConferenceContext.getInstance().getTempSecondPhone();
                if (!TextUtils.isEmpty(secondPhone)) {
                    historyNumber = secondPhone;
                }
                if (TextUtils.isEmpty(historyNumber)) {
                    historyNumber = "";
                }
                // If both saved numbers are empty, the number becomes "" and gotoMeeting(2) opens
                // the dial page instead.
                phoneCallNumber = historyNumber;
                gotoMeeting(2);
                return;
            }
            showPhoneSelectMenu();
        } else {
            gotoMeeting(2);
        }
    }

    /**
     * Builds a tel: URI from the first access number and a pin code (pcode1 when isMyConf, pcode2
     * otherwise), checks call permission, then joins with no audio and starts the call.
     */
    public void callin() {
        MeetingInfoResp mInfo = SpfUtil.getInstance(TangSdkApp.getAppContext()).getMeetingInfoData();
        // With no saved meeting info, the method ends here.
        if (null == mInfo) {
            return;
        }
        String number = "";
        String pinCode = "";
        if (mInfo.getAccessNumList() != null && mInfo.getAccessNumList().size() > 0) {
            number = mInfo.getAccessNumList().get(0).getNumber();
        }

        if (TangSdkApp.getmCmdLine().isMyConf()) {
            pinCode = mInfo.getPcode1();
        } else {

            pinCode = mInfo.getPcode2();
        }

        TangSdkApp.getmCmdLine().getPinCode();

        // A missing access number or pin reports error 15010 with the network-problem text and
        // finishes.
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(pinCode)) {
            LogUtil.i(TAG, "joinConference doJoinConferenceCallback getAccessNumList error");
            setErrorCallback(15010, getString(R.string.gnet_network_has_problem));
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("tel:");
        sb.append(number);
        sb.append(",");
        // A comma in a dial string is a pause before the following digits are sent, and MIUI gets
        // two; number 123 with pin 456 gives "tel:123,456", or "tel:123,,456" on MIUI.
        if (SystemUtils.checkIsMiuiRom()) {
            sb.append(",");
        }
        sb.append(pinCode);
        final String number2 = sb.toString();
        LogUtil.i(TAG, "--> callin ," + number2);
        PermissionManager.checkCallPermission(TransitActivity.this, new TangCallback<Boolean>() {
            @Override
            public void onCallback(BaseResp<Boolean> resp) {
                if (resp.getData()) {
                    try {
                        LogUtil.i(TAG, "--> do callin");
                        Intent intent = new Intent("android.intent.action.CALL", Uri.parse(number2));
                        // NEW_TASK is required because the call is started from the application
                        // context rather than an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The meeting is started and the activity finished before the call is
                        // placed; the call uses the application context, which remains valid after
                        // this activity is gone.
                        gotoMeeting(0);
                        TangSdkApp.getAppContext().startActivity(intent);
                    } catch (SecurityException e) {
                        QsToast.show(TransitActivity.this, TangSdkApp.getAppContext().getString(R.string.gnet_meeting_call_permission_error));
                        setCancelJoinErrorCallback();
                    }
                } else { // 打电话权限没有，提示，回退
                    QsToast.show(TransitActivity.this, TangSdkApp.getAppContext().getString(R.string.gnet_meeting_call_permission_error));
                    setCancelJoinErrorCallback();
                }
            }
        });


    }

    /**
     * Dials the number once call permission is granted; on every branch the activity finishes
     * afterwards, and no join report is sent.
     */
    private void callNumber(final String number) {
        PermissionManager.checkCallPermission(TransitActivity.this, new TangCallback<Boolean>() {
            @Override
            public void onCallback(BaseResp<Boolean> resp) {
                if (resp.getData()) {
                    try {
                        LogUtil.i(TAG, "--> call number: " + number);
                        SystemUtils.call(TransitActivity.this, number);
                    } catch (SecurityException e) {
                        QsToast.show(TransitActivity.this, TangSdkApp.getAppContext().getString(R.string.gnet_meeting_call_permission_error));
                    }
                } else { // 打电话权限没有，提示，回退
                    QsToast.show(TransitActivity.this, TangSdkApp.getAppContext().getString(R.string.gnet_meeting_call_permission_error));
                }
                finish();
            }
        });
    }


    /**
     * With no saved numbers, opens the dial page. Otherwise it overlays a menu that offers the
     * saved number as the first item, dialing another number as the third item, and cancel.
     */
    public void showPhoneSelectMenu() {
        final PhoneExchangePopupMenu phoneExchangePopupMenu;
        String tempPhone = ConferenceContext.getInstance().getTempPhone();
        String secondPhone = ConferenceContext.getInstance().getTempSecondPhone();

        LogUtil.i(TAG, "showPhoneSelectMenu(), tempPhone:" + tempPhone + ", second:" + secondPhone);
        if (TextUtils.isEmpty(tempPhone) && TextUtils.isEmpty(secondPhone)) {
            gotoDail();
        } else {
            phoneExchangePopupMenu = new PhoneExchangePopupMenu(this, null);
            phoneExchangePopupMenu.setMode(PhoneExchangePopupMenu.MODE_ONLINE);
            //在window布局addView，
            ((ViewGroup) findViewById(android.R.id.content)).addView(phoneExchangePopupMenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            phoneExchangePopupMenu.hideTitle();
            phoneExchangePopupMenu.showMenuThirdItem();
            phoneExchangePopupMenu.setOnPopupMenuClickedListener(new PopupMenu.OnPopupMenuClickedListener() {
                @Override
                public void onFirstItemClicked(View view) {
                    String phones[] = phoneExchangePopupMenu.getPhones();
                    // showMenu below is passed {"", first, ""}, so the saved number sits at index
                    // 1, the index read here.
                    String number = phones[1];
                    LogUtil.i(TAG, "first : " + number);
                    phoneCallNumber = number;
                    phoneExchangePopupMenu.hide();
                    gotoMeeting(2);

                }

                @Override
                public void onSecondItemClicked(View view) {

                }

                @Override
                public void onThirdItemClicked(View view) {
                    // The third item opens the dial page to enter another number.
                    gotoDail();
                    phoneExchangePopupMenu.hide();
                }

                @Override
                public void onCancelClicked(View view) {
                    // Cancelling the menu reports a cancelled join, which finishes the activity.
                    setCancelJoinErrorCallback();
                }
            });
            String first = "";
            // The second phone is shown when present; otherwise the temp phone is shown.
            if (!TextUtils.isEmpty(secondPhone)) {
                first = secondPhone;
            } else {
                first = tempPhone;
            }
            phoneExchangePopupMenu.showMenu(new String[]{"", first, ""});
            currentPopupMenu = phoneExchangePopupMenu;
        }
    }

    public void enterMeetingWithoutAudio() {
        // Audio type 0 joins without audio; a pending dial is never involved, since only type 2
        // can open it.
        gotoMeeting(0);
    }

    /**
     * 显示带有确定、取消按钮的Alert
     */
    private void showAlertDialog(final ShowAlertConfig alertConfig) {
        // Both buttons pass the config code and null to handleAlertCallback; the dismiss listener
        // then finishes the activity.
        LogUtil.i(TAG, "showAlertDialog(), code:" + alertConfig.getCode());
        QsAlertDialog.Builder builder = new QsAlertDialog.Builder(this);
        QsAlertDialog dialog = builder
                .setTitle(alertConfig.getTitle())
                .setMessage(alertConfig.getContent())
                .setPositiveButton(alertConfig.getPositiveText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.i(TAG, "showAlertDialog(), positive clicked");
                        dialog.dismiss();
                        TangInterface.getCurrentControl().handleAlertCallback(true, alertConfig.getCode(), null);
                    }
                }).setNegativeButton(alertConfig.getNegativeText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.i(TAG, "showAlertDialog(), negative clicked");
                        dialog.dismiss();
                        TangInterface.getCurrentControl().handleAlertCallback(false, alertConfig.getCode(), null);
                    }
                }).create();

        // The back key and outside touches cannot close the alert, so only the buttons end it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        currentDialog = dialog;
    }

    /**
     * Each of the three report methods notifies the control only if one exists and always
     * finishes, so sending any report ends this activity.
     */
    private void setSuccessCallback() {
        if (TangInterface.getCurrentControl() != null) {
            TangInterface.getCurrentControl().setSuccessCallback();
        }
        finish();
    }

    public void setCancelJoinErrorCallback() {
        if (TangInterface.getCurrentControl() != null) {
            TangInterface.getCurrentControl().setCancelJoinErrorCallback();
        }
        finish();
    }

    /**
     * The error code and message go to the control with a null third argument.
     */
    public void setErrorCallback(int code, String errorMsg) {
        if (TangInterface.getCurrentControl() != null) {
            TangInterface.getCurrentControl().setErrorCallback(code, errorMsg, null);
        }
        finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Turns the parallel arrays into a map; for example, a denied record permission gives
        // android.permission.RECORD_AUDIO mapped to PackageManager.PERMISSION_DENIED. A repeated
        // name keeps its last result, and requestCode is not used.
        if (grantedCallback != null) {
            BaseResp<Map<String, Integer>> result = new BaseResp<>();
            Map<String, Integer> results = new HashMap<>();
            for (int i = 0; i < permissions.length; i++) {
                results.put(permissions[i], grantResults[i]);
            }
            result.setReturn(true, results);
            grantedCallback.onCallback(result);
            // 回调完毕，将callback置空
            grantedCallback = null;
        }
    }

    @Override
    public TangCallback<Map<String, Integer>> getGrantedCallback() {
        return grantedCallback;
    }

    @Override
    public void setGrantedCallback(TangCallback<Map<String, Integer>> callback) {
        grantedCallback = callback;
    }

    @Override
    public void onBackPressed() {
        // Reports a cancelled join, which already calls finish, before the default back handling
        // runs.
        setCancelJoinErrorCallback();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.i(TAG, "onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i(TAG, "onStop()");
    }



    @Override
    protected void onDestroy() {
       // Any chooser, dialog or menu still open, or a dial page still pending, means the join did
       // not complete, so each case resets the middleware's entering flag and closes its UI.
       if (currentDialog != null && currentDialog.isShowing()) {
            TangInterface.setEntering(false); //中间件标志位进入会议结束
            currentDialog.dismiss();
        }

        if (mAudioChooseDialog != null && mAudioChooseDialog.isShowing()) {
            TangInterface.setEntering(false); //中间件标志位进入会议结束

            hideAudioChoose();
        }

        if (currentPopupMenu != null && currentPopupMenu.isVisible()) {
            TangInterface.setEntering(false); //中间件标志位进入会议结束

            currentPopupMenu.hide();
        }

         // gotoDail is still true when the dial page was opened and no OK result came back.
         if (gotoDail){
             TangInterface.setEntering(false); //中间件标志位进入会议结束
         }
        super.onDestroy();


        LogUtil.i(TAG, "onDestroy()");
    }
}
