/*
 * Walks the founder's side of a group join request. requestToJoin logs in as zhangsan and has
 * ImServer file a request from zhaoliu for group 100. It then opens the approvals screen through
 * the group manager and waits until the request appears, storing its appid in request. The tests
 * press the agree or refuse button on that row. They wait for the event's subtype to change (1
 * agreed, 2 refused), then compare the row's status text and ask the server whether user 4 is now
 * a member.
 */
package com.gardevik.im.view;

import static com.gardevik.im.view.ContactsTestSupport.click;
import static com.gardevik.im.view.ContactsTestSupport.groupList;
import static com.gardevik.im.view.ContactsTestSupport.login;
import static com.gardevik.im.view.ContactsTestSupport.manage;
import static com.gardevik.im.view.ContactsTestSupport.open;
import static com.gardevik.im.view.ContactsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevik.im.bean.GroupEvent;
import com.gardevik.im.host.ImServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupApprovalActivityTest {

    @After
    public void tearDown() {
        ContactsTestSupport.stop();
    }

    /** The founder agrees to a join request from the group's approvals: the requester becomes a member. */
    @Test
    public void approveAJoinRequest() throws Exception {
        GroupApprovalActivity approval = requestToJoin();

        // button3 is the agree button on the row; the row is rebuilt from the adapter, so it
        // reflects the current list.
        row(approval, request).findViewById(R.id.button3).performClick();
        // Subtype 1 marks the request agreed; waiting on it ensures the server reply has been
        // applied to the list.
        waitFor(() -> event(approval, request).getSubtype() == 1);
        assertEquals(approval.getString(R.string.groupapprove_agree), status(approval, request));
        assertTrue(ImServer.current().isMember(100, 4));
    }

    /** The founder refuses a join request, giving a reason on the refuse-reason screen. */
    @Test
    public void refuseAJoinRequestWithAReason() throws Exception {
        GroupApprovalActivity approval = requestToJoin();

        // button2 opens the refuse-reason screen instead of refusing at once.
        row(approval, request).findViewById(R.id.button2).performClick();
        GroupRefuseReasonActivity refuse = open(GroupRefuseReasonActivity.class);
        ((EditText) refuse.findViewById(R.id.grouprefusereason_input)).setText("人员已满");
        click(refuse, R.id.right_button);
        // The reason screen finishes only after its request completes, so the list update is
        // checked afterwards.
        waitFor(refuse::isFinishing);
        waitFor(() -> event(approval, request).getSubtype() == 2);
        assertEquals(approval.getString(R.string.groupapprove_refuse), status(approval, request));
        assertFalse(ImServer.current().isMember(100, 4));
    }

    /**
     * Set by requestToJoin and read by each test's lookups; it holds the appid the server
     * returned.
     */
    private String request;

    /** 赵六 asks to join 研发群 and the request waits for the founder, who opens the group's approvals. */
    private GroupApprovalActivity requestToJoin() throws Exception {
        MainTabActivity tabs = login("zhangsan");
        // Membership is checked as user 4 in group 100, so the request must still be pending here.
        request = ImServer.current().requestJoin("zhaoliu", 100, "我是赵六");
        assertFalse(ImServer.current().isMember(100, 4));
        click(manage(groupList(tabs, R.string.my_groups), "研发群", -3), R.id.groupmanager_approval);
        GroupApprovalActivity approval = open(GroupApprovalActivity.class);
        // The list loads asynchronously; position returns -1 until the request is in it.
        waitFor(() -> position(approval, request) >= 0);
        return approval;
    }

    private static int position(GroupApprovalActivity approval, String appId) {
        // The null check lets the wait poll before the screen has loaded any events.
        for (int i = 0; approval.groupEventList != null && i < approval.groupEventList.size(); i++) {
            if (appId.equals(approval.groupEventList.get(i).getAppid())) {
                return i;
            }
        }
        return -1;
    }

    private static GroupEvent event(GroupApprovalActivity approval, String appId) {
        return approval.groupEventList.get(position(approval, appId));
    }

    private static View row(GroupApprovalActivity approval, String appId) {
        ListView list = (ListView) approval.findViewById(R.id.myListView);
        // A null convertView makes the adapter build a fresh row, so each call shows the current
        // state of that event.
        return approval.myAdapter.getView(position(approval, appId), null, list);
    }

    private static String status(GroupApprovalActivity approval, String appId) {
        return ((TextView) row(approval, appId).findViewById(R.id.approvaltextview)).getText().toString();
    }
}
