/*
 * Checks the after-meeting survey limit. Once updateSurveyInfo records a showing, canShowSurvey
 * stays false until the stored time is more than seven days old, and the count of showings keeps
 * growing. Parsing a command line first sets up the conference the service reads, and an account
 * flag turns the survey off.
 */
package com.cydelix.tangmeeting.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydelix.TangSdkApp;
import com.cydelix.sdk.ConferenceReq;
import com.cydelix.tangmeeting.bean.CmdlineBean;
import com.cydelix.tangmeeting.util.CommonUtil;
import com.cydelix.tangmeeting.util.SharedUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * 会后满意度调查：每 7 天最多弹一次，弹出次数随调查数据上报
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyServiceTest {

    @Test
    public void surveyShowsAgainOnlyAfterSevenDays() {
        CmdlineBean.parse("/cid:1", new ConferenceReq());
        assertTrue(SurveyService.canShowSurvey());

        SurveyService.updateSurveyInfo();
        assertFalse(SurveyService.canShowSurvey());
        assertEquals(1, SurveyService.getSurveyTimes());

        // Moving the stored time 8 days back (8 x 24 x 60 x 60 x 1000 = 691,200,000 ms) passes the
        // seven-day limit; the count then goes on to 2 rather than restarting.
        Date eightDaysAgo = new Date(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
        SharedUtils.put(TangSdkApp.getAppContext(), "userSurveyTime", CommonUtil.dateToString(eightDaysAgo));
        assertTrue(SurveyService.canShowSurvey());
        SurveyService.updateSurveyInfo();
        assertEquals(2, SurveyService.getSurveyTimes());
    }

    @Test
    public void accountWithoutSurveyNeverShowsIt() {
        CmdlineBean.parse("/cid:1/accountSurvey:0", new ConferenceReq());
        assertFalse(SurveyService.canShowSurvey());
    }
}
