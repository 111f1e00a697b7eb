/*
 * Robolectric tests of group and discussion settings, driven through ContactsTestSupport helpers.
 * A test account logs in, opens the group or discussion list, and manage opens the settings screen
 * of a named entry. Buttons there start the details, member list, invite search and rename
 * screens, which open builds from the last started intent. Tests wait on server replies with
 * waitFor or check the dialog text that is shown, and tearDown stops the support servers after
 * each test.
 */
package com.gardevik.im.view;

import static com.gardevik.im.view.ContactsTestSupport.adapterOf;
import static com.gardevik.im.view.ContactsTestSupport.click;
import static com.gardevik.im.view.ContactsTestSupport.confirm;
import static com.gardevik.im.view.ContactsTestSupport.dialogShows;
import static com.gardevik.im.view.ContactsTestSupport.enter;
import static com.gardevik.im.view.ContactsTestSupport.groupList;
import static com.gardevik.im.view.ContactsTestSupport.groupRow;
import static com.gardevik.im.view.ContactsTestSupport.index;
import static com.gardevik.im.view.ContactsTestSupport.login;
import static com.gardevik.im.view.ContactsTestSupport.manage;
import static com.gardevik.im.view.ContactsTestSupport.open;
import static com.gardevik.im.view.ContactsTestSupport.pressDialogButton;
import static com.gardevik.im.view.ContactsTestSupport.tapRow;
import static com.gardevik.im.view.ContactsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GroupManagerActivityTest {

    @After
    public void tearDown() {
        ContactsTestSupport.stop();
    }

    /** The group settings show the group, its details (founder) and its members. */
    @Test
    public void groupDetailsAndMembers() throws Exception {
        // This account is the group's founder, so the settings show the founder's controls.
        GroupManagerActivity manager = manage(groupList(login("zhangsan"), R.string.my_groups), "研发群", -3);
        // The settings header shows the group's name.
        assertEquals("研发群", ((TextView) manager.findViewById(R.id.groupmanager_infotext2)).getText().toString());

        click(manager, R.id.groupmanager_info);
        // open builds the activity that the last click started.
        GroupInfoActivity info = open(GroupInfoActivity.class);
        TextView founder = (TextView) info.findViewById(R.id.groupinfo_founder);
        // The founder field fills only after the details reply arrives, so the test waits for it.
        waitFor(() -> "张三".contentEquals(founder.getText()));
        assertEquals("研发部工作群", ((TextView) info.findViewById(R.id.groupinfo_intro)).getText().toString());

        click(manager, R.id.groupmanager_lookmember);
        GroupMemberActivity members = open(GroupMemberActivity.class);
        ListView list = (ListView) members.findViewById(R.id.groupmember_listview);
        // The group's member list holds three members.
        waitFor(() -> adapterOf(list).mDataList.size() == 3);
    }

    /**
     * 群资料 and 查看成员 tapped in quick succession: the group details come to their screen, though the
     * member list's request is out before the details' reply is taken.
     */
    @Test
    public void detailsAndMembersAskedAtOnceEachReachTheirScreen() throws Exception {
        GroupManagerActivity manager = manage(groupList(login("zhangsan"), R.string.my_groups), "研发群", -3);
        click(manager, R.id.groupmanager_info);
        click(manager, R.id.groupmanager_lookmember);

        // Only created, not resumed, so each screen's request goes out before either screen can
        // show a reply.
        ActivityController<GroupInfoActivity> info = Robolectric.buildActivity(GroupInfoActivity.class,
                shadowOf(manager).getNextStartedActivity()).create();
        // The pause gives the details' reply time to arrive and wait on the main thread.
        Thread.sleep(500); // the details' reply waits for the main thread
        ActivityController<GroupMemberActivity> members = Robolectric.buildActivity(GroupMemberActivity.class,
                shadowOf(manager).getNextStartedActivity()).create();
        Thread.sleep(500); // the member list's request is out before the main thread takes either reply
        // Resuming both screens lets the main thread take the replies, and each reply must land on
        // its own screen.
        info.start().resume().visible();
        members.start().resume().visible();

        TextView founder = (TextView) info.get().findViewById(R.id.groupinfo_founder);
        ListView list = (ListView) members.get().findViewById(R.id.groupmember_listview);
        waitFor(() -> "张三".contentEquals(founder.getText()) && adapterOf(list).mDataList.size() == 3);
    }

    /**
     * The founder invites a colleague found by name (a member cannot be picked again), then removes a member in the
     * member list's edit mode.
     */
    @Test
    public void inviteAndRemoveAMember() throws Exception {
        GroupManagerActivity manager = manage(groupList(login("zhangsan"), R.string.my_groups), "研发群", -3);

        // The invite button is visible to the founder.
        assertEquals(View.VISIBLE, manager.findViewById(R.id.groupmanager_invitemember).getVisibility());
        click(manager, R.id.groupmanager_invitemember);
        GroupSearchActivity invite = open(GroupSearchActivity.class);
        pickAMemberThenInviteZhaoliu(invite, "王", "王五");

        click(manager, R.id.groupmanager_lookmember);
        GroupMemberActivity members = open(GroupMemberActivity.class);
        ListView list = (ListView) members.findViewById(R.id.groupmember_listview);
        waitFor(() -> adapterOf(list).mDataList.size() == 4);
        // The right button switches the member list into edit mode, where rows show delete
        // buttons.
        click(members, R.id.right_button);
        // The row position of the member to remove, looked up by name.
        int wangwu = index(adapterOf(list).mDataList, "name", "王五");
        adapterOf(list).getView(wangwu, null, list).findViewById(R.id.groupmember_list_deletebutton).performClick();
        // The dialog with groupmember_dialog_text2 must show before the list drops the member.
        dialogShows(members.getString(R.string.groupmember_dialog_text2));
        waitFor(() -> index(adapterOf(list).mDataList, "name", "王五") < 0);
    }

    /** A member leaves the group after confirming. */
    @Test
    public void aMemberLeavesTheGroup() throws Exception {
        // A plain member's exit button reads groupmanager_text4, while the founder's reads
        // groupmanager_text6.
        GroupManagerActivity manager = manage(groupList(login("lisi"), R.string.my_groups), "研发群", -3);
        assertEquals(manager.getString(R.string.groupmanager_text4),
                ((TextView) manager.findViewById(R.id.groupmanager_exit)).getText().toString());

        click(manager, R.id.groupmanager_exit);
        // confirm accepts the confirmation dialog, after which the result dialog must show.
        confirm();
        dialogShows(manager.getString(R.string.groupmanager_dialog_text1));
    }

    /** The founder's exit button dissolves the group. */
    @Test
    public void theFounderDissolvesTheGroup() throws Exception {
        GroupManagerActivity manager = manage(groupList(login("zhangsan"), R.string.my_groups), "研发群", -3);
        assertEquals(manager.getString(R.string.groupmanager_text6),
                ((TextView) manager.findViewById(R.id.groupmanager_exit)).getText().toString());

        click(manager, R.id.groupmanager_exit);
        confirm();
        dialogShows(manager.getString(R.string.groupmanager_dialog_text3));
    }

    /** 消息免打扰 sets the group's message mode on the server; the group list then shows the group muted. */
    @Test
    public void muteAGroupsMessages() throws Exception {
        MainTabActivity tabs = login("zhangsan");
        GroupListActivity list = groupList(tabs, R.string.my_groups);
        // Before muting, the group's row shows the default status icon.
        assertEquals(R.drawable.staff_status_default, groupRow(list, "研发群").get("status"));
        GroupManagerActivity manager = manage(list, "研发群", -3);

        click(manager, R.id.groupmanager_noreceivermsg);
        // The list is finished and opened again so that the row status is reloaded after the
        // change.
        list.finish();
        GroupListActivity again = groupList(tabs, R.string.my_groups);
        waitFor(() -> Integer.valueOf(R.drawable.grouplist_status_disturb).equals(groupRow(again, "研发群").get("status")));
    }

    /** A discussion's member list shows its members. */
    @Test
    public void discussionMembers() throws Exception {
        // A discussion is reached from the discussion list rather than the group list.
        GroupManagerActivity manager = manage(groupList(login("zhangsan"), R.string.disculist_title), "项目讨论", -5);

        click(manager, R.id.groupmanager_lookmember);
        GroupMemberActivity members = open(GroupMemberActivity.class);
        ListView list = (ListView) members.findViewById(R.id.groupmember_listview);
        // The discussion has two members.
        waitFor(() -> adapterOf(list).mDataList.size() == 2);
    }

    /**
     * A member of a discussion invites a colleague into it (a member cannot be picked again); the discussion's member
     * list then shows him.
     */
    @Test
    public void inviteIntoADiscussion() throws Exception {
        // A plain member of the discussion can still invite, since the invite button is visible.
        GroupManagerActivity manager = manage(groupList(login("lisi"), R.string.disculist_title), "项目讨论", -5);

        assertEquals(View.VISIBLE, manager.findViewById(R.id.groupmanager_invitemember).getVisibility());
        click(manager, R.id.groupmanager_invitemember);
        GroupSearchActivity invite = open(GroupSearchActivity.class);
        pickAMemberThenInviteZhaoliu(invite, "张", "张三");

        click(manager, R.id.groupmanager_lookmember);
        GroupMemberActivity members = open(GroupMemberActivity.class);
        ListView list = (ListView) members.findViewById(R.id.groupmember_listview);
        // The invited colleague must appear in the member list once the server has added him.
        waitFor(() -> index(adapterOf(list).mDataList, "name", "赵六") >= 0);
    }

    /** A discussion's info row renames it; the settings then show the new name. */
    @Test
    public void renameADiscussion() throws Exception {
        GroupManagerActivity manager = manage(groupList(login("zhangsan"), R.string.disculist_title), "项目讨论", -5);

        click(manager, R.id.groupmanager_info);
        // For a discussion, the info row starts the rename screen for a result instead of the
        // details screen.
        ShadowActivity.IntentForResult request = shadowOf(manager).getNextStartedActivityForResult();
        GroupAddOrEditActivity edit = org.robolectric.Robolectric.buildActivity(GroupAddOrEditActivity.class,
                request.intent).setup().get();
        ((EditText) edit.findViewById(R.id.groupaddoredit_input)).setText("发布讨论");
        click(edit, R.id.right_button);
        dialogShows(edit.getString(R.string.sign_success));
        // Dismissing the success dialog finishes the edit screen.
        pressDialogButton();
        assertTrue(edit.isFinishing());

        // The edit screen's result is handed back to the settings screen by hand, which then shows
        // the new name.
        shadowOf(manager).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("发布讨论", ((TextView) manager.findViewById(R.id.groupmanager_infotext2)).getText().toString());
    }

    /** Tapping a member already in the group says so and ticks nothing; 赵六 is then picked and invited. */
    private static void pickAMemberThenInviteZhaoliu(GroupSearchActivity invite, String key, String member) {
        EditText search = (EditText) invite.findViewById(R.id.groupsearch_search);
        ListView found = (ListView) invite.findViewById(R.id.groupsearch_listView);
        enter(search, key);
        // Tapping someone already in the group or discussion must show groupsearch_dialog_text4.
        tapRow(found, "name", member);
        dialogShows(invite.getString(R.string.groupsearch_dialog_text4));
        // Confirming with nothing ticked shows groupsearch_dialog_text3, which proves the earlier
        // tap ticked no one.
        click(invite, R.id.right_button);
        dialogShows(invite.getString(R.string.groupsearch_dialog_text3));
        // A new search finds the colleague who is not yet a member.
        enter(search, "赵");
        tapRow(found, "name", "赵六");
        click(invite, R.id.right_button);
        // groupsearch_dialog_text1 confirms that the invitation was sent.
        dialogShows(invite.getString(R.string.groupsearch_dialog_text1));
    }
}
