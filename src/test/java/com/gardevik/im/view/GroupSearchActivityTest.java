package com.gardevik.im.view;

import static com.gardevik.im.view.ContactsTestSupport.click;
import static com.gardevik.im.view.ContactsTestSupport.dialogShows;
import static com.gardevik.im.view.ContactsTestSupport.enter;
import static com.gardevik.im.view.ContactsTestSupport.groupList;
import static com.gardevik.im.view.ContactsTestSupport.login;
import static com.gardevik.im.view.ContactsTestSupport.open;
import static com.gardevik.im.view.ContactsTestSupport.tapRow;
import static com.gardevik.im.view.ContactsTestSupport.waitFor;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

    /** From 我的群组, someone outside a group finds it by name, opens its details and asks to join with a reason. */
    @Test
    public void searchAGroupAndAskToJoin() throws Exception {
        GroupListActivity list = groupList(login("zhaoliu"), R.string.my_groups);

        click(list, R.id.right_button);
        GroupSearchActivity search = open(GroupSearchActivity.class);
        enter((EditText) search.findViewById(R.id.groupsearch_search), "研发");
        tapRow((ListView) search.findViewById(R.id.groupsearch_listView), "name", "研发群");

        GroupInfoActivity info = open(GroupInfoActivity.class);
        TextView name = (TextView) info.findViewById(R.id.groupinfo_headname);
        waitFor(() -> "研发群".contentEquals(name.getText()));
        click(info, R.id.right_button);

        GroupAddOrEditActivity join = open(GroupAddOrEditActivity.class);
        ((EditText) join.findViewById(R.id.groupaddoredit_input)).setText("我是赵六");
        click(join, R.id.right_button);
        dialogShows(join.getString(R.string.groupaddoredit_text1));
    }
}
