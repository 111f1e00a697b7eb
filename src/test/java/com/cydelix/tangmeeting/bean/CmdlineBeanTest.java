/*
 * Exercises CmdlineBean.parse, which turns a "/key:value" command line plus a ConferenceReq into
 * feature switches: absent keys leave most switches on, explicit values turn them off, some values
 * are normalised, and request settings can only narrow what the line allows.
 */
package com.cydelix.tangmeeting.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cydelix.TangSdkApp;
import com.cydelix.sdk.AllowUserChooseVoiceType;
import com.cydelix.sdk.ConferenceReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 入会接口返回的命令行("/key:value...")解析成会议功能开关
 */
@RunWith(RobolectricTestRunner.class)
public class CmdlineBeanTest {

    @Test
    public void absentSwitchesStayOnAndExplicitValuesTurnThemOff() {
        // With huid, puid and ums_user_id all 7 the user parses as host; few other keys are set,
        // so the rest show defaults: HD off, scale threshold 500, country code "+86".
        CmdlineBean cmd = CmdlineBean.parse("/cid:100/huid:7/puid:7/ums_user_id:7/auv:0", new ConferenceReq());

        // parse also stores its result as the app-wide command line.
        assertSame(TangSdkApp.getmCmdLine(), cmd);
        assertEquals("100", cmd.getCid());
        assertTrue(cmd.isHost());
        assertTrue(cmd.isShowMarking());
        assertTrue(cmd.isFeedback());
        assertTrue(cmd.isVideo());
        assertTrue(cmd.isAllowHostCall());
        assertFalse(cmd.isSupportHDVideo());
        assertEquals(500, cmd.getScaleThreshold());
        assertEquals("+86", cmd.getCallCountryCode());
        assertEquals(AllowUserChooseVoiceType.AllowUserChooseVoiceType_PSTN_VOIP, cmd.getAllowUserChooseVoiceType());

        // With puid and ums_user_id 8 the user is not host; even video:true is expected to switch
        // video off, while hd:1 turns HD on.
        CmdlineBean off = CmdlineBean.parse("/cid:101/huid:7/puid:8/ums_user_id:8/auv:0/ahc:0/cm:0/video:true/hd:1"
                + "/scaleThreshold:50", new ConferenceReq());
        assertFalse(off.isHost());
        assertFalse(off.isShowMarking());
        assertFalse(off.isVideo());
        assertFalse(off.isAllowHostCall());
        assertTrue(off.isSupportHDVideo());
        assertEquals(50, off.getScaleThreshold());
        assertEquals(AllowUserChooseVoiceType.AllowUserChooseVoiceType_CallIn_VOIP, off.getAllowUserChooseVoiceType());
    }

    @Test
    public void countryCodeDocServiceAndCustomizeAreNormalised() {
        CmdlineBean cmd = CmdlineBean.parse("/cid:1/callCountryCode:0044/svc:12||776x"
                + "/customize:{\"avatarStyle\":0,\"QQInvite\":0}", new ConferenceReq());
        // The country code loses leading zeros and gains '+': "0044" and "44" both give "+44".
        assertEquals("+44", cmd.getCallCountryCode());
        // svc "12||776x" marks the document service available and "12|34" does not; in customize,
        // QQInvite 0 turns QQ invites off while the absent wechat key leaves them on.
        assertTrue(cmd.isDocServiceAvailable());
        assertTrue(cmd.isAvatarStyle());
        assertFalse(cmd.isQQInvite());
        assertTrue(cmd.isWechatInvite());

        CmdlineBean next = CmdlineBean.parse("/cid:2/callCountryCode:44/svc:12|34", new ConferenceReq());
        assertEquals("+44", next.getCallCountryCode());
        assertFalse(next.isDocServiceAvailable());
        // A new parse without customize has QQ invites on again, so values do not carry over
        // between parses.
        assertTrue(next.isQQInvite());
    }

    @Test
    public void sdkSettingsCanOnlyLowerHostCallAndSetChat() {
        ConferenceReq req = new ConferenceReq();
        req.setShowInvite(false);
        req.setShowChat(false);
        CmdlineBean cmd = CmdlineBean.parse("/cid:3/ahc:1", req);
        // With showInvite and showChat false on the request, ahc:1 still gives no host call and
        // chat is off.
        assertFalse(cmd.isAllowHostCall());
        assertFalse(cmd.isShowChat());

        ConferenceReq allow = new ConferenceReq();
        CmdlineBean stillOff = CmdlineBean.parse("/cid:4/ahc:0", allow);
        // A default request does not switch host call back on when the line has ahc:0, and chat
        // stays on.
        assertFalse(stillOff.isAllowHostCall());
        assertTrue(stillOff.isShowChat());
    }
}
