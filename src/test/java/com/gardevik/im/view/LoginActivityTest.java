/*
 * Drives LoginActivity against local IM servers, which setUp starts and tearDown stops. Tests type
 * credentials into the form and press login. They then check the next started screen, the server's
 * online state, the "im" shared preferences and the dialog text shown. Cases covered: a good
 * login, a wrong password, empty fields, an unreachable port, auto-login on the next launch,
 * setting the server by dialog and by PortSetActivity, and an account that must first bind through
 * CABindActivity using a code the server sent.
 */
package com.gardevik.im.view;

import static com.gardevik.im.view.ImTestSupport.dialogText;
import static com.gardevik.im.view.ImTestSupport.nextStarted;
import static com.gardevik.im.view.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.host.ImHttpServer;
import com.gardevik.im.host.ImServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private ImHttpServer http;
    /**
     * This holds the last activity built, so tearDown closes it. That includes the second one
     * built in the auto-login test.
     */
    private ActivityController<LoginActivity> controller;

    @Before
    public void setUp() throws Exception {
        http = ImTestSupport.startServers();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The activity is paused, stopped and destroyed in lifecycle order before the servers
            // go down.
            controller.pause().stop().destroy();
        }
        ImTestSupport.stopServers();
    }

    /**
     * open waits until mLogin_Username is assigned, because logIn writes into that field directly.
     */
    private LoginActivity open() throws InterruptedException {
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        waitFor(() -> login.mLogin_Username != null);
        return login;
    }

    private void logIn(LoginActivity login, String user, String password) {
        login.mLogin_Username.setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_login).performClick();
    }

    private SharedPreferences prefs(Context c) {
        return c.getSharedPreferences("im", Context.MODE_PRIVATE);
    }

    @Test
    public void goodAccountReachesMainTabs() throws Exception {
        LoginActivity login = open();
        // Tests that need a server reply wait for httpConnected before pressing login. The
        // empty-field test does not wait, because it expects a refusal shown before any reply.
        waitFor(() -> login.httpConnected);
        logIn(login, "zhangsan", "123456");
        nextStarted(MainTabActivity.class);
        assertTrue(ImServer.current().isOnline(1));
        // After the login reply, the server reports user 1 as online and Constants.currentUserid
        // holds "1".
        assertEquals("1", Constants.currentUserid);
        assertEquals("zhangsan", prefs(login).getString("login_username", ""));
        // With auto-login off, the saved password preference reads "0", not the typed password.
        assertEquals("0", prefs(login).getString("login_password", ""));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = open();
        waitFor(() -> login.httpConnected);
        logIn(login, "zhangsan", "654321");
        assertEquals("用户名或密码错误", dialogText(R.id.login_dialogmessage));
        // A rejected login leaves user 1 offline on the server.
        assertTrue(!ImServer.current().isOnline(1));
    }

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        LoginActivity login = open();
        logIn(login, "", "");
        assertEquals(login.getString(R.string.login_usernamepwd_notnull), dialogText(R.id.login_dialogmessage));
        // The first error dialog is dismissed before the second attempt. Only the password is then
        // empty, which gets a different message.
        ShadowDialog.getLatestDialog().dismiss();
        logIn(login, "zhangsan", "");
        assertEquals(login.getString(R.string.login_password_notnull), dialogText(R.id.login_dialogmessage));
    }

    @Test
    public void unreachableServerShowsNetworkError() throws Exception {
        int closed;
        // The port comes from an ephemeral socket that is closed at once, so nothing listens there
        // and the connection fails.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        ImTestSupport.pointAt(org.robolectric.RuntimeEnvironment.getApplication(), "127.0.0.1", String.valueOf(closed));
        LoginActivity login = open();
        logIn(login, "zhangsan", "123456");
        assertEquals(login.getString(R.string.shortcut_neterror), dialogText(R.id.login_dialogmessage));
    }

    @Test
    public void autoLoginOpensMainTabsFromTheSavedSession() throws Exception {
        LoginActivity login = open();
        waitFor(() -> login.httpConnected);
        login.findViewById(R.id.login_autologin).performClick();
        logIn(login, "zhangsan", "123456");
        nextStarted(MainTabActivity.class);
        assertTrue(prefs(login).getBoolean("autologin", false));
        // Destroying this activity and building a new one acts as a relaunch. The new one starts
        // MainTabActivity without any press, using the saved session.
        controller.pause().stop().destroy();

        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        nextStarted(MainTabActivity.class);
        assertEquals("zhangsan", Constants.currentUsercode);
        assertEquals("123456", Constants.currentPassword);
    }

    @Test
    public void serverAddressSetThroughTheDialogAndThroughPortSet() throws Exception {
        // Pointing at "0" and "0" means httpConnected can become true only after the dialog saves
        // the real address and port.
        ImTestSupport.pointAt(org.robolectric.RuntimeEnvironment.getApplication(), "0", "0");
        LoginActivity login = open();
        login.findViewById(R.id.login_loginset).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.server_adress)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.server_port)).setText(String.valueOf(http.port()));
        dialog.findViewById(R.id.serveradress_ok).performClick();
        assertEquals(String.valueOf(http.port()), prefs(login).getString("server_port", ""));
        waitFor(() -> login.httpConnected);

        // PortSetActivity reuses the login_username and login_password ids for its address and
        // port fields. Saving finishes the screen and overwrites both preferences.
        PortSetActivity portSet = Robolectric.buildActivity(PortSetActivity.class).setup().get();
        ((EditText) portSet.findViewById(R.id.login_username)).setText("localhost");
        ((EditText) portSet.findViewById(R.id.login_password)).setText("8080");
        portSet.findViewById(R.id.bt_save).performClick();
        assertTrue(portSet.isFinishing());
        assertEquals("localhost", prefs(login).getString("server_adress", ""));
        assertEquals("8080", prefs(login).getString("server_port", ""));
    }

    @Test
    public void deviceBoundAccountBindsThroughCABindThenLogsIn() throws Exception {
        LoginActivity login = open();
        waitFor(() -> login.httpConnected);
        logIn(login, "wangwu", "123456");
        // This account gets a confirm dialog instead of logging in. Its OK button starts
        // CABindActivity for a result.
        assertEquals(login.getString(R.string.cabind_dialog_text1), dialogText(R.id.loginconfirm_msg));
        ShadowDialog.getLatestDialog().findViewById(R.id.loginconfirm_ok).performClick();
        Intent bind = nextStarted(CABindActivity.class);

        ActivityController<CABindActivity> ca = Robolectric.buildActivity(CABindActivity.class, bind).setup();
        ca.get().findViewById(R.id.cabindselect_next).performClick();
        assertEquals(login.getString(R.string.cabind_dialog_text2), dialogText(R.id.login_dialogmessage));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) ca.get().findViewById(R.id.cabindverify_input)).setText(http.sentCode("wangwu"));
        ca.get().findViewById(R.id.cabindverify_ok).performClick();
        assertEquals(login.getString(R.string.cabind_dialog_text4), dialogText(R.id.login_dialogmessage));
        ShadowDialog.getLatestDialog().findViewById(R.id.login_dialogbutton).performClick();
        // Result code 129 and the bind screen's result intent are handed to the login screen. The
        // login then completes as user 3 and stores a cabind_key other than "0".
        assertEquals(129, shadowOf(ca.get()).getResultCode());

        shadowOf(login).receiveResult(bind, 129, shadowOf(ca.get()).getResultIntent());
        nextStarted(MainTabActivity.class);
        assertTrue(ImServer.current().isOnline(3));
        assertFalse("0".equals(prefs(login).getString("cabind_key", "0")));
    }
}
