/*
 * Stores a server contact list in the background and hands that same list back through
 * IGetAddressBookToServer. Inside one ORMLite transaction, each server entry gets an avatar, a
 * checked first-letter key and status "SERVER". It is then written through DaoContactServer and
 * collected. Next the DaoContact store is cleared and, when a local list was supplied, refilled
 * with the server entries plus the local entries that do not duplicate them. setLocalContactList
 * must be called before execute for local contacts to take part in the merge.
 */
package com.cydelix.tangmeeting.invitation.Task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.j256.ormlite.misc.TransactionManager;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanContact;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.db.bean.BeanContactServer;
import com.cydelix.db.dao.DaoContact;
import com.cydelix.db.dao.DaoContactServer;
import com.cydelix.reference.util.StringUtils;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class GetAddressBookToServerTask extends AsyncTask<Void, Integer, Integer> {
    private List<BeanContactServer> mDatas = null;
    private Context mContext = null;
    private DaoContactServer mDaoContactServer = null;
    private DaoContact mDaoContact = null;
    private IGetAddressBookToServer mImpl = null;
    /**
     * Optional local contacts to merge. Entries that match a server contact are removed from this
     * same list during the merge, so the list the caller passed in is changed.
     */
    private List<BeanContactLocal> localContacts;

    public GetAddressBookToServerTask(Context ct, IGetAddressBookToServer impl, List<BeanContactServer> resourcesList) {
        mContext = ct;
        mDaoContactServer = DaoContactServer.getInstance(mContext);
        mDaoContact = DaoContact.getInstance(mContext);
        mImpl = impl;
        // Kept by reference, so the avatar, first-letter and status changes made in doInBackground
        // appear in the list the callback later receives.
        mDatas = resourcesList;
    }

    public void setLocalContactList(List<BeanContactLocal> localContactList) {
        this.localContacts = localContactList;
    }

    @Override
    protected void onPreExecute() {

    }
    @Override
    protected Integer doInBackground(Void... params) {
        try {
            TransactionManager.callInTransaction(TangSdkApp.getDbManager().getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            List<BeanContactServer> altogether = new ArrayList<>();
                            // A null or empty server list skips the server DAO's clear and inserts
                            // entirely. The DaoContact clear further down still runs.
                            if (null != mDatas && mDatas.size() > 0) {
                                mDaoContactServer.clearContactLocal();
                                for (BeanContactServer tempItem : mDatas) {
                                    // A missing or empty avatar gets a value from
                                    // ThemeUtil.getRandomAvator keyed on the contact's name,
                                    // turned into a String by the "" + concatenation.
                                    if(tempItem.getAvatar() == null || tempItem.getAvatar().length() == 0){
                                        tempItem.setAvatar("" + ThemeUtil.getRandomAvator(tempItem.getName()));
                                    }
                                    //拼音首字母无效时设为#
                                    if (!StringUtils.startsWith(tempItem.getLetters(), tempItem.getSzm())
                                            || tempItem.getSzm().length() > 0
                                            && (tempItem.getSzm().charAt(0) < 'A'
                                            || tempItem.getSzm().charAt(0) > 'Z')) {
                                        // The key becomes "#" when the pinyin letters do not start
                                        // with it, or when it is non-empty and its first character
                                        // lies outside 'A'..'Z' (&& binds tighter than ||).
                                        // Example: letters "li" with key "l" passes the prefix
                                        // test, but 'l' > 'Z', so it becomes "#". Letters "LI"
                                        // with key "L" keeps "L".
                                        tempItem.setSzm("#");
                                    }
                                    tempItem.setStatus("SERVER");
                                    mDaoContactServer.addContactServer(tempItem);
                                    altogether.add(tempItem);
                                }
                            }
                            // Cleared whether or not there were server entries. If localContacts
                            // is null, nothing is added back afterwards.
                            mDaoContact.clearContact();
                            if (null != localContacts) {
                                // A local entry is a duplicate only when name, email and phone all
                                // match; TextUtils.equals treats two nulls as equal. Walking
                                // indices downward means a removal never shifts an element that is
                                // still to be checked.
                                for (BeanContactServer contactServer : altogether) {  //排除服务器和本地通讯录重复的数据
                                    for (int i = localContacts.size() - 1; i >= 0; i--)
                                        if (TextUtils.equals(contactServer.getName(), localContacts.get(i).getName())
                                                && TextUtils.equals(contactServer.getEmail(), localContacts.get(i).getEmail())
                                                && TextUtils.equals(contactServer.getPhone(), localContacts.get(i).getPhone()))
                                            localContacts.remove(localContacts.get(i));
                                }
                                // Surviving local contacts are copied field by field into server
                                // beans, so the single loop below can write every entry. Each copy
                                // keeps the status read from its local entry rather than "SERVER".
                                for (BeanContactLocal local : localContacts) {
                                    BeanContactServer tmp = new BeanContactServer();
                                    tmp.setAvatar(local.getAvatar());
                                    tmp.setcId(local.getcId());
                                    tmp.setCompany(local.getCompany());
                                    tmp.setEmail(local.getEmail());
                                    tmp.setGid(local.getGid());
                                    tmp.setId(local.getId());
                                    tmp.setLetters(local.getLetters());
                                    tmp.setNameAbb(local.getNameAbb());
                                    tmp.setUserId(local.getUserId());
                                    tmp.setStatus(local.getStatus());
                                    tmp.setRawDataId(local.getRawDataId());
                                    tmp.setPhone(local.getPhone());
                                    tmp.setSzm(local.getSzm());
                                    tmp.setName(local.getName());

                                    altogether.add(tmp);
                                }
                                // Every server entry and every surviving local entry becomes one
                                // BeanContact row, in that order: server entries first, then local
                                // ones.
                                for (BeanContactServer tempItem : altogether) {
                                    BeanContact tmp = new BeanContact();
                                    tmp.setAvatar(tempItem.getAvatar());
                                    tmp.setcId(tempItem.getcId());
                                    tmp.setCompany(tempItem.getCompany());
                                    tmp.setEmail(tempItem.getEmail());
                                    tmp.setGid(tempItem.getGid());
                                    tmp.setId(tempItem.getId());
                                    tmp.setLetters(tempItem.getLetters());
                                    tmp.setNameAbb(tempItem.getNameAbb());
                                    tmp.setUserId(tempItem.getUserId());
                                    tmp.setStatus(tempItem.getStatus());
                                    tmp.setRawDataId(tempItem.getRawDataId());
                                    tmp.setPhone(tempItem.getPhone());

                                    tmp.setSzm(tempItem.getSzm());
                                    tmp.setName(tempItem.getName());
                                    mDaoContact.addContact(tmp);//保存所有数据
                                }
                            }
                            return null;
                        }
                    });
        } catch (SQLException e) {
            // A failed transaction is rolled back and only logged. doInBackground returns null in
            // every case, so onPostExecute cannot tell success from failure.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer resultCode) {
        if (null != mImpl) {
            // The callback receives the server list as passed in and modified above, not the
            // merged list, and it runs even when the database write failed.
            mImpl.getAddressBookToTableServer(mDatas);
        }
    }


}
