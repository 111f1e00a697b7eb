/*
 * lisi gets one message each from wangwu and zhangsan, opens zhangsan's chat settings, pins that
 * chat and then clears its log. The pin must show as "top" equal to 1 on zhangsan's conversation,
 * which is listed first. The clear must empty zhangsan's messages while the other sender's single
 * message stays, as counted by TalkService.
 */
package com.gardevik.im.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gardevik.im.host.ImServer;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.util.ActivityManagerUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserchartSetActivityTest {

    @After
    public void tearDown() {
        ChatTestSupport.stop();
    }

    @Test
    public void chatIsPinnedAndItsLogCleared() throws Exception {
        ChatTestSupport.login("lisi");
        // A second sender gives the pin another conversation to move ahead of, and gives the clear
        // a chat it must leave alone.
        ImServer.current().sendFrom("wangwu", 2, "合同已发");
        ImServer.current().sendFrom("zhangsan", 2, "记得回复");
        TalkActivity talk = ChatTestSupport.openConversation("张三");
        talk.findViewById(R.id.right_button).performClick();
        Intent settings = shadowOf(talk).getNextStartedActivityForResult().intent;
        UserchartSetActivity set = Robolectric.buildActivity(UserchartSetActivity.class, settings).setup().get();
        TalkService talks = (TalkService) ActivityManagerUtil.getObject("TalkService");

        set.findViewById(R.id.chartset_topchat_img).performClick();
        // The conversation screen's init runs after the pin, so the checks below read the list as
        // built after it.
        ChatTestSupport.conversations().init();
        ImTestSupport.waitFor(() -> "1".equals(String.valueOf(ChatTestSupport.peek("张三").get("top"))));
        assertEquals("张三", ChatTestSupport.conversations().mMainBaseAdapter.mDataList.get(0).get("name"));

        set.findViewById(R.id.chartset_clearcharlog).performClick();
        // Clearing asks for confirmation in a dialog, and its conversation_switchuser button
        // confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.conversation_switchuser).performClick();
        // The cleared chat's count drops to zero, while the other sender's count still holds its
        // one message.
        assertEquals(0, talks.getCount(1, 1, 0));
        assertEquals(1, talks.getCount(1, 3, 0));
    }
}
