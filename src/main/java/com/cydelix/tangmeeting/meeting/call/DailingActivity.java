/*
 * Provides the dial pad used to invite a participant by phone during a meeting. On dial it takes
 * one of two routes. If an SDK invite callback is set, the number is checked against joinUserCount
 * and the PSTN limit, then sent with its country code. Otherwise the number is added to the shared
 * ContactCollection and the invitation history is saved. It is then handed to
 * GnetInvitationCallImpl's callback when opened with checkFrom, or returned as an activity result.
 */
package com.cydelix.tangmeeting.meeting.call;

import android.app.Activity;
import android.content.Intent;

import com.cydelix.db.bean.BeanContact;
import com.cydelix.db.bean.BeanContactInvitation;
import com.cydelix.db.dao.DaoContactInvitation;
import com.cydelix.db.dao.DaoContactLocal;
import com.cydelix.http.biz.resp.GetAllContactsResp;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.reference.util.StringUtils;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.InvitePhoneBean;
import com.cydelix.sdk.SdkInvitationCallImpl;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.GnetInvitationCallImpl;
import com.cydelix.tangmeeting.invitation.InvitationFragment;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;
import com.cydelix.tangmeeting.rxbus.event.UserListChangeEvent;
import com.cydelix.tangmeeting.state.LimitCountContext;
import com.cydelix.tangmeeting.state.LoginContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DailingActivity extends BaseDailActivity {

    /**
     * Latest joined-user count from UserListChangeEvent; it stays 0 until the first event arrives
     * and is only used on the SDK callback route.
     */
    private int joinUserCount;
    /**
     * Taken from the "checkFrom" intent extra, false by default; it chooses between the callback
     * and the activity-result ending.
     */
    private boolean checkFrom;

    @SuppressWarnings("all")
    @Override
    protected void initViewsAndEvents() {
        AppBar mAppbar = (AppBar) findViewById(R.id.id_phone_call_appbar);
        mAppbar.setTitle(getString(R.string.gnet_meeting_invitation_by_mobile));

        checkFrom = getIntent().getBooleanExtra("checkFrom", false);
        super.initViewsAndEvents();
    }

    @Override
    protected boolean keepScreenOn() {
        return false;
    }

    @Override
    protected void onDailBtnClick() {
        // Blank input does nothing and leaves the screen open.
        String tv_dailing = getCurrentPhoneText();
        if (StringUtils.isBlank(tv_dailing)){
            return;
        }

        // SDK route: with a limit of 5 and 5 joined users, the limit dialog shows. Otherwise the
        // number with its country code is sent as both name and number and the screen closes.
        // Either way the contact-collection route below is skipped.
        if (SdkInvitationCallImpl.invitePhoneListCallback != null) {
            int confscalePSTN = LoginContext.getInstance().getConfscalePSTN();
            if (joinUserCount >= confscalePSTN) {
                LimitCountContext.getInstance().showMaxInvitePSTNDialog(this);
            } else {
                String phoneNumber = getPhoneNumber(tv_dailing);
                BaseResp<List<InvitePhoneBean>> baseResp = new BaseResp<>();
                List<InvitePhoneBean> invitePhoneBeanList = new ArrayList<>();
                InvitePhoneBean invitePhoneBean = new InvitePhoneBean();
                invitePhoneBean.setPhoneNumber(phoneNumber);
                invitePhoneBean.setName(phoneNumber);
                invitePhoneBeanList.add(invitePhoneBean);
                baseResp.setReturn(true, invitePhoneBeanList);
                SdkInvitationCallImpl.invitePhoneListCallback.onCallback(baseResp);
                finish();
            }
            return;
        }

        int confscalePSTN = LoginContext.getInstance().getConfscalePSTN();
        // This route uses the static count in InvitationFragment, not the field. For example, 5
        // joined with a limit of 5 gives 0 and shows the limit dialog.
        int i = InvitationFragment.joinUserCount - confscalePSTN;
        //判断是否超出电话次数人数上限.
        if (i == 0) {
            LimitCountContext.getInstance().showMaxInvitePSTNDialog(this);
            return;
        }

        // The display name comes from a local contact matching the raw typed text, or the number
        // itself. No country code is added on this route.
        String name = tv_dailing;
        BeanContact contactByPhoneNumber = DaoContactLocal.getInstance().getContactByPhoneNumber(tv_dailing);
        if (contactByPhoneNumber != null) {
            name = contactByPhoneNumber.getName();
        }
        BeanCollection beanContact = new BeanCollection("0", name, tv_dailing, "", ThemeUtil.getRandomAvator(tv_dailing));
        ContactCollection.getInstance().addContact(beanContact);
        LogUtil.i("DailingFragment", tv_dailing);
        Set<GetAllContactsResp.Contacts> contactsSet = ContactCollection.getInstance().getInvitationContractSet();
        // The whole invitation set is saved to history. An empty set returns early, leaving the
        // screen open with no result.
        if (contactsSet.size() > 0) {
            DaoContactInvitation.getInstance().saveContactRecord(BeanContactInvitation.getBeanContactInvitation(contactsSet));
        } else {

            return;
        }
        // Both endings pass the raw typed number. Callers of the result branch read the "action"
        // and "phone" extras.
        if (checkFrom){
            BaseResp<List<InvitePhoneBean>> baseResp = new BaseResp<>();
            List<InvitePhoneBean> invitePhoneBeanList = new ArrayList<>();
            InvitePhoneBean invitePhoneBean = new InvitePhoneBean();
            invitePhoneBean.setPhoneNumber(tv_dailing);
            invitePhoneBean.setName(tv_dailing);
            invitePhoneBeanList.add(invitePhoneBean);
            baseResp.setReturn(true, invitePhoneBeanList);
            GnetInvitationCallImpl.invitePhoneListCallback.onCallback(baseResp);
            finish();
        }else {
            Intent intent = new Intent();
            intent.putExtra("action", "dialing");
            intent.putExtra("phone", tv_dailing);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void obtainUserCount(UserListChangeEvent event) {
        // Null events are ignored; otherwise the count replaces the previous one.
        if (event != null){
            joinUserCount = event.getJoinUserCount();
        }
    }
}
