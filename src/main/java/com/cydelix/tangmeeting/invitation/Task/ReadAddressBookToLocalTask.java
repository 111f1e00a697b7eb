/*
 * Builds a local contact list and returns it through IGetAddressBookToLocal. When DaoContactLocal
 * reports that a sync is needed, contacts are read from the device address book. First raw-contact
 * id, display name and, if the provider accepts the column, company go into a map keyed by that
 * id. Then phone and email data rows are merged into those entries. Entries with a phone are
 * normalized and written to the local table in one transaction. Without a pending sync, the stored
 * table is read only when isNeedGetData is set. filterPhone then drops entries with no phone
 * before the list reaches the callback.
 */
package com.cydelix.tangmeeting.invitation.Task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.j256.ormlite.misc.TransactionManager;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.db.dao.DaoContactLocal;
import com.cydelix.reference.util.StringUtils;
import com.cydelix.tangmeeting.invitation.Personal.PersonalPinyinComparator;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ReadAddressBookToLocalTask extends AsyncTask<Void, Integer, Integer> {

	/**
	 * Filled by loadAddressbookFirst. loadAllPhoneEmailData looks entries up here by the
	 * RAW_CONTACT_ID of each data row, so data for raw contacts missing from the first query is
	 * dropped.
	 */
	private Map<String, BeanContactLocal> mContactors = null;
	private List<BeanContactLocal> res = null;
	private Context mContext = null;
	private DaoContactLocal mDaoContactLocal = null;
	private IGetAddressBookToLocal mImpl = null;
	private boolean isNeedGetData = false;
	private boolean filterPhone = false;          //只保留有号码的联系人
	private PersonalPinyinComparator pinyinComparator;

	public ReadAddressBookToLocalTask(Context ct,IGetAddressBookToLocal impl, boolean isNeed,boolean filterPhone) {
		mContext = ct;
		mContactors = new HashMap<String, BeanContactLocal>();
		// Starts as an empty list, which is what the callback receives when no sync is needed and
		// isNeedGetData is false.
		res = new ArrayList<>(mContactors.values());
		mDaoContactLocal = DaoContactLocal.getInstance();
		pinyinComparator= new PersonalPinyinComparator();
		mImpl = impl;
		isNeedGetData = isNeed;
		this.filterPhone = filterPhone;
	}
	
	@Override
	protected void onPreExecute() {
	
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		if(mDaoContactLocal.isNeedSyncData()){
			loadAddressbookFirst();     //获取通讯录第一步：将姓名信息载入mContactors中，无联系方式
			loadAllPhoneEmailData();    //获取通讯录第二步：更新mContactors，将对应联系人联系方式信息载入
			// The list takes HashMap iteration order, not the display-name order of the query; the
			// pinyin sort happens inside the transaction below.
			res = new ArrayList<>(mContactors.values());

			//过滤无联系方式的联系人
			for(int i=res.size()-1;i>=0;i--) {
				// Only getPhoneExtra is tested, so a contact that has an email but no phone is
				// dropped here too.
				if(TextUtils.isEmpty(res.get(i).getPhoneExtra())){
					res.remove(i);
				}
			}

			//获取通讯录第三步：删除原有本地通讯录的联系人信息并重新添加
			try {
                // The clear runs before, and outside, the transaction, so a failing insert rolls
                // back only the inserts and the table is left empty.
                mDaoContactLocal.clearContactLocal();
                TransactionManager.callInTransaction(TangSdkApp.getDbManager().getConnectionSource(),
                        new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                // Sorting res in place also fixes the order the callback receives.
                                Collections.sort(res, pinyinComparator);
                                for (BeanContactLocal tempItem : res) {
                                    // Every stored row gets id "0". The "#" fallback below follows
                                    // the same first-letter rule as GetAddressBookToServerTask.
                                    tempItem.setId("0");
                                    //拼音首字母无效时设为#
                                    if (!StringUtils.startsWith(tempItem.getLetters(), tempItem.getSzm())
                                            || tempItem.getSzm().length() > 0
                                            && (tempItem.getSzm().charAt(0) < 'A'
                                            || tempItem.getSzm().charAt(0) > 'Z')) {
                                        tempItem.setSzm("#");
                                    }
                                    tempItem.setStatus("LOCAL");
                                    //去掉电话号码中的"-"
                                    if(!TextUtils.isEmpty(tempItem.getPhoneExtra())){
                                        // Dashes become spaces, all spaces are then removed, and
                                        // "#" becomes "-". Example: " 138-0013 8000 " becomes
                                        // "13800138000", and "10086#2" becomes "10086-2".
                                        // replaceAll takes regexes, but these three characters
                                        // match literally.
                                        String phone = tempItem.getPhoneExtra().trim().replaceAll("-"," ");
                                        phone = phone.replaceAll(" ", "");
                                        phone = phone.replaceAll("#", "-");
                                        tempItem.setPhone(phone);
                                    }
                                    tempItem.setPuid(TangSdkApp.getmCmdLine().getPuid());
                                    // The email gathered in the second step becomes the stored
                                    // email. The avatar is chosen from the name again on each
                                    // sync.
                                    tempItem.setEmail(tempItem.getEmailExtra());
									tempItem.setAvatar(ThemeUtil.getRandomAvator(tempItem.getName()));
                                    mDaoContactLocal.addContactLocal(tempItem);
                                }
                                return null;
                            }
                        });
            } catch (SQLException e) {
                e.printStackTrace();
            }

		}else if(isNeedGetData){
			// Without a pending sync, the device address book is not read at all.
			res = mDaoContactLocal.getAllContact();
		}

		//将res中无号码的联系人删除
		if(filterPhone){
			// This tests the normalized getPhone, not the raw extra. After a sync, an entry whose
			// number held only dashes and spaces is dropped here as well.
			List<BeanContactLocal> newList  = new ArrayList<>();
			for (BeanContactLocal beanContactLocal : res) {
					if(!TextUtils.isEmpty(beanContactLocal.getPhone())){
						newList.add(beanContactLocal);
					}
			}
			res = newList;
		}

		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
	}
	
	@Override
	protected void onPostExecute(Integer resultCode) {
		// Runs on the UI thread with res, which can still be the empty starting list.
		if(null !=mImpl)
		mImpl.getAddressBookToTableLocal(res);
	}
	
	
	/**
	 * 获取本地通讯录第一步：
	 */
	 private void loadAddressbookFirst() {
		// Clearing keeps entries from an earlier run of this instance out of the map.
		mContactors.clear();
		
		String[] ALL_PEOPLE_PROJECTIONS = null;
		// "company" is requested only when the probe query accepts it. Otherwise indexCompany
		// below is -1 and every company is set to "".
		if(checkCompanyColumn()){
			ALL_PEOPLE_PROJECTIONS = new String[] {
					ContactsContract.Contacts.NAME_RAW_CONTACT_ID,
			        "company",
		            ContactsContract.Contacts.DISPLAY_NAME
				};
		}else{
		    ALL_PEOPLE_PROJECTIONS = new String[] {
		    		ContactsContract.Contacts.NAME_RAW_CONTACT_ID,
		            ContactsContract.Contacts.DISPLAY_NAME
		    	};
		}
		
		 try{
	            ContentResolver cr =  mContext.getContentResolver();
	            Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
	            	ALL_PEOPLE_PROJECTIONS, null, null, ContactsContract.Contacts.DISPLAY_NAME);
	            if (cursor != null) {
					int indexRawId = cursor.getColumnIndex(ContactsContract.Contacts.NAME_RAW_CONTACT_ID);
					int indexCompany = cursor.getColumnIndex("company");
					int indexName = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
					// If the id or name column is missing, no contacts are loaded and the later
					// steps see an empty map. A repeated raw-contact id overwrites the earlier
					// entry in the map.
					if(indexRawId >= 0 && indexName >= 0){
						while(cursor.moveToNext()) {
							BeanContactLocal con = new BeanContactLocal();
							con.setUserId(cursor.getString(indexRawId));
							con.setCompany(indexCompany >= 0 ? cursor.getString(indexCompany) : "");
							con.setName(cursor.getString(indexName));
							mContactors.put(con.getUserId(), con);
						}		
					}
					cursor.close();
	            }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//判断是否支持获取公司名称
	private boolean checkCompanyColumn()
	{
		// Probes with a throwaway query. Any exception makes the answer false, including the one a
		// null cursor causes at close(). The probe also asks for phonebook_label, so a provider
		// lacking that column also yields false.
		boolean isValid = false;
		try{
			String[] ALL_PEOPLE_PROJECTIONS = new String[] {
					ContactsContract.Contacts.NAME_RAW_CONTACT_ID,
					"phonebook_label",
			        "company",
		            ContactsContract.Contacts.DISPLAY_NAME
		    	};
	            ContentResolver cr =  mContext.getContentResolver();
	            Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
	            	ALL_PEOPLE_PROJECTIONS, null, null, ContactsContract.Contacts.DISPLAY_NAME);
	            cursor.close();
	            isValid = true;
		}catch(Exception e){
		}
		return isValid;
	}

	private boolean loadAllPhoneEmailData()
	{		
		// With no contacts from step one there is nothing to attach data to, so the provider is
		// not queried.
		if(this.mContactors ==null || this.mContactors.size() ==0)
		{
			return false;
		}   
		long now = System.currentTimeMillis();
		int readedCount = 0;
		try{
			// Phone.TYPE and Phone.NUMBER are the generic data2 and data1 columns, so email rows
			// deliver their type and address through the same indexes.
			String[] projection = new String[] {
				 android.provider.ContactsContract.Data.RAW_CONTACT_ID
				,android.provider.ContactsContract.CommonDataKinds.Phone.TYPE
				,android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER
				,android.provider.ContactsContract.Data.MIMETYPE
				};
			String selection = "(" + android.provider.ContactsContract.Data.MIMETYPE + "='" + android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";
			selection += " or ";
			selection += android.provider.ContactsContract.Data.MIMETYPE + "='" + android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "')";
            ContentResolver cr =  mContext.getContentResolver();
            // Ordering by raw-contact id makes all rows of one contact arrive consecutively, which
            // the grouping loop below depends on.
            Cursor cursor = cr.query(android.provider.ContactsContract.Data.CONTENT_URI, projection, 
            		selection, null, android.provider.ContactsContract.Data.RAW_CONTACT_ID);
            if(cursor ==null){
            	return false;
            }
    		int indexId = cursor.getColumnIndex(android.provider.ContactsContract.Data.RAW_CONTACT_ID);
    		int indexType = cursor.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE);
    		int indexValue = cursor.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER);
    		int indexMimetype = cursor.getColumnIndex(android.provider.ContactsContract.Data.MIMETYPE);
    		String oldId = "", idString;
    		int type;
    		String value ,mimetype;
    		BeanContactLocal con = null;
            while(cursor.moveToNext())
            {
            	idString = cursor.getString(indexId);
            	type = cursor.getInt(indexType);
            	value = cursor.getString(indexValue);
            	mimetype = cursor.getString(indexMimetype);
            	// A new group starts when the id differs from the last matched one, and the
            	// finished contact gets initPinyinKey first. An id not in the map leaves con null
            	// and oldId unchanged, so each further row of that id repeats the lookup. Example
            	// with ids 5,5,7,9 where 7 is unknown: contact 5 gets two setData calls and is
            	// finalized at row 7, row 7 is skipped, and row 9 starts a fresh group.
            	if(con == null || oldId.compareTo(idString) != 0)
            	{
            		if(con != null){
            			readedCount++;
            			con.initPinyinKey();            			   			
            		}
            		con = this.mContactors.get(idString);
            		if(con == null){
            			 continue;
            		}
            		oldId = idString;
            	}
            	con.setData(mimetype, type, value);
            }
            // The last group has no following id to close it, so it is finalized here.
            if(con != null){
    			con.initPinyinKey();            			   			
    		}
            cursor.close();
		}catch(Exception e){
			e.printStackTrace();
			// False covers an empty map, a null cursor, or an exception while reading.
			return false;
		}
		return true;
	}

}
