package com.gardevik.im.view;

import static com.gardevik.im.view.ImTestSupport.nextViewIntent;
import static com.gardevik.im.view.ImTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.host.FileServiceStandIn;
import com.gardevik.im.host.ImHttpServer;
import com.gardevik.im.host.PanStandIn;
import com.gardevik.im.host.ShadowRecordingMediaRecorder;
import com.gardevik.im.service.UploadService;
import com.gardevik.im.util.RecorderUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Supplier;

/** A work-desk page opened in the in-app browser records voice and downloads files through its JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class BrowserBridgeTest {
    private ImHttpServer http;

    @Before
    public void logIn() throws Exception {
        http = FileJobsSupport.logIn();
    }

    @After
    public void tearDown() {
        ImTestSupport.stopServers();
    }

    @Test
    public void pageDownloadsAndOpensAFile() throws Exception {
        byte[] notice = "放假通知".getBytes(StandardCharsets.UTF_8);
        String fileUrl = panFileUrl("通知.txt", notice);

        ShortcutBrowser browser = openDeskPage("公告");

        browser.downLoadFile(fileUrl, "通知.txt");
        File saved = new File(Environment.getExternalStorageDirectory() + "/GardevikIM/fileprew/通知.txt");
        Intent view = nextViewIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertArrayEquals(notice, Files.readAllBytes(saved.toPath()));

        // A second download of the same file opens the saved copy without fetching it again.
        PanStandIn.clear();
        browser.downLoadFile(fileUrl, "通知.txt");
        assertEquals(Intent.ACTION_VIEW, nextViewIntent().getAction());
    }

    @Test
    public void pageFileNamedWithAParentFolderStaysInItsFolder() throws Exception {
        String fileUrl = panFileUrl("x.txt", "x".getBytes(StandardCharsets.UTF_8));
        ShortcutBrowser browser = openDeskPage("公告");

        browser.downLoadFile(fileUrl, "../x.txt");
        nextViewIntent();
        assertTrue(new File(Environment.getExternalStorageDirectory() + "/GardevikIM/fileprew/x.txt").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory() + "/GardevikIM/x.txt").exists());

        browser.filePreview(fileUrl, "../x.txt");
        nextViewIntent();
        assertTrue(new File(Environment.getExternalStorageDirectory() + "/download/x.txt").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory() + "/x.txt").exists());
    }

    @Test
    @Config(shadows = ShadowRecordingMediaRecorder.class)
    public void pageRecordsAVoiceAndGetsItsUploadedFileBack() throws Exception {
        ShortcutBrowser browser = openDeskPage("汇报");
        browser.startRecord();
        waitFor(() -> (boolean) ReflectionHelpers.getStaticField(RecorderUtil.class, "isRecorder"));
        Thread.sleep(200);
        browser.stopRecord();

        Intent[] upload = new Intent[1];
        waitFor(() -> (upload[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        Robolectric.buildService(UploadService.class, upload[0]).create().startCommand(0, 1);
        WebView web = (WebView) browser.findViewById(R.id.webview);
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:MblODM.Common.mblODMDocBack('"));
        String fileId = shadowOf(web).getLastLoadedUrl().split("'")[1];
        byte[] voice = FileServiceStandIn.get(Integer.parseInt(fileId)).bytes;
        assertEquals("#!AMR\n", new String(voice, 0, 6, StandardCharsets.US_ASCII));
    }

    @Test
    public void uploadedFileNamedWithAnApostropheComesBackAsOneScriptArgument() throws Exception {
        ShortcutBrowser browser = openDeskPage("汇报");
        Intent done = new Intent("com.gardevik.im.TalkActivity.DownloadBroadCasta.Done")
                .putExtra("FileID", "7").putExtra("OrigName", "O'Neil.docx");
        browser.sendBroadcast(done);
        ShadowLooper.idleMainLooper();
        WebView web = (WebView) browser.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("','O\\'Neil.docx','"));
    }

    /** An upload started after the user cancelled one still gets its progress: its dialog closes when it is done. */
    @Test
    public void uploadAfterACancelledOneClosesItsDialogWhenDone() throws Exception {
        ShortcutBrowser browser = openDeskPage("汇报");
        assertFalse(uploadAgainAfterCancel(browser, () -> browser.showUploadFileDialog(browser, "/sdcard/a.doc", 0),
                () -> browser.uploadFileDialog).isShowing());
        WebActivity web = deskPage(WebActivity.class, "汇报").get();
        assertFalse(uploadAgainAfterCancel(web, () -> web.showUploadFileDialog(web, "/sdcard/a.doc", 0),
                () -> web.uploadFileDialog).isShowing());
    }

    /** Starts an upload, cancels it in its dialog, starts another that the upload service reports done; returns its dialog. */
    private static Dialog uploadAgainAfterCancel(Activity browser, Runnable start, Supplier<Dialog> dialog) {
        start.run();
        dialog.get().findViewById(R.id.file_performdialog_cancel).performClick();
        start.run();
        browser.sendBroadcast(new Intent("com.gardevik.im.TalkActivity.DownloadBroadCasta.Done").putExtra("OrigName", "a.doc"));
        ShadowLooper.idleMainLooper();
        return dialog.get();
    }

    /** The page calls the preview on the WebView's bridge thread: the call builds no dialog there, the main thread shows it and opens the file. */
    @Test
    public void previewCalledOnTheBridgeThreadShowsItsDialogOnTheMainThread() throws Exception {
        String fileUrl = panFileUrl("p.txt", "p".getBytes(StandardCharsets.UTF_8));
        ShortcutBrowser browser = openDeskPage("公告");
        HandlerThread bridge = new HandlerThread("JavaBridge");
        bridge.start();
        new Handler(bridge.getLooper()).post(() -> browser.filePreview(fileUrl, "p.txt"));
        bridge.quitSafely();
        bridge.join();
        assertNull(browser.downDialog);
        assertEquals(Intent.ACTION_VIEW, nextViewIntent().getAction());
    }

    /** The download address of a file stored in user 1's personal cloud. */
    private String panFileUrl(String name, byte[] bytes) {
        PanStandIn.StoredFile stored = PanStandIn.put("1", name, bytes);
        return "http://127.0.0.1:" + http.port() + "/pan/FileStorage/FileStorage/Download?fileId=" + stored.id;
    }

    /** The work-desk page opened in the in-app browser from a desk link with this title. */
    private ShortcutBrowser openDeskPage(String title) {
        return deskPage(ShortcutBrowser.class, title).get();
    }

    /**
     * A file a page link offers is saved under its own name, not under the name an earlier preview left behind;
     * a link to a file the server lacks opens nothing and says so.
     */
    @Test
    public void pageLinkDownloadKeepsItsOwnName() throws Exception {
        String page = deskPageUrl();
        WebActivity web = deskPage(WebActivity.class, "公告").get();
        web.filePreview(panFileUrl("通知.txt", "放假通知".getBytes(StandardCharsets.UTF_8)), "通知.txt");
        nextViewIntent();

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownloadListener link = shadowOf((WebView) web.findViewById(R.id.webview)).getDownloadListener();
        link.onDownloadStart(page, "", null, "text/html", 0);
        nextViewIntent();
        File saved = new File(Environment.getExternalStorageDirectory() + "/GardevikIM/" + Constants.currentUserid + "/shortcutfile/workDesk.html");
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/workDesk.html")), Files.readAllBytes(saved.toPath()));

        link.onDownloadStart(page + ".gone", "", null, "text/html", 0);
        waitFor(() -> "文件获取失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A browser destroyed (as by turning the phone) while its download runs still gets the file opened when it arrives. */
    @Test
    public void browserDestroyedDuringADownloadStillOpensTheFile() throws Exception {
        String fileUrl = panFileUrl("通知.txt", "放假通知".getBytes(StandardCharsets.UTF_8));
        ActivityController<ShortcutBrowser> browser = deskPage(ShortcutBrowser.class, "公告");
        browser.get().downLoadFile(fileUrl, "通知.txt");
        browser.pause().stop().destroy();
        assertEquals(Intent.ACTION_VIEW, nextViewIntent().getAction());

        ActivityController<WebActivity> web = deskPage(WebActivity.class, "公告");
        web.get().filePreview(fileUrl, "通知.txt");
        web.pause().stop().destroy();
        assertEquals(Intent.ACTION_VIEW, nextViewIntent().getAction());
    }

    /** This browser screen set up on the work-desk page from a desk link with this title. */
    private <T extends Activity> ActivityController<T> deskPage(Class<T> screen, String title) {
        return Robolectric.buildActivity(screen, FileJobsSupport.deskLink(screen, deskPageUrl(), title)).setup();
    }

    /** The work-desk page as the stand-in serves it. */
    private String deskPageUrl() {
        return "http://127.0.0.1:" + http.port() + "/MobileApp/assets/workDesk.html";
    }
}
