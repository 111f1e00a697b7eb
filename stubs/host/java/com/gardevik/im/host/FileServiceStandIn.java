// Stand-in for the IM file service (GTP.Services.FileService) on 127.0.0.1: upload in two steps
// (browserUpload.ashx act=12 hands out a key, act=11 with key=0600<key> takes the multipart field
// "myText" and answers the URL-encoded XML FileID/EditGuid/ViewGuid/FileSize/OrigName) and download
// in two steps (urlDownload.ashx act=13 hands out a key for a FileID, then FileID+ViewGuid+Key=0600<key>
// returns the bytes). Files are kept in memory. Installed on the IM HTTP stand-in through its
// handle(path, handler): FileServiceStandIn.install(server::handle).
package com.gardevik.im.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

public final class FileServiceStandIn {

    /** One stored file. */
    public static final class Stored {
        public final int fileId;
        public final String name, viewGuid, editGuid;
        public final byte[] bytes;

        Stored(int fileId, String name, byte[] bytes) {
            this.fileId = fileId;
            this.name = name;
            this.bytes = bytes;
            this.viewGuid = UUID.randomUUID().toString();
            this.editGuid = UUID.randomUUID().toString();
        }
    }

    private static final Map<Integer, Stored> FILES = new ConcurrentHashMap<>();
    private static final Set<String> UPLOAD_KEYS = ConcurrentHashMap.newKeySet();
    /** download key -> the FileID it was handed out for. */
    private static final Map<String, Integer> DOWNLOAD_KEYS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1000);

    private FileServiceStandIn() {
    }

    /** Registers the two file-service pages on the server whose handle(path, handler) is given. */
    public static void install(BiConsumer<String, HttpHandler> handle) {
        handle.accept("/Services/FileService/browserUpload.ashx", FileServiceStandIn::upload);
        handle.accept("/Services/FileService/urlDownload.ashx", FileServiceStandIn::download);
    }

    /** Stores a file as an upload would, for a message that another account sends. */
    public static Stored put(String name, byte[] bytes) {
        Stored s = new Stored(NEXT_ID.incrementAndGet(), name, bytes);
        FILES.put(s.fileId, s);
        return s;
    }

    public static Stored get(int fileId) {
        return FILES.get(fileId);
    }

    private static void upload(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        if ("12".equals(q.get("act"))) {
            String key = UUID.randomUUID().toString().replace("-", "");
            UPLOAD_KEYS.add(key);
            send(ex, 200, key.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String key = q.get("key");
        if (!"11".equals(q.get("act")) || key == null || !key.startsWith("0600") || !UPLOAD_KEYS.remove(key.substring(4))) {
            send(ex, 403, new byte[0]);
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            send(ex, 400, new byte[0]);
            return;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String boundary = type.substring(b + 9).trim();
        Stored s = part(body, boundary);
        if (s == null) {
            send(ex, 400, new byte[0]);
            return;
        }
        FILES.put(s.fileId, s);
        String xml = "<Files><File FileID=\"" + s.fileId + "\" EditGuid=\"" + s.editGuid + "\" ViewGuid=\"" + s.viewGuid
                + "\" FileSize=\"" + s.bytes.length + "\" OrigName=\"" + esc(s.name) + "\"/></Files>";
        send(ex, 200, URLEncoder.encode(xml, "utf-8").getBytes(StandardCharsets.UTF_8));
    }

    /** The file of the part named "myText": its URL-encoded file name and its bytes. */
    private static Stored part(byte[] body, String boundary) throws IOException {
        String head = new String(body, StandardCharsets.ISO_8859_1);
        int p = head.indexOf("name=\"myText\"");
        if (p < 0) {
            return null;
        }
        int f = head.indexOf("filename=\"", p);
        int start = head.indexOf("\r\n\r\n", p);
        if (f < 0 || start < 0) {
            return null;
        }
        String raw = head.substring(f + 10, head.indexOf('"', f + 10));
        String name = URLDecoder.decode(new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), "utf-8");
        start += 4;
        int end = head.indexOf("\r\n--" + boundary, start);
        if (end < 0) {
            end = body.length;
        }
        return new Stored(NEXT_ID.incrementAndGet(), name, Arrays.copyOfRange(body, start, end));
    }

    private static void download(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        Integer id = parse(q.get("FileID"));
        Stored s = id == null ? null : FILES.get(id);
        if ("13".equals(q.get("act"))) {
            if (s == null) {
                send(ex, 404, new byte[0]);
                return;
            }
            String key = UUID.randomUUID().toString().replace("-", "");
            DOWNLOAD_KEYS.put(key, s.fileId);
            send(ex, 200, key.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String key = q.get("Key");
        Integer granted = key != null && key.startsWith("0600") ? DOWNLOAD_KEYS.remove(key.substring(4)) : null;
        if (s == null || granted == null || granted != s.fileId || !s.viewGuid.equals(q.get("ViewGuid"))) {
            send(ex, 403, new byte[0]);
            return;
        }
        send(ex, 200, s.bytes);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Integer parse(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "utf-8"));
                }
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
