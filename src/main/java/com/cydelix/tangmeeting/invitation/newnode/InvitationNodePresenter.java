/*
 * Loads a department's children for the node screen and handles picking a whole department.
 * getEnterpriseContacts builds rows from the response: contacts with a phone number first (type
 * 2), then sub-departments (type 1). When the top level has exactly one sub-department, it loads
 * that department instead of showing the list. chooseDepartment checks the DaoInvitationDepartment
 * cache and, on a miss, fetches the department's contacts, filters and stores them on a background
 * thread, then hands the row position back through mHandler. The constructor registers this
 * presenter with the view.
 */
package com.cydelix.tangmeeting.invitation.newnode;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cydelix.TangSdkApp;
import com.cydelix.core.base.BasePresenter;
import com.cydelix.db.dao.DaoInvitationDepartment;
import com.cydelix.http.biz.resp.GetAllContactsResp;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.net.http.resp.bean.ContactData;
import com.cydelix.net.http.resp.bean.EnterpriseContactsData;
import com.cydelix.net.http.resp.bean.NodeData;
import com.cydelix.net.http.resp.bean.NodesData;
import com.cydelix.tangmeeting.bean.BeanInvitation;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;
import com.cydelix.tangmeeting.state.LimitCountContext;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class InvitationNodePresenter extends BasePresenter implements InvitationNodeContract.Presenter {
    private Context mContext;
    /**
     * The node the screen was opened with; getEnterpriseContacts compares against it to detect the
     * first, non-recursive top-level call.
     */
    private int nodeId;
    private DaoInvitationDepartment mDaoInvitationDepartment;

    private final InvitationNodeContract.View mView;
    /**
     * The no-argument Handler is bound to the looper of the thread that creates the presenter;
     * what 1 carries the row position boxed in obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (1 == msg.what) { //缓存完成
                mView.renderDepartmentChoose((int) msg.obj);
            }
        }
    };

    public InvitationNodePresenter(Context context, @NonNull InvitationNodeContract.View view, int nodeId) {
        mView = CommonUtil.checkNotNull(view, "mView cannot be null!");
        // Registering here, in the constructor, is what gives the view its presenter before it
        // builds its views.
        mView.setPresenter(this);
        this.nodeId = nodeId;
        mDaoInvitationDepartment = DaoInvitationDepartment.getInstance();
        mContext = context;
    }

    @Override
    public void getEnterpriseContacts(int node_id) {
        // The loading dialog is closed on failure or when rows are shown; during the single-child
        // recursion it stays open until the nested load finishes.
        mView.showQsDialog();
        String userId = LoginContext.getInstance().getMeetingUserId();
        String conferenceId = TangSdkApp.getmCmdLine().getCid();
        HttpMethods.getInstance().getNodeInfoById(node_id + "", userId, conferenceId, new BaseSubscriber<EnterpriseContactsData>() {
            @Override
            public void onSuccess(EnterpriseContactsData data) {
                List<BeanInvitation> items = new ArrayList<>();
                if (data != null) {
                    if (data.getNodes() != null && data.getNodes().getContacts() != null && data.getNodes().getContacts().size() > 0) {
                        for (int i = 0; i < data.getNodes().getContacts().size(); i++) {
                            ContactData tempData = data.getNodes().getContacts().get(i);
                            //组装数据
                            tempData.setAvatar(ThemeUtil.getRandomAvator(tempData.getName()));
                            BeanInvitation tempInvitation = new BeanInvitation(2, null, tempData);
                            // Contacts without a phone number are dropped, but every
                            // sub-department is listed.
                            if (!TextUtils.isEmpty(tempInvitation.getmContact().getPhone())) {
                                items.add(tempInvitation);
                            }
                        }
                    }
                    if (data.getNodes() != null && data.getNodes().getNodes() != null && data.getNodes().getNodes().size() > 0) {
                        for (int i = 0; i < data.getNodes().getNodes().size(); i++) {
                            NodeData tempData = data.getNodes().getNodes().get(i);
                            //组装数据
                            BeanInvitation tempInvitation = new BeanInvitation(1, tempData, null);
                            items.add(tempInvitation);
                        }
                    }

                    NodesData nodesData = data.getNodes();
                    //如果是第一层，并且只有一个分组，则直接显示第二层
                    if (nodesData != null && nodesData.getNodes() != null && nodesData.getNodes().size() == 1 && nodeId == 0 && node_id == nodeId) { //第一层才会
                        getEnterpriseContacts((data.getNodes().getNodes().get(0).getNode_id()));
                    } else {
                        mView.cancelQsDialog();
                        mView.showDatas(items);
                    }

                }
            }

            @Override
            public void onFailed(int code, String errorMsg, Object data) {
                mView.cancelQsDialog();
            }


        });
    }

    @Override
    public void getCollectionContactCount() {
        // The view computes the count itself from the shared collection.
        mView.renderCount();
    }

    @Override
    public void chooseDepartment(int position, int node_id, int limitCount) {
        //判断是否缓存了
        List<GetAllContactsResp.Contacts> contacts = mDaoInvitationDepartment.getContactByDepartment(String.valueOf(node_id));
        // A cached, non-empty contact list for the department means it can be toggled straight
        // away with no request.
        if (contacts != null && contacts.size() > 0) {
            mView.renderDepartmentChoose(position);
        } else { //没有数据就添加
            mView.showQsDialog();
            String userId = TangSdkApp.getmCmdLine().getPuid();
            // The remaining capacity is sent as a string, and the user id here comes from the
            // command-line puid, not the login meeting user id.
            HttpMethods.getInstance().getAllContactsByOrgId(node_id + "", limitCount + "", userId, new BaseSubscriber<GetAllContactsResp>() {
                @Override
                public void onSuccess(GetAllContactsResp getAllContactsResp) {
                    mView.cancelQsDialog();
                    if (getAllContactsResp != null) {
                        List<GetAllContactsResp.Contacts> list = getAllContactsResp.getContacts();
                        // When the server returns no contacts, renderDepartmentChoose is never
                        // called, so the row keeps its previous state.
                        if (list != null && list.size() > 0) {
                            // The filtering and database write run off the main thread; mHandler
                            // brings the result back to the handler's thread.
                            new Thread() {
                                @Override
                                public void run() {
                                    List<GetAllContactsResp.Contacts> contacts = getAllContactsResp.getContacts();
                                    List<GetAllContactsResp.Contacts> tempList = new ArrayList<>();
                                    for (GetAllContactsResp.Contacts contact : contacts) {//过滤掉没有手机号的数据
                                        if (!TextUtils.isEmpty(contact.getPhone())) {
                                            tempList.add(contact);
                                        }
                                    }
                                    // Stored under the department id as a string, the key the
                                    // cache check above looks up on the next pick.
                                    mDaoInvitationDepartment.addOne(tempList, String.valueOf(node_id));
                                    Message msg = Message.obtain();
                                    // The position is boxed into obj and cast back to int in
                                    // handleMessage.
                                    msg.obj = position;
                                    msg.what = 1;
                                    mHandler.sendMessage(msg);
                                }

                            }.start();
                        }
                    }

                }

                @Override
                public void onFailed(int code, String errorMsg, Object data) {
                    mView.cancelQsDialog();
                    // Error code 53201 shows the same limit dialog the fragment's doInvite uses;
                    // any other failure shows the server message as a toast.
                    if (code == 53201) {
                        LimitCountContext.getInstance().showMaxInvitePSTNDialog(mContext);
                    } else {
                        mView.showToast(errorMsg);
                    }
                }
            });
        }
    }
}
