/*
 * Defines the presenter and view contract for the personal contact invitation screen. The
 * presenter side loads contacts from the device, from local storage and from the server, syncs,
 * uploads and deletes them, and exposes flags for whether a sync is running or should go on. The
 * view side shows the resulting contact lists, a shared dialog, toasts, read and write progress,
 * delete results and count updates.
 */
package com.cydelix.tangmeeting.invitation.newpersonal;

import com.cydelix.core.base.IPresenter;
import com.cydelix.core.base.IView;
import com.cydelix.db.bean.BeanContactLocal;

import java.util.List;

public interface InvitationPersonalContract {

    interface Presenter extends IPresenter {
        /**
         * Getter and setter for the flag that says whether syncing should go on.
         */
        boolean getContinueSync();

        void setContinueSync(boolean sync);

        /**
         * Getter and setter for whether a sync is in progress.
         */
        boolean synchronizing();

        void setSynchronizing(boolean b);

        void deleteContact();

        /**
         * 删除服务器通讯录
         */
        void deleteSeverContact();

        /**
         * 本地查询联系人
         */
        void queryLocalMailList();

        /**
         * 读取本地通讯录
         */
        void loadLocalContact();

        /**
         * 获取服务器通讯录
         */
        void getContactFromServer();

        /**
         * 同步通讯录
         */
        void syncLocalAddressbook(int syncType);

        void uploadContacts();
    }

    interface View extends IView<Presenter> {

        /**
         * show共用dialog
         */
        void showQsDialog();

        /**
         * cancel dialog
         */
        void cancelQsDialog();

        /**
         * toast a message
         */
        void showToast(String msg);

        /**
         * handle Http Request Callback
         */
        void handleHttpRequestCallback(int i);

        /**
         * show personal datas
         */
        void showPersonDatas(List<BeanContactLocal> listLocal);

        /**
         * Receives a contact list together with a text message.
         */
        void showSuccess(List<BeanContactLocal> mData, String str);

        void showReadAndWriteLocalContact();

        void showReadAndWriteUploadContact();

        /**
         * Reports progress as num items done out of total.
         */
        void renderReadAndWriteLocalContact(int num, int total);

        /**
         * Receives a boolean outcome of a delete together with a text message.
         */
        void renderDelete(boolean b, String s);

        void renderCount();
    }
}
