/*
 * Stores group approval events in a local SQLite table and reads them back as GroupEvent objects.
 * Each public method takes the object lock, gets a database from the shared DBOpenHelper and runs
 * its SQL in a transaction that is marked successful only when no exception occurred, so a failed
 * write is rolled back. Errors are printed and swallowed, never thrown, so callers get an empty or
 * partial list instead of an exception. The constructor adds the grpcate column before any read
 * relies on it.
 */
package com.gardevik.im.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.GroupEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组审批表
 *
 */
public class GroupapproveService {

    /**
     * Obtained in the constructor and set to null by onDestroy; after that, each method's first
     * database call throws inside its try and is only logged.
     */
    private DBOpenHelper mDBOpenHelper;

    /**
     * Runs addColumn so grpcate exists before any method reads it by name.
     */
    public GroupapproveService(Context context) {
        if (mDBOpenHelper == null) {
            mDBOpenHelper = DBOpenHelper.getDBOpenHelper(context);
            addColumn();
        }
    }

    /**
     * Inserts one event as a new row; subtype always starts at 0, operatetype comes from
     * getSubGroupOp and joinid from getAppid. On any exception the transaction ends unmarked, so
     * no row is added.
     */
    public synchronized void save(GroupEvent groupEvent) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            cursor = db.rawQuery("select * from " + Constants.table_groupapprove, null);
            db.execSQL("insert into " + Constants.table_groupapprove + "(platid,groupid,groupname,subtype,content,date,reason,operatetype,joinid,userid,grpcate) values(?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{groupEvent.getPlatid(), groupEvent.getGroupid(), groupEvent.getGroupname(), 0, groupEvent.getContent(), groupEvent.getApproveDate(), groupEvent.getReason(), groupEvent.getSubGroupOp(), groupEvent.getAppid(), groupEvent.getUserId(), groupEvent.getGrpCate()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(cursor, db);
        }
    }

    /**
     * Probes for grpcate by selecting it; SQLite rejects the select when the column is absent, and
     * the catch then adds it with default 0, so existing rows read as 0. Running it again finds
     * the column and changes nothing.
     */
    private synchronized void addColumn()  {
        SQLiteDatabase db = null;
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                Cursor tempCursor = db.rawQuery("select grpcate from " + Constants.table_groupapprove, null);
            }catch (Exception e){
                db.execSQL("alter table " + Constants.table_groupapprove + " add column grpcate integer default 0");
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
     * Returns every row as a GroupEvent in cursor order; an empty table gives an empty list, never
     * null. If reading fails midway, the rows read before the failure are still returned.
     */
    public synchronized List<GroupEvent> getGroupEventList() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<GroupEvent> groupEventList = new ArrayList<GroupEvent>();
        try {
            db = mDBOpenHelper.getReadableDatabase();
            db.beginTransaction();
            cursor = db.rawQuery("select * from " + Constants.table_groupapprove, null);// 有参数放均在args之中
            while (cursor.moveToNext()) {
                // Columns are looked up by name, so the table's column order does not matter.
                int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                int platid = cursor.getInt(cursor.getColumnIndex("platid"));
                int groupid = cursor.getInt(cursor.getColumnIndex("groupid"));
                String groupname = cursor.getString(cursor.getColumnIndex("groupname"));
                int subtype = cursor.getInt(cursor.getColumnIndex("subtype"));
                int operatetype = cursor.getInt(cursor.getColumnIndex("operatetype"));
                String joinid = cursor.getString(cursor.getColumnIndex("joinid"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                String reason = cursor.getString(cursor.getColumnIndex("reason"));
                int grpCate = cursor.getInt(cursor.getColumnIndex("grpcate"));
                // The constructor takes subtype and operatetype before joinid, and reason before
                // date; keep this order when adding fields.
                GroupEvent groupEvent = new GroupEvent(_id, platid, groupid, subtype, operatetype, joinid, groupname, content, reason, date, grpCate);
                groupEventList.add(groupEvent);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(cursor, db);
        }
        return groupEventList;
    }

    /**
     * Sets the subtype column, not operatetype, of the row whose _id matches; an unknown _id
     * updates nothing and raises no error.
     */
    public synchronized void updataOperateType(int _id, int subtype) {
        SQLiteDatabase db = null;
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            db.execSQL("update " + Constants.table_groupapprove + " set subtype=? where _id=?",
                    new Object[]{subtype, _id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(null, db);
        }
    }

    /**
     * Same mapping as getGroupEventList, limited to rows where both platid and groupid match.
     */
    public synchronized List<GroupEvent> getGroupEventListByGroupId(int platid, int myGroupId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<GroupEvent> groupEventList = new ArrayList<GroupEvent>();
        try {
            db = mDBOpenHelper.getReadableDatabase();
            db.beginTransaction();
            // The int keys are passed as strings because rawQuery takes only String arguments.
            cursor = db.rawQuery("select * from " + Constants.table_groupapprove +" where platid=? and groupid=?", new String[]{platid+"", myGroupId+""});// 有参数放均在args之中
            while (cursor.moveToNext()) {
                int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                int platidFromSql = cursor.getInt(cursor.getColumnIndex("platid"));
                int groupid = cursor.getInt(cursor.getColumnIndex("groupid"));
                String groupname = cursor.getString(cursor.getColumnIndex("groupname"));
                int subtype = cursor.getInt(cursor.getColumnIndex("subtype"));
                int operatetype = cursor.getInt(cursor.getColumnIndex("operatetype"));
                String joinid = cursor.getString(cursor.getColumnIndex("joinid"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                String reason = cursor.getString(cursor.getColumnIndex("reason"));
                int grpCate = cursor.getInt(cursor.getColumnIndex("grpcate"));
                GroupEvent groupEvent = new GroupEvent(_id, platidFromSql, groupid, subtype, operatetype, joinid, groupname, content, reason, date, grpCate);
                groupEventList.add(groupEvent);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(cursor, db);
        }
        return groupEventList;
    }

    /**
     * Skips when the database was never obtained, so the finally block does not throw a second
     * exception.
     */
    private void endTransaction(SQLiteDatabase db) {
        if (db != null) {
            db.endTransaction();
        }
    }

    /**
     * Closes only the cursor; the database handle stays with the shared helper.
     */
    private void close(Cursor cursor, SQLiteDatabase db) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Removes all approval rows for every platform and group.
     */
    public synchronized void delete() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            db.execSQL("delete from " + Constants.table_groupapprove);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(cursor, db);
        }
    }

    /**
     * Removes only rows matching both platid and myGroupId; other groups keep their rows.
     */
    public synchronized void deleteByGroupId(int platid, int myGroupId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            db.execSQL("delete from " + Constants.table_groupapprove+" where platid=? and groupid=?", new String[]{platid+"", myGroupId+""});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(cursor, db);
        }
    }

    /**
     * Releases the helper through its own onDestroy and drops the reference, so this instance
     * should not be used afterwards.
     */
    public synchronized void onDestroy() {
        if (mDBOpenHelper != null) {
            mDBOpenHelper.onDestroy();
        }
        mDBOpenHelper =	null;
    }

}
