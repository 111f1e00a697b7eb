package com.gardevik.im.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardevik.im.host.ImServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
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

        ImServer.current().sendFrom("zhangsan", 2, "下午三点开会");
        ImServer.current().sendFrom("zhangsan", 2, "在三楼会议室");

        ImTestSupport.waitFor(() -> "2".equals(String.valueOf(ChatTestSupport.peek("张三").get("newnum"))));
        Map<String, Object> row = ChatTestSupport.row("张三");
        assertTrue(row.get("content").toString().contains("在三楼会议室"));
        assertEquals("1", row.get("employee_id").toString());
    }
}
