/*
 * Turns the "RecordList" extra into BeanContactInvitation rows for
 * InvitationRecordSelectedAdapter, copying only name, phone and email. A tap rebuilds that person
 * as a BeanCollection and toggles it in the shared ContactCollection singleton. It then redraws
 * the list and posts an InvitationCountEvent on the event bus. Leaving by back always sets
 * RESULT_OK.
 */
package com.cydelix.tangmeeting.invitation.selected;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.db.bean.BeanContactInvitation;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.adapter.InvitationRecordSelectedAdapter;
import com.cydelix.tangmeeting.rxbus.event.InvitationCountEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The people of one earlier invitation (extra "RecordList", a list of BeanCollection), each of
 * whom can be picked or unpicked for this one.
 */
public class SelectedContactsActivity extends BaseToolbarActivity {
    private InvitationRecordSelectedAdapter adapter;

    @Override
    protected int getContentLayoutID() {
        return R.layout.gnet_activity_selected_contacts;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initViewsAndEvents() {
        AppBar appBar = (AppBar) findViewById(R.id.id_selected_contacts_appbar);
        appBar.setTitle(getString(R.string.gnet_recent_call_record_title));
        // A missing extra gives null and leaves the list empty instead of failing; the cast cannot
        // be checked, hence the suppression.
        List<BeanCollection> record = (List<BeanCollection>) getIntent().getSerializableExtra("RecordList");
        final List<BeanContactInvitation> people = new ArrayList<>();
        if (record != null) {
            for (BeanCollection bean : record) {
                BeanContactInvitation person = new BeanContactInvitation();
                person.setName(bean.getName());
                person.setPhone(bean.getPhone());
                person.setEmail(bean.getEmail());
                people.add(person);
            }
        }
        adapter = new InvitationRecordSelectedAdapter(this, people);
        ListView list = (ListView) findViewById(R.id.id_selected_contacts_lv);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes people directly; this holds because the adapter was built on
                // this same list and no header views are added here.
                BeanContactInvitation person = people.get(position);
                // The first and last constructor arguments are left empty. Whether this pick
                // matches one added on another screen therefore depends on how ContactCollection
                // compares BeanCollection values.
                BeanCollection pick = new BeanCollection("", person.getName(), person.getPhone(), person.getEmail(), "");
                if (ContactCollection.getInstance().haveContact(pick)) {
                    ContactCollection.getInstance().removeContact(pick);
                } else {
                    ContactCollection.getInstance().addContact(pick);
                }
                // Redraws every row so that the rows can reflect the changed collection.
                adapter.notifyDataSetChanged();
                // Posted only after the collection has changed, so a subscriber that reads
                // ContactCollection sees the new state.
                EventBus.getDefault().post(new InvitationCountEvent());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed finishes the activity, because a result set later would
        // not reach the caller.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
