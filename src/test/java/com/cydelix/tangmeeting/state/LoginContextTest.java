/*
 * Tests the LoginContext singleton: saving a login response, reading it back, clearing it, and the
 * trial flags it derives from the user status and the apply flag. Saving a trial status also posts
 * a sticky TrailUserStateEvent on the default EventBus. tearDown removes that event so it cannot
 * satisfy a later test's assertions.
 */
package com.cydelix.tangmeeting.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydelix.net.http.resp.bean.LoginResp;
import com.cydelix.tangmeeting.rxbus.event.TrailUserStateEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 会议登录信息：保存、读回、清除，以及试用账号的状态
 */
@RunWith(RobolectricTestRunner.class)
public class LoginContextTest {

    @After
    public void tearDown() {
        // EventBus.getDefault() is process-wide, so sticky events would otherwise outlive the test
        // that posted them.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Builds a response with fixed account fields. Only the user status and the apply flag vary
     * between tests.
     */
    private static LoginResp login(int userStatus, String isApply) {
        LoginResp resp = new LoginResp();
        resp.setUserName("zhangsan@example.com");
        resp.setPassword("secret");
        resp.setUserStatus(userStatus);
        resp.setIsApply(isApply);
        resp.setIdentity(1);
        resp.setMobile("13800000000");
        return resp;
    }

    @Test
    public void savedLoginReadsBackAndClearingKeepsTheAccountName() {
        LoginContext context = LoginContext.getInstance();
        context.saveUserInfo(login(1, "0"));

        LoginResp saved = context.getUserInfo();
        assertEquals("zhangsan@example.com", saved.getUserName());
        assertEquals("13800000000", context.getMobile());
        assertEquals(1, saved.getUserStatus());
        // With status 1 the login is not a trial, so no sticky event has been posted.
        assertFalse(context.isTrailUser());
        assertNull(EventBus.getDefault().getStickyEvent(TrailUserStateEvent.class));

        // Clearing keeps the username but empties the password and mobile and resets the status to
        // -1.
        context.clearUserInfo();
        assertEquals("zhangsan@example.com", context.getUsername());
        assertEquals("", context.getPassword());
        assertEquals("", context.getMobile());
        assertEquals(-1, context.getUserStatus());
    }

    @Test
    public void trialLoginAnnouncesWhetherItHasApplied() {
        LoginContext context = LoginContext.getInstance();
        // Status 9 with apply flag "1" reads as a trial that has applied and has not expired.
        context.saveUserInfo(login(9, "1"));

        assertTrue(context.isTrailUser());
        assertTrue(context.getApplyed());
        assertFalse(context.isTrailExpired());
        assertTrue(EventBus.getDefault().getStickyEvent(TrailUserStateEvent.class).isApplyed());

        // Saving again with status 91 and flag "0" makes the trial expired and replaces the sticky
        // event with one that reports no application.
        context.saveUserInfo(login(91, "0"));
        assertTrue(context.isTrailUser());
        assertTrue(context.isTrailExpired());
        assertFalse(EventBus.getDefault().getStickyEvent(TrailUserStateEvent.class).isApplyed());
    }
}
