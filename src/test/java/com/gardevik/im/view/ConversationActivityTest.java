/*
 * Checks that messages pushed from ImServer reach the conversation list of a user logged in as
 * lisi. Each test polls the list through ChatTestSupport.peek until the unread counter shows the
 * expected value, and only then reads the full row. The system-message test also taps the row and
 * builds SystemMessageActivity from the intent the app started. tearDown calls
 * ChatTestSupport.stop after every test.
 */
package com.gardevik.im.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardevik.im.host.ImServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

    @After
    public void tearDown() {
        ChatTestSupport.stop();
    }

    @Test
    public void messageFromAnotherAccountIsListedWithItsUnreadCount() throws Exception {
        ChatTestSupport.login("lisi");

        // Two messages from zhangsan to id 2, which the test expects in lisi's list. One row
        // should count both as unread and show the later text.
        ImServer.current().sendFrom("zhangsan", 2, "下午三点开会");
        ImServer.current().sendFrom("zhangsan", 2, "在三楼会议室");

        // String.valueOf turns whatever type newnum holds into text, so an Integer 2 and a String
        // "2" both satisfy the wait.
        ImTestSupport.waitFor(() -> "2".equals(String.valueOf(ChatTestSupport.peek("张三").get("newnum"))));
        Map<String, Object> row = ChatTestSupport.row("张三");
        assertTrue(row.get("content").toString().contains("在三楼会议室"));
        assertEquals("1", row.get("employee_id").toString());
    }

    @Test
    public void systemMessageShowsAsTheSystemRowAndOpensInItsList() throws Exception {
        ChatTestSupport.login("lisi");

        // One system notice to id 2. The title given here is what the list later shows as
        // sendname, and the body must appear in its content.
        ImServer.current().sendSystem(2, "oa", "审批提醒", "请假单待审批", "http://127.0.0.1/oa");

        ImTestSupport.waitFor(() -> "1".equals(String.valueOf(ChatTestSupport.peek("系统消息").get("newnum"))));
        // The system row is keyed by the fixed employee id -2 rather than by a sender's id.
        assertEquals("-2", ChatTestSupport.row("系统消息").get("employee_id").toString());
        ChatTestSupport.tap("系统消息");
        // Building the activity from the intent the tap started gives it the same extras the app
        // passed.
        SystemMessageActivity list = Robolectric.buildActivity(SystemMessageActivity.class,
                ImTestSupport.nextStarted(SystemMessageActivity.class)).setup().get();
        assertEquals(1, list.mDataList.size());
        assertEquals("审批提醒", list.mDataList.get(0).get("sendname"));
        assertTrue(list.mDataList.get(0).get("content").toString().contains("请假单待审批"));
    }
}
