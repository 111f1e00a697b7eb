/*
 * Hosts a web schedule page in a WebView and syncs schedule entries both ways between a server and
 * the device's system calendar. initEventAndData sets up the title bar and WebView, loads the URL
 * passed in the intent, and on a user's first visit offers a server-to-phone sync. The "more"
 * popup starts either direction. initSchedul fetches the server list, then schedulToPhone updates
 * or inserts calendar events and records new event-to-schedule mappings. getSchedulMap fetches the
 * mappings for the phone's events, then phoneToSchedul sends edits for mapped events and creates
 * server schedules for unmapped ones. The fields calendarEventPojos, scheduleMapBeans and
 * getScheduleMapBean carry data between these steps, so each step relies on the network callback
 * before it having filled them.
 */
package com.pririlor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.zenbetro.filepicker.util.AppDateMgr;
import com.zenbetro.filepicker.util.DataService;
import com.zenbetro.filepicker.util.OkGoUtils;
import com.zenbetro.filepicker.util.SystemUtil;
import com.gardevik.im.base.BaseActivity;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.util.AlertDialog;
import com.gardevik.im.util.GsonUtils;
import com.gardevik.im.util.SharePreferenceUtils;
import com.gardevik.im.view.R;
import com.lzy.okgo.model.Response;
import com.pririlor.bean.CalendarEventPojo;
import com.pririlor.bean.GetSchedulBean;
import com.pririlor.bean.GetScheduleMapBean;
import com.pririlor.bean.PhoneToSchedulBean;
import com.pririlor.bean.SchedulAddBean;
import com.pririlor.bean.SchedulAddResultBean;
import com.pririlor.bean.SchedulItemBean;
import com.pririlor.bean.ScheduleListBean;
import com.pririlor.bean.ScheduleMapCreateBean;
import com.pririlor.utils.CalendarReminderUtils;
import com.pririlor.utils.CalendarsResolver;
import com.pririlor.utils.ConvertUtils;
import com.pririlor.utils.KeyBoardListener;
import com.pririlor.utils.SystemCalendarHandler;
import com.socks.library.KLog;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.zyyoona7.popup.EasyPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the title bar icons, and is also the object the page reaches
 * through the "native" JavaScript bridge.
 */
public class SchedulWebActivitys extends BaseActivity implements View.OnClickListener{
    public CommonTitleBar titleBar;
    private WebView mWebView;
    private String loadUrl;
    private ImageView iv_back;
    private ImageView iv_more;
    private ImageView iv_close;
    private TextView tv_name;
    private ImageView iv_schedul;

    private RelativeLayout titlebar_layout;
    private View mTitleBar;
    private EasyPopup mMorePop;
    /**
     * Starts true, so the first tap on the toggle icon loads the week URL. Each tap then flips the
     * flag, alternating week and month.
     */
    private boolean isMonth=true;

    /**
     * Replaced with DataService.getTitleList() in initEventAndData, so this initial empty list is
     * only seen before setup runs.
     */
    public  List<String> titleList = new ArrayList<>();

    /**
     * 以下是离线日程的数据集合
     */
    private CalendarsResolver calendarsResolver;
    /**
     * Mappings gathered during a server-to-phone sync. initSchedul creates it anew before each
     * fetch, and schedulToPhone adds to it, so it must exist before schedulToPhone runs.
     */
    private List<ScheduleMapCreateBean> scheduleMapBeans;
    /**
     * Snapshot of the device's calendar events. Each sync action queries it again before use, and
     * isExit, getSchedulMap and phoneToSchedul all read it.
     */
    private List<CalendarEventPojo> calendarEventPojos;
    private GetSchedulBean getSchedulBean;
    /**
     * Server reply to getSchedulMap. getScheduleId reads its data, so it has to be set before
     * phoneToSchedul is called.
     */
    private GetScheduleMapBean  getScheduleMapBean;
    /**
     * Built by initUrl from the server address. The toggle icon loads one of these two URLs.
     */
    private String weekUrl;
    private String monthUrl;
    @Override
    protected int getLayout() {

        return R.layout.activity_schedul;
    }

    @Override
    protected void initEventAndData() {
        // Runs first so weekUrl and monthUrl exist before any click on the toggle icon.
        initUrl();
        titleList = DataService.getTitleList();
        calendarEventPojos=new ArrayList<>();
        // The snapshot taken at start-up. The popup actions query again so that each sync sees
        // current calendar contents.
        calendarEventPojos= SystemCalendarHandler.queryCalendarEvent(this);
        calendarsResolver = new CalendarsResolver(getContentResolver());


        // The page first shown comes from the "url" intent extra, not from weekUrl or monthUrl.
        loadUrl = getIntent().getStringExtra("url");
        titleBar = (CommonTitleBar) findViewById(R.id.commontitlebar);
        titlebar_layout = (RelativeLayout) findViewById(R.id.titlebar);
        mWebView = (WebView) findViewById(R.id.webview);
        mTitleBar = findViewById(R.id.titlebar);
        iv_back=(ImageView) findViewById(R.id.iv_back);
        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_schedul = (ImageView) findViewById(R.id.iv_schedul);
        iv_schedul.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        iv_more.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        initMorePop();
        mTitleBar.setOnClickListener(this);
        mWebView.requestFocus();
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setDefaultTextEncodingName("gb2312");
        mWebView.getSettings().setBuiltInZoomControls(false);// 不显示缩放控件
        mWebView.getSettings().setSaveFormData(false);// 不保存表单数据
        mWebView.getSettings().setAppCacheEnabled(true);// 缓存
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 默认缓存模式
        // Makes this activity's @JavascriptInterface methods (showCloseImg, showCloseButton)
        // callable from page script as the object "native".
        mWebView.addJavascriptInterface(this, "native");
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); // 设置渲染的优先级

        // The page cache is kept in a private app directory named "netCache".
        String appCachePath = this.getDir("netCache", Context.MODE_PRIVATE).getAbsolutePath();
        mWebView.getSettings().setAppCachePath(appCachePath);

        // Remote debugging is turned on only when both hold: API 19 or later, and an app built as
        // debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) { //4.4 及以上开启网页调试
            WebView.setWebContentsDebuggingEnabled(true);
        }

        mWebView.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                KLog.e(url);
                view.loadUrl(url);
                return true;
            }

        });
        WebChromeClient wcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The web page's title becomes the text in the native title bar.
                tv_name.setText(title);
                KLog.e(title);
                super.onReceivedTitle(view, title);
            }
        };
        mWebView.setWebChromeClient(wcc);
        mWebView.loadUrl(loadUrl);
         KLog.e(loadUrl);
        // Runs after the page load starts, so the first-visit sync prompt appears over the loading
        // page.
        autoSchedulToPhone();
        KeyBoardListener.getInstance(this).init();
    }


    public void initUrl(){

        StringBuffer  baseUrl=new StringBuffer();
        baseUrl.append("http://").append(SystemUtil.getServerIpOrPort(this)).append("/pan/richeng/index.html#/");
        weekUrl=baseUrl.toString()+"Week";
        monthUrl=baseUrl.toString()+"Month";


    }

    /**
     * Builds the popup once and reuses it. ll_stop runs the server-to-phone sync, and the popup is
     * dismissed only in that request's success callback. ll_ptos runs the phone-to-server sync and
     * dismisses at once.
     */
    private void initMorePop() {
        mMorePop = EasyPopup.create()
                .setContext(this)
                .setContentView(R.layout.layout_right_pop)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.4f)
                .setOnViewListener(new EasyPopup.OnViewListener() {
                    @Override
                    public void initViews(View view, final EasyPopup basePopup) {
                        View arrowView = view.findViewById(R.id.v_arrow);

                        View ll_stop = view.findViewById(R.id.ll_stop);
                        ll_stop.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initSchedul();
                            }
                        });
                        View ll_ptos = view.findViewById(R.id.ll_ptos);
                        ll_ptos.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Re-reads the calendar before syncing. With no events, a message
                                // is shown and no request is made.
                                calendarEventPojos.clear();
                                calendarEventPojos=SystemCalendarHandler.queryCalendarEvent(getApplicationContext());
                                if(calendarEventPojos.size()>0){
                                    getSchedulMap();
                                }
                               else {
                                    scheduleSucess("没有日程可以同步！");
                                }

                                mMorePop.dismiss();
                            }
                        });

                        // Draws the popup's pointer arrow as a 12-unit triangle in translucent
                        // black.
                        arrowView.setBackground(new TriangleDrawable(12, Color.parseColor("#e0000000")));
                    }
                })
                .setFocusAndOutsideEnable(true)
                .apply();
    }


    private void showMorePop(View view) {
        // Centres the popup horizontally against a 20 dp point: at density 3 that is 60 px, and
        // for a 48 px-wide icon the offset is 60 - 24 = 36. The vertical offset centres the icon
        // in the title bar: (168 - 48) / 2 = 60.
        int offsetX = SystemUtil.dp2px(this, 20.0f) - (view.getWidth() / 2);
        int offsetY = (mTitleBar.getHeight() - view.getHeight()) / 2;
        // 纵向、横向对齐方式
        mMorePop.showAtAnchorView(view, 2, 4, offsetX, offsetY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_back:
                     // Back walks the WebView's history first and closes the activity only when
                     // there is nothing left to go back to.
                     if(mWebView.canGoBack()){
                         KLog.e("canGoBack");
                         mWebView.goBack();
                     }else  {
                         finish();
                     }

                break;
            case R.id.iv_more:
                showMorePop(v);
                break;
            case R.id.iv_schedul:
                // The icon is switched to show the view that the next tap will load, and then the
                // flag is flipped.
                if (isMonth){
                    KLog.e(monthUrl);
                    iv_schedul.setBackgroundResource(R.drawable.ic_schedul_week);
                    mWebView.loadUrl(weekUrl);
                }else  {
                    iv_schedul.setBackgroundResource(R.drawable.ic_schedul_month);
                    mWebView.loadUrl(monthUrl);
                }
                isMonth=!isMonth;
                break;


        }
    }


    /**
     * Starts the server-to-phone sync. It refreshes the calendar snapshot and resets the mapping
     * list before the request, because schedulToPhone depends on both.
     */
    public void initSchedul(){
        calendarEventPojos.clear();
        calendarEventPojos=SystemCalendarHandler.queryCalendarEvent(getApplicationContext());
        scheduleMapBeans=new ArrayList<>();
        ScheduleListBean  scheduleListBean=new ScheduleListBean();
        scheduleListBean.setMobileDeviceId(SystemUtil.getIMEI(getApplicationContext()));
        scheduleListBean.setIndex(0);
        scheduleListBean.setKeyWord("");
        // Asks for page 0 with size 10000, an empty keyword and empty date bounds. The server's
        // whole list therefore arrives in a single reply.
        scheduleListBean.setSize(10000);
        scheduleListBean.setDt1("");
        scheduleListBean.setDt2("");
        OkGoUtils.getScheduleList(getApplicationContext(), GsonUtils.GsonString(scheduleListBean), new ResultStringCallback(){
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // Passes the callback's sucessMess, read after super.onSuccess, to schedulToPhone
                // as the JSON list.
                schedulToPhone(sucessMess);
                mMorePop.dismiss();
            }
        });
    }

    /**
     * For each server item, updates the calendar event if the item has a mobile calendar id that
     * still matches an event in the snapshot. Otherwise it inserts a new event and queues a
     * mapping from the schedule id to the new event id. Example: an item with id "42" is updated
     * if event 42 exists; if that event was deleted, a new event is added and its new id is
     * mapped.
     */
    public void schedulToPhone(String sucessMess){
        SchedulItemBean  schedulItemBean=GsonUtils.GsonToBean(sucessMess, SchedulItemBean.class);


        for(int i=0;i<schedulItemBean.getData().size();i++){
            SchedulItemBean.DataBean  dataBean=schedulItemBean.getData().get(i);
               if(!StringUtil.isEmpty(dataBean.getMobileCalendarId()) && isExit(dataBean)){
                      CalendarReminderUtils.updateCalendarEvent(this,dataBean);
               }else  {
                       KLog.e("不存在，则插入");
                       long  newEventId=CalendarReminderUtils.addCalendarEvent(this,dataBean);
                        KLog.e(newEventId);
                        ScheduleMapCreateBean  scheduleMapBean=new ScheduleMapCreateBean();
                        scheduleMapBean.setScheduleId(dataBean.getScheduleId());
                        scheduleMapBean.setMobileDeviceId(SystemUtil.getIMEI(getApplicationContext()));
                        scheduleMapBean.setMobileCalendarId(ConvertUtils.longToString(newEventId));
                        scheduleMapBeans.add(scheduleMapBean);
               }


        }
        // Sends the mappings only when at least one event was inserted, all in one request.
        if (scheduleMapBeans.size()>0){
            OkGoUtils.CreateScheduleMap(this, GsonUtils.list2json(scheduleMapBeans), new ResultStringCallback(){
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                }
            });
        }


        // This message appears right away and does not wait for the mapping request to finish.
        scheduleSucess("日程已同步到手机！");


    }




    /**
     * Gathers the event ids from the current snapshot and asks the server which schedules they map
     * to for this device. phoneToSchedul runs only after that reply has been parsed.
     */
    public void getSchedulMap(){
        getSchedulBean=new GetSchedulBean();
        List<String> eventIds=new ArrayList<>();
        for(CalendarEventPojo  item:calendarEventPojos){
            eventIds.add(item.getEvent_id());
        }
        getSchedulBean.setMobileDeviceId(SystemUtil.getIMEI(this));
        getSchedulBean.setMobileCalendarIds(eventIds);
        OkGoUtils.GetScheduleMap(this, GsonUtils.GsonString(getSchedulBean), new ResultStringCallback(){
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                getScheduleMapBean=GsonUtils.GsonToBean(sucessMess, GetScheduleMapBean.class);
                phoneToSchedul();
            }
        });
    }

    /**
     * Linear search of the server mappings. Returns the matching schedule id as a string, or ""
     * when the event has no mapping; phoneToSchedul treats "" as "create new".
     */
    public String getScheduleId(String eventId){
        List<GetScheduleMapBean.DataBean>  beans=getScheduleMapBean.getData();
        for(GetScheduleMapBean.DataBean  bean:beans){
            if(bean.getMobileCalendarId().equals(eventId)){
               return  "" + bean.getScheduleId();
            }
        }
        return  "";
    }


    /**
     * Sorts each calendar event by whether it has a mapping. Mapped events are batched into one
     * modify request. Each unmapped event is saved through its own create request, followed by its
     * own mapping request.
     */
    public void phoneToSchedul(){
        List<PhoneToSchedulBean>    phoneToSchedulBeans=new ArrayList<>();
        List<SchedulAddBean> SchedulAddBeans=new ArrayList<>();
        for(CalendarEventPojo item:calendarEventPojos){
            String mobileId= getScheduleId(item.getEvent_id());
            if (!StringUtil.isEmpty(mobileId)) {
                PhoneToSchedulBean bean=new PhoneToSchedulBean();
                bean.setTitle(item.getTitle());
                // Times are multiplied by 1000L to get the milliseconds AppDateMgr takes, and the
                // long literal keeps the arithmetic from overflowing: 1,700,000,000 × 1000 is
                // beyond int range.
                bean.setStartDate(AppDateMgr.formatDateTime(item.getStart_time()*1000L));
                KLog.e(AppDateMgr.formatDateTime(item.getStart_time()*1000L));
                bean.setEndDate(AppDateMgr.formatDateTime(item.getEnd_time()*1000L));
                // All-day events get the fixed span 0:00 to 23:59 instead of their stored times.
                if(item.getAll_day()==1){
                    bean.setStartTime("0:00");
                    bean.setEndTime("23:59");
                    bean.setAllDay(true);
                }
                else  {
                    bean.setStartTime(AppDateMgr.formatTime(item.getStart_time()*1000L));
                    bean.setEndTime(AppDateMgr.formatTime(item.getEnd_time()*1000L));
                    bean.setAllDay(false);
                }
                // Empty notes are sent as a single space rather than an empty string.
                if(StringUtil.isEmpty(item.getNotes())){
                    bean.setContent(" ");

                }else {
                    bean.setContent(item.getNotes());

                }
                bean.setAddress(item.getLocation());
                // Converts the mapped id, found by getScheduleId, back to the int the modify
                // request carries.
                bean.setScheduleId(ConvertUtils.stringToInt(mobileId));
                phoneToSchedulBeans.add(bean);

            }else  {
                 SchedulAddBean bean=new SchedulAddBean();
                 bean.setTitle(item.getTitle());
                 bean.setStartDate(AppDateMgr.formatDateTime(item.getStart_time()*1000L));
                KLog.e(AppDateMgr.formatDateTime(item.getStart_time()*1000L));
                 bean.setEndDate(AppDateMgr.formatDateTime(item.getEnd_time()*1000L));
                if(item.getAll_day()==1){
                    bean.setStartTime("0:00");
                    bean.setEndTime("23:59");
                    bean.setIsAllDay(true);

                }
                else  {
                    bean.setStartTime(AppDateMgr.formatTime(item.getStart_time()*1000L));
                    bean.setEndTime(AppDateMgr.formatTime(item.getEnd_time()*1000L));
                    bean.setIsAllDay(false);
                }
                if(StringUtil.isEmpty(item.getNotes())){
                    bean.setContent(" ");

                }else {
                    bean.setContent(item.getNotes());

                }
                bean.setAddress(item.getLocation());
                bean.setScheduleId(ConvertUtils.stringToInt(mobileId));
                bean.setRemindValue(0);
                // Unmapped events go out with schedule id -1 and a remind value of 0.
                bean.setScheduleId(-1);
                 SchedulAddBean.RemindTypeBean remindTypeBean=new  SchedulAddBean.RemindTypeBean();
                 SchedulAddBean.RemindTypeBean.AliasBean aliasBean=new  SchedulAddBean.RemindTypeBean.AliasBean();
                 StringBuffer finishids=new StringBuffer();
                 // For a user "u" with id 7 this gives {objectName:'u',objectId:7,objectType:1},
                 // and the current user is also set as the finished object.
                 finishids.append("{objectName:'").append(Constants.currentUsername).append("',objectId:").append(Constants.currentUserid).append(",objectType:1}");
                 bean.setFinishedObjectIds(finishids.toString());
                 aliasBean.setZh_CN("分钟");
                 remindTypeBean.setName("Minute");
                 remindTypeBean.setAlias(aliasBean);
                 bean.setRemindType(remindTypeBean);
                 bean.setFinishedObjects(Constants.currentUsername);
                SchedulAddBean.CreatedUserBean createdUserBean=new SchedulAddBean.CreatedUserBean();
                createdUserBean.setName(Constants.currentUsername);
                createdUserBean.setUserId(Constants.currentUserid);
                bean.setIsPersonSchedule(true);
                bean.setCreatedUser(createdUserBean);
                // Fixed state, change-summary and type values sent with every new schedule from
                // the phone.
                bean.set__state("created");
                bean.set__changeSummary(true);
                bean.set__type("GB.LK.Schedule.ScheduleInfo");
                bean.setAddress(item.getLocation());
                bean.setIsOnlyCurrentDept(false);
                bean.setCyclicalSettingXml("");
                bean.setCyclicalTitle("");
                SchedulAddBean.ScheduleCategoryBean scheduleCategoryBean=new  SchedulAddBean.ScheduleCategoryBean();
                // Every schedule created from the phone uses category id 1 and type "Item1".
                scheduleCategoryBean.setScheduleCategoryId(1);
                bean.setScheduleCategory(scheduleCategoryBean);
                SchedulAddBean.ScheduleTypeBean  scheduleTypeBean=new SchedulAddBean.ScheduleTypeBean();
                scheduleTypeBean.setName("Item1");
                bean.setScheduleType(scheduleTypeBean);

                SchedulAddBeans.add(bean);



                KLog.e(GsonUtils.GsonString(bean));
                KLog.json(GsonUtils.GsonString(bean));
                // Each unmapped event is saved in its own request. On success, its id from the
                // server is linked to this event's id through a separate mapping request.
                OkGoUtils.ScheduleSaveDynamic(this, GsonUtils.GsonString(bean), new ResultStringCallback(){
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        // This local list hides the field, so each saved event's mapping is sent
                        // on its own and does not mix with server-to-phone mappings.
                        List<ScheduleMapCreateBean>    scheduleMapBeans=new ArrayList<>();
                        SchedulAddResultBean resultBean=GsonUtils.GsonToBean(sucessMess, SchedulAddResultBean.class);
                        ScheduleMapCreateBean  scheduleMapBean=new ScheduleMapCreateBean();
                        // The new server schedule id is read from the reply's data field.
                        scheduleMapBean.setScheduleId(resultBean.getData());
                        scheduleMapBean.setMobileDeviceId(SystemUtil.getIMEI(getApplicationContext()));
                        scheduleMapBean.setMobileCalendarId(item.getEvent_id());
                        scheduleMapBeans.add(scheduleMapBean);
                        OkGoUtils.CreateScheduleMap(getApplicationContext(), GsonUtils.list2json(scheduleMapBeans), new ResultStringCallback(){
                            @Override
                            public void onSuccess(Response<String> response) {
                                super.onSuccess(response);
                            }
                        });

                    }
                });
            }
        }

        // The batch modify request is sent even when no event was mapped. The success message
        // depends only on this request, not on the create requests.
        OkGoUtils.ScheduleMoifyDynamic(this, GsonUtils.list2json(phoneToSchedulBeans), new ResultStringCallback(){
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                scheduleSucess("手机日程已同步！");
            }
        });





    }


    /**
     * Returns true when any event in the current snapshot has an id equal to the item's mobile
     * calendar id. With an empty snapshot it returns false.
     */
    public boolean isExit(SchedulItemBean.DataBean dataBean){
        boolean isExit=false;
        for(CalendarEventPojo  item:calendarEventPojos){
            KLog.e(item.getEvent_id()+"***"+dataBean.getMobileCalendarId());
            if (item.getEvent_id().equals(dataBean.getMobileCalendarId())){
                isExit=true;
                break;
            }
        }

        return  isExit;
    }


    /**
     * The preference key is the firstinschedul string plus the current user id, so each user is
     * asked once. The flag is set false as soon as the dialog shows, so answering "否" or leaving
     * also prevents the prompt next time. "是" runs initSchedul.
     */
    public void autoSchedulToPhone(){

        boolean  isInSchedul=(Boolean) SharePreferenceUtils.get(this, getResources().getString(R.string.firstinschedul)+ Constants.currentUserid,true);
        if(isInSchedul){
            new AlertDialog(SchedulWebActivitys.this,0.7).builder()
                    .setMsg(getString(R.string.outo_schedulTophone))
                    .setPositiveButton("是", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initSchedul();

                        }
                    }).setNegativeButton("否", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
            SharePreferenceUtils.put(SchedulWebActivitys.this,getResources().getString(R.string.firstinschedul)+Constants.currentUserid,false);

        }


    }
    /**
     * Shows a one-button message dialog. The "关闭" button's handler does nothing.
     */
    public void scheduleSucess(String mess){
        new AlertDialog(this,0.7).builder().setMsg(mess).isSureDialog(true)
                .setPositiveButton("关闭", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }


    /**
     * Page script calls this on a non-UI thread, so the title bar change is posted to the UI
     * thread through runOnUiThread.
     */
    @JavascriptInterface
    public void showCloseImg(final boolean isClose) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                changeTitlebar(isClose);
            }
        });

    }
    /**
     * Can be called from page script; it only writes a log entry.
     */
    @JavascriptInterface
    public  void  showCloseButton(String mess){

        KLog.e("showCloseButton");

    }

    /**
     * true gives a white bar, dark title text, a dark back icon and the close icon, with the more
     * and toggle icons hidden. false gives the themed bar, white text and a white back icon, with
     * more and toggle shown and close hidden.
     */
    public void changeTitlebar(boolean isClose){
        KLog.e("changeTitlebar");
         if(isClose){
             titlebar_layout.setBackgroundColor(getResources().getColor(R.color.white));
             iv_close.setVisibility(View.VISIBLE);
             iv_more.setVisibility(View.GONE);
             iv_schedul.setVisibility(View.GONE);
             tv_name.setTextColor(getResources().getColor(R.color.corlor_29));
             iv_back.setBackgroundResource(R.drawable.ic_back);
         }else  {
             iv_back.setBackgroundResource(R.drawable.ic_back_white);
             tv_name.setTextColor(getResources().getColor(R.color.white));
             titlebar_layout.setBackgroundColor(getResources().getColor(R.color.title_bg_color));
             iv_close.setVisibility(View.GONE);
             iv_more.setVisibility(View.VISIBLE);
             iv_schedul.setVisibility(View.VISIBLE);


         }


    }











}
