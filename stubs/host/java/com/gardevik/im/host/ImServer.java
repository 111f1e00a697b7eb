// Stand-in for the IM server that the native library GardevikIM (JNIAPI's natives) talks to: a small
// replacement that keeps accounts, departments, roles, groups, discussions and the collaboration
// apps with their unread counts from stubs/host/data/im-server.json, checks the login ticket the identification stand-in issued, stores
// messages and delivers them to the addressee's session (or queues them until that user logs in),
// acks each send with its taskId and answers presence and organisation queries from the data; it
// sends the server's system messages, holds join requests until the group's founder answers and
// relays video-call signalling (call, hang-up, refusal) between the parties. Each
// reply goes to a session's Client as (callback method name, XML in the shape the app parses).
package com.gardevik.im.host;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class ImServer {

    /** Where a session's replies go: the name of JNIAPI's callback and its XML. */
    public interface Client {
        void callback(String method, String xml);
    }

    static class User {
        int id, sex, dept;
        String code, password, name, post, mobilePhone, workPhone, email, signature, broadcast;
        boolean caBind;
        List<Integer> roles = new ArrayList<>();
        String state;
    }

    static class Dept {
        int id, parent;
        String name;
    }

    static class Role {
        int id;
        String name;
    }

    static class Group {
        int id, type, founder;
        String name, typeName, intro, notice;
        List<Integer> members = new ArrayList<>();
        Map<Integer, Integer> receive = new ConcurrentHashMap<>();
    }

    /** A collaboration app: listed by the HTTP stand-in's MobileCollAppService, its unread count by user id answered here. */
    static class CollApp {
        String sign, name, entryUrl, countUrl;
        Map<Integer, Integer> counts = new ConcurrentHashMap<>();
    }

    static class Data {
        int platform = 1;
        List<User> users = new ArrayList<>();
        List<Dept> depts = new ArrayList<>();
        List<Role> roles = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        List<Group> discussions = new ArrayList<>();
        List<CollApp> collApps = new ArrayList<>();
    }

    /** One stored message: who sent it to whom, its text and the XML it was delivered with. */
    public static class Stored {
        public final int from, to;
        public final String text, xml;

        Stored(int from, int to, String text, String xml) {
            this.from = from;
            this.to = to;
            this.text = text;
            this.xml = xml;
        }
    }

    private static volatile ImServer current;

    final Data data;
    private ServerSocket socket;
    private final Map<String, String> tickets = new ConcurrentHashMap<>();
    /** Session tokens given at login (for single sign-on to the web services) -> account. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    /** What waits for a user who is offline: (callback method, payload) in the order it was sent. */
    private final Map<Integer, List<String[]>> offline = new ConcurrentHashMap<>();
    /** Join requests that wait for the group's founder: request id -> {requester id, group id}. */
    private final Map<String, int[]> joinRequests = new ConcurrentHashMap<>();
    private final List<Stored> stored = new CopyOnWriteArrayList<>();
    private final AtomicInteger tasks = new AtomicInteger();

    private ImServer(Data data) throws IOException {
        this.data = data;
        listen(0);
    }

    /** Listens on 127.0.0.1:port (0 picks a free port). */
    private void listen(int port) throws IOException {
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        ServerSocket socket = this.socket;
        Thread t = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    socket.accept().close();
                } catch (IOException e) {
                    return;
                }
            }
        }, "im-server");
        t.setDaemon(true);
        t.start();
    }

    /** Starts a fresh server on the data file (stubs/host/data/im-server.json unless -Dim.data names another). */
    public static synchronized ImServer start() throws IOException {
        stopCurrent();
        Path file = Paths.get(System.getProperty("im.data", "stubs/host/data/im-server.json"));
        try (Reader r = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
            current = new ImServer(new Gson().fromJson(r, Data.class));
        }
        return current;
    }

    public static ImServer current() {
        return current;
    }

    public static synchronized void stopCurrent() {
        if (current != null) {
            try {
                current.socket.close();
            } catch (IOException ignored) {
            }
            current = null;
        }
    }

    /** Starts this stopped server again on the address it had, with its data; the connections it had are gone. */
    public synchronized void restart() throws IOException {
        stopCurrent();
        for (Session s : sessions.values()) {
            s.close();
        }
        listen(socket.getLocalPort());
        current = this;
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return socket.getLocalPort();
    }

    // ---- accounts and tickets (used by the identification stand-in) ----

    User user(String code) {
        for (User u : data.users) {
            if (u.code.equalsIgnoreCase(code)) {
                return u;
            }
        }
        return null;
    }

    User user(int id) {
        for (User u : data.users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    public boolean checkPassword(String code, String password) {
        User u = user(code);
        return u != null && u.password.equals(password);
    }

    public void setPassword(String code, String password) {
        User u = user(code);
        if (u != null) {
            u.password = password;
        }
    }

    /** Whether the account may only log in from a device bound to it (CA binding). */
    public boolean needsDevice(String code) {
        User u = user(code);
        return u != null && u.caBind;
    }

    /** A one-time ticket for the account, which the IM login must present. */
    public String issueTicket(String code) {
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, code);
        return ticket;
    }

    /** The account a login token belongs to, or null. */
    public String tokenOwner(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** The session a client opens by connecting to host:port, or null when nothing listens there. */
    public static Session connect(String host, int port, Client client) {
        ImServer s = current;
        if (s == null || port != s.port() || !("127.0.0.1".equals(host) || "localhost".equals(host))) {
            return null;
        }
        return s.new Session(client);
    }

    // ---- what other users do (another client's send, an administrator's forced quit) ----

    /** Delivers a text from the account code to user to, as that user's own client would send it. */
    public void sendFrom(String code, int to, String text) {
        deliver(user(code), to, text, "1", 0, 0, "");
    }

    /** Sends user id's session the server's forced-quit notice with the reason code (1 forced, 2 deleted). */
    public void forceQuit(int id, int reason) {
        Session s = sessions.get(id);
        if (s != null) {
            s.client.callback("callbackForceQuit", "<forcequit><item reason=\"" + reason + "\"/></forcequit>");
            s.close();
        }
    }

    /** Drops user id's connection, as a network failure would: the client is told the connection closed. */
    public void disconnect(int id) {
        Session s = sessions.get(id);
        if (s != null) {
            s.close();
            s.client.callback("callbackConnectClosed", "");
        }
    }

    public List<Stored> messagesTo(int id) {
        List<Stored> out = new ArrayList<>();
        for (Stored m : stored) {
            if (m.to == id) {
                out.add(m);
            }
        }
        return out;
    }

    public boolean isOnline(int id) {
        return sessions.containsKey(id);
    }

    private String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Builds the message XML (msgtype 1 text, 3 file, 2 broadcast; subtype 7 group, 8 discussion) and delivers it. */
    private void deliver(User from, int to, String text, String msgtype, int subtype, int groupId, String extra) {
        StringBuilder x = new StringBuilder("<message orgid=\"").append(data.platform)
                .append("\" fromplatid=\"").append(data.platform).append("\" id=\"").append(from.id)
                .append("\" name=\"").append(esc(from.name)).append("\" sex=\"").append(from.sex)
                .append("\" sendtime=\"").append(now()).append("\" msgtype=\"").append(msgtype)
                .append("\" subtype=\"").append(subtype).append("\" isreadreply=\"0\"");
        if (groupId != 0) {
            x.append(" groupid=\"").append(groupId).append('"');
        }
        x.append(extra).append("/>");
        stored.add(new Stored(from.id, to, text, x.toString()));
        push(to, "callbackMessage", text + "[-msg-]" + x);
    }

    /** Hands a callback to user to's session, or queues it until that user logs in. */
    private void push(int to, String method, String payload) {
        Session s = sessions.get(to);
        if (s != null) {
            s.client.callback(method, payload);
        } else {
            offline.computeIfAbsent(to, k -> new CopyOnWriteArrayList<>()).add(new String[]{method, payload});
        }
    }

    /** The server's system message (msgtype 4) from an application to user to: app code, title, content and url. */
    public void sendSystem(int to, String appCode, String title, String content, String url) {
        User app = new User();
        app.name = appCode;
        deliver(app, to, appCode + "\n" + title + "\n" + content + "\n" + (url == null ? "" : url), "4", 0, 0, "");
    }

    /** Account code asks to join group id: the request waits for the founder, who is told (group event 12). */
    public String requestJoin(String code, int groupId, String reason) {
        User from = user(code);
        Group g = find(data.groups, groupId);
        String id = UUID.randomUUID().toString();
        joinRequests.put(id, new int[]{from.id, groupId});
        push(g.founder, "callbackGroupEvent", groupEvent(g, 12, id, from, reason));
        return id;
    }

    /** The founder's answer to a join request (state 1 agrees): the requester is added or not, and told (event 2 or 3). */
    private boolean answerJoin(String id, int state, String reason) {
        int[] request = joinRequests.remove(id);
        if (request == null) {
            return false;
        }
        Group g = find(data.groups, request[1]);
        User requester = user(request[0]);
        if (state == 1 && !g.members.contains(requester.id)) {
            g.members.add(requester.id);
        }
        push(requester.id, "callbackGroupEvent", groupEvent(g, state == 1 ? 2 : 3, id, requester, reason));
        return true;
    }

    private String groupEvent(Group g, int op, String appId, User about, String content) {
        return "<result><item platid=\"" + data.platform + "\" groupid=\"" + g.id + "\" groupname=\"" + esc(g.name)
                + "\" subGroupOp=\"" + op + "\" subtype=\"0\" szAppID=\"" + appId + "\" sendname=\"" + esc(about.name)
                + "\" userid=\"" + about.id + "\" szAppContent=\"" + esc(content) + "\" grpCate=\"0\"/></result>[-&-]";
    }

    // ---- video-call signalling ----

    /** A call signal the server relayed: who sent it to whom, and what ("call", "hangup", "reject"). */
    public static class Signal {
        public final int from, to;
        public final String kind;

        Signal(int from, int to, String kind) {
            this.from = from;
            this.to = to;
            this.kind = kind;
        }
    }

    private final List<Signal> signals = new CopyOnWriteArrayList<>();

    /**
     * Relays a call signal to user to as the server does: a call names the caller and whether it is
     * video or voice; a hang-up or refusal stops the other party's call.
     */
    private void signal(int from, int to, String kind, boolean video) {
        signals.add(new Signal(from, to, kind));
        Session s = sessions.get(to);
        if (s != null) {
            // a call is not kept for a user who is offline
            s.client.callback("callbackVideoCall", "call".equals(kind)
                    ? "<result><item userid=\"" + from + "\" isvedio=\"" + (video ? 1 : 0) + "\" issound=\"" + (video ? 0 : 1) + "\"/></result>"
                    : "<result><item isStop=\"1\"/></result>");
        }
    }

    /** The account code calls user to (video, else voice), as that user's own client would. */
    public void callFrom(String code, int to, boolean video) {
        signal(user(code).id, to, "call", video);
    }

    /** The account code hangs up its call with user to. */
    public void hangUpFrom(String code, int to) {
        signal(user(code).id, to, "hangup", false);
    }

    /** The call signals user id was sent. */
    public List<Signal> signalsTo(int id) {
        List<Signal> out = new ArrayList<>();
        for (Signal s : signals) {
            if (s.to == id) {
                out.add(s);
            }
        }
        return out;
    }

    public boolean isMember(int groupId, int userId) {
        Group g = find(data.groups, groupId);
        return g != null && g.members.contains(userId);
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("\"", "'").replace("<", "(").replace(">", ")").replace("&", "+");
    }

    private String userXml(User u) {
        return "<user id=\"" + u.id + "\" name=\"" + esc(u.name) + "\" sex=\"" + u.sex + "\" signature=\""
                + esc(u.signature) + "\" level=\"0\" order=\"" + u.id + "\" suborder=\"0\" platformid=\"" + data.platform
                + "\" workPhone=\"" + esc(u.workPhone) + "\" mobilePhone=\"" + esc(u.mobilePhone) + "\" workemail=\""
                + esc(u.email) + "\" isDirectUnder=\"0\" departmentname=\"" + esc(dept(u.dept).name)
                + "\" isLmitCall=\"0\" isLimitedVPN=\"0\" isLimitedVUI=\"0\"/>";
    }

    private String usersXml(List<User> users) {
        StringBuilder b = new StringBuilder("<result><users count=\"" + users.size() + "\"/>");
        for (User u : users) {
            b.append(userXml(u));
        }
        return b.append("</result>").toString();
    }

    private String deptsXml(List<Dept> depts) {
        StringBuilder b = new StringBuilder("<result><depts count=\"" + depts.size() + "\"/>");
        for (Dept d : depts) {
            b.append("<dept id=\"").append(d.id).append("\" name=\"").append(esc(d.name)).append("\" leaf=\"")
                    .append(children(d.id).isEmpty() ? 1 : 0).append("\" platformid=\"").append(data.platform).append("\"/>");
        }
        return b.append("</result>").toString();
    }

    Dept dept(int id) {
        for (Dept d : data.depts) {
            if (d.id == id) {
                return d;
            }
        }
        Dept none = new Dept();
        none.name = "";
        return none;
    }

    private List<Dept> children(int parent) {
        List<Dept> out = new ArrayList<>();
        for (Dept d : data.depts) {
            if (d.parent == parent) {
                out.add(d);
            }
        }
        return out;
    }

    private List<User> usersOf(int dept) {
        List<User> out = new ArrayList<>();
        for (User u : data.users) {
            if (u.dept == dept) {
                out.add(u);
            }
        }
        return out;
    }

    private static Group find(List<Group> list, int id) {
        for (Group g : list) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    private static String ret(boolean ok) {
        return "<result><item ret=\"" + (ok ? 0 : 1) + "\"/></result>";
    }

    /** One client's connection: what JNIAPI's natives ask once initCommLayer has connected. */
    public final class Session {
        final Client client;
        User user;
        private volatile boolean closed;

        Session(Client client) {
            this.client = client;
        }

        public void login(String userName, String ticket, String deviceId) {
            String code = ticket == null ? null : tickets.remove(ticket);
            User u = code == null ? null : user(code);
            if (u == null || !u.code.equalsIgnoreCase(userName)) {
                client.callback("callbackLogin", "");
                return;
            }
            Session old = sessions.put(u.id, this);
            if (old != null && old != this) {
                old.client.callback("callbackForceQuit", "<forcequit><item reason=\"1\"/></forcequit>");
            }
            user = u;
            u.state = "Online";
            String auth = u.broadcast == null ? "<authority/>"
                    : "<authority><GTP.IM.ImUserBizComp.NewsBroadcast><" + u.broadcast + ">1</" + u.broadcast
                    + "></GTP.IM.ImUserBizComp.NewsBroadcast></authority>";
            String token = UUID.randomUUID().toString();
            tokens.put(token, u.code);
            client.callback("callbackLogin", "<useritems><useritem userid=\"" + u.id + "\" username=\"" + esc(u.name)
                    + "\" usersex=\"" + u.sex + "\" orgid=\"" + data.platform + "\" token=\"" + token
                    + "\" groupEnabled=\"1\" discuEnabled=\"1\" trustEnabled=\"0\"/></useritems>&nbsp;&" + auth);
        }

        /** After login the client says it is ready: the queued (offline) messages follow, then their end. */
        public void clientReady() {
            if (user == null) {
                return;
            }
            List<String[]> queued = offline.remove(user.id);
            if (queued != null) {
                for (String[] p : queued) {
                    client.callback(p[0], p[1]);
                }
            }
            client.callback("callbackOfflineMsgFin", "<result/>");
        }

        public void close() {
            closed = true;
            if (user != null) {
                sessions.remove(user.id, this);
                user.state = null;
                user = null;
            }
        }

        public boolean closed() {
            return closed;
        }

        public boolean loggedIn() {
            return user != null;
        }

        private String ack(String method, String taskId) {
            String xml = "<msgcache><item taskId=\"" + taskId + "\"/></msgcache>";
            client.callback(method, xml);
            return xml;
        }

        /** A 1:1 text (or read receipt): acked to the client, stored and delivered. */
        public void send(int to, String text) {
            send(to, text, "1", "");
        }

        public void sendFile(int to, String text, String fileId, String viewGuid, int fileType, int fileSize,
                             int duration, String packageId) {
            send(to, text, "3", fileAttrs(text, fileId, viewGuid, fileType, fileSize, duration, packageId));
        }

        private void send(int to, String text, String msgtype, String extra) {
            if (user == null) {
                return;
            }
            // a number, as the app keeps unconfirmed sends under it in an integer key column
            String taskId = String.valueOf(tasks.incrementAndGet());
            ack("addMsgCache", taskId);
            if (user(to) != null) {
                deliver(user, to, text, msgtype, 0, 0, extra);
            }
            ack("removeMsgCache", taskId);
        }

        private String fileAttrs(String text, String fileId, String viewGuid, int fileType, int fileSize, int duration,
                                 String packageId) {
            return " fileID=\"" + esc(fileId) + "\" guid=\"" + esc(viewGuid) + "\" fileSize=\"" + fileSize
                    + "\" fileName=\"" + esc(text) + "\" fileType=\"" + fileType + "\" fileDuration=\"" + duration
                    + "\" msg=\"" + esc(text) + "\" num=\"0\"" + (packageId == null ? "" : " packageID=\"" + esc(packageId) + "\"");
        }

        /** A group (subtype 7) or discussion (8) message to every other member. */
        public void sendToGroup(boolean discussion, int groupId, String text, String fileExtra) {
            Group g = find(discussion ? data.discussions : data.groups, groupId);
            if (user == null || g == null) {
                return;
            }
            for (int m : g.members) {
                if (m != user.id) {
                    deliver(user, m, text, fileExtra == null ? "1" : "3", discussion ? 8 : 7, groupId,
                            fileExtra == null ? "" : fileExtra);
                }
            }
        }

        public String groupFileAttrs(String text, String fileId, String viewGuid, int fileType, int fileSize, int duration) {
            return fileAttrs(text, fileId, viewGuid, fileType, fileSize, duration, null);
        }

        public void broadcast(String text, int[] deptIds, int[] roleIds, int[] userIds) {
            if (user == null) {
                return;
            }
            List<Integer> to = new ArrayList<>();
            for (User u : data.users) {
                boolean hit = contains(userIds, u.id) || contains(deptIds, u.dept);
                for (int r : u.roles) {
                    hit |= contains(roleIds, r);
                }
                if (hit && u.id != user.id && !to.contains(u.id)) {
                    to.add(u.id);
                }
            }
            for (int id : to) {
                deliver(user, id, text, "2", 0, 0, "");
            }
            client.callback("callbackBroadMsg", "<result resultcode=\"0\"><item name=\"\"/></result>");
        }

        private boolean contains(int[] a, int v) {
            if (a != null) {
                for (int x : a) {
                    if (x == v) {
                        return true;
                    }
                }
            }
            return false;
        }

        // ---- presence ----

        public void setState(int state) {
            if (user != null) {
                user.state = state == 1 ? "Leave" : "Online";
            }
        }

        public void states(int[] ids) {
            StringBuilder online = new StringBuilder(), leave = new StringBuilder(), offline = new StringBuilder(),
                    mobile = new StringBuilder();
            for (User u : data.users) {
                if (ids != null && !contains(ids, u.id)) {
                    continue;
                }
                String e = data.platform + "," + u.id + ";";
                if (u.state == null) {
                    offline.append(e);
                } else if ("Leave".equals(u.state)) {
                    leave.append(e);
                } else {
                    online.append(e);
                }
                if (sessions.containsKey(u.id)) {
                    mobile.append(e);
                }
            }
            StringBuilder x = new StringBuilder("<userstates><item stateType=\"0\"");
            attr(x, "Online", online);
            attr(x, "Leave", leave);
            attr(x, "Offline", offline);
            attr(x, "Mobile", mobile);
            client.callback("callbackUserStates", x.append(" Type=\"1\"/></userstates>").toString());
        }

        private void attr(StringBuilder x, String name, StringBuilder v) {
            if (v.length() > 0) {
                x.append(' ').append(name).append("=\"").append(v).append('"');
            }
        }

        // ---- people and organisation ----

        public void oftenContacts() {
            List<User> out = new ArrayList<>();
            for (User u : data.users) {
                if (user != null && u.id != user.id) {
                    out.add(u);
                }
            }
            client.callback("callbackOftenContacts", usersXml(out));
        }

        public void deptUsers(int dept) {
            client.callback("callbackDepartmentUserList", usersXml(usersOf(dept)));
        }

        public void searchUser(String key) {
            List<User> out = new ArrayList<>();
            for (User u : data.users) {
                if (key != null && (u.name.contains(key) || u.code.contains(key))) {
                    out.add(u);
                }
            }
            client.callback("callbackSearchUser", usersXml(out));
        }

        public void editSign(String sign) {
            if (user != null) {
                user.signature = sign;
            }
            client.callback("callbackEditUsersign", "<result><item status=\"" + (user != null ? 1 : 0) + "\"/></result>");
        }

        public void userDetail(int id) {
            User u = user(id);
            if (u == null) {
                client.callback("callbackUserDetailInfo", "<result/>");
                return;
            }
            client.callback("callbackUserDetailInfo", "<result><user userid=\"" + u.id + "\" username=\"" + esc(u.name)
                    + "\" usercode=\"" + esc(u.code) + "\" sex=\"" + u.sex + "\" phone=\"" + esc(u.workPhone)
                    + "\" mobilePhone=\"" + esc(u.mobilePhone) + "\" fax=\"\" address=\"\" postCode=\"\" email=\""
                    + esc(u.email) + "\" mainpage=\"\" usersignature=\"" + esc(u.signature) + "\" platformid=\""
                    + data.platform + "\"/><detail companyname=\"" + esc(dept(10).name) + "\" departmentname=\""
                    + esc(dept(u.dept).name) + "\" post=\"" + esc(u.post) + "\" workaddress=\"\" title=\"" + esc(u.post)
                    + "\" workphone=\"" + esc(u.workPhone) + "\" subnumber=\"\" workfax=\"\" workemail=\"" + esc(u.email)
                    + "\" isLmitCall=\"0\" isLimitedVPN=\"0\" isLimitedVUI=\"0\"/></result>");
        }

        public void userSimple(int id) {
            User u = user(id);
            client.callback("callbackUserSimpleInfo", u == null ? "<result/>"
                    : "<result><useritems userid=\"" + u.id + "\" username=\"" + esc(u.name) + "\" sex=\"" + u.sex
                    + "\" signature=\"" + esc(u.signature) + "\" platfromid=\"" + data.platform + "\" level=\"0\"/></result>");
        }

        public void oftenDepts() {
            List<Dept> out = new ArrayList<>();
            if (user != null) {
                out.add(dept(user.dept));
            }
            client.callback("callbackOftenDeparList", deptsXml(out));
        }

        public void firstNodes() {
            client.callback("callbackOrganizeFirstNode", deptsXml(children(0)));
        }

        public void childDepts(int parent) {
            client.callback("callbackChildDepar", deptsXml(children(parent)));
        }

        public void searchDept(String key) {
            List<Dept> out = new ArrayList<>();
            for (Dept d : data.depts) {
                if (key != null && d.name.contains(key)) {
                    out.add(d);
                }
            }
            client.callback("callbackSearchDept", deptsXml(out));
        }

        public void myDeptAndUsers() {
            if (user == null) {
                return;
            }
            Dept d = dept(user.dept);
            List<User> users = usersOf(d.id);
            String x = usersXml(users).replaceFirst("<result>", "<result><mydept id=\"" + d.id + "\" name=\"" + esc(d.name) + "\"/>");
            client.callback("callbackMyDepAndUserList", x);
        }

        public void roles() {
            StringBuilder b = new StringBuilder("<result><items count=\"" + data.roles.size() + "\"/>");
            for (Role r : data.roles) {
                b.append("<item orgid=\"").append(data.platform).append("\" id=\"").append(r.id).append("\" name=\"")
                        .append(esc(r.name)).append("\" type=\"1\"/>");
            }
            client.callback("callbackRoles", b.append("</result>").toString());
        }

        public void contacts(String method, List<User> users) {
            StringBuilder b = new StringBuilder("<result>");
            for (User u : users) {
                b.append("<user username=\"").append(esc(u.name)).append("\" mobilePhone=\"").append(esc(u.mobilePhone))
                        .append("\" workphone=\"").append(esc(u.workPhone)).append("\" email=\"").append(esc(u.email))
                        .append("\" workaddress=\"\" departmentname=\"").append(esc(dept(u.dept).name)).append("\" post=\"")
                        .append(esc(u.post)).append("\" headImage=\"\"/>");
            }
            client.callback(method, b.append("</result>").toString());
        }

        public void contactsByDep(int dept) {
            contacts("callbackContactsByDep", usersOf(dept));
        }

        public void contactsByUsers(int[] ids) {
            List<User> out = new ArrayList<>();
            for (User u : data.users) {
                if (contains(ids, u.id)) {
                    out.add(u);
                }
            }
            contacts("callbackContactsByUsers", out);
        }

        // ---- groups and discussions ----

        private List<Group> mine(List<Group> all) {
            List<Group> out = new ArrayList<>();
            for (Group g : all) {
                if (user != null && g.members.contains(user.id)) {
                    out.add(g);
                }
            }
            return out;
        }

        public void groupList() {
            List<Group> gs = mine(data.groups);
            StringBuilder b = new StringBuilder("<result count=\"" + gs.size() + "\" md5=\"" + UUID.randomUUID().toString().replace("-", "") + "\">");
            List<Integer> types = new ArrayList<>();
            for (Group g : gs) {
                if (!types.contains(g.type)) {
                    types.add(g.type);
                    b.append("<TypeInfo Id=\"").append(g.type).append("\" Name=\"").append(esc(g.typeName)).append("\"/>");
                }
            }
            for (Group g : gs) {
                b.append("<GroupInfo PlatId=\"").append(data.platform).append("\" Id=\"").append(g.id).append("\" Name=\"")
                        .append(esc(g.name)).append("\" MapGrpType=\"").append(g.type).append("\" ReceiveType=\"")
                        .append(g.receive.getOrDefault(user.id, 0)).append("\" CurUserType=\"")
                        .append(g.founder == user.id ? 2 : 0).append("\"/>");
            }
            client.callback("callbackGroupList", b.append("</result>").toString());
        }

        public void groupInfo(int id) {
            Group g = find(data.groups, id);
            if (g == null) {
                client.callback("callbackGroupInfo", "<result count=\"0\"/>");
                return;
            }
            StringBuilder b = new StringBuilder("<result count=\"1\"><GroupInfo userCount=\"" + g.members.size() + "\" id=\""
                    + g.id + "\" createUserId=\"" + g.founder + "\" receiveType=\"" + g.receive.getOrDefault(user == null ? 0 : user.id, 0)
                    + "\" typeId=\"" + g.type + "\" platformid=\"" + data.platform + "\" GroupName=\"" + esc(g.name)
                    + "\"/><Remark>" + esc(g.intro) + "</Remark><Notice>" + esc(g.notice) + "</Notice>");
            for (int m : g.members) {
                User u = user(m);
                b.append("<GroupUserInfo PlatId=\"").append(data.platform).append("\" Id=\"").append(m).append("\" Name=\"")
                        .append(esc(u.name)).append("\" Type=\"").append(m == g.founder ? 2 : 0).append("\"/>");
            }
            client.callback("callbackGroupInfo", b.append("</result>").toString());
        }

        public void groupUsers(int id) {
            Group g = find(data.groups, id);
            if (g == null) {
                g = find(data.discussions, id);
            }
            StringBuilder b = new StringBuilder("<result count=\"" + (g == null ? 0 : g.members.size()) + "\" groupId=\"" + id + "\">");
            if (g != null) {
                for (int m : g.members) {
                    User u = user(m);
                    b.append("<GroupUserInfo PlatId=\"").append(data.platform).append("\" Id=\"").append(m).append("\" Name=\"")
                            .append(esc(u.name)).append("\" Type=\"").append(m == g.founder ? 2 : 0).append("\" TypeName=\"")
                            .append(m == g.founder ? "群主" : "成员").append("\" SexType=\"").append(u.sex).append("\" DeptName=\"")
                            .append(esc(dept(u.dept).name)).append("\"/>");
                }
            }
            client.callback("callbackGroupUserList", b.append("</result>").toString());
        }

        public void searchGroup(String method, String key, int id) {
            StringBuilder b = new StringBuilder("<result>");
            for (Group g : data.groups) {
                if (g.id == id || (key != null && !key.isEmpty() && g.name.contains(key))) {
                    b.append("<GroupInfo PlatId=\"").append(data.platform).append("\" Id=\"").append(g.id).append("\" Name=\"")
                            .append(esc(g.name)).append("\" MapGrpType=\"").append(g.type).append("\" TypeName=\"")
                            .append(esc(g.typeName)).append("\" ValidateType=\"0\"/>");
                }
            }
            client.callback(method, b.append("</result>").toString());
        }

        /** A join request: it waits for the founder (answer ret 0, the app's "wait for approval"). */
        public void requestJoin(int id, String reason) {
            boolean ok = user != null && find(data.groups, id) != null;
            if (ok) {
                ImServer.this.requestJoin(user.code, id, reason);
            }
            client.callback("callbackAddGROUP", ret(ok));
        }

        /** The founder agrees (state 1) to or refuses a join request; a request already answered gives 404. */
        public void answerJoin(String requestId, int state, String reason) {
            boolean ok = ImServer.this.answerJoin(requestId, state, reason);
            client.callback("callbackApprovalGroupRequest", ok ? ret(true) : "<result><item ret=\"404\"/></result>");
        }

        /** Leaves, invites, removes, dissolves and configures: each changes the data and answers ret 0. */
        public void groupOp(String method, boolean discussion, int id, String op, List<Integer> users, int value) {
            List<Group> list = discussion ? data.discussions : data.groups;
            Group g = find(list, id);
            boolean ok = g != null && user != null;
            if (ok) {
                switch (op) {
                    case "invite":
                        for (int u : users) {
                            if (!g.members.contains(u)) {
                                g.members.add(u);
                            }
                        }
                        break;
                    case "remove":
                        g.members.removeAll(users);
                        break;
                    case "exit":
                        g.members.remove(Integer.valueOf(user.id));
                        break;
                    case "dissolve":
                        list.remove(g);
                        break;
                    case "config":
                        g.receive.put(user.id, value);
                        break;
                    default:
                        break;
                }
            }
            client.callback(method, ret(ok));
        }

        public void renameDiscussion(int id, String name) {
            Group g = find(data.discussions, id);
            if (g != null) {
                g.name = name;
            }
            client.callback("callbackEditDiscuName", ret(g != null));
        }

        public void discuList() {
            List<Group> ds = mine(data.discussions);
            StringBuilder b = new StringBuilder("<result count=\"" + ds.size() + "\" md5=\"" + UUID.randomUUID().toString().replace("-", "") + "\">");
            for (Group d : ds) {
                b.append("<DiscuInfo userCount=\"").append(d.members.size()).append("\" PlatId=\"").append(data.platform)
                        .append("\" Id=\"").append(d.id).append("\" Name=\"").append(esc(d.name))
                        .append("\" MapDiscuType=\"0\" ReceiveType=\"").append(d.receive.getOrDefault(user.id, 0))
                        .append("\" CreUId=\"").append(d.founder).append("\"/>");
            }
            client.callback("callbackDiscuList", b.append("</result>").toString());
        }

        /** This client calls user to, hangs up or refuses the call of user to ("call", "hangup", "reject"). */
        public void signal(int to, String kind, boolean video) {
            if (user != null && user(to) != null) {
                ImServer.this.signal(user.id, to, kind, video);
            }
        }

        public void trustPlats() {
            client.callback("callbackTrustPlats", "<result><plats count=\"0\"/></result>");
        }

        /** The unread count of the collaboration app whose count address this is, for this session's user. */
        public void officeCount(String countUrl) {
            StringBuilder b = new StringBuilder("<result>");
            if (user != null && countUrl != null) {
                for (CollApp app : data.collApps) {
                    if (countUrl.endsWith(app.countUrl)) {
                        b.append("<office id=\"").append(esc(app.sign)).append("\" count=\"").append(app.counts.getOrDefault(user.id, 0)).append("\"/>");
                    }
                }
            }
            client.callback("callbackOfficeCount", b.append("</result>").toString());
        }
    }
}
