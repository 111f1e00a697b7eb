/*
 * Opens the app's SQLite database through OrmLite, using the name and version from DBConstant, and
 * hands out one lazily created Dao per table. onCreate builds all twelve tables on a fresh
 * database, and onUpgrade adds contact_local and its puid column for installs at version 13 or
 * below. Callers get a Dao from a getter, which calls OrmLite's getDao on first use and returns
 * the cached result afterwards. A getter throws SQLException if that lookup fails. close() shuts
 * the helper and nulls the Dao fields it lists.
 */
package com.cydelix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.cydelix.db.bean.BeanChatMessage;
import com.cydelix.db.bean.BeanChatUser;
import com.cydelix.db.bean.BeanConfList;
import com.cydelix.db.bean.BeanContact;
import com.cydelix.db.bean.BeanContactInvitation;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.db.bean.BeanContactRecently;
import com.cydelix.db.bean.BeanContactServer;
import com.cydelix.db.bean.BeanInvitationDepartment;
import com.cydelix.db.bean.BeanLoginData;
import com.cydelix.db.bean.BeanPushMessage;
import com.cydelix.db.bean.BeanSearchHistory;

import java.sql.SQLException;

/**
 * 数据库管理类
 */
public class DatabaseManager extends OrmLiteSqliteOpenHelper {
    /* 数据库模板类 */
    private Dao<BeanContact, Integer> mContactDao = null;  //通讯录
    /**
     * Each Dao field starts null and is set by its getter on the first call.
     */
    private Dao<BeanContactServer, Integer> mCServerDao = null; //server通讯录
    private Dao<BeanContactLocal, Integer> mCLocalDao = null; //手机通讯录
    private Dao<BeanLoginData, Integer> mLoginDataDao = null;//登录表
    private Dao<BeanChatMessage, Integer> mChatMessageDao = null; //聊天
    private Dao<BeanChatUser, Integer> mChatUserDao = null;//聊天用户
    private Dao<BeanContactRecently, Integer> mCRecentlyDao = null;//通讯录常用
    private Dao<BeanPushMessage, Integer> mPushMessageDao = null;//消息推送
    private Dao<BeanSearchHistory, Integer> mSearchHistoryDao = null;//搜索历史
    private Dao<BeanConfList, Integer> mConfListDao = null;//会议列表
    /**
     * These two fields have no initializer but still start null, like every instance reference
     * field.
     */
    private Dao<BeanContactInvitation, Integer> mContactInvitationDao;
    private Dao<BeanInvitationDepartment, Integer> mInvitationDepartmentDao;



    public DatabaseManager(Context context) {
        // A null CursorFactory gives SQLite's default cursors. DB_VERSION decides whether onCreate
        // or onUpgrade runs on the first open.
        super(context, DBConstant.DB_NAME, null, DBConstant.DB_VERSION);
    }

    @Override
    public void close() {
        // super.close() closes the connection first. Nulling the fields afterwards makes the
        // matching getters call getDao again on their next use.
        super.close();
        mContactDao = null;
        mCServerDao = null;
        mCLocalDao = null;
        mLoginDataDao = null;
        mChatMessageDao = null;
        mCRecentlyDao = null;
        mPushMessageDao = null;
        mSearchHistoryDao = null;
        mConfListDao = null;
    }

    /**
     * 通讯录
     *
     * @return
     * @throws SQLException
     */
    public Dao<BeanContact, Integer> getContractDao() throws SQLException {
        // Lazy lookup: the first call builds the Dao through getDao and stores it here. Later
        // calls return the same instance until close() sets the field back to null.
        if (mContactDao == null) {
            mContactDao = getDao(BeanContact.class);
        }
        return mContactDao;
    }

    /**
     * 通讯录服务端
     *
     * @return
     * @throws SQLException
     */
    public Dao<BeanContactServer, Integer> getContractServerDao() throws SQLException {
        if (mCServerDao == null) {
            mCServerDao = getDao(BeanContactServer.class);
        }
        return mCServerDao;
    }

    /**
     * 通讯录本地
     *
     * @return
     * @throws SQLException
     */
    public Dao<BeanContactLocal, Integer> getContractLocalDao() throws SQLException {
        if (mCLocalDao == null) {
            mCLocalDao = getDao(BeanContactLocal.class);
        }
        return mCLocalDao;
    }

    /**
     * 登录内容
     *
     * @return
     * @throws SQLException
     */
    public Dao<BeanLoginData, Integer> getLoginDataDao() throws SQLException {
        if (mLoginDataDao == null) {
            mLoginDataDao = getDao(BeanLoginData.class);
        }
        return mLoginDataDao;
    }

    /**
     * 常用联系人
     *
     * @return
     * @throws SQLException
     */
    public Dao<BeanContactRecently, Integer> getContactRecentlyDao() throws SQLException {
        if (mCRecentlyDao == null) {
            mCRecentlyDao = getDao(BeanContactRecently.class);
        }
        return mCRecentlyDao;
    }

    /**
     * 缓存消息
     *
     * @return
     * @throws SQLException
     */
    public Dao<BeanChatMessage, Integer> getChatMessageDao() throws SQLException {
        if (mChatMessageDao == null) {
            mChatMessageDao = getDao(BeanChatMessage.class);
        }
        return mChatMessageDao;
    }

    /**
     * 缓存聊天头像人员
     *
     * @return
     * @throws SQLException
     */
    public Dao<BeanChatUser, Integer> getChatUserDao() throws SQLException {
        if (mChatUserDao == null) {
            mChatUserDao = getDao(BeanChatUser.class);
        }
        return mChatUserDao;
    }

    /**
     * 消息推送记录表
     *
     * @return
     * @throws SQLException
     */
    public Dao<BeanPushMessage, Integer> getPushMessageDao() throws SQLException {
        if (mPushMessageDao == null) {
            mPushMessageDao = getDao(BeanPushMessage.class);
        }
        return mPushMessageDao;
    }

    /**
     * 搜索历史记录表
     *
     * @return
     * @throws SQLException
     */
    public Dao<BeanSearchHistory, Integer> getSearchHistoryDao() throws SQLException {
        if (mSearchHistoryDao == null) {
            mSearchHistoryDao = getDao(BeanSearchHistory.class);
        }
        return mSearchHistoryDao;
    }

    /**
     * confList记录表
     *
     * @return
     * @throws SQLException
     */
    public Dao<BeanConfList, Integer> getConfListDao() throws SQLException {
        if (mConfListDao == null) {
            mConfListDao = getDao(BeanConfList.class);
        }
        return mConfListDao;
    }

    /**
     * Follows the same lazy pattern as the other getters; the Dao is for the contact_invitation
     * table.
     */
    public Dao<BeanContactInvitation, Integer> getContactInvitation() throws SQLException {
        if (mContactInvitationDao == null) {
            mContactInvitationDao = getDao(BeanContactInvitation.class);
        }
        return mContactInvitationDao;
    }

    /**
     * Follows the same lazy pattern; the Dao is for the invitation_department table.
     */
    public Dao<BeanInvitationDepartment, Integer> getInvitationDepartment() throws SQLException {
        if (mInvitationDepartmentDao == null) {
            mInvitationDepartmentDao = getDao(BeanInvitationDepartment.class);
        }
        return mInvitationDepartmentDao;
    }

    /**
     * 数据库第一次创建时调用
     */
    @Override
    public void onCreate(SQLiteDatabase database,
                         ConnectionSource connectionSource) {
        // createTableIfNotExists does not fail on a table that already exists. Tables are created
        // in this order, and the first SQLException skips every table after it as well as
        // onCreateData.
        try {
            // 初始化的时候创建表
            TableUtils.createTableIfNotExists(connectionSource,
                    BeanContact.class);
            TableUtils.createTableIfNotExists(connectionSource,
                    BeanContactServer.class);
            TableUtils.createTableIfNotExists(connectionSource,
                    BeanContactLocal.class);
            TableUtils.createTableIfNotExists(connectionSource,
                    BeanContactRecently.class);
            TableUtils.createTableIfNotExists(connectionSource,
                    BeanLoginData.class);
            TableUtils.createTableIfNotExists(connectionSource,
                    BeanChatMessage.class);
            TableUtils.createTableIfNotExists(connectionSource,
                    BeanChatUser.class);
            TableUtils.createTableIfNotExists(connectionSource,
                    BeanPushMessage.class);
            TableUtils.createTableIfNotExists(connectionSource,
                    BeanSearchHistory.class);
            TableUtils.createTableIfNotExists(connectionSource,
                    BeanConfList.class);
            TableUtils.createTableIfNotExists(connectionSource,
                    BeanContactInvitation.class);
            TableUtils.createTableIfNotExists(connectionSource,
                    BeanInvitationDepartment.class);
            // 初始化加入数据
            onCreateData();
        } catch (SQLException e) {
            // The unchecked exception leaves onCreate, so the open helper's transaction rolls back
            // and the database is not marked as created.
            throw new RuntimeException(e);
        }
    }

    /**
     * 这个函数是数据库第一次创建表时，赋予初始数据时放在的函数
     */
    public void onCreateData() {
    }

    /**
     * 数据库升级，旧版本补建本地通讯录表并增加puid列
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                          int newVersion) {
        // Example: an upgrade from 12 to 15 runs this block, while an upgrade from 14 to 15 does
        // nothing here.
        if (oldVersion <= 13) {
            try {
                // Creates contact_local if the install lacks it and leaves an existing table
                // unchanged.
                TableUtils.createTableIfNotExists(connectionSource, BeanContactLocal.class);
                // Fails if puid already exists; that error is an android.database.SQLException,
                // which the catch below also handles.
                db.execSQL("ALTER TABLE 'contact_local' ADD COLUMN puid TEXT DEFAULT '';");
            } catch (SQLException | android.database.SQLException e) {
                // Errors are only printed and onUpgrade returns normally, so the helper still
                // stores the new version and this block does not run again on that install.
                e.printStackTrace();
            }
        }
    }
}
