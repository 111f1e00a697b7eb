/*
 * Drives contact sync and contact lists for the personal invitation screen: it reads the device
 * address book into a local table, uploads that table, fetches server contacts into local storage,
 * and deletes server contacts. Results reach the view through async-task and HTTP subscriber
 * callbacks, or through contactHandler for lists read on background threads. The view and those
 * callbacks share the continueSync and synchronizing flags, which init resets before a sync. A
 * persisted sync-incomplete flag in LoginContext is set true when a local read starts and cleared
 * on most completion paths.
 */
package com.cydelix.tangmeeting.invitation.newpersonal;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cydelix.TangSdkApp;
import com.cydelix.core.base.BasePresenter;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.db.dao.DaoContactLocal;
import com.cydelix.http.biz.req.ContactDeleteReq;
import com.cydelix.http.biz.req.ContactGetReq;
import com.cydelix.http.biz.req.ContactUploadReqNew;
import com.cydelix.http.biz.resp.ContactDeleteResp;
import com.cydelix.http.biz.resp.ContactListResp;
import com.cydelix.http.biz.resp.ContactUploadResp;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.TangCallback;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.invitation.Personal.PersonalPinyinComparator;
import com.cydelix.tangmeeting.invitation.Task.IGetAddressBookToLocal;
import com.cydelix.tangmeeting.invitation.Task.ReadLocalAddressBookTask;
import com.cydelix.tangmeeting.invitation.Task.SaveContactToLocalTask;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.CommonUtil;
import com.cydelix.tangmeeting.util.PermissionManager;
import com.cydelix.tangmeeting.util.SharedUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InvitationPersonalPresenter extends BasePresenter implements InvitationPersonalContract.Presenter {

    private static final  String TAG = "InvitationPersonal";

    private final static long UPLOAD_TO_SERVER_CONTACT_COUNT = 1000L;

    /**
     * Handler code for a list that goes to showPersonDatas.
     */
    public final static int MESSAGE_LOCAL_LIST = 1;

    /**
     * Handler code for a phone-only, pinyin-sorted list that goes to showSuccess.
     */
    public final static int MESSAGE_LOCAL_LIST_SUCCESS = 2;

    /**
     * continueSync lets the view stop a running local read; synchronizing reports whether a sync
     * is still in progress.
     */
    private boolean continueSync = true;
    private boolean synchronizing = false;

    /**
     * Only ever reset to 0, by init.
     */
    private long offset = 0;

    /**
     * Parsed once here and used only by deleteContact; other requests re-read the id from
     * LoginContext.
     */
    private int userId;

    private InvitationPersonalContract.View mView;

    private Activity mContext;

    /**
     * Kept so setContinueSync can reach and cancel the read in progress.
     */
    private ReadLocalAddressBookTask readLocalAddressBookTask;

    public InvitationPersonalPresenter(@NonNull InvitationPersonalContract.View loginView, Activity context){
        mView = CommonUtil.checkNotNull(loginView,"mView cannot be null!");
        mView.setPresenter(this);
        mContext = context;
        // Integer.parseInt throws NumberFormatException if the meeting user id is not numeric.
        userId = Integer.parseInt(LoginContext.getInstance().getMeetingUserId());
    }


    private void init(){
        offset = 0;
        continueSync = true;
        synchronizing = true;
    }

    @Override
    public void queryLocalMailList() {
        // The DAO read runs off the calling thread; the result is handed to contactHandler, which
        // runs on the thread that created the presenter.
        new Thread(){
            @Override
            public void run() {
                super.run();
                //查询目前所有的信息
                final List<BeanContactLocal> contactLocalList = DaoContactLocal.getInstance().getAllContact();
                List<BeanContactLocal> tempList = new ArrayList<>();
                for (BeanContactLocal contactLocal : contactLocalList){
                    if (!TextUtils.isEmpty(contactLocal.getPhone())){
                        tempList.add(contactLocal);
                    }
                }
                // Message.obtain reuses a pooled Message instead of allocating a new one.
                Message msg = Message.obtain();
                msg.what = MESSAGE_LOCAL_LIST;
                msg.obj = contactLocalList;
                contactHandler.sendMessage(msg);
            }
        }.start();

    }

    @Override
    public void syncLocalAddressbook(final int reqCode) {
        // Flags are reset before the permission check, so synchronizing already reads true while
        // the permission prompt is showing.
        init();

        PermissionManager.checkContactsPermission(mContext, new TangCallback<Boolean>() {
            @Override
            public void onCallback(BaseResp<Boolean> resp) {
                if (resp.getData()){
                    mView.showReadAndWriteLocalContact();
                    getLocalContact(reqCode);
                }else {
                    // Without the permission the sync ends at once: both flags are cleared and the
                    // view gets code 16.
                    syncUnComplete(false);
                    synchronizing = false;
                    mView.renderReadAndWriteLocalContact(reqCode, 16);
                }
            }
        });
    }

    @Override
    public void setContinueSync(boolean continueSync) {
        // Sets the flag both here and on the task, then cancel(true) interrupts the read if it is
        // still running.
        this.continueSync = continueSync;
        if (readLocalAddressBookTask != null) {
            readLocalAddressBookTask.setContinueSync(continueSync);
            readLocalAddressBookTask.cancel(true);
        }
    }

    @Override
    public boolean getContinueSync() {
        return this.continueSync;
    }

    @Override
    public void getContactFromServer() {
        mView.showQsDialog();
        ContactGetReq req = new ContactGetReq();
        req.setUser_id(Integer.parseInt(LoginContext.getInstance().getMeetingUserId()));
        // A single request for page 1 with up to 1000 valid contacts, with last_request_time 0.
        req.setCount(1000);
        req.setPage(1);
        req.setValid_contact(1);
        req.setLast_request_time(BigInteger.valueOf(0L));
        req.setConferenceId(TangSdkApp.getmCmdLine().getCid());
        HttpMethods.getInstance().getContactFromServer(req, new BaseSubscriber<ContactListResp>() {
            @Override
            public void onSuccess(ContactListResp contactListResp) {
                mView.cancelQsDialog();
                if (contactListResp != null && contactListResp.getData() != null && contactListResp.getData().size() > 0) {
                    // The address book name is stored in shared preferences under
                    // "addressBookName" before the contacts are saved.
                    final String addressBookName = contactListResp.getAddress_book_name();
                    SharedUtils.put(mContext, "addressBookName", addressBookName);
                    // SaveContactToLocalTask stores the response locally and then hands the saved
                    // contacts to the view with the name.
                    new SaveContactToLocalTask(new IGetAddressBookToLocal() {
                        @Override
                        public void getAddressBookToTableLocal(final List<BeanContactLocal> contacts) {
                            mView.showSuccess(contacts,addressBookName);
                        }
                    }, contactListResp, true).execute();

                } else {
                    // An empty or null response clears both flags and gives the view code 18.
                    syncUnComplete(false);
                    synchronizing = false;
                    mView.handleHttpRequestCallback(18);
                }
            }

            @Override
            public void onFailed(int code, String errorMsg, Object data) {
                mView.cancelQsDialog();
                mView.showToast(TangSdkApp.getAppContext().getString(R.string.gnet_common_http_request_error));
                LogUtil.i(TAG, "get contact from server failed");
                // On failure the view gets a toast and code 19; the sync flags are left as they
                // were.
                mView.handleHttpRequestCallback(19);
            }
        });
    }

    private void getLocalContact(final int reqCode) {
        // The incomplete flag is set before reading, so it stays true if the read is stopped
        // before the callback clears it.
        syncUnComplete(true);
        synchronizing = true;
        readLocalAddressBookTask = new ReadLocalAddressBookTask(mContext);
        readLocalAddressBookTask.setmImpl(new ReadLocalAddressBookTask.ILocalGetAddressBook() {
            @Override
            public void getLocalAddressBookToTable(List<BeanContactLocal> contacts) {
                // An empty or unreadable address book ends the sync and gives the view code 15.
                if (contacts == null || contacts.isEmpty()) {
                    //通讯录为空或读取本地联系人没有读到任何数据
                    syncUnComplete(false);
                    synchronizing = false;
                    mView.renderReadAndWriteLocalContact(reqCode, 15);
                } else {
                    //读到本地联系人
                    if (!continueSync) {
                        // When continueSync was switched off during the read, both flags keep
                        // their current values and the view gets code 196612.
                        mView.renderReadAndWriteLocalContact(reqCode, 196612);
                    } else {
                        // A finished read clears the incomplete flag and reports code 13, but
                        // synchronizing stays true; uploadContacts' callbacks are what reset it.
                        syncUnComplete(false);
                        mView.renderReadAndWriteLocalContact(reqCode, 13);
                    }
                }
            }
        });
        readLocalAddressBookTask.execute();
    }

    @Override
    public void deleteSeverContact() {
        // Unlike deleteContact, this shows no dialog, leaves the local table untouched and reports
        // only codes 20 and 21.
        HttpMethods.getInstance().deleteServerContact(new ContactDeleteReq(Integer.parseInt(LoginContext.getInstance().getMeetingUserId())), new BaseSubscriber<ContactDeleteResp>() {
            @Override
            public void onSuccess(ContactDeleteResp contactDeleteResp) {
                mView.handleHttpRequestCallback(20);
                LogUtil.i("InvitationPresenter", "delete server contact success");
            }

            @Override
            public void onFailed(int code, String errorMsg, Object data) {
                mView.handleHttpRequestCallback(21);
                LogUtil.i("InvitationPresenter", "delete server contact failed, code=" + code + ", error=" + errorMsg);
            }
        });
    }

    @Override
    public void uploadContacts() {
        // Sends the whole local table in one request; the DAO read runs on the calling thread.
        List<BeanContactLocal> contacts = DaoContactLocal.getInstance().getAllContact();
        ContactUploadReqNew req = new ContactUploadReqNew();
        req.setUser_id(Integer.parseInt(LoginContext.getInstance().getMeetingUserId()));
        req.setData(BeanContactLocal.toDataBeanList(contacts));
        HttpMethods.getInstance().uploadContacts(req, new BaseSubscriber<ContactUploadResp>() {
            @Override
            public void onSuccess(ContactUploadResp contactUploadResp) {
                syncUnComplete(false);
                synchronizing = false;
                mView.handleHttpRequestCallback(12);
            }

            @Override
            public void onFailed(int code, String errorMsg, Object data) {
                // Failure clears synchronizing and reports code 17, but leaves the incomplete flag
                // unchanged.
                synchronizing = false;
                mView.handleHttpRequestCallback(17);
            }
        });
    }

    /**
     * 记录同步联系人是否未完成
     */
    private void syncUnComplete(boolean unComplete) {
        // Stored in the LoginContext singleton, so the value outlives this presenter.
        LoginContext.getInstance().setSyncContactUnComplete(unComplete);
    }

    @Override
    public void deleteContact() {
        mView.showQsDialog();
        ContactDeleteReq req = new ContactDeleteReq();
        req.setUser_id(userId);
        HttpMethods.getInstance().deleteServerContact(req, new BaseSubscriber<ContactDeleteResp>() {
            @Override
            public void onSuccess(ContactDeleteResp contactDeleteResp) {
                mView.cancelQsDialog();
                mView.renderDelete(true, "");
                //更新本地数据库联系人
                DaoContactLocal.getInstance().clearContactLocal();
            }

            @Override
            public void onFailed(int code, String errorMsg, Object data) {
                mView.cancelQsDialog();
                mView.renderDelete(false, errorMsg);
            }
        });
    }

    @Override
    public boolean synchronizing() {
        return synchronizing;
    }

    @Override
    public void setSynchronizing(boolean synchronizing) {
        this.synchronizing = synchronizing;
    }

    @Override
    public void loadLocalContact() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                //查询目前所有的信息
                final List<BeanContactLocal> contactLocalList = DaoContactLocal.getInstance().getAllContact();
                List<BeanContactLocal> tempList = new ArrayList<>();
                for (BeanContactLocal contactLocal : contactLocalList){
                    if (!TextUtils.isEmpty(contactLocal.getPhone())){
                        tempList.add(contactLocal);
                    }
                }

                // Only contacts with a non-empty phone are kept, then sorted with
                // PersonalPinyinComparator.
                Collections.sort(tempList, new PersonalPinyinComparator());
                Message msg = Message.obtain();
                msg.what = MESSAGE_LOCAL_LIST_SUCCESS;
                msg.obj = tempList;

                contactHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Receives lists from the two loader threads and passes each to the view method that matches
     * msg.what.
     */
    private Handler contactHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MESSAGE_LOCAL_LIST:
                    List<BeanContactLocal> contactLocalList = (List<BeanContactLocal>)msg.obj;
                    mView.showPersonDatas(contactLocalList);

                    break;
                case MESSAGE_LOCAL_LIST_SUCCESS:
                    List<BeanContactLocal> myList = (List<BeanContactLocal>)msg.obj;
                    // The address book name is passed as an empty string on this path.
                    mView.showSuccess(myList,"");
                    break;
            }
        }
    };
}
