// Stand-in for the cloud-disk (pan), document (gongwen), schedule-sync and glk-config JSON services
// on 127.0.0.1 that OkGoUtils calls: glk-config names the stand-in's own address; files uploaded to a
// pan directory (UploadFilesFast answers which ones it already holds by MD5, UploadFiles takes the
// multipart rest) or to a gongwen draft (DraftFromLocal hands out a task id) are kept in memory;
// a stored file is downloaded by its id (Download?fileId=) or handed to the IM file service for a
// chat (PanFileSendToGXTMsg {FileIds:[..]}); schedules are created, listed, modified and mapped to a device's phone-calendar ids; analytics
// records are kept. It also serves the small pan/gongwen/schedule pages that call the app's JS bridge.
// JSON keys of requests are read without regard to case, as the real services do; answers use the
// services' "Data" envelope. Installed on the IM HTTP stand-in: PanStandIn.install(server::handle).
package com.gardevik.im.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public final class PanStandIn {

    /** A file kept in a pan directory or a gongwen draft. */
    public static final class StoredFile {
        public final int id;
        public final String dir, name, md5;
        public final byte[] bytes;

        StoredFile(int id, String dir, String name, byte[] bytes) {
            this.id = id;
            this.dir = dir;
            this.name = name;
            this.bytes = bytes;
            this.md5 = md5(bytes);
        }
    }

    public static final List<StoredFile> FILES = new CopyOnWriteArrayList<>();
    /** Gongwen drafts: task id -> template id ("gongwenmobanId") and the main document. */
    public static final Map<Integer, StoredFile> DRAFTS = new LinkedHashMap<>();
    /** Schedules by id, each the JSON object the app last sent for it. */
    public static final Map<Integer, JsonObject> SCHEDULES = new LinkedHashMap<>();
    /** Phone-calendar mappings: deviceId + "/" + calendarId -> schedule id. */
    public static final Map<String, Integer> MAPS = new LinkedHashMap<>();
    /** The path of every request, in order. */
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();
    /** Analytics records (CreateCollectBizInfo). */
    public static final List<JsonObject> BURY = new CopyOnWriteArrayList<>();

    private static int nextId = 1;
    private static String base = "";

    private PanStandIn() {
    }

    /** Adds the services to an HTTP server; base is that server's "http://127.0.0.1:port". */
    public static void install(String baseUrl, BiConsumer<String, HttpHandler> handle) {
        base = baseUrl;
        handle.accept("/glk/", PanStandIn::serve);
        handle.accept("/gongwen/", PanStandIn::serve);
        handle.accept("/pan/", PanStandIn::serve);
        handle.accept("/sync/", PanStandIn::serve);
    }

    public static synchronized void clear() {
        FILES.clear();
        DRAFTS.clear();
        SCHEDULES.clear();
        MAPS.clear();
        BURY.clear();
        CALLS.clear();
    }

    /** Adds a schedule as if made on the web page; returns its id. */
    public static synchronized int addSchedule(String title, String startDate, String startTime, String endDate, String endTime) {
        JsonObject s = new JsonObject();
        int id = nextId++;
        s.addProperty("ScheduleId", id);
        s.addProperty("Title", title);
        s.addProperty("StartDate", startDate);
        s.addProperty("StartTime", startTime);
        s.addProperty("EndDate", endDate);
        s.addProperty("EndTime", endTime);
        s.addProperty("IsAllDay", false);
        SCHEDULES.put(id, s);
        return id;
    }

    /** Stores a file in a pan directory as if uploaded from the web page; returns it. */
    public static synchronized StoredFile put(String dir, String name, byte[] bytes) {
        StoredFile f = new StoredFile(nextId++, dir, name, bytes);
        FILES.add(f);
        return f;
    }

    public static List<StoredFile> filesIn(String dir) {
        List<StoredFile> out = new ArrayList<>();
        for (StoredFile f : FILES) {
            if (f.dir.equals(dir)) {
                out.add(f);
            }
        }
        return out;
    }

    private static synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        CALLS.add(path);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String answer;
        if (path.equals("/glk/glk-config")) {
            JsonObject d = new JsonObject();
            d.addProperty("GongWen", base + "/gongwen");
            d.addProperty("Pan", base + "/pan");
            answer = data(d);
        } else if (path.endsWith(".html") || path.endsWith("/")) {
            page(ex, path);
            return;
        } else if (path.equals("/gongwen/ShouWen/List/DraftFromLocal")) {
            Multipart m = new Multipart(type, body);
            if (m.files.isEmpty()) {
                reply(ex, 400, "{\"Data\":null}");
                return;
            }
            int task = nextId++;
            DRAFTS.put(task, new StoredFile(task, m.fields.getOrDefault("gongwenmobanId", ""), m.files.get(0).getKey(), m.files.get(0).getValue()));
            JsonObject d = new JsonObject();
            d.addProperty("TaskID", task);
            answer = data(d);
        } else if (path.equals("/pan/FileStorage/FileStorage/UploadFilesFast")) {
            JsonObject req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            String dir = str(req, "DirectoryId");
            JsonArray out = new JsonArray();
            for (JsonElement e : arr(req, "FileVerifications")) {
                JsonObject v = e.getAsJsonObject().deepCopy();
                StoredFile known = byMd5(str(v, "FileMD5"));
                boolean quick = known != null;
                if (quick && filesIn(dir).stream().noneMatch(f -> f.md5.equals(known.md5))) {
                    FILES.add(new StoredFile(nextId++, dir, str(v, "FileName"), known.bytes));
                }
                v.addProperty("IsQuickUpload", quick);
                v.addProperty("IsStorageFinish", quick);
                out.add(v);
            }
            JsonObject d = new JsonObject();
            d.add("FileVerifications", out);
            answer = data(d);
        } else if (path.equals("/pan/FileStorage/FileStorage/UploadFiles")) {
            Multipart m = new Multipart(type, body);
            String dir = m.fields.getOrDefault("directoryId", "");
            JsonArray out = new JsonArray();
            for (Map.Entry<String, byte[]> f : m.files) {
                StoredFile s = new StoredFile(nextId++, dir, f.getKey(), f.getValue());
                FILES.add(s);
                JsonObject o = new JsonObject();
                o.addProperty("FileId", s.id);
                o.addProperty("FileName", s.name);
                out.add(o);
            }
            answer = data(out);
        } else if (path.equals("/pan/FileStorage/FileStorage/Download")) {
            String q = String.valueOf(ex.getRequestURI().getQuery());
            for (StoredFile f : FILES) {
                if (q.contains("fileId=" + f.id + "&") || q.endsWith("fileId=" + f.id)) {
                    ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    ex.sendResponseHeaders(200, f.bytes.length);
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(f.bytes);
                    }
                    return;
                }
            }
            reply(ex, 404, "{\"Data\":null}");
            return;
        } else if (path.equals("/pan/FileBusiness/File/PanFileSendToGXTMsg")) {
            // the page names pan files; each goes to the IM file service so a chat can carry it
            JsonObject req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray out = new JsonArray();
            for (JsonElement id : arr(req, "FileIds")) {
                for (StoredFile f : FILES) {
                    if (f.id == id.getAsInt()) {
                        FileServiceStandIn.Stored im = FileServiceStandIn.put(f.name, f.bytes);
                        JsonObject o = new JsonObject();
                        o.addProperty("FileId", im.fileId);
                        o.addProperty("ViewGuid", im.viewGuid);
                        o.addProperty("EditGuid", im.editGuid);
                        o.addProperty("FileName", f.name);
                        o.addProperty("FileSize", f.bytes.length);
                        out.add(o);
                    }
                }
            }
            answer = data(out);
        } else if (path.equals("/pan/collect/collect/CreateCollectBizInfo")) {
            BURY.add(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            answer = data(new JsonObject());
        } else if (path.startsWith("/pan/sync/ScheduleSync/") || path.startsWith("/sync/ScheduleSync/")
                || path.equals("/pan/Schedule/Operation/ScheduleSaveDynamic")) {
            answer = schedule(path.substring(path.lastIndexOf('/') + 1), JsonParser.parseString(new String(body, StandardCharsets.UTF_8)));
        } else {
            reply(ex, 404, "{\"Data\":null}");
            return;
        }
        reply(ex, 200, answer);
    }

    private static String schedule(String op, JsonElement req) {
        switch (op) {
            case "ScheduleSyncViewList": {
                String device = str(req.getAsJsonObject(), "MobileDeviceId");
                JsonArray out = new JsonArray();
                for (JsonObject s : SCHEDULES.values()) {
                    JsonObject o = s.deepCopy();
                    o.addProperty("MobileCalendarId", calendarIdOf(device, o.get("ScheduleId").getAsInt()));
                    out.add(o);
                }
                return data(out);
            }
            case "CreateScheduleMap":
            case "UpdateScheduleMap":
                for (JsonElement e : req.isJsonArray() ? req.getAsJsonArray() : single(req)) {
                    JsonObject m = e.getAsJsonObject();
                    MAPS.put(str(m, "MobileDeviceId") + "/" + str(m, "MobileCalendarId"), Integer.parseInt(str(m, "ScheduleId")));
                }
                return data(new JsonObject());
            case "GetScheduleMap": {
                JsonObject r = req.getAsJsonObject();
                String device = str(r, "MobileDeviceId");
                JsonArray out = new JsonArray();
                for (JsonElement id : arr(r, "MobileCalendarIds")) {
                    Integer sid = MAPS.get(device + "/" + id.getAsString());
                    if (sid != null && SCHEDULES.containsKey(sid)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("ScheduleId", sid);
                        o.addProperty("MobileCalendarId", id.getAsString());
                        out.add(o);
                    }
                }
                return data(out);
            }
            case "ScheduleSaveDynamic": {
                JsonObject s = req.getAsJsonObject().deepCopy();
                int id = nextId++;
                s.addProperty("ScheduleId", id);
                SCHEDULES.put(id, s);
                return new Gson().toJson(singletonData(id));
            }
            case "ScheduleModifyDynamic":
            case "ScheduleModifyDynamicMobileV2":
                for (JsonElement e : req.isJsonArray() ? req.getAsJsonArray() : single(req)) {
                    JsonObject s = e.getAsJsonObject();
                    int id = Integer.parseInt(str(s, "ScheduleId"));
                    if (SCHEDULES.containsKey(id)) {
                        JsonObject stored = SCHEDULES.get(id);
                        for (Map.Entry<String, JsonElement> f : s.entrySet()) {
                            stored.add(canonical(stored, f.getKey()), f.getValue());
                        }
                    }
                }
                return data(new JsonObject());
            default:
                return "{\"Data\":null}";
        }
    }

    private static void page(HttpExchange ex, String path) throws IOException {
        String title;
        String script;
        if (path.startsWith("/pan/richeng")) {
            title = "日程";
            script = "native.showSchedulStatus('week');";
        } else if (path.startsWith("/gongwen")) {
            title = "收文";
            script = "";
        } else {
            title = "网盘";
            script = "";
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><button onclick=\"native.intoPanPath('1')\">我的文件</button><script>" + script + "</script></body></html>";
        byte[] b = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static String calendarIdOf(String device, int scheduleId) {
        for (Map.Entry<String, Integer> m : MAPS.entrySet()) {
            if (m.getValue() == scheduleId && m.getKey().startsWith(device + "/")) {
                return m.getKey().substring(device.length() + 1);
            }
        }
        return "";
    }

    private static StoredFile byMd5(String md5) {
        for (StoredFile f : FILES) {
            if (f.md5.equalsIgnoreCase(md5)) {
                return f;
            }
        }
        return null;
    }

    private static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static JsonObject singletonData(int id) {
        JsonObject o = new JsonObject();
        o.addProperty("Data", id);
        return o;
    }

    private static String data(JsonElement d) {
        JsonObject o = new JsonObject();
        o.addProperty("Success", true);
        o.add("Data", d);
        return o.toString();
    }

    /** The key of o that equals key without regard to case, or key itself. */
    private static String canonical(JsonObject o, String key) {
        for (String k : o.keySet()) {
            if (k.equalsIgnoreCase(key)) {
                return k;
            }
        }
        return key;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(canonical(o, key));
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(canonical(o, key));
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A multipart/form-data body: its plain fields and its files (name -> bytes), in order. */
    static final class Multipart {
        final Map<String, String> fields = new LinkedHashMap<>();
        final List<Map.Entry<String, byte[]>> files = new ArrayList<>();

        Multipart(String contentType, byte[] body) {
            int b = contentType.indexOf("boundary=");
            if (b < 0) {
                return;
            }
            byte[] sep = ("--" + contentType.substring(b + 9).replace("\"", "").split(";")[0]).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, sep, 0);
            while (pos >= 0) {
                int start = pos + sep.length + 2;
                int next = indexOf(body, sep, start);
                if (next < 0 || start >= body.length) {
                    break;
                }
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
                String name = attr(head, "name");
                String file = attr(head, "filename");
                if (file != null) {
                    files.add(new java.util.AbstractMap.SimpleEntry<>(file, content));
                } else if (name != null) {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String attr(String head, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] a, byte[] p, int from) {
            outer:
            for (int i = from; i <= a.length - p.length; i++) {
                for (int j = 0; j < p.length; j++) {
                    if (a[i + j] != p[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
