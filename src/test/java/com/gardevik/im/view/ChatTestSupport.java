package com.gardevik.im.view;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.host.FilePackageStandIn;
import com.gardevik.im.host.FileServiceStandIn;
import com.gardevik.im.host.ImHttpServer;
import com.gardevik.im.host.ImServer;
import com.gardevik.im.util.ActivityManagerUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.function.BooleanSupplier;

/** Brings the app up as a user reaches the chat: the stand-in servers, the login screen, the main tabs. */
final class ChatTestSupport {

    private ChatTestSupport() {
    }

    /** Logs the account of the IM server stand-in's data file in (password 123456) and returns the main tabs. */
    static MainTabActivity login(String code) throws Exception {
        ImServer.start();
        ImHttpServer http = ImHttpServer.start();
        FileServiceStandIn.install(http::handle);
        FilePackageStandIn.install(http::handle);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("im", 0).edit().putString("server_adress", "127.0.0.1")
                .putString("server_port", String.valueOf(http.port())).commit();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(code);
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_login).performClick();
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, started(MainTabActivity.class)).setup().get();
        waitFor(() -> ActivityManagerUtil.getObject("ConversationActivity") != null && Constants.currentOfflineMsgFin);
        return tabs;
    }

    static void stop() {
        ImHttpServer.stopCurrent();
        ImServer.stopCurrent();
        ActivityManagerUtil.clearDataAll();
        FilePackageStandIn.PACKAGES.clear();
        FilePackageStandIn.RECORDS.clear();
    }

    static ConversationActivity conversations() {
        return (ConversationActivity) ActivityManagerUtil.getObject("ConversationActivity");
    }

    /** The conversation list's row of the given name, once it is listed. */
    static Map<String, Object> row(String name) {
        waitFor(() -> index(name) >= 0);
        return conversations().mMainBaseAdapter.mDataList.get(index(name));
    }

    private static int index(String name) {
        ConversationActivity conv = conversations();
        for (int i = 0; conv.mMainBaseAdapter != null && i < conv.mMainBaseAdapter.mDataList.size(); i++) {
            if (name.equals(String.valueOf(conv.mMainBaseAdapter.mDataList.get(i).get("name")))) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the conversation of the given name in the 消息 tab and returns the chat it opens, with the contact loaded. */
    static TalkActivity openConversation(String name) {
        row(name);
        ConversationActivity conv = conversations();
        ListView list = (ListView) conv.findViewById(R.id.conversation_listView);
        int i = index(name);
        View item = conv.mMainBaseAdapter.getView(i, null, list);
        // the list carries the pull-to-refresh header, so data row i sits at position i + 1
        conv.onItemClick(list, item, i + 1, i + 1);
        TalkActivity talk = Robolectric.buildActivity(TalkActivity.class, started(TalkActivity.class)).setup().get();
        waitFor(() -> talk.mEmployee != null);
        return talk;
    }

    /** The next activity started for the given class. */
    static Intent started(Class<?> cls) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i = app.getNextStartedActivity(); i != null; i = app.getNextStartedActivity()) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs the next started service of the class as the system would, and returns it. */
    static <T extends Service> T runService(Class<T> cls) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i = app.getNextStartedService(); i != null; i = app.getNextStartedService()) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildService(cls, found[0]).create().startCommand(0, 1).get();
    }

    /** Lets the main looper and the app's worker threads run until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
