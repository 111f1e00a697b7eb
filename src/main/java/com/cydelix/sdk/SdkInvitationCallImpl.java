package com.cydelix.sdk;

import android.content.Context;
import android.content.Intent;

import com.cydelix.tangmeeting.meeting.call.DailingActivity;
import com.cydelix.tangmeeting.rxbus.event.UserListChangeEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The SDK's own invitation: the dial page, which hands the typed number back through
 * invitePhoneListCallback; the attendee count goes to it through UserListChangeEvent.
 */
public class SdkInvitationCallImpl implements IInvitationCall {
    /**
     * Static so the dial page can reach it. Each invitation replaces the previous callback.
     */
    public static TangCallback<List<InvitePhoneBean>> invitePhoneListCallback;

    @Override
    public void inviteWithAttendList(Context context, HadInviteListBean hadInviteListBean, TangCallback<List<InvitePhoneBean>> callback) {
        invitePhoneListCallback = callback;
        Intent intent = new Intent(context, DailingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onHadAttendCountChanged(int count) {
        // Reaches only subscribers registered on the default EventBus when this is posted.
        EventBus.getDefault().post(new UserListChangeEvent(count));
    }
}
