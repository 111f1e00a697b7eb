/*
 * Drives the personal cloud screens end to end under Robolectric, logging in before each test and
 * stopping the servers after it. The upload test opens the single root category, goes footer,
 * upload kinds, SD card browser, confirm dialog, then hands each activity result back by hand and
 * starts UploadService itself. It holds the background package registration to check the upload
 * dialog is still shown until that task runs, then checks the stored file bytes. The other tests
 * close the cloud, or one of its folders, while a list request or progress is still pending.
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
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.host.FilePackageStandIn;
import com.gardevik.im.host.FileServiceStandIn;
import com.gardevik.im.service.UploadService;
import com.gardevik.im.util.ProgressUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A file on the SD card is uploaded to the personal cloud and listed there. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCloudTest {

    /**
     * Runs before every test, so each screen is built with a logged-in session already in place.
     */
    @Before
    public void logIn() throws Exception {
        FileJobsSupport.logIn();
    }

    @After
    public void tearDown() {
        ImTestSupport.stopServers();
    }

    @Test
    public void sdCardFileIsUploadedToTheRootCategory() throws Exception {
        // The card must read as mounted before the file is written under
        // getExternalStorageDirectory, so the SD browser can list it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Kept so the bytes the file service stores can be compared with them at the end.
        byte[] notes = "会议纪要".getBytes(StandardCharsets.UTF_8);
        File local = new File(Environment.getExternalStorageDirectory(), "纪要.txt");
        Files.write(local.toPath(), notes);

        // A new user's personal cloud gets its root category on first opening.
        PersonalFilePackageActivity packages = Robolectric.buildActivity(PersonalFilePackageActivity.class).setup().get();
        // A new user has exactly one package row, the root category; clicking row 0 starts
        // PersonalFileListActivity with that category in its "id" extra.
        waitFor(() -> packages.mDataList != null && packages.mDataList.size() == 1);
        packages.listView.performItemClick(packages.listView.getAdapter().getView(0, null, packages.listView), 0, 0);
        Intent open = nextStarted(PersonalFileListActivity.class);
        PersonalFileListActivity cloud = Robolectric.buildActivity(PersonalFileListActivity.class, open).setup().get();
        String category = open.getStringExtra("id");

        ListView list = (ListView) cloud.findViewById(R.id.folder_listView);
        // The footer only appears once the list has loaded, and clickFooter relies on it being the
        // adapter's last view.
        waitFor(() -> list.getFooterViewsCount() > 0);
        clickFooter(list);
        Intent pick = nextStarted(PersonalUploadFileActivity.class);
        PersonalUploadFileActivity kinds = Robolectric.buildActivity(PersonalUploadFileActivity.class, pick).setup().get();
        ListView kindList = (ListView) kinds.findViewById(R.id.filemanager_listView);
        // The SD card kind is found by its "num" value, not a fixed position; a -1 here would make
        // the getView call below fail.
        int sd = indexOf(kinds.mDataList, "num", "sdcard");
        kindList.performItemClick(kindList.getAdapter().getView(sd, null, kindList), sd, sd);

        Intent browse = nextStarted(UploadSDFileActivity.class);
        UploadSDFileActivity sdFiles = Robolectric.buildActivity(UploadSDFileActivity.class, browse).setup().get();
        ListView sdList = (ListView) sdFiles.findViewById(R.id.folder_listView);
        int row = indexOf(sdFiles.mDataList, "name", "纪要.txt");
        sdList.performItemClick(sdList.getAdapter().getView(row, null, sdList), row, row);
        // Clicking the file row shows a confirm dialog, and its OK button finishes the browser
        // with the chosen path as its result.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.loginconfirm_ok).performClick();
        assertTrue(sdFiles.isFinishing());

        // The chosen path goes back through the kind list to the cloud list, which uploads it.
        Intent chosen = shadowOf(sdFiles).getResultIntent();
        assertEquals(local.getPath(), chosen.getStringExtra("filepath"));
        // Results are not delivered between these built activities by themselves, so each one is
        // passed back under the intent that started it: browse to kinds, then pick to the cloud.
        shadowOf(kinds).receiveResult(browse, shadowOf(sdFiles).getResultCode(), chosen);
        shadowOf(cloud).receiveResult(pick, shadowOf(kinds).getResultCode(), shadowOf(kinds).getResultIntent());
        Intent[] upload = new Intent[1];
        // The one-element array lets the lambda store the started service intent, since a lambda
        // cannot assign a local variable.
        waitFor(() -> (upload[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        // The upload's end is taken on the main thread; the package service is asked in the background.
        List<Runnable> registering = new ArrayList<>();
        // From here, AsyncTasks are queued into the list instead of run, so the state between the
        // upload's end and the package registration can be seen.
        ShadowPausedAsyncTask.overrideExecutor(registering::add);
        Robolectric.buildService(UploadService.class, upload[0]).create().startCommand(0, 1);
        // The wait also ends if the file is already listed, so a registration that skipped the
        // executor fails the size assertion instead of timing out.
        waitFor(() -> !registering.isEmpty() || indexOf(cloud.mDataList, "name", "纪要.txt") >= 0);
        // Resets the override so later tasks in this test are no longer caught in the list.
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertEquals(1, registering.size());
        assertTrue(cloud.uploadFileDialog.isShowing());
        // Running the held registration is what closes the upload dialog.
        ImTestSupport.runHeld(registering.get(0));
        assertFalse(cloud.uploadFileDialog.isShowing());

        waitFor(() -> indexOf(cloud.mDataList, "name", "纪要.txt") >= 0);
        // The package must name the category whose "id" the first list passed to the cloud.
        waitFor(() -> FilePackageStandIn.PACKAGES.stream().anyMatch(p -> p.contains("categoryID=\"" + category + "\"")));
        String pkg = FilePackageStandIn.PACKAGES.get(FilePackageStandIn.PACKAGES.size() - 1);
        // With (?s) the dot also matches newlines, and the greedy leading .* picks the id of the
        // last File tag; for example, a string holding File id="42" yields 42.
        int fileId = Integer.parseInt(pkg.replaceAll("(?s).*<File [^>]*id=\"(\\d+)\".*", "$1"));
        assertEquals(new String(notes, StandardCharsets.UTF_8), new String(FileServiceStandIn.get(fileId).bytes, StandardCharsets.UTF_8));
    }

    @Test
    public void leavingTheCloudBeforeItsListArrivesLeavesItClosed() throws Exception {
        PersonalFilePackageActivity packages = Robolectric.buildActivity(PersonalFilePackageActivity.class).setup().get();
        waitFor(() -> packages.mDataList != null && packages.mDataList.size() == 1);
        packages.listView.performItemClick(packages.listView.getAdapter().getView(0, null, packages.listView), 0, 0);
        Intent open = nextStarted(PersonalFileListActivity.class);

        // The list request is held until the user has gone back out of the screen.
        List<Runnable> requests = new ArrayList<>();
        // The cloud's list request is caught in requests rather than run, so the screen can be
        // left before its reply arrives.
        ActivityController<PersonalFileListActivity> controller =
                ImTestSupport.setUpHoldingTasks(Robolectric.buildActivity(PersonalFileListActivity.class, open), requests);
        PersonalFileListActivity cloud = controller.get();
        // The back key must be consumed and finish the screen while the request is still held.
        assertTrue(cloud.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(cloud.isFinishing());
        // The activity is fully destroyed before the late request runs.
        controller.pause().stop().destroy();

        assertEquals(1, requests.size());
        ImTestSupport.runHeld(requests.get(0));
        // The late list reply must not leave a progress indicator showing for a closed screen.
        assertFalse(ProgressUtil.isShow());
    }

    @Test
    public void progressStillQueuedWhenTheCloudOrAFolderClosesIsDropped() throws Exception {
        PersonalFilePackageActivity packages = Robolectric.buildActivity(PersonalFilePackageActivity.class).setup().get();
        waitFor(() -> packages.mDataList != null && packages.mDataList.size() == 1);
        packages.listView.performItemClick(packages.listView.getAdapter().getView(0, null, packages.listView), 0, 0);
        ActivityController<PersonalFileListActivity> cloud =
                Robolectric.buildActivity(PersonalFileListActivity.class, nextStarted(PersonalFileListActivity.class)).setup();
        // The cloud's raw list is reused as the folder's "result" extra below.
        waitFor(() -> cloud.get().result != null);
        String list = cloud.get().result;
        FilePackageTest.closeAsProgressArrives(cloud, Constants.PROGRESS3);

        // a folder of the cloud, opened with the cloud's list as the cloud opens it
        Intent folder = new Intent(RuntimeEnvironment.getApplication(), PersonalTrueFileListActivity.class)
                .putExtra("id", "1").putExtra("name", "资料").putExtra("result", list);
        FilePackageTest.closeAsProgressArrives(Robolectric.buildActivity(PersonalTrueFileListActivity.class, folder).setup(), Constants.PROGRESS0);
    }

    private static void clickFooter(ListView list) {
        // The last adapter position is the footer view once the list has one.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    private static int indexOf(java.util.List<Map<String, Object>> rows, String key, String value) {
        // Null rows count as empty, and String.valueOf turns a missing key into "null".
        for (int i = 0; rows != null && i < rows.size(); i++) {
            if (value.equals(String.valueOf(rows.get(i).get(key)))) {
                return i;
            }
        }
        return -1;
    }
}
