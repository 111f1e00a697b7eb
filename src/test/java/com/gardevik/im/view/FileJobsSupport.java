package com.gardevik.im.view;

import static com.gardevik.im.view.ImTestSupport.nextStarted;
import static com.gardevik.im.view.ImTestSupport.waitFor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.host.FilePackageStandIn;
import com.gardevik.im.host.FileServiceStandIn;
import com.gardevik.im.host.ImHttpServer;
import com.gardevik.im.host.PanStandIn;
import com.gardevik.im.util.SharePreferenceUtils;
import com.lzy.okgo.model.Response;
import com.pririlor.ResultStringCallback;
import com.zenbetro.filepicker.util.OkGoUtils;
import com.zenbetro.filepicker.util.SystemUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Logs in through the real login screen against the stand-ins, then does what the main tabs do for
 * the file screens (server address, glk-config), since Robolectric's TabHost starts no tab content.
 */
final class FileJobsSupport {
    private FileJobsSupport() {
    }

    static ImHttpServer logIn() throws Exception {
        // The services are added before the login, so the app's first requests already find them.
        ImHttpServer http = ImTestSupport.startServers();
        install(http);
        // PanStandIn's files outlive a test, so they are cleared here; otherwise
        // PanStandIn.filesIn would count files from an earlier test.
        PanStandIn.clear();
        // This is reset so the wait below ends on this login's config, not on a value left over
        // from an earlier test.
        Constants.service_address_config = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> login.httpConnected && login.mLogin_Username != null);
        login.mLogin_Username.setText("zhangsan");
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_login).performClick();
        // The tabs are only taken off the started queue, not built. The address and config setup
        // below stands in for them.
        nextStarted(MainTabActivity.class);

        Application app = RuntimeEnvironment.getApplication();
        // These read the server address and port the login stored. The default is "0" when a key
        // is absent.
        Constants.service_address = app.getSharedPreferences("im", Context.MODE_PRIVATE).getString("server_adress", "0");
        Constants.service_port = app.getSharedPreferences("im", Context.MODE_PRIVATE).getString("server_port", "0");
        OkGoUtils.getConfig(app, "", new ResultStringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // The config is stored under glk-config before initConfig runs, in that order.
                SharePreferenceUtils.put(app, "glk-config", sucessMess);
                SystemUtil.initConfig(app);
            }
        });
        // The config arrives asynchronously, so this blocks until Constants.service_address_config
        // is set.
        waitFor(() -> Constants.service_address_config != null);
        return http;
    }

    /** The intent the work desk's startBrowser builds for a page link (pushView "web", toolbar hidden). */
    static Intent deskLink(Class<?> screen, String url, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // ispan is set only for the file browser opening a /pan/index page.
        if (screen == FileShortcutBrowser.class && url.contains("/pan/index")) {
            intent.putExtra("ispan", true);
        }
        intent.putExtra("isdesk", false);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("type", "office");
        return intent;
    }

    /** Adds the file, file-package and pan services to the HTTP stand-in unless it has them. */
    private static void install(ImHttpServer http) {
        try {
            // Each install is tried on its own, so one service already present does not stop the
            // others from being added.
            FileServiceStandIn.install(http::handle);
        } catch (IllegalArgumentException alreadyThere) {
            // the server installs it itself
        }
        try {
            FilePackageStandIn.install(http::handle);
        } catch (IllegalArgumentException alreadyThere) {
            // the server installs it itself
        }
        try {
            PanStandIn.install(http.address(), http::handle);
        } catch (IllegalArgumentException alreadyThere) {
            // the server installs it itself
        }
    }
}
