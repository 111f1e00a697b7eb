/*
 * Routes every ServerAPI call to one of five IServerAPI2 service objects. Each service object is
 * built on demand by HttpRequestHelper and bound to a host URL read from TangSdkApp. Each getter
 * caches its service object together with the URL it was built from. It rebuilds the object when
 * TangSdkApp reports a different URL, so a host change takes effect on the next call without
 * recreating the adapter. The getters are synchronized on the adapter instance, so the URL check,
 * the rebuild and the field updates happen as one step for callers on any thread. The overridden
 * API methods do no work of their own apart from uploadlog; each only picks the service object for
 * its host.
 */
package com.cydelix.http.util;

import android.text.TextUtils;

import com.sellelor.network.Config;
import com.sellelor.network.HttpRequestHelper;
import com.cydelix.TangSdkApp;
import com.cydelix.http.IServerAPI2;
import com.cydelix.http.ServerAPI;
import com.cydelix.http.biz.req.ApplyAccountReq;
import com.cydelix.http.biz.req.ClusterStatusReq;
import com.cydelix.http.biz.req.ConfLinkToUCReq;
import com.cydelix.http.biz.req.ContactDeleteReq;
import com.cydelix.http.biz.req.ContactGetReq;
import com.cydelix.http.biz.req.ContactUploadReqNew;
import com.cydelix.http.biz.req.FeedbackMailVSecReq;
import com.cydelix.http.biz.req.FeedbackReq;
import com.cydelix.http.biz.req.FeedbackRequest;
import com.cydelix.http.biz.req.GetUserInfoReq;
import com.cydelix.http.biz.req.GetWxUserInfoReq;
import com.cydelix.http.biz.req.JoinConferenceReq;
import com.cydelix.http.biz.req.LoginReq;
import com.cydelix.http.biz.req.LoginStatusReq;
import com.cydelix.http.biz.req.MeetingInfoReq;
import com.cydelix.http.biz.req.ModifyUserReq;
import com.cydelix.http.biz.req.ReportAcceptReq;
import com.cydelix.http.biz.req.RollCallReq;
import com.cydelix.http.biz.req.SecondaryDataReq;
import com.cydelix.http.biz.req.SendPhoneCodeReq;
import com.cydelix.http.biz.req.ShortLinkReq;
import com.cydelix.http.biz.req.StopConferenceRequest;
import com.cydelix.http.biz.req.UserIdReq;
import com.cydelix.http.biz.req.WxBindingReq;
import com.cydelix.http.biz.req.WxSendRegistActiveCodeReq;
import com.cydelix.http.biz.req.WxUnbundlingReq;
import com.cydelix.http.biz.req.WxVerificationCodeReq;
import com.cydelix.http.biz.resp.AttendeeSignResp;
import com.cydelix.http.biz.resp.BaseResponse;
import com.cydelix.http.biz.resp.ClusterStatusResp;
import com.cydelix.http.biz.resp.ConfListResp;
import com.cydelix.http.biz.resp.ConferenceBaseInfoResp;
import com.cydelix.http.biz.resp.ContactDeleteResp;
import com.cydelix.http.biz.resp.ContactGetResp;
import com.cydelix.http.biz.resp.ContactListResp;
import com.cydelix.http.biz.resp.ContactUploadResp;
import com.cydelix.http.biz.resp.GetAllContactsResp;
import com.cydelix.http.biz.resp.GetInterfaceDomainResp;
import com.cydelix.http.biz.resp.GetWxUserInfoResp;
import com.cydelix.http.biz.resp.InviteeInfoResp;
import com.cydelix.http.biz.resp.LoginStatusResp;
import com.cydelix.http.biz.resp.SecondaryDataResp;
import com.cydelix.http.biz.resp.ShortLinkResp;
import com.cydelix.http.biz.resp.StatusResp;
import com.cydelix.http.biz.resp.UploadlogResp;
import com.cydelix.http.biz.resp.VersionResp;
import com.cydelix.http.biz.resp.WxBindingResp;
import com.cydelix.http.biz.resp.WxLoginResistResp;
import com.cydelix.http.biz.resp.WxLoginResp;
import com.cydelix.http.converter.JoinConferRespConverter;
import com.cydelix.http.converter.StringRespConverter;
import com.cydelix.net.http.req.ReqConferenceList;
import com.cydelix.net.http.req.ReqContactsList;
import com.cydelix.net.http.req.ReqReset;
import com.cydelix.net.http.req.ReqResetPwd;
import com.cydelix.net.http.req.ReqResetPwdNoUserId;
import com.cydelix.net.http.req.ReqUploadAddressBook;
import com.cydelix.net.http.req.ReqVerfyResetPhoneCode;
import com.cydelix.net.http.resp.bean.ContactsListData;
import com.cydelix.net.http.resp.bean.EnterpriseContactsData;
import com.cydelix.net.http.resp.bean.LoginResp;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.net.http.resp.bean.RegisterVerifyResp;
import com.cydelix.net.http.resp.bean.SearchContactsData;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;

public class ServerAPIAdapter2 extends ServerAPI {

    /**
     * Shared by every builder below and set only in the constructor, so all five service objects
     * use the same network configuration and differ only in base URL and converter.
     */
    private Config config;

    /**
     * Service object built from the uniform host with JoinConferRespConverter; only login,
     * joinConference, getUserInfo and wxVerificationCode use it.
     */
    private IServerAPI2 joinConferService;
    /**
     * URL that joinConferService was last built with, compared against the current uniform host on
     * every call.
     */
    private String      joinUniformUrl;

    /**
     * Returns the cached object while the uniform host URL is unchanged, and otherwise builds a
     * new one. For example, if the host changes from host A to host B between two calls, the
     * second call builds a helper on B and replaces the cached object. TextUtils.equals treats two
     * nulls as equal, so the null check on the service is what forces the first build.
     */
    public synchronized IServerAPI2 getJoinConferService() {
        if (joinConferService == null || !TextUtils.equals(joinUniformUrl, TangSdkApp.getUniformHostUrl())) {
            // The URL is stored before the build so the next comparison matches the object built
            // here.
            joinUniformUrl = TangSdkApp.getUniformHostUrl();

            // Same base URL as getUniformService, but with JoinConferRespConverter; this converter
            // is the only difference between the two services.
            HttpRequestHelper<IServerAPI2> joinConferHelper =
                    new HttpRequestHelper.Builder<IServerAPI2>().config(config).baseUrl(joinUniformUrl)
                            .setConverterAdapter(new JoinConferRespConverter())
                            .sericeClass(IServerAPI2.class).build();
            joinConferService = joinConferHelper.getService();
        }
        return joinConferService;
    }

    /**
     * Service object for the meetservice host, built with no converter set. It handles log upload,
     * FeedbackReq feedback, short-link data, mail feedback, cluster status and login status.
     */
    private IServerAPI2 meetingService;
    private String      meetServiceUrl;

    /**
     * Same cache-and-rebuild rule as getJoinConferService, keyed on
     * TangSdkApp.getMeetserviceHostUrl().
     */
    public synchronized IServerAPI2 getMeetingService() {
        if (meetingService == null || !TextUtils.equals(meetServiceUrl, TangSdkApp.getMeetserviceHostUrl())) {
            meetServiceUrl = TangSdkApp.getMeetserviceHostUrl();
            HttpRequestHelper<IServerAPI2> httpRequestHelper =
                    new HttpRequestHelper.Builder<IServerAPI2>().config(config).baseUrl(meetServiceUrl)
                            .sericeClass(IServerAPI2.class)
                            .build();
            meetingService = httpRequestHelper.getService();
        }
        return meetingService;
    }

    /**
     * Service object for the meetnow host; its only caller here is getUpdateVersionInfo.
     */
    private IServerAPI2 meetnowService;
    private String      meetnowUrl;

    /**
     * Uses StringRespConverter, which matches getUpdateVersionInfo returning Observable<String>
     * rather than a BaseResponse wrapper.
     */
    public synchronized IServerAPI2 getMeetnowService() {
        if (meetnowService == null || !TextUtils.equals(meetnowUrl, TangSdkApp.getMeetnowHostUrl())) {
            meetnowUrl = TangSdkApp.getMeetnowHostUrl();
            HttpRequestHelper<IServerAPI2> httpRequestHelper =
                    new HttpRequestHelper.Builder<IServerAPI2>().config(config).baseUrl(meetnowUrl)
                            .setConverterAdapter(new StringRespConverter())
                            .sericeClass(IServerAPI2.class).build();
            meetnowService = httpRequestHelper.getService();
        }
        return meetnowService;
    }

    /**
     * Service object used by most calls in this class; it shares its host with joinConferService
     * but keeps a separate cached object and URL.
     */
    private IServerAPI2 uniformService;
    private String      uniformUrl;

    /**
     * Rebuilt when TangSdkApp.getUniformHostUrl() differs from uniformUrl; no converter is set on
     * this builder.
     */
    public synchronized IServerAPI2 getUniformService() {
        if (uniformService == null || !TextUtils.equals(uniformUrl, TangSdkApp.getUniformHostUrl())) {
            uniformUrl = TangSdkApp.getUniformHostUrl();
            HttpRequestHelper<IServerAPI2> httpRequestHelper =
                    new HttpRequestHelper.Builder<IServerAPI2>().config(config)
                            .baseUrl(uniformUrl).sericeClass(IServerAPI2.class).build();
            uniformService = httpRequestHelper.getService();
        }
        return uniformService;
    }

    /**
     * Service object for the statistic host; only feedback(FeedbackRequest) goes through it.
     */
    private IServerAPI2 statisService;
    private String      statisUrl;

    /**
     * Same cache-and-rebuild rule as the other getters, keyed on TangSdkApp.getStatisticHostUrl().
     */
    public synchronized IServerAPI2 getStatisService() {
        if (statisService == null || !TextUtils.equals(statisUrl, TangSdkApp.getStatisticHostUrl())) {
            statisUrl = TangSdkApp.getStatisticHostUrl();
            HttpRequestHelper<IServerAPI2> httpRequestHelper =
                    new HttpRequestHelper.Builder<IServerAPI2>().config(config)
                            .baseUrl(statisUrl).sericeClass(IServerAPI2.class).build();
            statisService = httpRequestHelper.getService();
        }
        return statisService;
    }


    /**
     * No service object is created here; each one is built lazily by its getter on the first call
     * that needs it.
     */
    public ServerAPIAdapter2(Config config) {
        this.config = config;
    }

    /**
     * Sent through the join service, so the response passes through JoinConferRespConverter rather
     * than the uniform service's default handling.
     */
    @Override
    public Observable<BaseResponse<LoginResp>> login(LoginReq loginReq) {
        return getJoinConferService().login(loginReq);
    }

    @Override
    public Observable<BaseResponse> joinConference(JoinConferenceReq joinConferenceReq) {
        return getJoinConferService().joinConference(joinConferenceReq);
    }

    @Override
    public Observable<BaseResponse<StatusResp>> modifyUserInfo(ModifyUserReq modifyUserReq) {
        return getUniformService().modifyUserInfo(modifyUserReq);
    }

    @Override
    public Observable<BaseResponse<List<ConfListResp>>> getTimelyconfList(UserIdReq loginReq) {
        return getUniformService().getTimelyconfList(loginReq);
    }

    /**
     * The result is a bare VersionResp, not wrapped in BaseResponse.
     */
    @Override
    public Observable<VersionResp> getVersion(String device, String userId, String dev) {
        return getUniformService().getVersion(device, userId, dev);
    }

    @Override
    public Observable<BaseResponse<String>> getConfLinkToUC(ConfLinkToUCReq loginReq, String dev) {
        return getUniformService().getConfLinkToUC(loginReq, dev);
    }

    @Override
    public Observable<BaseResponse<String>> logoutAccount(String email) {
        return getUniformService().logoutAccount(email);
    }

    @Override
    public Observable<BaseResponse<String>> sendPhoneCode(SendPhoneCodeReq req) {
        return getUniformService().sendPhoneCode(req);
    }

    @Override
    public Observable<BaseResponse<String>> sendRegistActiveCode(SendPhoneCodeReq req) {
        return getUniformService().sendRegistActiveCode(req);
    }

    @Override
    public Observable<BaseResponse<RegisterVerifyResp>> registerValidActiveCode(ReqVerfyResetPhoneCode req) {
        return getUniformService().registerValidActiveCode(req);
    }

    @Override
    public Observable<BaseResponse<MeetingInfoResp>> getMeetingInfo(MeetingInfoReq req) {
        return getUniformService().getMeetingInfo(req);
    }

    @Override
    public Observable<BaseResponse<ContactsListData>> getContactsList(ReqContactsList req, String dev) {
        return getUniformService().getContactsList(req, dev);
    }

    @Override
    public Observable<BaseResponse<String>> validActiveCode(ReqVerfyResetPhoneCode req) {
        return getUniformService().validActiveCode(req);
    }

    @Override
    public Observable<BaseResponse<String>> resetPassword(ReqResetPwd req) {
        return getUniformService().resetPassword(req);
    }

    /**
     * Returns a LoginResp like login, but it is routed to the uniform service, so
     * JoinConferRespConverter does not apply here.
     */
    @Override
    public Observable<BaseResponse<LoginResp>> resetPasswordNoUserId(ReqResetPwdNoUserId req) {
        return getUniformService().resetPasswordNoUserId(req);
    }

    @Override
    public Observable<BaseResponse<String>> sendResetRequest(ReqReset resetReq) {
        return getUniformService().sendResetRequest(resetReq);
    }

    @Override
    public Observable<BaseResponse<String>> getConferenceList(ReqConferenceList req) {
        return getUniformService().getConferenceList(req);
    }

    @Override
    public Observable<BaseResponse<EnterpriseContactsData>> getNodeInfoById(String nodeId, String userId,
            String conferenceId, String dev) {
        return getUniformService().getNodeInfoById(nodeId, userId, conferenceId, dev);
    }

    @Override
    public Observable<BaseResponse<SearchContactsData>> searchContacts(String userId, String keyword,
            String conferenceId, String dev) {
        return getUniformService().searchContacts(userId, keyword, conferenceId, dev);
    }

    @Override
    public Observable<BaseResponse<String>> uploadAddressBook(ReqUploadAddressBook req, String dev) {
        return getUniformService().uploadAddressBook(req, dev);
    }

    @Override
    public Observable<BaseResponse<ConferenceBaseInfoResp>> getConferenceBaseInfoById(String conferenceId,
            String userId) {
        return getUniformService().getConferenceBaseInfoById(conferenceId, userId);
    }

    @Override
    public Observable<BaseResponse<LoginResp>> getUserInfo(GetUserInfoReq getUserInfoReq) {
        // Routed to the join service together with login and wxVerificationCode.
        return getJoinConferService().getUserInfo(getUserInfoReq);
    }

    @Override
    public Observable<BaseResponse<String>> applyAccount(ApplyAccountReq req) {
        return getUniformService().applyAccount(req);
    }

    @Override
    public Observable<BaseResponse<InviteeInfoResp>> getInviteeInfoMeeting(String tempConfId, String conferenceId) {
        return getUniformService().getInviteeInfoMeeting(tempConfId, conferenceId);
    }

    /**
     * Parameters are passed unchanged to the uniform service, and the result is a bare
     * WxLoginResp, not a BaseResponse.
     */
    @Override
    public Observable<WxLoginResp> access_token(String appid, String secret, String code, String grant_type) {
        return getUniformService().access_token(appid, secret, code, grant_type);
    }

    @Override
    public Observable<BaseResponse<GetWxUserInfoResp>> getWxUserInfo(GetWxUserInfoReq req) {
        return getUniformService().getWxUserInfo(req);
    }

    @Override
    public Observable<BaseResponse<WxLoginResistResp>> wxSendRegistActiveCode(WxSendRegistActiveCodeReq req) {
        return getUniformService().wxSendRegistActiveCode(req);
    }

    @Override
    public Observable<BaseResponse<LoginResp>> wxVerificationCode(WxVerificationCodeReq req) {
        // Uses the join service, unlike the other Wx calls in this class, which all use the
        // uniform service.
        return getJoinConferService().wxVerificationCode(req);
    }

    @Override
    public Observable<BaseResponse<WxBindingResp>> wxBinding(WxBindingReq req) {
        return getUniformService().wxBinding(req);
    }

    @Override
    public Observable<BaseResponse<String>> wxUnbundling(WxUnbundlingReq req) {
        return getUniformService().wxUnbundling(req);
    }

    @Override
    public Observable<BaseResponse<String>> checkIn(RollCallReq rollReq) {
        return getUniformService().checkIn(rollReq);
    }

    @Override
    public Observable<BaseResponse<AttendeeSignResp>> getAttendeeSign(RollCallReq rollReq) {
        return getUniformService().getAttendeeSign(rollReq);
    }

    @Override
    public Observable<BaseResponse<GetAllContactsResp>> getAllContactsByOrgId(String orgId, String userId,
            String limitCount) {
        return getUniformService().getAllContactsByOrgId(orgId, userId, limitCount);
    }

    /**
     * Turns each text argument into its own multipart/form-data body and the optional log file
     * into a file part. All of them are then passed to the meeting service's uploadlog in the same
     * order as the parameters, with the device type inserted second.
     */
    @Override
    public Observable<BaseResponse<UploadlogResp>> uploadlog(String userId, String clientType, String loginName,
            String mail, String phone, String productVersion, File logFile) {
        //创建各表单字段的RequestBody对象，设备类型固定为"2"
        RequestBody userIdBody =
                RequestBody.create(MediaType.parse("multipart/form-data"), userId);
        // The clientType parameter is not read here; the device type field always carries the
        // literal value.
        RequestBody deviceTypeBody = RequestBody.create(MediaType.parse("multipart/form-data"), "2");
        RequestBody loginNameBody =
                RequestBody.create(MediaType.parse("multipart/form-data"), loginName);
        RequestBody mailBody = RequestBody.create(MediaType.parse("multipart/form-data"), mail);
        RequestBody phoneBody = RequestBody.create(MediaType.parse("multipart/form-data"), phone);
        RequestBody productVersionBody =
                RequestBody.create(MediaType.parse("multipart/form-data"), productVersion);
        // Stays null when logFile is null, and that null is passed on to the service call as the
        // file part.
        MultipartBody.Part part = null;
        //创建MultipartBody.Part对象
        if (logFile != null) {
            // The body is labelled application/zip whatever the file's actual contents or
            // extension.
            RequestBody loadBody = RequestBody.create(MediaType.parse("application/zip"), logFile);

            //日志文件以"logfile"字段上传
            String logName = logFile.getName();
            // Only the file name is sent as the filename, not the full path; for example, a file
            // at logs/app.zip is sent as app.zip.
            part = MultipartBody.Part.createFormData("logfile", logName, loadBody);
        }

        // Log upload is routed to the meetservice host, not the uniform host used by most calls.
        return getMeetingService()
                .uploadlog(userIdBody, deviceTypeBody, loginNameBody, mailBody, phoneBody, productVersionBody,
                        part);
    }

    /**
     * This overload takes a FeedbackReq and goes to the meeting service; the FeedbackRequest
     * overload further down goes to the statistic service, and Java picks between them by the
     * argument's declared type.
     */
    @Override
    public Observable<BaseResponse<String>> feedback(FeedbackReq req) {
        return getMeetingService().feedback(req);
    }

    @Override
    public Observable<BaseResponse<ContactDeleteResp>> deleteServerContact(ContactDeleteReq contactDeleteReq) {
        return getUniformService().deleteServerContact(contactDeleteReq);
    }

    @Override
    public Observable<BaseResponse<ContactGetResp>> incrementalGet(ContactGetReq contactGetReq) {
        return getUniformService().incrementalGet(contactGetReq);
    }

    @Override
    public Observable<BaseResponse<ContactListResp>> getContactFromServer(ContactGetReq contactGetReq) {
        return getUniformService().getContactFromServer(contactGetReq);
    }

    @Override
    public Observable<BaseResponse<ContactUploadResp>> uploadContacts(ContactUploadReqNew contactUploadReqNew) {

        return getUniformService().uploadContacts(contactUploadReqNew);
    }

    @Override
    public Observable<BaseResponse<String>> reportAccept(ReportAcceptReq req) {
        return getUniformService().reportAccept(req);
    }

    @Override
    public Observable<BaseResponse<ShortLinkResp>> getShortLinkConfData(ShortLinkReq getConfDataReq) {
        // Short-link conference data comes from the meetservice host.
        return getMeetingService().getShortLinkConfData(getConfDataReq);
    }

    @Override
    public Observable<BaseResponse<String>> feedbackMailVSec(FeedbackMailVSecReq req) {
        // Mail feedback also goes to the meetservice host, beside the other feedback overload that
        // takes FeedbackReq.
        return getMeetingService().feedbackMailVSec(req);
    }

    @Override
    public Observable<BaseResponse<Object>> stopConference(StopConferenceRequest req) {
        // The response payload is typed as Object, so the caller must interpret its contents.
        return getUniformService().stopConference(req);
    }

    @Override
    public Observable<String> getUpdateVersionInfo(String dev, String appId, String version, String siteId) {
        // The only call routed to the meetnow service; its StringRespConverter produces the plain
        // String result.
        return getMeetnowService().getUpdateVersionInfo(dev, appId, version, siteId);
    }

    @Override
    public Observable<Object> getSiteConfig(String siteUrl) {
        // Returns Observable<Object> with no BaseResponse wrapper, so the payload shape is left to
        // the caller.
        return getUniformService().getSiteConfig(siteUrl);
    }

    @Override
    public Observable<BaseResponse<GetInterfaceDomainResp>> getInterfaceDomain() {
        // Takes no arguments and goes to the uniform host, so the uniform host must already be set
        // before interface domains can be fetched.
        return getUniformService().getInterfaceDomain();
    }

    @Override
    public Observable<BaseResponse<String>> feedback(FeedbackRequest msg) {
        // The only call routed to the statistic service; it is chosen over feedback(FeedbackReq)
        // when the argument's declared type is FeedbackRequest.
        return getStatisService().feedback(msg);
    }

    @Override
    public Observable<BaseResponse<ClusterStatusResp>> getClusterStatus(ClusterStatusReq clusterStatusReq) {
        // Cluster status is read from the meetservice host.
        return getMeetingService().getClusterStatus(clusterStatusReq);
    }

    @Override
    public Observable<BaseResponse<LoginStatusResp>> getLoginStatus(LoginStatusReq loginStatusReq) {
        // Login status also comes from the meetservice host rather than from the join service that
        // performs login.
        return getMeetingService().getLoginStatus(loginStatusReq);
    }

    @Override
    public Observable<BaseResponse<SecondaryDataResp>> getJoinSecondaryData(SecondaryDataReq joinSecondaryDataReq) {
        // Secondary join data is fetched from the uniform service, not from the join service used
        // by joinConference.
        return getUniformService().getJoinSecondaryData(joinSecondaryDataReq);
    }
}
