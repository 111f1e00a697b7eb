/*
 * Drives the file screens under Robolectric after a login made by FileJobsSupport. The first test
 * writes two Word files and one text file into the current user's dated file folder. It then
 * checks that the first kind counts only the Word files, that the file list shows them, that one
 * can be mailed through a send chooser, and that multi-select deletes both Word files while the
 * text file stays. The second test checks that switching tabs in MyFileActivity destroys the tab
 * it leaves, and that back plus destroy ends the last tab. Tab activities are fetched from
 * ActivityManagerUtil by class name, and started screens are built from the intents that
 * nextStarted collects.
 */
package com.gardevik.im.view;

import static com.gardevik.im.view.ImTestSupport.nextStarted;
import static com.gardevik.im.view.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.host.ShadowSdkSandboxActivityAuthority;
import com.gardevik.im.util.ActivityManagerUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The user's local files are browsed by kind, mailed, and several deleted at once. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class LocalFilesTest {

    @Before
    public void logIn() throws Exception {
        // Each test starts logged in, so Constants.currentUserid is set when the first test builds
        // its folder path from it.
        FileJobsSupport.logIn();
    }

    @After
    public void tearDown() {
        // Runs after failures too, so the servers are always stopped before the next test.
        ImTestSupport.stopServers();
    }

    @Test
    public void wordFilesAreListedMailedAndDeleted() throws Exception {
        // The path is external storage, then GardevikIM, the user id, file and a dated folder;
        // mkdirs creates every missing level.
        File dir = new File(Environment.getExternalStorageDirectory() + "/GardevikIM/" + Constants.currentUserid + "/file/20261214");
        dir.mkdirs();
        File plan = new File(dir, "计划.doc");
        File report = new File(dir, "总结.docx");
        // Two Word files (.doc and .docx) and one .txt of another kind; the count of "2" and the
        // final exists checks rest on that split.
        Files.write(plan.toPath(), new byte[10]);
        Files.write(report.toPath(), new byte[20]);
        Files.write(new File(dir, "清单.txt").toPath(), new byte[5]);

        Robolectric.buildActivity(MyFileActivity.class).setup();
        FileManagerActivity kinds = (FileManagerActivity) ActivityManagerUtil.getObject("FileManagerActivity");
        ListView kindList = (ListView) kinds.findViewById(R.id.filemanager_listView);
        // Row 0 of the kinds list counts 2, the .doc and the .docx but not the .txt.
        assertEquals("2", kinds.mDataList.get(0).get("num"));
        // performItemClick needs a row view, so getView builds one for position 0; the click
        // starts FileListActivity for that kind.
        kindList.performItemClick(kindList.getAdapter().getView(0, null, kindList), 0, 0);

        // Robolectric only records the start, so the recorded intent is built into a real activity
        // here.
        FileListActivity files = Robolectric.buildActivity(FileListActivity.class, nextStarted(FileListActivity.class)).setup().get();
        ListView fileList = (ListView) files.findViewById(R.id.folder_listView);
        assertEquals(2, fileList.getAdapter().getCount());
        // The order of the two rows is not fixed, so the row whose "id" is the .doc's path is
        // used: 0 if row 0 holds it, otherwise 1.
        int row = plan.getAbsolutePath().equals(files.mDataList.get(0).get("id")) ? 0 : 1;
        fileList.getAdapter().getView(row, null, fileList).findViewById(R.id.ictip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sendEmail).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and its stream URI's path
        // must be the .doc's absolute path.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(plan.getAbsolutePath(), ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        files.findViewById(R.id.right_button).performClick();
        MultiSelectFileActivity select = Robolectric.buildActivity(MultiSelectFileActivity.class, nextStarted(MultiSelectFileActivity.class)).setup().get();
        // Clicking right_button before delete is what leads both Word files to go, as the asserts
        // below show.
        select.findViewById(R.id.right_button).performClick();
        select.findViewById(R.id.files_delete_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The files are checked right after the OK click with no wait, so the deletion must have
        // finished by the time the click returns.
        confirm.findViewById(R.id.loginconfirm_ok).performClick();
        assertFalse(plan.exists());
        assertFalse(report.exists());
        assertTrue(new File(dir, "清单.txt").exists());
    }

    @Test
    public void leavingMyFilesClosesTheTabsItShowed() throws Exception {
        ActivityController<MyFileActivity> controller = Robolectric.buildActivity(MyFileActivity.class).setup();
        MyFileActivity myFiles = controller.get();
        FileManagerActivity kinds = (FileManagerActivity) ActivityManagerUtil.getObject("FileManagerActivity");
        // tab2 must destroy the kinds activity at once, since this is asserted with no wait.
        myFiles.findViewById(R.id.tab2).performClick();
        assertTrue(kinds.isDestroyed());
        ReceiveingFileActivity inbox = (ReceiveingFileActivity) ActivityManagerUtil.getObject("ReceiveingFileActivity");
        // mDataList stays null until the inbox has loaded, so the wait lets that load finish
        // before tab3 destroys the inbox.
        waitFor(() -> inbox.mDataList != null);
        myFiles.findViewById(R.id.tab3).performClick();
        assertTrue(inbox.isDestroyed());
        PersonalFilePackageActivity cloud = (PersonalFilePackageActivity) ActivityManagerUtil.getObject("PersonalFilePackageActivity");
        waitFor(() -> cloud.listView.getAdapter() != null);

        // onKeyDown must report back as handled; the controller then runs the rest of the
        // lifecycle, after which the cloud tab, shown last, must be destroyed too.
        assertTrue(myFiles.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        controller.pause().stop().destroy();
        assertTrue(cloud.isDestroyed());
    }
}
