/*
 * Declares the view and presenter roles for the personal contact screen. The presenter loads local
 * contacts through getLocalContracts and hands them back through showDatas, with showQsDialog and
 * cancelQsDialog around the load.
 */
package com.cydelix.tangmeeting.invitation.Personal;

import com.cydelix.core.base.IPresenter;
import com.cydelix.core.base.IView;
import com.cydelix.db.bean.BeanContactLocal;

import java.util.List;

/**
 * Desc: 个人通讯录契约类
 */

public interface PersonalContract {

	interface View extends IView<Presenter> {
		/**
		 * 显示对话框
		 */
		void showQsDialog();
		
		/**
		 * 取消对话框
		 */
		void cancelQsDialog();
		
		/**
		 * 显示个人通讯录数据
		 * @param datas
		 */
		void showDatas(List<BeanContactLocal> datas);
		
	}
	
	interface Presenter extends IPresenter {
		/**
		 * 获取本地联系人
		 */
		void getLocalContracts();
	}
}
