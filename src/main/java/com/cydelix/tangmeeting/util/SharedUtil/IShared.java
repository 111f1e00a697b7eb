/*
 * Declares the get/set contract for the app's saved settings, such as login state, version
 * strings, URLs, a cookie and a cached meeting info object. Both the preference-backed store and
 * the singleton that forwards to it implement this, so callers can use either through one type.
 */
package com.cydelix.tangmeeting.util.SharedUtil;

import com.cydelix.net.http.resp.bean.MeetingInfoResp;

public interface IShared {
    boolean getLogin();

    void setLogin(boolean login);

    void setLoginUserName(String userName);

    String getLoginUserName();

    int getLoginUserId();

    void setLoginUserId(int userId);

    String getContactsVerson();

    void setContactsVerson(String verson);

    String getGroupversion();

    void setGroupversion(String verson);

    void setIsNeedPullAddressFromServer(boolean isNeed);

    boolean getIsNeedPullAddressFromServer();

    void setMeetingInfoData(MeetingInfoResp data);

    MeetingInfoResp getMeetingInfoData();

    String getUpdateUrl();

    void setUpdateUrl(String updateUrl);

    String getSignUrl();

    String getCname();

    String getServiceFromStart();

    void setServiceFromStart(String strServiceFromStart);

    boolean isLogout();

    /**
     * This overload is separate from setLogin(boolean). It stores the sign URL and cname pair,
     * which setLogout blanks again, while the boolean login flag is kept under its own key.
     */
    void setLogin(String strSignUrl, String strCname);

    void setLogout();

    void setStopMsgService();

    void setVersionUpdateDownloadAdress(String strDownloadAddress);

    String getVersionUpdateDownloadAdress();

    void setVersionUpdateFlag(String strVersionUpdateFlag);

    String getVersionUpdateFlag();

    void setSignMessageCookie(String strCookie);

    String getSignMessageCookie();

    String getDeployment();

    void setDeployment(String serverUrl);
}
