/*
 * Caches the device address book in the local contact table and serves it to the rest of the app.
 * Rows carry a puid owner, and rows with an empty puid are returned for any user. getAllContact
 * returns the meeting user's rows plus those shared rows, sorted by szm then letters, while
 * clearContactLocal(userId) deletes rows owned by other users. getContactByPhoneNumber looks
 * numbers up through a concurrent map from normalized phone to converted BeanContact and fills the
 * map from the database on a miss. Clearing the whole table also empties that map and removes the
 * stored addressBookName preference.
 */
package com.cydelix.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanContact;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.cydelix.tangmeeting.util.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DaoContactLocal {

    public final static String tag = "DaoContactLocal";
    private static DaoContactLocal instance = null;
    private Dao<BeanContactLocal, Integer> mContactLoaclDao = null;
    //记录phnoe和联系人的映射关系
    private Map<String, BeanContact> phoneNameMap;

    /**
     * 获取 DaoContactLocal 单例对象
     *
     * @return DaoContactLocal 实例
     */
    public static DaoContactLocal getInstance() {
        if (instance == null) {
            synchronized (DaoContactLocal.class) {
                instance = new DaoContactLocal();
            }
        }
        return instance;
    }

    /**
     * 初始化 DaoContactLocal
     */
    private DaoContactLocal() {
        try {
            mContactLoaclDao = TangSdkApp.getDbManager().getContractLocalDao();
            // The map is created after the DAO call, so if getContractLocalDao throws,
            // phoneNameMap also stays null.
            phoneNameMap = new ConcurrentHashMap<>();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
    }

    /**
     * 保存联系人信息
     *
     * @param localContact 本地联系人信息
     */
    public void addContactLocal(BeanContactLocal localContact) {
        try {
            mContactLoaclDao.createOrUpdate(localContact);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
    }

    /**
     * 是否需要本地通讯录数据同步
     *
     * @return 若数据表中无联系人数据则返回 true
     */
    public boolean isNeedSyncData() {
        boolean result = false;
        long count = 0;
        try {
            // countOf covers every row regardless of puid, so rows of any user make this false; a
            // failed count leaves 0 and the method reports true.
            count = mContactLoaclDao.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }

        if (count == 0) {
            result = true;
        }
        return result;
    }

    /**
     * 清除运行本地联系人列表缓存
     */
    public void clearContactLocal() {
        try {
            // Empties the whole table for all users, then clears the phone cache and removes the
            // addressBookName preference.
            TableUtils.clearTable(mContactLoaclDao.getConnectionSource(), BeanContactLocal.class);
            phoneNameMap.clear();
            SharedUtils.remove(TangSdkApp.getAppContext(), "addressBookName");
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }

    }

    /**
     * 删除运行本地联系人列表缓存
     *
     * @param userId 用户Id
     */
    public void clearContactLocal(String userId) {
        try {
            LogUtil.i(tag, "delete contact:" + userId);

            DeleteBuilder<BeanContactLocal, Integer> deleteBuilder = mContactLoaclDao.deleteBuilder();
            // Deletes rows whose puid differs from userId and is not empty. The given user's rows
            // and the empty-puid rows survive, and so do NULL puid rows, because NOT applied to a
            // comparison with NULL is not true in SQL.
            deleteBuilder.where()
                         .not()
                         .eq("puid", userId)
                         .and()
                         .not()
                         .eq("puid", "");

            int number = deleteBuilder.delete();
            LogUtil.i(tag, "delete number:" + number);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
    }

    /**
     * 获取所有通讯录数据
     *
     * @return 返回通讯录列表
     */
    public List<BeanContactLocal> getAllContact() {
        List<BeanContactLocal> res = new ArrayList<>();
        try {
            String userId = LoginContext.getInstance().getMeetingUserId();
            LogUtil.i(tag, "get all contacts with userId:" + userId);

            QueryBuilder<BeanContactLocal, Integer> query = mContactLoaclDao.queryBuilder();
            // Returns rows owned by the meeting user plus rows with an empty puid.
            query.where()
                 .eq("puid", userId)
                 .or()
                 .eq("puid", "");
            // The two orderBy calls sort by szm first and then by letters within equal szm.
            query.orderBy("szm", true);
            query.orderBy("letters", true);
            res = query.query();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }

        LogUtil.i(tag, "contact size:" + res.size());
        return res;
    }

    /**
     * 获取联系人总个数
     *
     * @return 联系人总个数
     */
    public long getContactCount() {
        long count = 0;
        try {
            // Counts all rows in the table, not only the logged-in user's.
            count = mContactLoaclDao.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 关键字查询联系人
     *
     * @param keyworkd 查询关键字
     * @return 返回根据关键字查询到联系人列表
     */
    public List<BeanContactLocal> searchKeyWord(String keyworkd) {
        List<BeanContactLocal> res = new ArrayList<>();
        try {
            QueryBuilder<BeanContactLocal, Integer> query = mContactLoaclDao.queryBuilder();
            // Substring match on name, phone or letters, at most ten rows, with no puid filter.
            query.where()
                 .like("name", "%" + keyworkd + "%")
                 .or()
                 .like("phone", "%" + keyworkd + "%")
                 .or()
                 .like("letters", "%" + keyworkd + "%");
            query.limit(10L);
            res = query.query();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
        return res;
    }

    /**
     * 数据库通讯录数据转换
     *
     * @param list 本地联系人列表
     * @return 返回联系人列表
     */
    public List<BeanContact> localToBeanContact(List<BeanContactLocal> list) {
        List<BeanContact> list0 = new LinkedList<>();
        // Converts in input order; a null list throws NullPointerException.
        for (BeanContactLocal beanContact : list) {
            list0.add(beanContact.toBeanContact());
        }
        return list0;
    }

    /**
     * 分页查询通讯录数据
     *
     * @param offset 从第几条开始查询
     * @param limit  每次查询的结果
     * @return 返回通讯录列表
     */
    public List<BeanContactLocal> getContactsByPage(long offset, long limit) {
        List<BeanContactLocal> res = new ArrayList<>();
        try {
            QueryBuilder<BeanContactLocal, Integer> query = mContactLoaclDao.queryBuilder();
            // No ordering or puid filter is set, so pages follow the database's row order and
            // include every user's rows.
            query.limit(limit);
            query.offset(offset);

            res = query.query();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }

        return res;
    }

    /**
     * 查询某一个号码的联系人信息
     *
     * @param phone 要查询的联系人手机号
     * @return VO格式的联系人信息
     */
    public BeanContact getContactByPhoneNumber(String phone) {
        // The number returned by Util.removeCountryCode serves as both the cache key and the
        // search text.
        phone = Util.removeCountryCode(phone);
        BeanContact BeanContact = phoneNameMap.get(phone);
        if (BeanContact == null) {
            List<BeanContactLocal> res = new ArrayList<>();
            try {
                QueryBuilder<BeanContactLocal, Integer> query = mContactLoaclDao.queryBuilder();
                // Substring match, so a short number can match a longer stored one; only the first
                // match is taken.
                query.where().like("phone", "%" + phone + "%");
                query.limit(1L);

                res = query.query();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(tag, e.getMessage());
            }

            // Only hits are cached; a number with no match goes back to the database on every call
            // and returns null.
            if (res.size() > 0) {
                BeanContact = localToBeanContact(res).get(0);
                phoneNameMap.put(phone, BeanContact);
            }
        }

        return BeanContact;
    }

    /**
     * 根据组织名称查询联系人信息
     * org_name字段
     *
     * @param orgName orgName字段查询关键字
     * @return 返回联系人列表
     */
    public List<BeanContactLocal> getContactsByOrgName(String orgName) {
        List<BeanContactLocal> res = new ArrayList<>();
        try {
            QueryBuilder<BeanContactLocal, Integer> query = mContactLoaclDao.queryBuilder();
            query.where().eq("org_name", orgName);
            // Exact org_name match, capped at 1000 rows.
            query.limit(1000L);

            res = query.query();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }

        return res;
    }
}
