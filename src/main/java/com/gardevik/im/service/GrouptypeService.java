/*
 * Keeps group type names per platform in a SQLite table. The constructor first adds the platid
 * column when it is missing and then gives rows still holding platid 0 the value of
 * Constants.currentPlatid. That order matters because the second step queries platid. Each write
 * runs in one transaction that is rolled back on error, and errors are printed, not thrown.
 */
package com.gardevik.im.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.GroupType;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组类别表
 *
 */
public class GrouptypeService {

    private DBOpenHelper mDBOpenHelper;

    public GrouptypeService(Context context) {
        if (mDBOpenHelper == null) {
            mDBOpenHelper = DBOpenHelper.getDBOpenHelper(context);
            addPlatId();
            initPlatId();
        }
    }

    /**
     * Selecting platid fails when the column is absent, and the catch adds it with default 0,
     * which initPlatId then replaces.
     */
    private synchronized void addPlatId() {
        SQLiteDatabase db = null;
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                Cursor tempCursor = db.rawQuery("select platid from " + Constants.table_grouptype, null);
            }catch (Exception e){
                db.execSQL("alter table " + Constants.table_grouptype + " add column platid integer default 0");
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(null, db);
        }
    }

    /**
     * Collects matching ids first and updates afterwards, so no row is written while the cursor is
     * still being read. Example: rows _id 1 with platid 0 and _id 2 with platid 5, with
     * currentPlatid 3, end as 3 and 5.
     */
    private synchronized void initPlatId() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            List<Integer> _idList = new ArrayList<Integer>();
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            cursor = db.rawQuery("select _id from " + Constants.table_grouptype + " where platid=?", new String[]{0+""});// 有参数放均在args之中
            while (cursor.moveToNext()) {
                int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                _idList.add(_id);
            }

            for (Integer _id: _idList){
                db.execSQL("update " + Constants.table_grouptype + " set platid=? where _id=?",
                        new Object[]{Constants.currentPlatid, _id});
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
     * Inserts every item in one transaction: either all rows are added or, when any insert throws,
     * none are. An empty list commits nothing, and this method does not check for duplicates.
     */
    public synchronized void save(List<GroupType> groupTypeList) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            int i = 0;
            int size = groupTypeList.size();
            while (size > i) {
                GroupType groupType = groupTypeList.get(i);
                db.execSQL("insert into " + Constants.table_grouptype + "(platid,name,id) values(?,?,?)",
                        new Object[]{groupType.getPlatid(), groupType.getName(), groupType.getId()});
                i++;
            }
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
     * Returns the name stored for the given platid and type id, or null when no row matches or the
     * query fails. Returning inside the try skips setTransactionSuccessful, which only discards a
     * read.
     */
    public synchronized String getIdByName(int platid, int grouptypeId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBOpenHelper.getReadableDatabase();
            db.beginTransaction();
            cursor = db.rawQuery("select name from " + Constants.table_grouptype + " where platid=? and id=?", new String[]{platid+"", grouptypeId+""});// 有参数放均在args之中
            if (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                return name;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(cursor, db);
        }
        return null;
    }

    /**
     * Clears the table for all platforms.
     */
    public synchronized void delete() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            db.execSQL("delete from " + Constants.table_grouptype);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(cursor, db);
        }
    }

    /**
     * The helper's onDestroy runs and the reference is dropped; later calls only log errors.
     */
    public synchronized void onDestroy() {
        if (mDBOpenHelper != null) {
            mDBOpenHelper.onDestroy();
        }
        mDBOpenHelper =	null;
    }
}
