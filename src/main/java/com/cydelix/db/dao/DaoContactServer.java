/*
 * Keeps server contacts in one table through an ORMLite DAO from the application's database
 * manager, behind one shared instance. Rows are upserted one at a time, read back sorted, and
 * deleted either all at once or only those with status LOCAL. The table is topped up by a raw SQL
 * copy from contact_local. Each method catches SQLException, logs it, and then returns an empty
 * list or changes nothing.
 */
package com.cydelix.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanContactServer;
import com.cydelix.net.utils.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

//服务端联系人数据库操作类：
public class DaoContactServer {

	public static final String tag = "DaoContactServer";
	private static DaoContactServer instance = null;
	private Context mContext = null;
	private Dao<BeanContactServer, Integer> mContactServerDao = null;

	private DaoContactServer(Context context) {
		mContext = context;
		try {
			mContactServerDao = TangSdkApp.getDbManager()
					.getContractServerDao();
		} catch (SQLException e) {
			e.printStackTrace();
			LogUtil.e(tag, e.getMessage());
		}
	}

	public static DaoContactServer getInstance(Context context) {
		if (instance == null) {
			synchronized (DaoContactServer.class) {
				instance = new DaoContactServer(context);
			}
		}
		return instance;
	}

	public void addContactServer(BeanContactServer serverContact) {
		try {
			// createOrUpdate inserts when no row has this bean's id and overwrites the row when
			// one does.
			mContactServerDao.createOrUpdate(serverContact);
		} catch (SQLException e) {
			e.printStackTrace();
			LogUtil.e(tag, e.getMessage());
		}
	}

	/**
	 * 清空服务端联系人表中的所有数据。
	 */
	public void clearContactLocal() {
		try {
			TableUtils.clearTable(mContactServerDao.getConnectionSource(),
					BeanContactServer.class);
		} catch (SQLException e) {
			e.printStackTrace();
			LogUtil.e(tag, e.getMessage());
		}
	}

	public List<BeanContactServer> getContactServers() {
		List<BeanContactServer> res = new ArrayList<BeanContactServer>();
		try {
			QueryBuilder<BeanContactServer, Integer> query = mContactServerDao
					.queryBuilder();
			// Rows are sorted by szm first; letters only breaks ties between rows with equal szm.
			query.orderBy("szm", true);
			query.orderBy("letters", true);
			// On a query error, the empty list made above is returned.
			res = query.query();
		} catch (SQLException e) {
			e.printStackTrace();
			LogUtil.e(tag, e.getMessage());
		}
		return res;
	}

	public void deleteContactLocal() {
		try {
			DeleteBuilder<BeanContactServer, Integer> query = mContactServerDao
					.deleteBuilder();
			// Only rows whose status column equals LOCAL are removed; rows with any other status
			// stay.
			query.where().eq("status", "LOCAL");
			query.delete();
		} catch (SQLException e) {
			e.printStackTrace();
			LogUtil.e(tag, e.getMessage());
		}
	}

	public void addContractLocal() {
		try {
			// Copies each contact_local row that has no contact_server row with the same name,
			// phone, email and company; the left join leaves s.id null exactly when no such match
			// exists. ifnull maps a missing value on either side to the same fallback, so two
			// nulls count as equal. For example, a local row with no email matches a server row
			// with no email.
			String sql = "insert into contact_server(id,cId,name,nameAbb,phone,email,letters,company,szm,userId,avatar,rawDataId,status)"
					+ " select l.id,l.cId,l.name,l.nameAbb,l.phone,l.email,l.letters,l.company,l.szm,l.userId,l.avatar,l.rawDataId,l.status"
					+ " from contact_local l left join contact_server s"
					+ " on ifnull(s.name,\"\")=ifnull(l.name,\"\")"
					+ " and ifnull(s.phone,\"\")=ifnull(l.phone,\"\")"
					+ " and ifnull(s.email,\"\")=ifnull(l.email,\"\")"
					+ " and ifnull(s.company,\"\")=ifnull(l.company,\"\")"
					+ " where s.id is null";
			mContactServerDao.executeRawNoArgs(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			LogUtil.e(tag, e.getMessage());
		}
	}

}
