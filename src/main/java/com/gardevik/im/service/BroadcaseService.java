/*
 * Stores broadcast messages in a main table and a backup table through a shared DBOpenHelper, and
 * upgrades older databases when an instance is built. The constructor adds the notread column,
 * then adds platid to both tables, then fills platid for rows still at the default 0 with
 * Constants.currentPlatid; initPlatId needs addPlatId to run first. Every public method is
 * synchronized on the instance. Each query or write runs in a transaction that is committed only
 * if setTransactionSuccessful is reached, and exceptions are printed and swallowed. Rows reach
 * callers as BroadcaseBean objects built from the same eight columns.
 */
package com.gardevik.im.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardevik.im.bean.BroadcaseBean;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.view.R;

import java.util.ArrayList;
import java.util.List;

public class BroadcaseService {
	private DBOpenHelper mDBOpenHelper;

    /**
     * mDBOpenHelper is still null for a new object, so the upgrade steps run on every
     * construction. Each step checks first, so it does nothing when its work is already done.
     */
    public BroadcaseService(Context context) {
        if (mDBOpenHelper == null) {
            mDBOpenHelper = DBOpenHelper.getDBOpenHelper(context);
            addNotreadColumn();
            addPlatId();
            initPlatId();
        }
    }

    /**
     * Probes each table by selecting platid. SQLite rejects an unknown column when it compiles the
     * query, so the exception means the column must be added with default 0.
     */
    private synchronized void addPlatId() {
        SQLiteDatabase db = null;
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.rawQuery("select platid from " + Constants.table_broadcast, null);
            } catch (Exception e) {
                //增加一列
                db.execSQL("alter table " + Constants.table_broadcast + " add column platid integer default 0");
            }
            try {
                db.rawQuery("select platid from " + Constants.table_broadcast_bak, null);
            } catch (Exception e) {
                //增加一列
                db.execSQL("alter table " + Constants.table_broadcast_bak + " add column platid integer default 0");
            }
            // Both ALTERs share this transaction; if anything throws, this line is skipped and
            // neither change is kept.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(null, db);
        }
    }
    
    /**
     * Rows that existed before platid was added carry the default 0, and this stamps them with the
     * current platform id. Example: rows with _id 3 and 7 at platid 0 become 5 when currentPlatid
     * is 5.
     */
    private synchronized void initPlatId() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<Integer> ids = new ArrayList<Integer>();
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            
            // Ids are collected first and updated only after the cursor has been read, so no
            // update is issued while the cursor is being stepped.
            cursor = db.rawQuery("select _id from " + Constants.table_broadcast + " where platid=?", new String[]{"0"});
            while(cursor.moveToNext()) {
                int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                ids.add(_id);
            }
            
            for (Integer integer : ids) {
                db.execSQL("update " + Constants.table_broadcast + " set platid=? where _id=?", 
                        new Object[]{Constants.currentPlatid, integer});
            }
            
            // The list is emptied so it can collect ids from the backup table.
            ids.clear();
            
            cursor = db.rawQuery("select _id from " + Constants.table_broadcast_bak + " where platid=?", new String[]{"0"});
            while(cursor.moveToNext()) {
                int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                ids.add(_id);
            }
            
            for (Integer integer : ids) {
                db.execSQL("update " + Constants.table_broadcast_bak + " set platid=? where _id=?", 
                        new Object[]{Constants.currentPlatid, integer});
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
	 * Same probe as addPlatId, but for notread and only on the main table.
	 */
	private synchronized void addNotreadColumn() {
	    SQLiteDatabase db = null;
	    try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.rawQuery("select notread from " + Constants.table_broadcast, null);
            } catch (Exception e) {
                //增加一列
                db.execSQL("alter table " + Constants.table_broadcast + " add column notread integer default 0");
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
	 * isBak selects the backup table instead of the main one. _id is left out, so SQLite assigns
	 * it.
	 */
	public synchronized void save(boolean isBak, BroadcaseBean broadcaseBean) {
	    SQLiteDatabase db = null;
	    try {
		    db = mDBOpenHelper.getWritableDatabase();
		    db.beginTransaction();
		    db.execSQL(
				"insert into " + (!isBak ? Constants.table_broadcast : Constants.table_broadcast_bak) + 
				"(platid,headimg,sendname,content,talkdate,receiver,notread) values(?,?,?,?,?,?,?)", 
				new Object[]{
				    broadcaseBean.getPlatid(), broadcaseBean.getHeadimg(), broadcaseBean.getSendName(),
				    broadcaseBean.getContent(), broadcaseBean.getTalkdate(), broadcaseBean.getReceiver(),
				    broadcaseBean.getNotRead()});
		    db.setTransactionSuccessful();
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        endTransaction(db);
	        close(null, db);
	    }
	}
	
	/**
	 * If setTransactionSuccessful was not reached, ending the transaction rolls it back.
	 */
	private void endTransaction(SQLiteDatabase db) {
	    if (db != null) {
            db.endTransaction();
        }
	}
	
	/**
	 * Closes only the cursor; the database argument is not closed here.
	 */
	private void close(Cursor cursor, SQLiteDatabase db) {
	    if (cursor != null) {
            cursor.close();
        }
	}
    
    /**
     * Removes one row from the main table only; an _id that matches nothing changes nothing.
     */
    public synchronized void delete(Integer  _id) {
        SQLiteDatabase db = null;
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            db.execSQL("delete from " + Constants.table_broadcast + " where _id=?", new Object[]{_id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(null, db);
        }
    }
    
    public synchronized void deleteAll() {
        SQLiteDatabase db = null;
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            db.execSQL("delete from " + Constants.table_broadcast);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(null, db);
        }
    }
	
	/**
	 * Returns null when no row has this _id or when the read fails.
	 */
	public synchronized BroadcaseBean find(int id) {
		BroadcaseBean broadcaseBean = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = mDBOpenHelper.getReadableDatabase();
			database.beginTransaction();
			cursor = database.rawQuery(
				"select * from " + Constants.table_broadcast + " where _id=?",
				new String[] { id + ""});
			if (cursor.moveToFirst()) {
			    int _id = cursor.getInt(cursor.getColumnIndex("_id"));
			    // Columns are looked up by name, so the column order of the table does not matter.
			    int platid = cursor.getInt(cursor.getColumnIndex("platid"));
				int headimg = cursor.getInt(cursor.getColumnIndex("headimg"));
				String sendname = cursor.getString(cursor.getColumnIndex("sendname"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String talkdate = cursor.getString(cursor.getColumnIndex("talkdate"));
				String receiver = cursor.getString(cursor.getColumnIndex("receiver"));
				int notread = cursor.getInt(cursor.getColumnIndex("notread"));
				broadcaseBean = new BroadcaseBean(platid, _id, headimg, sendname, content, talkdate, receiver, notread);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
		    endTransaction(database);
            close(cursor, database);
		}
		return broadcaseBean;
	}
	
	//滚动加载 isDetail true为按ID排序 false为按未读和时间排序
	public synchronized List<BroadcaseBean> getScrollData(long startResult, long maxResult, boolean isDetail) {
		// The two bind values feed SQLite's LIMIT offset,count. For example, startResult 20 and
		// maxResult 10 return the 21st to 30th rows of the chosen order.
		List<BroadcaseBean> msgList = new ArrayList<BroadcaseBean>();
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = mDBOpenHelper.getReadableDatabase();
			database.beginTransaction();
			if (isDetail) {
				cursor = database.rawQuery(
						"select * from " + Constants.table_broadcast + " order by _id asc limit ?,?",
						new String[] { String.valueOf(startResult),
								String.valueOf(maxResult) });
			} else {
				// notread 1 sorts before 0, and within each group rows with a higher talkdate
				// value come first.
				cursor = database.rawQuery(
						"select * from " + Constants.table_broadcast + " order by notread desc,talkdate desc limit ?,?",
						new String[] { String.valueOf(startResult),
								String.valueOf(maxResult) });
			}
			while (cursor.moveToNext()) {
			    int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                int platid = cursor.getInt(cursor.getColumnIndex("platid"));
                int headimg = cursor.getInt(cursor.getColumnIndex("headimg"));
                String sendname = cursor.getString(cursor.getColumnIndex("sendname"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String talkdate = cursor.getString(cursor.getColumnIndex("talkdate"));
                String receiver = cursor.getString(cursor.getColumnIndex("receiver"));
                int notread = cursor.getInt(cursor.getColumnIndex("notread"));
                BroadcaseBean broadcaseBean = new BroadcaseBean(platid, _id, headimg, sendname, content, talkdate, receiver, notread);
				msgList.add(broadcaseBean);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(database);
            close(cursor, database);
        }
		return msgList;
	}
	
	/**
	 * Returns null when the read fails and an empty list when the backup table is empty;
	 * copyBroadTable tells these two cases apart.
	 */
	private synchronized List<BroadcaseBean> queryAllByBroad() {
        List<BroadcaseBean> msgList = new ArrayList<BroadcaseBean>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = mDBOpenHelper.getReadableDatabase();
            database.beginTransaction();
            cursor = database.rawQuery(
                    "select * from " + Constants.table_broadcast_bak, null);
            while (cursor.moveToNext()) {
                int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                int platid = cursor.getInt(cursor.getColumnIndex("platid"));
                int headimg = cursor.getInt(cursor.getColumnIndex("headimg"));
                String sendname = cursor.getString(cursor.getColumnIndex("sendname"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String talkdate = cursor.getString(cursor.getColumnIndex("talkdate"));
                String receiver = cursor.getString(cursor.getColumnIndex("receiver"));
                int notread = cursor.getInt(cursor.getColumnIndex("notread"));
                BroadcaseBean broadcaseBean = new BroadcaseBean(platid, _id, headimg, sendname, content, talkdate, receiver, notread);
                msgList.add(broadcaseBean);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            msgList = null;
        } finally {
            endTransaction(database);
            close(cursor, database);
        }
        return msgList;
    }
	
	/**
	 * 将备份表数据复制到broadcase表并清空备份表
	 */
	public synchronized void copyBroadTable() {
	    List<BroadcaseBean> broadcaseBeans = queryAllByBroad();
	    // A failed read stops here, so the backup rows are not deleted.
	    if (broadcaseBeans == null) {
	        return;
	    }
	    SQLiteDatabase db = null;
        try {
            db = mDBOpenHelper.getWritableDatabase();
            db.beginTransaction();
            // The inserts and the final delete share one transaction, so a failure in any insert
            // rolls all of them back and leaves the backup table as it was. The copies get new _id
            // values in the main table.
            for (BroadcaseBean broadcaseBean : broadcaseBeans) {
                db.execSQL("insert into " + Constants.table_broadcast + 
                        "(platid,headimg,sendname,content,talkdate,receiver,notread) values(?,?,?,?,?,?,?)", 
                        new Object[]{broadcaseBean.getPlatid(), broadcaseBean.getHeadimg(), broadcaseBean.getSendName(),
                            broadcaseBean.getContent(), broadcaseBean.getTalkdate(), broadcaseBean.getReceiver(),
                            broadcaseBean.getNotRead()});
            }
            db.execSQL("delete from " + Constants.table_broadcast_bak);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(null, db);
        }
	}
	
	/**
	 * Sets the icon and always clears notread to 0, which marks the row read.
	 */
	public synchronized void updata(int headimg, int _id) {
	    SQLiteDatabase db = null;
	    try {
	        db = mDBOpenHelper.getWritableDatabase();
	        db.beginTransaction();
            db.execSQL("update " + Constants.table_broadcast + " set headimg=?,notread=? where _id=?", 
                    new Object[]{headimg, 0, _id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
            close(null, db);
        }
    }
	
	//检查是否有新的信息广播
	public synchronized boolean isNewMessage() {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = mDBOpenHelper.getReadableDatabase();
			database.beginTransaction();
			cursor = database.rawQuery(
				"select * from " + Constants.table_broadcast, null);
			// A row counts as new if its icon is the new-broadcast drawable or its notread is 1.
			// Returning from inside the loop still runs the finally block.
			while (cursor.moveToNext()) {
				int headimg = cursor.getInt(cursor.getColumnIndex("headimg"));
				int notread = cursor.getInt(cursor.getColumnIndex("notread"));
				if (headimg == R.drawable.broad_recived_new || notread == 1) {
					return true;
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(database);
            close(cursor, database);
        }
		return false;
	}
	
	//检查新的信息广播的条数
    public synchronized int getNewmsgCount() {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        int ret = 0;
        try {
            database = mDBOpenHelper.getReadableDatabase();
            database.beginTransaction();
            // Counts only rows with notread=1, so rows flagged new only by their icon, which
            // isNewMessage does count, are left out.
            cursor = database.rawQuery(
                "select count(*) from " + Constants.table_broadcast + " where notread=?",
                new String[]{"1"});
            // count(*) always yields one row, so moveToFirst followed by getInt(0) reads the
            // total; on error ret stays 0.
            cursor.moveToFirst();
            ret = cursor.getInt(0);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(database);
            close(cursor, database);
        }
        return ret;
    }
	
	public synchronized int getCount() {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		int ret = 0;
		try {
			database = mDBOpenHelper.getReadableDatabase();
			database.beginTransaction();
			cursor = database.rawQuery(
				"select count(*) from " + Constants.table_broadcast,
				null);
			cursor.moveToFirst();
			ret = cursor.getInt(0);
            database.setTransactionSuccessful();
		} catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(database);
            close(cursor, database);
        }
		return ret;
	}
	
	/**
	 * The same count as getCount, but over the backup table; it returns 0 when the read fails.
	 */
	public synchronized int getCountByBak() {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        int ret = 0;
        try {
            database = mDBOpenHelper.getReadableDatabase();
            database.beginTransaction();
            cursor = database.rawQuery(
                "select count(*) from " + Constants.table_broadcast_bak,
                null);
            cursor.moveToFirst();
            ret = cursor.getInt(0);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(database);
            close(cursor, database);
        }
        return ret;
    }
	
	/**
	 * Passes shutdown on to the helper and drops the reference. The field is null afterwards, so
	 * this should be the last call on the object.
	 */
	public synchronized void onDestroy() {
		if (mDBOpenHelper != null) {
			mDBOpenHelper.onDestroy();
		}
		mDBOpenHelper = null;
	}
}
