/*
 * Tests the settings screens against the "im" shared preferences, whose keys end with the current
 * user id, set to "1" in setUp. The cases are: the reminder sound, vibrate and quiet-hours
 * switches; clearing the netCache directory; the about screen's version and update check against
 * the local servers; the title-bar theme choice; and the forced-quit callback when the main screen
 * is gone.
 */
package com.gardevik.im.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.util.ActivityManagerUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemindActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Preference keys such as remind_sound_1 take this id as their suffix, so it must be set
        // before any screen is built.
        Constants.currentUserid = "1";
        prefs = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("im", Context.MODE_PRIVATE);
    }

    private static int drawn(Drawable d) {
        // Returns the drawable resource a background was made from, so switch state can be read
        // off a freshly built screen.
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void soundVibrateAndQuietHoursPersistAndExcludeEachOther() {
        RemindActivity remind = Robolectric.buildActivity(RemindActivity.class).setup().get();
        remind.findViewById(R.id.remind_setsound).performClick();
        remind.findViewById(R.id.remind_setshake).performClick();
        assertTrue(prefs.getBoolean("remind_sound_1", false));
        assertTrue(prefs.getBoolean("remind_shake_1", false));

        remind.findViewById(R.id.remind_quiet).performClick();
        assertTrue(prefs.getBoolean("remind_quite_1", false));
        // Turning quiet hours on clears sound and vibrate. The defaults are passed as true, so a
        // missing key would also fail.
        assertFalse(prefs.getBoolean("remind_sound_1", true));
        assertFalse(prefs.getBoolean("remind_shake_1", true));

        // A new screen reads the saved state back from preferences: quiet shows the on drawable
        // and sound shows off.
        RemindActivity again = Robolectric.buildActivity(RemindActivity.class).setup().get();
        assertEquals(R.drawable.on, drawn(again.findViewById(R.id.remind_quiet).getBackground()));
        assertEquals(R.drawable.off, drawn(again.findViewById(R.id.remind_setsound).getBackground()));
    }

    @Test
    public void clearCacheEmptiesTheWebCache() {
        RemindActivity remind = Robolectric.buildActivity(RemindActivity.class).setup().get();
        // A file is placed in the app's netCache directory before the click, and it must be gone
        // afterwards.
        java.io.File cache = new java.io.File(remind.getDir("netCache", Context.MODE_PRIVATE), "page.html");
        try {
            assertTrue(cache.createNewFile());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        remind.findViewById(R.id.remind_cacheclean).performClick();
        assertFalse(cache.exists());
        assertEquals("清除缓存成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheVersionAndFindsItUpToDate() throws Exception {
        // The update check needs the local servers. They are stopped in finally even if an
        // assertion fails.
        ImTestSupport.startServers();
        try {
            RemindActivity remind = Robolectric.buildActivity(RemindActivity.class).setup().get();
            remind.findViewById(R.id.remind_about).performClick();
            android.content.Intent about = shadowOf(remind).getNextStartedActivity();
            AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
            assertTrue(((android.widget.TextView) screen.findViewById(R.id.about_message_textView)).getText().toString()
                    .endsWith("1.0.0"));
            screen.findViewById(R.id.tv_update).performClick();
            // The update reply arrives asynchronously, so the latest toast is polled until it
            // shows the up-to-date text.
            ImTestSupport.waitFor(() -> "已经是最新版本了！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        } finally {
            ImTestSupport.stopServers();
        }
    }

    @Test
    public void chosenTitleBarThemePersists() {
        ThemesetActivity themes = Robolectric.buildActivity(ThemesetActivity.class).setup().get();
        android.widget.GridView grid = (android.widget.GridView) themes.findViewById(R.id.theme_gridview);
        assertEquals(3, grid.getAdapter().getCount());
        // Tapping position 2 of the three themes stores "2" under the user's title-bar key.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        assertEquals("2", prefs.getString("theme_titlebarset_1", "0"));
    }

    @Test
    public void forcedQuitWithoutTheMainScreenStillShowsItsDialog() throws Exception {
        RemindActivity remind = Robolectric.buildActivity(RemindActivity.class).setup().get();
        // MainTabActivity is removed from ActivityManagerUtil's records, so the callback runs with
        // no main screen.
        ActivityManagerUtil.remove("MainTabActivity");
        remind.onCallback("<reason>1</reason>", true, 1023);
        // The forceQuit text must still appear in a dialog, shown from the settings screen.
        assertEquals(remind.getString(R.string.forceQuit), ImTestSupport.dialogText(R.id.login_dialogmessage));
    }
}
