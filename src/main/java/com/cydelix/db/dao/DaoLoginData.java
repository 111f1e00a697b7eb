/*
 * Keeps login records per user in one table through an ORMLite DAO, behind one shared instance.
 * addLoginData replaces any rows with the same userId by the given bean. Lookups by userId or
 * userName return the first matching row or null. The two update methods each change one column
 * for a userId and report whether any row changed. Each SQLException is caught and logged.
 */
package com.cydelix.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanLoginData;
import com.cydelix.net.utils.LogUtil;

import java.sql.SQLException;

//用户登录数据表：
public class DaoLoginData {

	public static final String tag = "DaoLoginData";
	private static DaoLoginData instance = null;
	private Dao<BeanLoginData, Integer> mLoginDataDao = null;

	private DaoLoginData() {
		try {
			mLoginDataDao = TangSdkApp.getDbManager().getLoginDataDao();
		} catch (SQLException e) {
			e.printStackTrace();
			LogUtil.e(tag, e.getMessage());
		}
	}

	public static DaoLoginData getInstance() {
		if (instance == null) {
			synchronized (DaoContactLocal.class) {
				instance = new DaoLoginData();
			}
		}
		return instance;
	}

	public void addLoginData(BeanLoginData loginData) {
		try {
			DeleteBuilder<BeanLoginData, Integer> deleteBuilder = mLoginDataDao
					.deleteBuilder();
			// Deleting by userId first and then upserting leaves a single row for that user, even
			// when the new bean has a different id; the two steps are not in one transaction.
			deleteBuilder.where().eq("userId", loginData.getUserId());
			deleteBuilder.delete();
			mLoginDataDao.createOrUpdate(loginData);
		} catch (SQLException e) {
			e.printStackTrace();
			LogUtil.e(tag, e.getMessage());
		}
	}

	public BeanLoginData getLoginDataByUserId(String userid) {
		BeanLoginData res = null;
		try {
			QueryBuilder<BeanLoginData, Integer> query = mLoginDataDao
					.queryBuilder();
			query.where().eq("userId", userid);
			// queryForFirst returns null when no row matches, and a query error also leaves null.
			res = query.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			LogUtil.e(tag, e.getMessage());
		}
		return res;
	}

	public BeanLoginData getLoginDataByUserName(String userName) {
		BeanLoginData res = null;
		try {
			QueryBuilder<BeanLoginData, Integer> query = mLoginDataDao
					.queryBuilder();
			query.where().eq("userName", userName);
			// If several rows share a userName, only the first one the database returns is used.
			res = query.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			LogUtil.e(tag, e.getMessage());
		}
		return res;
	}

	public boolean updateHeadImageByUserId(int userid, String imgUrl) {
		boolean result = true;
		try {
			UpdateBuilder<BeanLoginData, Integer> updateBuilder = mLoginDataDao
					.updateBuilder();
			updateBuilder.where().eq("userId", userid);
			updateBuilder.updateColumnValue("icon_url", imgUrl);
			int updateCount = updateBuilder.update();
			// Zero updated rows means no record has this userId, and the method then reports
			// false, just as it does for an exception.
			if (updateCount < 1) {
				result = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			LogUtil.e(tag, e.getMessage());
			result = false;
		}
		return result;
	}

	public boolean updateUserNameByUserId(int userid, String userName) {
		boolean result = true;
		try {
			UpdateBuilder<BeanLoginData, Integer> updateBuilder = mLoginDataDao
					.updateBuilder();
			updateBuilder.where().eq("userId", userid);
			// Only the userName column changes, so a later getLoginDataByUserName with the new
			// name finds this row.
			updateBuilder.updateColumnValue("userName", userName);
			int updateCount = updateBuilder.update();
			if (updateCount < 1) {
				result = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			LogUtil.e(tag, e.getMessage());
			result = false;
		}
		return result;
	}

}
