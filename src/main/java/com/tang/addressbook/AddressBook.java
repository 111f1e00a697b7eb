/*
 * Adds a contact through the AddressbookGeter singleton, using the Context saved by the latest
 * constructor call; any exception is logged, not thrown.
 */
package com.tang.addressbook;

import android.content.Context;

import com.tang.gnettangsdk.GNetTangLogger;

public class AddressBook {
	
	private static Context mContext;
	
	public AddressBook(Context context) {
		 AddressBook.mContext  = context;
	}

	public static void addNewContacts(String contactName, String phoneNumber) {
		try {
			AddressbookGeter.  getInstance(mContext).AddNewContacts(contactName, phoneNumber);
		}catch(Exception e) {
			GNetTangLogger.info("addNewContacts error "+e.getMessage());
		}
    }
}
