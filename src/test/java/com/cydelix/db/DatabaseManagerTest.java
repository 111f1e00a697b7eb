/*
 * Robolectric tests for the local database of the meeting module. One test opens a database file
 * left at version 13 to check that it is upgraded to DBConstant.DB_VERSION. The other stores a
 * login through the ORMLite DAO and reads it back.
 */
package com.cydelix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cydelix.db.bean.BeanLoginData;
import com.cydelix.net.http.resp.bean.LoginResp;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 会议模块本地数据库的版本升级
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void databaseOfVersion13OpensAfterUpgrade() {
        Context app = RuntimeEnvironment.getApplication();
        // The file is created and stamped version 13 before DatabaseManager sees it, so opening it
        // runs the upgrade path instead of a fresh create.
        SQLiteDatabase old = app.openOrCreateDatabase(DBConstant.DB_NAME, Context.MODE_PRIVATE, null);
        old.setVersion(13);
        old.close();
        assertEquals(DBConstant.DB_VERSION, new DatabaseManager(app).getWritableDatabase().getVersion());
    }

    @Test
    public void savedLoginKeepsNoPassword() throws Exception {
        LoginResp login = new LoginResp();
        login.setUserId(10001);
        login.setUserName("zhangsan");
        login.setPassword("123456");
        Dao<BeanLoginData, Integer> logins = new DatabaseManager(RuntimeEnvironment.getApplication()).getLoginDataDao();
        logins.create(new BeanLoginData(login));
        BeanLoginData saved = logins.queryForEq("userId", 10001).get(0);
        assertEquals("zhangsan", saved.getUserName());
        // The test expects the password set on the response to be dropped when the login row is
        // stored.
        assertNull(saved.getPassword());
    }
}
