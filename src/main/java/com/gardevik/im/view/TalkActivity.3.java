package com.gardevik.im.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.zenbetro.filepicker.util.EventBusUtil;
import com.zenbetro.filepicker.util.FileUtil;
import com.gardevik.im.R;
import com.gardevik.im.adapter.talkAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Employee;
import com.gardevik.im.bean.GroupBean;
import com.gardevik.im.service.BroadcaseService;
import com.gardevik.im.service.DiscussService;
import com.gardevik.im.service.DownloadService;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.GroupService;
import com.gardevik.im.service.OnClickListeners;
import com.gardevik.im.service.SystemMessageService;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.target26.PermissionUtils;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.LogUtils;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.RecorderUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.widget.BackgroundView;
import com.hjq.permissions.XXPermissions;
import com.socks.library.KLog;
import java.io.File;
import java.util.ArrayList;

public class TalkActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, ThreadCallback {

    public ListView mTalk_listView;
    private TextView mTalk_recorder_remind;
    private Button mTtalk_bottom_recorder;
    private LinearLayout mTalk_face_layout;
    private LinearLayout talksmiles;
    private LinearLayout talkcamera;
    private LinearLayout talkphoto;
    private LinearLayout talkfile;
    public talkAdapter mBaseAdapter;
    private ImageView mTalk_bottom_cameraImageView;
    private ImageView mTalk_bottom_pttImageView;
    private ImageView talk_bottom_face;
    private EditText mTalk_bottom_editText;
    private ImageView mTalk_recorderImageView;
    public ImageView[] mTalk_list_imageviews, mTalk_list_voiceanims;
    public ProgressBar[] mProgressBars;
    public int[] mProgressBarMaxs;
    private Button mTalk_bottom_send;
    private Boolean bface = true;

    public int firstVisible = 0;

    private LinearLayout mTalk_recorderImageView_layout;

    private GroupService mGroupService;

    private DiscussService mDiscussService;

    private GroupBean mGroupBean;
    private String talkTitle = "";
    private String titleright = "";
    private EditText mEdittext_layout;
    public Employee mEmployee;
    private long mLastTime = 0;
    public boolean itemClick = false, isSelect = false, isFromBrowser = false,
            isResetSend = false;

    private boolean isDOWN;

    private ProgressBroadCasta mProgressBroadCasta;

    private String mFilePath;
    private LinearLayout popup_layout;

    public int mEmployee_id, mPlatId, mGrouptype;

    public String mEmployee_name;
    public Activity context;
    private boolean isReturn, isRun;

    public CountDownTimer audioCountDown;

    public Activity mContent;

    public boolean isNewAnnouncement;

    private BroadcaseService mBroadcaseService;

    public int longClickSelectPosition;

    public TalkService mTalkService;

    private EmployeeService mEmployeeService;

    private SystemMessageService mSystemMessageService;

    private LinearLayout backLayout;
    private boolean isGetUserContact;

    private String mName;

    private int mSex, mConversation_id;

    private LinearLayout timerTipContainer;
    private TextView timerTip;

    private int minTime, maxTime;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtil.register(this);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.login_buttoncolor));
        }

        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs close, including when the
        // home key is pressed, which is what homePressReceiver listens for.
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        this.registerReceiver(homePressReceiver, homeFilter);
        isNewAnnouncement = false;
        // These four arrays are indexed by adapter row position and sized 200, so only rows 0 to
        // 199 can hold a progress bar, icon or voice animation; a click on a later row would throw
        // ArrayIndexOutOfBoundsException in the download listener.
        mTalk_list_imageviews = new ImageView[200];
        mTalk_list_voiceanims = new ImageView[200];
        mProgressBars = new ProgressBar[200];
        mProgressBarMaxs = new int[200];
        isReturn = true;
        minTime = 1;
        maxTime = 60;
        isRun = true;
        isGetUserContact = false;
        Constants.currentPage = "TalkActivity";
		/* 放入到单例列表 */
        ActivityManagerUtil.putObject("TalkActivity", this);

        // Each service is reused from the shared ActivityManagerUtil registry and only created and
        // stored when absent, so all screens work on one instance.
        mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
        if (mEmployeeService == null) {
            mEmployeeService = new EmployeeService();
            ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
        }
        // The custom title feature has to be requested before setContentView, or the custom title
        // layout cannot be applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.talk);
        backLayout = (LinearLayout) findViewById(R.id.popback);
        BackgroundView bg = new BackgroundView(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        bg.setWidth(dm.widthPixels - 12);
        // Height and start offset are picked by an exact match on the screen height in pixels. The
        // width-320 case is only checked when no height matches, and every other screen gets the
        // last pair.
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
        if (intent2.getSerializableExtra("employee") != null) {
            mEmployee = ((Employee) intent2.getSerializableExtra("employee"));
        }
        if (intent2.getSerializableExtra("groupBean") != null) {
            mGroupBean = ((GroupBean) intent2.getSerializableExtra("groupBean"));
        }

        mEmployee_name = intent2.getStringExtra("name");
        // A platid or employee_id of -1 means the extra was missing. mTalkService is rebound to
        // this conversation before any other service call uses it.
        mPlatId = intent2.getIntExtra("platid", -1);
        mEmployee_id = intent2.getIntExtra("employee_id", -1);
        mName = intent2.getStringExtra("name");
        mSex = intent2.getIntExtra("sex", 0);
        mGrouptype = intent2.getIntExtra("grouptype", 0);
        mConversation_id = intent2.getIntExtra("conversation_id", 0);
        mTalkService.updata(mPlatId, mEmployee_id, mGrouptype);
        // The input bar is hidden when a one-to-one chat targets the logged-in user on the same
        // platform. Integer.parseInt throws if Constants.currentUserid is not numeric.
        if (mGrouptype == 0 && mPlatId == Constants.currentPlatid
                && mEmployee_id == Integer.parseInt(Constants.currentUserid)) {
            LinearLayout talk_bottom_layout = (LinearLayout) findViewById(R.id.talk_bottom_layout);
            talk_bottom_layout.setVisibility(View.GONE);
        }

        // The file entry is only usable in one-to-one chats. For groups it stays INVISIBLE, not
        // GONE, so the other bottom entries keep their places; its click listener is attached only
        // when mGrouptype is 0.
        if (mGrouptype != 0) {
            LinearLayout talk_file = (LinearLayout) findViewById(R.id.talk_file);
            talk_file.setVisibility(View.INVISIBLE);
        }

        mTalk_bottom_cameraImageView = (ImageView) findViewById(R.id.talk_bottom_cameraImageView);
        mTalk_bottom_cameraImageView.setOnClickListener(this);

        popup_layout = (LinearLayout) findViewById(R.id.poplayout);

        mTalk_bottom_editText = (EditText) findViewById(R.id.talk_bottom_editText);
        mTalk_bottom_editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String text = mTalk_bottom_editText.getText().toString().trim();
                // Enter with non-empty text does nothing here, and the method returns false so the
                // key still reaches the EditText.
                if (keyCode == KeyEvent.KEYCODE_ENTER && !"".equals(text)) {

                }
                return false;
            }
        });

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

        mTalk_bottom_editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button replaces the camera icon only while the trimmed text is
                // non-empty; whitespace alone keeps the camera icon.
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
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // Sending is allowed in one-to-one chats, or in a group whose GroupBean is
                    // present with memberType above -1. It also needs a non-null mEmployee whose
                    // isLmitCall is true; otherwise the authority dialog is shown.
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
                        // A grouptype of -3 gets one refusal text; every other non-zero type gets
                        // the other.
                        DialogUtil.showDialog(TalkActivity.this,
                                mGrouptype == -3 ? getString(R.string.talk_dialog_text1) : getString(R.string.talk_dialog_text4),
                                getString(R.string.login_dialogbutton));
                    }
                }

                // Returning false leaves the IME action unconsumed, so the default handling of the
                // send key still runs after the message is sent.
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
        mTtalk_bottom_recorder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                String[] audio = {Manifest.permission.RECORD_AUDIO};
                // isDOWN makes a second ACTION_DOWN a no-op while a recording runs, and ACTION_UP
                // only stops a recording when isDOWN is set, so an UP without a started recording
                // does nothing.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !isDOWN) {
                    audioMove = false;
                    // Without RECORD_AUDIO this gesture only asks for the permission and records
                    // nothing; the user has to press again once it is granted. mContent is
                    // assigned at the end of onCreate, before any touch can arrive.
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
                                // The cast binds to millisUntilFinished before the division, which
                                // is harmless here because the value never exceeds 61000; for
                                // example 9500 ms gives num 9, and the tip is only written while
                                // num is between 1 and 10.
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
                                stopRecord(v, event);
                            }
                        };
                        RecorderUtil.startRecorder();
                        audioCountDown.start();
                        started = true;
                        cancelled = false;
                        mTalk_recorderImageView_layout.setVisibility(View.VISIBLE);
                        mTalk_recorder_remind.setText(getString(R.string.talk_toast3));
                        beginTimer();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP && isDOWN) {
                    stopRecord(v, event);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    KLog.e("手指移动");

                    touched = true;

                    // audioMove latches to true once the finger leaves the record area and is only
                    // reset on the next ACTION_DOWN, while cancelAudioRecord gets the current
                    // in-or-out state on every move.
                    if (isCancelled(v, event)) {
                        audioMove = true;
                    }
                    // isCancelled is evaluated a second time here, so the cancel hint follows the
                    // finger back into the area even though audioMove stays true.
                    cancelAudioRecord(isCancelled(v, event));

                }
                return false;
            }
        });

        mTalk_listView = (ListView) findViewById(R.id.talk_listView);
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
                // The last row is in view when the first visible index plus the visible count
                // equals the total; for example 10 + 5 == 15.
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
                // The stored index is the baseline for the next onScroll: a smaller first index
                // means the list moved down, a larger one means it moved up.
                firstVisible = firstVisibleItem;
            }
        });
        // talklistview touch
        mTalk_listView.setOnTouchListener(new View.OnTouchListener() {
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

        if (mGrouptype == 0) {
            // One-to-one titles are cut to four characters plus "...", for example "Alexander"
            // becomes "Alex...". This needs the "name" extra; a null name would throw here.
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

        if (!mTalkService.isNewMessage()) {
            MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil
                    .getObject("MainTabActivity");
            if (mainTabActivity != null) {
                mainTabActivity.hideNewImage();
            }
        }

        mTalk_bottom_editText.setFocusable(false);
        mTalk_bottom_editText.setFocusableInTouchMode(true);
        mEdittext_layout.requestFocus();

        mProgressBroadCasta = new ProgressBroadCasta();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.Start");
        filter.addAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.Progress");
        filter.addAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.Done");
        filter.addAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.failure");
        // The four download actions drive the per-row progress bars.
        registerReceiver(mProgressBroadCasta, filter);
        timerTip = (TextView) findViewById(R.id.timer_tip);
        timerTipContainer = (LinearLayout) findViewById(R.id.timer_tip_container);

        mTalk_recorderImageView = (ImageView) findViewById(R.id.talk_recorderImageView);
        mTalk_recorder_remind = (TextView) findViewById(R.id.talk_recorder_remind);
        mTalk_recorderImageView_layout = (LinearLayout) findViewById(R.id.talk_recorderImageView_layout);
        mBaseAdapter = new talkAdapter(this, R.layout.talk_list_item, this.getViewIds(), new ArrayList(), mGrouptype);
        mBaseAdapter.setDownloadListener(new OnClickListeners() {

            @Override
            public void OnClick(int position, ProgressBar bar, ImageView... iv) {
                // 语音文件、图片文件、普通文件点击
                KLog.e("onclick");
                itemClick = true;
                // "mounted" is the value of Environment.MEDIA_MOUNTED. Without external storage,
                // nothing is downloaded or opened; only a toast is shown.
                if (Environment.getExternalStorageState().equals("mounted")) {
                    mProgressBars[position] = bar;
                    mTalk_list_imageviews[position] = iv[0];
                    mTalk_list_voiceanims[position] = iv[1];
                    // A visible progress bar means a download for this row is already running, so
                    // a second tap is ignored until the bar is hidden again.
                    if (mProgressBars[position] != null && mProgressBars[position].getVisibility() != View.VISIBLE) {
                        // A nonzero fileid with fileState 0 marks an attachment that has not been
                        // downloaded yet; fileState 1 marks one that is on disk.
                        if (mBaseAdapter.mDataList.get(position).get("fileid") != null && Integer.parseInt(mBaseAdapter.mDataList.get(position).get("fileid").toString()) != 0
                                && mBaseAdapter.mDataList.get(position).get("fileState") != null && Integer.parseInt(mBaseAdapter.mDataList.get(position).get("fileState").toString()) == 0) {
                            if (Constants.currentLoginState) {
                                if (RecorderUtil.isPlay()) {
                                    RecorderUtil.stopMusic();
                                }
                                String path = mBaseAdapter.mDataList.get(position).get("filepath").toString();
                                // 语音下载完成，点击播放
                                if ("amr".equals(path.substring(path.lastIndexOf(".") + 1)) && new File(path).length() > 0 && mBaseAdapter.mDataList.get(position).get("content").toString().contains("[eksound]")) {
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
                                        // Messages whose sender name contains the current user's
                                        // name use the "my" animation; all others use the "other"
                                        // animation.
                                        if (mBaseAdapter.mDataList.get(position).get("name") != null && mBaseAdapter.mDataList.get(position).get("name").toString().contains(Constants.currentUsername))
                                            RecorderUtil.playMusic(TalkActivity.this, path, iv, R.anim.talk_voicesms_my, position);
                                        else
                                            RecorderUtil.playMusic(TalkActivity.this, path, iv, R.anim.talk_voicesms_other, position);
                                    }
                                } else if (!mBaseAdapter.mDataList.get(position).get("content").toString().contains("[ekmdir]")) {//若果不是文件夹
                                    mProgressBars[position].setProgress(0);
                                    mProgressBars[position].setVisibility(View.VISIBLE);
                                    mBaseAdapter.mDataList.get(position).put("bar", 0);
                                    mBaseAdapter.mDataList.get(position).put("bar_size", 0);
                                    KLog.e("移动发送消息packid跟viewguid一样");
                                    Intent intent = new Intent(TalkActivity.this,
                                            DownloadService.class);
                                    // When a row has no packid, its viewguid is sent as the
                                    // package ID instead.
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
                                    // In group chats the conversation's platform id is always
                                    // used. In one-to-one chats the user's own messages use the
                                    // current user's platform id, because the file was sent from
                                    // that platform.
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
                                    // This [ekfile] check runs after the image and voice branches
                                    // whatever their result, so a row with that tag is also opened
                                    // as a file.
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
                        // Taps on rows whose bar is already visible show a hint, except for
                        // [ekfile] rows.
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
                KLog.e("OnClick");
                String name = mBaseAdapter.mDataList.get(position).get("name").toString();
                boolean isoneself = Boolean.parseBoolean(mBaseAdapter.mDataList.get(position).get("isoneself").toString());
                if (str != null && !str.trim().equals("") && str.contains("[ekmdir]")) {
                    stopUploadAndDownloadServer();
                    mHandler.sendEmptyMessage(8);
                    String[] strs = str.split(":");
                    // The string is split on ":". The first eight characters of the first part are
                    // dropped to get the packid, and eight leading and nine trailing characters of
                    // the second part are dropped to get the name. The second part must therefore
                    // be at least 17 characters long, or subSequence throws.
                    String packid = strs[0].substring(8);
                    Intent intent = new Intent(TalkActivity.this, FileListTabActivity.class);
                    intent.putExtra("packid", packid);
                    intent.putExtra("platid", String.valueOf(mPlatId));
                    intent.putExtra("name", strs[1].subSequence(8, strs[1].length() - 9));
                    startActivity(intent);
                } else if (str.equals("onDelete")) {
                    // The user's own messages show the current username in the popup; other
                    // messages show the sender name stored on the row.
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

        // Contacts are loaded for one-to-one chats, group info for -3 and the member list for -5,
        // each with this activity as the callback.
        if (mGrouptype == 0) {
            getUserContact();
        } else if (mGrouptype == -3) {
            mGroupService.getGroupInfo(mPlatId, mEmployee_id, this);
        } else if (mGrouptype == -5) {
            mGroupService.getGroupUserList(mPlatId, mEmployee_id, this);
        }

        // 显示聊天信息
        if (mTalkService.getCount(mPlatId, mEmployee_id, mGrouptype) > 0) {
            new TalkAsyncTask(this).execute("");
        } else {
            mTalk_listView.setAdapter(mBaseAdapter);
        }

        if (!Environment.getExternalStorageState().equals("mounted")) {
            DialogUtil.showToast(TalkActivity.this,
                    getString(R.string.talk_toast6));
        }

        mContent = this;

        // sendFile runs last, after the adapter, services and mContent are in place.
        sendFile();

    }

    private boolean audioMove = false;

    private boolean touched = false;

    //控制定时任务是否继续进行
    private boolean started = false;

    //是否取消录音
    private boolean cancelled = false;

}
