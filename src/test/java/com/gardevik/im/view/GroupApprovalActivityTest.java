package com.gardevik.im.view;

import static com.gardevik.im.view.ContactsTestSupport.click;
import static com.gardevik.im.view.ContactsTestSupport.groupList;
import static com.gardevik.im.view.ContactsTestSupport.login;
import static com.gardevik.im.view.ContactsTestSupport.manage;
import static com.gardevik.im.view.ContactsTestSupport.open;
import static com.gardevik.im.view.ContactsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevik.im.bean.GroupEvent;
import com.gardevik.im.service.JNIAPI;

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

    /** The founder agrees to a join request from the group's approvals. */
    @Test
    public void approveAJoinRequest() throws Exception {
        GroupApprovalActivity approval = requestToJoin("join-4-100-a");

        row(approval, "join-4-100-a").findViewById(R.id.button3).performClick();
        waitFor(() -> event(approval, "join-4-100-a").getSubtype() == 1);
        assertEquals(approval.getString(R.string.groupapprove_agree), status(approval, "join-4-100-a"));
    }

    /** The founder refuses a join request, giving a reason on the refuse-reason screen. */
    @Test
    public void refuseAJoinRequestWithAReason() throws Exception {
        GroupApprovalActivity approval = requestToJoin("join-4-100-r");

        row(approval, "join-4-100-r").findViewById(R.id.button2).performClick();
        GroupRefuseReasonActivity refuse = open(GroupRefuseReasonActivity.class);
        ((EditText) refuse.findViewById(R.id.grouprefusereason_input)).setText("人员已满");
        click(refuse, R.id.right_button);
        waitFor(refuse::isFinishing);
        waitFor(() -> event(approval, "join-4-100-r").getSubtype() == 2);
        assertEquals(approval.getString(R.string.groupapprove_refuse), status(approval, "join-4-100-r"));
    }

    /** 赵六 asks to join 研发群 (the server's group event reaches the founder); the founder opens the group's approvals. */
    private static GroupApprovalActivity requestToJoin(String appId) throws Exception {
        GroupManagerActivity manager = manage(groupList(login("zhangsan"), R.string.my_groups), "研发群", -3);
        JNIAPI.newInstance().callbackGroupEvent("<result><item platid=\"1\" groupid=\"100\" groupname=\"研发群\""
                + " subGroupOp=\"12\" subtype=\"0\" szAppID=\"" + appId + "\" sendname=\"赵六\" userid=\"4\""
                + " szAppContent=\"我是赵六\" grpCate=\"0\"/></result>[-&-]");
        click(manager, R.id.groupmanager_approval);
        GroupApprovalActivity approval = open(GroupApprovalActivity.class);
        waitFor(() -> position(approval, appId) >= 0);
        return approval;
    }

    private static int position(GroupApprovalActivity approval, String appId) {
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
        return approval.myAdapter.getView(position(approval, appId), null, list);
    }

    private static String status(GroupApprovalActivity approval, String appId) {
        return ((TextView) row(approval, appId).findViewById(R.id.approvaltextview)).getText().toString();
    }
}
