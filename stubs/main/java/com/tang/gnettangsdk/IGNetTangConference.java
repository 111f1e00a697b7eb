/*
 * Stand-in for the GNet Tang SDK's conference (the native engine and the conference server behind
 * it). It keeps the conference in plain Java: the join key (the cmdline "/key:value" string) names
 * the user, joining calls the sink back on the main looper with onConfJoined, the conference
 * properties and the local user, the sessions it is asked for are created and reported, roles, locks
 * and customized data change as asked and are reported back, and leaving or ending calls back too.
 */
package com.tang.gnettangsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IGNetTangConference {
    static final int ROLE_COMMON = 1;
    static final int ROLE_MASTER = 4;
    private static final long CLIENT_TYPE_PHONE = 6;
    private static long nextConfId = 1000;
    private static int nextSessionId = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IGNetTangConferenceSink sink;
    private final Map<String, String> joinKey = new HashMap<>();
    private final long confId;
    private final List<IGNetTangUser> users = new ArrayList<>();
    private final Map<Integer, IGNetTangBaseSession> sessions = new LinkedHashMap<>();
    private final Map<String, CGNetTangVariant> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<Long, String> customizedData = new HashMap<>();
    private IGNetTangUser myself;
    private boolean joined;

    IGNetTangConference(String strJoinKey, IGNetTangConferenceSink sink) {
        this.sink = sink;
        Matcher m = Pattern.compile("/([_\\w]+):(.*?)(?=(/([_\\w]+):)|$)").matcher(strJoinKey.replace("\"", ""));
        while (m.find()) {
            joinKey.put(m.group(1), m.group(2));
        }
        confId = parseLong(joinKey.get("conf_id"), nextConfId++);
    }

    private static long parseLong(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static int copy(CGNetTangVariant from, CGNetTangVariant to) {
        if (from == null || to == null) {
            return -1;
        }
        to.setVt(from.getVt());
        to.setBoolVal(from.getBoolVal());
        to.setIntVal(from.getIntVal());
        to.setLVal(from.getLVal());
        to.setUintVal(from.getUintVal());
        to.setPUtf8Val(from.getPUtf8Val());
        return 0;
    }

    void post(Runnable r) {
        handler.post(r);
    }

    private void setProperty(final String name, final CGNetTangVariant value) {
        CGNetTangVariant old = properties.get(name);
        final CGNetTangVariant oldValue = old != null ? old : new CGNetTangVariant();
        properties.put(name, value);
        post(new Runnable() {
            public void run() {
                // the sink gets copies: the app may use the variants it is handed as scratch space
                sink.onConfPropertyChanged(name, new CGNetTangVariant(oldValue), new CGNetTangVariant(value));
            }
        });
    }

    void setUserProperty(final IGNetTangUser user, final String name, final CGNetTangVariant oldValue, final CGNetTangVariant newValue) {
        post(new Runnable() {
            public void run() {
                sink.onUserPropertyChanged(name, new CGNetTangVariant(oldValue), new CGNetTangVariant(newValue), user);
            }
        });
    }

    void setAudioStatus(IGNetTangUser user, long status) {
        if (user.audioStatus == status) {
            return;
        }
        CGNetTangVariant old = new CGNetTangVariant(user.audioStatus);
        user.audioStatus = status;
        setUserProperty(user, "audioStatus", old, new CGNetTangVariant(status));
    }

    private void setRoles(IGNetTangUser user, long roles) {
        CGNetTangVariant old = new CGNetTangVariant(user.roles);
        user.roles = roles;
        setUserProperty(user, "userRoles", old, new CGNetTangVariant(roles));
    }

    public int joinConf() {
        if (joined) {
            return -1;
        }
        joined = true;
        String name = joinKey.get("user_name");
        myself = new IGNetTangUser(parseLong(joinKey.get("user_id"), 1), name != null ? name : "");
        String huid = joinKey.get("huid");
        // the server makes the account that hosts the meeting its master
        myself.roles = huid != null && huid.equals(joinKey.get("ums_user_id")) ? ROLE_MASTER : ROLE_COMMON;
        myself.properties.put("clientType", new CGNetTangVariant(CLIENT_TYPE_PHONE));
        myself.properties.put("umsUserID", new CGNetTangVariant(parseLong(joinKey.get("ums_user_id"), 0)));
        post(new Runnable() {
            public void run() {
                sink.onConfJoined(TANG_JOINCONF_STATUS.JOINCONFSTATUS_SUCCEEDED.swigValue());
            }
        });
        String title = joinKey.get("conf_title");
        setProperty("confTitle", new CGNetTangVariant(title != null ? title : String.valueOf(confId)));
        properties.put("userId", new CGNetTangVariant(myself.getUserID()));
        setProperty("ConfStatus", new CGNetTangVariant(1L));
        setProperty("isConfDataReady", new CGNetTangVariant(1L));
        // the users are announced first; the users' state is then reported ready
        users.add(myself);
        post(new Runnable() {
            public void run() {
                sink.onUserAdded(myself);
            }
        });
        setProperty("UserAvStatusInitReady", new CGNetTangVariant(true));
        long ready = 0;
        for (GNetTangSessionType type : GNetTangSessionType.values()) {
            ready |= 1L << type.swigValue();
        }
        setProperty("createSessionReady", new CGNetTangVariant(ready));
        return 0;
    }

    private int finish(final boolean ended) {
        if (!joined) {
            return -1;
        }
        joined = false;
        users.clear();
        for (IGNetTangService.ServerListener listener : IGNetTangService.serverListeners) {
            if (ended) {
                listener.conferenceEnded(joinKey.get("cid"));
            } else {
                listener.userLeft(joinKey.get("cid"), joinKey.get("ums_user_id"));
            }
        }
        post(new Runnable() {
            public void run() {
                int reason = TANG_LEFTCONF_REASON.LEFTCONFREASON_SELFLEFT.swigValue();
                if (ended) {
                    sink.onConfEnded(reason);
                } else {
                    sink.onConfLeft(reason);
                }
            }
        });
        return 0;
    }

    public int leaveConf() {
        return finish(false);
    }

    public int endConf() {
        if (myself == null || (myself.roles & ROLE_MASTER) == 0) {
            return -1;
        }
        return finish(true);
    }

    public int reconnectConf() {
        joined = true;
        post(new Runnable() {
            public void run() {
                sink.onConfReconnected(TANG_JOINCONF_STATUS.JOINCONFSTATUS_RECONNECTSUCCEEDED.swigValue());
            }
        });
        return 0;
    }

    public long getConfID() {
        return confId;
    }

    public int createSession(final GNetTangSessionType type) {
        if (!joined) {
            return -1;
        }
        final int id = nextSessionId++;
        final IGNetTangBaseSession session;
        switch (type) {
            case TMC_SESSIONTYPE_AUDIO:
                session = new IGNetTangAudioSession(this, id);
                break;
            case TMC_SESSIONTYPE_VIDEO:
                session = new IGNetTangVideoSession(this, id);
                break;
            case TMC_SESSIONTYPE_DESKTOP:
                session = new IGNetTangDesktopSession(this, id);
                break;
            case TMC_SESSIONTYPE_CHAT:
                session = new IGNetTangChatSession(this, id);
                break;
            case TMC_SESSIONTYPE_DOCUMENT:
                session = new IGNetTangDocShareSession(this, id);
                break;
            default:
                session = new IGNetTangWhiteboardSession(this, id);
                break;
        }
        sessions.put(id, session);
        post(new Runnable() {
            public void run() {
                sink.onSessionCreated(type, session, 0);
            }
        });
        return id;
    }

    public int closeSession(final int sessionId) {
        final IGNetTangBaseSession session = sessions.remove(sessionId);
        if (session == null) {
            return -1;
        }
        post(new Runnable() {
            public void run() {
                sink.onSessionClosed(session.type, sessionId);
            }
        });
        return 0;
    }

    public IGNetTangBaseSession getSession(int sessionId) {
        return sessions.get(sessionId);
    }

    public IGNetTangDocShareSession getDocSessionByGroupID(long groupId) {
        IGNetTangBaseSession session = sessions.get((int) groupId);
        return session instanceof IGNetTangDocShareSession ? (IGNetTangDocShareSession) session : null;
    }

    public int getPropertyValue(String name, CGNetTangVariant value) {
        return copy(properties.get(name), value);
    }

    public int setConfConfig(GNetTangSessionType type, String name, CGNetTangVariant value) {
        properties.put(type.name() + "." + name, new CGNetTangVariant(value));
        return 0;
    }

    public long getUserCount() {
        return users.size();
    }

    public IGNetTangUser getUserByIndex(int index) {
        return index >= 0 && index < users.size() ? users.get(index) : null;
    }

    public IGNetTangUser getUserByIndex(long index) {
        return getUserByIndex((int) index);
    }

    public IGNetTangUser getUserByID(long userId) {
        for (IGNetTangUser user : users) {
            if (user.getUserID() == userId) {
                return user;
            }
        }
        return null;
    }

    public IGNetTangUser getMyself() {
        return joined ? myself : null;
    }

    public int kickOutUserByID(long userId) {
        final IGNetTangUser user = getUserByID(userId);
        if (user == null || user == myself) {
            return -1;
        }
        removeUser(user);
        return 0;
    }

    public int addRole(long userId, long roleId) {
        IGNetTangUser user = getUserByID(userId);
        if (user == null) {
            return -1;
        }
        setRoles(user, user.roles | roleId);
        return 0;
    }

    public int switchUserRole(long srcUserId, long dstUserId, long roleId) {
        IGNetTangUser src = getUserByID(srcUserId);
        IGNetTangUser dst = getUserByID(dstUserId);
        if (dst == null) {
            return -1;
        }
        if (src != null && src != dst) {
            setRoles(src, src.roles & ~roleId);
        }
        setRoles(dst, dst.roles | roleId);
        return 0;
    }

    private int changeCustomizedRoles(long userId, String role, boolean add) {
        IGNetTangUser user = getUserByID(userId);
        if (user == null || role == null) {
            return -1;
        }
        CGNetTangVariant old = user.getProperty("userCustomizedRoles");
        List<String> roles = new ArrayList<>();
        String oldRoles = old.getPUtf8Val();
        if (oldRoles != null) {
            for (String r : oldRoles.split(",")) {
                if (r.length() > 0 && !r.equals(role)) {
                    roles.add(r);
                }
            }
        }
        if (add) {
            roles.add(role);
        }
        CGNetTangVariant value = new CGNetTangVariant(android.text.TextUtils.join(",", roles));
        user.properties.put("userCustomizedRoles", value);
        setUserProperty(user, "userCustomizedRoles", old, value);
        return 0;
    }

    public int addUserCustomizedRoles(long userId, String role) {
        return changeCustomizedRoles(userId, role, true);
    }

    public int removeUserCustomizedRoles(long userId, String role) {
        return changeCustomizedRoles(userId, role, false);
    }

    public int lock() {
        setProperty("confLocked", new CGNetTangVariant(1L));
        return 0;
    }

    public int unlock() {
        setProperty("confLocked", new CGNetTangVariant(0L));
        return 0;
    }

    public int setCustomizedData(final long key, final String data) {
        customizedData.put(key, data);
        post(new Runnable() {
            public void run() {
                sink.onCustomizedDataReceived(key, data);
            }
        });
        return 0;
    }

    public String getCustomizedData(long key) {
        String data = customizedData.get(key);
        return data != null ? data : "";
    }

    public int sendCustomizedBroadcastMessage(long userId, final String message) {
        if (userId != 0 && getUserByID(userId) == null) {
            return -1;
        }
        if (userId == 0 || userId == myself.getUserID()) {
            post(new Runnable() {
                public void run() {
                    sink.onCustomizedBroadcastMessageReceived(message);
                }
            });
        }
        return 0;
    }

    public int setConferenceContinued(boolean continued) {
        return 0;
    }

    // ---- what the conference server does for the other participants ----

    /** Another participant joins (on VoIP, unmuted) and is reported to the app; returns the user. */
    public IGNetTangUser userJoins(long userId, String name) {
        IGNetTangUser user = new IGNetTangUser(userId, name);
        user.roles = ROLE_COMMON;
        user.audioStatus = IGNetTangAudioSession.VOIP_OPEN;
        addUser(user);
        return user;
    }

    /** The participant leaves the conference; a document he shares stops with him. */
    public void userLeaves(long userId) {
        IGNetTangUser user = getUserByID(userId);
        if (user != null) {
            userStopsSharing(userId);
            removeUser(user);
        }
    }

    /** The participant sends a chat message to everybody, through the chat session the app opened. */
    public int userSays(long userId, String text) {
        IGNetTangUser user = getUserByID(userId);
        if (user == null) {
            return -1;
        }
        for (IGNetTangBaseSession session : sessions.values()) {
            if (session instanceof IGNetTangChatSession) {
                ((IGNetTangChatSession) session).deliver(user, 0, "", text);
                return 0;
            }
        }
        return -1;
    }

    /** The participant shares a document: the server opens a document session and starts the share on it. */
    public IGNetTangDocShareSession userSharesDocument(long userId, String name, long pages) {
        final IGNetTangDocShareSession session = new IGNetTangDocShareSession(this, nextSessionId++);
        session.properties.put("ShareUserID", new CGNetTangVariant(userId));
        sessions.put(session.getSessionID(), session);
        post(new Runnable() {
            public void run() {
                sink.onSessionCreated(GNetTangSessionType.TMC_SESSIONTYPE_DOCUMENT, session, 0);
            }
        });
        session.share(name, pages);
        return session;
    }

    /** The participant stops sharing his document: the server ends the share and its document session. */
    public void userStopsSharing(long userId) {
        for (IGNetTangBaseSession session : new ArrayList<>(sessions.values())) {
            CGNetTangVariant sharer = session.properties.get("ShareUserID");
            if (session instanceof IGNetTangDocShareSession && sharer != null && sharer.getUintVal() == userId) {
                sessions.remove(session.getSessionID());
                ((IGNetTangDocShareSession) session).stopShare();
            }
        }
    }

    void addUser(final IGNetTangUser user) {
        users.add(user);
        post(new Runnable() {
            public void run() {
                sink.onUserAdded(user);
            }
        });
    }

    void removeUser(final IGNetTangUser user) {
        users.remove(user);
        post(new Runnable() {
            public void run() {
                sink.onUserRemoved(user);
            }
        });
    }

    IGNetTangUser myself() {
        return myself;
    }

    List<IGNetTangUser> users() {
        return users;
    }
}
