/*
 * Checks the end-of-meeting notice, which is closed through its confirm button; closing it posts a
 * FinishMeetingEvent unless the caller passes false. The test class registers itself on the
 * default EventBus in setUp and records each event it receives in a list. The tests count that
 * list right after the click.
 */
package com.cydelix.tangmeeting.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.rxbus.event.FinishMeetingEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议结束提示：只能点“我知道了”关闭，关闭后按参数发出 FinishMeetingEvent 让各页面退出
 */
@RunWith(RobolectricTestRunner.class)
public class EndMeetingDialogTest {

    /**
     * JUnit builds a new instance for each test, so this list starts empty; counting right after
     * the click works because events are delivered on the posting thread.
     */
    private final List<FinishMeetingEvent> received = new ArrayList<>();
    private Activity activity;

    @Subscribe
    public void onFinish(FinishMeetingEvent event) {
        received.add(event);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Unregistering keeps this instance from receiving events posted by later tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void confirmingClosesTheDialogAndFinishesTheMeeting() {
        EndMeetingDialog.getInstance().showDialog(activity, "主持人已结束会议");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With cancelable false, Back cannot dismiss it; the title and negative button are hidden,
        // leaving the message and one button.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("主持人已结束会议", ((TextView) dialog.findViewById(R.id.gnet_alert_message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.gnet_alert_title).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.gnet_alert_negative).getVisibility());

        dialog.findViewById(R.id.gnet_alert_positive).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(1, received.size());
    }

    @Test
    public void confirmingWithoutFinishEventOnlyCloses() {
        // With false as the third argument the click only dismisses, and no event reaches the
        // list.
        EndMeetingDialog.getInstance().showDialog(activity, "会议已结束", false);

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.gnet_alert_positive).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(0, received.size());
    }
}
