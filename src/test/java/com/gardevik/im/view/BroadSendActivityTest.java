/*
 * Drives the broadcast screens against the in-process IM server set up by ChatTestSupport. One
 * test picks a receiving department through DepChoiceActivity, chooses a validity in days and
 * sends. It then finds the broadcast again from the conversation list and opens its detail. A
 * second test checks how a long department name is shortened in the receiver field and removed
 * when deleted. Rows are found by matching text in the adapters' data lists, after waiting until
 * those lists hold the row.
 */
package com.gardevik.im.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevik.im.host.ImServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BroadSendActivityTest {

    @After
    public void tearDown() {
        // This stops what ChatTestSupport.login set up, so each test starts from no logged-in
        // session.
        ChatTestSupport.stop();
    }

    /** Taps the row whose title is given in a department or broadcast list. */
    private static void tap(ListView list, List<Map<String, Object>> rows, String key, String title) throws InterruptedException {
        // The lists may fill after the screen is set up, so this waits until the row exists before
        // looking it up again.
        ImTestSupport.waitFor(() -> find(rows, key, title) >= 0);
        int i = find(rows, key, title);
        // Header views shift adapter positions. For example, data index 0 with one header is list
        // position 1.
        int pos = i + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /**
     * Returns the first row whose value for key, as a string, contains title, or -1. A missing key
     * reads as "null", and a partial match counts.
     */
    private static int find(List<Map<String, Object>> rows, String key, String title) {
        for (int i = 0; i < rows.size(); i++) {
            if (String.valueOf(rows.get(i).get(key)).contains(title)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void broadcastToADepartmentWithAValidityIsSentListedAndOpened() throws Exception {
        ChatTestSupport.login("zhangsan");
        BroadSendActivity send = Robolectric.buildActivity(BroadSendActivity.class).setup().get();

        send.findViewById(R.id.broadsend_adddep_layout).performClick();
        Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
        DepChoiceActivity dep = Robolectric.buildActivity(DepChoiceActivity.class, pick).setup().get();
        ListView depList = (ListView) dep.findViewById(R.id.group_listView);
        // The top-level entry is tapped first, and then the department within it.
        tap(depList, dep.mMainBaseAdapter.mDataList, "title", "总部");
        tap(depList, dep.mMainBaseAdapter.mDataList, "title", "研发部");
        dep.findViewById(R.id.right_button).performClick();
        // The result carries no data. With code 111 the send screen fills the receiver field from
        // its own mDepList, as the second test shows by calling onActivityResult directly.
        shadowOf(send).receiveResult(pick, 111, new Intent());
        assertEquals("研发部", ((EditText) send.findViewById(R.id.broadsend_receivedep)).getText().toString());

        send.findViewById(R.id.broadsend_adddays_layout).performClick();
        // This calls the screen's item handler directly with position 7, which it shows as "7天".
        send.onItemClick(null, null, 7, 7);
        assertEquals("7天", ((TextView) send.findViewById(R.id.broadsend_daystextview)).getText().toString());

        ((EditText) send.findViewById(R.id.broadsend_theme)).setText("放假通知");
        ((EditText) send.findViewById(R.id.broadsend_content)).setText("国庆放假七天");
        send.findViewById(R.id.right_button).performClick();
        // The send is asynchronous, so this waits until the server has recorded exactly one
        // message addressed to 2.
        ImTestSupport.waitFor(() -> ImServer.current().messagesTo(2).size() == 1);
        assertTrue(ImServer.current().messagesTo(2).get(0).text.contains("国庆放假七天"));
        // The body text and the msgtype attribute of the raw XML are checked separately.
        assertTrue(ImServer.current().messagesTo(2).get(0).xml.contains("msgtype=\"2\""));

        // back on the 消息 tab, which lists the broadcasts' entry
        ConversationActivity conv = ChatTestSupport.conversations();
        conv.init();
        ListView convList = (ListView) conv.findViewById(R.id.conversation_listView);
        int row = rowOfBroadcasts(conv);
        // Position and id are passed as row + 1, one past the adapter index that rowOfBroadcasts
        // returned.
        conv.onItemClick(convList, conv.mMainBaseAdapter.getView(row, null, convList), row + 1, row + 1);
        BroadCastActivity broadcasts = Robolectric.buildActivity(BroadCastActivity.class,
                ImTestSupport.nextStarted(BroadCastActivity.class)).setup().get();
        tap((ListView) broadcasts.findViewById(R.id.broadcast_listView), broadcasts.mBaseAdapter.mDataList, "content", "放假通知");
        BroadDetailActivity detail = Robolectric.buildActivity(BroadDetailActivity.class,
                ImTestSupport.nextStarted(BroadDetailActivity.class)).setup().get();
        assertTrue(((TextView) detail.findViewById(R.id.broaddetail_content)).getText().toString().contains("国庆放假七天"));
        assertEquals("研发部", ((TextView) detail.findViewById(R.id.broaddetail_receiver)).getText().toString());
    }

    /** A receiver whose name the field shortens is dropped from the list when its text is deleted. */
    @Test
    public void deletingAShortenedDepartmentDropsItFromTheReceivers() throws Exception {
        ChatTestSupport.login("zhangsan");
        BroadSendActivity send = Robolectric.buildActivity(BroadSendActivity.class).setup().get();
        // The map has the id, name and leaf keys that a department row carries in mDepList.
        Map<String, Object> dep = new HashMap<>();
        dep.put("id", "11");
        dep.put("name", "研发部第一项目组测试小组");
        dep.put("leaf", 0);
        send.mDepList.add(dep);
        send.onActivityResult(0, 111, new Intent());
        EditText field = (EditText) send.findViewById(R.id.broadsend_receivedep);
        // The 12-character name keeps its first three and last seven characters, and the two
        // between become "...".
        assertEquals("研发部...项目组测试小组", field.getText().toString());

        // A single delete key clears the whole shortened name, not one character, and the matching
        // entry leaves mDepList.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("", field.getText().toString());
        assertTrue(send.mDepList.isEmpty());
    }

    private static int rowOfBroadcasts(ConversationActivity conv) throws InterruptedException {
        // The broadcasts entry is the conversation row whose employee_id contains "-1". It is
        // waited for because the list loads after init.
        ImTestSupport.waitFor(() -> find(conv.mMainBaseAdapter.mDataList, "employee_id", "-1") >= 0);
        return find(conv.mMainBaseAdapter.mDataList, "employee_id", "-1");
    }
}
