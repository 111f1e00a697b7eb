package com.gardevik.im.view;

import static com.gardevik.im.view.ImTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;
import android.view.View;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.TalkHistory;
import com.gardevik.im.host.FilePackageStandIn;
import com.gardevik.im.host.FileServiceStandIn;
import com.gardevik.im.host.ImHttpServer;
import com.gardevik.im.service.DownloadService;
import com.gardevik.im.host.ShadowSdkSandboxActivityAuthority;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.ProgressUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** File packages received in chats: listed in the inbox, browsed, and a file downloaded. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class FilePackageTest {

    @Before
    public void logIn() throws Exception {
        // Cleared before logging in so that each test sees only the packages it registers itself.
        FilePackageStandIn.PACKAGES.clear();
        FileJobsSupport.logIn();
    }

    @After
    public void tearDown() {
        ImTestSupport.stopServers();
    }

    @Test
    public void packageIsListedAndItsFileDownloaded() throws Exception {
        byte[] plan = "工作计划".getBytes(StandardCharsets.UTF_8);
        FileServiceStandIn.Stored stored = FileServiceStandIn.put("计划.docx", plan);
        registerPackage(stored);
        FolderListActivity list = openPackage(stored.viewGuid, 1);
        assertEquals("计划.docx", list.mDataList.get(0).get("name"));

        ListView listView = list.listView;
        // The row is inflated straight from the adapter so that its views can be inspected and
        // clicked.
        View row = listView.getAdapter().getView(0, null, listView);
        // the row keeps the download key out of sight
        assertEquals(View.GONE, row.findViewById(R.id.drawer_list_info).getVisibility());
        Button download = (Button) row.findViewById(R.id.downloadfile);
        download.performClick();
        // The click only records a service start; the test builds DownloadService from that intent
        // and runs its start command itself.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);

        // The save path comes from the intent's "filepath" extra, so the test does not depend on
        // the download folder layout.
        File saved = new File(service.getStringExtra("filepath"));
        // The button text changing to the downloaded string marks the end of the download; the
        // bytes are compared only after that.
        waitFor(() -> getString(R.string.downloaded).equals(download.getText().toString()));
        assertArrayEquals(plan, Files.readAllBytes(saved.toPath()));
        // the download is recorded with the package service
        waitFor(() -> FilePackageStandIn.RECORDS.size() > 0);
        assertEquals(stored.viewGuid, FilePackageStandIn.RECORDS.get(0).get("viewGuid"));
    }

    /** A tab tapped while the file's download key is still on its way ends that download without an uncaught error. */
    @Test
    public void tabTappedWhileTheDownloadKeyIsOutEndsTheDownload() throws Exception {
        FileServiceStandIn.Stored stored = FileServiceStandIn.put("计划.docx", new byte[4]);
        registerPackage(stored);
        ActivityController<FileListTabActivity> controller = showPackage(stored.viewGuid);
        // The tab screen's folder list is fetched by name from ActivityManagerUtil's registry.
        FolderListActivity list = (FolderListActivity) ActivityManagerUtil.getObject("FolderListActivity");
        waitFor(() -> list.mDataList != null && list.mDataList.size() == 1);
        // a slow file service: the key comes once the tab has been tapped
        CountDownLatch tapped = new CountDownLatch(1);
        ImHttpServer http = ImHttpServer.current();
        // The handler blocks the download-key request until the latch opens after the tab tap, so
        // the download thread is still waiting when its list goes away.
        http.handle("/slow/Services/FileService/urlDownload.ashx", ex -> {
            try {
                tapped.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            ImHttpServer.reply(ex, "text/plain", "key");
        });
        // Pointing the file server address at the /slow prefix routes the key request to the gated
        // handler.
        Constants.fileServeraddress = http.address() + "/slow";

        list.listView.getAdapter().getView(0, null, list.listView).findViewById(R.id.downloadfile).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        // DownloadService keeps its worker threads in a static map keyed by the list position
        // carried in the intent.
        Map<Integer, Thread> threads = ReflectionHelpers.getStaticField(DownloadService.class, "mThreads");
        Thread download = threads.get(service.getIntExtra("position", 0));
        Throwable[] died = new Throwable[1];
        // Installed before the tap so that an exception thrown after the list closes is caught
        // here rather than lost.
        download.setUncaughtExceptionHandler((t, e) -> died[0] = e);
        controller.get().findViewById(R.id.tab2).performClick();
        tapped.countDown();
        // The 30-second bound only limits the wait; the thread must have ended, and with nothing
        // thrown.
        download.join(30000);
        assertFalse(download.isAlive());
        assertNull(died[0]);
    }

    @Test
    public void packageOfTwoFilesListsBoth() throws Exception {
        FileServiceStandIn.Stored plan = FileServiceStandIn.put("计划.docx", new byte[4]);
        FileServiceStandIn.Stored budget = FileServiceStandIn.put("预算.xlsx", new byte[5]);
        registerPackage(plan, budget);
        // Rows follow the order in which the files were registered, so the second file is at index
        // 1.
        assertEquals("预算.xlsx", openPackage(plan.viewGuid, 2).mDataList.get(1).get("name"));
    }

    @Test
    public void leavingAPackageClosesTheTabsItShowed() throws Exception {
        FileServiceStandIn.Stored stored = FileServiceStandIn.put("计划.docx", new byte[4]);
        registerPackage(stored);
        ActivityController<FileListTabActivity> controller = showPackage(stored.viewGuid);
        FolderListActivity list = (FolderListActivity) ActivityManagerUtil.getObject("FolderListActivity");
        waitFor(() -> list.mDataList != null);
        // Switching to the second tab must destroy the folder list that the first tab showed.
        controller.get().findViewById(R.id.tab2).performClick();
        assertTrue(list.isDestroyed());
        DownloadedFileActivity downloaded = (DownloadedFileActivity) ActivityManagerUtil.getObject("DownloadedFileActivity");

        // Back must be consumed by the tab screen, and destroying the tab screen must also destroy
        // the downloaded-files tab.
        assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        controller.pause().stop().destroy();
        assertTrue(downloaded.isDestroyed());
    }

    /** Opens the package 计划 as its chat message does, once its folder lists that many files. */
    private static FolderListActivity openPackage(String guid, int files) throws InterruptedException {
        showPackage(guid);
        waitFor(() -> {
            FolderListActivity list = (FolderListActivity) ActivityManagerUtil.getObject("FolderListActivity");
            return list != null && list.mDataList != null && list.mDataList.size() == files;
        });
        // Looked up again because the instance found inside the lambda cannot be returned out of
        // waitFor.
        return (FolderListActivity) ActivityManagerUtil.getObject("FolderListActivity");
    }

    private static ActivityController<FileListTabActivity> showPackage(String guid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileListTabActivity.class);
        // The package guid, the platform id and a display name are the extras passed to the tab
        // screen.
        intent.putExtra("packid", guid);
        intent.putExtra("platid", "1");
        intent.putExtra("name", "计划");
        return Robolectric.buildActivity(FileListTabActivity.class, intent).setup();
    }

    @Test
    public void receivedPackageIsListedInTheInbox() throws Exception {
        FileServiceStandIn.Stored mine = FileServiceStandIn.put("自己的.txt", new byte[3]);
        FileServiceStandIn.Stored received = FileServiceStandIn.put("通知.pdf", new byte[7]);
        registerPackage(received);
        // A package whose sender is the current user, added directly as XML; the inbox must leave
        // it out.
        FilePackageStandIn.PACKAGES.add("<Package guid=\"" + mine.viewGuid + "\" name=\"自己的\" fromPlatID=\"1\" fromUserName=\"张三\""
                + " fromUserID=\"" + Constants.currentUserid + "\" toPlatID=\"1\" size=\"3\" sendTime=\"2026-12-14 08:00:00\" validTime=\"\""
                + " categoryID=\"\"><Folder guid=\"" + mine.viewGuid + "\"/><Receiver platID=\"1\" id=\"2\" name=\"李四\"/><File name=\"自己的.txt\" id=\""
                + mine.fileId + "\" viewGuid=\"" + mine.viewGuid + "\" editGuid=\"" + mine.editGuid + "\" size=\"3\"/></Package>");

        ReceiveingFileActivity inbox = Robolectric.buildActivity(ReceiveingFileActivity.class).setup().get();
        waitFor(() -> inbox.mDataList != null && inbox.mDataList.size() > 0);
        // A count of one shows that the user's own package was skipped.
        assertEquals(1, inbox.mDataList.size());
        assertEquals("通知.pdf", inbox.mDataList.get(0).get("name"));
        // fromname carries the sender name from the package's fromUserName attribute.
        assertEquals("李四", inbox.mDataList.get(0).get("fromname"));
    }

    @Test
    public void fileMessageReloadsTheOpenInbox() throws Exception {
        registerPackage(FileServiceStandIn.put("通知.pdf", new byte[7]));
        ReceiveingFileActivity inbox = Robolectric.buildActivity(ReceiveingFileActivity.class).setup().get();
        waitFor(() -> inbox.listView.getAdapter() != null);

        // 李四 sends a second package in a chat while the inbox is shown; the reload it starts is held.
        registerPackage(FileServiceStandIn.put("计划.docx", new byte[4]));
        TalkHistory message = new TalkHistory();
        message.setContent("[ekfile]计划.docx[/ekfile]");
        List<Runnable> requests = new ArrayList<>();
        // overrideExecutor routes AsyncTask work into the list, so the reload started by the chat
        // message is captured instead of run.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        // A message holding an [ekfile] tag, delivered to the open inbox, makes it empty its list
        // and start a reload.
        inbox.onCallback(message, true, 1016);
        waitFor(() -> !requests.isEmpty());
        // The executor is restored so that later tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // the emptied list lays out while the reload is under way, and no thread is left in the inbox
        inbox.listView.layout(0, 0, 480, 800);
        // Scans the stack of every live thread for frames of the inbox class; none may be running
        // inbox code while the reload waits.
        assertFalse(Thread.getAllStackTraces().values().stream().anyMatch(
                stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(ReceiveingFileActivity.class.getName()))));
        // Running the held task completes the reload, which now sees both registered packages.
        ImTestSupport.runHeld(requests.get(0));
        assertEquals(2, inbox.mDataList.size());
    }

    @Test
    public void inboxListsFilesSentAtOneTimeNewestPackageFirst() throws Exception {
        // four packages came, sent at 09:01, 09:02, 09:00 and 09:03, the last two of sixteen files each
        for (int[] sent : new int[][] {{1, 1}, {2, 1}, {0, 16}, {3, 16}}) {
            FileServiceStandIn.Stored[] files = new FileServiceStandIn.Stored[sent[1]];
            for (int i = 0; i < files.length; i++) {
                files[i] = FileServiceStandIn.put("通知" + sent[0] + "-" + i + ".pdf", new byte[1]);
            }
            registerPackage("2026-12-14 09:0" + sent[0] + ":00", files);
        }
        ReceiveingFileActivity inbox = Robolectric.buildActivity(ReceiveingFileActivity.class).setup().get();
        waitFor(() -> inbox.listView.getAdapter() != null);
        // The first row must come from the latest-sent package and the last row from the earliest,
        // whatever the registration order.
        assertEquals("2026-12-14 09:03:00", inbox.mDataList.get(0).get("uploadTime"));
        assertEquals("2026-12-14 09:00:00", inbox.mDataList.get(inbox.mDataList.size() - 1).get("uploadTime"));
    }

    @Test
    public void leavingTheInboxBeforeItsListArrivesLeavesItClosed() throws Exception {
        registerPackage(FileServiceStandIn.put("通知.pdf", new byte[7]));

        // The inbox request is held until the user has gone back out of the screen.
        List<Runnable> requests = new ArrayList<>();
        // setUpHoldingTasks builds the screen with its AsyncTask work collected into requests
        // instead of run.
        ActivityController<ReceiveingFileActivity> controller =
                ImTestSupport.setUpHoldingTasks(Robolectric.buildActivity(ReceiveingFileActivity.class), requests);
        ReceiveingFileActivity inbox = controller.get();
        // Back is handled and the screen is destroyed while the inbox request is still held.
        assertTrue(inbox.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        controller.pause().stop().destroy();

        // Exactly one request, the inbox list, was held.
        assertEquals(1, requests.size());
        ImTestSupport.runHeld(requests.get(0));
        // Finishing the request after destroy must leave no progress dialog showing and fill no
        // list.
        assertFalse(ProgressUtil.isShow());
        assertNull(inbox.mDataList);
    }

    @Test
    public void progressStillQueuedWhenTheInboxOrAPackageClosesIsDropped() throws Exception {
        FileServiceStandIn.Stored stored = FileServiceStandIn.put("通知.pdf", new byte[7]);
        registerPackage(stored);
        ActivityController<ReceiveingFileActivity> inbox = Robolectric.buildActivity(ReceiveingFileActivity.class).setup();
        waitFor(() -> inbox.get().listView.getAdapter() != null);
        // The inbox is closed as it takes a PROGRESS1 update.
        closeAsProgressArrives(inbox, Constants.PROGRESS1);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), ReceiveFolderListActivity.class)
                .putExtra("id", stored.viewGuid).putExtra("name", "通知").putExtra("result", "receResult");
        // The received package's folder screen is put through the same sequence with PROGRESS2.
        closeAsProgressArrives(Robolectric.buildActivity(ReceiveFolderListActivity.class, open).setup(), Constants.PROGRESS2);
    }

    /** The screen takes a download's progress just as the user leaves it; its update is handled after the screen is gone. */
    static void closeAsProgressArrives(ActivityController<?> screen, String progress) {
        // setPackage limits the broadcast to this app; size 3 and position 0 describe progress for
        // the first row.
        screen.get().sendBroadcast(new Intent(progress).setPackage(screen.get().getPackageName()).putExtra("size", 3).putExtra("position", 0));
        // runOneTask delivers only the broadcast, so anything the receiver posts stays queued
        // until idle runs it after destroy.
        shadowOf(Looper.getMainLooper()).runOneTask();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The package as the sender's app registered it when it sent the files to this user (named after the first). */
    private static void registerPackage(FileServiceStandIn.Stored... stored) {
        // Every package registered through this overload shares the same default send time.
        registerPackage("2026-12-14 09:00:00", stored);
    }

    private static void registerPackage(String sendTime, FileServiceStandIn.Stored... stored) {
        StringBuilder files = new StringBuilder();
        int size = 0;
        for (FileServiceStandIn.Stored file : stored) {
            // The package size is the sum of the file byte lengths; a 4-byte file and a 5-byte
            // file give a size of 9.
            size += file.bytes.length;
            files.append("<File name=\"").append(file.name).append("\" id=\"").append(file.fileId).append("\" viewGuid=\"")
                    .append(file.viewGuid).append("\" editGuid=\"").append(file.editGuid).append("\" size=\"").append(file.bytes.length).append("\"/>");
        }
        // The package guid and folder guid reuse the first file's viewGuid. The name is the first
        // file's name with everything from its first dot removed, so 计划.docx becomes 计划. The
        // current user is set as receiver, so the inbox lists the package.
        FilePackageStandIn.PACKAGES.add("<Package guid=\"" + stored[0].viewGuid + "\" name=\"" + stored[0].name.replaceAll("\\..*", "")
                + "\" fromPlatID=\"1\" fromUserName=\"李四\" fromUserID=\"2\" toPlatID=\"1\" size=\"" + size + "\" sendTime=\"" + sendTime + "\""
                + " validTime=\"2027-01-14 09:00:00\" categoryID=\"\"><Folder guid=\"" + stored[0].viewGuid + "\"/><Receiver platID=\"1\" id=\""
                + Constants.currentUserid + "\" name=\"张三\"/>" + files + "</Package>");
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
