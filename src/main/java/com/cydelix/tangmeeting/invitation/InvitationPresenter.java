/*
 * Drives the meeting-invitation screen. It loads the enterprise organisation tree over HTTP and
 * turns its nodes into BeanInvitation rows for the view, fetches and caches one department's
 * contacts, keeps the shared ContactCollection selection in step with taps, and requests QQ or
 * WeChat share links. Each network answer arrives in a BaseSubscriber callback that calls back
 * into the InvitationContract.View. Department contacts are written to a local cache on a worker
 * thread, and the result is handed back to the presenter's thread through mHandler. A share can
 * only start once meeting info has been cached in SpfUtil.
 */
package com.cydelix.tangmeeting.invitation;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cydelix.TangSdkApp;
import com.cydelix.core.base.BasePresenter;
import com.cydelix.db.bean.BeanContactInvitation;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.db.bean.BeanContactServer;
import com.cydelix.db.bean.BeanLoginData;
import com.cydelix.db.dao.DaoContactInvitation;
import com.cydelix.db.dao.DaoContactLocal;
import com.cydelix.db.dao.DaoContactServer;
import com.cydelix.db.dao.DaoInvitationDepartment;
import com.cydelix.db.dao.DaoLoginData;
import com.cydelix.http.biz.req.ConfLinkToUCReq;
import com.cydelix.http.biz.resp.GetAllContactsResp;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.net.http.resp.bean.EnterpriseContactsData;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.net.http.resp.bean.NodeData;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.BeanInvitation;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.Task.IGetAddressBookToLocal;
import com.cydelix.tangmeeting.invitation.Task.IGetAddressBookToServer;
import com.cydelix.tangmeeting.share.ShareModel;
import com.cydelix.tangmeeting.share.ShareType;
import com.cydelix.tangmeeting.state.LimitCountContext;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.CommonUtil;
import com.cydelix.tangmeeting.util.SharedUtil.SpfUtil;
import com.cydelix.tangmeeting.util.StatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class InvitationPresenter extends BasePresenter implements InvitationContract.Presenter, IGetAddressBookToLocal, IGetAddressBookToServer {
    private DaoLoginData mDaoLogin = null;
    private DaoContactLocal mDaoContactLocal = null;
    private DaoContactServer mDaoContactServer = null;
    private Activity mContext = null;
    private List<BeanContactServer> mContactsServer = null;
    /**
     * Kept between share calls: if no login record is found for the current user, the name from
     * the previous share is sent again, or "" on the first share.
     */
    private String paramName = "";
    private String paramPcode2 = "";
    private ShareType mShareType;
    private final InvitationContract.View mView;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * presenter, so renderDepartmentChoose runs on that thread and the presenter has to be built
     * on the main thread.
     */
    private Handler mHandler;
    private DaoInvitationDepartment mDaoInvitationDepartment;
    private DaoContactInvitation mDaoContactInvitation;

    public InvitationPresenter(@NonNull InvitationContract.View loginView, Activity context) {
        // The handler is created before mView is assigned, but its only messages come from
        // chooseDepartment's worker thread, and that thread starts after construction has
        // finished.
        this.mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what == 1: department contacts have been cached, msg.obj holds the list position
                if (1 == msg.what) {
                    InvitationPresenter.this.mView.renderDepartmentChoose(((Integer) msg.obj).intValue());
                }
            }
        };
        // The presenter registers itself with the view right after the null check, so the view has
        // its presenter before any request starts.
        this.mView = CommonUtil.checkNotNull(loginView, "mView cannot be null!");
        this.mView.setPresenter(this);
        this.mContext = context;
        this.mDaoContactLocal = DaoContactLocal.getInstance();
        this.mDaoContactServer = DaoContactServer.getInstance(this.mContext);
        this.mDaoInvitationDepartment = DaoInvitationDepartment.getInstance();
        this.mDaoLogin = DaoLoginData.getInstance();
        this.mContactsServer = new ArrayList<>();
        this.mDaoContactInvitation = DaoContactInvitation.getInstance();
    }

    @Override
    public List<BeanContactInvitation> getContactInvitationList() {
        // Returns the DAO result unchanged, so whatever list getAllInvitation yields for the 5L
        // argument reaches the caller as given.
        List<BeanContactInvitation> contactRecordList = this.mDaoContactInvitation.getAllInvitation(5L);
        return contactRecordList;
    }

    @Override
    public void checkEnterpriseCount() {
        String userId = LoginContext.getInstance().getMeetingUserId();
        String conferenceId = TangSdkApp.getmCmdLine().getCid();
        // Node "0" is the starting point of the organisation tree for this user and conference.
        // Here it is queried only to decide whether the enterprise entry is shown.
        HttpMethods.getInstance().getNodeInfoById("0", userId, conferenceId, new BaseSubscriber<EnterpriseContactsData>() {
            @Override
            public void onSuccess(EnterpriseContactsData data) {
                if (data == null || data.getNodes() == null || data.getNodes().getNodes() == null || data.getNodes().getNodes().size() == 0) {
                    // 8 and 0 are View.GONE and View.VISIBLE. An empty tree hides the entry and
                    // passes id 0 with an empty name, while a non-empty tree shows it labelled
                    // with the first node's id and name. A failed request is handled like an empty
                    // tree.
                    InvitationPresenter.this.mView.setEnterpriseVisibility(8, 0, "");
                } else {
                    InvitationPresenter.this.mView.setEnterpriseVisibility(0, ((NodeData) data.getNodes().getNodes().get(0)).getNode_id(), ((NodeData) data.getNodes().getNodes().get(0)).getName());
                }
            }

            @Override
            public void onFailed(int code, String errorMsg, Object data) {
                InvitationPresenter.this.mView.setEnterpriseVisibility(8, 0, "");
            }
        });
    }

    @Override
    public void getEnterpriseContacts() {
        String userId = LoginContext.getInstance().getMeetingUserId();
        String conferenceId = TangSdkApp.getmCmdLine().getCid();
        // Uses the same root query as checkEnterpriseCount and branches on how many top-level
        // nodes come back: none shows the personal address book, one is expanded with a second
        // request for its children, and several are listed as they are.
        HttpMethods.getInstance().getNodeInfoById("0", userId, conferenceId, new BaseSubscriber<EnterpriseContactsData>() {
            @Override
            public void onSuccess(EnterpriseContactsData data) {
                List<BeanInvitation> items = new ArrayList<>();
                // As in checkEnterpriseCount, a null response or a missing list is treated the
                // same as an empty list.
                if (data == null || data.getNodes() == null || data.getNodes().getNodes() == null) {
                    InvitationPresenter.this.mView.showPersonalAddressBook();
                    InvitationPresenter.this.mView.hideLoading();
                    return;
                }
                if (data != null) {
                    int size = data.getNodes().getNodes().size();
                    if (size == 0) {
                        InvitationPresenter.this.mView.showPersonalAddressBook();
                        InvitationPresenter.this.mView.hideLoading();
                    } else if (size == 1) {
                        // a single root node: load its children directly
                        String userId = LoginContext.getInstance().getMeetingUserId();
                        String conferenceId = TangSdkApp.getmCmdLine().getCid();
                        InvitationPresenter.this.mView.showFirstNodeName(((NodeData) data.getNodes().getNodes().get(0)).getName());
                        HttpMethods.getInstance().getNodeInfoById(String.valueOf(((NodeData) data.getNodes().getNodes().get(0)).getNode_id()), userId, conferenceId, new BaseSubscriber<EnterpriseContactsData>() {
                            @Override
                            public void onSuccess(EnterpriseContactsData enterpriseContactsData) {
                                // hideLoading runs first so the loading state clears even when the
                                // child list is empty and no rows are shown.
                                InvitationPresenter.this.mView.hideLoading();
                                if (enterpriseContactsData.getNodes() != null && enterpriseContactsData.getNodes().getNodes() != null && enterpriseContactsData.getNodes().getNodes().size() > 0) {
                                    for (int i = 0; i < enterpriseContactsData.getNodes().getNodes().size(); i++) {
                                        NodeData tempData = (NodeData) enterpriseContactsData.getNodes().getNodes().get(i);
                                        BeanInvitation tempInvitation = new BeanInvitation(1, tempData, null);
                                        // A child is kept only if it has no contact or its contact
                                        // has a phone number. For example, of three children where
                                        // one is a contact with an empty phone, two rows are
                                        // shown.
                                        if (tempInvitation.getmContact() == null || !TextUtils.isEmpty(tempInvitation.getmContact().getPhone())) {
                                            items.add(tempInvitation);
                                        }
                                    }
                                    InvitationPresenter.this.mView.showDatas(items);
                                }
                            }

                            @Override
                            public void onFailed(int code, String errorMsg, Object data) {
                                InvitationPresenter.this.mView.hideLoading();
                            }
                        });
                    } else {
                        // With several top-level nodes there is no filter and no further request:
                        // each node becomes a type 1 row.
                        InvitationPresenter.this.mView.hideLoading();
                        if (data.getNodes() != null && data.getNodes().getNodes() != null && data.getNodes().getNodes().size() > 0) {
                            for (int i = 0; i < data.getNodes().getNodes().size(); i++) {
                                NodeData tempData = (NodeData) data.getNodes().getNodes().get(i);
                                BeanInvitation tempInvitation = new BeanInvitation(1, tempData, null);
                                items.add(tempInvitation);
                            }
                            InvitationPresenter.this.mView.showDatas(items);
                        }
                    }
                }
            }

            @Override
            public void onFailed(int code, String errorMsg, Object data) {
                // A failed root request hands null to showDatas, so the view has to accept a null
                // list here.
                InvitationPresenter.this.mView.showDatas(null);
            }
        });
    }

    @Override
    public void sendQQMeetingInvite() {
        shared(ShareType.QQ);
    }

    @Override
    public void sendWechatMeetingInvite() {
        shared(ShareType.WX);
    }

    /**
     * Shared by the QQ and WeChat entry points. It shows a progress dialog, builds a
     * ConfLinkToUCReq from the user name, pcode2, conference id and user id, and asks the server
     * for a share URL. The share title is filled with the host name from the cached meeting info.
     */
    private void shared(final ShareType type) {
        this.mView.showQsDialog();
        final MeetingInfoResp infoData = SpfUtil.getInstance(this.mContext).getMeetingInfoData();
        // Without cached meeting info there is no conference id or pcode2 to send, so the dialog
        // is closed, a toast is shown and no request is made.
        if (infoData == null) {
            this.mView.cancelQsDialog();
            this.mView.showToast(this.mContext.getString(R.string.gnet_meeting_invitation_obtain_failed));
            return;
        }
        String tempUserId = LoginContext.getInstance().getMeetingUserId();
        BeanLoginData loginData = this.mDaoLogin.getLoginDataByUserId(tempUserId);
        if (loginData != null) {
            this.paramName = loginData.getUserName();
        }
        this.paramPcode2 = infoData.getPcode2();
        String conferId = infoData.getConferenceId();
        ConfLinkToUCReq req = new ConfLinkToUCReq(this.paramName, this.paramPcode2, conferId, "" + tempUserId);
        HttpMethods.getInstance().getConfLinkToUC(req, new BaseSubscriber<String>() {
            @Override
            public void onSuccess(String shareUrl) {
                InvitationPresenter.this.mView.cancelQsDialog();
                String title = String.format(InvitationPresenter.this.mContext.getString(R.string.gnet_meeting_invitation_share_title), infoData.getConfHostName());
                String message = InvitationPresenter.this.mContext.getString(R.string.gnet_meeting_invitation_share_message);
                // Only QQ and WX reach the share manager. Any other ShareType just closes the
                // dialog.
                switch (type) {
                    case QQ:
                        TangSdkApp.getShareManger().qqShare(InvitationPresenter.this.mContext, new ShareModel(title, message, shareUrl));
                        break;
                    case WX:
                        TangSdkApp.getShareManger().wechatShare(InvitationPresenter.this.mContext, new ShareModel(title, message, shareUrl));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailed(int code, String errorMsg, Object data) {
                InvitationPresenter.this.mView.cancelQsDialog();
                InvitationPresenter.this.mView.showToast(InvitationPresenter.this.mContext.getString(R.string.gnet_meeting_invitation_network_error));
            }
        });
        // Tracking runs as soon as the request is sent, before the server answers, so a share is
        // counted even when link creation later fails.
        switch (type) {
            case QQ:
                StatUtil.trackShare("QQ邀请-会中");
                return;
            case WX:
                StatUtil.trackShare("微信邀请-会中");
                return;
            default:
                return;
        }
    }

    @Override
    public void chooseItem(List<BeanCollection> beanCollections, boolean isChecked) {
        // isChecked is the row's state before the tap. Entries that are already selected are
        // removed one by one, and unselected ones are added as a batch. renderCount then refreshes
        // the selected-count display.
        if (isChecked) {
            for (BeanCollection bean : beanCollections) {
                ContactCollection.getInstance().removeContact(bean);
            }
        } else {
            ContactCollection.getInstance().addContacts(beanCollections);
        }
        this.mView.renderCount();
    }

    @Override
    public void chooseDepartment(final int position, final int nodeId, final int count) {
        List<GetAllContactsResp.Contacts> contacts = this.mDaoInvitationDepartment.getContactByDepartment(nodeId + "");
        // A null or empty cache entry counts as a miss, so the cache for nodeId is filled before
        // the row is rendered.
        if (contacts == null || contacts.size() <= 0) {
            this.mView.showQsDialog();
            // This request sends the command-line puid, not the meeting user id that the
            // enterprise tree requests use.
            String userId = TangSdkApp.getmCmdLine().getPuid();
            HttpMethods.getInstance().getAllContactsByOrgId(nodeId + "", count + "", userId, new BaseSubscriber<GetAllContactsResp>() {
                @Override
                public void onSuccess(final GetAllContactsResp getAllContactsResp) {
                    InvitationPresenter.this.mView.cancelQsDialog();
                    if (getAllContactsResp != null) {
                        List<GetAllContactsResp.Contacts> list = getAllContactsResp.getContacts();
                        // A null or empty contact list ends here. The dialog is closed, but
                        // nothing is cached and renderDepartmentChoose is never called.
                        if (list != null && list.size() > 0) {
                            // cache contacts that have a phone number off the main thread
                            new Thread() {
                                @Override
                                public void run() {
                                    List<GetAllContactsResp.Contacts> allContacts = getAllContactsResp.getContacts();
                                    List<GetAllContactsResp.Contacts> tempList = new ArrayList<>();
                                    // Only contacts with a phone number are stored. For example,
                                    // if 10 contacts come back and 3 have no phone, 7 are cached
                                    // under nodeId.
                                    for (GetAllContactsResp.Contacts contact : allContacts) {
                                        if (!TextUtils.isEmpty(contact.getPhone())) {
                                            tempList.add(contact);
                                        }
                                    }
                                    InvitationPresenter.this.mDaoInvitationDepartment.addOne(tempList, nodeId + "");
                                    // The cache write runs off the main thread, so the view update
                                    // is posted through mHandler as what 1 with the row position
                                    // instead of being called directly.
                                    Message msg = Message.obtain();
                                    msg.obj = Integer.valueOf(position);
                                    msg.what = 1;
                                    InvitationPresenter.this.mHandler.sendMessage(msg);
                                }
                            }.start();
                        }
                    }
                }

                @Override
                public void onFailed(int code, String errorMsg, Object data) {
                    InvitationPresenter.this.mView.cancelQsDialog();
                    // 53201: PSTN invitation limit reached
                    if (code == 53201) {
                        LimitCountContext.getInstance().showMaxInvitePSTNDialog(InvitationPresenter.this.mContext);
                    } else {
                        InvitationPresenter.this.mView.showToast(errorMsg);
                    }
                }
            });
            return;
        }
        // On a cache hit the row renders at once, with no dialog and no request.
        this.mView.renderDepartmentChoose(position);
    }

    @Override
    public void clearAllData() {
        // Clears the department cache, so later chooseDepartment calls fetch from the server
        // again.
        this.mDaoInvitationDepartment.clearData();
    }

    @Override
    public void saveInvitationRecord() {
        Set<GetAllContactsResp.Contacts> beanCollections = ContactCollection.getInstance().getInvitationContractSet();
        // Records are saved only when at least one contact is selected; an empty selection writes
        // nothing.
        if (beanCollections.size() > 0) {
            this.mDaoContactInvitation.saveContactRecord(BeanContactInvitation.getBeanContactInvitation(beanCollections));
        }
    }

    @Override
    public void getAddressBookToTableLocal(List<BeanContactLocal> contacts) {
        // Called when the local address book has loaded; the contacts go straight to the view.
        this.mView.renderPersonalAddressBook(contacts);
    }

    @Override
    public void getAddressBookToTableServer(List<BeanContactServer> contacts) {
        // The server contact list passed in is not used. Finishing the server load just reloads
        // the enterprise tree.
        getEnterpriseContacts();
    }
}
