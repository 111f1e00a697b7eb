/*
 * Reaches zhangsan's own profile through the group manager's member list and edits the signature.
 * The screens are chained with ContactsTestSupport.open, each taking the activity the previous
 * click started. The test checks that the edit field is prefilled with the current signature, that
 * the save shows the success dialog and that Constants.currentSign holds the new text.
 */
package com.gardevik.im.view;

import static com.gardevik.im.view.ContactsTestSupport.click;
import static com.gardevik.im.view.ContactsTestSupport.dialogShows;
import static com.gardevik.im.view.ContactsTestSupport.groupList;
import static com.gardevik.im.view.ContactsTestSupport.login;
import static com.gardevik.im.view.ContactsTestSupport.manage;
import static com.gardevik.im.view.ContactsTestSupport.open;
import static com.gardevik.im.view.ContactsTestSupport.tapRow;
import static com.gardevik.im.view.ContactsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevik.im.bean.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonaldataActivityTest {

    @After
    public void tearDown() {
        ContactsTestSupport.stop();
    }

    /** One's own profile (reached from a group's member list) edits the signature on the server. */
    @Test
    public void editOwnSignature() throws Exception {
        GroupManagerActivity manager = manage(groupList(login("zhangsan"), R.string.my_groups), "研发群", -3);
        click(manager, R.id.groupmanager_lookmember);
        GroupMemberActivity members = open(GroupMemberActivity.class);
        // Tapping the row whose name is the logged-in user opens the profile as one's own.
        tapRow((ListView) members.findViewById(R.id.groupmember_listview), "name", "张三");

        PersonaldataActivity profile = open(PersonaldataActivity.class);
        TextView sign = (TextView) profile.findViewById(R.id.personaldata_sign);
        // The signature loads from the server after the screen opens, so the test waits before
        // clicking it.
        waitFor(() -> "今天也要加油".contentEquals(sign.getText()));
        sign.performClick();

        SignEditActivity edit = open(SignEditActivity.class);
        EditText text = (EditText) edit.findViewById(R.id.sign_editText);
        assertEquals("今天也要加油", text.getText().toString());
        text.setText("周末加班");
        click(edit, R.id.right_button);
        // Waiting for the success dialog means the save has finished, so currentSign can be
        // checked.
        dialogShows(edit.getString(R.string.sign_success));
        // The signature is read back from Constants, where the app keeps the current user's
        // signature after a save.
        assertEquals("周末加班", Constants.currentSign);
    }
}
