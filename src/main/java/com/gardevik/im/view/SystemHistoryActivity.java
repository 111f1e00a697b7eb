/*
 * Shows the stored system messages twenty per page, opening on the last page, and lets the user
 * page through them, open one in a browser or app, or delete them all. The paging state lives in
 * page, pageNumber, start, endLen and mCount. Each page change sets start and endLen, then
 * rebuilds the adapter's rows through getData, which reads that window from SystemMessageService
 * and turns each bean into a map for MainBaseAdapter. Services are looked up in the
 * ActivityManagerUtil registry, and are created and registered when absent. Background results
 * reach onCallback and go to mHandler, which refreshes rows or paging on the UI thread.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevik.im.adapter.MainBaseAdapter;
import com.gardevik.im.bean.CollAppInfo;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.SystemMessageBean;
import com.gardevik.im.service.BroadcaseService;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.OfficeService;
import com.gardevik.im.service.SystemMessageService;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: SystemHistoryActivity
 * @Description: 系统消息历史
 *
 */
public class SystemHistoryActivity extends Activity implements OnClickListener, OnItemClickListener, ThreadCallback {

    private ListView mSystem_listView;
    private LinearLayout mSystemhistory_firstpage, mSystemhistory_lastpage, mSystemhistory_emptylayout;
    private LinearLayout mSystemhistory_uppage, mSystemhistory_nextpage, mSystemhistory_delete;
    private MainBaseAdapter mBaseAdapter;
    private SystemMessageService mSystemMessageService;
    /**
     * Gets an app name, or "" for each app tried before a match, every time getData calls
     * getMsgUrl. onItemClick reads it by list position, and it is only emptied in onDestroy.
     */
    private List<String> mAppnameList;
    /**
     * Taken from the registry in onCreate and not null-checked. getMsgUrl reads its mCollAppInfos
     * during the first getData, so MainTabActivity must be registered before this activity is
     * created.
     */
    private MainTabActivity mMainTabActivity;
    // 当前页page、总页数pageNumber、消息总数mCount、当前页的开始索引start、当前页展示的条数endLen
    private long page, pageNumber, start, endLen, mCount;
    private EmployeeService mEmployeeService;
    private TalkService mTalkService;

    /**
     * Runs on the thread that created the activity, so background callbacks reach the UI through
     * here. what 2 reloads the current window without changing page, 4 shows the forced-quit
     * dialog and then falls into 1016, 1016 recounts and jumps to the last page, and 1 resets the
     * title bar without page numbers.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    // Reloads with the current start and endLen, so the user stays on the same
                    // page; the title and empty layout are left as they are.
                    mBaseAdapter.mDataList = getData();
                    mBaseAdapter.notifyDataSetChanged();
                    break;
                case 4:
                    String reason = (String) msg.obj;
                    // The reason text must reduce to a decimal integer through Util.getReason, or
                    // parseInt throws NumberFormatException inside the handler.
                    int command = Integer.parseInt(Util.getReason(reason));
                    //强制修改密码dialog
                    DialogUtil.showForceQuitDialog(SystemHistoryActivity.this, command);
                    // 不break，继续刷新分页

                case 1016:// 分页
                    // Repeats the paging of onCreate because the count may have changed. For
                    // example, 45 messages give 3 pages, page index 2, start 40 and endLen 20, and
                    // the title reads (3/3).
                    mCount = mSystemMessageService.getCount();
                    pageNumber = (mCount % 20 == 0) ? (mCount / 20) : (mCount
                            / 20 + 1);// 总页数
                    page = pageNumber - 1;// 当前页
                    start = page * 20;// 当前页开始的索引值
                    endLen = 20;// 当前页展示的条数
                    if (endLen > mCount) {
                        endLen = mCount;// 如果所有消息列表不足一页展示，则当前页展示的条数==消息列表的条数
                    }
                    // Both sides show the total because this path always lands on the last page.
                    // The 1 used for zero pages is never shown, since the title without numbers is
                    // chosen then.
                    String titletext = (pageNumber == 0 ? 1 : pageNumber) + "/" + (pageNumber == 0 ? 1 : pageNumber);
                    if (pageNumber == 0) {
                        new UpdateUI().setTalkTitleBar(SystemHistoryActivity.this, getString(R.string.systemmessagehistory_title), -1, SystemHistoryActivity.this, null);
                    } else {
                        new UpdateUI().setTalkTitleBar(SystemHistoryActivity.this, getString(R.string.systemmessagehistory_title) + "(" + titletext + ")", -1, SystemHistoryActivity.this, null);
                    }
                    mBaseAdapter.mDataList.clear();
                    mBaseAdapter.mDataList = getData();
                    mBaseAdapter.notifyDataSetChanged();
                    // Scrolls to the last row of the page just loaded.
                    mSystem_listView.setSelection(mBaseAdapter.mDataList.size() - 1);
                    updateEmptyLayout();
                    break;

                case 1:
                    new UpdateUI().setTalkTitleBar(SystemHistoryActivity.this, getString(R.string.systemmessagehistory_title), -1, SystemHistoryActivity.this, null);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //5.0及以上设置statusbar颜色
        Window window = this.getWindow();
        // Clearing the translucent flag and drawing the system bar background are needed for
        // setStatusBarColor to apply; the color call itself is guarded because it exists only from
        // API 21.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(getResources().getColor(R.color.login_buttoncolor));
        }
        // Created before any getData call, since getMsgUrl appends to it.
        mAppnameList = new ArrayList<String>();
        // The custom title feature has to be requested before setContentView; Android throws an
        // AndroidRuntimeException if content was added first.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.systemhistory);

        // Marks this screen as current and registers the instance so other code can reach it;
        // onDestroy reverses both.
        Constants.currentPage = "SystemHistoryActivity";
        ActivityManagerUtil.putObject("SystemHistoryActivity", SystemHistoryActivity.this);
        mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
        if (mEmployeeService == null) {
            mEmployeeService = new EmployeeService();
            ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
        }
        // This title has no page numbers yet; it is replaced below once the page count is known.
        new UpdateUI().setTalkTitleBar(this, getString(R.string.systemmessagehistory_title), -1, this, null);
        // 初始化mMainTabActivity对象
        mMainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
        // 初始化SystemMessageService对象
        mSystemMessageService = (SystemMessageService) ActivityManagerUtil.getObject("SystemMessageService");
        if (mSystemMessageService == null) {
            mSystemMessageService = new SystemMessageService(this);
            ActivityManagerUtil.putObject("SystemMessageService", mSystemMessageService);
        }
        // 初始化TalkService对象
        mTalkService = (TalkService) ActivityManagerUtil.getObject("TalkService");
        if (mTalkService == null) {
            mTalkService = new TalkService(this);
            ActivityManagerUtil.putObject("TalkService", mTalkService);
        }
        // 查询消息列表
        mSystem_listView = (ListView) findViewById(R.id.systemhistory_listView);// 系统消息列表
        // Opens on the last page. For example, 7 messages give one page at index 0 with endLen 7,
        // and 21 give two pages, with index 1, start 20 and endLen 20.
        mCount = mSystemMessageService.getCount();// 消息总数
        pageNumber = (mCount % 20 == 0) ? (mCount / 20) : (mCount / 20 + 1);// 总页数
        page = pageNumber - 1;// 当前页
        start = page * 20;// 当前页开始的索引值
        endLen = 20;// 当前页展示的条数
        if (endLen > mCount) {
            endLen = mCount;// 如果所有消息列表不足一页展示，则当前页展示的条数==消息列表的条数
        }
        mSystemhistory_firstpage = (LinearLayout) findViewById(R.id.systemhistory_firstpage);// 第一页
        mSystemhistory_firstpage.setOnClickListener(this);
        mSystemhistory_uppage = (LinearLayout) findViewById(R.id.systemhistory_uppage);// 上一页
        mSystemhistory_uppage.setOnClickListener(this);
        mSystemhistory_nextpage = (LinearLayout) findViewById(R.id.systemhistory_nextpage);// 下一页
        mSystemhistory_nextpage.setOnClickListener(this);
        mSystemhistory_lastpage = (LinearLayout) findViewById(R.id.systemhistory_lastpage);// 最后一页
        mSystemhistory_lastpage.setOnClickListener(this);
        mSystemhistory_delete = (LinearLayout) findViewById(R.id.systemhistory_delete);// 清空消息
        mSystemhistory_delete.setOnClickListener(this);
        //标题栏显示分页信息
        String titletext = (pageNumber == 0 ? 1 : pageNumber) + "/" + (pageNumber == 0 ? 1 : pageNumber);
        if (pageNumber == 0) {
            new UpdateUI().setTalkTitleBar(SystemHistoryActivity.this, getString(R.string.systemmessagehistory_title), -1, SystemHistoryActivity.this, null);
        } else {
            new UpdateUI().setTalkTitleBar(SystemHistoryActivity.this, getString(R.string.systemmessagehistory_title) + "(" + titletext + ")", -1, SystemHistoryActivity.this, null);
        }

        // getData reads start and endLen, so the adapter is built only after the paging fields are
        // set.
        mBaseAdapter = new MainBaseAdapter(this, R.layout.systemhistory_list_item, getViewIds(), getData());
        mSystem_listView.setAdapter(mBaseAdapter);
        // 设置消息列表点击监听
        mSystem_listView.setOnItemClickListener(this);
        mSystemhistory_emptylayout = (LinearLayout) findViewById(R.id.systemhistory_emptylayout);// 空记录提示
        // The empty-state layout is chosen here at creation and again on each paging refresh
        // through the handler.
        updateEmptyLayout();
    }

    /**
     * Visibility follows the rows in the adapter rather than mCount, so it reflects the page that
     * is loaded.
     */
    private void updateEmptyLayout() {
        if (mBaseAdapter.mDataList.size() > 0) {
            mSystemhistory_emptylayout.setVisibility(View.GONE);
            mSystem_listView.setVisibility(View.VISIBLE);
        } else {
            mSystemhistory_emptylayout.setVisibility(View.VISIBLE);
            mSystem_listView.setVisibility(View.GONE);
        }
    }

    /**
     * Each page button first checks that the target page exists, then sets page, start and endLen,
     * reloads the rows through getData and writes (page+1/pageNumber) into the title. Unlike the
     * 1016 refresh, the buttons leave mCount and the empty layout alone.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same exit as the back key: result code 1 is returned to the caller before finishing.
            case R.id.title_left_layout:// 返回主界面
                setResult(1);
                finish();
                break;
            case R.id.systemhistory_firstpage:// 点击第一页
                // Acts only when there are several pages and the first is not already shown; the
                // title then reads (1/N).
                if (pageNumber > 1 && page > 0) {
                    page = 0;// 第一页切换显示时，当前页为第一页，每页展示起始记录为第一条，每页展示条数为默认值
                    start = 0;
                    endLen = 20;
                    mBaseAdapter.mDataList.clear();
                    mBaseAdapter.mDataList = getData();
                    mBaseAdapter.notifyDataSetChanged();
                    new UpdateUI().setTalkTitleBar(SystemHistoryActivity.this, getString(R.string.systemmessagehistory_title) + "(" + (page + 1) + "/" + pageNumber + ")", -1, SystemHistoryActivity.this, null);
                }
                break;
            case R.id.systemhistory_uppage:// 点击上一页
                // For example, with 45 messages on page index 2, this moves to index 1 with start
                // 20, and the title becomes (2/3).
                if (pageNumber > 1 && page > 0) {
                    page -= 1;// 上一页切换时，点击上一页，当前页标识-1，相当于“当前页的上一页”
                    start = page * 20;// 每页展示起始记录为page*每页展示条数
                    endLen = 20;// 每页展示条数为默认值
                    mBaseAdapter.mDataList.clear();
                    mBaseAdapter.mDataList = getData();
                    mBaseAdapter.notifyDataSetChanged();
                    new UpdateUI().setTalkTitleBar(SystemHistoryActivity.this, getString(R.string.systemmessagehistory_title) + "(" + (page + 1) + "/" + pageNumber + ")", -1, SystemHistoryActivity.this, null);
                }
                break;
            case R.id.systemhistory_nextpage:// 点击下一页
                // page+1 < pageNumber keeps the index inside the last page. With 45 messages,
                // index 1 moves to 2 and start becomes 40.
                if (pageNumber > 1 && page + 1 < pageNumber) {
                    page += 1;// 当前页+1，相当于“当前页的下一页”
                    start = page * 20;// page*每页展示条数=每页展示起始记录
                    endLen = 20;// 切换下一页时，每页展示条数为默认值
                    if (endLen > mCount) {
                        endLen = mCount;
                    }
                    mBaseAdapter.mDataList.clear();
                    mBaseAdapter.mDataList = getData();
                    mBaseAdapter.notifyDataSetChanged();
                    new UpdateUI().setTalkTitleBar(SystemHistoryActivity.this, getString(R.string.systemmessagehistory_title) + "(" + (page + 1) + "/" + pageNumber + ")", -1, SystemHistoryActivity.this, null);
                }
                break;
            case R.id.systemhistory_lastpage:// 点击最后一页
                if (pageNumber > 1 && page + 1 < pageNumber) {// 当前页+1小于总页数，则说明当前有多页页；page+1为当前页=总页数时，当前页已经为最后一页
                    // Jumps straight to index pageNumber-1, the page that onCreate and the 1016
                    // refresh open on.
                    page = pageNumber - 1;// 总页数-1即为最后一页，每页展示开始记录为page*每页展示条数
                    start = page * 20;
                    endLen = 20;// 切换最后一页时，每页展示条数为默认值
                    if (endLen > mCount) {
                        endLen = mCount;
                    }
                    mBaseAdapter.mDataList.clear();
                    mBaseAdapter.mDataList = getData();
                    mBaseAdapter.notifyDataSetChanged();
                    new UpdateUI().setTalkTitleBar(SystemHistoryActivity.this, getString(R.string.systemmessagehistory_title) + "(" + (page + 1) + "/" + pageNumber + ")", -1, SystemHistoryActivity.this, null);
                }
                break;
            case R.id.systemhistory_delete:// 清空消息
                // mCount is refreshed only in onCreate and on message 1016, so the dialog depends
                // on the count taken at the later of those.
                if (mCount > 0) {
                    showDialogs(R.layout.systemmessage_dialog);// 共用系统消息dialog
                }
                break;
            default:
                break;
        }
    }

    /**
     * 监听手机返回按键
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true after handling back. Every other key returns false without going through
        // super.onKeyDown.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回主界面
            setResult(1);
            finish();
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * 添加数据形参
     *
     * @return
     */
    private List<Integer> getViewIds() {
        // Passed once to MainBaseAdapter in onCreate, together with the maps built by getData.
        List<Integer> list = new ArrayList<Integer>();
        list.add(R.id.systemhistory_list_textView_content);// 消息体
        list.add(R.id.systemhistory_list_imageView);// 已读标识
        list.add(R.id.systemhistory_list_id);// 主键ID
        list.add(R.id.systemhistory_list_textView_date);// 会话日期
        list.add(R.id.systemhistory_list_url);// 系统消息的url地址
        list.add(R.id.systemhistory_list_textView_title);// 系统消息的title
        return list;
    }

    /**
     * 添加消息内容数据
     *
     * @return
     */
    private List<Map<String, Object>> getData() {
        // Reads up to endLen messages from start and maps each one to the keys id, headimg,
        // sendname, content, talkdate and msgurl. The map made before the loop is replaced on the
        // first pass and never added.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        List<SystemMessageBean> msgList = mSystemMessageService.getScrollData(start, endLen, true);
        for (SystemMessageBean datebean : msgList) {
            map = new HashMap<String, Object>();
            // Stores message id and platform id as "id:platid"; onItemClick and startBrowser split
            // it on the colon to get both back.
            map.put("id", datebean.getId() + ":" + datebean.getPlatid());
            // Holds a drawable id, which onItemClick compares with system_new to decide whether to
            // flip the row to read.
            map.put("headimg", datebean.getNotRead() == 1 ? R.drawable.system_new : R.drawable.system_read);
            map.put("sendname", datebean.getMsgTitle());
            // Only the first line of the content is kept, prefixed by the sender name and a colon.
            map.put("content", datebean.getSendName() + ":" + datebean.getMsgContent().split("\n")[0]);
            map.put("talkdate", UpdateUI.parseDate(datebean.getTalkdate(), "other"));
            // Called for its effect on mAppnameList; the url it returns is not used here.
            getMsgUrl(datebean.getAppCode());
            // Messages of the current platform link straight to the server. Others go through
            // MutualTrustUrl.aspx, with the platform id and, after Url=, the message url. sso and
            // ssoProvider are added only when missing, and a trailing & always is: msgUrl
            // a.aspx?x=1 on the current platform gives
            // T6_SERVER/a.aspx?x=1&sso=1&ssoProvider=TokenSSO&.
            if (datebean.getPlatid() == Constants.currentPlatid) {
                map.put("msgurl", Constants.T6_SERVER + "/" + datebean.getMsgUrl() + (datebean.getMsgUrl().contains("&sso=1") ? "" : "&sso=1") + (datebean.getMsgUrl().contains("&ssoProvider=TokenSSO") ? "" : "&ssoProvider=TokenSSO") + "&");
            } else {
                String trustUrl = "GTP/IM/Services/BaseData/MutualTrustUrl.aspx?PlatID=" + datebean.getPlatid() + "&Url=";
                map.put("msgurl", Constants.T6_SERVER + "/" + trustUrl + datebean.getMsgUrl() + (datebean.getMsgUrl().contains("&sso=1") ? "" : "&sso=1") + (datebean.getMsgUrl().contains("&ssoProvider=TokenSSO") ? "" : "&ssoProvider=TokenSSO") + "&");
            }
            list.add(map);
        }
        return list;
    }

    /**
     * 根据appCode查找应用的url，并记录应用名称
     *
     * @param appCode
     */
    private String getMsgUrl(String appCode) {
        // Walks the apps in order, comparing module sign with appCode without regard to case. Each
        // app before the first match adds "" to mAppnameList, and the match adds its name and
        // returns its url. No match, or no app list, returns null.
        if (mMainTabActivity.mCollAppInfos != null) {
            for (CollAppInfo collappInfo : mMainTabActivity.mCollAppInfos) {
                if (collappInfo.getAppModuleSign().toLowerCase().equals(appCode.toLowerCase())) {
                    mAppnameList.add(collappInfo.getAppName());
                    return collappInfo.getUrl();
                } else {
                    mAppnameList.add("");
                }
            }
        }
        return null;
    }

    /**
     * 清空系统消息确认dialog
     *
     * @param layoutId
     */
    private void showDialogs(int layoutId) {
        // Inflates the shared system-message dialog layout. The confirm button deletes every
        // message and closes this screen; cancel only dismisses.
        final Dialog dialog = DialogUtil.showDialog(SystemHistoryActivity.this, getLayoutInflater().inflate(layoutId, null), "coversation");
        Button conversation_logout = (Button) dialog.findViewById(R.id.systemmessage_delete);
        conversation_logout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deletes the stored messages first, then clears the rows held in memory.
                mSystemMessageService.deleteAll();// 删除所有系统消息
                mBaseAdapter.mDataList.clear();
                //去掉主界面系统消息的最后一条会话
                MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
                BroadcaseService broadcaseService = (BroadcaseService) ActivityManagerUtil.getObject("BroadcaseService");
                if (broadcaseService == null) {
                    broadcaseService = new BroadcaseService(SystemHistoryActivity.this);
                    ActivityManagerUtil.putObject("BroadcaseService", broadcaseService);
                }
                mTalkService.deleteConversation(mTalkService.getConversationByEmployee(Constants.currentPlatid, -2, 0));
                // The main tab's new-message image is hidden only when TalkService reports no
                // other new message.
                if (!mTalkService.isNewMessage()) {
                    mainTabActivity.hideNewImage();// 隐藏消息提醒
                }
                // Returns result code 1, like the other exits, then closes this screen.
                setResult(1);
                finish();
            }
        });
        Button conversation_cancel = (Button) dialog.findViewById(R.id.conversation_cancel);
        conversation_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 点击某条消息打开应用，已读
        SystemMessageService mSystemMessageService = (SystemMessageService) ActivityManagerUtil.getObject("SystemMessageService");
        if (mSystemMessageService == null) {
            mSystemMessageService = new SystemMessageService(this);
            ActivityManagerUtil.putObject("SystemMessageService", mSystemMessageService);
        }
        OfficeService mOfficeService = (OfficeService) ActivityManagerUtil.getObject("OfficeService");
        if (mOfficeService == null) {
            mOfficeService = new OfficeService(this);
            ActivityManagerUtil.putObject("OfficeService", mOfficeService);
        }
        // The id half of the "id:platid" string made by getData identifies the message.
        int mId = Integer.parseInt(mBaseAdapter.mDataList.get(position).get("id").toString().split(":")[0]);// 获取点击条数对应的消息Id
        // With the office tab on, only apps accepted by Util.isSupportMobile or listed by
        // OfficeService open in the browser. Others get a notice that marks the message read when
        // it is dismissed.
        if (Constants.officeTab) {
            List<String> mMobileList = mOfficeService.getAllAppCode();
            String getAppCode = mSystemMessageService.findAppCode(mId);
            if (Util.isSupportMobile(getAppCode) || (mMobileList != null && mMobileList.contains(getAppCode))) {
                // The title is the app name at the same position in mAppnameList when that list is
                // long enough, otherwise it is empty.
                startBrowser(position, mBaseAdapter.mDataList.get(position).get("msgurl").toString(), mAppnameList.size() > position ? mAppnameList.get(position) : "", getAppCode);
            } else {
                showDialogSupport(this, getString(R.string.isSupportMobile), getString(R.string.login_dialogbutton), mId);
            }
        } else {
            // Without the office tab the message is marked read at once, the page reloads through
            // message 2, and the url goes to MainTabActivity.startGMPP.
            mSystemMessageService.updata(0, mId);// 更新不同的appCode为已读
            mHandler.sendEmptyMessage(2);
            mMainTabActivity.startGMPP(mBaseAdapter.mDataList.get(position).get("msgurl").toString(), this);// 打开应用
        }
        // Flips the row icon to read at once. A posted message 2 reload runs later on the handler
        // and replaces the list.
        if (R.drawable.system_new == Integer.parseInt(mBaseAdapter.mDataList.get(position).get("headimg").toString())) {
            mBaseAdapter.mDataList.get(position).put("headimg", R.drawable.system_read);
            mBaseAdapter.notifyDataSetChanged();
        }
    }


    //不支持手机端打开提示
    public void showDialogSupport(final Activity context, String message,
                                  String button, final int id) {
        final Dialog dialog = DialogUtil.showDialog(context, context
                        .getLayoutInflater().inflate(R.layout.login_dialog, null),
                "");
        // Not cancelable, so the button is the only way to close it, and closing always runs the
        // mark-read step.
        dialog.setCancelable(false);
        TextView login_dialogmessage = (TextView) dialog
                .findViewById(R.id.login_dialogmessage);
        login_dialogmessage.setText(message);
        Button login_dialogbutton = (Button) dialog
                .findViewById(R.id.login_dialogbutton);
        login_dialogbutton.setText(button);
        login_dialogbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SystemMessageService systemMessageService = (SystemMessageService) ActivityManagerUtil
                        .getObject("SystemMessageService");
                if (systemMessageService == null) {
                    systemMessageService = new SystemMessageService(context);
                    ActivityManagerUtil
                            .putObject(
                                    "SystemMessageService",
                                    systemMessageService);
                }
                // Marks the message read, then reloads the current page through message 2.
                systemMessageService.updata(0, id);
                mHandler.sendEmptyMessage(2);
            }
        });
    }


    @Override
    public void onCallback(Object obj, boolean onSuccess, int type) {
        // mHandler is null after onDestroy, so results arriving later are ignored.
        if (mHandler != null) {
            MainTabActivity mMainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
            Message msg = new Message();
            switch (type) {
                // Hands the result to the handler so the paging is rebuilt on the UI thread.
                case 1016: // 系统消息返回
                    msg.what = 1016;
                    msg.obj = obj;
                    mHandler.sendMessage(msg);
                    break;
                // Logs out before any dialog: clears the main tab's request flag, closes the
                // client, logs out, removes auto-login and unregisters MainTabActivity. It then
                // sends message 4, whose obj carries the reason text.
                case 1023:
                    if (mMainTabActivity != null)
                        mMainTabActivity.mNetRequest = false;
                    mEmployeeService.clientClose();
                    mEmployeeService.logout();
                    mEmployeeService.deleteAutoLogin(this);
                    ActivityManagerUtil.remove("MainTabActivity");
                    msg.what = 4;
                    msg.obj = obj;
                    mHandler.sendMessage(msg);
                    break;
            }
        }
    }

    /**
     * This takes the text after the first "?" and returns the value of the first pair named
     * name. When no pair matches, the result is "".
     */
    public static String getValueByName(String url, String name) {
        return SystemMessageActivity.getValueByName(url, name);
    }


    /**
     * 初始化浏览器设置
     *
     * @param url
     * @param title
     */
    private void startBrowser(int position, String url, String title, String appCode) {
        Intent intent = null;
        // The browser opens only while logged in; otherwise the network error dialog is shown.
        if (Constants.currentLoginState) {
            String msg_url = url;
            //替换图纸的url,视图业务变化情况可去掉点
            if (appCode.equalsIgnoreCase("GARDEVIK.GB.LK.IRS")) {
                String id = getValueByName(url, "InfoId");
                if (!id.isEmpty()) {
                    msg_url = "/Mobile/GB/LK/MblIRS/index.aspx?sso=1&ssoProvider=TokenSSO&ssoSourceApp=GTP6&fromMobile=1&infoId=" + id;
                }
            }
            //替换会议的url,视图业务变化情况可去掉点
            else if (appCode.equalsIgnoreCase("GARDEVIK.GB.LK.MET")) {
                String id = getValueByName(url, "id");
                if (!id.isEmpty()) {
                    msg_url = "/Mobile/GB/LK/MblMeeting/index.aspx?sso=1&ssoProvider=TokenSSO&ssoSourceApp=GTP6&fromMobile=1&id=" + id;
                }
            }
            //替换工作总结的url,视图业务变化情况可去掉点
            else if (appCode.equalsIgnoreCase("GARDEVIK.GB.LK.WORKSUM")) {
                msg_url = "/Mobile/GB/LK/MblWorkSum/index.aspx?sso=1&ssoProvider=TokenSSO&ssoSourceApp=GTP6&fromMobile=1&id=\"\"";
            }
            //替换邮件的url,视图业务变化情况可去掉点
            else if (appCode.equalsIgnoreCase("GARDEVIK.GB.LK.EMAIL")) {
                String id = getValueByName(url, "emailId");
                if (!id.isEmpty()) {
                    msg_url = "/Mobile/GB/LK/MblEmail/index.aspx?sso=1&ssoProvider=TokenSSO&ssoSourceApp=GTP6&fromMobile=1&emailId=" + id;
                }
            }
            // 补充关键信息modulecode
            String modulecode = getValueByName(url, "modulecode");
            // modulecode is looked up in the original url but appended to msg_url, so the opened
            // url gets &modulecode=<appCode> unless the original already had one.
            if (modulecode.isEmpty()) {
                msg_url = msg_url + "&modulecode=" + appCode;
            }
            intent = new Intent();
            intent.setClass(this, ShortcutBrowser.class);
            intent.putExtra("url", msg_url);
            intent.putExtra("title", title);
            intent.putExtra("type", "office");//办公
            // id and platid are parsed back out of the "id:platid" string, and headimg comes from
            // the row, so the browser screen gets the read state as currently shown.
            intent.putExtra("id", Integer.parseInt(mBaseAdapter.mDataList.get(position).get("id").toString().split(":")[0]));// 获取点击条数对应的消息Id
            intent.putExtra("headimg", Integer.parseInt(mBaseAdapter.mDataList.get(position).get("headimg").toString()));
            intent.putExtra("platid", Integer.parseInt(mBaseAdapter.mDataList.get(position).get("id").toString().split(":")[1]));
            // Request code 1. onActivityResult reacts to result code 1 whatever the request code
            // was.
            startActivityForResult(intent, 1);
        } else {
            DialogUtil.showDialog(SystemHistoryActivity.this, getString(R.string.shortcut_neterror), getString(R.string.login_dialogbutton));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 reloads the current page through message 2, for example when the browser screen
        // returns it.
        switch (resultCode) {
            case 1:
                mHandler.sendEmptyMessage(2);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Nulling the handler makes onCallback drop late results. The registry entry is removed,
        // and the current page name is set to SystemMessageActivity.
        mHandler = null;
        ActivityManagerUtil.remove("SystemHistoryActivity");// 清除静态变量中的SystemHistoryActivity对象
        Constants.currentPage = "SystemMessageActivity";
        if (mAppnameList != null) {
            mAppnameList.clear();
            mAppnameList = null;
        }
        mSystemMessageService = null;
        if (mBaseAdapter != null) {
            mBaseAdapter.onDestroy();
            mBaseAdapter = null;
        }
        mMainTabActivity = null;
        mSystemhistory_firstpage = null;
        mSystemhistory_uppage = null;
        mSystemhistory_nextpage = null;
        mSystemhistory_lastpage = null;
        mSystemhistory_delete = null;
        page = 0;
        pageNumber = 0;
        start = 0;
        endLen = 0;
        mCount = 0;
        mTalkService = null;
        mEmployeeService = null;
        super.onDestroy();
    }

}
