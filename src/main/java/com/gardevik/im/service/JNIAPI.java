package com.gardevik.im.service;

import android.os.Environment;
import android.util.Log;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.view.ConversationActivity;
import com.gardevik.im.view.LoginActivity;
import com.gardevik.im.view.MainTabActivity;
import com.gardevik.im.view.R;
import com.gardevik.im.view.StaffActivity;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

/**
 * @Description: JNI接口类
 */
public class JNIAPI {

	/**
	 * Eagerly created, so newInstance only builds a new object if this field has been reset to
	 * null elsewhere.
	 */
	private static JNIAPI mJNIAPI = new JNIAPI();

	/**
	 * 断线回调函数
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackConnectClosed(String xmlData) {
		// The three state flags are cleared before any screen is notified, so handlers running
		// inside the callbacks below already see the offline state.
		KLog.e("回到前台断线");
		Constants.currentOfflineMsgFin = false;
		Constants.socketConnected = false;
		Constants.currentLoginState = false;
		MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil
				.getObject("MainTabActivity");
		// Everything below depends on the main tab screen. Without it the flags are still reset,
		// but no screen is told and no reconnect timer starts.
		if (mainTabActivity != null) {
			mainTabActivity.onCallback("", true, -1);
			ProgressUtil.dismissProgressDialog();
			mainTabActivity.cancelTimer();
			ConversationActivity conversationActivity = (ConversationActivity) ActivityManagerUtil
					.getObject("ConversationActivity");
			if (conversationActivity != null) {
				// The icon is set whether or not the conversation screen is the visible tab; only
				// the title refresh is limited to that case.
				conversationActivity.imgId = R.drawable.staff_status_online;
				if (mainTabActivity.mCurrentTab
						.equals("ConversationActivity")) {
					conversationActivity.setTitle(true);
				}
				// This reuses code 1019, the same code callbackUserStates sends to
				// EmployeeService, so a receiver of 1019 here gets a null payload, not user-state
				// XML.
				conversationActivity.onCallback(null, true, 1019);
			}
			StaffActivity staffActivity = (StaffActivity) ActivityManagerUtil
					.getObject("StaffActivity");
			if (staffActivity != null) {
				staffActivity.onCallback(null, true, 1019);
			}
			// This is cleared before the timer decision so a restarted timer starts from the "no
			// request in flight" state.
			mainTabActivity.mNetRequest = false; // 网络连接断开
			try {
				// 非强制退出且网络可用时才启动定时器
				if (!Constants.isForceQuit&&mainTabActivity.isOpenNetWork) {
					mainTabActivity.beginTimer2();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 获取单例对象
	 **/
	public static JNIAPI newInstance() {
		// The check is not synchronized; it is a single instance only while the field stays
		// non-null or calls come from one thread.
		if (mJNIAPI == null) {
			mJNIAPI = new JNIAPI();
		}
		return mJNIAPI;
	}

	/**
	 * 登录回调函数
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackLogin(String xmlData) {
		// The login result is dropped if EmployeeService is not registered, because this callback
		// does not create it.
		EmployeeService employeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		if (employeeService != null) {
			employeeService.onCallback(xmlData, true, 1015);
		}

	}

	/**
	 * 强制退出回调函数
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackForceQuit(String xmlData) {
		// This is set before anything is notified, so any disconnect callback that follows the
		// forced quit sees it and skips reconnecting.
		Constants.isForceQuit = true;
		ProgressUtil.dismissProgressDialog();
		// The handler is looked up by the registered name of the current page. It must implement
		// ThreadCallback, or the cast fails.
		ThreadCallback threadCallback = (ThreadCallback) ActivityManagerUtil
				.getObject(Constants.currentPage);
		if (threadCallback != null) {
			threadCallback.onCallback(xmlData, true, 1023);
		} else {
			MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil
					.getObject("MainTabActivity");
			if (mainTabActivity != null) {
				mainTabActivity.onCallback(xmlData, true, 1023);
			}
		}
	}

	/**
	 * 群广播信息回调函数
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackBroadMsg(String xmlData) {

		EmployeeService employeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		if (employeeService != null) {
			// Each callback forwards the raw XML with a fixed code; the receiving service branches
			// on that code, so the codes must stay in step with its handlers.
			employeeService.onCallback(xmlData, true, 10160);
		}
	}

	/**
	 * 离线消息回调函数
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackOfflineMsgFin(String xmlData) {

		EmployeeService employeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		// Incoming offline-message completion, message and video-call callbacks create and
		// register the service if it is absent, so these events are not dropped. The other
		// EmployeeService callbacks do nothing when it is absent.
		if (employeeService == null) {
			employeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", employeeService);
		}
		// After the lazy creation above, this check is always true.
		if (employeeService != null) {
			employeeService.onCallback(xmlData, true, 1051);
		}
	}

	/**
	 * 消息回调函数
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackMessage(String xmlData) {

		EmployeeService employeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		if (employeeService == null) {
			employeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", employeeService);
		}
		if (employeeService != null) {
			employeeService.onCallback(xmlData, true, 1016);
		}

	}

	/**
	 * 群动态信息回调函数
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackGroupEvent(String xmlData) {

		GroupService groupService = (GroupService) ActivityManagerUtil
				.getObject("GroupService");
		// The service is built from whatever is registered as "LoginActivity" at that moment, and
		// later group callbacks reuse it.
		if (groupService == null) {
			groupService = new GroupService(
					(LoginActivity) ActivityManagerUtil
							.getObject("LoginActivity"));
			ActivityManagerUtil.putObject("GroupService", groupService);
		}
		if (groupService != null) {
			groupService.onCallback(xmlData, true, 1037);
		}

	}

	/**
	 * 请求回调函数
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackVideoCall(String xmlData) {

		EmployeeService employeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		if (employeeService == null) {
			employeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", employeeService);
		}
		if (employeeService != null) {
			employeeService.onCallback(xmlData, true, 1024);
		}

	}

	/**
	 * 发送消息缓存队列添加消息
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void addMsgCache(String xmlData) {

		EmployeeService employeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		// Cache add and remove use different codes, 1021 and 1022, and both are dropped if the
		// service is not registered yet.
		if (employeeService != null) {
			employeeService.onCallback(xmlData, true, 1021);
		}

	}

	/**
	 * 发送消息缓存队列移除消息
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void removeMsgCache(String xmlData) {

		EmployeeService employeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		if (employeeService != null) {
			employeeService.onCallback(xmlData, true, 1022);
		}

	}

	/**
	 * 获取常用联系人回调函数 callbackOftenContacts
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackOftenContacts(String xmlData) {

		EmployeeService employeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		if (employeeService != null) {
			employeeService.onCallback(xmlData, true, 1006);
		}
	}

	/**
	 * 获取可信平台 callbackTrustPlats
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackTrustPlats(String xmlData) {
		GroupService groupService = (GroupService) ActivityManagerUtil
				.getObject("GroupService");
		if (groupService != null) {
			groupService.onCallback(xmlData, true, 1054);
		}
	}

	/**
	 * 获取部门内人员列表 callbackDepartmentUserList
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackDepartmentUserList(String xmlData) {
		EmployeeService employeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		if (employeeService != null) {
			employeeService.onCallback(xmlData, true, 1007);
		}
	}

	/**
	 * 获取群内人员列表 callbackGroupUserList
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackGroupUserList(String xmlData) {
		GroupService groupService = (GroupService) ActivityManagerUtil
				.getObject("GroupService");
		if (groupService != null) {
			groupService.onCallback(xmlData, true, 1008);
		}
	}

	/**
	 * 编辑签名回调函数 callbackEditUsersign
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackEditUsersign(String xmlData) {
		EmployeeService employeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		if (employeeService != null) {
			employeeService.onCallback(xmlData, true, 1009);
		}
	}

	/**
	 * 创建群返回回调函数 callbackAddGROUP
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackAddGROUP(String xmlData) {
		GroupService groupService = (GroupService) ActivityManagerUtil
				.getObject("GroupService");
		if (groupService != null) {
			groupService.onCallback(xmlData, true, 1029);
		}
	}

	/**
	 * 编辑群信息回调函数 callbackEditGroupInfo
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackEditGroupInfo(String xmlData) {
		GroupService groupService = (GroupService) ActivityManagerUtil
				.getObject("GroupService");
		if (groupService != null) {
			groupService.onCallback(xmlData, true, 1030);
		}
	}

	/**
	 * 编辑讨论组名称回调函数 callbackEditDiscuName
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackEditDiscuName(String xmlData) {
		DiscussService discussService = (DiscussService) ActivityManagerUtil
				.getObject("DiscussService");
		if (discussService != null) {
			discussService.onCallback(xmlData, true, 1047);
		}
	}

	/**
	 * 删除群成员回调函数 callbackDeleteGroupmember
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackDeleteGroupmember(String xmlData) {
		GroupService groupService = (GroupService) ActivityManagerUtil
				.getObject("GroupService");
		if (groupService != null) {
			groupService.onCallback(xmlData, true, 1032);
		}
	}

	/**
	 * 删除讨论组成员回调函数 callbackDeleteDiscumember
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackDeleteDiscumember(String xmlData) {
		DiscussService discussService = (DiscussService) ActivityManagerUtil
				.getObject("DiscussService");
		if (discussService != null) {
			discussService.onCallback(xmlData, true, 1044);
		}
	}

	/**
	 * 退出群回调函数 callbackExitGroup
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackExitGroup(String xmlData) {
		GroupService groupService = (GroupService) ActivityManagerUtil
				.getObject("GroupService");
		if (groupService != null) {
			groupService.onCallback(xmlData, true, 1034);
		}
	}

	/**
	 * 退出讨论组回调函数 callbackExitDiscu
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackExitDiscu(String xmlData) {
		DiscussService discussService = (DiscussService) ActivityManagerUtil
				.getObject("DiscussService");
		if (discussService != null) {
			discussService.onCallback(xmlData, true, 1045);
		}
	}

	/**
	 * 解散群回调函数 callbackDissolutionGroup
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackDissolutionGroup(String xmlData) {
		GroupService groupService = (GroupService) ActivityManagerUtil
				.getObject("GroupService");
		if (groupService != null) {
			groupService.onCallback(xmlData, true, 1035);
		}
	}

	/**
	 * 通过申请回调函数 callbackApprovalGroupRequest
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackApprovalGroupRequest(String xmlData) {
		GroupService groupService = (GroupService) ActivityManagerUtil
				.getObject("GroupService");
		if (groupService != null) {
			// Both approval callbacks send 1031, so GroupService cannot tell them apart by code
			// alone.
			groupService.onCallback(xmlData, true, 1031);
		}
	}

	/**
	 * 通过入群申请回调函数 callbackApprovalGroup
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackApprovalGroup(String xmlData) {

		GroupService groupService = (GroupService) ActivityManagerUtil
				.getObject("GroupService");
		if (groupService != null) {
			groupService.onCallback(xmlData, true, 1031);
		}

	}

	/**
	 * 邀请成员加入群回调函数 callbackInviteGroupMember
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackInviteGroupMember(String xmlData) {

		GroupService groupService = (GroupService) ActivityManagerUtil
				.getObject("GroupService");
		if (groupService != null) {
			groupService.onCallback(xmlData, true, 1033);
		}

	}

	/**
	 * 邀请讨论组成员回调函数 callbackInviteDiscuMember
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackInviteDiscuMember(String xmlData) {

		DiscussService discussService = (DiscussService) ActivityManagerUtil
				.getObject("DiscussService");
		if (discussService != null) {
			discussService.onCallback(xmlData, true, 1046);
		}

	}

	/**
	 * 同意讨论组入会申请回调函数 callbackDiscuAgreeJoinRequest
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackDiscuAgreeJoinRequest(String xmlData) {

		DiscussService discussService = (DiscussService) ActivityManagerUtil
				.getObject("DiscussService");
		if (discussService != null) {
			discussService.onCallback(xmlData, true, 1050);
		}

	}

	/**
	 * 获取用户详细信息返回回调函数 callbackUserDetailInfo
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackUserDetailInfo(String xmlData) {

		EmployeeService employeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		if (employeeService != null) {
			employeeService.onCallback(xmlData, true, 1010);
		}

	}

	/**
	 * 获取群详细信息返回回调函数 callbackGroupInfo
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackGroupInfo(String xmlData) {

		GroupService groupService = (GroupService) ActivityManagerUtil
				.getObject("GroupService");
		if (groupService != null) {
			groupService.onCallback(xmlData, true, 1027);
		}

	}

	/**
	 * 获取用户简要信息回调函数 callbackUserSimpleInfo
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackUserSimpleInfo(String xmlData) {

		EmployeeService employeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		if (employeeService != null) {
			employeeService.onCallback(xmlData, true, 1011);
		}

	}

	/**
	 * 搜索人员回调函数 callbackSearchUser
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackSearchUser(String xmlData) {

		EmployeeService employeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		if (employeeService != null) {
			employeeService.onCallback(xmlData, true, 1012);
		}

	}

	/**
	 * 通过群名搜索指定范围群 callbackSearchGroupById
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackSearchGroupById(String xmlData) {

		GroupService groupService = (GroupService) ActivityManagerUtil
				.getObject("GroupService");
		if (groupService != null) {
			// All three group searches, by id, by key and over all groups, share code 1028 and
			// reach the same handler.
			groupService.onCallback(xmlData, true, 1028);
		}

	}

	/**
	 * 通过关键字搜索指定范围查群 callbackSearchGroupByKey
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackSearchGroupByKey(String xmlData) {

		GroupService groupService = (GroupService) ActivityManagerUtil
				.getObject("GroupService");
		if (groupService != null) {
			groupService.onCallback(xmlData, true, 1028);
		}

	}

	/**
	 * 通过关键字搜索所有群 callbackSearchGroup
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackSearchGroup(String xmlData) {

		GroupService groupService = (GroupService) ActivityManagerUtil
				.getObject("GroupService");
		if (groupService != null) {
			groupService.onCallback(xmlData, true, 1028);
		}

	}

	/**
	 * 搜索部门回调函数 callbackSearchDept
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackSearchDept(String xmlData) {

		DepartmentService departmentService = (DepartmentService) ActivityManagerUtil
				.getObject("DepartmentService");
		if (departmentService != null) {
			departmentService.onCallback(xmlData, true, 1017);
		}

	}

	/**
	 * 获取群免打扰信息回调函数 callbackGroupMsgCfg
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackGroupMsgCfg(String xmlData) {

		GroupService groupService = (GroupService) ActivityManagerUtil
				.getObject("GroupService");
		if (groupService != null) {
			groupService.onCallback(xmlData, true, 1036);
		}

	}

	/**
	 * 获取快捷联系人返回回调函数 callbackShortcutList
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackShortcutList(String xmlData) {

		EmployeeService employeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		if (employeeService != null) {
			employeeService.onCallback(xmlData, true, 1014);
		}

	}

	/**
	 * 获取常用部门列表 callbackOftenDeparList
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackOftenDeparList(String xmlData) {

		DepartmentService departmentService = (DepartmentService) ActivityManagerUtil
				.getObject("DepartmentService");
		if (departmentService != null) {
			departmentService.onCallback(xmlData, true, 1001);
		}

	}

	/**
	 * 获取我的部门信息和人员信息回调函数 callbackMyDepAndUserList
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackMyDepAndUserList(String xmlData) {

		DepartmentService departmentService = (DepartmentService) ActivityManagerUtil
				.getObject("DepartmentService");
		if (departmentService != null) {
			departmentService.onCallback(xmlData, true, 1002);
		}

	}

	/**
	 * 获取组织机构分类 callbackOrganizeTypeList
	 * 
	 * @param ptimparamxml iAPPSDK传过来的xml信息（未使用）
	 **/
	public void callbackOrganizeTypeList(String ptimparamxml) {

		// 使用固定的组织分类数据，忽略传入的xml
		String xmlData = "<?xml version=\"1.0\" encoding=\"utf-8\"?><typedatas totalcount=\"2\"><typeitem typeid=\"0001\" typename=\"行政组织\" /><typeitem typeid=\"0002\" typename=\"项目组织\" /></typedatas>";

		// The fixed XML above replaces the native payload, so this code always receives the same
		// two categories, whatever the library sends.
		DepartmentService departmentService = (DepartmentService) ActivityManagerUtil
				.getObject("DepartmentService");
		if (departmentService != null) {
			departmentService.onCallback(xmlData, true, 1003);
		}

	}

	/**
	 * 获取组织分类的一级节点 callbackOrganizeFirstNode
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackOrganizeFirstNode(String xmlData) {

		DepartmentService departmentService = (DepartmentService) ActivityManagerUtil
				.getObject("DepartmentService");
		if (departmentService != null) {
			departmentService.onCallback(xmlData, true, 1004);
		}

	}

	/**
	 * 获取组织分类/部门的子节点 callbackChildDepar
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackChildDepar(String xmlData) {

		DepartmentService departmentService = (DepartmentService) ActivityManagerUtil
				.getObject("DepartmentService");
		if (departmentService != null) {
			departmentService.onCallback(xmlData, true, 1005);
		}

	}

	/**
	 * 获取角色信息回调函数 callbackRoles
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackRoles(String xmlData) {

		RoleService roleService = (RoleService) ActivityManagerUtil
				.getObject("RoleService");
		if (roleService != null) {
			// The role list goes to RoleService; if it is not registered, the result is lost.
			roleService.onCallback(xmlData, true, 10050);
		}

	}

	/**
	 * 获取群列表回调函数 callbackGroupList
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackGroupList(String xmlData) {

		GroupService groupService = (GroupService) ActivityManagerUtil
				.getObject("GroupService");
		if (groupService != null) {
			groupService.onCallback(xmlData, true, 1000);
		}

	}

	/**
	 * 获取讨论组列表回调函数 callbackDiscuList
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackDiscuList(String xmlData) {

		DiscussService discussService = (DiscussService) ActivityManagerUtil
				.getObject("DiscussService");
		if (discussService != null) {
			// The discussion list goes to DiscussService with code 10420; without a registered
			// service it is dropped.
			discussService.onCallback(xmlData, true, 10420);
		}

	}

	/**
	 * 创建讨论组回调函数 callbackCreateDiscu
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackCreateDiscu(String xmlData) {

		DiscussService discussService = (DiscussService) ActivityManagerUtil
				.getObject("DiscussService");
		if (discussService != null) {
			discussService.onCallback(xmlData, true, 1048);
		}

	}

	/**
	 * 获取用户在线状态回调函数 callbackUserStates
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackUserStates(String xmlData) {

		EmployeeService employeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		if (employeeService != null) {
			// This is the same code 1019 that callbackConnectClosed sends with a null payload to
			// the conversation and staff screens, but here it carries the native XML.
			employeeService.onCallback(xmlData, true, 1019);
		}

	}

	/**
	 * 获取部门在线和总人数回调函数 callbackOfficeCount
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackOfficeCount(String xmlData) {

		EmployeeService employeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		if (employeeService != null) {
			employeeService.onCallback(xmlData, true, 1026);
		}

	}

	/**
	 * 获取部门及部门下人员信息回调函数 callbackContactsByDep
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackContactsByDep(String xmlData) {

		EmployeeService employeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		if (employeeService != null) {
			employeeService.onCallback(xmlData, true, 1052);
		}

	}

	/**
	 * 获取指定用户信息列表回调函数 callbackContactsByUsers.
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackContactsByUsers(String xmlData) {

		EmployeeService employeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		if (employeeService != null) {
			employeeService.onCallback(xmlData, true, 1053);
		}

	}

	/**
	 * NDK连接服务器方法 initCommLayer
	 * 
	 * @param llAccessSerAddr 服务器IP
	 * @param iAccessSerPort 服务器端口
	 * @return 执行状态 true为连接成功 false为失败
	 **/
	public native boolean initCommLayer(String llAccessSerAddr, int iAccessSerPort);

	/**
	 * NDK登陆服务器方法 Login
	 * 
	 * @param strBusinessName 应用商账户
	 * @param strAccountName 用户账号
	 * @param strPassword 用户密码
	 **/
	public native void login(String strBusinessName, String strAccountName,
			String strPassword);

	/**
	 * NDK退出登录
	 * 
	 * @return 执行状态
	 **/
	public native boolean logout();

	/**
	 * NDK测试函数 testFunction
	 * 
	 * @param strPath 转化xml格式路径
	 **/
	public native void testFunction(String strPath);

	/**
	 * NDk断开服务器连接
	 * 
	 * @return 执行状态 true为成功 false为失败
	 **/
	public native boolean clientClose();

	/**
	 * NDk单人发送消息
	 * 
	 * @param userid 接收用户ID
	 * @param message 发送消息内容
	 * @param msgType 消息类型
	 * @return 执行状态 true为成功 false为失败
	 **/
	public native boolean sendMessage(int userid, String message, int msgType);

	/**
	 * NDk回复消息
	 * 
	 * @param receiverID 接收用户ID
	 * @param pMessage 发送消息内容
	 * @return 执行状态 true为成功 false为失败
	 **/
	public native boolean sendReplyMessage(int receiverID, String pMessage, int msgFlag);

	/**
	 * NDk发送文件消息
	 * 
	 * @param receiverID 接收用户ID
	 * @param filePath 上传文件地址
	 * @param fileSize 上传文件大小
	 * @param pMD5 文件的md5值
	 * @param pClientUUID 客戶端UUID
	 * @param pDesc 同文件信息
	 * @param dSize //如果是文件夹,所有文件大小.文件 0
	 * @param dCount //如果是文件夹，所有文件个数.文件 1
	 * @return 执行状态 true为成功 false为失败
	 **/
	public native boolean sendFileMessage(int receiverID,String filePath, int fileSize,
			String pMD5, String pClientUUID, String pDesc, int dateTime,
			int dSize, int dCount);

	/**
	 * NDk发送文件消息
	 * 
	 * @param receiverID 接收用户ID
	 * @param filePath 上传文件地址
	 * @param fileSize 上传文件大小
	 * @param pMD5 文件的md5值
	 * @param pClientUUID 客戶端UUID
	 * @param pDesc 同文件信息
	 * @param dSize //如果是文件夹,所有文件大小.文件 0
	 * @param dCount //如果是文件夹，所有文件个数.文件 1
	 * @param filename 文件名
	 * @return 执行状态 true为成功 false为失败
	 **/
	public native boolean sendFileOrFolderMessage(int receiverID, String filePath,
			int fileSize, String pMD5, String pClientUUID, String pDesc,
			int dateTime, int dSize, int dCount, String filename);

	/**
	 * NDk发送广播消息
	 * 
	 * @param strBroadMsg 广播消息内容
	 * @param pAppIDs 广播的应用中心范围
	 * @return 执行状态
	 **/
	public native boolean sendBroadMsg(String strBroadMsg, int pAppIDs[][],
			int pTypeIDs[], int pDeptIDs[], int pUserIds[]);

	/**
	 * NDK创建群组织
	 * 
	 * @param iGroupType 组织类型
	 * @param iParentGroupID 父组ID
	 * @param pGroupName 群组名称
	 **/
	public native void addGROUP(int iGroupType, int iParentGroupID, String pGroupName);

	/**
	 * NDK编辑群组织
	 * 
	 * @param pXMLData 更新组织内容xml数据
	 **/
	public native void editGroupInfo(String pXMLData);

	/**
	 * NDK解散群组
	 * 
	 * @param iGroupID 组ID
	 * @param lLanguageID //语言ID
	 **/
	public native void dissolutionGroup(int iGroupID, int lLanguageID);

	/**
	 * NDK退出组
	 * 
	 * @param iGroupID 组ID
	 * @param lLanguageID 语言ID
	 **/
	public native void exitGroup(int iGroupID, int lLanguageID);

	/**
	 * NDK删除组用户
	 * 
	 * @param iGroupID 组ID
	 * @param lLanguageID 语言ID
	 * @param pRevolveCommand 删除组用户xml数据
	 **/
	public native void deleteGroupmember(int iGroupID, int lLanguageID,
			String pRevolveCommand);

	/**
	 * NDK邀请组用户
	 * 
	 * @param iGroupID 组ID
	 * @param lLanguageID 语言ID
	 * @param pInviteCommand 邀请用户xml数据
	 **/
	public native void inviteGroupMember(int iGroupID, int lLanguageID,
			String pInviteCommand);

	/**
	 * The native methods below are bound through JNI to functions in the GardevikIM library.
	 * Changing a name, a parameter type or this class's package changes the signature that library
	 * must provide.
	 */
	public native void approvalGroup(int iGroupID, int lLanguageID,
			int iInvitedUserID, String iResult);

	public native void approvalGroupRequest(int iGroupID, String pAnnotation,
			int iInvitedUserID, String iResult);

	public native void editUsersign(String pSign);

	public native void getUserStates();

	public native void getUserState(int iLanguageID, int iUserID);

	/**
	 * NDK设置用户列表状态
	 * 
	 * @param pUserIds 内容spid
	 * @param states 状态
	 **/
	public native void setUserListState(int[] pUserIds, int states[]);

	/**
	 * Native calls that return void report their results only through the callback methods above,
	 * not through a return value.
	 */
	public native void getOftenDeparList(int iLangid, int iCount);

	/**
	 * 获取初始化SDK
	 **/
	public native boolean initSDK();

	/**
	 * 设定组织焦点
	 * 
	 * @param iType 组织类型 =-1 焦点行政组织
	 * @param iFocusOrgID 要设定的组织ID
	 **/
	public native void setFocusOrgNode(int iType, int iFocusOrgID,
			int iNeedDetail);

	/**
	 * 获取组织列表
	 * 
	 * @param iParentId 父结点id
	 * @param iType 获取数据范围 =- 1表示获取焦点组织的数据
	 **/
	public native void getOrganizeFirstNode(int iParentId, int iType,
			int iLangId, int iRang);

	/**
	 * 获取下级组织列表
	 **/
	public native void getChildDepartment(int iParentId, int iType,
			int iLangId, int iRang);

	/**
	 * 获取人员列表
	 **/
	public native void getDeparUserList(int pDepartId, int pLangId, int pVerId,
			int pRang, int pType);

	/**
	 * 查询组织
	 * 
	 * @param iLangId 用户spid
	 * @param keyText 匹配的关键词
	 * @param index 搜索偏移量
	 * @param iRang 一次查询的用户个数
	 **/
	public native void searchDept(int iLangId, String keyText, int index,
			int iRang);

	/**
	 * 查询人员
	 * 
	 * @param iLangId 用户spid
	 * @param keyText 匹配的关键词
	 * @param index 搜索偏移量
	 * @param iRang 一次查询的用户个数
	 **/
	public native void searchUser(int iLangId, String keyText, int index,
			int iRang);

	/**
	 * 获取菜单快捷方式
	 * 
	 * @param iLangId 用户spid
	 **/
	public native void getShortcutList(int iLangId);

	/**
	 * 获取常用组织人员
	 **/
	public native void getOftenContacts(int iLangId, int iCount);

	/**
	 * 获取可信平台
	 * 
	 * @param iLangId 用户spid
	 * @param iCount 获取数量
	 * @param iType 获取类型
	 **/
	public native void getTrustPlats(int iLangId, int iCount, int iType);

	public native void sendFilePackageForTrustPlats(int iPlatId, String pXMLData);

	public native void sendTrustFileOperateRecord(int iPlatId, String pXMLData);

	/**
	 * 获取我的部门信息
	 * 
	 * @param iDepartId 部门id
	 * @param iLangId 语言id
	 **/
	public native void getMyDepAndUserList(int iDepartId, int iLangId);

	/**
	 * 获取组织或下级组织路径
	 * 
	 * @param iFromSPID 用户spid
	 * @param iItSPID 参数spid
	 * @param pRang 一次查询的用户个数
	 **/
	public native void getOrganizeTypeList(int iFromSPID, int iItSPID,
			int pRowId, int pRang);

	/**
	 * 获取指定范围查群
	 * 
	 * @param iLangId 用户spid
	 * @param pPlatGroupName 群名称
	 **/
	public native void searchGroup(int iLangId, String pPlatGroupName);

	/**
	 * 获取指定范围查群
	 * 
	 * @param iLangId 用户spid
	 * @param pPlatGroupName 群名称
	 * @param pRang 请求范围
	 **/
	public native void searchGroupById(int iLangId, int pPlatGroupName,
			String pRang);

	/**
	 * 通过关键字搜索指定范围查群
	 **/
	public native void searchGroupByKey(int iLangId, String keyText,
			String pRang, String pType);

	/**
	 * 设置关系
	 * 
	 * @param iLanguageID 语言id
	 * @param pParamPath 关系参数
	 * @param pObject 消息体(可选参数)
	 **/
	public native void setGroupMsgCfg(int iLanguageID, int pParamPath,
			int pObject);

	/**
	 * 更新用户状态
	 **/
	public native void userStateUpdate(int pSpid);

	public native void sendKeepLiveHeartBeat();

	public native void createDiscu(int iLangId, String pPlatGroupName,
			String pGroupUserIDs);

	public native void getDiscuList(int iLangId, String keyText);

	public native void deleteDiscumember(int iLangId, int platGroupId,
			String pRevolveCommand);

	public native void inviteDiscuMember(int iDiscuID, int iLanguageID,
			String pInviteCommand);// 邀请讨论组用户

	public native void discuAgreeJoinRequest(int iDiscuID,
			int iApplyUserSPID, int iAgree);// 同意或拒绝讨论组入会申请

	public native void editDiscuName(int iDiscuID, int iLanguageID,
			String pGroupName);// 更新讨论组

	public native void exitDiscu(int iDiscuID, int iLanguageID);// 退出讨论组

	public native void getGroupList(int iLanguageID, String keyText);// 获取群列表

	public native void getGroupInfo(int iLanguageID, int iGroupID,
			String keyText);// 获取群信息

	public native void getContactsByUsers(int iUserIds[], int iRowId[],
			int iRang, int iType);// 获取人员信息

	public native void getContactsByDep(int iDepartId, int iRang, int iType);// 获取部门信息

	public native void getRoles(int iLanguageID, int typesign, int appsign);// 获取角色

	public native void getUserDetailInfo(int iLanguageID, int iUserID);// 获取用户信息

	public native void getUserSimpleInfo(int iLanguageID, int iUserID);// 获取用户简要信息

	public native boolean clearMobileDeviceToken(String pToken);// 取消推送

	/**
	 * The size parameter is passed next to the arrays and is not derived from them here, so
	 * callers must keep it consistent with the array contents.
	 */
	public native void sendGroupMessage(int arrSPID[], String pXMLData,
			int checksum, int msgType, int arrPID[], int size);

	public native void sendDiscuMsg(int arrSPID[], String pXMLData,
			int checksum, int msgType, int arrPID[], int size);

	/**
	 * The group and discussion file senders take identical parameter lists; only the native target
	 * differs.
	 */
	public native void sendGroupFileMessage(int arrSPID[], String pFileName,
			int dateTime, int fileSize, int arrAtt[], int flagType,
			String pFileExt, String pFileMD5, String pClientUUID,
			int dlSize, int dlCount, int size);

	public native void sendDiscuFileMsg(int arrSPID[], String pFileName,
			int dateTime, int fileSize, int arrAtt[], int flagType,
			String pFileExt, String pFileMD5, String pClientUUID,
			int dlSize, int dlCount, int size);

	public native void getGroupUserList(int iLanguageID, int iGroupID,
			String keyText);

	public native void getOfficeCount(String keyText1, String keyText2);

	public native void sendHangupRequest(int iRequesterUserId, int iVideoId);

	public native void sendClientReadyNotify();

	public native void sendRejectRequest(int iRequesterUserId, int iVideoId);

	/**
	 * reasoncode and extend are passed through unchanged to the library.
	 */
	public native void sendVideoCallRequest(int iRequesterUserId,
			int iReceiverid, int iVideoType, int iSessionId, String extend,
			int reasoncode);

	public native void sendSessionReadNotify(int iDepartmentId, int iLanguageId,
			int iColumnId);

	/**
	 * Write signing information to "signlog.txt"
	 **/
	public void printSignLog(String signinformation) {

		// Open the log file
		String b = Environment.getExternalStorageDirectory().getPath()
				+ "/GardevikIM/signlog.txt";
		// The file lives under a GardevikIM folder on external storage. If that folder does not
		// exist, createNewFile fails and only logs, and opening the stream below then throws
		// FileNotFoundException, which is printed.
		File logfile = new File(b);
		if (!logfile.exists()) {
			try {
				logfile.createNewFile();
			} catch (java.io.IOException e) {
				Log.e("LogFileError", "Can't create file!");
			}
		}
		// Write signing information to the signlog.txt
		try {
			FileOutputStream fOut;

			// The stream is opened without append, so each call replaces the file and it holds
			// only the latest entry.
			fOut = new FileOutputStream(logfile);
			// Write the Current Date
			Calendar myCalendar = Calendar.getInstance();
			// Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded, so 9 hours 7
			// minutes 4 seconds prints as "9:7:4".
			String str = String.valueOf(myCalendar.get(Calendar.YEAR)) + "/"
					+ String.valueOf(myCalendar.get(Calendar.MONTH) + 1) + "/"
					+ String.valueOf(myCalendar.get(Calendar.DAY_OF_MONTH))
					+ "/" + String.valueOf(myCalendar.get(Calendar.HOUR_OF_DAY))
					+ ":" + String.valueOf(myCalendar.get(Calendar.MINUTE))
					+ ":" + String.valueOf(myCalendar.get(Calendar.SECOND))
					+ "\n";
			// The timestamp line ends with "\n" but the entry line ends with "\r\n".
			str = str + signinformation + "\r\n";
			// The entry is encoded as UTF-8 so non-ASCII sign text is written byte-exact.
			byte[] str_byte = str.getBytes("UTF-8");
			// The same text is also sent to logcat under a blank tag.
			Log.d("      ", str);
			fOut.write(str_byte, 0, str_byte.length);
			// close runs only on the success path; if write throws, the catch blocks below handle
			// it.
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 会话已读通知回调函数 callbackSessionReadNotify
	 * 
	 * @param xmlData iAPPSDK传过来的xml信息
	 **/
	public void callbackSessionReadNotify(String xmlData) {
		EmployeeService employeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		if (employeeService != null) {
			// The read notification is dropped if EmployeeService is not registered.
			employeeService.onCallback(xmlData, true, 1055);
		}
	}

	static {
		// Static initializers run in textual order, so the singleton field is created before the
		// library loads. If the library is absent, class initialization fails and none of the
		// native methods below can be called.
		System.loadLibrary("GardevikIM");
	}
}
