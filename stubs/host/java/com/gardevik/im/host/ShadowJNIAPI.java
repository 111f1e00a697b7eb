// Stand-in for the native IM library GardevikIM: a Robolectric shadow of JNIAPI's natives (named in
// robolectric.properties' shadows=). Each native goes to the IM server stand-in (ImServer) over the
// session initCommLayer opened, and each reply comes back through JNIAPI's own callbackXxx method,
// found by name as the native code does. Arguments carry the meanings JNIAPI's callers give them.
package com.gardevik.im.host;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(className = "com.gardevik.im.service.JNIAPI", isInAndroidSdk = false)
public class ShadowJNIAPI {

    @RealObject
    private Object real;

    private static volatile ImServer.Session session;

    /** The session of the app's JNIAPI (null before initCommLayer or after clientClose). */
    public static ImServer.Session session() {
        return session;
    }

    /**
     * Replies reach the app on its main thread, in the order the server sent them: under
     * Robolectric the views that the callbacks touch may only be touched there.
     */
    private final ImServer.Client client = (method, xml) -> new Handler(Looper.getMainLooper()).post(() -> {
        ImServer.Session now = session;
        if ("callbackConnectClosed".equals(method) && now != null && !now.closed()) {
            // the report is about a connection the app has replaced since with an open one
            return;
        }
        try {
            real.getClass().getMethod(method, String.class).invoke(real, xml);
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    });

    private static List<Integer> ids(String list) {
        List<Integer> out = new ArrayList<>();
        if (list == null) {
            return out;
        }
        Matcher m = Pattern.compile(list.contains("id=") ? "\\bid=\"(\\d+)\"" : "(\\d+)").matcher(list);
        while (m.find()) {
            out.add(Integer.parseInt(m.group(1)));
        }
        return out;
    }

    private static int[] flat(int[][] a) {
        List<Integer> out = new ArrayList<>();
        if (a != null) {
            for (int[] row : a) {
                if (row != null) {
                    for (int v : row) {
                        out.add(v);
                    }
                }
            }
        }
        return out.stream().mapToInt(Integer::intValue).toArray();
    }

    private boolean run(java.util.function.Consumer<ImServer.Session> call) {
        ImServer.Session cur = session;
        if (cur == null) {
            return false;
        }
        call.accept(cur);
        return true;
    }

    // ---- session ----

    @Implementation
    protected boolean initSDK() {
        return true;
    }

    @Implementation
    protected boolean initCommLayer(String host, int port) {
        ImServer.Session old = session;
        if (old != null) {
            old.close();
        }
        session = ImServer.connect(host, port, client);
        return session != null;
    }

    @Implementation
    protected void login(String userName, String ticket, String deviceId) {
        run(s -> s.login(userName, ticket, deviceId));
    }

    @Implementation
    protected boolean logout() {
        return run(ImServer.Session::close);
    }

    @Implementation
    protected void testFunction(String path) {
    }

    @Implementation
    protected boolean clientClose() {
        boolean was = run(ImServer.Session::close);
        session = null;
        return was;
    }

    @Implementation
    protected boolean clearMobileDeviceToken(String deviceId) {
        return true;
    }

    @Implementation
    protected void sendClientReadyNotify() {
        run(ImServer.Session::clientReady);
    }

    /** A heartbeat on a connection the server no longer keeps reports it closed. */
    @Implementation
    protected void sendKeepLiveHeartBeat() {
        ImServer.Session cur = session;
        if (cur != null && (ImServer.current() == null || cur.closed())) {
            session = null;
            client.callback("callbackConnectClosed", "");
        }
    }

    // ---- messages ----

    @Implementation
    protected boolean sendMessage(int platid, String text, int toUserId) {
        return run(s -> s.send(toUserId, text));
    }

    @Implementation
    protected boolean sendReplyMessage(int platid, String text, int toUserId) {
        return run(s -> s.send(toUserId, text));
    }

    @Implementation
    protected boolean sendFileMessage(int platid, String text, int toUserId, String fileId, String viewGuid,
                                      String editGuid, int fileType, int fileSize, int duration) {
        return run(s -> s.sendFile(toUserId, text, fileId, viewGuid, fileType, fileSize, duration, null));
    }

    @Implementation
    protected boolean sendFileOrFolderMessage(int platid, String text, int toUserId, String fileId, String viewGuid,
                                              String editGuid, int fileType, int fileSize, int duration, String packageId) {
        return run(s -> s.sendFile(toUserId, text, fileId, viewGuid, fileType, fileSize, duration, packageId));
    }

    @Implementation
    protected void sendGroupMessage(int[] platids, String text, int platId, int groupId, int[] userIds, int n) {
        run(s -> s.sendToGroup(false, groupId, text, null));
    }

    @Implementation
    protected void sendDiscuMsg(int[] platids, String text, int platId, int discuId, int[] userIds, int n) {
        run(s -> s.sendToGroup(true, discuId, text, null));
    }

    @Implementation
    protected void sendGroupFileMessage(int[] platids, String text, int platId, int groupId, int[] userIds, int n,
                                        String fileId, String viewGuid, String editGuid, int fileType, int fileSize,
                                        int duration) {
        run(s -> s.sendToGroup(false, groupId, text, s.groupFileAttrs(text, fileId, viewGuid, fileType, fileSize, duration)));
    }

    @Implementation
    protected void sendDiscuFileMsg(int[] platids, String text, int platId, int discuId, int[] userIds, int n,
                                    String fileId, String viewGuid, String editGuid, int fileType, int fileSize,
                                    int duration) {
        run(s -> s.sendToGroup(true, discuId, text, s.groupFileAttrs(text, fileId, viewGuid, fileType, fileSize, duration)));
    }

    @Implementation
    protected boolean sendBroadMsg(String text, int[][] depIds, int[] roleIds, int[] userIds, int[] cfg) {
        return run(s -> s.broadcast(text, flat(depIds), roleIds, userIds));
    }

    @Implementation
    protected void sendSessionReadNotify(int platid, int kind, int id) {
    }

    @Implementation
    protected void sendFilePackageForTrustPlats(int platid, String xml) {
    }

    @Implementation
    protected void sendTrustFileOperateRecord(int platid, String xml) {
    }

    // ---- presence ----

    @Implementation
    protected void userStateUpdate(int state) {
        run(s -> s.setState(state));
    }

    @Implementation
    protected void getUserStates() {
        run(s -> s.states(null));
    }

    @Implementation
    protected void getUserState(int platid, int userId) {
        run(s -> s.states(new int[]{userId}));
    }

    @Implementation
    protected void setUserListState(int[] platids, int[] userIds) {
        run(s -> s.states(userIds));
    }

    // ---- people and organisation ----

    @Implementation
    protected void getOftenContacts(int n, int page) {
        run(ImServer.Session::oftenContacts);
    }

    @Implementation
    protected void getDeparUserList(int platid, int depid, int leaf, int n, int page) {
        run(s -> s.deptUsers(depid));
    }

    @Implementation
    protected void searchUser(int platid, String key, int n, int page) {
        run(s -> s.searchUser(key));
    }

    @Implementation
    protected void editUsersign(String sign) {
        run(s -> s.editSign(sign));
    }

    @Implementation
    protected void getUserDetailInfo(int platid, int userId) {
        run(s -> s.userDetail(userId));
    }

    @Implementation
    protected void getUserSimpleInfo(int platid, int userId) {
        run(s -> s.userSimple(userId));
    }

    @Implementation
    protected void getOftenDeparList(int n, int page) {
        run(ImServer.Session::oftenDepts);
    }

    @Implementation
    protected void getOrganizeFirstNode(int platid, int typeId, int n, int page) {
        run(ImServer.Session::firstNodes);
    }

    @Implementation
    protected void getChildDepartment(int platid, int nodeId, int n, int page) {
        run(s -> s.childDepts(nodeId));
    }

    @Implementation
    protected void searchDept(int platid, String key, int n, int page) {
        run(s -> s.searchDept(key));
    }

    @Implementation
    protected void getMyDepAndUserList(int n, int page) {
        run(ImServer.Session::myDeptAndUsers);
    }

    @Implementation
    protected void getOrganizeTypeList(int fromPlat, int fromUser, int n, int page) {
        run(s -> client.callback("callbackOrganizeTypeList", "<result/>"));
    }

    @Implementation
    protected void setFocusOrgNode(int platid, int depid, int leaf) {
    }

    @Implementation
    protected void getRoles(int id, int n, int page) {
        run(ImServer.Session::roles);
    }

    @Implementation
    protected void getContactsByDep(int platid, int depid, int props) {
        run(s -> s.contactsByDep(depid));
    }

    @Implementation
    protected void getContactsByUsers(int[] platids, int[] userIds, int n, int props) {
        run(s -> s.contactsByUsers(userIds));
    }

    @Implementation
    protected void getOfficeCount(String countUrl, String token) {
        run(s -> s.officeCount(countUrl));
    }

    @Implementation
    protected void getTrustPlats(int n, int page, int groupId) {
        run(ImServer.Session::trustPlats);
    }

    @Implementation
    protected void getShortcutList(int platid) {
    }

    // ---- groups ----

    @Implementation
    protected void getGroupList(int platid, String md5) {
        run(ImServer.Session::groupList);
    }

    @Implementation
    protected void getGroupInfo(int platid, int groupId, String md5) {
        run(s -> s.groupInfo(groupId));
    }

    @Implementation
    protected void getGroupUserList(int platid, int groupId, String md5) {
        run(s -> s.groupUsers(groupId));
    }

    @Implementation
    protected void searchGroupById(int platid, int groupId, String range) {
        run(s -> s.searchGroup("callbackSearchGroupById", null, groupId));
    }

    @Implementation
    protected void searchGroupByKey(int platid, String key, String range, String type) {
        run(s -> s.searchGroup("callbackSearchGroupByKey", key, -1));
    }

    @Implementation
    protected void searchGroup(int platid, String key) {
        run(s -> s.searchGroup("callbackSearchGroup", key, -1));
    }

    @Implementation
    protected void addGROUP(int platid, int groupId, String reason) {
        run(s -> s.requestJoin(groupId, reason));
    }

    @Implementation
    protected void editGroupInfo(String xml) {
        run(s -> s.groupOp("callbackEditGroupInfo", false, ids(xml).isEmpty() ? -1 : ids(xml).get(0), "edit", new ArrayList<>(), 0));
    }

    @Implementation
    protected void dissolutionGroup(int platid, int groupId) {
        run(s -> s.groupOp("callbackDissolutionGroup", false, groupId, "dissolve", new ArrayList<>(), 0));
    }

    @Implementation
    protected void exitGroup(int platid, int groupId) {
        run(s -> s.groupOp("callbackExitGroup", false, groupId, "exit", new ArrayList<>(), 0));
    }

    @Implementation
    protected void deleteGroupmember(int platid, int groupId, String members) {
        run(s -> s.groupOp("callbackDeleteGroupmember", false, groupId, "remove", ids(members), 0));
    }

    @Implementation
    protected void inviteGroupMember(int platid, int groupId, String members) {
        run(s -> s.groupOp("callbackInviteGroupMember", false, groupId, "invite", ids(members), 0));
    }

    @Implementation
    protected void approvalGroup(int platid, int groupId, int state, String reason) {
        run(s -> s.groupOp("callbackApprovalGroup", false, groupId, "approve", new ArrayList<>(), state));
    }

    @Implementation
    protected void approvalGroupRequest(int platid, String joinId, int state, String reason) {
        run(s -> s.answerJoin(joinId, state, reason));
    }

    @Implementation
    protected void setGroupMsgCfg(int platid, int groupId, int mode) {
        run(s -> s.groupOp("callbackGroupMsgCfg", false, groupId, "config", new ArrayList<>(), mode));
    }

    // ---- discussions ----

    @Implementation
    protected void getDiscuList(int platid, String md5) {
        run(ImServer.Session::discuList);
    }

    @Implementation
    protected void createDiscu(int platid, String name, String userIds) {
    }

    @Implementation
    protected void editDiscuName(int platid, int discuId, String name) {
        run(s -> s.renameDiscussion(discuId, name));
    }

    @Implementation
    protected void deleteDiscumember(int platid, int discuId, String members) {
        run(s -> s.groupOp("callbackDeleteDiscumember", true, discuId, "remove", ids(members), 0));
    }

    @Implementation
    protected void inviteDiscuMember(int platid, int discuId, String members) {
        run(s -> s.groupOp("callbackInviteDiscuMember", true, discuId, "invite", ids(members), 0));
    }

    @Implementation
    protected void discuAgreeJoinRequest(int platid, int discuId, int agree) {
        run(s -> s.groupOp("callbackDiscuAgreeJoinRequest", true, discuId, "approve", new ArrayList<>(), agree));
    }

    @Implementation
    protected void exitDiscu(int platid, int discuId) {
        run(s -> s.groupOp("callbackExitDiscu", true, discuId, "exit", new ArrayList<>(), 0));
    }

    // ---- video-call signalling (the call itself is VideoCallActivity's) ----

    @Implementation
    protected void sendVideoCallRequest(int platid, int toUserId, int isVideo, int isAudio, String name, int sex) {
        run(s -> s.signal(toUserId, "call", isVideo == 1));
    }

    @Implementation
    protected void sendHangupRequest(int platid, int toUserId) {
        run(s -> s.signal(toUserId, "hangup", false));
    }

    @Implementation
    protected void sendRejectRequest(int platid, int toUserId) {
        run(s -> s.signal(toUserId, "reject", false));
    }
}
