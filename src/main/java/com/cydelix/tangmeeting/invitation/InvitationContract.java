/*
 * Declares the two sides of the invitation screen's presenter and view pairing. The Presenter
 * loads enterprise contacts and departments, saves invitation records, sends invites by QQ or
 * WeChat and applies selections. The View shows department and contact lists, counts, toasts, the
 * personal address book and a dialog.
 */
package com.cydelix.tangmeeting.invitation;

import com.cydelix.core.base.IPresenter;
import com.cydelix.core.base.IView;
import com.cydelix.db.bean.BeanContactInvitation;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.tangmeeting.bean.BeanInvitation;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;

import java.util.List;

public interface InvitationContract  {
    interface Presenter extends IPresenter {

        /**
         * 获取公司联系人
         */
        void getEnterpriseContacts();

        /**
         * 检测公司企业号数量
         */
        void checkEnterpriseCount();


        /**
         * 更新选择公司部门的父部门及视图
         *
         * @param nodeId
         * @param parentId
         */
        void chooseDepartment(int nodeId, int parentId, int type);

        /**
         * 获取邀请联系人记录
         */
        List<BeanContactInvitation> getContactInvitationList();

        /**
         * 保存邀请记录
         */
        void saveInvitationRecord();

        void clearAllData();

        void sendQQMeetingInvite();

        void sendWechatMeetingInvite();

        /**
         * Selection changes arrive as BeanCollection wrappers, the same type the adapter stores in
         * ContactCollection, with one flag for the whole batch.
         */
        void chooseItem(List<BeanCollection> collections,boolean isCheck);
    }

    interface View extends IView<Presenter> {
        /**
         * 设置公司信息下的可见性
         */
        void setEnterpriseVisibility(int enterpriseCount, int visible, String name);

        void renderCount();

        void hideLoading();

        /**
         * 展示部门以及员工
         *
         * @param list
         */
        void showDatas(List<BeanInvitation> list);

        /**
         * 渲染查看部门
         */
        void renderDepartmentChoose(int position);

        /**
         * 设置公司部门
         *
         * @param name
         */
        void showFirstNodeName(String name);

        /**
         * 切换到个人通讯录界面
         */
        void showPersonalAddressBook();

        /**
         * 渲染个人通讯录
         */
        void renderPersonalAddressBook(List<BeanContactLocal> list);

        /**
         * 显示Toast信息
         */
        void showToast(String msg);


        /**
         * Paired with cancelQsDialog to show and then dismiss the same dialog.
         */
        void showQsDialog();

        void cancelQsDialog();

    }
}
