/*
 * Wraps a ServerAPI behind one shared instance and turns each typed request into an asynchronous
 * RxJava call. Every public call method asks serverAPI for an Observable and passes it, with the
 * caller's Subscriber, to toSubscribe. toSubscribe runs the request on the io scheduler and
 * delivers results on the Android main thread. The method then returns this, so calls can be
 * chained. Some calls also send a deployment letter built by getDeployment from the login state or
 * the command line. The constructor reads the application context and app version, so getInstance
 * should only be called once those are available.
 */
package com.cydelix.http.util;

import android.text.TextUtils;

import com.sellelor.network.Config;
import com.sellelor.network.Logger;
import com.cydelix.TangSdkApp;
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
import com.cydelix.http.biz.req.GetUpdateVersionRequest;
import com.cydelix.http.biz.req.GetUserInfoReq;
import com.cydelix.http.biz.req.GetWxUserInfoReq;
import com.cydelix.http.biz.req.JoinConferenceReq;
import com.cydelix.http.biz.req.LogSubmitReq;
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
import com.cydelix.http.biz.req.WxLoginReq;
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
import com.cydelix.net.utils.LogUtil;
import com.cydelix.sdk.HttpMethodVersion;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.SystemUtils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Callers obtain the instance through getInstance, because the constructor is private.
 */
public class HttpMethods {

    /**
     * Created lazily by getInstance on its first call and kept for the life of the process.
     */
    private static HttpMethods singleton;
    /**
     * Every call method delegates to this adapter. It is assigned once in the constructor and
     * never replaced.
     */
    private ServerAPI serverAPI;
    /**
     * Carries the logger, app key, app version and application context into ServerAPIAdapter2.
     */
    private Config config;

    /**
     * Both branches build a ServerAPIAdapter2 from a Config that differs only in its log tag. The
     * tag is "HttpRequest" when the SDK reports RETROFIT_1_OKHTTP_2, and "HttpRequest2" otherwise.
     */
    private HttpMethods() {
        if (TangInterface.getHttpMethodVersion() == HttpMethodVersion.RETROFIT_1_OKHTTP_2) {
            config = new Config(
                    new Logger() {
                        @Override
                        public void log(String s) {
                            // Each line the network layer logs is forwarded at info level under
                            // this tag.
                            LogUtil.i("HttpRequest", s);
                        }
                    }, "YOUR_APP_KEY", SystemUtils.getAppVersion(), TangSdkApp.getAppContext());
            // The Retrofit-1 adapter (ServerAPIAdapter) is left out of the build: its retrofit.http
            // interface cannot be served by the Retrofit 2 client HttpRequestHelper builds. This
            // path uses ServerAPIAdapter2 too and only keeps its log tag "HttpRequest".
            serverAPI = new ServerAPIAdapter2(config);
        } else {
            // This branch covers every HttpMethodVersion value other than RETROFIT_1_OKHTTP_2.
            config = new Config(
                    new Logger() {
                        @Override
                        public void log(String s) {
                            LogUtil.i("HttpRequest2", s);
                        }
                    }, "YOUR_APP_KEY", SystemUtils.getAppVersion(), TangSdkApp.getAppContext());
            serverAPI = new ServerAPIAdapter2(config);
        }
    }

    /**
     * Constructs the instance on the first call; later calls return that same object.
     */
    public static HttpMethods getInstance() {
        if (singleton == null) {
            synchronized (HttpMethods.class) {
                singleton = new HttpMethods();
            }
        }
        return singleton;
    }

    /**
     * 用户登录接口
     */
    public HttpMethods doLogin(LoginReq req, Subscriber<BaseResponse<LoginResp>> subscriber) {
        // Each call method follows the same pattern. It builds the Observable, subscribes the
        // caller's Subscriber through toSubscribe, and returns this. The subscriber's callbacks
        // therefore arrive on the main thread, and results come back only through the subscriber,
        // never as a return value.
        Observable<BaseResponse<LoginResp>> observable = serverAPI.login(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    public HttpMethods joinConference(JoinConferenceReq req, Subscriber<BaseResponse> subscriber) {
        // The response is a raw BaseResponse with no typed payload, so the subscriber sees only
        // the generic fields.
        Observable<BaseResponse> observable = serverAPI.joinConference(req);
        toSubscribe(observable, subscriber);
        return this;
    }


    /**
     * 修改用户信息
     */
    public HttpMethods modifyUserInfo(ModifyUserReq req, Subscriber<BaseResponse<StatusResp>> subscriber) {
        // The result arrives as a StatusResp wrapped in BaseResponse.
        Observable<BaseResponse<StatusResp>> observable = serverAPI.modifyUserInfo(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    /**
     * 获取立即视频会议列表
     */
    public HttpMethods getTimelyconfList(UserIdReq req, Subscriber<BaseResponse<List<ConfListResp>>> subscriber) {
        // The payload is a list of ConfListResp, one per conference the server returns for the
        // user in req.
        Observable<BaseResponse<List<ConfListResp>>> observable = serverAPI.getTimelyconfList(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    /**
     * 检测版本信息
     */
    public HttpMethods checkVersion(String userId, String device, Subscriber<VersionResp> subscriber) {
        // The parameter order changes here. The method takes userId then device, but getVersion
        // receives device first, then userId, then the deployment letter. The result is a bare
        // VersionResp, not a BaseResponse.
        Observable<VersionResp> observable = serverAPI.getVersion(device, userId, getDeployment());
        toSubscribe(observable, subscriber);
        return this;
    }

    public HttpMethods getConfLinkToUC(ConfLinkToUCReq req, Subscriber<BaseResponse<String>> subscriber) {
        // Along with the request, this call sends the deployment letter from getDeployment. For a
        // logged-in session with deployment 2, that letter is "b".
        Observable<BaseResponse<String>> observable = serverAPI.getConfLinkToUC(req, getDeployment());
        toSubscribe(observable, subscriber);
        return this;
    }

    public HttpMethods logoutAccount(String accountId, Subscriber<BaseResponse<String>> subscriber) {
        // Only the account id string is sent.
        Observable<BaseResponse<String>> observable = serverAPI.logoutAccount(accountId);
        toSubscribe(observable, subscriber);
        return this;
    }


    /**
     * 激活 发送手机验证码
     */
    public HttpMethods sendPhoneCode(SendPhoneCodeReq req, Subscriber<BaseResponse<String>> subscriber) {
        // Same request type as sendRegistActiveCode below, but routed to a different server call.
        Observable<BaseResponse<String>> observable = serverAPI.sendPhoneCode(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    /**
     * 注册 发送手机验证码
     */
    public HttpMethods sendRegistActiveCode(SendPhoneCodeReq req, Subscriber<BaseResponse<String>> subscriber) {
        Observable<BaseResponse<String>> observable = serverAPI.sendRegistActiveCode(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    /**
     * 激活 手机验证码
     */
    public HttpMethods registerValidActiveCode(ReqVerfyResetPhoneCode req, Subscriber<BaseResponse<RegisterVerifyResp>> subscriber) {
        // Unlike validActiveCode, which yields a plain String, this call's payload is a
        // RegisterVerifyResp.
        Observable<BaseResponse<RegisterVerifyResp>> observable = serverAPI.registerValidActiveCode(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    //会议信息
    public HttpMethods getMeetingInfo(MeetingInfoReq req, Subscriber<BaseResponse<MeetingInfoResp>> subscriber) {
        // The language is always overwritten, so any value the caller set on req is replaced. The
        // caller's req object is mutated before the request is sent.
        String lan = "";
        // A Chinese system locale gives "Zh-cn"; any other locale gives "En-us".
        if (SystemUtils.isZh(TangSdkApp.getAppContext())) {
            lan = "Zh-cn";
        } else {
            lan = "En-us";
        }
        req.setLanguage(lan);
        Observable<BaseResponse<MeetingInfoResp>> observable = serverAPI.getMeetingInfo(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    //通讯录
    public HttpMethods getContactsList(ReqContactsList req, Subscriber<BaseResponse<ContactsListData>> subscriber) {
        // Contact list requests carry the deployment letter, as do the node lookup, search and
        // address-book upload below.
        Observable<BaseResponse<ContactsListData>> observable = serverAPI.getContactsList(req, getDeployment());
        toSubscribe(observable, subscriber);
        return this;
    }

    //验证码校验
    public HttpMethods validActiveCode(ReqVerfyResetPhoneCode req, Subscriber<BaseResponse<String>> subscriber) {
        // Shares the ReqVerfyResetPhoneCode request type with registerValidActiveCode.
        Observable<BaseResponse<String>> observable = serverAPI.validActiveCode(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    //重置密码
    public HttpMethods resetPassword(ReqResetPwd req, Subscriber<BaseResponse<String>> subscriber) {
        Observable<BaseResponse<String>> observable = serverAPI.resetPassword(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    //重置密码-不需要userId
    public HttpMethods resetPasswordWithOutUserId(ReqResetPwdNoUserId req, Subscriber<BaseResponse<LoginResp>> subscriber) {
        // A successful reset here returns a LoginResp, while resetPassword only returns a String.
        Observable<BaseResponse<LoginResp>> observable = serverAPI.resetPasswordNoUserId(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    //发送忘记密码，验证码
    public HttpMethods sendResetRequest(ReqReset req, Subscriber<BaseResponse<String>> subscriber) {
        Observable<BaseResponse<String>> observable = serverAPI.sendResetRequest(req);
        toSubscribe(observable, subscriber);
        return this;
    }


    public HttpMethods getNodeInfoById(String nodeId, String userId, String conferenceId, Subscriber<BaseResponse<EnterpriseContactsData>> subscriber) {
        // The arguments go through positionally, in the same order, with the deployment letter
        // appended.
        Observable<BaseResponse<EnterpriseContactsData>> observable = serverAPI.getNodeInfoById(nodeId, userId, conferenceId, getDeployment());
        toSubscribe(observable, subscriber);
        return this;
    }

    public HttpMethods searchContacts(String userId, String keyword, String conferenceId, Subscriber<BaseResponse<SearchContactsData>> subscriber) {
        // The keyword is passed as given; an empty keyword is not filtered here.
        Observable<BaseResponse<SearchContactsData>> observable = serverAPI.searchContacts(userId, keyword, conferenceId, getDeployment());
        toSubscribe(observable, subscriber);
        return this;
    }

    public HttpMethods uploadAddressBook(ReqUploadAddressBook req, Subscriber<BaseResponse<String>> subscriber) {
        Observable<BaseResponse<String>> observable = serverAPI.uploadAddressBook(req, getDeployment());
        toSubscribe(observable, subscriber);
        return this;
    }

    public HttpMethods getConferenceBaseInfoById(String conferenceId, String userId, Subscriber<BaseResponse<ConferenceBaseInfoResp>> subscriber) {
        // No deployment letter is sent, unlike getNodeInfoById.
        Observable<BaseResponse<ConferenceBaseInfoResp>> observable = serverAPI.getConferenceBaseInfoById(conferenceId, userId);
        toSubscribe(observable, subscriber);
        return this;
    }

    /**
     * 获取用户信息
     */
    public HttpMethods getUserInfo(GetUserInfoReq req, Subscriber<BaseResponse<LoginResp>> subscriber) {
        Observable<BaseResponse<LoginResp>> observable = serverAPI.getUserInfo(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    /**
     * 申请账户
     */
    public HttpMethods applyAccount(ApplyAccountReq req, Subscriber<BaseResponse<String>> subscriber) {
        Observable<BaseResponse<String>> observable = serverAPI.applyAccount(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    public HttpMethods getInviteeInfoMeeting(String tempConfId, String conferenceId, Subscriber<BaseResponse<InviteeInfoResp>> subscriber) {
        // Both ids are passed positionally in the order received.
        Observable<BaseResponse<InviteeInfoResp>> observable = serverAPI.getInviteeInfoMeeting(tempConfId, conferenceId);
        toSubscribe(observable, subscriber);
        return this;
    }

    /**
     * 微信登录接口
     */
    public HttpMethods accessToken(WxLoginReq req, Subscriber<WxLoginResp> subscriber) {
        // The request object is unpacked into four separate values: app id, secret, code and grant
        // type. The response is a bare WxLoginResp, not wrapped in BaseResponse.
        Observable<WxLoginResp> observable = serverAPI.access_token(req.getAppid(), req.getSecret(), req.getCode(), req.getGrant_type());
        toSubscribe(observable, subscriber);
        return this;
    }

    /**
     * 获取微信个人信息 接口
     */
    public HttpMethods getWxUserInfo(GetWxUserInfoReq req, Subscriber<BaseResponse<GetWxUserInfoResp>> subscriber) {
        Observable<BaseResponse<GetWxUserInfoResp>> observable = serverAPI.getWxUserInfo(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    /**
     * 注册 发送手机验证码
     */
    public HttpMethods wxSendRegistActiveCode(WxSendRegistActiveCodeReq req, Subscriber<BaseResponse<WxLoginResistResp>> subscriber) {
        // Unlike sendRegistActiveCode, the payload is a WxLoginResistResp.
        Observable<BaseResponse<WxLoginResistResp>> observable = serverAPI.wxSendRegistActiveCode(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    /**
     * 验证验证码	接口
     */
    public HttpMethods wxVerificationCode(WxVerificationCodeReq req, Subscriber<BaseResponse<LoginResp>> subscriber) {
        // A successful check returns a LoginResp payload.
        Observable<BaseResponse<LoginResp>> observable = serverAPI.wxVerificationCode(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    /**
     * 绑定微信接口
     */
    public HttpMethods wxBinding(WxBindingReq req, Subscriber<BaseResponse<WxBindingResp>> subscriber) {
        Observable<BaseResponse<WxBindingResp>> observable = serverAPI.wxBinding(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    /**
     * 解除绑定	接口
     */
    public HttpMethods wxUnbundling(WxUnbundlingReq req, Subscriber<BaseResponse<String>> subscriber) {
        Observable<BaseResponse<String>> observable = serverAPI.wxUnbundling(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    public HttpMethods checkIn(RollCallReq req, Subscriber<BaseResponse<String>> subscriber) {
        // Shares RollCallReq with getAttendeeSign, but only a String payload comes back.
        Observable<BaseResponse<String>> observable = serverAPI.checkIn(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    public HttpMethods getAttendeeSign(RollCallReq req, Subscriber<BaseResponse<AttendeeSignResp>> subscriber) {
        Observable<BaseResponse<AttendeeSignResp>> observable = serverAPI.getAttendeeSign(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    public HttpMethods getAllContactsByOrgId(String orgId, String limitCount, String userId, Subscriber<BaseResponse<GetAllContactsResp>> subscriber) {
        // The parameter order changes here. The method takes orgId, limitCount, userId, but
        // getAllContactsByOrgId receives orgId, userId, limitCount.
        Observable<BaseResponse<GetAllContactsResp>> observable = serverAPI.getAllContactsByOrgId(orgId, userId, limitCount);
        toSubscribe(observable, subscriber);
        return this;
    }

    public HttpMethods uploadlog(LogSubmitReq req, Subscriber<BaseResponse<UploadlogResp>> subscriber) {
        // The request is unpacked into seven separate values, ending with the zip file. This lets
        // the server call send them as individual fields.
        Observable<BaseResponse<UploadlogResp>> observable = serverAPI.uploadlog(req.getUserId(), req.getDeviceType(), req.getName(), req.getEmail(), req.getPhone(), req.getProductVersion(),req.getZipFile());
        toSubscribe(observable, subscriber);
        return this;
    }

    public HttpMethods feedback(FeedbackReq req, Subscriber<BaseResponse<String>> subscriber) {
        // One of two feedback overloads. Java picks it at compile time when the argument is a
        // FeedbackReq; the FeedbackRequest overload is further down.
        Observable<BaseResponse<String>> observable = serverAPI.feedback(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    /**
     * 删除服务器通讯录
     */
    public HttpMethods deleteServerContact(ContactDeleteReq req, Subscriber<BaseResponse<ContactDeleteResp>> subscriber) {
        Observable<BaseResponse<ContactDeleteResp>> observable = serverAPI.deleteServerContact(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    public HttpMethods incrementalGet(ContactGetReq req, Subscriber<BaseResponse<ContactGetResp>> subscriber) {
        // Same ContactGetReq as getContactFromServer, but the payload type is ContactGetResp
        // instead of ContactListResp.
        Observable<BaseResponse<ContactGetResp>> observable = serverAPI.incrementalGet(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    public HttpMethods getContactFromServer(ContactGetReq req, Subscriber<BaseResponse<ContactListResp>> subscriber) {
        Observable<BaseResponse<ContactListResp>> observable = serverAPI.getContactFromServer(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    public HttpMethods uploadContacts(ContactUploadReqNew req, Subscriber<BaseResponse<ContactUploadResp>> subscriber) {
        Observable<BaseResponse<ContactUploadResp>> observable = serverAPI.uploadContacts(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    public HttpMethods reportAccept(ReportAcceptReq req, Subscriber<BaseResponse<String>> subscriber) {
        Observable<BaseResponse<String>> observable = serverAPI.reportAccept(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    /**
     * 校验短链接有效性和获取指定用户在短链接会议中的信息
     */
    public HttpMethods getShortLinkConfData(ShortLinkReq req, Subscriber<BaseResponse<ShortLinkResp>> subscriber) {
        Observable<BaseResponse<ShortLinkResp>> observable = serverAPI.getShortLinkConfData(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    public HttpMethods feedbackMailVSec(FeedbackMailVSecReq req, Subscriber<BaseResponse<String>> subscriber) {
        Observable<BaseResponse<String>> observable = serverAPI.feedbackMailVSec(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    public HttpMethods stopConference(StopConferenceRequest req, Subscriber<BaseResponse<Object>> subscriber) {
        // The payload is typed as Object, so the subscriber must inspect or cast whatever the
        // server returns.
        Observable<BaseResponse<Object>> observable = serverAPI.stopConference(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    //获取版本更新信息
    public HttpMethods getUpdateVersionInfo(GetUpdateVersionRequest req, Subscriber<String> subscriber) {
        // Only the app id and current version come from req. The literals "e" and "60000" are sent
        // unchanged on every call, and the response reaches the subscriber as a raw String.
        Observable<String> observable = serverAPI.getUpdateVersionInfo("e", req.getAppId(),req.getCurrentVersion(), "60000");
        toSubscribe(observable, subscriber);
        return this;
    }

    public HttpMethods getSiteConfig(String method, Subscriber<Object> subscriber) {
        // The method string is passed through unchecked, and the untyped Object result goes
        // straight to the subscriber.
        Observable<Object> observable = serverAPI.getSiteConfig(method);
        toSubscribe(observable, subscriber);
        return this;
    }

    public HttpMethods getInterfaceDomain(Subscriber<BaseResponse<GetInterfaceDomainResp>> subscriber) {
        // Takes no request parameters.
        Observable<BaseResponse<GetInterfaceDomainResp>> observable = serverAPI.getInterfaceDomain();
        toSubscribe(observable, subscriber);
        return this;
    }

    public HttpMethods feedback(FeedbackRequest req, Subscriber<BaseResponse<String>> subscriber) {
        // Overload chosen when the argument is a FeedbackRequest rather than a FeedbackReq.
        Observable<BaseResponse<String>> observable = serverAPI.feedback(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    public HttpMethods getClusterStatus(ClusterStatusReq req, Subscriber<BaseResponse<ClusterStatusResp>> subscriber) {
        Observable<BaseResponse<ClusterStatusResp>> observable = serverAPI.getClusterStatus(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    public HttpMethods getLoginStatus(LoginStatusReq req, Subscriber<BaseResponse<LoginStatusResp>> subscriber) {
        Observable<BaseResponse<LoginStatusResp>> observable = serverAPI.getLoginStatus(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    public HttpMethods getJoinSecondaryData(SecondaryDataReq req, Subscriber<BaseResponse<SecondaryDataResp>> subscriber) {
        Observable<BaseResponse<SecondaryDataResp>> observable = serverAPI.getJoinSecondaryData(req);
        toSubscribe(observable, subscriber);
        return this;
    }

    /**
     * 用Subscribe来订阅Observable
     *
     * @param o   Observable
     * @param s   Subscriber
     * @param <T> 数据类型
     */
    private <T> void toSubscribe(Observable<T> o, Subscriber<T> s) {
        // subscribeOn places the network call and all upstream work on the io thread pool.
        // observeOn moves onNext, onError and onCompleted to the main thread, so subscribers may
        // update UI. unsubscribeOn runs teardown on io, keeping it off the main thread. The
        // generic T ties the Observable's item type to the Subscriber's, so mismatches fail at
        // compile time.
        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }

    /**
     * 取消订阅
     */
    public <T> void unSubscribe(Subscriber<T> s) {
        // Stops delivery to a subscriber that was passed to one of the call methods. After this,
        // none of its callbacks run, even if the response arrives later.
        s.unsubscribe();
    }

    /**
     * The deployment is chosen by priority. A logged-in session's numeric deployment is mapped
     * through the letter table. Otherwise a non-empty command-line deployment string is returned
     * as is, without mapping. Otherwise 0 is mapped, giving "". For example, logged in with 3
     * gives "c"; logged out with command line "b" gives "b"; neither gives "".
     */
    public String getDeployment() {
        int deployment = 0;
        if (LoginContext.getInstance().isLogin()) {
            deployment = LoginContext.getInstance().getDeployment();
        } else if (TangSdkApp.getmCmdLine() != null && !TextUtils.isEmpty(TangSdkApp.getmCmdLine().getDeployment())) {
            return TangSdkApp.getmCmdLine().getDeployment();
        }
        return getDeployment(deployment);
    }

    /**
     * 部署编号转为标识：0 为空，1-5 为 a-e，超出范围取最后一个
     */
    private String getDeployment(int deployment) {
        // Index 0 maps to the empty string and 1 to 5 map to "a" to "e".
        String[] depLoyMents = new String[]{"", "a", "b", "c", "d", "e"};
        // Values past the end are clamped to the last entry. For example, 7 becomes 5 and yields
        // "e", and 6 also yields "e".
        if (deployment >= depLoyMents.length) {
            deployment = depLoyMents.length - 1;
        }
        return depLoyMents[deployment];
    }
}
