/*
 * Keeps a local SQLite table of app entries, Constants.table_office, and maps its rows to
 * CollAppInfo objects. The constructor gets the database helper, adds the platid column if it is
 * missing, and then stamps rows still at platid 0 with Constants.currentPlatid. The column step
 * must come first because the stamping query filters on that column. Each query method is
 * synchronized on the instance, runs inside a transaction that is marked successful only when no
 * exception occurs, and logs and swallows exceptions. The readers then return an empty list, 0 or
 * false. After onDestroy the helper is null, so later calls fail inside their try blocks and fall
 * back to those defaults.
 */
package com.gardevik.im.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardevik.im.bean.CollAppInfo;
import com.gardevik.im.bean.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OfficeService {
    /**
     * Null only before construction and after onDestroy. A null value makes every later call fail
     * early and return its default.
     */
    private DBOpenHelper mDBOpenHelper;

    public OfficeService(Context context) {
        // This is a fresh instance field, so the check is always true here and the setup always
        // runs once per instance.
        if (mDBOpenHelper == null) {
            mDBOpenHelper = DBOpenHelper.getDBOpenHelper(context);
            addPlatId();
            initPlatId();
        }
    }

    /**
     * Adds the platid column to tables created without it. Existing rows get 0, which initPlatId
     * then replaces.
     */
    private synchronized void addPlatId() {
        SQLiteDatabase mSqLiteDatabase = null;
        try {
            mSqLiteDatabase = mDBOpenHelper.getWritableDatabase();
            mSqLiteDatabase.beginTransaction();
            try {
                // Probes the column. If platid does not exist, compiling this query throws, and
                // the catch adds the column.
                mSqLiteDatabase.rawQuery("select platid from "
                        + Constants.table_office, null);

                // 如果列存在，则什么也不会发生
            } catch (Exception ex) {
                mSqLiteDatabase.execSQL("alter table " + Constants.table_office
                        + " add column platid integer default 0");
            }
            mSqLiteDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            endTransaction(mSqLiteDatabase);
            close(null, mSqLiteDatabase);
        }
    }

    /**
     * Gives every row still marked platid 0 the current platform id. It runs right after
     * addPlatId, so the column is guaranteed to exist.
     */
    private synchronized void initPlatId() {
        SQLiteDatabase mSqLiteDatabase = null;
        Cursor cursor = null;
        List<Integer> mIds = new ArrayList();
        try {
            mSqLiteDatabase = mDBOpenHelper.getWritableDatabase();
            mSqLiteDatabase.beginTransaction();

            // All matching ids are collected before any update runs, so the cursor is fully read
            // before rows change.
            cursor = mSqLiteDatabase.rawQuery("select _id from "
                    + Constants.table_office + " where platid=?", new String[]{"0"});
            while (cursor.moveToNext()) {

                int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                mIds.add(_id);
            }
            for (Integer _id : mIds
                    ) {
                // For example, rows with _id 3 and 7 at platid 0 both get Constants.currentPlatid.
                // Rows with a nonzero platid are left as they are.
                mSqLiteDatabase.execSQL("update " + Constants.table_office
                                + " set platid=? where _id=?",
                        new Object[]{Constants.currentPlatid, _id});
            }

            mSqLiteDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            endTransaction(mSqLiteDatabase);
            close(cursor, mSqLiteDatabase);

        }

    }

    /**
     * Inserts every entry in one transaction. If any insert throws, setTransactionSuccessful is
     * skipped and all rows from this call are rolled back.
     */
    public synchronized void save(List<CollAppInfo> collAppInfos) {
        SQLiteDatabase mSqLiteDatabase = null;
        Cursor cursor = null;

        try {
            mSqLiteDatabase = mDBOpenHelper.getWritableDatabase();
            mSqLiteDatabase.beginTransaction();
            // A null list throws here, the exception is caught, and nothing is inserted.
            int s = collAppInfos.size();
            for (int i = 0; s > i; i++) {
                CollAppInfo collAppInfo = collAppInfos.get(i);
                // _id is not supplied, and no duplicate check is made. Saving the same entry twice
                // gives two rows.
                mSqLiteDatabase.execSQL("insert into " + Constants.table_office
                                + "(platid,headimg,name,url,img_url,type,appmodulesign,counturl) values(?,?,?,?,?,?,?,?)",
                        new Object[]{collAppInfo.getPlatid(), collAppInfo.getHeadimg(),
                                collAppInfo.getAppName(), collAppInfo.getUrl(),
                                collAppInfo.getIconUrl(), collAppInfo.getType(), collAppInfo.getAppModuleSign(), collAppInfo.getCountUrl()});
            }
            mSqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            endTransaction(mSqLiteDatabase);
            close(cursor, mSqLiteDatabase);

        }
    }

    /**
     * The database is null when getting it threw, and then no transaction was begun to end.
     */
    private void endTransaction(SQLiteDatabase mSqLiteDatabase) {
        if (mSqLiteDatabase != null) {
            mSqLiteDatabase.endTransaction();
        }

    }

    /**
     * Only the cursor is closed. The database argument is not used, so the connection stays open
     * between calls.
     */
    private void close(Cursor cursor, SQLiteDatabase mSqLiteDatabase) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Matches the row by getId() and overwrites six columns. platid and type keep their stored
     * values. An id that matches no row changes nothing and raises no error.
     */
    public synchronized void updata(CollAppInfo collAppInfo) {
        SQLiteDatabase mSqLiteDatabase = null;
        try {
            mSqLiteDatabase = mDBOpenHelper.getWritableDatabase();
            mSqLiteDatabase.beginTransaction();
            mSqLiteDatabase
                    .execSQL(
                            "update "
                                    + Constants.table_office
                                    + " set headimg=?,name=?,url=?,img_url=?,appmodulesign=?,counturl=? where _id=?",
                            new Object[]{collAppInfo.getHeadimg(),
                                    collAppInfo.getAppName(),
                                    collAppInfo.getUrl(),
                                    collAppInfo.getIconUrl(), collAppInfo.getAppModuleSign(), collAppInfo.getCountUrl(), collAppInfo.getId()});
            mSqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(mSqLiteDatabase);
            close(null, mSqLiteDatabase);
        }
    }

    /**
     * Reads the cursor to its end and appends one CollAppInfo per row. The constructor takes its
     * arguments in a different order from the columns: platid, id, headimg, appModuleSign, name,
     * url, iconUrl, countUrl, type. Callers pass select * cursors so that every column is present.
     */
    private void getCollAppInfos(List<CollAppInfo> collAppInfos, Cursor cursor) {
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            int platid = cursor.getInt(cursor.getColumnIndex("platid"));
            int headimg = cursor.getInt(cursor.getColumnIndex("headimg"));
            String appName = cursor.getString(cursor.getColumnIndex("name"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String iconUrl = cursor
                    .getString(cursor.getColumnIndex("img_url"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            String appModuleSign = cursor.getString(cursor.getColumnIndex("appmodulesign"));
            String countUrl = cursor.getString(cursor.getColumnIndex("counturl"));
            collAppInfos.add(new CollAppInfo(platid, id, headimg,
                    appModuleSign, appName, url, iconUrl, countUrl, type));
        }
    }

    /**
     * SQLite reads "limit ?,?" as offset then count. For example, index 20 and number 10 return
     * rows 21 to 30 of that type. There is no order by, so a page follows the order in which
     * SQLite returns rows.
     */
    public synchronized List<CollAppInfo> getCollAppInfoScrollData(int type,
                                                                   int index, long number) {
        List<CollAppInfo> collAppInfos = new ArrayList<CollAppInfo>();
        SQLiteDatabase mSqLiteDatabase = null;
        Cursor cursor = null;
        try {
            mSqLiteDatabase = mDBOpenHelper.getReadableDatabase();
            mSqLiteDatabase.beginTransaction();
            cursor = mSqLiteDatabase
                    .rawQuery(
                            "select * from " + Constants.table_office + " where type=? limit ?,?",
                            new String[]{type+"", String.valueOf(index),
                                    String.valueOf(number)});
            getCollAppInfos(collAppInfos, cursor);
            mSqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            endTransaction(mSqLiteDatabase);
            close(cursor, mSqLiteDatabase);
        }
        return collAppInfos;
    }

    /**
     * Same row mapping as the paged query, but returns every row of the type.
     */
    public synchronized List<CollAppInfo> getCollAppInfoByType(int type) {
        List<CollAppInfo> collAppInfos = new ArrayList<CollAppInfo>();
        SQLiteDatabase mSqLiteDatabase = null;
        Cursor cursor = null;
        try {
            mSqLiteDatabase = mDBOpenHelper.getReadableDatabase();
            mSqLiteDatabase.beginTransaction();
            cursor = mSqLiteDatabase.rawQuery("select * from "
                    + Constants.table_office + " where type=?",
                    new String[]{type+""});
            getCollAppInfos(collAppInfos, cursor);
            mSqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            endTransaction(mSqLiteDatabase);
            close(cursor, mSqLiteDatabase);
        }
        return collAppInfos;
    }

    /**
     * One entry per row in table order, including null and repeated module signs. An empty table
     * gives an empty list.
     */
    public synchronized List<String> getAllAppCode() {
        List<String> appCodes = new ArrayList<>();
        SQLiteDatabase mSqLiteDatabase = null;
        Cursor cursor = null;
        try {
            mSqLiteDatabase = mDBOpenHelper.getReadableDatabase();
            mSqLiteDatabase.beginTransaction();
            cursor = mSqLiteDatabase.rawQuery("select appmodulesign from "
                    + Constants.table_office, null);
            while (cursor.moveToNext()) {
                String appModuleSign = cursor.getString(cursor.getColumnIndex("appmodulesign"));
                appCodes.add(appModuleSign);
            }

            mSqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            endTransaction(mSqLiteDatabase);
            close(cursor, mSqLiteDatabase);
        }
        return appCodes;
    }

    /**
     * Returns true when at least one row of this type has a non-null img_url that names a missing
     * file. Rows with a null img_url never count. No rows, or an error, gives false.
     */
    public synchronized boolean iconIsDelete(int type) {
        List<CollAppInfo> collAppInfos = new ArrayList<CollAppInfo>();
        SQLiteDatabase mSqLiteDatabase = null;
        Cursor cursor = null;
        try {
            mSqLiteDatabase = mDBOpenHelper.getReadableDatabase();
            mSqLiteDatabase.beginTransaction();
            cursor = mSqLiteDatabase.rawQuery("select * from "
                    + Constants.table_office + " where type=?",
                    new String[]{type + ""});
            getCollAppInfos(collAppInfos, cursor);
            for (CollAppInfo collAppInfo : collAppInfos) {
                if (collAppInfo.getIconUrl() != null
                        && !new File(collAppInfo.getIconUrl()).exists()) {
                    // Returning here skips setTransactionSuccessful, but the transaction wrote
                    // nothing, so ending it without success loses nothing.
                    return true;
                }

            }
            mSqLiteDatabase.setTransactionSuccessful();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            endTransaction(mSqLiteDatabase);
            close(cursor, mSqLiteDatabase);
        }

    }

    /**
     * Removes only paths that are existing regular files. Directories and missing paths are
     * skipped, and the result of delete is ignored.
     */
    private void deleteFiles(List<String> filePaths) {
        for (String filePath : filePaths
                ) {
            File file = new File(filePath);
            if (file.isFile() && file.exists()) {
                file.delete();
            }
        }

    }

    /**
     * Deletes each icon file named in img_url, then every row of the table.
     */
    public synchronized void deleteAll() {
        SQLiteDatabase mSqLiteDatabase = null;
        Cursor cursor = null;
        try {
            mSqLiteDatabase = mDBOpenHelper.getWritableDatabase();
            mSqLiteDatabase.beginTransaction();
            cursor = mSqLiteDatabase.rawQuery("select img_url from "
                    + Constants.table_office, null);
            List<String> filePaths = new ArrayList<>();
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(cursor.getColumnIndex("img_url"));
                if (filePath != null) {
                    filePaths.add(filePath);
                }
            }
            // File removal happens outside SQLite. If the delete statement then fails and rolls
            // back, the rows come back but the icon files stay deleted.
            deleteFiles(filePaths);
            mSqLiteDatabase.execSQL("delete from " + Constants.table_office);
            mSqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(mSqLiteDatabase);
            close(cursor, mSqLiteDatabase);
        }
    }

    /**
     * count(*) always yields exactly one row, so moveToFirst and column 0 hold the total. An error
     * leaves the count at 0.
     */
    public synchronized int getCount() {
        int count = 0;
        SQLiteDatabase mSqLiteDatabase = null;
        Cursor cursor = null;
        try {
            mSqLiteDatabase = mDBOpenHelper.getReadableDatabase();
            mSqLiteDatabase.beginTransaction();
            cursor = mSqLiteDatabase.rawQuery("select count(*) from "
                    + Constants.table_office, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            mSqLiteDatabase.setTransactionSuccessful();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            endTransaction(mSqLiteDatabase);
            close(cursor, mSqLiteDatabase);
        }
        return count;
    }

    /**
     * Releases the helper and nulls it. After this the instance only returns defaults, so a new
     * OfficeService is needed to use the table again.
     */
    public synchronized void onDestroy() {
        if (mDBOpenHelper != null) {
            mDBOpenHelper.onDestroy();
        }
        mDBOpenHelper = null;
    }
}
