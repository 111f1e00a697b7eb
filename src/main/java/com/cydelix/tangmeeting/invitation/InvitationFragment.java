/*
 * Runs the contact-picking screen for inviting people into a meeting by phone and hands the final
 * phone list back to the meeting code. Depending on configuration it shows recent call records,
 * enterprise departments loaded by the presenter, or redirects to a personal address book, and
 * every pick goes into the shared ContactCollection singleton. EventBus events keep the selected
 * count and check marks in step across the detail screens this fragment opens, all with request
 * code 1. A UserState strategy routes each button to either direct navigation or an apply dialog
 * for trial users. setPresenter must be called before the view is created, because setViewsValue
 * calls the presenter at once.
 */
package com.cydelix.tangmeeting.invitation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import com.cydelix.core.base.BaseFragment;
import com.cydelix.core.base.IPresenter;
import com.cydelix.db.bean.BeanContactInvitation;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.db.dao.DaoContactLocal;
import com.cydelix.http.biz.resp.GetAllContactsResp;
import com.cydelix.net.http.resp.bean.ContactData;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.reference.util.StringUtils;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.InvitePhoneBean;
import com.cydelix.tangmeeting.OnRecyclerViewItemClickAdapter;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.BeanInvitation;
import com.cydelix.tangmeeting.components.SideBar;
import com.cydelix.tangmeeting.dialog.ApplyDialog;
import com.cydelix.tangmeeting.dialog.ApplyedDialog;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;
import com.cydelix.tangmeeting.invitation.adapter.InvitationListener;
import com.cydelix.tangmeeting.invitation.adapter.InvitationRecordAdapter;
import com.cydelix.tangmeeting.invitation.newnode.InvitationNodeActivity;
import com.cydelix.tangmeeting.invitation.newpersonal.InvitationPersonalActivity;
import com.cydelix.tangmeeting.invitation.newpersonal.InvitationPersonalAdapter;
import com.cydelix.tangmeeting.invitation.newsearch.InvitationSearchActivity;
import com.cydelix.tangmeeting.invitation.selected.AllSelectedContactsActivity;
import com.cydelix.tangmeeting.invitation.selected.SelectedContactsActivity;
import com.cydelix.tangmeeting.meeting.MeetingContext;
import com.cydelix.tangmeeting.meeting.call.DailingActivity;
import com.cydelix.tangmeeting.rxbus.event.DelInvitationEvent;
import com.cydelix.tangmeeting.rxbus.event.DelInvitationRecordEvent;
import com.cydelix.tangmeeting.rxbus.event.InvitationCountEvent;
import com.cydelix.tangmeeting.rxbus.event.TrailUserStateEvent;
import com.cydelix.tangmeeting.rxbus.event.UserListChangeEvent;
import com.cydelix.tangmeeting.state.LimitCountContext;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.StatUtil;
import com.cydelix.tangmeeting.widget.CommEntryLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the View side of InvitationContract: the presenter calls back showDatas, renderCount,
 * renderDepartmentChoose and the other overrides below to update the screen.
 */
public class InvitationFragment extends BaseFragment implements InvitationContract.View {
    private View mView;
    private RelativeLayout wechatItem, personalItem;
    private ScrollView viewContainer;
    /**
     * Starts empty and is handed to the department adapter in setViewsValue; showDatas later
     * replaces its shown contents through updateListView.
     */
    private List<BeanInvitation> mDatas;
    private ListView list;
    private TextView btnInvitation, showCountTv, firstNodeTv, emptyView, barMenuText, titleTv;
    private InvitationContract.Presenter mPresenter;
    private InvitationAdapter mDepartmentAdapter;
    private InvitationRecordAdapter mRecordAdapter;
    /**
     * Remaining PSTN capacity, recomputed by every renderCount; a negative value means more people
     * are chosen than the meeting allows, and setResultAndQuit then refuses to send.
     */
    private int limitCount;
    /**
     * Static, so it is shared by every instance; it is seeded from the "userCount" argument and
     * overwritten by each UserListChangeEvent.
     */
    public static int joinUserCount;
    private CommEntryLayout enterpriseItem;
    private LinearLayout personalListView;
    private RecyclerView personalList;
    private SideBar personalSideBar;
    private RelativeLayout rootView;
    private ProgressBar progressBar;
    private View loadingView, bottomView, searchView, view_spe;
    private ImageView rightIv;
    /**
     * Holds the path of the most recent addCart animation; its update listener reads this field on
     * every frame.
     */
    private PathMeasure mPathMeasure;
    /**
     * Starts in the formal behaviour; onUserIsTrail swaps in a TrailUserState, and every click
     * listener goes through this field, so the swap changes them all at once.
     */
    private UserState userState = new FormalUserState();

    /**
     * Becomes true only when call records exist; setEnterpriseVisibility uses it to decide whether
     * to show the enterprise entry and end the loading state.
     */
    private boolean hasRecord;
    private String mType = "";
    /**
     * Scratch buffer that PathMeasure.getPosTan fills with the current x and y on each animation
     * frame.
     */
    private float[] mCurrentPosition = new float[2];
    private InvitationPersonalAdapter personalAdapter;

    /**
     * The "type" and "userCount" keys written here are the ones initData reads back.
     */
    public static InvitationFragment newInstance(String type, int userCount) {
        Bundle args = new Bundle();
        InvitationFragment fragment = new InvitationFragment();
        args.putString("type", type);
        args.putInt("userCount", userCount);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs before any view exists, so mInflater and the cleared selection are ready
        // by the time onCreateView inflates the layout.
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is cached, so inflation, lookups and listener wiring happen once per fragment;
        // this also keeps setListeners from registering with EventBus a second time.
        if (mView == null) {
            mView = mInflater.inflate(R.layout.gnet_fragment_invitation, container, false);
            getViews();
            setViewsValue();
            setListeners();
        }

        return mView;
    }

    @Override
    protected void initData() {
        // Each new fragment starts with an empty shared selection, dropping picks left over from
        // an earlier invitation session.
        ContactCollection.getInstance().clearContracts();
        if (getArguments() != null) {
            if (getArguments().containsKey("type")) {
                mType = getArguments().getString("type");
            }
        }
        // The inflater must be set here because onCreateView uses mInflater rather than its own
        // parameter.
        mInflater = getActivity().getLayoutInflater();
        mDatas = new ArrayList<>();
        hasRecord = false;
        // Bundle.getInt returns 0 when "userCount" is absent, so the count then starts from zero
        // people already in the meeting.
        joinUserCount = getArguments().getInt("userCount");
    }

    @Override
    protected void getViews() {
        wechatItem = (RelativeLayout) mView.findViewById(R.id.rl_wx);
        personalItem = mView.findViewById(R.id.rl_personal);
        viewContainer = mView.findViewById(R.id.id_invitation_sv);
        loadingView = mView.findViewById(R.id.id_invitation_loading);
        bottomView = mView.findViewById(R.id.rl_bottom);
        list = mView.findViewById(R.id.list);
        barMenuText = mView.findViewById(R.id.id_title_bar_right_tv);
        btnInvitation = mView.findViewById(R.id.id_invitation_count_choose_tv);
        showCountTv = mView.findViewById(R.id.id_invitation_count_show_tv);
        firstNodeTv = mView.findViewById(R.id.id_fist_node_tv);
        enterpriseItem = (CommEntryLayout) mView.findViewById(R.id.id_invitation_oc_cel);
        personalListView = (LinearLayout) mView.findViewById(R.id.id_personal_content_Ll);
        personalList = (RecyclerView) mView.findViewById(R.id.id_personal_rv);
        personalSideBar = (SideBar) mView.findViewById(R.id.id_personal_sideBar);
        rootView = mView.findViewById(R.id.id_fragment_invitation_ll);
        progressBar = mView.findViewById(R.id.id_invitation_loading_pb);
        emptyView = mView.findViewById(R.id.id_personal_empty_tv);
        searchView = mView.findViewById(R.id.id_layout_search_rl);
        view_spe = mView.findViewById(R.id.view_spe);
        titleTv = mView.findViewById(R.id.appbar_title);
    }

    @Override
    protected void setViewsValue() {
        barMenuText.setVisibility(View.GONE);
        titleTv.setVisibility(View.GONE);
        // The title bar's right side is offered whenever at least one invite channel (contacts,
        // WeChat or QQ) is enabled.
        if (contactsAuthority() || wxAuthority() || qqAuthority()) {
            showTopBarRightLayout();
        }
        Drawable d = getResources().getDrawable(R.drawable.gnet_loading);
        progressBar.setIndeterminateDrawable(d);
        if (TangSdkApp.getQsConfig().meetingWechatInviteEnabled()) {
        }
        // All optional sections start hidden; the branches below reveal only the ones that apply.
        wechatItem.setVisibility(View.GONE);
        enterpriseItem.setVisibility(View.GONE);
        personalListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        // Drawn before any data loads so the "chosen/capacity" text is correct from the first
        // frame.
        renderCount();

        if (!MeetingContext.context().isShowCompanyContactsUI()) {
            // Without the company contacts UI this fragment hands over to the personal address
            // book fragment straight away.
            showPersonalAddressBook();
        } else {
            if (!contactsAuthority()) {
                hideSearchPanel();
            }
            showLoading();
            // The locally cached contacts for the current meeting user are cleared on each setup.
            DaoContactLocal.getInstance().clearContactLocal(LoginContext.getInstance().getMeetingUserId());
            if (contactsAuthority()) {
                mPresenter.checkEnterpriseCount();
            }
            // Call records take priority: when any exist they fill the list; otherwise the list
            // shows enterprise departments, or the screen jumps to dialing.
            List<BeanContactInvitation> contactList = mPresenter.getContactInvitationList();
            if (contactList != null && contactList.size() > 0) {
                hasRecord = true;
                firstNodeTv.setText(getString(R.string.gnet_recent_call_record_title));
                updatePersonalContactsVisible(true);
                mRecordAdapter = new InvitationRecordAdapter(getActivity(), contactList);
                list.setAdapter(mRecordAdapter);

                // gotoNext opens the record's contacts in a detail page; chooseItem toggles the
                // whole record through the presenter and redraws the check marks.
                mRecordAdapter.setInvitationListener(new InvitationListener() {
                    @Override
                    public void gotoNext(int position) {
                        Intent intent = new Intent(getActivity(), SelectedContactsActivity.class);
                        intent.putExtra("RecordList", (Serializable) mRecordAdapter.getContactList(position));
                        startActivityForResult(intent, 1);
                    }

                    @Override
                    public void chooseItem(int position, boolean flag) {
                        mPresenter.chooseItem(mRecordAdapter.getContactList(position), flag
                        );
                        mRecordAdapter.notifyDataSetChanged();
                    }
                });
                // Without contacts authority no enterprise data will ever arrive to end the
                // loading state, so the record list is revealed here.
                if (!contactsAuthority()) {
                    hideLoading();
                    firstNodeTv.setVisibility(View.VISIBLE);
                    showTopBarRightLayout();
                }
            } else {
                // With no invite channel enabled there is nothing to pick from, so the dialing
                // screen replaces this activity with no transition animation.
                if (!contactsAuthority() && !wxAuthority() && !qqAuthority()) {
                    Intent tempIntent = new Intent(getActivity(), DailingActivity.class);
                    tempIntent.putExtra("checkFrom", true);
                    startActivity(tempIntent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, 0);
                } else {
                    showLoading();
                    enterpriseItem.setVisibility(View.GONE);
                    // Built over the still-empty mDatas; the rows appear when the presenter calls
                    // showDatas.
                    mDepartmentAdapter = new InvitationAdapter(getActivity(), mDatas, false);
                    list.setAdapter(mDepartmentAdapter);
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            BeanInvitation beanInvitation = (BeanInvitation) adapterView.getItemAtPosition(position);
                            if (beanInvitation != null) {
                                // Only type 1 items, the department nodes, open a node page; the
                                // checked state is passed along so the page can start with it.
                                if (beanInvitation.getType() == 1) {
                                    Intent intent = new Intent(getActivity(), InvitationNodeActivity.class);
                                    intent.putExtra("node_id", beanInvitation.getmNode().getNode_id());
                                    intent.putExtra("node_name", beanInvitation.getmNode().getName());
                                    intent.putExtra("isChecked", beanInvitation.isChecked());
                                    startActivityForResult(intent, 1);
                                }
                            }
                        }
                    });
                    if (contactsAuthority()) {
                        mPresenter.getEnterpriseContacts();
                        mDepartmentAdapter.setChooseListener(new InvitationAdapter.IChooseAllDepartmentListener() {
                            @Override
                            public void chooseDepart(int position, int nodeId) {
                                // limitCount is passed so the presenter can compare the
                                // department's size with the remaining capacity.
                                mPresenter.chooseDepartment(position, nodeId, limitCount);
                            }
                        });
                    }
                    updatePersonalContactsVisible(true);
                }
            }

        }
    }

    /**
     * personalItem is shown only when the argument is true and both contacts flags are on;
     * renderPersonalAddressBook passes false to hide it.
     */
    private void updatePersonalContactsVisible(boolean enterpriseAuth) {
        if( enterpriseAuth && TangSdkApp.getQsConfig().meetingContactsEnabled() && TangSdkApp.getQsConfig().contactsInviteEnabled()) {
            personalItem.setVisibility(View.VISIBLE);
        }else{
            personalItem.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListeners() {
        personalItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Formal users open the personal contacts page; trial users get an apply dialog
                // instead.
                userState.personalInvite();
            }
        });

        btnInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button goes through userState, so for formal users it runs
                // setResultAndQuit.
                userState.invite();
            }
        });

        showCountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The summary page opens only when something has been chosen; with an empty
                // selection the tap does nothing.
                int size = ContactCollection.getInstance().getContacts().size();
                if (size > 0) {
                    Intent intent = new Intent(getActivity(), AllSelectedContactsActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });
        wechatItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // WeChat invites go straight to the presenter without going through userState.
                mPresenter.sendWechatMeetingInvite();
            }
        });

        mView.findViewById(R.id.id_layout_search_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userState.openSearchPage();
            }
        });
        // Registering here, after the views are wired, means the sticky TrailUserStateEvent can
        // already use personalItem; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    private void showLoading() {
        // Hiding the scroll view and bottom bar as well keeps the list and confirm button from
        // showing half-loaded data.
        loadingView.setVisibility(View.VISIBLE);
        viewContainer.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        viewContainer.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateInvitationCount(InvitationCountEvent event) {
        if (event != null) {
            // The fragment posts this event itself after each toggle, so one event refreshes both
            // the count text and the personal list's check marks.
            renderCount();
            if (null != personalAdapter) {
                personalAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * 用户列表被点击,或呼出、呼入引起的列表数量变化
     *
     * @param event change event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void obtainUserCount(UserListChangeEvent event) {
        if (event != null) {
            // The event's number replaces the static count, and renderCount then recomputes
            // limitCount.
            joinUserCount = event.getJoinUserCount();
            renderCount();
        }
    }

    /**
     * 通讯录部门点击刷新勾选状态
     *
     * @param event 从详情页删除通讯录统一通知一下
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void departmentChange(DelInvitationEvent event) {
        if (event != null && mDepartmentAdapter != null) {
            List<BeanInvitation> list = mDepartmentAdapter.getList();
            for (BeanInvitation bean : list) {
                if (bean.getType() == 1) {
                    // Check state is rebuilt from the shared collection with the node id as a
                    // string, the same form renderDepartmentChoose stores, so removals made on
                    // detail pages show here.
                    bean.setChecked(ContactCollection.getInstance().hasNode(bean.getmNode().getNode_id() + ""));
                }
            }
            mDepartmentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 通话记录勾选状态刷新
     *
     * @param event 从详情页删除通话记录统一通知一下
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRecord(DelInvitationRecordEvent event) {
        if (event != null && mRecordAdapter != null) {
            // The record adapter is simply redrawn; it reads its checked state when binding.
            mRecordAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getMode() {
        return 2;
    }

    @Override
    protected IPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void showQsDialog() {
        super.showDialog();
    }

    @Override
    public void cancelQsDialog() {
        super.cancelDialog();
    }

    @Override
    public void showToast(String msg) {
        super.showToast(msg);
    }

    @Override
    public void showFirstNodeName(String message) {
        // An empty or null name falls back to the generic company address book title.
        firstNodeTv.setText(TextUtils.isEmpty(message) ? getString(R.string.gnet_meeting_invitation_company_address) : message);
    }

    @Override
    public void showDatas(List<BeanInvitation> list) {
        hideLoading();

        // A null list means there is no enterprise data, so the screen moves to the personal
        // address book.
        if (list == null) {
            showPersonalAddressBook();
        } else {
            // Called with GONE, so the enterprise entry stays hidden whenever department rows are
            // shown.
            setEnterpriseVisibility(View.GONE, 0, "");
            updatePersonalContactsVisible(true);
            firstNodeTv.setVisibility(View.VISIBLE);
            mDepartmentAdapter.updateListView(list);
            // Scrolls back to the top so the freshly loaded list starts at its first row.
            viewContainer.smoothScrollTo(0, 0);
        }
    }

    @Override
    public void setEnterpriseVisibility(int visibility, final int nodeId, final String nodeName) {
        if (hasRecord) {
            hideLoading();
        }
        // The entry shows only on the record screen; otherwise it stays hidden whatever visibility
        // is passed.
        enterpriseItem.setVisibility(hasRecord ? visibility : View.GONE);
        // A new listener replaces the previous one on each call, so the latest nodeId and nodeName
        // are the ones opened.
        enterpriseItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent tempIntent = new Intent(getActivity(), InvitationNodeActivity.class);
                tempIntent.putExtra("node_id", nodeId);
                tempIntent.putExtra("node_name", nodeName);
                startActivityForResult(tempIntent, 1);
            }
        });
    }

    @Override
    public void showPersonalAddressBook() {
        try {
            // Any failure while popping the back stack is caught and logged, so the switch below
            // still runs.
            getActivity().getFragmentManager().popBackStack();
        } catch (Exception e) {
            LogUtil.i("tangphone", "");
        }
        ((InvitationActivity) getActivity()).showPersonalFragment();
    }

    @Override
    public void renderPersonalAddressBook(List<BeanContactLocal> contacts) {
        hideLoading();
        updatePersonalContactsVisible(false);
        firstNodeTv.setVisibility(View.GONE);
        // With no contacts only the empty text is shown; search, bottom bar, separator and side
        // bar are all hidden because there is nothing to act on.
        if (contacts == null || contacts.size() == 0) {
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            view_spe.setVisibility(View.GONE);
            personalSideBar.setVisibility(View.GONE);
        } else {
            personalList.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            personalList.setLayoutManager(layoutManager);
            personalAdapter = new InvitationPersonalAdapter(getActivity(), contacts);
            personalList.setAdapter(personalAdapter);

            personalAdapter.setOnItemViewClickListener(new OnRecyclerViewItemClickAdapter() {
                @Override
                public void onItemClick(View view, int position) {
                    super.onItemClick(view, position);

                    // A tap toggles the contact: an existing entry is removed; otherwise the fly
                    // animation runs, the entry is tagged from 2 and added.
                    BeanContactLocal contact = (BeanContactLocal) personalAdapter.getItemAtPosition(position);
                    ContactData contactData = new ContactData(contact.getUserId(), contact.getName(), contact.getPhone(),
                            contact.getEmail(), contact.getAvatar(), "", contact.getCompany());

                    BeanCollection beanCollection = new BeanCollection(contactData);
                    if (ContactCollection.getInstance().haveContact(beanCollection)) {
                        ContactCollection.getInstance().removeContact(beanCollection);
                    } else {
                        // The clicked item view is cast to TextView and used as the animation's
                        // start point, so the item layout must be a TextView.
                        addCart((TextView) view, contact.getAvatar(), contactData.getName());
                        beanCollection.setFrom(2);
                        ContactCollection.getInstance().addContact(beanCollection);
                    }
                    // Only the tapped row is rebound, and the posted event updates the count
                    // through updateInvitationCount.
                    personalAdapter.notifyItemChanged(position);
                    EventBus.getDefault().post(new InvitationCountEvent());
                }
            });

            personalSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                @Override
                public void onTouchingLetterChanged(String s) {
                    // The side bar passes a letter string; its first character picks the section,
                    // and -1 means no contact starts with it, so the list does not move.
                    int position = personalAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        personalList.scrollToPosition(position);
                    }
                }
            });

            viewContainer.smoothScrollTo(0, 0);
        }
    }

    @Override
    public void renderCount() {

        // Example: 3 chosen, joinUserCount 2 and a PSTN capacity of 10 show "5/10" and leave
        // limitCount 5; with 12 chosen instead the text is "14/10" and limitCount is -4.
        int size = ContactCollection.getInstance().getInvitationContractSet().size();
        // The confirm button can be pressed only while at least one invitation is chosen.
        btnInvitation.setEnabled(size > 0);
        int showCount = size + joinUserCount;
        showCountTv.setText(String.valueOf(showCount + "/" + LoginContext.getInstance().getConfscalePSTN()));
        limitCount = LoginContext.getInstance().getConfscalePSTN() - showCount;
    }

    @Override
    public void renderDepartmentChoose(int position) {
        // The state before the flip decides the action: unchecked becomes checked and the node is
        // added, checked becomes unchecked and the node is removed.
        boolean isChecked = mDepartmentAdapter.getItem(position).isChecked();
        mDepartmentAdapter.getItem(position).setChecked(!isChecked);
        mDepartmentAdapter.notifyDataSetChanged();

        BeanInvitation beanInvitation = mDepartmentAdapter.getItem(position);
        int nodeId = beanInvitation.getmNode().getNode_id();
        // The node is identified by its id as a string plus its name, the form departmentChange
        // looks up with hasNode.
        BeanCollection beanCollection = new BeanCollection();
        beanCollection.setNode_id(nodeId + "");
        beanCollection.setName(beanInvitation.getmNode().getName());
        if (!isChecked) {
            ContactCollection.getInstance().addNode(beanCollection);
        } else {
            ContactCollection.getInstance().removeContact(beanCollection);
        }
        EventBus.getDefault().post(new InvitationCountEvent());
    }

    @Override
    public void setPresenter(@NonNull InvitationContract.Presenter presenter) {
        mPresenter = presenter;
    }

    private PopupWindow createPopupWindow() {
        // A new popup is built on every open; the edit-contact item is always hidden and the phone
        // item is shown only when dial invites are enabled.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.gnet_layout_invitation_pop, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        LinearLayout ll_edit_contact = (LinearLayout) contentView.findViewById(R.id.ll_edit_contact);
        ll_edit_contact.setVisibility(View.GONE);
        LinearLayout ll_qq = (LinearLayout) contentView.findViewById(R.id.ll_qq);
        if (TangSdkApp.getQsConfig().qqInviteEnabled()) {
            ll_qq.setVisibility(View.VISIBLE);
            ll_qq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.sendQQMeetingInvite();
                    popupWindow.dismiss();

                }
            });
        } else {
            ll_qq.setVisibility(View.GONE);
        }
        ll_qq.setVisibility(View.GONE); //not open this
        LinearLayout ll_phone = (LinearLayout) contentView.findViewById(R.id.ll_phone);
        if (TangSdkApp.getQsConfig().dialInviteEnabled()) {
            ll_phone.setVisibility(View.VISIBLE);
            ll_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The phone item goes through userState, so formal users dismiss the popup and
                    // dial while trial users see the apply dialog.
                    userState.dialInvite(popupWindow);
                }
            });
        } else {
            ll_phone.setVisibility(View.GONE);
        }
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // The interceptor only logs and returns false, so touches pass on to the popup unchanged.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("invitepop", "onTouch : ");
                return false;
            }
        });
        // 设置好参数之后再show
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup is focusable as well as outside-touchable, so it takes key input and closes on
        // touches outside it.
        popupWindow.setFocusable(true);

        return popupWindow;
    }


    /**
     * Every screen launched from here uses request code 1, the only code onActivityResult reacts
     * to.
     */
    private void doInvite() {
        Intent tempIntent = new Intent(getActivity(), DailingActivity.class);
        startActivityForResult(tempIntent, 1);
    }

    private void doPersonalInvite() {
        Intent tempIntent = new Intent(getActivity(), InvitationPersonalActivity.class);
        startActivityForResult(tempIntent, 1);
    }

    private void doOpenSearchPage() {
        Intent tempIntent = new Intent(getActivity(), InvitationSearchActivity.class);
        startActivityForResult(tempIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results for request 1 with data are handled; cancelled returns leave the
        // selection as it is.
        if (Activity.RESULT_OK == resultCode && 1 == requestCode && data != null) {
            if (data.hasExtra("action")) {
                String action = data.getStringExtra("action");
                // Each listed action means a detail page confirmed the invitation, so the send
                // runs from here; any other action is ignored.
                if (StringUtils.equals(action, "dialing") || StringUtils.equals(action, "node")
                        || StringUtils.equals(action, "search") || StringUtils.equals(action, "personal") || TextUtils.equals(action, "all_selected_contacts") || TextUtils.equals(action, "selected_contacts")) {
                    setResultAndQuit();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setResultAndQuit() {
        // Over capacity, the limit dialog is shown and nothing is sent; the selection stays for
        // the user to trim.
        if (limitCount < 0) {
            LimitCountContext.getInstance().showMaxInvitePSTNDialog(getActivity());
        } else {
            // With nothing chosen the method does nothing and the screen stays open.
            if (ContactCollection.getInstance().getContacts() != null && ContactCollection.getInstance().getContacts().size() > 0) {
                // The invitation record is saved before duplicates are removed.
                mPresenter.saveInvitationRecord();
                Set<GetAllContactsResp.Contacts> beanCollections = ContactCollection.getInstance().getInvitationContractSet();
                /* 去除手机号相同的邀请人 */
                int size = beanCollections.size();
                // The list is a fixed snapshot while entries are removed from the set, so its
                // indexes stay stable during the loops.
                List<GetAllContactsResp.Contacts> list = new ArrayList<>(beanCollections);
                // The loops cover only j < size - i - 1, so later entries are never compared
                // against earlier ones. An entry is dropped from the set only when its phone
                // matches another entry i still in the set and it came from source 2, which is the
                // personal address book as tagged in renderPersonalAddressBook.
                for (int i = 0; i < size - 1; i++) {
                    for (int j = 0; j < size - i - 1; j++) {
                        // Example with A (from 1, phone p), B (from 2, phone p) and C: at i=0, j=1
                        // A is still in the set and B matches, so B is removed; at i=1, j=0 B is
                        // gone, so A is kept.
                        if (j != i && beanCollections.contains(list.get(i)) && TextUtils.equals(list.get(j).getPhone(), list.get(i).getPhone()) && 2 == list.get(j).getFrom()) {
                            beanCollections.remove(list.get(j));
                        }
                    }
                }
                // The shared collection is cleared and then rebuilt from list. list is copied
                // again after the removals, so only the entries left in the set are added back.
                list = new ArrayList<>(beanCollections);
                ContactCollection.getInstance().clearContracts();
                BeanCollection bean;
                for (GetAllContactsResp.Contacts contact : list) {
                    bean = new BeanCollection(contact.getId(), contact.getName(), contact.getPhone(), contact.getEmail(), contact.getAvatar());
                    ContactCollection.getInstance().addContact(bean);
                }
                List<BeanCollection> collections = ContactCollection.getInstance().getContacts();
                // Walking backwards means removing index i does not shift the entries still to be
                // checked; entries with an empty phone are dropped before the call list is built.
                for (int i = beanCollections.size() - 1; i >= 0; i--) {
                    if (TextUtils.isEmpty(collections.get(i).getPhone())) {
                        collections.remove(i);
                    }
                }
                // The response is marked successful with the built list and passed to the static
                // callback, then the host activity finishes.
                final BaseResp<List<InvitePhoneBean>> baseResp = new BaseResp<>();
                List<InvitePhoneBean> invitePhoneBeanList = new ArrayList<>();
                for (BeanCollection beanCollection : collections) {
                    InvitePhoneBean invitePhoneBean = new InvitePhoneBean();
                    invitePhoneBean.setName(beanCollection.getName());
                    invitePhoneBean.setPhoneNumber(beanCollection.getPhone());
                    invitePhoneBean.setUserId(beanCollection.getUid());
                    invitePhoneBeanList.add(invitePhoneBean);
                }
                baseResp.setReturn(true, invitePhoneBeanList);
                GnetInvitationCallImpl.invitePhoneListCallback.onCallback(baseResp);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onStop() {
        // Any progress dialog is closed when the screen stops, so it does not stay shown over
        // another screen.
        cancelQsDialog();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This unregister balances the register made in setListeners.
        EventBus.getDefault().unregister(this);
    }


    public void setUserState(UserState userState) {
        this.userState = userState;
    }

    /**
     * As a sticky subscriber this also receives an event posted before the fragment registered, so
     * a trial state already set is applied while setListeners runs.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUserIsTrail(TrailUserStateEvent event) {
        if (TangSdkApp.getmCmdLine().isShowTrailApply()) {
            setUserState(new TrailUserState(event.isApplyed()));
            //TrailUser ui modify
            ImageView img = (ImageView) personalItem.findViewById(R.id.image_ic_person);
            // The label is taken as the third child of personalItem, so this depends on that
            // layout's child order.
            TextView textView = (TextView) personalItem.getChildAt(2);
            img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.gnet_icon_b_txl_disable));
            textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.gnet_base_text_color_grey));
        }
    }

    /**
     * Every action except showPopupWindow opens the apply dialog; the popup opens with its phone
     * item greyed, and tapping it still only reaches dialInvite, which shows the dialog.
     */
    private class TrailUserState implements UserState {
        /**
         * Chooses between the "already applied" dialog and the dialog that lets the user apply.
         */
        private boolean applyed;

        public TrailUserState(boolean applyed) {
            this.applyed = applyed;
        }

        @Override
        public void dialInvite(PopupWindow popupWindow) {
            showApplyDialog(applyed);
        }

        @Override
        public void personalInvite() {
            showApplyDialog(applyed);
        }

        @Override
        public void showPopupWindow(View view) {
            PopupWindow popupWindow = createPopupWindow();
            LinearLayout phoneLayout = (LinearLayout) popupWindow.getContentView().findViewById(R.id.ll_phone);
            ImageView img = (ImageView) phoneLayout.getChildAt(0);
            TextView textView = (TextView) phoneLayout.getChildAt(1);
            img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.gnet_icon_bh_disable));
            textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.gnet_base_text_color_grey));
            popupWindow.showAsDropDown(view);
        }

        @Override
        public void openSearchPage() {
            showApplyDialog(applyed);
        }

        @Override
        public void invite() {
            showApplyDialog(applyed);
        }
    }

    /**
     * Each action navigates directly; dialInvite accepts null because the title bar's text button
     * calls it without a popup.
     */
    private class FormalUserState implements UserState {

        @Override
        public void dialInvite(PopupWindow popupWindow) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            doInvite();
        }

        @Override
        public void personalInvite() {
            doPersonalInvite();
        }

        @Override
        public void showPopupWindow(View view) {
            PopupWindow popupWindow = createPopupWindow();
            popupWindow.showAsDropDown(view);
        }

        @Override
        public void openSearchPage() {
            doOpenSearchPage();
        }

        @Override
        public void invite() {
            setResultAndQuit();
        }
    }

    /**
     * Collects the five user actions the screen can trigger, so swapping the userState field
     * changes every one of them together.
     */
    private interface UserState {

        void dialInvite(PopupWindow popupWindow);

        void personalInvite();

        void showPopupWindow(View view);

        void openSearchPage();

        void invite();
    }

    /**
     * Picks the already-applied dialog when applyed is true, otherwise the apply dialog.
     */
    private void showApplyDialog(boolean applyed) {
        if (applyed) {
            new ApplyedDialog(getActivity()).show();
        } else {
            new ApplyDialog(getActivity()).show();
        }
    }

    /**
     * Contacts invites need both the meeting contacts flag and the contacts invite flag.
     */
    private boolean contactsAuthority() {
        return TangSdkApp.getQsConfig().meetingContactsEnabled() && TangSdkApp.getQsConfig().contactsInviteEnabled();
    }

    private boolean wxAuthority() {
        return TangSdkApp.getQsConfig().meetingWechatInviteEnabled();
    }

    private boolean qqAuthority() {
        return TangSdkApp.getQsConfig().qqInviteEnabled();
    }

    private void hideSearchPanel() {
        LogUtil.i("tangphone", "empty company and personal address book");
        mView.findViewById(R.id.id_layout_search_rl).setVisibility(View.GONE);
        firstNodeTv.setVisibility(View.GONE);
    }

    /**
     * The right side changes only when dial invites are enabled: with neither QQ nor contacts it
     * becomes a phone-invite text button, otherwise an overflow icon that opens the popup.
     */
    private void showTopBarRightLayout() {
        titleTv.setVisibility(View.VISIBLE);
        if (TangSdkApp.getQsConfig().dialInviteEnabled()) {
            if (!qqAuthority() && !contactsAuthority()) {
                mView.findViewById(R.id.id_title_bar_right_iv_ll).setVisibility(View.GONE);
                barMenuText.setVisibility(View.VISIBLE);
                barMenuText.setText(getString(R.string.gnet_meeting_phone_invitation));
                barMenuText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userState.dialInvite(null);
                    }
                });
            } else {
                mView.findViewById(R.id.id_title_bar_right_iv_ll).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.id_title_bar_right_iv_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userState.showPopupWindow(v);
                    }
                });
                rightIv = mView.findViewById(R.id.id_title_bar_right_iv);
                rightIv.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_ic_more_info));
                StatUtil.setViewID(rightIv, "更多邀请方式");
            }
        }

    }

    /**
     * Adds an 80×80 pixel bubble showing the name's first character to rootView and flies it from
     * the tapped row to the count text, removing it when the animation ends.
     */
    private void addCart(TextView iv, String avatar, String name) {
        final TextView goods = new TextView(getActivity());
        goods.setGravity(Gravity.CENTER);
        goods.setTextColor(Color.WHITE);
        goods.setTextSize(16);
        goods.setText(StringUtils.substring(name, 0, 1));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(80, 80);
        ThemeUtil.setHeadImage(avatar, goods);
        rootView.addView(goods, params);
        // Both window positions are taken relative to rootView's own window position, because the
        // bubble's translation is measured inside rootView.
        int[] parentLocation = new int[2];
        rootView.getLocationInWindow(parentLocation);

        int startLoc[] = new int[2];
        iv.getLocationInWindow(startLoc);

        int endLoc[] = new int[2];
        showCountTv.getLocationInWindow(endLoc);

        // Integer division halves the width, so the path starts at the tapped view's centre.
        float startX = startLoc[0] - parentLocation[0] + iv.getWidth() / 2;
        float startY = startLoc[1] - parentLocation[1] + iv.getHeight() / 2;

        // The target is one fifth across the count text at its top edge, e.g. a 100 px wide view
        // at x 300 gives toX 320.
        float toX = endLoc[0] - parentLocation[0] + showCountTv.getWidth() / 5;
        float toY = endLoc[1] - parentLocation[1];

        Path path = new Path();
        path.moveTo(startX, startY);
        // The control point sits halfway across at the start height, so the bubble leaves almost
        // level and then curves toward the count.
        path.quadTo((startX + toX) / 2, startY, toX, toY);
        mPathMeasure = new PathMeasure(path, false);
        // Animates the distance travelled along the path from 0 to its full length; getPosTan
        // turns each distance into x and y.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new LinearInterpolator());
        // The interpolator set last is the one used, so the bubble speeds up as it nears the
        // count.
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mPathMeasure.getPosTan(value, mCurrentPosition, null);
                goods.setTranslationX(mCurrentPosition[0]);
                goods.setTranslationY(mCurrentPosition[1]);
            }
        });
        valueAnimator.start();
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The bubble is removed when the 500 ms flight ends, so repeated taps do not leave
                // views behind.
                rootView.removeView(goods);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }


}
