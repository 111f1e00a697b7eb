/*
 * Hosts the invitation screen: it keeps the screen on and reads the intent extras, then puts an
 * InvitationFragment with a new InvitationPresenter in content_frame before registering with
 * EventBus. showPersonalFragment puts the personal address book fragment there with its own
 * presenter, and from then on the back key goes to that fragment. Meeting end and finish events on
 * the main thread show a dialog or close the activity.
 */
package com.cydelix.tangmeeting.invitation;

import android.app.Fragment;
import android.os.Bundle;
import android.view.WindowManager;

import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.core.base.IPresenter;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.EndMeetingDialog;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.newpersonal.InvitationPersonalFragment;
import com.cydelix.tangmeeting.invitation.newpersonal.InvitationPersonalPresenter;
import com.cydelix.tangmeeting.rxbus.event.EndMeetingEvent;
import com.cydelix.tangmeeting.rxbus.event.FinishMeetingEvent;
import com.cydelix.tangmeeting.util.ActivityUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InvitationActivity extends BaseToolbarActivity {
    private List<BeanCollection> mCollections = null;
    /**
     * Comes from the "type" extra, or is empty when the extra is absent, and is passed to
     * InvitationFragment.
     */
    private String mSelectType = "";
    /**
     * Stays null until showPersonalFragment runs; onBackPressed checks it to pick where back goes.
     */
    private Fragment invitationPersonalFragment;
    private int userCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initData();
        setViewsValue();
        // Registered after the fragment and presenter exist and unregistered in onDestroy, so the
        // bus drops its reference to this activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.gnet_activity_invitation;
    }

    @Override
    protected void initViewsAndEvents() {
    }

    protected void initData() {
        if (getIntent() != null && getIntent().hasExtra("contracts")) {
            mCollections = (List<BeanCollection>) getIntent().getSerializableExtra("contracts");
        }
        if (mCollections != null && mCollections.size() > 0) {
            // Seeds the shared ContactCollection singleton, which the adapter uses to draw
            // contacts as checked; null or empty lists are skipped.
            ContactCollection.getInstance().addContacts(mCollections);
        }
        if (getIntent() != null && getIntent().hasExtra("type")) {
            mSelectType = getIntent().getStringExtra("type");
        }
        userCount = getIntent().getIntExtra("userCount", 1);
    }

    protected void setViewsValue() {
        // Reuses an InvitationFragment already in content_frame, such as one restored after
        // recreation; otherwise it builds a fresh one from mSelectType and userCount.
        Fragment invitationFragment = getFragmentManager().findFragmentById(R.id.content_frame);
        if (invitationFragment == null || !(invitationFragment instanceof InvitationFragment)) {
            invitationFragment = InvitationFragment.newInstance(mSelectType, userCount);
            ActivityUtils.addFragmentToActivity(getFragmentManager(), invitationFragment, R.id.content_frame);
        }
        // A new presenter is attached on every call, even when the fragment is reused; the cast
        // holds because of the branch above.
        new InvitationPresenter((InvitationFragment) invitationFragment, this);
    }

    /**
     * 切换个人通讯录界面
     */
    public void showPersonalFragment() {
        // The fragment in content_frame is kept only if it is already an
        // InvitationPersonalFragment; otherwise a new one built with a null argument is added.
        invitationPersonalFragment = getFragmentManager().findFragmentById(R.id.content_frame);
        if (invitationPersonalFragment == null || !(invitationPersonalFragment instanceof InvitationPersonalFragment)) {
            invitationPersonalFragment = InvitationPersonalFragment.newInstance(null);
            ActivityUtils.addFragmentToActivity(getFragmentManager(), invitationPersonalFragment, R.id.content_frame);
        }
        new InvitationPersonalPresenter((InvitationPersonalFragment) invitationPersonalFragment, this);
    }


    @Override
    protected int getMode() {
        return 1;
    }

    @Override
    protected IPresenter getPresenter() {
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endMeeting(EndMeetingEvent event) {
        if (event != null) {
            EndMeetingDialog.getInstance().showDialog(InvitationActivity.this, event.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishMeeting(FinishMeetingEvent event) {
        if (event != null) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // This field is never cleared in this class, so once the personal fragment is shown, back
        // is always passed to its back().
        if (invitationPersonalFragment != null) {
            ((InvitationPersonalFragment) invitationPersonalFragment).back();
        } else {
            super.onBackPressed();
        }
    }
}
