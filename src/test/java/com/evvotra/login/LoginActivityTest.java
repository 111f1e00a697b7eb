/*
 * Runs the join flow end to end against a local REST server. The login form starts TransitActivity
 * with the enterMeeting action, and TransitActivity starts MeetingActivity. Building that activity
 * leaves MainBusiness in the conference. setUp points every host URL at the server and grants the
 * audio permission before any activity is built. Each test then builds the next activity by hand
 * from the intent InMeeting.nextStarted returns, and idles the main looper so that posted results
 * reach the screens.
 */
package com.evvotra.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.host.MeetingRestServer;
import com.cydelix.sdk.TransitActivity;
import com.cydelix.tangmeeting.InMeeting;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.MeetingActivity;
import com.evvotra.HostUrl;
import com.evvotra.setting.SettingContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private MeetingRestServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take any free port; getBaseUrl then gives the address the URLs
        // below use.
        server = new MeetingRestServer(0);
        server.start();
        HostUrl urls = new HostUrl();
        urls.setUniformUrl(server.getBaseUrl());
        urls.setMeetServiceUrl(server.getBaseUrl());
        urls.setQsUrl(server.getBaseUrl());
        urls.setMeetnowUrl(server.getBaseUrl());
        // All four host URLs point at the same local server, and setHasSetUrl marks them as set.
        SettingContext.getInstance().setHostUrls(urls);
        SettingContext.getInstance().setHasSetUrl();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void joinFromMeetingLinkOpensTheMeeting() throws Exception {
        // The intent carries a meeting link in its url extra rather than starting the form empty.
        Intent link = new Intent(app, LoginActivity.class).putExtra("url", "http://desk.example/app?appid=qshy");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
        ((EditText) login.findViewById(R.id.evvotra_login_name_et)).setText("张三");
        ((EditText) login.findViewById(R.id.evvotra_login_pcode_et)).setText("12345678");
        login.findViewById(R.id.evvotra_login_join_btn).performClick();

        // The click sends the join request to the local server. The next started intent must be
        // TransitActivity's enterMeeting, and LoginContext now holds the typed name and pcode.
        Intent transit = InMeeting.nextStarted(app);
        assertNotNull("the join request got no cmdline back", transit);
        assertEquals(TransitActivity.class.getName(), transit.getComponent().getClassName());
        assertEquals("enterMeeting", transit.getAction());
        assertEquals("张三", LoginContext.getInstance().getUsername());
        assertEquals("12345678", LoginContext.getInstance().getPcode());

        // Robolectric starts nothing on its own, so TransitActivity is built from the captured
        // intent; it in turn asks for MeetingActivity with audioType 1.
        Robolectric.buildActivity(TransitActivity.class, transit).setup();
        Intent meeting = InMeeting.nextStarted(app);
        assertNotNull(meeting);
        assertEquals(MeetingActivity.class.getName(), meeting.getComponent().getClassName());
        assertEquals(1, meeting.getIntExtra("audioType", -1));
        // Idling the main looper runs posted work, after which the form shows the joined message.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.evvotra_login_joined),
                ((TextView) login.findViewById(R.id.evvotra_login_result_tv)).getText().toString());

        // Building MeetingActivity and idling again completes the join: MainBusiness is in the
        // conference under the typed user name.
        Robolectric.buildActivity(MeetingActivity.class, meeting).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainBusiness.getInstance().isInConf());
        assertEquals("张三", MainBusiness.getInstance().getconfMyUser().getUserName());
    }

    /** The meeting's host joins with his account id (kept for next time), gets the open meeting back on joining again, and ends it for all. */
    @Test
    public void hostJoinsWithHisIdAndEndsTheMeetingForAll() throws Exception {
        // Filling the user id field makes this participant the meeting's host, as isRoleMaster
        // shows after the join.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.evvotra_login_name_et)).setText("王经理");
        ((EditText) login.findViewById(R.id.evvotra_login_userid_et)).setText("10001");
        ((EditText) login.findViewById(R.id.evvotra_login_pcode_et)).setText("12345678");
        login.findViewById(R.id.evvotra_login_join_btn).performClick();

        Robolectric.buildActivity(TransitActivity.class, InMeeting.nextStarted(app)).setup();
        MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class, InMeeting.nextStarted(app)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10001", LoginContext.getInstance().getUserId());
        assertTrue(MainBusiness.getInstance().getconfMyUser().isRoleMaster());

        // joining again while the meeting is open brings it back
        login.findViewById(R.id.evvotra_login_join_btn).performClick();
        // With the meeting open, the second click goes straight to MeetingActivity, skipping
        // TransitActivity.
        assertEquals(MeetingActivity.class.getName(), InMeeting.nextStarted(app).getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.evvotra_login_joined),
                ((TextView) login.findViewById(R.id.evvotra_login_result_tv)).getText().toString());

        // The exit button opens a dialog whose end-for-all box is shown for the host. Checking it
        // before leaving finishes the activity and takes MainBusiness out of the conference.
        meeting.findViewById(R.id.meeting_exit_meeting_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog exit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.CheckBox endForAll = (android.widget.CheckBox) exit.findViewById(R.id.gnet_leave_meeting_end_check);
        assertTrue(endForAll.isShown());
        endForAll.setChecked(true);
        exit.findViewById(R.id.gnet_leave_meeting_leave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(meeting.isFinishing());
        assertFalse(MainBusiness.getInstance().isInConf());
    }
}
