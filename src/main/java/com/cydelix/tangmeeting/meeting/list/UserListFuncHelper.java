/*
 * Builds the function-menu entries shown above the meeting user list as a SparseArray of
 * UserListFuncBean, keyed by the same integer passed to setType. The info entry is present
 * whenever the local user exists. Every other entry depends on app configuration, command-line
 * switches, the local user's role and live conference state read from MainBusiness and
 * MeetingContext. Each bean carries a drawable, a label and a status: 0 goes with the normal icon,
 * 1 with the active one, and 2 with the off or disabled one. The adapter is read only for its PSTN
 * count, when the audio-recording entry is built.
 */
package com.cydelix.tangmeeting.meeting.list;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.UserListFuncBean;
import com.cydelix.tangmeeting.meeting.MeetingContext;
import com.cydelix.tangmeeting.util.LanguageSettingUtil;

public class UserListFuncHelper {

    /**
     * Returns null when there is no local conference user yet, so callers must handle null.
     * Otherwise the array is built fresh on each call. Because SparseArray keeps its keys sorted,
     * iterating the result yields entries in type order, not in the order they were put.
     */
    public static SparseArray<UserListFuncBean> getFuncList(UserListAdapter adapter){

        CbTangUser mySelf = MainBusiness.getInstance().getconfMyUser();
        if (mySelf == null) return null;
        boolean isConfLocked = MainBusiness.getInstance().isConfLocked();
        Log.i("TAG", "updateMenu isConfLocked:-->" + isConfLocked);
        SparseArray<UserListFuncBean> funcSpaseAry = new SparseArray<>();

        UserListFuncBean infoMenuBean = new UserListFuncBean();
        infoMenuBean.setResId(R.drawable.gnet_selector_user_conf_info);
        infoMenuBean.setNameId(R.string.gnet_meeting_menu_info);
        infoMenuBean.setType(0);
        funcSpaseAry.put(0, infoMenuBean);

        boolean isAllMute = false;
        boolean isAddInvite = false;

        if ((TangSdkApp.getQsConfig().chatEnabled() && TangSdkApp.getmCmdLine().isShowChat())) {
            UserListFuncBean chatMenuBean = new UserListFuncBean();
            chatMenuBean.setResId(R.drawable.gnet_selector_user_chat);
            chatMenuBean.setNameId(R.string.gnet_meeting_menu_chat);
            chatMenuBean.setType(3);
            // The unread dot is set in either of two cases: the account is not applied and the
            // chat dot has not been handled yet, or there are all-chat messages and the all-chat
            // dot is meant to show.
            if (
                    (!MeetingContext.context().isAccountApplied()
                            && !MeetingContext.context().isChatDotHandled()) || (
                            MeetingContext.context().hasAllChatMessage()
                                    && MeetingContext.context().isShowAllChatDot())) {
                chatMenuBean.setHasMessage(true);
            }
            funcSpaseAry.put(3, chatMenuBean);
        }

        // The hands-free toggle is offered only to VoIP audio users. Status 1 with the on icon
        // mirrors a loudspeaker that is currently on.
        if (mySelf.isAudioVoip()) {
            UserListFuncBean audioHandsFreeMenuBean = new UserListFuncBean();
            if (MainBusiness.getInstance().isLoudSpeakerOn()) {
                audioHandsFreeMenuBean.setStatus(1);
                audioHandsFreeMenuBean.setResId(R.drawable.gnet_loudspeaker_on);
            } else {
                audioHandsFreeMenuBean.setStatus(0);
                audioHandsFreeMenuBean.setResId(R.drawable.gnet_loudspeaker_off);
            }
            audioHandsFreeMenuBean.setNameId(R.string.gnet_meeting_audio_hands_free);
            audioHandsFreeMenuBean.setType(7);
            funcSpaseAry.put(7, audioHandsFreeMenuBean);
        }

        if (TangSdkApp.getQsConfig().feedbackEnabled()) {
            UserListFuncBean meetingFeedbackMenuBean = new UserListFuncBean();
            meetingFeedbackMenuBean.setResId(R.drawable.gnet_ic_meeting_feedback);
            meetingFeedbackMenuBean.setNameId(R.string.gnet_meeting_feedback);
            meetingFeedbackMenuBean.setType(10);
            funcSpaseAry.put(10, meetingFeedbackMenuBean);
        }
        if (TangInterface.config().isCustomerServiceEnabled()) {
            Context context = TangSdkApp.getAppContext();
            // The customer-service IM entry needs both the config flag and a Chinese UI language;
            // otherwise key 11 stays absent.
            if (LanguageSettingUtil.getInstance(context).isChinese()) {
                UserListFuncBean IMMenuBean = new UserListFuncBean();
                IMMenuBean.setResId(R.drawable.gnet_user_im);
                IMMenuBean.setNameId(R.string.gnet_user_list_item_im);
                IMMenuBean.setType(11);
                funcSpaseAry.put(11, IMMenuBean);
            }
        }

        // The host gets the invite, mute, lock and recording controls. The main speaker gets none
        // of these and no hand-raise entry either. Every other user can get only the hand-raise
        // entry.
        if (mySelf.isRoleMaster()) {
            isAllMute = MainBusiness.getInstance().isConferMute();
            Log.i("TAG", "isAllMute-->" + isAllMute);
            if (TangSdkApp.getmCmdLine().isAllowHostCall() || TangSdkApp.getmCmdLine().isShowTrailApply()) {
                isAddInvite = true;
                UserListFuncBean inviteMenuBean = new UserListFuncBean();
                inviteMenuBean.setResId(R.drawable.gnet_selector_user_invite);
                inviteMenuBean.setNameId(R.string.gnet_meeting_invitation);
                inviteMenuBean.setType(1);
                // A locked conference shows invite with status 2 and the off icon, so invitation
                // looks disabled while the lock holds. The lock entry below reads the same flag
                // and shows status 1.
                if (isConfLocked) {
                    inviteMenuBean.setStatus(2);
                    inviteMenuBean.setResId(R.drawable.gnet_user_invite_off);
                } else {
                    inviteMenuBean.setStatus(0);
                    inviteMenuBean.setResId(R.drawable.gnet_selector_user_invite);
                }
                funcSpaseAry.put(1, inviteMenuBean);
            }
            UserListFuncBean muteMenuBean = new UserListFuncBean();
            muteMenuBean.setResId(R.drawable.gnet_selector_user_mute);
            muteMenuBean.setNameId(R.string.gnet_meeting_menu_mute);
            muteMenuBean.setType(2);
            if (isAllMute) {
                muteMenuBean.setStatus(1);
                muteMenuBean.setResId(R.drawable.gnet_user_mute_on);
            } else {
                muteMenuBean.setStatus(0);
                muteMenuBean.setResId(R.drawable.gnet_user_mute);
            }
            funcSpaseAry.put(2, muteMenuBean);
            if (TangSdkApp.getQsConfig().lockEnabled()) {
                UserListFuncBean lockMenuBean = new UserListFuncBean();
                lockMenuBean.setResId(R.drawable.gnet_selector_user_lock);
                lockMenuBean.setNameId(R.string.gnet_meeting_menu_locking);
                lockMenuBean.setType(4);
                if (isConfLocked) {
                    lockMenuBean.setStatus(1);
                    lockMenuBean.setResId(R.drawable.gnet_user_locking_on);
                } else {
                    lockMenuBean.setStatus(0);
                    lockMenuBean.setResId(R.drawable.gnet_user_lock);
                }
                funcSpaseAry.put(4, lockMenuBean);
            }
            if (TangSdkApp.getQsConfig().audioRecEnabled()) {
                UserListFuncBean audioRecMenuBean = new UserListFuncBean();
                audioRecMenuBean.setResId(R.drawable.gnet_user_audio_record_pause);
                audioRecMenuBean.setNameId(R.string.gnet_menu_audio_record);
                audioRecMenuBean.setType(9);
                // While recording is on, status 1 and the pause label apply whatever the PSTN
                // count. While it is off, the entry is disabled unless the adapter reports at
                // least two PSTN users: a count of 1 gives status 2, and a count of 2 gives status
                // 0.
                if (MainBusiness.getInstance().isAudioRecordOn()) {
                    audioRecMenuBean.setStatus(1);
                    audioRecMenuBean.setNameId(R.string.gnet_menu_audio_record_pause);
                    audioRecMenuBean.setResId(R.drawable.gnet_user_audio_record);
                } else {
                    audioRecMenuBean.setNameId(R.string.gnet_menu_audio_record);
                    int pstnCount = adapter.getPSTNCount();
                    if (pstnCount < 2) {
                        audioRecMenuBean.setStatus(2);
                        audioRecMenuBean.setResId(R.drawable.gnet_user_audio_record_disable);
                    } else {
                        audioRecMenuBean.setStatus(0);
                        audioRecMenuBean.setResId(R.drawable.gnet_user_audio_record_pause);
                    }
                }
                funcSpaseAry.put(9, audioRecMenuBean);
            }
        } else if ((mySelf.isRoleMainSpeaker())){
            // 主讲人不显示举手菜单
        }else {
            if (MainBusiness.getInstance().isHandupEnabled()) {
                boolean isHandup = mySelf.hasHandupRole();
                boolean isSpeak = mySelf.hasSpeakRole();
                UserListFuncBean handupMenuBean = new UserListFuncBean();
                handupMenuBean.setResId(R.drawable.gnet_user_handup);
                handupMenuBean.setNameId(R.string.gnet_meeting_menu_handup);
                handupMenuBean.setType(8);
                // The status is chosen in order. A raised hand without the speak role gives 1. The
                // speak role without a raised hand gives 2. Otherwise, closed audio gives 2, and
                // anything else gives 0. For example, a user holding both roles with audio open
                // falls through to status 0.
                if (isHandup && (!isSpeak)) {
                    handupMenuBean.setStatus(1);
                    handupMenuBean.setResId(R.drawable.gnet_user_handup_on);
                } else if ((!isHandup) && isSpeak) {
                    handupMenuBean.setStatus(2);
                    handupMenuBean.setResId(R.drawable.gnet_user_handup_disable);
                } else if (!mySelf.isAudioOpen()) {
                    handupMenuBean.setStatus(2);
                    handupMenuBean.setResId(R.drawable.gnet_user_handup_disable);
                } else {
                    handupMenuBean.setStatus(0);
                    handupMenuBean.setResId(R.drawable.gnet_user_handup);
                }
                funcSpaseAry.put(8, handupMenuBean);
            }
        }
        return funcSpaseAry;
    }
}
