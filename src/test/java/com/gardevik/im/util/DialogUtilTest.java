/*
 * Checks the forced-logout notice in two states of the app. With the static finalCount set to 0,
 * the call toasts the reason, clears the login flag and goes to LoginActivity at once. With a
 * fully set-up activity, it shows a dialog, resets the user's saved finger setting and drops the
 * stored main-tab object. It goes to login only when the dialog's button is pressed.
 */
package com.gardevik.im.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.view.CustomApplication;
import com.gardevik.im.view.LoginActivity;
import com.gardevik.im.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The forced-logout notice: a toast in the background, a dialog in the foreground. */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

    @Test
    public void inBackgroundToastsReasonAndGoesToLogin() throws Exception {
        // finalCount is private and static, so it is set through reflection with a null target; 0
        // is what sends this call down the background branch.
        java.lang.reflect.Field started = CustomApplication.class.getDeclaredField("finalCount");
        started.setAccessible(true);
        started.setInt(null, 0);
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The login flag starts true so the test can see the call clear it.
        Constants.currentLoginState = true;

        DialogUtil.showForceQuitDialogFromCust(activity, 2);

        assertEquals(activity.getString(R.string.account_deleted), ShadowToast.getTextOfLatestToast());
        assertFalse(Constants.currentLoginState);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inForegroundForcedLogoutAsksBeforeLogin() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // The finger setting is stored per user under the saved username plus "_finger", so with
        // "zhang" the key is "zhang_finger"; it must read false afterwards.
        SharePreferenceUtils.put(activity, "login_username", "zhang");
        SharePreferenceUtils.put(activity, "zhang_finger", true);
        ActivityManagerUtil.putObject("MainTabActivity", new Object());

        DialogUtil.showForceQuitDialogFromCust(activity, 1);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.forceQuit),
                ((TextView) dialog.findViewById(R.id.login_dialogmessage)).getText().toString());
        assertEquals(false, SharePreferenceUtils.get(activity, "zhang_finger", true));
        assertEquals(null, ActivityManagerUtil.getObject("MainTabActivity"));
        // Nothing is started before the button is pressed.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        ((Button) dialog.findViewById(R.id.login_dialogbutton)).performClick();

        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Taking the activity through pause, stop and destroy ends its lifecycle before the next
        // test.
        controller.pause().stop().destroy();
    }
}
