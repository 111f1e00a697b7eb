/*
 * Keeps one SQLiteOpenHelper per process that opens a database file named after the current
 * platform id and creates the app's chat, message, broadcast, shortcut, system-message, file and
 * group tables in it. Callers get the shared instance from getDBOpenHelper and call init once a
 * user id is set, because onCreate builds tables only while Constants.currentUserid is non-null. A
 * schema version change drops every table and rebuilds it through onCreate, so stored rows do not
 * survive an upgrade. onDestroy clears the shared instance so that the next getDBOpenHelper call
 * builds a helper for whatever platform id is current then.
 */
package com.gardevik.im.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardevik.im.bean.Constants;

/**
 * 创建数据库和表
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    /**
     * The single shared helper. It is set lazily by getDBOpenHelper and cleared by onDestroy.
     */
    private static DBOpenHelper mDBOpenHelper;

    /**
     * The file name is "im.db" with the platform id appended, so platform 7 opens "im.db7" and
     * each platform keeps its own data. Version 3 is compared with the stored version to decide
     * whether onUpgrade runs.
     */
    private DBOpenHelper(Context context) {
        //创建不同的产品的数据库
        super(context, "im.db"+Integer.toString(Constants.currentPlatid), null, 3);
    }

    /**
     * Synchronized, so two threads calling at once cannot build two helpers. Only the application
     * context is kept, so the static field never holds an Activity. The platform id is read only
     * when the helper is built; a later change to Constants.currentPlatid has no effect until
     * onDestroy clears this instance.
     */
    public static synchronized DBOpenHelper getDBOpenHelper(Context con){
        if (mDBOpenHelper == null){
            mDBOpenHelper = new DBOpenHelper(con.getApplicationContext());
        }
        return mDBOpenHelper;
    }

    /**
     * Opening the writable database runs onCreate by itself only for a new file. Calling onCreate
     * again here adds the tables to a file that was created while no user id was set; CREATE TABLE
     * IF NOT EXISTS leaves tables that already exist unchanged.
     */
    public void init(){
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        onCreate(db);
    }

    /**
     * Also called directly by init and onUpgrade. With no current user id it creates nothing, and
     * the database stays empty until a later call made after login.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        if (Constants.currentUserid != null) {
            // The conversation table and its _bak twin have identical columns, so rows can be
            // copied between them column for column.
            db.execSQL("CREATE TABLE IF NOT EXISTS "+Constants.table_conversation+
                    " (_id integer primary key autoincrement, headimg integer, name varchar(50), content varchar(500), talkdate datetime, employee_id integer , msgtype integer, orgid integer, mobilephone varchar(50), workphone varchar(50), workemail varchar(100), sex integer, newnum integer, grouptype integer, subname varchar(50), membertype integer)");
            db.execSQL("CREATE TABLE IF NOT EXISTS "+Constants.table_conversation_bak+
                    " (_id integer primary key autoincrement, headimg integer, name varchar(50), content varchar(500), talkdate datetime, employee_id integer , msgtype integer, orgid integer, mobilephone varchar(50), workphone varchar(50), workemail varchar(100), sex integer, newnum integer, grouptype integer, subname varchar(50), membertype integer)");

            // Chat history rows also carry file details (ids, guids, type, state, path, size) and
            // delivery fields such as readreplystatus; the _bak table below keeps the same layout.
            db.execSQL("CREATE TABLE IF NOT EXISTS "+Constants.table_talkhistory+
                    " (_id integer primary key autoincrement, platid integer, headimg integer, name varchar(50), content varchar(500), talkdate datetime, fileid integer, viewguid varchar(100), editguid varchar(100), filetype varchar(10), filestate integer, filepath varchar(200), filesize integer, employee_id integer,packid varchar(50), isoneself integer, readreplystatus integer, sex integer, groupid integer, grouptype integer, tempguid varchar(100))");
            db.execSQL("CREATE TABLE IF NOT EXISTS "+Constants.table_talkhistory_bak+
                    " (_id integer primary key autoincrement, platid integer, headimg integer, name varchar(50), content varchar(500), talkdate datetime, fileid integer, viewguid varchar(100), editguid varchar(100), filetype varchar(10), filestate integer, filepath varchar(200), filesize integer, employee_id integer,packid varchar(50), isoneself integer, readreplystatus integer, sex integer, groupid integer, grouptype integer, tempguid varchar(100))");

            // Unlike the other tables, _id here is a plain integer primary key without
            // autoincrement, so SQLite may reuse the ids of deleted rows, and inserts can supply
            // their own _id values.
            db.execSQL("CREATE TABLE IF NOT EXISTS "+Constants.table_message+
                    " (_id integer primary key, platid integer, touserid integer, msg varchar(500), sendtime integer, fileid varchar(500), viewguid varchar(500), editguid varchar(500), filetype integer, filesize integer, fileduration integer, packageid varchar(100))");

            // Broadcast rows keep a notread flag next to the content, and the _bak table repeats
            // the same columns.
            db.execSQL("CREATE TABLE IF NOT EXISTS "+Constants.table_broadcast+
                    " (_id integer primary key autoincrement, platid integer, headimg integer, sendname varchar(50), content varchar(500), talkdate datetime, receiver varchar(500), notread integer)");
            db.execSQL("CREATE TABLE IF NOT EXISTS "+Constants.table_broadcast_bak+
                    " (_id integer primary key autoincrement, platid integer, headimg integer, sendname varchar(50), content varchar(500), talkdate datetime, receiver varchar(500), notread integer)");

            db.execSQL("CREATE TABLE IF NOT EXISTS "+Constants.table_shortcut+
                    " (_id integer primary key autoincrement, platid integer, headimg integer, name varchar(50), url varchar(500), img_url varchar(500), type integer)");
            db.execSQL("CREATE TABLE IF NOT EXISTS "+Constants.table_shortcut_bak+
                    " (_id integer primary key autoincrement, platid integer, headimg integer, name varchar(50), url varchar(500), img_url varchar(500), type integer)");
            // Same columns as the shortcut tables plus appmodulesign and counturl. It has no _bak
            // twin.
            db.execSQL("CREATE TABLE IF NOT EXISTS "+Constants.table_office+
                    " (_id integer primary key autoincrement, platid integer, headimg integer, name varchar(50), url varchar(500), img_url varchar(500), type integer, appmodulesign varchar(500), counturl varchar(500))");

            // System messages keep title, url, app code and a notread flag; the _bak table below
            // has the same layout.
            db.execSQL("CREATE TABLE IF NOT EXISTS "+Constants.table_systemmessage+
                    " (_id integer primary key autoincrement, platid integer, headimg integer, sendname varchar(50), msgcontent varchar(500), msgtitle varchar(100),msgurl varchar(100),notread integer,talkdate datetime,appcode varchar(200))");
            db.execSQL("CREATE TABLE IF NOT EXISTS "+Constants.table_systemmessage_bak+
                    " (_id integer primary key autoincrement, platid integer, headimg integer, sendname varchar(50), msgcontent varchar(500), msgtitle varchar(100),msgurl varchar(100),notread integer,talkdate datetime,appcode varchar(200))");

            db.execSQL("CREATE TABLE IF NOT EXISTS "+Constants.table_filelist+
                    " (_id integer primary key autoincrement, platid integer, fileid integer, viewguid varchar(100), editid varchar(100),filename varchar(100),filesize integer,packageid varchar(100),filestate integer,filepath varchar(200))");

            //存储群组所属类别表
            db.execSQL("CREATE TABLE IF NOT EXISTS "+Constants.table_grouptype+
                    " (_id integer primary key autoincrement, platid integer, name varchar(100), id integer)");

            //存储xml缓存表
            db.execSQL("CREATE TABLE IF NOT EXISTS "+Constants.table_groupxml+
                    " (_id integer primary key autoincrement, platid integer, groupid integer, md5 varchar(500), xml text, grouptype integer, requesttype integer)");

            //存储群组审批
            db.execSQL("CREATE TABLE IF NOT EXISTS "+Constants.table_groupapprove +
                    " (_id integer primary key autoincrement, platid integer, groupid integer, groupname varchar(50), subtype integer, content varchar(500), date datetime, reason varchar(500), operatetype integer, joinid varchar(50), userid integer)");
            //公告本地缓存
            db.execSQL("CREATE TABLE IF NOT EXISTS "+Constants.table_groupAnnouncementCache+
                    " (_id integer primary key autoincrement, platid integer, groupid integer, readmark integer, storagetype integer, content varchar(500))");

            // Cached user head images, looked up by md5 and stored per platform and user id.
            db.execSQL("CREATE TABLE IF NOT EXISTS "+Constants.table_userimage+
                    " (_id integer primary key autoincrement, md5 varchar(500), imagepath varchar(500), platid integer, userid integer)");
        }
    }

    /**
     * Runs when the stored version differs from 3. Every table that onCreate makes is dropped, so
     * all local history is discarded rather than migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Constants.table_conversation);
        db.execSQL("DROP TABLE IF EXISTS " + Constants.table_conversation_bak);

        db.execSQL("DROP TABLE IF EXISTS " + Constants.table_talkhistory);
        db.execSQL("DROP TABLE IF EXISTS " + Constants.table_talkhistory_bak);

        db.execSQL("DROP TABLE IF EXISTS " + Constants.table_message);

        db.execSQL("DROP TABLE IF EXISTS " + Constants.table_broadcast);
        db.execSQL("DROP TABLE IF EXISTS " + Constants.table_broadcast_bak);

        db.execSQL("DROP TABLE IF EXISTS " + Constants.table_shortcut);
        db.execSQL("DROP TABLE IF EXISTS " + Constants.table_office);
        db.execSQL("DROP TABLE IF EXISTS " + Constants.table_shortcut_bak);

        db.execSQL("DROP TABLE IF EXISTS " + Constants.table_systemmessage);
        db.execSQL("DROP TABLE IF EXISTS " + Constants.table_systemmessage_bak);

        db.execSQL("DROP TABLE IF EXISTS " + Constants.table_filelist);

        db.execSQL("DROP TABLE IF EXISTS " + Constants.table_grouptype);
        db.execSQL("DROP TABLE IF EXISTS " + Constants.table_groupxml);
        db.execSQL("DROP TABLE IF EXISTS " + Constants.table_groupapprove);

        db.execSQL("DROP TABLE IF EXISTS " + Constants.table_groupAnnouncementCache);

        db.execSQL("DROP TABLE IF EXISTS " + Constants.table_userimage);

        // Rebuilds the schema. This is again skipped when no user id is set, in which case the
        // database is left without tables until init runs.
        onCreate(db);
    }

    /**
     * Only the static reference is cleared; this call does not close the database. Afterwards
     * getDBOpenHelper builds a new helper, picking up the current platform id.
     */
    public synchronized void onDestroy() {
        if(mDBOpenHelper != null) {
            mDBOpenHelper = null ;
        }
    }

}
