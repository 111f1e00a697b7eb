/*
 * Callback through which GetAddressBookToServerTask returns the server contact list after storing
 * it.
 */
package com.cydelix.tangmeeting.invitation.Task;

import com.cydelix.db.bean.BeanContactServer;

import java.util.List;

public interface IGetAddressBookToServer {
    void getAddressBookToTableServer(List<BeanContactServer> res);
}
