package com.cydelix.tangmeeting.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.cydelix.tangmeeting.InMeeting;
import com.cydelix.tangmeeting.R;
import com.tang.gnettangsdk.IGNetTangService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The meeting's public chat: a message goes out through the Tang SDK's chat session and comes back into the list,
 * and another participant's comes in. (The meeting module keeps its chat database for the process, so the
 * chat's jobs share one test.)
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private InMeeting inMeeting;

    @Before
    public void setUp() throws Exception {
        inMeeting = new InMeeting("");
    }

    @After
    public void tearDown() {
        inMeeting.leave();
    }

    @Test
    public void sendsAndReceivesAndRefusesAnEmptyMessage() {
        Intent intent = new Intent(inMeeting.meeting, ChatActivity.class)
                .putExtra("userId", 0L).putExtra("allowChat", true);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Runs what is queued on the main looper so the list is filled before its count is taken.
        InMeeting.idle();
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_room_list_view);
        int before = list.getAdapter().getItemCount();
        EditText text = (EditText) chat.findViewById(R.id.chat_text_tv);

        // Whitespace-only text counts as empty: the send is refused and the row count stays the
        // same.
        text.setText("   ");
        chat.findViewById(R.id.common_send_btn).performClick();
        InMeeting.idle();
        assertEquals(before, list.getAdapter().getItemCount());

        text.setText("大家好");
        chat.findViewById(R.id.common_send_btn).performClick();
        InMeeting.idle();
        // A sent message clears the input and adds exactly one row.
        assertEquals("", text.getText().toString());
        assertEquals(before + 1, list.getAdapter().getItemCount());
        assertTrue(chat.findViewById(R.id.chat_room_list_view).isShown());

        // another participant's message to everybody comes in
        IGNetTangService.runningConference().userJoins(2001, "李四");
        IGNetTangService.runningConference().userSays(2001, "收到");
        InMeeting.idle();
        // The incoming message adds a second row, so the count is before + 2.
        assertEquals(before + 2, list.getAdapter().getItemCount());
    }
}
