/*
 * Shows one person's profile in the IM client and offers actions on it. onCreate takes the
 * platform id, person id and name from the intent and asks EmployeeService for details. The answer
 * comes back through onCallback, which posts it to mHandler so the views are filled on the main
 * thread, with each field shown or masked by the person's permission flags. Services are shared
 * through the ActivityManagerUtil registry, and onDestroy removes this screen from it. The header
 * picture, the title-bar menu (call, SMS, email, copy contacts, history), the signature and the
 * talk button each start another dialog or activity, and a callback with id 1023 logs the user
 * out.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Employee;
import com.gardevik.im.bean.UserImage;
import com.gardevik.im.service.AsyncImageLoader;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.RequestAPI;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.service.UserImageService;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.Base64;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.DownloadAsyncTask;
import com.gardevik.im.util.NetworkUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.ThreadPool;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;
import com.gardevik.im.widget.ContactsTransportObject;
import com.socks.library.KLog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Most clicks arrive in onClick, keyed by view id, while the menu entries and contact rows use the
 * listener fields below; ThreadCallback results are turned into mHandler messages, so no view is
 * touched off the main thread.
 */
public class PersonaldataActivity extends Activity implements OnClickListener,OnItemClickListener,OnTouchListener,ThreadCallback {

    /**
     * Stays null until mHandler handles message 1010 with a non-null object, so most handlers
     * check it before reading the person's fields.
     */
    private Employee mEmployee;
    private TextView mTVSex,mTVCode,mTVMobile,mTVPhone,mTVMail,mTVDep,mTVPosition,mTVPlace;
    private LinearLayout mMobileLayout,mPhoneLayout,mMailLayout;
    private TalkService mTalkService;
    private TextView mPersonaldata_name,mPersonaldata_sign;
    private ImageView mPpersonaldata_head;
    private ProgressBar mPersonaldata_progressBar;
    private EmployeeService mEmployeeService;
    /**
     * Comes from the "employee_id" extra with a default of 0; comparing it with
     * Constants.currentUserid decides whether the profile is the user's own.
     */
    private int mEmployee_id;
    private String mName;
    private Button mPersonaldata_head_talk;
    private AsyncImageLoader mAsyncImageLoader;
    private UserImageService mUserImageService;
    private SharedPreferences mSharedPreferences;
    /**
     * Each employee loaded by message 1010 is appended here, so a second 1010 would add the same
     * person twice; copycontactsListener hands the whole list to ContactsSettingActivity.
     */
    private List<Employee> exportList =new ArrayList<Employee>();
    /**
     * From the "platid" extra, default 0; it picks the platform for the detail request, the
     * header-image server and the conversation lookup.
     */
    public int mPlatId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor only exists from API 21, so older devices keep the default bar colour.
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(getResources().getColor(R.color.login_buttoncolor));
        }
        // The custom title feature has to be requested before setContentView, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.basedata);
        KLog.e("人员xi");
        // Both entries are undone in onDestroy, which also picks the next currentPage.
        Constants.currentPage = "PersonaldataActivity";
        ActivityManagerUtil.putObject("PersonaldataActivity", this);

        // Each service is taken from the registry when another screen already made it, and
        // otherwise created and registered, so all screens share one instance.
        mEmployeeService = (EmployeeService)ActivityManagerUtil.getObject("EmployeeService");
        if(mEmployeeService == null){
            mEmployeeService = new EmployeeService();
            ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
        }
        mTalkService = (TalkService)ActivityManagerUtil.getObject("TalkService");
        if(mTalkService == null){
            mTalkService = new TalkService(this);
            ActivityManagerUtil.putObject("TalkService", mTalkService);
        }
        mUserImageService = (UserImageService)ActivityManagerUtil.getObject("UserImageService");
        if(mUserImageService == null){
            mUserImageService = new UserImageService(this);
            ActivityManagerUtil.putObject("UserImageService", mUserImageService);
        }
        mAsyncImageLoader = new AsyncImageLoader();
        Intent intent= getIntent();
        mPlatId = intent.getIntExtra("platid",0);
        mEmployee_id = intent.getIntExtra("employee_id", 0);
        mName = intent.getStringExtra("name");
        // The name argument is passed along, but the view set-up does not read it.
        initPersonaldata(mEmployee_id,mName);
    }
    /**
     * Binds the views, wires the listeners, shows a wait dialog and starts the detail request; the
     * result comes back later through onCallback with id 1010, and mHandler dismisses the dialog.
     */
    public void initPersonaldata(int employee_id,String name){
        UpdateUI updateUI = new UpdateUI();
        updateUI.setTalkTitleBar(this, getString(R.string.basedata_head_text), -1, this, null);

        mTVSex = (TextView)findViewById(R.id.basedata_sex);
        mTVCode = (TextView)findViewById(R.id.basedata_code);
        mTVMobile = (TextView)findViewById(R.id.basedata_mobile);
        mTVPhone = (TextView)findViewById(R.id.basedata_phone);
        mTVMail = (TextView)findViewById(R.id.basedata_mail);
        mTVDep = (TextView)findViewById(R.id.basedata_dep);
        mTVPosition = (TextView)findViewById(R.id.basedata_position);
        mTVPlace = (TextView)findViewById(R.id.basedata_place);
        mMobileLayout =(LinearLayout) findViewById(R.id.database_mobile_layout);
        // The mobile and work-phone rows share phoneListener, so either row opens the same choice
        // of numbers.
        mMobileLayout.setOnClickListener(phoneListener);
        mPhoneLayout = (LinearLayout)findViewById(R.id.basedata_phone_layout);
        mPhoneLayout.setOnClickListener(phoneListener);
        mMailLayout = (LinearLayout)findViewById(R.id.basedata_mail_layout);
        mMailLayout.setOnClickListener(emailListener);

        mPersonaldata_name = (TextView)findViewById(R.id.personaldata_head_name);
        mPersonaldata_name.setOnTouchListener(this);
        mPersonaldata_progressBar =(ProgressBar)findViewById(R.id.personaldata_progressBar);
        mPpersonaldata_head = (ImageView)findViewById(R.id.personaldata_head);
        // A tap does nothing until details have loaded. Otherwise it opens a picture already saved
        // on the device, or downloads it from the server into the preferences file that
        // getUserImage also writes.
        mPpersonaldata_head.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dismissPopupWindow();
                if (mEmployee == null) {
                    return;
                }
                String adress = getState("server_adress");/* 服务器地址*/
                String port = getState("server_port");/* 端口号 */
                String userId = mEmployee.getUserid();
                // Strips commas from the user id, so "1,024" becomes "1024" in the URL and in the
                // preference names.
                if (userId.contains(",")) {
                    userId = userId.replace(",", "");
                }
                StringBuffer actionNetUrl = new StringBuffer();
                SharedPreferences sharedPreferences = getSharedPreferences("im", Context.MODE_PRIVATE);
                // A base URL stored under "trustplat" plus the platform id is used only for people
                // on another platform. With mPlatId 3, currentPlatid 1 and a stored URL, the
                // request goes there with nPlatID=3; every other case uses the local server and
                // nPlatID=0.
                String internetUrl = sharedPreferences.getString("trustplat" + mPlatId, null);
                if (internetUrl != null && mPlatId != Constants.currentPlatid) {
                    actionNetUrl = actionNetUrl
                            .append(internetUrl
                                    + "/WebService/IM/BaseData/MobileT6BaseDataService.aspx?os=GetUserBaseInfo&nPlatID="
                                    + mPlatId + "&nUserID=" + userId +"&szMd5=");
                }else{
                    // Address and port come from getState, which gives "0" for a missing key.
                    actionNetUrl.append("http://" + adress + ":"+ port+"/WebService/IM/BaseData/MobileT6BaseDataService.aspx?os=GetUserBaseInfo&nPlatID="+ 0 + "&nUserID=" + userId +"&szMd5=");
                }
                // The preference file and key are both named from the user id plus "user_image",
                // matching what getUserImage saves after a download.
                SharedPreferences sp = getSharedPreferences(userId + "user_image", 0);
                String user_image = sp.getString(userId + "user_image", "");
                File image_file = new File(user_image);
                if (image_file.exists()) {
                    // 如果本地文件已存在则跳转
                    Intent intent = new Intent(PersonaldataActivity.this, PhotoActivity.class);
                    intent.putExtra("filePath", user_image);
                    intent.putExtra("type", "lookOrEdit_img");
                    startActivity(intent);
                } else {
                    // 访问网络
                    new DownloadAsyncTask(PersonaldataActivity.this, userId)
                            .execute(new String[] { actionNetUrl.toString()});
                }
            }
        });
        // Hidden until the loaded profile turns out to belong to someone else.
        mPersonaldata_head_talk = (Button)findViewById(R.id.personaldata_head_talk);
        mPersonaldata_head_talk.setOnClickListener(this);
        mPersonaldata_head_talk.setVisibility(View.GONE);
        mPersonaldata_sign = (TextView)findViewById(R.id.personaldata_sign);
        // The signature view has both a touch and a click listener; onTouch returns false so the
        // click still fires.
        mPersonaldata_sign.setOnTouchListener(this);
        mPersonaldata_sign.setOnClickListener(this);
        // Id 1040 goes to the progress dialog along with this activity as callback.
        ProgressUtil.showProgressDialog(PersonaldataActivity.this, getString(R.string.group_dialog_wait), this, 1040);
        mEmployeeService.getUserDetailInfo(mPlatId, employee_id, PersonaldataActivity.this);
    }

    /**
     * Built as a field on the main thread, so it runs there and receives only what onCallback
     * posts. Every message first dismisses the wait dialog.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProgressUtil.dismissProgressDialog();
            switch (msg.what) {
                case 1010:
                    ProgressUtil.dismissProgressDialog();
                    // onDestroy nulls these fields, so a reply that arrives after the screen is
                    // gone is dropped here.
                    if (mTalkService == null || mPpersonaldata_head == null) {
                        break;
                    }
                    if (msg.obj != null) {
                        mEmployee = (Employee)msg.obj;
                        // The sex value "男" selects the male head drawable; any other value, null
                        // included, selects the female one.
                        mPpersonaldata_head.setBackgroundResource("男".equals(mEmployee.getSex()) ? R.drawable.head_man_big : R.drawable.head_woman_big);
                        mPersonaldata_name.setText(mEmployee.getUsername());
                        mPersonaldata_sign.setText(mEmployee.getUsersignature());
                        // Own profile when both the id and the platform match the logged-in user:
                        // the signature gets an editable background and a click opens
                        // SignEditActivity. parseInt throws if currentUserid is not numeric.
                        if (mEmployee_id == Integer.parseInt(Constants.currentUserid) && mEmployee.getPlatid() == Constants.currentPlatid) {
                            mPersonaldata_sign.setVisibility(View.VISIBLE);
                            mPersonaldata_sign.setBackgroundResource(R.drawable.personaldata_signature_bg);
                        } else {
                            // For someone else the talk button appears, and an empty or null
                            // signature hides its row.
                            mPersonaldata_head_talk.setVisibility(View.VISIBLE);
                            if (mEmployee.getUsersignature() == null || "".equals(mEmployee.getUsersignature())) {
                                mPersonaldata_sign.setVisibility(View.GONE);
                            }
                        }
                        mTVSex.setText(mEmployee.getSex());
                        mTVCode.setText(mEmployee.getUsercode());
                        // isLimitedVUI gates every field but sex and code, and the mobile number
                        // also needs isLimitedVPN. With VUI true and VPN false, the work phone
                        // shows and the mobile shows the authority_hide text.
                        if (!mEmployee.isLimitedVUI()) {// 权限
                            mTVMobile.setText(getString(R.string.authority_hide));
                        } else {
                            mTVMobile.setText(mEmployee.isLimitedVPN() ? mEmployee.getMobilePhone() : getString(R.string.authority_hide));
                        }
                        mTVPhone.setText(mEmployee.isLimitedVUI() ? mEmployee.getWorkphone() : getString(R.string.authority_hide));
                        mTVMail.setText(mEmployee.isLimitedVUI() ? mEmployee.getWorkemail() : getString(R.string.authority_hide));
                        mTVDep.setText(mEmployee.isLimitedVUI() ? mEmployee.getDepartmentname() : getString(R.string.authority_hide));
                        mTVPosition.setText(mEmployee.isLimitedVUI() ? mEmployee.getPost() : getString(R.string.authority_hide));
                        mTVPlace.setText(mEmployee.isLimitedVUI() ? mEmployee.getWorkaddress() : getString(R.string.authority_hide));
                        // Saves the unmasked phone, mobile and email, whatever the flags hid on
                        // screen.
                        mTalkService.updataUserContact(mPlatId,
                                mEmployee.getMobilePhone(),
                                mEmployee.getWorkphone(),
                                mEmployee.getWorkemail(),
                                mEmployee.getUserid());
                        exportList.add(mEmployee);
                    } else {
                        // A null object means the lookup failed, so only a toast appears and
                        // mEmployee keeps its old value.
                        DialogUtil.showToast(PersonaldataActivity.this, getString(R.string.getinfo_failuretoast));
                    }
                    break;
                // Picture result: the UserImage is marked updated and its spinner hidden, and only
                // a result with a path and no network error is saved and drawn into its image
                // view.
                case 131:
                    if(msg.obj != null && msg.obj instanceof UserImage){
                        UserImage userImage = (UserImage)msg.obj;
                        userImage.setShowProgress(false);
                        userImage.setUpdate(true);
                        userImage.getProgressBar().setVisibility(View.GONE);
                        if(userImage.getImagePath()!= null && !userImage.isNET_ERROR()){
                            mUserImageService.save(userImage);
                            mAsyncImageLoader.loadDrawable(PersonaldataActivity.this, userImage.getImagePath(), userImage.getImageView(), true);
                        }
                    }
                    break;
                // Comes from callback 1023. Util.getReason pulls a reason from the status string
                // and parseInt turns it into the flag for the forced-quit dialog; a non-numeric
                // reason throws.
                case 4://返回状态码
                    String status = (String) msg.obj;
                    int flag  = Integer.parseInt(Util.getReason(status));
                    DialogUtil.showForceQuitDialog(PersonaldataActivity.this,flag);//显示导引登录框
                    break;
            }
        };
    };
    /**
     * Does nothing unless external storage is mounted and both views are given. A saved picture is
     * drawn at once; if none exists and the record is not yet updated, the spinner is shown. The
     * isUpdate and isShowProgress flags let only one server request start per record.
     */
    private void setUserImage(int userid,ProgressBar progressBar,ImageView imageView){
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            if(progressBar!=null && imageView!= null){
                UserImage userImage = mUserImageService.find(mPlatId, userid);
                if(userImage==null){
                    // With no stored record a blank one is made with null path and md5, so the
                    // request below always runs for it.
                    userImage = new UserImage(mPlatId,userid,null,null);
                }
                userImage.setProgressBar(progressBar);
                userImage.setImageView(imageView);
                if(userImage.getImagePath()!=null && new File(userImage.getImagePath()).exists()){
                    mAsyncImageLoader.loadDrawable(this, userImage.getImagePath(), userImage.getImageView(), true);
                    userImage.getProgressBar().setVisibility(View.GONE);
                }else if((userImage.getImagePath()==null || !new File(userImage.getImagePath()).exists()) && !userImage.isUpdate()){
                    userImage.getProgressBar().setVisibility(View.VISIBLE);
                }
                if(!userImage.isUpdate() && ! userImage.isShowProgress()){
                    userImage.setShowProgress(true);
                    String adress = getState("server_adress");/* 服务器地址*/
                    String port = getState("server_port");/* 端口号 */
                    String md5 ="";
                    // The stored md5 is sent only when its picture file still exists; otherwise
                    // szMd5 stays empty.
                    if(userImage.getMd5()!=null && userImage.getImagePath()!= null && new File(userImage.getImagePath()).exists()){
                        md5 = userImage.getMd5();
                    }
                    String url = "http://" + adress + ":"+ port+"/WebService/IM/BaseData/MobileT6BaseDataService.aspx?os=GetUserBaseInfo&nPlatID="+ 0 + "&nUserID=" + userImage.getUserId() +"&szMd5="+md5;
                    // The request runs on the shared thread pool with this activity as its
                    // callback.
                    ThreadPool.getThreadPool().execute(new RequestAPI("getSimpleUserImage" ,PersonaldataActivity.this, url, userImage, this));
                }
            }
        }
    }
    /**
     * Loads the "im" preferences on first use and keeps them; missing keys give "0".
     */
    private String getState(String key) {
        if (mSharedPreferences == null) {
            mSharedPreferences = getSharedPreferences("im",MODE_PRIVATE);
        }
        return mSharedPreferences.getString(key, "0");
    }
    /**
     * Builds rows of "key", "value" and "img" maps. Type 1 gives code, sex, department and post;
     * type 2 gives work phone, mobile, email and address, masked by the flags; any other type
     * gives an empty list. The icon falls back to staff_status_default when the value is empty or
     * hidden, so a work phone of "" gets the default icon even with VUI granted.
     */
    private List<Map<String, Object>> getBasedata(int nType,Employee employee){
        List<Map<String,Object>> datalist = new ArrayList<Map<String,Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        switch (nType) {
            case 1:
                map = new HashMap<String, Object>();
                map.put("key", getString(R.string.basedata_text2));
                map.put("value", employee.getUsercode());
                map.put("img", R.drawable.staff_status_default);
                datalist.add(map);
                map = new HashMap<String, Object>();
                map.put("key", getString(R.string.basedata_text4));
                map.put("value",employee.getSex());
                map.put("img", R.drawable.staff_status_default);
                datalist.add(map);
                map = new HashMap<String, Object>();
                map.put("key", getString(R.string.basedata_text12));
                map.put("value",employee.getDepartmentname());
                map.put("img", R.drawable.staff_status_default);
                datalist.add(map);
                map = new HashMap<String, Object>();
                map.put("key", getString(R.string.basedata_text13));
                map.put("value", employee.getPost());
                map.put("img", R.drawable.staff_status_default);
                datalist.add(map);
                break;
            // Unlike case 1, the first row here reuses the map made before the switch.
            case 2:
                map.put("key",getString(R.string.basedata_text5));
                map.put("value",employee.isLimitedVUI()?employee.getWorkphone():getString(R.string.authority_hide));
                map.put("img","".equals(employee.getWorkphone())?R.drawable.staff_status_default:(employee.isLimitedVUI()?R.drawable.personaldata_listitem_phone:R.drawable.staff_status_default));
                datalist.add(map);
                map = new HashMap<String, Object>();
                map.put("key",getString(R.string.basedata_text6));
                map.put("value",employee.isLimitedVPN()?employee.getMobilePhone():getString(R.string.authority_hide));
                map.put("img","".equals(employee.getMobilePhone())?R.drawable.staff_status_default:(employee.isLimitedVPN()?R.drawable.personaldata_listitem_phone:R.drawable.staff_status_default));
                datalist.add(map);
                map = new HashMap<String, Object>();
                map.put("key",getString(R.string.basedata_text10));
                map.put("value", employee.isLimitedVUI() ? employee.getWorkemail() : getString(R.string.authority_hide));
                map.put("img","".equals(employee.getWorkemail())?R.drawable.staff_status_default:(employee.isLimitedVUI()?R.drawable.personaldata_listitem_mail:R.drawable.staff_status_default));
                datalist.add(map);
                map = new HashMap<String, Object>();
                map.put("key", getString(R.string.basedata_text15));
                map.put("value", employee.isLimitedVUI() ? employee.getWorkaddress() : getString(R.string.authority_hide));
                map.put("img", R.drawable.staff_status_default);
                datalist.add(map);
                break;
        }
        return datalist;
    }
    /**
     * Lists the view ids in the same order as the "key", "value" and "img" entries of
     * getBasedata's maps, so the two lists must stay in step.
     */
    private List<Integer> getBasedataViewIds(){
        List<Integer> viewlist = new ArrayList<Integer>();
        viewlist.add(R.id.basedata_list_key);
        viewlist.add(R.id.basedata_list_value);
        viewlist.add(R.id.basedata_list_img);
        return viewlist;
    }

    /**
     * Only rows with id basedata_list_layout react, and only on other people's profiles. The
     * mobile row needs VPN or VUI, other rows need VUI. Without isLmitCall, the address row and
     * empty values do nothing and everything else shows the authority alert. With it, work phone
     * offers a call, mobile a call or SMS, and email a mail dialog.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        DialogUtil.dismissPopupWindow();
        switch (view.getId()) {
            case R.id.basedata_list_layout:
                if (mEmployee_id != Integer.parseInt(Constants.currentUserid)) {
                    String key = ((TextView) view.findViewById(R.id.basedata_list_key)).getText().toString();
                    CharSequence value = ((TextView) view.findViewById(R.id.basedata_list_value)).getText();
                    // For example the mobile row with VPN true and VUI false passes, while the
                    // work-phone row with VUI false is skipped without a message.
                    if (mEmployee != null && ((getString(R.string.basedata_text6).equals(key) && mEmployee.isLimitedVPN()) || mEmployee.isLimitedVUI())) {// 权限
                        if (mEmployee == null || !mEmployee.isLmitCall()) {// 权限
                            if (getString(R.string.basedata_text15).equals(key) || value == null || "".equals(value)) {// 地址没权限时提示
                                break;
                            }
                            DialogUtil.showDialog(this, getString(R.string.authority_alert), getString(R.string.login_dialogbutton));
                            break;
                        } else {
                            if (getString(R.string.basedata_text5).equals(key) && value != null && !"".equals(value) && mEmployee.isLimitedVUI()) {// 权限
                                DialogUtil.showDialog(this, R.layout.callphone_dialog,value.toString(), getString(R.string.personaldata_phone), null);
                            }else if (getString(R.string.basedata_text6).equals(key)&& value != null && !"".equals(value) && mEmployee.isLimitedVPN()) {// 权限
                                DialogUtil.showDialog(this, R.layout.callphone_dialog,value.toString(), getString(R.string.personaldata_phone), getString(R.string.personaldata_sms));
                            }else if (getString(R.string.basedata_text10).equals(key)&& value != null && !"".equals(value) && mEmployee.isLimitedVUI()) {// 权限
                                DialogUtil.showDialog(this, R.layout.callphone_dialog,value.toString(), getString(R.string.personaldata_email), null);
                            }
                        }
                    }
                }
                break;
        }
     }
    /**
     *
     * 获取用户图片
     * @param address
     * @param port
     * @param userId
     * @return String
     */
    public String getUserImage(String address,String port,String userId){
        // Blocks on a GET, so it has to run off the main thread. Each <pic> element's text is
        // split on "CDATA" and its square brackets removed: "<![CDATA[abcd]]>" becomes "abcd>",
        // and the decode call is given imageBase.length()-1, one short of the full string,
        // matching that one trailing '>'. The decoded bytes are saved as a file, and its path is
        // stored where the header click looks for it. Returns the last path, or null on a non-200
        // reply or any exception, such as a <pic> with no CDATA.
        AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
        String user_image = null;
        String actionNetUrl = "http://" + address + ":"+ port+"/WebService/IM/BaseData/MobileT6BaseDataService.aspx?os=GetUserBaseInfo&nPlatID="+ 0 + "&nUserID=" + userId +"&szMd5=";
        try {
            URL url = new URL(actionNetUrl);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setRequestMethod("GET");
            urlConn.setRequestProperty("Connection", "Keep-Alive");
            urlConn.setRequestProperty("Cache-Control", "no-cache");
            urlConn.setDoInput(true);
            urlConn.connect();
            urlConn.setConnectTimeout(10000);
            int responseCode = urlConn.getResponseCode();
            if(responseCode==200){
                String userInfo = NetworkUtil.convertStreamToString(urlConn.getInputStream());
                Pattern pattern2 = Pattern.compile("<pic>(.*?)</pic>");
                Matcher matcher2 = pattern2.matcher(userInfo);
                while(matcher2.find()){
                    String data1 = matcher2.group(1).trim();
                    String imageBase = data1.split("CDATA")[1].replace("[", "").replace("]", "");
                    if(imageBase== null){
                        return null;
                    }
                    user_image = asyncImageLoader.downloadUserImage(Base64.decode(imageBase, 0,imageBase.length()-1), userId);
                    SharedPreferences sp = getSharedPreferences(userId + "user_image", 0);
                    // commit writes the path synchronously, so the next header tap can find the
                    // file.
                    sp.edit().putString(userId + "user_image", user_image).commit();
                }
                return user_image;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Any touch on the name or signature closes an open popup; returning false lets the touch go
     * on to click handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        DialogUtil.dismissPopupWindow();
        return false;
    }

    /**
     * Every click first closes the popup. Back and the title's left area set result 118 before
     * finishing. The menu needs its icon, label and listener arrays in the same order, one entry
     * for each of the five actions.
     */
    @Override
    public void onClick(View v) {
        DialogUtil.dismissPopupWindow();
        Intent intent = null;
        switch(v.getId()){
            case R.id.title_left_layout:
                setResult(118);
                finish();
                break;
            case R.id.personaldata_sign:
                // Only the user's own loaded profile can edit the signature, using request code
                // 1009.
                if (mEmployee != null && mEmployee_id == Integer.parseInt(Constants.currentUserid)) {
                    intent = new Intent();
                    intent.setClass(this, SignEditActivity.class);
                    intent.putExtra("sign", mEmployee.getUsersignature());
                    startActivityForResult(intent, 1009);
                }
                break;
            // Finishes this screen, then opens TalkActivity with the loaded person. The sex extra
            // is 1 for "男" and -1 otherwise, and the user id must parse as an int.
            case R.id.personaldata_head_talk:
                setResult(118);
                finish();
                intent = new Intent();
                intent.setClass(this, TalkActivity.class);
                intent.putExtra("name", mEmployee.getUsername());
                intent.putExtra("platid", mPlatId);
                intent.putExtra("employee_id", Integer.parseInt(mEmployee.getUserid()));
                intent.putExtra("employee",mEmployee);
                intent.putExtra("sex","男".equals(mEmployee.getSex())?1:-1);
                startActivityForResult(intent, 0);
                break;
            case R.id.right_button:
                DialogUtil.showPopupWindow(PersonaldataActivity.this, v,
                        new int[]{R.drawable.popwin_phone,R.drawable.popwin_msg,R.drawable.popwin_mail,R.drawable.popwin_copycontacts,R.drawable.popwin_talkhistory},
                        new String[]{getString(R.string.personaldata_phone),getString(R.string.personaldata_sms),getString(R.string.personaldata_email),getString(R.string.personaldata_copycontacts),getString(R.string.groupperation_text2)},
                        new View.OnClickListener[] {phoneListener,smsListener,emailListener,copycontactsListener,talkhistoryListener},2,0);
                break;
        }
    }
    /**
     * Needs isLmitCall, VUI and VPN all true; empty numbers count as absent. Inside this branch
     * both flags are already true, so the choice depends only on which numbers are non-empty: both
     * gives a two-number dialog, an empty work phone with a mobile gives the mobile alone, and
     * neither gives the no-number message.
     */
    private OnClickListener phoneListener = new OnClickListener(){
        @Override
        public void onClick(View v) {
            if (mEmployee != null && mEmployee.isLmitCall() && mEmployee.isLimitedVUI() && mEmployee.isLimitedVPN()) {// 权限
                String phone = "".equals(mEmployee.getWorkphone()) ? null : mEmployee.getWorkphone();
                String mobilePhone = "".equals(mEmployee.getMobilePhone()) ? null : mEmployee.getMobilePhone();
                if (phone != null && mEmployee.isLimitedVUI() && mobilePhone != null && mEmployee.isLimitedVPN()) {// 权限
                    DialogUtil.showDialog("phone", PersonaldataActivity.this,R.layout.callphone_dialog,getString(R.string.basedata_text4) + phone, getString(R.string.basedata_text3) + mobilePhone, mobilePhone);
                } else if (phone != null  && mEmployee.isLimitedVUI() && (mobilePhone == null || !mEmployee.isLimitedVPN())) {// 权限
                    DialogUtil.showDialog(PersonaldataActivity.this, R.layout.callphone_dialog,phone, getString(R.string.personaldata_phone), "发短信");
                } else if (mobilePhone != null && mEmployee.isLimitedVPN() && (phone == null || !mEmployee.isLimitedVUI())) {// 权限
                    DialogUtil.showDialog(PersonaldataActivity.this, R.layout.callphone_dialog,mobilePhone, getString(R.string.personaldata_phone), "发短信");
                }else{
                    DialogUtil.showDialog(PersonaldataActivity.this, getString(R.string.callphone_dialog_phone), getString(R.string.login_dialogbutton));
                }
            } else {
                DialogUtil.showDialog(PersonaldataActivity.this, getString(R.string.authority_alert), getString(R.string.login_dialogbutton));
            }
            DialogUtil.dismissPopupWindow();
        }
    };
    /**
     * Same choice as phoneListener, but either flag lets it in, and it passes null where
     * phoneListener passes the mobile number or SMS label.
     */
    private OnClickListener mphoneListener = new OnClickListener(){
        @Override
        public void onClick(View v) {
            if (mEmployee!=null && mEmployee.isLmitCall() && (mEmployee.isLimitedVUI() || mEmployee.isLimitedVPN())) {// 权限
                String phone = "".equals(mEmployee.getWorkphone()) ? null : mEmployee.getWorkphone();
                String mobilePhone = "".equals(mEmployee.getMobilePhone()) ? null : mEmployee.getMobilePhone();
                if (phone != null  && mEmployee.isLimitedVUI() && mobilePhone != null && mEmployee.isLimitedVPN()) {// 权限
                    DialogUtil.showDialog("phone", PersonaldataActivity.this,R.layout.callphone_dialog,getString(R.string.basedata_text4) + phone, getString(R.string.basedata_text3) + mobilePhone,null);
                } else if (phone != null  && mEmployee.isLimitedVUI() && (mobilePhone == null || !mEmployee.isLimitedVPN())) {// 权限
                    DialogUtil.showDialog(PersonaldataActivity.this,R.layout.callphone_dialog, phone,getString(R.string.personaldata_phone),null);
                }else if (mobilePhone != null && mEmployee.isLimitedVPN() && (phone == null || !mEmployee.isLimitedVUI())) {// 权限
                    DialogUtil.showDialog(PersonaldataActivity.this,R.layout.callphone_dialog, mobilePhone,getString(R.string.personaldata_phone),null);
                } else {
                    DialogUtil.showDialog(PersonaldataActivity.this, getString(R.string.callphone_dialog_phone), getString(R.string.login_dialogbutton));
                }
            } else {
                DialogUtil.showDialog(PersonaldataActivity.this, getString(R.string.authority_alert), getString(R.string.login_dialogbutton));
            }
            DialogUtil.dismissPopupWindow();
        }
    };
    /**
     * Needs isLmitCall and VPN, plus a non-empty mobile number; otherwise the no-number or
     * authority message is shown.
     */
    private OnClickListener smsListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mEmployee!=null && mEmployee.isLmitCall() && mEmployee.isLimitedVPN()) {
                String mobilePhone = "".equals(mEmployee.getMobilePhone())?null:mEmployee.getMobilePhone();
                if(mobilePhone!=null){
                    DialogUtil.showDialog(PersonaldataActivity.this, R.layout.callphone_dialog, mobilePhone,null,getString(R.string.personaldata_sms));
                }else{
                    DialogUtil.showDialog(PersonaldataActivity.this, getString(R.string.callphone_dialog_phone),getString(R.string.login_dialogbutton));
                }
            }else{
                DialogUtil.showDialog(PersonaldataActivity.this, getString(R.string.authority_alert), getString(R.string.login_dialogbutton));
            }
            DialogUtil.dismissPopupWindow();
        }
    };
    /**
     * Needs isLmitCall and VUI, plus a non-empty work email, for the mail dialog.
     */
    private OnClickListener emailListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mEmployee!=null && mEmployee.isLmitCall() && mEmployee.isLimitedVUI()) {// 权限
                String email = "".equals(mEmployee.getWorkemail())?null:mEmployee.getWorkemail();
                if(email!=null){
                    DialogUtil.showDialog(PersonaldataActivity.this, R.layout.callphone_dialog, email,getString(R.string.personaldata_email),null);
                }else{
                    DialogUtil.showDialog(PersonaldataActivity.this, getString(R.string.callphone_dialog_email),getString(R.string.login_dialogbutton));
                }
            }else{
                DialogUtil.showDialog(PersonaldataActivity.this, getString(R.string.authority_alert), getString(R.string.login_dialogbutton));
            }
            DialogUtil.dismissPopupWindow();
        }
    };
    /**
     * Uses the intent's name and ids instead of mEmployee, so it also works before details arrive.
     * The conversation id comes from TalkService for this platform and person.
     */
    private OnClickListener talkhistoryListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(PersonaldataActivity.this,TalkHistoryActivity.class);
            intent.putExtra("name",mName);
            intent.putExtra("platid",mPlatId);
            intent.putExtra("employee_id",mEmployee_id);
            intent.putExtra("conversation_id",mTalkService.getConversationByEmployee(mPlatId,mEmployee_id,0));
            startActivity(intent);
            DialogUtil.dismissPopupWindow();
        }
    };
    /**
     * Sends whatever exportList holds, which is empty if no details have loaded yet.
     */
    private OnClickListener copycontactsListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(PersonaldataActivity.this,ContactsSettingActivity.class);
            ContactsTransportObject myTrans = new ContactsTransportObject(exportList);
            intent.putExtra("list",myTrans);
            startActivity(intent);
            DialogUtil.dismissPopupWindow();
        }
    };
    /**
     * Called by the services on whatever thread they use; it does no view work itself and only
     * posts what, obj messages to mHandler. Unknown ids are ignored, and nothing is posted once
     * mHandler is null.
     */
    @Override
    public void onCallback(Object content, boolean success, int callid) {
        if(mHandler!=null){
            MainTabActivity mainTabActivity = (MainTabActivity)ActivityManagerUtil.getObject("MainTabActivity");
            Message msg = new Message();
            switch(callid){
                case 131:// 图片显示
                    msg.what = 131;
                    msg.obj = content;
                    mHandler.sendMessage(msg);
                    break;
                case 1010:
                    msg.what = 1010;
                    msg.obj = content;
                    mHandler.sendMessage(msg);
                    break;
                // Logout: clears MainTabActivity's mNetRequest if that screen is registered,
                // closes the client, logs out, removes auto-login and unregisters MainTabActivity.
                // It then posts message 4 so the quit dialog opens on the main thread.
                case 1023:
                    if (mainTabActivity != null)
                        mainTabActivity.mNetRequest = false;
                    mEmployeeService.clientClose();
                    mEmployeeService.logout();
                    mEmployeeService.deleteAutoLogin(this);
                    ActivityManagerUtil.remove("MainTabActivity");
                    msg.what = 4;
                    msg.obj=content;
                    mHandler.sendMessage(msg);
                    break;
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(resultCode){
            case 1009:
                mPersonaldata_sign.setText(Constants.currentSign);
                mEmployee.setUsersignature(Constants.currentSign);
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DialogUtil.dismissPopupWindow();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(118);
            finish();
            return true;
        }
        return false;
    }
    @Override
    protected void onDestroy() {
        mEmployee = null;
        mSharedPreferences =null;
        mTalkService = null;
        mPersonaldata_name=null;
        mPersonaldata_sign = null;
        mPpersonaldata_head=null;
        mEmployeeService = null;
        mEmployee_id = 0;
        mName=null;
        mPersonaldata_head_talk=null;
        ActivityManagerUtil.remove("PersonaldataActivity");
        if(ActivityManagerUtil.getObject("TalkActivity") != null){
            Constants.currentPage = "TalkActivity";
        }else{
            Constants.currentPage = "MainTabActivity";
        }
        super.onDestroy();
    }
}
