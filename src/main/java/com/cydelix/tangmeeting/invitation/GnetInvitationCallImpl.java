/*
 * Bridges the SDK invitation interface to this module: inviteWithAttendList stores the caller's
 * callback in a static field and opens InvitationActivity with the invited count.
 * onHadAttendCountChanged sends each new attendee count over the default EventBus as a
 * UserListChangeEvent.
 */
package com.cydelix.tangmeeting.invitation;

import android.content.Context;
import android.content.Intent;

import com.cydelix.sdk.HadInviteListBean;
import com.cydelix.sdk.IInvitationCall;
import com.cydelix.sdk.InvitePhoneBean;
import com.cydelix.sdk.TangCallback;
import com.cydelix.tangmeeting.rxbus.event.UserListChangeEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GnetInvitationCallImpl implements IInvitationCall {

    /**
     * Public and static, so it outlives this instance; each inviteWithAttendList call overwrites
     * the previous callback.
     */
    public static TangCallback<List<InvitePhoneBean>> invitePhoneListCallback;

    @Override
    public void inviteWithAttendList(Context context, HadInviteListBean hadInviteListBean, TangCallback<List<InvitePhoneBean>> invitePhoneListCallback) {
        GnetInvitationCallImpl.invitePhoneListCallback = invitePhoneListCallback;
        Intent tempIntent = new Intent(context,InvitationActivity.class);
        // Sent as the "userCount" extra, which InvitationActivity reads with a default of 1.
        tempIntent.putExtra("userCount",hadInviteListBean.getInvitedCount());
        context.startActivity(tempIntent);
    }

    @Override
    public void onHadAttendCountChanged(int count) {
        EventBus.getDefault().post(new UserListChangeEvent(count));
    }

}
