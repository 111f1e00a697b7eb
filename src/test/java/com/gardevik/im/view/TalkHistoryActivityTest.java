/*
 * Covers one test. lisi receives 25 messages from zhangsan, opens that chat, then its settings,
 * then the message history from the settings. The history first shows the last page, and its
 * up-page button loads the earlier messages.
 */
package com.gardevik.im.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gardevik.im.host.ImServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TalkHistoryActivityTest {

    @After
    public void tearDown() {
        ChatTestSupport.stop();
    }

    @Test
    public void historySearchedFromChatSettingsOpensOnTheLastPageAndPagesBack() throws Exception {
        ChatTestSupport.login("lisi");
        // A page holds 20 messages, so 25 split as 20 + 5: the last page is messages 21 to 25, and
        // the page before it holds 1 to 20.
        for (int i = 1; i <= 25; i++) {
            ImServer.current().sendFrom("zhangsan", 2, "第" + i + "条");
        }
        TalkActivity talk = ChatTestSupport.openConversation("张三");
        talk.findViewById(R.id.right_button).performClick();
        // The chat starts its settings for a result, so the intent is read from the next activity
        // started for a result.
        Intent settings = shadowOf(talk).getNextStartedActivityForResult().intent;
        UserchartSetActivity set = Robolectric.buildActivity(UserchartSetActivity.class, settings).setup().get();

        set.findViewById(R.id.chartset_search_msglog).performClick();
        TalkHistoryActivity history = Robolectric.buildActivity(TalkHistoryActivity.class,
                ImTestSupport.nextStarted(TalkHistoryActivity.class)).setup().get();
        ImTestSupport.waitFor(() -> history.mBaseAdapter.mDataList.size() == 5);
        assertEquals("第25条", history.mBaseAdapter.mDataList.get(4).get("content"));

        history.findViewById(R.id.talkhistory_uppage).performClick();
        // After paging back, the list holds exactly 20 rows rather than 25, so the earlier page
        // replaces the one shown instead of extending it.
        ImTestSupport.waitFor(() -> history.mBaseAdapter.mDataList.size() == 20);
        assertEquals("第1条", history.mBaseAdapter.mDataList.get(0).get("content"));
    }
}
