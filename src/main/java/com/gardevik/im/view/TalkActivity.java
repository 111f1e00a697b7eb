/*
 * Runs one conversation screen: a one-to-one chat when grouptype is 0, a group for -3 or a
 * discussion for -5. Each visible message is a key/value map in talkAdapter's mDataList, built
 * from stored rows by getData or appended by sendMsg, startUploadService and the new-message
 * reply. Text goes out through EmployeeService at once. Pictures, voice clips and files are first
 * added as a row and then handed to UploadService or DownloadService, whose Start, Progress, Done
 * and failure broadcasts ProgressBroadCasta turns into mHandler messages 0 to 3 keyed by that
 * row's list position. Those handlers reach the row's views through 200-slot arrays, filled when a
 * row is tapped or scheduled for download, and service replies in onCallback are forwarded to
 * mHandler under the same code, so all view work runs on the main thread.
 */
package com.gardevik.im.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.gardevik.im.adapter.talkAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Employee;
import com.gardevik.im.bean.GroupBean;
import com.gardevik.im.bean.GroupEvent;
import com.gardevik.im.bean.TalkHistory;
import com.gardevik.im.service.BroadcaseService;
import com.gardevik.im.service.DBOpenHelper;
import com.gardevik.im.service.DiscussService;
import com.gardevik.im.service.DownloadService;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.GroupService;
import com.gardevik.im.service.OnClickListeners;
import com.gardevik.im.service.SystemMessageService;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.service.UploadService;
import com.gardevik.im.target26.PermissionUtils;
import com.gardevik.im.target26.ReceiverUtils;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.AppToastMgr;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.FaceUtil;
import com.gardevik.im.util.GsonUtils;
import com.gardevik.im.util.LogUtils;
import com.gardevik.im.util.NotifyUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.RecorderUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;
import com.gardevik.im.util.XmlUtil;
import com.gardevik.im.widget.BackgroundView;
import com.gardevik.im.widget.CustomGridview;
import com.gardevik.im.widget.SelectTalkPopupWindow;
import com.hjq.permissions.XXPermissions;
import com.socks.library.KLog;
import com.zenbetro.filepicker.bean.Event;
import com.zenbetro.filepicker.bean.PandSendBean;
import com.zenbetro.filepicker.util.EventBusUtil;
import com.zenbetro.filepicker.util.FileUtil;
import com.zenbetro.filepicker.util.OkGoUtils;
import com.zenbetro.filepicker.util.SystemUtil;
import com.zhy.base.fileprovider.FileProvider7;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 对话界面
 * 聊天详细页面
 * Chat screen; it is also the ThreadCallback and the click listener for its own views, so service
 * callbacks and taps arrive on this instance.
 */
public class TalkActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, ThreadCallback {

    /**
     * Cleared when a home-key broadcast arrives; onRestart then posts message 8 to reload the list
     * and sets it back to true, and onActivityResult also sets it to true.
     */
    private boolean isReturn;

    /**
     * Points at this activity from onCreate until onDestroy clears it; the automatic picture
     * download uses it to start DownloadService, in the foreground on Android 8 and later.
     */
    public Activity context;
    /**
     * Shared instance kept in ActivityManagerUtil under "EmployeeService"; onCreate reuses it or
     * creates and registers one. It carries every outgoing text, file message, read receipt and
     * operation record sent from this screen.
     */
    private EmployeeService mEmployeeService;
    /**
     * 数据库服务
     */
    public TalkService mTalkService;
    private BroadcaseService mBroadcaseService;
    /**
     * Like the other services, fetched from ActivityManagerUtil by name in onCreate, or created
     * and registered there when absent.
     */
    private DiscussService mDiscussService;
    /**
     * Requests group info and member lists with this activity as callback; replies arrive through
     * onCallback and end up in mHandler.
     */
    private GroupService mGroupService;

    /**
     * The mHandler code that reloads the newest 30 rows and scrolls to the bottom; it is posted
     * before leaving for the history screen so the list is rebuilt on return.
     */
    private static final int INIT_REMIND_MESSAGE = 8;

    /**
     * Conversation list; getViewByPosition reads its on-screen children to find the views of a row
     * that a transfer message refers to.
     */
    public ListView mTalk_listView;
    private ImageView mTalk_bottom_pttImageView;
    /**
     * Shown in place of the camera button only while the input holds non-blank text, as switched
     * by the TextWatcher in onCreate.
     */
    private Button mTalk_bottom_send;
    private EditText mTalk_bottom_editText;
    /**
     * Multi-function button that toggles the more panel (camera, photo, file); the TextWatcher
     * swaps it with the send button while there is text.
     */
    private ImageView mTalk_bottom_cameraImageView;

    /**
     * Recording overlay image; its background shows the mic volume level, the cancel icon or the
     * too-short error icon.
     */
    private ImageView mTalk_recorderImageView;
    private TextView mTalk_recorder_remind;
    /**
     * Hidden focus holder: giving it focus takes focus away from the input so the soft keyboard
     * stays closed.
     */
    private EditText mEdittext_layout;

    /**
     * Hold-to-talk button; its touch listener starts and stops recording and its label switches
     * between the start and stop texts.
     */
    private Button mTtalk_bottom_recorder;

    private ImageView talk_bottom_face;
    /**
     * True while the face button shows the face icon: a tap then opens the face panel and sets it
     * false; the next tap gives focus back to the input and sets it true again.
     */
    private Boolean bface = true;
    /**
     * Popup container hidden together with backLayout whenever the list is touched or hidePopup
     * runs.
     */
    private LinearLayout popup_layout;


    /**
     * Adapter whose mDataList is the model of every row; the transfer handlers index it with the
     * position carried in their messages, so a row's position must not change while its transfer
     * runs.
     */
    public talkAdapter mBaseAdapter;

    /**
     * Rows last read by getData; message 65 walks it by index and treats index i as list position
     * i, which holds right after getData because the row maps are built in the same order.
     */
    public List<TalkHistory> talkHistorys = new ArrayList<TalkHistory>();

    /**
     * First visible item seen on the previous scroll callback, used only to log the scroll
     * direction.
     */
    public int firstVisible = 0;
    /**
     * Set by the download-done handler just before it posts message 22, which then plays the clip
     * of this row.
     */
    int temp = 0;// 待播放语音在列表中的位置
    /**
     * Gate for ProgressBroadCasta: transfer broadcasts are ignored while it is false.
     * stopUploadAndDownloadServer clears it; onResume, onRestart and a failed openFile set it
     * again.
     */
    private boolean isRun;
    /**
     * Per-second recording clock started by beginTimer; cancelTimer stops it and drops the
     * reference.
     */
    private Timer mTimer;

    /**
     * Name used when opening the settings or group manager screens; group event 39 for this group
     * replaces it with the event's group name.
     */
    private String mName;
    /**
     * Recording limit in seconds, 60 from onCreate; beginTimer posts the stop message once the
     * counter reaches it.
     */
    private int maxTime;
    /**
     * 最小时间
     */
    private int minTime;
    /**
     * 录音当前时间（秒）
     */
    private int mm; // 录音时长（秒）

    /**
     * Sex value from the intent; stored on one's own one-to-one messages, while group messages
     * derive it from Constants.currentSex.
     */
    private int mSex;
    /**
     * Also the camera output path written by ImageCapture and read back in onActivityResult;
     * stopRecord falls back to it only when the recorder returns no path, and every new record
     * press clears it.
     */
    private String mFilePath; // 语音文件名
    /**
     * 个人信息
     */
    public Employee mEmployee;
    /**
     * 好友/群工作圈id
     */
    public int mEmployee_id;
    public boolean isNewAnnouncement;
    /**
     * This activity, assigned at the end of onCreate; used as context for the audio permission
     * request, the success dialogs and the uploads started from EventBus.
     */
    public Activity mContent;
    /**
     * 平台id
     */
    public int mPlatId;

    /**
     * -3 selects the group send calls, -5 the discussion calls, and any other value the one-to-one
     * calls; 0 also enables the file entry and the contact request.
     */
    public int mGrouptype; // 0为个人聊天，非0为群组

    /**
     * Title text: a personal name cut to 4 characters plus "...", or the full group or discussion
     * name; group event 39 replaces it.
     */
    private String talkTitle = "";
    /**
     * Right-hand title text, set only for groups and discussions.
     */
    private String titleright = "";

    /**
     * Talk time of the last row that showed its date, or 0 when none yet; a new row shows its date
     * only when more than 3 minutes (180000 ms) have passed since this time.
     */
    private long mLastTime = 0;
    /**
     * Set when the user taps a file row; openFile opens a file only while it is true and then
     * clears it, so background downloads do not pop up viewers.
     */
    public boolean itemClick = false;
    /**
     * From the launching intent; when true, the selected-files queue ends with a success dialog,
     * and closing only finishes this screen instead of reopening the main tab.
     */
    public boolean isSelect = false;

    /**
     * More panel (camera, photo, file); shown 100 ms after the keyboard is asked to hide.
     */
    private LinearLayout mTalk_more_layout;
    private LinearLayout mTalk_recorderImageView_layout;
    private LinearLayout mTalk_face_layout;
    /**
     * From the launching intent; when true, a finished transfer never opens its file
     * automatically.
     */
    public boolean isFromBrowser = false;
    /**
     * Set by startUploadService and cleared after each Done broadcast, so the Done of one's own
     * upload does not open the file.
     */
    public boolean isSendMess = false;
    /**
     * Face grid paged at 28 icons per page; onItemClick maps page and position to a face code.
     */
    private CustomGridview mTalk_face_gridView;

    /**
     * Peer or group name from the intent, used for titles, saved rows, history and file
     * registration.
     */
    public String mEmployee_name;

    /**
     * Set when the resend dialog opens and cleared when it is cancelled; while set, Done
     * broadcasts do not open the file.
     */
    public boolean isResetSend = false;
    /**
     * Set by sendPanFile; the upload-done handler then skips sending the file message, because
     * sendPanFile sends it itself.
     */
    public boolean isFromPan = false;
    /**
     * True from the press of the record button until recording stops. While true a second press is
     * ignored, new voice and picture messages are not downloaded automatically, and finished voice
     * downloads are not auto-played.
     */
    private boolean isDOWN;
    /**
     * Tip line above the recording overlay: the slide-up hint, the red cancel warning or the
     * remaining-seconds countdown.
     */
    private LinearLayout timerTipContainer;
    private TextView timerTip;

    /**
     * Shows the call dialog for whichever numbers may be used. A number counts only when non-empty
     * and its flag allows it: the work phone with isLimitedVUI, the mobile with isLimitedVPN. Both
     * usable gives the two-number dialog, one gives a single-number dialog, none gives the
     * no-phone notice, and lacking isLmitCall or both flags gives the authority alert. The popup
     * menu is dismissed in every case.
     */
    private View.OnClickListener phoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mEmployee != null && mEmployee.isLmitCall()) {
                if (mEmployee.isLimitedVUI() || mEmployee.isLimitedVPN()) {
                    // An empty string becomes null so the checks below treat it as missing.
                    String workphone = "".equals(mEmployee.getWorkphone()) ? null : mEmployee.getWorkphone();
                    String mobPhone = "".equals(mEmployee.getMobilePhone()) ? null : mEmployee.getMobilePhone();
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
            DialogUtil.dismissPopupWindow();
        }
    };
    /**
     * Offers an SMS to the mobile number only, and only when isLmitCall and isLimitedVPN both
     * allow it; otherwise the authority or no-phone notice shows.
     */
    private View.OnClickListener smsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mEmployee != null && mEmployee.isLmitCall()) {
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
    /**
     * Offers the work e-mail when isLmitCall and isLimitedVUI allow it and the address is
     * non-empty; otherwise the authority or no-e-mail notice shows.
     */
    private View.OnClickListener emailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mEmployee != null && mEmployee.isLmitCall()) {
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
    /**
     * Stops transfers first, since their broadcasts index rows of the list being left, and posts
     * message 8 so the list is rebuilt. The history screen opens with request code 0, with member
     * type 0 when no group data exists, and playback is stopped.
     */
    private View.OnClickListener talkhistoryListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            stopUploadAndDownloadServer();
            mHandler.sendEmptyMessage(INIT_REMIND_MESSAGE);
            Intent intent = new Intent();
            intent.setClass(TalkActivity.this, TalkHistoryActivity.class);
            intent.putExtra("name", mEmployee_name);
            intent.putExtra("membertype", mGroupBean != null ? mGroupBean.getMemberType() : 0);
            intent.putExtra("platid", mPlatId);
            intent.putExtra("employee_id", mEmployee_id);
            intent.putExtra("conversation_id", mConversation_id);
            intent.putExtra("grouptype", mGrouptype);
            TalkActivity.this.startActivityForResult(intent, 0);

            DialogUtil.dismissPopupWindow();
            RecorderUtil.stopMusic();

        }
    };

    /**
     * Holds the BackgroundView sized in onCreate; hidden whenever the list is touched or the
     * panels close.
     */
    private LinearLayout backLayout;

    /**
     * Conversation id from the intent, passed on to the history screen.
     */
    private int mConversation_id;

    /**
     * Group data from the intent. Its member type gates sending: only values above -1 let the user
     * send, and message 1037 changes it.
     */
    private GroupBean mGroupBean;

    /**
     * Set right before the contact request; onCallback forwards a 1010 reply only while it is set
     * and then clears it, so one request updates mEmployee once.
     */
    private boolean isGetUserContact;

    /**
     * The dialog currently built by showDialogs; its button handlers dismiss it through this
     * field.
     */
    private Dialog mDialog;

    /**
     * Secondary main-thread handler for focus and panel steps: what 1 moves focus to the input,
     * what 2 shows the face panel and redraws the rows.
     */
    private Handler hanlder = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    mEdittext_layout.setFocusable(false);
                    mEdittext_layout.setFocusableInTouchMode(true);
                    mTalk_bottom_editText.requestFocus();
                    mTalk_bottom_editText.setFocusable(true);
                    break;
                // Posted 100 ms after showSmiles, so the panel appears after the focus changes
                // made there.
                case 2:
                    mTalk_face_layout.setVisibility(View.VISIBLE);
                    mBaseAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    /**
     * Next index into SystemUtil.getSelectPaths(); every startUploadService call adds one. For
     * three selected files, sendFile uploads index 0 (now 1), each upload-done message uploads the
     * next, and when it reaches 3 with isSelect set the success dialog shows and the selection is
     * cleared.
     */
    public int sendPosition = 0;
    /**
     * Long-press menu shown by showPopWindow.
     */
    private SelectTalkPopupWindow menuWindow;
    /**
     * 61-second countdown created on each record press; its ticks write the last-ten-seconds tip
     * and its finish stops the recording as a release would.
     */
    public CountDownTimer audioCountDown;

    /**
     * View slots indexed by list position, sized 200 in onCreate. They are filled when a row is
     * tapped or scheduled for download, so later progress messages for that position can reach its
     * views.
     */
    public ProgressBar[] mProgressBars;
    public ImageView[] mTalk_list_imageviews;
    /**
     * Max of each position's bar, saved when a transfer starts and applied again before every
     * progress update.
     */
    public int[] mProgressBarMaxs;
    /**
     * Registered in ActivityManagerUtil like the other services and cleared in onDestroy.
     */
    private SystemMessageService mSystemMessageService;

    /**语音消息**/
    public ImageView[] mTalk_list_voiceanims;

    /**
     * Receiver for the four transfer actions, registered not exported in onCreate and unregistered
     * in onDestroy.
     */
    private ProgressBroadCasta mProgressBroadCasta;


    /** 文件 **/
    private LinearLayout talkfile;
    /** 图片库 **/
    private LinearLayout talkphoto;
    /**
     * Face entry in the more panel; it hides the panels and opens the face grid.
     */
    private LinearLayout talksmiles;
    /** 相机 **/
    private LinearLayout talkcamera;
    /**
     * Row last long-pressed; an EventBus event with code 8 uploads that row's file.
     */
    public int longClickSelectPosition;
    private boolean touched = false; // 是否按着
    //是否取消录音
    private boolean cancelled = false;
    //控制定时任务是否继续进行
    private boolean started = false;
    /**
     * 移到了发送按钮上
     */
    private boolean audioMove = false;

    // Stops uploads and downloads when the user presses the home key
    private BroadcastReceiver homePressReceiver = new BroadcastReceiver() {
        // Extra key and value carried by a close-system-dialogs broadcast caused by the home key;
        // only this reason stops transfers, any other reason is ignored.
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    // Marks the screen as left, so onRestart reloads the list once through message
                    // 8.
                    isReturn = false;
                    stopUploadAndDownloadServer();
                }
            }
        }
    };

    /**
     * Main dispatcher, created by the field initialiser on the main thread so it runs there.
     * Codes: 0 and 1 transfer start and progress, 2 done, 3 failure, 4 forced-exit dialog, 5 to 7
     * recording ticks, 8 full reload, 9 redraw, 22 voice playback, 65 picture re-download, 66 hide
     * the recording overlay, and 1008, 1010, 1016, 1037 service replies. onDestroy sets it to
     * null, which onCallback checks.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Transfer start: arg1 is the total size and arg2 the row position. Nothing
                // happens unless the row's bar has been captured; the max is also kept in
                // mProgressBarMaxs and the row's bar keys reset so a redraw starts at zero.
                case 0:// 显示进度条
                    if (mBaseAdapter == null || mBaseAdapter.mDataList == null || mProgressBars[msg.arg2] == null
                            || mBaseAdapter.mDataList.get(msg.arg2) == null) {
                        break;
                    }
                    Log.v("@@@@@@@@@@@@@@@@@@@@@", "===========talkHistory==0======" + msg.arg2);
                    mProgressBars[msg.arg2].setProgress(0);
                    mProgressBars[msg.arg2].setVisibility(View.VISIBLE);
                    mBaseAdapter.mDataList.get(msg.arg2).put("bar", 0);
                    mBaseAdapter.mDataList.get(msg.arg2).put("bar_size", 0);
                    mProgressBars[msg.arg2].setMax(msg.arg1);
                    mProgressBarMaxs[msg.arg2] = msg.arg1;
                    mBaseAdapter.notifyDataSetInvalidated();
                    break;
                // Progress: arg1 is the amount done so far. The saved max is applied again before
                // the progress, and bar_size keeps the amount in the row map for the adapter.
                case 1:// 进度条进度变化
                    if (mBaseAdapter == null || mBaseAdapter.mDataList == null || mProgressBars[msg.arg2] == null
                            || mBaseAdapter.mDataList.get(msg.arg2) == null) {
                        break;
                    }
                    Log.v("@@@@@@@@@@@@@@@@@@@@@", "===========talkHistory===1=====" + msg.arg2);
                    mBaseAdapter.mDataList.get(msg.arg2).put("bar_size", msg.arg1);
                    mProgressBars[msg.arg2].setMax(mProgressBarMaxs[msg.arg2]);
                    mProgressBars[msg.arg2].setProgress(msg.arg1);
                    mBaseAdapter.notifyDataSetInvalidated();
                    break;
                // Transfer done: obj is the TalkHistory built by ProgressBroadCasta, arg2 the row
                // position, and arg1 6000 for a download or 6001 for an upload, the same codes the
                // failure path maps to download and upload messages.
                case 2: // 文件上传成功的操作
                    KLog.e("文件上传成功" + msg.arg1+"***"+msg.arg2+mBaseAdapter.mDataList.size());
                    if (mBaseAdapter != null && mBaseAdapter.mDataList != null && mBaseAdapter.mDataList.get(msg.arg2) != null) {
                    KLog.e("@@@@@@@@@@@@@@@@@@@@@", "===========talkHistory===2==BBBBBBB===" + msg.arg2+"__" + msg.arg1);

                    TalkHistory talkHistory = (TalkHistory) msg.obj;
                    if (mProgressBars[msg.arg2]!= null){
                        mProgressBars[msg.arg2].setVisibility(View.GONE);
                    }
                    // The package id from the broadcast replaces the row's, and the cancel button
                    // is hidden.
                    mBaseAdapter.mDataList.get(msg.arg2).put("packid", talkHistory.getPackid());
                    mBaseAdapter.mDataList.get(msg.arg2).put("cancelsend", View.GONE);
                    // Download finished. A downloaded jpg is marked received in the database,
                    // decoded into a rounded thumbnail kept in the row map under scaleBitmap, and
                    // shown at once.
                    if (msg.arg1 == 6000) {

                        if ("jpg".equals(talkHistory.getFilePath().substring(talkHistory.getFilePath().lastIndexOf(".") + 1))) {
                            if (mTalk_list_imageviews[msg.arg2] != null){
                                //图片上传成功设置图片不可以再点击了
                                mTalkService.updataFileState(mPlatId,Integer.parseInt(mBaseAdapter.mDataList.get(msg.arg2).get("fileid").toString()), 1);
                                Bitmap bm = null;
                                KLog.e("@@@@@@@@@@@@@@@@@@@@@", "===========talkHistory===2==BBBBBBB==scaleBitmap=====" + talkHistory.getFilePath());

                                bm = UpdateUI.getRoundedCornerBitmap(UpdateUI.getBitmapOptions(TalkActivity.this, talkHistory.getFilePath()));
                                mBaseAdapter.mDataList.get(msg.arg2).put("scaleBitmap", bm);
                                mTalk_list_imageviews[msg.arg2].setBackgroundDrawable(new BitmapDrawable(bm));
                                mTalk_list_imageviews[msg.arg2].setScaleType(ImageView.ScaleType.MATRIX);
                                //更新本地列表中fileState
                                mBaseAdapter.mDataList.get(msg.arg2).put("fileState", 1);
                            }

                        }
                        // 4 is View.INVISIBLE and 8 is View.GONE: the failure icon and progress
                        // bar of a finished row are hidden.
                        mBaseAdapter.mDataList.get(msg.arg2).put("failure", 4);
                        mBaseAdapter.mDataList.get(msg.arg2).put("bar", View.GONE);
                        mBaseAdapter.mDataList.get(msg.arg2).put("bar_size", 0);
                        // Message 22 plays the clip at temp; temp is set here so the play handler
                        // finds this row.
                        Message message=new Message();
                        message.what=22;
                        temp=msg.arg2;
                        // Auto-play applies only when the user's "remind_voice" setting is on,
                        // nothing is being recorded, the file is an amr and the row's views are
                        // known; the clip is marked heard and the new-voice dot hidden first.
                        if(getState(TalkActivity.this, "remind_voice")&&!isDOWN&&"amr".equals(talkHistory.getFilePath().substring(talkHistory.getFilePath().lastIndexOf(".") + 1))
                                && mTalk_list_imageviews[msg.arg2]!= null){
                            mTalkService.updataFileState(mPlatId,Integer.parseInt(mBaseAdapter.mDataList.get(msg.arg2).get("fileid").toString()),1);
                            mBaseAdapter.mDataList.get(msg.arg2).put("fileState", 1);
                            mBaseAdapter.mDataList.get(msg.arg2).put("newvoice", View.GONE);
                            KLog.e("列表刷新");
                            mBaseAdapter.notifyDataSetInvalidated();
                            message.obj=talkHistory.getFilePath();
                            mHandler.sendMessage(message);
                        }else if (!isDOWN && mBaseAdapter.mDataList.get(msg.arg2).get("content").toString().contains("[ekfile]")&&new File(talkHistory.getFilePath()).length()>0&&mTalk_list_imageviews[msg.arg2] != null) {
                            String viewguid = mBaseAdapter.mDataList.get(msg.arg2).get("viewguid").toString();
                            String packid = "";
                            if (StringUtil.isEmpty((String) mBaseAdapter.mDataList.get(msg.arg2).get("packid"))){
                                packid = mBaseAdapter.mDataList.get(msg.arg2).get("viewguid").toString();
                            }else{
                                packid = mBaseAdapter.mDataList.get(msg.arg2).get("packid").toString();
                            }
                            String fileid = mBaseAdapter.mDataList.get(msg.arg2).get("fileid").toString();
                            KLog.e(packid + "packid跟viewguid一样");
                            if (mPlatId != Constants.currentPlatid){
                                String platret = Util.getPackageInfoOpRecord(TalkActivity.this,viewguid, packid,"",fileid,""+mPlatId,
                                        Constants.currentUserid, Constants.currentUsercode, Constants.currentUsername, "1", "1");
                                mEmployeeService.sendTrustFileOperateRecord(mPlatId,platret);

                                Util.SendPackageOperateRecord(TalkActivity.this,viewguid, packid,"",fileid,""+mPlatId,
                                        Constants.currentUserid, Constants.currentUsercode, Constants.currentUsername, "1", "1");
                            }

                            String result = Util.SendPackageOperateRecord(TalkActivity.this,viewguid, packid,"",fileid,String.valueOf(Constants.currentPlatid),Constants.currentUserid, Constants.currentUsercode, Constants.currentUsername, "1", "1");
                            Log.v("@@@@@@@@@@@@@@@@@@@@@", "===========DOWNLOADSERVICE ===== result ===" + result);
                            mTalkService.updataFileState(mPlatId,Integer.parseInt(fileid),1);
                            mTalkService.updataFileStateByFileId(mPlatId,Integer.parseInt(fileid),1);
                            mBaseAdapter.mDataList.get(msg.arg2).put("fileState", 1);
                            mBaseAdapter.mDataList.get(msg.arg2).put("newfile", View.GONE);
                            mBaseAdapter.notifyDataSetInvalidated();
                        }else{
                            mBaseAdapter.notifyDataSetInvalidated();
                        }

                    } else if (msg.arg1 == 6001) {
                        // Upload finished: the row is marked sent by its database id, then the
                        // server is told a message exists. Files go through a registration on a
                        // background thread; pictures and voice clips are sent directly by type.
                        KLog.e("UPLOADSERVICE");

                        mTalkService.updataFileStateById(Integer.parseInt(mBaseAdapter.mDataList.get(msg.arg2).get("id").toString()), 1);


                        mBaseAdapter.mDataList.get(msg.arg2).put("failure", 4);
                        mBaseAdapter.mDataList.get(msg.arg2).put("fileState", 1);
                        mBaseAdapter.mDataList.get(msg.arg2).put("bar", View.GONE);
                        mBaseAdapter.mDataList.get(msg.arg2).put("bar_size", 0);
                        mBaseAdapter.notifyDataSetInvalidated();
                        // The row content decides the path: only [ekfile] rows take the
                        // registration route below.
                        String filecontent = mBaseAdapter.mDataList.get(msg.arg2).get("content").toString();
                        int filetype = 0;
                        int playtime = 0;
                        if (filecontent.contains("[ekfile]")) {
                            filetype = 11;
                            playtime = 0;

                            // nowdate is formatted, parsed back into cal and moved one calendar
                            // month forward, giving the start and end stamps of the registration;
                            // a parse failure leaves cal at the current time.
                            int filesize = talkHistory.getFileSize();
                            String filename = talkHistory.getName();
                            SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String nowdate = dd.format(new Date());

                            Calendar cal = Calendar.getInstance();
                            java.util.Date datetime;
                            try {
                                datetime = dd.parse(nowdate);
                                cal.setTime(datetime);
                                cal.add(Calendar.MONTH, 1);
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }
                            String folder;
                            // The folder name is the file name without its last extension:
                            // "report.v2.pdf" gives "report.v2", and a name without a dot is used
                            // whole.
                            if (filename.contains(".")) {
                                folder = filename.substring(0, filename.lastIndexOf("."));
                            } else {
                                folder = filename;
                            }


                            // The registration waits for the file service, so it runs off the main thread.
                            final int fileType = filetype, duration = playtime;
                            // The registration call waits for the server, so it runs on its own
                            // thread. Result "1" means success; only then is the file synced to
                            // the conversation's platform when that differs from the current one,
                            // and the chat message sent.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    String result = Util.sendFileForSOAP(TalkActivity.this, talkHistory.getViewGuid(), folder, "" + mPlatId,
                                            Constants.currentUsername, Integer.parseInt(Constants.currentUserid), "" + mPlatId, filesize, nowdate,
                                            dd.format(cal.getTime()), talkHistory.getViewGuid(), "" + mPlatId,
                                            mEmployee_id, mEmployee_name,
                                            filename, talkHistory.getFileId(), talkHistory.getViewGuid(),talkHistory.getEditGuid(), filesize,"");
                                    //上传成功 再去调SendFile方法
                                    KLog.e(result);
                                    Log.v("@@@@@@@@@@@@@@@@@@@@@", "===========UPLOADSERVICE ===== result ===" + result);

                                    // Message text: the file topic and folder, then the name and
                                    // the size formatted by intToByte, e.g. 1536 bytes shown as
                                    // "1.5KB".
                                    String fileMessage = TalkActivity.this.getString(R.string.filetopic) + folder + "\n    " + filename + "   " + TalkActivity.this.getString(R.string.talkfile) + "  " + intToByte(filesize);
                                    if (result.equals("1")) {
                                        //上传成功之后去同步到其他平台
                                        if (mPlatId != Constants.currentPlatid){
                                            String packageInfo = Util.getPackageInfoForTrustPlats(TalkActivity.this, talkHistory.getViewGuid(), folder, "" + Constants.currentPlatid,
                                                    Constants.currentUsername, Integer.parseInt(Constants.currentUserid), "" + Constants.currentPlatid, filesize, nowdate, dd.format(cal.getTime()), talkHistory.getViewGuid(), "" + mPlatId,
                                                    mEmployee_id, mEmployee_name, filename, talkHistory.getFileId(), talkHistory.getViewGuid(),talkHistory.getEditGuid(), filesize,"");
                                            mEmployeeService.sendFilePackageForTrustPlats(mPlatId, packageInfo);
                                        }


                                        // 如果是网盘分享，则不会上传
                                        KLog.e("sendFileOrFolderMessage如果是网盘分享则会重复上传");
                                        // sendPanFile has already sent the message for pan shares,
                                        // so it is not sent a second time here.
                                        if (!isFromPan) {
                                            mEmployeeService.sendFileOrFolderMessage(mPlatId, fileMessage, mEmployee_id,
                                                    talkHistory.getFileId() + "", talkHistory.getViewGuid(), talkHistory.getName(),
                                                    fileType, (int) new File(talkHistory.getFilePath()).length(), duration, talkHistory.getViewGuid());
                                        }
                                    }
                                }
                            }.start();


                        } else {
                            // Picture uploads are sent as file type 1 with no duration; voice
                            // clips as type 2 with the duration parsed from the row's fileSize
                            // label, so "7″" gives 7. Any other extension keeps type 0.
                            if (".jpg".equals("." + talkHistory.getFilePath().substring(talkHistory.getFilePath().lastIndexOf(".") + 1))
                                    || ".jpeg".equals("." + talkHistory.getFilePath().substring(talkHistory.getFilePath().lastIndexOf(".") + 1))
                                    || ".png".equals("." + talkHistory.getFilePath().substring(talkHistory.getFilePath().lastIndexOf(".") + 1))
                                    || ".bmp".equals("." + talkHistory.getFilePath().substring(talkHistory.getFilePath().lastIndexOf(".") + 1))
                                    || ".gif".equals("." + talkHistory.getFilePath().substring(talkHistory.getFilePath().lastIndexOf(".") + 1))) {
                                filetype = 1;
                                playtime = 0;
                            } else if ("amr".equals(talkHistory.getFilePath().substring(talkHistory.getFilePath().lastIndexOf(".") + 1))) {
                                filetype = 2;
                                playtime = timeToInt(mBaseAdapter.mDataList.get(msg.arg2).get("fileSize").toString());
                            }

                            // -3 sends to every group member and -5 to every discussion member
                            // using the parallel id lists filled by message 1008; any other type
                            // sends to the single peer. The size is read from the local file.
                            if (mGrouptype == -3) {
                                mEmployeeService.sendGroupFileMessage(
                                        listConverInt(Constants.groupPlatids),
                                        talkHistory.getContent(), mPlatId, mEmployee_id,
                                        listConverInt(Constants.groupUserids),
                                        Constants.groupUserids.size(), talkHistory.getFileId() + "",
                                        talkHistory.getViewGuid(),
                                        talkHistory.getName(), filetype,
                                        (int) new File(talkHistory.getFilePath()).length(), playtime);
                            } else if (mGrouptype == -5) {
                                mEmployeeService.sendDiscuFileMsg( listConverInt(Constants.groupPlatids), talkHistory.getContent(),
                                        mPlatId, mEmployee_id,
                                        listConverInt(Constants.groupUserids),
                                        Constants.groupUserids.size(), talkHistory.getFileId() + "",
                                        talkHistory.getViewGuid(),
                                        talkHistory.getName(), filetype,
                                        (int) new File(talkHistory.getFilePath()).length(), playtime);
                            } else {
                                KLog.e("sendFileMessage");
                                mEmployeeService.sendFileMessage(mPlatId, talkHistory.getContent(),
                                        mEmployee_id, talkHistory.getFileId() + "",
                                        talkHistory.getViewGuid(),
                                        talkHistory.getName(), filetype,
                                        (int) new File(talkHistory.getFilePath()).length(), playtime);
                            }
                        }
                        // Clears the recorded duration so the next clip starts from zero.
                        mm = 0;

                    }
                    }
                    // Runs after every Done message, downloads included. While a selection is
                    // pending, the next path is uploaded as a file; once sendPosition has passed
                    // the last path with isSelect set, the success dialog shows and the selection
                    // is cleared.
                    KLog.e("文件上传，一个个上传");
                    if (SystemUtil.getSelectPaths().size() >= 1) {
                        if (SystemUtil.getSelectPaths().size() <= sendPosition && isSelect) {
                            KLog.e(mBaseAdapter.mDataList.size());
                            DialogUtil.showSendSucessDialog(mContent, " 文件发送成功！");
                            SystemUtil.getSelectPaths().clear();
                            break;
                        }
                        // 继续上传下一个选中的文件
                        startUploadService((String) SystemUtil.getSelectPaths().get(sendPosition), "fileImg");
                    }
                    break;

                // Forced exit: the reason code is parsed from the server text and handed to the
                // quit dialog.
                case 4:// 聊天界面强制退出
                    int reason = Integer.parseInt(Util.getReason((String) msg.obj));
                    DialogUtil.showForceQuitDialog(TalkActivity.this, reason);
                    break;
                case 3:// 可下载的附件
                    // Failure. The exact text "图片接收失败！" is what ProgressBroadCasta sets for a
                    // failed picture download: for rows whose filetype is a picture the views are
                    // captured again and the download restarted, any other row stops here.
                    String errorMsg = (String) msg.obj;
                    // 通过服务在后台控制下载文件 防抖动
                    if (errorMsg.equals("图片接收失败！")) {
                        int position = msg.arg2;
                        KLog.e(position + "__" + mTalk_listView.getChildCount() + "_" + mTalk_listView.getCount());
                        String type = (String) mBaseAdapter.mDataList.get(position).get("filetype");
                        if (!"jpg".equals(type)
                                && !"jpeg".equals(type)
                                && !"png".equals(type)
                                && !"bmp".equals(type)
                                && !"gif".equals(type)
                                ) {
                            break;
                        }
                        // getViewByPosition returns the on-screen row or builds a detached one
                        // when the row is scrolled away; its views are stored in the slot arrays
                        // either way so the progress handlers can find them.
                        View itemView = (View) TalkActivity.this.getViewByPosition(position,
                                mTalk_listView);
                        ImageView talk_list_imageview = (ImageView) itemView
                                .findViewById(R.id.talk_list_imageview);
                        ImageView talk_list_voiceanim = (ImageView) itemView
                                .findViewById(R.id.talk_list_voiceanim);
                        ProgressBar progressBar = (ProgressBar) itemView
                                .findViewById(R.id.talk_list_progressbar);

                        TextView talk_list_imageview_text = (TextView) itemView
                                .findViewById(R.id.talk_list_imageview_text);
                        talk_list_imageview_text.setVisibility(View.INVISIBLE);
                        mProgressBars[position] = progressBar;
                        mTalk_list_imageviews[position] = talk_list_imageview;
                        mTalk_list_voiceanims[position] = talk_list_voiceanim;
                        mBaseAdapter.mDataList.get(position).put("bar", 0);
                        mBaseAdapter.mDataList.get(position).put("bar_size", 0);


                        KLog.e("移动发送消息packid跟viewguiid一样");
                        // The package id falls back to the view guid when the row has none. The
                        // platform is the conversation's for groups; in a one-to-one chat it is
                        // one's own platform for one's own message and the peer's otherwise.
                        Intent intent = new Intent(TalkActivity.this, DownloadService.class);
                        if (mBaseAdapter.mDataList.get(position).get("packid") == null) {
                            intent.putExtra("packageID", mBaseAdapter.mDataList.get(position).get("viewguid").toString());
                        } else {
                            intent.putExtra("packageID", mBaseAdapter.mDataList.get(position).get("packid").toString());
                        }
                        intent.putExtra("FileID", Integer.parseInt(mBaseAdapter.mDataList.get(position).get("fileid").toString()));
                        intent.putExtra("ViewGuid", mBaseAdapter.mDataList.get(position).get("viewguid").toString());
                        intent.putExtra("EditGuid", mBaseAdapter.mDataList.get(position).get("editguid").toString());
                        intent.putExtra("Del", 1);
                        intent.putExtra("filepath", mBaseAdapter.mDataList.get(position).get("filepath").toString());
                        intent.putExtra("position", position);
                        if (!StringUtil.isEmpty((String) mBaseAdapter.mDataList.get(position).get("filetype"))) {
                            intent.putExtra("filetype", mBaseAdapter.mDataList.get(position).get("filetype").toString());
                        }
                        intent.putExtra("type", "other");
                        boolean isoneself = Boolean.parseBoolean(mBaseAdapter.mDataList.get(position).get("isoneself").toString());
                        if (mGrouptype != 0) {
                            intent.putExtra("platid", mPlatId);
                        } else {
                            if (isoneself) {
                                intent.putExtra("platid", Constants.currentPlatid);
                            } else {
                                intent.putExtra("platid", mPlatId);
                            }
                        }
                        startService(intent);
                    } else {// 文件接收失败，请重试
                        // Any other failure: the text is toasted when non-blank and, if the row's
                        // bar is known, the row reset to not received. For the upload failure
                        // texts, and for the empty text from cancelItemUpload, failure becomes 0
                        // (View.VISIBLE), so the resend icon shows and a tap offers the resend
                        // dialog.
                        KLog.e("文件上传失败");
                        if(msg.obj!=null && !msg.obj.toString().trim().equals("")){
                            DialogUtil.showToast(TalkActivity.this, msg.obj.toString());
                        }
                        if (mProgressBars[msg.arg2] != null){
                            mProgressBars[msg.arg2].setVisibility(View.INVISIBLE);
                            mProgressBars[msg.arg2].setProgress(0);
                            mBaseAdapter.mDataList.get(msg.arg2).put("fileState", 0);
                            mBaseAdapter.mDataList.get(msg.arg2).put("cancelsend", View.GONE);
                            if (msg.obj.equals(TalkActivity.this.getString(R.string.upload_failure))
                                    || msg.obj.equals(TalkActivity.this.getString(R.string.uploadfile_failure))
                                    || msg.obj.equals(TalkActivity.this.getString(R.string.uploadamr_failure))
                                    ||msg.obj.equals("")
                                    ) {
                                mm = 0;
                                mBaseAdapter.mDataList.get(msg.arg2).put("failure", 0);
                            }
                            mBaseAdapter.mDataList.get(msg.arg2).put("bar", View.GONE);
                            mBaseAdapter.mDataList.get(msg.arg2).put("bar_size", 0);
                            mBaseAdapter.notifyDataSetInvalidated();
                        }


                    }

                    break;
                case 5:// 实时更新音量，修改振幅
                    KLog.e(audioMove);
                    if (!audioMove)// 没有移动到上面的按钮上
                    {
                        // The recorder's volume picks one of eight amplitude images, e.g. 800
                        // selects talk_recorder2, and 0 leaves the handler at once. Skipped while
                        // the finger is in the cancel zone so the cancel icon stays.
                        int magnitude = RecorderUtil.getMicVolume();
                        mTalk_recorderImageView.setVisibility(View.VISIBLE);
                        // 录音振幅
                        if (magnitude == 0) {
                            return;
                        } else if (magnitude > 100 && magnitude < 500) {
                            mTalk_recorderImageView
                                    .setBackgroundResource(R.drawable.talk_recorder1);
                        } else if (magnitude > 500 && magnitude < 1000) {
                            mTalk_recorderImageView
                                    .setBackgroundResource(R.drawable.talk_recorder2);
                        } else if (magnitude > 1000 && magnitude < 5000) {
                            mTalk_recorderImageView
                                    .setBackgroundResource(R.drawable.talk_recorder3);
                        } else if (magnitude > 10000 && magnitude < 15000) {
                            mTalk_recorderImageView
                                    .setBackgroundResource(R.drawable.talk_recorder4);
                        } else if (magnitude > 15000 && magnitude < 20000) {
                            mTalk_recorderImageView
                                    .setBackgroundResource(R.drawable.talk_recorder5);
                        } else if (magnitude > 20000 && magnitude < 25000) {
                            mTalk_recorderImageView
                                    .setBackgroundResource(R.drawable.talk_recorder6);
                        } else if (magnitude > 25000 && magnitude < 30000) {
                            mTalk_recorderImageView
                                    .setBackgroundResource(R.drawable.talk_recorder7);
                        } else if (magnitude > 30000) {
                            mTalk_recorderImageView
                                    .setBackgroundResource(R.drawable.talk_recorder8);
                        }
                    }

                    break;

                case 6:// 即将超时
                    // Near the limit the volume image gives way to a countdown: with maxTime 60
                    // and mm 52 the text shows 7.
                    mTalk_recorderImageView.setVisibility(View.GONE);
                    mTalk_recorder_remind.setText(getString(R.string.talk_toast5)
                            + "\n" + (maxTime - (mm + 1)));
                    break;
                case 7:// 录音完成，停止录音
                    // Limit reached: the clock stops and the clip is uploaded unless it is too
                    // short (mm at or below minTime) or the user is offline; then the button and
                    // state are reset as after a release.
                    cancelTimer();
                    mTalk_recorderImageView.setVisibility(View.GONE);
                    String filepath = RecorderUtil.stopRecorder();

                    if (filepath == null || mm <= minTime) {// 录音时间太短
                        try {
                            DialogUtil.showToast(TalkActivity.this,
                                    getString(R.string.talk_toast2));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        if (Constants.currentLoginState) {
                            startUploadService(filepath, "fileamr");
                        } else {
                            DialogUtil.showDialog(TalkActivity.this,
                                    getString(R.string.shortcut_neterror),
                                    getString(R.string.login_dialogbutton));
                        }
                    }
                    mTalk_recorderImageView_layout.setVisibility(View.GONE);
                    mm = 0;
                    isDOWN = false;
                    mTtalk_bottom_recorder
                            .setText(getString(R.string.talk_bottom_recorderstart));
                    break;
                case 8:
                    KLog.e("定位到最后一个");
                    // Full reload: recycle the adapter's row data, reset the date spacing, take
                    // the newest 30 rows again, scroll to the bottom and dismiss any progress
                    // dialog.
                    mBaseAdapter.recycleList();
                    mLastTime = 0;
                    mBaseAdapter.mDataList = getData(1016);
                    mBaseAdapter.notifyDataSetChanged();
                    mTalk_listView.setSelection(mBaseAdapter.mDataList.size() - 1);
                    ProgressUtil.dismissProgressDialog();
                    break;
                case 9:
                    // Redraw only; posted after a resend changes a row's state.
                    mBaseAdapter.notifyDataSetInvalidated();
                    break;
                case 22:// 播放语音消息
                    // Plays the clip at temp, stopping any clip already playing; the own-side
                    // animation is used when the row's name contains the current user name.
                    if (RecorderUtil.isPlay()){
                        RecorderUtil.stopMusic();
                    }
                    mBaseAdapter.mDataList.get(temp).put("isplay", true);
                    if(mBaseAdapter.mDataList.get(temp).get("name")!=null&&mBaseAdapter.mDataList.get(temp).get("name").toString().contains(Constants.currentUsername)){
                        RecorderUtil.playMusic(TalkActivity.this,
                                (String) msg.obj,
                                new ImageView[] {
                                        mTalk_list_imageviews[temp],
                                        mTalk_list_voiceanims[temp] }, R.anim.talk_voicesms_my,temp);
                    }else{
                        RecorderUtil.playMusic(TalkActivity.this,
                                (String) msg.obj,
                                new ImageView[] {
                                        mTalk_list_imageviews[temp],
                                        mTalk_list_voiceanims[temp] }, R.anim.talk_voicesms_other,temp);
                    }
                    break;
                case 1037:
                    // Group events apply only to a group conversation with group data, and only
                    // when the event's group id is this one. The listed sub-operation codes set
                    // memberType to -1 (showing the forced-quit dialog while this page is
                    // current), 0 or 1, request group info or the member list again, or take a new
                    // group name for the title.
                    if (mGrouptype == 0 || mGroupBean == null)
                        break;
                    GroupEvent groupEvent = (GroupEvent) msg.obj;
                    if (groupEvent != null
                            && (groupEvent.getSubGroupOp() == 6
                            || groupEvent.getSubGroupOp() == 41
                            || groupEvent.getSubGroupOp() == 18
                            || groupEvent.getSubGroupOp() == 20
                            || groupEvent.getSubGroupOp() == 25)
                            && groupEvent.getGroupid() == mEmployee_id) {// 更改群身份
                        mGroupBean.setMemberType(-1);
                        if ("TalkActivity".equals(Constants.currentPage)) {
                            //强制退群
                            DialogUtil.showForceQuitGroupDialog(TalkActivity.this,
                                    groupEvent.getSubGroupOp(), groupEvent.getGroupname());
                        }
                    } else if (groupEvent != null
                            && (groupEvent.getSubGroupOp() == 4
                            || groupEvent.getSubGroupOp() == 14
                            || groupEvent.getSubGroupOp() == 23)
                            && groupEvent.getGroupid() == mEmployee_id) {
                        mGroupBean.setMemberType(0);
                        DialogUtil.dismissforceQuitGroupDialog();
                    } else if (groupEvent != null && groupEvent.getSubGroupOp() == 8
                            && groupEvent.getGroupid() == mEmployee_id) {
                        mGroupBean.setMemberType(1);
                    } else if (groupEvent != null && groupEvent.getSubGroupOp() == 10
                            && groupEvent.getGroupid() == mEmployee_id) {
                        mGroupBean.setMemberType(0);
                    } else if (groupEvent != null
                            && (groupEvent.getSubGroupOp() == 11
                            || groupEvent.getSubGroupOp() == 7
                            || groupEvent.getSubGroupOp() == 5)
                            && groupEvent.getGroupid() == mEmployee_id) {
                        mGroupService.getGroupInfo(mPlatId, mEmployee_id, TalkActivity.this);
                    } else if (groupEvent != null
                            && (groupEvent.getSubGroupOp() == 37
                            || groupEvent.getSubGroupOp() == 38
                    )
                            && groupEvent.getGroupid() == mEmployee_id) {
                        mGroupService.getGroupUserList(mPlatId, mEmployee_id, TalkActivity.this);
                    } else if (groupEvent != null && groupEvent.getSubGroupOp() == 39
                            && groupEvent.getGroupid() == mEmployee_id) {
                        talkTitle = groupEvent.getGroupname();
                        mName = groupEvent.getGroupname();
                        new UpdateUI().setCTitleBar(context,
                                R.drawable.titlebar_button_background2,
                                mGrouptype == 0 ? R.drawable.talk_titlebar_centerimg : 0,
                                getString(R.string.talk_titlebar__button), talkTitle,
                                titleright, TalkActivity.this, TalkActivity.this);
                    }
                    break;
                case 1008:// 获取成员列表
                    if (msg.obj != null) {
                        List<Employee> employees = (List<Employee>) msg.obj;
                        // Both lists are rebuilt in the same member order, skipping the current
                        // user, so index i in each belongs to the same member: members (u1, p1),
                        // (me), (u3, p3) give ids [u1, u3] and platforms [p1, p3].
                        Constants.groupUserids.clear();
                        for (Employee employee : employees) {
                            if (!Constants.currentUserid.equals(employee.getUserid()))
                                Constants.groupUserids.add(Integer.parseInt(employee.getUserid()));
                        }
                        Constants.groupPlatids.clear();
                        for (Employee employee : employees) {
                            if (!Constants.currentUserid.equals(employee.getUserid()))
                                Constants.groupPlatids.add(employee.getPlatid());
                        }
                    }
                    break;
                case 1010:
                    if (msg.obj != null) {
                        // Fresh contact details replace mEmployee, which the permission checks
                        // read, and are written to the contact table.
                        mEmployee = (Employee) msg.obj;
                        // 同步导数据库
                        mTalkService
                                .updataUserContact(mPlatId, mEmployee.getMobilePhone(), mEmployee.getWorkphone(),
                                        mEmployee.getWorkemail(), mEmployee_id + "");
                    }
                    break;
                case 1016:// 有新消息
                    // New message. It is shown only when it belongs to this peer or group. The row
                    // id is the local id found by its temporary guid when present, otherwise the
                    // message id.
                    TalkHistory talk = (TalkHistory) msg.obj;
                    if (mEmployee_id == talk.getId() || mEmployee_id == talk.getGroupid()) {
                        Map<String, Object> item = new HashMap<String, Object>();
                        int id = -1;
                        if (talk.getTempGuid() != null) {
                            id = mTalkService.getIdByTempGuid(mPlatId, talk.getTempGuid());
                        }
                        if (id == -1) {
                            id = talk.getId();
                        }
                        item.put("id", id);
                        // Dates are spaced by 3 minutes: with the last shown date at 10:00:00, a
                        // message at 10:02:30 hides its date, and one at 10:04:00 shows it and
                        // becomes the new reference.
                        if (mLastTime != 0) {
                            long time = UpdateUI.gettimeSpan(mLastTime, talk.getTalkdate());
                            if (time <= 3 * 60 * 1000) {
                                item.put("showdate", false);
                            } else {
                                item.put("showdate", true);
                                mLastTime = UpdateUI.getTimeLong(talk.getTalkdate());
                            }
                        } else {
                            item.put("showdate", true);
                            mLastTime = UpdateUI.getTimeLong(talk.getTalkdate());
                        }
                        String talkdate = UpdateUI.parseDateTalk(talk.getTalkdate(), "talk");
                        item.put("talkdate", talkdate);
                        item.put("name", talk.getName());
                        item.put("content", talk.getContent());
                        item.put("filepath", talk.getFilePath());
                        item.put("fileState", talk.getFileState());
                        item.put("fileid", talk.getFileId());
                        item.put("viewguid", talk.getViewGuid());
                        item.put("editguid", talk.getEditGuid());
                        item.put("packid", talk.getPackid());
                        item.put("failure", 4);
                        item.put("isplay", false);
                        item.put("bar", View.GONE);
                        item.put("bar_size", 0);
                        if (talk.isIsoneself()) {
                            item.put("isoneself", true);
                        } else {
                            item.put("isoneself", false);
                        }
                        item.put("cancelsend", View.GONE);
                        // Sex -1 maps to false in the row, any other value to true.
                        if (talk.getSex() == - 1) {
                            item.put("sex", false);
                        } else {
                            item.put("sex", true);
                        }
                        // Any playing clip is stopped before the row is added.
                        if (RecorderUtil.isPlay()){
                            RecorderUtil.stopMusic();
                        }
                        // Per-type extras: voice rows get a new-voice dot and a seconds label like
                        // "7″", picture rows a size label under two blank lines, and file and
                        // folder rows a new-file badge unless sent by the current user on the
                        // current platform.
                        if (talk.getContent().indexOf("[/eksound]")!=-1&&null != talk.getFileType()){
                            item.put("newvoice", View.VISIBLE);
                            item.put("fileSize", Integer.toString(talk.getFileSize())+"″");
                            item.put("filetype", talk.getFileType());
                        }else if (talk.getContent().indexOf("[/ekimg]")!=-1) {
                            item.put("newvoice", View.GONE);
                            item.put("fileSize", "\n\n"+intToByte(talk.getFileSize()));
                        } else if (talk.getContent().contains("[ekfile]") && talk.getContent().contains("[/ekfile]")) {
                            //设置新文件vissable
                            if (talk.getEmployee_id()==Integer.parseInt(Constants.currentUserid)&&talk.getPlatid()==Constants.currentPlatid){
                                item.put("newfile", View.GONE);
                            }else{
                                item.put("newfile", View.VISIBLE);
                            }

                            item.put("fileSize", talk.getFileSize());
                            item.put("filetype", talk.getFileType());
                        } else if (talk.getContent().contains("[ekmdir]") && talk.getContent().contains("[/ekmdir]")) {
                            //设置新文件夹 vissable
                            if (talk.getEmployee_id()==Integer.parseInt(Constants.currentUserid)&&talk.getPlatid()==Constants.currentPlatid){
                                item.put("newfile", View.GONE);
                            }else{
                                item.put("newfile", View.VISIBLE);
                            }

                            item.put("fileSize", intToByte(talk.getFileSize()));
                            item.put("filetype", talk.getFileType());
                        }
                        // notifyDataSetInvalidated makes the list rebuild its views; it then
                        // scrolls to the new last row.
                        mBaseAdapter.addList(item);
                        mBaseAdapter.notifyDataSetInvalidated();
                        mTalk_listView.setSelection(mBaseAdapter.mDataList.size() - 1);
                        KLog.e("接收到新的消息" +isDOWN+talk.getFileType()+"___"+talk.getContent());
                        //判断如果当前不在该界面下则自动下载该amr的文件 或者图片文件
                        if(!isDOWN&&null != talk.getFileType() && talk.getFileType().equals("amr") && (talk.getContent().contains("[/eksound]") )){
                            new Thread(){
                                @Override
                                public void run() {
                                    super.run();
                                    Intent intent = new Intent(TalkActivity.this, DownloadService.class);
                                    intent.putExtra("FileID", Integer.parseInt(mBaseAdapter.mDataList.get(mBaseAdapter.mDataList.size()-1).get("fileid").toString()));
                                    intent.putExtra("ViewGuid",     mBaseAdapter.mDataList.get(mBaseAdapter.mDataList.size()-1).get("viewguid").toString());
                                    intent.putExtra("EditGuid",    mBaseAdapter.mDataList.get(mBaseAdapter.mDataList.size()-1).get("editguid").toString());
                                    intent.putExtra("Del", 1);
                                    intent.putExtra("filepath", mBaseAdapter.mDataList.get(mBaseAdapter.mDataList.size()-1).get("filepath").toString());
                                    intent.putExtra("filetype","amr");
                                    intent.putExtra("position", mBaseAdapter.mDataList.size()-1);
                                    boolean isoneself = Boolean.parseBoolean(mBaseAdapter.mDataList.get(mBaseAdapter.mDataList.size()-1).get("isoneself").toString());
                                    if (mGrouptype != 0){
                                        intent.putExtra("platid", mPlatId);
                                    }else{
                                        if (isoneself){
                                            intent.putExtra("platid", Constants.currentPlatid);
                                        }else{
                                            intent.putExtra("platid", mPlatId);
                                        }
                                    }

                                    startService(intent);
                                }
                            }.start();
                        }
                        //判断在当前界面下自动下载图片
                        KLog.e(isDOWN);
                        if(!isDOWN&&null != talk.getFileType() && talk.getFileType().equals("jpg") && (talk.getContent().contains("[/ekimg]"))){
                            // New pictures are downloaded automatically unless the user is
                            // recording; the row's views are captured before the service starts so
                            // the progress messages can show on them.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Posted so that the list row is read and the shared view
                                    // arrays are written on the main thread, once the list has
                                    // laid out the new row.
                                    int position = mBaseAdapter.mDataList.size()-1;
                                    KLog.e(position + "__" + mTalk_listView.getChildCount() + "_" + mTalk_listView.getCount());
                                    View itemView = (View)TalkActivity.this.getViewByPosition(position,
                                            mTalk_listView);
                                    ImageView talk_list_imageview = (ImageView) itemView
                                            .findViewById(R.id.talk_list_imageview);
                                    ImageView talk_list_voiceanim = (ImageView) itemView
                                            .findViewById(R.id.talk_list_voiceanim);
                                    ProgressBar progressBar = (ProgressBar) itemView
                                            .findViewById(R.id.talk_list_progressbar);

                                    TextView talk_list_imageview_text = (TextView) itemView
                                            .findViewById(R.id.talk_list_imageview_text);
                                    talk_list_imageview_text.setVisibility(View.INVISIBLE);
                                    // Stored so progress messages 0 and 1 for this position update
                                    // these views.
                                    mProgressBars[position] = progressBar;
                                    mTalk_list_imageviews[position] = talk_list_imageview;
                                    mTalk_list_voiceanims[position] = talk_list_voiceanim;
                                    mBaseAdapter.mDataList.get(position).put("bar", 0);
                                    mBaseAdapter.mDataList.get(position).put("bar_size", 0);


                                    KLog.e("移动发送消息packid跟viewguiid一样");
                                    Intent intent = new Intent(TalkActivity.this, DownloadService.class);
                                    if (mBaseAdapter.mDataList.get(position).get("packid") == null) {
                                        intent.putExtra("packageID", mBaseAdapter.mDataList.get(position).get("viewguid").toString());
                                    } else {
                                        intent.putExtra("packageID", mBaseAdapter.mDataList.get(position).get("packid").toString());
                                    }
                                    intent.putExtra("filetype","jpg");
                                    intent.putExtra("FileID", Integer.parseInt(mBaseAdapter.mDataList.get(position).get("fileid").toString()));
                                    intent.putExtra("ViewGuid", mBaseAdapter.mDataList.get(position).get("viewguid").toString());
                                    intent.putExtra("EditGuid", mBaseAdapter.mDataList.get(position).get("editguid").toString());
                                    intent.putExtra("Del", 1);
                                    intent.putExtra("filepath", mBaseAdapter.mDataList.get(position).get("filepath").toString());
                                    intent.putExtra("position", position);
                                    intent.putExtra("type", "other");
                                    boolean isoneself = Boolean.parseBoolean(mBaseAdapter.mDataList.get(position).get("isoneself").toString());
                                    if (mGrouptype != 0){
                                        intent.putExtra("platid", mPlatId);
                                    }else{
                                        if (isoneself){
                                            intent.putExtra("platid", Constants.currentPlatid);
                                        }else{
                                            intent.putExtra("platid", mPlatId);
                                        }
                                    }
                                    // Android 8 and later use startForegroundService, since
                                    // background service starts are restricted there.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        context.startForegroundService(intent);
                                    } else {
                                        context.startService(intent);
                                    }
                                }
                            });

                        }





                        // A read receipt goes back only for a message with num 0 and
                        // readreplystatus 1 that is msgtype 1, msgtype 3 with a picture or sound
                        // tag, 11 with a file tag or 10 with a folder tag; the sender id is copied
                        // into employee_id before sending.
                        if (talk.getNum() == 0
                                && talk.getReadreplystatus() == 1
                                && ((talk.getMsgtype() == 3
                                && talk.getContent().contains(
                                "[ekimg]"))
                                || (talk.getMsgtype() == 3
                                && talk.getContent().contains(
                                "[eksound]"))
                                || (talk.getMsgtype() == 11
                                && talk.getContent().contains("[ekfile]"))||(talk.getMsgtype() ==
                                10 && talk.getContent().contains("[ekmdir]")
                                )||talk.getMsgtype()==
                                1 )) {
                            talk.setEmployee_id(talk.getId());
                            List<TalkHistory> talks = new ArrayList<TalkHistory>();
                            talks.add(talk);
                            mEmployeeService.batchSendMessage(mPlatId, talks);
                        }

                    }
                    break;
                case 1018:
                    // getData(1018) appends the rows straight into the adapter's current list
                    // rather than replacing it.
                    KLog.e("获取数据调用getdata");
                    getData(1018);
                    mBaseAdapter.notifyDataSetInvalidated();
                    ProgressUtil.dismissProgressDialog();
                    break;
                case 66:// 语音超时
                    // Hides the recording overlay; posted one second after a too-short clip so the
                    // error icon is seen first.
                    mTalk_recorderImageView_layout.setVisibility(View.GONE);
                    break;
                case 65:  //图片下载失败
                    // Re-downloads every loaded picture message whose local file is gone; rows of
                    // other types or already on disk are skipped. Any exception ends the loop with
                    // a toast.
                    try {
                        // 获取当前页面显示items
                        for (int i = 0; i < talkHistorys.size(); i++) {
                            TalkHistory talkHistory = talkHistorys.get(i);
                            boolean isExit = false;
                            if (!StringUtil.isEmpty(talkHistory.getFilePath()) && new File(talkHistory.getFilePath()).exists()) {
                                isExit = true;
                            }
                            // 本地不存在的图片重新下载
                            if (!isExit) {
                                if (talkHistory.getFileType() == null || !talkHistory.getFileType().equals("jpg"))
                                    continue;
                                if (!talkHistory.getContent().contains("[/ekimg]"))
                                    continue;
                                int position = i;
                                KLog.e(position + "__" + mTalk_listView.getChildCount() + "_" + mTalk_listView.getCount());
                                View itemView = (View) TalkActivity.this.getViewByPosition(position,
                                        mTalk_listView);
                                ImageView talk_list_imageview = (ImageView) itemView
                                        .findViewById(R.id.talk_list_imageview);
                                ImageView talk_list_voiceanim = (ImageView) itemView
                                        .findViewById(R.id.talk_list_voiceanim);
                                ProgressBar progressBar = (ProgressBar) itemView
                                        .findViewById(R.id.talk_list_progressbar);

                                TextView talk_list_imageview_text = (TextView) itemView
                                        .findViewById(R.id.talk_list_imageview_text);
                                talk_list_imageview_text.setVisibility(View.INVISIBLE);
                                mProgressBars[position] = progressBar;
                                mTalk_list_imageviews[position] = talk_list_imageview;
                                mTalk_list_voiceanims[position] = talk_list_voiceanim;
                                mBaseAdapter.mDataList.get(position).put("bar", 0);
                                mBaseAdapter.mDataList.get(position).put("bar_size", 0);


                                KLog.e("移动发送消息packid跟viewguiid一样");
                                Intent intent = new Intent(TalkActivity.this, DownloadService.class);
                                if (mBaseAdapter.mDataList.get(position).get("packid") == null) {
                                    intent.putExtra("packageID", mBaseAdapter.mDataList.get(position).get("viewguid").toString());
                                } else {
                                    intent.putExtra("packageID", mBaseAdapter.mDataList.get(position).get("packid").toString());
                                }
                                intent.putExtra("FileID", Integer.parseInt(mBaseAdapter.mDataList.get(position).get("fileid").toString()));
                                intent.putExtra("ViewGuid", mBaseAdapter.mDataList.get(position).get("viewguid").toString());
                                intent.putExtra("EditGuid", mBaseAdapter.mDataList.get(position).get("editguid").toString());
                                intent.putExtra("Del", 1);
                                intent.putExtra("filepath", mBaseAdapter.mDataList.get(position).get("filepath").toString());
                                intent.putExtra("position", position);
                                if (!StringUtil.isEmpty((String) mBaseAdapter.mDataList.get(position).get("filetype"))) {
                                    intent.putExtra("filetype", mBaseAdapter.mDataList.get(position).get("filetype").toString());

                                }
                                intent.putExtra("type", "other");
                                boolean isoneself = Boolean.parseBoolean(mBaseAdapter.mDataList.get(position).get("isoneself").toString());
                                if (mGrouptype != 0){
                                    intent.putExtra("platid", mPlatId);
                                }else{
                                    if (isoneself){
                                        intent.putExtra("platid", Constants.currentPlatid);
                                    }else{
                                        intent.putExtra("platid", mPlatId);
                                    }
                                }

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    context.startForegroundService(intent);
                                } else {
                                    context.startService(intent);
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppToastMgr.shortToast(getApplicationContext(), "图片下载失败");
                    }
                    break;
            }

        }
    };

    /**
     * Stops the recording clock; does nothing when none runs.
     */
    public void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Restarts the clock with mm at 0. Each second, on the timer's own thread, it posts 7 once mm
     * has reached maxTime, or adds one and posts 5 while more than 10 seconds remain and 6 in the
     * last ten: with maxTime 60, mm 1 to 48 post 5 and 50 to 59 post 6. It only posts messages;
     * all view work happens in mHandler.
     */
    public void beginTimer() {
        mm = 0;
        cancelTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mm >= maxTime)// 超过最大录音时长，停止录音

                {
                    mHandler.sendEmptyMessage(7);

                } else {
                    mm++;
                    if ((maxTime - (mm + 1)) > 10) {
                        mHandler.sendEmptyMessage(5);

                    } else if ((maxTime - (mm + 1)) < 10
                            && (maxTime - (mm + 1)) >= 0) {
                        mHandler.sendEmptyMessage(6);
                    }
                }
            }

        }, 1000, 1000);
    }

    /**
     * Builds the screen, reads who the conversation is with from the intent, wires the input,
     * recording and list listeners, registers receivers and EventBus, then loads history and
     * starts any pending file sends. Services come from the ActivityManagerUtil registry so every
     * screen shares one instance of each.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; onEventBusCome receives on the main thread.
        EventBusUtil.register(this);
        Window window = getWindow();
        // The status bar takes the login button colour on Lollipop and later.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.login_buttoncolor));
        }

        // Home-key receiver; onDestroy unregisters it inside a try.
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        this.registerReceiver(homePressReceiver, homeFilter);
        isNewAnnouncement = false;
        // Slot arrays for row views, one entry per list position.
        mTalk_list_imageviews = new ImageView[200];
        mTalk_list_voiceanims = new ImageView[200];
        mProgressBars = new ProgressBar[200];
        mProgressBarMaxs = new int[200];
        // Defaults: a clip must last at least 1 second and stops at 60.
        isReturn = true;
        minTime = 1;
        maxTime = 60;
        isRun = true;
        isGetUserContact = false;
        // Marks this page as current; the group-event handler shows its forced-quit dialog only
        // while this holds, and onDestroy hands the mark back to the group list or main tab.
        Constants.currentPage = "TalkActivity";
		/* 放入到单例列表 */
        ActivityManagerUtil.putObject("TalkActivity", this);

        // Reuse the shared service or create and register one; the same pattern follows for each
        // service below.
        mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
        if (mEmployeeService == null) {
            mEmployeeService = new EmployeeService();
            ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
        }
        // Must come before setContentView, as Android rejects window features requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.talk);
        backLayout = (LinearLayout) findViewById(R.id.popback);
        // The background view is the screen width less 12 wide; height and start x are fixed per
        // screen height, e.g. a 1920-pixel-tall screen gets 155 and 170, and 80 and 85 apply when
        // nothing matches.
        BackgroundView bg = new BackgroundView(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        bg.setWidth(dm.widthPixels - 12);
        if (dm.heightPixels == 1280) {
            bg.setHeight(105);
            bg.setStartX(115);
        } else if (dm.heightPixels == 1920) {
            bg.setHeight(155);
            bg.setStartX(170);
        } else if (dm.heightPixels == 1205) {
            bg.setHeight(70);
            bg.setStartX(75);
        } else if (dm.heightPixels == 1024) {
            bg.setHeight(66);
            bg.setStartX(66);
        } else if (dm.heightPixels == 2560) {
            bg.setHeight(200);
            bg.setStartX(200);
        } else if (dm.widthPixels == 320) {
            bg.setHeight(52);
            bg.setStartX(51);
        } else {
            bg.setHeight(80);
            bg.setStartX(85);
        }
        backLayout.addView(bg);
        // Caller flags that change how closing and automatic opening behave.
        isSelect = getIntent().getBooleanExtra("isSelect", false);
        isFromBrowser = getIntent().getBooleanExtra("isFromBrowser", false);
        LinearLayout talk_layout = (LinearLayout) findViewById(R.id.talk_layout);
        UpdateUI.newInstance().setBackground(this, talk_layout, -1);
        context = this;
        mEdittext_layout = (EditText) findViewById(R.id.edittext_layout);
        mTalkService = (TalkService) ActivityManagerUtil.getObject("TalkService");
        if (mTalkService == null) {
            mTalkService = new TalkService(this);
            ActivityManagerUtil.putObject("TalkService", mTalkService);
        }
        mSystemMessageService = (SystemMessageService) ActivityManagerUtil
                .getObject("SystemMessageService");
        if (mSystemMessageService == null) {
            mSystemMessageService = new SystemMessageService(this);
            ActivityManagerUtil.putObject("SystemMessageService", mSystemMessageService);
        }
        mBroadcaseService = (BroadcaseService) ActivityManagerUtil.getObject("BroadcaseService");
        if (mBroadcaseService == null) {
            mBroadcaseService = new BroadcaseService(this);
            ActivityManagerUtil.putObject("BroadcaseService", mBroadcaseService);
        }
        Intent intent2 = getIntent();
        // Contact and group data arrive as serializable extras; absent ones leave the fields null.
        if (intent2.getSerializableExtra("employee") != null) {
            mEmployee = ((Employee) intent2.getSerializableExtra("employee"));
        }
        if (intent2.getSerializableExtra("groupBean") != null) {
            mGroupBean = ((GroupBean) intent2.getSerializableExtra("groupBean"));
        }

        mEmployee_name = intent2.getStringExtra("name");
        // Missing ids default to -1, and a missing grouptype to 0, a one-to-one chat.
        mPlatId = intent2.getIntExtra("platid", -1);
        mEmployee_id = intent2.getIntExtra("employee_id", -1);
        mName = intent2.getStringExtra("name");
        mSex = intent2.getIntExtra("sex", 0);
        mGrouptype = intent2.getIntExtra("grouptype", 0);
        mConversation_id = intent2.getIntExtra("conversation_id", 0);
        mTalkService.updata(mPlatId, mEmployee_id, mGrouptype);
        // A one-to-one chat with oneself on the current platform hides the input bar.
        if (mGrouptype == 0 && mPlatId == Constants.currentPlatid
                && mEmployee_id == Integer.parseInt(Constants.currentUserid)) {
            LinearLayout talk_bottom_layout = (LinearLayout) findViewById(R.id.talk_bottom_layout);
            talk_bottom_layout.setVisibility(View.GONE);
        }

        // Groups and discussions hide the file entry; it also gets no click listener unless
        // grouptype is 0.
        if (mGrouptype != 0) {
            LinearLayout talk_file = (LinearLayout) findViewById(R.id.talk_file);
            talk_file.setVisibility(View.INVISIBLE);
        }

        mTalk_bottom_cameraImageView = (ImageView) findViewById(R.id.talk_bottom_cameraImageView);
        mTalk_bottom_cameraImageView.setOnClickListener(this);

        popup_layout = (LinearLayout) findViewById(R.id.poplayout);

        mTalk_bottom_editText = (EditText) findViewById(R.id.talk_bottom_editText);
        // Returns false so keys keep their normal handling; sending goes through the editor action
        // instead.
        mTalk_bottom_editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String text = mTalk_bottom_editText.getText().toString().trim();
                if (keyCode == KeyEvent.KEYCODE_ENTER && !"".equals(text)) {

                }
                return false;
            }
        });

        // Focusing the input closes the face and more panels and grows it to three lines with the
        // keyboard; losing focus shrinks it to one line and hides the keyboard.
        mTalk_bottom_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                KLog.e("jiaodian biahua ");
                DialogUtil.dismissPopupWindow();
                talk_bottom_face.setBackgroundResource(R.drawable.talk_face);
                bface = true;
                if (hasFocus) {
                    hidePopup();
                    mTalk_bottom_editText.setMaxLines(3);
                    mTalk_bottom_pttImageView.setBackgroundResource(R.drawable.chat_bottom_tptt);
                    mTalk_face_layout.setVisibility(View.GONE);
                    showKeyboard(v);
                } else {
                    mTalk_bottom_editText.setMaxLines(1);
                    hideKeyboard(v);
                }
            }
        });

        // Non-blank text swaps the camera button for the send button; clearing the text swaps them
        // back.
        mTalk_bottom_editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mTalk_bottom_editText != null && mTalk_bottom_editText.getText() != null
                        && !mTalk_bottom_editText.getText().toString().trim().equals("")) {
                    mTalk_bottom_send.setVisibility(View.VISIBLE);
                    mTalk_bottom_cameraImageView.setVisibility(View.GONE);
                } else {
                    mTalk_bottom_send.setVisibility(View.GONE);
                    mTalk_bottom_cameraImageView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // softkeyborad send. after input message user press softkeyborad send
        // button
        mTalk_bottom_editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Keyboard send: group senders need memberType above -1, every sender needs
                // isLmitCall, and blank text only turns the hint red.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (mGrouptype == 0
                            || (mGrouptype != 0 && mGroupBean != null && mGroupBean.getMemberType() > -1)) {
                        if (mEmployee != null && mEmployee.isLmitCall()) {
                            String text = mTalk_bottom_editText.getText().toString().trim();
                            if (!"".equals(text)) {
                                KLog.e("点击发送");
                                sendMsg(text);
                                mTalk_bottom_editText.setHintTextColor(Color.GRAY);
                            } else {
                                mTalk_bottom_editText.setHintTextColor(Color.RED);
                            }
                        } else {
                            DialogUtil.showDialog(TalkActivity.this,
                                    getString(R.string.authority_alert),
                                    getString(R.string.login_dialogbutton));
                        }
                    } else {
                        DialogUtil.showDialog(TalkActivity.this,
                                mGrouptype == -3 ? getString(R.string.talk_dialog_text1) : getString(R.string.talk_dialog_text4),
                                getString(R.string.login_dialogbutton));
                    }
                }

                return false;
            }
        });
        mTalk_bottom_editText.setOnClickListener(this);
        mTalk_bottom_pttImageView = (ImageView) findViewById(R.id.talk_bottom_pttImageView);
        mTalk_bottom_pttImageView.setOnClickListener(this);

        talksmiles = (LinearLayout) findViewById(R.id.talk_smiles);
        talksmiles.setOnClickListener(this);

        talk_bottom_face = (ImageView) findViewById(R.id.talk_bottom_face);
        talk_bottom_face.setOnClickListener(this);

        talkcamera = (LinearLayout) findViewById(R.id.talk_camera);
        talkcamera.setOnClickListener(this);
        talkphoto = (LinearLayout) findViewById(R.id.talk_photo);
        talkphoto.setOnClickListener(this);
        talkfile = (LinearLayout) findViewById(R.id.talk_file);
        if (mGrouptype == 0) {
            talkfile.setOnClickListener(this);
        }
        // 动态生成表情
        initFaceUI();
        // 动态生成更多
        initMoreUI();
        mTalk_bottom_send = (Button) findViewById(R.id.talk_bottom_send);
        mTalk_bottom_send.setOnClickListener(this);

        RecorderUtil.initSound(this);

        // talk recorder
        mTtalk_bottom_recorder = (Button) findViewById(R.id.talk_bottom_recorder);
        // Hold to record. A press, when not already recording, checks the audio permission (asking
        // for it instead of recording), stops playback and starts recorder, countdown and clock.
        // Release stops and uploads; moving only toggles the cancel tip. Returns false so the
        // button still gets its own touch handling.
        mTtalk_bottom_recorder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                String[] audio = {Manifest.permission.RECORD_AUDIO};
                if (event.getAction() == MotionEvent.ACTION_DOWN && !isDOWN) {
                    audioMove = false;
                    if (!XXPermissions.isHasPermission(mContent, audio)) {
                        PermissionUtils.requestPermission(mContent, audio);
                    } else {
                        DialogUtil.dismissPopupWindow();
                        hidePopup();
                        if (RecorderUtil.isPlay()) {
                            RecorderUtil.stopMusic();
                        }
                        isDOWN = true;
                        mFilePath = null;
                        mTtalk_bottom_recorder.setText(getString(R.string.talk_bottom_recorderstop));
                        touched = true;
                        updateTimerTip(false);
                        //录音60秒之后就自动结束
                        audioCountDown = new CountDownTimer(61000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                StringBuffer timeString = new StringBuffer();
                                // Whole seconds left, truncated: 9800 ms gives 9; the tip shows
                                // only for 1 to 10.
                                int num = (int) millisUntilFinished / 1000;
                                if (num <= 10 && num > 0) {
                                    timeString.append("还可以说话").append(num).append("秒");
                                    timerTip.setText(timeString.toString());
                                }
                                KLog.e(millisUntilFinished);
                            }

                            @Override
                            public void onFinish() {
                                KLog.e("最大录音时间");
                                // After 61 seconds the recording ends as if the finger were
                                // lifted.
                                stopRecord(v, event);
                            }
                        };
                        // Recorder first, then countdown and clock; started lets later moves count
                        // toward cancelling.
                        RecorderUtil.startRecorder();
                        audioCountDown.start();
                        started = true;
                        cancelled = false;
                        mTalk_recorderImageView_layout.setVisibility(View.VISIBLE);
                        mTalk_recorder_remind.setText(getString(R.string.talk_toast3));
                        beginTimer();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP && isDOWN) {
                    // A release is handled only while recording, so a release after a denied
                    // permission does nothing.
                    stopRecord(v, event);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    KLog.e("手指移动");

                    touched = true;

                    // Once the finger has left, audioMove stays true for this press and freezes
                    // the volume image even if the finger comes back; cancelAudioRecord updates
                    // the tip both ways.
                    if (isCancelled(v, event)) {
                        audioMove = true;
                    }
                    cancelAudioRecord(isCancelled(v, event));

                }
                return false;
            }
        });

        mTalk_listView = (ListView) findViewById(R.id.talk_listView);
        // Tracks scrolling only for logging.
        mTalk_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                String TAG = "滑动监听";
                Log.e(TAG, "当前能看到的第一个子项的ID（从0开始）= " + firstVisibleItem);
                Log.e(TAG, "当前能看到的子项的总数 = " + visibleItemCount);
                Log.e(TAG, "所有子项的总数 = " + totalItemCount);
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    Log.e(TAG, "滑动到ListView的最后一个子项");
                }
                // 通过比对firstVisibleItem来判断是否当前为向上滑动还是向下滑动
                if (firstVisible == firstVisibleItem) {
                    // 未发生滑动
                    Log.e(TAG, "未发生滑动");
                } else if (firstVisible > firstVisibleItem) {
                    Log.e(TAG, "发生下滑");
                } else {
                    Log.e(TAG, "发生上滑");
                }
                firstVisible = firstVisibleItem;
            }
        });
        // talklistview touch
        mTalk_listView.setOnTouchListener(new View.OnTouchListener() {
            // Any touch on the list closes the panels and keyboard and moves focus off the input;
            // if the face panel was open, a press redraws the rows. Returns false so scrolling
            // still works.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // if press list view ,modify input layout image
                boolean isDown = (mTalk_face_layout != null && mTalk_face_layout.getVisibility() == View.VISIBLE);
                DialogUtil.dismissPopupWindow();

                backLayout.setVisibility(View.GONE);
                if (popup_layout != null) {
                    popup_layout.setVisibility(View.GONE);
                }

                mTalk_face_layout.setVisibility(View.GONE);
                mTalk_bottom_cameraImageView.setBackgroundResource(R.drawable.talk_camera_up);
                mTalk_bottom_editText.setFocusable(false);
                mTalk_bottom_editText.setFocusableInTouchMode(true);
                mEdittext_layout.setFocusable(true);
                hideKeyboard(v);

                if (event.getAction() == MotionEvent.ACTION_DOWN && isDown) {
                    mBaseAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });

        // allow all operations, including network and disk access, on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Personal titles longer than 4 characters are cut: "ABCDEFG" shows "ABCD...". Groups and
        // discussions get the full name and an info icon.
        if (mGrouptype == 0) {
            talkTitle = mEmployee_name.length() > 4 ? mEmployee_name.substring(0, 4) + "..." : mEmployee_name;
            new UpdateUI().setTalkTitleBar(this, talkTitle, 0, this, this);
        } else if (mGrouptype == -3) {
            talkTitle = mEmployee_name;
            titleright = getString(R.string.groupmanager_text7);
            new UpdateUI().setTalkTitleBar(this, talkTitle, R.drawable.group_info, this, this);
        } else if (mGrouptype == -5) {
            talkTitle = mEmployee_name;
            titleright = getString(R.string.discumanager_title);
            new UpdateUI().setTalkTitleBar(this, talkTitle, R.drawable.group_info, this, this);
        }

        // With no unread messages left, the main tab's new-message marker is hidden.
        if (!mTalkService.isNewMessage()) {
            MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil
                    .getObject("MainTabActivity");
            if (mainTabActivity != null) {
                mainTabActivity.hideNewImage();
            }
        }

        // Focus parks on the hidden holder so the keyboard does not open on entry.
        mTalk_bottom_editText.setFocusable(false);
        mTalk_bottom_editText.setFocusableInTouchMode(true);
        mEdittext_layout.requestFocus();

        // Transfer actions from the upload and download services; registered not exported.
        mProgressBroadCasta = new ProgressBroadCasta();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.Start");
        filter.addAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.Progress");
        filter.addAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.Done");
        filter.addAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.failure");
        ReceiverUtils.registerNotExported(this, mProgressBroadCasta, filter);
        timerTip = (TextView) findViewById(R.id.timer_tip);
        timerTipContainer = (LinearLayout) findViewById(R.id.timer_tip_container);

        mTalk_recorderImageView = (ImageView) findViewById(R.id.talk_recorderImageView);
        mTalk_recorder_remind = (TextView) findViewById(R.id.talk_recorder_remind);
        mTalk_recorderImageView_layout = (LinearLayout) findViewById(R.id.talk_recorderImageView_layout);
        // The adapter starts empty; the history task or the setAdapter call below attaches it.
        mBaseAdapter = new talkAdapter(this, R.layout.talk_list_item, this.getViewIds(), new ArrayList(), mGrouptype);
        mBaseAdapter.setDownloadListener(new OnClickListeners() {

            @Override
            public void OnClick(int position, ProgressBar bar, ImageView... iv) {
                // 语音文件、图片文件、普通文件点击
                KLog.e("onclick");
                // Tap on a picture, voice or file row. It needs mounted external storage, captures
                // the row's views into the slot arrays and acts only when the bar is hidden: not
                // yet received (file id set, state 0) downloads, or plays a clip already on disk;
                // received (state 1) opens or plays, or fetches a missing pan file again; a failed
                // send (failure 0, state 0) offers to resend.
                itemClick = true;
                if (Environment.getExternalStorageState().equals("mounted")) {
                    mProgressBars[position] = bar;
                    mTalk_list_imageviews[position] = iv[0];
                    mTalk_list_voiceanims[position] = iv[1];
                    if (mProgressBars[position] != null && mProgressBars[position].getVisibility() != View.VISIBLE) {
                        if (mBaseAdapter.mDataList.get(position).get("fileid") != null && Integer.parseInt(mBaseAdapter.mDataList.get(position).get("fileid").toString()) != 0
                                && mBaseAdapter.mDataList.get(position).get("fileState") != null && Integer.parseInt(mBaseAdapter.mDataList.get(position).get("fileState").toString()) == 0) {
                            if (Constants.currentLoginState) {
                                if (RecorderUtil.isPlay()) {
                                    RecorderUtil.stopMusic();
                                }
                                String path = mBaseAdapter.mDataList.get(position).get("filepath").toString();
                                // 语音下载完成，点击播放
                                if ("amr".equals(path.substring(path.lastIndexOf(".") + 1)) && new File(path).length() > 0 && mBaseAdapter.mDataList.get(position).get("content").toString().contains("[eksound]")) {
                                    // A voice clip already on disk is played and marked heard; 8
                                    // is View.GONE for its new-voice dot.
                                    KLog.e("");
                                    if (!new File(mBaseAdapter.mDataList.get(position).get("filepath").toString()).exists()) {
                                        DialogUtil.showAuthorityDialog(TalkActivity.this,
                                                getString(R.string.theFileDeleted));
                                    } else {
                                        //更新语音状态(未读,已读)
                                        mTalkService.updataFileState(mPlatId, Integer.parseInt(mBaseAdapter.mDataList.get(position).get("fileid").toString()), 1);
                                        mBaseAdapter.mDataList.get(position).put("fileState", 1);
                                        mBaseAdapter.mDataList.get(position).put("newvoice", 8);
                                        mBaseAdapter.mDataList.get(position).put("isplay", true);
                                        if (mBaseAdapter.mDataList.get(position).get("name") != null && mBaseAdapter.mDataList.get(position).get("name").toString().contains(Constants.currentUsername))
                                            RecorderUtil.playMusic(TalkActivity.this, path, iv, R.anim.talk_voicesms_my, position);
                                        else
                                            RecorderUtil.playMusic(TalkActivity.this, path, iv, R.anim.talk_voicesms_other, position);
                                    }
                                } else if (!mBaseAdapter.mDataList.get(position).get("content").toString().contains("[ekmdir]")) {//若果不是文件夹
                                    // Anything but a folder is downloaded here; the bar is shown
                                    // at zero first.
                                    mProgressBars[position].setProgress(0);
                                    mProgressBars[position].setVisibility(View.VISIBLE);
                                    mBaseAdapter.mDataList.get(position).put("bar", 0);
                                    mBaseAdapter.mDataList.get(position).put("bar_size", 0);
                                    KLog.e("移动发送消息packid跟viewguid一样");
                                    Intent intent = new Intent(TalkActivity.this,
                                            DownloadService.class);
                                    if (mBaseAdapter.mDataList.get(position).get("packid") == null) {
                                        intent.putExtra("packageID", mBaseAdapter.mDataList.
                                                get(position).get("viewguid").toString());
                                    } else {
                                        intent.putExtra("packageID", mBaseAdapter.mDataList.
                                                get(position).get("packid").toString());
                                    }
                                    intent.putExtra("FileID", Integer.parseInt(mBaseAdapter.mDataList.get(position).get("fileid").toString()));
                                    intent.putExtra("ViewGuid", mBaseAdapter.mDataList.get(position).get("viewguid").toString());
                                    intent.putExtra("EditGuid", mBaseAdapter.mDataList.get(position).get("editguid").toString());
                                    intent.putExtra("Del", 1);
                                    intent.putExtra("filepath", mBaseAdapter.mDataList.get(position).get("filepath").toString());
                                    intent.putExtra("position", position);
                                    intent.putExtra("type", "other");
                                    boolean isoneself = Boolean.parseBoolean(mBaseAdapter.mDataList.
                                            get(position).get("isoneself").toString());
                                    if (mGrouptype != 0) {
                                        intent.putExtra("platid", mPlatId);
                                    } else {
                                        if (isoneself) {
                                            intent.putExtra("platid", Constants.currentPlatid);
                                        } else {
                                            intent.putExtra("platid", mPlatId);
                                        }
                                    }
                                    startService(intent);
                                }
                            } else {
                                DialogUtil.showDialog(TalkActivity.this,
                                        getString(R.string.shortcut_neterror),
                                        getString(R.string.login_dialogbutton));
                            }
                        } else if (mBaseAdapter.mDataList.get(position).get("fileState") != null && Integer.parseInt(mBaseAdapter.mDataList.get(position).get("fileState").toString()) == 1 && mBaseAdapter.mDataList.get(position).get("filepath") != null) {
                            // Already received: pictures open in a viewer, voice clips play, files
                            // open; a missing local copy is fetched again only for pan shares,
                            // whose path lies under wangpansend.
                            KLog.e(mBaseAdapter.mDataList.get(position).get("fileState"));
                            // 文件已下载，打开文件
                            File file = new File(mBaseAdapter.mDataList.get(position).get("filepath").toString());
                            if (!file.exists()) {
                                if (mBaseAdapter.mDataList.get(position).get("filepath").toString().contains("wangpansend")) {
                                    mProgressBars[position].setProgress(0);
                                    mProgressBars[position].setVisibility(View.VISIBLE);
                                    mBaseAdapter.mDataList.get(position).put("bar", 0);
                                    mBaseAdapter.mDataList.get(position).put("bar_size", 0);
                                    Intent intent = new Intent(TalkActivity.this, DownloadService.class);
                                    intent.putExtra("FileID", Integer.parseInt(mBaseAdapter.mDataList.get(position).get("fileid").toString()));
                                    intent.putExtra("ViewGuid", mBaseAdapter.mDataList.get(position).get("viewguid").toString());
                                    intent.putExtra("EditGuid", mBaseAdapter.mDataList.get(position).get("editguid").toString());
                                    intent.putExtra("Del", 1);
                                    intent.putExtra("filepath", mBaseAdapter.mDataList.get(position).get("filepath").toString());
                                    intent.putExtra("position", position);
                                    intent.putExtra("type", "other");
                                    KLog.e(mBaseAdapter.mDataList.get(position).get("filepath").toString());
                                    boolean isoneself = Boolean.parseBoolean(mBaseAdapter.mDataList.
                                            get(position).get("isoneself").toString());
                                    if (mGrouptype != 0)
                                        intent.putExtra("platid", mPlatId);
                                    else {
                                        if (isoneself)
                                            intent.putExtra("platid", Constants.currentPlatid);
                                        else
                                            intent.putExtra("platid", mPlatId);
                                    }
                                    startService(intent);

                                } else {
                                    DialogUtil.showAuthorityDialog(TalkActivity.this,
                                            getString(R.string.theFileDeleted));
                                }
                            } else {
                                try {
                                    String path = mBaseAdapter.mDataList.get(position).get("filepath").toString();
                                    KLog.e(path);


                                    //判断是否为图片文件
                                    if ("jpg".equalsIgnoreCase(path.substring(path.lastIndexOf(".") + 1)) ||
                                            "jpeg".equalsIgnoreCase(path.substring(path.lastIndexOf(".") + 1)) ||
                                            "png".equalsIgnoreCase(path.substring(path.lastIndexOf(".") + 1)) ||
                                            "bmp".equalsIgnoreCase(path.substring(path.lastIndexOf(".") + 1)) ||
                                            "gif".equalsIgnoreCase(path.substring(path.lastIndexOf(".") + 1))) {
                                        // Transfers stop and date spacing resets before leaving
                                        // for the viewer.
                                        if (path != null && !path.equals("") && mBaseAdapter.mDataList.get(position).get("content").toString().contains("[ekimg]")) {
                                            stopUploadAndDownloadServer();
                                            mLastTime = 0;
                                            ProgressUtil.dismissProgressDialog();
                                            KLog.e(LogUtils.VERSION_LOG + "点击缩略图");
                                            //看图调转
                                            File file1 = new File(path);
                                            FileUtil.openFileProvider7(getApplicationContext(), file1, file1.getName());
                                        }
                                    } else {

                                        //语音播放
                                        if ("amr".equals(path.substring(path.lastIndexOf(".") + 1)) && mBaseAdapter.mDataList.get(position).get("content").toString().contains("[eksound]")) {
                                            // Any clip already playing stops before the tapped one
                                            // starts.
                                            if (RecorderUtil.isPlay()) {
                                                KLog.e("点击语音，停止播放上一个");
                                                RecorderUtil.stopMusic();
                                            }
                                            mBaseAdapter.mDataList.get(position).put("isplay", true);
                                            if (mBaseAdapter.mDataList.get(position).get("name") != null
                                                    && mBaseAdapter.mDataList.get(position).get("name").toString()
                                                    .contains(Constants.currentUsername))
                                                RecorderUtil.playMusic(TalkActivity.this, path, iv,
                                                        R.anim.talk_voicesms_my, position);
                                            else
                                                RecorderUtil.playMusic(TalkActivity.this, path, iv,
                                                        R.anim.talk_voicesms_other, position);
                                        }

                                    }
                                    // Files reload the list with message 8 before opening;
                                    // openFile proceeds because this tap set itemClick.
                                    if (mBaseAdapter.mDataList.get(position).get("content").toString().contains("[ekfile]")) {
                                        KLog.e("openFile");
                                        stopUploadAndDownloadServer();
                                        mHandler.sendEmptyMessage(8);
                                        openFile(new File(path));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (mBaseAdapter.mDataList.get(position).get("failure") != null
                                && Integer.parseInt(mBaseAdapter.mDataList.get(position)
                                .get("failure").toString()) == 0
                                && mBaseAdapter.mDataList.get(position).get("fileState") != null
                                && Integer.parseInt(mBaseAdapter.mDataList.get(position).get("fileState").toString()) == 0) {
                            // Failed send whose file is still on disk: offer to resend it.
                            KLog.e("文件删除");
                            File file = new File(mBaseAdapter.mDataList.get(position).get("filepath").toString());
                            if (file.exists()) {
                                isResetSend = true;
                                showDialogs(R.layout.logout_dialog, 1, position);
                            } else {
                                DialogUtil.showAuthorityDialog(TalkActivity.this,
                                        getString(R.string.theFileDeleted));
                            }
                        }
                    } else {
                        // Bar already visible means a transfer is running, so non-file rows get a
                        // notice.
                        if (!mBaseAdapter.mDataList.get(position).get("content").toString().contains("[ekfile]")) {
                            DialogUtil.showToast(TalkActivity.this, getString(R.string.talk_clickmsg));
                        }
                    }
                } else {
                    DialogUtil.showToast(TalkActivity.this, getString(R.string.talk_toast6));
                }
            }

            @Override
            public void OnClick(int EmployeeID, String name, int headimg, String content) {
            }

            @Override
            public void OnClick(String str, int position) {
                // 点击复制、删除
                longClickSelectPosition = position;
                // Long press or text tap. Folder tags open the folder list; "onDelete" offers
                // delete only; anything else offers copy and delete, under the current user's name
                // for one's own rows.
                KLog.e("OnClick");
                String name = mBaseAdapter.mDataList.get(position).get("name").toString();
                boolean isoneself = Boolean.parseBoolean(mBaseAdapter.mDataList.get(position).get("isoneself").toString());
                // "[ekmdir]" is 8 characters and "[/ekmdir]" 9: "[ekmdir]P1:[ekmdir]Docs[/ekmdir]"
                // splits at the colon into package id "P1" and name "Docs".
                if (str != null && !str.trim().equals("") && str.contains("[ekmdir]")) {
                    stopUploadAndDownloadServer();
                    mHandler.sendEmptyMessage(8);
                    String[] strs = str.split(":");
                    String packid = strs[0].substring(8);
                    Intent intent = new Intent(TalkActivity.this, FileListTabActivity.class);
                    intent.putExtra("packid", packid);
                    intent.putExtra("platid", String.valueOf(mPlatId));
                    intent.putExtra("name", strs[1].subSequence(8, strs[1].length() - 9));
                    startActivity(intent);
                } else if (str.equals("onDelete")) {
                    if (isoneself) {
                        showPopWindow(TalkActivity.this, talk_layout, str,
                                Constants.currentUsername, position,
                                "Delete", 0);
                    } else {
                        showPopWindow(TalkActivity.this, talk_layout, str, name,
                                position, "Delete", 0);
                    }
                } else {
                    if (isoneself) {
                        showPopWindow(TalkActivity.this, talk_layout, str,
                                Constants.currentUsername, position,
                                "CopyDelete", 0);
                    } else {
                        showPopWindow(TalkActivity.this, talk_layout, str, name,
                                position, "CopyDelete", 0);
                    }
                }
            }

        });

        // Group and discussion services, shared like the others.
        mGroupService = (GroupService) ActivityManagerUtil.getObject("GroupService");
        if (mGroupService == null) {
            mGroupService = new GroupService(this);
            ActivityManagerUtil.putObject("GroupService", mGroupService);
        }

        mDiscussService = (DiscussService) ActivityManagerUtil.getObject("DiscussService");
        if (mDiscussService == null) {
            mDiscussService = new DiscussService(this);
            ActivityManagerUtil.putObject("DiscussService", mDiscussService);
        }

        // Initial fetch: contact details for a chat, group info for a group, the member list for a
        // discussion; replies come back through onCallback.
        if (mGrouptype == 0) {
            getUserContact();
        } else if (mGrouptype == -3) {
            mGroupService.getGroupInfo(mPlatId, mEmployee_id, this);
        } else if (mGrouptype == -5) {
            mGroupService.getGroupUserList(mPlatId, mEmployee_id, this);
        }

        // 显示聊天信息
        if (mTalkService.getCount(mPlatId, mEmployee_id, mGrouptype) > 0) {
            // When history exists TalkAsyncTask loads it; otherwise the empty adapter is attached
            // now.
            new TalkAsyncTask(this).execute("");
        } else {
            mTalk_listView.setAdapter(mBaseAdapter);
        }

        // The same notice a file tap gives when storage is not mounted.
        if (!Environment.getExternalStorageState().equals("mounted")) {
            DialogUtil.showToast(TalkActivity.this,
                    getString(R.string.talk_toast6));
        }

        mContent = this;

        // Pending pan shares and selected files start one second later.
        sendFile();

    }

	
	/**
	 * 关闭录音
	 */
	private void stopRecord(View v, MotionEvent event) {
		// Stops the countdown and clock first so neither fires again, clears the press flags, then
		// ends the recorder. The clip is uploaded only when a path exists, it lasted at least
		// minTime seconds, the user is online and the release point is outside the cancel zone; a
		// missing path or short clip shows the error.
		audioCountDown.cancel();
		cancelTimer();
		audioMove = false;
		touched = false;
		started = false;
		isDOWN = false;
		mTtalk_bottom_recorder.setText(getString(R.string.talk_bottom_recorderstart));
		String filepath = RecorderUtil.stopRecorder();
		if(filepath == null){
			filepath  = mFilePath;
		}
		if (filepath != null) {
			if(mm >= minTime){
				if(Constants.currentLoginState){
					if(!isCancelled(v, event)){
						startUploadService(filepath, "fileamr");
					}
				}else{
					DialogUtil.showDialog(this,getString(R.string.shortcut_neterror),getString(R.string.login_dialogbutton));
				}
				mTalk_recorderImageView_layout.setVisibility(View.GONE);
			}else{
				shortAudioRecord();
			}
		} else {
			shortAudioRecord();
		}
	}

	/**
	 * 长按聊天记录
	 * 
	 * @param context
	 * @param view
	 */
	public void showPopWindow(Activity context, View view,String str,String name,int position,String operation,int type) {
		// Long-press menu for a row; operation selects the Delete or CopyDelete layout.
		menuWindow = new SelectTalkPopupWindow(TalkActivity.this, str,name,position,operation,type);
		// 显示窗口
		menuWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * Too-short clip: error icon and text now, overlay hidden one second later through message 66.
	 */
	private void shortAudioRecord(){
		mTalk_recorderImageView.setBackgroundResource(R.drawable.audio_error);
		Message audioMess = new Message();
		audioMess.what = 66;
		mHandler.sendMessageDelayed(audioMess, 1000);
		timerTip.setText(R.string.recording_short);
		Toast.makeText(TalkActivity.this, R.string.recording_short, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Ignores moves while no recording runs and redraws the tip only when the cancel state flips.
	 */
	private void cancelAudioRecord(boolean cancel) {
        if (!started) {
            return;
        }
        if (cancelled != cancel) {
            cancelled = cancel;
            updateTimerTip(cancel);
        }
    }

	/**
     * 更新标记
     */
    private void updateTimerTip(boolean cancel) {
        // The cancel state shows the red warning and cancel icon; otherwise the first volume image
        // and the slide-up hint.
        if (cancel) {
        	timerTip.setText(R.string.recording_cancel_tip);
			mTalk_recorderImageView.setBackgroundResource(R.drawable.audio_cancle);
			timerTipContainer.setBackgroundResource(R.drawable.nim_cancel_record_red_bg);
        } else {
        	mTalk_recorderImageView.setBackgroundResource(R.drawable.talk_recorder1);
        	timerTip.setText(R.string.recording_cancel);
            timerTipContainer.setBackgroundResource(0);
        }
    }

    /**
     * Cancel zone: anywhere left or right of the button, or more than 40 px above its top. With
     * its top at y 1800, a finger at y 1770 still records and one at 1750 cancels; below the
     * button never cancels.
     */
    private static boolean isCancelled(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        if (event.getRawX() < location[0] || event.getRawX() > location[0] + view.getWidth()
                || event.getRawY() < location[1] - 40) {
            return true;
        }
        return false;
    }

	/**
	 * The flag is set inside the thread before the request, so the 1010 reply is accepted once.
	 */
	private void getUserContact() {
		new Thread() {
			public void run() {
				super.run();
				isGetUserContact = true;
				mEmployeeService.getUserDetailInfo(mPlatId, mEmployee_id,TalkActivity.this);// 获取联系人信息
			}
		}.start();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears this conversation's notifications and lets transfer broadcasts through again.
		NotifyUtil.clear(this, mEmployee_id);//清空通知
		isRun = true;
	}

	
	//从后台被唤起
	@Override
	protected void onRestart() {
		super.onRestart();
		// After a home-key exit the list is reloaded once.
		isRun = true;
		if(!isReturn){
			mHandler.sendEmptyMessage(8);
			isReturn = true;
		}
	}

	/**
	 * Blocks transfer broadcasts until resume, ends any running upload and download services found
	 * in the registry, and stops playback.
	 */
	public void stopUploadAndDownloadServer(){
		isRun = false;
		UploadService uploadService = (UploadService)ActivityManagerUtil.getObject("UploadService");
		if(uploadService!=null){
			uploadService.onDestroys();
		}
		DownloadService downloadService = (DownloadService)ActivityManagerUtil.getObject("DownloadService");
		if(downloadService!=null){
			downloadService.onDestroys();
		}
        RecorderUtil.stopMusic();
	}

	/**
	 * 普通对话
	 * 
	 * @param text
	 *            消息
	 */
	private void sendMsg(String text) {
		// Sends a text, which needs a login and the isLmitCall right. The message is saved with
		// own flags, appended as a row using the 3-minute date rule, the input cleared, and then
		// sent to the group, discussion or peer by grouptype.
		if(Constants.currentLoginState){
			if(mEmployee!=null && mEmployee.isLmitCall()){
				mTalk_bottom_pttImageView.setBackgroundResource(R.drawable.chat_bottom_tptt);
				//将消息存入数据库
				TalkHistory talkHistory = new TalkHistory(0, 0, Constants.currentUsername,text, null, 0);
				talkHistory.setFileState(1);
				talkHistory.setFilePath(null);
				talkHistory.setMsgtype(1);
				talkHistory.setIsoneself(true);
				talkHistory.setPlatid(mPlatId);
				if (mGrouptype!=0){
					// Group rows take sex from the current user ("女" gives -1), one-to-one rows
					// the intent's value.
					talkHistory.setSex("女".equals(Constants.currentSex)?-1:1);
				}else{
					talkHistory.setSex(mSex);
				}
				talkHistory.setReadreplystatus(0);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", talkHistory.getId());
				// The date shows for the first row or after a gap of more than 180000 ms (3
				// minutes).
				if ( (mLastTime == 0) || (UpdateUI.gettimeSpan(mLastTime, talkHistory.getTalkdate()) > 180000) ) {
					map.put("showdate", true);
					mLastTime = UpdateUI.getTimeLong(talkHistory.getTalkdate());
				}else{
					map.put("showdate", false);
				}
				map.put("talkdate",UpdateUI.parseDateTalk(talkHistory.getTalkdate(), "talk") );
				map.put("name",talkHistory.getName());
				map.put("content",talkHistory.getContent());
				map.put("filepath",talkHistory.getFilePath());
				map.put("fileState", talkHistory.getFileState());
				map.put("failure",4);
				// 8 is View.GONE and 4 is View.INVISIBLE: a text row has no new-voice dot, bar or
				// failure icon.
				map.put("newvoice",8);
				map.put("isplay", false);
				map.put("bar",8);
				map.put("bar_size", 0);
				map.put("isoneself",true);
				map.put("sex","女".equals(Constants.currentSex)?false:true);
				//将聊天记录保存到数据库
				if (mGrouptype!=0 && mGroupBean!=null){
					talkHistory.setGroupid(mEmployee_id);
					talkHistory.setGroupname(mEmployee_name);
					talkHistory.setGrouptype(mGrouptype);
					talkHistory.setMemberType(mGroupBean.getMemberType());
					talkHistory.setPlatid(mGroupBean.getPlatid());
					talkHistory.setFromplatid(Constants.currentPlatid);
					mTalkService.save(false, mEmployee_name, talkHistory,Integer.parseInt(Constants.currentUserid));
				}else{
					mTalkService.save(false, mEmployee_name, talkHistory,mEmployee_id);
					if(mBaseAdapter.mDataList.size() == 0 && mEmployee!=null){
						mTalkService.updataUserContact(mPlatId, mEmployee.getMobilePhone(), mEmployee.getWorkphone(), mEmployee.getWorkemail(),mEmployee_id+"");
					}
				}
				if (RecorderUtil.isPlay()) {
					RecorderUtil.stopMusic();
				}
				//显示对话界面
				mBaseAdapter.addList(map);
				mTalk_bottom_editText.setText("");
				mBaseAdapter.notifyDataSetChanged();
				mTalk_listView.setSelection(mBaseAdapter.mDataList.size()-1);
				// The network send uses the raw text after the row is shown.
				if(mGrouptype == -3){
					mEmployeeService.sendGroupMessage(listConverInt(Constants.groupPlatids),text,mPlatId,mEmployee_id, listConverInt(Constants.groupUserids),Constants.groupUserids.size());
				}else if(mGrouptype == -5){
					mEmployeeService.sendDiscuMsg(listConverInt(Constants.groupPlatids),text, mPlatId, mEmployee_id,listConverInt(Constants.groupUserids),Constants.groupUserids.size());
				}else{
					mEmployeeService.sendMessage(mPlatId, text,mEmployee_id);
				}
			}else{
				mTalk_bottom_editText.setText("");
				hideKeyboard(mTalk_bottom_editText);
				DialogUtil.showDialog(this, getString(R.string.authority_alert), getString(R.string.login_dialogbutton));
			}
		}else{
			DialogUtil.showDialog(this,getString(R.string.shortcut_neterror),getString(R.string.login_dialogbutton));
		}
	}

	//------------------------------------------------------------------------------------------------------------------//
	public void showDeleteDialog(final int position) {
		// Delete menu: removes the row from the database, reloads the newest 30 rows, then either
		// updates the conversation preview from the newest remaining content or deletes the
		// conversation when no rows remain.
		KLog.e("showDeleteDialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String[] arrayMenu = {getString(R.string.delete)};
		builder.setItems(arrayMenu, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				mTalkService.deleteTalkhistoryById(Integer.parseInt(mBaseAdapter.mDataList.get(position).get("id").toString()));
				mBaseAdapter.mDataList = getData(1018);
				mBaseAdapter.notifyDataSetInvalidated();
				int count = mTalkService.getCount(mPlatId,mEmployee_id,mGrouptype);
				int conversation_id = mTalkService.getConversationByEmployee(mPlatId,mEmployee_id,mGrouptype);
				if(count>0){
					String msg = mTalkService.getTalkHistoryContent(mPlatId,mEmployee_id,mGrouptype);
					if(msg!=null && msg.indexOf("[ekimg]")!=-1 && msg.indexOf("[/ekimg]")!=-1){
						// Tags in the preview are replaced by placeholders, so an image tag shows
						// as "[图片]" rather than a file name.
						msg = XmlUtil.getRegexpString("\\[ekimg\\](.+?)\\[/ekimg\\]", msg, "[图片]");
					}
					if(msg!=null && msg.indexOf("[eksound]")!=-1 && msg.indexOf("[/eksound]")!=-1){
						msg = XmlUtil.getRegexpString("\\[eksound\\](.+?)\\[/eksound\\]", msg, "[语音]");
					}
					if(msg!=null && msg.indexOf("[ekfile]")!=-1 && msg.indexOf("[/ekfile]")!=-1){
						msg = XmlUtil.getRegexpString("\\[ekfile\\](.+?)\\[/ekfile\\]", msg, "[文件]");
					}
					if(msg!=null && msg.indexOf("[ekmdir]")!=-1 && msg.indexOf("[/ekmdir]")!=-1){
						msg = XmlUtil.getRegexpString("\\[ekmdir\\](.+?)\\[/ekmdir\\]", msg, "[文件夹]");
					}
					mTalkService.updataConversationContentById(msg, conversation_id);
				}
				if(count==0){
					mTalkService.deleteConversation(conversation_id);
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	public void showCopyDeleteDialog(final String str,final int position) {
		// Copy-or-delete menu: item 0 copies the text to the clipboard, item 1 deletes exactly as
		// showDeleteDialog does.
		KLog.e("showCopyDeleteDialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String[] arrayMenu = {getString(R.string.talk_popupwindow_copy) ,getString(R.string.delete)};
		builder.setItems(arrayMenu, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					// 得到剪贴板管理器
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(str);
				} else if (item == 1) {
					mTalkService.deleteTalkhistoryById(Integer.parseInt(mBaseAdapter.mDataList.get(position).get("id").toString()));
					mBaseAdapter.mDataList = getData(1018);
					mBaseAdapter.notifyDataSetInvalidated();
					int count = mTalkService.getCount(mPlatId,mEmployee_id,mGrouptype);
					int conversation_id = mTalkService.getConversationByEmployee(mPlatId,mEmployee_id,mGrouptype);
					if(count>0){
						String msg = mTalkService.getTalkHistoryContent(mPlatId,mEmployee_id,mGrouptype);
						if(msg!=null && msg.indexOf("[ekimg]")!=-1 && msg.indexOf("[/ekimg]")!=-1){
							msg = XmlUtil.getRegexpString("\\[ekimg\\](.+?)\\[/ekimg\\]", msg, "[图片]");
						}
						if(msg!=null && msg.indexOf("[eksound]")!=-1 && msg.indexOf("[/eksound]")!=-1){
							msg = XmlUtil.getRegexpString("\\[eksound\\](.+?)\\[/eksound\\]", msg, "[语音]");
						}
						if(msg!=null && msg.indexOf("[ekfile]")!=-1 && msg.indexOf("[/ekfile]")!=-1){
							msg = XmlUtil.getRegexpString("\\[ekfile\\](.+?)\\[/ekfile\\]", msg, "[文件]");
						}
						if(msg!=null && msg.indexOf("[ekmdir]")!=-1 && msg.indexOf("[/ekmdir]")!=-1){
							msg = XmlUtil.getRegexpString("\\[ekmdir\\](.+?)\\[/ekmdir\\]", msg, "[文件夹]");
						}
						mTalkService.updataConversationContentById(msg, conversation_id);
					}
					if(count==0){
						mTalkService.deleteConversation(conversation_id);
					}
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	//------------------------------------------------------------------------------------------------------------------//
	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard(View v){
		// Hides the keyboard only when an input method is active.
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
		}
	}

	/**
	 * 显示键盘
	 */
	public void showKeyboard(View v){
		// Asks for the keyboard both by window token and for the view itself.
		InputMethodManager inputmanger = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmanger.showSoftInputFromInputMethod(v.getApplicationWindowToken(), 0);
		inputmanger.showSoftInput(v, 0);
	}

	
	/**
	 * Closes popup, background layer and more panel and resets the camera icon.
	 */
	private void hidePopup(){
		popup_layout.setVisibility(View.GONE);
		backLayout.setVisibility(View.GONE);
		mTalk_more_layout.setVisibility(View.GONE);
		mTalk_bottom_cameraImageView.setBackgroundResource(R.drawable.talk_camera_up);
	}

	@Override
	public void onClick(View v) {
		// Any tap first dismisses the popup menu.
		DialogUtil.dismissPopupWindow();
		switch (v.getId()) {

			case R.id.title_left_layout:// 左上角后退按钮
				// Leaving with selected files still pending asks first; confirming clears the
				// selection and closes.
				if (SystemUtil.getSelectPaths().size() > 0) {
					new com.gardevik.im.util.AlertDialog(TalkActivity.this, 0.7).builder()
							.setMsg(getString(R.string.close_talk)).setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SystemUtil.getSelectPaths().clear();
							closeCurrentActivity();
						}
					}).setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					}).show();

				} else {
					closeCurrentActivity();
				}


				break;
			case R.id.right_button:// 右上角按钮
				// Transfers stop before leaving; groups open the group manager, chats the chat
				// settings, both with request code 0.
				stopUploadAndDownloadServer();
				if (mGrouptype != 0) {
					Intent intent = new Intent();
					intent.putExtra("platid", mPlatId);
					intent.putExtra("id", mEmployee_id);
					intent.putExtra("name", mName);
					intent.putExtra("membertype", mGroupBean != null ? mGroupBean.getMemberType() : 0);
					intent.putExtra("grouptype", mGrouptype);
					intent.setClass(TalkActivity.this, GroupManagerActivity.class);
					startActivityForResult(intent, 0);
				} else {
					Intent intent = new Intent();
					intent.setClass(TalkActivity.this, UserchartSetActivity.class);
					intent.putExtra("name", mName);
					intent.putExtra("platid", mPlatId);
					intent.putExtra("employee_id", mEmployee_id);
					intent.putExtra("sex", mSex);
					startActivityForResult(intent, 0);
				}
				break;
			case R.id.title_textView_layout:
			case R.id.staff_titlebar_statusImageView:
				// Title tap: keyboard away, then the four-item contact menu built from the
				// listener fields above.
				mTalk_bottom_editText.setFocusable(false);
				mTalk_bottom_editText.setFocusableInTouchMode(true);
				mEdittext_layout.setFocusable(true);
				hidePopup();
				DialogUtil.showPopupWindow(TalkActivity.this, v,
						new int[] { R.drawable.popwin_phone, R.drawable.popwin_msg,
								R.drawable.popwin_mail, R.drawable.popwin_talkhistory },
						new String[] { getString(R.string.personaldata_phone),
								getString(R.string.personaldata_sms),
								getString(R.string.personaldata_email),
								getString(R.string.groupperation_text2) }, new View.OnClickListener[] {
								phoneListener, smsListener, emailListener, talkhistoryListener }, 3,
						mName.length());
				break;
			case R.id.talk_smiles:// 表情
				hidePopup();
				showSmiles();
				break;
			case R.id.talk_bottom_pttImageView:// 语音和键盘切换
				// Voice/text toggle, allowed only with the isLmitCall right and, in a group, a
				// memberType above -1.
				talk_bottom_face.setBackgroundResource(R.drawable.talk_face);
				bface = true;
				if (mGrouptype != 0) {
					if (mGrouptype == 0 || (mGroupBean != null && mGroupBean.getMemberType() > -1)) {
						if (mEmployee != null && mEmployee.isLmitCall()) {
							hidePopup();
							showOrHide();
							mBaseAdapter.notifyDataSetChanged();
						} else {
							DialogUtil.showDialog(TalkActivity.this,
									getString(R.string.authority_alert),
									getString(R.string.login_dialogbutton));
						}
					} else {
						DialogUtil.showDialog(TalkActivity.this,
								getString(R.string.talk_dialog_text1),
								getString(R.string.login_dialogbutton));
					}
				} else {
					if (mEmployee != null && mEmployee.isLmitCall()) {
						hidePopup();
						showOrHide();
						mBaseAdapter.notifyDataSetChanged();
					} else {
						DialogUtil.showDialog(TalkActivity.this,
								getString(R.string.authority_alert),
								getString(R.string.login_dialogbutton));
					}
				}
				break;
			case R.id.talk_bottom_editText:
				mTalk_more_layout.setVisibility(View.GONE);
				talk_bottom_face.setBackgroundResource(R.drawable.talk_face);
				bface = true;
				break;
			case R.id.talk_bottom_face:
				KLog.e("点击语音或者键盘图标");
				if (bface) {
					hideKeyboard(v);
					hidePopup();
					showSmiles();
					talk_bottom_face.setBackgroundResource(R.drawable.chat_bottom_txt);
					bface = false;
					mTalk_bottom_editText.setMaxLines(3);
				} else {
					mTalk_bottom_editText.requestFocus();
					talk_bottom_face.setBackgroundResource(R.drawable.talk_face);
					bface = true;
				}
				mBaseAdapter.notifyDataSetChanged();
				break;
			case R.id.talk_bottom_cameraImageView: // 多功能按钮
				// More panel toggle with the same checks. Closing it refocuses the input with the
				// keyboard; opening hides the keyboard and shows the panel 100 ms later. The
				// record button is swapped back to the text input either way.
				if (mGrouptype != 0) {
					if (mGrouptype == 0 || (mGroupBean != null && mGroupBean.getMemberType() > -1)) {
						if (mEmployee != null && mEmployee.isLmitCall()) {
							KLog.e(LogUtils.VERSION_LOG + "布局混乱");
							if (mTalk_more_layout.getVisibility() == View.VISIBLE) {
								KLog.e("隐藏");
								mTalk_more_layout.setVisibility(View.GONE);
								mTalk_bottom_editText.setFocusable(true);
								mTalk_bottom_editText.setFocusableInTouchMode(true);
								mTalk_bottom_editText.requestFocus();
								mTalk_more_layout.setVisibility(View.GONE);
								showKeyboard(mTalk_bottom_editText);
							} else {
								KLog.e("软键盘闪动");
								hideKeyboard(mTalk_bottom_editText);
								// The panel is shown only after the keyboard has been asked to
								// hide.
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										mEdittext_layout.setFocusable(false);
										mEdittext_layout.setFocusableInTouchMode(false);
										mTalk_listView.requestFocus();
										mTalk_face_layout.setVisibility(View.GONE);
										mTalk_more_layout.setVisibility(View.VISIBLE);
									}
								}, 100L);

							}
							// 下面底下的基础按钮显示
							if (mTtalk_bottom_recorder.getVisibility() == View.VISIBLE) {
								mTtalk_bottom_recorder.setVisibility(View.GONE);
								mTalk_bottom_editText.setVisibility(View.VISIBLE);
								mTalk_bottom_pttImageView
										.setBackgroundResource(R.drawable.chat_bottom_tptt);
							}
							mBaseAdapter.notifyDataSetChanged();
						} else {
							DialogUtil.showDialog(TalkActivity.this,
									getString(R.string.authority_alert),
									getString(R.string.login_dialogbutton));
						}
					} else {
						DialogUtil.showDialog(TalkActivity.this,
								getString(R.string.talk_dialog_text1),
								getString(R.string.login_dialogbutton));
					}
				} else {
					if (mEmployee != null && mEmployee.isLmitCall()) {
						KLog.e(LogUtils.VERSION_LOG + "布局混乱");
						if (mTalk_more_layout.getVisibility() == View.VISIBLE) {
							KLog.e("隐藏");
							mTalk_more_layout.setVisibility(View.GONE);
							mTalk_bottom_editText.setFocusable(true);
							mTalk_bottom_editText.setFocusableInTouchMode(true);
							mTalk_bottom_editText.requestFocus();
							mTalk_more_layout.setVisibility(View.GONE);
							showKeyboard(mTalk_bottom_editText);
						} else {
							KLog.e("软键盘闪动");
							hideKeyboard(mTalk_bottom_editText);
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mEdittext_layout.setFocusable(false);
									mEdittext_layout.setFocusableInTouchMode(false);
									mTalk_listView.requestFocus();
									mTalk_face_layout.setVisibility(View.GONE);
									mTalk_more_layout.setVisibility(View.VISIBLE);
								}
							}, 100L);
						}
						// 下面底下的基础按钮显示
						if (mTtalk_bottom_recorder.getVisibility() == View.VISIBLE) {
							mTtalk_bottom_recorder.setVisibility(View.GONE);
							mTalk_bottom_editText.setVisibility(View.VISIBLE);
							mTalk_bottom_pttImageView.setBackgroundResource(R.drawable.chat_bottom_tptt);
						}
						mBaseAdapter.notifyDataSetChanged();
					} else {
						DialogUtil.showDialog(TalkActivity.this,
								getString(R.string.authority_alert),
								getString(R.string.login_dialogbutton));
					}
				}
				break;
			case R.id.talk_bottom_send: // 表情栏发送按钮
				// Send button: the same membership and right checks as the keyboard send.
				if (mGrouptype != 0) {
					if (mGrouptype == 0 || (mGroupBean != null && mGroupBean.getMemberType() > -1)) {
						if (mEmployee != null && mEmployee.isLmitCall()) {
							String _content = mTalk_bottom_editText.getText().toString().trim();
							if (!"".equals(_content)) {
								KLog.e("点击发送");
								sendMsg(_content);
								mTalk_bottom_editText.setHintTextColor(Color.GRAY);
							} else {
								mTalk_bottom_editText.setHintTextColor(Color.RED);
							}
						} else {
							DialogUtil.showDialog(TalkActivity.this,
									getString(R.string.authority_alert),
									getString(R.string.login_dialogbutton));
						}
					} else {
						DialogUtil.showDialog(TalkActivity.this,
								mGrouptype == -3 ? getString(R.string.talk_dialog_text1)
										: getString(R.string.talk_dialog_text4),
								getString(R.string.login_dialogbutton));
					}
				} else {
					if (mEmployee != null && mEmployee.isLmitCall()) {
						String _content = mTalk_bottom_editText.getText().toString().trim();
						if (!"".equals(_content)) {
							KLog.e("点击发送");
							sendMsg(_content);
							mTalk_bottom_editText.setHintTextColor(Color.GRAY);
						} else {
							mTalk_bottom_editText.setHintTextColor(Color.RED);
						}
					} else {
						DialogUtil.showDialog(TalkActivity.this,
								getString(R.string.authority_alert),
								getString(R.string.login_dialogbutton));
					}
				}

				break;
			case R.id.talk_photo: // 点击选择图片
				// The photo, camera and file entries first stop transfers and reload the list;
				// their results come back to onActivityResult under codes 0, 1 and 2.
				stopUploadAndDownloadServer();
				mHandler.sendEmptyMessage(8);
				if (Constants.currentLoginState) {
					Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
					mIntent.addCategory(Intent.CATEGORY_OPENABLE);
					mIntent.setType("image/*");
					startActivityForResult(mIntent, 0);
				} else {
					DialogUtil.showDialog(TalkActivity.this,
							getString(R.string.shortcut_neterror),
							getString(R.string.login_dialogbutton));
				}
				break;
			case R.id.talk_camera: // 点击编辑相机图片
				stopUploadAndDownloadServer();
				mHandler.sendEmptyMessage(8);

				// Without camera permission it is requested with code 1, and no capture follows in
				// this call.
				if (ContextCompat.checkSelfPermission(TalkActivity.this, Manifest.permission.CAMERA)
						!= PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(TalkActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
				} else {
					if (Constants.currentLoginState) {
						ImageCapture();// 调用相机
					} else {
						DialogUtil.showDialog(TalkActivity.this,
								getString(R.string.shortcut_neterror),
								getString(R.string.login_dialogbutton));
					}
				}

				break;
			case R.id.talk_file: // 点击选择文件
				hideKeyboard(v);
				stopUploadAndDownloadServer();
				mHandler.sendEmptyMessage(8);
				if (Constants.currentLoginState) {
					Intent intent = new Intent();
					intent.setClass(TalkActivity.this, LocaleFileTabActivity.class);
					startActivityForResult(intent, 2);
				} else {
					DialogUtil.showDialog(TalkActivity.this,
							getString(R.string.shortcut_neterror),
							getString(R.string.login_dialogbutton));
				}

				break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view,
							int position, long arg3) {
		KLog.e("点击表情图片");
		FaceUtil faceUtil = FaceUtil.getFaceUtil();
		// The face grid shows 28 icons per page: page 2, position 5 is code index 61. Only codes
		// starting "[face" are inserted.
		if (faceUtil.faceCodes[(mTalk_face_gridView.getCurrentPageNumber()) * 28
				+ position].startsWith("[face")) {
			// 选择表情添加到EditText
			faceUtil.addFaceToEditText(
					TalkActivity.this,
					mTalk_bottom_editText,
					faceUtil.faceCodes[(mTalk_face_gridView.getCurrentPageNumber())
							* 28 + position],
					faceUtil.faceIds[(mTalk_face_gridView.getCurrentPageNumber()) * 28
							+ position]);

		}
	}

	/**
	 * 关闭当前 聊天界面
	 */
	public void closeCurrentActivity() {
		// Closes the chat: stops transfers, re-inits the database helper, flags the main tab to
		// refresh, then finishes; when not launched for a selection it also opens the main tab and
		// returns result 118.
		KLog.e("点击左上角后退按钮");
		DialogUtil.cancelToast();//屏蔽关闭提示框

		stopUploadAndDownloadServer();
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MainTabActivity.class);
		DBOpenHelper.getDBOpenHelper(TalkActivity.this.getApplicationContext()).init();
		ProgressUtil.dismissProgressDialog();
		// 重新初始化更新数据
		((MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity")).bmFromTalk = true;
		if (isSelect) {
			finish();
		} else {
			startActivity(intent);
			setResult(118);
		}
		finish();

	}

	/**
	 * 显示或隐藏图层
	 */

	private void showOrHide() {
		KLog.e("语音按钮");
		// Swaps the voice button and the text input and flips the toggle icon; voice mode also
		// hides the face panel.
		if (mTtalk_bottom_recorder.getVisibility() == View.VISIBLE) {
			mTtalk_bottom_recorder.setVisibility(View.GONE);
			mTalk_bottom_editText.setVisibility(View.VISIBLE);
			// 切换到文字
			mTalk_bottom_pttImageView.setBackgroundResource(R.drawable.chat_bottom_tptt);
		}
		else {
			// 切换到语音
			mTalk_bottom_pttImageView.setBackgroundResource(R.drawable.chat_bottom_txt);
			mTalk_face_layout.setVisibility(View.GONE);

			mTtalk_bottom_recorder.setVisibility(View.VISIBLE);
			mTalk_bottom_editText.setVisibility(View.GONE);
		}

	}

	/**
	 * 显示表情
	 */
	private void showSmiles() {
		// 显示表情之前隐藏语音按钮
		mTtalk_bottom_recorder.setVisibility(View.GONE);
		// The face panel needs text mode: voice button hidden, input shown, focus parked; the
		// panel itself appears through hanlder 100 ms later.
		mTalk_bottom_editText.setVisibility(View.VISIBLE);
		mTalk_bottom_pttImageView.setBackgroundResource(R.drawable.chat_bottom_tptt);
		mTalk_bottom_editText.setFocusable(false);
		mTalk_bottom_editText.setFocusableInTouchMode(true);
		mEdittext_layout.setFocusable(true);
		hanlder.sendEmptyMessageDelayed(2, 100l);
	}

	/**
	 * Row child ids handed to talkAdapter with the row layout; the comments name the row field
	 * each one shows.
	 */
	private List<Integer> getViewIds() {
		List<Integer> viewIds = new ArrayList<Integer>();
		viewIds.add(R.id.talk_list_textView_date);
		viewIds.add(R.id.talk_list_textView_title);// name
		viewIds.add(R.id.talk_list_textView_content);// content
		viewIds.add(R.id.talk_list_imageview); // filepath
		viewIds.add(R.id.talk_list_failureimageview); // 重发图标
		viewIds.add(R.id.talk_list_textView_title2);// name2
		viewIds.add(R.id.talk_list_imageview_text);// file文件图标
		viewIds.add(R.id.talk_list_newvoice);
		viewIds.add(R.id.talk_list_newfile);

		return viewIds;
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" to epoch milliseconds, falling back to the current time on bad
	 * input.
	 */
	private Long getTimeByStr(final String str) {
		Date d = null;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			d = (Date) formatter.parse(str);
		} catch (Exception e) {
			d = new Date();
		}

		return d.getTime();
	}

	/**
	 * Rebuilds rows from the newest 30 stored messages in ascending order, marks them read on the
	 * server and locally, and turns each into a row map; with what 1018 each map is also appended
	 * to the adapter's current list.
	 */
	public List<Map<String, Object>> getData(int what) {
		KLog.e("获取数据");
		mLastTime = 0l;
		List<Map<String, Object>> data = new ArrayList<>();
		int maxsize = mTalkService.getCount(mPlatId, mEmployee_id, mGrouptype);
		int start = 0;
		// Window start: 75 stored rows read rows 45 to 74, 12 rows read from 0.
		if (maxsize - 30 < 0) {
			start = 0;
		} else {
			start = maxsize - 30;
		}
		talkHistorys.clear();

		talkHistorys = mTalkService.getTalkHistoryScrollData(mPlatId, mEmployee_id,
				start, 30L, "asc", mGrouptype);
        //更新未读消息
		mEmployeeService.batchSendMessage(mPlatId, talkHistorys);
		// Local read status is updated after the server is told.
		mTalkService.batchUpdateReadstatus(talkHistorys);
		for (int i = 0; i < talkHistorys.size(); i++) {

            TalkHistory talkHistory = talkHistorys.get(i);
            KLog.e(talkHistory.getFilePath());

            Map<String, Object> map = new HashMap<String, Object>();

            map.put("id", talkHistory.getId());
			// 时间
			if (mLastTime != 0
					&& UpdateUI.gettimeSpan(mLastTime, talkHistory.getTalkdate()) <= 180000L) {
				// The same 3-minute (180000 ms) rule as for live messages; mLastTime was reset
				// above, so the first row always shows its date.
				map.put("showdate", false);
			} else {
				map.put("showdate", true);
				mLastTime = UpdateUI.getTimeLong(talkHistory.getTalkdate());
			}
			map.put("talkdate", UpdateUI.parseDateTalk(talkHistory.getTalkdate(), "talk"));

			map.put("name", talkHistory.getName());

			map.put("content", talkHistory.getContent());

            map.put("filepath", talkHistory.getFilePath());

            map.put("fileState", talkHistory.getFileState());

			map.put("fileid", talkHistory.getFileId());

			map.put("viewguid", talkHistory.getViewGuid());
			map.put("editguid", talkHistory.getEditGuid());
			map.put("packid", talkHistory.getPackid());

			map.put("isplay", false);
			map.put("bar", View.GONE);
			map.put("bar_size", 0);
			map.put("sex", !(talkHistory.getSex() == -1));
			map.put("isoneself", talkHistory.isIsoneself());

			// 文件类型
			if (talkHistory.getContent().indexOf("[/eksound]") != -1
					&& talkHistory.getFileType() != null) {
				// Voice rows label their length in seconds, e.g. "7″".
				map.put("fileSize", Integer.toString(talkHistory.getFileSize()) + "″");
				map.put("filetype", talkHistory.getFileType());
			} else if (talkHistory.getContent().indexOf("[/ekimg]") != -1) {
				// Picture rows get a rounded thumbnail when the file exists; a received picture
				// whose file is gone gets a placeholder, the _h variant above 1000 px screen
				// height.
				map.put("fileSize", "\n\n" + intToByte(talkHistory.getFileSize()));
				if (new File(talkHistory.getFilePath()).exists()) {
					map.put("scaleBitmap", UpdateUI.getRoundedCornerBitmap(UpdateUI.getBitmapOptions(TalkActivity.this, talkHistory.getFilePath())));
				} else if (!new File(talkHistory.getFilePath()).exists() && talkHistory.getFileState() == 1) {
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					map.put("scaleBitmap", UpdateUI.getRoundedCornerBitmap(BitmapFactory.decodeResource(getResources(), dm.heightPixels > 1000 ? R.drawable.talk_receive_default_h : R.drawable.talk_receive_default)));
				}

				map.put("filetype", talkHistory.getFileType());
			} else if (talkHistory.getContent().contains("[ekfile]")) {
				map.put("fileSize", talkHistory.getFileSize());
				map.put("filetype", talkHistory.getFileType());
			} else if (talkHistory.getContent().contains("[ekmdir]")) {
				map.put("fileSize", intToByte(talkHistory.getFileSize()));
				map.put("filetype", "dir");
            }

            map.put("cancelsend", View.GONE);

            // Badges and failure icon: received rows hide them all; unsent picture, voice or file
            // rows (file id 0, state 0) show the failure icon; unreceived voice or file rows show
            // the new dot, files only when from others.
            if (talkHistory.getFileState() == 1) {
                map.put("failure", View.INVISIBLE);
                map.put("newvoice", View.GONE);
                map.put("newfile", View.GONE);
            } else if (talkHistory.getContent().indexOf("[ekimg]") != -1
					&& talkHistory.getFileId() == 0 && talkHistory.getFileState() == 0) {
				map.put("failure", View.VISIBLE);
				map.put("newvoice", View.GONE);
            } else if (talkHistory.getContent().indexOf("[eksound]") != -1
					&& talkHistory.getFileId() == 0 && talkHistory.getFileType() != null && talkHistory.getFileState() == 0) {
				map.put("failure", View.VISIBLE);
				map.put("newvoice", View.GONE);
            } else if (talkHistory.getContent().indexOf("[eksound]") != -1
					&& talkHistory.getFileId() != 0 && talkHistory.getFileType() != null && talkHistory.getFileState() == 0) {
				map.put("failure", View.INVISIBLE);
				map.put("newvoice", View.VISIBLE);
			} else if (talkHistory.getContent().contains("[ekfile]")
					&& talkHistory.getFileId() == 0 && talkHistory.getFileState() == 0) {
				map.put("failure", View.VISIBLE);
				map.put("newfile", View.GONE);
			} else if (talkHistory.getContent().contains("[ekfile]")
					&& talkHistory.getFileId() != 0 && talkHistory.getFileState() == 0) {
				map.put("failure", View.INVISIBLE);
				if (talkHistory.isIsoneself()) {
					map.put("newfile", View.GONE);
				} else {
					map.put("newfile", View.VISIBLE);
				}
            }

            // Folder rows show the new badge whenever they came from others, whatever their state.
            if (talkHistory.getContent().contains("[ekmdir]")) {
                if (talkHistory.isIsoneself()) {
                    map.put("newfile", View.GONE);
                } else {
                    map.put("newfile", View.VISIBLE);
                }
            }

            // With 1018 the adapter's list grows in place; callers then assign or redraw.
            if (what == 1018) {
                mBaseAdapter.mDataList.add(map);
            }
            data.add(map);
        }

        return data;
    }

    /**
     * Face grid clicks come to onItemClick.
     */
    private void initFaceUI() {
        mTalk_face_layout = (LinearLayout) findViewById(R.id.talk_face_layout);
        mTalk_face_gridView = (CustomGridview) findViewById(R.id.talk_face_gridView);
        mTalk_face_gridView.setOnItemClickListener(this);
    }

    private void initMoreUI() {
        mTalk_more_layout = (LinearLayout) findViewById(R.id.talk_more_layout);
    }

    /**
     * Back behaves like the title back button, except that transfers stop before the confirm
     * dialog; only the back key is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsume = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            DialogUtil.dismissPopupWindow();
            DialogUtil.cancelToast();
            stopUploadAndDownloadServer();
            if (SystemUtil.getSelectPaths().size() > 0) {
                new com.gardevik.im.util.AlertDialog(TalkActivity.this, 0.7).builder()
                    .setMsg(getString(R.string.close_talk))
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SystemUtil.getSelectPaths().clear();
                            closeCurrentActivity();
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            } else {
                Intent intent = new Intent();
                intent.setClass(TalkActivity.this, MainTabActivity.class);
                DBOpenHelper.getDBOpenHelper(TalkActivity.this).init();
                ProgressUtil.dismissProgressDialog();
                MainTabActivity mMainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
                mMainTabActivity.bmFromTalk = true;
                startActivity(intent);
                TalkActivity.this.setResult(118);
                TalkActivity.this.finish();
            }
            isConsume = true;
        }
        return isConsume;
    }

    public void upDateList() {
    }

    /**
     * Seconds to mm:ss ignoring whole hours: 125 gives "02:05", and 3725 gives "02:05" as well.
     */
    private String intToTime(int data) {
        StringBuilder stringBuilder = new StringBuilder();
        int fen = data % 3600 / 60;
        int miao = data % 3600 % 60;
        if (fen < 10) {
            stringBuilder.append("0").append(fen).append(":");
        } else {
            stringBuilder.append(fen).append(":");
        }
        if (miao < 10) {
            stringBuilder.append("0").append(miao);
        } else {
            stringBuilder.append(miao);
        }
        return stringBuilder.toString();
    }

    /**
     * The number before the ″ mark: "7″" gives 7.
     */
    private int timeToInt(String time) {
        return Integer.parseInt(time.split("″")[0]);
    }

    /**
     * 单位转换
     */
    public String intToByte(double data) {
        // Divides by 1024 until below 1024, keeping at most two decimals: 500 gives "500B", 1536
        // "1.5KB", 1048576 "1MB".
        DecimalFormat df = new DecimalFormat("###.##");
        String str = "";
        String[] names = new String[]{"B", "KB", "MB", "GB", "TB", "PB"};
        double mod = 1024;
        int i;
        for (i = 0; data >= mod; i++) {
            data /= mod;
        }
        str += df.format(Float.valueOf((float) data).doubleValue()) + names[i];
        return str;
    }

    public void sendPanFile() {
        // Sends a pending pan share: each entry is added as a row (no upload, its path is under
        // wangpansend), a Done broadcast of type 6001 is sent for that last row so it is marked
        // sent, and the file message goes out here. The pending share is then cleared so it is
        // sent once.
        if (SystemUtil.getPandSendBean() != null) {
            isFromPan = true;
            SystemUtil.getSelectFiles().clear();
            KLog.json(GsonUtils.GsonString(SystemUtil.getPandSendBean()));
            for (PandSendBean.DataBean dataBean : SystemUtil.getPandSendBean().getData()) {
                String filePath = Environment.getExternalStorageDirectory() + "/GardevikIM/wangpansend/" + dataBean.getFileName();
                startUploadService(filePath, "fileImg",dataBean);
                int filetype = 11;
                String content = getString(R.string.filetopic) + FileUtil.getFileNameNoEx(dataBean.getFileName()) + "\n" + "    " +
                    dataBean.getFileName() + "   " + getString(R.string.talkfile) + "  " + intToByte(dataBean.getFileSize());
                Intent intent = new Intent();
                intent.putExtra("filepath",filePath);
                intent.putExtra("type", 6001);
                intent.putExtra("FileID", dataBean.getFileId() + "");
                intent.putExtra("EditGuid", dataBean.getEditGuid());
                intent.putExtra("ViewGuid", dataBean.getViewGuid());
                KLog.e(dataBean.getFileSize());
                intent.putExtra("FileSize", dataBean.getFileSize() + "");
                intent.putExtra("OrigName", dataBean.getFileName());
                intent.putExtra("filetype", filetype);
                // Position of the row just added by startUploadService.
                intent.putExtra("position", mBaseAdapter.mDataList.size() - 1);
                intent.setAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.Done");
                sendBroadcast(intent);
                mEmployeeService.sendFileOrFolderMessage(mPlatId, content, mEmployee_id, dataBean.getFileId() + "", dataBean.getViewGuid(), dataBean.getFileName(), filetype, dataBean.getFileSize(), 0, dataBean.getViewGuid());
            }
            KLog.e(mBaseAdapter.mDataList.size());
            mBaseAdapter.notifyDataSetInvalidated();
            SystemUtil.setPandSendBean(null);
            if(isSelect){
                DialogUtil.showSendSucessDialog(mContent, "文件发送成功！");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusCome(Event event) {
        KLog.e("onEventBusCome" + event.getCode());
        if (event != null) {
            if (event.getCode() == 8) {
                List<File> files = new ArrayList<>();
                File selectFile = new File(mBaseAdapter.mDataList.get(longClickSelectPosition).get("filepath").toString());
                KLog.e(mBaseAdapter.mDataList.get(longClickSelectPosition).get("filepath").toString());
                files.add(selectFile);
                OkGoUtils.UploadFile(mContent, files, (String) event.getData(), true);
            } else if (event.getCode() == 7) {
                finish();
            }
        }
    }

    /**
     * 延迟一秒发送网盘文件，以及已选择文件中的下一个
     */
    public void sendFile() {
        // After one second, sends any pan share, then the selected path at sendPosition: picture
        // extensions as a picture, anything else as a file; the rest of the selection follows from
        // the upload-done handler.
        hanlder.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendPanFile();
                if (SystemUtil.getSelectPaths().size() > 0 && sendPosition < SystemUtil.getSelectPaths().size()) {
                    String path = SystemUtil.getSelectPaths().get(sendPosition);
                    KLog.e("文件转发" + path);
                    if (path != null && path.indexOf(".") != -1 && (("jpg").equals(path.substring(path.lastIndexOf(".") + 1))
                        || ("jpeg").equals(path.substring(path.lastIndexOf(".") + 1))
                        || ("png").equals(path.substring(path.lastIndexOf(".") + 1))
                        || ("bmp").equals(path.substring(path.lastIndexOf(".") + 1))
                        || ("gif").equals(path.substring(path.lastIndexOf(".") + 1)))) {
                        startUploadService(path, null);
                    } else {
                        startUploadService(SystemUtil.getSelectPaths().get(sendPosition), "fileImg");
                    }
                }
            }
        }, 1000);
    }

    /**
     * 添加一条自己发送的文件消息并启动上传服务，filetype 为 null 时按图片发送
     */
    public void startUploadService(final String filePath,
                                      final String filetype, PandSendBean.DataBean... dataBeans) {
        // Adds a row for one's own picture, voice clip or file, then starts UploadService for it.
        // The lower-cased extension picks the type: picture extensions give an [ekimg] row (gif
        // only with a null filetype), amr with "fileamr" an [eksound] row sized mm seconds, and
        // "fileImg" always an [ekfile] row. The row is added before the service starts, so
        // position size-1 matches it.
        isSendMess = true;
        sendPosition++;
        final HashMap<String, Object> map = new HashMap<String, Object>();
        KLog.e(filePath + filetype);
        String hzName = null;
        if (filePath.lastIndexOf(".") != -1) {
            hzName = filePath.substring(
                filePath.lastIndexOf(".") + 1).toLowerCase();
        }
        KLog.e("startUploadService" + filetype + "***" + hzName + "***"+mBaseAdapter.mDataList.size()+"***"+mBaseAdapter.getCount());
        TalkHistory talkHistory = null;
        // Cancel button: 8 (View.GONE) for pictures and voice, 0 (View.VISIBLE) for files.
        map.put("cancelsend", 8);
        if ("jpg".equalsIgnoreCase(hzName) || "jpeg".equalsIgnoreCase(hzName)
            || "png".equalsIgnoreCase(hzName)
            || "bmp".equalsIgnoreCase(hzName)
            || ("gif".equalsIgnoreCase(hzName) && filetype == null)) {
            talkHistory = new TalkHistory(0, 0, Constants.currentUsername,
                "[ekimg]"
                    + filePath.substring(filePath
                    .lastIndexOf("/") + 1)
                    + "[/ekimg]", null, 0);
            talkHistory.setFileType("jpg");
            talkHistory.setFileSize((int) new File(filePath).length());
        } else if ("amr".equalsIgnoreCase(hzName)
            && filetype.equals("fileamr")) {
            talkHistory = new TalkHistory(0, 0, Constants.currentUsername,
                "[eksound]"
                    + filePath.substring(filePath.lastIndexOf("/") + 1)
                    + "[/eksound]", null, 0);
            talkHistory.setFileType("amr");
            talkHistory.setFileSize(mm);
        }
        if (filetype != null && filetype.equals("fileImg")) {
            KLog.e("fileImg");
            talkHistory = new TalkHistory(0, 0, Constants.currentUsername,
                "[ekfile]"
                    + filePath.substring(filePath.lastIndexOf("/") + 1)
                    + "[/ekfile]", null, 0);
            talkHistory.setFileType("fileImg");
            talkHistory.setFileSize((int) new File(filePath).length());
            map.put("cancelsend", 0);
        }
        talkHistory.setFilePath(filePath);
        talkHistory.setFileState(0);
        talkHistory.setMsgtype(3);
        talkHistory.setIsoneself(true);
        talkHistory.setPlatid(mPlatId);
        if (mGrouptype != 0) {
            talkHistory.setSex("女".equals(Constants.currentSex) ? -1 : 1);
        } else {
            talkHistory.setSex(mSex);
        }
        talkHistory.setReadreplystatus(0);
        map.put("sex", !"女".equals(Constants.currentSex));
        // Group rows are saved under the current user; one-to-one rows carry pan metadata when a
        // data bean comes with a wangpansend path, so no upload is needed for them.
        if (mGrouptype != 0 && mGroupBean != null) {
            KLog.e("mGroupBean != null");
            talkHistory.setGroupid(mEmployee_id);
            talkHistory.setGroupname(mEmployee_name);
            talkHistory.setGrouptype(mGrouptype);
            talkHistory.setMemberType(mGroupBean.getMemberType());
            talkHistory.setPlatid(mGroupBean.getPlatid());
            mTalkService.save(false, mEmployee_name, talkHistory, Integer.parseInt(Constants.currentUserid));
        } else {
            KLog.e("updataUserContact");
            //此处插入自己发的聊天记录
            if (filePath.contains("wangpansend") && dataBeans.length > 0) {//网盘转发的文件，带上网盘中的文件信息
                PandSendBean.DataBean dataBean = dataBeans[0];
                KLog.e("网盘转发的文件");
                talkHistory.setFileId(dataBean.getFileId());
                talkHistory.setViewGuid(dataBean.getViewGuid());
                talkHistory.setEditGuid(dataBean.getEditGuid());
                talkHistory.setFileSize(dataBeans[0].getFileSize());
                talkHistory.setPackid(dataBean.getViewGuid());

                map.put("fileid", talkHistory.getFileId());
                map.put("viewguid", talkHistory.getViewGuid());
                map.put("editguid", talkHistory.getEditGuid());
                map.put("filepath", filePath);
                map.put("packid", talkHistory.getViewGuid());
            }
            mTalkService.save(false, mEmployee_name, talkHistory, mEmployee_id);
            if (mBaseAdapter.mDataList.size() == 0 && mEmployee != null) {
                mTalkService.updataUserContact(mPlatId, mEmployee.getMobilePhone(),
                    mEmployee.getWorkphone(), mEmployee.getWorkemail(), mEmployee_id + "");
            }
        }
        // The row id is the id the service reports for the saved file row.
        map.put("id", mTalkService.getFileStateId());
        if (mLastTime == 0) {
            map.put("showdate", true);
            mLastTime = UpdateUI.getTimeLong(talkHistory.getTalkdate());
        } else {
            if (UpdateUI.gettimeSpan(mLastTime, talkHistory.getTalkdate()) <= 3 * 60 * 1000) {
                map.put("showdate", false);
            } else {
                map.put("showdate", true);
                mLastTime = UpdateUI.getTimeLong(talkHistory.getTalkdate());
            }
        }
        map.put("talkdate",
            UpdateUI.parseDateTalk(talkHistory.getTalkdate(), "talk"));
        map.put("name", talkHistory.getName());
        map.put("content", talkHistory.getContent());
        map.put("filepath", talkHistory.getFilePath());
        // Picture and voice rows start at state 1; other rows start at 0 until their upload
        // finishes.
        map.put("fileState", 1);
        if ("amr".equals(talkHistory.getFileType())) {
            map.put("fileSize", Integer.toString(talkHistory.getFileSize())
                + "″");
        } else if ("jpg".equals(talkHistory.getFileType())) {
            map.put("scaleBitmap", UpdateUI.getRoundedCornerBitmap(UpdateUI.getBitmapOptions(this, talkHistory.getFilePath())));
            map.put("fileSize", "\n\n" + intToByte(talkHistory.getFileSize()));
        } else {
            map.put("fileSize", talkHistory.getFileSize());
            map.put("fileState", 0);
        }
        map.put("filetype", talkHistory.getFileType());
        map.put("failure", 4);
        map.put("newvoice", 8);
        map.put("isplay", false);
        map.put("bar", 8);
        map.put("bar_size", 0);
        map.put("isoneself", true);
        mBaseAdapter.mDataList.add(map);
        mBaseAdapter.notifyDataSetChanged();
        mTalk_listView.setSelection(mBaseAdapter.mDataList.size() - 1);
        KLog.json(GsonUtils.GsonString(talkHistory));
        // Pan shares are already on the server; everything else is uploaded by the service from a
        // background thread, to the conversation's platform for groups and to the current platform
        // otherwise.
        if (!filePath.contains("wangpansend")) {//从网盘直接传送的不需要上传
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    Intent intent = new Intent(TalkActivity.this,
                        UploadService.class);
                    intent.putExtra("filename", filePath.substring(filePath
                        .lastIndexOf("/") + 1));
                    intent.putExtra("filepath", filePath);
                    intent.putExtra("filetype", filePath.substring(filePath
                        .lastIndexOf(".") + 1));
                    intent.putExtra("position", mBaseAdapter.mDataList.size() - 1);
                    KLog.e("位置是" + mBaseAdapter.mDataList.size());
                    if (mGrouptype != 0 && mGroupBean != null) {
                        intent.putExtra("platid", mPlatId);
                    } else {
                        intent.putExtra("platid", Constants.currentPlatid);
                    }
                    TalkActivity.this.startService(intent);
                }
            }.start();
        }
    }

    /**
     * 显示带确定按钮的提示对话框
     */
    private void showDialog(String message) {
        // Plain message dialog whose single button closes it.
        View viewD = getLayoutInflater().inflate(R.layout.login_dialog, null);
        final Dialog dialog = DialogUtil.showDialog(this, viewD, "");
        TextView login_dialogmessage = (TextView) dialog
            .findViewById(R.id.login_dialogmessage);
        login_dialogmessage.setText(message);
        Button login_dialogbutton = (Button) dialog
            .findViewById(R.id.login_dialogbutton);
        login_dialogbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

	
	
	/**
	 * 对话框
	 * 
	 * @param id
	 *            对话框布局
	 * @param state
	 *            0 重新接收，1 重新发送
	 * @param position
	 *            消息在列表中的位置
	 */
	private void showDialogs(int id, final int state, final int position) {
		// Builds either the resend/receive dialog (state 0 receive again, 1 send again) or the
		// picture-source dialog, wiring the layout's buttons.
		mDialog = DialogUtil.showDialog(this, getLayoutInflater().inflate(id, null), "coversation");
		switch (id) {
		case R.layout.logout_dialog:// 重设发送和接收
		{
			((Button) mDialog.findViewById(R.id.conversation_switchuser)).setVisibility(View.GONE);
			TextView dialog_title = (TextView) mDialog.findViewById(R.id.dialog_title);
			if(state==0) {
				dialog_title.setText(getString(R.string.talk_dialog_resetreceivetitle));
			}else if(state==1) {
				dialog_title.setText(getString(R.string.talk_dialog_resetsendtitle));
			}
			dialog_title.setVisibility(View.VISIBLE);
			Button okButton = (Button) mDialog.findViewById(R.id.conversation_logout);
			if(state==0) {
				okButton.setText(getString(R.string.talk_dialog_resetreceive));
			}else if(state==1) {
				okButton.setText(getString(R.string.talk_dialog_resetsend));
			}
			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					// When offline the network-error dialog shows and nothing is retried.
					if (Constants.currentLoginState) {// 如果有网络连接就执行
						// File rows show their cancel button again while retrying.
						if (mBaseAdapter.mDataList.get(position).get("content").toString().contains("[/ekfile]")) {
							mBaseAdapter.mDataList.get(position).put("cancelsend", 0);
						}
						if(state==0) {//重新下载
							// Download again, to one's own platform for one's own row and the
							// conversation's otherwise, and mark the row received.
							Intent intent = new Intent(TalkActivity.this, DownloadService.class);
							intent.putExtra("FileID", Integer.parseInt(mBaseAdapter.mDataList.get(position).get("fileid").toString()));
							intent.putExtra("ViewGuid", mBaseAdapter.mDataList.get(position).get("viewguid").toString());
							intent.putExtra("EditGuid", mBaseAdapter.mDataList.get(position).get("editguid").toString());
							intent.putExtra("Del", 1);
							intent.putExtra("filepath", mBaseAdapter.mDataList.get(position).get("filepath").toString());
							intent.putExtra("position", position);
							intent.putExtra("type", "other");
							boolean isoneself = Boolean.parseBoolean(mBaseAdapter.mDataList.get(position).get("isoneself").toString());
							if(isoneself) {
								intent.putExtra("platid", Constants.currentPlatid);
							}else {
								intent.putExtra("platid", mPlatId);
							}
							startService(intent);
							mBaseAdapter.mDataList.get(position).put("fileState", 1);
						}else if(state==1) {//重新发送
							// Upload again to the conversation's platform; non-file rows are
							// marked state 1 at once while files wait for Done, and the failure
							// icon hides.
							String filePath = mBaseAdapter.mDataList.get(position).get("filepath").toString();
							Intent intent = new Intent(TalkActivity.this, UploadService.class);
							intent.putExtra("filename", filePath.substring(filePath.lastIndexOf("/") + 1));
							intent.putExtra("filepath", filePath);
							intent.putExtra("position", position);
							intent.putExtra("platid", mPlatId);
							intent.putExtra("filetype", filePath.substring(filePath.lastIndexOf(".") + 1));
							startService(intent);
							if(mBaseAdapter.mDataList.get(position).get("content")!=null && mBaseAdapter.mDataList.get(position).get("content").toString().indexOf("[/ekfile]")==-1) {
								mBaseAdapter.mDataList.get(position).put("fileState", 1);
							}
							mBaseAdapter.mDataList.get(position).put("failure", 4);
							mHandler.sendEmptyMessage(9);
						}
					} else {
						DialogUtil.showDialog(TalkActivity.this, getString(R.string.shortcut_neterror), getString(R.string.login_dialogbutton));
					}
				}
			});

			Button cancelButton = (Button) mDialog.findViewById(R.id.conversation_cancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancelling clears isResetSend so Done broadcasts may open files again.
					isResetSend = false;
					mDialog.dismiss();
				}
			});
		}
			break;
		
		case R.layout.sendpicture_dialog:// 发送图片和切换输入方式
		{
			// The label names the mode the toggle would switch to.
			Button videocall_dialog_recorder = (Button) mDialog.findViewById(R.id.videocall_dialog_recorder);
			if(mTtalk_bottom_recorder.getVisibility()==View.VISIBLE) {
				videocall_dialog_recorder.setText(getString(R.string.videocall_dialog_textsms));
			}else {
				videocall_dialog_recorder.setText(getString(R.string.videocall_dialog_voicesms));
			}
			videocall_dialog_recorder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					if(mTtalk_bottom_recorder.getVisibility()==View.VISIBLE) {
						mTtalk_bottom_recorder.setVisibility(View.GONE);
						mTalk_bottom_editText.setVisibility(View.VISIBLE);
					}else {
						mTalk_face_layout.setVisibility(View.GONE);
						mTtalk_bottom_recorder.setVisibility(View.VISIBLE);
						mTalk_bottom_editText.setVisibility(View.GONE);
						
					}
				}
			});
			
			Button conversation_logout = (Button) mDialog.findViewById(R.id.conversation_album);
			conversation_logout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);// 打开系统自带相册
					mIntent.addCategory(Intent.CATEGORY_OPENABLE);
					mIntent.setType("image/*");
					startActivityForResult(mIntent, 0);// 0 图片库
				}
			});
			Button conversation_switchuser = (Button) mDialog.findViewById(R.id.conversation_photograph);
			conversation_switchuser.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					ImageCapture();// 拍照图片进入预览
				}
			});
			Button conversation_cancel = (Button) mDialog.findViewById(R.id.conversation_cancel);
			conversation_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}
			break;
		}
	}

;

	
	/** 生成路径 **/
	public String generatePath(String filepath) {
		// The new name is the current time in milliseconds plus the source extension, in the
		// user's image folder, created if needed: "/sdcard/x/a.png" becomes ".../image/<ms>.png".
		String fileFormat = null;
		if (filepath.lastIndexOf(".") != -1) {
			fileFormat = filepath.substring(filepath.lastIndexOf("."));
		}
		String mFileName = System.currentTimeMillis() + fileFormat;
		String mPath = Environment.getExternalStorageDirectory() + "/GardevikIM/" + Constants.currentUserid + "/image/" + mFileName;
		File file = new File(mPath);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		return mPath;
	}

	
	/** 打开摄像头 **/
	public void ImageCapture() {
		// The camera writes to a fixed temp.jpg that is deleted first, so onActivityResult reads
		// only the new shot. Up to Android 6 a file Uri is passed; later versions get a content
		// Uri from FileProvider7, as file Uris may not leave the app there.
		mFilePath = Environment.getExternalStorageDirectory() + "/GardevikIM/" + Constants.currentUserid + "/image/temp.jpg";
		File file = new File(mFilePath);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		if (file.exists()) {
			file.delete();
		}
		Uri Imagefile;
		if(Build.VERSION.SDK_INT <=Build.VERSION_CODES.M ){
			Imagefile = Uri.fromFile(file);
		}else{
			Imagefile =FileProvider7.getUriForFile(this,file);
		}
		// 获取摄像头
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定调用相机拍照的输出路径。
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Imagefile);
		startActivityForResult(cameraIntent, 1);
	}

	/** 在下一个活动作出响应后返回结果 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results: 0 gallery picture, 1 camera shot, 2 picture preview or file picker result to
		// upload, 3 call outcomes, and result 118 reloads. Gallery and camera pictures are copied
		// by gzipImage and shown in PhotoActivity before sending.
		super.onActivityResult(requestCode, resultCode, data);
		KLog.e("onActivityResult");
		isReturn = true;
		if (requestCode == 0 && data != null)// 取得相册中的图片
		{
			if (Constants.currentLoginState) {
				Uri originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// content Uris resolve their path through the MediaStore data column; with no path
				// the bitmap is read and saved to a file.
				if (originalUri != null && originalUri.toString().startsWith("content:/"))
				{// 获取相册图片
					Cursor cursor = managedQuery(originalUri, proj, null, null, null);
					if (cursor != null) {
						try {
							int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							String path = cursor.getString(column_index);
							File file = null;
							if (originalUri != null && path != null) {
								file = new File(path);
							} else if (originalUri != null && path == null) {
								Bitmap bitMap = null;
								try {
									bitMap = MediaStore.Images.Media.getBitmap(getContentResolver(), originalUri);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								file = UpdateUI.saveAlumeBitmap(bitMap);
								path = file.getPath();
							}
							// Only picture extensions go on to the preview; others get a
							// not-supported notice.
							if (file.exists()) {
								if (path != null && path.indexOf(".") != -1 && ("jpg".equals(path.substring(path.lastIndexOf(".") + 1))
										|| "jpeg".equals(path.substring(path.lastIndexOf(".") + 1))
										|| "png".equals(path.substring(path.lastIndexOf(".") + 1))
										|| "bmp".equals(path.substring(path.lastIndexOf(".") + 1))
										|| "gif".equals(path.substring(path.lastIndexOf(".") + 1)))) {
									Intent intent = new Intent(this, PhotoActivity.class);
									String filePath = gzipImage(path);
									intent.putExtra("filePath", filePath);
									intent.putExtra("type", "send_img");
									startActivityForResult(intent, 2);
								} else {// 不支持的格式
									DialogUtil.showToast(this, getString(R.string.noSupportFile));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (originalUri != null && originalUri.toString().startsWith("file://")
						&& originalUri.getPath() != null) {
					// file Uris carry the path directly.
					String path = originalUri.getPath();
					if (path != null && path.indexOf(".") != -1 && ("jpg".equals(path.substring(path.lastIndexOf(".") + 1))
							|| "jpeg".equals(path.substring(path.lastIndexOf(".") + 1))
							|| "png".equals(path.substring(path.lastIndexOf(".") + 1))
							|| "bmp".equals(path.substring(path.lastIndexOf(".") + 1))
							|| "gif".equals(path.substring(path.lastIndexOf(".") + 1)))) {
						Intent intent = new Intent(this, PhotoActivity.class);
						String filePath = gzipImage(path);
						intent.putExtra("filePath", filePath);
						intent.putExtra("type", "send_img");
						startActivityForResult(intent, 2);
					} else {// 不支持的格式
						DialogUtil.showToast(this, getString(R.string.noSupportFile));
					}
				}
			}
			return;
		} else if (requestCode == 1 && resultCode == RESULT_OK)// 取得相机拍摄的图片
		{
			if (Constants.currentLoginState) {
				// The camera path from ImageCapture is copied before the preview.
				if (mFilePath != null && !mFilePath.equals("")) {
					String filePath = gzipImage(mFilePath);
					Intent intent = new Intent(this, PhotoActivity.class);
					intent.putExtra("filePath", filePath);
					intent.putExtra("type", "send_img");
					startActivityForResult(intent, 2);
				}
			}
		} else if (requestCode == 2) {// 从photoview界面
			// The preview or file picker returns the path and type to upload; without data nothing
			// happens.
			if (data != null) {
				if (Constants.currentLoginState) {
					KLog.e("startUploadService" + data.getStringExtra("filetype"));
					String filetype = data.getStringExtra("filetype");
					startUploadService(data.getStringExtra("filepath"), filetype);
				} else {
					DialogUtil.showDialog(this, getString(R.string.shortcut_neterror), getString(R.string.login_dialogbutton));
				}
				return;
			}
		} else if (requestCode == 3 && resultCode == 1) {
			showDialog(getString(R.string.videocall_dialog_msg1));
		} else if (requestCode == 3 && resultCode == 2) {
			showDialog(getString(R.string.videocall_dialog_msg6));
		} else if (requestCode == 3 && resultCode == 3) {
			showDialog(getString(R.string.videocall_dialog_msg7) + "\n" + getString(R.string.videocall_dialog_msg8) + data.getStringExtra("time"));
		} else if (resultCode == 118) {
			// Result 118 from a closed screen reloads the list.
			mHandler.sendEmptyMessage(8);
		}
	}

	

	
	/** 把图片复制到新生成的路径，返回新路径 **/
	private String gzipImage(String mFilePath) {
		// Copies the file 1 KB at a time to a fresh generatePath name and returns that path. A
		// source that cannot be read is caught inside, so null comes back only when the
		// destination cannot be opened.
		String currentPath = null;
		try {
			currentPath = generatePath(mFilePath);
			FileOutputStream fos = new FileOutputStream(new File(currentPath));
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(mFilePath);
				byte[] b = new byte[1024];
				int len;
				while ((len = fis.read(b)) != -1) {
					fos.write(b, 0, len);
				}
				fis.close();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			currentPath=null;
		}
		return currentPath;
	}

	/**
	 * Tear-down: event 9 goes out before unregistering, mHandler is nulled so late service replies
	 * are dropped, receivers are unregistered, and fields and playback are cleared.
	 */
	@Override
	protected void onDestroy() {
		
		EventBusUtil.sendEvent(new Event<>(9));
		KLog.e("聊天界面退出");
		EventBusUtil.unregister(this);
		isNewAnnouncement = false;
		mHandler = null;
		cancelTimer();// 录音
		ActivityManagerUtil.remove("TalkActivity");
		if(ActivityManagerUtil.getObject("GroupListActivity")!=null) {
			Constants.currentPage="GroupListActivity";
		}else {
			Constants.currentPage="MainTabActivity";
		}
		unregisterReceiver(mProgressBroadCasta);
		mTalk_bottom_cameraImageView = null;
		popup_layout = null;
		mTalk_bottom_editText = null;
		mTalk_bottom_pttImageView = null;
		talksmiles = null;
		talkcamera = null;
		talkphoto = null;
		talkfile = null;
		mTalk_bottom_send = null;
		mTtalk_bottom_recorder = null;
		mTalk_face_layout = null;
		mBaseAdapter.onDestroy();
		mBaseAdapter = null;
		mEmployee_name = null;
		mEmployee_id = 0;
		mTalkService = null;
		mSystemMessageService = null;
		mBroadcaseService = null;
		mEmployeeService = null;
		if (mTalk_face_gridView != null) {
			mTalk_face_gridView.destroyDrawingCache();
			mTalk_face_gridView = null;
		}
		if (mTalk_listView != null) {
			mTalk_listView.destroyDrawingCache();
			mTalk_listView = null;
		}
		mEdittext_layout = null;
		temp = 0;
		mFilePath = null;
		mProgressBroadCasta = null;
		context = null;
		mName = null;
		mSex = 0;
		mTalk_recorderImageView = null;
		mTalk_recorder_remind = null;
		mTalk_recorderImageView_layout = null;
		mTimer = null;
		mm = 0;
		minTime = 0;
		maxTime = 0;
		isDOWN = false;
		mTalk_list_imageviews = null;
		mTalk_list_voiceanims = null;
		mProgressBars = null;
		mProgressBarMaxs = null;
		isReturn = false;
		isRun = false;
		isGetUserContact = false;
		if(RecorderUtil.isPlay()) {
			RecorderUtil.stopMusic();
		}
		ProgressUtil.onDestroy();
		RecorderUtil.onDestroy();
		if (homePressReceiver != null){
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// hence the try.
			try {
				unregisterReceiver(homePressReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	
	private View getViewByPosition(int pos, ListView listView) {
		// Returns the on-screen child for a visible position, otherwise a fresh view built by the
		// adapter and not attached to the list. With first visible 10 and 6 children, position 12
		// is child 2 and 20 a new view.
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	// Decodes the bytes into a bitmap, or returns null when there are none
	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		// Options are applied only when given.
		if (bytes != null) {
			if (opts != null) {
				return BitmapFactory
						.decodeByteArray(bytes, 0, bytes.length, opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		}
		return null;
	}

	/**
	 * Reads the stream to its end in 1 KB chunks, then closes it.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	@Override
	public void onCallback(Object content, boolean success, int callid) {
		// Forwards service replies to mHandler under the same code, so their view work runs on the
		// main thread; after onDestroy has nulled mHandler they are dropped. Code 1023 first stops
		// transfers, logs out and clears auto-login, then shows the forced-exit dialog through
		// message 4.
		if (mHandler == null)
			return;
		MainTabActivity mainActivity = (MainTabActivity) ActivityManagerUtil
				.getObject("MainTabActivity");
		Message msg = new Message();
		switch (callid) {
		case 1008:
			msg.what = 1008;
			msg.obj = content;
			mHandler.sendMessage(msg);
			break;
		case 1010:
			// only forwarded once per contact request
			if (isGetUserContact) {
				isGetUserContact = false;
				msg.what = 1010;
				msg.obj = content;
				mHandler.sendMessage(msg);
			}
			break;
		case 1016:
			msg.what = 1016;
			msg.obj = content;
			mHandler.sendMessage(msg);
			break;
		case 1023:
			stopUploadAndDownloadServer();
			// mainActivity comes from ActivityManagerUtil and may be null if no MainTabActivity is
			// registered.
			if (mainActivity != null)
				mainActivity.mNetRequest = false;
			mEmployeeService.clientClose();
			mEmployeeService.logout();
			mEmployeeService.deleteAutoLogin(this);
			ActivityManagerUtil.remove("MainTabActivity");
			msg.what = 4;
			msg.obj = content;
			mHandler.sendMessage(msg);
			break;
		case 1027:
			msg.what = 1027;
			msg.obj = content;
			mHandler.sendMessage(msg);
			break;
		case 1037:
			msg.what = 1037;
			msg.obj = content;
			mHandler.sendMessage(msg);
			break;
		default:
			break;
		}
	}

	private String getNetworkType() {
		// "3G" when mobile data is connected on UMTS, HSDPA or EVDO 0/A, else "wifi" when Wi-Fi is
		// on, else "close"; no telephony service also gives "close".
		TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		int netType = 0;
		if (mTelephonyManager != null)
			netType = mTelephonyManager.getNetworkType();
        WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (mTelephonyManager != null) {
			if (mTelephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED
					&& (netType == TelephonyManager.NETWORK_TYPE_UMTS
							|| netType == TelephonyManager.NETWORK_TYPE_HSDPA || netType == TelephonyManager.NETWORK_TYPE_EVDO_0 || netType == TelephonyManager.NETWORK_TYPE_EVDO_A)) {
				return "3G";
			} else if (mWifiManager.isWifiEnabled()
					&& mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				return "wifi";
			} else {
				return "close";
			}
		} else
			return "close";
	}

	boolean getState(Context context, String str) {

		// Per-user flag stored as "<str>_<userid>" in the "im" preferences, default false:
		// "remind_voice" for user 42 reads "remind_voice_42".
		SharedPreferences userInfo = context.getSharedPreferences("im", 0);
		boolean state = userInfo.getBoolean(str + "_"
				+ Constants.currentUserid, false);
		return state;
	}

	private boolean getGroupState(String str, int talkstate) {

		// Same store with the talk state appended to the key, and default true.
		SharedPreferences userInfo = getSharedPreferences("im", 0);
		boolean state = userInfo.getBoolean(str + "_"
				+ Constants.currentUserid + "_" + talkstate, true);
		return state;
	}

	private int[] listConverInt(List<Integer> str) {
		// Copies to a plain int array for the send calls.
		int[] intArray = new int[str.size()];
		for (int i = 0; i < str.size(); i++) {
			intArray[i] = str.get(i);
		}
		return intArray;
	}

	private List<Integer> strConverInt(String str) {
		// Comma list to ints without the current user: "3,7,9" with user 7 gives [3, 9].
		List<Integer> intArray = new ArrayList<Integer>();
		String[] strArray;
		strArray = str.split(",");
		for (int i = 0; i < strArray.length; i++) {
			if (!Constants.currentUserid.equals(strArray[i])) {
				intArray.add(Integer.parseInt(strArray[i]));
			}
		}

		return intArray;
	}

	/* file transfer progress */
	class ProgressBroadCasta extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored while isRun is false. arg2 is the row position; Start posts 0
			// with the total size, Progress 1 with the amount done, Done 2 and failure 3.
			if (isRun) {
				Message msg = new Message();

				msg.arg2 = intent.getIntExtra("position", 0);
				KLog.e(intent.getAction());
				if (intent.getAction().equals(
						"com.gardevik.im.TalkActivity.DownloadBroadCasta.Start")) {
					msg.what = 0;
					msg.arg1 = intent.getIntExtra("totalsize", 0);
					mHandler.sendMessage(msg);

				} else if (intent
						.getAction()
						.equals("com.gardevik.im.TalkActivity.DownloadBroadCasta.Progress")) {
					msg.what = 1;
					msg.arg1 = intent.getIntExtra("size", 0);
					mHandler.sendMessage(msg);

				} else if (intent
						.getAction()
						.equals("com.gardevik.im.TalkActivity.DownloadBroadCasta.Done")) {
					// Done: an upload (6001) rebuilds the message from the extras, tagged by file
					// type, with the package id falling back to the view guid; a download (6000)
					// carries only the package id.
					TalkHistory orderMessage = new TalkHistory();
					orderMessage.setFilePath(intent.getStringExtra("filepath"));
					orderMessage.setPlatid(mPlatId);
					msg.arg1 = intent.getIntExtra("type", 0);
					KLog.e(msg.arg1);
					if (msg.arg1 == 6001) {
						if ("jpg".equals(intent.getStringExtra("filetype"))
								|| "jpeg".equals(intent
										.getStringExtra("filetype"))
								|| "png"
										.equals(intent.getStringExtra("filetype"))
								|| "bmp"
										.equals(intent.getStringExtra("filetype"))
								|| "gif".equals(intent
										.getStringExtra("filetype"))) {
							orderMessage.setContent("[ekimg]"
									+ intent.getStringExtra("OrigName")
									+ "[/ekimg]");
							KLog.e("图片下载完成");
						} else if ("amr"
								.equals(intent.getStringExtra("filetype"))) {
							orderMessage.setContent("[eksound]"
									+ intent.getStringExtra("OrigName")
									+ "[/eksound]");

						} else {
							KLog.e("文件");
							orderMessage.setContent("[ekfile]"
									+ intent.getStringExtra("OrigName")
									+ "[/ekfile]");

						}
						orderMessage.setFileId(Integer.parseInt(intent
								.getStringExtra("FileID")));
						orderMessage.setEditGuid(intent.getStringExtra("EditGuid"));
						orderMessage.setViewGuid(intent.getStringExtra("ViewGuid"));
						orderMessage.setFileSize(Integer.parseInt(intent
								.getStringExtra("FileSize")));
						orderMessage.setName(intent.getStringExtra("OrigName"));
						if (!StringUtil.isEmpty(intent.getStringExtra("packageID"))) {
							orderMessage.setPackid(intent.getStringExtra("packageID"));
						} else {
							orderMessage.setPackid(intent.getStringExtra("ViewGuid"));
						}
					} else if (msg.arg1 == 6000) {
						orderMessage.setPackid(intent.getStringExtra("packageID"));
					}

					msg.what = 2;
					msg.obj = orderMessage;
					mHandler.sendMessage(msg);

					// Opens the file only for a user-started download, not from the browser, a
					// resend or one's own upload; openFile also needs itemClick.
					if (!isFromBrowser && !isResetSend && !isSendMess) {
						KLog.e("图片自动下载，完成不自动打开");
						openFile(new File(intent.getStringExtra("filepath")));
					}

					isSendMess = false;
				} else if (intent
						.getAction()
						.equals("com.gardevik.im.TalkActivity.DownloadBroadCasta.failure")) {
					// Failure text per type: upload failures are toasted and replaced by an empty
					// text when the service reports it was no longer running; a failed picture
					// download gets the marker text that makes mHandler retry it.
					msg.what = 3;
					KLog.e(intent.getIntExtra("type", 0) + "***"
							+ intent.getStringExtra("filetype"));
					if (intent.getIntExtra("type", 0) == 6001) {
						if ("jpg".equals(intent.getStringExtra("filetype"))
								|| "jpeg"
										.equals(intent.getStringExtra("filetype"))
								|| "png".equals(intent.getStringExtra("filetype"))
								|| "bmp".equals(intent.getStringExtra("filetype"))
								|| "gif".equals(intent.getStringExtra("filetype"))) {
							msg.obj = getString(R.string.upload_failure);
							Toast.makeText(getApplicationContext(),
									getString(R.string.upload_failure),
									Toast.LENGTH_LONG).show();
						} else if ("amr".equals(intent.getStringExtra("filetype"))) {
							msg.obj = getString(R.string.uploadamr_failure);
							Toast.makeText(getApplicationContext(),
									getString(R.string.uploadamr_failure),
									Toast.LENGTH_LONG).show();
						} else {
							msg.obj = getString(R.string.uploadfile_failure);
							Toast.makeText(getApplicationContext(),
									getString(R.string.uploadfile_failure),
									Toast.LENGTH_LONG).show();
						}
						if (!intent.getBooleanExtra("isRun", false))
							msg.obj = "";
					} else if (intent.getIntExtra("type", 0) == 6000) {
						if ("jpg".equals(intent.getStringExtra("filetype"))
								|| "jpeg"
										.equals(intent.getStringExtra("filetype"))
								|| "png".equals(intent.getStringExtra("filetype"))
								|| "bmp".equals(intent.getStringExtra("filetype"))
								|| "gif".equals(intent.getStringExtra("filetype"))) {
							msg.obj = "图片接收失败！";
						} else if ("amr".equals(intent.getStringExtra("filetype"))) {
							msg.obj = getString(R.string.downloadamr_failure);
							Toast.makeText(getApplicationContext(),
									getString(R.string.downloadamr_failure),
									Toast.LENGTH_LONG).show();
						} else {
							msg.obj = getString(R.string.downloadfile_failure);
							Toast.makeText(getApplicationContext(),
									getString(R.string.downloadfile_failure),
									Toast.LENGTH_LONG).show();
						}
					}

					mHandler.sendMessage(msg);
				}
			}
		}
	}

	private void openFile(File file) {
		// Opens only right after a row tap (itemClick) and never for .amr paths; the flag is
		// consumed. An open failure shows not-supported and lets broadcasts through again.
		KLog.e(file.getAbsolutePath());
		if (itemClick == false
				|| file.getAbsolutePath().contains(".amr"))
			return;
		itemClick = false;
		if(file.exists()){
			try {
				FileUtil.openFileProvider7(this, file, FileUtil.getFileName(file.getAbsolutePath()));
			} catch (Exception e) {
				DialogUtil.showToast(this, getString(R.string.noSupportFile));
				isRun = true;
				e.printStackTrace();
			}
		}
	}

	/* cancel Item upload */
	public void cancelItemUpload(int position) {
		// Cancels an upload: the empty failure text makes mHandler reset the row and show the
		// resend icon.
		Message msg = new Message();
		msg.what = 3;
		msg.arg2 = position;
		msg.obj = "";
		mHandler.sendMessage(msg);
	}
}
