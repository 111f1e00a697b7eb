/*
 * Hosts an InvitationNodeFragment for one department node named by the "node_id" and "node_name"
 * extras and attaches an InvitationNodePresenter to it. onCreate reads the extras first so the
 * fragment and presenter receive them. It then adds the fragment only if the content frame doesn't
 * already hold an InvitationNodeFragment, so a restored one is reused. While alive, the activity
 * listens on the default EventBus: an end-meeting event shows a dialog and a finish-meeting event
 * closes the screen.
 */
package com.cydelix.tangmeeting.invitation.newnode;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.core.base.IPresenter;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.EndMeetingDialog;
import com.cydelix.tangmeeting.rxbus.event.EndMeetingEvent;
import com.cydelix.tangmeeting.rxbus.event.FinishMeetingEvent;
import com.cydelix.tangmeeting.util.ActivityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InvitationNodeActivity extends BaseToolbarActivity {
    /**
     * These defaults stay when the launching intent lacks the matching extras.
     */
    private String mNodeName = "";
    private int mNodeId = 0;

    @Override
    protected int getContentLayoutID() {
        return R.layout.gnet_activity_invitation;
    }

    @Override
    protected void initViewsAndEvents() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setViewsValue, which hands mNodeId and mNodeName to the fragment and
        // presenter.
        initData();
        setViewsValue();
        EventBus.getDefault().register(this);
    }

    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("node_name")) {
                mNodeName = intent.getStringExtra("node_name");//当前部门(父部门)layout名称
            }
            if (intent.hasExtra("node_id")) {
                mNodeId = intent.getIntExtra("node_id", 0);//当前部门(父部门)layout的id
            }
        }
    }

    protected void setViewsValue() {
        Fragment quickEntryFragment = getFragmentManager()
                .findFragmentById(R.id.content_frame);
        boolean isCheck = getIntent().getBooleanExtra("isChecked", false);
        if (quickEntryFragment == null || !(quickEntryFragment instanceof InvitationNodeFragment)) {
            // isCheck comes from "isChecked" and defaults to false when that extra is absent.
            quickEntryFragment = InvitationNodeFragment.newInstance(mNodeId,mNodeName,isCheck);
            ActivityUtils.addFragmentToActivity(
                    getFragmentManager(), quickEntryFragment, R.id.content_frame);
        }
        // Create the presenter
        new InvitationNodePresenter(this, (InvitationNodeFragment) quickEntryFragment,mNodeId);
    }

	@Override
	protected int getMode() {
		return 1;
	}

	@Override
	protected IPresenter getPresenter() {
		return null;
	}

    /**
     * Delivered on the main thread because the handler opens a dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endMeeting(EndMeetingEvent event) {
        if (event != null) {
            EndMeetingDialog.getInstance().showDialog(this, event.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishMeeting(FinishMeetingEvent event) {
        if (event != null)
            finish();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so the bus stops delivering events to this activity
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
