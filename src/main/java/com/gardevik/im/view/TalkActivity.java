package com.gardevik.im.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.gardevik.im.adapter.talkAdapter;
import com.gardevik.im.bean.Employee;
import com.gardevik.im.bean.GroupBean;
import com.gardevik.im.bean.TalkHistory;
import com.gardevik.im.service.BroadcaseService;
import com.gardevik.im.service.DiscussService;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.GroupService;
import com.gardevik.im.service.SystemMessageService;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.RecorderUtil;
import com.gardevik.im.widget.CustomGridview;
import com.gardevik.im.widget.SelectTalkPopupWindow;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Chat screen; it is also the ThreadCallback and the click listener for its own views, so service
 * callbacks and taps arrive on this instance.
 */
public class TalkActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, ThreadCallback {

    private boolean isReturn;

    public Activity context;
    private EmployeeService mEmployeeService;
    public TalkService mTalkService;
    private BroadcaseService mBroadcaseService;
    private DiscussService mDiscussService;
    private GroupService mGroupService;

    private static final int INIT_REMIND_MESSAGE = 8;

    public ListView mTalk_listView;
    private ImageView mTalk_bottom_pttImageView;
    private Button mTalk_bottom_send;
    private EditText mTalk_bottom_editText;
    private ImageView mTalk_bottom_cameraImageView;

    private ImageView mTalk_recorderImageView;
    private TextView mTalk_recorder_remind;
    private EditText mEdittext_layout;

    private Button mTtalk_bottom_recorder;

    private ImageView talk_bottom_face;
    private Boolean bface = true;
    private LinearLayout popup_layout;


    public talkAdapter mBaseAdapter;

    public List<TalkHistory> talkHistorys = new ArrayList<TalkHistory>();

    public int firstVisible = 0;
    int temp = 0;
    private boolean isRun;
    private Timer mTimer;

    private String mName;
    private int maxTime;
    private int minTime;
    private int mm;

    private int mSex;
    private String mFilePath;
    public Employee mEmployee;
    public int mEmployee_id;
    public boolean isNewAnnouncement;
    public Activity mContent;
    public int mPlatId;

    public int mGrouptype;

    private String talkTitle = "";
    private String titleright = "";

    private long mLastTime = 0;
    public boolean itemClick = false;
    public boolean isSelect = false;

    private LinearLayout mTalk_more_layout;
    private LinearLayout mTalk_recorderImageView_layout;
    private LinearLayout mTalk_face_layout;
    public boolean isFromBrowser = false;
    public boolean isSendMess = false;
    private CustomGridview mTalk_face_gridView;

    public String mEmployee_name;

    public boolean isResetSend = false;
    public boolean isFromPan = false;
    private boolean isDOWN;
    private LinearLayout timerTipContainer;
    private TextView timerTip;

    private View.OnClickListener phoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mEmployee != null && mEmployee.isLmitCall()) {
                if (mEmployee.isLimitedVUI() || mEmployee.isLimitedVPN()) {
                    // An empty work phone is treated like no number, so the dialog only offers
                    // numbers that actually exist.
                    String workphone = "".equals(mEmployee.getWorkphone()) ? null : mEmployee.getWorkphone();
                    String mobPhone = "".equals(mEmployee.getMobilePhone()) ? null : mEmployee.getMobilePhone();
                    // The two-number dialog needs both numbers present and both permission flags
                    // set; with only one usable, one of the next two branches shows that single
                    // number.
                    if (workphone != null && mEmployee.isLimitedVUI() && mobPhone != null && mEmployee.isLimitedVPN()) {
                        DialogUtil.showDialog("phone", TalkActivity.this, R.layout.callphone_dialog, getString(R.string.basedata_text5) + workphone, getString(R.string.basedata_text6) + mobPhone, null);
                    } else
                        if (workphone != null && mEmployee.isLimitedVUI() && (mobPhone == null || !mEmployee.isLimitedVPN())) {
                            DialogUtil.showDialog(TalkActivity.this, R.layout.callphone_dialog, workphone, getString(R.string.personaldata_phone), null);
                        } else
                            if (mobPhone != null && mEmployee.isLimitedVPN() && (workphone == null || !mEmployee.isLimitedVUI())) {
                                DialogUtil.showDialog(TalkActivity.this, R.layout.callphone_dialog, mobPhone, getString(R.string.personaldata_phone), null);
                            } else {
                                DialogUtil.showDialog(TalkActivity.this, getString(R.string.callphone_dialog_phone), getString(R.string.login_dialogbutton));
                            }
                } else {
                    DialogUtil.showDialog(TalkActivity.this, getString(R.string.authority_alert), getString(R.string.login_dialogbutton));
                }
            } else {
                DialogUtil.showDialog(TalkActivity.this, getString(R.string.authority_alert), getString(R.string.login_dialogbutton));
            }
            // Runs after every branch, so the popup menu closes whichever dialog was shown.
            DialogUtil.dismissPopupWindow();
        }
    };
    private View.OnClickListener smsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mEmployee != null && mEmployee.isLmitCall()) {
                // SMS is only offered through the mobile number, so only the VPN flag is checked
                // here, not VUI.
                if (mEmployee.isLimitedVPN()) {
                    String mobPhone = "".equals(mEmployee.getMobilePhone()) ? null : mEmployee.getMobilePhone();
                    if (mobPhone != null) {
                        DialogUtil.showDialog(TalkActivity.this, R.layout.callphone_dialog, mobPhone, null, getString(R.string.personaldata_sms));
                    } else {
                        DialogUtil.showDialog(TalkActivity.this, getString(R.string.callphone_dialog_phone), getString(R.string.login_dialogbutton));
                    }
                } else {
                    DialogUtil.showDialog(TalkActivity.this, getString(R.string.authority_alert), getString(R.string.login_dialogbutton));
                }
            } else {
                DialogUtil.showDialog(TalkActivity.this, getString(R.string.authority_alert), getString(R.string.login_dialogbutton));
            }
            DialogUtil.dismissPopupWindow();
        }
    };
    private View.OnClickListener emailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mEmployee != null && mEmployee.isLmitCall()) {
                // The work email falls under the VUI flag, the same flag that governs the work
                // phone.
                if (mEmployee.isLimitedVUI()) {
                    String workemail = "".equals(mEmployee.getWorkemail()) ? null : mEmployee.getWorkemail();
                    if (workemail != null) {
                        DialogUtil.showDialog(TalkActivity.this, R.layout.callphone_dialog, workemail, getString(R.string.personaldata_email), null);
                    } else {
                        DialogUtil.showDialog(TalkActivity.this, getString(R.string.callphone_dialog_email), getString(R.string.login_dialogbutton));
                    }
                } else {
                    DialogUtil.showDialog(TalkActivity.this, getString(R.string.authority_alert), getString(R.string.login_dialogbutton));
                }
            } else {
                DialogUtil.showDialog(TalkActivity.this, getString(R.string.authority_alert), getString(R.string.login_dialogbutton));
            }
            DialogUtil.dismissPopupWindow();
        }
    };
    private View.OnClickListener talkhistoryListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Transfers are stopped before leaving for the history screen, and the remind message
            // is queued on mHandler before the new activity starts.
            stopUploadAndDownloadServer();
            mHandler.sendEmptyMessage(INIT_REMIND_MESSAGE);
            Intent intent = new Intent();
            intent.setClass(TalkActivity.this, TalkHistoryActivity.class);
            intent.putExtra("name", mEmployee_name);
            // Without a group the member type falls back to 0, so one-to-one chats still send the
            // extra.
            intent.putExtra("membertype", mGroupBean != null ? mGroupBean.getMemberType() : 0);
            intent.putExtra("platid", mPlatId);
            intent.putExtra("employee_id", mEmployee_id);
            intent.putExtra("conversation_id", mConversation_id);
            intent.putExtra("grouptype", mGrouptype);
            // Started for a result with request code 0, so the result comes back to this activity
            // when history closes.
            TalkActivity.this.startActivityForResult(intent, 0);

            DialogUtil.dismissPopupWindow();
            // Playback is stopped so a voice clip does not keep playing behind the history screen.
            RecorderUtil.stopMusic();

        }
    };

    private LinearLayout backLayout;

    private int mConversation_id;

    private GroupBean mGroupBean;

    private boolean isGetUserContact;

    private Dialog mDialog;

    /**
     * Handles focus and face panel changes that are posted rather than done inline. What 1 selects
     * the text box; what 2 shows the face panel and refreshes the list.
     */
    private Handler hanlder = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The layout box gives up focus before the text box asks for it, so the
                    // keyboard goes to mTalk_bottom_editText.
                    mEdittext_layout.setFocusable(false);
                    mEdittext_layout.setFocusableInTouchMode(true);
                    mTalk_bottom_editText.requestFocus();
                    mTalk_bottom_editText.setFocusable(true);
                    break;
                case 2:
                    mTalk_face_layout.setVisibility(View.VISIBLE);
                    mBaseAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    public int sendPosition = 0;
    private SelectTalkPopupWindow menuWindow;
    public CountDownTimer audioCountDown;

    /**
     * These arrays are public so the adapter and services can reach per-row progress bars and
     * images; they are indexed by list position.
     */
    public ProgressBar[] mProgressBars;
    public ImageView[] mTalk_list_imageviews;
    public int[] mProgressBarMaxs;
    private SystemMessageService mSystemMessageService;

    public ImageView[] mTalk_list_voiceanims;

    private ProgressBroadCasta mProgressBroadCasta;


    private LinearLayout talkfile;
    private LinearLayout talkphoto;
    private LinearLayout talksmiles;
    private LinearLayout talkcamera;
    public int longClickSelectPosition;
    /**
     * These flags track one press-and-hold voice recording: touched, started, moved and cancelled.
     */
    private boolean touched = false;
    private boolean cancelled = false;
    private boolean started = false;
    private boolean audioMove = false;

    // Stops uploads and downloads when the user presses the home key
    private BroadcastReceiver homePressReceiver = new BroadcastReceiver() {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            // CLOSE_SYSTEM_DIALOGS is also sent for other reasons such as the recent-apps key, so
            // only the "homekey" reason stops transfers.
            if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // The reason extra can be absent, so the null check comes first to avoid an
                // exception.
                if (reason != null && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    // isReturn is cleared so later lifecycle code can tell that the home key, not
                    // a back navigation, caused the pause.
                    isReturn = false;
                    stopUploadAndDownloadServer();
                }
            }
        }
    };

}
