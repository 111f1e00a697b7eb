/*
 * Drives calls from zhangsan's account to lisi, who is logged in on the app, through the test IM
 * server. The server places or cancels a call, and the app shows a ringing dialog whose buttons
 * answer or reject it. The server records each signal sent back to the caller, and the helpers
 * wait on the newest one. The first test walks answer-then-hangup, reject, and a cancel by the
 * caller, in that order, on one login. The second answers during an open chat and checks the
 * duration message after hangup.
 */
package com.gardevik.im.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.gardevik.im.host.ImServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/** Calls from another account: answered and hung up, refused, and stopped by the caller before they are answered. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallActivityTest {

    @After
    public void tearDown() {
        ChatTestSupport.stop();
    }

    /** zhangsan (1) calls lisi (2), who is logged in on the app. */
    private static Dialog callFromZhangsan(boolean video) throws InterruptedException {
        // Before any check, the ringing dialog's message must begin with "1", zhangsan's id.
        ImServer.current().callFrom("zhangsan", 2, video);
        assertTrue(ImTestSupport.dialogText(R.id.login_dialogmessage).startsWith("1"));
        // The latest dialog is the ringing one just asserted on, so callers can press its answer
        // or reject button.
        return ShadowDialog.getLatestDialog();
    }

    private static void waitForSignal(String kind) throws InterruptedException {
        ImTestSupport.waitFor(() -> {
            List<ImServer.Signal> toCaller = ImServer.current().signalsTo(1);
            // Only the newest signal to the caller counts. After the first call the list already
            // ends in "hangup", so the later wait must see "reject" last rather than match the
            // earlier signal.
            return !toCaller.isEmpty() && kind.equals(toCaller.get(toCaller.size() - 1).kind);
        });
    }

    @Test
    public void callsAreAnsweredRefusedAndStopped() throws Exception {
        MainTabActivity tabs = ChatTestSupport.login("lisi");

        callFromZhangsan(true).findViewById(R.id.login_dialogbutton).performClick();
        // Answering starts the call screen for a result from whichever activity is in front, here
        // the tabs.
        Intent answered = shadowOf(tabs).getNextStartedActivityForResult().intent;
        assertEquals("video", answered.getStringExtra("type"));
        ActivityController<VideoCallActivity> call = Robolectric.buildActivity(VideoCallActivity.class, answered).setup();
        // The title resource is formatted with 1, the number the test expects for zhangsan's call.
        assertEquals(tabs.getString(R.string.videocall_title_video, 1),
                ((TextView) call.get().findViewById(R.id.videocall_title)).getText().toString());
        call.get().findViewById(R.id.videocall_hangup).performClick();
        waitForSignal("hangup");
        // The answered call's screen is taken through pause, stop and destroy before the next call
        // rings.
        call.pause().stop().destroy();

        callFromZhangsan(false).findViewById(R.id.videocall_dialog_reject).performClick();
        waitForSignal("reject");

        Dialog ringing = callFromZhangsan(true);
        // The caller stops the call before it is answered, and the ringing dialog must close
        // without any tap.
        ImServer.current().hangUpFrom("zhangsan", 2);
        ImTestSupport.waitFor(() -> !ringing.isShowing());
    }

    /** A call answered while a chat is open: hanging up brings the chat back with the call's duration. */
    @Test
    public void callAnsweredInAChatEndsWithItsDurationShown() throws Exception {
        ChatTestSupport.login("lisi");
        ImServer.current().sendFrom("zhangsan", 2, "在吗");
        TalkActivity chat = ChatTestSupport.openConversation("张三");

        callFromZhangsan(false).findViewById(R.id.login_dialogbutton).performClick();
        Intent answered = shadowOf(chat).getNextStartedActivityForResult().intent;
        VideoCallActivity call = Robolectric.buildActivity(VideoCallActivity.class, answered).setup().get();
        // Advancing the clock 65 seconds makes the call last 1 minute 5 seconds, which shows as
        // 00:01:05 in the message checked below.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(65));
        call.findViewById(R.id.videocall_hangup).performClick();
        // receiveResult hands the call screen's result intent back to the chat under request code
        // 3, so the chat can show the ended-call message.
        shadowOf(chat).receiveResult(answered, 3, shadowOf(call).getResultIntent());

        assertEquals(chat.getString(R.string.videocall_dialog_msg7) + "\n" + chat.getString(R.string.videocall_dialog_msg8) + "00:01:05",
                ImTestSupport.dialogText(R.id.login_dialogmessage));
    }
}
