/*
 * Sends group requests to a native interface and turns the XML replies into beans for the app's
 * screens. Each public request method starts a thread that records its caller, and for codes 1000,
 * 1027 and 1008 also the platform and group ids, in maps keyed by the reply code, then calls
 * JNIAPI. Replies come back through onCallback with that code, where hashed XML is cached in
 * GroupxmlService, parsed with one shared SAX handler, and handed either to the stored callback or
 * to activities looked up by name in ActivityManagerUtil. Pushed group events under code 1037 are
 * saved, given a message text by groupMsgContent, logged as a broadcast history entry by
 * callBackActivity and passed to every registered group screen.
 */
package com.gardevik.im.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Employee;
import com.gardevik.im.bean.GroupBean;
import com.gardevik.im.bean.GroupEvent;
import com.gardevik.im.bean.GroupType;
import com.gardevik.im.bean.GroupXml;
import com.gardevik.im.bean.TalkHistory;
import com.gardevik.im.bean.TrustPlatsBean;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.NetworkUtil;
import com.gardevik.im.util.Util;
import com.gardevik.im.view.ConversationActivity;
import com.gardevik.im.view.GroupAddOrEditActivity;
import com.gardevik.im.view.GroupApprovalActivity;
import com.gardevik.im.view.GroupInfoActivity;
import com.gardevik.im.view.GroupListActivity;
import com.gardevik.im.view.GroupManagerActivity;
import com.gardevik.im.view.GroupMemberActivity;
import com.gardevik.im.view.GroupRefuseReasonActivity;
import com.gardevik.im.view.GroupSearchActivity;
import com.gardevik.im.view.MainTabActivity;
import com.gardevik.im.view.R;
import com.gardevik.im.view.StaffActivity;
import com.gardevik.im.view.TalkActivity;
import com.gardevik.im.view.TalkHistoryActivity;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements ThreadCallback so that onCallback can take reply XML with its request code;
 * getGroupInfo and getGroupUserList also call onCallback directly with cached XML before they
 * contact the server.
 */
public class GroupService implements ThreadCallback {
	/**
	 * Tag for the Log.i line that prints each reply at the top of onCallback.
	 */
	private final String TAG = "IM";
	/**
	 * Obtained once in the constructor through JNIAPI.newInstance(); every request method sends
	 * through it from its own thread.
	 */
	private JNIAPI mJNIAPI;
	/**
	 * Stores the group types parsed from a 1000 reply and resolves a type name from a platform id
	 * and type id for 1027 replies.
	 */
	private GrouptypeService mGrouptypeService;
	/**
	 * Keyed by platform id, group id, 0 and request code; holds cached reply XML with its hash,
	 * plus the announcement text and read mark used in the 1027 pre-pass.
	 */
	private GroupxmlService mGroupxmlService;
	/**
	 * One parser and one handler serve every reply; each case calls parse and then reads the
	 * handler's node list straight away with getNodeList.
	 */
	private SaxParse mSaxParse;
	private MyDefaultHandler mMyDefaultHandler;
	/**
	 * The caller and the {platid, groupid} of each request, kept under the code its reply comes
	 * back with. A reply names no request, so of two requests of one code in flight, both replies
	 * go to the later caller and are cached under its ids.
	 */
	private final Map<Integer, ThreadCallback> mThreadCallbacks = new ConcurrentHashMap<Integer, ThreadCallback>();
	/**
	 * Only getGroupList, getGroupInfo and getGroupUserList write here, so for any other code
	 * onCallback finds no entry and uses 0 for both the platform id and the group id.
	 */
	private final Map<Integer, int[]> mIds = new ConcurrentHashMap<Integer, int[]>();
	/**
	 * Used for the SharedPreferences writes in case 1054 and for string resources in
	 * groupMsgContent.
	 */
	private Context context;
	private String mJoinId;
	/**
	 * Saves each GroupEvent whose operation is in the list handled by case 1037.
	 */
	private GroupapproveService mGroupapproveService;

	/**
	 * Reuses the three sub-services registered in ActivityManagerUtil under fixed names, creating
	 * and registering one only when absent, so every GroupService built afterwards shares the same
	 * instances and their cached data.
	 */
	public GroupService(Context context) {
		this.context = context;
		mGrouptypeService = (GrouptypeService) ActivityManagerUtil
				.getObject("GrouptypeService");
		// Registering the new instance lets later constructors and other classes find this same
		// object under the same name.
		if (mGrouptypeService == null) {
			mGrouptypeService = new GrouptypeService(context);
			ActivityManagerUtil.putObject("GrouptypeService", mGrouptypeService);
		}
		mGroupxmlService = (GroupxmlService) ActivityManagerUtil
				.getObject("GroupxmlService");
		if (mGroupxmlService == null) {
			mGroupxmlService = new GroupxmlService(context);
			ActivityManagerUtil.putObject("GroupxmlService", mGroupxmlService);
		}
		mGroupapproveService = (GroupapproveService) ActivityManagerUtil
				.getObject("GroupapproveService");
		if (mGroupapproveService == null) {
			mGroupapproveService = new GroupapproveService(context);
			ActivityManagerUtil.putObject("GroupapproveService", mGroupapproveService);
		}
		// These fields are always null on a fresh instance, so these three branches always run and
		// the instance takes its parser, handler and JNIAPI from the factory calls.
		if (mSaxParse == null) {
			mSaxParse = SaxParse.newInstance();
		}
		if (mMyDefaultHandler == null) {
			mMyDefaultHandler = new MyDefaultHandler();
		}
		if (mJNIAPI == null) {
			mJNIAPI = JNIAPI.newInstance();
		}
	}

	/**
	 * Each request runs on its own new thread. The callback and ids are kept under the code of the
	 * reply, which onCallback reads later, so a reply goes to the most recent request of its code.
	 */
	public void getGroupList(final int platID, final ThreadCallback threadCallback) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// The callback and ids are stored before the native call, so they are already in
				// place when a reply with code 1000 is handled.
				mThreadCallbacks.put(1000, threadCallback);
				mIds.put(1000, new int[] {platID, 0});
				// Sends the hash cached for this platform's list under group 0; when the reply
				// contains "md5" but isReturnXml yields no hash, onCallback parses the XML cached
				// under the same key instead.
				mJNIAPI.getGroupList(
						platID,
						mGroupxmlService.getMd5ById(platID, 0, 0,
								1000));
			}
		}.start();
	}

	/**
	 * Both getTrustPlatsList overloads register under 1054 and differ only in the last native
	 * argument, the given groupid here and -1 in the other; case 1054 hands its list to a
	 * registered StaffActivity rather than to the callback stored here.
	 */
	public void getTrustPlatsList(final ThreadCallback threadCallback , final int groupid) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				mThreadCallbacks.put(1054, threadCallback);
				// The numbers 5000 and 1 are passed to the native call unchanged in both
				// overloads.
				mJNIAPI.getTrustPlats(5000,1,groupid);
			}
		}.start();
	}

	public void getTrustPlatsList(final ThreadCallback threadCallback) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				mThreadCallbacks.put(1054, threadCallback);
				// Same call as the overload above, with -1 in the group position.
				mJNIAPI.getTrustPlats(5000,1,-1);
			}
		}.start();
	}

	/**
	 * Can call the caller twice: once at once with cached XML when the cache is not blank, and
	 * again when the server's reply arrives under 1027. A reply that yields no hash from
	 * isReturnXml is dropped in onCallback, so the cached copy is then the only delivery.
	 */
	public void getGroupInfo(final int platID, final int groupID,
			final ThreadCallback threadCallback) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				mThreadCallbacks.put(1027, threadCallback);
				// onCallback reads these ids for the announcement read mark and for the key the
				// fresh reply is cached under.
				mIds.put(1027, new int[] {platID, groupID});
				String xmlData = null;
				xmlData = mGroupxmlService
						.getXmlById(platID, groupID, 0,
								1027);
				// A missing or blank cached copy skips the early callback and leaves only the
				// server request.
				if (xmlData != null && !"".equals(xmlData.trim())) {
					onCallback(xmlData, true, 1027);
				}
				// The hash is read after the early callback has been handled, so the server is
				// asked with the same cached version that was just delivered.
				mJNIAPI.getGroupInfo(platID,
						groupID, mGroupxmlService.getMd5ById(platID, groupID, 0,
								1027));
			}
		}.start();
	}

	/**
	 * searchGroupById, searchGroupByKey and searchGroup all register under 1028, and case 1028
	 * delivers only to a registered GroupSearchActivity; 1028 replies are also kept out of the XML
	 * cache.
	 */
	public void searchGroupById(final int platID, final int groupID,
			final ThreadCallback threadCallback) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				mThreadCallbacks.put(1028, threadCallback);
				// The search text argument is passed as an empty string, so only platID and
				// groupID narrow the search.
				mJNIAPI.searchGroupById(platID, groupID, "");
			}
		}.start();
	}

	public void searchGroupByKey(final int platID, final String groupClass1,
			final String groupClass2, final ThreadCallback threadCallback) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				mThreadCallbacks.put(1028, threadCallback);
				// Same empty last argument as in searchGroupById, with the two class strings
				// narrowing the search.
				mJNIAPI.searchGroupByKey(platID, groupClass1, groupClass2, "");
			}
		}.start();
	}

	public void searchGroup(final int platID, final String groupKey,
			final ThreadCallback threadCallback) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				mThreadCallbacks.put(1028, threadCallback);
				mJNIAPI.searchGroup(platID, groupKey);
			}
		}.start();
	}

	/**
	 * The 1029 reply's last "ret" value goes to a registered GroupAddOrEditActivity, or "2" when
	 * parsing throws.
	 */
	public void addGROUP(final int platID, final int groupid,
			final String reason, final ThreadCallback threadCallback) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				mThreadCallbacks.put(1029, threadCallback);
				mJNIAPI.addGROUP(platID, groupid, reason);
			}
		}.start();
	}

	/**
	 * The String parameter named context hides the Context field inside this method, so the native
	 * call receives the string; its 1030 reply goes to GroupAddOrEditActivity, or "1" on a parse
	 * failure.
	 */
	public void editGroupInfo(final String context,
			final ThreadCallback threadCallback) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				mThreadCallbacks.put(1030, threadCallback);
				mJNIAPI.editGroupInfo(context);
			}
		}.start();
	}

	/**
	 * The arguments are copied into finals for the anonymous Runnable; the 1032 reply's "ret" goes
	 * to a registered GroupMemberActivity, or "1" on a parse failure.
	 */
	public void deleteGroupmember(int platID, int groupid, String memberlist,
			ThreadCallback threadCallback) {
		final int platIDFinal = platID;
		final int groupidFinal = groupid;
		final String memberlistFinal = memberlist;
		final ThreadCallback threadCallbackFinal = threadCallback;
		new Thread(new Runnable() {
			public void run() {
				mThreadCallbacks.put(1032, threadCallbackFinal);
				mJNIAPI.deleteGroupmember(platIDFinal, groupidFinal,
						memberlistFinal);
			}
		}).start();
	}

	/**
	 * The 1033 reply's "ret" goes to a registered GroupSearchActivity rather than to the callback
	 * stored here, with "1" on a parse failure.
	 */
	public void inviteGroupMember(int platID, int groupid, String memberlist,
			ThreadCallback threadCallback) {
		final int platIDFinal = platID;
		final int groupidFinal = groupid;
		final String memberlistFinal = memberlist;
		final ThreadCallback threadCallbackFinal = threadCallback;
		new Thread(new Runnable() {
			public void run() {
				mThreadCallbacks.put(1033, threadCallbackFinal);
				mJNIAPI.inviteGroupMember(platIDFinal, groupidFinal,
						memberlistFinal);
			}
		}).start();
	}

	/**
	 * The 1034 reply's "ret" goes to a registered GroupManagerActivity, or "1" on a parse failure.
	 */
	public void exitGroup(int platID, int groupid, ThreadCallback threadCallback) {
		final int platIDFinal = platID;
		final int groupidFinal = groupid;
		final ThreadCallback threadCallbackFinal = threadCallback;
		new Thread(new Runnable() {
			public void run() {
				mThreadCallbacks.put(1034, threadCallbackFinal);
				mJNIAPI.exitGroup(platIDFinal, groupidFinal);
			}
		}).start();
	}

	/**
	 * Shares GroupManagerActivity as the receiver with exitGroup but under its own code 1035, so
	 * the screen tells the two results apart by code.
	 */
	public void dissolutionGroup(int platID, int groupid,
			ThreadCallback threadCallback) {
		final int platIDFinal = platID;
		final int groupidFinal = groupid;
		final ThreadCallback threadCallbackFinal = threadCallback;
		new Thread(new Runnable() {
			public void run() {
				mThreadCallbacks.put(1035, threadCallbackFinal);
				mJNIAPI.dissolutionGroup(platIDFinal, groupidFinal);
			}
		}).start();
	}

	/**
	 * approvalGroupRequest and approvalGroup both register under 1031; the reply goes to
	 * GroupApprovalActivity or GroupRefuseReasonActivity depending on Constants.currentPage, not
	 * to the callback stored here.
	 */
	public void approvalGroupRequest(int platID, final String joinid,
			int approveState, String approveReason,
			ThreadCallback threadCallback) {
		final int platIDFinal = platID;
		final int approveStateFinal = approveState;
		final String approveReasonFinal = approveReason;
		final ThreadCallback threadCallbackFinal = threadCallback;
		final String joinidFinal = joinid;
		new Thread(new Runnable() {
			public void run() {
				mThreadCallbacks.put(1031, threadCallbackFinal);
				mJNIAPI.approvalGroupRequest(platIDFinal, joinidFinal,
						approveStateFinal, approveReasonFinal);
			}
		}).start();
	}

	/**
	 * Identifies the request by group id, where approvalGroupRequest uses a join id string; both
	 * replies arrive under 1031.
	 */
	public void approvalGroup(int platID, int groupid, int approveState,
			String approveReason, ThreadCallback threadCallback) {
		final int platIDFinal = platID;
		final int groupidFinal = groupid;
		final int approveStateFinal = approveState;
		final String approveReasonFinal = approveReason;
		final ThreadCallback threadCallbackFinal = threadCallback;
		new Thread(new Runnable() {
			public void run() {
				mThreadCallbacks.put(1031, threadCallbackFinal);
				mJNIAPI.approvalGroup(platIDFinal, groupidFinal, approveStateFinal, approveReasonFinal);
			}
		}).start();
	}

	/**
	 * Works like getGroupInfo with code 1008: cached XML is delivered first when present, then the
	 * server is asked with the cached hash. Case 1008 delivers the parsed members to the
	 * registered member, search, chat and history screens; the stored callback is used only when
	 * parsing throws.
	 */
	public void getGroupUserList(final int platID, final int groupid,
			final ThreadCallback threadCallback) {
		new Thread() {

			@Override
			public void run() {
				super.run();
				mThreadCallbacks.put(1008, threadCallback);
				// Case 1008 reads these ids for the cache key; its TalkActivity filter uses the
				// group id parsed from the reply instead.
				mIds.put(1008, new int[] {platID, groupid});
				String xmlData = null;
				xmlData = mGroupxmlService.getXmlById(platID, groupid, 0,
						1008);
				if (xmlData != null && !"".equals(xmlData.trim())) {
					onCallback(xmlData, true, 1008);
				}
				mJNIAPI.getGroupUserList(platID, groupid,
						mGroupxmlService.getMd5ById(platID, groupid, 0,
								1008));
			}
		}.start();
	}

	/**
	 * Case 1036 hands its parsed "ret" value straight to the callback stored here, or "1" when
	 * parsing throws.
	 */
	public void setGroupMsgCfg(int platID, int groupid, int mode,
			ThreadCallback threadCallback) {
		final int platIDFinal = platID;
		final int groupidFinal = groupid;
		final int modeFinal = mode;
		final ThreadCallback threadCallbackFinal = threadCallback;
		new Thread(new Runnable() {
			public void run() {
				mThreadCallbacks.put(1036, threadCallbackFinal);
				mJNIAPI.setGroupMsgCfg(platIDFinal, groupidFinal, modeFinal);
			}
		}).start();
	}

	/**
	 * Handles every reply by its request code: logs it, runs the announcement pre-pass for 1027,
	 * caches or substitutes XML using the hash, then parses per code and delivers. Codes without a
	 * case below are only logged and cached.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCallback(Object object, boolean isSuccess, int requestType) {
		Log.i(TAG, "xmlData = " + object);
		// The caller and ids of the last request that this reply's code answers.
		ThreadCallback mThreadCallback = mThreadCallbacks.get(requestType);
		int[] ids = mIds.get(requestType);
		// When no ids were stored for this code, both default to 0, so caching and read marks then
		// use platform 0 and group 0.
		int mPlatId = ids == null ? 0 : ids[0];
		int mGroupId = ids == null ? 0 : ids[1];
		boolean success = isSuccess;
		String xmlData = "";
		// A null reply becomes an empty string, so the trim and contains checks below run on it
		// without a null check.
		if (object != null) {
			xmlData = object.toString();
		}
		List<Map<String, String>> list = null;
		// isReturnXml's result decides below whether the reply is cached, replaced by cached XML
		// or dropped.
		String md5 = NetworkUtil.isReturnXml(xmlData);
		List<GroupType> groupTypeList = null;
		List<GroupBean> groupList = null;
		List<Employee> employeeList = null;
		GroupBean groupBean2 = null;
		Map<String, String> map = null;
		GroupType groupType = null;
		GroupBean groupBean = null;
		Employee employee = null;
		// Looked up once here and used by the 1027 announcement pre-pass, the 1027 and 1008 chat
		// filters, 1008 delivery and 1037 delivery.
		TalkActivity talkActivity = (TalkActivity) ActivityManagerUtil.getObject("TalkActivity");
		String annoucementEnd = null;
		// The pre-pass runs for every non-blank 1027 XML, including the cached copy getGroupInfo
		// passes in before the server replies. The announcement is taken from the raw XML with
		// Util.getRegxStr whenever any node carries a Notice key.
		if(1027 == requestType&&!"".equals(xmlData.trim())){
			try {
				mSaxParse.parse(xmlData, mMyDefaultHandler);
				list = mMyDefaultHandler.getNodeList();
				if (list != null) {
					for (Iterator<Map<String, String>> iterator = list
							.iterator(); iterator.hasNext();) {
						map = iterator.next();
						 if (map.get("Notice") != null) {
							annoucementEnd = Util.getRegxStr("Notice", xmlData);
						}
					}
				}
				// Read mark 0 stores the announcement, flags it as new and sets the mark to 1;
				// mark 1 updates the stored text and clears the flag only when the text differs.
				// Example: mark 1, stored "A", incoming "B" gives stored "B" and isNewAnnouncement
				// false; other marks change nothing.
				int isReadMark = mGroupxmlService.getReadMarkById(mPlatId,mGroupId,0);
				String annoucementDB = "";
				// Nothing here changes unless a TalkActivity is registered and the reply carries a
				// notice.
				if (talkActivity != null && annoucementEnd != null) {
					if (isReadMark == 0) {
						KLog.e("消息通知未读");
						mGroupxmlService.saveAnnouncement(mPlatId, mGroupId, 0, 0, annoucementEnd);
						talkActivity.isNewAnnouncement = true;
						mGroupxmlService.updateReadMarkByid(1,mPlatId, mGroupId, 0);
					} else if (isReadMark == 1) {// 已读
						annoucementDB = mGroupxmlService.getContentById(mPlatId, mGroupId, 0);
						if (annoucementDB != null&& !annoucementDB.equals(annoucementEnd)) {
							KLog.e("已读");
							talkActivity.isNewAnnouncement = false;
							mGroupxmlService.updateContentByid(annoucementEnd,mPlatId, mGroupId, 0);
						}
					}
				}
			} catch (Exception e) {
				// A failure in the pre-pass is printed and the normal 1027 handling below still
				// runs.
				e.printStackTrace();
			}
		}

		// A reply that contains "md5" but gives no hash is replaced for 1000 by the list cached
		// for the stored platform, and for every other code becomes null so the method returns
		// without delivering.
		if (xmlData.contains("md5") && md5 == null) {
			if (requestType == 1000) {
				xmlData = mGroupxmlService.getXmlById(mPlatId, 0, 0,
						1000);
			} else {
				xmlData = null;
			}
		} else if (xmlData.contains("md5") && md5 != null
				&& requestType != 1028) {
			// mPlatId and mGroupId are those of the last request of this code.
			mGroupxmlService.save(new GroupXml(mPlatId, mGroupId, md5, xmlData,
					0, requestType));
		}
		// Also stops a 1000 reply when the cache held nothing for that platform.
		if (xmlData == null) {
			return;
		}
		GroupMemberActivity groupMemberActivity = null;
		switch (requestType) {
		// Nodes arrive as flat maps in document order. A TypeInfo node opens a GroupType that
		// takes an Id and is closed and kept by a Name; a GroupInfo node opens a GroupBean that
		// takes PlatId, Id, Name and type fields and is closed and kept by CurUserType. Example:
		// nodes TypeInfo, Id=3, Name=A give one type with id 3 and name A.
		case 1000:
			try {
				mSaxParse.parse(xmlData, mMyDefaultHandler);
				list = mMyDefaultHandler.getNodeList();
				groupTypeList = new ArrayList<GroupType>();
				groupList = new ArrayList<GroupBean>();
				if (list != null) {
					for (Iterator<Map<String, String>> iterator = list
							.iterator(); iterator.hasNext();) {
						map = iterator.next();
						if (map.get("result") != null
								&& map.get("count") != null) {
							int count = Integer.parseInt(map.get("count"));
						}
						if (map.get("TypeInfo") != null) {
							groupType = new GroupType();
						}
						if (groupType != null) {
							if (map.get("Id") != null) {
								groupType.setId(Integer.parseInt(map.get("Id")));
							}
							if (map.get("Name") != null) {
								groupType.setName(map.get("Name"));
								groupTypeList.add(groupType);
								groupType = null;
							}
						}
						if (map.get("GroupInfo") != null) {
							groupBean = new GroupBean();
						}
						if (groupBean != null) {
							if (map.get("PlatId") != null) {
								groupBean.setPlatid(Integer.parseInt(map
										.get("PlatId")));
							}
							if (map.get("Id") != null) {
								groupBean.setId(Integer.parseInt(map.get("Id")));
							}
							if (map.get("Name") != null) {
								groupBean.setName(map.get("Name"));
							}
							if (map.get("MapGrpType") != null) {
								groupBean.setMapGrpType(Integer.parseInt(map
										.get("MapGrpType")));
							}
							if (map.get("ReceiveType") != null) {
								groupBean.setReceiveType(Integer.parseInt(map
										.get("ReceiveType")));
							}
							if (map.get("CurUserType") != null) {
								groupBean.setMemberType(Integer.parseInt(map
										.get("CurUserType")));
								groupList.add(groupBean);
								groupBean = null;
							}
						}
					}
				}
				// Types are saved only when at least one was parsed.
				if (groupTypeList.size() > 0) {
					mGrouptypeService.save(groupTypeList);
				}
				// The same group list goes to MainTabActivity and GroupListActivity when
				// registered; the callback stored by getGroupList is not read in this case.
				MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil
						.getObject("MainTabActivity");
				if (mainTabActivity != null) {
					mainTabActivity.onCallback(groupList, success,
							1000);
				}
				GroupListActivity groupListActivity = (GroupListActivity) ActivityManagerUtil
						.getObject("GroupListActivity");
				if (groupListActivity != null) {
					groupListActivity.onCallback(groupList, success,
							1000);
				}
			} catch (Exception e) {
				// On a parse failure only GroupListActivity is told, with a null list.
				GroupListActivity groupListActivity = (GroupListActivity) ActivityManagerUtil
						.getObject("GroupListActivity");
				if (groupListActivity != null) {
					groupListActivity.onCallback(null, success,
							1000);
				}
				e.printStackTrace();
			}
			break;
		// Builds one GroupBean: the GroupInfo node gives id, creator, receive type and type name,
		// later nodes give name, intro and notice, and GroupUserInfo nodes give member ids, the
		// founder's name and the current user's member type.
		case 1027:
			try {
				mSaxParse.parse(xmlData, mMyDefaultHandler);
				list = mMyDefaultHandler.getNodeList();
				String curNodeName = null;
				boolean isFounder = false;
				boolean isCurUser = false;
				int tempGroupid = 0;
				StringBuffer userIds = new StringBuffer();
				if (list != null) {
					for (Iterator<Map<String, String>> iterator = list
							.iterator(); iterator.hasNext();) {
						map = iterator.next();
						if (map.get("result") != null
								&& map.get("count") != null) {
							int count = Integer.parseInt(map.get("count"));
						}
						if (map.get("GroupInfo") != null) {
							groupBean = new GroupBean();

							if (map.get("userCount") != null) {
								groupBean.setUserCount(Integer.parseInt(map
										.get("userCount")));
							}

							// id and receiveType are parsed without a null check; when either is
							// absent, Integer.parseInt throws and the catch below delivers
							// whatever bean has been built.
							tempGroupid = Integer.parseInt(map.get("id"));
							groupBean.setId(Integer.parseInt(map.get("id")));
							groupBean.setFounderId(map.get("createUserId"));
							groupBean.setReceiveType(Integer.parseInt(map
									.get("receiveType")));
							// The type name lookup uses the node's platformid when present, and
							// platform 0 otherwise.
							if (map.get("typeId") != null
									&& map.get("platformid") != null) {
								groupBean
										.setTypeName(mGrouptypeService
												.getIdByName(
														Integer.parseInt(map
																.get("platformid")
																.toString()),
														Integer.parseInt(map
																.get("typeId")
																.toString())));
							} else if (map.get("typeId") != null
									&& map.get("platformid") == null) {
								groupBean.setTypeName(mGrouptypeService
										.getIdByName(0, Integer.parseInt(map
												.get("typeId").toString())));
							}
							if (map.get("createUserId") != null) {
								groupBean.setFounderId(map.get("createUserId"));
								// When the current user created the group, founder name and member
								// type 2 are set at once; a later Type on the user's own member
								// node can still replace the member type.
								if (map.get("createUserId").equals(
										Constants.currentUserid)) {
									groupBean
											.setFounderName(Constants.currentUsername);
									groupBean
											.setMemberType(2);
								}
							}
						}
						if (groupBean != null) {
							if (map.get("GroupName") != null) {
								groupBean.setName(map.get("GroupName"));
							}
							if (map.get("Remark") != null) {
								// Remark and Notice text come from the whole raw XML through
								// Util.getRegxStr, not from the node map.
								groupBean.setIntro(Util.getRegxStr("Remark",
										xmlData));
							}
							if (map.get("Notice") != null) {
								groupBean.setAnnouncement(Util.getRegxStr(
										"Notice", xmlData));
							}
							if (map.get("GroupUserInfo") != null) {
								// Member tracking starts at a GroupUserInfo node and lasts until
								// the current user's Type is read; the next GroupUserInfo node
								// starts it again.
								curNodeName = "GroupUserInfo";
							}
							if ("GroupUserInfo".equals(curNodeName)) {
								if (map.get("PlatId") != null) {
									groupBean.setPlatid(Integer.parseInt(map
											.get("PlatId")));
								}
								// Member ids are collected without duplicates, comparing whole
								// comma-separated entries.
								if (map.get("Id") != null
										&& !("," + userIds.toString()).contains(
												"," + map.get("Id") + ",")) {
									userIds.append(map.get("Id")).append(",");
								}
								// isFounder stays set until a Name is read, so a Name on the
								// founder's Id node or any later node becomes the founder name.
								// Example: a node with Id equal to the creator, followed by one
								// with Name "Li", sets the founder name to "Li".
								if (map.get("Id") != null
										&& map.get("Id").equals(
												groupBean.getFounderId())) {
									isFounder = true;
								}
								if (map.get("Id") != null
										&& map.get("Id").equals(
												Constants.currentUserid)) {
									isCurUser = true;
								}
								if (isFounder == true && map.get("Name") != null) {
									groupBean.setFounderName(map.get("Name"));
									isFounder = false;
								}
								// Likewise the current user's Type, on the same node as the Id or
								// a later one, sets this member's type for the group.
								if (isCurUser == true && map.get("Type") != null) {
									groupBean.setMemberType(Integer.parseInt(map
											.get("Type")));
									isCurUser = false;
									curNodeName = null;
								}
							}
						}
					}
				}
				// Drops the trailing comma left by the append loop, so "u1,u2," becomes "u1,u2".
				if (userIds.length() > 0) {
					groupBean.setUserIds(userIds.deleteCharAt(
							userIds.length() - 1).toString());
				}

				// When the stored caller is a TalkActivity whose open chat id differs from the
				// group id just parsed, the reply belongs to another chat and nothing is
				// delivered; the class is matched by its simple name.
				if (mThreadCallback != null && mThreadCallback.getClass().getSimpleName().equals("TalkActivity") &&
						talkActivity != null && talkActivity.mEmployee_id != tempGroupid) {
					return;
				}			
				// mThreadCallback is whichever callback the most recent 1027 request stored. If that
				// was null, this throws and the catch calls it again.
				mThreadCallback.onCallback(groupBean == null ? new GroupBean()
						: groupBean, success, 1027);
			} catch (Exception e) {
				// On a parse failure the stored caller still gets a bean, an empty one when none
				// was started.
				mThreadCallback.onCallback(groupBean == null ? new GroupBean()
						: groupBean, success, 1027);
				e.printStackTrace();
			}
			break;
		// Each GroupUserInfo node opens an Employee that collects PlatId, Id, Name, Type, TypeName
		// and SexType and is closed and kept by a DeptName node; the result node gives the group
		// id used for the chat filter.
		case 1008:
			try {
				mSaxParse.parse(xmlData, mMyDefaultHandler);
				list = mMyDefaultHandler.getNodeList();
				employeeList = new ArrayList<Employee>();
				int tmpGroupid=0;
				if (list != null) {
					for (Iterator<Map<String, String>> iterator = list
							.iterator(); iterator.hasNext();) {
						map = iterator.next();
						if (map.get("result") != null
								&& map.get("count") != null) {
							String md5_temp = map.get("md5");
							if(map.get("groupId") != null) {
								 tmpGroupid = Integer.parseInt(map .get("groupId"));
							}
							int count = Integer.parseInt(map.get("count"));
						}
						if (map.get("GroupUserInfo") != null) {
							employee = new Employee();
						}
						if (employee != null) {
							if (map.get("PlatId") != null) {
								employee.setPlatid(Integer.parseInt(map
										.get("PlatId")));
							}
							if (map.get("Id") != null) {
								employee.setUserid(map.get("Id"));
							}
							if (map.get("Name") != null) {
								employee.setUsername(map.get("Name"));
							}
							if (map.get("Type") != null) {
								employee.setMemberType(Integer.parseInt(map
										.get("Type").toString()));
							}
							if (map.get("TypeName") != null) {
								employee.setMemberTypeName(map.get("TypeName"));
							}
							if (map.get("SexType") != null) {
								employee.setSex(map.get("SexType"));
							}
							if (map.get("DeptName") != null) {
								employee.setDepartmentname(map.get("DeptName")
										.toString());
								employeeList.add(employee);
								employee = null;
							}
						}
					}
				}

				// Same chat check as in 1027, using the group id from the result node; when it
				// does not match, none of the screens below receive the members.
				if(mThreadCallback != null && mThreadCallback.getClass().getSimpleName().equals("TalkActivity") &&
						talkActivity != null && talkActivity.mEmployee_id != tmpGroupid) {
					return;
				} 
				// The member list goes to every registered receiver among member screen and search
				// screen, and to the chat and history screens only under the condition noted
				// below.
				groupMemberActivity = (GroupMemberActivity) ActivityManagerUtil.getObject("GroupMemberActivity");
				if (groupMemberActivity != null) {
					groupMemberActivity.onCallback(employeeList, success,
							1008);
				}
				GroupSearchActivity groupSearchActivity = (GroupSearchActivity) ActivityManagerUtil
						.getObject("GroupSearchActivity");
				if (null != groupSearchActivity) {
					groupSearchActivity.onCallback(employeeList, success, 1008);
				}
				// -5 marks a chat or history screen as showing a discussion.
				if(talkActivity != null && -5 == talkActivity.mGrouptype){
					talkActivity.onCallback(employeeList,success,
							1008);
				}
				TalkHistoryActivity talkHistoryActivity = (TalkHistoryActivity) ActivityManagerUtil.getObject("TalkHistoryActivity");
				if(talkHistoryActivity != null && -5 == talkHistoryActivity.mGrouptype){
					talkHistoryActivity.onCallback(employeeList, success,1008);
				}
			} catch (Exception e) {
				// Only on a parse failure is the stored caller used, and it gets an empty list.
				mThreadCallback.onCallback(new ArrayList<Employee>(), success,
						1008);
				e.printStackTrace();
			}
			break;
		// Parsed only while a search screen is registered; otherwise the result is dropped. Each
		// GroupInfo node opens a bean that is closed and kept by a ValidateType node.
		case 1028:
			GroupSearchActivity groupSearchActivity = (GroupSearchActivity) ActivityManagerUtil
					.getObject("GroupSearchActivity");
			if (null != groupSearchActivity) {
				try {
					mSaxParse.parse(xmlData, mMyDefaultHandler);
					list = mMyDefaultHandler.getNodeList();
					groupList = new ArrayList<GroupBean>();
					if (list != null) {
						for (Iterator<Map<String, String>> iterator = list
								.iterator(); iterator.hasNext();) {
							map = iterator.next();
							if (map.get("result") != null
									&& map.get("count") != null) {
								int count = Integer.parseInt(map.get("count"));
							}
							if (map.get("GroupInfo") != null) {
								groupBean2 = new GroupBean();
							}
							if (groupBean2 != null) {
								if (map.get("PlatId") != null) {
									groupBean2.setPlatid(Integer.parseInt(map
											.get("PlatId")));
								}
								if (map.get("Id") != null) {
									groupBean2.setId(Integer.parseInt(map.get("Id")));
								}
								if (map.get("Name") != null) {
									groupBean2.setName(map.get("Name"));
								}
								if (map.get("MapGrpType") != null) {
									groupBean2.setMapGrpType(Integer.parseInt(map
											.get("MapGrpType")));
								}
								if (map.get("TypeName") != null) {
									groupBean2.setTypeName(map.get("TypeName"));
								}
								if (map.get("ValidateType") != null) {
									groupBean2.setValidateType(map
											.get("ValidateType"));
									groupList.add(groupBean2);
									groupBean2 = null;
								}
							}
						}
					}
					groupSearchActivity.onCallback(groupList, success,
							1028);
				} catch (Exception e) {
					// On failure the search screen gets an empty list instead of null.
					groupSearchActivity.onCallback(new ArrayList<GroupBean>(),
							success, 1028);
					e.printStackTrace();
				}
			}
			break;
		// For 1029 through 1035 only the last "ret" value in the reply is kept; when none is
		// found, null is delivered.
		case 1029:
			GroupAddOrEditActivity groupAddOrEditActivity = (GroupAddOrEditActivity) ActivityManagerUtil
					.getObject("GroupAddOrEditActivity");
			String addgroup = null;
			if (null != groupAddOrEditActivity) {
				try {
					mSaxParse.parse(xmlData, mMyDefaultHandler);
					list = mMyDefaultHandler.getNodeList();
					if (list != null) {
						for (Iterator<Map<String, String>> iterator = list
								.iterator(); iterator.hasNext();) {
							map = iterator.next();
							if (map.get("ret") != null) {
								addgroup = map.get("ret");
							}
						}
					}
					groupAddOrEditActivity.onCallback(addgroup, success,
							1029);
				} catch (Exception e) {
					// A parse failure on an add reports "2", while the edit, approval and member
					// cases below report "1".
					groupAddOrEditActivity.onCallback("2", success,
							1029);
					e.printStackTrace();
				}
			}
			break;
		case 1030:
			GroupAddOrEditActivity groupAddOrEditActivity2 = (GroupAddOrEditActivity) ActivityManagerUtil
					.getObject("GroupAddOrEditActivity");
			String updategroup = null;
			if (null != groupAddOrEditActivity2) {
				try {
					mSaxParse.parse(xmlData, mMyDefaultHandler);
					list = mMyDefaultHandler.getNodeList();
					if (list != null) {
						for (Iterator<Map<String, String>> iterator = list
								.iterator(); iterator.hasNext();) {
							map = iterator.next();
							if (map.get("ret") != null) {
								updategroup = map.get("ret");
							}
						}
					}
					groupAddOrEditActivity2.onCallback(updategroup, success,
							1030);
				} catch (Exception e) {
					groupAddOrEditActivity2.onCallback("1", success,
							1030);
					e.printStackTrace();
				}
			}
			break;
		// Both screens are looked up before parsing so the failure path can report to the same
		// one.
		case 1031:
			GroupApprovalActivity groupApprovalActivity = (GroupApprovalActivity) ActivityManagerUtil
					.getObject("GroupApprovalActivity");
			GroupRefuseReasonActivity groupRefuseReasonActivity = (GroupRefuseReasonActivity) ActivityManagerUtil
					.getObject("GroupRefuseReasonActivity");
			try {
				mSaxParse.parse(xmlData, mMyDefaultHandler);
				list = mMyDefaultHandler.getNodeList();
				String result = null;
				if (list != null) {
					for (Iterator<Map<String, String>> iterator = list
							.iterator(); iterator.hasNext();) {
						map = iterator.next();
						if (map.get("ret") != null) {
							result = map.get("ret");
						}
					}
				}
				// The result goes to whichever approval screen is named as current. If that screen
				// is not registered, the result is dropped.
				final String ret = Constants.currentPage;
				// Any current page other than GroupApprovalActivity sends the result to the
				// refuse-reason screen when it is registered.
				if (ret.equals("GroupApprovalActivity")) {
					if (groupApprovalActivity != null) {
						groupApprovalActivity.onCallback(result, success,
								1031);
					}
				} else if (groupRefuseReasonActivity != null) {
					groupRefuseReasonActivity.onCallback(result, success,
							1031);
				}
			} catch (Exception e) {
				final String ret = Constants.currentPage;
				if (ret.equals("GroupApprovalActivity")) {
					if (groupApprovalActivity != null) {
						groupApprovalActivity.onCallback("1", success,
								1031);
					}
				} else if (groupRefuseReasonActivity != null) {
					groupRefuseReasonActivity.onCallback("1", success,
							1031);
				}
				e.printStackTrace();
			}
			break;
		// Member removal results go only to a registered member screen.
		case 1032:
			groupMemberActivity = (GroupMemberActivity) ActivityManagerUtil
					.getObject("GroupMemberActivity");
			if (null != groupMemberActivity) {
				try {
					mSaxParse.parse(xmlData, mMyDefaultHandler);
					list = mMyDefaultHandler.getNodeList();
					String result = null;
					if (list != null) {
						for (Iterator<Map<String, String>> iterator = list
								.iterator(); iterator.hasNext();) {
							map = iterator.next();
							if (map.get("ret") != null) {
								result = map.get("ret");
							}
						}
					}
					groupMemberActivity.onCallback(result, success,
							1032);
				} catch (Exception e) {
					groupMemberActivity.onCallback("1", success,
							1032);
					e.printStackTrace();
				}
			}
			break;
		// Invite results go to the search screen, which is where inviteGroupMember's reply is
		// read.
		case 1033:
			GroupSearchActivity groupSearchActivity2 = (GroupSearchActivity) ActivityManagerUtil
					.getObject("GroupSearchActivity");
			if (null != groupSearchActivity2) {
				try {
					mSaxParse.parse(xmlData, mMyDefaultHandler);
					list = mMyDefaultHandler.getNodeList();
					String result = null;
					if (list != null) {
						for (Iterator<Map<String, String>> iterator = list
								.iterator(); iterator.hasNext();) {
							map = iterator.next();
							if (map.get("ret") != null) {
								result = map.get("ret");
							}
						}
					}
					groupSearchActivity2.onCallback(result, success,
							1033);
				} catch (Exception e) {
					groupSearchActivity2.onCallback("1", success,
							1033);
					e.printStackTrace();
				}
			}
			break;
		// Exit results go to the manager screen.
		case 1034:
			GroupManagerActivity groupManagerActivity = (GroupManagerActivity) ActivityManagerUtil
					.getObject("GroupManagerActivity");
			if (null != groupManagerActivity) {
				try {
					mSaxParse.parse(xmlData, mMyDefaultHandler);
					list = mMyDefaultHandler.getNodeList();
					String result = null;
					if (list != null) {
						for (Iterator<Map<String, String>> iterator = list
								.iterator(); iterator.hasNext();) {
							map = iterator.next();
							if (map.get("ret") != null) {
								result = map.get("ret");
							}
						}
					}
					groupManagerActivity.onCallback(result, success,
							1034);
				} catch (Exception e) {
					groupManagerActivity
							.onCallback("1", success, 1034);
					e.printStackTrace();
				}
			}
			break;
		// Dissolution results also go to the manager screen, told apart from exits by code 1035.
		case 1035:
			GroupManagerActivity groupManagerActivity2 = (GroupManagerActivity) ActivityManagerUtil
					.getObject("GroupManagerActivity");
			if (null != groupManagerActivity2) {
				try {
					mSaxParse.parse(xmlData, mMyDefaultHandler);
					list = mMyDefaultHandler.getNodeList();
					String result = null;
					if (list != null) {
						for (Iterator<Map<String, String>> iterator = list
								.iterator(); iterator.hasNext();) {
							map = iterator.next();
							if (map.get("ret") != null) {
								result = map.get("ret");
							}
						}
					}
					groupManagerActivity2.onCallback(result, success,
							1035);
				} catch (Exception e) {
					groupManagerActivity2.onCallback("1", success,
							1035);
					e.printStackTrace();
				}
			}
			break;
		// Unlike the cases above, the result goes to the callback stored by setGroupMsgCfg rather
		// than to a looked-up screen.
		case 1036:
			try {
				mSaxParse.parse(xmlData, mMyDefaultHandler);
				list = mMyDefaultHandler.getNodeList();
				String result = null;
				if (list != null) {
					for (Iterator<Map<String, String>> iterator = list
							.iterator(); iterator.hasNext();) {
						map = iterator.next();
						if (map.get("ret") != null) {
							result = map.get("ret");
						}
					}
				}
				mThreadCallback.onCallback(result, success,
						1036);
			} catch (Exception e) {
				mThreadCallback.onCallback("1", success,
						1036);
				e.printStackTrace();
			}
			break;
			
		case 1037:
			// The reply is XML followed by this separator and trailing text; it is split at the
			// last separator. Example: "<x/>[-&-]abc" has separator index 4 and length 5, giving
			// "abc" after it and "<x/>" for parsing.
			final String SEPARATOR = "[-&-]";
			try {
				GroupEvent groupEvent = null;
				int xmlLen = xmlData.length();
				int sep_index = xmlData.lastIndexOf(SEPARATOR);
				final int sep_len = SEPARATOR.length();
				String sendUrl = xmlData.substring(sep_index + sep_len, xmlLen); 
				xmlData = xmlData.substring(0, sep_index);
				mSaxParse.parse(xmlData, mMyDefaultHandler);
				list = mMyDefaultHandler.getNodeList();
				int platids = 0;
				if (list != null) {
					for (Iterator<Map<String, String>> iterator = list
							.iterator(); iterator.hasNext();) {
						map = iterator.next();
						// Each item node builds a new GroupEvent and sets platids, so when a reply
						// holds several items only the last one is handled below.
						if (map.get("item") != null) {
							 platids = Integer.parseInt(map.get("platid"));
							String group_name = map.get("groupname");
							// A name ending with the character in the check loses that last
							// character only when longer than two characters, then is cut by
							// Util.subStringForDiscuName with 16. Example: a five-character name
							// becomes four; a two-character name is kept.
							if(group_name != null && group_name.contains("群") && group_name.endsWith("群")) {
								group_name = map.get("groupname").substring(0, 
										map.get("groupname").length() > 2 ? map.get("groupname").length() - 1 : map.get("groupname").length());
							}
							group_name = Util.subStringForDiscuName(group_name,16);
							String group_eventMsg = groupMsgContent(
									context , Integer.parseInt((map.get("subGroupOp")).toString()), 
									 map.get("sendname"),
									 group_name);
							// groupMsgContent returns null for operations it does not format, so
							// the trimmed group name is used as the message instead.
							if(group_eventMsg == null || group_eventMsg.equalsIgnoreCase(""))
							{
								group_eventMsg= group_name;
							}
							// The event keeps the untrimmed groupname from the node; userid and
							// grpCate default to 0 when absent, while platid, groupid, subtype and
							// subGroupOp must be present or parseInt throws and the whole event is
							// abandoned.
							groupEvent = new GroupEvent(
									Integer.parseInt(map.get("platid").toString()),
									Integer.parseInt(map.get("groupid").toString()),
									map.get("groupname"),
									Integer.parseInt(map.get("subtype").toString()),
									Integer.parseInt(map.get("subGroupOp").toString()),
									map.get("szAppID"),
									map.get("sendname"),
									map.get("userid") != null ? Integer.parseInt(map.get("userid").toString()) : 0,
									group_eventMsg,
									map.get("szAppContent"),map.get("grpCate") != null ? Integer.parseInt(map.get("grpCate").toString()) : 0);
						}
					}
				}
				GroupBean groupBean3 = Constants.groupNames.get(groupEvent
						.getGroupid());
				GroupApprovalActivity groupApprovalActivity2 = (GroupApprovalActivity) ActivityManagerUtil
						.getObject("GroupApprovalActivity");
				ConversationActivity conversationActivity = (ConversationActivity) ActivityManagerUtil
						.getObject("ConversationActivity");
				if (groupEvent!=null) {
					// Each operation tested below that is handled saves the event and logs it
					// through callBackActivity; 16 is handled only when the user id is not -2, 0
					// does nothing, and operations not tested here are neither saved nor logged.
					if (groupEvent.getSubGroupOp() == 2) {// 同意入群申请
						mGroupapproveService.save(groupEvent);
						callBackActivity(
								platids,
								success, 
								groupEvent,
								groupApprovalActivity2,
								conversationActivity);
					}
					if (groupEvent.getSubGroupOp() == 3) {// 不同意入群申请
						mGroupapproveService.save(groupEvent);
						callBackActivity(
								platids,
								success, 
								groupEvent,
								groupApprovalActivity2,
								conversationActivity);
					}
					if (groupEvent.getSubGroupOp() == 12) {// 添加群申请
						mGroupapproveService.save(groupEvent);
						callBackActivity(
								platids,
								success, 
								groupEvent,
								groupApprovalActivity2,
								conversationActivity);
					}
					if (groupEvent.getSubGroupOp() == 14) {// 对方同意
						mGroupapproveService.save(groupEvent);
						callBackActivity(
								platids,
								success, 
								groupEvent,
								groupApprovalActivity2,
								conversationActivity);
					}
					if (groupEvent.getSubGroupOp() == 16
							&& groupEvent.getUserId() != -2) {// 踢人
						mGroupapproveService.save(groupEvent);
						callBackActivity(
								platids,
								success, 
								groupEvent,
								groupApprovalActivity2,
								conversationActivity);
					}
					if (groupEvent.getSubGroupOp() == 8) {// 设置管理
						mGroupapproveService.save(groupEvent);
						callBackActivity(
								platids,
								success, 
								groupEvent,
								groupApprovalActivity2,
								conversationActivity);
					}
					if (groupEvent.getSubGroupOp() == 10) {
						mGroupapproveService.save(groupEvent);
						callBackActivity(
								platids,
								success, 
								groupEvent,
								groupApprovalActivity2,
								conversationActivity);
					}
					if (groupEvent.getSubGroupOp() == 6) {// 退出
						mGroupapproveService.save(groupEvent);
						callBackActivity(
								platids,
								success, 
								groupEvent,
								groupApprovalActivity2,
								conversationActivity);
					}
					if (groupEvent.getSubGroupOp() == 15) {// 拒绝入群申请
						mGroupapproveService.save(groupEvent);
						callBackActivity(
								platids,
								success, 
								groupEvent,
								groupApprovalActivity2,
								conversationActivity);
					}
					if (groupEvent.getSubGroupOp() == 4) {// 邀请入群申请
						mGroupapproveService.save(groupEvent);
						callBackActivity(
								platids,
								success, 
								groupEvent,
								groupApprovalActivity2,
								conversationActivity);
					}
					if (groupEvent.getSubGroupOp() == 1) {
						mGroupapproveService.save(groupEvent);
						callBackActivity(
								platids,
								success, 
								groupEvent,
								groupApprovalActivity2,
								conversationActivity);
					}
					if (groupEvent.getSubGroupOp() == 18) {// 群解散消息
						mGroupapproveService.save(groupEvent);
						callBackActivity(
								platids,
								success, 
								groupEvent,
								groupApprovalActivity2,
								conversationActivity);
					}
					// 删除群
					if (groupEvent.getSubGroupOp() == 20) {
						mGroupapproveService.save(groupEvent);
						callBackActivity(
								platids,
								success, 
								groupEvent,
								groupApprovalActivity2,
								conversationActivity);
					}
					// 启用群
					if (groupEvent.getSubGroupOp() == 23) {
						mGroupapproveService.save(groupEvent);
						callBackActivity(
								platids,
								success, 
								groupEvent,
								groupApprovalActivity2,
								conversationActivity);
					}
					// 停用群
					if (groupEvent.getSubGroupOp() == 25) {
						mGroupapproveService.save(groupEvent);
						callBackActivity(
								platids,
								success, 
								groupEvent,
								groupApprovalActivity2,
								conversationActivity);
					}
					if (groupEvent.getSubGroupOp() == 0) {// 同意加群
					}
					if (groupEvent.getSubGroupOp() == 13) {// 对方同意，直接入群
						mGroupapproveService.save(groupEvent);
						callBackActivity(
								platids,
								success, 
								groupEvent,
								groupApprovalActivity2,
								conversationActivity);
					}
					// 讨论组消息
					if (groupEvent.getSubGroupOp() == 36) {
						mGroupapproveService.save(groupEvent);
						callBackActivity(
								platids,
								success, 
								groupEvent,
								groupApprovalActivity2,
								conversationActivity);
					}
					if (groupEvent.getSubGroupOp() == 41) {
						mGroupapproveService.save(groupEvent);
						callBackActivity(
								platids,
								success, 
								groupEvent,
								groupApprovalActivity2,
								conversationActivity);
					}
				}

				// From here every registered group screen gets the event whatever its operation,
				// always with true rather than the reply's success flag.
				GroupAddOrEditActivity groupAddOrEditActivity3 = (GroupAddOrEditActivity) ActivityManagerUtil
						.getObject("GroupAddOrEditActivity");
				if (groupAddOrEditActivity3 != null) {
					groupAddOrEditActivity3.onCallback(groupEvent, true,
							1037);
				}
				GroupInfoActivity groupInfoActivity = (GroupInfoActivity) ActivityManagerUtil
						.getObject("GroupInfoActivity");
				if (groupInfoActivity != null) {
					groupInfoActivity.onCallback(groupEvent, true,
							1037);
				}
				GroupManagerActivity groupManagerActivity3 = (GroupManagerActivity) ActivityManagerUtil
						.getObject("GroupManagerActivity");
				if (groupManagerActivity3 != null) {
					groupManagerActivity3.onCallback(groupEvent, true,
							1037);
				}
				GroupMemberActivity groupMemberActivity2 = (GroupMemberActivity) ActivityManagerUtil
						.getObject("GroupMemberActivity");
				if (groupMemberActivity2 != null) {
					groupMemberActivity2.onCallback(groupEvent, true,
							1037);
				}
				GroupSearchActivity groupSearchActivity4 = (GroupSearchActivity) ActivityManagerUtil
						.getObject("GroupSearchActivity");
				if (groupSearchActivity4 != null) {
					groupSearchActivity4.onCallback(groupEvent, true,
							1037);
				}
				TalkHistoryActivity talkHistoryActivity =(TalkHistoryActivity)ActivityManagerUtil.getObject("TalkHistoryActivity");
				if(talkHistoryActivity != null){
					talkHistoryActivity.onCallback(groupEvent, true,1037);
				}
				if(talkActivity != null ) {
					talkActivity.onCallback(groupEvent, true ,1037);
				}
				MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
					if(groupEvent != null ) {

					// For these operations the main tab either removes the group from
					// Constants.groupNames when the user id is -2 or reloads the group list
					// otherwise.
					if (null != mainTabActivity&&
							(groupEvent.getSubGroupOp() == 6
							||groupEvent.getSubGroupOp() == 4
							||groupEvent.getSubGroupOp() == 5
							||groupEvent.getSubGroupOp() == 8
							||groupEvent.getSubGroupOp() == 10
							||groupEvent.getSubGroupOp() == 16
							||groupEvent.getSubGroupOp() == 14
							||groupEvent.getSubGroupOp() == 30
							||groupEvent.getSubGroupOp() == 20
							||groupEvent.getSubGroupOp() == 23
							||groupEvent.getSubGroupOp() == 25
							||groupEvent.getSubGroupOp() == 18)) {
						if (groupEvent.getUserId() == -2) {
							Constants.groupNames.remove(Integer.valueOf(groupEvent.getGroupid()));
						} else {
							mainTabActivity.getGroupList();
						}
					}

					// The discussion operations do the same with Constants.discuNames and the
					// discussion list.
					if (null != mainTabActivity &&
							(groupEvent.getSubGroupOp() == 39
									||groupEvent.getSubGroupOp() == 41
									||groupEvent.getSubGroupOp() == 40
									||groupEvent.getSubGroupOp() == 37)) {
						if (groupEvent.getUserId() == -2) {
							Constants.discuNames.remove(Integer.valueOf(groupEvent.getGroupid()));
						} else {
							mainTabActivity.getDiscuList();
						}
					}
				}
				// Maps the operation to a member type for TalkService: 10 or 4 gives 0, 8 gives 1,
				// and 6, 41, 16, 20, 18 or 40 give -1; any other operation keeps -2 and updates
				// nothing. Example: op 8 calls updataMembertypeState with member type 1.
				TalkService talkSevice = (TalkService) ActivityManagerUtil.getObject("TalkService");
				if (talkSevice != null && groupEvent != null) {
					int memberType = -2;
					if (groupEvent.getSubGroupOp() == 10) {
						memberType = 0;
					} else if (groupEvent.getSubGroupOp() == 8) {
						memberType = 1;
					} else if (groupEvent.getSubGroupOp() == 6 || groupEvent.getSubGroupOp() == 41 
							|| groupEvent.getSubGroupOp() == 16 || groupEvent.getSubGroupOp() == 20
							|| groupEvent.getSubGroupOp() == 18 || groupEvent.getSubGroupOp() == 40) {
						memberType = -1;
					} else if(groupEvent.getSubGroupOp() == 4) {
						memberType = 0;
					}
					if (memberType != -2) {
						talkSevice.updataMembertypeState(platids, groupEvent.getGroupid(),
							groupEvent.getGroupname(), memberType,-3);
					}
				}
				// The group list and conversation screens are told last, after the stores above
				// are updated.
				GroupListActivity groupListActivity = (GroupListActivity) ActivityManagerUtil.getObject("GroupListActivity");
				if (groupListActivity != null) {
					groupListActivity.onCallback(groupEvent, true, 1037);
				}

				if (conversationActivity != null) {
					conversationActivity.onCallback(groupEvent, true,
							1037);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// A plat node opens a bean that takes platformid, name and internetUrl from that same node
		// and is kept at once, so each plat node yields one bean and nodes without plat are
		// skipped.
		case 1054:
			List<TrustPlatsBean> trustPlatsBeans = null;
			TrustPlatsBean trustPlatsBean = null;
			trustPlatsBeans = new ArrayList<>();
			try {
				mSaxParse.parse(xmlData, mMyDefaultHandler);
				list = mMyDefaultHandler.getNodeList();
				if (list != null) {
					for (Iterator<Map<String, String>> iterator = list
							.iterator(); iterator.hasNext();) {
						map = iterator.next();
						if (map.get("plats") != null && map.get("count") != null) {
							int count = Integer.parseInt(map.get("count"));
						}
						if (map.get("plat") != null) {
							trustPlatsBean = new TrustPlatsBean();
						}
						if (trustPlatsBean != null) {
							if (map.get("platformid") != null) {
								trustPlatsBean.setPlatformid(map.get("platformid"));
							}
							if (map.get("name") != null) {
								trustPlatsBean.setName(map.get("name"));
							}
							if (map.get("internetUrl") != null) {
								trustPlatsBean.setInternetUrl(map.get("internetUrl"));
							}
							trustPlatsBeans.add(trustPlatsBean);
							// Each URL is also stored in the "im" preferences under "trustplat"
							// plus its platform id, committed bean by bean.
							SharedPreferences getReadHelperSession = context.getSharedPreferences("im", Context.MODE_PRIVATE);
							SharedPreferences.Editor edit = getReadHelperSession.edit();
							edit.remove("trustplat" + trustPlatsBean.getPlatformid());
							edit.putString("trustplat" + trustPlatsBean.getPlatformid(), trustPlatsBean.getInternetUrl());
							edit.commit();

							trustPlatsBean = null;
						}
					}
				}
				// Then the count goes under "trust_size" and each URL under its platform id joined
				// with its list index. Example: platform id "12" at index 3 is stored under "123".
				if(trustPlatsBeans != null && trustPlatsBeans.size() > 0){
					SharedPreferences getReadHelperSession = context.getSharedPreferences("im", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = getReadHelperSession.edit();
					edit.putInt("trust_size", trustPlatsBeans.size());
					for(int i=0; i < trustPlatsBeans.size();i++) {
						edit.remove(trustPlatsBeans.get(i).getPlatformid() + i);
						edit.putString(trustPlatsBeans.get(i).getPlatformid() + i, trustPlatsBeans.get(i).getInternetUrl());
					}
					edit.commit();
				}
				// StaffActivity gets the list when registered, or null when parsing throws.
				StaffActivity staffActivity = (StaffActivity) ActivityManagerUtil.getObject("StaffActivity");
				if (staffActivity != null) {
					staffActivity.onCallback(trustPlatsBeans, success,
							1054);
				}
			} catch (Exception e) {
				StaffActivity staffActivity = (StaffActivity) ActivityManagerUtil.getObject("StaffActivity");
				if (staffActivity != null) {
					staffActivity.onCallback(null, success,
							1054);
				}
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Adds one group-notice entry to the broadcast history and raises alerts. The title comes from
	 * the context registered as "LoginActivity", and the unread count depends on whether an
	 * approval screen is open. Sound, vibration and screen updates happen only once
	 * Constants.currentOfflineMsgFin is true.
	 */
	private void callBackActivity(int platids, boolean success, GroupEvent groupEvent,
								  GroupApprovalActivity groupApprovalActivity,ConversationActivity conversationActivity) {

		// The entry uses id 0 and type -4, and an empty string when the event has no content.
		TalkHistory talkHistory = new TalkHistory(
				0,
				R.drawable.groupapprove,
				((Context) ActivityManagerUtil.getObject("LoginActivity")).getString(R.string.groupapproval_text5),
				groupEvent.getContent() == null ? "" : groupEvent.getContent(),
				groupEvent.getApproveDate(),-4);
		talkHistory.setPlatid(Constants.currentPlatid);
		TalkService talkService = (TalkService) ActivityManagerUtil.getObject("TalkService");
		MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
		// With no approval screen open, the count is the stored unread count of type -4 plus one,
		// so 2 becomes 3; the main tab's badge is shown only after offline messages have finished.
		if (null == groupApprovalActivity) {
			if (Constants.currentOfflineMsgFin) {
				if (null != mainTabActivity) {
					mainTabActivity.showNewImage();
				}
			}
			talkHistory.setNewnum(talkService.getNewnum(
					Constants.currentPlatid, !Constants.currentOfflineMsgFin,
					-4, 0) + 1);
		} else {
			// An open approval screen shows the event itself, so the entry is saved as already
			// read.
			talkHistory.setNewnum(0);
		}
		// The first argument is the inverse of the offline-finished flag, the same value passed to
		// getNewnum above.
		talkService.saveBroadMsg(
				!Constants.currentOfflineMsgFin,
				((Context) ActivityManagerUtil.getObject("LoginActivity")).getString(R.string.groupapproval_text5),
				talkHistory,Constants.currentPlatid,-4);
		EmployeeService employeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
		// Records 5 as the last message type, the same value passed to playSound below.
		employeeService.lastMsgType = 5;

		// The conversation list gets the entry under code 1016, sound and vibration follow the
		// stored "remind_sound" and "remind_shake" settings, and an open approval screen gets the
		// event.
		if (Constants.currentOfflineMsgFin) {
			if (null != conversationActivity) {
				conversationActivity.onCallback(talkHistory, success,
						1016);
			}
			if (employeeService != null && employeeService.getState("remind_sound")) {
				employeeService.playSound(5);
			}
			if (employeeService != null && employeeService.getState("remind_shake")) {
				employeeService.startShake();
			}
			if (null != groupApprovalActivity) {
				groupApprovalActivity.onCallback(groupEvent, true,
						1037);
			}
		}
	}

	/**
	 * Formats the notice text for an operation; returns null for a null group name and for any
	 * operation not tested below. For several operations, a sender name equal to
	 * groupmember_text2, compared ignoring case, is replaced by an empty string in the text.
	 */
	private String groupMsgContent(Context context , int subGroupOp, String name, String groupName) {
		String strValue = null;
		if(groupName == null) {
			return strValue;
		}
		if (subGroupOp == 0) {//同意加群
			// Operations 0 and 2 share the same string with the group name first and the sender
			// second.
			if (name != null && name.equalsIgnoreCase(context.getString(R.string.groupmember_text2))) {
				strValue = String.format(
						context .getString(R.string.groupevent_approval_agree),
						groupName, "");
			} else {
				strValue = String.format(
						context .getString(R.string.groupevent_approval_agree),
						groupName , name);
			}
		} else if (subGroupOp == 1) {
			// The sender comes first and the group second here, as in 4, 6, 12 to 16, 36 and 41.
			strValue = String .format(
					context.getString(R.string.groupevent_app), name, groupName);
		} else if (subGroupOp == 2) {// 同意入群申请
			if (name != null&& name.equalsIgnoreCase(context.getString(R.string.groupmember_text2))) {
				strValue = String.format(
						context.getString(R.string.groupevent_approval_agree),
						groupName, "");
			} else {
				strValue = String
						.format(context.getString(R.string.groupevent_approval_agree), groupName,
								name);
			}
		} else if (subGroupOp == 3) {// 不同意入群申请
			if (name !=null &&name.equalsIgnoreCase(context.getString(R.string.groupmember_text2))) {
				strValue = String.format(
						context.getString(R.string.groupevent_approval_reject),
						groupName, "");
			} else {
				strValue = String.format(
						context.getString(R.string.groupevent_approval_reject),groupName, name);
			}
		} else if (subGroupOp == 4) {// 邀请入群申请
			// For 4 and 6 the empty replacement goes into the first slot, because the sender comes
			// before the group name.
			if (name != null &&name.equalsIgnoreCase(context.getString(R.string.groupmember_text2))) {
				strValue = String.format(
						context.getString(R.string.groupevent_addgroup),
						"", groupName);
			} else {
				strValue = String.format(
						context.getString(R.string.groupevent_addgroup), name,
						groupName);
			}
		} else if (subGroupOp == 6) {// 退出
			if (name != null && name.equalsIgnoreCase(context.getString(R.string.groupmember_text2))) {
				strValue = String.format(
						context.getString(R.string.groupevent_exitgroup),
						 "",groupName);
			} else {
				strValue =String.format(context.getString(R.string.groupevent_exitgroup), name,groupName
						);
			}
		} else if (subGroupOp == 8) {// 设置成管理员
			// Operations 8 and 10 format only the group name; the sender is not used.
			strValue = String.format(
					context.getString(R.string.groupevent_setmanager),
					groupName);
		} else if (subGroupOp == 10) {
			strValue = String.format(
					context.getString(R.string.groupevent_cancelmanager),
					groupName);
		} else if (subGroupOp == 12) {// 添加群申请
			strValue = String.format(
					context.getString(R.string.groupevent_applyjoin), name,groupName
					);
		} else if (subGroupOp == 13) {// 对方同意，直接入群
			strValue = String.format(
					context.getString(R.string.groupevent_join_direct), name,groupName
					);
		} else if (subGroupOp == 14) {// 对方同意
			strValue = String.format(
					context.getString(R.string.groupevent_join_agree), name,groupName
				);
		} else if (subGroupOp == 15) {// 拒绝入群申请
			strValue = String.format(context.getString(R.string.groupevent_refuse), name,groupName);
		} else if (subGroupOp == 16) {// 踢人
			strValue = String.format(context.getString(R.string.groupevent_decreasemember), name,groupName);
		} else if (subGroupOp == 18) {// 群解散消息
			// Operations 18, 20, 23 and 25 put the group first and the sender, or an empty string,
			// second.
			if (name != null&& name.equalsIgnoreCase(context.getString(R.string.groupmember_text2))) {
				strValue = String.format(context.getString(R.string.groupevent_dismiss_pop), groupName,"");
			} else {
				strValue = String.format(context.getString(R.string.groupevent_dismiss_pop), groupName,name);
			}
		} else if (subGroupOp == 20) {// 群删除消息
			if (name != null&& name.equalsIgnoreCase(context.getString(R.string.groupmember_text2))) {
				strValue = String.format(context.getString(R.string.groupevent_del_pop),groupName,"" );
			} else {
				strValue = String.format(context.getString(R.string.groupevent_del_pop),groupName,name);
			}
		} else if (subGroupOp == 23) {// 群启用消息
			if (name != null&& name.equalsIgnoreCase(context.getString(R.string.groupmember_text2))) {
				strValue = String.format(context.getString(R.string.groupevent_enable), groupName,"");
			} else {
				strValue = String.format(context.getString(R.string.groupevent_enable), groupName,name);
			}
		} else if (subGroupOp == 25) {// 群停用消息
			if (name != null&& name.equalsIgnoreCase(context.getString(R.string.groupmember_text2))) {
				strValue=String.format(context.getString(R.string.groupevent_disenable),groupName,"");
			} else {
				strValue = String.format(context.getString(R.string.groupevent_disenable), groupName,name
						);
			}
		} else if (subGroupOp == 36) {//添加讨论组成员
			// Operations 36 and 41 use the discussion strings with the sender first.
			strValue = String.format(context.getString(R.string.discuevent_adddiscu), name, groupName);
		} else if (subGroupOp == 41) {
			strValue = String.format(context.getString(R.string.discuevent_exitdiscu), name, groupName);
		}
		return strValue;
	}
}
