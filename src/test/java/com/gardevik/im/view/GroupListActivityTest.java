/*
 * Logs in as zhangsan and opens both group lists from the contacts tab. It checks that each shows
 * the expected entry with the icon for its kind: head_group for a group, head_discu for a
 * discussion.
 */
package com.gardevik.im.view;

import static com.gardevik.im.view.ContactsTestSupport.groupList;
import static com.gardevik.im.view.ContactsTestSupport.groupRow;
import static com.gardevik.im.view.ContactsTestSupport.login;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupListActivityTest {

    @After
    public void tearDown() {
        ContactsTestSupport.stop();
    }

    /** 我的群组 and 我的讨论组 in the 通讯录 tab list the groups and discussions the user belongs to. */
    @Test
    public void listsMyGroupsAndDiscussions() throws Exception {
        MainTabActivity tabs = login("zhangsan");

        GroupListActivity groups = groupList(tabs, R.string.my_groups);
        // The row stores the drawable resource id itself, so it is compared directly to
        // R.drawable.
        assertEquals(R.drawable.head_group, groupRow(groups, "研发群").get("headimg"));
        // Finishing the first list before opening the second avoids having two GroupListActivity
        // screens open at once.
        groups.finish();

        GroupListActivity discussions = groupList(tabs, R.string.disculist_title);
        assertEquals(R.drawable.head_discu, groupRow(discussions, "项目讨论").get("headimg"));
    }
}
