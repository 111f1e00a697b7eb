/*
 * Shows the details of the current meeting and lets the user copy an invitation text to the
 * clipboard. onCreate reads a MeetingInfoResp from the "meetingInfo" intent extra and then builds
 * the views. initView fills each info row, or hides it, based on that data and on flags from
 * TangSdkApp's command line. The copy handler later rebuilds the text from the same data, and it
 * reads the time row's visibility to decide whether to include the time. Two event-bus subscribers
 * show an end-meeting dialog or close the screen.
 */
package com.cydelix.tangmeeting.meeting.info;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.components.EndMeetingDialog;
import com.cydelix.tangmeeting.dialog.AlertManager;
import com.cydelix.tangmeeting.rxbus.event.EndMeetingEvent;
import com.cydelix.tangmeeting.rxbus.event.FinishMeetingEvent;
import com.cydelix.tangmeeting.util.ActivityManager;
import com.cydelix.tangmeeting.util.StatUtil;
import com.cydelix.tangmeeting.util.SystemUtils;
import com.cydelix.tangmeeting.util.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConferenceInfoActivity extends BaseToolbarActivity {

    private TextView  mTitle;
    private TextView  mConfHost;
    private TextView  mConfTime;
    private TextView  mHostPwd;
    private TextView  mAttendeePwd;
    private View      copyInfoBtn;
    private AppBar    appBar;

    /**
     * Null when the intent carries no "meetingInfo" extra; every row then keeps its layout default
     * and the copy button does nothing.
     */
    private MeetingInfoResp meetingInfoData;
    /**
     * Kept as a field because the copy handler reads its visibility to learn whether valid start
     * and end times exist.
     */
    private LinearLayout    timeLayout;

    @Override
    protected int getContentLayoutID() {
        return R.layout.gnet_layout_confer_info;
    }

    @Override
    protected void initViewsAndEvents() {
        initView();
        initEvents();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The extra must be read before initViewsAndEvents, because initView decides every row
        // from this value.
        meetingInfoData = (MeetingInfoResp) getIntent().getSerializableExtra("meetingInfo");
        initViewsAndEvents();
    }

    private void initView() {
        appBar = (AppBar) findViewById(R.id.gnet_confer_info_toolbar);
        appBar.setAppBarActionListener(new AppBar.AppBarActionListener() {
            @Override
            public void onUpButtonClicked() {
                finish();
            }
        });
        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.conference_info_title);
        LinearLayout hostNameLayout = (LinearLayout) findViewById(R.id.conference_info_host_name);
        timeLayout = (LinearLayout) findViewById(R.id.conference_info_time);
        LinearLayout pwdLayout = (LinearLayout) findViewById(R.id.conference_info_host_pwd);
        LinearLayout attendeePwdLayout = (LinearLayout) findViewById(R.id.conference_info_attendee_pwd);
        // 初始化View
        mTitle = (TextView) titleLayout.getChildAt(0);
        mConfHost = (TextView) hostNameLayout.getChildAt(1);
        mConfTime = (TextView) timeLayout.getChildAt(1);
        mHostPwd = (TextView) pwdLayout.getChildAt(1);
        mAttendeePwd = (TextView) attendeePwdLayout.getChildAt(1);
        copyInfoBtn = findViewById(R.id.gnet_btn_copy_meeting_info);
        if (meetingInfoData != null) {
            if (TextUtils.isEmpty(meetingInfoData.getConferenceTitle()))
                titleLayout.setVisibility(View.GONE);
            else
                mTitle.setText(meetingInfoData.getConferenceTitle());

            if (TextUtils.isEmpty(meetingInfoData.getConfHostName()))
                hostNameLayout.setVisibility(View.GONE);
            else
                mConfHost.setText(getString(R.string.gnet_meeting_conf_info_host, meetingInfoData.getConfHostName()));

            // The pcode1 row needs three things: codes are not hidden, isMyConf is true, and the
            // value is not empty. If any one fails, the whole row is hidden.
            if (TangSdkApp.getmCmdLine().isHidePCode() || !TangSdkApp.getmCmdLine().isMyConf() || TextUtils.isEmpty(meetingInfoData.getPcode1()))
                pwdLayout.setVisibility(View.GONE);
            else
                mHostPwd.setText(getString(R.string.gnet_meeting_conf_info_host_pwd, meetingInfoData.getPcode1()));


            // The pcode2 row skips the isMyConf check, so it can show when the pcode1 row is
            // hidden.
            if (TangSdkApp.getmCmdLine().isHidePCode() || TextUtils.isEmpty(meetingInfoData.getPcode2()))
                attendeePwdLayout.setVisibility(View.GONE);
            else
                mAttendeePwd.setText(getString(R.string.gnet_meeting_conf_info_attendee, meetingInfoData.getPcode2()));

            // Both timestamps must be positive. For example, a start of 1700000000 with an end of
            // 0 hides the time row, and the time is then left out of the copied text too.
            if (meetingInfoData.getMeetingStartTimeUnix() > 0 && meetingInfoData.getMeetingEndTimeUnix() > 0) {
                String time = Util.getMeetingTimeString(this, meetingInfoData.getMeetingStartTimeUnix(),meetingInfoData.getMeetingEndTimeUnix());
                mConfTime.setText(getString(R.string.gnet_meeting_conf_info_time,time));
            } else
                timeLayout.setVisibility(View.GONE);
        }
        copyInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy text is built whenever the button is clicked; without meeting data
                // there is nothing to copy.
                if (meetingInfoData == null) {
                    return;
                }
                // The parts are joined with "\n", starting from the share title that carries the
                // host name; each later part is added only when its value is present.
                StringBuffer sb = new StringBuffer();
                sb.append(String.format(getString(R.string.gnet_meeting_invitation_share_title),
                        meetingInfoData.getConfHostName()));

                if (!TextUtils.isEmpty(meetingInfoData.getConferenceTitle())) {
                    sb.append("\n").append(getString(R.string.gnet_meeting_conf_info_theme, meetingInfoData.getConferenceTitle()));
                }

                if(timeLayout.getVisibility()==View.VISIBLE) {
                    sb.append("\n");
                    String time = Util.getMeetingTimeString(ConferenceInfoActivity.this,
                            meetingInfoData.getMeetingStartTimeUnix(),
                            meetingInfoData.getMeetingEndTimeUnix());
                    sb.append(getString(R.string.gnet_meeting_conf_info_copy_time, time));
                }

                if(!TextUtils.isEmpty(meetingInfoData.getConferenceJoinUrl()))
                    sb.append("\n").append(getString(R.string.gnet_meeting_conf_info_join_url, meetingInfoData.getConferenceJoinUrl()));

                // Only pcode2 is ever copied, never pcode1, and only when codes are not hidden.
                if(!TangSdkApp.getmCmdLine().isHidePCode())
                    if(!TextUtils.isEmpty(meetingInfoData.getPcode2()))
                        sb.append("\n").append(getString(R.string.gnet_meeting_conf_info_copy_pwd, meetingInfoData.getPcode2()));


                SystemUtils.copyText(ConferenceInfoActivity.this, sb.toString());
                AlertManager.getInstance().showToast(getString(R.string.gnet_meeting_conf_info_copied));
                // Records the copy under a fixed label for statistics.
                StatUtil.trackCopyInvitationMeeting("复制邀请信息-会中");
            }
        });
    }

    private void initEvents() {

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endMeeting(EndMeetingEvent meeting) {
        // Passes the event's message to the shared EndMeetingDialog instance, which is shown over
        // this activity.
        if (meeting != null) {
            EndMeetingDialog ed = EndMeetingDialog.getInstance();
            ed.showDialog(this, meeting.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishMeeting(FinishMeetingEvent meeting) {
        if (meeting != null) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters this activity so that neither subscriber method runs after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The activity leaves ActivityManager only when it is really finishing; a pause from
        // switching apps keeps it registered.
        if (isFinishing()) {
            ActivityManager.getInstance().removeActivity(this);
        }
    }


    @Override
    public void onBackPressed() {
        // Simply finishes the screen, the same thing the toolbar's up button does.
        finish();
    }
}
