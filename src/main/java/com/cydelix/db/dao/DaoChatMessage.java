/*
 * Provides one shared access point to the chat message table through an ORMLite DAO obtained from
 * the app's database manager. Callers insert messages one at a time, look one up by cid, mark a
 * session's messages read or unread, clear the whole table, and page through a session's history.
 * Paging reads the newest rows first by descending id and then reverses the page, so callers
 * receive it in ascending id order. Every SQLException is caught and logged, so a failure shows up
 * as null, an empty list, false or no effect rather than as an exception.
 */
package com.cydelix.db.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanChatMessage;
import com.cydelix.net.utils.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DaoChatMessage {

    public final static String tag = "DaoChatMessage";
    /**
     * Shared instance, built by the first getInstance call and returned unchanged after that.
     */
    private static DaoChatMessage instance = null;
    private Dao<BeanChatMessage, Integer> mChatMessageDao = null;

    /**
     * 获取 DaoChatMessage 单例模式
     *
     * @return 返回 DaoChatMessage 对象
     */
    public static DaoChatMessage getInstance() {
        if (instance == null) {
            instance = new DaoChatMessage();
        }
        return instance;
    }

    /**
     * DaoChatMessage 对象初始化
     */
    private DaoChatMessage() {
        try {
            // If the manager throws SQLException, the error is only logged and mChatMessageDao
            // keeps its null value.
            mChatMessageDao = TangSdkApp.getDbManager().getChatMessageDao();
        } catch (SQLException e) {
            LogUtil.e(tag, e.getMessage());
        }
    }

    /**
     * 插入某一条数据
     *
     * @param info 要插入的数据实体
     */
    public void insert(BeanChatMessage info) {
        try {
            mChatMessageDao.create(info);
        } catch (SQLException e) {
            LogUtil.e(tag, e.getMessage());
        }

    }

    public void delete() {
        try {
            // Removes every row of chat_message, whatever its session or conference; errors go to
            // the stack trace, not to LogUtil.
            mChatMessageDao.executeRaw("delete from chat_message");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询某一条数据
     *
     * @param cid 要查询的数据id
     */
    public BeanChatMessage selectByCid(String cid) {
        BeanChatMessage info = null;
        try {

            QueryBuilder<BeanChatMessage, Integer> selectBuilder = mChatMessageDao.queryBuilder();
            // queryForFirst returns null when no row has this cid, so callers must handle a null
            // result.
            selectBuilder.where().eq("cid", cid);
            info = selectBuilder.queryForFirst();
        } catch (SQLException e) {
            LogUtil.e(tag, e.getMessage());
        }
        return info;
    }

    /**
     * 查询消息记录 offset, limit:用于分页查询
     *
     * @param sessionId 会话Id
     * @param offset    从第几条开始查询
     * @param limit     查询多少条
     */
    public List<BeanChatMessage> select(String sessionId, long offset, long limit) {
        List<BeanChatMessage> infos = new ArrayList<>();
        try {
            QueryBuilder<BeanChatMessage, Integer> queryBuilder = mChatMessageDao.queryBuilder()
                                                                                 .offset(offset)
                                                                                 .limit(limit);
            // The conference id comes from the current command line, so rows are filtered to the
            // active conference as well as to the session.
            String conId = TangSdkApp.getmCmdLine().getCid();
            Log.i("TAG", "conId--->" + conId);
            // With a null sessionId no where clause is added, and the page covers messages of
            // every session and conference.
            if (sessionId != null) {
                Where<BeanChatMessage, Integer> where = queryBuilder.where();
                where.and(where.eq("session_id", sessionId), where.eq("conference_id", conId));
            }
            // Descending id order with offset and limit picks the newest messages: offset 0 and
            // limit 20 return the 20 highest ids, and offset 20 returns the next older 20.
            queryBuilder.orderBy("id", false);
            if (offset >= 0) {
                queryBuilder.offset(offset);
            }
            if (limit > 0) {
                queryBuilder.limit(limit);
            }

            infos = queryBuilder.query();
        } catch (SQLException e) {
            LogUtil.e(tag, e.getMessage());
        }
        // Reversal turns the newest-first page into oldest-first order; for example, ids 50 down
        // to 31 become 31 up to 50. After an error the empty list is simply reversed.
        Collections.reverse(infos);
        return infos;
    }

    /**
     * 更新某一个会话聊天信息已读标识
     *
     * @param sessionId 会话Id
     * @param isRead    已读标识
     * @return 返回操作数据库是否成功
     */
    public boolean updateReadFlag(String sessionId, boolean isRead) {
        boolean result = true;
        try {
            UpdateBuilder<BeanChatMessage, Integer> update = mChatMessageDao.updateBuilder();
            // Only rows of the session whose is_send_msg is 0 are updated; rows with any other
            // value keep their status.
            update.where().eq("session_id", sessionId).and().eq("is_send_msg", 0);
            // status is written as 1 for read and 0 for unread.
            update.updateColumnValue("status", isRead ? 1 : 0);
            int bak = update.update();
            // Zero affected rows, such as a session with no matching messages, is reported as
            // false even though no error occurred.
            if (bak < 1) {
                result = false;
            }
        } catch (SQLException e) {
            LogUtil.e(tag, e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * 根据会话Id获取一段消息记录
     *
     * @param offset    从第几条开始查询
     * @param limit     查询多少条
     * @param sessionId 会话Id
     * @return 返回消息记录列表
     */
    public List<BeanChatMessage> selectAllBySession(String sessionId, int offset, int limit) {
        // Widens the int paging arguments to long and delegates to select, so the same conference
        // filter and ordering apply.
        return select(sessionId, offset, limit);
    }
}
