/*
 * Stores chat participants' image paths in the chat_user table. It also keeps a static in-memory
 * map from sender id to image path, and that map decides whether a new row is written. insert
 * writes only when the map has no path for the sender yet and the new path is non-empty. delete
 * clears both the table and the map. queryImagePath reads from the database, not from the map.
 */
package com.cydelix.db.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanChatUser;
import com.cydelix.net.utils.LogUtil;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DaoChatUser {
    public final static String tag = "DaoChatUser";
    private static DaoChatUser instance = null;
    //记录senderId和头像地址的映射关系
    private static Map<Long, String> senderIdMap;
    private Dao<BeanChatUser, Integer> mChatMessageDao = null;

    /**
     * 获取 DaoChatUser 单例模式
     *
     * @return 返回 DaoChatUser 对象
     */
    public static DaoChatUser getInstance() {
        if (instance == null) {
            instance = new DaoChatUser();
            // The map is created together with the first instance; until then query treats every
            // sender as unknown.
            senderIdMap = new HashMap<>();
        }
        return instance;
    }

    /**
     * DaoChatUser 对象初始化
     */
    private DaoChatUser() {
        try {
            mChatMessageDao = TangSdkApp.getDbManager().getChatUserDao();
        } catch (SQLException e) {
            LogUtil.i("LEOO", "DaoChatUser con exception" + e.getMessage());
        }
    }

    public void insert(BeanChatUser info) {
        try {
            // query returns true when no path is cached for this sender. The map is filled before
            // create runs, so the sender counts as known even if create then throws.
            if (query(info.getSenderId()) && !TextUtils.isEmpty(info.getImagePath())) {
                senderIdMap.put(info.getSenderId(), info.getImagePath());
                mChatMessageDao.create(info);
            } else {
                LogUtil.i("LEOO", "not insert");
            }
        } catch (SQLException e) {
            LogUtil.i("LEOO", "DaoChatUser insert exception" + e.getMessage());
        }
    }

    public void delete() {
        try {
            mChatMessageDao.executeRaw("delete from chat_user");
            senderIdMap.clear();
        } catch (SQLException e) {
            LogUtil.i("LEOO", "DaoChatUser delete exception" + e.getMessage());
        }
    }

    public boolean query(long senderId) {
        // True means unknown: either the map has not been created or it holds no non-empty path
        // for senderId.
        return senderIdMap == null || TextUtils.isEmpty(senderIdMap.get(senderId));
    }

    public String queryImagePath(long senderId) {
        QueryBuilder<BeanChatUser, Integer> Builder = mChatMessageDao.queryBuilder();
        // Returns the empty string when no row matches or the query throws; the exception is
        // swallowed without logging.
        String data = "";
        try {
            Builder.where().eq("sender_id", senderId);
            BeanChatUser BeanChatUser = Builder.queryForFirst();
            if (BeanChatUser != null) {
                data = BeanChatUser.getImagePath();
            }
        } catch (SQLException e) {
        }
        return data;
    }
}
