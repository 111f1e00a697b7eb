/*
 * Keeps a history of invited contacts in the contact_invitation table. saveContactRecord first
 * deletes any row with the same name and phone and then stores the bean, which leaves one row per
 * name and phone pair. getAllInvitation returns the meeting user's rows, highest gid first, up to
 * the given limit. delete empties the table.
 */
package com.cydelix.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanContactInvitation;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.state.LoginContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DaoContactInvitation {

    public static final String TAG = "DaoContactInvitation";
    private static DaoContactInvitation instance;
    private Dao<BeanContactInvitation, Integer> mContactInvitationDao;

    /**
     * 单例方式初始化
     *
     * @return instance mContactInvitationDao
     */
    public static DaoContactInvitation getInstance() {
        if (instance == null) {
            synchronized (DaoContactInvitation.class) {
                instance = new DaoContactInvitation();
            }
        }
        return instance;
    }

    /**
     * 初始化对象
     */
    private DaoContactInvitation() {
        try {
            mContactInvitationDao = TangSdkApp.getDbManager().getContactInvitation();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取所有用户
     * 查询数据库 contact_invitation 表
     *
     * @param limit 获取条数
     * @return list 所有数据
     */
    public List<BeanContactInvitation> getAllInvitation(long limit) {
        // String concatenation turns the meeting user id into text; a null id becomes the text
        // null.
        String cid = "" + LoginContext.getInstance().getMeetingUserId();
        List<BeanContactInvitation> list = new ArrayList<>();
        try {
            QueryBuilder<BeanContactInvitation, Integer> query = mContactInvitationDao.queryBuilder();
            query.where().eq("cId", cid);
            // Descending gid order together with the limit returns the highest gids; for example,
            // limit 3 over gids 1 to 10 gives 10, 9, 8.
            query.orderBy("gid", false);
            query.limit(limit);
            list = query.query();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.i(TAG, e.getMessage());
        }
        return list;
    }

    /**
     * 保存用户记录
     * 数据库访问 contact_invitation 表，若存在，则删除相关数据
     *
     * @param bean 要保存的数据
     */
    public void saveContactRecord(BeanContactInvitation bean) {
        try {
            DeleteBuilder<BeanContactInvitation, Integer> deletebuilder = mContactInvitationDao.deleteBuilder();
            // Deletion matches name and phone together across all users, because cId is not part
            // of the condition.
            deletebuilder.where()
                         .eq("name", bean.getName())
                         .and()
                         .eq("phone", bean.getPhone());

            deletebuilder.delete();
            // Runs only if the delete succeeded, so the saved bean ends up as the only row with
            // this name and phone.
            mContactInvitationDao.createOrUpdate(bean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空 contact_invitation 表数据
     */
    public void delete() {
        try {
            mContactInvitationDao.executeRaw("delete from contact_invitation");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
