/*
 * Opens the satisfaction survey page and drives the bridge object its script talks to. The page is
 * first checked to answer 200, so a missing page fails there and not inside the WebView. The
 * activity itself is registered as nativeObj, and the test calls its methods the way the page's
 * script would.
 */
package com.cydelix.tangmeeting.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.InMeeting;
import com.cydelix.tangmeeting.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The satisfaction survey MeetingActivity opens after the meeting, and its page's bridge nativeObj. */
@RunWith(RobolectricTestRunner.class)
public class UserSurveyActivityTest {
    private InMeeting inMeeting;

    @Before
    public void setUp() throws Exception {
        inMeeting = new InMeeting("");
    }

    @After
    public void tearDown() {
        inMeeting.leave();
    }

    @Test
    public void surveyPageAnswersItsScript() throws Exception {
        String url = TangSdkApp.getMeetserviceHostUrl() + "/survey/satisfaction.html";
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());
        Intent intent = new Intent(inMeeting.app, UserSurveyActivity.class).putExtra("webUrl", url);
        UserSurveyActivity page = Robolectric.buildActivity(UserSurveyActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.gnet_user_survey_webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        UserSurveyActivity nativeObj = (UserSurveyActivity) shadowOf(web).getJavascriptInterface("nativeObj");

        // getSurveyData returns JSON whose domain is the meeting-service host and which carries a
        // giveWebData entry.
        JsonObject data = JsonParser.parseString(nativeObj.getSurveyData()).getAsJsonObject();
        assertEquals(TangSdkApp.getMeetserviceHostUrl(), data.get("domain").getAsString());
        assertTrue(data.has("giveWebData"));

        // openWindow starts another survey page with the given URL in webUrl and isTop set to
        // true.
        nativeObj.openWindow(url + "?page=2");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(url + "?page=2", next.getStringExtra("webUrl"));
        assertTrue(next.getBooleanExtra("isTop", false));

        // onClose, as called from the page, finishes the activity.
        nativeObj.onClose();
        assertTrue(page.isFinishing());
    }
}
