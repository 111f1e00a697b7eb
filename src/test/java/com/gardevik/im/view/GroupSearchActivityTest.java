package com.gardevik.im.view;

import static com.gardevik.im.view.ContactsTestSupport.adapterOf;
import static com.gardevik.im.view.ContactsTestSupport.click;
import static com.gardevik.im.view.ContactsTestSupport.dialogShows;
import static com.gardevik.im.view.ContactsTestSupport.enter;
import static com.gardevik.im.view.ContactsTestSupport.groupList;
import static com.gardevik.im.view.ContactsTestSupport.index;
import static com.gardevik.im.view.ContactsTestSupport.login;
import static com.gardevik.im.view.ContactsTestSupport.open;
import static com.gardevik.im.view.ContactsTestSupport.waitFor;

import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.ListView;

import com.gardevik.im.host.ImServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupSearchActivityTest {

    @After
    public void tearDown() {
        ContactsTestSupport.stop();
    }

    /** From 我的群组, someone outside a group finds it by name and asks to join it with a reason (the row's 加入). */
    @Test
    public void searchAGroupAndAskToJoin() throws Exception {
        // The user logs in as someone outside the group, so the group's search row offers joining.
        GroupListActivity list = groupList(login("zhaoliu"), R.string.my_groups);

        // the list's own handler for its title bar's right button (the bar is built without one)
        list.onClick(list.findViewById(R.id.right_button));
        GroupSearchActivity search = open(GroupSearchActivity.class);
        enter((EditText) search.findViewById(R.id.groupsearch_search), "研发");
        ListView results = (ListView) search.findViewById(R.id.groupsearch_listView);
        // Search results arrive asynchronously. The row index is read only after the group has
        // appeared.
        waitFor(() -> index(adapterOf(results).mDataList, "name", "研发群") >= 0);
        int row = index(adapterOf(results).mDataList, "name", "研发群");
        // The row's add button, not the row itself, opens the form for the join request.
        adapterOf(results).getView(row, null, results).findViewById(R.id.groupsearch_list_add).performClick();

        GroupAddOrEditActivity join = open(GroupAddOrEditActivity.class);
        ((EditText) join.findViewById(R.id.groupaddoredit_input)).setText("我是赵六");
        click(join, R.id.right_button);
        // groupaddoredit_text1 confirms the request was sent. Membership is checked afterwards to
        // show it is not granted at once.
        dialogShows(join.getString(R.string.groupaddoredit_text1));
        // the request waits for the founder
        assertFalse(ImServer.current().isMember(100, 4));
    }
}
