/*
 * Robolectric tests of the TangInterface meeting entry points, run against a local
 * MeetingRestServer. Each test sends requests through TangInterface with a callback that collects
 * responses in results. Where the flow needs a user answer, the test drives the started
 * TransitActivity and its dialog. It then asserts on error codes, alert codes and started intents.
 * setUp starts the server; tearDown stops it and clears the entering flag.
 */
package com.cydelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cydelix.TangSdkApp;
import com.cydelix.http.biz.req.LogSubmitReq;
import com.cydelix.tangmeeting.InMeeting;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.state.ConferenceContext;
import com.cydelix.host.MeetingRestServer;
import com.cydelix.tangmeeting.util.LanguageSettingUtil;
import com.tang.gnettangsdk.GNetTangSDKWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TangInterfaceTest {
    private MeetingRestServer server;
    private Application app;
    /**
     * Each callback response is appended in order, so tests can check both the count and the
     * position.
     */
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
        InMeeting.serve(server);
    }

    @After
    public void tearDown() {
        // Otherwise, a test that leaves a join pending would get the next test's join refused.
        TangInterface.setEntering(false);
        server.stop();
    }

    private void waitForResult() throws InterruptedException {
        // Runs up to 500 rounds of 20 ms, about 10 seconds, idling the main looper each round so
        // posted callbacks run. It returns once a result arrives; on timeout it simply returns and
        // leaves the assertions to fail.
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
        // The version reported through TangInterface must match the one from the SDK wrapper
        // itself.
        assertEquals(GNetTangSDKWrapper.getGNetTangService().getGNetTangVersion(), TangInterface.getGnetTangVersion());
        assertFalse(TangInterface.isConferenceCreated());
    }

    @Test
    public void badNameEndsWith40012() {
        // A name containing a quote and a percent sign is rejected synchronously, with one 40012
        // result and no waiting, and entering is cleared.
        TangInterface.joinConference(app, new ConferenceReq("", "名字'%", "12345678"), callback);
        assertEquals(1, results.size());
        assertFalse(results.get(0).getResult());
        assertEquals(40012, results.get(0).getErrorCode());
        assertFalse(TangInterface.isEntering());
    }

    @Test
    public void secondJoinWhileEnteringEndsWith17001AndCancelWith15007() {
        TangInterface.joinConference(app, new ConferenceReq("", "张三", "12345678"), callback);
        // The first join is still entering, so the second is refused at once with 17001;
        // cancelling then ends the first join with 15007.
        TangInterface.joinConference(app, new ConferenceReq("", "李四", "12345678"), callback);
        assertEquals(1, results.size());
        assertEquals(17001, results.get(0).getErrorCode());

        TangInterface.cancelEnterMeeting();
        assertEquals(2, results.size());
        assertEquals(15007, results.get(1).getErrorCode());
        assertFalse(TangInterface.isEntering());
    }

    @Test
    public void rejoinWithNoMeetingLeavesTheNextJoinFree() {
        // With no meeting to rejoin, the entering flag must stay clear for a later join.
        TangInterface.exitConference();
        TangInterface.reJoinConference();
        assertFalse(TangInterface.isEntering());
    }

    @Test
    public void serverErrorIsShownAndEndsAsCancelled() throws Exception {
        // The test expects this meeting number to make the server answer with an error: the join
        // ends as cancelled with 15007, and a showAlert activity carries code 50311.
        TangInterface.joinConference(app, new ConferenceReq("", "张三", "55550000"), callback);
        waitForResult();
        assertEquals(1, results.size());
        assertEquals(15007, results.get(0).getErrorCode());
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals("showAlert", alert.getAction());
        ShowAlertConfig config = (ShowAlertConfig) alert.getSerializableExtra("alertConfig");
        assertEquals(50311, config.getCode());
    }

    /** Opens TransitActivity as ConferenceControl asked and presses the positive button of its dialog. */
    private void answerInTransit(Intent transit, String typed) {
        // setup takes the activity through create, start and resume, which shows its dialog; a
        // null typed value leaves the input as it is.
        Robolectric.buildActivity(TransitActivity.class, transit).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (typed != null) {
            ((EditText) dialog.findViewById(R.id.gnet_edit_dialog_input)).setText(typed);
        }
        dialog.findViewById(R.id.gnet_alert_positive).performClick();
    }

    @Test
    public void nameTypedInThePromptIsTheNameJoined() throws Exception {
        ConferenceReq req = new ConferenceReq("", "", "12345678");
        // An empty name with the input prompt enabled starts a showInputName activity, and the
        // typed name must reach the conference call string as /user_name.
        req.setShowInputName(true);
        TangInterface.joinConference(app, req, callback);
        Intent prompt = InMeeting.nextStarted(app);
        assertEquals("showInputName", prompt.getAction());
        answerInTransit(prompt, "王五");
        assertEquals("enterMeeting", InMeeting.nextStarted(app).getAction());
        assertTrue(ConferenceContext.getInstance().getConfCallStringData().contains("/user_name:王五"));
    }

    @Test
    public void userAlreadyInTheMeetingEndsTheOldSessionAndJoinsAgain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TangInterface.joinConference(app, new ConferenceReq("10002", "李工", "12345678"), callback);
        // The first join goes through the started TransitActivity and must succeed.
        Robolectric.buildActivity(TransitActivity.class, InMeeting.nextStarted(app)).setup();
        waitForResult();
        assertTrue(results.get(0).getResult());
        // Removes the activity started by the successful join from the started-activity queue
        // before the second join.
        shadowOf(app).getNextStartedActivity();

        // Joining again as the same user brings up an alert with code 50738; pressing its positive
        // button goes on to enterMeeting.
        TangInterface.joinConference(app, new ConferenceReq("10002", "李工", "12345678"), callback);
        Intent alert = InMeeting.nextStarted(app);
        ShowAlertConfig config = (ShowAlertConfig) alert.getSerializableExtra("alertConfig");
        assertEquals(50738, config.getCode());
        // the message says what 50738 means: the account is in this meeting on another device
        assertTrue(config.getContent(), config.getContent().contains("其他设备"));
        answerInTransit(alert, null);
        assertEquals("enterMeeting", InMeeting.nextStarted(app).getAction());
    }

    @Test
    public void uploadLogsSendsTheZippedLogs() throws Exception {
        TangInterface.uploadLogs(new LogSubmitReq("10002", "李工", "li@example.com", "13800000002"), "声音断续", callback);
        waitForResult();
        assertTrue(results.get(0).getResult());
        // The server must record exactly one feedback upload, and its entry must name the
        // uploadlog path and a multipart body.
        assertEquals(1, server.getFeedbacks().size());
        assertTrue(server.getFeedbacks().get(0).startsWith("/rest/user/feedback/uploadlog multipart"));
    }

    @Test
    public void environmentDomainAndLanguageSettings() {
        // Switching the environment toggles isOnlineServer in both directions.
        TangInterface.initEnvironment(TangInterface.Environment.BETA);
        assertFalse(TangSdkApp.isOnlineServer());
        TangInterface.initEnvironment(TangInterface.Environment.ONLINE);
        assertTrue(TangSdkApp.isOnlineServer());

        // The uniform domain is returned exactly as given, trailing slash included.
        TangInterface.setUniformDomain(new String[]{server.getBaseUrl() + "/"});
        assertEquals(server.getBaseUrl() + "/", TangSdkApp.getUniformHostUrl());

        // The language is both stored in LanguageSettingUtil and applied to the application's
        // resource configuration.
        TangInterface.initLanguage(app, TangInterface.Language.ENGLISH);
        assertEquals("en", LanguageSettingUtil.getInstance(app).getLanguage());
        assertEquals("en", app.getResources().getConfiguration().locale.getLanguage());
        TangInterface.initLanguage(app, TangInterface.Language.CHINESE);
        assertEquals("zh", app.getResources().getConfiguration().locale.getLanguage());
    }
}
