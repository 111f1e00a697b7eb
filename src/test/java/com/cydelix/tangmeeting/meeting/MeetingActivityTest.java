/*
 * Tests the meeting screen and its features under Robolectric. Each test starts its own
 * MeetingRestServer and joins through InMeeting.open, which returns the controller of the
 * MeetingActivity the app started. Tests then click views or call MainBusiness directly and check
 * state through MainBusiness's presenters. Other participants, their documents and their sharing
 * are driven through IGNetTangService.runningConference(). MainBusiness is a singleton, so
 * tearDown leaves any open conference, clears TangInterface's entering flag and stops the server
 * before the next test.
 */
package com.cydelix.tangmeeting.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.host.MeetingRestServer;
import com.cydelix.sdk.ConferenceReq;
import com.cydelix.sdk.PreferredVoiceType;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.InMeeting;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.QSLeaveMeetingDialog;
import com.cydelix.sdk.InvitePhoneBean;
import com.cydelix.tangmeeting.meeting.call.PhoneCallActivity;
import com.cydelix.tangmeeting.meeting.feedback.FeedbackActivity;
import com.cydelix.tangmeeting.meeting.info.ConferenceInfoActivity;
import com.cydelix.tangmeeting.meeting.list.UserListFunAdapter;
import com.cydelix.tangmeeting.meeting.list.UserListPresenter;
import com.cydelix.tangmeeting.meeting.menu.PhoneExchangePopupMenu;
import com.tang.gnettangsdk.IGNetTangDocShareSession;
import com.tang.gnettangsdk.IGNetTangService;
import com.tang.gnettangsdk.WhiteboardBaseView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The meeting screen as the app reaches it: joining through TangInterface and the REST stand-in,
 * TransitActivity with the preferred audio, then MeetingActivity on the Tang SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingActivityTest {
    /**
     * The account that joins with the host role; tests joining with "" join as a guest.
     */
    static final String HOST_ID = "10001";
    private MeetingRestServer server;
    private Application app;
    /**
     * Kept from the last enter so a test can drive the meeting screen's lifecycle, as
     * hostEndsTheMeeting does.
     */
    private ActivityController<MeetingActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Audio, camera and phone permissions are granted before any test joins.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        server = new MeetingRestServer(0);
        // InMeeting is pointed at this server, so the joins made through InMeeting.open use it.
        InMeeting.serve(server);
    }

    @After
    public void tearDown() {
        // Without this, a test that ended inside a conference would leave the singleton still in
        // it for the next test.
        if (MainBusiness.getInstance().isInConf()) {
            MainBusiness.getInstance().leaveConf();
            idle();
        }
        // Cleared even when no conference is open, since a join that did not finish can leave the
        // flag set.
        TangInterface.setEntering(false);
        server.stop();
    }

    static void idle() {
        // Runs everything queued on the main looper so far; many actions deliver their effect
        // through queued callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins meeting 12345678 as the given user ("" for a guest) with the audio given, and opens
     * the meeting screen the app starts.
     */
    MeetingActivity enter(String userId, PreferredVoiceType voice) throws InterruptedException {
        // Meeting number and display name are fixed; only the user id and preferred audio change
        // between tests.
        ConferenceReq req = new ConferenceReq(userId, "张三", "12345678");
        req.setPreferredVoiceType(voice);
        // The controller is kept in the field, and the activity it holds is returned.
        controller = InMeeting.open(app, req);
        return controller.get();
    }

    @Test
    public void joinsWithVoipAndListsMyself() throws Exception {
        MeetingActivity activity = enter("", PreferredVoiceType.VOIP);
        assertTrue(MainBusiness.getInstance().isInConf());
        UserListPresenter users = MainBusiness.getInstance().getUserListPresenter();
        CbTangUser me = users.getMySelf();
        assertNotNull(me);
        assertEquals("张三", me.getUserName());
        assertTrue(me.isAudioVoip());
        assertTrue(users.getUserList().contains(me));
        // The meeting screen's intent carries audioType 1 for this VoIP join; the fallback 0 makes
        // a missing extra fail.
        assertEquals(1, activity.getIntent().getIntExtra("audioType", 0));
    }

    private static CbTangUser me() {
        return MainBusiness.getInstance().getUserListPresenter().getMySelf();
    }

    @Test
    public void muteButtonMutesAndUnmutesMyself() throws Exception {
        MeetingActivity activity = enter("", PreferredVoiceType.VOIP);
        assertFalse(me().isAudioMute());
        // The same button mutes on the first click and unmutes on the second; idling after each
        // lets the change reach the user entry.
        activity.findViewById(R.id.meeting_mute_btn).performClick();
        idle();
        assertTrue(me().isAudioMute());
        activity.findViewById(R.id.meeting_mute_btn).performClick();
        idle();
        assertFalse(me().isAudioMute());
    }

    @Test
    public void hostMutesAll() throws Exception {
        enter(HOST_ID, PreferredVoiceType.VOIP);
        // Joining with HOST_ID gives the master role that mute-all needs.
        assertTrue(me().isRoleMaster());
        // The participant list's mute-all entry calls the presenter.
        MainBusiness.getInstance().getMeetingPresenter().muteAll();
        idle();
        assertTrue(MainBusiness.getInstance().isConferMute());
        // Besides the conference mute flag, muteAll is expected to store "1" as customized data
        // entry 75.
        assertEquals("1", MainBusiness.getInstance().getCustomizedData(75L));
        // Muting everyone does not mute the host himself.
        assertFalse(me().isAudioMute());
    }

    @Test
    public void loudspeakerSwitchesOnAndOff() throws Exception {
        enter("", PreferredVoiceType.VOIP);
        MainBusiness.getInstance().enableLoudSpeaker();
        idle();
        assertTrue(MainBusiness.getInstance().isLoudSpeakerOn());
        MainBusiness.getInstance().disableLoudSpeaker();
        idle();
        assertFalse(MainBusiness.getInstance().isLoudSpeakerOn());
    }

    private QSLeaveMeetingDialog exitDialog(MeetingActivity activity) {
        activity.findViewById(R.id.meeting_exit_meeting_btn).performClick();
        idle();
        // The dialog the exit button shows is the latest dialog.
        return (QSLeaveMeetingDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void leavingClosesTheMeeting() throws Exception {
        MeetingActivity activity = enter("", PreferredVoiceType.VOIP);
        QSLeaveMeetingDialog dialog = exitDialog(activity);
        // A guest does not see the end-meeting checkbox.
        assertFalse(dialog.findViewById(R.id.gnet_leave_meeting_end_check).isShown());
        dialog.findViewById(R.id.gnet_leave_meeting_leave).performClick();
        idle();
        assertFalse(MainBusiness.getInstance().isInConf());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hostEndsTheMeeting() throws Exception {
        MeetingActivity activity = enter(HOST_ID, PreferredVoiceType.VOIP);
        QSLeaveMeetingDialog dialog = exitDialog(activity);
        android.widget.CheckBox end = (android.widget.CheckBox) dialog.findViewById(R.id.gnet_leave_meeting_end_check);
        assertTrue(end.isShown());
        // With the box checked, leaving ends the meeting instead of only leaving it.
        end.setChecked(true);
        dialog.findViewById(R.id.gnet_leave_meeting_leave).performClick();
        idle();
        assertFalse(MainBusiness.getInstance().isInConf());
        assertTrue(activity.isFinishing());

        // the server has let him go: after the after-meeting page, the same account joins again, with no 50738
        controller.pause().stop().destroy();
        // Starts recorded by the first meeting are cleared so they are not picked up by the second
        // enter.
        shadowOf(app).clearNextStartedActivities();
        enter(HOST_ID, PreferredVoiceType.VOIP);
        assertTrue(MainBusiness.getInstance().isInConf());
    }

    /** Clicks the participant list's function entry of the given type (0 info, 2 mute all, ...). */
    private static void clickFunction(MeetingActivity activity, int type) {
        GridView grid = (GridView) activity.findViewById(R.id.id_user_list_gv);
        UserListFunAdapter adapter = (UserListFunAdapter) grid.getAdapter();
        // Clicks the first entry of the type, passing the adapter's own id, and idles so its
        // effect lands.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getType() == type) {
                grid.performItemClick(grid.getChildAt(i), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        // Reached when the grid offers no entry of that type.
        throw new AssertionError("no function " + type);
    }

    @Test
    public void meetingInfoOpensWithTheMeetingsData() throws Exception {
        MeetingActivity activity = enter("", PreferredVoiceType.VOIP);
        clickFunction(activity, 0);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConferenceInfoActivity.class.getName(), info.getComponent().getClassName());
        ConferenceInfoActivity page = Robolectric.buildActivity(ConferenceInfoActivity.class, info).setup().get();
        // The title view is a container; its text is in its first child.
        TextView title = (TextView) ((android.view.ViewGroup) page.findViewById(R.id.conference_info_title)).getChildAt(0);
        // The subject the test server returns for the meeting.
        assertEquals("项目周会", title.getText().toString());
        // a guest is not the meeting's creator: no host password
        assertEquals(android.view.View.GONE, page.findViewById(R.id.conference_info_host_pwd).getVisibility());
    }

    @Test
    public void feedbackIsUploaded() throws Exception {
        enter("", PreferredVoiceType.VOIP);
        // The feedback page is built on its own, without an intent, while the meeting is joined.
        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.id_feedback_content_et)).setText("声音断断续续");
        page.findViewById(R.id.id_feedback_tv).performClick();
        // The upload is asynchronous, so the server's received feedback is polled for up to about
        // five seconds.
        for (int i = 0; i < 250 && server.getFeedbacks().isEmpty(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertFalse(server.getFeedbacks().isEmpty());
    }

    @Test
    public void phoneNumberIsEnteredOnTheDialPad() {
        // No meeting is needed; the dial pad page is built directly.
        Intent intent = new Intent(app, PhoneCallActivity.class).putExtra("TYPE", 1);
        PhoneCallActivity page = Robolectric.buildActivity(PhoneCallActivity.class, intent).setup().get();
        // Dialling with nothing entered must leave the page open.
        page.findViewById(R.id.image_dailing).performClick();
        assertFalse("an empty number is not dialled", page.isFinishing());
        // Tapping 1, 3 and 8 in order enters "138".
        for (int id : new int[]{R.id.tv_num1, R.id.tv_num3, R.id.tv_num8}) {
            page.findViewById(id).performClick();
        }
        page.findViewById(R.id.image_dailing).performClick();
        assertTrue(page.isFinishing());
        // The number goes back with the chosen area code (China by default).
        assertEquals("+86138", shadowOf(page).getResultIntent().getStringExtra("PhoneNum"));
    }

    @Test
    public void hostDialsOutToAPhone() throws Exception {
        MeetingActivity activity = enter(HOST_ID, PreferredVoiceType.VOIP);
        InvitePhoneBean phone = new InvitePhoneBean();
        phone.setName("李工");
        phone.setPhoneNumber("13800000002");
        List<InvitePhoneBean> list = new ArrayList<>();
        list.add(phone);
        // Calls invitationCall directly with one invitee, without the invite pages.
        activity.invitationCall(list);
        idle();
        boolean found = false;
        for (CbTangUser user : MainBusiness.getInstance().getUserListPresenter().getUserList()) {
            // The dialled phone joins; the list names it after the invitee.
            String name = String.valueOf(user.getUserName());
            // A row counts if it is not the host's own and carries the invitee's name, shows the
            // number in its name, or has it as phone number; String.valueOf turns a null name into
            // "null", so the checks cannot throw.
            found |= user != me() && ("李工".equals(name) || name.contains("13800000002")
                    || "13800000002".equals(user.getPhoneNumber()));
        }
        assertTrue(found);
    }

    @Test
    public void secondReconnectTapOpensTheDisconnectedPage() throws Exception {
        MeetingActivity activity = enter("", PreferredVoiceType.VOIP);
        android.view.View tip = activity.findViewById(R.id.tip_warning);
        // Two taps on the warning tip; the second must start NetDisconnectActivity.
        tip.performClick();
        tip.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(NetDisconnectActivity.class.getName(), page.getComponent().getClassName());
        // Builds the disconnect page so its startup runs; the conference must still be joined
        // afterwards.
        Robolectric.buildActivity(NetDisconnectActivity.class, page).setup();
        idle();
        assertTrue(MainBusiness.getInstance().isInConf());
    }

    /** The participant list's row of the user: the list is laid out as on a screen. */
    private static android.view.View row(MeetingActivity activity, long userId) {
        android.support.v7.widget.RecyclerView list =
                (android.support.v7.widget.RecyclerView) activity.findViewById(R.id.user_list_view);
        // Measured and laid out at 1080×1920 so the list creates view holders; an unlaid list has
        // none to find.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<CbTangUser> users = MainBusiness.getInstance().getUserListPresenter().getUserList();
        for (int i = 0; i < users.size(); i++) {
            // The row is found by the user's index in the presenter's list, so the adapter must
            // show users in that order.
            if (users.get(i).getUserId() == userId) {
                // Only positions laid out within the measured height have holders.
                return list.findViewHolderForLayoutPosition(i).itemView;
            }
        }
        throw new AssertionError("no row for " + userId);
    }

    private static CbTangUser user(long userId) {
        return MainBusiness.getInstance().getUserListPresenter().getUserById(userId);
    }

    /** The host's row actions on another participant: mute, set as speaker, chat, remove. */
    @Test
    public void hostActsOnAnotherParticipantsRow() throws Exception {
        MeetingActivity activity = enter(HOST_ID, PreferredVoiceType.VOIP);
        // Simulates user 2001 joining the running conference.
        IGNetTangService.runningConference().userJoins(2001, "李四");
        idle();
        assertFalse(user(2001).isAudioMute());

        // The voice icon on another user's row mutes him as host, so it is isAudioMuteByHost that
        // changes, not his own mute.
        row(activity, 2001).findViewById(R.id.img_voice).performClick();
        idle();
        assertTrue(user(2001).isAudioMuteByHost());

        // Tapping the row opens the action popup; the same menu is then used for three actions
        // without reopening it.
        row(activity, 2001).performClick();
        android.widget.PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        // Item 2 sets him as main speaker, item 1 opens a chat with his id, and item 3 removes
        // him.
        menu.getContentView().findViewById(R.id.user_action_menu_item_2).performClick();
        idle();
        assertTrue(user(2001).isRoleMainSpeaker());

        menu.getContentView().findViewById(R.id.user_action_menu_item_1).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(2001L, chat.getLongExtra("userId", 0));

        menu.getContentView().findViewById(R.id.user_action_menu_item_3).performClick();
        idle();
        // getUserById returns null once the user is no longer listed.
        assertEquals(null, user(2001));
    }

    /** Another participant joins, then leaves: the host's list follows. */
    @Test
    public void anotherParticipantJoinsAndLeaves() throws Exception {
        enter(HOST_ID, PreferredVoiceType.VOIP);
        IGNetTangService.runningConference().userJoins(2001, "李四");
        idle();
        assertEquals("李四", user(2001).getUserName());
        IGNetTangService.runningConference().userLeaves(2001);
        idle();
        assertEquals(null, user(2001));
    }

    /** A document another participant shares is shown with its name, and goes when he stops. */
    @Test
    public void sharedDocumentIsShown() throws Exception {
        enter("", PreferredVoiceType.VOIP);
        IGNetTangService.runningConference().userJoins(2001, "李四");
        // The returned session lets the test check the viewing state directly.
        IGNetTangDocShareSession doc = IGNetTangService.runningConference().userSharesDocument(2001, "方案.pptx", 3);
        idle();
        assertTrue(doc.isViewing());
        assertEquals("方案.pptx", MainBusiness.getInstance().getSharingDocName());

        // When the sharer stops, viewing ends and MainBusiness no longer reports a shared
        // document.
        IGNetTangService.runningConference().userStopsSharing(2001);
        idle();
        assertFalse(doc.isViewing());
        assertFalse(MainBusiness.getInstance().hasDocSharing());
    }

    /** A drag far left of the annotation view is logged without freezing the screen. */
    @Test
    public void dragFarLeftOnTheAnnotationDoesNotFreeze() throws Exception {
        WhiteboardBaseView board = new WhiteboardBaseView(app);
        // A move event at x = -1000, far to the left of the view's bounds.
        MotionEvent drag = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -1000f, 10f, 0);
        // Runs on its own thread so a hang shows up as a timeout instead of stalling the test; as
        // a daemon, a stuck thread does not keep the JVM alive.
        Thread touch = new Thread(() -> board.handlePaint(drag));
        touch.setDaemon(true);
        touch.start();
        touch.join(5000);
        // Still alive after five seconds means handlePaint did not return.
        assertFalse(touch.isAlive());
    }

    /** The meeting's host joins with his account: he is listed once. */
    @Test
    public void hostIsListedOnce() throws Exception {
        enter(HOST_ID, PreferredVoiceType.VOIP);
        int mine = 0;
        for (CbTangUser user : MainBusiness.getInstance().getUserListPresenter().getUserList()) {
            // Counts the entries with the host's own user id; ids are compared as numbers.
            mine += user.getUserId() == me().getUserId() ? 1 : 0;
        }
        assertEquals(1, mine);
    }

    /** Only the number dialled last time is known: the meeting's phone menu offers that number. */
    @Test
    public void phoneMenuOffersTheLastDialledNumber() throws Exception {
        MeetingActivity activity = enter("", PreferredVoiceType.VOIP);
        PhoneExchangePopupMenu menu = (PhoneExchangePopupMenu) activity.findViewById(R.id.id_exchange_phone_pm);
        // The first two entries are empty and only the third holds a number; the menu's first item
        // must show that number.
        menu.showMenu(new String[]{"", "", "13900000000"});
        assertEquals("13900000000", ((TextView) menu.findViewById(R.id.menu_item_1)).getText().toString());
    }
}
