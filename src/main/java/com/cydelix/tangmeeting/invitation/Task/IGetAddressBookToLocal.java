/*
 * Callback through which a task hands back the local contact list it produced.
 */
package com.cydelix.tangmeeting.invitation.Task;

import com.cydelix.db.bean.BeanContactLocal;

import java.util.List;

public interface IGetAddressBookToLocal {
	public void getAddressBookToTableLocal(List<BeanContactLocal> res);
}
