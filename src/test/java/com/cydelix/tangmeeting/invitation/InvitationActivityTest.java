/*
 * Drives the invitation flow end to end under Robolectric, starting from a running meeting. Each
 * test opens InvitationActivity from the participant grid. It then builds the sub-page
 * (department, search or phone contacts) from the intent that screen started for a result, and
 * hands that page's result back with receiveResult. Finally it checks that the invite screen
 * finishes and that the chosen numbers now appear in the meeting's user list. Server answers
 * arrive asynchronously, so several loops run the looper and sleep until rows appear, capped at
 * 250 rounds of 20 ms, about five seconds. The meeting is left in tearDown so each test starts
 * fresh.
 */
package com.cydelix.tangmeeting.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.db.dao.DaoContactInvitation;
import com.cydelix.sdk.InvitePhoneBean;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.InMeeting;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.newnode.InvitationNodeActivity;
import com.cydelix.tangmeeting.invitation.newpersonal.InvitationPersonalActivity;
import com.cydelix.tangmeeting.invitation.newsearch.InvitationSearchActivity;
import com.cydelix.tangmeeting.meeting.list.UserListFunAdapter;
import com.cydelix.tangmeeting.state.LoginContext;
import com.pririlor.PhoneContentProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The host invites from the enterprise directory: the participant list's invite entry, a department, two people, send. */
@RunWith(RobolectricTestRunner.class)
public class InvitationActivityTest {
    /**
     * Created anew in setUp for every test and left in tearDown; openInvitation and
     * phonesInMeeting read the meeting screen and user list through it.
     */
    private InMeeting inMeeting;

    @Before
    public void setUp() throws Exception {
        inMeeting = new InMeeting("10001", TangInterface.InvitationType.GNET_ADDRESS_BOOK);
        // No recent invitations, so the invite screen lists the directory's departments.
        DaoContactInvitation.getInstance().delete();
        // The meeting's phone capacity; the REST stand-in's command line leaves it at the default.
        LoginContext.getInstance().setConfscalePSTN("10");
    }

    @After
    public void tearDown() {
        inMeeting.leave();
    }

    /** Waits for the REST stand-in's answer to fill the list. */
    private static void waitForRows(ListView list, int rows) throws InterruptedException {
        // Stops once the adapter exists and holds at least the wanted number of rows, or after 250
        // rounds of 20 ms; the adapter can still be null early on, before the answer arrives.
        for (int i = 0; i < 250 && (list.getAdapter() == null || list.getAdapter().getCount() < rows); i++) {
            // Idling each round lets callbacks queued for the answer run; the sleep gives the
            // background request time to finish.
            InMeeting.idle();
            Thread.sleep(20);
        }
        // Reports "rows loaded" when the wait ran out with fewer rows than asked for.
        assertTrue("rows loaded", list.getAdapter().getCount() >= rows);
    }

    private static void click(ListView list, int position) {
        // A fresh row view is taken from the adapter because the list has not been laid out in the
        // test; the position is passed as both position and id, and the click reaches the list's
        // item listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Work the listener queues, such as starting the next page, runs here before the caller
        // reads the started activities.
        InMeeting.idle();
    }

    /** Opens the invite screen from the participant list's invite entry. */
    private InvitationActivity openInvitation() {
        // The grid of function entries shown above the participant list.
        GridView grid = (GridView) inMeeting.meeting.findViewById(R.id.id_user_list_gv);
        UserListFunAdapter functions = (UserListFunAdapter) grid.getAdapter();
        for (int i = 0; i < functions.getCount(); i++) {
            // Type 1 is taken as the invite entry; the loop does not stop at a match, so every
            // entry of that type is clicked.
            if (functions.getItem(i).getType() == 1) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        InMeeting.idle();
        // Robolectric records the started intent instead of launching the activity, so it is read
        // back here and checked to target InvitationActivity.
        Intent open = shadowOf(inMeeting.meeting).getNextStartedActivity();
        assertEquals(InvitationActivity.class.getName(), open.getComponent().getClassName());
        // setup() runs create, start and resume, so the screen begins loading its department list.
        return Robolectric.buildActivity(InvitationActivity.class, open).setup().get();
    }

    /**
     * A set, so neither order nor duplicate numbers matter; a user without a phone number adds
     * null.
     */
    private static Set<String> phonesInMeeting() {
        Set<String> phones = new HashSet<>();
        for (CbTangUser user : MainBusiness.getInstance().getUserListPresenter().getUserList()) {
            phones.add(user.getPhoneNumber());
        }
        return phones;
    }

    @Test
    public void invitesTwoColleaguesFromADepartment() throws Exception {
        InvitationActivity invitation = openInvitation();
        ListView departments = (ListView) invitation.findViewById(R.id.list);
        // Two departments must load; the first row is the one expected to carry node_id 1.
        waitForRows(departments, 2);
        click(departments, 0);

        // The department page is started for a result, so its intent comes from the for-result
        // record; the request code is not checked.
        Intent node = shadowOf(invitation).getNextStartedActivityForResult().intent;
        // 0 is the fallback, so a missing extra fails here instead of passing.
        assertEquals(1, node.getIntExtra("node_id", 0));
        InvitationNodeActivity nodePage = Robolectric.buildActivity(InvitationNodeActivity.class, node).setup().get();
        ListView people = (ListView) nodePage.findViewById(R.id.list);
        waitForRows(people, 2);
        // Taps the selection view inside each of the first two rows, not the row itself; these
        // rows come fresh from getView, so their click handling must be set there.
        for (int i = 0; i < 2; i++) {
            people.getAdapter().getView(i, null, people).findViewById(R.id.id_item_invitation_view).performClick();
        }
        InMeeting.idle();
        // The count button confirms the two picks and finishes the page with RESULT_OK, as the
        // next two checks show.
        nodePage.findViewById(R.id.id_invitation_count_choose_tv).performClick();
        assertTrue(nodePage.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(nodePage).getResultCode());
        // Separately built activities do not pass results to each other, so the node page's result
        // intent is delivered by hand with the intent the invite screen started.
        shadowOf(invitation).receiveResult(node, Activity.RESULT_OK, shadowOf(nodePage).getResultIntent());
        InMeeting.idle();

        // Receiving the picks makes the invite screen send the invitations and close; the two
        // numbers belong to the first two people listed in department 1.
        assertTrue(invitation.isFinishing());
        Set<String> phones = phonesInMeeting();
        assertTrue(phones.contains("13800000002"));
        assertTrue(phones.contains("13800000003"));
    }

    @Test
    public void invitesAColleagueFoundBySearch() throws Exception {
        InvitationActivity invitation = openInvitation();
        // The search bar starts InvitationSearchActivity for a result.
        invitation.findViewById(R.id.id_layout_search_rl).performClick();
        Intent search = shadowOf(invitation).getNextStartedActivityForResult().intent;
        InvitationSearchActivity searchPage = Robolectric.buildActivity(InvitationSearchActivity.class, search).setup().get();
        EditText keyword = (EditText) searchPage.findViewById(R.id.et_search);
        keyword.setText("钱");
        // The keyboard's search action starts the query for the keyword.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = (RecyclerView) searchPage.findViewById(R.id.list);
        // Waits on child views rather than the adapter count, because getChildAt(0) below needs a
        // laid-out row.
        for (int i = 0; i < 250 && found.getChildCount() == 0; i++) {
            InMeeting.idle();
            Thread.sleep(20);
        }
        // Exactly one directory entry matches the keyword.
        assertEquals(1, found.getAdapter().getItemCount());
        found.getChildAt(0).performClick();
        InMeeting.idle();
        searchPage.findViewById(R.id.id_invitation_count_choose_tv).performClick();
        assertTrue(searchPage.isFinishing());
        // As with the department page, the search page's result is passed back by hand.
        shadowOf(invitation).receiveResult(search, Activity.RESULT_OK, shadowOf(searchPage).getResultIntent());
        InMeeting.idle();

        assertTrue(invitation.isFinishing());
        // 13800000004 is the number of that single match.
        assertTrue(phonesInMeeting().contains("13800000004"));
    }

    /** A number picked twice, once from the phone's address book (source 2), is invited once; the other picks all stay. */
    @Test
    public void aNumberPickedTwiceIsInvitedOnce() {
        // The picks go straight into the shared ContactCollection rather than through the pages,
        // and the fragment then gets the result that tells it to send them.
        InvitationActivity invitation = openInvitation();
        // Each pick is name, number and source; 13800000007 is picked twice, once with source 0
        // and once with source 2, while the other three numbers are unique.
        String[][] picks = {{"老周", "13900000009", "2"}, {"钱七", "13800000007", "0"}, {"老钱", "13800000007", "2"},
                {"孙八", "13800000008", "0"}, {"李九", "13800000010", "0"}};
        for (String[] pick : picks) {
            // The id "0" and the two empty fields are passed unchanged; setFrom sets the source
            // from the third column.
            BeanCollection bean = new BeanCollection("0", pick[0], pick[1], "", "");
            bean.setFrom(Integer.parseInt(pick[2]));
            ContactCollection.getInstance().addContact(bean);
        }
        List<String> sent = new ArrayList<>();
        // The static callback is replaced so the numbers in the invite request are captured in the
        // order sent.
        GnetInvitationCallImpl.invitePhoneListCallback = resp -> {
            for (InvitePhoneBean phone : resp.getData()) {
                sent.add(phone.getPhoneNumber());
            }
        };
        // Request code 1 with the action extra "selected_contacts" is the result this test uses to
        // make the fragment in content_frame send the collected contacts.
        invitation.getFragmentManager().findFragmentById(R.id.content_frame)
                .onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("action", "selected_contacts"));
        // Five picks give four numbers in the order they were added: the repeated 13800000007 is
        // sent once, in the place of its first pick.
        assertEquals(Arrays.asList("13900000009", "13800000007", "13800000008", "13800000010"), sent);
    }

    /** The phone's contacts: the sync reads and lists them and uploads them to the server; one is invited, and the next meeting lists them. */
    @Test
    public void invitesAContactSyncedFromThePhone() throws Exception {
        // Requests to ContactsContract URIs in the test go to this provider, both the insert below
        // and the sync's reads.
        Robolectric.setupContentProvider(PhoneContentProvider.class, ContactsContract.AUTHORITY);
        // The sync reads the phone's contacts, so both contact permissions are granted before the
        // page opens.
        shadowOf(inMeeting.app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, 1);
        contact.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "周工");
        contact.put(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER, 1);
        contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "13900000009");
        // One contact with one number; it is the single row the page must list later and the
        // number expected in the meeting.
        inMeeting.app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contact);

        InvitationActivity invitation = openInvitation();
        // The phone-contacts entry starts InvitationPersonalActivity for a result.
        invitation.findViewById(R.id.rl_personal).performClick();
        Intent open = shadowOf(invitation).getNextStartedActivityForResult().intent;
        InvitationPersonalActivity personal = Robolectric.buildActivity(InvitationPersonalActivity.class, open).setup().get();
        // the sync button of the empty view the server's answer brings; till then the page's own layout holds a hidden view with its id
        for (int i = 0; i < 250 && !personal.findViewById(R.id.id_contact_sync_tv).isShown(); i++) {
            InMeeting.idle();
            Thread.sleep(20);
        }
        personal.findViewById(R.id.id_contact_sync_tv).performClick();
        // the list comes back once the phone's contacts are read; the user agrees to upload them
        RecyclerView list = contactList(personal);
        // The latest dialog is the upload prompt; its positive button starts the upload.
        ShadowDialog.getLatestDialog().findViewById(R.id.gnet_alert_positive).performClick();
        // Waits for the sync-success toast; comparing it with the string resource keeps the check
        // independent of language.
        for (int i = 0; i < 250 && !personal.getString(R.string.gnet_sync_success).equals(ShadowToast.getTextOfLatestToast()); i++) {
            InMeeting.idle();
            Thread.sleep(20);
        }
        // Nothing lays the list out in the test, so it is measured and laid out at 1080×1920 to
        // create its child views before getChildAt(0).
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The first child is the one contact; tapping it selects it.
        list.getChildAt(0).performClick();
        InMeeting.idle();
        personal.findViewById(R.id.id_invitation_count_choose_tv).performClick();
        // The page's result is handed back by hand, as in the other tests.
        shadowOf(invitation).receiveResult(open, Activity.RESULT_OK, shadowOf(personal).getResultIntent());
        InMeeting.idle();

        assertTrue(invitation.isFinishing());
        assertTrue(phonesInMeeting().contains("13900000009"));

        // the next meeting lists the contacts uploaded to the server, without a new sync
        inMeeting.leaveConference();
        // Clears the starts recorded in the first meeting so the next openInvitation reads the new
        // screen's intent.
        shadowOf(inMeeting.app).clearNextStartedActivities();
        inMeeting.join(InMeeting.request("10001", TangInterface.InvitationType.GNET_ADDRESS_BOOK));
        InvitationActivity next = openInvitation();
        next.findViewById(R.id.rl_personal).performClick();
        // contactList expects one row here without any sync tap, so the list must come from what
        // the server stored.
        contactList(Robolectric.buildActivity(InvitationPersonalActivity.class,
                shadowOf(next).getNextStartedActivityForResult().intent).setup().get());
    }

    /** The phone-contacts page's list once it shows the one contact. */
    private static RecyclerView contactList(InvitationPersonalActivity personal) throws InterruptedException {
        // Waits until the list exists and holds an item; before the answer the page may not have
        // the list view at all.
        for (int i = 0; i < 250 && (personal.findViewById(R.id.list) == null
                || ((RecyclerView) personal.findViewById(R.id.list)).getAdapter().getItemCount() == 0); i++) {
            InMeeting.idle();
            Thread.sleep(20);
        }
        RecyclerView list = (RecyclerView) personal.findViewById(R.id.list);
        // Exactly one item: the inserted contact, not listed twice.
        assertEquals(1, list.getAdapter().getItemCount());
        return list;
    }
}
