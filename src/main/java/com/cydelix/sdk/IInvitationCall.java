package com.cydelix.sdk;

import android.content.Context;

import java.util.List;

/**
 * 定制化邀请界面对应接口
 */
public interface IInvitationCall {

    /**
     * 用户分享完成后，主动调用该方法通知已邀请 人数
     * @param invitePhoneCounts 邀请人数
     */
    void onHadAttendCountChanged(int invitePhoneCounts);

    /**
     * 已邀请列表（多次邀请取最后一次邀请号码）,
     * 点击电话图标直接拨打电话或发送邀请短信，完成后主动调用TangCallback
     * @param activity 上下文
     * @param hadInviteListBean 已邀请列表（多次邀请取最后一次邀请号码）
     * @param callback 回调
     */
    void inviteWithAttendList(Context activity, HadInviteListBean hadInviteListBean, TangCallback<List<InvitePhoneBean>> callback);

}
