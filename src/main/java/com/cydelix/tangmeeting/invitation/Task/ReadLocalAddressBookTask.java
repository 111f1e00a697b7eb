/*
 * Reads the device's phone-number rows in pages in the background, saves each page to the local
 * contact table, and collects every page for ILocalGetAddressBook. doInBackground clears the table
 * once, then asks getLinkMan for page after page until one comes back empty or continueSync is
 * turned off. save writes each page in its own transaction. The collected list is delivered on
 * normal completion and also on cancellation.
 */
package com.cydelix.tangmeeting.invitation.Task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.j256.ormlite.misc.TransactionManager;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.db.dao.DaoContactLocal;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.reference.util.StringUtils;
import com.cydelix.tangmeeting.invitation.Personal.PersonalPinyinComparator;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;
import com.cydelix.tangmeeting.state.LoginContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ReadLocalAddressBookTask extends AsyncTask<Void, Integer, Integer> {
    private static final String TAG = "ReadLocalAddressBookTask";
    private Map<String, BeanContactLocal> mContactors = null;
    private List<BeanContactLocal> res = null;
    private Context mContext = null;
    private DaoContactLocal mDaoContactLocal = null;

    private ILocalGetAddressBook mImpl;
    private boolean continueSync = true;
    private PersonalPinyinComparator pinyinComparator;

    /**
     * Row count of the phone query. It is -1 until getLinkMan first runs and is refreshed on every
     * page.
     */
    public int linkManCount = -1;
    /**
     * Rows per page; page n starts at row (n-1)*pageCount.
     */
    public int pageCount = 20;

    public ReadLocalAddressBookTask(Context context) {
        mContext = context;
        mContactors = new HashMap<>();
        // Starts empty. Pages are appended in doInBackground, so the callback gets every page read
        // so far.
        res = new ArrayList<>(mContactors.values());
        mDaoContactLocal = DaoContactLocal.getInstance();
        pinyinComparator= new PersonalPinyinComparator();
        linkManCount = -1;
    }

    public void setmImpl(ILocalGetAddressBook mImpl){
        this.mImpl = mImpl;
    }

    /**
     * Checked only at the top of each loop pass, so a page already being read is still saved.
     */
    public void setContinueSync(boolean continueSync) {
        this.continueSync = continueSync;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Integer doInBackground(Void... params) {
        int pageIndex = 1;
        // Cleared once before the loop and outside any transaction, so each page adds to the rows
        // of earlier pages in this run.
        mDaoContactLocal.clearContactLocal();
        while (continueSync){
            List<BeanContactLocal> list = getLinkMan(mContext, pageIndex);
            // An empty page means the start offset has passed the last row.
            if(list.size() == 0) {
                break;
            }
            pageIndex++;
            res.addAll(list);
            save(list);
        }
        return null;
    }

    private void save(final List<BeanContactLocal> list) {
        try {
            TransactionManager.callInTransaction(TangSdkApp.getDbManager().getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            // Only this page is sorted, so the table and the collected list are
                            // ordered within each page, not overall.
                            Collections.sort(list, pinyinComparator);
                            for (BeanContactLocal tempItem : list) {
                                tempItem.setId("0");
                                //拼音首字母无效时设为#
                                if (!StringUtils.startsWith(tempItem.getLetters(), tempItem.getSzm())
                                        || tempItem.getSzm().length() > 0
                                        && (tempItem.getSzm().charAt(0) < 'A'
                                        || tempItem.getSzm().charAt(0) > 'Z')) {
                                    tempItem.setSzm("#");
                                }
                                tempItem.setStatus("LOCAL");
                                tempItem.setEmail(tempItem.getEmailExtra());
                                tempItem.setAvatar(ThemeUtil.getRandomAvator(tempItem.getName()));
                                // puid comes from the logged-in meeting user.
                                tempItem.setPuid(LoginContext.getInstance().getMeetingUserId());
                                mDaoContactLocal.addContactLocal(tempItem);
                            }
                            LogUtil.i(TAG, "END----");
                            return null;
                        }
                    });
        } catch (SQLException e) {
            // A failed page is rolled back and logged. The loop still continues, and res already
            // holds that page.
            e.printStackTrace();
            LogUtil.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(Integer resultCode) {
        if (null != mImpl && res != null) {
            LogUtil.i(TAG,"BeanContactLocal----"+res.size());
            mImpl.getLocalAddressBookToTable(res);
        }
    }

    public List<BeanContactLocal> getLinkMan(Context mContext,int pageIndex){
        List<BeanContactLocal> linkMans = new ArrayList<>();
        // 得到ContentResolver对象
        ContentResolver cr = mContext.getContentResolver();
        // 取得电话本中开始一项的光标
        String[] projections = {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
        };
        Uri memberUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // The whole phone table is queried again for every page, and only one page of it is read.
        Cursor cursor = cr.query(memberUri, projections, null, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
        linkManCount = cursor.getCount();
        // Example with 45 rows: page 3 starts at 40, reads rows 40–44 and stops when moveToNext
        // fails. Page 4 would start at 60, which is not below 45, so it returns an empty list.
        if((pageIndex -1 )*pageCount < linkManCount) {
            cursor.moveToPosition((pageIndex-1)*pageCount);
            // 向下移动光标
            for (int i = 0; i < pageCount; i++) {
                // 取得联系人名字
                String rowContactId = cursor.getString(0);

                // Only name and number are kept; the contact id is just logged. Each phone row
                // gives its own entry, so a contact with two numbers appears twice.
                String name = cursor.getString(1);
                String phoneNumber = cursor.getString(3);

                LogUtil.i(TAG, "--> " + rowContactId + ", " + name + ", " + phoneNumber);
                BeanContactLocal man = new BeanContactLocal();
                man.setName(name);
                // Spaces and dashes are removed and "#" becomes "-". Example: "010-8888 1234#5"
                // becomes "01088881234-5".
                phoneNumber = phoneNumber.replaceAll(" ", "");
                phoneNumber = phoneNumber.replaceAll("-", "");
                man.setPhone(phoneNumber.replaceAll("#", "-"));
                man.initPinyinKey();
                linkMans.add(man);
                if (!cursor.moveToNext())
                    break;
            }
        }
        // 关闭cursor
        cursor.close();
        return linkMans;
    }

    @Override
    protected void onCancelled() {
        // Cancellation also delivers the pages read so far, so the callback can receive a partial
        // list.
        if (null != mImpl && res != null) {
            LogUtil.i(TAG,"BeanContactLocal  -->onCancelled-->"+res.size());
            mImpl.getLocalAddressBookToTable(res);
        }
    }

    /**
     * Receives the collected list, either after completion or after cancellation.
     */
    public interface ILocalGetAddressBook {
        void getLocalAddressBookToTable(List<BeanContactLocal> res);
    }
}
