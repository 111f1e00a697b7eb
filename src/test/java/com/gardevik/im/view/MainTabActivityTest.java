/*
 * Logs in through LoginActivity against the local IM and HTTP servers before each test, then
 * checks the main tabs and the screens they reach. These are the work desk's page and JavaScript
 * bridge, single sign-on, logout followed by a second login, and tab switching. The tests also
 * cover the return from a shared file's colleague picker, the APK handoff to the installer,
 * reconnection, forced quit and a password change. Each test uses the fields that logIn sets, and
 * tearDown stops the servers. Waits go through waitFor because logins and loads run on the app's
 * own threads.
 */
package com.gardevik.im.view;

import static com.gardevik.im.view.ImTestSupport.dialogText;
import static com.gardevik.im.view.ImTestSupport.nextStarted;
import static com.gardevik.im.view.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.host.ImHttpServer;
import com.gardevik.im.host.ImServer;
import com.gardevik.im.host.ShadowHostingTabHost;
import com.gardevik.im.service.DownloadApkService;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.UpdateUI;
import com.pririlor.WorkTableWebActivity;
import com.zenbetro.filepicker.activity.ShareFileActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
    /**
     * Set again by logIn for each test: http for its port, main to drive the tabs' lifecycle, tabs
     * for their views and fields.
     */
    private ImHttpServer http;
    private ActivityController<MainTabActivity> main;
    private MainTabActivity tabs;

    @Before
    public void logIn() throws Exception {
        // Clears app state, grants the default permissions and points the app's prefs at the HTTP
        // server's port, which every URL below is built from.
        http = ImTestSupport.startServers();
        // as in a new process, the title bar is not one an earlier test's tabs left in UpdateUI
        UpdateUI.newInstance().onDestory();
        // logInFrom is static and takes its starting intent, so the logout test can use it for a
        // second login from the intent that logout started.
        main = logInFrom(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        tabs = main.get();
    }

    private static ActivityController<MainTabActivity> logInFrom(Intent start) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        // The login screen must first reach the server and build its username field; setting text
        // before that would race its setup.
        waitFor(() -> login.httpConnected && login.mLogin_Username != null);
        login.mLogin_Username.setText("zhangsan");
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_login).performClick();
        // The click logs in on app threads; nextStarted waits until the MainTabActivity intent
        // shows up among the started activities.
        Intent main = nextStarted(MainTabActivity.class);
        return Robolectric.buildActivity(MainTabActivity.class, main).setup();
    }

    @After
    public void tearDown() {
        ImTestSupport.stopServers();
    }

    @Test
    public void workDeskLoadsFromTheServerAndItsBridgeAnswers() throws Exception {
        String page = "http://127.0.0.1:" + http.port() + "/MobileApp/assets/workDesk.html";
        work_plat desk = (work_plat) ActivityManagerUtil.getObject("work_plat");
        waitFor(() -> page.equals(shadowOf(desk.mWebView).getLastLoadedUrl()));
        // The page is also fetched straight from the server, to check that it calls
        // native.appListData(), the bridge method checked below.
        try (InputStream in = new URL(page).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("native.appListData()"));
        }

        // the desk's apps and their badges, from the office service
        waitFor(() -> desk.appListData() != null && desk.appBadgesData() != null);
        // The app list must name 日程, and the badges JSON must hold 2 under richeng.
        assertTrue(desk.appListData().contains("\"name\":\"日程\""));
        assertEquals(2, new JSONObject(desk.appBadgesData()).getInt("richeng"));
        // the collaboration apps of the IM server, with this user's unread count
        waitFor(() -> tabs.mCollAppInfos != null && tabs.mCollAppInfos.stream()
                .anyMatch(app -> "oa".equals(app.getAppModuleSign()) && app.getCount() == 3));

        // userAllInfo returns JSON whose individual object holds the logged-in user's name and the
        // id "1".
        JSONObject me = new JSONObject(desk.userAllInfo()).getJSONObject("individual");
        assertEquals("张三", me.getString("username"));
        assertEquals("1", me.getString("userid"));
        assertEquals("mobile", new JSONObject(desk.GetAppInfo()).getString("deviceType"));
        // A nativeModule request for settingModule must start RemindActivity; nextStarted fails
        // with a timeout if it does not.
        desk.pushView("{\"viewType\":\"nativeModule\",\"moduleName\":\"settingModule\"}");
        nextStarted(RemindActivity.class);
    }

    /** A link from the work desk to another site opens in the phone's browser, not in the desk's bridged web view. */
    @Test
    public void deskLinkToAnotherSiteOpensOutsideTheDesk() throws Exception {
        String page = "http://127.0.0.1:" + http.port() + "/MobileApp/assets/workDesk.html";
        work_plat desk = (work_plat) ActivityManagerUtil.getObject("work_plat");
        waitFor(() -> page.equals(shadowOf(desk.mWebView).getLastLoadedUrl()));
        String other = "http://www.example.com/news.html";
        // Returning true means the web view does not load the link itself: its last URL stays the
        // desk page, and an ACTION_VIEW intent for the link is started instead.
        assertTrue(shadowOf(desk.mWebView).getWebViewClient().shouldOverrideUrlLoading(desk.mWebView, other));
        assertEquals(page, shadowOf(desk.mWebView).getLastLoadedUrl());
        assertEquals(Uri.parse(other), ImTestSupport.nextViewIntent().getData());
    }

    /** The desk's two-minute badge polling ends with the desk. */
    @Test
    public void deskPollingStopsWhenTheDeskIsDestroyed() throws Exception {
        work_plat desk = (work_plat) ActivityManagerUtil.getObject("work_plat");
        // The private mTimer is read by reflection; java.util.Timer.schedule throws
        // IllegalStateException once the timer is cancelled, so the throw after destroy shows the
        // polling has ended.
        Timer timer = ReflectionHelpers.getField(desk, "mTimer");
        main.pause().stop().destroy();
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    /** The main tabs' single sign-on gives the web session its cookie, with which a desk link opens its page. */
    @Test
    public void singleSignOnLetsADeskLinkOpen() throws Exception {
        // The main tabs load LoginVerify.aspx with an ssoToken; String.valueOf turns a missing
        // cookie into "null", so the wait keeps polling until the server's UserCode cookie is set
        // for that URL.
        waitFor(() -> tabs.webviewInitial && shadowOf(tabs.mWebView).getLastLoadedUrl() != null);
        String url = shadowOf(tabs.mWebView).getLastLoadedUrl();
        assertTrue(url.startsWith("http://127.0.0.1:" + http.port() + "/Mobile/System/LoginVerify.aspx?ssoToken="));
        waitFor(() -> String.valueOf(CookieManager.getInstance().getCookie(url)).contains("UserCode=zhangsan"));

        work_plat desk = (work_plat) ActivityManagerUtil.getObject("work_plat");
        String footprint = "http://127.0.0.1:" + http.port() + "/pan/zuji/index.html";
        // A web request for a page on the server starts WorkTableWebActivity with the page in its
        // "url" extra.
        desk.pushView("{\"viewType\":\"web\",\"title\":\"足迹\",\"url\":\"" + footprint + "\"}");
        assertEquals(footprint, nextStarted(WorkTableWebActivity.class).getStringExtra("url"));
        // a page that asks to keep the browser's toolbar gets it
        String notice = "http://127.0.0.1:" + http.port() + "/MobileApp/assets/workDesk.html";
        // With needHideToolBar false, the desk starts ShortcutBrowser instead, with the type
        // "other".
        desk.pushView("{\"viewType\":\"web\",\"title\":\"公告\",\"needHideToolBar\":false,\"url\":\"" + notice + "\"}");
        assertEquals("other", nextStarted(ShortcutBrowser.class).getStringExtra("type"));
    }

    /** Logout goes back to the login and ends the main tabs; the tabs of the next login have their own title bar. */
    @Test
    public void logoutReturnsToTheLoginAndTheNextLoginHasItsTitleBar() throws Exception {
        RemindActivity remind = Robolectric.buildActivity(RemindActivity.class).setup().get();
        // remind_exit logs out: the login intent carries the mode ConversationActivity, the tabs
        // are finishing and user 1 is offline on the IM server.
        remind.findViewById(R.id.remind_exit).performClick();
        Intent back = nextStarted(LoginActivity.class);
        assertEquals("ConversationActivity", back.getStringExtra("mode"));
        assertTrue(tabs.isFinishing());
        assertFalse(ImServer.current().isOnline(1));

        // The old tabs are destroyed before the second login, so the new tabs' title must be set
        // up by themselves.
        main.pause().stop().destroy();
        MainTabActivity again = logInFrom(back).get();
        waitFor(() -> again.findViewById(R.id.title_textView) != null
                && "工作台".contentEquals(((TextView) again.findViewById(R.id.title_textView)).getText()));
    }

    /** A tap on a tab's indicator in the tab bar switches to that tab, whose name the title takes. */
    @Test
    public void tappingATabIndicatorSwitchesTabs() throws Exception {
        ShadowHostingTabHost host = Shadow.extract(tabs.getTabHost());
        // The shadow records the labels of the tabs that are added; the wait covers tabs that are
        // added after setup.
        waitFor(() -> host.labels().contains("消息"));
        int message = host.labels().indexOf("消息");
        tabs.getTabHost().getTabWidget().getChildTabViewAt(message).performClick();
        assertEquals(message, tabs.getTabHost().getCurrentTab());
        assertEquals("消息", tabs.tittle);
    }

    /** Back from a shared file's colleague picker, the tabs come back on 工作台 and each indicator selects its tab. */
    @Test
    public void tabsAreMadeAgainAfterTheSharedFilesColleaguePicker() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "合同.pdf");
        Files.write(file.toPath(), new byte[2048]);
        // A PDF is shared into BeginActivity while the tabs are paused; ll_ts opens the colleague
        // picker, head_close leaves it, and resume then brings the tabs back.
        main.pause();
        Robolectric.buildActivity(BeginActivity.class, new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)).setType("application/pdf")).setup();
        Robolectric.buildActivity(ShareFileActivity.class, nextStarted(ShareFileActivity.class)).setup().get()
                .findViewById(R.id.ll_ts).performClick();
        Robolectric.buildActivity(StaffActivity.class, nextStarted(StaffActivity.class)).setup().get()
                .findViewById(R.id.head_close).performClick();
        main.resume();

        TabWidget widget = tabs.getTabHost().getTabWidget();
        // Four tabs, with 工作台 at index 1, both as its label and as the title.
        assertEquals(4, widget.getTabCount());
        assertEquals("工作台", label(widget, 1).getText().toString());
        assertEquals("工作台", ((TextView) tabs.findViewById(R.id.title_textView)).getText().toString());
        // 工作台 (tab 1) is current as the tabs come back; then a tap on each indicator
        for (int tab : new int[] {1, 0, 1, 2, 3}) {
            if (tab != tabs.getTabHost().getCurrentTab()) {
                widget.getChildTabViewAt(tab).performClick();
            }
            assertEquals(tab, tabs.getTabHost().getCurrentTab());
            // At every step, exactly the current tab's label has the tab_select color and the
            // three others have tab_text.
            for (int i = 0; i < 4; i++) {
                int color = tabs.getColor(i == tab ? R.color.tab_select : R.color.tab_text);
                assertEquals(color, label(widget, i).getCurrentTextColor());
            }
        }
    }

    /** The downloaded companion app is handed to the installer through the app's file provider, with the right to read it. */
    @Test
    public void downloadedCompanionAppGoesToTheInstaller() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "GMPP/download/gmpp.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "PK companion".getBytes(StandardCharsets.ISO_8859_1));
        // as the download service reports the finished file
        tabs.sendBroadcast(new Intent("com.gardevik.im.done").putExtra("apkdir", apk.getPath()));

        Intent install = ImTestSupport.nextViewIntent();
        // The data URI has the app's file provider authority, and the read grant flag must be set
        // so the installer can open it.
        assertEquals("com.gardevik.im.view.android7.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** The system starting the download service again after killing it (without its intent) stops it. */
    @Test
    public void downloadServiceRestartedWithoutItsIntentStops() {
        DownloadApkService service = Robolectric.setupService(DownloadApkService.class);
        // The service is called directly with a null intent, flags 0 and start id 1; the shadow
        // records whether it stopped itself.
        service.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private static TextView label(TabWidget widget, int tab) {
        // Each indicator holds its text in the platform's android.R.id.title view.
        return widget.getChildTabViewAt(tab).findViewById(android.R.id.title);
    }

    @Test
    public void droppedConnectionIsLoggedInAgain() throws Exception {
        // The connectivity broadcast makes the tabs mark the network as open, which the relogin
        // below depends on.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> tabs.isOpenNetWork);
        // After the server drops user 1, the app must log in again by itself; both the server's
        // online state and Constants.currentLoginState must show it.
        ImServer.current().disconnect(1);
        waitFor(() -> ImServer.current().isOnline(1) && Constants.currentLoginState);
    }

    @Test
    public void serverBackOnItsAddressIsReconnected() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The server object is kept because stopCurrent ends the current one; restart brings this
        // same server back on its address.
        ImServer server = ImServer.current();
        waitFor(() -> tabs.isOpenNetWork && server.isOnline(1));
        ImServer.stopCurrent();
        waitFor(() -> !Constants.currentLoginState);
        server.restart();
        waitFor(() -> server.isOnline(1) && Constants.currentLoginState);
    }

    @Test
    public void forcedQuitFromTheServerShowsItsDialog() throws Exception {
        // The forced quit must show the forceQuit string in the login dialog and leave user 1
        // offline.
        ImServer.current().forceQuit(1, 1);
        assertEquals(tabs.getString(R.string.forceQuit), dialogText(R.id.login_dialogmessage));
        assertFalse(ImServer.current().isOnline(1));
    }

    @Test
    public void passwordChangedThroughTheServersFormSendsBackToTheLogin() throws Exception {
        AccountManagerActivity account = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        account.findViewById(R.id.accountmanager_m_password).performClick();
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class,
                nextStarted(ModifyPasswordActivity.class)).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) modify.findViewById(R.id.webview);
        String form = "http://127.0.0.1:" + http.port() + "/Org/password/UserPasswordForm.aspx?usercode=zhangsan";
        assertEquals(form, shadowOf(web).getLastLoadedUrl());

        // The form is posted with a plain HttpURLConnection rather than through the web view;
        // redirects are off so the Location header can be read.
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new URL(form).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.getOutputStream().write("oldpwd=123456&newpwd=abcdef&confirmpwd=abcdef".getBytes(StandardCharsets.UTF_8));
        // Location may be relative, so it is resolved against the form's URL.
        String next = new URL(new URL(form), post.getHeaderField("Location")).toString();
        // Handing the redirect target to the web view's client as a page start is what leads the
        // screen to show password_success.
        shadowOf(web).getWebViewClient().onPageStarted(web, next, null);
        assertEquals(modify.getString(R.string.password_success), dialogText(R.id.login_dialogmessage));
        // The dialog's button sends the user back to the login, and the IM server must now accept
        // the new password.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.login_dialogbutton).performClick();
        nextStarted(LoginActivity.class);
        assertTrue(ImServer.current().checkPassword("zhangsan", "abcdef"));
    }
}
