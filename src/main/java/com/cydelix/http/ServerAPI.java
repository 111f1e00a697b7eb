/*
 * ServerAPI is an abstract base that implements IServerAPI2 and redeclares almost every endpoint
 * as abstract. Any concrete subclass must therefore supply each call itself. Retrofit's create
 * only accepts interfaces, and Java does not carry method annotations over to overriding methods,
 * so these declarations have no HTTP binding of their own. The multipart uploadlog from the
 * interface is given a body here. A second uploadlog overload taking plain Strings and a File is
 * added as abstract, so subclasses build the upload from raw values.
 */
package com.cydelix.http;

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

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;

/**
 * Keeping the interface's signatures lets a ServerAPI instance be passed wherever an IServerAPI2
 * is expected. The javadocs here repeat or paraphrase the interface's, but the HTTP mapping comes
 * only from the interface.
 */
public abstract class ServerAPI implements IServerAPI2 {
    /**
     * 请求获取ts上的配置
     *
     * @param siteUrl
     * @return
     */
    @Override
    public abstract Observable<Object> getSiteConfig(String siteUrl);

    /**
     * 获取更新信息
     *
     * @param yhyProto
     * @param appName
     * @param version
     * @param siteId
     * @return
     */

    @Override
    public abstract Observable<String> getUpdateVersionInfo(String yhyProto, String appName, String version, String siteId);

    /**
     * 获取交互域名
     */
    @Override
    public abstract Observable<BaseResponse<GetInterfaceDomainResp>> getInterfaceDomain();

    /**
     * @param sendPhoneCodeReq
     * @return
     */
    @Override
    public abstract Observable<BaseResponse<String>> sendPhoneCode(SendPhoneCodeReq sendPhoneCodeReq
    );

    /**
     * 注册时发送激活验证码
     *
     * @param sendPhoneCodeReq
     * @return
     */
    @Override
    public abstract Observable<BaseResponse<String>> sendRegistActiveCode(SendPhoneCodeReq sendPhoneCodeReq
    );

    /**
     * 请求激活验证码
     *
     * @param reqResetPwd
     * @return
     */
    @Override
    public abstract Observable<BaseResponse<String>> sendResetRequest(
        ReqReset reqResetPwd
    );

    /**
     * 校验激活验证码
     *
     * @param reqVerfyResetPhoneCode
     * @return
     */
    @Override
    public abstract Observable<BaseResponse<String>> validActiveCode(
        ReqVerfyResetPhoneCode reqVerfyResetPhoneCode
    );

    /**
     * 激活验证码
     *
     * @param reqVerfyResetPhoneCode
     * @return
     */
    @Override
    public abstract Observable<BaseResponse<RegisterVerifyResp>> registerValidActiveCode(ReqVerfyResetPhoneCode reqVerfyResetPhoneCode
    );

    /**
     * 登录认证，请求SessionId、ApiUrl等
     */
    @Override
    public abstract Observable<BaseResponse<LoginResp>> login(LoginReq reqLogin);

    /**
     * 增量更新
     */
    @Override
    public abstract Observable<BaseResponse<ContactGetResp>> incrementalGet(ContactGetReq req);

    /**
     * 导入通讯录
     *
     * @param reqUploadAddressBook
     * @return
     */
    @Override
    public abstract Observable<BaseResponse<String>> uploadAddressBook(ReqUploadAddressBook reqUploadAddressBook,
                                                                       String yhyP);
    /**
     * 获取密码重置
     *
     * @param reqResetPwd
     * @return
     */
    @Override
    public abstract Observable<BaseResponse<String>> resetPassword(
            ReqResetPwd reqResetPwd
    );
    /**
     * 获取密码重置
     *
     * @param reqResetPwd
     * @return
     */
    @Override
    public abstract Observable<BaseResponse<LoginResp>> resetPasswordNoUserId(
        ReqResetPwdNoUserId reqResetPwd
    );

    /**
     * 修改个人信息接口
     */
    @Override
    public abstract Observable<BaseResponse<StatusResp>> modifyUserInfo(
            ModifyUserReq reqResetPwd
    );

    /**
     * 获取通讯录接口
     * @param reqContacts
     * @return
     */
    @Override
    public abstract Observable<BaseResponse<ContactsListData>> getContactsList(
            ReqContactsList reqContacts, String site_id
    );

    /**
     * 上传通讯录
     * @return
     */
    @Override
    public abstract Observable<BaseResponse<ContactUploadResp>> uploadContacts(ContactUploadReqNew request);

    /**
     * 小班会议列表查询
     * @param request
     * @return
     */
    @Override
    public abstract Observable<BaseResponse<List<ConfListResp>>> getTimelyconfList(UserIdReq request);

    /**
     * reportAccept
     * @param reportAcceptReq
     * @return
     */
    @Override
    public abstract Observable<BaseResponse<String>> reportAccept(
        ReportAcceptReq reportAcceptReq
    );

    /**
     * Posts a ReqConferenceList. The payload is declared as a String, not a typed list, so turning
     * the conference data into objects is left to the caller.
     */
    @Override
    public abstract Observable<BaseResponse<String>> getConferenceList(ReqConferenceList reqConferenceList);
    /**
     * 获取登录状态
     */
    @Override
    public abstract Observable<BaseResponse<LoginStatusResp>> getLoginStatus(LoginStatusReq req);
    /**
     * 用href来查会议信息
     * @param request
     * @return
     */
    @Override
    public abstract Observable<BaseResponse<ShortLinkResp>> getShortLinkConfData(
        ShortLinkReq request
    );

    /**
     * Uses the /confservice prefix, like getLoginStatus and getShortLinkConfData, rather than the
     * /rest prefix that most other calls use. Those three therefore hit a different route family
     * on the same host.
     */
    @Override
    public abstract Observable<BaseResponse<ClusterStatusResp>> getClusterStatus(ClusterStatusReq request);

    /**
     * Part of the /rest/contacts/beeContact group, together with uploadContacts and
     * getContactFromServer. It posts a ContactDeleteReq and reads a ContactDeleteResp.
     */
    @Override
    public abstract Observable<BaseResponse<ContactDeleteResp>> deleteServerContact(ContactDeleteReq contactDeleteReq);

    /**
     * Takes the same ContactGetReq as incrementalGet but posts to a different path. It also
     * decodes a different payload: ContactListResp here, ContactGetResp there.
     */
    @Override
    public abstract Observable<BaseResponse<ContactListResp>> getContactFromServer(ContactGetReq request);
    /**
     * feedbackMailVSec
     * @param request
     * @return
     */
    @Override
    public abstract Observable<BaseResponse<String>> feedbackMailVSec(FeedbackMailVSecReq request);

    /**
     * The payload type MeetingInfoResp comes from the net.http.resp.bean package, as LoginResp
     * does. Most other response types come from http.biz.resp.
     */
    @Override
    public abstract Observable<BaseResponse<MeetingInfoResp>> getMeetingInfo(MeetingInfoReq meetingInfoReq);
    /**
     * 申请账户
     *
     * @param applyAccountReq
     * @return
     */
    @Override
    public abstract Observable<BaseResponse<String>> applyAccount(
        ApplyAccountReq applyAccountReq
    );

    /**
     * 反馈邮件
     *
     * @return
     */
    @Override
    public abstract Observable<BaseResponse<String>> feedback(
        FeedbackReq feedbackReq);

    /**
     * feed back after login
     *
     * @return
     */
    @Override
    public abstract Observable<BaseResponse<String>> feedback(
        FeedbackRequest feedbackRequest);

    /**
     * 获取组织节点信息
     * @param nodeId 组织ID
     * @param yhyP 域名
     * @return
     */
    @Override
    public abstract Observable<BaseResponse<EnterpriseContactsData>> getNodeInfoById(String nodeId,
                                                                                     String userId,
                                                                                     String conferenceId,
                                                                                     String yhyP
                                                                        );

    /**
     * 搜索联系人
     * @param keyword 关键字
     * @param yhyProto 域名
     * @return
     */
    @Override
    public abstract Observable<BaseResponse<SearchContactsData>> searchContacts(String userId,
                                                                                 String keyword,
                                                                                 String conferenceId,
                                                                                 String yhyProto);
    /**
     * 第三步 获取版本号，请求ServerName
     */
    @Override
    public abstract Observable<VersionResp> getVersion(String device,
                                                       String user_id,
                                                       String site_id);

    /**
     * 第四步 会议加入前，请求一些会议辅助数据（会前须知，加入等待者控制会议）
     */
    @Override
    public abstract Observable<BaseResponse<SecondaryDataResp>> getJoinSecondaryData(SecondaryDataReq secondaryDataReq
    );


    /**
     * 第五步 加入会议，请求获取会议信息和token
     */
    @Override
    public abstract Observable<BaseResponse> joinConference(JoinConferenceReq reqJoin);

    /**
     * All three arguments, including limitCount, are Strings that the interface sends as query
     * parameters named orgId, userId and limitCount.
     */
    @Override
    public abstract Observable<BaseResponse<GetAllContactsResp>> getAllContactsByOrgId(String orgId,
                                                                                       String userId,
                                                                                       String limitCount
                                                                                      );
    /**
     * The email becomes a path segment of a GET request, so the call sends no body. The payload is
     * a String.
     */
    @Override
    public abstract Observable<BaseResponse<String>> logoutAccount(String email);
    /**
     * The parameter is named userId, but it is a whole GetWxUserInfoReq object, and the interface
     * sends it as the request body.
     */
    @Override
    public abstract Observable<BaseResponse<GetWxUserInfoResp>> getWxUserInfo(GetWxUserInfoReq userId);
    /**
     * Posts a WxBindingReq and reads a WxBindingResp. wxUnbundling below uses a separate request
     * type and returns only a String payload.
     */
    @Override
    public abstract Observable<BaseResponse<WxBindingResp>> wxBinding(WxBindingReq req);
    /**
     * Unlike sendRegistActiveCode, which returns a String payload, this WeChat variant decodes a
     * WxLoginResistResp.
     */
    @Override
    public abstract Observable<BaseResponse<WxLoginResistResp>> wxSendRegistActiveCode(WxSendRegistActiveCodeReq req);
    /**
     * In the interface this call carries a full URL, so a Retrofit proxy sends it to the WeChat
     * OAuth host instead of the base URL. The result is a bare WxLoginResp, not a BaseResponse.
     * All four values travel as query parameters.
     */
    @Override
    public abstract Observable<WxLoginResp> access_token(String appid, String secret,
                                                         String code, String grant_type);
    /**
     * @param tempConfId
     * @param conferenceId
     * @return
     */
    @Override
    public abstract Observable<BaseResponse<InviteeInfoResp>> getInviteeInfoMeeting(String tempConfId,
                                                                           String conferenceId);

    /**
     * 查询会议基本信息
     * @param conferenceId
     * @param userId
     * @return
     */
    @Override
    public abstract Observable<BaseResponse<ConferenceBaseInfoResp>> getConferenceBaseInfoById(String conferenceId,String userId);

    /**
     * 结束会议
     */
    @Override
    public abstract Observable<BaseResponse<Object>> stopConference(
        StopConferenceRequest stopConferenceRequest
    );

    /**
     * 点名签到资料
     */
    @Override
    public abstract Observable<BaseResponse<AttendeeSignResp>> getAttendeeSign(RollCallReq rollCallReq);

    /**
     * 点名签到
     */
    @Override
    public abstract Observable<BaseResponse<String>> checkIn(RollCallReq request);

    /**
     * 微信解绑接口
     */
    @Override
    public abstract Observable<BaseResponse<String>> wxUnbundling(WxUnbundlingReq request);
    /**
     * 微信验证码登录接口
     */
    @Override
    public abstract Observable<BaseResponse<LoginResp>> wxVerificationCode(WxVerificationCodeReq request);
    /**
     * 获取UC链接
     */

    @Override
    public abstract Observable<BaseResponse<String>> getConfLinkToUC(ConfLinkToUCReq request, String dev);
    /**
     * 获取用户信息
     */
    @Override
    public abstract Observable<BaseResponse<LoginResp>> getUserInfo(GetUserInfoReq request);
    /**
     * The multipart uploadlog from the interface gets a concrete body here. Because of that,
     * subclasses are not forced to implement it and only need to provide the String/File overload
     * below.
     */
    @Override
    public Observable<BaseResponse<UploadlogResp>> uploadlog(
            RequestBody userId,
            RequestBody deviceType,
            RequestBody name,
            RequestBody email,
            RequestBody phone,
            RequestBody productVersion,
            MultipartBody.Part file){
                return null;
            }
    /**
     * This overload is not declared in IServerAPI2, so a caller must hold a ServerAPI reference to
     * reach it. Its parameters mirror the multipart parts by name and order, with a java.io.File
     * in place of the prepared MultipartBody.Part.
     */
    public abstract Observable<BaseResponse<UploadlogResp>> uploadlog(String userId,
                                                               String deviceType,String name,
                                                               String email,String phone,
                                                               String productVersion,File file);
}
