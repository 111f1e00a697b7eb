/*
 * Walks the country-code pick from the dial pad. The title opens the A-Z list for a result, and
 * the list's search row opens a search page for a result. The chosen entry then travels back
 * through both screens to the dial pad's title. Robolectric does not pass results between
 * separately built activities, so the test hands each result back with receiveResult, innermost
 * first.
 */
package com.cydelix.tangmeeting.invitation.areacode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.call.PhoneCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The dial pad's country code: the A-Z list, its search, and the picked code back on the dial pad. */
@RunWith(RobolectricTestRunner.class)
public class AreaCodeActivityTest {

    @Test
    public void searchedCodeGoesBackToTheDialPad() {
        PhoneCallActivity dial = Robolectric.buildActivity(PhoneCallActivity.class,
                new Intent().putExtra("TYPE", 1)).setup().get();
        dial.findViewById(R.id.appbar_title).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(dial).getNextStartedActivityForResult();
        AreaCodeActivity codes = Robolectric.buildActivity(AreaCodeActivity.class, pick.intent).setup().get();
        assertTrue(((ListView) codes.findViewById(R.id.id_area_code_lv)).getAdapter().getCount() > 10);

        // The search row opens SearchAreaCodeActivity for a result rather than filtering this list
        // in place.
        codes.findViewById(R.id.id_layout_search_rl).performClick();
        ShadowActivity.IntentForResult search = shadowOf(codes).getNextStartedActivityForResult();
        SearchAreaCodeActivity searchPage = Robolectric.buildActivity(SearchAreaCodeActivity.class, search.intent).setup().get();
        ((EditText) searchPage.findViewById(R.id.et_search)).setText("日本");
        ListView result = (ListView) searchPage.findViewById(R.id.id_search_area_code_lv);
        // Typing the name narrows the results to exactly one entry; clicking it sets the result
        // and finishes the search page.
        assertEquals(1, result.getAdapter().getCount());
        result.performItemClick(null, 0, 0);
        assertTrue(searchPage.isFinishing());

        // The search page's result must reach the list first, which then finishes with its own
        // result; passing that to the dial pad puts "+81" into the title.
        shadowOf(codes).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(searchPage).getResultIntent());
        assertTrue(codes.isFinishing());
        shadowOf(dial).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(codes).getResultIntent());
        assertTrue(((TextView) dial.findViewById(R.id.appbar_title)).getText().toString().contains("+81"));
    }
}
