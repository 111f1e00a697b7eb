package com.gardevik.im.view;

import static com.gardevik.im.view.ContactsTestSupport.enter;
import static com.gardevik.im.view.ContactsTestSupport.index;
import static com.gardevik.im.view.ContactsTestSupport.login;
import static com.gardevik.im.view.ContactsTestSupport.open;
import static com.gardevik.im.view.ContactsTestSupport.openDept;
import static com.gardevik.im.view.ContactsTestSupport.staffAdapter;
import static com.gardevik.im.view.ContactsTestSupport.staffRow;
import static com.gardevik.im.view.ContactsTestSupport.staffTab;
import static com.gardevik.im.view.ContactsTestSupport.tapPerson;
import static com.gardevik.im.view.ContactsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardevik.im.bean.UserImage;
import com.gardevik.im.host.ImServer;
import com.gardevik.im.host.ShadowHostingTabHost;
import com.gardevik.im.util.ActivityManagerUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StaffActivityTest {

    @After
    public void tearDown() {
        ContactsTestSupport.stop();
    }

    /** 组织机构 → 总部 → 研发部 lists its people; tapping one opens the profile with the server's details (account). */
    @Test
    public void browseOrgTreeToAPersonsProfile() throws Exception {
        StaffActivity staff = staffTab(login("zhangsan"));

        openDept(staff, getString(staff, R.string.staff_head_deproot),
                () -> index(staff.mDepartmentUI.mDataList, "title", "总部") >= 0);
        openDept(staff, "总部", () -> index(staff.mDepartmentUI.mDataList, "title", "研发部") >= 0);
        openDept(staff, "研发部", () -> staffAdapter(staff) != null);
        staffRow(staff, "李四");
        assertEquals(-1, index(staffAdapter(staff).mDataList, "name", "王五"));

        tapPerson(staff, "李四");
        PersonaldataActivity profile = open(PersonaldataActivity.class);
        TextView name = (TextView) profile.findViewById(R.id.personaldata_head_name);
        waitFor(() -> "李四".contentEquals(name.getText()));
        assertEquals("lisi", ((TextView) profile.findViewById(R.id.basedata_code)).getText().toString());
    }

    /** A keyword lists the matching people; an empty one only asks for a keyword. */
    @Test
    public void searchPeopleAndEmptySearch() throws Exception {
        StaffActivity staff = staffTab(login("zhangsan"));
        staff.switchStaffSeach();

        enter(staff.mStaff_search, "王");
        staffRow(staff, "王五");
        assertEquals(1, staffAdapter(staff).mDataList.size());

        enter(staff.mStaff_search, "");
        assertEquals(getString(staff, R.string.staff_seach_toast), ShadowToast.getTextOfLatestToast());
    }

    /** A colleague who is logged in shows the lit head image and is listed among the first (online before offline). */
    @Test
    public void colleaguesOnlineStateShows() throws Exception {
        MainTabActivity tabs = login("zhangsan");
        ImServer server = ImServer.current();
        ImServer.Session lisi = ImServer.connect(server.host(), server.port(), (method, xml) -> { });
        lisi.login("lisi", server.issueTicket("lisi"), "device-lisi");
        lisi.clientReady();
        waitFor(() -> server.isOnline(2));
        StaffActivity staff = staffTab(tabs);

        openDept(staff, getString(staff, R.string.staff_head_deproot),
                () -> index(staff.mDepartmentUI.mDataList, "title", "总部") >= 0);
        openDept(staff, "总部", () -> index(staff.mDepartmentUI.mDataList, "title", "研发部") >= 0);
        openDept(staff, "研发部", () -> staffAdapter(staff) != null);
        waitFor(() -> Integer.valueOf(R.drawable.head_woman).equals(staffRow(staff, "李四").get("headimg")));
        assertTrue(index(staffAdapter(staff).mDataList, "name", "李四") < 2);
    }

    /**
     * The 通讯录 tab opens 组织机构 while the broadcast's department picker opens 总部: each screen
     * gets the list it asked for, though both requests are out before either reply comes.
     */
    @Test
    public void twoScreensAskingDepartmentsAtOnceEachGetTheirOwnList() throws Exception {
        StaffActivity staff = staffTab(login("zhangsan"));
        BroadSendActivity send = Robolectric.buildActivity(BroadSendActivity.class).setup().get();
        send.findViewById(R.id.broadsend_adddep_layout).performClick();
        DepChoiceActivity dep = Robolectric.buildActivity(DepChoiceActivity.class,
                shadowOf(send).getNextStartedActivityForResult().intent).setup().get();
        ListView depList = (ListView) dep.findViewById(R.id.group_listView);
        waitFor(() -> index(dep.mMainBaseAdapter.mDataList, "title", "总部") >= 0);
        int i = index(staff.mDepartmentUI.mDataList, "title", getString(staff, R.string.staff_head_deproot));
        ListView staffList = staff.mDepartmentUI.group_listView;

        int d = index(dep.mMainBaseAdapter.mDataList, "title", "总部") + depList.getHeaderViewsCount();
        depList.performItemClick(depList.getAdapter().getView(d, null, depList), d, d);
        staffList.getOnItemClickListener().onItemClick(staffList,
                staff.mDepartmentUI.mMainBaseAdapter.getView(i, null, staffList), i, i);
        Thread.sleep(500); // both requests reach the server before the main thread takes any reply

        waitFor(() -> index(dep.mMainBaseAdapter.mDataList, "title", "研发部") >= 0
                && index(staff.mDepartmentUI.mDataList, "title", "总部") >= 0);
    }

    /**
     * A search on the 通讯录 tab is still out when the user taps 消息, whose conversation list then asks
     * for its people's presence: the search's people still reach the contacts list.
     */
    @Test
    public void searchStillOutWhenTheMessageTabOpensListsItsPeople() throws Exception {
        MainTabActivity tabs = login("zhangsan");
        ImServer.current().sendFrom("lisi", 1, "在吗");
        StaffActivity staff = staffTab(tabs);
        ConversationActivity conversations = (ConversationActivity) ActivityManagerUtil.getObject("ConversationActivity");
        waitFor(() -> conversations.userids.contains(2));
        staff.switchStaffSeach();
        enter(staff.mStaff_search, "王");
        Thread.sleep(500); // the search reaches the server; its reply waits for the main thread

        ShadowHostingTabHost host = Shadow.extract(tabs.getTabHost());
        tabs.getTabHost().setCurrentTab(host.labels().indexOf("消息"));
        Thread.sleep(500); // the 消息 tab's presence request goes out before the main thread takes the reply

        staffRow(staff, "王五");
    }

    /** A colleague's head image drawn again for a new online state leaves the row still showing the old one drawable. */
    @Test
    public void headImageRedrawnForANewStateLeavesTheShownOneDrawable() throws Exception {
        StaffActivity staff = staffTab(login("zhangsan"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File head = new File(staff.getFilesDir(), "1_2_simple.jpg");
        try (OutputStream out = Files.newOutputStream(head.toPath())) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageView[] rows = new ImageView[2];
        for (int i = 0; i < 2; i++) { // shown online in the first row, then offline in the second
            UserImage image = new UserImage(1, 2, "", head.getPath());
            image.setImageView(rows[i] = new ImageView(staff));
            image.setProgressBar(new ProgressBar(staff));
            image.setOnline(i == 0);
            image.setUpdate(true);
            staff.imageLoaded(image);
        }
        assertFalse(((BitmapDrawable) rows[0].getBackground()).getBitmap().isRecycled());
    }

    private static String getString(StaffActivity staff, int id) {
        return staff.getString(id);
    }
}
