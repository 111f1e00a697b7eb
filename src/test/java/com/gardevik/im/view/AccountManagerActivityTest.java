/*
 * Checks two things on the account screen. Closing its sliding drawer turns auto-login on and
 * saves the current password in the "im" preferences, encrypted with this install's local key.
 * Opening the drawer again turns auto-login off.
 */
package com.gardevik.im.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.SlidingDrawer;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.util.DESedeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerActivityTest {

    @Test
    public void autoLoginSwitchPersistsAndKeepsThePassword() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("im", Context.MODE_PRIVATE);
        // Set before the activity is built, because this value is the one the screen is expected
        // to save.
        Constants.currentPassword = "123456";
        AccountManagerActivity screen = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        SlidingDrawer drawer = (SlidingDrawer) screen.findViewById(R.id.slidingdrawer);
        // Closing the drawer is the switch's on position and opening it is the off position, as
        // the two groups of assertions show.
        drawer.close();
        assertTrue(prefs.getBoolean("autologin", false));
        assertEquals("1", prefs.getString("login_savepassword", ""));
        String saved = prefs.getString("login_password", "");
        // The screen is a Context, so localKey returns the same per-install key the activity used.
        assertEquals("123456", DESedeUtil.decryptMode(DESedeUtil.localKey(screen), saved));
        // the key is this install's own: the key built into the program does not open the saved password
        assertNotEquals("123456", DESedeUtil.decryptMode(null, saved));

        drawer.open();
        assertFalse(prefs.getBoolean("autologin", true));
    }
}
