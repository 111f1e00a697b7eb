package com.cydelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cydelix.TangSdkApp;
import com.cydelix.host.MeetingRestServer;
import com.cydelix.tangmeeting.bean.HostUrls;
import com.cydelix.tangmeeting.util.LanguageSettingUtil;
import com.tang.gnettangsdk.GNetTangSDKWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TangInterfaceTest {
    private MeetingRestServer server;
    private Application app;
    private final List<BaseResp<String>> results = new ArrayList<>();
    private final TangCallback<String> callback = new TangCallback<String>() {
        @Override
        public void onCallback(BaseResp<String> resp) {
            results.add(resp);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new MeetingRestServer(0);
        server.start();
        String url = server.getBaseUrl();
        TangSdkApp.setHostUrls(new HostUrls(url, url, url, url, url));
    }

    @After
    public void tearDown() {
        TangInterface.setEntering(false);
        server.stop();
    }

    private void waitForResult() throws InterruptedException {
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void appStartsWithTheMeetingSdk() {
        assertTrue(app instanceof TangSdkApp);
        assertNotNull(TangSdkApp.getQsConfig());
        assertNotNull(TangSdkApp.getAppContext());
        assertEquals(GNetTangSDKWrapper.getGNetTangService().getGNetTangVersion(), TangInterface.getGnetTangVersion());
        assertFalse(TangInterface.isConferenceCreated());
    }

    @Test
    public void badNameEndsWith40012() {
        TangInterface.joinConference(app, new ConferenceReq("", "名字'%", "12345678"), callback);
        assertEquals(1, results.size());
        assertFalse(results.get(0).getResult());
        assertEquals(40012, results.get(0).getErrorCode());
        assertFalse(TangInterface.isEntering());
    }

    @Test
    public void secondJoinWhileEnteringEndsWith17001AndCancelWith15007() {
        TangInterface.joinConference(app, new ConferenceReq("", "张三", "12345678"), callback);
        TangInterface.joinConference(app, new ConferenceReq("", "李四", "12345678"), callback);
        assertEquals(1, results.size());
        assertEquals(17001, results.get(0).getErrorCode());

        TangInterface.cancelEnterMeeting();
        assertEquals(2, results.size());
        assertEquals(15007, results.get(1).getErrorCode());
        assertFalse(TangInterface.isEntering());
    }

    @Test
    public void serverErrorIsShownAndEndsAsCancelled() throws Exception {
        TangInterface.joinConference(app, new ConferenceReq("", "张三", "55550000"), callback);
        waitForResult();
        assertEquals(1, results.size());
        assertEquals(15007, results.get(0).getErrorCode());
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals("showAlert", alert.getAction());
        ShowAlertConfig config = (ShowAlertConfig) alert.getSerializableExtra("alertConfig");
        assertEquals(50311, config.getCode());
    }

    @Test
    public void environmentDomainAndLanguageSettings() {
        TangInterface.initEnvironment(TangInterface.Environment.BETA);
        assertFalse(TangSdkApp.isOnlineServer());
        TangInterface.initEnvironment(TangInterface.Environment.ONLINE);
        assertTrue(TangSdkApp.isOnlineServer());

        TangInterface.setUniformDomain(new String[]{server.getBaseUrl() + "/"});
        assertEquals(server.getBaseUrl() + "/", TangSdkApp.getUniformHostUrl());

        TangInterface.initLanguage(app, TangInterface.Language.ENGLISH);
        assertEquals("en", LanguageSettingUtil.getInstance(app).getLanguage());
        assertEquals("en", app.getResources().getConfiguration().locale.getLanguage());
        TangInterface.initLanguage(app, TangInterface.Language.CHINESE);
        assertEquals("zh", app.getResources().getConfiguration().locale.getLanguage());
    }
}
