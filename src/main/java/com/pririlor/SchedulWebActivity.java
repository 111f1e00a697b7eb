/*
 * Shows a schedule web page in a WebView and syncs events both ways between the device calendar
 * and a schedule server. The page's script calls the methods exposed as "native".
 * showSchedulStatus posts message 1 to the handler, which updates the title-bar icons on the main
 * thread from schedulStatus and isShowClose. The downward sync path is initSchedul then
 * schedulToPhone: it fetches server schedules, updates or inserts device events, and posts new
 * event-id mappings. The upward sync path is getSchedulMap then phoneToSchedul: it asks which
 * device events are already mapped, sends changes for those in batches, and creates new server
 * schedules for the rest. Both paths share calendarEventPojos, which the sync entry points re-read
 * from the device calendar before use.
 */
package com.pririlor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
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
import com.pririlor.bean.PhoneToSchedulBeanV2;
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
import com.zyyoona7.popup.EasyPopup;
import com.zyyoona7.popup.XGravity;
import com.zyyoona7.popup.YGravity;

import java.util.ArrayList;
import java.util.List;

public class SchedulWebActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout titlebar_layout;
    private ImageView iv_back, iv_more, iv_close, iv_schedul;
    private TextView tv_name;
    private WebView mWebView;
    private String loadUrl;
    private View mTitleBar;
    private EasyPopup mMorePop;
    /**
     * False while the week page is shown. It starts false, so the first toggle click loads
     * monthUrl.
     */
    private boolean isMonth = false;
    /**
     * Built once by initUrl from the configured server address and reused by every toggle click.
     */
    private String weekUrl, monthUrl;
    /**
     * Holds the new mappings collected by schedulToPhone. initSchedul replaces it with an empty
     * list, so schedulToPhone needs initSchedul to have run first.
     */
    private List<ScheduleMapCreateBean> scheduleMapBeans;
    /**
     * Snapshot of device calendar events. Each query replaces the list object rather than
     * refilling it.
     */
    private List<CalendarEventPojo> calendarEventPojos;
    private CalendarsResolver calendarsResolver;
    private GetSchedulBean getSchedulBean;
    /**
     * Set from the GetScheduleMap response. getScheduleId reads it, so phoneToSchedul must run
     * only after that response has arrived.
     */
    private GetScheduleMapBean getScheduleMapBean;
    public List<String> titleList = new ArrayList<>();
    /**
     * Set by page script through showSchedulStatus. The values "week" and "other" change title-bar
     * behaviour; it stays empty until the page reports.
     */
    public String schedulStatus = "";
    /**
     * Set by showCloseImg but read only when the handler processes message 1, so a new value takes
     * effect at the next showSchedulStatus call.
     */
    public boolean isShowClose = false;

    @Override
    protected int getLayout() {
        return R.layout.activity_schedul;
    }

    @Override
    protected void initEventAndData() {
        // Builds the week and month URLs before any click on the toggle can use them.
        initUrl();
        titleList = DataService.getTitleList();
        calendarEventPojos = new ArrayList<>();
        // The query result replaces the empty list created on the line above.
        calendarEventPojos = SystemCalendarHandler.queryCalendarEvent(this);
        calendarsResolver = new CalendarsResolver(getContentResolver());
        // URL passed by the caller in the "url" extra; it is loaded once all WebView settings and
        // clients are in place.
        loadUrl = getIntent().getStringExtra("url");
        titlebar_layout = (RelativeLayout) findViewById(R.id.titlebar);
        mWebView = (WebView) findViewById(R.id.webview);
        mTitleBar = findViewById(R.id.titlebar);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_schedul = (ImageView) findViewById(R.id.iv_schedul);
        iv_schedul.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        iv_more.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        // Builds the popup now, so it exists before an iv_more click calls showMorePop.
        initMorePop();
        mTitleBar.setOnClickListener(this);
        mWebView.requestFocus();
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Used only for pages that declare no charset of their own.
        mWebView.getSettings().setDefaultTextEncodingName("gb2312");
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Gives page JavaScript access to this activity under the name "native". On API 17 and
        // later, only the methods marked @JavascriptInterface can be called.
        mWebView.addJavascriptInterface(this, "native");
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        String cacheDirPath = getDir("netCache", Context.MODE_PRIVATE).getAbsolutePath();
        mWebView.getSettings().setAppCachePath(cacheDirPath);
        // Remote debugging of web content is turned on only for debuggable builds on KitKat or
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            // Returning true after loadUrl keeps every link inside this WebView instead of handing
            // it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                KLog.e(url);
                view.loadUrl(url);
                return true;
            }
        });
        WebChromeClient wcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Titles that contain "http" or "mobile-task-center" are skipped, so the title bar
                // keeps its previous text for such pages.
                if (!title.contains("http") && !title.contains("mobile-task-center")) {
                    tv_name.setText(title);
                }
                KLog.e(title);
                super.onReceivedTitle(view, title);
            }
        };
        mWebView.setWebChromeClient(wcc);
        mWebView.loadUrl(loadUrl);
        // Starts a throttled upward sync each time the screen opens; see autoPhoneToSchedul.
        autoPhoneToSchedul();
        KeyBoardListener.getInstance(this).init();
        // Created on the main thread, so handleMessage runs there. The JavascriptInterface methods
        // run on a WebView thread and only post message 1, leaving all view changes to this
        // handler.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // "other" hides the view toggle and shows the close button; every other status
                    // shows the toggle. changeTitlebar runs afterwards and can override these
                    // settings.
                    if (schedulStatus.equals("other")) {
                        iv_schedul.setVisibility(View.INVISIBLE);
                        iv_close.setVisibility(View.VISIBLE);
                    } else {
                        iv_schedul.setVisibility(View.VISIBLE);
                    }
                    changeTitlebar(isShowClose);
                }
                super.handleMessage(msg);
            }
        };
    }

    public void initUrl() {
        StringBuffer baseUrl = new StringBuffer();
        baseUrl.append("http://").append(SystemUtil.getServerIpOrPort(this)).append("/pan/richeng/index.html#/");
        weekUrl = baseUrl.toString() + "Week";
        monthUrl = baseUrl.toString() + "Month";
    }

    /**
     * The popup has two entries. ll_stop starts the downward sync, and its popup is dismissed in
     * initSchedul's success callback. ll_ptos starts the upward sync and dismisses the popup at
     * once.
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
                    public void initViews(View view, EasyPopup basePopup) {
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
                                calendarEventPojos.clear();
                                // Re-reads the device calendar so getSchedulMap sends the current
                                // event ids. With no events it skips the network call and only
                                // reports a message.
                                calendarEventPojos = SystemCalendarHandler.queryCalendarEvent(getApplicationContext());
                                if (calendarEventPojos.size() > 0) {
                                    getSchedulMap();
                                } else {
                                    scheduleSucess("没有日程可以同步！");
                                }
                                mMorePop.dismiss();
                            }
                        });
                        // Draws the popup's pointer as a size-12 triangle in translucent black.
                        arrowView.setBackground(new TriangleDrawable(12, Color.parseColor("#e0000000")));
                    }
                })
                .setFocusAndOutsideEnable(true)
                .apply();
    }

    private void showMorePop(View view) {
        // Shifts the popup horizontally by 20dp minus half the anchor width. At density 3 with a
        // 48px-wide anchor, that is 60 - 24 = 36px.
        int offsetX = SystemUtil.dp2px(this, 20) - view.getWidth() / 2;
        // The anchor sits in the title bar, so adding half the height difference moves the popup
        // down to the bar's bottom edge. For a 144px bar and a 48px icon, that is (144-48)/2 =
        // 48px.
        int offsetY = (mTitleBar.getHeight() - view.getHeight()) / 2;
        mMorePop.showAtAnchorView(view, YGravity.BELOW, XGravity.ALIGN_RIGHT, offsetX, offsetY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                OkGoUtils.sendBuryMess(SchedulWebActivity.this, "YDRC_RST_GB", "关闭");
                finish();
                break;
            case R.id.iv_back:
                OkGoUtils.sendBuryMess(this, "YDRC_RST_FH", "返回");
                // On the week page, back leaves the screen at once. Elsewhere it first steps back
                // through WebView history and finishes only when there is none.
                if (schedulStatus.equals("week")) {
                    finish();
                } else {
                    if (mWebView.canGoBack()) {
                        KLog.e("canGoBack");
                        mWebView.goBack();
                    } else {
                        finish();
                    }
                }

                break;
            case R.id.iv_more:
                showMorePop(v);
                break;
            case R.id.iv_schedul:
                OkGoUtils.sendBuryMess(SchedulWebActivity.this, "YDRC_RST_QH", "切换日");
                // The icon and the page URL change together, and the flag is flipped afterwards,
                // so each click alternates between week and month.
                if (isMonth) {
                    KLog.e(monthUrl);
                    iv_schedul.setBackgroundResource(R.drawable.ic_schedul_week);
                    mWebView.loadUrl(weekUrl);
                } else {
                    iv_schedul.setBackgroundResource(R.drawable.ic_schedul_month);
                    mWebView.loadUrl(monthUrl);
                }
                isMonth = isMonth ? false : true;
                break;
            default:
                break;
        }
    }

    /**
     * Re-reads device events so that isExit compares against current ids. It then requests every
     * server schedule in one page: index 0, size 10000, with an empty keyword and empty date
     * bounds. On success it passes the callback's sucessMess, read after super.onSuccess has run,
     * to schedulToPhone.
     */
    public void initSchedul() {
        calendarEventPojos.clear();
        calendarEventPojos = SystemCalendarHandler.queryCalendarEvent(getApplicationContext());
        scheduleMapBeans = new ArrayList<>();
        ScheduleListBean scheduleListBean = new ScheduleListBean();
        scheduleListBean.setMobileDeviceId(SystemUtil.getIMEI(getApplicationContext()));
        scheduleListBean.setIndex(0);
        scheduleListBean.setKeyWord("");
        scheduleListBean.setSize(10000);
        scheduleListBean.setDt1("");
        scheduleListBean.setDt2("");
        OkGoUtils.getScheduleList(getApplicationContext(), GsonUtils.GsonString(scheduleListBean), new ResultStringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                schedulToPhone(sucessMess);
                mMorePop.dismiss();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                OkGoUtils.sendBuryMess(getApplicationContext(), "YDRC_TBSB", "同步失败");
            }
        });
    }

    /**
     * For each server schedule, the device event is updated only if the schedule carries a
     * non-empty calendar id and that id is among the device events; otherwise a new event is
     * inserted. Example: A has id "12", which exists on the device, and B has an empty id. A is
     * updated, B is inserted as event 57, and one mapping from B's schedule id to "57" is queued.
     */
    public void schedulToPhone(String sucessMess) {
        OkGoUtils.sendBuryMess(SchedulWebActivity.this, "YDRC_SZST_DJXXTB", "点击下行日程同步");
        SchedulItemBean schedulItemBean = GsonUtils.GsonToBean(sucessMess, SchedulItemBean.class);
        for (int i = 0; i < schedulItemBean.getData().size(); i++) {
            SchedulItemBean.DataBean dataBean = schedulItemBean.getData().get(i);
            if (!StringUtil.isEmpty(dataBean.getMobileCalendarId()) && isExit(dataBean)) {
                CalendarReminderUtils.updateCalendarEvent(this, dataBean);
            } else {
                KLog.e("不存在，则插入");
                long eventId = CalendarReminderUtils.addCalendarEvent(this, dataBean);
                KLog.e(eventId);
                ScheduleMapCreateBean scheduleMapBean = new ScheduleMapCreateBean();
                scheduleMapBean.setScheduleId(dataBean.getScheduleId());
                scheduleMapBean.setMobileDeviceId(SystemUtil.getIMEI(getApplicationContext()));
                scheduleMapBean.setMobileCalendarId(ConvertUtils.longToString(eventId));
                scheduleMapBeans.add(scheduleMapBean);
            }
        }
        // All queued mappings go in one CreateScheduleMap request, which is sent only when at
        // least one event was inserted.
        if (scheduleMapBeans.size() > 0) {
            OkGoUtils.CreateScheduleMap(this, GsonUtils.list2json(scheduleMapBeans), new ResultStringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                }
            });
        }
        // Reported as soon as the mapping request is started, without waiting for its response.
        scheduleSucess("日程已同步到手机！");
    }

    /**
     * Sends the device id and all device event ids so the server can return which of them are
     * already linked to schedules. The parsed reply is stored before phoneToSchedul runs, because
     * getScheduleId depends on it.
     */
    public void getSchedulMap() {
        getSchedulBean = new GetSchedulBean();
        List<String> eventIds = new ArrayList<>();
        for (CalendarEventPojo item : calendarEventPojos) {
            eventIds.add(item.getEvent_id());
        }
        getSchedulBean.setMobileDeviceId(SystemUtil.getIMEI(this));
        getSchedulBean.setMobileCalendarIds(eventIds);
        OkGoUtils.GetScheduleMap(this, GsonUtils.GsonString(getSchedulBean), new ResultStringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                getScheduleMapBean = GsonUtils.GsonToBean(sucessMess, GetScheduleMapBean.class);
                phoneToSchedul();
            }
        });
    }

    /**
     * Linear search over the stored mappings using String equality. It returns the server schedule
     * id as text, or an empty string when the event has no mapping, which phoneToSchedul treats as
     * a new event.
     */
    public String getScheduleId(String eventId) {
        List<GetScheduleMapBean.DataBean> beans = getScheduleMapBean.getData();
        for (GetScheduleMapBean.DataBean bean : beans) {
            if (bean.getMobileCalendarId().equals(eventId)) {
                return bean.getScheduleId() + "";
            }
        }
        return "";
    }

    /**
     * Splits device events by mapping. For mapped events it fills a PhoneToSchedulBean and a
     * PhoneToSchedulBeanV2; only the V2 list is sent, in batches. For each unmapped event it saves
     * a new schedule with its own request and, on success, links the returned id to the event id.
     */
    public void phoneToSchedul() {
        OkGoUtils.sendBuryMess(this, "点击同意日程上行同步", "YDRC_SZST_DJSXTB_TY");
        List<PhoneToSchedulBean> phoneToSchedulBeans = new ArrayList<>();
        List<PhoneToSchedulBeanV2> v2PhoneToSchedulBeans = new ArrayList<>();
        List<SchedulAddBean> SchedulAddBeans = new ArrayList<>();
        for (CalendarEventPojo item : calendarEventPojos) {
            String mobileId = getScheduleId(item.getEvent_id());
            if (!StringUtil.isEmpty(mobileId)) {
                PhoneToSchedulBean bean = new PhoneToSchedulBean();
                PhoneToSchedulBeanV2 v2 = new PhoneToSchedulBeanV2();
                bean.setTitle(item.getTitle());
                // Event times are multiplied by 1000, so the calendar fields are treated as
                // seconds and converted to the milliseconds that AppDateMgr is given.
                bean.setStartDate(AppDateMgr.formatDateTime(item.getStart_time() * 1000L));
                KLog.e(AppDateMgr.formatDateTime(item.getStart_time() * 1000L));
                bean.setEndDate(AppDateMgr.formatDateTime(item.getEnd_time() * 1000L));
                // All-day events get the fixed times 0:00 and 23:59 instead of their stored times.
                if (item.getAll_day() == 1) {
                    bean.setStartTime("0:00");
                    bean.setEndTime("23:59");
                    bean.setAllDay(true);
                } else {
                    bean.setStartTime(AppDateMgr.formatTime(item.getStart_time() * 1000L));
                    bean.setEndTime(AppDateMgr.formatTime(item.getEnd_time() * 1000L));
                    bean.setAllDay(false);
                }
                // Empty notes are sent as a single space rather than as empty content.
                if (StringUtil.isEmpty(item.getNotes())) {
                    bean.setContent(" ");
                } else {
                    bean.setContent(item.getNotes());
                }
                bean.setAddress(item.getLocation());
                bean.setScheduleId(ConvertUtils.stringToInt(mobileId));
                phoneToSchedulBeans.add(bean);

                v2.setTitle(item.getTitle());
                v2.setStartDate(AppDateMgr.formatDateTime(item.getStart_time() * 1000L));
                KLog.e(AppDateMgr.formatDateTime(item.getStart_time() * 1000L));
                v2.setEndDate(AppDateMgr.formatDateTime(item.getEnd_time() * 1000L));
                if (item.getAll_day() == 1) {
                    v2.setStartTime("0:00");
                    v2.setEndTime("23:59");
                    v2.setIsAllDay(true);
                } else {
                    v2.setStartTime(AppDateMgr.formatTime(item.getStart_time() * 1000L));
                    v2.setEndTime(AppDateMgr.formatTime(item.getEnd_time() * 1000L));
                    v2.setIsAllDay(false);
                }
                v2.setAddress(item.getLocation());
                v2.setContent(StringUtil.isEmpty(item.getNotes()) ? " " : item.getNotes());
                v2.setScheduleId(ConvertUtils.stringToInt(mobileId));
                v2PhoneToSchedulBeans.add(v2);
            } else {
                SchedulAddBean bean = new SchedulAddBean();
                bean.setTitle(item.getTitle());
                bean.setStartDate(AppDateMgr.formatDateTime(item.getStart_time() * 1000L));
                KLog.e(AppDateMgr.formatDateTime(item.getStart_time() * 1000L));
                bean.setEndDate(AppDateMgr.formatDateTime(item.getEnd_time() * 1000L));
                if (item.getAll_day() == 1) {
                    bean.setStartTime("0:00");
                    bean.setEndTime("23:59");
                    bean.setIsAllDay(true);
                } else {
                    bean.setStartTime(AppDateMgr.formatTime(item.getStart_time() * 1000L));
                    bean.setEndTime(AppDateMgr.formatTime(item.getEnd_time() * 1000L));
                    bean.setIsAllDay(false);
                }
                if (StringUtil.isEmpty(item.getNotes())) {
                    bean.setContent(" ");
                } else {
                    bean.setContent(item.getNotes());
                }
                bean.setAddress(item.getLocation());
                bean.setScheduleId(ConvertUtils.stringToInt(mobileId));
                bean.setRemindValue(0);
                // This setter runs after the one two lines above, so -1 is the schedule id sent
                // for a new schedule.
                bean.setScheduleId(-1);
                SchedulAddBean.RemindTypeBean remindTypeBean = new SchedulAddBean.RemindTypeBean();
                SchedulAddBean.RemindTypeBean.AliasBean aliasBean = new SchedulAddBean.RemindTypeBean.AliasBean();
                StringBuffer finishids = new StringBuffer();
                // Builds an object literal from the current user. A user named "alice" with id 7
                // yields {objectName:'alice',objectId:7,objectType:1}.
                finishids.append("{objectName:'").append(Constants.currentUsername).append("',objectId:").append(Constants.currentUserid).append(",objectType:1}");
                bean.setFinishedObjectIds(finishids.toString());
                aliasBean.setZh_CN("分钟");
                remindTypeBean.setName("Minute");
                remindTypeBean.setAlias(aliasBean);
                bean.setRemindType(remindTypeBean);
                bean.setFinishedObjects(Constants.currentUsername);
                SchedulAddBean.CreatedUserBean createdUserBean = new SchedulAddBean.CreatedUserBean();
                createdUserBean.setName(Constants.currentUsername);
                createdUserBean.setUserId(Constants.currentUserid);
                bean.setIsPersonSchedule(true);
                bean.setCreatedUser(createdUserBean);
                // Marks the bean as a newly created entity for the save request.
                bean.set__state("created");
                bean.set__changeSummary(true);
                bean.set__type("GB.LK.Schedule.ScheduleInfo");
                bean.setAddress(item.getLocation());
                bean.setIsOnlyCurrentDept(false);
                bean.setCyclicalSettingXml("");
                bean.setCyclicalTitle("");
                SchedulAddBean.ScheduleCategoryBean scheduleCategoryBean = new SchedulAddBean.ScheduleCategoryBean();
                scheduleCategoryBean.setScheduleCategoryId(1);
                bean.setScheduleCategory(scheduleCategoryBean);
                SchedulAddBean.ScheduleTypeBean scheduleTypeBean = new SchedulAddBean.ScheduleTypeBean();
                scheduleTypeBean.setName("Item1");
                bean.setScheduleType(scheduleTypeBean);
                SchedulAddBeans.add(bean);
                OkGoUtils.ScheduleSaveDynamic(SchedulWebActivity.this, GsonUtils.GsonString(bean), new ResultStringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        // A fresh one-element list per saved event, separate from the field of the
                        // same name, so each event's mapping is posted in its own request.
                        List<ScheduleMapCreateBean> scheduleMapBeans = new ArrayList<>();
                        SchedulAddResultBean resultBean = GsonUtils.GsonToBean(sucessMess, SchedulAddResultBean.class);
                        ScheduleMapCreateBean scheduleMapBean = new ScheduleMapCreateBean();
                        scheduleMapBean.setScheduleId(resultBean.getData());
                        scheduleMapBean.setMobileDeviceId(SystemUtil.getIMEI(getApplicationContext()));
                        // The loop variable is captured by the callback, so each response is
                        // linked to the event that produced its request.
                        scheduleMapBean.setMobileCalendarId(item.getEvent_id());
                        scheduleMapBeans.add(scheduleMapBean);
                        OkGoUtils.CreateScheduleMap(getApplicationContext(), GsonUtils.list2json(scheduleMapBeans), new ResultStringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                super.onSuccess(response);
                            }
                        });
                    }
                });
            }
        }
        // Existing mappings are uploaded in batches of 30
        List<List<PhoneToSchedulBeanV2>> v2List = SystemUtil.partList(v2PhoneToSchedulBeans, 30);
        KLog.e(v2List.size() + "sss" + v2PhoneToSchedulBeans.size());
        // Each batch is a separate request, and every successful batch calls scheduleSucess. With
        // 65 changes and batches of 30, three requests go out and the message can be reported up
        // to three times.
        for (int i = 0; i < v2List.size(); i++) {
            // Final copy of the index so the anonymous callback can read it.
            final int num = i;
            OkGoUtils.ScheduleModifyDynamicMobileV2(SchedulWebActivity.this, GsonUtils.list2json(v2List.get(i)), new ResultStringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    if (num == v2List.size() - 1) {
                    }
                    scheduleSucess("手机日程已同步！");
                }
            });

        }
    }

    /**
     * Returns true as soon as a device event id equals the schedule's calendar id. The comparison
     * uses the calendarEventPojos snapshot as last queried.
     */
    public boolean isExit(SchedulItemBean.DataBean dataBean) {
        boolean isExit = false;
        for (CalendarEventPojo item : calendarEventPojos) {
            KLog.e(item.getEvent_id() + "***" + dataBean.getMobileCalendarId());
            if (item.getEvent_id().equals(dataBean.getMobileCalendarId())) {
                isExit = true;
                return isExit;
            }
        }
        return isExit;
    }

    public void autoPhoneToSchedul() {
        // The stored time is read and then overwritten before the check, so every call restarts
        // the 5-minute window. On the first run the default of 0 makes the gap large enough to
        // sync.
        long saveTime = (long) SharePreferenceUtils.get(this, "schedul_phonetoschedul", 0L);
        long currentTime = System.currentTimeMillis();
        SharePreferenceUtils.put(this, "schedul_phonetoschedul", currentTime);
        // Integer division gives whole minutes. A gap of 299000 ms gives 4, which skips the sync;
        // 300000 ms gives 5, which syncs.
        if ((currentTime - saveTime) / (1000 * 60) >= 5) {
            calendarEventPojos.clear();
            calendarEventPojos = SystemCalendarHandler.queryCalendarEvent(getApplicationContext());
            if (calendarEventPojos.size() > 0) {
                getSchedulMap();
            }
        }
    }

    /**
     * The key combines a string resource with the user id, so each user sees the prompt once. The
     * flag is cleared right after show(), whatever the user chooses; only "是" starts initSchedul.
     */
    public void autoSchedulToPhone() {
        if ((boolean) SharePreferenceUtils.get(this, getResources().getString(R.string.firstinschedul) + Constants.currentUserid, true)) {
            OkGoUtils.sendBuryMess(this, "YDRC_ZDTB_TCTS", "弹出自动同步提示");
            new AlertDialog(this, 0.7).builder().setMsg(getString(R.string.outo_schedulTophone)).
                    setPositiveButton("是", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OkGoUtils.sendBuryMess(getApplicationContext(), "YDRC_ZDTB_TY", "同意开启自动同步");
                            initSchedul();
                        }
                    }).setNegativeButton("否", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OkGoUtils.sendBuryMess(getApplicationContext(), "YDRC_ZDTB_BTY", "不同意开启自动同步");
                }
            }).show();
            SharePreferenceUtils.put(this, getResources().getString(R.string.firstinschedul) + Constants.currentUserid, false);
        }
    }

    /**
     * Receives the result messages from every sync path.
     */
    public void scheduleSucess(String mess) {
    }

    @JavascriptInterface
    public void showCloseImg(boolean isClose) {
        isShowClose = isClose;
    }

    @JavascriptInterface
    public void showSchedulStatus(String status) {
        schedulStatus = status;
        KLog.e(status);
        handler.sendEmptyMessage(1);
    }

    /**
     * Assigned in initEventAndData; showSchedulStatus posts to it.
     */
    public Handler handler;

    @JavascriptInterface
    public void showCloseButton(String imgbutton) {
        KLog.e("showCloseButton");
    }

    /**
     * With isShow true, close is shown, more and the toggle are hidden, and the back icon and
     * title colour are set. With isShow false, pages other than week show close and hide more. The
     * toggle is then made visible, which overrides the INVISIBLE state the handler set for
     * "other".
     */
    public void changeTitlebar(boolean isShow) {
        KLog.e("changeTitlebar");

        if (isShow) {
            iv_close.setBackgroundResource(R.drawable.ic_close);
            iv_close.setVisibility(View.VISIBLE);
            iv_more.setVisibility(View.GONE);
            iv_schedul.setVisibility(View.GONE);
            tv_name.setTextColor(getResources().getColor(R.color.corlor_29));
            iv_back.setBackgroundResource(R.drawable.ic_back);
        } else {
            if (!schedulStatus.equals("week")) {
                iv_close.setVisibility(View.VISIBLE);
                iv_more.setVisibility(View.GONE);
                iv_close.setBackgroundResource(R.drawable.ic_close);
            }

            iv_schedul.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isAdjustWebView() {
        return false;
    }

    @Override
    protected void onDestroy() {
        initSchedul();
        super.onDestroy();
    }
}
