/*
 * Fakes an old install by creating the database file with its version set to 13. It then checks
 * that opening the file through DatabaseManager succeeds and leaves it at DBConstant.DB_VERSION.
 */
package com.cydelix.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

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
        SQLiteDatabase old = app.openOrCreateDatabase(DBConstant.DB_NAME, Context.MODE_PRIVATE, null);
        old.setVersion(13);
        // Closing first lets DatabaseManager open the file itself.
        old.close();
        assertEquals(DBConstant.DB_VERSION, new DatabaseManager(app).getWritableDatabase().getVersion());
    }
}
