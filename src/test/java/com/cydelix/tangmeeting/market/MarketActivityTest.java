package com.cydelix.tangmeeting.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.tangmeeting.InMeeting;
import com.cydelix.tangmeeting.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The after-meeting market page: the meeting's user and conference on its address, and its bridge nativeObj. */
@RunWith(RobolectricTestRunner.class)
public class MarketActivityTest {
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
    public void marketPageCarriesTheMeetingAndAnswersItsScript() {
        MainBusiness.getInstance().getMeetingPresenter().gatherMarketInfo();
        // The stand-in's command line names no marketing address.
        MarketService.getInstance().getMarketInfo().setMarketUrl(inMeeting.server.getBaseUrl() + "/market");
        MarketActivity page = Robolectric.buildActivity(MarketActivity.class).setup().get();
        WebView web = (WebView) page.findViewById(R.id.gnet_market_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(inMeeting.server.getBaseUrl() + "/market?"));
        assertTrue(url, url.contains("&name=%E5%BC%A0%E4%B8%89"));
        MarketActivity nativeObj = (MarketActivity) shadowOf(web).getJavascriptInterface("nativeObj");

        nativeObj.openBrowser("https://example.com/offer");
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/offer", browser.getDataString());

        nativeObj.onClose();
        assertTrue(page.isFinishing());
    }
}
