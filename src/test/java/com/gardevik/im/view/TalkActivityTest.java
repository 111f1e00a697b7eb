/*
 * Drives TalkActivity under Robolectric against ImServer.current(). Every test logs in as lisi,
 * has zhangsan's text arrive and opens that chat through chatWithZhangsan, then acts on the screen
 * or on its services. Results are checked in two places. On the server side, toZhangsan reads the
 * messages stored for user id 1. On the activity side, mBaseAdapter.mDataList holds maps with keys
 * such as content, talkdate and filepath. Activities started for a result are only recorded by the
 * shadow, so each test takes the started intent, builds or answers that activity itself and feeds
 * the result back with receiveResult; the file tests then run UploadService or DownloadService
 * through ChatTestSupport.runService.
 */
package com.gardevik.im.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Message;
import com.gardevik.im.bean.TalkHistory;
import com.gardevik.im.host.FilePackageStandIn;
import com.gardevik.im.host.FileServiceStandIn;
import com.gardevik.im.host.ImServer;
import com.gardevik.im.service.DownloadService;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.MessageService;
import com.gardevik.im.service.UploadService;
import com.gardevik.im.util.ActivityManagerUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class TalkActivityTest {

    @After
    public void tearDown() {
        // JUnit calls this after every test, including failed ones, so ChatTestSupport.stop() runs
        // before the next test starts.
        ChatTestSupport.stop();
    }

    /** lisi opens the conversation that zhangsan's message started. */
    private ActivityController<TalkActivity> chatWithZhangsan() throws Exception {
        ChatTestSupport.login("lisi");
        // zhangsan's text to user 2 is on the server before the chat opens, so openChat has a
        // conversation with 张三 to open.
        ImServer.current().sendFrom("zhangsan", 2, "在吗");
        return ChatTestSupport.openChat("张三");
    }

    private static List<ImServer.Stored> toZhangsan() {
        // Only messages addressed to user id 1 count; zhangsan's opening text went to 2, so a
        // fresh chat gives an empty list here.
        return ImServer.current().messagesTo(1);
    }

    @Test
    public void textIsSentAndEmptyTextRefused() throws Exception {
        TalkActivity talk = chatWithZhangsan().get();
        EditText input = (EditText) talk.findViewById(R.id.talk_bottom_editText);
        // Row count before sending; the refused send must leave it unchanged.
        int rows = talk.mBaseAdapter.mDataList.size();

        // Whitespace only: the send button must put nothing on the server and add no row, and both
        // checks run at once, without any wait.
        input.setText("   ");
        talk.findViewById(R.id.talk_bottom_send).performClick();
        assertEquals(0, toZhangsan().size());
        assertEquals(rows, talk.mBaseAdapter.mDataList.size());

        input.setText("在，什么事？");
        talk.findViewById(R.id.talk_bottom_send).performClick();
        // The server is polled rather than read at once; reaching exactly 1 also shows that the
        // earlier blank send stored nothing.
        ImTestSupport.waitFor(() -> toZhangsan().size() == 1);
        assertEquals("在，什么事？", toZhangsan().get(0).text);
        Map<String, Object> last = talk.mBaseAdapter.mDataList.get(talk.mBaseAdapter.mDataList.size() - 1);
        assertEquals("在，什么事？", last.get("content"));
        // an own message is dated when it is sent: today's messages show their time
        assertTrue(String.valueOf(last.get("talkdate")).matches("\\d\\d:\\d\\d"));
        // A send that goes through clears the input box.
        assertEquals("", input.getText().toString());
    }

    /** Two messages go out one right after the other: the client's acknowledgement of the first keeps the first for resending. */
    @Test
    public void eachSentMessageIsKeptForResendUnderItsOwnAcknowledgement() throws Exception {
        TalkActivity talk = chatWithZhangsan().get();
        EmployeeService service = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
        // Runs the tasks already posted to the main looper, so the loop below sees only what the
        // two sends post.
        ShadowLooper.idleMainLooper();
        // the server has the first before the second goes out; the main thread has not yet taken its acknowledgement
        service.sendMessage(talk.mPlatId, "第一条", talk.mEmployee_id);
        awaitStoredWithoutMainThread(1);
        service.sendMessage(talk.mPlatId, "第二条", talk.mEmployee_id);
        awaitStoredWithoutMainThread(2);
        // the client's acknowledgement of the first send is taken before the server's confirmation of it
        MessageService stored = (MessageService) ActivityManagerUtil.getObject("MessageService");
        // Runs the main thread one task at a time and asks the service to save after each task. It
        // stops as soon as anything is cached, with a cap of 50 tasks, which catches the cache
        // right after the first acknowledgement is handled.
        for (int i = 0; i < 50 && stored.find().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            service.saveMessage();
        }
        List<Message> cached = stored.find();
        assertEquals(1, cached.size());
        assertEquals("第一条", cached.get(0).getMsg());
    }

    /** Waits until the server holds this many messages to zhangsan, leaving the main thread's queue untouched. */
    private static void awaitStoredWithoutMainThread(int count) throws InterruptedException {
        // Polls every 10 ms for at most 4500 rounds, about 45 s, and returns quietly on timeout,
        // so a miss only shows up in the caller's later assertions. Thread.sleep is used instead
        // of running the looper so that no queued main-thread task runs early.
        for (int i = 0; i < 4500 && toZhangsan().size() < count; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void fileFromThePhoneIsPickedUploadedAndSent() throws Exception {
        ActivityController<TalkActivity> chat = chatWithZhangsan();
        TalkActivity talk = chat.get();
        // The report is written under external storage before the picker opens; it is the one text
        // file the picker counts below.
        File doc = new File(Environment.getExternalStorageDirectory(), "GardevikIM/2/file/周报.txt");
        doc.getParentFile().mkdirs();
        Files.write(doc.toPath(), "本周完成接口联调".getBytes(StandardCharsets.UTF_8));

        talk.findViewById(R.id.talk_file).performClick();
        // the click posts a reload of the list (message 8), which a device runs before the picker returns
        ShadowLooper.idleMainLooper();
        // Robolectric only records the start. The same intent builds the picker and later routes
        // the picker's result back to talk.
        Intent pick = shadowOf(talk).getNextStartedActivityForResult().intent;
        assertEquals(LocaleFileTabActivity.class.getName(), pick.getComponent().getClassName());
        ChatTestSupport.backTo(chat);
        // the picker's tab lists the phone's files by kind; the user opens the texts and picks the report
        LocaleFileTabActivity picker = Robolectric.buildActivity(LocaleFileTabActivity.class, pick).setup().get();
        // The tab activity hosts its pages in a LocalActivityManager, and the page showing now is
        // the list of file kinds.
        FileSendActivity kinds = (FileSendActivity) picker.getLocalActivityManager().getCurrentActivity();
        int texts = 0;
        // Looks for the row whose icon is the text-file drawable. The loop has no bound, so if no
        // such row exists, get throws IndexOutOfBoundsException.
        while (!Integer.valueOf(R.drawable.filetype_txt).equals(kinds.mDataList.get(texts).get("headimg"))) {
            texts++;
        }
        assertEquals("1", kinds.mDataList.get(texts).get("num"));
        // Opening the texts row starts FileExListActivity for a result; that intent is built into
        // an activity and its first entry, the only text file, is chosen.
        kinds.onItemClick(null, null, texts, texts);
        Intent list = shadowOf(picker).getNextStartedActivityForResult().intent;
        FileExListActivity files = Robolectric.buildActivity(FileExListActivity.class, list).setup().get();
        files.onItemClick(null, null, 0, 0);
        // Choosing a file opens a confirmation dialog, and its OK button gives the file list the
        // result read below.
        ShadowDialog.getLatestDialog().findViewById(R.id.loginconfirm_ok).performClick();
        // Results go back by hand in the order a device gives them: from the file list to the
        // picker, which then finishes, and from the picker to talk, whose upload runService then
        // runs.
        shadowOf(picker).receiveResult(list, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        assertTrue(picker.isFinishing());
        shadowOf(talk).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ChatTestSupport.runService(UploadService.class);

        ImTestSupport.waitFor(() -> toZhangsan().size() == 1);
        String xml = toZhangsan().get(0).xml;
        // Keeps only the digits of fileID, so for <message ... fileID="7" .../> the whole string
        // becomes 7; (?s) lets .* run across line breaks. Without a fileID the XML is left whole
        // and parseInt throws.
        String fileId = xml.replaceAll("(?s).*fileID=\"(\\d+)\".*", "$1");
        assertEquals("本周完成接口联调", new String(FileServiceStandIn.get(Integer.parseInt(fileId)).bytes, StandardCharsets.UTF_8));
        // Exactly one package was recorded, and it names the sent file.
        assertEquals(1, FilePackageStandIn.PACKAGES.size());
        assertTrue(FilePackageStandIn.PACKAGES.get(0).contains("周报.txt"));
    }

    /** The chat goes on while the file service takes its time to register a sent file; the message follows its answer. */
    @Test
    public void chatGoesOnWhileASentFileIsRegistered() throws Exception {
        TalkActivity talk = chatWithZhangsan().get();
        File doc = new File(Environment.getExternalStorageDirectory(), "GardevikIM/2/file/周报.txt");
        doc.getParentFile().mkdirs();
        Files.write(doc.toPath(), "本周完成接口联调".getBytes(StandardCharsets.UTF_8));
        CountDownLatch answer = new CountDownLatch(1);
        AtomicBoolean asked = new AtomicBoolean();
        // A local HTTP server on a free loopback port answers the file-package requests, so the
        // test decides when the registration answer comes.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/WebService/IM/FilePackage/", ex -> {
            // Using compareAndSet from false keeps asked true once any request has carried
            // os=SendFile; later requests cannot reset it.
            asked.compareAndSet(false, ex.getRequestURI().getQuery().contains("os=SendFile"));
            try {
                // Holds the reply until the test counts down, for at most 30 s, so the upload
                // waits on a registration that has not been answered.
                answer.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The body is the single byte 1, and its length, 1, is declared in the headers.
            ex.sendResponseHeaders(200, 1);
            ex.getResponseBody().write('1');
            ex.close();
        });
        slow.start();
        String server = Constants.T6_SERVER;
        // T6_SERVER is a static that the app code reads, so it is pointed at this server here and
        // then restored in finally, with the server stopped, whatever the outcome.
        Constants.T6_SERVER = "http://127.0.0.1:" + slow.getAddress().getPort();
        try {
            talk.startUploadService(doc.getPath(), "fileImg");
            ChatTestSupport.runService(UploadService.class);
            // The registration request has arrived and is blocked; only then is it answered, and
            // the message must reach the server after that.
            ImTestSupport.waitFor(asked::get);
            answer.countDown();
            ImTestSupport.waitFor(() -> toZhangsan().size() == 1);
        } finally {
            Constants.T6_SERVER = server;
            slow.stop(0);
        }
    }

    @Test
    public void pictureFromTheAlbumIsPreviewedAndSent() throws Exception {
        ActivityController<TalkActivity> chat = chatWithZhangsan();
        TalkActivity talk = chat.get();
        // A real 8x8 JPEG, so code that decodes the chosen picture gets a valid image.
        File jpg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "whiteboard.jpg");
        try (java.io.OutputStream out = Files.newOutputStream(jpg.toPath())) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }

        talk.findViewById(R.id.talk_photo).performClick();
        // Runs what the click posted before the album intent is read.
        ShadowLooper.idleMainLooper();
        Intent album = shadowOf(talk).getNextStartedActivityForResult().intent;
        ChatTestSupport.backTo(chat);
        // The album returns a file Uri to the JPEG, and TalkActivity answers by starting
        // PhotoActivity for a preview.
        shadowOf(talk).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        Intent preview = shadowOf(talk).getNextStartedActivityForResult().intent;
        assertEquals(PhotoActivity.class.getName(), preview.getComponent().getClassName());
        // The preview's answer carries the intent's filePath extra back under the key filepath.
        shadowOf(talk).receiveResult(preview, Activity.RESULT_OK, new Intent().putExtra("filepath", preview.getStringExtra("filePath")));
        ChatTestSupport.runService(UploadService.class);

        ImTestSupport.waitFor(() -> toZhangsan().size() == 1);
        // A picture goes out as [ekimg] text, and its XML names the stored file with fileID.
        assertTrue(toZhangsan().get(0).text.contains("[ekimg]"));
        assertTrue(toZhangsan().get(0).xml.contains("fileID=\""));
    }

    @Test
    public void receivedFileIsDownloaded() throws Exception {
        TalkActivity talk = chatWithZhangsan().get();
        // The file is registered first, so its fileId and viewGuid can go into zhangsan's send and
        // the download can find its bytes.
        FileServiceStandIn.Stored stored = FileServiceStandIn.put("方案.txt", "第一版方案".getBytes(StandardCharsets.UTF_8));
        ImServer server = ImServer.current();
        // zhangsan logs in on a second session with a fresh ticket and a Client that ignores every
        // callback. Session.login removes the ticket it accepts, and the send reaches lisi as a
        // msgtype 3 file message.
        ImServer.Session zhangsan = ImServer.connect(server.host(), server.port(), (method, xml) -> { });
        zhangsan.login("zhangsan", server.issueTicket("zhangsan"), "other-device");
        // The arguments follow Session.sendFile: to, file name, file id, view guid, file type 0,
        // size, duration 0, and the view guid again as the package id.
        zhangsan.sendFile(2, "方案.txt", String.valueOf(stored.fileId), stored.viewGuid, 0, stored.bytes.length, 0, stored.viewGuid);
        ImTestSupport.waitFor(() -> String.valueOf(talk.mBaseAdapter.mDataList.get(talk.mBaseAdapter.mDataList.size() - 1)
                .get("content")).contains("方案.txt"));

        int last = talk.mBaseAdapter.mDataList.size() - 1;
        // getView builds the row the list would show, so the click goes through the row's own
        // listener.
        View row = talk.mBaseAdapter.getView(last, null, (ListView) talk.findViewById(R.id.talk_listView));
        row.findViewById(R.id.talk_list_newfile).performClick();
        ChatTestSupport.runService(DownloadService.class);

        // Waits for the first record in FilePackageStandIn.RECORDS before checking the file.
        ImTestSupport.waitFor(() -> !FilePackageStandIn.RECORDS.isEmpty());
        // The row at index last, taken before the download, now holds the local path the download
        // wrote.
        String path = talk.mBaseAdapter.mDataList.get(last).get("filepath").toString();
        assertEquals("第一版方案", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        assertEquals(String.valueOf(stored.fileId), FilePackageStandIn.RECORDS.get(0).get("fileID"));
    }

    @Test
    public void receivedPictureShowsItsDownloadOnTheListedRow() throws Exception {
        TalkActivity talk = chatWithZhangsan().get();
        FileServiceStandIn.Stored stored = FileServiceStandIn.put("白板.jpg", "jpg".getBytes(StandardCharsets.ISO_8859_1));
        // zhangsan's picture as the message service hands it to the open chat
        TalkHistory picture = new TalkHistory(1, 0, "张三", "[ekimg]白板.jpg[/ekimg]",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), 0);
        // Filled in as a picture message: msgtype 3, file type jpg, with the file id, guid and
        // size of what FileServiceStandIn holds.
        picture.setMsgtype(3);
        picture.setFileType("jpg");
        picture.setFileId(stored.fileId);
        picture.setViewGuid(stored.viewGuid);
        picture.setEditGuid("白板.jpg");
        picture.setFileSize(stored.bytes.length);
        picture.setFilePath(new File(Environment.getExternalStorageDirectory(), "GardevikIM/2/image/白板1.jpg").getPath());
        // Hands the message straight to the activity's callback, then runs the main looper so the
        // new row and the download start take place.
        talk.onCallback(picture, true, 1016);
        ShadowLooper.idleMainLooper();

        // the picture is fetched as it arrives, its progress shown on the row the list displays
        Intent fetch = ChatTestSupport.startedService(DownloadService.class);
        assertEquals("jpg", fetch.getStringExtra("filetype"));
        int last = talk.mBaseAdapter.mDataList.size() - 1;
        // The download is given the row index, the last row, which is where its progress bar must
        // appear.
        assertEquals(last, fetch.getIntExtra("position", -1));
        // mProgressBars is filled by row index; isAttachedToWindow shows the bar sits in the
        // displayed list and is not a detached view.
        ImTestSupport.waitFor(() -> talk.mProgressBars[last] != null);
        assertTrue(talk.mProgressBars[last].isAttachedToWindow());
    }

    @Test
    public void heldVoiceIsRecordedAndSent() throws Exception {
        TalkActivity talk = chatWithZhangsan().get();
        // Switches the bottom bar to voice; idling lets the recorder view be laid out, so its
        // position and size on screen are real.
        talk.findViewById(R.id.talk_bottom_pttImageView).performClick();
        View recorder = talk.findViewById(R.id.talk_bottom_recorder);
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        recorder.getLocationOnScreen(at);
        // The touch point is the recorder's centre in screen coordinates, so DOWN and UP both land
        // on it.
        float x = at[0] + recorder.getWidth() / 2f;
        float y = at[1] + recorder.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();

        recorder.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The hold lasts 2.5 s of real time, and the UP event's time is set 2500 ms after the
        // DOWN's, so the clock and the events show the same hold.
        long held = System.currentTimeMillis() + 2500;
        ImTestSupport.waitFor(() -> System.currentTimeMillis() > held);
        recorder.dispatchTouchEvent(MotionEvent.obtain(t, t + 2500, MotionEvent.ACTION_UP, x, y, 0));
        // the media stand-in records no sound: the clip is put where the recorder was told to write it
        Intent upload = ChatTestSupport.startedService(UploadService.class);
        // The intent's filepath extra names the target. A few AMR header bytes are written there,
        // and that same intent is then run.
        Files.write(new File(upload.getStringExtra("filepath")).toPath(), "#!AMR\n".getBytes(StandardCharsets.ISO_8859_1));
        ChatTestSupport.runService(UploadService.class, upload);

        ImTestSupport.waitFor(() -> toZhangsan().size() == 1);
        // A voice clip goes out as [eksound] text.
        assertTrue(toZhangsan().get(0).text.contains("[eksound]"));
    }
}
