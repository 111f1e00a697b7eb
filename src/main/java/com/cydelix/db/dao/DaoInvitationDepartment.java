/*
 * Caches the members of invitation departments (groups) in a local table, keyed by member id and
 * tagged with the group id, behind one shared instance. addOne writes a whole member list for a
 * group inside one transaction, but only when the table holds no rows for that group yet.
 * getContactByDepartment turns the stored rows back into response Contacts objects. clearData
 * empties the table, after which addOne will store a group again.
 */
package com.cydelix.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanInvitationDepartment;
import com.cydelix.http.biz.resp.GetAllContactsResp;
import com.cydelix.net.utils.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DaoInvitationDepartment {

	public static final String TAG = "DaoInvitationDepartment";
	private static DaoInvitationDepartment instance = null;
	private Dao<BeanInvitationDepartment, Integer> mInvitationDepartmentDao = null;

	private DaoInvitationDepartment() {
		try {
			mInvitationDepartmentDao = TangSdkApp.getDbManager()
					.getInvitationDepartment();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static DaoInvitationDepartment getInstance() {
		if (instance == null) {
			synchronized (DaoInvitationDepartment.class) {
				instance = new DaoInvitationDepartment();
			}
		}
		return instance;
	}

	/**
	 * 增加数据
	 */
	public void addOne(final List<GetAllContactsResp.Contacts> list,
			final String groupId) {
		// The helper returns true when the group has no rows, so a group already cached is not
		// rewritten here; a later list for the same group is dropped until clearData runs.
		if (hasInvitationDepartment(groupId)) {
			try {
				// Running all upserts in one transaction means a failure partway rolls back every
				// row of the batch. One such failure is a non-numeric id that makes
				// Integer.valueOf throw.
				TransactionManager.callInTransaction(TangSdkApp.getDbManager().getConnectionSource(),
						new Callable<Void>() {
							@Override
							public Void call() throws Exception {
								for (GetAllContactsResp.Contacts contacts : list) {
									BeanInvitationDepartment bean = new BeanInvitationDepartment();
									bean.setId(Integer.valueOf(contacts.getId()));
									bean.setGroupId(groupId);
									bean.setPhone(contacts.getPhone());
									bean.setName(contacts.getName());
									bean.setEmail(contacts.getEmail());
									bean.setAvatar(contacts.getAvatar());
									bean.setOrganization(contacts.getOrganization());
									bean.setPosition(contacts.getPosition());
									mInvitationDepartmentDao.createOrUpdate(bean);
								}
								return null;
							}
						});
			} catch (Exception e) {
				// The error is only logged at info level; the group stays empty, so the next call
				// tries again.
				LogUtil.i(TAG, e.getMessage());
			}
		}
	}

	/**
	 * 根据部门ID 获取数据
	 */
	public List<GetAllContactsResp.Contacts> getContactByDepartment(String groupId) {
		List<BeanInvitationDepartment> departments = new ArrayList<BeanInvitationDepartment>();
		List<GetAllContactsResp.Contacts> list = new ArrayList<GetAllContactsResp.Contacts>();
		try {
			QueryBuilder<BeanInvitationDepartment, Integer> query = mInvitationDepartmentDao.queryBuilder();
			query.where().eq("group_id", groupId);
			departments = query.query();
		} catch (SQLException e) {
			e.printStackTrace();
			LogUtil.e(TAG, e.getMessage());
		}
		// An empty list comes back when the query fails or finds nothing; null is returned only if
		// the query itself returned null.
		if (departments == null) {
			list = null;
		} else {
			for (BeanInvitationDepartment bean : departments) {
				GetAllContactsResp.Contacts contacts = new GetAllContactsResp.Contacts();
				contacts.setId(bean.getId() + "");
				contacts.setEmail(bean.getEmail());
				contacts.setName(bean.getName());
				contacts.setPhone(bean.getPhone());
				contacts.setAvatar(bean.getAvatar());
				contacts.setOrganization(bean.getOrganization());
				contacts.setPosition(bean.getPosition());
				// Each rebuilt contact has from set to 1, and its id is the stored integer id
				// turned back into a string.
				contacts.setFrom(1);
				list.add(contacts);
			}
		}
		return list;
	}

	/**
	 * 判断部门的数据是否不存在（不存在时返回 true）
	 */
	private boolean hasInvitationDepartment(String groupId) {
		boolean result = false;
		List<BeanInvitationDepartment> departments = new ArrayList<BeanInvitationDepartment>();
		try {
			QueryBuilder<BeanInvitationDepartment, Integer> query = mInvitationDepartmentDao.queryBuilder();
			query.where().eq("group_id", groupId);
			departments = query.query();
		} catch (SQLException e) {
			e.printStackTrace();
			LogUtil.e(TAG, e.getMessage());
		}
		// A failed query leaves the empty list, so errors also yield true and let addOne proceed.
		if (departments.size() <= 0) {
			result = true;
		}
		return result;
	}

	public void clearData() {
		try {
			DeleteBuilder<BeanInvitationDepartment, Integer> deleteBuilder = mInvitationDepartmentDao.deleteBuilder();
			// With no where clause, the delete removes every row of every group.
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
