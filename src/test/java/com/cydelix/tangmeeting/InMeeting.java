package com.cydelix.tangmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cydelix.TangSdkApp;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.host.MeetingRestServer;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.ConferenceReq;
import com.cydelix.sdk.PreferredVoiceType;
import com.cydelix.sdk.TangCallback;
import com.cydelix.sdk.TangInterface;
import com.cydelix.sdk.TransitActivity;
import com.cydelix.tangmeeting.bean.HostUrls;
import com.cydelix.tangmeeting.meeting.MeetingActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: joins meeting 12345678 the way the app does (REST stand-in, TransitActivity, MeetingActivity). */
public class InMeeting {
    public final Application app = RuntimeEnvironment.getApplication();
    public final MeetingRestServer server = new MeetingRestServer(0);
    public MeetingActivity meeting;

    public InMeeting(String userId) throws Exception {
        this(userId, null);
    }

    public InMeeting(String userId, TangInterface.InvitationType invitation) throws Exception {
        this(request(userId, invitation));
    }

    /** The request a host makes for the user (VoIP, 张三, meeting 12345678). */
    public static ConferenceReq request(String userId, TangInterface.InvitationType invitation) {
        // Only the user id and the invitation type vary. The name and the meeting number are
        // fixed.
        ConferenceReq req = new ConferenceReq(userId, "张三", "12345678");
        req.setPreferredVoiceType(PreferredVoiceType.VOIP);
        req.setInvitationType(invitation);
        return req;
    }

    public InMeeting(ConferenceReq req) throws Exception {
        // Permissions are granted before serve and join, so the whole join flow runs with them.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        serve(server);
        join(req);
    }

    /** Starts the REST stand-in and points the meeting's host URLs at it. */
    public static void serve(MeetingRestServer server) {
        server.start();
        String url = server.getBaseUrl();
        TangSdkApp.setHostUrls(new HostUrls(url, url, url, url, url));
    }

    /** Joins through the REST stand-in and opens the meeting screen. */
    public void join(ConferenceReq req) throws Exception {
        meeting = open(app, req).get();
    }

    /** Joins as the request says and opens the meeting screen the app starts (through TransitActivity). */
    public static ActivityController<MeetingActivity> open(Application app, ConferenceReq req) throws InterruptedException {
        // The callback is ignored. The helper follows the activities the app starts instead.
        TangInterface.joinConference(app, req, new TangCallback<String>() {
            @Override
            public void onCallback(BaseResp<String> resp) {
            }
        });
        Intent transit = nextStarted(app);
        // Each step asserts with a message, so a stalled flow fails at the activity that never
        // started.
        assertNotNull("TransitActivity started", transit);
        assertEquals(TransitActivity.class.getName(), transit.getComponent().getClassName());
        TransitActivity transitActivity = Robolectric.buildActivity(TransitActivity.class, transit).setup().get();
        // The meeting intent is started by TransitActivity, so it is read from that activity's
        // shadow, not the application's.
        Intent meeting = shadowOf(transitActivity).getNextStartedActivity();
        assertNotNull("MeetingActivity started", meeting);
        assertEquals(MeetingActivity.class.getName(), meeting.getComponent().getClassName());
        ActivityController<MeetingActivity> controller = Robolectric.buildActivity(MeetingActivity.class, meeting).setup();
        // Runs tasks posted during MeetingActivity setup before the caller uses the screen.
        idle();
        return controller;
    }

    /** Waits up to 10 s (the REST stand-in's answer) for the next activity the app starts; null if none. */
    public static Intent nextStarted(Application app) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // Idles before each check so posted starts get recorded. The intent returned is
            // consumed, so the next call sees the one after it.
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void leave() {
        leaveConference();
        server.stop();
    }

    /** Leaves the conference; the REST stand-in stays for the next join. */
    public void leaveConference() {
        // leaveConf runs only when in a conference. Entering is cleared either way, so a
        // half-finished join cannot block the next one.
        if (MainBusiness.getInstance().isInConf()) {
            MainBusiness.getInstance().leaveConf();
            idle();
        }
        TangInterface.setEntering(false);
    }
}
