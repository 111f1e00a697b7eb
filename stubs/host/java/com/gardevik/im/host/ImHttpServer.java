// Stand-in for the IM HTTP services on 127.0.0.1: the AccessGate service directory (naming the
// stand-ins' own addresses, and the push broker while one runs), the identification service httpRequest.ashx (commands 1, 2, 21-24, and
// the cmd=3/4 single sign-on with LoginVerify.aspx; the password, which the app sends 3DES-encrypted
// with the session key, is checked against the IM server stand-in's accounts and a good one gets a
// login ticket; accounts marked caBind bind the device with a verification code first),
// MobileConfig.json (tab settings), the base-data service (avatars, stealth config), the office
// service (the work desk's apps and badges), the collaboration apps of the IM server's data, the password form, and the portal, version and
// work-desk pages. Other parts add their services on the same
// server through handle(path, handler).
package com.gardevik.im.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

public final class ImHttpServer {

    private static volatile ImHttpServer current;

    private final HttpServer http;
    private final ImServer im;
    private final JsonObject config;
    /** sessionID handed out with the login form -> the CA random code of a device-bound account ("" before). */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Verification codes sent for device binding, by account. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Web tickets handed out by single sign-on -> account. */
    private final Map<String, String> ssoTickets = new ConcurrentHashMap<>();
    /** Bound devices by account: device id (as the app encodes it) -> the binding key. */
    private final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();

    private ImHttpServer(ImServer im) throws IOException {
        this.im = im;
        Path file = Paths.get(System.getProperty("im.http", "stubs/host/data/im-http.json"));
        config = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        handle("/Services/AccessGate/", ex -> reply(ex, "text/xml", accessGate()));
        handle("/Services/Identification/Server/httpRequest.ashx", this::identification);
        handle("/Common/Mobile/GLKMP/MobileConfig.json", ex -> reply(ex, "application/json", config.get("tabSettings").toString()));
        handle("/WebService/IM/VersionUpdate/MobileVersionUpdateService.aspx", ex -> {
            JsonObject v = config.getAsJsonObject("version");
            reply(ex, "text/xml", "<result><version DownPath=\"" + address() + "/ClientFiles/GardevikIM.apk\" VersionSn=\""
                    + v.get("VersionSn").getAsString() + "\" VersionAgreeSn=\"" + v.get("VersionAgreeSn").getAsString()
                    + "\" VersionInfo=\"" + v.get("VersionInfo").getAsString() + "\"/></result>");
        });
        handle("/WebService/IM/BaseData/MobileT6BaseDataService.aspx", ex -> reply(ex, "text/xml",
                "GetHideConfig".equals(form(ex).get("os")) ? "<result ret=\"1\"/>"
                        : "<result md5=\"" + Integer.toHexString(config.get("avatar").getAsString().hashCode())
                        + "\"><pic><![CDATA[" + config.get("avatar").getAsString() + "]]></pic></result>"));
        handle("/WebService/IM/Software/MobileSoftwareService.aspx", ex -> reply(ex, "text/xml", "<result md5=\"\"/>"));
        handle("/WebService/IM/CollApp/MobileCollAppService.aspx", this::collApps);
        handle("/WebService/IM/Office/MobileOfficeService.aspx", this::office);
        handle("/Org/password/", this::password);
        handle("/Mobile/System/LoginVerify.aspx", ex -> {
            String owner = ssoTickets.get(form(ex).getOrDefault("ssoToken", ""));
            if (owner != null) {
                ex.getResponseHeaders().add("Set-Cookie", "UserCode=" + owner + "; Path=/");
            }
            reply(ex, "text/html", "<html><body>" + (owner != null ? "success" : "failure") + "</body></html>");
        });
        handle("/MobileApp/assets/", ex -> {
            Path page = Paths.get("src/main/assets", ex.getRequestURI().getPath().substring("/MobileApp/assets/".length()));
            if (Files.isRegularFile(page)) {
                reply(ex, "text/html", new String(Files.readAllBytes(page), StandardCharsets.UTF_8));
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        });
        http.start();
    }

    /** Starts the HTTP stand-in for the running IM server stand-in (starting that too when it isn't). */
    public static synchronized ImHttpServer start() throws IOException {
        stopCurrent();
        ImServer im = ImServer.current() != null ? ImServer.current() : ImServer.start();
        current = new ImHttpServer(im);
        return current;
    }

    public static ImHttpServer current() {
        return current;
    }

    public static synchronized void stopCurrent() {
        if (current != null) {
            current.http.stop(0);
            current = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base address other services are named under, "http://127.0.0.1:port". */
    public String address() {
        return "http://127.0.0.1:" + port();
    }

    public void handle(String path, HttpHandler handler) {
        http.createContext(path, ex -> {
            try {
                handler.handle(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
            } finally {
                ex.close();
            }
        });
    }

    public static void reply(HttpExchange ex, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private String accessGate() {
        String a = address();
        return "<services>"
                + "<service servicecode=\"GTP.IM.StateServerU\" address=\"" + im.host() + "\" port=\"" + im.port() + "\"/>"
                + "<service servicecode=\"GTP.Services.Identification\" address=\"" + a + "\"/>"
                + "<service servicecode=\"GTP.Services.FileService\" address=\"" + a + "\"/>"
                + "<service servicecode=\"GTP.Portal\" address=\"" + a + "\"/>"
                + "<service servicecode=\"GTP.ClientUpdateServer\" address=\"" + a + "\"/>"
                + (PushBroker.port() == 0 ? "" : "<service servicecode=\"Broker\" address=\"127.0.0.1\" port=\"" + PushBroker.port() + "\"/>")
                + "</services>";
    }

    /** The office service: GetAllData lists the desk's apps (paths under this server), GetCount the user's badges. */
    private void office(HttpExchange ex) throws IOException {
        Map<String, String> f = form(ex);
        JsonObject office = config.getAsJsonObject("office");
        if ("GetCount".equals(f.get("os"))) {
            JsonObject counts = office.getAsJsonObject("counts").getAsJsonObject(f.getOrDefault("nUserID", ""));
            reply(ex, "application/json", counts == null ? "{}" : counts.toString());
            return;
        }
        JsonArray apps = new JsonArray();
        for (JsonElement e : office.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject().deepCopy();
            app.addProperty("url", address() + app.get("url").getAsString());
            apps.add(app);
        }
        reply(ex, "application/json", apps.toString());
    }

    /** The IM server's collaboration apps; a request whose szMd5 is the list's md5 already has it and gets an empty md5. */
    private void collApps(HttpExchange ex) throws IOException {
        StringBuilder apps = new StringBuilder();
        for (ImServer.CollApp app : im.data.collApps) {
            apps.append("<CollAppInfo CollAppModuleSign=\"").append(ImServer.esc(app.sign)).append("\" CollAppName=\"").append(ImServer.esc(app.name))
                    .append("\" EntryUrl=\"").append(address()).append(app.entryUrl).append("\" CountUrl=\"").append(address()).append(app.countUrl)
                    .append("\" MobileEnable=\"1\"/><IconFile></IconFile>");
        }
        String md5 = Integer.toHexString(apps.toString().hashCode());
        reply(ex, "text/xml", md5.equals(form(ex).get("szMd5")) ? "<result md5=\"\"/>" : "<result md5=\"" + md5 + "\">" + apps + "</result>");
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> out = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        String body;
        try (InputStream in = ex.getRequestBody(); ByteArrayOutputStream b = new ByteArrayOutputStream()) {
            in.transferTo(b);
            body = b.toString(StandardCharsets.UTF_8.name());
        }
        for (String part : ((q == null ? "" : q) + "&" + body).split("&")) {
            int i = part.indexOf('=');
            if (i > 0) {
                out.put(URLDecoder.decode(part.substring(0, i), "UTF-8"), URLDecoder.decode(part.substring(i + 1), "UTF-8"));
            }
        }
        return out;
    }

    private void identification(HttpExchange ex) throws IOException {
        Map<String, String> f = form(ex);
        String cmd = f.getOrDefault("cmd", "0");
        if ("3".equals(cmd) || "4".equals(cmd)) {
            // single sign-on: the app's login token, encrypted with its built-in key, buys a web ticket
            String owner = im.tokenOwner(des("decryptMode", null, f.getOrDefault("token", "")));
            String sso = UUID.randomUUID().toString().replace("-", "");
            if (owner != null) {
                ssoTickets.put(sso, owner);
            }
            reply(ex, "text/xml", owner == null ? fail("0", "令牌无效")
                    : "<response success=\"True\"" + ("3".equals(cmd) ? " parameters=\"ssoToken=" + sso + "\"" : "") + "/>");
            return;
        }
        Element req;
        try {
            Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(f.get("clientRequest"))));
            req = d.getDocumentElement();
        } catch (Exception e) {
            reply(ex, "text/xml", fail("0", "请求格式错误"));
            return;
        }
        String provider = "GTP_Identify_Provider_Password";
        switch (req.getAttribute("command")) {
            case "1":
                reply(ex, "text/xml", "<response success=\"True\"><provider id=\"" + provider + "\" name=\"密码登录\"/></response>");
                break;
            case "2": {
                String sessionID = UUID.randomUUID().toString().replace("-", "");
                sessions.put(sessionID, "");
                reply(ex, "text/xml", "<response success=\"True\"><inputData provider=\"" + provider + "\" sessionID=\""
                        + sessionID + "\"><inputs><input id=\"username\" value=\"\"/><input id=\"password\" value=\"\"/>"
                        + "</inputs><addCodeInputs/></inputData></response>");
                break;
            }
            case "21":
            case "22":
            case "23":
            case "24":
                reply(ex, "text/xml", login(req, req.getAttribute("command")));
                break;
            default:
                reply(ex, "text/xml", fail("0", "不支持的请求"));
                break;
        }
    }

    /** The password form: the old password must match, the new one twice; the answer redirects to success or failure. */
    private void password(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> f = form(ex);
        String user = f.getOrDefault("usercode", "");
        if (path.endsWith("UserPasswordForm.aspx") && "POST".equals(ex.getRequestMethod())) {
            String fresh = f.getOrDefault("newpwd", "");
            boolean ok = im.checkPassword(user, f.getOrDefault("oldpwd", "")) && !fresh.isEmpty()
                    && fresh.equals(f.get("confirmpwd"));
            if (ok) {
                im.setPassword(user, fresh);
            }
            ex.getResponseHeaders().set("Location", ok ? "UserPasswordSuccess.aspx" : "UserPasswordFailure.aspx?usercode=" + user);
            ex.sendResponseHeaders(302, -1);
        } else if (path.endsWith("UserPasswordForm.aspx")) {
            reply(ex, "text/html", "<html><head><meta charset=\"utf-8\"><title>修改密码</title></head><body>"
                    + "<form method=\"post\" action=\"UserPasswordForm.aspx\"><input type=\"hidden\" name=\"usercode\" value=\""
                    + ImServer.esc(user) + "\">原密码<input type=\"password\" name=\"oldpwd\"><br>新密码<input type=\"password\" "
                    + "name=\"newpwd\"><br>确认新密码<input type=\"password\" name=\"confirmpwd\"><br>"
                    + "<input type=\"submit\" value=\"确定\"></form></body></html>");
        } else {
            boolean ok = path.endsWith("UserPasswordSuccess.aspx");
            reply(ex, "text/html", "<html><head><meta charset=\"utf-8\"></head><body>" + (ok ? "密码修改成功"
                    : "密码修改失败，<a href=\"UserPasswordForm.aspx?usercode=" + ImServer.esc(user) + "\">重试</a>") + "</body></html>");
        }
    }

    private static String fail(String code, String message) {
        return "<response success=\"False\" errorCode=\"" + code + "\" errorMessage=\"" + message + "\"/>";
    }

    /** The verification code last sent to the account (the stand-in's SMS or mail). */
    public String sentCode(String user) {
        return codes.get(user);
    }

    /** 21 checks the password, 23 sends a binding code, 24 checks it and binds the device, 22 logs a bound device in. */
    private String login(Element req, String command) {
        Element data = (Element) req.getElementsByTagName("inputData").item(0);
        String sessionID = data == null ? null : data.getAttribute("sessionID");
        if (sessionID == null || !sessions.containsKey(sessionID)) {
            return fail("0", "会话已过期，请重新登录");
        }
        Map<String, String> inputs = new HashMap<>();
        NodeList list = req.getElementsByTagName("input");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            inputs.put(e.getAttribute("id"), e.getAttribute("value"));
        }
        String user = inputs.getOrDefault("username", "");
        String password = des("decryptMode", des("toBase64", sessionID, 5), inputs.getOrDefault("password", ""));
        if (user.isEmpty() || password == null || !im.checkPassword(user, password)) {
            return fail("0", "用户名或密码错误");
        }
        Map<String, String> bound = devices.computeIfAbsent(user, k -> new ConcurrentHashMap<>());
        switch (command) {
            case "23": {
                String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
                codes.put(user, code);
                System.out.println("[IM identification] 验证码 " + code + " 已发送给 " + user + "（" + inputs.get("type") + "）");
                return "<response success=\"True\" finished=\"False\"/>";
            }
            case "24": {
                String code = inputs.getOrDefault("code", "");
                if (!code.equals(codes.get(user))) {
                    return fail("0", "验证码错误");
                }
                codes.remove(user);
                String device = des("decryptMode", des("toBase64", code, 10), inputs.getOrDefault("encrypt", ""));
                String key = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                bound.put(device, key);
                return "<response success=\"True\" finished=\"False\" key=\"" + des("encryptMode", des("toBase64", device, 10), key) + "\"/>";
            }
            case "22": {
                String random = sessions.get(sessionID);
                for (Map.Entry<String, String> d : bound.entrySet()) {
                    String plain = des("decryptMode", d.getValue(), inputs.getOrDefault("encrypt", ""));
                    if (plain != null && !random.isEmpty() && plain.equals(d.getKey() + "|" + random)) {
                        sessions.remove(sessionID);
                        return "<response success=\"True\" finished=\"True\" ticket=\"" + im.issueTicket(user) + "\"/>";
                    }
                }
                return fail("2", "设备绑定已失效");
            }
            default:
                break;
        }
        if (im.needsDevice(user)) {
            String random = String.valueOf(100000 + new java.util.Random().nextInt(900000));
            sessions.put(sessionID, random);
            return "<response success=\"True\" finished=\"False\" isCALogin=\"True\" code=\"" + random + "\"/>";
        }
        sessions.remove(sessionID);
        return "<response success=\"True\" finished=\"True\" ticket=\"" + im.issueTicket(user) + "\"/>";
    }

    /** The app's own 3DES helper (DESedeUtil), which the password, codes and keys are encrypted with. */
    private static String des(String method, String a, Object b) {
        try {
            Class<?> des = Class.forName("com.gardevik.im.util.DESedeUtil");
            return (String) (b instanceof Integer ? des.getMethod(method, String.class, int.class).invoke(null, a, b)
                    : des.getMethod(method, String.class, String.class).invoke(null, a, b));
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
