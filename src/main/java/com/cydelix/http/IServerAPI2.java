/*
 * Declares the Retrofit contract for the app's backend, where every method is bound to exactly one
 * HTTP call by its @GET or @POST annotation. POST methods send their single request object as the
 * body through whatever converter the Retrofit instance is built with, and GET methods put their
 * arguments into the URL with @Path and @Query. Results come back as RxJava 1 Observables, so the
 * Retrofit instance needs an RxJava call adapter for these return types. Most results are wrapped
 * in BaseResponse<T> with T as the payload type. getSiteConfig, getUpdateVersionInfo, getVersion
 * and access_token return unwrapped types instead. The numbered javadocs mark a login-and-join
 * sequence: getInterfaceDomain, then login, then getVersion, then getJoinSecondaryData, then
 * joinConference.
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

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * IServerAPI2 is implemented by ServerAPI, and its annotations are what drive a Retrofit proxy.
 * Paths beginning with "/" are resolved from the root of the base URL's host, so any path prefix
 * on the base URL is dropped. access_token is the exception: it carries a full URL and goes to
 * that host. The two feedback overloads are told apart only by their body type, and each posts to
 * a different path. resetPassword and resetPasswordNoUserId post to the same path, and the method
 * chosen fixes both the body shape and the response type.
 */
public interface IServerAPI2 {
    /**
     * Takes the same SendPhoneCodeReq as sendRegistActiveCode below, and posts to the path without
     * the "New" suffix. The two methods differ only in their endpoint, so picking the method picks
     * the server route. The payload is declared as a plain String.
     */
    @POST("/rest/account/mobile/sendRegistActiveCode")
    Observable<BaseResponse<String>> sendPhoneCode(
        @Body SendPhoneCodeReq sendPhoneCodeReq
    );

    /**
     * 注册时发送激活验证码
     */
    @POST("/rest/account/mobile/sendRegistActiveCodeNew")
    Observable<BaseResponse<String>> sendRegistActiveCode(
        @Body SendPhoneCodeReq sendPhoneCodeReq
    );

    @Multipart
    @POST("/rest/user/feedback/uploadlog")
    Observable<BaseResponse<UploadlogResp>> uploadlog(
            @Part("userId") RequestBody userId,
            @Part("deviceType") RequestBody deviceType,
            @Part("name") RequestBody name,
            @Part("email") RequestBody email,
            @Part("phone") RequestBody phone,
            @Part("productVersion") RequestBody productVersion,
            @Part MultipartBody.Part file);

    /**请求获取ts上的配置文件数据*/
    @GET("/rest/rs/web/getSiteConfig/{siteUrl}")
    Observable<Object> getSiteConfig(@Path("siteUrl") String siteUrl);

    /**
     * @param yhyProto 域名
     * @param appName 应用
     * @param version 版本
     * @param siteId 企业 uuid
     * @return
     */

    @GET("/upgradeserver/version")
    Observable<String> getUpdateVersionInfo(
            @Query("yhy_p") String yhyProto,
            @Query("a") String appName,
            @Query("v") String version,
            @Query("siteId") String siteId);
    /**
     * 第一步：获取交互域名
     */
    @POST("/rest/user/login/getInterfaceDomain")
    Observable<BaseResponse<GetInterfaceDomainResp>> getInterfaceDomain();


    /**
     * 第二步：登录认证，请求SessionId、ApiUrl等
     */
    @POST("/rest/user/login/loginAccount")
    Observable<BaseResponse<LoginResp>> login(@Body LoginReq reqLogin);

    /**
     * 增量更新
     */
    @POST("/rest/contacts/phonecontact/incrementalGet")
    Observable<BaseResponse<ContactGetResp>> incrementalGet(@Body ContactGetReq req);

    /**
     * 注册时 激活验证码校验
     * @param reqVerfyResetPhoneCode
     * @return
     */
    @POST("/rest/account/mobile/validRegistActiveCodeNew")
    Observable<BaseResponse<RegisterVerifyResp>> registerValidActiveCode(
        @Body ReqVerfyResetPhoneCode reqVerfyResetPhoneCode
    );

    /**
     * 导入通讯录
     *
     * @param reqUploadAddressBook
     * @return
     */
    @POST("/rest/contacts/contacts/import")
    Observable<BaseResponse<String>> uploadAddressBook(@Body ReqUploadAddressBook reqUploadAddressBook,
                                                       @Query("yhy_p")String yhyP);

    /**
     * Posts a ReqReset body to the "New" reset-request route. Of the related calls,
     * validActiveCode posts a ReqVerfyResetPhoneCode and gets a String payload. The two
     * resetPassword variants share one path. resetPassword sends ReqResetPwd and reads a String
     * payload. resetPasswordNoUserId sends ReqResetPwdNoUserId and reads a LoginResp, so the same
     * endpoint is decoded into two different shapes depending on which method is called.
     */
    @POST("/rest/account/mobile/sendResetRequestNew")
    Observable<BaseResponse<String>> sendResetRequest(@Body ReqReset reqResetPwd
    );

    /**
     *  校验激活验证码
     * @param reqVerfyResetPhoneCode
     * @return
     */
    @POST("/rest/account/mobile/validActiveCodeNew")
    Observable<BaseResponse<String>> validActiveCode(
        @Body ReqVerfyResetPhoneCode reqVerfyResetPhoneCode
    );

    /**
     * 获取密码重置
     *
     * @param reqResetPwd
     * @return
     */
    @POST("/rest/account/mobile/resetPassword")
    Observable<BaseResponse<String>> resetPassword(
        @Body ReqResetPwd reqResetPwd
    );
    /**
     * 获取密码重置, 通过验证码
     *
     * @param reqResetPwd
     * @return
     */
    @POST("/rest/account/mobile/resetPassword")
    Observable<BaseResponse<LoginResp>> resetPasswordNoUserId(
        @Body ReqResetPwdNoUserId reqResetPwd
    );

    /**
     * 修改个人信息接口
     */
    @POST("/rest/user/setting/userInfo")
    Observable<BaseResponse<StatusResp>> modifyUserInfo(
        @Body ModifyUserReq reqResetPwd
    );

    /**
     * 获取通讯录接口
     * @param reqContacts
     * @return
     */
    @POST("/rest/contacts/contacts/getContactsList?")
    Observable<BaseResponse<ContactsListData>> getContactsList(
        @Body ReqContactsList reqContacts,
        @Query("yhy_p") String site_id
    );

    /**
     * 上传通讯录
     */
    @POST("/rest/contacts/beeContact/upload")
    Observable<BaseResponse<ContactUploadResp>> uploadContacts(
        @Body ContactUploadReqNew request
    );

    /**
     * 小班会议列表查询
     * @param request
     * @return
     */
    @POST("/rest/conference/business/getTimelyconfList")
    Observable<BaseResponse<List<ConfListResp>>> getTimelyconfList(
        @Body UserIdReq request
    );
    /**
     *reportAccept
     * @param reportAcceptReq
     * @return
     */
    @POST("/rest/common/submit/reportAccept")
    Observable<BaseResponse<String>> reportAccept(
        @Body ReportAcceptReq reportAcceptReq
    );


    /**
     * 获取会议
     * @return
     */
    @POST("/rest/conference/business/getConferenceList")
    Observable<BaseResponse<String>> getConferenceList(@Body ReqConferenceList reqConferenceList);

    /**
     * 获取登录状态（cfs版本）
     * @return
     */
    @POST("/confservice/account/firstLogin")
    Observable<BaseResponse<LoginStatusResp>> getLoginStatus(@Body LoginStatusReq req);


    /**
     * 用href来查会议信息
     * @param request
     * @return
     */
    @POST("/confservice/conference/getConfData")
    Observable<BaseResponse<ShortLinkResp>> getShortLinkConfData(
        @Body ShortLinkReq request
    );

    /**
     *  获取集群状态
     * @param request
     * @return
     */
    @POST("/confservice/conference/getClusterStatus")
    Observable<BaseResponse<ClusterStatusResp>> getClusterStatus(@Body ClusterStatusReq request);

    /**
     * 删除通讯录
     * @return
     */
    @POST("/rest/contacts/beeContact/delete")
    Observable<BaseResponse<ContactDeleteResp>> deleteServerContact(@Body ContactDeleteReq contactDeleteReq);

    /**
     * 获取服务端通讯录
     * @param request
     * @return
     */
    @POST("/rest/contacts/beeContact/getBeeContactsList")
    Observable<BaseResponse<ContactListResp>> getContactFromServer(@Body ContactGetReq request);
    /**
     * feedbackMailVSec
     * @param request
     * @return
     */
    @POST("/rest/user/feedback/feedbackMailVSec")
    Observable<BaseResponse<String>> feedbackMailVSec(@Body FeedbackMailVSecReq request);

    /**
     * 会议信息
     * @return
     */
    @POST("/rest/conference/business/getClientData")
    Observable<BaseResponse<MeetingInfoResp>> getMeetingInfo(@Body MeetingInfoReq request);

    /**
     * 申请账户
     *
     * @param applyAccountReq
     * @return
     */
    @POST("/rest/rs/web/applyNew")
    Observable<BaseResponse<String>> applyAccount(
        @Body ApplyAccountReq applyAccountReq
    );

    /**
     * 反馈邮件
     *
     * @param feedbackReq
     * @return
     */
    @POST("/rest/user/feedback/feedbackMail")
    Observable<BaseResponse<String>> feedback(
        @Body FeedbackReq feedbackReq);

    /**
     * feed back after login
     *
     * @param feedbackRequest
     * @return
     */
    @POST("/statis/feedback")
    Observable<BaseResponse<String>> feedback(
        @Body FeedbackRequest feedbackRequest);

    /**
     * 获取组织节点信息
     * @param nodeId 组织ID
     * @param yhyP 域名
     * @return
     */
    @GET("/rest/contacts/organization/getNodeInfoById/{nodeId}")
    Observable<BaseResponse<EnterpriseContactsData>> getNodeInfoById(@Path("nodeId") String nodeId,
                                                                     @Query("user_id") String userId,
                                                                     @Query("conferenceId") String conferenceId,
                                                                     @Query("yhy_p")String yhyP
                                                                        );

    /**
     * 搜索联系人
     * @param keyword 关键字
     * @param yhyProto 域名
     * @return
     */
    @GET("/rest/contacts/organization/searchContacts")
    Observable<BaseResponse<SearchContactsData>> searchContacts(@Query("user_id") String userId,
                                                          @Query("keyword") String keyword,
                                                          @Query("conferenceId") String conferenceId,
                                                          @Query("yhy_p")String yhyProto);

    /**
     * 第三步 获取版本号，请求ServerName
     */
    @GET("/rest/account/mobile/getVersion/{device}/user_id={user_id}")
    Observable<VersionResp> getVersion(@Path("device") String device,
                                       @Path("user_id") String user_id,
                                       @Query("yhy_p") String site_id);

    /**
     * 第四步 会议加入前，请求一些会议辅助数据（会前须知，加入等待者控制等）
     */
    @POST("/rest/conference/conference/getJoinSecondaryData")
    Observable<BaseResponse<SecondaryDataResp>> getJoinSecondaryData(
        @Body SecondaryDataReq secondaryDataReq
    );

    /**
     * 第五步 加入会议，请求获取会议信息和token
     */
    @POST("/rest/conference/conference/joinConference")
    Observable<BaseResponse> joinConference(@Body JoinConferenceReq reqJoin);


    @GET("/rest/contacts/organization/getAllContactsByOrgId")
    Observable<BaseResponse<GetAllContactsResp>> getAllContactsByOrgId(@Query("orgId") String orgId,
                                                                 @Query("userId") String userId,
                                                                 @Query("limitCount") String limitCount);

    @GET("/rest/user/logout/logoutAccount/{email}")
    Observable<BaseResponse<String>> logoutAccount(@Path("email") String email);

    /**
     * 获取微信用户信息
     * @param userId
     * @return
     */
    @POST("/rest/user/login/getWxUserInfo")
    Observable<BaseResponse<GetWxUserInfoResp>> getWxUserInfo(@Body GetWxUserInfoReq userId);
    /**
     * 微信绑定接口
     */
    @POST("/rest/account/mobile/wxBinding")
    Observable<BaseResponse<WxBindingResp>> wxBinding(@Body WxBindingReq req);
    /**
     * 微信发送验证码接口
     */
    @POST("/rest/account/mobile/wxSendRegistActiveCode")
    Observable<BaseResponse<WxLoginResistResp>> wxSendRegistActiveCode(@Body WxSendRegistActiveCodeReq req);
    /**
     * 微信获取微信token
     */
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token")
    Observable<WxLoginResp> access_token(@Query("appid") String appid, @Query("secret") String secret,
                                         @Query("code") String code, @Query("grant_type") String grant_type);
    /**
     * @param tempConfId
     * @param conferenceId
     * @return
     */
    @GET("/rest/conference/business/getInviteeInfoMeeting/{tempConfId}/{conferenceId}")
    Observable<BaseResponse<InviteeInfoResp>> getInviteeInfoMeeting(@Path("tempConfId") String tempConfId,
        @Path("conferenceId") String conferenceId);
    /**
     * 查询会议基本信息
     * @param conferenceId
     * @param userId
     * @return
     */
    @GET("/rest/conference/conference/getConferenceBaseInfoById/{conferenceId}/{userId}")
    Observable<BaseResponse<ConferenceBaseInfoResp>> getConferenceBaseInfoById(@Path("conferenceId") String conferenceId,@Path("userId") String userId);
    /**
     * 结束会议
     */
    @POST("/rest/conference/conference/stopConference")
    Observable<BaseResponse<Object>> stopConference(
        @Body StopConferenceRequest stopConferenceRequest
    );
    /**
     * 点名签到资料
     */
    @POST("/rest/conference/rollcall/qsGetAttendeeSign")
    Observable<BaseResponse<AttendeeSignResp>> getAttendeeSign(@Body RollCallReq rollCallReq);

    /**
     * 点名签到
     */
    @POST("/rest/conference/rollcall/qsSign")
    Observable<BaseResponse<String>> checkIn(@Body RollCallReq request);

    /**
     * 微信解绑
     */
    @POST("/rest/account/mobile/wxUnbundling")
    Observable<BaseResponse<String>> wxUnbundling(@Body WxUnbundlingReq request);
    /**
     * 微信验证码登录接口
     */
    @POST("/rest/account/mobile/wxVerificationCode")
    Observable<BaseResponse<LoginResp>> wxVerificationCode(@Body WxVerificationCodeReq request);
    /**
     * 获取UC链接
     */
    @POST("/rest/conference/conference/getConfLinkToUC")
    Observable<BaseResponse<String>> getConfLinkToUC(@Body ConfLinkToUCReq request, @Query("dev") String dev);

    /**
     * 获取用户信息
     */
    @POST("/rest/account/account/getUserInfo")
    Observable<BaseResponse<LoginResp>> getUserInfo(@Body GetUserInfoReq request);

}
