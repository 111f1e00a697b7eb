/*
 * Checks that launching BeginActivity with a shared file hands it on to the app. It sends an
 * ACTION_SEND intent whose EXTRA_STREAM is a file Uri, then expects that the activity finishes,
 * that StartActivity is started next, that DataService holds exactly that file, and that a sticky
 * Event with code 12 was posted.
 */
package com.gardevik.im.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.zenbetro.filepicker.bean.Event;
import com.zenbetro.filepicker.util.DataService;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BeginActivityTest {

    @Test
    public void launcherHandsSharedFileOnToStart() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CustomApplication);
        // The file is never created; only its path travels in the Uri.
        File shared = new File(app.getFilesDir(), "report.pdf");
        Intent send = new Intent(Intent.ACTION_SEND).setClass(app, BeginActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));

        // setup() runs create, start and resume in one call, so the hand-off must happen within
        // that lifecycle.
        BeginActivity begin = Robolectric.buildActivity(BeginActivity.class, send).setup().get();

        assertTrue(begin.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // The single EXTRA_STREAM must become exactly one entry, matched by absolute path because
        // the Uri was built from that path.
        assertEquals(1, DataService.getShareFiles().size());
        assertEquals(shared.getAbsolutePath(), DataService.getShareFiles().get(0).getAbsolutePath());
        // the main tabs open the share screen on this event once logged in
        assertEquals(12, EventBus.getDefault().getStickyEvent(Event.class).getCode());
    }
}
