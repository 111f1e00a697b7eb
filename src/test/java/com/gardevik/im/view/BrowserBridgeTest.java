package com.gardevik.im.view;

import static com.gardevik.im.view.ImTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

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
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
        PanStandIn.StoredFile stored = PanStandIn.put("1", "通知.txt", notice);
        String fileUrl = "http://127.0.0.1:" + http.port() + "/pan/FileStorage/FileStorage/Download?fileId=" + stored.id;

        String page = "http://127.0.0.1:" + http.port() + "/MobileApp/assets/workDesk.html";
        Intent open = FileJobsSupport.deskLink(ShortcutBrowser.class, page, "公告");
        ShortcutBrowser browser = Robolectric.buildActivity(ShortcutBrowser.class, open).setup().get();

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
    public void pageDownloadNamedWithAParentFolderStaysInTheDownloadFolder() throws Exception {
        PanStandIn.StoredFile stored = PanStandIn.put("1", "x.txt", "x".getBytes(StandardCharsets.UTF_8));
        String fileUrl = "http://127.0.0.1:" + http.port() + "/pan/FileStorage/FileStorage/Download?fileId=" + stored.id;
        String page = "http://127.0.0.1:" + http.port() + "/MobileApp/assets/workDesk.html";
        ShortcutBrowser browser = Robolectric.buildActivity(ShortcutBrowser.class,
                FileJobsSupport.deskLink(ShortcutBrowser.class, page, "公告")).setup().get();

        browser.downLoadFile(fileUrl, "../x.txt");
        nextViewIntent();
        assertTrue(new File(Environment.getExternalStorageDirectory() + "/GardevikIM/fileprew/x.txt").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory() + "/GardevikIM/x.txt").exists());
    }

    @Test
    public void pagePreviewNamedWithAParentFolderStaysInTheDownloadFolder() throws Exception {
        PanStandIn.StoredFile stored = PanStandIn.put("1", "x.txt", "x".getBytes(StandardCharsets.UTF_8));
        String fileUrl = "http://127.0.0.1:" + http.port() + "/pan/FileStorage/FileStorage/Download?fileId=" + stored.id;
        String page = "http://127.0.0.1:" + http.port() + "/MobileApp/assets/workDesk.html";
        ShortcutBrowser browser = Robolectric.buildActivity(ShortcutBrowser.class,
                FileJobsSupport.deskLink(ShortcutBrowser.class, page, "公告")).setup().get();

        browser.filePreview(fileUrl, "../x.txt");
        nextViewIntent();
        assertTrue(new File(Environment.getExternalStorageDirectory() + "/download/x.txt").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory() + "/x.txt").exists());
    }

    @Test
    @Config(shadows = ShadowRecordingMediaRecorder.class)
    public void pageRecordsAVoiceAndGetsItsUploadedFileBack() throws Exception {
        String page = "http://127.0.0.1:" + http.port() + "/MobileApp/assets/workDesk.html";
        ShortcutBrowser browser = Robolectric.buildActivity(ShortcutBrowser.class,
                FileJobsSupport.deskLink(ShortcutBrowser.class, page, "汇报")).setup().get();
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
        String page = "http://127.0.0.1:" + http.port() + "/MobileApp/assets/workDesk.html";
        ShortcutBrowser browser = Robolectric.buildActivity(ShortcutBrowser.class,
                FileJobsSupport.deskLink(ShortcutBrowser.class, page, "汇报")).setup().get();
        Intent done = new Intent("com.gardevik.im.TalkActivity.DownloadBroadCasta.Done")
                .putExtra("FileID", "7").putExtra("OrigName", "O'Neil.docx");
        browser.sendBroadcast(done);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView web = (WebView) browser.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("','O\\'Neil.docx','"));
    }

    private static Intent nextViewIntent() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
