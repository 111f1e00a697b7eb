/*
 * Shows the user's synced address book as a selectable list for meeting invitations, either flat
 * with a letter side bar or grouped by organization, and stores the picks in the ContactCollection
 * singleton. initViewsAndEvents wires the views and then either asks the presenter for contacts
 * or, when the launch extras name a node, lists that organization's contacts from DaoContactLocal.
 * The presenter answers through the View callbacks, whose numeric result codes choose between
 * loading, empty, dialog and list states. Each pick or unpick posts InvitationCountEvent, which
 * redraws the counter. The activity finishes with an "action" extra that tells the caller what to
 * do next.
 */
package com.cydelix.tangmeeting.invitation.newpersonal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.core.base.IPresenter;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.db.dao.DaoContactLocal;
import com.cydelix.net.http.resp.bean.ContactData;
import com.cydelix.net.http.resp.bean.NodeData;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.reference.util.StringUtils;
import com.cydelix.tangmeeting.OnRecyclerViewItemClickAdapter;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.BeanInvitation;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.components.PopupMenu;
import com.cydelix.tangmeeting.components.QsAlertDialog;
import com.cydelix.tangmeeting.components.QsToast;
import com.cydelix.tangmeeting.components.SideBar;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.InvitationFragment;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;
import com.cydelix.tangmeeting.invitation.newsearch.InvitationSearchActivity;
import com.cydelix.tangmeeting.invitation.selected.AllSelectedContactsActivity;
import com.cydelix.tangmeeting.rxbus.event.DelInvitationEvent;
import com.cydelix.tangmeeting.rxbus.event.InvitationCountEvent;
import com.cydelix.tangmeeting.state.LimitCountContext;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.cydelix.tangmeeting.util.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the View half of InvitationPersonalContract: mPresenter does the syncing, loading and
 * deleting, and this class renders what it is told and records selections in ContactCollection.
 */
public class InvitationPersonalActivity extends BaseToolbarActivity implements InvitationPersonalContract.View {

    private RecyclerView list = null;
    /**
     * Flat contact list given to mAdapter; it is replaced by reference whenever the presenter
     * delivers a new list.
     */
    private List<BeanContactLocal> mDatas = null;
    private InvitationPersonalAdapter mAdapter = null;
    /**
     * Adapter for the grouped and single-organization views; it stays null until one of them is
     * shown, which is why departmentChange checks it before use.
     */
    private InvitationOrgAdapter orgAdapter = null;
    private SideBar sideBar;
    private TextView btn_invitation;
    private TextView showCountTv;
    private RelativeLayout rootRl;
    private FrameLayout contentFl;
    private TextView emptyTv;
    /**
     * Path of the most recent fly-to-counter animation; the update listener in addCart reads this
     * field on every frame.
     */
    private PathMeasure mPathMeasure;
    private InvitationPersonalContract.Presenter mPresenter;
    private PopupMenu popupMenu;
    private AppBar mAppBar;
    private ImageView rightIv;
    /**
     * Remaining capacity, set by renderCount to the PSTN scale minus the current count; a negative
     * value makes the confirm button show the limit dialog instead of finishing.
     */
    private int limitCount;

    @Override
    protected int getContentLayoutID() {
        return R.layout.gnet_activity_personal_invitation;
    }

    /**
     * Reusable two-element buffer that getPosTan fills with the x and y of the current point on
     * the path.
     */
    private float[] mCurrentPosition = new float[2];
    /**
     * Hint shown while the address book sync has not completed; initViewsAndEvents and result code
     * 196612 set its visibility.
     */
    private TextView goOnSyncTv;

    @Override
    protected void initViewsAndEvents() {

        mDatas = new ArrayList<>();
        // The presenter must exist before any listener below can fire, because the menu button,
        // back handling and empty view all call it.
        mPresenter = new InvitationPersonalPresenter(this, this);
        findViewById(R.id.id_title_bar_right_iv_ll).setVisibility(View.VISIBLE);
        findViewById(R.id.id_title_bar_right_iv_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is refused while a sync runs, so a second sync or a delete cannot be
                // started on top of one.
                if (!mPresenter.synchronizing()) {
                    popupMenu.show();
                }
            }
        });
        mAppBar = (AppBar) findViewById(R.id.id_invitation_personal_app_bar);
        rightIv = (ImageView) findViewById(R.id.id_title_bar_right_iv);
        rightIv.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_ic_more_info));

        list = (RecyclerView) findViewById(R.id.list);
        sideBar = (SideBar) findViewById(R.id.sideBar);
        contentFl = (FrameLayout) findViewById(R.id.id_personal_content_fl);
        emptyTv = (TextView) findViewById(R.id.id_personal_empty_tv);
        btn_invitation = (TextView) findViewById(R.id.id_invitation_count_choose_tv);
        showCountTv = (TextView) findViewById(R.id.id_invitation_count_show_tv);
        rootRl = (RelativeLayout) findViewById(R.id.id_invitation_personal_content_rl);
        popupMenu = (PopupMenu) findViewById(R.id.id_contact_menu_pm);
        goOnSyncTv = (TextView) findViewById(R.id.id_need_go_on_sync_tv);
        list.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(mLayoutManager);
        // mAdapter starts on the empty mDatas; rows arrive later through showPersonDatas or
        // showSuccess.
        mAdapter = new InvitationPersonalAdapter(this, mDatas);
        list.setAdapter(mAdapter);
        // Draws the counter right away, so it already includes picks made before this screen
        // opened.
        renderCount();
        mAdapter.setOnItemViewClickListener(new OnRecyclerViewItemClickAdapter() {
            @Override
            public void onItemClick(View view, int position) {
                super.onItemClick(view, position);
                // The adapter must pass a TextView as the clicked view, because it is cast for the
                // animation. A click toggles the contact: one already in the collection is
                // removed, otherwise it is added with from set to 2 and a badge flies to the
                // counter. Either way the row is redrawn and the count event is posted.
                BeanContactLocal tempItem = (BeanContactLocal) mAdapter.getItemAtPosition(position);
                ContactData tempData = new ContactData(tempItem.getUserId(), tempItem.getName(), tempItem.getPhone(), tempItem.getEmail(), tempItem.getAvatar(), "", tempItem.getCompany());
                BeanCollection collection = new BeanCollection(tempData);
                if (ContactCollection.getInstance().haveContact(collection)) {
                    ContactCollection.getInstance().removeContact(collection);
                } else {
                    collection.setFrom(2);
                    ContactCollection.getInstance().addContact(collection);
                    addCart((TextView) view, tempItem.getAvatar(), tempData.getName());
                }
                mAdapter.notifyItemChanged(position);
                EventBus.getDefault().post(new InvitationCountEvent());
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used; the adapter returns -1
                // when no row belongs to that section, and the list then stays where it is.
                int tempPosition = mAdapter.getPositionForSection(s.charAt(0));
                if (tempPosition != -1) {
                    list.scrollToPosition(tempPosition);
                }
            }
        });
        btn_invitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with a PSTN scale of 10 and 11 people counted, limitCount is -1, so the
                // limit dialog shows. With exactly 10 counted, limitCount is 0 and the screen
                // closes with action personal.
                if (limitCount < 0) {
                    LimitCountContext.getInstance().showMaxInvitePSTNDialog(InvitationPersonalActivity.this);
                } else {
                    Intent tempIntent = new Intent();
                    tempIntent.putExtra("action", "personal");
                    setResult(RESULT_OK, tempIntent);
                    finish();
                }
            }
        });

        showCountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty collection ignores the click, so the selected-contacts screen opens
                // only when something is picked. Request code 1 is shared with search, and
                // onActivityResult handles both the same way.
                int size = ContactCollection.getInstance().getContacts().size();
                if (size > 0) {
                    Intent intent = new Intent(InvitationPersonalActivity.this, AllSelectedContactsActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });

        findViewById(R.id.id_layout_search_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tempIntent = new Intent(InvitationPersonalActivity.this, InvitationSearchActivity.class);
                startActivityForResult(tempIntent, 1);
            }
        });

        //初始化PopupMenu
        popupMenu.hideTitle();
        popupMenu.showMenuThirdItem();
        popupMenu.setOnPopupMenuClickedListener(new PopupMenu.OnPopupMenuClickedListener() {
            @Override
            public void onFirstItemClicked(View view) {
                popupMenu.hide();
                // Each menu item hides the menu first and then asks for confirmation in a dialog
                // before the presenter does any work.
                showSyncLocalDialog();
            }

            @Override
            public void onSecondItemClicked(View view) {
                popupMenu.hide();
                showSyncServerDialog();
            }

            @Override
            public void onThirdItemClicked(View view) {
                popupMenu.hide();
                deleteContacts();
            }

            @Override
            public void onCancelClicked(View view) {

            }
        });

        // The toolbar up button goes through back(), so it is blocked during a sync in the same
        // way as the back key.
        findViewById(R.id.toolbar_up_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // Shows the continue-sync hint when LoginContext reports that the address book sync is not
        // complete.
        goOnSyncTv.setVisibility(unComplete() ? View.VISIBLE : View.GONE);
        // An empty node name means the screen was opened for the whole address book, so contacts
        // are requested from the server. Otherwise only the named organization's contacts are read
        // from the local database. isChecked is true only when the extra is present and set, and
        // it preselects every row of that organization.
        NodeData mNodeData = NodeData.fromBundle(getIntent().getExtras());
        boolean isChecked = getIntent().hasExtra("isChecked") && getIntent().getBooleanExtra("isChecked", false);
        if (TextUtils.isEmpty(mNodeData.getName())) {
            mPresenter.getContactFromServer();
        } else {
            mAppBar.setTitle(mNodeData.getName());
            showContactInOrg(mNodeData.getName(), isChecked);
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, so the user must press a button.
     * Going to settings also closes this screen, while the other button leaves it open.
     */
    private void showNoPermissionDialog() {
        QsAlertDialog dialog = new QsAlertDialog.Builder(this)
                .setTitle(getString(R.string.gnet_no_permission_read_contact))
                .setMessage(getString(R.string.gnet_no_permission_read_contact_setting))
                .setPositiveButton(getString(R.string.gnet_no_permission_read_seeting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SystemUtils.gotoPermissionEditPage(InvitationPersonalActivity.this);
                        dialog.dismiss();
                        finish();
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

    private void showEmptyContact() {
        // The more-menu icon is hidden, so none of its sync or delete actions can be started from
        // the empty state.
        rightIv.setVisibility(View.GONE);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.gnet_layout_addressbook_empty, null);
        emptyView.findViewById(R.id.id_contact_sync_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 3 marks a sync started from the empty view;
                // renderReadAndWriteLocalContact routes its result to an upload prompt or back to
                // this empty view.
                mPresenter.syncLocalAddressbook(3);
            }
        });
        viewHelperController.showEmpty(emptyView);
    }

    @Override
    protected boolean isBindEventBusHere() {
        // The two @Subscribe methods below get events only while this object is registered with
        // EventBus.
        return true;
    }

    @Override
    protected View getLoadingTargetView() {
        return findViewById(R.id.id_invitation_personal_content_rl);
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
    public void showToast(String errorMessage) {
        super.showToast(errorMessage);
    }

    @Override
    public void showReadAndWriteLocalContact() {
        // Shows the menu icon again and replaces the content with a loading view while the local
        // address book is read.
        rightIv.setVisibility(View.VISIBLE);
        View loadingView = LayoutInflater.from(this).inflate(R.layout.gnet_layout_addressbook_loading, null);
        ((TextView) loadingView.findViewById(R.id.id_address_book_loading_text_tv)).setText(getString(R.string.gnet_read_local_address_book));
        viewHelperController.showLoading(loadingView);
    }

    @Override
    public void renderReadAndWriteLocalContact(int reqCode, int resultCode) {
        // reqCode is the number passed to syncLocalAddressbook: 1 from the server sync dialog, 2
        // from the local sync dialog and 3 from the empty view button. resultCode chooses the
        // branch.
        switch (resultCode) {
            // Result 15 removes any loading view and shows the empty state with its sync button.
            case 15:
                rightIv.setVisibility(View.GONE);
                viewHelperController.restore();
                showEmptyContact();
                break;
            // For 13, request 2 goes on to delete the server copy. Request 3 loads the local
            // contacts and then asks whether to upload them. Request 1 shows the upload loading
            // view and uploads straight away.
            case 13:
                if (reqCode == 2) {
                    mPresenter.deleteSeverContact();
                } else if (reqCode == 3) {
                    mPresenter.loadLocalContact();
                    viewHelperController.restore();
                    showSyncDialog();
                } else if (reqCode == 1) {
                    showReadAndWriteUploadContact();
                    mPresenter.uploadContacts();
                }
                break;
            // For 16 the permission dialog appears. Only a sync started from the empty view
            // returns to the empty state; the other requests keep the current list.
            case 16:
                showNoPermissionDialog();
                viewHelperController.restore();
                if (reqCode == 3) {
                    showEmptyContact();
                }
                break;
            // This code only refreshes the continue-sync hint: it is hidden when the presenter
            // reports a continuing sync and shown otherwise.
            case 196612:
                if (mPresenter.getContinueSync()) {
                    goOnSyncTv.setVisibility(View.GONE);
                } else {
                    goOnSyncTv.setVisibility(View.VISIBLE);

                }
                break;
        }
    }

    @Override
    public void showReadAndWriteUploadContact() {
        View loadingView = LayoutInflater.from(this).inflate(R.layout.gnet_layout_addressbook_loading, null);
        ((TextView) loadingView.findViewById(R.id.id_address_book_loading_text_tv)).setText(getString(R.string.gnet_sync_local_address_book_ing));
        viewHelperController.showLoading(loadingView);
    }

    @Override
    public void handleHttpRequestCallback(int resultCode) {
        // Restoring first clears any loading view, so every branch starts from the normal content.
        viewHelperController.restore();
        switch (resultCode) {
            // Codes 12 and 20 both reload the local contacts and report success; 17 and 21 only
            // report failure.
            case 12:
                mPresenter.loadLocalContact();
                viewHelperController.restore();
                QsToast.show(this, getString(R.string.gnet_sync_success));
                break;
            case 17:
                QsToast.show(this, getString(R.string.gnet_sync_failed));
                break;
            case 18:
            case 19:
                // For 18 and 19 the check is posted to contentFl, so it runs on the main thread
                // after the pending view work. A local table with contacts is shown flat when no
                // address book name is stored through SharedUtils and grouped under that name when
                // one is. An empty table shows the empty state.
                contentFl.post(new Runnable() {
                    @Override
                    public void run() {
                        if (DaoContactLocal.getInstance().getContactCount() > 0) {
                            String addressBookName = (String) SharedUtils.get(InvitationPersonalActivity.this, "addressBookName", "");
                            if (TextUtils.isEmpty(addressBookName)) {
                                mPresenter.loadLocalContact();
                            } else {
                                showContactWithOrg(addressBookName);
                            }
                        } else {
                            showEmptyContact();
                        }
                    }
                });
                break;
            case 20:
                mPresenter.loadLocalContact();
                QsToast.show(this, getString(R.string.gnet_sync_success));
                break;

            case 21:
                QsToast.show(this, getString(R.string.gnet_sync_failed));
                break;
        }
    }

    /**
     * Builds the grouped view. Contacts with an organization name are counted into one node row
     * per organization, and contacts without one follow as plain contact rows. The side bar is
     * hidden because these rows are not sorted by letter.
     */
    private void showContactWithOrg(final String addressBookName) {
        sideBar.setVisibility(View.GONE);
        contentFl.post(new Runnable() {
            @Override
            public void run() {
                List<BeanContactLocal> contactLocals = DaoContactLocal.getInstance().getAllContact();
                List<BeanContactLocal> nodes = new ArrayList<>();
                List<BeanInvitation> contacts = new ArrayList<>();
                Map<String, Integer> orgs = new HashMap<>();
                // Example: contacts A and B in Sales and C with no organization give the map
                // Sales=2 and nodes=[C]. The list is then one Sales row with count 2, followed by
                // C.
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
                // Organization rows come out in HashMap key order, which is unsorted. Each row
                // starts checked when ContactCollection already holds that organization.
                for (String org : orgs.keySet()) {
                    NodeData nodeData = new NodeData(org, orgs.get(org), 0);
                    BeanInvitation beanInvitation = new BeanInvitation(1, nodeData, null);
                    beanInvitation.setChecked(ContactCollection.getInstance().hasOrg(org));
                    contacts.add(beanInvitation);
                }
                for (BeanContactLocal node : nodes) {
                    ContactData contactData = new ContactData(node.getId(), node.getName(), node.getPhone(), node.getEmail(), node.getAvatar(), node.getPosition(), node.getOrgName());
                    BeanInvitation beanInvitation = new BeanInvitation(2, null, contactData);
                    contacts.add(beanInvitation);
                }
                // The new adapter replaces whatever the list showed before, including mAdapter,
                // and the listeners below are attached to this instance.
                orgAdapter = new InvitationOrgAdapter(InvitationPersonalActivity.this, contacts, false);
                list.setAdapter(orgAdapter);

                orgAdapter.setChoosePersonalListener(new InvitationOrgAdapter.IChoosePersonalListener() {
                    @Override
                    public void choosePersonal(TextView animTv, int position, BeanInvitation beanInvitation) {
                        // This is the same toggle as in the flat list: a contact already picked is
                        // removed, otherwise a badge is animated and the contact is added with
                        // from set to 2.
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

                orgAdapter.setChooseListener(new InvitationOrgAdapter.IChooseAllOrgListener() {
                    @Override
                    public void chooseOrg(int position, String orgName) {
                        // The old checked state decides the direction. An unchecked organization
                        // becomes checked and is added as a node of type 1. A checked one is
                        // unchecked and removed by name.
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
     * Lists only the contacts of one organization. Every row and the adapter get the same
     * isChecked, so all members appear ticked when that flag was passed in. Only single-contact
     * toggling is wired here, because this list has no organization rows.
     */
    private void showContactInOrg(final String nodeName, final boolean isChecked) {
        sideBar.setVisibility(View.GONE);
        contentFl.post(new Runnable() {
            @Override
            public void run() {
                List<BeanContactLocal> contactLocals = DaoContactLocal.getInstance().getContactsByOrgName(nodeName);
                List<BeanInvitation> contacts = new ArrayList<>();
                for (BeanContactLocal local : contactLocals) {
                    ContactData contactData = new ContactData(local.getId(), local.getName(), local.getPhone(), local.getEmail(), local.getAvatar(), local.getPosition(), local.getOrgName());
                    BeanInvitation beanInvitation = new BeanInvitation(2, null, contactData);
                    beanInvitation.setChecked(isChecked);
                    contacts.add(beanInvitation);
                }
                orgAdapter = new InvitationOrgAdapter(InvitationPersonalActivity.this, contacts, isChecked);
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
    public void showPersonDatas(List<BeanContactLocal> datas) {
        // Receiving data ends the sync, which lets the menu and the back key work again.
        mPresenter.setSynchronizing(false);
        if (datas != null && datas.size() > 0) {
            contentFl.setVisibility(View.VISIBLE);
            // mAdapter is set on the list again because a grouped view may have replaced it.
            list.setAdapter(mAdapter);
            mDatas = datas;
            mAdapter.updateListView(mDatas);
        } else {
            showEmptyContact();
        }
    }

    @Override
    public void renderCount() {
        // Example: 3 picked contacts, joinUserCount 2 and a PSTN scale of 10 show "5/10" and leave
        // limitCount at 5. The confirm button depends only on the picked set, so with no picks it
        // is disabled even when people have joined.
        int size = ContactCollection.getInstance().getInvitationContractSet().size();
        btn_invitation.setEnabled(size > 0);
        size += InvitationFragment.joinUserCount;
        showCountTv.setText(String.valueOf(size + "/" + LoginContext.getInstance().getConfscalePSTN()));
        limitCount = LoginContext.getInstance().getConfscalePSTN() - size;
    }

    @Override
    public void renderDelete(boolean success, String errorMsg) {
        // After a successful delete nothing is left to list, so the empty state replaces the
        // contacts.
        if (success) {
            QsToast.show(this, getString(R.string.gnet_sync_contact_delete_success));
            showEmptyContact();
        } else {
            QsToast.show(this, getString(R.string.gnet_sync_contact_delete_failed));
        }
    }

    @Override
    public void showSuccess(List<BeanContactLocal> datas, String addressBookName) {
        // A result that arrives after the screen started closing is dropped before any view is
        // touched.
        if (isFinishing()) {
            return;
        }
        mPresenter.setSynchronizing(false);
        if (datas != null && datas.size() > 0) {
            contentFl.setVisibility(View.VISIBLE);
            // Without an address book name the flat list is shown; with one, the grouped view is
            // built from the database instead of from datas.
            if (TextUtils.isEmpty(addressBookName)) {
                list.setAdapter(mAdapter);
                mDatas = datas;
                mAdapter.updateListView(mDatas);
            } else {
                showContactWithOrg(addressBookName);
            }
        } else {
            showEmptyContact();
        }
    }

    @Override
    public void setPresenter(@NonNull InvitationPersonalContract.Presenter presenter) {
        // A call here replaces the presenter created in initViewsAndEvents.
        mPresenter = presenter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 1 that carries an action is handled. Both search and the
        // selected-contacts screen end this screen and pass action search upward, so the caller
        // treats them alike.
        if (RESULT_OK == resultCode) {
            if (1 == requestCode && data != null && data.hasExtra("action")) {
                String action = data.getStringExtra("action");
                if (StringUtils.equals(action, "search") || TextUtils.equals(action, "all_selected_contacts")) {
                    Intent tempIntent = new Intent();
                    tempIntent.putExtra("action", "search");
                    setResult(RESULT_OK, tempIntent);
                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateInvitationCount(InvitationCountEvent event) {
        // Any count change, whether it comes from this screen or another, redraws the counter and
        // recomputes limitCount.
        if (event != null) {
            renderCount();
        }
    }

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

    private void addCart(TextView iv, String avatar, String name) {
        // Creates a temporary 80 by 80 pixel badge that shows the first character of the name and
        // is styled by ThemeUtil.setHeadImage with the avatar. The badge flies from the tapped
        // view to the counter and is removed at the end.
        final TextView goods = new TextView(this);
        goods.setGravity(Gravity.CENTER);
        goods.setTextColor(Color.WHITE);
        goods.setTextSize(16f);
        goods.setText(StringUtils.substring(name, 0, 1));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(80, 80);
        ThemeUtil.setHeadImage(avatar, goods);
        // 将组件添加到我们的根布局上
        rootRl.addView(goods, params);
        // 3 计算组件移动的轨迹
        // 3.1 获取组件移动的路径,抛物线
        // 根布局用来添加组件，因此根布局的左上角坐标就是组件开始位置
        int[] parent_location = new int[2];
        // All points are made relative to rootRl, because the badge is added at its top-left and
        // its translation is measured from there.
        rootRl.getLocationInWindow(parent_location);
        // 起始点坐标
        int startLoc[] = new int[2];
        iv.getLocationInWindow(startLoc);
        // 结束点坐标
        int endLoc[] = new int[2];
        showCountTv.getLocationInWindow(endLoc);
        // 3.2 横坐标位移
        float startX = startLoc[0] - parent_location[0] + iv.getWidth() / 2;
        // Example: rootRl at (0, 100) and a 60 by 60 view at (40, 300) give a start point of (70,
        // 230). The end point is the counter's top edge, one fifth of its width in from the left.
        float startY = startLoc[1] - parent_location[1] + iv.getHeight() / 2;
        float toX = endLoc[0] - parent_location[0] + showCountTv.getWidth() / 5;
        float toY = endLoc[1] - parent_location[1];
        // 3.3 计算好需要展示的属性动画
        Path path = new Path();
        // 起始点
        path.moveTo(startX, startY);
        // 结束点
        // 二阶贝塞尔确定轨迹
        // 移动到控制点,随意设置的，决定运动的轨迹形状，轨迹的弧度，具体看贝塞尔曲线
        path.quadTo((startX + toX) / 2, startY, toX, toY);
        // The curve's control point has the start's height, so the badge leaves level and then
        // bends toward the counter. PathMeasure gives the curve's length, and the animator runs
        // from 0 to that length in 500 ms.
        mPathMeasure = new PathMeasure(path, false);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 0 -- path.length
                float value = (Float) animation.getAnimatedValue();
                //获取当前点的坐标
                mPathMeasure.getPosTan(value, mCurrentPosition, null);
                // Path coordinates are used directly as the translation, which puts the badge on
                // the curve only because it sits at rootRl's origin.
                goods.setTranslationX(mCurrentPosition[0]);
                // X方向实时平移，将变化的X和Y值设置给组件
                goods.setTranslationY(mCurrentPosition[1]);
            }
        });
        // 4 组件平移动画开始
        valueAnimator.start();
        // 5 动画结束后将组件从父布局中移除
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the badge at the end keeps finished badges from piling up in rootRl.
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

    /**
     * 通讯录同步是否未完成
     */
    private boolean unComplete() {
        return LoginContext.getInstance().isSyncContactUnComplete();
    }

    private void back() {
        // Back presses and the up button do nothing while the presenter reports a sync in
        // progress.
        if (!mPresenter.synchronizing()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void showSyncLocalDialog() {
        QsAlertDialog dialog = new QsAlertDialog.Builder(this)
                .setMessage(getString(R.string.gnet_sync_contact_to_local_msg))
                .setPositiveButton(getString(R.string.gnet_dialog_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Request 2: after the contacts are read, renderReadAndWriteLocalContact
                        // goes on to delete the server copy.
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

    private void showSyncServerDialog() {
        QsAlertDialog dialog = new QsAlertDialog.Builder(this)
                .setMessage(getString(R.string.gnet_sync_contact_to_server_msg))
                .setPositiveButton(getString(R.string.gnet_dialog_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Request 1: after the contacts are read, renderReadAndWriteLocalContact
                        // shows the upload loading view and uploads.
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

    private void deleteContacts() {
        // The positive button only dismisses. The negative button calls deleteContact and is
        // tinted red.
        QsAlertDialog dialog = new QsAlertDialog.Builder(this)
                .setMessage(getString(R.string.gnet_del_local_address_book_message))
                .setPositiveButton(getString(R.string.gnet_del_local_address_book_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(getString(R.string.gnet_del_local_address_book_no),
                        new DialogInterface.OnClickListener() {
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

    private void showSyncDialog() {
        // Offered after a local read started from the empty view. Confirming shows the upload
        // loading view before the upload starts, so progress is visible at once. Unlike the sync
        // dialogs, this one is left cancelable.
        QsAlertDialog dialog = new QsAlertDialog.Builder(this)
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
