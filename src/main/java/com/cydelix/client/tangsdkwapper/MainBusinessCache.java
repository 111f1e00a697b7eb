/*
 * Mirrors the conference's attendees as CbTangUser objects, held twice: a list in SDK order and a
 * map keyed by user id for quick lookup. updateUser adds or fetches entries as SDK user events
 * arrive, removeUser drops them from both collections, and checkForSdk rebuilds both from the
 * Conference's current users. Each entry stores its SDK index, which refreshAllUserIndex realigns
 * after an append. init must supply the Conference before checkForSdk runs or an append with a
 * negative index happens, because both read it.
 */
package com.cydelix.client.tangsdkwapper;

import com.cydelix.client.bean.CbConfProperty;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.net.utils.LogUtil;
import com.tang.gnettangsdk.IGNetTangUser;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/*
 * 会议、用户等业务相关的缓存数据，与会议SDK中的用户列表保持一致。
 */
public class MainBusinessCache {
	public static final String tag = "MainBusinessCache";

	private Conference m_conference;

	// 会议的所有用户列表
	private List<CbTangUser> m_confUserList = new LinkedList<CbTangUser>();

	// 会议的所有用户表,快速的使用用户id查询到用户,key=userID,value=CbTangUser
	private Map<Long, CbTangUser> m_confUserMap = new HashMap<Long, CbTangUser>();

	// 会议相关的属性
	public CbConfProperty m_confProperty = null;

	//-------------------- 缓存操作用户 ---------------------
	public CbTangUser updateUser(IGNetTangUser user,
			CbTangUser.PropertyChangeType updatePropertityName, int index) {
		// Returns the cached entry when the id is known, with its fields left unchanged here.
		// Returns null for a null user or for a property change on an unknown user. Otherwise it
		// creates a new entry and adds it to both the map and the list.
		CbTangUser cuser = null;
		if (null == user) {
			LogUtil.w(tag, "updateUser() null==user!");
			return cuser;
		}

		// add or update
		Long userID = user.getUserID();
		String propName = "null";
		if (updatePropertityName == null) {
		} else {
			propName = updatePropertityName.name();
		}
		LogUtil.d(tag, "updateUser() userID=" + userID + ",userName="
				+ user.getUserName() + ",propName=" + propName);

		if (m_confUserMap.containsKey(userID)) {
			cuser = m_confUserMap.get(userID);
			LogUtil.d(tag, "updateUser() userID=" + userID + ",update it");
		} else if (updatePropertityName != null) { // 此处是为属性变化进入时，不予以处理添加！
			LogUtil.d(tag, "updateUser() userID=" + userID
					+ ", userPropChange() no add to cache");
		} else {
			cuser = CbTangUser
					.makeUser(user, (index >= 0) ? index : m_confUserList.size());
			m_confUserMap.put(userID, cuser);
			m_confUserList.add(cuser);

			if (index < 0) {
				// 此处与SDK的index一致
				refreshAllUserIndex();
			}
			LogUtil.d(tag, "updateUser() userID=" + userID + ",add it");
		}

		return cuser;
	}

	/**
	 * Walks SDK positions 0 to count-1 and writes each position into the matching cached user. SDK
	 * users missing from the map are only logged, not added. Cached users the SDK no longer lists
	 * keep their old index.
	 */
	private void refreshAllUserIndex() {
		long count = m_conference.getUserCount();
		for (int i = 0; i < count; i++) {
			IGNetTangUser user = (IGNetTangUser) m_conference
					.getUserByIndex((long) i);
			if (user == null) {
				LogUtil.e(tag, "refreshAllUserIndex() null==user, i=" + i);
				continue;
			}
			long userid = user.getUserID();
			if (m_confUserMap.containsKey(userid)) {
				CbTangUser cuser = m_confUserMap.get(userid);
				if (cuser == null) {
					LogUtil.e(tag, "refreshAllUserIndex() null==cuser, userid="
							+ userid);
					continue;
				}
				cuser.setIndex(i);
			} else {
				LogUtil.e(tag, "refreshAllUserIndex() not containsKey, userid="
						+ userid);
			}
		}
	}

	// 只管内存里的一致，不往列表里加入，且不管索引值变化的问题
	private CbTangUser updateUserInMap(IGNetTangUser user, int index) {
		CbTangUser cuser = null;

		if (user == null) {
			return cuser;
		}

		// update only
		Long userID = user.getUserID();
		if (m_confUserMap.containsKey(userID)) {
			cuser = m_confUserMap.get(userID);
		} else {
			// A new entry goes into the map only. An existing entry keeps its old index, because
			// index is passed only to makeUser.
			cuser = CbTangUser.makeUser(user, index);
			m_confUserMap.put(userID, cuser);
		}

		return cuser;
	}

	public CbTangUser removeUser(IGNetTangUser user) {
		if (user == null) {
			return null;
		} else {
			return removeUser(user.getUserID());
		}
	}

	/**
	 * Removes the first list entry with this id, then the map entry. The list removal happens even
	 * when the map lacks the id, in which case null is returned.
	 */
	public CbTangUser removeUser(long userId) {

		LogUtil.d(tag, "removeUser() userId=" + userId
				+ ",before remove listSize=" + m_confUserList.size());
		for (int i = 0; i < m_confUserList.size(); i++) {
			if (m_confUserList.get(i).getUserId() == userId) {
				m_confUserList.remove(i);
				LogUtil.d(tag, "removeUser() userId=" + userId
						+ ",m_confUserList's index=" + i);
				break;
			}
		}
		debug_print_all_list();

		final CbTangUser user;
		if (m_confUserMap.containsKey(userId)) {
			user = m_confUserMap.remove(userId);
		} else {
			LogUtil.d(tag, "removeUser() userId=" + userId + ",not find in cache!");
			user = null;
		}

		return user;
	}

	// 通过id从缓存中查找用户
	public CbTangUser getUserById(long id) {
		return m_confUserMap.containsKey(id) ? m_confUserMap.get(id) : null;
	}

	public CbTangUser getUserByIdSimple(long id) {
		return m_confUserMap.containsKey(id) ? m_confUserMap.get(id) : null;
	}

	// 获取所有与会人员的列表
	public List<CbTangUser> getAllUserList() {
		// Returns the live list, so a caller that changes it changes the cache.
		// getAllUserListClone returns a separate list holding the same user objects.
		return m_confUserList;
	}

	/**
	 * Clears the list and rebuilds it in SDK order. With an empty map, each SDK user goes through
	 * updateUser with its loop index, which never triggers the index refresh. Otherwise existing
	 * objects are reused and the map is rebuilt from the list, so users the SDK no longer reports
	 * drop out: cache A,B,C with SDK B,D gives list B,D and map {B,D}.
	 */
	public void checkForSdk() {
		long count = m_conference.getUserCount();
		long oldCount = m_confUserMap.size();

		LogUtil.i(tag, "checkForSdk() refresh cache! sdk_usr_cnt=" + count
				+ ",cache_cnt=" + oldCount);

		m_confUserList.clear();
		if (oldCount == 0) {
			for (int i = 0; i < count; i++) {
				updateUser(
						(IGNetTangUser) m_conference.getUserByIndex((long) i),
						null, i);
			}
		} else {
			for (int i = 0; i < count; i++) {
				CbTangUser user = updateUserInMap((IGNetTangUser) m_conference
						.getUserByIndex((long) i), i);
				// A null SDK user is skipped, so the map rebuild below sees no null entry.
				if (user != null) {
					m_confUserList.add(user);
				}
			}

			// 以列表为准重建map
			m_confUserMap.clear();
			for (CbTangUser u : m_confUserList) {
				m_confUserMap.put(u.getUserId(), u);
			}
		}
	}

	public void clear() {
		m_confUserMap.clear();
		m_confUserList.clear();
	}

	public List<CbTangUser> getAllUserListClone() {
		List<CbTangUser> list = new LinkedList<CbTangUser>();
		for (CbTangUser u : m_confUserList) {
			list.add(u);
		}
		return list;
	}

	public void init(Conference conf) {
		m_conference = conf;
	}

	private void debug_print_all_list() {
	}
}
