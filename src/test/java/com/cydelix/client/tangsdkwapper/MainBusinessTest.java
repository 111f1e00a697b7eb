/*
 * Runs one conference through join, chat and exit under Robolectric, checking MainBusiness and
 * TangInterface state after each step; the command line parsed first supplies the conference
 * fields and the user name that MainBusiness reports.
 */
package com.cydelix.client.tangsdkwapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydelix.db.bean.BeanChatMessage;
import com.cydelix.db.dao.DaoChatMessage;
import com.cydelix.sdk.ConferenceReq;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.bean.CmdlineBean;
import com.cydelix.tangmeeting.state.ConferenceContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainBusinessTest {

    private static void idle() {
        // Runs every task queued on the main looper, so work posted by enterConf, sendChatMessage
        // and exitConference has taken effect before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void conferenceJoinChatAndExit() {
        String cmdline = "/cid:900001/conf_id:5001/huid:10001/puid:0/user_id:70001/ums_user_id:0/user_name:张三";
        // The same command line goes to ConferenceContext and into CmdlineBean before entering.
        ConferenceContext.getInstance().setConfCallStringData(cmdline);
        CmdlineBean.parse(cmdline, new ConferenceReq());
        MainBusiness business = MainBusiness.getInstance();

        assertEquals(0, business.enterConf());
        idle();
        assertTrue(business.isInConf());
        assertTrue(TangInterface.isConferenceCreated());
        assertEquals("张三", business.getconfMyUser().getUserName());

        assertEquals(0, business.sendChatMessage("0", "大家好"));
        idle();
        List<BeanChatMessage> stored = DaoChatMessage.getInstance().select("0", 0, 10);
        // Exactly one stored row for "0" shows the message was saved once.
        assertEquals(1, stored.size());
        assertEquals("大家好", stored.get(0).getMsgContent());

        TangInterface.exitConference();
        idle();
        assertFalse(business.isInConf());
        assertFalse(TangInterface.isConferenceCreated());
        // After exit, sending is expected to fail with -30 instead of 0.
        assertEquals(-30, business.sendChatMessage("0", "还在吗"));
    }
}
