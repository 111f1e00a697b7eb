/*
 * Lists the shared ContactCollection singleton's picks through AllSelectedContactsAdapter and
 * keeps the toolbar title showing how many there are. The activity is bound to the event bus
 * (isBindEventBusHere returns true), so each DelInvitationEvent refreshes the count and closes the
 * screen once the collection is empty. Both ways out set RESULT_OK.
 */
package com.cydelix.tangmeeting.invitation.selected;

import android.widget.ListView;

import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.adapter.AllSelectedContactsAdapter;
import com.cydelix.tangmeeting.rxbus.event.DelInvitationEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Everyone picked for the invitation so far (people and departments), each with a button that
 * takes it out of the pick; the screen closes when nothing is left.
 */
public class AllSelectedContactsActivity extends BaseToolbarActivity {
    private AppBar appBar;

    @Override
    protected int getContentLayoutID() {
        return R.layout.gnet_activity_selected_contacts;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void initViewsAndEvents() {
        // Kept in a field because updateTitle runs again from onContactRemoved, long after the
        // views were found.
        appBar = (AppBar) findViewById(R.id.id_selected_contacts_appbar);
        ListView list = (ListView) findViewById(R.id.id_selected_contacts_lv);
        list.setAdapter(new AllSelectedContactsAdapter(this, ContactCollection.getInstance().getContacts()));
        updateTitle();
    }

    private void updateTitle() {
        appBar.setTitle(getString(R.string.gnet_invitation_selected_count, ContactCollection.getInstance().getContacts().size()));
    }

    /**
     * Runs on the main thread because it changes the toolbar and may finish the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactRemoved(DelInvitationEvent event) {
        updateTitle();
        // Nothing is left to show, so the screen closes as if back were pressed.
        if (ContactCollection.getInstance().getContacts().isEmpty()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, because a result set
        // after finishing does not reach the caller.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
