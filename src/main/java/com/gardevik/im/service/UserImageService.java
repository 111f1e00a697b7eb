/*
 * Stores, looks up and clears one image record per (platid, userid) pair in a SQLite table reached
 * through a shared DBOpenHelper. save inserts or overwrites the row for a pair, find reads it back
 * as a UserImage, and delete removes every row along with the image files their paths name. Each
 * public method is synchronized on the instance and runs its SQL in a transaction. The transaction
 * commits only when no exception occurred, and failures are printed and swallowed. onDestroy
 * releases the helper and is meant to be the last call.
 */
package com.gardevik.im.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.UserImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserImageService {

    private DBOpenHelper mDBOpenHelper;

    public UserImageService(Context context) {
        if (mDBOpenHelper == null)
            mDBOpenHelper = DBOpenHelper.getDBOpenHelper(context);
    }

    /**
     * Upserts by key: a select on platid and userid decides between insert and update, so the
     * table keeps one row per pair as long as writes go through here. The ids are turned into
     * strings for the query but passed as they are to the write. Any exception skips
     * setTransactionSuccessful, so endTransaction rolls back.
     */
    public synchronized void save(UserImage image) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();

            cursor = db.rawQuery("select * from " + Constants.table_userimage
                            + " where platid=? and userid=?",
                    new String[]{image.getPlatid() + "", image.getUserId() + ""});
            // 没有记录
            if (!cursor.moveToNext()) {
                db.execSQL("insert into " + Constants.table_userimage + "(md5,imagepath,platid,userid) values(?,?,?,?)",
                        new Object[]{image.getMd5(), image.getImagePath(), image.getPlatid(), image.getUserId()});

            } else {
                db.execSQL("update " + Constants.table_userimage + " set md5=?,imagepath=? where platid=? and userid=?",
                        new Object[]{image.getMd5(), image.getImagePath(), image.getPlatid(), image.getUserId()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(cursor,db);
        }
    }

    /**
     * Runs in finally, where db is still null if getting the database threw, hence the check.
     */
    private void endTransaction(SQLiteDatabase db) {
        if (db != null)
            db.endTransaction();
    }

    private void close(Cursor cursor,SQLiteDatabase db) {
        if (cursor != null)
            cursor.close();
    }

    /**
     * Returns null both when no row matches and when the query fails; only the first matching row
     * is read.
     */
    public synchronized UserImage find(int platid, int userid) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        UserImage image = null;
        try {
            db = mDBOpenHelper.getReadableDatabase();
            db.beginTransaction();

            cursor = db.rawQuery("select * from " + Constants.table_userimage + " where platid=? and userid=?",
                    new String[]{platid + "", userid + ""});
            if (cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndex("imagepath"));
                String md5 = cursor.getString(cursor.getColumnIndex("md5"));
                image = new UserImage(platid, userid, md5, path);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(cursor,db);
        }
        return image;
    }

    public synchronized void delete() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();

            cursor = db.rawQuery("select imagepath from " + Constants.table_userimage, null);
            List<String> paths = new ArrayList<String>();
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("imagepath"));
                if (path != null)
                    paths.add(path);
            }
            // Files are removed before the delete statement runs, and those removals are not
            // undone if the transaction later rolls back.
            deleteFiles(paths);
            db.execSQL("delete from " + Constants.table_userimage);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(cursor,db);
        }
    }


    private void deleteFiles(List<String> paths) {
        for (String path : paths) {
            File file = new File(path);
            // Directories and missing paths are skipped, and the result of delete is ignored, so a
            // file that cannot be removed stays without notice.
            if (file.isFile() && file.exists()) {
                file.delete();
            }
        }
    }


    public synchronized void onDestroy() {
        if(mDBOpenHelper!=null)
            mDBOpenHelper.onDestroy();
        mDBOpenHelper = null;
    }

}
