/*
 * Search screen for choosing invitees. Pressing the keyboard's search action sends the keyword to
 * the presenter, which returns results through showDatas. Tapping a result adds it to or removes
 * it from the shared ContactCollection singleton and posts InvitationCountEvent. This activity
 * also subscribes to that event, so its counter and limitCount are recomputed. limitCount decides
 * whether leaving returns RESULT_OK with action "search" or shows the maximum-invite dialog
 * instead.
 */
package com.cydelix.tangmeeting.invitation.newsearch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.core.base.IPresenter;
import com.cydelix.db.bean.BeanContact;
import com.cydelix.net.http.resp.bean.ContactData;
import com.cydelix.reference.util.StringUtils;
import com.cydelix.tangmeeting.OnRecyclerViewItemClickAdapter;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.ClearEditText;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.InvitationFragment;
import com.cydelix.tangmeeting.invitation.Search.BeanSearchItem;
import com.cydelix.tangmeeting.invitation.Search.SearchAdapter;
import com.cydelix.tangmeeting.invitation.selected.AllSelectedContactsActivity;
import com.cydelix.tangmeeting.rxbus.event.FinishMeetingEvent;
import com.cydelix.tangmeeting.rxbus.event.InvitationCountEvent;
import com.cydelix.tangmeeting.state.LimitCountContext;
import com.cydelix.tangmeeting.state.LoginContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InvitationSearchActivity extends BaseToolbarActivity implements InvitationSearchContract.View, TextView.OnEditorActionListener {

    private InvitationSearchContract.Presenter mPresenter = null;

    private ClearEditText et_search;

    private RecyclerView list = null;

    private List<BeanSearchItem> mDatas = null;

    private SearchAdapter mAdapter=null;

    private TextView btnInvitation;//邀请按钮
    private TextView showCountTv;//显示当前已邀请人数的textview

    private TextView emptyResultTv;//搜索结果为空时的提示text

    private int limitCount;//限制数，最大可邀请人数-当前人数
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: initData creates mDatas and the presenter, setViewsValue needs the views
        // and mDatas, and setListeners needs mAdapter.
        initData();

        getViews();

        setViewsValue();

        setListeners();
    }


    protected void initData() {
        mDatas = new ArrayList<>();
        mPresenter = new InvitationSearchPresenter(this,this);
        // Registered here and unregistered in onDestroy, so count and finish events arrive only
        // while the activity exists.
        EventBus.getDefault().register(this);
    }

    protected void getViews() {
        et_search = (ClearEditText)findViewById(R.id.et_search);
        list = (RecyclerView)findViewById(R.id.list);
        emptyResultTv = (TextView)findViewById(R.id.id_invitation_search_tv);
        btnInvitation = (TextView)findViewById(R.id.id_invitation_count_choose_tv);
        showCountTv = (TextView)findViewById(R.id.id_invitation_count_show_tv);
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.gnet_activity_new_invitation_search;
    }

    @Override
    protected int getMode() {
        return 2;
    }

    @Override
    protected IPresenter getPresenter() {
        return mPresenter;
    }

    protected void setViewsValue() {
        list.setHasFixedSize(true);
        //LayoutManager.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        //Adapter.
        mAdapter = new SearchAdapter(this, mDatas);
        list.setAdapter(mAdapter);

        et_search.requestFocus();

        // The soft keyboard opens 500 ms after the field takes focus, from a Timer thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                showInputMethodPanel();

            }
        },500);

        // Called once here so the counter is correct before any selection.
        renderCount();
    }

    protected void setListeners() {
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search.setOnEditorActionListener(this);

        //邀请按钮
        btnInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultAndQuit();
            }
        });

        mAdapter.setOnItemViewClickListener(new OnRecyclerViewItemClickAdapter() {
            @Override
            public void onItemClick(View view, int position) {
                super.onItemClick(view, position);
                ContactData tempData = null;
                BeanSearchItem tempItem = (BeanSearchItem) mAdapter.getItemAtPosition(position);
                // Type 1 items hold a BeanContact, which is copied into a ContactData with an
                // empty sixth argument; type 2 items already hold a ContactData.
                if (tempItem.getType() == 1){
                    BeanContact tempContact = tempItem.getContact();
                    tempData = new ContactData(tempContact.getUserId(),tempContact.getName(),tempContact.getPhone(),tempContact.getEmail(),tempContact.getAvatar(),"",tempContact.getCompany());
                }else if (tempItem.getType() == 2){
                    tempData = tempItem.getContactData();
                }

                BeanCollection collection = new BeanCollection(tempData);

                // Tapping toggles membership, so a second tap on the same row removes it from the
                // selection.
                if(ContactCollection.getInstance().haveContact(collection))
                    ContactCollection.getInstance().removeContact(collection);
                else
                    ContactCollection.getInstance().addContact(collection);

                mAdapter.notifyItemChanged(position);
                // The activity's own subscriber receives this event and calls renderCount.
                EventBus.getDefault().post(new InvitationCountEvent());
            }
        });

        findViewById(R.id.id_address_search_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               InvitationSearchActivity.this.finish();
            }
        });

        showCountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int size = ContactCollection.getInstance().getContacts().size();
                // The selected-contacts screen opens only when something is selected; request code
                // 1 is matched in onActivityResult.
                if (size > 0) {
                    Intent intent = new Intent(InvitationSearchActivity.this, AllSelectedContactsActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });
    }
    @Override
    public void showQsDialog() {
        showDialog();
    }

    @Override
    public void cancelQsDialog() {
        cancelDialog();
    }

    @Override
    public void showDatas(List<BeanSearchItem> data) {
        // The presenter's list replaces mDatas; an empty result shows the hint text and hides the
        // list.
        mDatas = data;
        if (mDatas.size()<=0){
            emptyResultTv.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }else{
            emptyResultTv.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            mAdapter.updateListView(mDatas);
        }
    }

    @Override
    public void renderCount() {
        int size = ContactCollection.getInstance().getInvitationContractSet().size();
        // The invite button depends only on selected contacts, not on users who have already
        // joined.
        btnInvitation.setEnabled(size > 0);

        // Example: 3 selected, joinUserCount 2, scale 10 gives text "5/10" and limitCount 5.
        size += InvitationFragment.joinUserCount;

        showCountTv.setText(String.valueOf(size + "/" + LoginContext.getInstance().getConfscalePSTN()));
        limitCount = LoginContext.getInstance().getConfscalePSTN() - size;
    }

    @Override
    public void setPresenter(InvitationSearchContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                mPresenter.searchKeyWord(et_search.getText().toString());
                break;
            default:
                break;
        }
        // Returning true consumes every editor action, including ones that are not search.
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
        hideInputMethodPanel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateInvitationCount(InvitationCountEvent event) {
        if (event != null) {
            renderCount();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishMeeting(FinishMeetingEvent event) {
        if (event != null) {
            InvitationSearchActivity.this.finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit path (back link, finish event, invite) goes through here, so each one uses
        // the slide-out-to-bottom animation.
        overridePendingTransition(R.anim.gnet_no_anim, R.anim.gnet_out_from_bottom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode && 1 == requestCode) {
            // When the selected-contacts screen returns action "all_selected_contacts", the search
            // screen exits just as the invite button does.
            if (data != null && data.hasExtra("action") && StringUtils.equals(data.getStringExtra("action"), "all_selected_contacts")) {
               setResultAndQuit();
            }
        }
    }

    private void setResultAndQuit(){
        // A negative limit means selected plus joined users exceed the scale, e.g. 11 of 10 gives
        // -1; the dialog shows and the screen stays open.
        if (limitCount < 0) {
            LimitCountContext.getInstance().showMaxInvitePSTNDialog(this);
        } else {
            Intent tempIntent = new Intent();
            tempIntent.putExtra("action", "search");
            setResult(RESULT_OK, tempIntent);
            InvitationSearchActivity.this.finish();
        }
    }

    @Override
    protected void initViewsAndEvents() {

    }
}
