/*
 * Stand-in for the meeting module's REST hosts (uniform, meetservice, meetnow and statis): one
 * HTTP server on 127.0.0.1 that answers the calls the app makes from what it is sent and from the
 * data file stubs/host/data/meeting.json (meetings by meeting code, address-book nodes and
 * contacts, and the plain pages it serves: the survey and the after-meeting market page). Joining
 * gives the command line the conference SDK joins with (the meeting's creator as puid, and its
 * after-meeting marketing); a user id already in a
 * conference is refused with 50738 until stopConference, his leaving the SDK stand-in's conference or
 * its end for all; a meeting marked with joinStatus answers
 * that status. Calls it does not know answer 404.
 */
package com.cydelix.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tang.gnettangsdk.IGNetTangService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MeetingRestServer {
    public static final String DATA_FILE = "stubs/host/data/meeting.json";

    private final JsonObject data;
    private final HttpServer server;
    private final Gson gson = new Gson();
    /** Conference id to the user ids in it. */
    private final Map<String, Set<String>> attendees = new HashMap<>();
    private final List<String> feedbacks = new ArrayList<>();
    private int nextTempUserId = 70001;
    private int nextTempConfId = 5001;
    private final Map<String, String> tempConfIds = new HashMap<>();
    /** User id to the address book the user uploaded. */
    private final Map<String, JsonArray> addressBooks = new HashMap<>();

    public MeetingRestServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** The SDK stand-in's conference server is the same server: who leaves or ends a conference leaves its attendees. */
    private final IGNetTangService.ServerListener conferences = new IGNetTangService.ServerListener() {
        @Override
        public void userLeft(String cid, String umsUserId) {
            synchronized (MeetingRestServer.this) {
                Set<String> in = attendees.get(cid);
                if (in != null) {
                    in.remove(umsUserId);
                }
            }
        }

        @Override
        public void conferenceEnded(String cid) {
            synchronized (MeetingRestServer.this) {
                attendees.remove(cid);
            }
        }
    };

    public void start() {
        server.start();
        IGNetTangService.addServerListener(conferences);
    }

    public void stop() {
        IGNetTangService.removeServerListener(conferences);
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Feedback and survey bodies received so far. */
    public synchronized List<String> getFeedbacks() {
        return new ArrayList<>(feedbacks);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        String body = read(ex.getRequestBody());
        Object answer;
        synchronized (this) {
            answer = route(path, query, body, ex.getRequestHeaders().getFirst("Content-Type"));
        }
        byte[] out;
        int code = 200;
        String type = "application/json; charset=utf-8";
        if (answer instanceof Page) {
            type = "text/html; charset=utf-8";
            answer = ((Page) answer).html;
        }
        if (answer == null) {
            code = 404;
            out = new byte[0];
        } else {
            out = (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** A plain page of the data file's "pages", served as HTML. */
    private static final class Page {
        final String html;

        Page(String html) {
            this.html = html;
        }
    }

    private Object route(String path, Map<String, String> query, String body, String contentType) {
        JsonObject req = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        switch (path) {
            case "/rest/conference/conference/joinConference":
                return joinConference(req);
            case "/rest/conference/conference/stopConference":
                return stopConference(req);
            case "/rest/conference/business/getClientData":
                return clientData(req);
            case "/rest/conference/conference/getJoinSecondaryData":
                return ok(secondaryData(req));
            case "/confservice/conference/getClusterStatus":
                return clusterStatus(req);
            case "/rest/user/login/getInterfaceDomain":
                return ok(interfaceDomain());
            case "/rest/contacts/organization/getAllContactsByOrgId":
                return ok(contactsOfNode(query.get("orgId"), query.get("limitCount")));
            case "/rest/contacts/organization/searchContacts":
                return ok(search(query.get("keyword")));
            case "/rest/conference/conference/getConfLinkToUC":
                return ok(getBaseUrl() + "/j/" + str(req, "pcode"));
            case "/rest/contacts/beeContact/upload":
                addressBooks.put(str(req, "user_id"), req.has("data") ? req.getAsJsonArray("data") : new JsonArray());
                return ok(new JsonObject());
            case "/rest/contacts/beeContact/getBeeContactsList":
                return ok(addressBook(str(req, "user_id")));
            case "/rest/contacts/beeContact/delete":
                addressBooks.remove(str(req, "user_id"));
                return ok(new JsonObject());
            case "/rest/conference/rollcall/qsGetAttendeeSign":
                return ok(attendeeSign());
            case "/rest/rs/web/applyNew":
            case "/rest/conference/rollcall/qsSign":
            case "/statis/feedback":
            case "/rest/user/feedback/feedbackMail":
            case "/rest/user/feedback/uploadlog":
                feedbacks.add(path + " " + (contentType != null && contentType.startsWith("multipart") ? "multipart " + body.length() : body));
                return path.endsWith("/uploadlog") ? ok(new JsonObject()) : ok("");
            default:
                JsonObject pages = data.getAsJsonObject("pages");
                if (pages.has(path)) {
                    return new Page(pages.get(path).getAsString());
                }
                if (path.startsWith("/rest/contacts/organization/getNodeInfoById/")) {
                    return ok(nodeInfo(path.substring(path.lastIndexOf('/') + 1)));
                }
                return null;
        }
    }

    private static JsonObject envelope(int status, Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.add("result", new Gson().toJsonTree(result));
        o.addProperty("content_type", "application/json");
        o.addProperty("timestamp", System.currentTimeMillis());
        return o;
    }

    private static JsonObject ok(Object result) {
        return envelope(0, result);
    }

    private JsonObject meetingByPcode(String pcode) {
        for (JsonElement e : data.getAsJsonArray("meetings")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("pcode").getAsString().equals(pcode) || m.get("pcode2").getAsString().equals(pcode)) {
                return m;
            }
        }
        return null;
    }

    private JsonObject meetingByCid(String cid) {
        for (JsonElement e : data.getAsJsonArray("meetings")) {
            if (e.getAsJsonObject().get("cid").getAsString().equals(cid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private String tempConfId(String cid) {
        String id = tempConfIds.get(cid);
        if (id == null) {
            id = String.valueOf(nextTempConfId++);
            tempConfIds.put(cid, id);
        }
        return id;
    }

    private JsonObject joinConference(JsonObject req) {
        JsonObject m = meetingByPcode(str(req, "pcode"));
        if (m == null) {
            return envelope(50311, null);
        }
        if (m.has("joinStatus")) {
            return envelope(m.get("joinStatus").getAsInt(), null);
        }
        String cid = str(m, "cid");
        String userId = str(req, "userId");
        boolean named = !userId.isEmpty() && !"0".equals(userId);
        Set<String> in = attendees.computeIfAbsent(cid, k -> new HashSet<>());
        if (named && in.contains(userId)) {
            Map<String, String> result = new HashMap<>();
            result.put("tempConferenceId", tempConfId(cid));
            return envelope(50738, result);
        }
        if (named) {
            in.add(userId);
        }
        String tempUserId = str(req, "tempUserId");
        if (tempUserId.isEmpty() || "0".equals(tempUserId)) {
            tempUserId = String.valueOf(nextTempUserId++);
        }
        String host = str(m, "hostUserId");
        String name = str(req, "name");
        // puid names the meeting's creator, ums_user_id the joiner's account (0 for a guest)
        String cmdline = "/cid:" + cid + "/conf_id:" + tempConfId(cid) + "/huid:" + host + "/puid:" + str(m, "creatorUserId")
                + "/user_id:" + tempUserId + "/ums_user_id:" + (named ? userId : "0") + "/user_name:" + name
                + "/conf_title:" + str(m, "title") + "/app:" + str(req, "appId") + "/site:60000/dm:" + getBaseUrl()
                + "/auv:0/pinCode:" + str(m, "pinCode") + "/svc:776/docShareServerUrl:" + getBaseUrl() + "/dpm:";
        if (m.has("afterConferenceMarketing")) {
            cmdline += "/afterConferenceMarketing:" + str(m, "afterConferenceMarketing")
                    + "/afterConferenceMarketingUrl:" + getBaseUrl() + str(m, "marketPath");
        }
        return ok(cmdline);
    }

    private JsonObject stopConference(JsonObject req) {
        for (Map.Entry<String, String> e : tempConfIds.entrySet()) {
            if (e.getValue().equals(str(req, "tempConferenceId"))) {
                Set<String> in = attendees.get(e.getKey());
                if (in != null && in.remove(str(req, "userId"))) {
                    return ok(null);
                }
            }
        }
        return envelope(50001, null);
    }

    private JsonObject clientData(JsonObject req) {
        JsonObject m = meetingByCid(str(req, "conferenceId"));
        if (m == null) {
            m = meetingByPcode(str(req, "pcode"));
        }
        if (m == null) {
            return envelope(50311, null);
        }
        long start = System.currentTimeMillis() / 1000;
        long end = start + 60L * m.get("durationMinutes").getAsLong();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        JsonObject r = new JsonObject();
        r.addProperty("conferenceId", str(m, "cid"));
        r.addProperty("pcode1", str(m, "pcode"));
        r.addProperty("pcode2", str(m, "pcode2"));
        r.addProperty("conferenceTitle", str(m, "title"));
        r.addProperty("confHostName", str(m, "hostName"));
        r.addProperty("pwdType", "0");
        r.addProperty("startTime", fmt.format(new Date(start * 1000)));
        r.addProperty("endTime", fmt.format(new Date(end * 1000)));
        r.addProperty("startTimeUnix", start);
        r.addProperty("endTimeUnix", end);
        r.addProperty("conferenceJoinUrl", getBaseUrl() + "/j/" + str(m, "pcode2"));
        r.addProperty("billingCode", str(m, "cid"));
        r.addProperty("IsMember", "1");
        JsonArray access = new JsonArray();
        JsonObject number = new JsonObject();
        number.addProperty("area", "中国");
        number.addProperty("number", str(m, "accessNumber"));
        access.add(number);
        r.add("accessNumList", access);
        return ok(r);
    }

    private Map<String, Object> secondaryData(JsonObject req) {
        Map<String, Object> r = new HashMap<>();
        r.put("showCompanyContactsUI", data.getAsJsonArray("contacts").size() > 0 ? 1 : 0);
        r.put("registUrl", getBaseUrl() + "/regist");
        return r;
    }

    private JsonObject clusterStatus(JsonObject req) {
        JsonObject m = meetingByPcode(str(req, "pcode"));
        Map<String, Object> r = new HashMap<>();
        r.put("clusterStatus", m != null && !m.has("joinStatus") ? 0 : 1);
        r.put("pwdType", 0);
        return ok(r);
    }

    private Map<String, Object> interfaceDomain() {
        Map<String, Object> r = new HashMap<>();
        String[] self = {getBaseUrl()};
        r.put("meetserviceDomain", self);
        r.put("officialWebSiteDomain", self);
        r.put("meetnowDomain", self);
        r.put("statisDomain", self);
        return r;
    }

    private JsonArray contactsWhere(String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("contacts")) {
            JsonObject c = e.getAsJsonObject();
            if (value == null || str(c, field).equals(value)) {
                out.add(contact(c));
            }
        }
        return out;
    }

    private static JsonObject contact(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(c, "user_id"));
        o.addProperty("userId", str(c, "user_id"));
        o.addProperty("user_id", str(c, "user_id"));
        o.addProperty("name", str(c, "name"));
        o.addProperty("phone", str(c, "mobile"));
        o.addProperty("mobile", str(c, "mobile"));
        o.addProperty("email", str(c, "email"));
        o.addProperty("position", str(c, "position"));
        o.addProperty("organization", str(c, "organization"));
        return o;
    }

    private Map<String, Object> contactsOfNode(String orgId, String limitCount) {
        JsonArray all = contactsWhere("node_id", orgId);
        int limit = limitCount == null ? Integer.MAX_VALUE : Integer.parseInt(limitCount);
        JsonArray out = new JsonArray();
        for (int i = 0; i < all.size() && i < limit; i++) {
            out.add(all.get(i));
        }
        Map<String, Object> r = new HashMap<>();
        r.put("contacts", out);
        return r;
    }

    private Map<String, Object> nodeInfo(String nodeId) {
        JsonArray nodes = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("nodes")) {
            JsonObject n = e.getAsJsonObject();
            if (str(n, "parent").equals(nodeId)) {
                JsonObject o = new JsonObject();
                o.addProperty("node_id", n.get("node_id").getAsInt());
                o.addProperty("name", str(n, "name"));
                o.addProperty("count", contactsWhere("node_id", str(n, "node_id")).size());
                nodes.add(o);
            }
        }
        JsonObject content = new JsonObject();
        content.add("nodes", nodes);
        content.add("contacts", contactsWhere("node_id", nodeId));
        Map<String, Object> r = new HashMap<>();
        r.put("nodes", content);
        return r;
    }

    private Map<String, Object> search(String keyword) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("contacts")) {
            JsonObject c = e.getAsJsonObject();
            if (keyword != null && !keyword.isEmpty() && (str(c, "name").contains(keyword) || str(c, "mobile").contains(keyword))) {
                out.add(contact(c));
            }
        }
        Map<String, Object> r = new HashMap<>();
        r.put("contacts", out);
        return r;
    }

    private Map<String, Object> addressBook(String userId) {
        JsonArray out = new JsonArray();
        JsonArray stored = addressBooks.get(userId);
        if (stored != null) {
            for (int i = 0; i < stored.size(); i++) {
                JsonObject c = stored.get(i).getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("contact_id", String.valueOf(i + 1));
                o.addProperty("user_id", userId);
                o.addProperty("display_name", str(c, "display_name"));
                o.addProperty("mobile", str(c, "mobile"));
                o.addProperty("email", str(c, "email"));
                out.add(o);
            }
        }
        Map<String, Object> r = new HashMap<>();
        r.put("data", out);
        r.put("address_book_name", stored == null ? "" : "通讯录");
        return r;
    }

    private Map<String, Object> attendeeSign() {
        Map<String, Object> r = new HashMap<>();
        r.put("status", "1");
        r.put("isSign", 0);
        r.put("currentTime", System.currentTimeMillis());
        return r;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            try {
                q.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return q;
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
