package com.gardevik.im.view;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevik.im.adapter.MainBaseAdapter;
import com.gardevik.im.bean.GroupBean;
import com.gardevik.im.util.ActivityManagerUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Brings the app up as a user reaches the 通讯录 tab: the stand-in servers, the login screen, the main tabs. */
final class ContactsTestSupport {

    private ContactsTestSupport() {
    }

    /** Logs an account of the IM server stand-in's data file in (password 123456) and returns the main tabs. */
    static MainTabActivity login(String code) throws Exception {
        ImTestSupport.startServers(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The username field and the HTTP connection come up after setup. Typing before both are
        // ready would hit a null field or a login with no connection.
        waitFor(() -> login.mLogin_Username != null && login.httpConnected);
        login.mLogin_Username.setText(code);
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_login).performClick();
        // The login click only records the start of MainTabActivity. The tabs are built from that
        // recorded intent, which started() also takes off the queue.
        return Robolectric.buildActivity(MainTabActivity.class, started(MainTabActivity.class)).setup().get();
    }

    /**
     * Call after each test so the next login starts with no running servers. It also clears
     * ActivityManagerUtil's data, which is where staffTab and others look up screens by name.
     */
    static void stop() {
        ImTestSupport.stopServers();
        ActivityManagerUtil.clearDataAll();
    }

    /** Opens the 通讯录 tab and waits for the organisation's root menu. */
    static StaffActivity staffTab(MainTabActivity tabs) {
        // the tabs come from the server's tab settings (消息, 工作台, 通讯录, 我的): the 通讯录 tab registers StaffActivity
        for (int i = 0; i < 5 && ActivityManagerUtil.getObject("StaffActivity") == null; i++) {
            tabs.getTabHost().setCurrentTab(i);
        }
        StaffActivity staff = (StaffActivity) ActivityManagerUtil.getObject("StaffActivity");
        waitFor(() -> staff.mDepartmentUI.mDataList.size() > 0);
        return staff;
    }

    /** Taps the department-screen row with this title and waits for the reply it asks for. */
    static void openDept(StaffActivity staff, String title, BooleanSupplier loaded) {
        // Department rows arrive asynchronously. The index is looked up again after the wait
        // because the lambda cannot hand it out.
        waitFor(() -> index(staff.mDepartmentUI.mDataList, "title", title) >= 0);
        int i = index(staff.mDepartmentUI.mDataList, "title", title);
        ListView list = staff.mDepartmentUI.group_listView;
        View row = staff.mDepartmentUI.mMainBaseAdapter.getView(i, null, list);
        // The department list has no header rows, so position and id are both the data index.
        list.getOnItemClickListener().onItemClick(list, row, i, i);
        waitFor(loaded);
    }

    /** The staff list's adapter (the people of a department or a search). */
    static MainBaseAdapter staffAdapter(StaffActivity staff) {
        ListView list = (ListView) staff.findViewById(R.id.staff_listView);
        // This is null until the staff list is in the layout. The cast assumes the list carries
        // header rows, so its adapter is a HeaderViewListAdapter.
        return list == null ? null : (MainBaseAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter())
                .getWrappedAdapter();
    }

    static Map<String, Object> staffRow(StaffActivity staff, String name) {
        waitFor(() -> staffAdapter(staff) != null && index(staffAdapter(staff).mDataList, "name", name) >= 0);
        MainBaseAdapter adapter = staffAdapter(staff);
        return adapter.mDataList.get(index(adapter.mDataList, "name", name));
    }

    /** Taps the person of this name in the staff list; the list carries two header rows. */
    static void tapPerson(StaffActivity staff, String name) {
        // Called only for its wait, so the person is listed before the index is taken.
        staffRow(staff, name);
        MainBaseAdapter adapter = staffAdapter(staff);
        int i = index(adapter.mDataList, "name", name);
        ListView list = (ListView) staff.findViewById(R.id.staff_listView);
        View row = adapter.getView(i, null, list);
        // getView takes the data index, but the click takes the list position past the two
        // headers. For example, the third person (i = 2) is clicked as position 4.
        staff.onItemClick(list, row, i + 2, i + 2);
    }

    /** Opens 我的群组 (R.string.my_groups) or 我的讨论组 (R.string.disculist_title) from the 通讯录 tab's root menu. */
    static GroupListActivity groupList(MainTabActivity tabs, int title) {
        StaffActivity staff = staffTab(tabs);
        // This menu entry starts GroupListActivity instead of reloading the department list. So
        // there is nothing to wait for here, and open() waits for the started intent.
        openDept(staff, staff.getString(title), () -> true);
        return open(GroupListActivity.class);
    }

    static Map<String, Object> groupRow(GroupListActivity list, String name) {
        waitFor(() -> index(list.mAdapter.mDataList, "name", name) >= 0);
        return list.mAdapter.mDataList.get(index(list.mAdapter.mDataList, "name", name));
    }

    /** The group settings of a listed group or discussion, opened with the extras the chat's settings button sends. */
    static GroupManagerActivity manage(GroupListActivity list, String name, int grouptype) {
        GroupBean group = (GroupBean) groupRow(list, name).get("groupBean");
        Intent intent = new Intent(list, GroupManagerActivity.class).putExtra("platid", group.getPlatid())
                .putExtra("id", group.getId()).putExtra("name", group.getName())
                .putExtra("membertype", group.getMemberType()).putExtra("grouptype", grouptype);
        return Robolectric.buildActivity(GroupManagerActivity.class, intent).setup().get();
    }

    /** The adapter behind a list, past any header or footer rows. */
    static MainBaseAdapter adapterOf(ListView list) {
        return (MainBaseAdapter) (list.getAdapter() instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter());
    }

    /** Taps the row whose key has this value in a list without header rows. */
    static void tapRow(ListView list, String key, String value) {
        waitFor(() -> index(adapterOf(list).mDataList, key, value) >= 0);
        int i = index(adapterOf(list).mDataList, key, value);
        // For lists without header rows only: position and id are the data index.
        list.getOnItemClickListener().onItemClick(list, adapterOf(list).getView(i, null, list), i, i);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Presses the positive button of the latest logout_confirm dialog. */
    static void confirm() {
        // The latest dialog may still be an earlier one of another layout, so the wait also
        // requires the OK button to be present.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.loginconfirm_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.loginconfirm_ok).performClick();
    }

    /** Types text into a field and presses the enter key on it. */
    static void enter(EditText field, String text) {
        field.setText(text);
        // Only the key-down event is sent. A listener that acts on key-up never fires.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * Returns the first row whose value under the key, as text, equals value, or -1 when there is
     * none or rows is null. Numbers match their text form, and a missing key matches "null". value
     * must not be null.
     */
    static int index(List<Map<String, Object>> rows, String key, String value) {
        for (int i = 0; rows != null && i < rows.size(); i++) {
            if (value.equals(String.valueOf(rows.get(i).get(key)))) {
                return i;
            }
        }
        return -1;
    }

    /** Waits until the latest dialog (the login_dialog layout) shows this message. */
    static void dialogShows(String message) {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            View text = dialog == null ? null : dialog.findViewById(R.id.login_dialogmessage);
            // contentEquals compares the CharSequence text whatever its type. While there is no
            // dialog or no message view, the wait goes on.
            return text instanceof TextView && message.contentEquals(((TextView) text).getText());
        });
    }

    /** Presses the button of the latest login_dialog dialog. */
    static void pressDialogButton() {
        // This does not wait: call it after dialogShows.
        ShadowDialog.getLatestDialog().findViewById(R.id.login_dialogbutton).performClick();
    }

    /** Builds the next activity started for the class as the system would, and runs it to resumed. */
    static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    /** The next activity started for the given class. */
    static Intent started(Class<?> cls) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // getNextStartedActivity removes each intent it returns. Intents for other classes are
            // passed over here and are gone for a later started() call.
            for (Intent i = app.getNextStartedActivity(); i != null; i = app.getNextStartedActivity()) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Lets the main looper (and its clock) and the app's worker threads run until the condition holds, 45 s at most:
     * a request of an earlier test may still hold the app's one HTTP lock (NetworkConnector waits up to 10 s a phase).
     */
    static void waitFor(BooleanSupplier condition) {
        // The paused main looper's clock is moved on 100 ms first, so posted and delayed tasks run
        // before polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            ImTestSupport.waitFor(condition);
        } catch (InterruptedException e) {
            // This is rethrown unchecked so that callers need not declare InterruptedException.
            throw new AssertionError(e);
        }
    }
}
