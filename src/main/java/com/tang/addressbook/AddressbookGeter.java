/*
 * Reads the device contacts provider into one record per raw contact, sorts the records by a key
 * from PinyinUtil, and returns them as a JSON array string; it also adds and deletes contacts.
 * getAddressbook clears contactsList, has loadPhoneAddressbook rebuild and sort it, then calls
 * getPhones, getEmails and parseContactsName on each record to choose a few numbers, addresses and
 * a short abbreviation. checkKey and the empty-name fallback both use getPhoneNumber so that a
 * phone number can take the place of a name or key. AddNewContacts checks isItemExist and
 * isHaveContacts before it inserts name and mobile rows. One instance from getInstance holds the
 * Context and the last contactsList.
 */
package com.tang.addressbook;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressbookGeter {
	private String[] PHONES_PROJECTION = new String[] {
		Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };

	/**
	 * Each of these constants is both a key in a record's phones or emails map and a field name in
	 * the JSON built by getAddressbook, getPhones and getEmails, so renaming one changes the
	 * output format.
	 */
	private static final String CONTACTSNAME = "name";
	private static final String PHONE_MOBILE = "mobileNumber";
	private static final String PHONE_HOME = "homeNumber";
	private static final String PHONE_OTHER = "otherNumber";
	private static final String PHONE_WORK = "workNumber";

	private static final String EMAIL_ADDRESS = "emailAddress";
	private static final String EMAIL_CUSTOME = "customEmail";
	private static final String EMAIL_HOME = "homeEmail";
	private static final String EMAIL_MOBILE = "mobileEmail";
	private static final String EMAIL_OTHER = "otherEmail";
	private static final String EMAIL_WORK = "workEmail";

	private static final String CONTACTSNAME_PINYIN = "letters";
	private static final String CONTACTSNAME_ABBREV = "nameAbb";
	
	private static final String PHONE_WORKFAX_NUMBER = "workFaxNumber";
	private static final String PHONE_HOMEFAX_NUMBER = "homeFaxNumber";
	private static final String PHONE_PAGER_NUMBER = "pagerNumber";
	private static final String PHONE_QUICK_NUMBER = "quickNumber";
	private static final String PHONE_COMPANYMAIN_NUMBER = "companyMainNumber";
	private static final String PHONE_WORKMOBILE_NUMBER = "workMobileNumber";
	
	private static final String COMPANY_NAME = "companyName";
	
	private static final String PHONE = "phone";
	private static final String EMAIL = "email";
	private static final String PHONE_TYPE = "phoneType";
	private static final String PHONE_NUMBER = "phoneNumber";  
	private static final String EMAIL_TYPE = "emailType";
	
	private Context mContext;
	/**
	 * Lazily created shared instance; its Context comes from the first getInstance call.
	 */
	private static AddressbookGeter instance = null;

	/**
	 * Records sorted by key, rebuilt by loadPhoneAddressbook and read by getAddressbook; each
	 * entry's key is the raw contact id as a string.
	 */
	private List<Map.Entry<String, Contactor>> contactsList = null;

	private AddressbookGeter(Context context) {
		mContext = context;
	}

	/**
	 * Replaces a non-empty key that does not start with an ASCII letter or digit with the record's
	 * first usable number. For example, a key "#ann" with a mobile number becomes that number, or
	 * "" if getPhoneNumber finds none. An empty key is left as it is.
	 */
	private void checkKey(Contactor contactNode) {
		if (contactNode == null)
			return;
		String pinyinKey = contactNode.getPinyinKey();
		// 判断是否首字母是英文字母或数字
		if (!TextUtils.isEmpty(pinyinKey)) {
			if (!Pattern.compile("^[A-Za-z0-9].*").matcher(pinyinKey)
					.matches()) {
				// 取第一个电话号码
				pinyinKey = getPhoneNumber(contactNode.phones);
				contactNode.setPinyinKey(pinyinKey);
			}
		}
	}

	/**
	 * The Context argument is used only when the instance is first made; later calls return the
	 * same object and ignore their argument.
	 */
	public static AddressbookGeter getInstance(Context context) {
		if (instance == null) {
			instance = new AddressbookGeter(context);
		}
		return instance;
	}

	/**
	 * Returns the raw contact id of the first structured-name row whose display name equals
	 * contactName exactly, or -1; it scans every Data row, so the cost grows with the whole
	 * address book.
	 */
	@SuppressWarnings({ "unused", "resource" })
	private long isHaveContacts(String contactName) {
		long id = -1;
		Uri uri = Data.CONTENT_URI;
		// Because rows are ordered by raw contact id, the first match belongs to the lowest id
		// among raw contacts with that name.
		Cursor contactInfoCursor = mContext.getContentResolver().query(uri, null, null, null,RawContacts.Data.RAW_CONTACT_ID);
		if(contactInfoCursor!=null){
			while (contactInfoCursor.moveToNext()) {
				String d_mimetype = contactInfoCursor.getString(contactInfoCursor.getColumnIndex(Data.MIMETYPE));
				if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(d_mimetype)) {
					String contact = contactInfoCursor.getString(contactInfoCursor.getColumnIndex(Data.DATA1));
					// The match is case- and space-sensitive, so "Ann Lee" and "ann lee" are
					// different names; contactName must not be null.
					if(!TextUtils.isEmpty(contact) &&contactName.compareTo(contact)==0){
						id = contactInfoCursor.getInt(contactInfoCursor.getColumnIndex(RawContacts.Data.RAW_CONTACT_ID));
						contactInfoCursor.close();
						return id;
					}
				}
			}
			contactInfoCursor.close();
		}
		return id;
	}
	
	/**
	 * 获取通讯录
	 */
	private void loadPhoneAddressbook() {
		// Rebuilds contactsList from every Data row; records are keyed by raw contact id, so a
		// contact aggregated from two raw contacts yields two records.
		String phoneNo = null;
		Map<String, Contactor> contactorMap = new HashMap<String, Contactor>();
		if (contactorMap != null) {
			try {
				contactorMap.clear();
				int lastContactId;
				int currentContactId;
				ContentResolver cr = mContext.getContentResolver();
				Uri uri = Data.CONTENT_URI;
				// Ordering by raw contact id keeps each raw contact's rows together, which the
				// grouping below relies on to build one record per id.
				Cursor contactInfoCursor = cr.query(uri, null, null, null,RawContacts.Data.RAW_CONTACT_ID);
				// A null cursor ends the whole method and leaves contactsList as the caller left
				// it.
				if(contactInfoCursor == null) return;
				if (contactInfoCursor != null) {
					// 联系人信息
					Contactor contactor = null;   
					currentContactId = -1;
					lastContactId = -1;
					while (contactInfoCursor.moveToNext()) {
						currentContactId = contactInfoCursor.getInt(contactInfoCursor.getColumnIndex(RawContacts.Data.RAW_CONTACT_ID));
						// 同一个联系人信息只取其中一条：姓名，号码
						boolean canSave = false;
						// A new record starts on the first row of each id, and only that row has
						// canSave true. The record is put into the map then, and later rows of the
						// same id keep filling the same object through the shared reference. If
						// that first row is a name row that yields no name or key, the record is
						// never stored.
						if (lastContactId != currentContactId) {
							lastContactId = currentContactId;
							canSave = true;
							contactor = new Contactor();
						}

						String d_mimetype = contactInfoCursor.getString(contactInfoCursor.getColumnIndex(Data.MIMETYPE));
						// 姓名
						if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
								.equals(d_mimetype)) {
							String contactsName = contactInfoCursor.getString(contactInfoCursor.getColumnIndex(Data.DATA1));
							// When the display name is empty, the structured parts are joined in
							// the order family, middle, given, with no separator.
							if (contactsName == null || contactsName.length() <= 0) {
								String familyName = contactInfoCursor.getString(contactInfoCursor.getColumnIndex(Data.DATA3));
								String middleName = contactInfoCursor.getString(contactInfoCursor.getColumnIndex(Data.DATA5));
								String givenName = contactInfoCursor.getString(contactInfoCursor.getColumnIndex(Data.DATA2));
								// Any null part is treated as empty, e.g. family "Li" with
								// middle null and given "Wei" gives "LiWei".
								contactsName = (familyName == null ? "" : familyName) + (middleName == null ? "" : middleName) + (givenName == null ? "" : givenName);
							}

							if (contactsName != null && contactsName.length() > 0) {
								String pinyin = PinyinUtil.hanziToPinyin(contactsName);
								// Only a non-empty key from PinyinUtil.hanziToPinyin lets the name
								// be set. checkKey may then swap the key for a phone number, and
								// it finds none if the phone rows have not been read yet.
								if (pinyin != null && pinyin.length() > 0) {
									contactor.setContactsName(contactsName);
									contactor.setPinyinKey(pinyin);
									checkKey(contactor);
								} else
									canSave = false;
							} else
								canSave = false;
						}

						// 更新电话
						if (Phone.CONTENT_ITEM_TYPE.equals(d_mimetype) && !contactInfoCursor.isNull(contactInfoCursor.getColumnIndex(Phone.NUMBER))) {
							//获取电话信息
					        int phoneType = contactInfoCursor.getInt(contactInfoCursor.
					        		getColumnIndex(Phone.TYPE));
					        // Each supported type has one slot, so a second number of the same
					        // type overwrites the first; numbers of any other type, such as main
					        // or custom, are not kept.
					        if(phoneType == Phone.TYPE_MOBILE)
					        {
					        	phoneNo = contactInfoCursor.getString(contactInfoCursor.
					        			getColumnIndex(Phone.NUMBER));
					        	// NUMBER is not null here; rows without a number are skipped.
					        	int phoneLen = phoneNo.length();
					        	if(phoneLen > 0)
					        		contactor.phones.put(PHONE_MOBILE,phoneNo);
					        }
		        			if(phoneType == Phone.TYPE_HOME)
					        {
					        	phoneNo = contactInfoCursor.getString(contactInfoCursor.
					        			getColumnIndex(Phone.NUMBER));
					        	int phoneLen = phoneNo.length();
					        	if(phoneLen > 0)
					        		contactor.phones.put(PHONE_HOME,phoneNo);
					        }
				
					        if(phoneType == Phone.TYPE_WORK)
					        {
					        	phoneNo = contactInfoCursor.getString(contactInfoCursor.
					        			getColumnIndex(Phone.NUMBER));
					        	int phoneLen = phoneNo.length();
					        	if(phoneLen > 0)
					        		contactor.phones.put(PHONE_WORK,phoneNo);
					        }
					        
					        if(phoneType == Phone.TYPE_FAX_WORK)
					        {
					        	phoneNo = contactInfoCursor.getString(contactInfoCursor.
					        			getColumnIndex(Phone.NUMBER));
					        	int phoneLen = phoneNo.length();
					        	if(phoneLen > 0)
					        		contactor.phones.put(PHONE_WORKFAX_NUMBER,phoneNo);
					        }
					        
					        if(phoneType == Phone.TYPE_FAX_HOME)
					        {
					        	phoneNo = contactInfoCursor.getString(contactInfoCursor.
					        			getColumnIndex(Phone.NUMBER));
					        	int phoneLen = phoneNo.length();
					        	if(phoneLen > 0)
					        		contactor.phones.put(PHONE_HOMEFAX_NUMBER,phoneNo);
					        }
					        
					        if(phoneType == Phone.TYPE_PAGER)
					        {
					        	phoneNo = contactInfoCursor.getString(contactInfoCursor.
					        			getColumnIndex(Phone.NUMBER));
					        	int phoneLen = phoneNo.length();
					        	if(phoneLen > 0)
					        		contactor.phones.put(PHONE_PAGER_NUMBER,phoneNo);
					        }
					        
					        if(phoneType == Phone.TYPE_COMPANY_MAIN)
					        {
					        	phoneNo = contactInfoCursor.getString(contactInfoCursor.
					        			getColumnIndex(Phone.NUMBER));
					        	int phoneLen = phoneNo.length();
					        	if(phoneLen > 0)
					        		contactor.phones.put(PHONE_COMPANYMAIN_NUMBER,phoneNo);
					        }
					        
					        if(phoneType == Phone.TYPE_CALLBACK)
					        {
					        	phoneNo = contactInfoCursor.getString(contactInfoCursor.
					        			getColumnIndex(Phone.NUMBER));
					        	int phoneLen = phoneNo.length();
					        	if(phoneLen > 0)
					        		contactor.phones.put(PHONE_QUICK_NUMBER,phoneNo);
					        }
					        
					        if(phoneType == Phone.TYPE_WORK_MOBILE)
					        {
					        	phoneNo = contactInfoCursor.getString(contactInfoCursor.
					        			getColumnIndex(Phone.NUMBER));
					        	int phoneLen = phoneNo.length();
					        	if(phoneLen > 0)
					        		contactor.phones.put(PHONE_WORKMOBILE_NUMBER,phoneNo);
					        }
					        
					        if(phoneType == Phone.TYPE_OTHER)
					        {
					        	phoneNo = contactInfoCursor.getString(contactInfoCursor.
					        			getColumnIndex(Phone.NUMBER));
					        	int phoneLen = phoneNo.length();
					        	if(phoneLen > 0)
					        		contactor.phones.put(PHONE_OTHER,phoneNo);
					        }
					       						
						}
						
						// 更新email
						if (Email.CONTENT_ITEM_TYPE.equals(d_mimetype)) {
							//获取邮箱信息
					        int phoneType = contactInfoCursor.getInt(contactInfoCursor.
					        		getColumnIndex(Phone.TYPE));
					        // Phone.TYPE and Email.TYPE name the same data2 column, so this reads
					        // the email type. Mobile, custom, home, work and other addresses are
					        // kept, one per type, and the last row wins.
					        if(phoneType == Email.TYPE_CUSTOM)
					        {
					        	String email = contactInfoCursor.getString(contactInfoCursor.
					        			getColumnIndex(Email.ADDRESS));
					        	// A null address throws here and ends the whole load.
					        	if(email.length() > 0)
					        		contactor.emails.put(EMAIL_CUSTOME,email);
					        }
		        			if(phoneType == Email.TYPE_HOME)
					        {
		        				String email = contactInfoCursor.getString(contactInfoCursor.
					        			getColumnIndex(Email.ADDRESS));
					        	if(email.length() > 0)
					        		contactor.emails.put(EMAIL_HOME,email);
					        }
				
					        if(phoneType == Email.TYPE_WORK)
					        {
					        	String email = contactInfoCursor.getString(contactInfoCursor.
					        			getColumnIndex(Email.ADDRESS));
					        	if(email.length() > 0)
					        		contactor.emails.put(EMAIL_WORK,email);
					        }
					        if(phoneType == Email.TYPE_MOBILE)
					        {
					        	String email = contactInfoCursor.getString(contactInfoCursor.
					        			getColumnIndex(Email.ADDRESS));
					        	if(email.length() > 0)
					        		contactor.emails.put(EMAIL_MOBILE,email);
					        }
					        
					        if(phoneType == Email.TYPE_OTHER)
					        {
					        	String email = contactInfoCursor.getString(contactInfoCursor.
					        			getColumnIndex(Email.ADDRESS));
					        	if(email.length() > 0)
					        		contactor.emails.put(EMAIL_OTHER,email);
					        }
						}
						
						if(Organization.CONTENT_ITEM_TYPE.equals(d_mimetype)) { 
							 // Only the last qualifying organisation row's company is kept, and it
							 // may be null.
							 int phoneType = contactInfoCursor.getInt(contactInfoCursor.
					        		getColumnIndex(Phone.TYPE));
							// The company name is taken from custom, work and other organisation
							// rows.
							if(phoneType == Organization.TYPE_CUSTOM || phoneType == Organization.TYPE_WORK || phoneType == Organization.TYPE_OTHER) {
					        	contactor.companyName = contactInfoCursor.getString(contactInfoCursor.getColumnIndex(Organization.COMPANY));
							} 
						} 
						
						// On a record's first row, this only prints the photo URI when the
						// provider opens a photo stream; the stream is not read and nothing is
						// added to the record.
						if (canSave) {
                            Uri uri2 =ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, currentContactId);
	                		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri2);
	        			    if(input!=null){
	        			    	System.out.println("Contact photo path: "+uri2.toString()); 
	        			    }
						}
						
						if (canSave) {
							String theContactId = Integer.toString(currentContactId);
							if (contactor != null && theContactId != null
									&& theContactId.length() > 0) {
								// The id string is never empty here, so every record whose first
								// row allows saving is stored.
								contactorMap.put(theContactId, contactor);
							}
						}
					}
					contactInfoCursor.close();
				}
			} catch (Exception e) {
				// An exception leaves the map with whatever records were stored so far, and they
				// are still named and sorted below.
				e.printStackTrace();
			}

			// 如果电话没有联系人，则以联系人电话为姓名
			if (contactorMap != null && !contactorMap.isEmpty()) {
				// Records without a name take their first usable number as both name and key; if
				// getPhoneNumber finds none, both become "".
				for (Map.Entry<String, Contactor> entry : contactorMap.entrySet()) {
		            if (entry != null) {
		            	Contactor contact = (Contactor)entry.getValue();
		            	if (contact != null && TextUtils.isEmpty(contact.getContactsName())) {
		            		// 没有联系人名字，则以电话为名字
		            		String number = getPhoneNumber(contact.phones);
		            		contact.setContactsName(number);
		            		contact.setPinyinKey(number);
		            	}
		            }
		        }
				contactsList = new ArrayList<Map.Entry<String, Contactor>> (contactorMap.entrySet());
				if (contactsList == null || contactsList.isEmpty()) {
					return;
				} else {
					// This system property is changed for the whole process and stays set after
					// the method returns.
					System.setProperty("java.util.Arrays.useLegacyMergeSort","true");
					@SuppressWarnings({ "unchecked", "rawtypes" })
					Comparator<Map.Entry<String, Contactor>> valueComparator = new Comparator<Map.Entry<String, Contactor>>() {  
					    // Orders by String.compareTo of the keys, which compares UTF-16 code
					    // units, so digits sort before uppercase and uppercase before lowercase:
					    // keys "b", "A", "1" sort as "1", "A", "b". A null key compares equal to
					    // anything.
					    public int compare(Map.Entry<String, Contactor> arg0, Map.Entry<String, Contactor> arg1) {
					        int result = 0;
					        if (arg0 != null && arg1 != null
						    	&& arg0.getValue() != null
						    	&& arg1.getValue() != null	    	
					    		&& arg0.getValue().getPinyinKey() != null
								&& arg1.getValue().getPinyinKey() != null) {
					        	String pin0 = arg0.getValue().getPinyinKey();
					        	String pin1 = arg1.getValue().getPinyinKey();
	
					        	if (pin0.compareTo(pin1) == 0) {
					        		result = 0;
					        	} else if (pin0.compareTo(pin1) > 0) {
					        		result = 1;
					        	} else {
					        		result = -1;
					        	} 
					        }
					        return result;
					    }   
					};  
					Collections.sort(contactsList, valueComparator);
				}
			}
		}
	}
	
	/**
	 * 获取邮箱
	 */
	public JSONArray getEmails(Map<String, String> emaliNode) {		
		// Picks at most one address from the home, custom, other and work slots. Only when all
		// four are empty does it emit every entry, such as a lone mobile address. Each output item
		// is an object with emailType and emailAddress.
		JSONArray emails = new JSONArray();
		if (emaliNode == null || emaliNode.size() <= 0)
			return emails;
		
		Map<String, String> validEmails = new HashMap<String, String>();
		
		String email = emaliNode.get(EMAIL_HOME);
		if (email != null && email.length() > 0)
			validEmails.put(EMAIL_HOME, email);
		
		email = emaliNode.get(EMAIL_CUSTOME);
		if (email != null && email.length() > 0)
			validEmails.put(EMAIL_CUSTOME, email);
		
		email = emaliNode.get(EMAIL_OTHER);
		if (email != null && email.length() > 0)
			validEmails.put(EMAIL_OTHER, email);
		
		email = emaliNode.get(EMAIL_WORK);
		if (email != null && email.length() > 0)
			validEmails.put(EMAIL_WORK, email);
		
		if (validEmails.size() <= 0) {
			for (Map.Entry<String, String> entry : emaliNode.entrySet()) {
	            try {
					JSONObject obj = new JSONObject();
					obj.put(EMAIL_TYPE, entry.getKey());
					obj.put(EMAIL_ADDRESS, entry.getValue());
					emails.put(obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
			
			return emails;
		}
		// Which of several valid addresses is emitted follows HashMap iteration order, not the
		// order in which they were checked above.
		int size = 1;
		for (Map.Entry<String, String> entry : validEmails.entrySet()) {
			if (size > 1)
				break;
			
            try {
				JSONObject obj = new JSONObject();
				obj.put(EMAIL_TYPE, entry.getKey());
				obj.put(EMAIL_ADDRESS, entry.getValue());
				emails.put(obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
			size++;
        }
		return emails;
	}
	
	/**
	 * Returns one number from the other, home, work or mobile slots, or "" when none is set; a
	 * record that holds only, say, a pager number yields "".
	 */
	public String getPhoneNumber(Map<String, String> phoneNode) {
		if (phoneNode == null || phoneNode.size() <= 0)
			return "";
		
		Map<String, String> validPhones = new HashMap<String, String>();

		String phone = phoneNode.get(PHONE_OTHER);
		if (phone != null && phone.length() > 0)
			validPhones.put(PHONE_OTHER, phone);
		
		phone = phoneNode.get(PHONE_HOME);
		if (phone != null && phone.length() > 0)
			validPhones.put(PHONE_HOME, phone);
		
		phone = phoneNode.get(PHONE_WORK);
		if (phone != null && phone.length() > 0)
			validPhones.put(PHONE_WORK, phone);
		
		phone = phoneNode.get(PHONE_MOBILE);
		if (phone != null && phone.length() > 0)
			validPhones.put(PHONE_MOBILE, phone);
		
		if (validPhones.size() <= 0)
			return "";
		
		int size = 1;
		// The loop returns on its first entry, so with several candidates the choice follows
		// HashMap iteration order.
		for (Map.Entry<String, String> entry : validPhones.entrySet()) {
			if (size > 1)
				break;
			return entry.getValue();
		}
		
		return "";
	}
	
	/**
	 * 获取电话
	 */
	 public JSONArray getPhones(Map<String, String> phoneNode) {
		// Emits up to two numbers from the home, other, mobile and work slots. If all four are
		// empty, it emits every entry instead, for example only fax or pager numbers. Each item is
		// an object with phoneType and phoneNumber.
		JSONArray phones = new JSONArray();
		if (phoneNode == null || phoneNode.size() <= 0)
			return phones;
		
		Map<String, String> validPhones = new HashMap<String, String>();
		
		// 最多取两条号码
		String phone = phoneNode.get(PHONE_HOME);
		if (phone != null && phone.length() > 0)
			validPhones.put(PHONE_HOME, phone);
		
		phone = phoneNode.get(PHONE_OTHER);
		if (phone != null && phone.length() > 0)
			validPhones.put(PHONE_OTHER, phone);
		
		phone = phoneNode.get(PHONE_MOBILE);
		if (phone != null && phone.length() > 0)
			validPhones.put(PHONE_MOBILE, phone);
		
		phone = phoneNode.get(PHONE_WORK);
		if (phone != null && phone.length() > 0)
			validPhones.put(PHONE_WORK, phone);
		
		if (validPhones.size() <= 0) {
			for (Map.Entry<String, String> entry : phoneNode.entrySet()) {
		        try {
					JSONObject obj = new JSONObject();
					obj.put(PHONE_TYPE, entry.getKey());
					obj.put(PHONE_NUMBER, entry.getValue());
					phones.put(obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
			return phones;
		}

		// size counts emitted entries from 1; at the third entry it reaches 3 and the loop stops,
		// so three valid numbers yield two, chosen in HashMap iteration order.
		int size = 1;
		for (Map.Entry<String, String> entry : validPhones.entrySet()) {
		    try {
		    	if (size > 2) {
					break;
		    	}
		    	
				JSONObject obj = new JSONObject();
				obj.put(PHONE_TYPE, entry.getKey());
				obj.put(PHONE_NUMBER, entry.getValue());
				phones.put(obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		    
		    size++;
		}
		
		return phones;
	  }

	/**
	 * 获取addressbook
	 * @return
	 */
	public String getAddressbook() {
		
		// The list is emptied first, so a load that ends early or finds no records yields "[]"
		// rather than the previous result.
		if (contactsList != null && !contactsList.isEmpty())
			contactsList.clear();
		loadPhoneAddressbook();
		
		JSONArray arr = new JSONArray();

		if (contactsList != null && !contactsList.isEmpty()) {
        	for (Map.Entry<String, Contactor> entry : contactsList) {
                try {
					JSONObject obj = new JSONObject();
					// Each record becomes an object with name, nameAbb, phone, email, companyName
					// and letters; a failure on one record skips only that record.
					String nameAbbrev = parseContactsName(entry.getValue().contactsName);
					
					obj.put(CONTACTSNAME, entry.getValue().contactsName);	
					obj.put(CONTACTSNAME_ABBREV, nameAbbrev);	 
					
					Map<String, String> phones = entry.getValue().phones;
					
					if (phones != null) {
						obj.put(PHONE, getPhones(phones));
					
					}
					Map<String, String> emails = entry.getValue().emails;
					if (emails != null)
						obj.put(EMAIL, getEmails(emails));
					
					// With org.json, putting a null value removes the key, so a record without a
					// company has no companyName field.
					obj.put(COMPANY_NAME, entry.getValue().companyName);
					obj.put(CONTACTSNAME_PINYIN, entry.getValue().getPinyinKey());
					arr.put(obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        	
        	Log.d("getAddressbook from android native: ",arr.toString());
        }
		// Returns the array as text, which is "[]" when there are no records.
		return arr.toString();
	}
	
	@SuppressWarnings({ "resource" })
	public String getContactID(String contactName){
		// Returns the _ID of the first aggregated contact whose display_name equals contactName,
		// or "0" when none does.
		String contactId = "0";
		Cursor cur = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, 
				new String[] { ContactsContract.Contacts._ID }, 
				"display_name=?", new String[] { contactName }, null);
		
		if (cur.moveToNext()){
			contactId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
		}
		cur.close();
		return contactId;
	}
	
	/**
	 * Deletes the raw contact rows and data rows of the contact found by getContactID in one
	 * batch; when no contact has that display name, the selection uses id "0".
	 */
	public void deleteContact( String disPlayName) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		String contactId  = getContactID(disPlayName);
		
		ops.add(ContentProviderOperation.newDelete(RawContacts.CONTENT_URI)
                .withSelection(RawContacts.CONTACT_ID + "=" + contactId, null)
                .build());

		ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
				.withSelection(RawContacts.CONTACT_ID + "=" + contactId, null)
				.build());
		// Any exception from the batch is discarded, so the caller cannot tell whether the delete
		// happened.
		try {
			mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY,ops);
		} catch (Exception e) {
		}
	}

	/**
	 * Adds a person with a given name and one mobile number, unless either string is empty or the
	 * same name already has that exact number.
	 */
	public void AddNewContacts(String name, String number) {
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number))
			return;
		
		if (isItemExist(name, number)){
			return;
		}
		
		ContentValues values = new ContentValues();
		// Reuses the raw contact whose structured name equals name. Otherwise it inserts an empty
		// raw contact and takes its id from the returned URI, giving up if the insert throws or
		// the id is not positive.
		long id  = isHaveContacts(name);
		if(id <=0 ){
			Uri uri= null;
			try {
				uri = mContext.getContentResolver().insert(RawContacts.CONTENT_URI, values);
			} catch (Exception e) {
				e.printStackTrace();		 
				return;
			}
			id = ContentUris.parseId(uri);
			if(id <= 0 ) return;
		}

		// The name row sets only the given name. When an existing raw contact was found, these
		// inserts add a further name row and a mobile row to it rather than replacing its data.
		values.clear();
		values.put(Data.RAW_CONTACT_ID, id);
		values.put(Data.MIMETYPE,CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		values.put(CommonDataKinds.StructuredName.GIVEN_NAME,name);
		mContext.getContentResolver().insert(Data.CONTENT_URI, values);

		values.clear();
		values.put(Data.RAW_CONTACT_ID, id);
		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, number);
		values.put(Phone.TYPE, Phone.TYPE_MOBILE);
		mContext.getContentResolver().insert(Data.CONTENT_URI, values);
	}

	/**
	 * True only when some aggregated contact has a display name equal to name and one of its phone
	 * rows holds exactly the string number; "138 0000" and "1380000" do not match.
	 */
	public boolean isItemExist(String name, String number) {
		boolean found = false;
		ContentResolver resolver = mContext.getContentResolver();
		Cursor cursor = resolver.query(
				ContactsContract.Contacts.CONTENT_URI, null, null,
				null, null);
		// The !found test stops the outer scan after the first match; break only leaves the inner
		// phone loop.
		while (cursor.moveToNext() && !found) {
			String contactName = cursor.getString(cursor
					.getColumnIndex(PhoneLookup.DISPLAY_NAME));
			String id = cursor.getString(cursor.
					getColumnIndex(PhoneLookup._ID));
			if (contactName.equals(name)) {
				Cursor cur = mContext.getContentResolver().query(Phone.CONTENT_URI, 
	    			null, Data.CONTACT_ID + " = " + id , null, null);
			    while (cur.moveToNext()) {
			    	String phoneNo = cur.getString(cur.getColumnIndex(Phone.NUMBER));
			    	if(phoneNo.equals(number)) {
			    		found = true;
			    		break;
					}
			    }
			    cur.close();
			}
		}
		cursor.close();
		return found;
	}
	
	/**
	 * Returns a short label for a name, normally two characters. An English name with a space
	 * gives its initials, one without a space gives its first two letters, and any other name
	 * gives its last two characters. Names under two characters come back as they are, and null or
	 * empty gives "".
	 */
	public String parseContactsName(String contactsName) {
		String contactsNameAbb ="";
		if (TextUtils.isEmpty(contactsName)){			
			return contactsNameAbb;		
		}
		contactsNameAbb = contactsName;
		try {
			boolean hasChinese = false;
			boolean hasEnglish = false;
			boolean hasBlank = false;
			boolean hasNumber = false;
			
			Integer len = 0;
			
			Integer lens = 0;
			
			// Only a space after the first character counts, so a leading space does not mark the
			// name as having a blank.
			Integer index = contactsNameAbb.indexOf(" "); 
			
			if(index >0) {
				hasBlank = true; 
			}
			
			// hasChinese is set by any character in the ideograph range of pattern; punctuation
			// sets no flag, so "O'Neil" counts as English only.
			String pattern = "[\u4e00-\u9fa5]";
			String pattern1 = "[a-zA-Z]";
			String pattern2 = "[0-9]";
			
			lens = contactsNameAbb.length();
			
			for (int i = 0; i < contactsNameAbb.length(); i++) {
				String subStr = contactsNameAbb.substring(i,i+1);
				boolean parmCh = subStr.matches(pattern);
				boolean parmEn = subStr.matches(pattern1);
				boolean parmNum = subStr.matches(pattern2);
				
				if (!hasChinese && parmCh) {
					hasChinese = true;
				}
				
				if (!hasEnglish && parmEn) {
					hasEnglish = true;
				}
				
				if (!hasNumber && parmNum) {
					hasNumber = true;
				}
				
				if (parmCh) {
					len += 2;
				} 
				else {
					len++;
				}
			}
			
			if (hasBlank) {
				if (hasEnglish && !hasChinese && !hasNumber) {
					// Two characters must follow the space: "John Smith" (space at 4, length 10)
					// gives "JS", but "Jo S" (space at 2, length 4) fails the check and gives "J".
					if (index + 1 < lens && index + 2 < lens) {
						String firNum = contactsNameAbb.substring(0,1);
						String secNum = contactsNameAbb.substring(index + 1,index + 2);
						contactsNameAbb = firNum + secNum;
					} else {
						contactsNameAbb = contactsNameAbb.substring(0,1);
					}
				} else {
					// Mixed names with a space keep their last two characters, e.g. "Li Xiao2",
					// which has a digit, gives "o2".
					if (lens >= 2) {
						contactsNameAbb = contactsNameAbb.substring(lens - 2,lens);
					}
				}
			} else {
				// Without a space, "Alice" gives "Al", while "Bob2", which has a digit, takes the
				// other branch and gives its last two characters, "b2".
				if (hasEnglish && !hasChinese && !hasNumber) {
					if (lens >= 2) {
						contactsNameAbb = contactsNameAbb.substring(0,2);
					}
				} else {
					if (lens >= 2) {
						contactsNameAbb = contactsNameAbb.substring(lens - 2,lens);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any exception, the result falls back to the first character of the name.
			contactsNameAbb = contactsNameAbb.substring(0,1);
		}
		
		return contactsNameAbb;	
	}
	
	/**
	 * Always reports true without checking or requesting any permission.
	 */
	public boolean requestPermission() {
        return true;
    }
	
}
