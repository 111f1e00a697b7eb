/*
 * Routes every ServerAPI call to one of four IServerAPI clients, each bound to a host URL read
 * from TangSdkApp at call time. Each forwarding method first asks the matching getter for its
 * client. The getter compares the URL it last built against TangSdkApp's current value and builds
 * a fresh client from the shared Config when no client exists yet or the host differs. A changed
 * host therefore takes effect on the next request. Clients differ by host and by response
 * converter: the join-conference and meetnow clients use their own converters, and the rest keep
 * the builder's default.
 */
package com.cydelix.http.util;

import android.text.TextUtils;

import com.sellelor.network.Config;
import com.sellelor.network.HttpRequestHelper;
import com.cydelix.TangSdkApp;
import com.cydelix.http.IServerAPI;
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

import retrofit.mime.TypedFile;

import rx.Observable;

/**
 * 每次调用请求都获取一下当前service副本本地是否有更新接口域名
 */
public class ServerAPIAdapter extends ServerAPI {
    /**
     * Serves login, joinConference, getUserInfo and wxVerificationCode; it is built on the uniform
     * host but parses replies with JoinConferRespConverter instead of the default converter.
     */
    private IServerAPI joinConferService;
    /**
     * Uniform host that joinConferService was last built with; kept apart from uniformUrl so each
     * of the two clients on that host decides on its own rebuild.
     */
    private String joinUniformUrl;
    private String meetServiceUrl;
    /**
     * Serves log upload, feedback(FeedbackReq), short-link data, mail feedback, cluster status and
     * login status.
     */
    private IServerAPI meetingService;
    /**
     * Used only by getUpdateVersionInfo, whose reply comes back as a raw String through
     * StringRespConverter.
     */
    private IServerAPI meetnowService;
    private String meetnowUrl;
    /**
     * Used only by the feedback(FeedbackRequest) overload.
     */
    private IServerAPI statisService;
    private String statisUrl;
    /**
     * Default client for most calls in this adapter, built on the same host as joinConferService
     * but with the default converter.
     */
    private IServerAPI uniformService;
    private String uniformUrl;
    /**
     * Set once by the constructor and handed to every builder, so all four clients share the same
     * network settings.
     */
    private Config config;

    public ServerAPIAdapter(Config config) {
        this.config = config;
    }

    public IServerAPI getJoinConferService() {
        // Rebuild test: on the first call the client is null, so one is built; if the host later
        // goes from A to B, the mismatch makes the next call build a client for B.
        // TextUtils.equals treats two nulls as equal, so an existing client is kept while both the
        // stored and current host are null.
        if (joinConferService == null || !TextUtils.equals(joinUniformUrl, TangSdkApp.getUniformHostUrl())) {
            // The URL is recorded before building. If the build throws, the old client stays while
            // the new URL is stored, so later calls with that same host return the old client.
            joinUniformUrl = TangSdkApp.getUniformHostUrl();
            // The converter set here is what makes this client differ from uniformService even
            // though both point at the same base URL.
            HttpRequestHelper<IServerAPI> joinConferHelper = new HttpRequestHelper.Builder<IServerAPI>()
                    .config(config).baseUrl(joinUniformUrl)
                    .setConverterAdapter(new JoinConferRespConverter()).sericeClass(IServerAPI.class).build();
            // The returned service is cached in the field and reused until the host changes again.
            joinConferService = joinConferHelper.getService();
        }
        return joinConferService;
    }

    public IServerAPI getMeetingService() {
        // Same rebuild rule as the join-conference client, keyed on the meet-service host.
        if (meetingService == null || !TextUtils.equals(meetServiceUrl, TangSdkApp.getMeetserviceHostUrl())) {
            meetServiceUrl = TangSdkApp.getMeetserviceHostUrl();
            HttpRequestHelper<IServerAPI> httpRequestHelper = new HttpRequestHelper.Builder<IServerAPI>()
                    .config(config).baseUrl(meetServiceUrl).sericeClass(IServerAPI.class).build();
            meetingService = httpRequestHelper.getService();
        }
        return meetingService;
    }

    public IServerAPI getMeetnowService() {
        // Same rebuild rule, keyed on the meetnow host; this client alone uses
        // StringRespConverter.
        if(meetnowService == null || !TextUtils.equals(meetnowUrl, TangSdkApp.getMeetnowHostUrl())) {
            meetnowUrl = TangSdkApp.getMeetnowHostUrl();
            HttpRequestHelper<IServerAPI> httpRequestHelper = new HttpRequestHelper.Builder<IServerAPI>()
                    .config(config).baseUrl(meetnowUrl).setConverterAdapter(new StringRespConverter()).sericeClass(IServerAPI.class).build();
            meetnowService = httpRequestHelper.getService();
        }
        return meetnowService;
    }

    public IServerAPI getUniformService() {
        // Reads the same uniform host as getJoinConferService, but the two caches are independent,
        // so a host change rebuilds each one on its own next use.
        if (uniformService == null || !TextUtils.equals(uniformUrl, TangSdkApp.getUniformHostUrl())) {
            uniformUrl = TangSdkApp.getUniformHostUrl();
            HttpRequestHelper<IServerAPI> httpRequestHelper = new HttpRequestHelper.Builder<IServerAPI>()
                    .config(config).baseUrl(uniformUrl).sericeClass(IServerAPI.class).build();
            uniformService = httpRequestHelper.getService();
        }
        return uniformService;
    }

    public IServerAPI getStatisService() {
        // Same rebuild rule, keyed on the statistics host.
        if (statisService == null || !TextUtils.equals(statisUrl, TangSdkApp.getStatisticHostUrl())) {
            statisUrl = TangSdkApp.getStatisticHostUrl();
            HttpRequestHelper<IServerAPI> httpRequestHelper = new HttpRequestHelper.Builder<IServerAPI>()
                    .config(config).baseUrl(statisUrl).sericeClass(IServerAPI.class).build();
            statisService = httpRequestHelper.getService();
        }
        return statisService;
    }

    /**
     * Sent through the join-conference client, so the LoginResp body is parsed by
     * JoinConferRespConverter rather than the default converter.
     */
    @Override
    public rx.Observable<BaseResponse<LoginResp>> login(LoginReq loginReq) {
        return getJoinConferService().login(loginReq);
    }

    /**
     * Also goes through the join-conference client and its converter; the response is a raw
     * BaseResponse with no typed payload.
     */
    @Override
    public rx.Observable<BaseResponse> joinConference(JoinConferenceReq joinConferenceReq) {
        return getJoinConferService().joinConference(joinConferenceReq);
    }

    @Override
    public rx.Observable<BaseResponse<StatusResp>> modifyUserInfo(ModifyUserReq modifyUserReq) {
        return getUniformService().modifyUserInfo(modifyUserReq);
    }

    @Override
    public rx.Observable<BaseResponse<List<ConfListResp>>> getTimelyconfList(UserIdReq loginReq) {
        return getUniformService().getTimelyconfList(loginReq);
    }

    /**
     * Unlike most calls here, the reply type is VersionResp directly rather than wrapped in
     * BaseResponse.
     */
    @Override
    public rx.Observable<VersionResp> getVersion(String device, String userId, String dev) {
        return getUniformService().getVersion(device,userId,dev);
    }

    @Override
    public rx.Observable<BaseResponse<String>> getConfLinkToUC(ConfLinkToUCReq loginReq, String dev) {
        return getUniformService().getConfLinkToUC(loginReq, dev);
    }

    @Override
    public rx.Observable<BaseResponse<String>> logoutAccount(String email) {
        return getUniformService().logoutAccount(email);
    }

    @Override
    public rx.Observable<BaseResponse<String>> sendPhoneCode(SendPhoneCodeReq req) {
        return getUniformService().sendPhoneCode(req);
    }

    @Override
    public rx.Observable<BaseResponse<String>> sendRegistActiveCode(SendPhoneCodeReq req) {
        return getUniformService().sendRegistActiveCode(req);
    }

    @Override
    public rx.Observable<BaseResponse<RegisterVerifyResp>> registerValidActiveCode(ReqVerfyResetPhoneCode req) {
        return getUniformService().registerValidActiveCode(req);
    }

    @Override
    public rx.Observable<BaseResponse<MeetingInfoResp>> getMeetingInfo(MeetingInfoReq req) {
        return getUniformService().getMeetingInfo(req);
    }

    /**
     * The extra dev argument is passed through to the interface unchanged.
     */
    @Override
    public rx.Observable<BaseResponse<ContactsListData>> getContactsList(ReqContactsList req, String dev) {
        return getUniformService().getContactsList(req,dev);
    }

    @Override
    public rx.Observable<BaseResponse<String>> validActiveCode(ReqVerfyResetPhoneCode req) {
        return getUniformService().validActiveCode(req);
    }

    @Override
    public rx.Observable<BaseResponse<String>> resetPassword(ReqResetPwd req) {
        return getUniformService().resetPassword(req);
    }

    @Override
    public rx.Observable<BaseResponse<LoginResp>> resetPasswordNoUserId(ReqResetPwdNoUserId req) {
        return getUniformService().resetPasswordNoUserId(req);
    }

    @Override
    public rx.Observable<BaseResponse<String>> sendResetRequest(ReqReset req) {
        return getUniformService().sendResetRequest(req);
    }

    @Override
    public rx.Observable<BaseResponse<String>> getConferenceList(ReqConferenceList req) {
        return getUniformService().getConferenceList(req);
    }

    /**
     * All four identifying strings are forwarded in the same order; no checks for null or empty
     * values are made here.
     */
    @Override
    public rx.Observable<BaseResponse<EnterpriseContactsData>> getNodeInfoById(String nodeId,
                                                                               String userId,
                                                                               String conferenceId,
                                                                               String dev) {
        return getUniformService().getNodeInfoById(nodeId,userId,conferenceId,dev);
    }

    @Override
    public rx.Observable<BaseResponse<SearchContactsData>> searchContacts(String userId,
                                                                          String keyword,
                                                                          String conferenceId,
                                                                          String dev) {
        return getUniformService().searchContacts(userId,keyword,conferenceId,dev);
    }

    @Override
    public rx.Observable<BaseResponse<String>> uploadAddressBook(ReqUploadAddressBook req, String dev) {
        return getUniformService().uploadAddressBook(req,dev);
    }

    @Override
    public rx.Observable<BaseResponse<ConferenceBaseInfoResp>> getConferenceBaseInfoById(String conferenceId,
                                                                                         String userId) {
        return getUniformService().getConferenceBaseInfoById(conferenceId, userId);
    }

    /**
     * Routed to the join-conference client, like login, so both LoginResp results pass through the
     * same converter.
     */
    @Override
    public rx.Observable<BaseResponse<LoginResp>> getUserInfo(GetUserInfoReq userId) {
        return getJoinConferService().getUserInfo(userId);
    }

    @Override
    public rx.Observable<BaseResponse<String>> applyAccount(ApplyAccountReq req) {
        return getUniformService().applyAccount(req);
    }

    @Override
    public rx.Observable<BaseResponse<InviteeInfoResp>> getInviteeInfoMeeting(String tempConfId, String conferenceId) {
        return getUniformService().getInviteeInfoMeeting(tempConfId, conferenceId);
    }

    /**
     * Forwards the WeChat OAuth parameters as given over the uniform client; the result is a plain
     * WxLoginResp, not a BaseResponse.
     */
    @Override
    public rx.Observable<WxLoginResp> access_token(String appid, String secret, String code, String grant_type) {
        return getUniformService().access_token(appid, secret, code, grant_type);
    }

    @Override
    public rx.Observable<BaseResponse<GetWxUserInfoResp>> getWxUserInfo(GetWxUserInfoReq req) {
        return getUniformService().getWxUserInfo(req);
    }

    @Override
    public rx.Observable<BaseResponse<WxLoginResistResp>> wxSendRegistActiveCode(WxSendRegistActiveCodeReq req) {
        return getUniformService().wxSendRegistActiveCode(req);
    }

    /**
     * Returns LoginResp through the join-conference client, matching login and getUserInfo.
     */
    @Override
    public rx.Observable<BaseResponse<LoginResp>> wxVerificationCode(WxVerificationCodeReq req) {
        return getJoinConferService().wxVerificationCode(req);
    }

    @Override
    public rx.Observable<BaseResponse<WxBindingResp>> wxBinding(WxBindingReq req) {
        return getUniformService().wxBinding(req);
    }

    @Override
    public rx.Observable<BaseResponse<String>> wxUnbundling(WxUnbundlingReq req) {
        return getUniformService().wxUnbundling(req);
    }

    @Override
    public rx.Observable<BaseResponse<String>> checkIn(RollCallReq req) {
        return getUniformService().checkIn(req);
    }

    @Override
    public rx.Observable<BaseResponse<AttendeeSignResp>> getAttendeeSign(RollCallReq req) {
        return getUniformService().getAttendeeSign(req);
    }

    /**
     * limitCount is passed as a String exactly as received; no parsing or bounds are applied here.
     */
    @Override
    public rx.Observable<BaseResponse<GetAllContactsResp>> getAllContactsByOrgId(String orgId,
                                                                                 String userId,
                                                                                 String limitCount) {
        return getUniformService().getAllContactsByOrgId(orgId,userId,limitCount);
    }

    /**
     * Only call in the adapter that changes an argument before forwarding: the zip file is wrapped
     * for a multipart request on the meeting-service host.
     */
    @Override
    public rx.Observable<BaseResponse<UploadlogResp>> uploadlog(String userId,
                                                                String clientType,
                                                                String name,
                                                                String email,
                                                                String phone,
                                                                String productVersion, File zipLog) {
        // TypedFile only pairs the File with a MIME type; the file is read when the request body
        // is written, so it must still exist when the Observable is subscribed.
        TypedFile file = new TypedFile("multipart/form-data",zipLog);
        return getMeetingService().uploadlog(userId,clientType,name,email,phone,productVersion, file);
    }

    /**
     * This overload, keyed by FeedbackReq, goes to the meeting service; the FeedbackRequest
     * overload further down goes to the statistics host instead.
     */
    @Override
    public Observable<BaseResponse<String>> feedback(FeedbackReq req) {
        return getMeetingService().feedback(req);
    }

    @Override
    public Observable<BaseResponse<ContactDeleteResp>> deleteServerContact(ContactDeleteReq req) {
        return getUniformService().deleteServerContact(req);
    }

    @Override
    public Observable<BaseResponse<ContactGetResp>> incrementalGet(ContactGetReq req) {
        return getUniformService().incrementalGet(req);
    }

    @Override
    public Observable<BaseResponse<ContactListResp>> getContactFromServer(ContactGetReq req) {
        return getUniformService().getContactFromServer(req);
    }

    @Override
    public Observable<BaseResponse<ContactUploadResp>> uploadContacts(ContactUploadReqNew req) {
        return getUniformService().uploadContacts((req));
    }

    @Override
    public Observable<BaseResponse<String>> reportAccept(ReportAcceptReq req) {
        return getUniformService().reportAccept(req);
    }

    /**
     * Short-link lookups use the meeting-service host, not the uniform host.
     */
    @Override
    public Observable<BaseResponse<ShortLinkResp>> getShortLinkConfData(ShortLinkReq req) {
        return getMeetingService().getShortLinkConfData(req);
    }

    @Override
    public Observable<BaseResponse<String>> feedbackMailVSec(FeedbackMailVSecReq req) {
        return getMeetingService().feedbackMailVSec(req);
    }

    @Override
    public Observable<BaseResponse<Object>> stopConference(StopConferenceRequest req) {
        return getUniformService().stopConference(req);
    }

    /**
     * The only call on the meetnow client, so its result is the String that StringRespConverter
     * yields rather than a parsed bean.
     */
    @Override
    public Observable<String> getUpdateVersionInfo(String dev, String appId, String version, String siteId) {
        return getMeetnowService().getUpdateVersionInfo(dev, appId, version, siteId);
    }

    /**
     * The result type is Object, so callers must cast or inspect whatever the default converter
     * produces.
     */
    @Override
    public Observable<Object> getSiteConfig(String siteUrl) {
        return getUniformService().getSiteConfig(siteUrl);
    }

    /**
     * Fetched through the uniform client built from TangSdkApp's current uniform host.
     */
    @Override
    public Observable<BaseResponse<GetInterfaceDomainResp>> getInterfaceDomain() {
        return getUniformService().getInterfaceDomain();
    }

    /**
     * The overload is chosen at compile time by parameter type: a FeedbackRequest argument lands
     * here and uses the statistics client.
     */
    @Override
    public Observable<BaseResponse<String>> feedback(FeedbackRequest req) {
        return getStatisService().feedback(req);
    }

    /**
     * Cluster status and login status both use the meeting-service client, so a meet-service host
     * change rebuilds it for both calls.
     */
    @Override
    public Observable<BaseResponse<ClusterStatusResp>> getClusterStatus(ClusterStatusReq req) {
        return getMeetingService().getClusterStatus(req);
    }

    @Override
    public Observable<BaseResponse<LoginStatusResp>> getLoginStatus(LoginStatusReq req) {
        return getMeetingService().getLoginStatus(req);
    }

    /**
     * Goes to the uniform client, not the join-conference one, so this join-related data uses the
     * default converter.
     */
    @Override
    public Observable<BaseResponse<SecondaryDataResp>> getJoinSecondaryData(SecondaryDataReq req) {
        return getUniformService().getJoinSecondaryData(req);
    }
}
