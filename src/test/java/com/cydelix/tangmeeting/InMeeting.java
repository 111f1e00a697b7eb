package com.cydelix.tangmeeting;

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
        ConferenceReq req = new ConferenceReq(userId, "张三", "12345678");
        req.setPreferredVoiceType(PreferredVoiceType.VOIP);
        req.setInvitationType(invitation);
        return req;
    }

    public InMeeting(ConferenceReq req) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        server.start();
        String url = server.getBaseUrl();
        TangSdkApp.setHostUrls(new HostUrls(url, url, url, url, url));
        join(req);
    }

    /** Joins through the REST stand-in and opens the meeting screen. */
    public void join(ConferenceReq req) throws Exception {
        TangInterface.joinConference(app, req, new TangCallback<String>() {
            @Override
            public void onCallback(BaseResp<String> resp) {
            }
        });
        Intent transit = null;
        for (int i = 0; i < 500 && transit == null; i++) {
            idle();
            transit = shadowOf(app).getNextStartedActivity();
            if (transit == null) {
                Thread.sleep(20);
            }
        }
        assertNotNull("TransitActivity started", transit);
        TransitActivity transitActivity = Robolectric.buildActivity(TransitActivity.class, transit).setup().get();
        meeting = Robolectric.buildActivity(MeetingActivity.class,
                shadowOf(transitActivity).getNextStartedActivity()).setup().get();
        idle();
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
        if (MainBusiness.getInstance().isInConf()) {
            MainBusiness.getInstance().leaveConf();
            idle();
        }
        TangInterface.setEntering(false);
    }
}
