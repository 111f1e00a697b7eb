/*
 * Turns a server contact response into local contact beans and sorts them by pinyin. Inside one
 * transaction it replaces the local contact table with them, then returns the list through
 * IGetAddressBookToLocal. With isInvite set, the returned list keeps only entries that have a
 * phone, while the table still receives all of them.
 */
package com.cydelix.tangmeeting.invitation.Task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.j256.ormlite.misc.TransactionManager;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.db.dao.DaoContactLocal;
import com.cydelix.http.biz.resp.ContactListResp;
import com.cydelix.tangmeeting.invitation.Personal.PersonalPinyinComparator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class SaveContactToLocalTask extends AsyncTask<Void, Integer, Integer> {
    private ContactListResp resp = null;
    private DaoContactLocal mDaoContactLocal = null;
    private IGetAddressBookToLocal mImpl = null;
    private List<BeanContactLocal> beanContactLocals;
    private boolean isInvite = false;

    public SaveContactToLocalTask(IGetAddressBookToLocal impl, ContactListResp resourcesList, boolean isInvite) {
        mDaoContactLocal = DaoContactLocal.getInstance();
        mImpl = impl;
        resp = resourcesList;
        this.isInvite = isInvite;
    }

    @Override
    protected void onPreExecute() {

    }
    @Override
    protected Integer doInBackground(Void... params) {

        beanContactLocals = new ArrayList<>();
        // Each response item is converted by BeanContactLocal.convertFromRespBean. Sorting happens
        // before the transaction, so rows are inserted in pinyin order.
        for (ContactListResp.DataBean dataBean : resp.getData()) {
            BeanContactLocal bean = BeanContactLocal.convertFromRespBean(dataBean);
            beanContactLocals.add(bean);
        }
        Collections.sort(beanContactLocals, new PersonalPinyinComparator());
        try {
            TransactionManager.callInTransaction(TangSdkApp.getDbManager().getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            // An empty response leaves the existing table as it is rather than
                            // clearing it.
                            if (null != beanContactLocals && beanContactLocals.size() > 0) {
                                mDaoContactLocal.clearContactLocal();
                                for (BeanContactLocal tempItem : beanContactLocals) {
                                    mDaoContactLocal.addContactLocal(tempItem);
                                }
                            }
                            // The phone filter runs inside the transaction after the inserts. If
                            // an insert throws, the filter never runs and the callback gets the
                            // unfiltered list.
                            if(isInvite){
                                List<BeanContactLocal> newLinkMen = new ArrayList<>();
                                for(BeanContactLocal data : beanContactLocals){
                                    if(!TextUtils.isEmpty(data.getPhone())){
                                        newLinkMen.add(data);
                                    }
                                }
                                beanContactLocals = newLinkMen;
                            }

                            return null;
                        }
                    });
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer resultCode) {
        if (null != mImpl) {
            // Runs on the UI thread whether or not saving succeeded.
            mImpl.getAddressBookToTableLocal(beanContactLocals);
        }

    }


}
