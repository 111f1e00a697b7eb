/*
 * Screen that hosts ChatFragment in content_frame and binds it to a new ChatPresenter for the user
 * id carried by the intent. It registers with EventBus on create and unregisters on destroy, drops
 * sticky new-message events when it opens, and reacts on the main thread to meeting end or finish
 * events. It also adds itself to ActivityManager for its lifetime.
 */
package com.cydelix.tangmeeting.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.cydelix.core.immersion.ImmersionBar;
import com.cydelix.reference.skin.manager.base.SkinBaseActivity;
import com.cydelix.reference.skin.manager.loader.SkinManager;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.EndMeetingDialog;
import com.cydelix.tangmeeting.rxbus.event.EndMeetingEvent;
import com.cydelix.tangmeeting.rxbus.event.FinishMeetingEvent;
import com.cydelix.tangmeeting.rxbus.event.NewAllMessageEvent;
import com.cydelix.tangmeeting.rxbus.event.NewMessageEvent;
import com.cydelix.tangmeeting.util.ActivityManager;
import com.cydelix.tangmeeting.util.ActivityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatActivity extends SkinBaseActivity {

    private ChatPresenter mPresenter= null;

    /**
     * -1 means no user; setViewsValue passes the id to the presenter only when it is 0 or more.
     */
    private long mUserId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gnet_activity_invitation);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setViewsValue();

        // 注册事件
        EventBus.getDefault().register(this);
        // Removing these sticky events means subscribers that register later no longer receive the
        // last new-message events.
        EventBus.getDefault().removeStickyEvent(NewMessageEvent.class);
        EventBus.getDefault().removeStickyEvent(NewAllMessageEvent.class);

        boolean isDarkFont = SkinResourcesUtils.getBoolean(R.bool.gnet_status_bar_dark_font);
        ImmersionBar.with(this)
                .statusBarColorInt(SkinManager.getInstance().getColor(R.color.gnet_status_bar_color))
                .statusBarDarkFont(isDarkFont, isDarkFont ? 0.2f : 0.0f)
                .init();

        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Unlike setViewsValue, a missing extra gives 0 here, and the id goes to the presenter
        // without the >= 0 check; the boolean result is not used.
        mUserId = intent.getLongExtra(ChatContract.EXTRA_USER_ID, 0);
        if (mPresenter != null && !mPresenter.setUserId(mUserId)) {
        }

    }

    protected void setViewsValue() {

        // A fragment already in content_frame, such as one restored after recreation, is reused
        // instead of adding a second one.
        ChatFragment chatFragment = (ChatFragment) getFragmentManager().findFragmentById(R.id.content_frame);
        if (chatFragment == null) {
            // Create the fragment
            chatFragment = ChatFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getFragmentManager(), chatFragment, R.id.content_frame);
        }

        Intent intent = getIntent();
        if (intent != null) {
            mUserId = intent.getLongExtra(ChatContract.EXTRA_USER_ID, -1);
        }
        mPresenter = new ChatPresenter(chatFragment,this);
        if (mUserId >= 0) {
            mPresenter.setUserId(mUserId);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endMeeting(EndMeetingEvent endMeetingEvent){
        // Shows the singleton end-meeting dialog over this screen with the event's message; the
        // screen itself stays open.
        if (endMeetingEvent != null)
            EndMeetingDialog.getInstance().showDialog(this, endMeetingEvent.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishMeeting(FinishMeetingEvent finishMeetingEvent){
        if (finishMeetingEvent != null)
            finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register in onCreate, so a destroyed screen no longer
        // receives meeting events.
        ActivityManager.getInstance().removeActivity(this);
        EventBus.getDefault().unregister(this);
    }

}
