/*
 * Keeps a per-user cache of conference list entries in a table scoped by the userId column. Each
 * write stamps the entry with the currently logged-in user's id before saving. Reads and deletes
 * filter on that same id, so a different logged-in user sees and removes a different set of rows.
 * SQL errors are printed and otherwise ignored.
 */
package com.cydelix.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanConfList;
import com.cydelix.tangmeeting.state.LoginContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DaoConfList {
    private static DaoConfList instance = null;
    private Dao<BeanConfList, Integer> mConfListDao = null;

    /**
     * Returns the single shared instance, which is built on the first call.
     */
    public static DaoConfList getInstance() {
        if (instance == null) {
            synchronized (DaoConfList.class) {
                instance = new DaoConfList();
            }
        }
        return instance;
    }

    /**
     * DaoConfList 对象初始化
     */
    private DaoConfList() {
        try {
            mConfListDao = TangSdkApp.getDbManager().getConfListDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 向数据库中插入会议列表数据
     *
     * @param bean 数据源
     */
    public void addConfList(BeanConfList bean) {
        try {
            int userId = LoginContext.getInstance().getLoginUserId();
            // Overwrites any userId already in the bean with the logged-in user's id.
            bean.setUserId(userId);
            // ORMLite createOrUpdate inserts when the bean's id is not yet in the table and
            // updates the existing row otherwise.
            mConfListDao.createOrUpdate(bean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询当前登录用户对应的会议列表
     *
     * @return correspondingList  查询结果
     */
    public List<BeanConfList> getConfList() {
        int userId = LoginContext.getInstance().getLoginUserId();
        List<BeanConfList> correspondingList = new ArrayList<>();
        QueryBuilder<BeanConfList, Integer> queryBuilder = mConfListDao.queryBuilder();
        try {
            queryBuilder.where()
                        .eq("userId", userId);
            // Returns an empty list on SQL error; no orderBy is set, so row order is whatever the
            // database returns.
            correspondingList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return correspondingList;
    }

    /**
     * 删除当前登录用户的所有会议列表数据
     */
    public void deleteAll() {
        try {
            int userId = LoginContext.getInstance().getLoginUserId();
            DeleteBuilder<BeanConfList, Integer> deleteBuilder = mConfListDao.deleteBuilder();
            // Only the logged-in user's rows are deleted; entries stored for other users remain.
            deleteBuilder.where().eq("userId", userId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
