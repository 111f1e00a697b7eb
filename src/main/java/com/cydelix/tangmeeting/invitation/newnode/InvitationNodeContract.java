/*
 * Pairs the presenter and view of the invitation node screen: the presenter loads a node's
 * enterprise contacts, handles department choice and the collected-contact count, while the view
 * renders these, shows toasts and shows or cancels the QsDialog.
 */
package com.cydelix.tangmeeting.invitation.newnode;

import com.cydelix.core.base.IPresenter;
import com.cydelix.core.base.IView;
import com.cydelix.tangmeeting.bean.BeanInvitation;

import java.util.List;

public interface InvitationNodeContract {

    interface Presenter extends IPresenter {
        void getEnterpriseContacts(int mNodeId);

        void chooseDepartment(int pos, int isChecked, int departmentId);

        void getCollectionContactCount();
    }

    interface View extends IView<Presenter> {
        void renderDepartmentChoose(int departmentId);

        void renderCount();

        void showToast(String tip);

        void showQsDialog();

        void cancelQsDialog();

        void showDatas(List<BeanInvitation> datas);

    }
}
