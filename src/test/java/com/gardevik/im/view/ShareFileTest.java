package com.gardevik.im.view;

import static com.gardevik.im.view.ImTestSupport.nextStarted;
import static com.gardevik.im.view.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.host.PanStandIn;
import com.zenbetro.filepicker.activity.ShareFileActivity;
import com.zenbetro.filepicker.util.SystemUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** A file shared into the app from another app goes to a colleague or into a document draft. */
@RunWith(RobolectricTestRunner.class)
public class ShareFileTest {

    @Before
    public void logIn() throws Exception {
        FileJobsSupport.logIn();
    }

    @After
    public void tearDown() {
        ImTestSupport.stopServers();
    }

    @Test
    public void sharedFileGoesToTheColleaguePicker() throws Exception {
        File file = share("合同.pdf", new byte[2048], "application/pdf");

        // Turning the phone rebuilds the screen after the shared list was emptied; it still shows the file.
        ShareFileActivity share = Robolectric.buildActivity(ShareFileActivity.class).setup().recreate().get();
        assertEquals("合同.pdf", ((TextView) share.findViewById(R.id.tv_name)).getText().toString());
        share.findViewById(R.id.ll_ts).performClick();

        Intent staff = nextStarted(StaffActivity.class);
        assertTrue(staff.getBooleanExtra("isSelect", false));
        assertTrue(staff.getBooleanExtra("isLocal", false));
        assertTrue(SystemUtil.isSelset());
        assertEquals(file.getAbsolutePath(), SystemUtil.getSelectPaths().get(0));
    }

    @Test
    public void sharedFileBecomesTheMainDocumentOfADraft() throws Exception {
        byte[] doc = "收文正文".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        share("来文.docx", doc, "application/msword");
        ShareFileActivity share = Robolectric.buildActivity(ShareFileActivity.class).setup().get();
        share.findViewById(R.id.ll_gw).performClick();

        // The document page lets the user choose a template, then hands it to the bridge.
        ScanShortcutBrowser page = Robolectric.buildActivity(ScanShortcutBrowser.class, nextStarted(ScanShortcutBrowser.class)).setup().get();
        page.uploadGWDoc("3");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog wifi = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (wifi != null && wifi.isShowing() && wifi.findViewById(R.id.bt_upload) != null) {
            wifi.findViewById(R.id.bt_upload).performClick();
        }
        waitFor(() -> PanStandIn.DRAFTS.size() == 1);
        int task = PanStandIn.DRAFTS.keySet().iterator().next();
        assertEquals("3", PanStandIn.DRAFTS.get(task).dir);
        assertEquals("来文.docx", PanStandIn.DRAFTS.get(task).name);
        android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.webview);
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("/Draft/" + task));
    }

    /** On the document page, a link to another site opens in the phone's browser, outside the page's bridge; the server's own links stay in the page. */
    @Test
    public void linkToAnotherSiteOpensOutsideTheDocumentPage() throws Exception {
        share("来文.docx", new byte[16], "application/msword");
        Robolectric.buildActivity(ShareFileActivity.class).setup().get().findViewById(R.id.ll_gw).performClick();
        ScanShortcutBrowser page = Robolectric.buildActivity(ScanShortcutBrowser.class, nextStarted(ScanShortcutBrowser.class)).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.webview);
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();

        String draft = "http://" + Constants.service_address + "/gongwen/mobile/ShouWen/index.html?redirect_route=/Draft/1";
        assertFalse(client.shouldOverrideUrlLoading(web, draft));
        String other = "http://www.example.com/news.html";
        assertTrue(client.shouldOverrideUrlLoading(web, other));
        assertEquals(Uri.parse(other), ImTestSupport.nextViewIntent().getData());
    }

    /** Another app shares a file with these bytes into the app, which starts at its launcher; returns the file. */
    private static File share(String name, byte[] bytes, String type) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        Files.write(file.toPath(), bytes);
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)).setType(type);
        Robolectric.buildActivity(BeginActivity.class, send).setup();
        return file;
    }
}
