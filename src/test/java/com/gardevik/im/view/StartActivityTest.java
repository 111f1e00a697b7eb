/*
 * Checks where StartActivity sends the user and what it saves on the way. On a first run it shows
 * four welcome pages, and its go button starts the login and finishes the screen; a second start
 * goes straight to login. Credential extras passed in are saved to the "im" preferences, with the
 * password encrypted and autologin on. With fingerprint unlock set, it starts FingerActivity,
 * whose fallback leads to login and resets the saved password and autologin.
 */
package com.gardevik.im.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.gardevik.im.util.DESedeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void firstRunShowsTheWelcomePagesThenTheLogin() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ViewPager pager = (ViewPager) start.findViewById(R.id.first_start_viewpager);
        // Index 3 is the last of the four pages, the only one checked to show the go button.
        assertEquals(4, pager.getAdapter().getCount());
        View go = start.findViewById(R.id.go);
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, go.getVisibility());
        go.performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());

        // Built again in the same test, the screen skips the pager because the first run is
        // already recorded.
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNull(again.findViewById(R.id.first_start_viewpager));
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void credentialsBundleFromTheSisterAppIsSaved() {
        Context app = RuntimeEnvironment.getApplication();
        // Marking the first run as done skips the welcome pages, so the credential extras are what
        // the screen acts on.
        app.getSharedPreferences("im", Context.MODE_PRIVATE).edit().putBoolean("isfirstcomein", false).commit();
        Intent intent = new Intent(app, StartActivity.class).putExtra("name", "lisi").putExtra("password", "123456")
                .putExtra("server_adress", "127.0.0.1").putExtra("port", "8080");
        Robolectric.buildActivity(StartActivity.class, intent).setup();
        android.content.SharedPreferences prefs = app.getSharedPreferences("im", Context.MODE_PRIVATE);
        assertEquals("lisi", prefs.getString("login_username", ""));
        // The password is stored encrypted with the local key; decrypting it must give back the
        // plain value passed in.
        assertEquals("123456", DESedeUtil.decryptMode(DESedeUtil.localKey(app), prefs.getString("login_password", "")));
        assertEquals("8080", prefs.getString("server_port", ""));
        assertTrue(prefs.getBoolean("autologin", false));
    }

    @Test
    public void fingerprintUnlockFallsBackToThePasswordLogin() {
        Context app = RuntimeEnvironment.getApplication();
        android.content.SharedPreferences prefs = app.getSharedPreferences("im", Context.MODE_PRIVATE);
        // The password is stored encrypted, as the credentials test shows the screen saves it.
        prefs.edit().putString("login_username", "zhangsan").putBoolean("zhangsan_finger", true).putBoolean("autologin", true)
                .putString("login_password", DESedeUtil.encryptMode(DESedeUtil.localKey(app), "123456")).commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent finger = shadowOf(start).getNextStartedActivity();
        assertEquals(FingerActivity.class.getName(), finger.getComponent().getClassName());

        FingerActivity screen = Robolectric.buildActivity(FingerActivity.class, finger).setup().get();
        // Choice 0 takes the password-login path here.
        screen.onClick(0);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", prefs.getString("login_password", ""));
        // The default of true makes this check fail if the key was never written.
        assertTrue(!prefs.getBoolean("autologin", true));
    }
}
