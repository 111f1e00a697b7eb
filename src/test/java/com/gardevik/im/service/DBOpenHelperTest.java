/*
 * Checks that DBOpenHelper, given a database file left at version 2, brings it to version 3 and
 * that the message table can then be queried.
 */
package com.gardevik.im.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardevik.im.bean.Constants;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local database that an older app version left behind after an update. */
@RunWith(RobolectricTestRunner.class)
public class DBOpenHelperTest {

    @Test
    public void olderDatabaseIsRebuiltAndStaysUsable() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The public static fields of Constants whose names start with table_ are set by
        // reflection to their own name plus "_7". This gives per-user table names for user 7,
        // which the query below uses.
        Constants.currentUserid = "7";
        for (Field table : Constants.class.getFields()) {
            if (table.getName().startsWith("table_")) table.set(null, table.getName() + "_7");
        }
        // The file is created directly under the helper's database name and marked version 2, so
        // the helper finds an older version when it opens it.
        SQLiteDatabase old = app.openOrCreateDatabase("im.db" + Constants.currentPlatid, Context.MODE_PRIVATE, null);
        old.setVersion(2);
        old.close();
        DBOpenHelper.getDBOpenHelper(app).onDestroy();

        SQLiteDatabase db = DBOpenHelper.getDBOpenHelper(app).getWritableDatabase();
        assertEquals(3, db.getVersion());
        // The query throws if the rebuilt database has no such table. The cursor is closed at once
        // because only its creation is checked.
        db.rawQuery("select * from " + Constants.table_message, null).close();
        DBOpenHelper.getDBOpenHelper(app).onDestroy();
    }
}
