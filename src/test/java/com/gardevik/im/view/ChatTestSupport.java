package com.gardevik.im.view;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.host.FilePackageStandIn;
import com.gardevik.im.host.FileServiceStandIn;
import com.gardevik.im.host.ImHttpServer;
import com.gardevik.im.host.ShadowHostingTabHost;
import com.gardevik.im.util.ActivityManagerUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Map;

/** Brings the app up as a user reaches the chat: the stand-in servers, the login screen, the 消息 tab. */
final class ChatTestSupport {

    /**
     * This class holds static helpers only.
     */
    private ChatTestSupport() {
    }

    /** Logs the account of the IM server stand-in's data file in (password 123456) and returns the main tabs. */
    static MainTabActivity login(String code) throws Exception {
        ImHttpServer http = ImTestSupport.startServers();
        FileServiceStandIn.install(http::handle);
        FilePackageStandIn.install(http::handle);
        // Permissions are granted up front so no permission request stops the screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        // External storage is marked mounted so the app's file paths can be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the form shows once the service directory and the login form are fetched
        ImTestSupport.waitFor(() -> login.httpConnected && login.findViewById(R.id.login_login).hasOnClickListeners());
        ((EditText) login.findViewById(R.id.login_username)).setText(code);
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        // Clicking starts the main tabs; their intent is picked up below.
        login.findViewById(R.id.login_login).performClick();
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class,
                ImTestSupport.nextStarted(MainTabActivity.class)).setup().get();
        // the app opens on the work desk; the user taps 消息
        ImTestSupport.waitFor(() -> messageTab(tabs) >= 0);
        // Switching tab brings up the conversation screen, which registers itself for
        // conversations().
        tabs.getTabHost().setCurrentTab(messageTab(tabs));
        // Waiting for the offline messages to finish means the rows already include them.
        ImTestSupport.waitFor(() -> conversations() != null && Constants.currentOfflineMsgFin);
        return tabs;
    }

    private static int messageTab(MainTabActivity tabs) {
        // The shadow records the tab labels; the index is -1 until 消息 is added.
        ShadowHostingTabHost host = Shadow.extract(tabs.getTabHost());
        return host.labels().indexOf("消息");
    }

    static void stop() {
        ImTestSupport.stopServers();
        // Clears the activity registry that conversations() reads from.
        ActivityManagerUtil.clearDataAll();
        // These lists are static and would otherwise carry over into the next test.
        FilePackageStandIn.PACKAGES.clear();
        FilePackageStandIn.RECORDS.clear();
    }

    static ConversationActivity conversations() {
        // This is null until the 消息 tab's screen has registered itself.
        return (ConversationActivity) ActivityManagerUtil.getObject("ConversationActivity");
    }

    /** The 消息 tab's row of the given name, once it is listed. */
    static Map<String, Object> row(String name) throws InterruptedException {
        ImTestSupport.waitFor(() -> index(name) >= 0);
        // The index is looked up again because the list can change between the wait and the read.
        return conversations().mMainBaseAdapter.mDataList.get(index(name));
    }

    /** The row of the given name as the tab lists it now, or an empty row. */
    static Map<String, Object> peek(String name) {
        int i = index(name);
        // The empty row is an immutable map.
        return i < 0 ? java.util.Collections.emptyMap() : conversations().mMainBaseAdapter.mDataList.get(i);
    }

    private static int index(String name) {
        ConversationActivity conv = conversations();
        // The adapter is null before the first load, and the loop then gives -1.
        for (int i = 0; conv.mMainBaseAdapter != null && i < conv.mMainBaseAdapter.mDataList.size(); i++) {
            // Names must match exactly; a missing name reads as "null".
            if (name.equals(String.valueOf(conv.mMainBaseAdapter.mDataList.get(i).get("name")))) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the conversation of the given name in the 消息 tab and returns the chat it opens, with the contact loaded. */
    static TalkActivity openConversation(String name) throws InterruptedException {
        // The controller is dropped, so only a chat that stays in front can be used this way.
        return openChat(name).get();
    }

    /** The same, keeping the chat's controller, for jobs that leave the chat for another screen and come back. */
    static ActivityController<TalkActivity> openChat(String name) throws InterruptedException {
        tap(name);
        ActivityController<TalkActivity> chat = Robolectric.buildActivity(TalkActivity.class,
                ImTestSupport.nextStarted(TalkActivity.class)).setup();
        // the row hands over a bare contact; the contact's details, with the right to message them, follow from the server
        ImTestSupport.waitFor(() -> chat.get().mEmployee != null && chat.get().mEmployee.isLmitCall());
        return chat;
    }

    /** Taps the 消息 tab's row of the given name once it is listed. */
    static void tap(String name) throws InterruptedException {
        row(name);
        // the tab asks for its contacts' presence once a message is listed; the user taps after that settles
        // (EmployeeService keeps one callback for all requests, so overlapping ones answer the wrong screen)
        long settled = System.currentTimeMillis() + 1000;
        // A fixed one-second pause, measured from when the row is first listed.
        ImTestSupport.waitFor(() -> System.currentTimeMillis() > settled);
        ConversationActivity conv = conversations();
        ListView list = (ListView) conv.findViewById(R.id.conversation_listView);
        // The index is looked up again after the pause, since the list may have been reordered.
        int i = index(name);
        View item = conv.mMainBaseAdapter.getView(i, null, list);
        // the list carries the pull-to-refresh header, so data row i sits at position i + 1
        conv.onItemClick(list, item, i + 1, i + 1);
    }

    /** The chat goes to the background while another screen is open, and comes back. */
    static void backTo(ActivityController<TalkActivity> chat) {
        // The controller requires this order, which mirrors leaving for another screen and
        // returning.
        chat.pause().stop().restart().start().resume();
    }

    /** The intent of the next started service of the class. */
    static Intent startedService(Class<? extends Service> cls) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] found = new Intent[1];
        ImTestSupport.waitFor(() -> {
            // Other started services taken off the queue on the way are discarded.
            for (Intent i = app.getNextStartedService(); i != null; i = app.getNextStartedService()) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs a started service as the system would. */
    static <T extends Service> T runService(Class<T> cls, Intent started) {
        // Flags 0 and start id 1, as for a first start.
        return Robolectric.buildService(cls, started).create().startCommand(0, 1).get();
    }

    static <T extends Service> T runService(Class<T> cls) throws InterruptedException {
        // This waits for the next start of this class, dropping any other started services queued
        // before it.
        return runService(cls, startedService(cls));
    }
}
