/*
 * Manages the contact table, which holds contacts whose status column takes values such as LOCAL
 * and SERVER. Contacts arrive one by one through addContact, or in bulk when addContractServer
 * copies rows from contact_server; clearContact empties the table. getContactsByPage reads LOCAL
 * rows with cId 0, and setStatus2Server changes the status of matching contacts to SERVER. Prefix
 * search and status counts read the same table. All SQL errors are printed, logged and swallowed.
 */
package com.cydelix.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanContact;
import com.cydelix.net.utils.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DaoContact {

    public final static String tag = "DaoContact";
    private static DaoContact instance = null;
    private Context mContext = null;
    private Dao<BeanContact, Integer> mContactDao = null;

    /**
     * DaoContact 单例
     *
     * @param context 上下文
     * @return 返回 DaoContact 单例
     */
    public static DaoContact getInstance(Context context) {
        // The context passed on the first call is the one kept; later calls ignore their argument.
        if (instance == null) {
            synchronized (DaoContact.class) {
                instance = new DaoContact(context);
            }
        }
        return instance;
    }

    /**
     * 构造方法，创建 contact 表对应的 Dao
     *
     * @param context 上下文
     */
    private DaoContact(Context context) {
        mContext = context;
        try {
            // On SQLException the error is both printed and logged, and mContactDao stays null.
            mContactDao = TangSdkApp.getDbManager().getContractDao();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
    }

    /**
     * 存入通讯录
     */
    public void addContact(BeanContact contact) {
        try {
            // Inserts or updates according to the bean's id field, as ORMLite createOrUpdate does.
            mContactDao.createOrUpdate(contact);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
    }

    /**
     * 数据库清空数据
     */
    public void clearContact() {
        try {
            String sql = "delete from contact";
            // Removes every row, for all users and statuses.
            mContactDao.executeRawNoArgs(sql);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
    }

    /**
     * 将临时表的contact_server数据存入contact表中
     */
    public void addContractServer() {
        try {
            // Copies the thirteen listed columns from contact_server, including id, so ids are
            // taken from the source rows rather than generated; rows are selected in szm then
            // letters order.
            String sql = "insert into contact(id,cId,name,nameAbb,phone,email,letters,company,szm,userId,avatar,rawDataId,status)"
                         + " select id,cId,name,nameAbb,phone,email,letters,company,szm,userId,"
                         + "avatar,rawDataId,status from contact_server order by szm,letters";
            mContactDao.executeRawNoArgs(sql);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
    }

    /**
     * 获取指定状态通讯录总数
     *
     * @param userId 用户Id
     * @param status 状态
     * @return 返回指定状态的通讯录总数
     */
    public long getDiffCount(int userId, String status) {
        long count = 0;
        try {
            QueryBuilder<BeanContact, Integer> query = mContactDao.queryBuilder();
            query.where().eq("cId", userId).and().eq("status", status);
            // The count is the size of the fetched list, so every matching row is loaded just to
            // be counted.
            count = query.query().size();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
        return count;
    }

    /**
     * 分页获取本地通讯录
     *
     * @param pageSize 页面大小
     * @return 返回本地通讯录
     */
    public List<BeanContact> getContactsByPage(long pageSize) {
        List<BeanContact> res = new ArrayList<>();
        try {
            QueryBuilder<BeanContact, Integer> query = mContactDao.queryBuilder();
            // There is no offset, so repeated calls return the same first rows until their status
            // changes away from LOCAL.
            query.where().eq("cId", 0).and().eq("status", "LOCAL");
            query.limit(pageSize);

            res = query.query();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }

        return res;
    }

    /**
     * 数据库 contact 表更新
     *
     * @param contact 要更新的通讯录数据
     */
    public void setStatus2Server(BeanContact contact) {
        if (contact == null) {
            return;
        }

        try {
            UpdateBuilder<BeanContact, Integer> update = mContactDao.updateBuilder();
            update.updateColumnValue("status", "SERVER");
            // A row matches only when its phone, email and name all equal the contact's; every
            // such row becomes SERVER.
            update.where()
                  .eq("phone", contact.getPhone())
                  .and()
                  .eq("email", contact.getEmail())
                  .and()
                  .eq("name", contact.getName());
            update.update();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
    }

    /**
     * 数据库 contact 表查询
     *
     * @param keyworkd 关键字
     * @return 返回相关联系人列表
     */
    public List<BeanContact> searchKeyWorkd(String keyworkd) {
        List<BeanContact> res = new ArrayList<>();
        try {
            QueryBuilder<BeanContact, Integer> query = mContactDao.queryBuilder();
            // Prefix match: the keyword ab matches names, phones or letters that start with ab,
            // capped at ten rows below.
            query.where()
                 .like("name", keyworkd + "%")
                 .or()
                 .like("phone", keyworkd + "%")
                 .or()
                 .like("letters", keyworkd + "%");
            query.limit(10L);
            res = query.query();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
        return res;
    }
}
