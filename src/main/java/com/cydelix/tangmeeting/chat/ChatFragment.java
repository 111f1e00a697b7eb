/*
 * Shows one chat conversation with a send bar and forwards user actions to the presenter. onCreate
 * reads the launch flags from the activity intent. onCreateView builds and wires the view only
 * once, registers with EventBus, and then asks for the newest page of LIMIT messages on every
 * call. The presenter fills the list through initChatListView, loadMoreChat and
 * appendChatListView, and each fill refreshes the date bar from the first visible item. EventBus
 * events about roles, user removal and large-conference changes enable or disable input or close
 * the activity. mPresenter must be set through setPresenter before onCreateView, because it is
 * used there without a check.
 */
package com.cydelix.tangmeeting.chat;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.core.base.BaseFragment;
import com.cydelix.core.base.IPresenter;
import com.cydelix.db.bean.BeanChatMessage;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.chat.widget.CommonDateLineText;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.meeting.MeetingContext;
import com.cydelix.tangmeeting.rxbus.event.AccountApplyTipCloseEvent;
import com.cydelix.tangmeeting.rxbus.event.BigConfEvent;
import com.cydelix.tangmeeting.rxbus.event.UserRemovedEvent;
import com.cydelix.tangmeeting.rxbus.event.UserRoleEvent;
import com.cydelix.tangmeeting.survey.SurveyService;
import com.cydelix.tangmeeting.util.CommonUtil;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.cydelix.tangmeeting.util.SystemUtils;

import java.net.URLDecoder;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatFragment extends BaseFragment implements ChatContract.View, OnMessageSendListener {
    /**
     * Page size for both the first load and each pull-to-refresh load of older messages.
     */
    public static final int LIMIT = 10;
    FrameLayout bottomLayout;
    View chatBottomArea;
    SmileyPanel smileyPanel;
    private ChatActionBar chat_action_bar;
    private RecyclerView chat_room_list_view;
    private LinearLayoutManager mListViewLayoutManager;
    private ChatListAdapter mAdapter;
    private ChatContract.Presenter mPresenter;
    private CommonDateLineText dateLineBar;
    /**
     * Last date text written to dateLineBar, kept so the bar is only rewritten when the top item's
     * date changes.
     */
    private String mTopDateString;
    private AppBar mAppBar;
    /**
     * Cached root view, so later onCreateView calls reuse the views, their listeners and the
     * single EventBus registration.
     */
    private View mView = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EditText chatEt;
    private Button chatSmileyBtn;
    private Button commonSendBtn;
    private View registeTipCloseBtn;
    private LinearLayout registTipView;
    private boolean accountApplyTipClosed;
    private boolean allowChat;

    public static ChatFragment newInstance() {
        Bundle arguments = new Bundle();
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, wiring and registration run only on the first call; onDestroy makes the
        // matching single unregister.
        if (mView == null) {
            mView = mInflater.inflate(R.layout.gnet_fragment_chat, container, false);
            getViews();
            setListeners();
            setViewsValue();
            EventBus.getDefault().register(this);
        }
        // Runs on every view creation, so a re-created view reloads from offset 0 and replaces the
        // adapter contents through initChatListView.
        mPresenter.initPage(0, LIMIT);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initData() {
        mInflater = getActivity().getLayoutInflater();
        // allowChat defaults to true and accountApplyTipClosed to false when the extras are
        // absent. They are read in onCreate so they are ready when getViews and setViewsValue use
        // them.
        allowChat = getActivity().getIntent().getBooleanExtra("allowChat", true);
        accountApplyTipClosed = getActivity().getIntent().getBooleanExtra("accountApplyTipClosed", false);
    }

    @Override
    protected void getViews() {
        mAppBar = (AppBar) mView.findViewById(R.id.id_chat_appbar);
        dateLineBar = (CommonDateLineText) mView.findViewById(R.id.common_time_line_view);
        chat_action_bar = (ChatActionBar) mView.findViewById(R.id.chat_action_bar);
        chat_action_bar.setActivity(getActivity());
        chat_room_list_view = (RecyclerView) mView.findViewById(R.id.chat_room_list_view);
        chatBottomArea = mView.findViewById(R.id.gnet_common_bottom_bar);
        bottomLayout = (FrameLayout) mView.findViewById(R.id.chat_bottom_panel);
        smileyPanel = (SmileyPanel) mView.findViewById(R.id.chat_smiley_panel);
        // The bottom panel starts hidden; the action bar receives it and the smiley panel to
        // toggle them.
        bottomLayout.setVisibility(View.GONE);
        chat_action_bar.setSmileyPanel(smileyPanel);
        chat_action_bar.setBottomLayout(bottomLayout);
        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.id_chat_srl);
        chatEt = (EditText) mView.findViewById(R.id.chat_text_tv);
        chatSmileyBtn = (Button) mView.findViewById(R.id.chat_smiley_btn);
        commonSendBtn = (Button) mView.findViewById(R.id.common_send_btn);
        registeTipCloseBtn = mView.findViewById(R.id.gnet_chat_registe_tip_close);
        registTipView = (LinearLayout) mView.findViewById(R.id.gnet_chat_registe_tip);
        // Assumes the first child of the tip layout is the TextView that holds the tip text.
        TextView textView = (TextView) registTipView.getChildAt(0);
        textView.setText(R.string.gnet_chat_regist_tip);

        checkShowRegistTip();
    }

    @Override
    protected void setViewsValue() {
        chat_room_list_view.setHasFixedSize(true);
        mListViewLayoutManager = new LinearLayoutManager(getActivity());
        mListViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        chat_room_list_view.setLayoutManager(mListViewLayoutManager);

        mAdapter = new ChatListAdapter(getActivity());
        chat_room_list_view.setAdapter(mAdapter);
        chat_action_bar.initListener(this);
        // Applies the intent flag once the views exist; setAllowChatStatus may still force input
        // on for a private chat with a master-role user.
        setAllowChatStatus(allowChat);
    }

    @Override
    protected void setListeners() {
        chat_room_list_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps the date bar in step with the topmost visible row on every scroll.
                int firstVisibleItems = mListViewLayoutManager.findFirstVisibleItemPosition();
                updateFirstItemTime(firstVisibleItems);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The offset is the number of rows already shown, so each pull asks for the next
                // LIMIT messages beyond them, which loadMoreChat prepends. For example, with 10
                // rows shown the query uses offset 10, limit 10.
                mPresenter.loadMore(mAdapter.getItemCount(), LIMIT);
            }
        });
        registeTipCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registTipView.setVisibility(View.GONE);
                EventBus.getDefault().post(new AccountApplyTipCloseEvent());
            }
        });
        registTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goRegist();
            }
        });
    }

    @Override
    public void setPresenter(@NonNull ChatContract.Presenter presenter) {
        // Called from the ChatPresenter constructor, which is how this view gets its presenter.
        mPresenter = CommonUtil.checkNotNull(presenter);
    }

    @Override
    protected int getMode() {
        return 3;
    }

    @Override
    protected IPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void setTitle(String title) {
        mAppBar.setTitle(title);
    }

    @Override
    public void clearSendEditBox() {
        chat_action_bar.getChatMsgTV().setText("");
    }

    @Override
    public void initChatListView(List<BeanChatMessage> chatList) {
        mAdapter.initData(chatList);

        // Can be -1 if the list has not laid out yet, in which case updateFirstItemTime hides the
        // date bar.
        int pos = mListViewLayoutManager.findFirstVisibleItemPosition();
        updateFirstItemTime(pos);

        mPresenter.setReadFlag();

        // Scrolls to the last item of the loaded page, which is also the last row because initData
        // replaced the whole list.
        chat_room_list_view.scrollToPosition(chatList.size() - 1);
    }

    @Override
    public void loadMoreChat(List<BeanChatMessage> chatList) {
        // Stops the pull-to-refresh spinner before the list changes.
        swipeRefreshLayout.setRefreshing(false);
        mAdapter.loadMore(chatList);
        int pos = mListViewLayoutManager.findFirstVisibleItemPosition();
        updateFirstItemTime(pos);

        mPresenter.setReadFlag();

        // The older page was inserted at index 0, so chatList.size() - 1 is its last row, just
        // above the rows already shown. For example, 10 older rows prepended to 10 shown scroll to
        // position 9.
        chat_room_list_view.scrollToPosition(chatList.size() - 1);
    }

    @Override
    public void appendChatListView(List<BeanChatMessage> chatList) {
        mAdapter.appendData(chatList);
        updateFirstItemTime(0);
    }

    @Override
    public void appendChatListView(BeanChatMessage bean) {
        mAdapter.appendData(bean);
        // Scrolls to the new last row so the incoming message is visible, then marks the session
        // read.
        mListViewLayoutManager.scrollToPosition(mAdapter.getItemCount() - 1);

        mPresenter.setReadFlag();
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showQsDialog() {
        showDialog();
    }

    @Override
    public void cancelQsDialog() {
        cancelDialog();
    }

    @Override
    public void closeChatPageByUserLeave() {
        getActivity().finish();
    }

    @Override
    public void onMessageSend(String msg) {
        mPresenter.sendChatMessage(msg);
    }

    /**
     * A negative position hides the bar. Otherwise the bar is shown and its text changes only when
     * the row's date differs from mTopDateString. An out-of-range position gives a null bean and
     * leaves the text as it was.
     */
    private void updateFirstItemTime(int firstVisableItems) {
        if (firstVisableItems < 0) {
            dateLineBar.setVisibility(View.GONE);
        } else {
            if (dateLineBar.getVisibility() == View.GONE) {
                dateLineBar.setVisibility(View.VISIBLE);
            }
            BeanChatMessage bean = (BeanChatMessage) (mAdapter.getItemAtPosition(firstVisableItems));
            if (null != bean) {
                String newDateStr = bean.getMsgDate();
                if (null == mTopDateString || !mTopDateString.equals(newDateStr)) {
                    mTopDateString = newDateStr;
                    dateLineBar.setText(mTopDateString);
                }
            }
        }
    }


    public void setAvatar(ImageView view, long userId, String name) {
        mPresenter.setAvatar(view, userId, name);
    }

    /**
     * Shows the bottom bar only when isVideoLayout is true; the null check covers a call made
     * before getViews.
     */
    private void setChatAreaVisible(boolean isVideoLayout) {
        if (null != chatBottomArea) {
            int visibility = isVideoLayout ? View.VISIBLE : View.GONE;
            chatBottomArea.setVisibility(visibility);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void allowChat(UserRoleEvent event) {
        if (null != event) {
            setAllowChatStatus(event.isAllowChat());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userRemove(UserRemovedEvent event) {
        if (null != event) {
            // Closes the page only when the removed user is the current chat partner.
            if (event.getUserId() == mPresenter.getUserId()) {
                closeChatPageByUserLeave();
            }
        }
    }

    /**
     * A partner id of 0 always disables input. For any other id, when the dialog is dismissed the
     * activity finishes if the partner is known and not master. Otherwise input is disabled when
     * the partner is unknown or master, but setAllowChatStatus turns it back on for a master
     * partner, so input stays enabled in that case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bigConfChanged(BigConfEvent event) {
        long userId = mPresenter.getUserId();
        if (0 != userId) {
            CbTangUser user = MainBusiness.getInstance().getUserByID(userId);
            if (event.isDialogDismiss()) {
                if (null != user && !user.isRoleMaster()) {   //界面退出
                    LogUtil.i("tangphone", "big conf changed, leave chat page, userId=" + userId);
                    getActivity().finish();
                }
            } else {
                if (null == user || user.isRoleMaster()) { //界面不退出
                    setAllowChatStatus(false);
                }
            }
        } else {
            setAllowChatStatus(false);
        }
    }

    /**
     * A known master-role partner overrides the flag to true. Disabling clears the typed text,
     * hides the smiley/bottom panel, and picks a hint depending on whether the conference is at
     * maximum size.
     */
    private void setAllowChatStatus(boolean allowChat) {
        long userId = mPresenter.getUserId();
        if (0 != userId) {   //聊天对象为个人
            CbTangUser user = MainBusiness.getInstance().getUserByID(userId);
            if (null != user && user.isRoleMaster()) {
                allowChat = true;
            }
        }

        if (allowChat) {
            commonSendBtn.setEnabled(true);
            commonSendBtn.setTextColor(getResources().getColor(R.color.gnet_black));
            chatSmileyBtn.setEnabled(true);
            chatEt.setEnabled(true);
            chatEt.setHint("");
        } else {
            commonSendBtn.setEnabled(false);
            commonSendBtn.setTextColor(Color.parseColor("#ff888888"));
            chatSmileyBtn.setEnabled(false);
            chatEt.setText("");
            bottomLayout.setVisibility(View.GONE);
            chatEt.setEnabled(false);
            if (TangSdkApp.getmCmdLine().isMax()) {
                chatEt.setHint(getString(R.string.gnet_chat_forbidden_conf_max));
            } else {
                chatEt.setHint(getString(R.string.gnet_chat_forbidden_by_host));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the one-time registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs from getViews and again from onResume, so the tip can hide after a login or an account
     * application. When the tip was already closed, its visibility is left untouched.
     */
    private void checkShowRegistTip() {
        if (!accountApplyTipClosed) {
            //如果没有登录且本次登录没有申请过账号，则显示申请账号提示
            if (!SurveyService.isLogin() && !(Boolean) SharedUtils.get(getActivity(), "hasAppliedAccount", false)) {
                registTipView.setVisibility(View.VISIBLE);
            } else {
                registTipView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds "?" only when the base URL has no query part, then always appends
     * "&fromProductId=…&source=OPERATION_01". A base URL without a query therefore gets
     * "?&fromProductId=…".
     */
    private void goRegist() {
        StringBuilder sb = new StringBuilder();
        String baseUrl = MeetingContext.context().getSecondaryData().getRegistUrl();
        sb.append(baseUrl);

        if (!baseUrl.contains("?")) {
            sb.append("?");
        }

        sb.append("&fromProductId=").append(TangSdkApp.getmCmdLine().getFromProductId()).append("&source=OPERATION_01");
        String url = sb.toString();

        // The URL is decoded only for the log line; the encoded string is what the browser opens.
        LogUtil.i("tangphone", "url:" + URLDecoder.decode(url));
        SystemUtils.goBrowser(TangSdkApp.getAppContext(), url);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkShowRegistTip();
    }
}
