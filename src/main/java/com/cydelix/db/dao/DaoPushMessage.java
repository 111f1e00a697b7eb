/*
 * Stores push messages in one table through an ORMLite DAO behind one shared instance. Messages
 * are upserted, looked up by MsgID to learn whether one is already saved, and cleared with raw
 * SQL. SQLExceptions are printed and swallowed.
 */
package com.cydelix.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanPushMessage;

import java.sql.SQLException;

public class DaoPushMessage {

	private static DaoPushMessage instance = null;
	private Context mContext = null;
	private Dao<BeanPushMessage, Integer> mPushMsgDao = null;

	private DaoPushMessage(Context context) {
		this.mContext = context;
		try {
			mPushMsgDao = TangSdkApp.getDbManager().getPushMessageDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static DaoPushMessage getInstance(Context context) {
		if (null == instance) {
			synchronized (DaoPushMessage.class) {
				instance = new DaoPushMessage(context);
			}
		}
		return instance;
	}

	public void addPushMessage(BeanPushMessage bean) {
		try {
			mPushMsgDao.createOrUpdate(bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据消息ID查找已保存的推送消息，返回其记录ID，找不到时返回空串
	 */
	public String getMessageByMid(String mid) {
		String res = "";
		try {
			QueryBuilder<BeanPushMessage, Integer> query = mPushMsgDao.queryBuilder();
			query.where().eq("MsgID", mid);
			BeanPushMessage msg = query.queryForFirst();
			if (null != msg) {
				// The integer record id becomes a string, so callers can test it against the empty
				// default.
				res = msg.getId() + "";
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return res;
	}

	public void clearPushMessage() {
		try {
			// The raw delete has no where clause and removes every stored message.
			String sql = "delete from PushMessageTable111";
			mPushMsgDao.executeRawNoArgs(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
