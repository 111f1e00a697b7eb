// The program's start under Robolectric (the host): launches the launcher activity with the real
// Application class, the IM stand-ins (ImServer, ImHttpServer) and the push broker on 127.0.0.1, follows each activity
// it starts, entering the app and logging in with a demo account (-Dim.user, -Dim.password) on the
// way, and prints what each screen shows; then joins a meeting from the meeting host's start
// (com.evvotra.login.LoginActivity) against the meeting stand-in (MeetingRestServer).
// Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package com.gardevik.im.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;


import com.cydelix.TangSdkApp;
import com.cydelix.host.MeetingRestServer;
import com.cydelix.tangmeeting.bean.HostUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final int MAX_SCREENS = 8;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        ImServer.start();
        PushBroker.start();
        ImHttpServer http = ImHttpServer.start();
        FileServiceStandIn.install(http::handle);
        FilePackageStandIn.install(http::handle);
        PanStandIn.install(http.address(), http::handle);
        System.out.println("IM stand-ins: HTTP " + http.address() + ", IM server " + ImServer.current().host() + ":"
                + ImServer.current().port() + ", push broker 127.0.0.1:" + PushBroker.port());
        app.getSharedPreferences("im", Context.MODE_PRIVATE).edit().putString("server_adress", "127.0.0.1")
                .putString("server_port", String.valueOf(http.port())).commit();
        MeetingRestServer meeting = new MeetingRestServer(0);
        meeting.start();
        String meetingUrl = meeting.getBaseUrl();
        TangSdkApp.setHostUrls(new HostUrls(meetingUrl, meetingUrl, meetingUrl, meetingUrl, meetingUrl));
        System.out.println("Meeting stand-in: REST " + meetingUrl);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int i = 0; i < MAX_SCREENS && intent != null; i++) {
            Activity activity = launch(intent);
            if (activity == null) {
                break;
            }
            ShadowLooper.idleMainLooper();
            act(activity);
            print(activity);
            intent = next(app);
        }
        meetingTour(app, meetingUrl);
        meeting.stop();
        ImHttpServer.stopCurrent();
        ImServer.stopCurrent();
        PushBroker.stop();
    }

    /** Does what a user does on the screens that wait for one: enters the app, logs in. */
    private static void act(Activity activity) throws InterruptedException {
        View go = find(activity, "go");
        if (go != null) {
            print(activity);
            System.out.println("-> 进入程序");
            go.performClick();
            return;
        }
        TextView user = (TextView) find(activity, "login_username");
        View parent = find(activity, "login_parent_layout");
        for (int t = 0; t < 100 && parent != null && parent.getVisibility() != View.VISIBLE; t++) {
            idle();
        }
        if (user != null && find(activity, "login_login") != null) {
            String code = System.getProperty("im.user", "zhangsan");
            user.setText(code);
            ((TextView) find(activity, "login_password")).setText(System.getProperty("im.password", "123456"));
            print(activity);
            System.out.println("-> 登录 " + code);
            find(activity, "login_login").performClick();
        }
    }

    private static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return id == 0 ? null : activity.findViewById(id);
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
    }

    /** The next activity the app starts, waiting up to 15 s for the app's threads and servers. */
    private static Intent next(Application app) throws InterruptedException {
        for (int t = 0; t < 150; t++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            idle();
        }
        return null;
    }

    /** Builds the activity an intent names and runs it to the resumed state. */
    @SuppressWarnings("unchecked")
    static Activity launch(Intent intent) {
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (name == null) {
            System.out.println("-> " + intent + " (no activity of this app)");
            return null;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            System.out.println("-> " + name + " (not in the build yet)");
            return null;
        }
    }

    /** Prints the screen's class and the texts of its visible text views. */
    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        List<String> texts = new ArrayList<>();
        if (activity.getWindow() != null) {
            collect(activity.getWindow().getDecorView(), texts);
        }
        for (String t : texts) {
            System.out.println("   " + t);
        }
        if (activity instanceof TabActivity) {
            TabHost tabs = ((TabActivity) activity).getTabHost();
            ShadowHostingTabHost host = Shadow.extract(tabs);
            System.out.println("   tabs: " + host.labels() + ", showing " + host.labels().get(tabs.getCurrentTab()));
            Activity current = host.tabActivity(tabs.getCurrentTabTag());
            if (current != null) {
                print(current);
            }
        }
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            if (t != null && t.length() > 0) {
                out.add("[" + v.getClass().getSimpleName() + "] " + t);
            } else if (hint != null && hint.length() > 0) {
                out.add("[" + v.getClass().getSimpleName() + "] (" + hint + ")");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /**
     * The meeting host's start, opened as work_plat opens a meeting link (appid=qshy): types a name, an
     * account id and a meeting code (-Dmeeting.name, -Dmeeting.userid, empty for a guest, -Dmeeting.pcode),
     * joins, and follows the screens into the meeting.
     */
    private static void meetingTour(Application app, String url) throws InterruptedException {
        Activity login = launch(new Intent(app, com.evvotra.login.LoginActivity.class).putExtra("url", url + "/app?appid=qshy"));
        ((TextView) find(login, "evvotra_login_name_et")).setText(System.getProperty("meeting.name", "张三"));
        ((TextView) find(login, "evvotra_login_userid_et")).setText(System.getProperty("meeting.userid", ""));
        ((TextView) find(login, "evvotra_login_pcode_et")).setText(System.getProperty("meeting.pcode", "12345678"));
        print(login);
        System.out.println("-> 加入会议");
        find(login, "evvotra_login_join_btn").performClick();
        Intent intent;
        for (int i = 0; i < 3 && (intent = next(app)) != null; i++) {
            Activity activity = launch(intent);
            if (activity == null) {
                break;
            }
            idle();
            print(activity);
        }
        print(login);
    }
}
