/*
 * Stores shortcut records in two SQLite tables through a shared DBOpenHelper. save writes each
 * bean to both the main and the backup table. updata and the paged query use only the main table,
 * while the type lookup, the count and the bulk delete use only the backup table. Construction
 * first adds a missing platid column, then stamps rows still at platid 0 with
 * Constants.currentPlatid. Each data method is synchronized and runs in a transaction that commits
 * only if nothing throws; errors are printed and swallowed, so callers get empty lists or a zero
 * count.
 */
package com.gardevik.im.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.ShortcutBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShortcutService {
    private DBOpenHelper mDBOpenHelper;

    public ShortcutService(Context context) {
        // The field is always null in a new instance, so this runs on every construction.
        // addPlatId must come first because initPlatId selects on the platid column.
        if (mDBOpenHelper == null) {
            mDBOpenHelper = DBOpenHelper.getDBOpenHelper(context);
            addPlatId();
            initPlatId();
        }
    }

    // Adds the platid column to both shortcut tables when querying it fails.
    private synchronized void addPlatId() {
        SQLiteDatabase db = null;
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                // The returned cursor is never read; only whether preparing the query throws
                // decides if the column is added.
                db.rawQuery("select platid from " + Constants.table_shortcut, null);
            } catch (Exception e) {
                // Default 0 marks existing rows as unassigned so that initPlatId picks them up
                // right after.
                db.execSQL("alter table " + Constants.table_shortcut + " add column platid integer default 0");
            }
            try {
                db.rawQuery("select platid from " + Constants.table_shortcut_bak, null);
            } catch (Exception e) {
                db.execSQL("alter table " + Constants.table_shortcut_bak + " add column platid integer default 0");
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(null, db);
        }
    }

    // Assigns the current platid to rows that still have the default 0.
    private synchronized void initPlatId() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<Integer> _ids = new ArrayList<Integer>();
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            // Ids are collected before any update so the cursor is fully scanned first. Example:
            // rows 3 and 7 at platid 0 with currentPlatid 2 both become 2.
            cursor = db.rawQuery("select _id from " + Constants.table_shortcut + " where platid=?", new String[]{"0"});
            for (; cursor.moveToNext(); ) {
                int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                _ids.add(_id);
            }
            for (Integer _id : _ids) {
                db.execSQL("update " + Constants.table_shortcut + " set platid=? where _id=?", new Object[]{Constants.currentPlatid, _id});
            }
            _ids.clear();
            // The first cursor is closed here because the variable is reused; the finally block
            // only sees the second one.
            cursor.close();
            cursor = db.rawQuery("select _id from " + Constants.table_shortcut_bak + " where platid=?", new String[]{"0"});
            for (; cursor.moveToNext(); ) {
                int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                _ids.add(_id);
            }
            for (Integer _id : _ids) {
                db.execSQL("update " + Constants.table_shortcut_bak + " set platid=? where _id=?", new Object[]{Constants.currentPlatid, _id});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(cursor, db);
        }
    }

    public synchronized void save(List<ShortcutBean> shortcutBeans) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            for (ShortcutBean shortcutBean : shortcutBeans) {
                // Both copies of each bean are written in one transaction, so an exception on any
                // bean rolls back every insert from this call. _id is not supplied, so the table
                // assigns it.
                db.execSQL("insert into " + Constants.table_shortcut + "(platid,headimg,name,url,img_url,type) values(?,?,?,?,?,?)",
                        new Object[]{shortcutBean.getPlatid(),shortcutBean.getHeadimg(), shortcutBean.getName(), shortcutBean.getUrl(), shortcutBean.getImg_url(), shortcutBean.getType()});
                db.execSQL("insert into " + Constants.table_shortcut_bak + "(platid,headimg,name,url,img_url,type) values(?,?,?,?,?,?)",
                        new Object[]{shortcutBean.getPlatid(),shortcutBean.getHeadimg(), shortcutBean.getName(), shortcutBean.getUrl(), shortcutBean.getImg_url(), shortcutBean.getType()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(cursor, db);
        }
    }

    /**
     * Ending without setTransactionSuccessful rolls the work back. db is null when opening the
     * database threw, and then nothing happens.
     */
    private void endTransaction(SQLiteDatabase db) {
        if (db != null) {
            db.endTransaction();
        }
    }

    /**
     * Only the cursor is closed; the database handle stays open and is left to the helper.
     */
    private void close(Cursor cursor, SQLiteDatabase db) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Only the main table row with the bean's id changes, and platid and type are kept. The backup
     * copy is untouched, so getShortcutByType still returns the values saved earlier. An id with
     * no row changes nothing.
     */
    public synchronized void updata(ShortcutBean shortcutBean) {
        SQLiteDatabase db = null;
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            db.execSQL("update " + Constants.table_shortcut + " set headimg=?,name=?,url=?,img_url=? where _id=?",
                    new Object[]{shortcutBean.getHeadimg(), shortcutBean.getName(), shortcutBean.getUrl(), shortcutBean.getImg_url(), shortcutBean.getId()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(null, db);
        }
    }

    /**
     * Appends one bean per remaining cursor row, looking columns up by name, so the query must
     * select _id, platid, headimg, name, url, img_url and type.
     */
    private void getShortcutBeans(List<ShortcutBean> shortcutBeans, Cursor cursor) {
        for (; cursor.moveToNext(); ) {
            int _id = cursor.getInt(cursor.getColumnIndex("_id"));
            int _platid = cursor.getInt(cursor.getColumnIndex("platid"));
            int headimg = cursor.getInt(cursor.getColumnIndex("headimg"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String img_url = cursor.getString(cursor.getColumnIndex("img_url"));
            int type1 = cursor.getInt(cursor.getColumnIndex("type"));
            shortcutBeans.add(new ShortcutBean(_platid, _id, headimg, name, url, img_url, type1));
        }
    }

    /**
     * SQLite reads "limit ?,?" as offset then count. With index 20 and number 10, it skips 20
     * matching rows and returns up to 10. There is no order by, so the order is whatever SQLite
     * returns.
     */
    public synchronized List<ShortcutBean> getShortcutScrollData(int type, int index, long number) {
        List<ShortcutBean> shortcutBeans = new ArrayList<ShortcutBean>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBOpenHelper.getReadableDatabase();
            db.beginTransaction();
            cursor = db.rawQuery("select * from " + Constants.table_shortcut + " where type=? limit ?,?", new String[]{type + "", String.valueOf(index), String.valueOf(number)});
            getShortcutBeans(shortcutBeans, cursor);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(cursor, db);
        }
        return shortcutBeans;
    }

    public synchronized List<ShortcutBean> getShortcutByType(int type) {
        List<ShortcutBean> shortcutBeans = new ArrayList<ShortcutBean>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBOpenHelper.getReadableDatabase();
            db.beginTransaction();
            // Reads the backup table, which gets every save but no updata edits.
            cursor = db.rawQuery("select * from " + Constants.table_shortcut_bak + " where type=?", new String[]{type + ""});
            getShortcutBeans(shortcutBeans, cursor);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(cursor, db);
        }
        return shortcutBeans;
    }

    private void deleteFiles(List<String> filePaths) {
        for (String filePath : filePaths) {
            File file = new File(filePath);
            // Only regular files are removed; directories and missing paths are skipped, and the
            // result of delete is ignored.
            if (file.isFile() && file.exists()) {
                file.delete();
            }
        }
    }

    public synchronized void deleteAll() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            // img_url values in the backup table are treated as local file paths, and null values
            // are dropped.
            cursor = db.rawQuery("select img_url from " + Constants.table_shortcut_bak, null);
            List<String> filePaths = new ArrayList<String>();
            for (; cursor.moveToNext(); ) {
                String filePath = cursor.getString(cursor.getColumnIndex("img_url"));
                if (filePath != null)
                    filePaths.add(filePath);
            }
            // Files are removed before the rows. If a later delete throws, the rows are rolled
            // back but the files are already gone.
            deleteFiles(filePaths);
            db.execSQL("delete from " + Constants.table_shortcut);
            db.execSQL("delete from " + Constants.table_shortcut_bak);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(cursor, db);
        }
    }

    public synchronized int getCount() {
        int count = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBOpenHelper.getReadableDatabase();
            db.beginTransaction();
            // Counts the backup table, not the main one. count stays 0 if the query fails.
            cursor = db.rawQuery("select count(*) from " + Constants.table_shortcut_bak, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(cursor, db);
        }
        return count;
    }

    /**
     * After this, the helper is null. Later data calls throw a NullPointerException inside their
     * try blocks, which is caught, so they return empty lists or 0.
     */
    public synchronized void onDestroy() {
        if (mDBOpenHelper != null) {
            mDBOpenHelper.onDestroy();
        }
        mDBOpenHelper = null;
    }

}
