/*
 * Checks the page that opens after leaving a meeting. The test leaves through the exit dialog and
 * builds MarketActivity from the intent that was started. It then checks the URL its WebView
 * loaded against the test server and calls the JavaScript bridge object the same way the page's
 * script would. Finally it edits the shared MarketInfo and builds a second page to check that
 * special characters in query values decode back unchanged.
 */
package com.cydelix.tangmeeting.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.cydelix.tangmeeting.InMeeting;
import com.cydelix.tangmeeting.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/** The after-meeting market page. */
@RunWith(RobolectricTestRunner.class)
public class MarketActivityTest {
    /**
     * Created in setUp and left in tearDown; gives the test its meeting screen and its server.
     */
    private InMeeting inMeeting;

    @Before
    public void setUp() throws Exception {
        inMeeting = new InMeeting("");
    }

    @After
    public void tearDown() {
        inMeeting.leave();
    }

    /**
     * Leaving a meeting whose command line asks for after-meeting marketing opens the market page (it shows once
     * a week, so its jobs share one test): the meeting's user and conference on its served address, and its
     * bridge nativeObj.
     */
    @Test
    public void marketPageOpensAfterTheMeetingAndAnswersItsScript() throws Exception {
        // The exit button opens the leave dialog, and idling lets it show.
        inMeeting.meeting.findViewById(R.id.meeting_exit_meeting_btn).performClick();
        InMeeting.idle();
        // Choosing leave in the dialog is what starts MarketActivity, read from the meeting
        // screen's recorded starts below.
        ShadowDialog.getLatestDialog().findViewById(R.id.gnet_leave_meeting_leave).performClick();
        InMeeting.idle();
        Intent next = shadowOf(inMeeting.meeting).getNextStartedActivity();
        assertEquals(MarketActivity.class.getName(), next.getComponent().getClassName());

        MarketActivity page = Robolectric.buildActivity(MarketActivity.class, next).setup().get();
        WebView web = (WebView) page.findViewById(R.id.gnet_market_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL is used as the failure message so a mismatch shows what was loaded.
        assertTrue(url, url.startsWith(inMeeting.server.getBaseUrl() + "/market/index.html?"));
        // The name is matched in percent-encoded form and with a leading "&", so it must not be
        // the first query parameter.
        assertTrue(url, url.contains("&name=%E5%BC%A0%E4%B8%89"));
        // Opens a real HTTP connection to the loaded URL; 200 shows the test server serves the
        // page file.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        // The object registered as "nativeObj" is the activity itself, hence the cast.
        MarketActivity nativeObj = (MarketActivity) shadowOf(web).getJavascriptInterface("nativeObj");

        // Calls the bridge method directly, as the page's script would; it must start a VIEW
        // intent carrying the given URL.
        nativeObj.openBrowser("https://example.com/offer");
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/offer", browser.getDataString());

        // onClose finishes the page.
        nativeObj.onClose();
        assertTrue(page.isFinishing());

        // an email with a plus and a register address with its own query each reach the page as they are
        MarketInfo info = MarketService.getInstance().getMarketInfo();
        // The email holds "+" and the register address holds "?", "&" and "=", all of which would
        // be misread if put into the query raw.
        info.setEmail("li+meeting@example.com");
        info.setRegistUrl("https://example.com/reg?a=1&b=2");
        // Built without an intent, the second page still reads the edited values from
        // MarketService's shared MarketInfo.
        Uri again = Uri.parse(shadowOf((WebView) Robolectric.buildActivity(MarketActivity.class).setup().get()
                .findViewById(R.id.gnet_market_webview)).getLastLoadedUrl());
        assertEquals("li+meeting@example.com", again.getQueryParameter("email"));
        // getQueryParameter decodes the value, so equality means the address was encoded whole;
        // the parameter is named registerUrl though the setter is setRegistUrl.
        assertEquals("https://example.com/reg?a=1&b=2", again.getQueryParameter("registerUrl"));
    }
}
