/*
 * Stores and queries an instant-messaging app's local chat data in SQLite. The data lives in a
 * conversation table with one summary row per chat, a message history table, a file transfer list,
 * and backup copies of the conversation and history tables that can be merged back into the main
 * ones. The constructor gets the open helper and runs a fixed sequence of column migrations before
 * any other call. Every data method follows one shape: get a database, begin a transaction, run
 * statements, mark success, then end the transaction and close the cursor in a finally block.
 * Conversations are keyed by orgid, employee_id and grouptype, and employee_id holds the group id
 * for group chats.
 */
package com.gardevik.im.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Conversation;
import com.gardevik.im.bean.TalkHistory;
import com.gardevik.im.util.XmlUtil;
import com.socks.library.KLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * All public methods are synchronized on this instance, so calls through the same TalkService
 * never overlap; separate instances do not lock each other.
 */
public class TalkService {

	/**
	 * Set in the constructor and cleared by onDestroy. Every data method dereferences it, so no
	 * call may follow onDestroy on the same instance.
	 */
	private DBOpenHelper mDBOpenHelper;

	/**
	 * The field is always null when the constructor runs, so the migrations execute on every
	 * construction. Each migration checks for its column before altering, so repeated runs leave
	 * an already upgraded schema unchanged. initPlatId must stay after addPlatId because it
	 * selects and updates the platid column that addPlatId creates.
	 */
	public TalkService(Context context) {
		if (mDBOpenHelper == null) {
			mDBOpenHelper = DBOpenHelper.getDBOpenHelper(context);
			mDBOpenHelper.init();
			addColumn();
			addNewnumColumn();
			addStatusColumn();
			addGroupColumn();
			addTopColumn();
			addTempGuidColumn();
			addPlatId();
			// Rows stored before the platform column existed got the default 0 from addPlatId, and
			// are stamped here with Constants.currentPlatid so later platid filters find them.
			initPlatId();
		}
	}

	/**
	 * 增加平台字段
	 */
	private synchronized void addPlatId() {
		// Each probe relies on rawQuery failing when the column does not exist, and only then does
		// the catch add the column with default 0. The history, backup history and file list
		// tables are checked independently inside one transaction. If an ALTER itself throws, the
		// outer catch skips setTransactionSuccessful, and the columns added earlier in this call
		// are rolled back.
		SQLiteDatabase db = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.rawQuery("select platid from " + Constants.table_talkhistory, null);
			} catch (Exception e) {
				db.execSQL("alter table " + Constants.table_talkhistory + " add column platid integer default 0");
			}
			try {
				db.rawQuery("select platid from " + Constants.table_talkhistory_bak, null);
			} catch (Exception e) {
				db.execSQL("alter table " + Constants.table_talkhistory_bak + " add column platid integer default 0");
			}
			try {
				db.rawQuery("select platid from " + Constants.table_filelist, null);
			} catch (Exception e) {
				db.execSQL("alter table " + Constants.table_filelist + " add column platid integer default 0");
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
	 * 将平台id为0的记录设置为当前平台id
	 */
	private synchronized void initPlatId() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// Ids of rows with platid 0 are collected first and updated one by one afterwards, table
		// by table; the shared list is cleared before each new table. Example: history rows 4 and
		// 9 with platid 0 are set to Constants.currentPlatid, while a row already carrying platid
		// 2 is not touched.
		List<Integer> ids = new ArrayList<Integer>();
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();

			cursor = db.rawQuery("select _id from " + Constants.table_talkhistory + " where platid=?", new String[] { "0" });
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				ids.add(id);
			}
			for (int id : ids) {
				db.execSQL("update " + Constants.table_talkhistory + " set platid=? where _id=?", new Object[] { Constants.currentPlatid, id });

			}

			ids.clear();
			cursor = db.rawQuery("select _id from " + Constants.table_talkhistory_bak + " where platid=?", new String[] { "0" });
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				ids.add(id);
			}
			for (int id : ids) {
				db.execSQL("update " + Constants.table_talkhistory_bak + " set platid=? where _id=?", new Object[] { Constants.currentPlatid, id });

			}

			ids.clear();
			cursor = db.rawQuery("select _id from " + Constants.table_filelist + " where platid=?", new String[] { "0" });
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				ids.add(id);
			}
			for (int id : ids) {
				db.execSQL("update " + Constants.table_filelist + " set platid=? where _id=?", new Object[] { Constants.currentPlatid, id });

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
	 * 更新用户的联系方式
	 * 
	 * @param platid
	 * @param mobilephone
	 * @param workphone
	 * @param workemail
	 * @param employee_id
	 */
	public synchronized void updataUserContact(int platid, String mobilephone, String workphone, String workemail, String employee_id) {
		// The match uses orgid and employee_id only, so every conversation row with that pair is
		// updated whatever its grouptype. employee_id is bound as given, a string.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL("update " + Constants.table_conversation + " set mobilephone=?,workphone=?,workemail=? where orgid=? and employee_id=?",
					new Object[] { mobilephone, workphone, workemail, platid, employee_id });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
	}

	/**
	 * 增加字段
	 */
	private synchronized void addNewnumColumn() {
		// Only sex is probed. When it is missing, both sex and newnum are added, so the two
		// columns are treated as appearing together.
		SQLiteDatabase db = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.rawQuery("select sex from " + Constants.table_conversation, null);
			} catch (Exception e) {
				db.execSQL("alter table " + Constants.table_conversation + " add column sex integer default 0");
				db.execSQL("alter table " + Constants.table_conversation + " add column newnum integer default 0");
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
	 * 增加字段
	 */
	private synchronized void addStatusColumn() {
		// Existing history rows get readreplystatus 0. batchUpdateReadstatus and
		// getTalkHistorysByReadstatus depend on this column.
		SQLiteDatabase db = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.rawQuery("select readreplystatus from " + Constants.table_talkhistory, null);
			} catch (Exception e) {
				db.execSQL("alter table " + Constants.table_talkhistory + " add column readreplystatus integer default 0");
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
	 * 增加字段
	 */
	private synchronized void addColumn() {
		// Probing mobilephone stands for all three contact columns, which are added together when
		// it is missing; findConversations and isNotUserContact read them.
		SQLiteDatabase db = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.rawQuery("select mobilephone from " + Constants.table_conversation, null);
			} catch (Exception e) {
				db.execSQL("alter table " + Constants.table_conversation + " add column mobilephone varchar(50)");
				db.execSQL("alter table " + Constants.table_conversation + " add column workphone varchar(50)");
				db.execSQL("alter table " + Constants.table_conversation + " add column workemail varchar(100)");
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
	 * 增加群组字段
	 */
	private synchronized void addGroupColumn() {
		// Four independent probes run in one transaction. A missing groupid on the history table
		// adds sex, groupid and grouptype there. fromplatid is checked separately on each table,
		// so a database that already has the group columns still receives fromplatid.
		SQLiteDatabase db = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.rawQuery("select grouptype from " + Constants.table_conversation, null);
			} catch (Exception e) {
				db.execSQL("alter table " + Constants.table_conversation + " add column grouptype integer default 0");
				db.execSQL("alter table " + Constants.table_conversation + " add column subname varchar(50)");
				db.execSQL("alter table " + Constants.table_conversation + " add column membertype integer default 0");
			}
			try {
				db.rawQuery("select groupid from " + Constants.table_talkhistory, null);
			} catch (Exception e) {
				db.execSQL("alter table " + Constants.table_talkhistory + " add column sex integer default 0");
				db.execSQL("alter table " + Constants.table_talkhistory + " add column groupid integer default 0");
				db.execSQL("alter table " + Constants.table_talkhistory + " add column grouptype integer default 0");
			}

			try {
				db.rawQuery("select fromplatid from " + Constants.table_conversation, null);
			} catch (Exception e) {
				db.execSQL("alter table " + Constants.table_conversation + " add column fromplatid integer default 0");
			}

			try {
				db.rawQuery("select fromplatid from " + Constants.table_talkhistory, null);
			} catch (Exception e) {
				db.execSQL("alter table " + Constants.table_talkhistory + " add column fromplatid integer default 0");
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
	 * 增加置顶字段
	 */
	private synchronized void addTopColumn() {
		// The default 0 leaves existing conversations unpinned. getConversationScrollData splits
		// its result on top values 1 and 0.
		SQLiteDatabase db = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.rawQuery("select top from " + Constants.table_conversation, null);
			} catch (Exception e) {
				db.execSQL("alter table " + Constants.table_conversation + " add column top integer default 0");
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
	 * 增加tempGuid字段
	 */
	private synchronized void addTempGuidColumn() {
		// Existing rows get a null tempguid. save writes this column, and updataFileInfo and
		// getIdByTempGuid later match rows on it.
		SQLiteDatabase db = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.rawQuery("select tempguid from " + Constants.table_talkhistory, null);
			} catch (Exception e) {
				db.execSQL("alter table " + Constants.table_talkhistory + " add column tempguid varchar(100)");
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
	 * 设置和取消对话置顶
	 * 
	 * @param conversationName
	 * @param platid
	 * @param employee_id
	 * @param grouptype
	 * @param sex
	 * @param top
	 */
	public synchronized void setTop(String conversationName, long platid, int employee_id, int grouptype, int sex, int top) {
		// When no conversation has this key yet, a row is inserted with empty content and date and
		// zero counters, so the pin value has a row to live on. Otherwise only the top column of
		// the existing row changes.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery("select * from " + Constants.table_conversation + " where orgid=? and employee_id=? and grouptype=?", new String[] { platid + "",
					employee_id + "", grouptype + "" });
			if (!cursor.moveToNext()) {
				db.execSQL(
						"insert into "
								+ Constants.table_conversation
								+ "(name,content,talkdate,employee_id,msgtype,orgid,sex,newnum,grouptype,subname,membertype,top) values(?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { conversationName, "", "", employee_id, 0, platid, 0, 0, grouptype, "", 0, top });
			} else {
				db.execSQL("update " + Constants.table_conversation + " set top=? where orgid=? and employee_id=? and grouptype=?", new Object[] { top,
						platid, employee_id, grouptype });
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
	 * 保存消息记录
	 * 
	 * @param conversationName
	 *            对话名称
	 * @param talkHistory
	 * @param employee_id
	 *            帐号
	 */
	public synchronized void save(boolean isBak, String conversationName, TalkHistory talkHistory, int employee_id) {
		KLog.e("save");
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			// Each tag pair is replaced only when both its opening and closing markers are
			// present, and the sound tag also requires a non-null file type. The resulting text is
			// the summary written to the conversation row.
			String content = talkHistory.getContent();
			if (content != null) {
				if (content.indexOf("[ekimg]") != -1 && content.indexOf("[/ekimg]") != -1) {
					content = XmlUtil.getRegexpString("\\[ekimg\\](.+?)\\[/ekimg\\]", content, "[图片]");
				}

				if (content.indexOf("[eksound]") != -1 && content.indexOf("[/eksound]") != -1 && talkHistory.getFileType() != null) {
					content = XmlUtil.getRegexpString("\\[eksound\\](.+?)\\[/eksound\\]", content, "[语音]");
				}

				if (content.indexOf("[ekfile]") != -1 && content.indexOf("[/ekfile]") != -1) {
					content = XmlUtil.getRegexpString("\\[ekfile\\](.+?)\\[/ekfile\\]", content, "[文件]");
				}

				if (content.indexOf("[ekmdir]") != -1 && content.indexOf("[/ekmdir]") != -1) {
					content = XmlUtil.getRegexpString("\\[ekmdir\\](.+?)\\[/ekmdir\\]", content, "[文件夹]");
				}
			}
			// The conversation key uses the group id when it is nonzero and employee_id otherwise.
			// Example: platid 3, groupid 0, employee_id 42 and grouptype 0 give key (3, 42, 0).
			// groupid 17 with grouptype 2 gives (3, 17, 2).
			cursor = db.rawQuery(
					"select * from " + Constants.table_conversation + " where orgid=? and employee_id=? and grouptype=?",
					new String[] { talkHistory.getPlatid() + "", (talkHistory.getGroupid() == 0 ? employee_id : talkHistory.getGroupid()) + "",
							talkHistory.getGrouptype() + "" });

			// A new conversation takes the group name when present, else conversationName. An
			// existing one has its name, summary, date, sex, unread count, subname and member type
			// overwritten, while top and the contact columns keep their values.
			if (!cursor.moveToNext()) {
				db.execSQL(
						"insert into "
								+ Constants.table_conversation
								+ "(name,content,talkdate,employee_id,msgtype,orgid,sex,newnum,grouptype,subname,membertype) values(?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { talkHistory.getGroupname() != null ? talkHistory.getGroupname() : conversationName, content,
								talkHistory.getTalkdate(), talkHistory.getGroupid() == 0 ? employee_id : talkHistory.getGroupid(),
								talkHistory.getMsgtype(), talkHistory.getPlatid(), talkHistory.getSex(), talkHistory.getNewnum(),
								talkHistory.getGrouptype(), talkHistory.getSubname(), talkHistory.getMemberType() });
			} else {
				db.execSQL(
						"update "
								+ Constants.table_conversation
								+ " set name=?,content=?,talkdate=?,sex=?,newnum=?,subname=?,membertype=? where orgid=? and employee_id=? and grouptype=?",
						new Object[] { talkHistory.getGroupname() != null ? talkHistory.getGroupname() : conversationName, content,
								talkHistory.getTalkdate(), talkHistory.getSex(), talkHistory.getNewnum(), talkHistory.getSubname(),
								talkHistory.getMemberType(), talkHistory.getPlatid(), talkHistory.getGroupid() == 0 ? employee_id : talkHistory.getGroupid(), talkHistory.getGrouptype() });
			}
			// From here content is reused for the history row. These branches call methods on
			// content, so for msgtype 1, 3, 10 and 11 a null content throws, is caught, and the
			// conversation change above is rolled back. For msgtype 1 the bracketed labels are
			// removed: a message that was only an image becomes empty and gets no history row,
			// while text beside the label is kept.
			if (talkHistory.getMsgtype() == 1) {
				if (content.contains("[图片]")) {
					content = content.replaceAll("\\[图片\\]", "").trim();
				}
				if (content.contains("[语音]")) {
					content = content.replaceAll("\\[语音\\]", "").trim();
				}
				if (content.contains("[文件]")) {
					content = content.replaceAll("\\[文件\\]", "").trim();
				}
				if (content.contains("[文件夹]")) {
					content = content.replaceAll("\\[文件夹\\]", "").trim();
				}
			} else if (talkHistory.getMsgtype() == 3 || talkHistory.getMsgtype() == 10 || talkHistory.getMsgtype() == 11) {
				if (content.contains("[图片]")) {
					content = content.replaceAll("\\[图片\\]", "").trim();
					if (!"".equals(content) && talkHistory.getNum() == 0) {
						db.execSQL(
								"insert into "
										+ (isBak ? Constants.table_talkhistory_bak : Constants.table_talkhistory)
										+ "(platid,name,content,talkdate,fileid,viewguid,editguid,filetype,filestate,filepath,filesize,employee_id,packid,isoneself,readreplystatus,sex,groupid,grouptype) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] { talkHistory.getPlatid(), talkHistory.getName(), content, talkHistory.getTalkdate(), talkHistory.getFileId(),
										talkHistory.getViewGuid(), talkHistory.getEditGuid(), talkHistory.getFileType(), talkHistory.getFileState(),
										talkHistory.getFilePath(), talkHistory.getFileSize(), employee_id, talkHistory.getPackid(),
										talkHistory.isIsoneself() ? 1 : 0, 0, talkHistory.getSex(), talkHistory.getGroupid(), talkHistory.getGrouptype() });
					}
				}
				content = talkHistory.getContent().trim();
			}
			// Empty content writes no history row, but the conversation change above still
			// commits. The read status is copied only when num is 0, otherwise 0 is stored. isBak
			// directs the row to the backup history table instead of the main one.
			if (!"".equals(content)) {
				db.execSQL(
						"insert into "
								+ (isBak ? Constants.table_talkhistory_bak : Constants.table_talkhistory)
								+ "(platid,name,content,talkdate,fileid,viewguid,editguid,filetype,filestate,filepath,filesize,employee_id,packid,isoneself,readreplystatus,sex,groupid,grouptype,tempguid) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { talkHistory.getPlatid(), talkHistory.getName(), content, talkHistory.getTalkdate(), talkHistory.getFileId(),
								talkHistory.getViewGuid(), talkHistory.getEditGuid(), talkHistory.getFileType(), talkHistory.getFileState(),
								talkHistory.getFilePath(), talkHistory.getFileSize(), employee_id, talkHistory.getPackid(),
								talkHistory.isIsoneself() ? 1 : 0, talkHistory.getNum() == 0 ? talkHistory.getReadreplystatus() : 0, talkHistory.getSex(),
								talkHistory.getGroupid(), talkHistory.getGrouptype(), talkHistory.getTempGuid() });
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
	 * 保存广播消息
	 * 
	 * @param conversationName
	 *            对话名称
	 * @param talkHistory
	 * @param platid
	 *            平台id
	 * @param employee_id
	 *            帐号
	 */
	public synchronized void saveBroadMsg(boolean isBak, String conversationName, TalkHistory talkHistory, int platid, int employee_id) {
		// Broadcast conversations are keyed only by orgid and employee_id, without grouptype. The
		// lookup and update use the platid argument while the insert stores
		// talkHistory.getPlatid(), so the two must match for a later call to find the inserted
		// row. Content is stored as given, without the tag rewriting that save performs.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery("select * from " + Constants.table_conversation + " where orgid=? and employee_id=?",
					new String[] { platid + "", employee_id + "" });

			if (!cursor.moveToNext()) {
				db.execSQL("insert into " + Constants.table_conversation
						+ "(name,content,talkdate,employee_id,msgtype,orgid,newnum,grouptype) values(?,?,?,?,?,?,?,?)",
						new Object[] { conversationName, talkHistory.getContent(), talkHistory.getTalkdate(), employee_id,
								talkHistory.getMsgtype(), talkHistory.getPlatid(), talkHistory.getNewnum(), 0 });
			} else {
				db.execSQL("update " + Constants.table_conversation + " set content=?,talkdate=?,newnum=? where orgid=? and employee_id=?",
						new Object[] { talkHistory.getContent(), talkHistory.getTalkdate(), talkHistory.getNewnum(), platid, employee_id });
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
	 * 保存附件发送消息
	 * 
	 * @param platid
	 * @param fileid
	 * @param viewguid
	 * @param editid
	 * @param filename
	 * @param filesize
	 * @param packageid
	 * @param filepath
	 */
	public synchronized void saveFileList(int platid, int fileid, String viewguid, String editid, String filename, int filesize, String packageid,
			String filepath) {
		// Upsert keyed by platid and fileid: a second call for the same file overwrites guid, edit
		// id, name, size, package id and path. filestate is not written here, so a new row gets
		// the column default and an existing row keeps its state.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery("select * from " + Constants.table_filelist + " where platid=? and fileid=?", new String[] { platid + "", fileid + "" });
			if (!cursor.moveToNext()) {
				db.execSQL("insert into " + Constants.table_filelist
						+ "(platid,fileid,viewguid,editid,filename,filesize,packageid,filepath) values(?,?,?,?,?,?,?,?)",
						new Object[] { platid, fileid, viewguid, editid, filename, filesize, packageid, filepath });
			} else {
				db.execSQL("update " + Constants.table_filelist
						+ " set viewguid=?,editid=?,filename=?,filesize=?,packageid=?,filepath=? where platid=? and fileid=?", new Object[] { viewguid,
						editid, filename, filesize, packageid, filepath, platid, fileid });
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
	 * Ends the transaction begun by the caller. If setTransactionSuccessful was not reached,
	 * because of an exception or an early return, everything since beginTransaction is rolled
	 * back. db is still null when getting the database itself failed, so there is nothing to end.
	 */
	private void endTransaction(SQLiteDatabase db) {
		if (db != null) {
			db.endTransaction();
		}
	}

	/**
	 * Only the cursor is closed; the database handle from the helper stays open for later calls. A
	 * null cursor, which callers pass when they ran no query, is skipped.
	 */
	private void close(Cursor cursor, SQLiteDatabase db) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * 更新传输状态
	 * 
	 * @param platid
	 * @param fileid
	 * @param fileState
	 */
	public synchronized void updataFileState(int platid, int fileid, int fileState) {
		// Updates every history row for that file id on the platform, which can be several rows
		// when the same file appears in more than one message.
		SQLiteDatabase db = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL("update " + Constants.table_talkhistory + " set filestate=? where platid=? and fileid=?", new Object[] { fileState, platid, fileid });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(null, db);
		}
	}

	/**
	 * 更新回复状态
	 * 
	 * @param platid
	 * @param employee_id
	 * @param readreplystatus
	 */
	public synchronized void updateReplyState(int platid, int employee_id, int readreplystatus) {
		// Sets the status on all history rows of that contact on the platform, not on a single
		// message.
		SQLiteDatabase db = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL("update " + Constants.table_talkhistory + " set readreplystatus=? where platid=? and employee_id=?", new Object[] { readreplystatus,
					platid, employee_id });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(null, db);
		}
	}

	/**
	 * 更新文件信息
	 * 
	 * @param fileid
	 * @param guid
	 * @param filesize
	 * @param tempguid
	 */
	public synchronized void updataFileInfo(int platid, boolean isBak, int fileid, String guid, int filesize, String tempguid) {
		// Rows are found by the tempguid that save stored with the message, and they receive the
		// file id, view guid and size. isBak chooses the table, so a message saved into the backup
		// table must be updated with isBak true.
		SQLiteDatabase db = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL("update " + (isBak ? Constants.table_talkhistory_bak : Constants.table_talkhistory)
					+ " set fileid=?,viewguid=?,filesize=? where platid=? and tempguid=?", new Object[] { fileid, guid, filesize, platid, tempguid });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(null, db);
		}
	}

	/**
	 * 更新群组成员状态
	 * 
	 * @param groupid
	 * @param membertype
	 * @param grouptype
	 */
	public synchronized void updataMembertypeState(int platid, int groupid, String groupname, int membertype, int grouptype) {
		// Applies the same name and member type to both the main and the backup conversation
		// tables in one transaction, so neither copy goes stale. employee_id is matched against
		// the groupid argument.
		SQLiteDatabase db = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL("update " + Constants.table_conversation + " set name=?,membertype=? where orgid=? and employee_id=? and grouptype=?", new Object[] {
					groupname, membertype, platid, groupid, grouptype });
			db.execSQL("update " + Constants.table_conversation_bak + " set name=?,membertype=? where orgid=? and employee_id=? and grouptype=?",
					new Object[] { groupname, membertype, platid, groupid, grouptype });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(null, db);
		}
	}

	/**
	 * 得到文件状态id
	 * 
	 * @return
	 */
	public synchronized int getFileStateId() {
		// Returns the _id of the last row the query yields, with no ORDER BY, or 0 when the
		// history table is empty or the query fails.
		int id = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {

			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			if (id == 0) {
				cursor = db.rawQuery("select _id from " + Constants.table_talkhistory, null);
				if (cursor.moveToLast()) {
					id = cursor.getInt(cursor.getColumnIndex("_id"));
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
		return id;
	}

	/**
	 * 更新文件状态
	 * 
	 * @param id
	 * @param fileState
	 */
	public synchronized void updataFileStateById(int id, int fileState) {
		// Targets one history row by primary key. An id of 0 or -1 from the lookups in this class
		// matches no row.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL("update " + Constants.table_talkhistory + " set filestate=? where _id=?", new Object[] { fileState, id });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
	}

	/**
	 * 根据文件id,更新消息历史文件状态
	 * 
	 * @param platid
	 * @param fileid
	 * @param fileState
	 */
	public synchronized void updataTalkhistoryState(int platid, int fileid, int fileState) {
		// Affects only the history table; the file list keeps its own state, which is changed by
		// updataFileStateByFileId.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL("update " + Constants.table_talkhistory + " set filestate=? where platid=? and fileid=?", new Object[] { fileState, platid, fileid });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
	}

	/**
	 * 更新文件路径
	 * 
	 * @param platid
	 * @param fileid
	 * @param filePath
	 */
	public synchronized void updataTalkhistoryPath(int platid, int fileid, String filePath) {
		// All history rows with that file id get the same path. delete and deleteAll later read
		// these paths to remove files from disk.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL("update " + Constants.table_talkhistory + " set filepath=? where platid=? and fileid=?", new Object[] { filePath, platid, fileid });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
	}

	/**
	 * 更新传输状态byFileId
	 * 
	 * @param platid
	 * @param fileid
	 * @param fileState
	 */
	public synchronized void updataFileStateByFileId(int platid, int fileid, int fileState) {
		// Changes the file list table, which getFileStateByFileID and getFileListBypackid read.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL("update " + Constants.table_filelist + " set filestate=? where platid=? and fileid=?", new Object[] { fileState, platid, fileid });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
	}

	/**
	 * 根据fileId获取发送列表的文件状态
	 * 
	 * @param fileID
	 * @return
	 */
	public synchronized int getFileStateByFileID(int platid, int fileID) {
		// Returns the state of the first matching row, or 0 when there is none or the query fails,
		// so a stored 0 cannot be told apart from a missing row. The early return skips
		// setTransactionSuccessful, which here only ends a transaction that wrote nothing.
		int fileState = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery("select filestate from " + Constants.table_filelist + " where platid=? and fileid=?", new String[] { platid + "",
					fileID + "" });
			if (cursor.moveToNext()) {
				fileState = cursor.getInt(cursor.getColumnIndex("filestate"));
				return fileState;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
		return fileState;
	}

	/**
	 * 根据tempGuid获取_id
	 * 
	 * @param tempguid
	 * @return
	 */
	public synchronized int getIdByTempGuid(int platid, String tempguid) {
		// -1 signals no matching row or an error, unlike the 0 that most other lookups here use.
		int id = -1;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery("select _id from " + Constants.table_talkhistory + " where platid=? and tempguid=?", new String[] { platid + "", tempguid });
			if (cursor.moveToNext()) {
				id = cursor.getInt(cursor.getColumnIndex("_id"));
				return id;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
		return id;
	}

	/**
	 * 根据路径获取消息历史的传输状态
	 * 
	 * @param filepath
	 * @return
	 */
	public synchronized int getTalkFileStateByFilePath(int platid, String filepath) {
		// The path must equal the stored filepath exactly. A missing row and a stored state of 0
		// both give 0.
		int fileState = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery("select filestate from " + Constants.table_talkhistory + " where platid=? and filepath=?", new String[] { platid + "",
					filepath });
			if (cursor.moveToNext()) {
				fileState = cursor.getInt(cursor.getColumnIndex("filestate"));
				return fileState;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
		return fileState;
	}

	/**
	 * 根据路径获取文件状态
	 * 
	 * @param filepath
	 * @return
	 */
	public synchronized int getFileStateByFilePath(int platid, String filepath) {
		// Same lookup as the history version but against the file list, keyed by the exact stored
		// path; 0 when nothing matches.
		int fileState = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery("select filestate from " + Constants.table_filelist + " where platid=? and filepath=?", new String[] { platid + "",
					filepath });
			if (cursor.moveToNext()) {
				fileState = cursor.getInt(cursor.getColumnIndex("filestate"));
				return fileState;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
		return fileState;
	}

	/**
	 * 根据fileId得到文件路径
	 * 
	 * @param fileID
	 * @return
	 */
	public synchronized String getFilePathByFileID(int platid, int fileID) {
		// Returns null when the file list has no row for that file or the query fails.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery("select filepath from " + Constants.table_filelist + " where platid=? and fileid=?", new String[] { platid + "", fileID + "" });
			if (cursor.moveToNext()) {
				return cursor.getString(cursor.getColumnIndex("filepath"));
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
	 * 根据fileId得到消息记录文件路径
	 * 
	 * @param fileID
	 * @return
	 */
	public synchronized String getFilePathByTalkFileID(int platid, int fileID) {
		// Reads the history table. When several rows share the file id, the first row returned
		// wins.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery("select filepath from " + Constants.table_talkhistory + " where platid=? and fileid=?", new String[] { platid + "", fileID
					+ "" });
			if (cursor.moveToNext()) {
				return cursor.getString(cursor.getColumnIndex("filepath"));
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
	 * 清空会话的未读数
	 * 
	 * @param employee_id
	 */
	public synchronized void updata(int platid, int employee_id, int grouptype) {
		// Only the unread count is reset; content and date stay. The key is the same triple that
		// save uses, so group chats pass the group id as employee_id.
		SQLiteDatabase db = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL("update " + Constants.table_conversation + " set newnum=? where orgid=? and employee_id=? and grouptype=?", new Object[] { 0, platid,
					employee_id, grouptype });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(null, db);
		}
	}

	/**
	 * 更新广播内容并清空未读数
	 * 
	 * @param content
	 * @param employee_id
	 */
	public synchronized void updataBroadMsg(int platid, String content, int employee_id) {
		// With content, one broadcast conversation gets the new summary and a cleared unread
		// count. With null content, the count is cleared on every conversation with that
		// employee_id on any platform, whatever its grouptype.
		SQLiteDatabase db = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			if (content != null) {
				db.execSQL("update " + Constants.table_conversation + " set content=?,newnum=? where orgid=? and employee_id=?", new Object[] { content, 0,
						platid, employee_id });
			} else {
				db.execSQL("update " + Constants.table_conversation + " set newnum=? where employee_id=?", new Object[] { 0, employee_id });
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
	 * 根据id更新会话内容
	 * 
	 * @param content
	 * @param conversation_id
	 */
	public synchronized void updataConversationContentById(String content, Integer conversation_id) {
		SQLiteDatabase db = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			// Changes only the summary text of one conversation row by primary key; the history
			// table is unchanged.
			db.execSQL("update " + Constants.table_conversation + " set content=? where _id=?", new Object[] { content, conversation_id });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(null, db);
		}
	}

	/**
	 * 删除消息对话
	 * 
	 * @param conversation_id
	 */
	public synchronized void deleteConversation(Integer conversation_id) {
		SQLiteDatabase db = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			// Removes only the conversation row; its history rows and cached files stay, and
			// delete removes those as well.
			db.execSQL("delete from " + Constants.table_conversation + " where _id=?", new Object[] { conversation_id });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(null, db);
		}
	}

	/**
	 * 删除会话及其消息历史
	 * 
	 * @param conversation_id
	 */
	public synchronized void delete(int platid, Integer conversation_id, Integer employee_id, int grouptype) {
		// For grouptype 0, a one-to-one chat's rows are those with that employee_id and groupid 0;
		// otherwise employee_id is taken as the group id and matched together with grouptype. File
		// paths are gathered and the files deleted before the rows are, and disk deletions are not
		// undone if the transaction later fails. The conversation row is removed by its own _id,
		// independently of the other keys.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();

			if (grouptype == 0) {
				cursor = db.rawQuery("select filepath from " + Constants.table_talkhistory + " where platid=? and employee_id=? and groupid=?", new String[] {
						platid + "", employee_id + "", "0" });
			} else {
				cursor = db.rawQuery("select filepath from " + Constants.table_talkhistory + " where platid=? and groupid=? and grouptype=?", new String[] {
						platid + "", employee_id + "", grouptype + "" });
			}

			List<String> filepaths = new ArrayList<String>();
			while (cursor.moveToNext()) {
				String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
				if (filepath != null) {
					filepaths.add(filepath);
				}
			}
			deleteFiles(filepaths);
			if (grouptype == 0) {
				db.execSQL("delete from " + Constants.table_talkhistory + " where platid=? and employee_id=? and groupid=?", new Object[] { platid + "",
						employee_id, 0 });
			} else {
				db.execSQL("delete from " + Constants.table_talkhistory + " where platid=? and groupid=? and grouptype=?", new Object[] { platid + "",
						employee_id, grouptype });
			}

			db.execSQL("delete from " + Constants.table_conversation + " where _id=?", new Object[] { conversation_id });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
	}

	/**
	 * 根据id删除TalkHistorys
	 * 
	 * @param id
	 */
	public synchronized void deleteTalkhistoryById(int id) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			// An id of 0 is replaced by the _id of the last row the unordered query returns. On an
			// empty table id stays 0 and the delete matches nothing.
			if (id == 0) {
				cursor = db.rawQuery("select _id from " + Constants.table_talkhistory, null);
				if (cursor.moveToLast()) {
					id = cursor.getInt(cursor.getColumnIndex("_id"));
				}
			}
			db.execSQL("delete from " + Constants.table_talkhistory + " where _id=?", new Object[] { id });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
	}

	/**
	 * 删除所有消息对话
	 */
	public synchronized void deleteConversations() {
		SQLiteDatabase db = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			// Clears the main conversation table only; history rows, backup tables and the file
			// list stay.
			db.execSQL("delete from " + Constants.table_conversation);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(null, db);
		}
	}

	/**
	 * 删除所有消息历史
	 */
	public synchronized void deleteAll() {
		// Removes cached files, every main history row and every conversation. The backup tables
		// and the file list are not touched.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery("select filepath from " + Constants.table_talkhistory, null);
			List<String> filepaths = new ArrayList<String>();
			while (cursor.moveToNext()) {
				String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
				if (filepath != null) {
					filepaths.add(filepath);
				}
			}
			deleteFiles(filepaths);
			db.execSQL("delete from " + Constants.table_talkhistory);
			db.execSQL("delete from " + Constants.table_conversation);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
	}

	/**
	 * 删除发送和语音的缓存
	 * 
	 * @param filepaths
	 */
	private void deleteFiles(List<String> filepaths) {
		// Only existing regular files are removed; directories and missing paths are skipped, and
		// a failed delete is ignored. These deletions sit outside the database transaction, so a
		// rollback cannot restore them.
		for (String filepath : filepaths) {
			File soundFile = new File(filepath);
			if (soundFile.isFile() && soundFile.exists()) {
				soundFile.delete();
			}
		}
	}

	/**
	 * 查询指定会话表中的所有会话
	 * 
	 * @param type
	 *            表名
	 * @return
	 */
	public synchronized List<Conversation> findConversations(String type) {
		// type is a table name concatenated into the SQL, so only table constants belong there.
		// Rows come ordered by talkdate descending. When an exception occurs midway, the rows read
		// so far are still returned.
		List<Conversation> conversations = new ArrayList<Conversation>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery("select * from " + type + " order by talkdate desc", null);
			while (cursor.moveToNext()) {
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				int headimg = cursor.getInt(cursor.getColumnIndex("headimg"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String talkdate = cursor.getString(cursor.getColumnIndex("talkdate"));
				int platid = cursor.getInt(cursor.getColumnIndex("orgid"));
				int employee_id = cursor.getInt(cursor.getColumnIndex("employee_id"));
				
				String mobilephone = cursor.getString(cursor.getColumnIndex("mobilephone"));
				String workphone = cursor.getString(cursor.getColumnIndex("workphone"));
				String workemail = cursor.getString(cursor.getColumnIndex("workemail"));
				int sex = cursor.getInt(cursor.getColumnIndex("sex"));
				int newnum = cursor.getInt(cursor.getColumnIndex("newnum"));
				int grouptype = cursor.getInt(cursor.getColumnIndex("grouptype"));
				String subname = cursor.getString(cursor.getColumnIndex("subname"));
				int membertype = cursor.getInt(cursor.getColumnIndex("membertype"));

				int top = cursor.getInt(cursor.getColumnIndex("top"));

				Conversation conversation = new Conversation(_id, headimg, name, content, talkdate, employee_id, mobilephone, workphone, workemail, sex,
						newnum, grouptype, subname, membertype, top);
				conversation.setPlatid(platid);
				conversations.add(conversation);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
		return conversations;
	}

	/**
	 * 拷贝会话表
	 */
	public synchronized void copyConversationTable() {
		// Merges the backup conversations into the main table. Missing ones are inserted; existing
		// ones take the backup's name, summary, date and other fields, and their unread counts are
		// added together. The backup table is emptied in the same transaction, so a failure while
		// writing keeps both tables as they were. findConversations is also synchronized, and
		// because Java locks are reentrant, calling it here does not block.
		List<Conversation> conversations = findConversations(Constants.table_conversation_bak);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			for (Conversation conversation : conversations) {
				cursor = db.rawQuery("select * from " + Constants.table_conversation + " where orgid=? and employee_id=? and grouptype=?", new String[] {
						conversation.getPlatid() + "", conversation.getEmployee_id() + "", conversation.getGrouptype() + "" });
				if (!cursor.moveToNext()) {
					db.execSQL("insert into "
							+ Constants.table_conversation
							+ "(name,content,talkdate,employee_id,msgtype,orgid,sex,newnum,grouptype,subname,membertype) values(?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { conversation.getName(), conversation.getContent(), conversation.getTalkdate(), conversation.getEmployee_id(),
									conversation.getMsgtype(), conversation.getPlatid(), conversation.getSex(), conversation.getNewnum(),
									conversation.getGrouptype(), conversation.getSubname(), conversation.getMembertype() });
				} else {
					// Read from the existing main row before the update so the counts can be
					// summed. Example: a backup newnum of 2 and a main newnum of 3 give 5.
					int newnum = cursor.getInt(cursor.getColumnIndex("newnum"));
					db.execSQL(
							"update "
									+ Constants.table_conversation
									+ " set name=?,content=?,talkdate=?,sex=?,newnum=?,subname=?,membertype=? where orgid=? and employee_id=? and grouptype=?",
							new Object[] { conversation.getName(), conversation.getContent(), conversation.getTalkdate(), conversation.getSex(),
									conversation.getNewnum() + newnum, conversation.getSubname(), conversation.getMembertype(), conversation.getPlatid(),
									conversation.getEmployee_id(), conversation.getGrouptype() });
				}
			}
			db.execSQL("delete from " + Constants.table_conversation_bak);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
	}

	/**
	 * 会话分页查询,置顶会话在前
	 * 
	 * @param page
	 *            起始位置
	 * @param maxId
	 *            最大条数
	 * @return
	 */
	public synchronized List<Conversation> getConversationScrollData(int page, int maxId) {
		// page is a row offset, not a page number, and is applied separately to pinned (top 1) and
		// unpinned (top 0) rows. Example: page 0 and maxId 20 return up to 20 pinned rows followed
		// by up to 20 unpinned ones, so a result can hold up to twice maxId entries. Rows whose
		// top is neither 0 nor 1 appear in neither query.
		List<Conversation> conversations = new ArrayList<Conversation>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery("select * from " + Constants.table_conversation + " where top=? order by talkdate desc limit ?,?", new String[] { "1",
					String.valueOf(page), String.valueOf(maxId) });
			while (cursor.moveToNext()) {
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				int headimg = cursor.getInt(cursor.getColumnIndex("headimg"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String talkdate = cursor.getString(cursor.getColumnIndex("talkdate"));
				int platid = cursor.getInt(cursor.getColumnIndex("orgid"));
				int employee_id = cursor.getInt(cursor.getColumnIndex("employee_id"));

				String mobilephone = cursor.getString(cursor.getColumnIndex("mobilephone"));
				String workphone = cursor.getString(cursor.getColumnIndex("workphone"));
				String workemail = cursor.getString(cursor.getColumnIndex("workemail"));
				int sex = cursor.getInt(cursor.getColumnIndex("sex"));
				int newnum = cursor.getInt(cursor.getColumnIndex("newnum"));
				int grouptype = cursor.getInt(cursor.getColumnIndex("grouptype"));
				String subname = cursor.getString(cursor.getColumnIndex("subname"));
				int membertype = cursor.getInt(cursor.getColumnIndex("membertype"));

				int top = cursor.getInt(cursor.getColumnIndex("top"));

				// fromplatid is read only in this method; the Conversation objects from
				// findConversations do not get it.
				int gplatid = cursor.getInt(cursor.getColumnIndex("fromplatid"));

				Conversation conversation = new Conversation(_id, headimg, name, content, talkdate, employee_id, mobilephone, workphone, workemail, sex,
						newnum, grouptype, subname, membertype, top);
				conversation.setPlatid(platid);
				conversation.setFromplatid(gplatid);
				conversations.add(conversation);
			}
			// The first cursor is closed before the variable is reassigned. The second cursor is
			// closed in the finally block.
			cursor.close();
			cursor = db.rawQuery("select * from " + Constants.table_conversation + " where top=? order by talkdate desc limit ?,?", new String[] { "0",
					String.valueOf(page), String.valueOf(maxId) });
			while (cursor.moveToNext()) {
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				int headimg = cursor.getInt(cursor.getColumnIndex("headimg"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String talkdate = cursor.getString(cursor.getColumnIndex("talkdate"));
				int platid = cursor.getInt(cursor.getColumnIndex("orgid"));
				int employee_id = cursor.getInt(cursor.getColumnIndex("employee_id"));

				String mobilephone = cursor.getString(cursor.getColumnIndex("mobilephone"));
				String workphone = cursor.getString(cursor.getColumnIndex("workphone"));
				String workemail = cursor.getString(cursor.getColumnIndex("workemail"));
				int sex = cursor.getInt(cursor.getColumnIndex("sex"));
				int newnum = cursor.getInt(cursor.getColumnIndex("newnum"));
				int grouptype = cursor.getInt(cursor.getColumnIndex("grouptype"));
				String subname = cursor.getString(cursor.getColumnIndex("subname"));
				int membertype = cursor.getInt(cursor.getColumnIndex("membertype"));

				int top = cursor.getInt(cursor.getColumnIndex("top"));

				int gplatid = cursor.getInt(cursor.getColumnIndex("fromplatid"));

				Conversation conversation = new Conversation(_id, headimg, name, content, talkdate, employee_id, mobilephone, workphone, workemail, sex,
						newnum, grouptype, subname, membertype, top);
				conversation.setPlatid(platid);
				conversation.setFromplatid(gplatid);
				conversations.add(conversation);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
		return conversations;
	}

	/**
	 * 根据平台id、帐号和群组类型获取会话_id
	 * 
	 * @param platid
	 * @param employee_id
	 * @param grouptype
	 * @return
	 */
	public synchronized int getConversationByEmployee(int platid, int employee_id, int grouptype) {
		// Returns the conversation _id, or 0 when no row has that key or the query fails.
		int id = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery("select * from " + Constants.table_conversation + " where orgid=? and employee_id=? and grouptype=?", new String[] {
					platid + "", employee_id + "", grouptype + "" });
			if (cursor.moveToNext()) {
				id = cursor.getInt(cursor.getColumnIndex("_id"));
				return id;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
		return id;
	}

	/**
	 * Parses the yyyy-MM-dd HH:mm:ss form into epoch milliseconds in the default time zone. A null
	 * or unparsable string yields the current time instead of an exception.
	 */
	private Long getTimeByStr(String str) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d;
		try {
			d = format.parse(str);
		} catch (Exception e) {
			d = new Date();
		}
		return d.getTime();
	}

	/**
	 * 根据登录状态批量更新消息的回执状态
	 * 
	 * @param talkHistorys
	 */
	public synchronized void batchUpdateReadstatus(List<TalkHistory> talkHistorys) {
		// Messages with status 1 or -1 get status 0 when Constants.currentLoginState is true,
		// messages with status 1 get -1 when it is false, and all others are left alone. Example:
		// ids 5 (status 1), 7 (status -1) and 9 (status 0) while logged in give _id in (5,7) set
		// to 0; while logged out, only 5 becomes -1. Both updates share one transaction.
		SQLiteDatabase db = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			StringBuffer online = new StringBuffer();
			StringBuffer offline = new StringBuffer();
			for (TalkHistory talkhistory : talkHistorys) {
				if ((talkhistory.getReadreplystatus() == 1 && Constants.currentLoginState) || (talkhistory.getReadreplystatus() == -1 && Constants.currentLoginState)) {
					online.append(talkhistory.getId()).append(",");
				} else if (talkhistory.getReadreplystatus() == 1 && !Constants.currentLoginState) {
					offline.append(talkhistory.getId()).append(",");
				}
			}
			if (online.length() > 0) {
				// The trailing comma is dropped so the ids form a valid IN list. The ids are
				// integers from getId and are concatenated into the SQL rather than bound.
				String ids = online.deleteCharAt(online.length() - 1).toString();
				db.execSQL("update " + Constants.table_talkhistory + " set readreplystatus=? where _id in (" + ids + ")", new Object[] { 0 });
			}
			if (offline.length() > 0) {
				String ids = offline.deleteCharAt(offline.length() - 1).toString();
				db.execSQL("update " + Constants.table_talkhistory + " set readreplystatus=? where _id in (" + ids + ")", new Object[] { -1 });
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
	 * 获取没有完成发送的消息历史
	 * 
	 * @return
	 */
	public synchronized List<TalkHistory> getTalkHistorysByReadstatus() {
		// Returns the history rows marked -1, the status batchUpdateReadstatus sets for status-1
		// messages while logged out. Group id, group type and sex are not read into the results.
		List<TalkHistory> talkHistorys = new ArrayList<TalkHistory>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery("select * from " + Constants.table_talkhistory + " where readreplystatus=?", new String[] { (-1) + "" });

			while (cursor.moveToNext()) {
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				int headimg = cursor.getInt(cursor.getColumnIndex("headimg"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String talkdate = cursor.getString(cursor.getColumnIndex("talkdate"));
				int platid = cursor.getInt(cursor.getColumnIndex("platid"));
				int employee_id = cursor.getInt(cursor.getColumnIndex("employee_id"));
				String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
				String filetype = cursor.getString(cursor.getColumnIndex("filetype"));
				int filestate = cursor.getInt(cursor.getColumnIndex("filestate"));
				int fileid = cursor.getInt(cursor.getColumnIndex("fileid"));
				String viewguid = cursor.getString(cursor.getColumnIndex("viewguid"));
				String editguid = cursor.getString(cursor.getColumnIndex("editguid"));
				String packid = cursor.getString(cursor.getColumnIndex("packid"));
				int filesize = cursor.getInt(cursor.getColumnIndex("filesize"));
				boolean isoneself = cursor.getInt(cursor.getColumnIndex("isoneself")) == 1;
				int readreplystatus = cursor.getInt(cursor.getColumnIndex("readreplystatus"));

				TalkHistory talkHistory = new TalkHistory(_id, headimg, name, content, talkdate, employee_id);
				talkHistory.setFilePath(filepath);
				talkHistory.setFileState(filestate);
				talkHistory.setFileType(filetype);
				talkHistory.setFileId(fileid);
				talkHistory.setViewGuid(viewguid);
				talkHistory.setEditGuid(editguid);
				talkHistory.setPackid(packid);
				talkHistory.setFileSize(filesize);
				talkHistory.setIsoneself(isoneself);
				talkHistory.setReadreplystatus(readreplystatus);
				talkHistory.setPlatid(platid);
				talkHistorys.add(talkHistory);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
		return talkHistorys;
	}

	/**
	 * 消息记录 分页
	 * 
	 * @param platid
	 * @param employee_id
	 *            聊天对象
	 * @param page
	 * @param maxId
	 * @return
	 */
	public synchronized List<TalkHistory> getTalkHistoryScrollData(int platid, int employee_id, long page, long maxId, String orders, int grouptype) {
		// orders is placed directly after ORDER BY _id, so it must be asc or desc, and page is a
		// row offset. For nonzero grouptype, employee_id is matched as the group id, as in delete.
		// Example: desc, page 0 and maxId 20 return the 20 rows with the highest _id.
		List<TalkHistory> talkHistorys = new ArrayList<TalkHistory>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();
			if (grouptype == 0) {
				cursor = db.rawQuery("select * from " + Constants.table_talkhistory + " where platid=? and employee_id=? and groupid=? order by _id " + orders
						+ " limit ?,?", new String[] { platid + "", employee_id + "", "0", String.valueOf(page), String.valueOf(maxId) });
			} else {
				cursor = db.rawQuery("select * from " + Constants.table_talkhistory + " where platid=? and groupid=? and grouptype=? order by _id " + orders
						+ " limit ?,?", new String[] { platid + "", employee_id + "", grouptype + "", String.valueOf(page), String.valueOf(maxId) });
			}
			while (cursor.moveToNext()) {
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				int headimg = cursor.getInt(cursor.getColumnIndex("headimg"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String talkdate = cursor.getString(cursor.getColumnIndex("talkdate"));
				int platid1 = cursor.getInt(cursor.getColumnIndex("platid"));
				int employee_id1 = cursor.getInt(cursor.getColumnIndex("employee_id"));
				String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
				String filetype = cursor.getString(cursor.getColumnIndex("filetype"));
				int filestate = cursor.getInt(cursor.getColumnIndex("filestate"));
				int fileid = cursor.getInt(cursor.getColumnIndex("fileid"));
				String viewguid = cursor.getString(cursor.getColumnIndex("viewguid"));
				String editguid = cursor.getString(cursor.getColumnIndex("editguid"));
				String packid = cursor.getString(cursor.getColumnIndex("packid"));
				int filesize = cursor.getInt(cursor.getColumnIndex("filesize"));
				boolean isoneself = cursor.getInt(cursor.getColumnIndex("isoneself")) == 1;
				int readreplystatus = cursor.getInt(cursor.getColumnIndex("readreplystatus"));
				int sex = cursor.getInt(cursor.getColumnIndex("sex"));

				int groupid = cursor.getInt(cursor.getColumnIndex("groupid"));

				TalkHistory talkHistory = new TalkHistory(_id, headimg, name, content, talkdate, employee_id1);
				talkHistory.setFilePath(filepath);
				talkHistory.setFileState(filestate);
				talkHistory.setFileType(filetype);
				talkHistory.setFileId(fileid);
				talkHistory.setViewGuid(viewguid);
				talkHistory.setEditGuid(editguid);
				talkHistory.setPackid(packid);
				talkHistory.setFileSize(filesize);
				talkHistory.setIsoneself(isoneself);
				talkHistory.setReadreplystatus(readreplystatus);
				talkHistory.setSex(sex);
				talkHistory.setGroupid(groupid);

				talkHistory.setPlatid(platid1);

				talkHistorys.add(talkHistory);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
		return talkHistorys;
	}

	/**
	 * Reads the whole backup history table. On an error it returns null rather than a partial
	 * list, which makes copyTalkTable stop before it clears the backup.
	 */
	private synchronized List<TalkHistory> queryAllByTalk() {
		List<TalkHistory> talkHistorys = new ArrayList<TalkHistory>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery("select * from " + Constants.table_talkhistory_bak, null);
			while (cursor.moveToNext()) {
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				int headimg = cursor.getInt(cursor.getColumnIndex("headimg"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String talkdate = cursor.getString(cursor.getColumnIndex("talkdate"));
				int platid = cursor.getInt(cursor.getColumnIndex("platid"));
				int employee_id = cursor.getInt(cursor.getColumnIndex("employee_id"));
				String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
				String filetype = cursor.getString(cursor.getColumnIndex("filetype"));
				int filestate = cursor.getInt(cursor.getColumnIndex("filestate"));
				int fileid = cursor.getInt(cursor.getColumnIndex("fileid"));
				String viewguid = cursor.getString(cursor.getColumnIndex("viewguid"));
				String editguid = cursor.getString(cursor.getColumnIndex("editguid"));
				String packid = cursor.getString(cursor.getColumnIndex("packid"));
				int filesize = cursor.getInt(cursor.getColumnIndex("filesize"));
				boolean isoneself = cursor.getInt(cursor.getColumnIndex("isoneself")) == 1;
				int readreplystatus = cursor.getInt(cursor.getColumnIndex("readreplystatus"));
				int sex = cursor.getInt(cursor.getColumnIndex("sex"));
				int groupid = cursor.getInt(cursor.getColumnIndex("groupid"));
				int grouptype = cursor.getInt(cursor.getColumnIndex("grouptype"));

				TalkHistory talkHistory = new TalkHistory(_id, headimg, name, content, talkdate, employee_id);
				talkHistory.setFilePath(filepath);
				talkHistory.setFileState(filestate);
				talkHistory.setFileType(filetype);
				talkHistory.setFileId(fileid);
				talkHistory.setViewGuid(viewguid);
				talkHistory.setEditGuid(editguid);
				talkHistory.setPackid(packid);
				talkHistory.setFileSize(filesize);
				talkHistory.setIsoneself(isoneself);
				talkHistory.setReadreplystatus(readreplystatus);
				talkHistory.setSex(sex);
				talkHistory.setGroupid(groupid);
				talkHistory.setGrouptype(grouptype);
				talkHistory.setPlatid(platid);
				talkHistorys.add(talkHistory);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			talkHistorys = null;
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
		return talkHistorys;
	}

	/**
	 * 拷贝消息历史表
	 */
	public synchronized void copyTalkTable() {
		// Each backup row is inserted into the main table, receiving a new _id there, and the
		// backup table is then emptied. Both steps share one transaction, so a failed insert
		// leaves the backup intact. An empty backup simply runs the delete.
		List<TalkHistory> talkHistorys = queryAllByTalk();
		if (talkHistorys == null) {
			return;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getWritableDatabase();
			db.beginTransaction();
			for (TalkHistory talkHistory : talkHistorys) {
				db.execSQL(
						"insert into "
								+ Constants.table_talkhistory
								+ "(platid,name,content,talkdate,fileid,viewguid,editguid,filetype,filestate,filepath,filesize,employee_id,packid,isoneself,readreplystatus,sex,groupid,grouptype,tempguid) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { talkHistory.getPlatid(), talkHistory.getName(), talkHistory.getContent(), talkHistory.getTalkdate(),
								talkHistory.getFileId(), talkHistory.getViewGuid(), talkHistory.getEditGuid(), talkHistory.getFileType(),
								talkHistory.getFileState(), talkHistory.getFilePath(), talkHistory.getFileSize(), talkHistory.getEmployee_id(),
								talkHistory.getPackid(), talkHistory.isIsoneself() ? 1 : 0,
								talkHistory.getNum() == 0 ? talkHistory.getReadreplystatus() : 0, talkHistory.getSex(), talkHistory.getGroupid(),
								talkHistory.getGrouptype(), talkHistory.getTempGuid() });
			}
			db.execSQL("delete from " + Constants.table_talkhistory_bak);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
	}

	/**
	 * 根据id查询TalkHistory
	 * 
	 * @param id
	 * @return
	 */
	public synchronized TalkHistory getTalkHistoryById(int id) {
		// Builds a TalkHistory holding only the file fields, size and platid, or returns null when
		// no row has that id.
		TalkHistory talkHistory = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery("select * from " + Constants.table_talkhistory + " where _id=?", new String[] { id + "" });
			if (cursor.moveToNext()) {
				int platid = cursor.getInt(cursor.getColumnIndex("platid"));
				int talk_fileid = cursor.getInt(cursor.getColumnIndex("fileid"));
				String talk_guid = cursor.getString(cursor.getColumnIndex("viewguid"));
				String talk_editId = cursor.getString(cursor.getColumnIndex("editguid"));
				String talk_filetype = cursor.getString(cursor.getColumnIndex("filetype"));
				String talk_filepath = cursor.getString(cursor.getColumnIndex("filepath"));
				int talk_filesize = cursor.getInt(cursor.getColumnIndex("filesize"));
				String talk_packid = cursor.getString(cursor.getColumnIndex("packid"));
				talkHistory = new TalkHistory(talk_fileid, talk_guid, talk_editId, talk_filetype, talk_filepath, talk_packid);
				talkHistory.setFileSize(talk_filesize);
				talkHistory.setPlatid(platid);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
		return talkHistory;
	}

	/**
	 * 获取会话最后一条消息的内容
	 * 
	 * @param platid
	 * @param employee_id
	 * @return
	 */
	public synchronized String getTalkHistoryContent(int platid, int employee_id, int grouptype) {
		// Takes the last row of an unordered query as the latest message; returns null when the
		// chat has no rows. Group chats pass the group id as employee_id.
		String content = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();
			if (grouptype == 0) {
				cursor = db.rawQuery("select content from " + Constants.table_talkhistory + " where platid=? and employee_id=? and groupid=?", new String[] {
						platid + "", employee_id + "", "0" });
			} else {
				cursor = db.rawQuery("select content from " + Constants.table_talkhistory + " where platid=? and groupid=? and grouptype=?", new String[] {
						platid + "", employee_id + "", grouptype + "" });
			}

			if (cursor.moveToLast()) {
				content = cursor.getString(cursor.getColumnIndex("content"));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
		return content;
	}

	/**
	 * 根据packid查询文件表
	 * 
	 * @param packageid
	 * @return
	 */
	public synchronized List<TalkHistory> getFileListBypackid(int platid, String packageid) {
		// Only rows with filestate 1 are returned. The filename column fills both the file type
		// and the name, and the returned objects carry the platid argument.
		List<TalkHistory> talkHistorys = new ArrayList<TalkHistory>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery("select * from " + Constants.table_filelist + " where platid=? and packageid=? and filestate=1", new String[] { platid + "",
					packageid });
			while (cursor.moveToNext()) {
				int file_id = cursor.getInt(cursor.getColumnIndex("fileid"));
				String viewguid = cursor.getString(cursor.getColumnIndex("viewguid"));
				String editid = cursor.getString(cursor.getColumnIndex("editid"));
				String filetype = cursor.getString(cursor.getColumnIndex("filename"));
				String name = cursor.getString(cursor.getColumnIndex("filename"));
				String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
				int filesize = cursor.getInt(cursor.getColumnIndex("filesize"));
				String packid = cursor.getString(cursor.getColumnIndex("packageid"));
				int filestate = cursor.getInt(cursor.getColumnIndex("filestate"));

				TalkHistory talkHistory = new TalkHistory(file_id, viewguid, editid, filetype, filepath, packid);
				talkHistory.setFileSize(filesize);
				talkHistory.setFileState(filestate);
				talkHistory.setName(name);
				talkHistory.setPlatid(platid);
				talkHistorys.add(talkHistory);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
		return talkHistorys;
	}

	/**
	 * 判断是否有新消息
	 * 
	 * @return
	 */
	public synchronized boolean isNewMessage() {
		// Returns true as soon as any conversation has a positive unread count; an empty table or
		// an error gives false.
		boolean isNew = false;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery("select * from " + Constants.table_conversation, null);
			while (cursor.moveToNext()) {
				int newnum = cursor.getInt(cursor.getColumnIndex("newnum"));
				if (newnum > 0) {
					isNew = true;
					return isNew;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
		return isNew;
	}

	/**
	 * 查询会话是否缺少用户联系方式
	 * 
	 * @return
	 */
	public synchronized boolean isNotUserContact(int platid, int employee_id) {
		// Contact details count as present when mobilephone is set, or when both workphone and
		// workemail are set. Example: no mobile and a workphone without a workemail gives true.
		// Only one-to-one rows (grouptype 0) are checked, and an error gives true.
		boolean isNotContact = true;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery("select mobilephone,workphone,workemail from " + Constants.table_conversation
					+ " where orgid=? and employee_id=? and grouptype=?", new String[] { platid + "", employee_id + "", 0 + "" });
			while (cursor.moveToNext()) {
				String mobilephone = cursor.getString(cursor.getColumnIndex("mobilephone"));
				String workphone = cursor.getString(cursor.getColumnIndex("workphone"));
				String workemail = cursor.getString(cursor.getColumnIndex("workemail"));
				if (mobilephone != null || (workphone != null && workemail != null)) {
					isNotContact = false;
					return isNotContact;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			isNotContact = true;
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
		return isNotContact;
	}

	/**
	 * 获取消息历史的数量
	 * 
	 * @return
	 */
	public synchronized int getCount(int platid, int employee_id, int grouptype) {
		// Uses the same one-to-one versus group keying as getTalkHistoryScrollData, so the count
		// matches the rows that paging can reach. An error leaves 0.
		int count = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();
			if (grouptype == 0) {
				cursor = db.rawQuery("select count(*) from " + Constants.table_talkhistory + " where platid=? and employee_id=? and groupid=?", new String[] {
						platid + "", employee_id + "", "0" });
			} else {
				cursor = db.rawQuery("select count(*) from " + Constants.table_talkhistory + " where platid=? and groupid=? and grouptype=?", new String[] {
						platid + "", employee_id + "", grouptype + "" });
			}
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
	 * 获取未读消息历史的总数量
	 * 
	 * @return
	 */
	public synchronized int getCountByBak() {
		// Sums newnum over the main conversation table, not the backup one.
		int count = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery("select sum(newnum) from " + Constants.table_conversation, null);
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
	 * 获取会话的数量
	 * 
	 * @return
	 */
	public synchronized int getCountByType(int platid, int employee_id) {
		// employee_id -1 or -2 counts the conversations with that orgid and that id. Any other
		// value counts every conversation except those two ids, on every platform. Example:
		// employee_id 42 with platid 3 counts all rows whose employee_id is neither -1 nor -2,
		// whatever their orgid.
		int count = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();
			if (employee_id != -1 && employee_id != -2) {
				cursor = db.rawQuery("select count(*) from " + Constants.table_conversation + " where employee_id!=? and employee_id!=?", new String[] { "-1",
						"-2" });
			} else {
				cursor = db.rawQuery("select count(*) from " + Constants.table_conversation + " where orgid=? and employee_id=?", new String[] { platid + "",
						employee_id + "" });
			}
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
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
	 * 根据平台id和帐号获取会话的未读数量
	 * 
	 * @param platid
	 * @param isBak
	 * @param employee_id
	 * @param grouptype
	 */
	public synchronized int getNewnum(int platid, boolean isBak, int employee_id, int grouptype) {
		// Reads the main table by the full conversation key; returns 0 when there is no row or the
		// query fails.
		int newnum = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDBOpenHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery("select * from " + Constants.table_conversation + " where orgid=? and employee_id=? and grouptype=?", new String[] { platid
					+ "", employee_id + "", grouptype + "" });
			if (cursor.moveToNext()) {
				newnum = cursor.getInt(cursor.getColumnIndex("newnum"));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
			close(cursor, db);
		}
		return newnum;
	}

	/**
	 * 销毁service
	 */
	public synchronized void onDestroy() {
		// Tears down the helper and clears the field. After this, any other method call on this
		// instance fails on the null field.
		if (mDBOpenHelper != null) {
			mDBOpenHelper.onDestroy();
			mDBOpenHelper = null;
		}
	}
}
