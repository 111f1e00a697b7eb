/*
 * Sends discussion-group requests through JNIAPI on background threads and turns the XML responses
 * into results for whichever screens are registered. Each request method starts a new thread that
 * stores the caller's callback and then calls a native method. getDiscuList also records the
 * platform id and resets the discussion id, and onCallback uses both as the cache key. onCallback
 * checks the md5 marker in the response against a cache in GroupxmlService. It then parses the XML
 * with SaxParse and MyDefaultHandler and dispatches by interface code to activities looked up in
 * ActivityManagerUtil.
 */
package com.gardevik.im.service;

import android.content.Context;
import android.util.Log;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.GroupBean;
import com.gardevik.im.bean.GroupXml;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.NetworkUtil;
import com.gardevik.im.view.GroupAddOrEditActivity;
import com.gardevik.im.view.GroupApprovalActivity;
import com.gardevik.im.view.GroupListActivity;
import com.gardevik.im.view.GroupManagerActivity;
import com.gardevik.im.view.GroupMemberActivity;
import com.gardevik.im.view.GroupSearchActivity;
import com.gardevik.im.view.MainTabActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DiscussService implements ThreadCallback {
	private final String TAG = "IM";
	private SaxParse mSaxParse;
	private MyDefaultHandler mMyDefaultHandler;
	private JNIAPI mJNIAPI;
	private ThreadCallback mThreadCallback;
	private int mPlatId;
	private int mDiscuId;
	private GroupxmlService mGroupxmlService;

	/**
	 * Reuses the GroupxmlService registered under "GroupxmlService", or creates and registers one,
	 * so every DiscussService instance built afterwards shares the same XML cache.
	 */
	public DiscussService(Context context) {
		mGroupxmlService = (GroupxmlService) ActivityManagerUtil.getObject("GroupxmlService");
		if (mGroupxmlService == null) {
			mGroupxmlService = new GroupxmlService(context);
			ActivityManagerUtil.putObject("GroupxmlService", mGroupxmlService);
		}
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
	 * Sends the md5 cached for key (platId, 0, 0, 10420) with the request, so the response can
	 * show whether the stored list is still current.
	 */
	public void getDiscuList(final int platId, final ThreadCallback threadCallback) {
		Thread docListThread = new Thread() {

			@Override
			public void run() {
				super.run();
				// Every request method overwrites this field, so it holds only the most recent
				// caller's callback.
				mThreadCallback = threadCallback;
				// onCallback reads this when it loads or saves cached XML, so it must be set
				// before the native call.
				mPlatId = platId;// 将平台id传给成员变量
				// Zero matches the discussion-id slot in the md5 lookup above, so a later save is
				// stored under the same key that was read.
				mDiscuId = 0;
				mJNIAPI.getDiscuList(platId, mGroupxmlService.getMd5ById(platId, 0, 0, 10420));
			}
		};
		docListThread.start();
	}

	/**
	 * Unlike getDiscuList, this does not update mPlatId or mDiscuId, so a response cached from it
	 * is keyed by whatever getDiscuList last set.
	 */
	public void editDiscuName(final int platId, final int discuid, final String discuName,
			final ThreadCallback threadCallback) {
		Thread docListThread = new Thread() {
			@Override
			public void run() {
				super.run();
				mThreadCallback = threadCallback;
				mJNIAPI.editDiscuName(platId, discuid, discuName);
			}
		};
		docListThread.start();
	}

	public void deleteDiscumember(final int platId, final int discuid, final String userids,
			final ThreadCallback threadCallback) {
		Thread docListThread = new Thread() {
			@Override
			public void run() {
				super.run();
				mThreadCallback = threadCallback;
				mJNIAPI.deleteDiscumember(platId, discuid, userids);
			}
		};
		docListThread.start();
	}

	public void inviteDiscuMember(final int platId, final int discuid, final String userids,
			final ThreadCallback threadCallback) {
		Thread docListThread = new Thread() {
			@Override
			public void run() {
				super.run();
				mThreadCallback = threadCallback;
				mJNIAPI.inviteDiscuMember(platId, discuid, userids);
			}
		};
		docListThread.start();
	}

	public void discuAgreeJoinRequest(final int platId, final int discuid, final int enter,
			final ThreadCallback threadCallback) {
		Thread docListThread = new Thread() {
			@Override
			public void run() {
				super.run();
				mThreadCallback = threadCallback;
				mJNIAPI.discuAgreeJoinRequest(platId, discuid, enter);
			}
		};
		docListThread.start();
	}

	/**
	 * Follows the same thread-per-request pattern as the other mutating calls; the response is
	 * handled by the interface-code switch in onCallback.
	 */
	public void exitDiscu(final int platId, final int discuid, final ThreadCallback threadCallback) {
		Thread docListThread = new Thread() {
			@Override
			public void run() {
				super.run();
				mThreadCallback = threadCallback;
				mJNIAPI.exitDiscu(platId, discuid);
			}
		};
		docListThread.start();
	}

	@Override
	public void onCallback(Object obj, boolean success, int interfaceName) {
		String xmlData = "";
		GroupBean bean = null;
		List<Map<String, String>> mNodeList = null;
		Log.i(TAG, "xmlData = " + obj);

		// A null response leaves xmlData as the empty string. That string contains no "md5", so
		// the cache is untouched and parsing will most likely fail into a catch path.
		if (null != obj)
			xmlData = obj.toString();

		String md5 = NetworkUtil.isReturnXml(xmlData);
		// unchanged md5: use the cached xml; new md5: cache the returned xml
		if (xmlData != null) {
			// A response that mentions md5 but yields no md5 from isReturnXml is taken to mean
			// unchanged. For 10420 the cached list XML replaces it; for any other code xmlData
			// becomes null and no activity is notified.
			if (xmlData.contains("md5") && md5 == null) {
				if (interfaceName == 10420) {
					xmlData = mGroupxmlService.getXmlById(mPlatId, 0, 0, 10420);
				} else {
					xmlData = null;
				}
			} else if (xmlData.contains("md5") && md5 != null) {
				// A new md5 means fresh data. The whole response is cached under mPlatId, mDiscuId
				// and interfaceName, so the next unchanged reply can be served from it.
				mGroupxmlService.save(new GroupXml(mPlatId, mDiscuId, md5, xmlData, 0, interfaceName));
			}
		}

		// Dispatch happens only when XML remains after the cache step.
		if (xmlData != null) {
			switch (interfaceName) {
			case 10420:
				try {
					mSaxParse.parse(xmlData, mMyDefaultHandler);
					mNodeList = mMyDefaultHandler.getNodeList();
					List<GroupBean> list = new ArrayList<GroupBean>();
					if (null != mNodeList) {
						// Any non-numeric value in an integer field throws NumberFormatException
						// here and sends control to the catch below.
						for (Map<String, String> map : mNodeList) {
							if (map.get("result") != null && map.get("count") != null) {
								Integer.parseInt(map.get("count"));
							}
							// A map holding "DiscuInfo" starts a new bean, and the maps after it
							// fill that bean. For example, the maps [DiscuInfo, userCount=3] then
							// [Id=7, Name=A, CreUId=u1] yield one bean with userCount 3 and id 7.
							// Maps that come before the first DiscuInfo are ignored.
							if (null != map.get("DiscuInfo")) {
								bean = new GroupBean();
								if (map.get("userCount") != null) {
									bean.setUserCount(Integer.parseInt(map.get("userCount")));
								}
							}
							if (null != bean) {
								if (map.get("PlatId") != null) {
									bean.setPlatid(Integer.parseInt(map.get("PlatId")));
								}
								if (map.get("Id") != null) {
									bean.setId(Integer.parseInt(map.get("Id")));
								}
								if (map.get("Name") != null) {
									bean.setName(map.get("Name"));
								}
								if (map.get("MapDiscuType") != null) {
									bean.setMapGrpType(Integer.parseInt(map.get("MapDiscuType")));
								}
								if (map.get("ReceiveType") != null) {
									bean.setReceiveType(Integer.parseInt(map.get("ReceiveType")));
								}
								// CreUId closes the bean: it is added to the list, and bean is
								// cleared so that later fields cannot overwrite it.
								if (map.get("CreUId") != null) {
									// Member type is 2 when the creator is the current user,
									// otherwise 0.
									bean.setMemberType(map.get("CreUId").equals(Constants.currentUserid) ? 2 : 0);
									list.add(bean);
									bean = null;
								}
							}
						}

					}
					// The same list goes to both screens when each is registered. If the parse
					// produced no node list, the list is empty rather than null.
					MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
					if (null != mainTabActivity) {
						mainTabActivity.onCallback(list, success, 10420);
					}
					GroupListActivity groupListActivity = (GroupListActivity) ActivityManagerUtil
							.getObject("GroupListActivity");
					if (null != groupListActivity) {
						groupListActivity.onCallback(list, success, 10420);
					}
				} catch (Exception e) {
					// On failure only GroupListActivity is told, and it receives null;
					// MainTabActivity gets nothing.
					GroupListActivity groupListActivity = (GroupListActivity) ActivityManagerUtil
							.getObject("GroupListActivity");
					if (null != groupListActivity) {
						groupListActivity.onCallback(null, success, 10420);
					}
					e.printStackTrace();
				}
				break;
			case 1047:
				GroupAddOrEditActivity groupAddOrEditActivity = (GroupAddOrEditActivity) ActivityManagerUtil
						.getObject("GroupAddOrEditActivity");
				// The response is parsed only when this screen is registered. ret holds the last
				// "ret" value among the nodes, or null if there is none.
				if (null != groupAddOrEditActivity) {
					try {
						mSaxParse.parse(xmlData, mMyDefaultHandler);
						mNodeList = mMyDefaultHandler.getNodeList();
						String ret = null;
						if (null != mNodeList) {
							for (Map<String, String> map : mNodeList) {
								if (map.get("ret") != null) {
									ret = map.get("ret");
								}
							}
						}
						groupAddOrEditActivity.onCallback(ret, success, 1047);
					} catch (Exception e) {
						// A parse failure is reported as ret "1", the same fallback used by each
						// of the following cases.
						groupAddOrEditActivity.onCallback("1", success, 1047);
						e.printStackTrace();
					}
				}
				break;
			// Same ret extraction as case 1047, delivered to GroupMemberActivity.
			case 1044:
				GroupMemberActivity groupMemberActivity = (GroupMemberActivity) ActivityManagerUtil
						.getObject("GroupMemberActivity");
				if (null != groupMemberActivity) {
					try {
						mSaxParse.parse(xmlData, mMyDefaultHandler);
						mNodeList = mMyDefaultHandler.getNodeList();
						String ret = null;
						if (null != mNodeList) {
							for (Map<String, String> map : mNodeList) {
								if (map.get("ret") != null) {
									ret = map.get("ret");
								}
							}
						}
						groupMemberActivity.onCallback(ret, success, 1044);
					} catch (Exception e) {
						groupMemberActivity.onCallback("1", success, 1044);
						e.printStackTrace();
					}
				}
				break;
			// Same ret extraction, delivered to GroupSearchActivity.
			case 1046:
				GroupSearchActivity groupSearchActivity = (GroupSearchActivity) ActivityManagerUtil
						.getObject("GroupSearchActivity");
				if (null != groupSearchActivity) {
					try {
						mSaxParse.parse(xmlData, mMyDefaultHandler);
						mNodeList = mMyDefaultHandler.getNodeList();
						String ret = null;
						if (null != mNodeList) {
							for (Map<String, String> map : mNodeList) {
								if (map.get("ret") != null) {
									ret = map.get("ret");
								}
							}
						}
						groupSearchActivity.onCallback(ret, success, 1046);
					} catch (Exception e) {
						groupSearchActivity.onCallback("1", success, 1046);
						e.printStackTrace();
					}
				}
				break;
			// Same ret extraction, delivered to GroupApprovalActivity.
			case 1050:
				GroupApprovalActivity groupApprovalActivity = (GroupApprovalActivity) ActivityManagerUtil
						.getObject("GroupApprovalActivity");
				if (null != groupApprovalActivity) {
					try {
						mSaxParse.parse(xmlData, mMyDefaultHandler);
						mNodeList = mMyDefaultHandler.getNodeList();
						String ret = null;
						if (null != mNodeList) {
							for (Map<String, String> map : mNodeList) {
								if (map.get("ret") != null) {
									ret = map.get("ret");
								}
							}
						}
						groupApprovalActivity.onCallback(ret, success, 1050);
					} catch (Exception e) {
						groupApprovalActivity.onCallback("1", success, 1050);
						e.printStackTrace();
					}
				}
				break;
			// Same ret extraction, delivered to GroupManagerActivity.
			case 1045:
				GroupManagerActivity groupManagerActivity = (GroupManagerActivity) ActivityManagerUtil
						.getObject("GroupManagerActivity");
				if (null != groupManagerActivity) {
					try {
						mSaxParse.parse(xmlData, mMyDefaultHandler);
						mNodeList = mMyDefaultHandler.getNodeList();
						String ret = null;
						if (null != mNodeList) {
							for (Map<String, String> map : mNodeList) {
								if (map.get("ret") != null) {
									ret = map.get("ret");
								}
							}
						}
						groupManagerActivity.onCallback(ret, success, 1045);
					} catch (Exception e) {
						groupManagerActivity.onCallback("1", success, 1045);
						e.printStackTrace();
					}
				}
				break;
			// Responses with any other interface code are dropped without notifying anyone.
			default:
				break;
			}
		}
	}
}
