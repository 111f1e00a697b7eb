package com.zenbetro.filepicker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gardevik.im.bean.Constants;
import com.lzy.okgo.model.Response;
import com.pririlor.ResultStringCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The schedule and user-data requests against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class OkGoUtilsTest {
    private HttpServer server;
    /**
     * The server's thread writes this map and the test thread reads it, so it is a concurrent map;
     * each request overwrites the earlier entries.
     */
    private final Map<String, String> seen = new ConcurrentHashMap<>();
    /**
     * JUnit builds a new instance for each test, so this starts at 200 every time; only the error
     * test raises it before sending its request.
     */
    private volatile int status = 200;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back after start and copied
        // into Constants.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            seen.put("path", exchange.getRequestURI().toString());
            seen.put("body", body.toString("UTF-8"));
            String user = exchange.getRequestHeaders().getFirst("UserIdForTemp");
            // A missing header is stored as "" rather than null, so the assertion compares two
            // strings.
            seen.put("user", user == null ? "" : user);
            byte[] reply = "{\"Data\":[]}".getBytes(StandardCharsets.UTF_8);
            // The same reply body goes out with either status; only the code decides whether OkGo
            // reports success or error.
            exchange.sendResponseHeaders(status, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        String port = String.valueOf(server.getAddress().getPort());
        // Both the configured and the current address and port are set to this server, and user 7
        // is the id the header and the UserID query are checked against.
        Constants.service_address_config = "127.0.0.1";
        Constants.service_port_config = port;
        Constants.service_address = "127.0.0.1";
        Constants.service_port = port;
        Constants.currentUserid = "7";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The flags are set only after the superclass has handled the response, so await returns only
     * once sucessMess has been filled.
     */
    private static final class Recorder extends ResultStringCallback {
        volatile boolean done;
        volatile boolean failed;

        @Override
        public void onSuccess(Response<String> response) {
            super.onSuccess(response);
            done = true;
        }

        @Override
        public void onError(Response<String> response) {
            super.onError(response);
            failed = true;
            done = true;
        }
    }

    /**
     * Callbacks posted to Robolectric's main looper run only when it is idled, so this loops up to
     * 500 times with 10 ms sleeps, about 5 s in all.
     */
    private static void await(Recorder recorder) throws InterruptedException {
        for (int i = 0; i < 500 && !recorder.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no reply delivered", recorder.done);
    }

    @Test
    public void scheduleListPostsJsonWithUserHeader() throws Exception {
        Recorder recorder = new Recorder();
        OkGoUtils.getScheduleList(RuntimeEnvironment.getApplication(), "{\"Index\":0,\"Size\":10}", recorder);
        await(recorder);

        assertEquals("/pan/sync/ScheduleSync/ScheduleSyncViewList", seen.get("path"));
        assertEquals("{\"Index\":0,\"Size\":10}", seen.get("body"));
        assertEquals("7", seen.get("user"));
        assertEquals("{\"Data\":[]}", recorder.sucessMess);
    }

    @Test
    public void userSaveSendsFormFieldsToTheUserService() throws Exception {
        Recorder recorder = new Recorder();
        OkGoUtils.uerSave(RuntimeEnvironment.getApplication(), "<User><Phone>1</Phone></User>", recorder);
        await(recorder);

        // The prefix check allows further query parameters after UserID=7.
        assertTrue(seen.get("path").startsWith("/GTP/IM/Services/BaseData/User/ajax/GetData.ashx?FromNetCore=TRUE&UserID=7"));
        // The form body arrives URL-encoded; once it is decoded, the two fields must appear in
        // this order.
        String form = URLDecoder.decode(seen.get("body"), "UTF-8");
        assertEquals("Action=UserSave&XmlData=<User><Phone>1</Phone></User>", form);
    }

    @Test
    public void serverErrorGoesToOnError() throws Exception {
        status = 500;
        Recorder recorder = new Recorder();
        OkGoUtils.getScheduleList(RuntimeEnvironment.getApplication(), "{}", recorder);
        await(recorder);

        assertTrue(recorder.failed);
        // On an HTTP 500 the success text stays at its initial empty string.
        assertEquals("", recorder.sucessMess);
    }
}
