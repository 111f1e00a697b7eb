/*
 * Checks how meeting info is kept in shared preferences. A stored MeetingInfoResp can be read back
 * through a fresh SpfImpl, and a null write does not erase it. An entry that cannot be turned back
 * into an object reads as null. Each step builds a new SpfImpl, so the data has to come from
 * preferences and not from the object.
 */
package com.cydelix.tangmeeting.util.SharedUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.cydelix.net.http.resp.bean.MeetingInfoResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 入会时保存的会议信息(MeetingInfoResp)：序列化后存进偏好，会中各页面读回
 */
@RunWith(RobolectricTestRunner.class)
public class SpfImplTest {

    @Test
    public void meetingInfoSurvivesANewStoreAndNullKeepsIt() {
        Application app = RuntimeEnvironment.getApplication();
        assertNull(new SpfImpl(app).getMeetingInfoData());

        MeetingInfoResp info = new MeetingInfoResp();
        info.setConferenceTitle("周例会");
        info.setBillingCode("B-100");
        new SpfImpl(app).setMeetingInfoData(info);
        new SpfImpl(app).setMeetingInfoData(null);

        MeetingInfoResp read = new SpfImpl(app).getMeetingInfoData();
        assertEquals("周例会", read.getConferenceTitle());
        assertEquals("B-100", read.getBillingCode());
    }

    @Test
    public void unreadableEntryGivesNoMeetingInfo() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("QS_SPF", Context.MODE_PRIVATE).edit()
                .putString("SPF_KEY_MEETING_INFODATA", "bm90IGEgbWVldGluZw==").commit();
        // The value written straight under the store's key cannot be restored, so the read gives
        // null rather than throwing.
        assertNull(new SpfImpl(app).getMeetingInfoData());
    }
}
