/*
 * Declares, as Retrofit annotations, the HTTP calls the app makes for login and accounts, password
 * reset, contacts, conferences, feedback, log upload, roll call and WeChat binding. Each method
 * returns an rx Observable that emits the response decoded into the declared type. Most replies
 * are wrapped in BaseResponse<T>, where T is the payload type. getSiteConfig,
 * getUpdateVersionInfo, getVersion and access_token decode straight into Object, String,
 * VersionResp or WxLoginResp. Paths use {name} placeholders filled from @Path arguments, @Query
 * arguments become URL parameters, and @Body objects are serialized by the adapter's converter.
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

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

import rx.Observable;

public interface IServerAPI {
    /**
     * The siteUrl argument replaces the {siteUrl} placeholder in the path. The reply is typed as
     * Object, so callers get whatever the converter makes of it.
     */
    @GET("/rest/rs/web/getSiteConfig/{siteUrl}")
    Observable<Object> getSiteConfig(@Path("siteUrl") String url);

    /**
     * LoginResp is also the payload of getUserInfo, resetPasswordNoUserId and wxVerificationCode,
     * so callers can handle all four replies the same way.
     */
    @POST("/rest/user/login/loginAccount")//登录
    Observable<BaseResponse<LoginResp>> login(@Body LoginReq loginReq);

    @POST("/rest/account/mobile/sendResetRequestNew")//忘记密码
    Observable<BaseResponse<String>> sendResetRequest(@Body ReqReset reqReset);

    @POST("/rest/account/mobile/sendRegistActiveCode")//发送验证码
    Observable<BaseResponse<String>> sendPhoneCode(@Body SendPhoneCodeReq sendPhoneCodeReq);

    @POST("/rest/account/mobile/sendRegistActiveCodeNew")//发送注册验证码
    Observable<BaseResponse<String>> sendRegistActiveCode(@Body SendPhoneCodeReq sendPhoneCodeReq);

    /**
     * ReqVerfyResetPhoneCode is also the body of validActiveCode, but that call posts it to a
     * different path and gets a String payload.
     */
    @POST("/rest/account/mobile/validRegistActiveCodeNew")//验证
    Observable<BaseResponse<RegisterVerifyResp>>  registerValidActiveCode(@Body ReqVerfyResetPhoneCode reqVerfyPhoneCode);

    /**
     * This call and resetPassword post to the same path. They differ only in the request body type
     * and in how the reply is parsed, here as LoginResp rather than String.
     */
    @POST("/rest/account/mobile/resetPassword")//重置密码,登录中
    Observable<BaseResponse<LoginResp>> resetPasswordNoUserId(@Body ReqResetPwdNoUserId reqResetPwdNoUserId);

    @POST("/rest/account/mobile/resetPassword")//重置密码
    Observable<BaseResponse<String>> resetPassword(@Body ReqResetPwd reqResetPwd);

    @POST("/rest/account/account/getUserInfo")//获取用户信息
    Observable<BaseResponse<LoginResp>> getUserInfo(@Body GetUserInfoReq getUserInfoReq);

    @POST("/rest/user/setting/userInfo")//修改用户信息
    Observable<BaseResponse<StatusResp>> modifyUserInfo(@Body ModifyUserReq modifyUserReq);

    @POST("/rest/rs/web/applyNew")//申请账号
    Observable<BaseResponse<String>> applyAccount(@Body ApplyAccountReq applyAccountReq);

    /**
     * This call sends no body and no parameters. The reply carries GetInterfaceDomainResp.
     */
    @POST("/rest/user/login/getInterfaceDomain")//获取所有接口
    Observable<BaseResponse<GetInterfaceDomainResp>> getInterfaceDomain();

    @POST("/rest/user/feedback/feedbackMail")//反馈信息
    Observable<BaseResponse<String>> feedback(@Body FeedbackReq feedbackReq);

    /**
     * This overload shares the name feedback with the one above. Java picks between them by the
     * argument type, FeedbackReq or FeedbackRequest, and each goes to a different path.
     */
    @POST("/statis/feedback")//反馈信息
    Observable<BaseResponse<String>> feedback(@Body FeedbackRequest feedbackRequest);

    @POST("/rest/user/feedback/feedbackMailVSec")//反馈信息VSec
    Observable<BaseResponse<String>> feedbackMailVSec(@Body FeedbackMailVSecReq feedbackMailVSecReq);

    /**
     * The reply is read as a plain String rather than a BaseResponse. The four arguments are sent
     * as the query parameters yhy_p, a, v and siteId.
     */
    @GET("/upgradeserver/version")//APP后台升级检测
    Observable<String> getUpdateVersionInfo(@Query(
            "yhy_p") String yhy_p, @Query("a") String app, @Query(
            "v") String old_version, @Query("siteId") String siteId);

    @Multipart
    @POST("/rest/user/feedback/uploadlog")//服务端反馈接口
    Observable<BaseResponse<UploadlogResp>> uploadlog(
            @Part("userId") String user_id,
            @Part("deviceType") String device,
            @Part("name") String username,
            @Part("email") String usermail,
            @Part("phone") String userphone,
            @Part("productVersion") String version,
            @Part("logfile") TypedFile logfile);

    @POST("/rest/account/mobile/validActiveCodeNew")//账号激活
    Observable<BaseResponse<String>> validActiveCode(@Body ReqVerfyResetPhoneCode reqVerfyResetPhoneCode);

    @POST("/rest/conference/business/getConferenceList")//预约会议列表
    Observable<BaseResponse<String>> getConferenceList(@Body ReqConferenceList reqConferenceList);

    /**
     * The body carries the query for the list, and yhy_p is added as a URL parameter after the
     * trailing "?" in the path.
     */
    @POST("/rest/contacts/contacts/getContactsList?")//获取通讯录列表
    Observable<BaseResponse<ContactsListData>> getContactsList(@Body ReqContactsList contactsListReq, @Query("yhy_p") String yhy_p);

    @GET("/rest/contacts/organization/searchContacts")
    Observable<BaseResponse<SearchContactsData>> searchContacts(@Query("user_id") String userId, @Query("keyword") String keyword, @Query("conferenceId") String conferenceId, @Query("yhy_p") String yhy_p);

    /**
     * nodeId fills the path placeholder; userId, conferenceId and yhy_p are sent as query
     * parameters under the names shown.
     */
    @GET("/rest/contacts/organization/getNodeInfoById/{nodeId}")
    Observable<BaseResponse<EnterpriseContactsData>> getNodeInfoById(@Path("nodeId") String nodeId, @Query("user_id") String userId, @Query("conferenceId") String conferenceId, @Query("yhy_p") String yhy_p);

    /**
     * limitCount is sent as a String, so callers must turn any number into text first.
     */
    @GET("/rest/contacts/organization/getAllContactsByOrgId")
    Observable<BaseResponse<GetAllContactsResp>> getAllContactsByOrgId(@Query("orgId") String orgId, @Query("userId") String userId, @Query("limitCount") String count);

    @POST("/rest/contacts/beeContact/upload")//上传通讯录
    Observable<BaseResponse<ContactUploadResp>> uploadContacts(@Body ContactUploadReqNew userContactsMessage);

    /**
     * ContactGetReq is also the body of incrementalGet. The two calls differ in path and in their
     * payload, ContactListResp or ContactGetResp.
     */
    @POST("/rest/contacts/beeContact/getBeeContactsList")//获取通讯录
    Observable<BaseResponse<ContactListResp>> getContactFromServer(@Body ContactGetReq contactGetReq);

    @POST("/rest/contacts/phonecontact/incrementalGet")//增量获取通讯录
    Observable<BaseResponse<ContactGetResp>> incrementalGet(@Body ContactGetReq contactGetReq);

    @POST("/rest/contacts/beeContact/delete")//删除通讯录
    Observable<BaseResponse<ContactDeleteResp>> deleteServerContact(@Body ContactDeleteReq contactDeleteMessage);

    @POST("/rest/contacts/contacts/import")//上传通讯录
    Observable<BaseResponse<String>> uploadAddressBook(@Body ReqUploadAddressBook reqUploadAddressBook, @Query("yhy_p") String yhy_p);

    /**
     * user_id is filled in inside the path itself, after the literal "user_id=", not as a query
     * parameter. Only yhy_p goes into the query string.
     */
    @GET("/rest/account/mobile/getVersion/{device}/user_id={user_id}")//获取版本信息
    Observable<VersionResp> getVersion(@Path("device") String device, @Path("user_id") String user_id, @Query("yhy_p") String yhy_p);

    /**
     * The dev argument travels as a query parameter alongside the JSON body.
     */
    @POST("/rest/conference/conference/getConfLinkToUC")//调用会议接口
    Observable<BaseResponse<String>> getConfLinkToUC(@Body ConfLinkToUCReq conflinktouc, @Query("dev") String dev);

    @POST("/rest/conference/business/getClientData")//获取条目信息
    Observable<BaseResponse<MeetingInfoResp>> getMeetingInfo( @Body MeetingInfoReq meetingInfoReq);

    @GET("/rest/conference/business/getInviteeInfoMeeting/{tempConfId}/{conferenceId}")//根据临时会议Id获取被邀请人信息
    Observable<BaseResponse<InviteeInfoResp>> getInviteeInfoMeeting(@Path("tempConfId") String tempConfId, @Path("conferenceId") String conferenceId);

    /**
     * The payload is declared as a List, so the converter parses the data as an array of
     * ConfListResp.
     */
    @POST("/rest/conference/business/getTimelyconfList")//获取预约的会议列表
    Observable<BaseResponse<List<ConfListResp>>> getTimelyconfList(@Body UserIdReq userIdReq);

    @POST("/confservice/conference/getClusterStatus")//获取服务器状态、流量
    Observable<BaseResponse<ClusterStatusResp>> getClusterStatus(@Body ClusterStatusReq clusterStatusReq);

    /**
     * The Object payload means the result data is not given a specific type.
     */
    @POST("/rest/conference/conference/stopConference")//结束会议
    Observable<BaseResponse<Object>> stopConference(@Body StopConferenceRequest stopConferenceRequest);

    /**
     * BaseResponse is used raw here, with no type argument, so the payload's type is left to the
     * converter.
     */
    @POST("/rest/conference/conference/joinConference")//加入会议
    Observable<BaseResponse> joinConference( @Body JoinConferenceReq joinConferenceReq);

    @POST("/rest/common/submit/reportAccept")
    Observable<BaseResponse<String>> reportAccept(@Body ReportAcceptReq reportAcceptReq);


    /**
     * Both IDs are placed in the path, in the order conferenceId then userId.
     */
    @GET("/rest/conference/conference/getConferenceBaseInfoById/{conferenceId}/{userId}")//获取会议基本信息
    Observable<BaseResponse<ConferenceBaseInfoResp>> getConferenceBaseInfoById(@Path("conferenceId") String conferenceId,@Path("userId") String userId);

    @POST("/confservice/conference/getConfData")//获取预约列表的短连接内容
    Observable<BaseResponse<ShortLinkResp>> getShortLinkConfData(@Body ShortLinkReq shortLinkReq);

    @POST("/rest/conference/conference/getJoinSecondaryData")//获取共享数据
    Observable<BaseResponse<SecondaryDataResp>> getJoinSecondaryData(@Body SecondaryDataReq secondaryDataReq);

    @POST("/confservice/account/firstLogin")//获取是否有账号
    Observable<BaseResponse<LoginStatusResp>> getLoginStatus(@Body LoginStatusReq loginStatusReq);

    @POST("/rest/account/mobile/wxSendRegistActiveCode")//微信注册发送验证码
    Observable<BaseResponse<WxLoginResistResp>> wxSendRegistActiveCode(@Body WxSendRegistActiveCodeReq wxSendRegistActiveCodeReq);


    /**
     * The four arguments are sent as query parameters. The reply is read directly as WxLoginResp,
     * not wrapped in BaseResponse.
     */
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token")//获取微信access_token
    Observable<WxLoginResp> access_token(@Query("appid") String appid, @Query("secret") String secret, @Query("code") String wxcode, @Query("grant_type") String grant_type);

    /***
     * 请求数据
     */
    @POST("/rest/account/mobile/wxVerificationCode")
    Observable<BaseResponse<LoginResp>> wxVerificationCode(@Body WxVerificationCodeReq wxVerificationCodeReq);

    /***
     * 上报用户信息
     */
    @POST("/rest/user/login/getWxUserInfo")
    Observable<BaseResponse<GetWxUserInfoResp>> getWxUserInfo(@Body GetWxUserInfoReq getWxUserInfoReq);


    /***
     * 绑定接口
     */
    @POST("/rest/account/mobile/wxBinding")
    Observable<BaseResponse<WxBindingResp>> wxBinding( @Body WxBindingReq wxBindingReq);

    /***
     * 解绑接口
     */
    @POST("/rest/account/mobile/wxUnbundling")
    Observable<BaseResponse<String>> wxUnbundling(@Body WxUnbundlingReq wxUnbundlingReq);

    /**
     * The email is put into the path as one segment, and the call is a GET.
     */
    @GET("/rest/user/logout/logoutAccount/{email}")
    Observable<BaseResponse<String>> logoutAccount(@Path("email") String email);

    /**
     * checkIn and getAttendeeSign both take a RollCallReq. The first returns only a String
     * payload; the second returns the sign-in data as AttendeeSignResp.
     */
    @POST("/rest/conference/rollcall/qsSign")
    Observable<BaseResponse<String>> checkIn(@Body RollCallReq rollCallReq);

    @POST("/rest/conference/rollcall/qsGetAttendeeSign")
    Observable<BaseResponse<AttendeeSignResp>> getAttendeeSign(@Body RollCallReq rollCallReq);
}
