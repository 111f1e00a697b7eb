/*
 * Shows the user's locally synced contact list so they can pick people to invite to the current
 * meeting by phone, and lets them sync, upload or delete that list through the presenter. The
 * presenter loads or syncs contacts and reports back through the show, render and handle
 * callbacks, which switch between a flat alphabetical list, an organisation-grouped list and an
 * empty view. Taps add or remove contacts in the shared ContactCollection singleton and post an
 * InvitationCountEvent, which comes back here to refresh the counter. The invite button, or an
 * accepted child-activity result, leads to setResultAndQuit, which trims the selection, hands the
 * phone list to the invitation callback and finishes the activity. A UserState strategy, swapped
 * by a sticky trial-user event, decides whether actions run or show an apply dialog.
 */
package com.cydelix.tangmeeting.invitation.newpersonal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import com.cydelix.core.base.BaseAppCompatFragment;
import com.cydelix.core.base.IPresenter;
import com.cydelix.db.bean.BeanContactInvitation;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.db.bean.BeanLoginData;
import com.cydelix.db.dao.DaoContactInvitation;
import com.cydelix.db.dao.DaoContactLocal;
import com.cydelix.db.dao.DaoLoginData;
import com.cydelix.http.biz.req.ConfLinkToUCReq;
import com.cydelix.http.biz.resp.GetAllContactsResp;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.net.http.resp.bean.ContactData;
import com.cydelix.net.http.resp.bean.EnterpriseContactsData;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.net.http.resp.bean.NodeData;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.reference.util.StringUtils;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.InvitePhoneBean;
import com.cydelix.tangmeeting.OnRecyclerViewItemClickAdapter;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.BeanInvitation;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.components.PopupMenu;
import com.cydelix.tangmeeting.components.QsAlertDialog;
import com.cydelix.tangmeeting.components.QsSearchView;
import com.cydelix.tangmeeting.components.QsToast;
import com.cydelix.tangmeeting.components.SideBar;
import com.cydelix.tangmeeting.dialog.ApplyDialog;
import com.cydelix.tangmeeting.dialog.ApplyedDialog;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.GnetInvitationCallImpl;
import com.cydelix.tangmeeting.invitation.InvitationFragment;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;
import com.cydelix.tangmeeting.invitation.newsearch.InvitationSearchActivity;
import com.cydelix.tangmeeting.invitation.selected.AllSelectedContactsActivity;
import com.cydelix.tangmeeting.meeting.MeetingContext;
import com.cydelix.tangmeeting.meeting.call.DailingActivity;
import com.cydelix.tangmeeting.rxbus.event.DelInvitationEvent;
import com.cydelix.tangmeeting.rxbus.event.InvitationCountEvent;
import com.cydelix.tangmeeting.rxbus.event.TrailUserStateEvent;
import com.cydelix.tangmeeting.share.ShareModel;
import com.cydelix.tangmeeting.share.ShareType;
import com.cydelix.tangmeeting.state.LimitCountContext;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.SharedUtil.SpfUtil;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.cydelix.tangmeeting.util.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc 邀请人员个人通讯录Fragment
 */
public class InvitationPersonalFragment extends BaseAppCompatFragment implements
        InvitationPersonalContract.View {

    private AppBar mAppBar;
    private RecyclerView list = null;// 列表控件
    private SideBar sideBar;
    private InvitationPersonalAdapter mAdapter = null;
    /**
     * Starts empty and is replaced by the list the presenter delivers in showPersonDatas or
     * showSuccess.
     */
    private List<BeanContactLocal> mDatas = null;
    private InvitationPersonalContract.Presenter mPresenter;
    /**
     * Rebuilt by each addCart call and read by that call's animation update listener to turn a
     * distance along the curve into a point.
     */
    private PathMeasure mPathMeasure;
    /**
     * Remaining phone-invite capacity computed by renderCount; a negative value makes
     * setResultAndQuit show the limit dialog instead of inviting.
     */
    private int limitCount;
    /**
     * Reusable output buffer for PathMeasure.getPosTan: index 0 receives x and index 1 receives y
     * of the animated badge.
     */
    private float[] mCurrentPosition = new float[2];
    private PopupMenu popupMenu;
    private TextView emptyTv;
    private View webChatView;
    private FrameLayout contentFl;
    /**
     * Stays null until one of the organisation views is built, which is why departmentChange
     * checks it before touching it.
     */
    private InvitationOrgAdapter orgAdapter = null;
    private ImageView rightIv;
    private TextView btn_invitation;
    private TextView showCountTv;
    private LinearLayout rootRl;
    private TextView goOnSyncTv;
    private QsSearchView searchView;
    private View emptyView;
    /**
     * Starts as the formal behaviour; onUserIsTrail replaces it with TrailUserState, and all
     * toolbar, search and invite actions are routed through whichever is current.
     */
    private UserState userState = new FormalUserState();
    /**
     * Written asynchronously by checkEnterprise and read by showEmptyContact to decide whether the
     * search bar stays visible on the empty view.
     */
    private boolean hasEnterpiseContact = false;
    private boolean hasPersonalContact = false;

    /**
     * A null argument is replaced by an empty Bundle, so initViewsAndEvents can call
     * getArguments() and read the node name and isChecked flag without a null check.
     */
    public static InvitationPersonalFragment newInstance(Bundle args) {
        if (args == null) {
            args = new Bundle();
        }
        InvitationPersonalFragment fragment = new InvitationPersonalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.gnet_fragment_personal_invitation;
    }

    @Override
    protected View getLoadingTargetView() {
        // Returns the same content layout that is later held in rootRl, the target over which the
        // base class's viewHelperController shows and restores loading views.
        return rootView.findViewById(R.id.id_invitation_personal_content_rl);
    }

    /**
     * Creates the presenter first because the click listeners and the final load call use it. It
     * then finds the views and wires the adapter and listeners. Finally it either asks the
     * presenter for the contact list, when the arguments carry no node name, or shows only that
     * organisation's contacts from the local database under that name as title.
     */
    @Override
    protected void initViewsAndEvents() {
        mDatas = new ArrayList<>();

        // 初始化mPresenter
        mPresenter = new InvitationPersonalPresenter(this, getActivity());

        mAppBar = (AppBar) rootView.findViewById(R.id.id_invitation_personal_app_bar);
        rootView.findViewById(R.id.id_title_bar_right_iv_ll).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.id_title_bar_right_iv_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userState.showPopupWindow(v);
            }
        });
        rightIv = (ImageView) rootView.findViewById(R.id.id_title_bar_right_iv);
        rightIv.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_ic_more_info));
        list = (RecyclerView) rootView.findViewById(R.id.list);
        sideBar = (SideBar) rootView.findViewById(R.id.sideBar);
        contentFl = (FrameLayout) rootView.findViewById(R.id.id_personal_content_fl);
        emptyTv = (TextView) rootView.findViewById(R.id.id_personal_empty_tv);
        btn_invitation = (TextView) rootView.findViewById(R.id.id_invitation_count_choose_tv);
        showCountTv = (TextView) rootView.findViewById(R.id.id_invitation_count_show_tv);
        rootRl = (LinearLayout) rootView.findViewById(R.id.id_invitation_personal_content_rl);
        popupMenu = (PopupMenu) rootView.findViewById(R.id.id_contact_menu_pm);
        goOnSyncTv = (TextView) rootView.findViewById(R.id.id_need_go_on_sync_tv);
        webChatView = rootView.findViewById(R.id.rl_personal_wx);
        searchView = (QsSearchView) rootView.findViewById(R.id.gnet_personal_invite_search_view);
        if (TangSdkApp.getQsConfig().meetingWechatInviteEnabled()) {
            webChatView.setVisibility(View.VISIBLE);
        } else {
            webChatView.setVisibility(View.GONE);
        }
        webChatView.setVisibility(View.GONE);

        webChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shared(ShareType.WX);
            }
        });
        list.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        mAdapter = new InvitationPersonalAdapter(getActivity(), mDatas);
        list.setAdapter(mAdapter);
        // Runs once the adapter exists, so the counter and invite button reflect any selection
        // already held in the shared ContactCollection when the page opens.
        renderCount();
        mAdapter.setOnItemViewClickListener(new OnRecyclerViewItemClickAdapter() {
            @Override
            public void onItemClick(View view, int position) {
                super.onItemClick(view, position);
                // Converts the tapped local contact into a ContactData, passing an empty string as
                // the sixth argument, so it can be compared with and stored in the shared
                // selection.
                BeanContactLocal tempItem = (BeanContactLocal) mAdapter.getItemAtPosition(position);
                ContactData tempData = new ContactData(tempItem.getUserId(),
                        tempItem.getName(),
                        tempItem.getPhone(),
                        tempItem.getEmail(),
                        tempItem.getAvatar(),
                        "",
                        tempItem.getCompany());
                BeanCollection collection = new BeanCollection(tempData);
                // Toggles membership. A contact already selected is removed; otherwise it is
                // tagged with from = 2, which setResultAndQuit later uses when dropping duplicate
                // phone numbers, added, and animated flying toward the counter.
                if (ContactCollection.getInstance().haveContact(collection)) {
                    ContactCollection.getInstance().removeContact(collection);
                } else {
                    collection.setFrom(2);
                    ContactCollection.getInstance().addContact(collection);
                    addCart((TextView) view, tempItem.getAvatar(), tempData.getName());
                }
                mAdapter.notifyItemChanged(position);
                // Posting the event rather than calling renderCount directly also lets other
                // subscribers update; this fragment receives it in updateInvitationCount because
                // isBindEventBusHere returns true.
                EventBus.getDefault().post(new InvitationCountEvent());
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used; the adapter returns -1
                // when no contact starts in that section, and the list is left where it is.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    list.scrollToPosition(position);
                }
            }
        });

        btn_invitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userState.invite();
            }
        });

        showCountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected-contacts page opens only when something is selected. It uses
                // request code 1, like the other child pages, so its result goes through the same
                // onActivityResult check.
                int size = ContactCollection.getInstance().getContacts().size();
                if (size > 0) {
                    Intent intent = new Intent(getActivity(), AllSelectedContactsActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });

        rootView.findViewById(R.id.id_layout_search_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userState.openSearchPage();
            }
        });

        popupMenu.hideTitle();
        popupMenu.showMenuThirdItem();
        popupMenu.setOnPopupMenuClickedListener(new PopupMenu.OnPopupMenuClickedListener() {
            @Override
            public void onFirstItemClicked(View v) {
                popupMenu.hide();
                showSyncLocalDialog();
            }

            @Override
            public void onSecondItemClicked(View v) {
                popupMenu.hide();
                showSyncServerDialog();
            }

            @Override
            public void onThirdItemClicked(View v) {
                popupMenu.hide();
                deleteContacts();
            }

            @Override
            public void onCancelClicked(View v) {
            }
        });

        rootView.findViewById(R.id.toolbar_up_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        // The continue-sync hint shows only while the login state reports an unfinished contact
        // sync; case 196612 of renderReadAndWriteLocalContact updates it later.
        goOnSyncTv.setVisibility(unComplete() ? View.VISIBLE : View.GONE);

        // An empty node name means the page was opened at the top level; a non-empty one means it
        // was opened for one organisation, optionally with all its members pre-checked through
        // isChecked.
        NodeData mNodeData = NodeData.fromBundle(getArguments());
        boolean isChecked = getArguments().getBoolean("isChecked", false);
        if (TextUtils.isEmpty(mNodeData.getName())) {
            mPresenter.getContactFromServer();
        } else {
            // 否则直接显示该组织下的联系人列表
            mAppBar.setTitle(mNodeData.getName());
            showContactInOrg(mNodeData.getName(), isChecked);
        }

        // 本地通讯录为空时的界面，点击同步本地通讯录
        emptyView = rootView.findViewById(R.id.gnet_personal_invite_empty);
        // Request code 3 makes renderReadAndWriteLocalContact reload the list and then offer to
        // upload it once the device contacts have been read.
        emptyView.findViewById(R.id.id_contact_sync_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.syncLocalAddressbook(3);
            }
        });
    }

    /**
     * The dialog cannot be cancelled by back or by touching outside, so the user must pick a
     * button. Going to settings also finishes the activity, while the other button only closes the
     * dialog.
     */
    private void showNoPermissionDialog() {
        QsAlertDialog dialog = new QsAlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.gnet_no_permission_read_contact))
                .setMessage(getString(R.string.gnet_no_permission_read_contact_setting))
                .setPositiveButton(getString(R.string.gnet_no_permission_read_seeting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SystemUtils.gotoPermissionEditPage(getActivity());
                        dialog.dismiss();
                        getActivity().finish();
                    }
                })
                .setNegativeButton(getString(R.string.gnet_no_permission_read_know), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Asks the server for the child nodes of node "0" for the current meeting user and conference
     * id. The flag becomes true only when the response, its node wrapper and the inner list are
     * all non-null and the list is non-empty; any null level, an empty list or a failure leaves it
     * false. The search bar is shown here on success unless the company-contacts UI is in use.
     */
    private void checkEnterprise() {
        String userId = LoginContext.getInstance().getMeetingUserId();
        String conferenceId = TangSdkApp.getmCmdLine().getCid();

        HttpMethods.getInstance().getNodeInfoById("0", userId, conferenceId, new BaseSubscriber<EnterpriseContactsData>() {
            @Override
            public void onSuccess(EnterpriseContactsData data) {
                if (data != null) {
                    if (data.getNodes() != null && data.getNodes().getNodes() != null) {
                        if (data.getNodes().getNodes().size() != 0) {
                            hasEnterpiseContact = true;
                            if (!MeetingContext.context().isShowCompanyContactsUI()) {
                                searchView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            hasEnterpiseContact = false;
                        }
                        return;
                    }
                }
                hasEnterpiseContact = false;
            }

            @Override
            public void onFailed(int code, String errorMsg, Object data) {
                hasEnterpiseContact = false;
            }
        });
    }

    /**
     * Because checkEnterprise answers asynchronously, a call made right before it returns sees the
     * previous flag value; the success branch of checkEnterprise makes the search bar visible
     * itself in that case.
     */
    private void showEmptyContact() {
        emptyView.setVisibility(View.VISIBLE);
        if (!hasEnterpiseContact || MeetingContext.context().isShowCompanyContactsUI()) {
            searchView.setVisibility(View.GONE);
        } else {
            searchView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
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
        showDialog();
    }

    @Override
    public void cancelQsDialog() {
        cancelDialog();
    }

    @Override
    public void showToast(String message) {
        super.showToast(message);
    }

    /**
     * Puts a loading view with the reading-contacts text over the content; the render and handle
     * callbacks later call viewHelperController.restore() to remove it.
     */
    @Override
    public void showReadAndWriteLocalContact() {
        View loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.gnet_layout_addressbook_loading, null);
        TextView loadingTextTv = (TextView) loadingView.findViewById(R.id.id_address_book_loading_text_tv);
        loadingTextTv.setText(getString(R.string.gnet_read_local_address_book));
        viewHelperController.showLoading(loadingView);
    }

    /**
     * reqCode names the flow that started the read: 1 comes from the sync-to-server dialog, 2 from
     * the sync-to-local dialog and 3 from the empty view's sync link. resultCode is the outcome
     * the presenter reports.
     */
    @Override
    public void renderReadAndWriteLocalContact(int reqCode, int resultCode) {
        switch (resultCode) {
            case 13:// 读取本地通讯录成功
                emptyView.setVisibility(View.GONE);
                // Flow 2 asks the presenter to delete the server copy; flow 1 shows the upload
                // overlay and uploads; flow 3 reloads the local list, clears the overlay and asks
                // whether to upload.
                if (reqCode == 2) {
                    mPresenter.deleteSeverContact();
                } else if (reqCode == 3) { // 读取本地通讯录后刷新页面，取消加载提示
                    mPresenter.loadLocalContact();
                    viewHelperController.restore();
                    showSyncDialog();
                } else if (reqCode == 1) { //覆盖服务器 手动同步
                    showReadAndWriteUploadContact();
                    mPresenter.uploadContacts();
                }
                break;
            // Hides the more-info icon in the title bar as well as showing the empty view.
            case 15:
                rightIv.setVisibility(View.GONE);
                viewHelperController.restore();
                showEmptyContact();
                break;
            case 16:
                showNoPermissionDialog();
                viewHelperController.restore();
                // The empty view is shown only for the flow that started from the empty view
                // itself; the other flows keep whatever list was on screen.
                if (reqCode == 3) {
                    showEmptyContact();
                }
                break;
            case 196612:
                // The continue-sync hint is hidden when the presenter reports getContinueSync() as
                // true and shown otherwise.
                if (mPresenter.getContinueSync()) {
                    goOnSyncTv.setVisibility(View.GONE);
                } else {
                    goOnSyncTv.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns early when the fragment is detached, because inflation and getString both need the
     * activity.
     */
    @Override
    public void showReadAndWriteUploadContact() {
        if (null == getActivity()) return;
        View loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.gnet_layout_addressbook_loading, null);
        TextView loadingTextTv = (TextView) loadingView.findViewById(R.id.id_address_book_loading_text_tv);
        loadingTextTv.setText(getString(R.string.gnet_sync_local_address_book_ing));
        viewHelperController.showLoading(loadingView);
    }

    @Override
    public void handleHttpRequestCallback(int resultCode) {
        viewHelperController.restore();
        switch (resultCode) {
            case 12:
                mPresenter.loadLocalContact();
                viewHelperController.restore();
                if (null != getActivity()) {
                    QsToast.show(getActivity(), getString(R.string.gnet_sync_success));
                }
                break;
            case 17:
                if (null != getActivity()) {
                    QsToast.show(getActivity(), getString(R.string.gnet_sync_failed));
                }
                break;
            case 18:
            case 19:
                // Deferred with post, so the database read and view changes run on the UI thread
                // after the current message. Saved contacts with a stored addressBookName are
                // shown grouped by organisation, without one as the flat list; with no saved
                // contacts the empty view appears and the enterprise check starts.
                contentFl.post(new Runnable() {
                    @Override
                    public void run() {
                        if (DaoContactLocal.getInstance().getContactCount() > 0) {
                            String addressBookName = (String) SharedUtils.get(getActivity(), "addressBookName", "");
                            if (TextUtils.isEmpty(addressBookName)) {
                                mPresenter.loadLocalContact();
                            } else {
                                showContactWithOrg(addressBookName);
                            }
                        } else {
                            showEmptyContact();
                            checkEnterprise();
                        }
                    }
                });
                break;
            case 20:
                if (null != getActivity()) {
                    mPresenter.loadLocalContact();
                    QsToast.show(getActivity(), getString(R.string.gnet_sync_success));
                }
                break;
            case 21:
                if (null != getActivity()) {
                    QsToast.show(getActivity(), getString(R.string.gnet_sync_failed));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showPersonDatas(List<BeanContactLocal> datas) {
        mPresenter.setSynchronizing(false);
        if (datas != null && datas.size() > 0) {
            contentFl.setVisibility(View.VISIBLE);
            list.setAdapter(mAdapter);
            mDatas = datas;
            mAdapter.updateListView(mDatas);
        } else {
            showEmptyContact();
        }
    }

    @Override
    public void renderCount() {
        // The invite button is enabled from the selection size alone, before joined users are
        // added. Example: 3 selected, joinUserCount 2 and a PSTN scale of 10 give the text "5/10"
        // and limitCount 5; 12 selected with the same numbers give "14/10" and limitCount -4.
        int size = ContactCollection.getInstance().getInvitationContractSet().size();
        btn_invitation.setEnabled(size > 0);
        size += InvitationFragment.joinUserCount;
        showCountTv.setText(String.valueOf(size + "/" + LoginContext.getInstance().getConfscalePSTN()));
        limitCount = LoginContext.getInstance().getConfscalePSTN() - size;
    }

    /**
     * Called with the result of the presenter's delete; success switches the page to the empty
     * view.
     */
    @Override
    public void renderDelete(boolean success, String errorMsg) {
        if (success) {
            QsToast.show(getActivity(), getString(R.string.gnet_sync_contact_delete_success));
            showEmptyContact();
        } else {
            QsToast.show(getActivity(), getString(R.string.gnet_sync_contact_delete_failed));
        }
    }

    /**
     * Returns without touching views when the fragment is being removed. Otherwise it clears the
     * synchronizing flag and shows either the flat list, when addressBookName is empty, or the
     * organisation grouping; null or empty data leads to the empty view plus the enterprise check.
     */
    @Override
    public void showSuccess(final List<BeanContactLocal> datas, final String addressBookName) {
        if (isRemoving()) {
            return;
        }
        mPresenter.setSynchronizing(false);
        if (datas != null && datas.size() > 0) {
            contentFl.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(addressBookName)) {
                list.setAdapter(mAdapter);
                mDatas = datas;
                mAdapter.updateListView(mDatas);
                hasPersonalContact = true;
            } else {
                showContactWithOrg(addressBookName);
            }
        } else {
            showEmptyContact();
            checkEnterprise();
        }
    }

    /**
     * The side bar is hidden because its letter lookup works only with the flat adapter. The
     * grouping is built in a posted runnable on the UI thread, from every contact in the local
     * database rather than from the presenter's list.
     */
    private void showContactWithOrg(final String addressBookName) {
        sideBar.setVisibility(View.GONE);
        contentFl.post(new Runnable() {
            @Override
            public void run() {
                List<BeanContactLocal> contactLocals = DaoContactLocal.getInstance().getAllContact();
                List<BeanContactLocal> nodes = new ArrayList<BeanContactLocal>();
                List<BeanInvitation> contacts = new ArrayList<BeanInvitation>();
                Map<String, Integer> orgs = new HashMap<String, Integer>();
                // Contacts with an organisation are only counted; those without one are kept for
                // individual rows. Example: A and B in org X and C with no org give one row "X"
                // with count 2, followed by a row for C.
                for (BeanContactLocal local : contactLocals) {
                    if (TextUtils.isEmpty(local.getOrgName())) {
                        nodes.add(local);
                    } else {
                        String orgName = local.getOrgName();
                        if (!orgs.containsKey(orgName)) {
                            orgs.put(orgName, 1);
                        } else {
                            orgs.put(orgName, orgs.get(orgName) + 1);
                        }
                    }
                }
                // Organisation rows (type 1) come first, in HashMap iteration order, so they are
                // not sorted. Each row's check mark is taken from whether the shared selection
                // already holds that organisation.
                for (String org : orgs.keySet()) {
                    NodeData nodeData = new NodeData(org, orgs.get(org), 0);
                    BeanInvitation beanInvitation = new BeanInvitation(1, nodeData, null);
                    beanInvitation.setChecked(ContactCollection.getInstance().hasOrg(org));
                    contacts.add(beanInvitation);
                }
                // Individual rows (type 2) follow the organisation rows, each converted to a
                // ContactData that carries position and org name.
                for (BeanContactLocal node : nodes) {
                    ContactData contactData = new ContactData(node.getId(), node.getName(), node.getPhone(), node.getEmail(), node.getAvatar(), node.getPosition(), node.getOrgName());
                    BeanInvitation beanInvitation = new BeanInvitation(2, null, contactData);
                    contacts.add(beanInvitation);
                }
                orgAdapter = new InvitationOrgAdapter(getActivity(), contacts, false);
                list.setAdapter(orgAdapter);

                // Same toggle as the flat list: remove when already selected, otherwise animate,
                // tag from = 2 and add, then redraw the row and post the count event.
                orgAdapter.setChoosePersonalListener(new InvitationOrgAdapter.IChoosePersonalListener() {
                    @Override
                    public void choosePersonal(TextView animTv, int position, BeanInvitation beanInvitation) {
                        BeanCollection collection = new BeanCollection(beanInvitation.getmContact());
                        if (ContactCollection.getInstance().haveContact(collection)) {
                            ContactCollection.getInstance().removeContact(collection);
                        } else {
                            addCart(animTv, beanInvitation.getmContact().getAvatar(), beanInvitation.getmContact().getName());
                            collection.setFrom(2);
                            ContactCollection.getInstance().addContact(collection);
                        }
                        orgAdapter.notifyItemChanged(position);
                        EventBus.getDefault().post(new InvitationCountEvent());

                    }
                });
                // Flips the row's check mark first, then records the change as an organisation
                // entry (type 1, from 2): adding a node when it was unchecked and removing the org
                // when it was checked.
                orgAdapter.setChooseListener(new InvitationOrgAdapter.IChooseAllOrgListener() {
                    @Override
                    public void chooseOrg(int position, String orgName) {
                        boolean isChecked = orgAdapter.getItemAtPosition(position).isChecked();
                        orgAdapter.getItemAtPosition(position).setChecked(!isChecked);
                        orgAdapter.notifyItemChanged(position);
                        BeanCollection collection = new BeanCollection();
                        collection.setName(orgName);
                        collection.setType(1);
                        collection.setFrom(2);
                        if (!isChecked) {
                            ContactCollection.getInstance().addNode(collection);
                        } else {
                            ContactCollection.getInstance().removeOrg(collection);
                        }
                        EventBus.getDefault().post(new InvitationCountEvent());

                    }
                });
                orgAdapter.setmFirstNodeName(addressBookName);
                orgAdapter.updateListView(contacts);
            }
        });
    }

    /**
     * Lists only the contacts stored under nodeName, all as person rows whose check mark starts at
     * isChecked, and the same flag is passed to the adapter. No organisation listener is set
     * because this view has no organisation rows.
     */
    private void showContactInOrg(final String nodeName, final boolean isChecked) {
        sideBar.setVisibility(View.GONE);
        contentFl.post(new Runnable() {
            @Override
            public void run() {
                List<BeanContactLocal> contactLocals = DaoContactLocal.getInstance().getContactsByOrgName(nodeName);
                List<BeanInvitation> contacts = new ArrayList<BeanInvitation>();
                for (BeanContactLocal local : contactLocals) {
                    ContactData contactData = new ContactData(local.getId(), local.getName(), local.getPhone(), local.getEmail(), local.getAvatar(), local.getPosition(), local.getOrgName());
                    BeanInvitation beanInvitation = new BeanInvitation(2, null, contactData);
                    beanInvitation.setChecked(isChecked);
                    contacts.add(beanInvitation);
                }

                orgAdapter = new InvitationOrgAdapter(getActivity(), contacts, isChecked);
                list.setAdapter(orgAdapter);

                orgAdapter.setChoosePersonalListener(new InvitationOrgAdapter.IChoosePersonalListener() {
                    @Override
                    public void choosePersonal(TextView animTv, int position, BeanInvitation beanInvitation) {
                        BeanCollection collection = new BeanCollection(beanInvitation.getmContact());
                        if (ContactCollection.getInstance().haveContact(collection)) {
                            ContactCollection.getInstance().removeContact(collection);
                        } else {
                            addCart(animTv, beanInvitation.getmContact().getAvatar(), beanInvitation.getmContact().getName());
                            collection.setFrom(2);
                            ContactCollection.getInstance().addContact(collection);
                        }
                        orgAdapter.notifyItemChanged(position);
                        EventBus.getDefault().post(new InvitationCountEvent());

                    }
                });
                orgAdapter.setmFirstNodeName(nodeName);
                orgAdapter.updateListView(contacts);
            }
        });
    }

    @Override
    public void setPresenter(@NonNull InvitationPersonalContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. Only request code 1 results with an action extra matching one
        // of the listed values trigger setResultAndQuit, so a child page can finish the whole
        // invite flow with the current selection.
        if ((-1 == resultCode) && (1 == requestCode) && (null != data) && data.hasExtra("action")) {
            String action = data.getStringExtra("action");
            if (StringUtils.equals(action, "dialing") ||
                    StringUtils.equals(action, "node") ||
                    StringUtils.equals(action, "search") ||
                    StringUtils.equals(action, "personal") ||
                    TextUtils.equals(action, "all_selected_contacts") ||
                    TextUtils.equals(action, "selected_contacts")) {
                setResultAndQuit();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateInvitationCount(InvitationCountEvent event) {
        if (event != null) {
            renderCount();
        }
    }

    /**
     * Resyncs each organisation row's check mark with the shared selection after an invitation was
     * deleted elsewhere, then redraws both adapters so person rows refresh too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void departmentChange(DelInvitationEvent event) {
        if (event != null) {
            if (orgAdapter != null) {
                List<BeanInvitation> list = orgAdapter.getList();
                for (BeanInvitation bean : list) {
                    if (bean.getType() == 1) {
                        bean.setChecked(ContactCollection.getInstance().hasOrg(bean.getmNode().getName()));
                    }
                }
                orgAdapter.notifyDataSetChanged();
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    // 添加到购物车的动画
    private void addCart(TextView iv, String avatar, String name) {
        final TextView goods = new TextView(getActivity());
        goods.setGravity(Gravity.CENTER);
        goods.setTextColor(Color.WHITE);
        goods.setTextSize(16);
        String subName = StringUtils.substring(name, 0, 1);
        goods.setText(subName);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(80,80);
        ThemeUtil.setHeadImage(avatar, goods);
        rootRl.addView(goods, params);
        // 得到父布局的起始点坐标（用于辅助计算动画开始/结束时的点的坐标）
        int[] parentLocaton = new int[2];
        rootRl.getLocationInWindow(parentLocaton);
        // 得到商品图片的坐标（用于计算动画开始的坐标）
        int startLoc[] = new int[2];
        iv.getLocationInWindow(startLoc);
        // 得到购物车图片的坐标(用于计算动画结束后的坐标)
        int endLoc[] = new int[2];
        showCountTv.getLocationInWindow(endLoc);
        float startX = startLoc[0] - parentLocaton[0] + iv.getWidth() / 2;
        float startY = startLoc[1] - parentLocaton[1] + iv.getHeight() / 2;
        float toX = endLoc[0] - parentLocaton[0] + showCountTv.getWidth() / 5;
        float toY = endLoc[1] - parentLocaton[1];
        // 开始绘制贝塞尔曲线
        Path path = new Path();
        // 移动到起始点（贝塞尔曲线的起点）
        path.moveTo(startX, startY);
        // 使用二次萨贝尔曲线：注意第一个起始坐标越大，贝塞尔曲线的横向距离就会越大，一般按照下面的式子取即可
        path.quadTo((startX + toX) / 2, startY, toX, toY);
        // mPathMeasure用来计算贝塞尔曲线的曲线长度和贝塞尔曲线中间插值的坐标，
        mPathMeasure = new PathMeasure(path, false);
        // ▲计算贝塞尔曲线的长度
        float length = mPathMeasure.getLength();
        // 开始设置属性动画
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, length);
        valueAnimator.setDuration(500);
        // 匀速线性插值器
        valueAnimator.setInterpolator(new LinearInterpolator());
        // 加速插值器
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        // ▲当插值计算进行时，不断回调该方法
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 当插值计算进行时，获取中间的每个值，都是这个阶段中的均匀获取的
                float value = (Float) animation.getAnimatedValue();
                // ▲利用中间值作为路径的长度，再由此获得路径中的某段的中间点的坐标
                mPathMeasure.getPosTan(value, mCurrentPosition, null);
                // The badge sits at the parent's origin, so the curve point can be used directly
                // as its translation.
                goods.setTranslationX(mCurrentPosition[0]);
                goods.setTranslationY(mCurrentPosition[1]);
            }
        });
        valueAnimator.start();
        // ▲属性动画结束的监听
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes the badge once the flight ends, so repeated taps do not leave views
                // behind in rootRl.
                rootRl.removeView(goods);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private boolean unComplete() {
        return LoginContext.getInstance().isSyncContactUnComplete();
    }

    /**
     * Sticky, so the last posted trial event is delivered even when it was posted before this
     * fragment registered. The strategy switches only when the command line asks to show the trial
     * apply flow.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUserIsTrail(TrailUserStateEvent event) {
        if (TangSdkApp.getmCmdLine().isShowTrailApply()) {
            setUserState(new TrailUserState(event.isApplyed()));
        }
    }

    /**
     * Builds a fresh popup on every call. The edit-contacts entry opens the sync/delete menu only
     * when no sync is running, and the phone entry goes through userState so trial users get the
     * apply dialog. The QQ entry is hidden.
     */
    private PopupWindow createPopupWindow() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.gnet_layout_invitation_pop, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout ll_edit_contact = (LinearLayout) contentView.findViewById(R.id.ll_edit_contact);
        ll_edit_contact.setVisibility(View.VISIBLE);
        ll_edit_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                if (!mPresenter.synchronizing()) {
                    popupMenu.show();
                }
            }
        });
        LinearLayout ll_qq = (LinearLayout) contentView.findViewById(R.id.ll_qq);
        if (TangSdkApp.getQsConfig().qqInviteEnabled()) {
            ll_qq.setVisibility(View.VISIBLE);
        } else {
            ll_qq.setVisibility(View.GONE);
        }
        ll_qq.setVisibility(View.GONE);
        ll_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shared(ShareType.QQ);
                popupWindow.dismiss();
            }
        });
        LinearLayout ll_phone = (LinearLayout) contentView.findViewById(R.id.ll_phone);
        ll_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userState.dialInvite(popupWindow);
            }
        });

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("mengdd", "onTouch : ");
                return false;
            }
        });
        // A non-null background combined with outside-touchable lets a tap outside the popup
        // dismiss it on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    /**
     * Uses request code 1 so the dialing page's result reaches onActivityResult, where the
     * "dialing" action finishes the flow.
     */
    private void doInvite(PopupWindow popupWindow) {
        Intent tempIntent = new Intent(getActivity(), DailingActivity.class);
        startActivityForResult(tempIntent, 1);
        popupWindow.dismiss();
    }

    private void doPersonalInvite() {
    }

    public void setUserState(UserState userState) {
        this.userState = userState;
    }

    /**
     * Opens the search page with request code 1; a "search" action result finishes the flow the
     * same way.
     */
    private void doOpenSearchPage() {
        Intent tempIntent = new Intent(getActivity(), InvitationSearchActivity.class);
        startActivityForResult(tempIntent, 1);
    }

    private void showApplyDialog(boolean isApplyed) {
        if (isApplyed) {
            new ApplyedDialog(getActivity()).show();
        } else {
            new ApplyDialog(getActivity()).show();
        }
    }

    /**
     * Shows the progress dialog up front and cancels it on every path. Without cached meeting info
     * it only shows a toast; otherwise it asks the server for a share link, using the stored user
     * name or an empty one when no login record exists. Once the link arrives, the title is
     * formatted with the host's name and shared through QQ or WeChat; any other type only closes
     * the dialog.
     */
    private void shared(final ShareType type) {
        showQsDialog();
        final MeetingInfoResp infoData = SpfUtil.getInstance(getActivity()).getMeetingInfoData();
        if (null == infoData) {
            cancelQsDialog();
            showToast(getString(R.string.gnet_meeting_invitation_obtain_failed));
        } else {
            String userName = "";
            String tempUserId = LoginContext.getInstance().getMeetingUserId();
            BeanLoginData loginData = DaoLoginData.getInstance().getLoginDataByUserId(tempUserId);
            if (null != loginData) {
                userName = loginData.getUserName();
            }

            String paramPcode2 = infoData.getPcode2();
            String conferId = infoData.getConferenceId();
            ConfLinkToUCReq req = new ConfLinkToUCReq(userName, paramPcode2, conferId, "" + tempUserId);
            HttpMethods.getInstance().getConfLinkToUC(req, new BaseSubscriber<String>() {

                @Override
                public void onSuccess(String shareUrl) {
                    cancelQsDialog();
                    String title = String.format(getString(R.string.gnet_meeting_invitation_share_title), infoData.getConfHostName());
                    String message = getString(R.string.gnet_meeting_invitation_share_message);
                    switch (type) {
                        case QQ:
                            TangSdkApp.getShareManger().qqShare(getActivity(), new ShareModel(title, message, shareUrl));
                            break;
                        case WX:
                            TangSdkApp.getShareManger().wechatShare(getActivity(), new ShareModel(title, message, shareUrl));
                            break;

                    }
                }

                @Override
                public void onFailed(int code, String errorMsg, Object data) {
                    cancelQsDialog();
                    showToast(errorMsg);
                }
            });
        }
    }

    /**
     * Over the limit, only the limit dialog is shown and the page stays. With an empty selection
     * nothing happens. Otherwise it saves a record, drops duplicate phone entries, rebuilds the
     * selection, removes entries without a phone, reports the rest and finishes the activity.
     */
    private void setResultAndQuit() {
        if (limitCount < 0) {
            LimitCountContext.getInstance().showMaxInvitePSTNDialog(getActivity());
        } else {
            if (ContactCollection.getInstance().getContacts() != null && ContactCollection.getInstance().getContacts().size() > 0) {
                saveInvitationRecord();
                Set<GetAllContactsResp.Contacts> beanCollections = ContactCollection.getInstance().getInvitationContractSet();
                int size = beanCollections.size();
                List<GetAllContactsResp.Contacts> list = new ArrayList<>();
                list.addAll(beanCollections);
                // Removes entries from the invitation set when the entry at j shares a phone
                // number with another entry i still in the set and was added from this page
                // (from == 2). The removals change only the set, not the list snapshot taken just
                // above.
                for (int i = 0; i < size - 1; i++) {
                    // The inner bound shrinks as i grows. Example: with size 3, the pairs checked
                    // are (i=0, j=1) and (i=1, j=0); j equal to i is skipped.
                    for (int j = 0; j < size - i - 1; j++) {
                        if (j != i && beanCollections.contains(list.get(i)) && TextUtils.equals(list.get(j).getPhone(), list.get(i).getPhone())) {
                            if (2 == list.get(j).getFrom()) {
                                beanCollections.remove(list.get(j));
                            }
                        }
                    }
                }
                // Rebuilds the shared collection from what is left in the set. Each contact is
                // re-added as a plain BeanCollection built from id, name, phone, email and avatar.
                list = new ArrayList<>(beanCollections);
                ContactCollection.getInstance().clearContracts();
                for (GetAllContactsResp.Contacts contact : list) {
                    BeanCollection bean = new BeanCollection(contact.getId(), contact.getName(), contact.getPhone(), contact.getEmail(), contact.getAvatar());
                    ContactCollection.getInstance().addContact(bean);
                }
                List<BeanCollection> collections = ContactCollection.getInstance().getContacts();
                // Walks backwards so removing index k does not shift the entries still to be
                // checked.
                for (int k = collections.size() - 1; k >= 0; k--) {
                    if (TextUtils.isEmpty(collections.get(k).getPhone())) {
                        collections.remove(k);
                    }
                }
                // Each remaining contact becomes a name, phone and user id entry, and the list is
                // marked successful before being passed to the static invitation callback.
                BaseResp<List<InvitePhoneBean>> baseResp = new BaseResp<>();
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

    /**
     * Stores the invited set in the invitation history table only when it has at least one entry.
     */
    private void saveInvitationRecord() {
        Set<GetAllContactsResp.Contacts> beanCollections = ContactCollection.getInstance().getInvitationContractSet();
        if (beanCollections.size() > 0) {
            DaoContactInvitation.getInstance().saveContactRecord(BeanContactInvitation.getBeanContactInvitation(beanCollections));
        }
    }

    /**
     * Behaviour for regular users: every action performs the real operation.
     */
    private class FormalUserState implements UserState {

        @Override
        public void dialInvite(PopupWindow popupWindow) {
            doInvite(popupWindow);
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
     * Behaviour for trial users: all actions except the popup show the apply dialog, or the
     * already-applied dialog when applyed is true.
     */
    private class TrailUserState implements UserState {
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
            // Greys out the phone entry by replacing its first child's icon and recolouring its
            // second child's text; tapping it still calls dialInvite, which shows the apply
            // dialog.
            PopupWindow popupWindow = createPopupWindow();
            LinearLayout phoneLayout = (LinearLayout) popupWindow.getContentView().findViewById(R.id.ll_phone);
            ImageView img = (ImageView) phoneLayout.getChildAt(0);
            TextView textView = (TextView) phoneLayout.getChildAt(1);
            img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.gnet_icon_bh_disable));
            textView.setTextColor(ContextCompat.getColor(getActivity(),R.color.gnet_base_text_color_grey));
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
     * The set of user actions whose handling depends on whether the user is regular or on trial.
     */
    private interface UserState {
        void dialInvite(PopupWindow popupWindow);   //拨打电话邀请

        void personalInvite();

        void showPopupWindow(View view);

        void openSearchPage();

        void invite();
    }

    /**
     * Leaving is ignored while the presenter reports a sync in progress.
     */
    public void back() {
        if (!mPresenter.synchronizing()) {
            getActivity().finish();
        }
    }

    /**
     * Confirming starts the flow with request code 2, which deletes the server copy once the
     * device contacts have been read. The dialog can only be closed through its buttons.
     */
    private void showSyncLocalDialog() {
        QsAlertDialog dialog = new QsAlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.gnet_sync_contact_to_local_msg))
                .setPositiveButton(getString(R.string.gnet_dialog_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.syncLocalAddressbook(2);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.gnet_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Confirming starts the flow with request code 1, which uploads the contacts once the device
     * contacts have been read.
     */
    private void showSyncServerDialog() {
        QsAlertDialog dialog = new QsAlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.gnet_sync_contact_to_server_msg))
                .setPositiveButton(getString(R.string.gnet_dialog_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.syncLocalAddressbook(1);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.gnet_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The negative button is the one that asks the presenter to delete and is shown in red; the
     * positive button only closes the dialog. The result arrives in renderDelete.
     */
    private void deleteContacts() {
        QsAlertDialog dialog = new QsAlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.gnet_del_local_address_book_message))
                .setPositiveButton(getString(R.string.gnet_del_local_address_book_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.gnet_del_local_address_book_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.deleteContact();
                        dialog.dismiss();
                    }
                })
                .setNegativeBtnTextColor(R.color.gnet_colorRed)
                .create();
        dialog.show();
    }

    /**
     * Offered after the empty-view sync has read the device contacts; confirming shows the upload
     * overlay and uploads, and handleHttpRequestCallback then reports the result.
     */
    private void showSyncDialog() {
        QsAlertDialog dialog = new QsAlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.gnet_sync_contact_upload_ask_msg))
                .setPositiveButton(getString(R.string.gnet_sync_contact_upload_ask_pos), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showReadAndWriteUploadContact();
                        mPresenter.uploadContacts();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.gnet_dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }
}
