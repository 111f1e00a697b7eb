/*
 * Drives the cloud-disk page's file pickers end to end against ImHttpServer after
 * FileJobsSupport.logIn has set the server address and config. Each test opens FileShortcutBrowser
 * with the intent the work desk would build, calls one of its bridge methods, then follows the
 * activities the app starts through nextStarted. It checks the result in PanStandIn,
 * FileServiceStandIn or SystemUtil. The two static helpers search a view tree depth-first for a
 * row by id or by exact text, because the picker rows are not reachable through findViewById on a
 * known parent.
 */
package com.gardevik.im.view;

import static com.gardevik.im.view.ImTestSupport.nextStarted;
import static com.gardevik.im.view.ImTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.host.ImHttpServer;
import com.gardevik.im.host.FileServiceStandIn;
import com.gardevik.im.host.PanStandIn;
import com.pririlor.PhoneContentProvider;
import com.zenbetro.filepicker.activity.LocalPhotoActivity;
import com.zenbetro.filepicker.activity.TencentFileActivity;
import com.zenbetro.filepicker.bean.PandSendBean;
import com.zenbetro.filepicker.util.DataService;
import com.zenbetro.filepicker.util.SystemUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The cloud disk's page opens the WeChat-folder and local-photo pickers and sends its files; they go to a pan folder or a colleague. */
@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {
    /**
     * Held so the tests can build pan URLs on the port this server actually bound.
     */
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
    public void weChatFileIsUploadedToThePanFolderPickedOnThePage() throws Exception {
        byte[] report = "季度报告".getBytes(StandardCharsets.UTF_8);
        // The picker lists DataService.wxFile, so the files must exist there before it is opened.
        // Only the .docx is selected later; the .jpg checks that the upload carries just the
        // ticked file.
        DataService.wxFile.mkdirs();
        Files.write(new File(DataService.wxFile, "报告.docx").toPath(), report);
        Files.write(new File(DataService.wxFile, "照片.jpg").toPath(), new byte[]{1, 2, 3});

        // deskLink sets ispan only when the URL contains /pan/index, so this path decides whether
        // the browser runs in pan mode.
        String pan = "http://127.0.0.1:" + http.port() + "/pan/index.html#/gotoPan/mobile";
        FileShortcutBrowser browser = Robolectric.buildActivity(FileShortcutBrowser.class,
                FileJobsSupport.deskLink(FileShortcutBrowser.class, pan, "网盘")).setup().get();
        browser.openWeChatFile();
        Intent pick = nextStarted(TencentFileActivity.class);
        ActivityController<TencentFileActivity> picker = Robolectric.buildActivity(TencentFileActivity.class, pick).setup();
        View root = picker.get().getWindow().getDecorView();
        // The list fills asynchronously, so the test waits for the file name's TextView to appear
        // before reading the header.
        waitFor(() -> find(root, "报告.docx") != null);
        assertEquals("微信文件", picker.get().head_name.getText().toString());

        // Two getParent calls climb from the name text to the row that holds the checkbox. This
        // depends on the row layout's nesting depth.
        View row = (View) find(root, "报告.docx").getParent().getParent();
        row.findViewById(R.id.checkbox_item_file_list).performClick();
        // ll_send appears only once at least one file is checked, so waiting on it confirms the
        // click registered.
        waitFor(() -> picker.get().ll_send.getVisibility() == View.VISIBLE);
        picker.get().findViewById(R.id.ll_syp).performClick();

        // The pan page lists the folders; choosing one hands its id back through the bridge.
        Intent select = nextStarted(ScanShortcutBrowser.class);
        ActivityController<ScanShortcutBrowser> scan = Robolectric.buildActivity(ScanShortcutBrowser.class, select).setup();
        // Calls the bridge method the page would call with folder id 5; the file must later show
        // up in PanStandIn under that same id.
        scan.get().intoPanPath("5");
        // Tearing the scan screen down returns control to the picker, which may then start the
        // upload.
        scan.pause().stop().destroy();
        Dialog wifi = ShadowDialog.getLatestDialog();
        // A confirmation dialog with bt_upload may or may not be showing at this point. It is
        // clicked only if present, so the test passes either way.
        if (wifi != null && wifi.isShowing() && wifi.findViewById(R.id.bt_upload) != null) {
            wifi.findViewById(R.id.bt_upload).performClick();
        }
        // Polls until exactly one file sits in folder 5; a second entry would mean the .jpg was
        // uploaded too.
        waitFor(() -> PanStandIn.filesIn("5").size() == 1);
        assertEquals("报告.docx", PanStandIn.filesIn("5").get(0).name);
        assertArrayEquals(report, PanStandIn.filesIn("5").get(0).bytes);
    }

    @Test
    public void localPhotoIsSentToAColleague() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/合影.jpg");
        photo.getParentFile().mkdirs();
        // The bytes are only a JPEG header, enough for the file to exist; nothing decodes it.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
        // LocalPhotoActivity reads the media store, so a provider is registered under its
        // authority and the photo is inserted with its path, name and modified time in seconds.
        Robolectric.setupContentProvider(PhoneContentProvider.class, MediaStore.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, photo.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, photo.getName());
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, photo.lastModified() / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        String pan = "http://127.0.0.1:" + http.port() + "/pan/index.html#/gotoPan/mobile";
        FileShortcutBrowser browser = Robolectric.buildActivity(FileShortcutBrowser.class,
                FileJobsSupport.deskLink(FileShortcutBrowser.class, pan, "网盘")).setup().get();
        browser.openLocalPhotoAlbum();
        LocalPhotoActivity photos = Robolectric.buildActivity(LocalPhotoActivity.class, nextStarted(LocalPhotoActivity.class)).setup().get();
        assertEquals("本地照片", photos.head_name.getText().toString());
        View root = photos.getWindow().getDecorView();
        // The thumbnail grid loads asynchronously; the first cb_pic found belongs to the only
        // inserted photo.
        waitFor(() -> findById(root, R.id.cb_pic) != null);
        findById(root, R.id.cb_pic).performClick();
        waitFor(() -> photos.ll_send.getVisibility() == View.VISIBLE);
        // ll_ts sends to a colleague, which opens StaffActivity in select mode instead of
        // uploading.
        photos.findViewById(R.id.ll_ts).performClick();

        Intent staff = nextStarted(StaffActivity.class);
        assertTrue(staff.getBooleanExtra("isSelect", false));
        // The chosen path is kept in SystemUtil rather than in the intent, so it is read from
        // there.
        assertEquals(photo.getAbsolutePath(), SystemUtil.getSelectPaths().get(0));
    }

    @Test
    public void panFileIsHandedToAColleaguesChat() throws Exception {
        byte[] minutes = "纪要".getBytes(StandardCharsets.UTF_8);
        // Puts a file into pan folder 5 first; its generated id is what the page would pass in
        // FileIds.
        PanStandIn.StoredFile stored = PanStandIn.put("5", "纪要.docx", minutes);
        String pan = "http://127.0.0.1:" + http.port() + "/pan/index.html#/gotoPan/mobile";
        FileShortcutBrowser browser = Robolectric.buildActivity(FileShortcutBrowser.class,
                FileJobsSupport.deskLink(FileShortcutBrowser.class, pan, "网盘")).setup().get();
        // The JSON mirrors what the pan page passes: a FileIds array, here holding one id.
        browser.sendFileMessage("{\"FileIds\":[" + stored.id + "]}");

        Intent staff = nextStarted(StaffActivity.class);
        assertTrue(staff.getBooleanExtra("isFromBrowser", false));
        // The pan file is fetched and re-registered with the file service in the background, so
        // the test waits for the bean.
        waitFor(() -> SystemUtil.getPandSendBean() != null);
        PandSendBean.DataBean sent = SystemUtil.getPandSendBean().getData().get(0);
        assertEquals("纪要.docx", sent.getFileName());
        // Comparing bytes proves the file service holds the pan file's content under the new id,
        // not just its name.
        assertArrayEquals(minutes, FileServiceStandIn.get(sent.getFileId()).bytes);
    }

    /**
     * Depth-first search that returns the first view with this id, checking a view before its
     * children, or null if none matches.
     */
    static View findById(View v, int id) {
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = findById(((ViewGroup) v).getChildAt(i), id);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The text view showing exactly this text, or null. */
    static TextView find(View v, String text) {
        // String.valueOf makes a null text compare as "null", so only an exact match of the
        // visible text counts.
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
