/*
 * Stores system messages in a main SQLite table and a backup table, both reached through one
 * DBOpenHelper. Building an instance first adds a platid column to any table that lacks it, then
 * gives rows still holding platid 0 the current platform id, so later queries can read that
 * column. Writes choose a table through an isBak flag, most reads and counts use the main table,
 * and copyBroadTable drains the backup into the main table. Each database method works inside a
 * transaction and catches exceptions, printing them and returning a default such as null, 0, false
 * or an empty list.
 */
package com.gardevik.im.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.SystemMessageBean;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageService {
	/**
	 * Shared helper from DBOpenHelper.getDBOpenHelper; onDestroy sets it to null, after which
	 * calls fail inside their try blocks and return their defaults.
	 */
	private DBOpenHelper mDBOpenHelper;

	public SystemMessageService(Context context) {
		if (mDBOpenHelper == null) {
			mDBOpenHelper = DBOpenHelper.getDBOpenHelper(context);

			// addPlatId must run before initPlatId, because initPlatId selects and updates by the
			// platid column.
			addPlatId();
			initPlatId();
		}
	}

	// Adds the platid column to older tables when querying it fails
	private synchronized void addPlatId(){
		SQLiteDatabase db = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			try{
			// If this select fails, the catch below assumes the column is missing and adds it.
			db.rawQuery("select platid from "+Constants.table_systemmessage,null);
			}catch (Exception e) {
				// Rows that exist before the column is added get platid 0, which is the value
				// initPlatId looks for.
				db.execSQL("alter table "+Constants.table_systemmessage+" add column platid integer default " + 0);
			}
			
			try{
			db.rawQuery("select platid from "+Constants.table_systemmessage_bak,null);
			}catch (Exception e) {
				db.execSQL("alter table "+Constants.table_systemmessage_bak+" add column platid integer default " + 0);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even when a step fails; without setTransactionSuccessful having run, ending the
			// transaction discards the column changes.
			endTransaction(db);
			close(null, db);
		}
	}
	
	// Assigns the current platform id to rows that have none yet
	private synchronized void initPlatId(){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<Integer> _ids = new ArrayList<Integer>();
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			// The whole result is read into _ids before any update runs, then one update is issued
			// per id.
			cursor = db.rawQuery("select _id from "+Constants.table_systemmessage+" where platid=?",
					new String[] { 0 + "" });
			while (cursor.moveToNext()) {
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				_ids.add(_id);
			}
			for(Integer _id:_ids){
				db.execSQL("update " + Constants.table_systemmessage + " set platid=? where _id=?",
						new Object[] { Constants.currentPlatid, _id });
			}
			
			// The list is reused for the backup table, so it is emptied first. The first cursor is
			// closed here because finally closes only the cursor held last.
			_ids.clear();
			cursor.close();
			cursor = db.rawQuery("select _id from "+Constants.table_systemmessage_bak+" where platid=?",
					new String[] { 0 + "" });
			while (cursor.moveToNext()) {
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				_ids.add(_id);
			}
			for(Integer _id:_ids){
				db.execSQL("update " + Constants.table_systemmessage_bak + " set platid=? where _id=?",
						new Object[] { Constants.currentPlatid, _id });
			}
			
			// Both tables are updated in one transaction, so a failure in either leaves neither
			// changed.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
	}

	/**
	 * isBak false writes to the main table and true to the backup. _id is left out of the insert
	 * so the database supplies it, and notread is always stored as 1, so every saved message
	 * starts unread.
	 */
	public synchronized void save(boolean isBak,SystemMessageBean systemMessageBean) {
		SQLiteDatabase db = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL("insert into "
					+ (!isBak ? Constants.table_systemmessage:Constants.table_systemmessage_bak)
					+ "(platid,sendname,msgcontent,msgtitle,msgurl,notread,talkdate,appcode) values(?,?,?,?,?,?,?,?)",
					new Object[] { systemMessageBean.getPlatid(),systemMessageBean.getSendName(),
							systemMessageBean.getMsgContent(),
							systemMessageBean.getMsgTitle(),
							systemMessageBean.getMsgUrl(), 1,
							systemMessageBean.getTalkdate(),systemMessageBean.getAppCode() });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(null, db);
		}
	}

	/**
	 * db stays null when opening the database threw, and in that case there is no transaction to
	 * end.
	 */
	private void endTransaction(SQLiteDatabase db) {
		if (db != null) {
			db.endTransaction();
		}
	}

	/**
	 * Closes the cursor when one was opened; callers that open none pass null.
	 */
	private void close(Cursor cursor, SQLiteDatabase db) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Deletes from the main table only; a row with the same _id in the backup table is kept.
	 */
	public synchronized void delete(Integer _id) {
		SQLiteDatabase db = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL("delete from " + Constants.table_systemmessage
					+ " where _id=?", new Object[] { _id });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(null, db);
		}
	}

	/**
	 * Empties the main table only; the backup table is left as it is.
	 */
	public synchronized void deleteAll() {
		SQLiteDatabase db = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL("delete from " + Constants.table_systemmessage);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(null, db);
		}
	}

	/**
	 * Returns null when no main-table row has this _id or when the query fails.
	 */
	public synchronized SystemMessageBean find(int id) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		SystemMessageBean systemMessageBean = null;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery(
					"select * from " + Constants.table_systemmessage
							+ " where _id=?", new String[] { id + "" });
			if (cursor.moveToFirst()) {
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				int platid = cursor.getInt(cursor.getColumnIndex("platid"));
				String sendName = cursor.getString(cursor
						.getColumnIndex("sendname"));
				String msgContent = cursor.getString(cursor
						.getColumnIndex("msgcontent"));
				String msgTitle=cursor.getString(cursor.getColumnIndex("msgtitle"));
				String msgUrl=cursor.getString(cursor.getColumnIndex("msgurl"));
				int notRead = cursor.getInt(cursor.getColumnIndex("notread"));
				String talkdate = cursor.getString(cursor
						.getColumnIndex("talkdate"));
				String appCode = cursor.getString(cursor.getColumnIndex("appcode"));
				
				systemMessageBean = new SystemMessageBean(
						platid,
						_id, sendName, msgContent,msgTitle,msgUrl, notRead,
						talkdate);
				systemMessageBean.setAppCode(appCode);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}

		return systemMessageBean;
	}
	
	
	/**
	 * Reads only the appcode column of the main-table row with this _id, returning null when there
	 * is no such row or the query fails.
	 */
	public synchronized String findAppCode(int id) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String appCode = null;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery(
					"select appcode from " + Constants.table_systemmessage
							+ " where _id=?", new String[] {"" + id});
			if (cursor.moveToFirst()) {
				appCode = cursor.getString(cursor.getColumnIndex("appcode"));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}

		return appCode;
	}

	public synchronized List<SystemMessageBean> getScrollData(long offset,
			long maxResult, boolean isDetail) {
		List<SystemMessageBean> systemMessageBeans = new ArrayList<SystemMessageBean>();

		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();

			// SQLite's "limit a,b" skips a rows and returns up to b, so offset 20 with maxResult
			// 10 yields rows 21 to 30 of the chosen order.
			if (isDetail)
				cursor = db.rawQuery("select * from "
						+ Constants.table_systemmessage + " order by _id asc"
						+ " limit ?,?", new String[] {
						String.valueOf(offset), String.valueOf(maxResult) });
			else
				cursor = db.rawQuery("select * from "
						+ Constants.table_systemmessage
						+ " order by notread desc,talkdate desc limit ?,?",
						new String[] { String.valueOf(offset),
								String.valueOf(maxResult) });
			while (cursor.moveToNext()) {
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				int platid = cursor.getInt(cursor.getColumnIndex("platid"));
				String sendName = cursor.getString(cursor
						.getColumnIndex("sendname"));
				String msgContent = cursor.getString(cursor
						.getColumnIndex("msgcontent"));
				String msgTitle=cursor.getString(cursor.getColumnIndex("msgtitle"));
				String msgUrl=cursor.getString(cursor.getColumnIndex("msgurl"));
				int notRead = cursor.getInt(cursor.getColumnIndex("notread"));
				String talkdate = cursor.getString(cursor
						.getColumnIndex("talkdate"));
				String appCode = cursor.getString(cursor.getColumnIndex("appcode"));
				
				SystemMessageBean systemMessageBean = new SystemMessageBean(
						platid, _id, sendName, msgContent,msgTitle,msgUrl, notRead,
						talkdate);
				systemMessageBean.setAppCode(appCode);
				systemMessageBeans.add(systemMessageBean);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}

		return systemMessageBeans;
	}

	/**
	 * Reads only the backup table. A query failure yields null, and copyBroadTable then leaves
	 * the backup untouched.
	 */
	private synchronized List<SystemMessageBean> queryAllBySystemMsg() {
		List<SystemMessageBean> systemMessageBeans = new ArrayList<SystemMessageBean>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery("select * from "
					+ Constants.table_systemmessage_bak, null);

			while (cursor.moveToNext()) {
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				
				int platid = cursor.getInt(cursor.getColumnIndex("platid"));

				String sendName = cursor.getString(cursor
						.getColumnIndex("sendname"));

				String msgContent = cursor.getString(cursor
						.getColumnIndex("msgcontent"));
				
				String msgTitle=cursor.getString(cursor.getColumnIndex("msgtitle"));
				
				String msgUrl=cursor.getString(cursor.getColumnIndex("msgurl"));
				
				int notRead = cursor.getInt(cursor.getColumnIndex("notread"));

				String talkdate = cursor.getString(cursor
						.getColumnIndex("talkdate"));
				
				String appCode = cursor.getString(cursor.getColumnIndex("appcode"));
				
				SystemMessageBean systemMessageBean = new SystemMessageBean(
						platid,_id, sendName, msgContent,msgTitle,msgUrl,
						notRead, talkdate);
				systemMessageBean.setAppCode(appCode);
				systemMessageBeans.add(systemMessageBean);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			systemMessageBeans = null;
		} finally {
			endTransaction(db);
			close(cursor, db);
		}

		return systemMessageBeans;
	}

	// Moves all rows from the backup table into the main table
	public synchronized void copyBroadTable() {
		// A null list means the backup read failed, so nothing is copied and nothing is deleted.
		List<SystemMessageBean> systemMessageBeans = queryAllBySystemMsg();
		if (systemMessageBeans == null) {
			return;
		}

		SQLiteDatabase db = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			// Each copied row gets a new _id from the main table and notread 1, whatever its
			// stored notread was.
			for (SystemMessageBean systemMessageBean : systemMessageBeans) {
				db.execSQL(
						"insert into "
								+ Constants.table_systemmessage
								+ "(platid,sendname,msgcontent,msgtitle,msgurl,notread,talkdate,appcode) values(?,?,?,?,?,?,?,?)",
						new Object[] { systemMessageBean.getPlatid(), systemMessageBean.getSendName(),
								systemMessageBean.getMsgContent(),
								systemMessageBean.getMsgTitle(),
								systemMessageBean.getMsgUrl(), 1,
								systemMessageBean.getTalkdate() ,systemMessageBean.getAppCode()});
			}
			// The delete shares the transaction with the inserts, so either the rows move and the
			// backup is emptied or nothing is committed. An empty backup list just runs the delete
			// on an empty table.
			db.execSQL("delete from " + Constants.table_systemmessage_bak);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(null, db);
		}
	}

	/**
	 * Sets notread on the main-table row with this _id; no row changes when the id is absent.
	 */
	public synchronized void updata(int notread, int id) {
		SQLiteDatabase db = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL(
					"update " + Constants.table_systemmessage
							+ " set notread=? where _id=?", new Object[] {
							notread, id });
			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(null, db);
		}
	}

	public synchronized boolean isNewMessage(boolean isBak) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();

			cursor = db.rawQuery("select * from "
					+ (!isBak ? Constants.table_systemmessage
							:Constants.table_systemmessage_bak ), null);
			// Scans rows until the first one with notread 1. The early return still passes through
			// finally, which ends the transaction and closes the cursor.
			while (cursor.moveToNext()) {
				int notread = cursor.getInt(cursor.getColumnIndex("notread"));
				if (notread == 1) {
					return true;
				}
			}
			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
		// Reached when no row is unread, when the table is empty, or when the query fails.
		return false;
	}

	/**
	 * Counts main-table rows with notread 1, returning 0 when the query fails.
	 */
	public synchronized int getNewmsgCount() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int count = 0;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery("select count(*) from "
					+ Constants.table_systemmessage + " where notread=?",
					new String[] { 1 + "" });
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

	public synchronized int getCount() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int count = 0;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();

			cursor = db.rawQuery("select count(*) from "
					+ Constants.table_systemmessage, null);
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
	 * Same count as getCount, taken from the backup table instead.
	 */
	public synchronized int getCountByBak() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int count = 0;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();

			cursor = db.rawQuery("select count(*) from "
					+ Constants.table_systemmessage_bak, null);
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
	 * Hands shutdown to the helper, then drops the reference so this instance no longer reaches
	 * the database.
	 */
	public synchronized void onDestroy() {
		if (mDBOpenHelper != null) {
			mDBOpenHelper.onDestroy();
		}
		mDBOpenHelper = null;
	}
}
