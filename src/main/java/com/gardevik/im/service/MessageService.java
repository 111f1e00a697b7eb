/*
 * Keeps message rows in the SQLite table named by Constants.table_message and reads them back,
 * through the DBOpenHelper obtained in the constructor. Building an instance first upgrades the
 * schema: addPlatId adds a platid column when a probe query fails, then initPlatId moves rows
 * still at platid 0 to Constants.currentPlatid. batchSave inserts or updates rows by task id,
 * delete removes one row, find loads every row into Message objects, and getCount counts them.
 * Each public method is synchronized, runs in its own transaction, prints and swallows any
 * exception, and closes only its cursor. onDestroy drops the helper.
 */
package com.gardevik.im.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 消息
 */
public class MessageService {
    /**
     * Set once in the constructor and cleared only by onDestroy; every method gets its database
     * from it.
     */
    private DBOpenHelper mDBOpenHelper;

    public MessageService(Context context) {
        // In a new instance the field is always null here, so the block always runs. addPlatId
        // must come first, because initPlatId's query filters on platid and would only print an
        // error if the column were missing.
        if (null == mDBOpenHelper) {
            mDBOpenHelper = DBOpenHelper.getDBOpenHelper(context);
            addPlatId(); // 可升级
            initPlatId(); // 可升级
        }
    }

    /**
     * 可升级-给message添加platid字段
     */
    private synchronized void addPlatId() {
        SQLiteDatabase db = null;
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                // The query names the platid column, so on a table without it the call throws and
                // the catch below adds the column.
                db.rawQuery("select platid from " + Constants.table_message,
                        null);
            } catch (Exception e) {
                // Rows that already exist get the default 0, which initPlatId then replaces with
                // the current platform id.
                db.execSQL("alter table " + Constants.table_message
                        + " add column platid integer default 0");
            }
            // Reached on both paths, because the inner catch handles a missing column.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(null, db);
        }
    }

    /**
     * 可升级-初始化platid
     */
    private synchronized void initPlatId() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<Integer> _ids = new ArrayList<Integer>();
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            // All matching ids are read before any update runs, so the updates do not touch rows
            // while this cursor is still being read.
            cursor = db.rawQuery("select _id from " + Constants.table_message
                    + " where platid=?", new String[] { "0" });
            while (cursor.moveToNext()) {
                int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                _ids.add(_id);
            }
            // Example: rows 1 and 2 at platid 0 with currentPlatid 3 both become 3. Rows with any
            // other platid are left alone. If one update throws, none is committed.
            for (Integer _id : _ids) {
                db.execSQL("update " + Constants.table_message
                        + " set platid=? where _id=?", new Object[] {
                        Constants.currentPlatid, _id });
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
     * 批量新增或编辑
     */
    public synchronized void batchSave(Map<String, Message> msgCache) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            // The map keys are only used for lookup; the row id comes from each message's task id.
            for (Iterator<String> iterator = msgCache.keySet().iterator(); iterator
                    .hasNext();) {
                Message message = msgCache.get(iterator.next());
                // Each iteration closes the previous cursor before reassigning it; the last
                // cursor is closed in finally.
                close(cursor, db);
                // A null message or a failing statement throws here or below, so every row written
                // earlier in the same call is rolled back.
                cursor = db.rawQuery("select * from "
                        + Constants.table_message + " where _id=?",
                        new String[] { "" + message.getTaskId() });
                // A new row takes platid from Constants.currentPlatid.
                if (!cursor.moveToNext()) {// 没有找到记录，则新增
                    db.execSQL(
                            "insert into "
                                    + Constants.table_message
                                    + "(_id,"
                                    + "platid,"
                                    + "touserid,"
                                    + "msg,"
                                    + "sendtime,"
                                    + "fileid,"
                                    + "viewguid,"
                                    + "editguid,"
                                    + "filetype,"
                                    + "filesize,"
                                    + "fileduration,"
                                    + "packageid"
                                    + ") values(?,?,?,?,?,?,?,?,?,?,?,?)",
                            new Object[] { message.getTaskId(),
                                    Constants.currentPlatid,
                                    message.getToUserId(), message.getMsg(),
                                    message.getSendTime(), message.getFileId(),
                                    message.getViewGuid(),
                                    message.getEditGuid(),
                                    message.getFileType(),
                                    message.getFileSize(),
                                    message.getFileDuration(),
                                    message.getPackageId() });
                } else {
                    // The update leaves platid as it is, so a row keeps the platform it was first
                    // saved under.
                    db.execSQL(
                            "update "
                                    + Constants.table_message
                                    + " set touserid=?,msg=?,sendtime=?,fileid=?,viewguid=?,editguid=?,filetype=?,filesize=?,fileduration=?,packageid=? where _id=?",
                            new Object[] { message.getToUserId(),
                                    message.getMsg(), message.getSendTime(),
                                    message.getFileId(), message.getViewGuid(),
                                    message.getEditGuid(),
                                    message.getFileType(),
                                    message.getFileSize(),
                                    message.getFileDuration(),
                                    message.getPackageId(), message.getTaskId() });
                }
            }
            // With an empty map the loop is skipped and an empty transaction commits.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(cursor, db);
        }
    }

    /**
     * 删除
     * 
     * @param taskId
     */
    public synchronized void delete(String taskId) {
        SQLiteDatabase db = null;
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            // Deleting an id that has no row changes nothing and raises no error.
            db.execSQL("delete from " + Constants.table_message + " where _id=?",
                    new Object[] { taskId });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(null, db);
        }
    }

    /**
     * 查找
     */
    public synchronized List<Message> find() {
        // Rows added before an error stay in this list, so a failed read can return some rows
        // instead of an empty list.
        List<Message> messages = new ArrayList<Message>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBOpenHelper.getReadableDatabase();
            db.beginTransaction();
            cursor = db.rawQuery("select * from " + Constants.table_message,
                    null);
            while (cursor.moveToNext()) {
                // The integer _id becomes a decimal string, for example 42 becomes "42", matching
                // the string task ids that batchSave binds.
                String taskId = "" + cursor.getInt(cursor.getColumnIndex("_id"));
                int platid = cursor.getInt(cursor.getColumnIndex("platid"));
                int toUserId = cursor.getInt(cursor
                        .getColumnIndex("touserid"));
                String msg = cursor.getString(cursor.getColumnIndex("msg"));
                long sendTime = cursor.getLong(cursor
                        .getColumnIndex("sendtime"));
                String fileId = cursor.getString(cursor
                        .getColumnIndex("fileid"));
                String viewGuid = cursor.getString(cursor
                        .getColumnIndex("viewguid"));
                String editGuid = cursor.getString(cursor
                        .getColumnIndex("editguid"));
                int fileType = cursor.getInt(cursor.getColumnIndex("filetype"));
                int fileSize = cursor.getInt(cursor.getColumnIndex("filesize"));
                int fileDuration = cursor.getInt(cursor
                        .getColumnIndex("fileduration"));
                String packageId = cursor.getString(cursor
                        .getColumnIndex("packageid"));
                // The constructor takes ten column values; taskId and packageId are set afterwards
                // through setters.
                Message message = new Message(platid, toUserId, msg, sendTime,
                        fileId, viewGuid, editGuid, fileType, fileSize,
                        fileDuration);
                message.setTaskId(taskId);
                message.setPackageId(packageId);
                messages.add(message);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(cursor, db);
        }
        return messages;
    }

    /**
     * Under Android's SQLiteDatabase rules, this commits only if setTransactionSuccessful was
     * reached and otherwise rolls back. db is null when getting the database threw.
     */
    private void endTransaction(SQLiteDatabase db) {
        if (null != db) {
            db.endTransaction();
        }
    }

    /**
     * Accepts a null cursor, so callers that opened none pass null. The database itself stays open
     * for later calls.
     */
    private void close(Cursor cursor, SQLiteDatabase db) {
        if (null != cursor) {
            cursor.close();
        }
    }

    /**
     * 统计
     */
    public synchronized int getCount() {
        // Stays 0 if anything throws. count(*) always returns exactly one row, so moveToFirst has
        // a row to read.
        int count = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBOpenHelper.getReadableDatabase();
            db.beginTransaction();
            cursor = db.rawQuery("select count(*) from "
                    + Constants.table_message, null);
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
     * Afterwards every method fails inside its try when it asks the null helper for a database.
     * The error is printed, and the method returns an empty list or 0, or does nothing.
     */
    public synchronized void onDestroy() {
        if (mDBOpenHelper != null) {
            mDBOpenHelper.onDestroy();
        }
        mDBOpenHelper = null;
    }
}
