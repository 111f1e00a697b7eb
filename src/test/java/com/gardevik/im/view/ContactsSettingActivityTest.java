/*
 * Checks 导出本部门, which copies a department's staff into the phone's contacts. It seeds a contacts
 * provider with a 李四 and a number, logs in as zhangsan, and walks the 通讯录 tab down to 研发部. It then
 * starts the copy and chooses 覆盖 for the clashing row on the conflict screen. Finally it reads the
 * provider back to check that 李四 got the colleague's number and that 张三 was added.
 */
package com.gardevik.im.view;

import static com.gardevik.im.view.ContactsTestSupport.click;
import static com.gardevik.im.view.ContactsTestSupport.index;
import static com.gardevik.im.view.ContactsTestSupport.login;
import static com.gardevik.im.view.ContactsTestSupport.open;
import static com.gardevik.im.view.ContactsTestSupport.openDept;
import static com.gardevik.im.view.ContactsTestSupport.staffAdapter;
import static com.gardevik.im.view.ContactsTestSupport.staffTab;
import static com.gardevik.im.view.ContactsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsSettingActivityTest {

    @After
    public void tearDown() {
        ContactsTestSupport.stop();
    }

    /**
     * 导出本部门 copies a department into the phone's contacts; a namesake already there goes to the
     * conflict screen, where 覆盖 overwrites it with the colleague's details.
     */
    @Test
    public void copyADepartmentIntoThePhonesContactsWithAConflict() throws Exception {
        // Registers the provider under the contacts authority, so the app's inserts and this
        // test's queries reach the same store.
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        ContentResolver phone = RuntimeEnvironment.getApplication().getContentResolver();
        // Inserts an empty raw contact and takes its id from the last segment of the returned Uri;
        // the rows added below point at it through RAW_CONTACT_ID.
        long raw = android.content.ContentUris.parseId(phone.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        addData(phone, raw, StructuredName.CONTENT_ITEM_TYPE, "李四");
        // The seeded 13900000000 lets the final check tell an overwrite from an untouched contact.
        addData(phone, raw, Phone.CONTENT_ITEM_TYPE, "13900000000");

        MainTabActivity tabs = login("zhangsan");
        StaffActivity staff = staffTab(tabs);
        // Each openDept taps a row and waits until the next level lists the title given in its
        // condition: root, then 总部, then 研发部.
        openDept(staff, staff.getString(R.string.staff_head_deproot),
                () -> index(staff.mDepartmentUI.mDataList, "title", "总部") >= 0);
        openDept(staff, "总部", () -> index(staff.mDepartmentUI.mDataList, "title", "研发部") >= 0);
        // The last step waits until the staff adapter exists and lists 李四, so the export sees the
        // department loaded.
        openDept(staff, "研发部", () -> staffAdapter(staff) != null
                && index(staffAdapter(staff).mDataList, "name", "李四") >= 0);

        // the 导出本部门 item of the staff list's export menu (the title bar shows no button for the menu)
        staff.exportWholeDepListener.onClick(null);
        ContactsSettingActivity setting = open(ContactsSettingActivity.class);
        click(setting, R.id.contacts_startcopy);

        ContactsConflictActivity conflict = open(ContactsConflictActivity.class);
        ListView rows = (ListView) conflict.findViewById(R.id.myconflictcontactsListView);
        // Builds the first row only, so the clashing 李四 is expected at position 0.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("李四", ((TextView) row.findViewById(R.id.contactsconflicttextview)).getText().toString());
        // 覆盖 is chosen per row; the button tapped next applies the choices.
        row.findViewById(R.id.fugai).performClick();
        click(conflict, R.id.contactsconflictbutton);
        // waitFor runs the main looper and worker threads until the success toast shows, before
        // the provider is read back.
        waitFor(() -> conflict.getString(R.string.contacts_conflict_dealwithsuccess).equals(ShadowToast.getTextOfLatestToast()));

        // 李四's number changed from the seeded one to the colleague's.
        assertEquals("13800000002", phoneOf(phone, "李四"));
        // 张三 was not in the phone before, so this row was added by the copy.
        assertEquals("13800000001", phoneOf(phone, "张三"));
    }

    /**
     * Adds one Data row of the given mimetype with its value in DATA1, which holds the name for
     * StructuredName and the number for Phone.
     */
    private static void addData(ContentResolver phone, long raw, String mimetype, String value) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, raw);
        values.put(Data.MIMETYPE, mimetype);
        values.put(Data.DATA1, value);
        phone.insert(Data.CONTENT_URI, values);
    }

    /** The first phone number of the contact of this name. */
    private static String phoneOf(ContentResolver phone, String name) {
        Uri data = Data.CONTENT_URI;
        // The first query finds the raw contact whose StructuredName row equals the name; only its
        // first match is used.
        try (Cursor who = phone.query(data, new String[] {Data.RAW_CONTACT_ID}, Data.MIMETYPE + "=? AND " + Data.DATA1 + "=?",
                new String[] {StructuredName.CONTENT_ITEM_TYPE, name}, null)) {
            // Returns null when no contact has this name.
            if (!who.moveToFirst()) {
                return null;
            }
            // Phone rows are ordered by Data._ID, so the earliest inserted number comes first;
            // both cursors close through try-with-resources.
            try (Cursor number = phone.query(data, new String[] {Data.DATA1}, Data.MIMETYPE + "=? AND " + Data.RAW_CONTACT_ID + "=?",
                    new String[] {Phone.CONTENT_ITEM_TYPE, who.getString(0)}, Data._ID)) {
                return number.moveToFirst() ? number.getString(0) : null;
            }
        }
    }
}
