/*
 * Caches two kinds of group data in SQLite: xml documents with their md5, keyed by platid,
 * groupid, grouptype and requesttype, and announcement content with a read mark, keyed by platid,
 * groupid and storagetype. Each write checks for an existing row inside the same transaction, so
 * the check and the write see one state. Reads return a fallback instead of throwing when no row
 * exists or an error occurs: an empty string, 0, or for md5 a random string. Errors are printed
 * and never thrown.
 */
package com.gardevik.im.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.GroupXml;

import java.util.UUID;

/**
 * 群组xml数据表
 *
 */
public class GroupxmlService {

    private DBOpenHelper mDBOpenHelper;

    /**
     * No column is added here, so both tables must already have every column these queries use.
     */
    public GroupxmlService(Context context) {
        if (mDBOpenHelper == null) {
            mDBOpenHelper = DBOpenHelper.getDBOpenHelper(context);
        }
    }

    /**
     * Upserts by the four-part key: with no match it inserts a new row, otherwise it overwrites
     * md5 and xml and leaves the key columns alone. Saving twice with the same key through this
     * method leaves one row holding the latest data.
     */
    public synchronized void save(GroupXml groupXml) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            cursor = db.rawQuery("select * from " + Constants.table_groupxml+" where platid=? and groupid=? and grouptype=? and requesttype=?", new String[]{groupXml.getPlatid()+"", groupXml.getGroupid()+"", groupXml.getGrouptype()+"", groupXml.getRequesttype()+""});
            if (!cursor.moveToNext()) {
                db.execSQL("insert into " + Constants.table_groupxml + "(platid,groupid,md5,xml,grouptype,requesttype) values(?,?,?,?,?,?)",
                        new Object[]{groupXml.getPlatid(), groupXml.getGroupid(), groupXml.getMd5(), groupXml.getXml(), groupXml.getGrouptype(), groupXml.getRequesttype()});
            }else {
                //更新数据
                db.execSQL("update " + Constants.table_groupxml + " set md5=?,xml=? where platid=? and groupid=? and grouptype=? and requesttype=?",
                        new Object[]{groupXml.getMd5(), groupXml.getXml(), groupXml.getPlatid(), groupXml.getGroupid(), groupXml.getGrouptype(), groupXml.getRequesttype()});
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
     * Replaces the content of the announcement row matching the three-part key; when none exists
     * nothing is inserted, so saveAnnouncement must have created the row first.
     */
    public synchronized void updateContentByid(String content, int platid, int groupid, int storagetype) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            db.execSQL("update " + Constants.table_groupAnnouncementCache + " set content=? where platid=? and groupid=? and storagetype=?",
                    new Object[]{content, platid, groupid, storagetype});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(cursor, db);
        }
    }

    /**
     * Like updateContentByid but for readmark; a missing row stays missing.
     */
    public synchronized void updateReadMarkByid(int readmark, int platid, int groupid, int storagetype) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            db.execSQL("update " + Constants.table_groupAnnouncementCache + " set readmark=? where platid=? and groupid=? and storagetype=?",
                    new Object[]{readmark, platid, groupid, storagetype});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(cursor, db);
        }
    }

    /**
     * Inserts only when no row has this key; an existing row keeps its content and read mark, so
     * later changes go through the two update methods.
     */
    public synchronized void saveAnnouncement(int platid, int groupid, int readmark, int storagetype, String content) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            cursor = db.rawQuery("select * from " + Constants.table_groupAnnouncementCache + " where platid=? and groupid=? and storagetype=?",
                    new String[]{platid + "", groupid + "", storagetype + ""});
            if (!cursor.moveToNext())
                db.execSQL("insert into " + Constants.table_groupAnnouncementCache + "(platid,groupid,readmark,storagetype,content) values(?,?,?,?,?)",
                        new Object[]{platid, groupid, readmark, storagetype, content});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(cursor, db);
        }
    }

    private void endTransaction(SQLiteDatabase db) {
        if (db != null) {
            db.endTransaction();
        }
    }

    private void close(Cursor cursor, SQLiteDatabase db) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns the stored md5, or, when no row matches or the query fails, a fresh random UUID
     * string that is not stored. Example: with nothing cached, two calls for the same key return
     * two different strings.
     */
    public synchronized String getMd5ById(int platid, int groupid, int grouptype, int requesttype) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBOpenHelper.getReadableDatabase();
            db.beginTransaction();
            cursor = db.rawQuery("select md5 from " + Constants.table_groupxml + " where platid=? and groupid=? and grouptype=? and requesttype=?",
                    new String[]{platid + "", groupid + "", grouptype + "", requesttype + ""});// 有参数放均在args之中
            if (cursor.moveToNext()) {
                String md5 = cursor.getString(cursor.getColumnIndex("md5"));
                return md5;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(cursor, db);
        }
        return UUID.randomUUID().toString();
    }

    /**
     * Returns the announcement content, or an empty string when no row matches or the query fails.
     */
    public synchronized String getContentById(int platid, int groupid, int storagetype) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBOpenHelper.getReadableDatabase();
            db.beginTransaction();
            cursor = db.rawQuery("select content from " + Constants.table_groupAnnouncementCache + " where platid=? and groupid=? and storagetype=?",
                    new String[]{platid + "", groupid + "", storagetype + ""});// 有参数放均在args之中
            if (cursor.moveToNext()) {
                return cursor.getString(cursor.getColumnIndex("content"));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(cursor, db);
        }
        return "";
    }

    /**
     * Returns the read mark, or 0 when no row matches, which looks the same as a stored readmark
     * of 0.
     */
    public synchronized int getReadMarkById(int platid, int groupid, int storagetype) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBOpenHelper.getReadableDatabase();
            db.beginTransaction();
            cursor = db.rawQuery("select readmark from " + Constants.table_groupAnnouncementCache + " where platid=? and groupid=? and storagetype=?",
                    new String[]{platid + "", groupid + "", storagetype + ""});// 有参数放均在args之中
            if (cursor.moveToNext()) {
                return cursor.getInt(cursor.getColumnIndex("readmark"));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(cursor, db);
        }
        return 0;
    }

    /**
     * Returns the cached xml, or an empty string when none is stored under the four-part key.
     */
    public synchronized String getXmlById(int platid, int groupid, int grouptype, int requesttype) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBOpenHelper.getReadableDatabase();
            db.beginTransaction();
            cursor = db.rawQuery("select xml from " + Constants.table_groupxml + " where platid=? and groupid=? and grouptype=? and requesttype=?", new String[]{platid + "", groupid + "", grouptype + "", requesttype + ""});// 有参数放均在args之中
            if (cursor.moveToNext()) {
                String xml = cursor.getString(cursor.getColumnIndex("xml"));
                return xml;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(cursor, db);
        }
        return "";
    }

    /**
     * Clears only the xml table; rows in table_groupAnnouncementCache are kept.
     */
    public synchronized void delete() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            db.execSQL("delete from " + Constants.table_groupxml);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(cursor, db);
        }
    }

    /**
     * The helper's onDestroy runs and the reference is dropped.
     */
    public synchronized void onDestroy() {
        if (mDBOpenHelper != null) {
            mDBOpenHelper.onDestroy();
        }
        mDBOpenHelper =	null;
    }
}
