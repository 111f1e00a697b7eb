/*
 * Process-wide holder of meeting UI flags and secondary data, reached through context(). Most
 * flags live only in the current instance and return to their defaults after release(), while the
 * loudspeaker-handled flag and the loudspeaker status are stored through SharedUtils and outlast
 * release.
 */
package com.cydelix.tangmeeting.meeting;

import com.cydelix.http.biz.resp.SecondaryDataResp;
import com.cydelix.tangmeeting.util.SharedUtils;

/**
 * 会议上下文
 */
public class MeetingContext {
    private static MeetingContext instance;

    // 是否扬声器处理过
    private boolean loudspeakerHandled = false;
    // 是否聊天小圆点处理过
    private boolean chatDotHandled = false;;
    // 快速开通帐号申请
    private boolean accountApplied = true;
    // 是否展示所有聊天小圆点
    private boolean showAllChatDot = true;
    // 是否已有收到全体成员的聊天信息
    private boolean hasAllChatMessage = false;
    // 是否展示企业联系人入口
    private boolean showCompanyContactsUI = true;
    // 是否PSTN呼入中
    private boolean isPstnCalling = false;
    // 是否需要恢复扬声器
    private boolean needRecoveryLoudspeaker = false;

    // 辅助数据
    private SecondaryDataResp secondaryData;


    /**
     * Created lazily under the class lock, so concurrent first calls still share one instance.
     */
    public static MeetingContext context() {
        if (instance == null) {
            synchronized (MeetingContext.class) {
                if (instance == null) {
                    instance = new MeetingContext();
                }
            }
        }
        return instance;
    }

    public void release() {
        // Drops the instance so the next context() call builds a fresh one with defaults; code
        // still holding the old reference keeps using the old object.
        instance = null;
    }

    /**
     * 设置已默认扬声器
     */
    public void setLoudspeakerHandled() {
        // Written to shared storage rather than to the field, so it survives release().
        SharedUtils.put("loudspeakerHandled", true);
    }

    /**
     * 获取扬声器已经处理过
     */
    public boolean isLoudspeakerHandled() {
            // Reads false when the flag has never been stored.
            return (boolean) SharedUtils.get("loudspeakerHandled", false);
    }

    /**
     * 设置扬声器设备状态
     */
    public void setLoudspeakerStatus(boolean open) {
        SharedUtils.put("loudspeakerStatus", open);
    }

    /**
     * 是否要打开扬声器（默认false）
     */
    public boolean getLoudspeakerStatus() {
        // Reads false when no status has been stored.
        return (boolean) SharedUtils.get("loudspeakerStatus", false);
    }

    public void setChatDotHandled(boolean chatDotHandled) {
        this.chatDotHandled = chatDotHandled;
    }

    public boolean isChatDotHandled() {
        return chatDotHandled;
    }

    public void setAccountApplied(boolean accountApplied) {
        this.accountApplied = accountApplied;
    }

    public boolean isAccountApplied() {
        return accountApplied;
    }

    public void setShowAllChatDot(boolean showAllChatDot) {
        this.showAllChatDot = showAllChatDot;
    }

    public boolean isShowAllChatDot() {
        return showAllChatDot;
    }

    public void setHasAllChatMessage(boolean hasAllChatMessage) {
        this.hasAllChatMessage = hasAllChatMessage;
    }

    public boolean hasAllChatMessage() {
        return hasAllChatMessage;
    }

    public void setShowCompanyContactsUI(boolean showCompanyContactsUI) {
        this.showCompanyContactsUI = showCompanyContactsUI;
    }

    public boolean isShowCompanyContactsUI() {
        return showCompanyContactsUI;
    }

    public void setPstnCalling(boolean pstnCalling) {
        isPstnCalling = pstnCalling;
    }

    public boolean isPstnCalling() { return isPstnCalling; }

    public boolean isNeedRecoveryLoudspeaker() {
        return needRecoveryLoudspeaker;
    }

    public void setNeedRecoveryLoudspeaker(boolean needRecoveryLoudspeaker) {
        this.needRecoveryLoudspeaker = needRecoveryLoudspeaker;
    }


    public void setSecondaryData(SecondaryDataResp secondaryData) {
        this.secondaryData = secondaryData;
    }

    public SecondaryDataResp getSecondaryData() {
        return secondaryData;
    }

}
