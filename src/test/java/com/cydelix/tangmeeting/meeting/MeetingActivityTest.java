package com.cydelix.tangmeeting.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.host.MeetingRestServer;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.ConferenceReq;
import com.cydelix.sdk.PreferredVoiceType;
import com.cydelix.sdk.TangCallback;
import com.cydelix.sdk.TangInterface;
import com.cydelix.sdk.TransitActivity;
import com.cydelix.tangmeeting.bean.HostUrls;
import com.cydelix.tangmeeting.meeting.list.UserListPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The meeting screen as the app reaches it: joining through TangInterface and the REST stand-in,
 * TransitActivity with the preferred audio, then MeetingActivity on the Tang SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingActivityTest {
    static final String HOST_ID = "10001";
    private MeetingRestServer server;
    private Application app;
    private final List<BaseResp<String>> results = new ArrayList<>();
    private ActivityController<MeetingActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins meeting 12345678 as the given user ("" for a guest) with the audio given, and opens
     * the meeting screen the app starts.
     */
    MeetingActivity enter(String userId, PreferredVoiceType voice) throws InterruptedException {
        ConferenceReq req = new ConferenceReq(userId, "张三", "12345678");
        req.setPreferredVoiceType(voice);
        TangInterface.joinConference(app, req, new TangCallback<String>() {
            @Override
            public void onCallback(BaseResp<String> resp) {
                results.add(resp);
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
        assertEquals(TransitActivity.class.getName(), transit.getComponent().getClassName());
        TransitActivity transitActivity = Robolectric.buildActivity(TransitActivity.class, transit).setup().get();
        Intent meeting = shadowOf(transitActivity).getNextStartedActivity();
        assertNotNull("MeetingActivity started", meeting);
        assertEquals(MeetingActivity.class.getName(), meeting.getComponent().getClassName());
        controller = Robolectric.buildActivity(MeetingActivity.class, meeting).setup();
        idle();
        return controller.get();
    }

    @Test
    public void joinsWithVoipAndListsMyself() throws Exception {
        MeetingActivity activity = enter("", PreferredVoiceType.VOIP);
        assertTrue(MainBusiness.getInstance().isInConf());
        UserListPresenter users = MainBusiness.getInstance().getUserListPresenter();
        CbTangUser me = users.getMySelf();
        assertNotNull(me);
        assertEquals("张三", me.getUserName());
        assertTrue(me.isAudioVoip());
        assertTrue(users.getUserList().contains(me));
        assertEquals(1, activity.getIntent().getIntExtra("audioType", 0));
    }
}
