/*
 * Records recently used contacts for each logged-in user and returns at most five of them.
 * addContactRecently removes any earlier row with the same name, phone and email, stamps the
 * bean's cId with the logged-in user id, and saves it. getAllContactRecently reads that user's
 * rows by descending gid and trims the list to five. clearContactRecently empties the table for
 * every user.
 */
package com.cydelix.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanContactRecently;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.state.LoginContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DaoContactRecently {

    public final static String tag = "DaoContactRecently";
    private static DaoContactRecently instance = null;
    private Context mContext = null;
    private Dao<BeanContactRecently, Integer> mContactRecentlyDao = null;

    /**
     * 单例模式初始最近联系人数据库对象
     *
     * @param context 上下文对象
     * @return 返回最近联系人数据库对象
     */
    public static DaoContactRecently getInstance(Context context) {
        // The context from the first call is kept; later calls ignore their argument.
        if (instance == null) {
            synchronized (DaoContactRecently.class) {
                instance = new DaoContactRecently(context);
            }
        }
        return instance;
    }

    /**
     * 最近联系人构造函数
     * 创建该表映射的数据库对象
     *
     * @param context 上下文对象
     */
    private DaoContactRecently(Context context) {
        mContext = context;
        try {
            mContactRecentlyDao = TangSdkApp.getDbManager().getContactRecentlyDao();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
    }

    /**
     * 存入最近联系人数据
     *
     * @param bean 最近联系人数据实体
     */
    public void addContactRecently(BeanContactRecently bean) {
        // A null bean is ignored without touching the table.
        if (bean == null) {
            return;
        }

        try {
            //删除重复数据
            DeleteBuilder<BeanContactRecently, Integer> db = mContactRecentlyDao.deleteBuilder();
            // Duplicate removal matches name, phone and email together across all users, because
            // cId is not part of the condition.
            db.where()
              .eq("name", bean.getName())
              .and()
              .eq("phone", bean.getPhone())
              .and()
              .eq("email", bean.getEmail());

            db.delete();

            // cId holds the login user id as text, the same string that getAllContactRecently
            // compares against.
            String userId = LoginContext.getInstance().getLoginUserId() + "";
            bean.setcId(userId);
            mContactRecentlyDao.createOrUpdate(bean);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
    }

    /**
     * 清空最近联系人数据
     */
    public void clearContactRecently() {
        try {
            TableUtils.clearTable(mContactRecentlyDao.getConnectionSource(), BeanContactRecently.class);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
    }

    /**
     * 获取当前登录用户的最近联系人数据，最多五条
     *
     * @return 最近联系人列表
     */
    public List<BeanContactRecently> getAllContactRecently() {
        String userId = "" + LoginContext.getInstance().getLoginUserId();
        List<BeanContactRecently> res = new ArrayList<>();
        try {
            QueryBuilder<BeanContactRecently, Integer> query = mContactRecentlyDao.queryBuilder();
            query.where().eq("cId", userId);
            // Descending gid lists the highest gids first, so the trim below keeps the five
            // highest.
            query.orderBy("gid", false);
            res = query.query();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
        // Any size of 5 or more is cut to the first five; for example, 8 rows keep the top five
        // gids. subList returns a view backed by the query result.
        if (res.size() > 4) {
            res = res.subList(0, 5);
        }
        return res;
    }
}
