/*
 * Builds and sends meeting satisfaction-survey requests and tracks how often the survey has been
 * shown. getSurveyData assembles a FeedbackRequest from the session command line, stored meeting
 * info and device state. feedback refills those environment fields on a given request and posts it
 * through HttpMethods, turning success or failure into a BaseResponse for the caller. The survey
 * count and last-survey date live in shared preferences under "userSurveyCount" and
 * "userSurveyTime": updateSurveyInfo writes both, getSurveyTimes reads the count, and
 * canShowSurvey limits display to once per seven days.
 */
package com.cydelix.tangmeeting.survey;

import android.content.Context;
import android.text.TextUtils;

import com.cydelix.TangSdkApp;
import com.cydelix.http.biz.req.FeedbackRequest;
import com.cydelix.http.biz.resp.BaseResponse;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.CommonUtil;
import com.cydelix.tangmeeting.util.LanguageSettingUtil;
import com.cydelix.tangmeeting.util.NetworkUtil;
import com.cydelix.tangmeeting.util.SharedUtil.SpfUtil;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.cydelix.tangmeeting.util.SystemUtils;

import java.util.Date;

public class SurveyService {

    /**
     * Static and shared by all requests; whatever value it holds when getSurveyData or feedback
     * runs is what the request carries.
     */
    public static String nikeName = "";

    public static FeedbackRequest getSurveyData(boolean isBigConf) {
        Context context = TangSdkApp.getAppContext();
        FeedbackRequest feedbackRequest = new FeedbackRequest();
        // Survey type is 4 for a big conference and 2 otherwise.
        int surveyType = isBigConf ? 4 : 2;
        feedbackRequest.setSurveyType(surveyType);
        FeedbackRequest.SurveyInfo surveyInfo = new FeedbackRequest.SurveyInfo();
        int isManualService = 0;
        surveyInfo.setManualService(isManualService);
        String action = "open";
        feedbackRequest.setAction(action);
        int[] evaluateTypeArr = new int[0];
        surveyInfo.setEvaluateType(evaluateTypeArr);

        // Big conferences always report 1. Others report the stored count plus one, so a stored 2
        // sends 3. The stored count is not changed here; updateSurveyInfo does that.
        if (isBigConf) {
            surveyInfo.setSurveyTimes(1);
        } else {
            surveyInfo.setSurveyTimes(getSurveyTimes() + 1);
        }

        feedbackRequest.setSurveyInfo(surveyInfo);
        feedbackRequest.setEventId(CommonUtil.getUUID());
        feedbackRequest.setVersion(SystemUtils.getAppVersion());
        // Wifi is tested first, so a wifi link reports 1 even though it is also connected. Any
        // other connection gives 2, and no connection leaves 0.
        int netType = 0; // 0: 无网络 1: WIFI 2：移动网络
        if (NetworkUtil.isWifi(context)) {
            netType = 1;
        } else if (NetworkUtil.isConnected(context)) {
            netType = 2;
        }
        feedbackRequest.setNetworkType(netType);
        feedbackRequest.setSystemInfo(SystemUtils.getPhoneInfo());
        feedbackRequest.setLang(LanguageSettingUtil.getInstance(context).isChinese() ? "zh-CN" : "en-US");
        feedbackRequest.getSurveyInfo().setAppId(TangSdkApp.getmCmdLine().getFromProduct()); // 应用ID
        MeetingInfoResp meetingInfoResp = SpfUtil.getInstance(TangSdkApp.getAppContext())
                .getMeetingInfoData();
        // Without saved meeting info, title, start and end times and billing code stay unset.
        if (meetingInfoResp != null) {
            feedbackRequest.getSurveyInfo().setConferenceTitle(meetingInfoResp.getConferenceTitle());
            feedbackRequest.getSurveyInfo().setConferenceStartTime(meetingInfoResp.getMeetingStartTime());
            feedbackRequest.getSurveyInfo().setConferenceEndTime(meetingInfoResp.getMeetingEndTime());
            feedbackRequest.setBillingCode(meetingInfoResp.getBillingCode());
        }
        feedbackRequest.getSurveyInfo().setHostUserId(TangSdkApp.getmCmdLine().getHuid()); // 主持人用户ID
        feedbackRequest.getSurveyInfo().setUserId(TangSdkApp.getmCmdLine().getPuid());
        feedbackRequest.getSurveyInfo().setNikeName(nikeName);
        feedbackRequest.getSurveyInfo().setConferenceUserId(TangSdkApp.getmCmdLine().getUserId());
        // TextUtils.equals treats two nulls as equal, so the host flag is 1 when both IDs are null
        // as well as when they match.
        feedbackRequest.getSurveyInfo().setHost(
                TextUtils.equals(TangSdkApp.getmCmdLine().getPuid(), TangSdkApp.getmCmdLine().getUmsUserId()) ? 1 : 0); // 是否主持人
        feedbackRequest.getSurveyInfo().setConferenceId(TangSdkApp.getmCmdLine().getCid()); // 会议ID
        feedbackRequest.getSurveyInfo().setTempConferenceId(TangSdkApp.getmCmdLine().getConfId()); // 临时会议ID

        // The PSTN call number is added only when a current control and its conference request
        // both exist.
        if (TangInterface.getCurrentControl() != null && TangInterface.getCurrentControl().getConferenceReq() != null) {
            feedbackRequest.getSurveyInfo()
                    .setApplyPhone(TangInterface.getCurrentControl().getConferenceReq().getPstnCallNumber());
        }

        return feedbackRequest;
    }

    /**
     * Overwrites event ID, version, network, system info, language and all identity fields, so a
     * request built by getSurveyData gets a fresh event ID here. Survey type, action, survey times
     * and apply phone are not set here and must already be on the request; getSurveyInfo() must
     * not be null.
     */
    public static void feedback(FeedbackRequest feedbackRequest, FeedbackCallback callback) {
        Context context = TangSdkApp.getAppContext();
        feedbackRequest.setEventId(CommonUtil.getUUID());
        feedbackRequest.setVersion(SystemUtils.getAppVersion());
        int netType = 0; // 0: 无网络 1: WIFI 2：移动网络
        if (NetworkUtil.isWifi(context)) {
            netType = 1;
        } else if (NetworkUtil.isConnected(context)) {
            netType = 2;
        }
        feedbackRequest.setNetworkType(netType);
        feedbackRequest.setSystemInfo(SystemUtils.getPhoneInfo());
        feedbackRequest.setLang(LanguageSettingUtil.getInstance(context).isChinese() ? "zh-CN" : "en-US");
        feedbackRequest.getSurveyInfo().setAppId(TangSdkApp.getmCmdLine().getFromProduct()); // 应用ID
        MeetingInfoResp meetingInfoResp = SpfUtil.getInstance(TangSdkApp.getAppContext())
                .getMeetingInfoData();
        if (meetingInfoResp != null) {
            feedbackRequest.getSurveyInfo().setConferenceTitle(meetingInfoResp.getConferenceTitle());
            feedbackRequest.getSurveyInfo().setConferenceStartTime(meetingInfoResp.getMeetingStartTime());
            feedbackRequest.getSurveyInfo().setConferenceEndTime(meetingInfoResp.getMeetingEndTime());
            feedbackRequest.setBillingCode(meetingInfoResp.getBillingCode());
        }
        feedbackRequest.getSurveyInfo().setHostUserId(TangSdkApp.getmCmdLine().getHuid()); // 主持人用户ID
        feedbackRequest.getSurveyInfo().setUserId(TangSdkApp.getmCmdLine().getPuid());
        feedbackRequest.getSurveyInfo().setNikeName(nikeName);
        feedbackRequest.getSurveyInfo().setConferenceUserId(TangSdkApp.getmCmdLine().getUserId());
        feedbackRequest.getSurveyInfo().setHost(
                TextUtils.equals(TangSdkApp.getmCmdLine().getPuid(), TangSdkApp.getmCmdLine().getUmsUserId()) ? 1 : 0); // 是否主持人
        feedbackRequest.getSurveyInfo().setConferenceId(TangSdkApp.getmCmdLine().getCid()); // 会议ID
        feedbackRequest.getSurveyInfo().setTempConferenceId(TangSdkApp.getmCmdLine().getConfId()); // 临时会议ID

        // On success the status is 0 and the result is the response body. On failure the status is
        // the error code and the result is the message. With a null callback the request is still
        // sent, but no result is reported.
        HttpMethods.getInstance().feedback(feedbackRequest, new BaseSubscriber<String>() {
            @Override
            public void onSuccess(String str) {
                if (callback != null) {
                    BaseResponse<String> res = new BaseResponse<>();
                    res.setStatus(0);
                    res.setResult(str);
                    callback.callback(res);
                }
            }

            @Override
            public void onFailed(int error, String errorMsg, Object subClass) {
                if (callback != null) {
                    BaseResponse<String> res = new BaseResponse<>();
                    res.setStatus(error);
                    res.setResult(errorMsg);
                    callback.callback(res);
                }
            }
        });
    }

    public interface FeedbackCallback {
        void callback(BaseResponse<String> response);
    }

    /**
     * Stamps the current date and raises the stored count by one, e.g. from 3 to 4. Callers should
     * run this after a survey is shown so that canShowSurvey and the next survey times see it.
     */
    public static void updateSurveyInfo() {
        Date nowDate = new Date();
        String str_nowDate = CommonUtil.dateToString(nowDate);
        SharedUtils.put(TangSdkApp.getAppContext(), "userSurveyTime", str_nowDate);
        SharedUtils.put(TangSdkApp.getAppContext(), "userSurveyCount", getSurveyTimes() + 1);
    }

    public static int getSurveyTimes() {
        // The stored value is cast to int, so the key must hold an integer; a missing key yields
        // 0.
        return (int) SharedUtils.get(TangSdkApp.getAppContext(), "userSurveyCount", 0);
    }

    // 每7天弹一次
    public static boolean canShowSurvey() {
        boolean result = false;
        // With account survey disabled, the result stays false regardless of the stored date.
        if (TangSdkApp.getmCmdLine().isAccountSurvey()) {
            String dateTime = (String) SharedUtils.get(TangSdkApp.getAppContext(), "userSurveyTime", "");
            Date lastDate = CommonUtil.parseDate(dateTime);
            // When no last date is parsed, the survey is allowed immediately.
            if (lastDate != null) {
                Date nowDate = new Date();
                long diffTime = nowDate.getTime() - lastDate.getTime();
                // Integer division drops the remainder, so 6 days 23 hours counts as 6 and is
                // refused, while exactly 7 days counts as 7 and is allowed.
                long day = diffTime / (24 * 60 * 60 * 1000);
                if (day >= 7) {
                    result = true;
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    public static boolean isLogin() {
        boolean result = false;
        // A puid that is null or not numeric makes parseLong throw; the exception is swallowed and
        // puid stays 0.
        long puid = 0;
        String puidStr = TangSdkApp.getmCmdLine().getPuid();
        try {
            puid = Long.parseLong(puidStr);
        } catch (Exception e) {
        }

        // A positive numeric puid counts as logged in even when LoginContext reports no login.
        if (LoginContext.getInstance().isLogin() || puid > 0) {
            result = true;
        }
        return result;
    }
}
