/*
 * Downloads files from a file server in an Android started service, one background thread per
 * request. onStart reads the request from the intent extras and starts a thread. The thread first
 * fetches a key with getDownloadString, then download streams the response body to the target
 * path. Along the way it broadcasts start, progress, done or failure intents, and the action is
 * picked by the type extra. Three static maps keyed by position hold each task's thread, target
 * file and run flag. cancelItemDownload and onDestroys set those flags to false and delete files,
 * the copy loop checks its flag after every read, and the service stops itself once the last
 * thread has left the thread map.
 */
package com.gardevik.im.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.util.ActivityManagerUtil;
import com.socks.library.KLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

import com.gardevik.im.view.R;

/**
 * 服务下载文件
 */
public class DownloadService extends Service {


    private final String TAG = "IM";
    /**
     * Both HTTP timeouts are in milliseconds, so connecting and waiting on a read each give up
     * after 20 seconds.
     */
    private static final int TIMEOUT_SOCKET = 20000;
    private static final int TIMEOUT_CONNECTION = 20000;
    /**
     * Caps getNetBitmap at three attempts in total, not three retries after the first try.
     */
    private static final int RETRY_TIME = 3;
    // 数据缓存大小
    private static final int REIO_BUFFER_SIZE = 1024 * 1024 * 5;


    public static final String UTF_8 = "UTF-8";

    private static int TIMEOUT = 30 * 1000;// 超时
    /**
     * Set to false only by onDestroys, which ends the copy loop of every task running on this
     * instance and suppresses their done broadcasts.
     */
    private boolean isRun = true;// 是否运行
    public int mPosition;
    private String mFileType;
    private String type;
    private String packageID;
    private String folderID;
    private String fileCount;
    private String platID;
    private int fileId;
    /**
     * Shared by all tasks on this instance and reset only in onDestroys, so concurrent downloads
     * throttle each other's progress broadcasts.
     */
    private int lastProgress = 0;
    /**
     * Set by onDestroys so that running tasks skip progress and failure broadcasts; download's
     * finally clears it again.
     */
    boolean destroyed;
    public String Tag = "文件下载";

    /**
     * These maps are static, so they outlive a single service instance. All three use the position
     * extra as key, and a second request with the same position replaces the earlier entries.
     */
    private static Map<Integer, Thread> mThreads = new HashMap<Integer, Thread>();// 下载线程的map集合
    private static Map<Integer, Boolean> mIsRuns = new HashMap<Integer, Boolean>();// 控制停止下载任务的boolean的map集合
    private static Map<Integer, File> mFiles = new HashMap<Integer, File>();// 文件集合

    private Intent mIntent;
    public static final String ASC = "ascend";
    public static final String DESC = "descend";

    public DownloadService() {
        super();
    }

    public String CHANNEL_ID_STRING = "xtptdown";

    @Override
    public void onCreate() {
        super.onCreate();
        // On API 26 and above the service runs in the foreground with notification id 1 on a
        // high-importance channel. Below that it stays a plain started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_STRING, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
                Notification notification = new Notification.Builder(
                        getApplicationContext(), CHANNEL_ID_STRING).build();
                startForeground(1, notification);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Stores this instance in ActivityManagerUtil under "DownloadService"; stopService removes
        // it again.
        ActivityManagerUtil.putObject("DownloadService",this);
        mIntent = intent;
        if (intent == null) {
            KLog.e("intent为空");
            return;
        }
        mFileType = intent.getStringExtra("filetype"); // 文件类型
        mPosition = intent.getIntExtra("position", 0);
        type = intent.getStringExtra("type");
        if (type == null) {
            type = "";
        }
        packageID = intent.getStringExtra("packageID");
        folderID = intent.getStringExtra("folderID");
        fileCount = intent.getStringExtra("fileCount");
        // The platform id arrives as an int extra and is kept as a string, with "0" when it is
        // missing. The server choice compares it with Constants.currentPlatid as a string.
        platID = String.valueOf(intent.getIntExtra("platid", 0));
        fileId = mIntent.getIntExtra("FileID", 0);
        // These finals copy the extras so the anonymous thread below can capture them. The
        // instance fields are overwritten by the next onStart while this thread may still be
        // running.
        final int FileId = mIntent.getIntExtra("FileID", 0);
        final String ViewGuid = mIntent.getStringExtra("ViewGuid");
        final String EditGuid = mIntent.getStringExtra("EditGuid");
        final int del = mIntent.getIntExtra("Del", 0);
        final String filepath = mIntent.getStringExtra("filepath");
        final int position = intent.getIntExtra("position", 0);
        final String fileType = mFileType, downType = type, platId = platID;
        final String packageId = packageID, folderId = folderID, count = fileCount;
        KLog.e("文件下载"+filepath+"__"+mPosition+"__"+mFileType);
        // 启动一个线程来开始下载任务
        final File file = new File(filepath);
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Looper.prepare() and Looper.loop() wrap the download so code that needs a Looper
                // on this thread can run; the looper is told to quit once download() finishes, so
                // loop() returns and the thread ends.
                Looper.prepare();
                // Two blocking HTTP calls run one after the other on this thread. The key from
                // getDownloadString is prefixed with "0600", the algorithm code also sent in the
                // key request, and passed on to download.
                download(FileId, ViewGuid, "0600"+getDownloadString(FileId, position, platId), EditGuid, del, filepath, position,
                        downType, fileType, platId, packageId, folderId, count);
                Looper.myLooper().quit();
                Looper.loop();
            }
        };
        thread.start();
        // The position is the handle that cancelItemDownload and onDestroys later use to find this
        // task's thread, file and flag.
        mThreads.put(position, thread);// 向map中添加任务
        mFiles.put(position, file);// 向map中添加文件
        mIsRuns.put(position, true);// 设置任务状态为true
    }

    /**
     * 向文件服务器请求下载文件所需的key字符串，失败时返回null
     */

    public String getDownloadString(int fileID, int position, String platID) {
        HttpClient client = null;
        GetMethod retryGet = null;
        // 拼接文件服务器的地址
        StringBuffer actionNetUrl = new StringBuffer();
        try {
            SharedPreferences sp = getSharedPreferences("im", Context.MODE_PRIVATE);
            String trustplat = sp.getString("trustplat" + platID, null);

            // 选择服务器地址
            if (trustplat != null && !platID.equals(String.valueOf(Constants.currentPlatid))) {
                // The stored trusted-platform address is joined with no separator, so it must
                // already end with a slash. The default server address gets one added.
                actionNetUrl.append(trustplat + "Services/FileService/urlDownload.ashx?act=13&algo=0600&FileID=" + fileID);
            } else {
                actionNetUrl.append(Constants.fileServeraddress + "/Services/FileService/urlDownload.ashx?act=13&algo=0600&FileID=" + fileID);
            }
            Log.i(TAG, "actionUrl = " + actionNetUrl.toString());
            client = getHttpClient();
            // Both callers pass null for cookies and user agent, so only the fixed headers from
            // getHttpGet carry values.
            retryGet = getHttpGet(actionNetUrl.toString(), null, null);

            // 发送请求,接收响应数据
            int statusCode = client.executeMethod(retryGet);

            // 判断服务器是否正常响应
            if (statusCode == HttpStatus.SC_OK && mIsRuns.get(position)) {
                // A 200 response returns the whole body as the key. A status above 200 sends the
                // chat screen's failure broadcast with type 6000, whatever the request type was. A
                // status below 200, a cancelled task or any exception all fall through to return
                // null.
                return convertStreamToString(retryGet.getResponseBodyAsStream());
            } else if(statusCode >HttpStatus.SC_OK &&mIsRuns.get(position)){ //报错发送广播停止加载圈
                KLog.e(statusCode);
                Intent intent = new Intent();
                intent.setAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.failure");
                intent.putExtra("type", 6000);
                intent.putExtra("position", position);
                sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // retryGet is null if getHttpClient or the URL building fails, so it is only released
            // when it was created.
            if (retryGet != null) {
                retryGet.releaseConnection();
            }
        }
        return null;
    }

    /**
     * 将返回的流转换成字符串
     *
     * @param is 返回的流
     * @return String
     */
    public String convertStreamToString(InputStream is) {
        // InputStreamReader is built without a charset here, so the body is decoded with the
        // platform default charset and not the UTF-8 set on the client.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line = "";
        StringBuilder stringBuilder = new StringBuilder();
        try {
            while ((line = reader.readLine()) != null) {
                // Each line gets a trailing newline, so the returned key always ends with one; the
                // Key is the URL's last parameter and GetMethod trims the URL, so it is not sent.
                stringBuilder.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed on both the normal and the error path. Any lines read
                // before an IOException are still returned.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Tells the screen that started the download at position that it failed.
     */
    private void sendFailureBroadcast(String type, String fileType, int position) {
        Intent intent = new Intent();
        // Each type value file0 to file3 selects one of four list screens. Any other value,
        // including the empty string onStart uses when the extra is missing, goes to the chat
        // screen. The same mapping repeats for the start, progress and done actions in download.
        if (type.equals("file0")) {
            intent.setAction("com.gardevik.im.FileFolderListActivity.ProgressBroadCastFolder.failure0");
        } else if (type.equals("file1")) {
            intent.setAction("com.gardevik.im.ReceiveingFileActivity.ProgressReceiveingFile.failure1");
        } else if (type.equals("file2")) {
            intent.setAction("com.gardevik.im.ReceiveFolderListActivity.ProgressReceiveFolderList.failure2");
        } else if (type.equals("file3")) {
            intent.setAction("com.gardevik.im.ReceiveFolderListActivity.ProgressPersonalFileList.failure3");
        } else {
            intent.setAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.failure");
        }
        intent.putExtra("type", 6000);
        intent.putExtra("filetype", fileType);
        intent.putExtra("position", position);
        sendBroadcast(intent);
    }

    @SuppressLint("NewApi")
    public void download(int fileID, String viewGuid, String key, String editGuid, int del, String filePath, int position,
            String type, String mFileType, String platID, String packageID, String folderID, String fileCount) {

        KLog.e(Tag+fileID+"___"+viewGuid+"___"+key+"__"+editGuid+"__"+filePath+"位置"+position);
        fileId = fileID;
        // Also leaves the thread and file entries for this position in the static maps, because
        // the finally below is never reached.
        if (key == null) return;
        // mIsRuns.get returns null once onDestroys has cleared the map, which stops the task like a false flag.
        if (!Boolean.TRUE.equals(mIsRuns.get(position))) return;// 判断状态是否经停止了
        File partFile = null;
        HttpClient client = null;
        GetMethod retryGet = null;
        // 拼接文件服务器的地址
        StringBuffer actionNetUrl = new StringBuffer();
        try {
            SharedPreferences sp = getSharedPreferences("im", Context.MODE_PRIVATE);
            // Same server choice as getDownloadString, but this URL carries FileID, ViewGuid and
            // Key in that order.
            String trustplat = sp.getString("trustplat" + platID, null);

            // 选择服务器地址
            if (trustplat != null && !platID.equals(String.valueOf(Constants.currentPlatid))) {
                actionNetUrl.append(trustplat + "Services/FileService/urlDownload.ashx?");
            } else {
                actionNetUrl.append(Constants.fileServeraddress + "/Services/FileService/urlDownload.ashx?");
            }
            actionNetUrl.append("FileID=" + fileID);
            actionNetUrl.append("&ViewGuid=" + viewGuid);
            actionNetUrl.append("&Key=" + key);
            Log.i(TAG, "actionUrl = " + actionNetUrl.toString());
            client = getHttpClient();
            retryGet = getHttpGet(actionNetUrl.toString(), null, null);

            // 发送请求,接收响应数据
            int statusCode = client.executeMethod(retryGet);

            // 判断服务器是否正常响应
            if (statusCode == HttpStatus.SC_OK && mIsRuns.get(position)) {
                Intent intent = new Intent();
                InputStream in = retryGet.getResponseBodyAsStream();
                // getResponseContentLength returns -1 when the server sends no length. The
                // progress computed from it is then negative, so no progress broadcast is sent.
                long totalsize = retryGet.getResponseContentLength();
                intent.putExtra("totalsize", totalsize);
                intent.putExtra("position", position);
                if (type.equals("file0")) {
                    intent.setAction("com.gardevik.im.FileFolderListActivity.ProgressBroadCastFolder.Start0");
                } else if (type.equals("file1")) {
                    intent.setAction("com.gardevik.im.ReceiveingFileActivity.ProgressReceiveingFile.Start1");
                } else if (type.equals("file2")) {
                    intent.setAction("com.gardevik.im.ReceiveFolderListActivity.ProgressReceiveFolderList.Start2");
                } else if (type.equals("file3")) {
                    intent.setAction("com.gardevik.im.ReceiveFolderListActivity.ProgressPersonalFileList.Start3");
                } else {
                    intent.setAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.Start");
                }
                // The start broadcast carries totalsize and position so the receiving screen can
                // size its progress bar before any bytes arrive.
                sendBroadcast(intent);
                File netfile = new File(filePath);
                KLog.e(Tag+filePath);

               // Missing parent folders are created first, because FileOutputStream fails when the
               // directory does not exist.
               if ( !netfile.getParentFile().exists()){
                 netfile.getParentFile().mkdirs();
               }
                FileOutputStream out = new FileOutputStream(netfile);
                // Recorded only once the output file is opened, so the catch block deletes a
                // partial file only when this download created it.
                partFile = netfile;
                int length = -1;
                // A new 5 MB array is allocated for each download, so every concurrent task holds
                // its own buffer.
                byte[] buffer = new byte[REIO_BUFFER_SIZE];
                Log.i(TAG, "start receive file");
                // When the user is not logged in, the loop is skipped. An empty file is left at
                // the path and no done broadcast is sent, since the done check also needs the
                // login state.
                if (Constants.currentLoginState) {
                    // Three conditions are checked after every read: end of stream, the
                    // instance-wide isRun, and this task's own flag. Cancelling therefore takes
                    // effect within one buffer.
                    while ((length = in.read(buffer)) != -1 && isRun && mIsRuns.get(position)) {
                        out.write(buffer, 0, length);
                        if (type.equals("file0")) {
                            intent.setAction("com.gardevik.im.FileFolderListActivity.ProgressBroadCastFolder.Progress0");
                        } else if (type.equals("file1")) {
                            intent.setAction("com.gardevik.im.ReceiveingFileActivity.ProgressReceiveingFile.Progress1");
                        } else if (type.equals("file2")) {
                            intent.setAction("com.gardevik.im.ReceiveFolderListActivity.ProgressReceiveFolderList.Progress2");
                        } else if (type.equals("file3")) {
                            intent.setAction("com.gardevik.im.ReceiveFolderListActivity.ProgressPersonalFileList.Progress3");
                        } else {
                            KLog.e(Tag+filePath+"PROGRESS");
                            intent.setAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.Progress");
                        }
                        if (!destroyed && mIsRuns.get(position)) { //APP销毁
                            // Progress is the share of bytes already on disk, since
                            // FileOutputStream writes straight through. Example: with totalsize
                            // 1,000,000 and 50,000 bytes written, progress is 5.
                            int progress = Double.valueOf((netfile.length() * 1.0 / totalsize) * 100).intValue();
                            // From lastProgress 0, progress 5 is broadcast and lastProgress
                            // becomes 7. The next broadcast then needs progress 10 or more, so
                            // broadcasts come at least five points apart.
                            if (progress - lastProgress > 2) { //进度变化超过阈值时才发送广播
                                lastProgress = progress + 2;
                                intent.putExtra("size", (int) netfile.length());
                                intent.putExtra("fileID", fileID);
                                intent.putExtra("position", position);
                                sendBroadcast(intent);
                            }
                        }
                    }// end while
                    out.flush();
                }
                Log.i(TAG, "stop receive file");
                in.close();
                out.close();
                // 文件接收完成
                if (isRun && Constants.currentLoginState && mIsRuns.get(position)) {
                    if (type.equals("file0")) {
                        intent.setAction("com.gardevik.im.FileFolderListActivity.ProgressBroadCastFolder.Done0");
                    } else if (type.equals("file1")) {
                        intent.setAction("com.gardevik.im.ReceiveingFileActivity.ProgressReceiveingFile.Done1");
                    } else if (type.equals("file2")) {
                        intent.setAction("com.gardevik.im.ReceiveFolderListActivity.ProgressReceiveFolderList.Done2");
                    } else if (type.equals("file3")) {
                        intent.setAction("com.gardevik.im.ReceiveFolderListActivity.ProgressPersonalFileList.Done3");
                    } else {
                        intent.setAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.Done");
                    }
                    // Done carries everything the receiving screen needs to open or file the
                    // result, including the package and folder ids from the original request.
                    intent.putExtra("type", 6000);
                    intent.putExtra("filepath", netfile.getPath());
                    intent.putExtra("filetype", mFileType);
                    intent.putExtra("fileID", fileID);
                    intent.putExtra("viewGuid", viewGuid);
                    intent.putExtra("packageID", packageID);
                    intent.putExtra("folderID", folderID);
                    intent.putExtra("fileCount", fileCount);
                    intent.putExtra("platID", platID);
                    intent.putExtra("position", position);
                    sendBroadcast(intent);
                }
            } else if (statusCode > HttpStatus.SC_OK && mIsRuns.get(position)) {
                sendFailureBroadcast(type, mFileType, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The partial file is deleted and failure is reported only when the service is still
            // alive and this task was not cancelled. cancelItemDownload and onDestroys already
            // delete the file themselves.
            if (!destroyed && Boolean.TRUE.equals(mIsRuns.get(position))) {
                if (partFile != null && partFile.exists()) {
                    partFile.delete();
                }
                sendFailureBroadcast(type, mFileType, position);
            }
        } finally {
            if (!this.destroyed) {
                // Each finished task removes its thread entry, and the one that empties the map
                // stops the service. After onDestroys the first task to arrive here only resets
                // destroyed to false, and later tasks take the normal path.
                mThreads.remove(position);
                if (mThreads.isEmpty()) {
                    this.stopService(mIntent);
                }

            } else {
                destroyed = false;
            }
            // retryGet is still null if an exception happens before getHttpGet returns, so it is
            // only released when it was created.
            if (retryGet != null) {
                retryGet.releaseConnection();
            }
        }
    }

    /**
     * 取消指定位置的下载任务并删除对应的文件
     */
    public void cancelItemDownload(int position) {
        // Does nothing for a position that was never started. Otherwise the flag is cleared first
        // so the copy loop stops after its current read, and the file is deleted right away.
        if (mIsRuns != null && mFiles != null && mIsRuns.get(position) != null) {
            mIsRuns.put(position, false);// 将状态改为false令其停止下载
            File file = mFiles.get(position);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Walks the keys 0 through size minus one and sets each existing flag to false, so it marks
     * entries whose position falls in that range.
     */
    private void cancelAllDownload() {
        if (mIsRuns != null) {
            int len = mIsRuns.size();
            for (int i = 0; i < len; i++) {
                if (mIsRuns.get(i) != null) {
                    mIsRuns.put(i, false);// 将状态改为false令其停止下载
                }
            }
        }
    }


    @Override
    public boolean stopService(Intent name) {
        ActivityManagerUtil.remove("DownloadService");
        return super.stopService(name);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * This public method is not the framework's onDestroy callback. It sets destroyed and isRun
     * first so running loops stop and skip their broadcasts, then deletes every tracked file,
     * interrupts the threads, clears all three static maps, resets per-request fields and stops
     * the service.
     */
    public void onDestroys() {
        KLog.e("文件下载--destory");
        destroyed = true;
        isRun = false;
        try {
            if (mThreads != null && !mThreads.isEmpty()) {
                Iterator<Map.Entry<Integer, Thread>> iterator = mThreads.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, Thread> entry = iterator.next();
                    int position = entry.getKey();
                    Thread thread = entry.getValue();

                    File file = mFiles.get(position);
                    if (file.exists()) {
                        file.delete();
                    }
                    // A thread blocked in a socket read is not woken by interrupt. It stops only
                    // when the read returns or times out and the loop checks isRun.
                    thread.interrupt();// 将所有的已经运行的线程停止
                }
            }

            cancelAllDownload();
            if (mIsRuns != null) {
                mIsRuns.clear();
            }
            if (mThreads != null) {
                mThreads.clear();
            }
            if (mFiles != null) {
                mFiles.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mFileType = null;
        mPosition = 0;
        lastProgress = 0;
        type = null;
        packageID = null;
        folderID = null;
        fileCount = null;
        stopService(mIntent);
    }


    /**
     * A new client is built for every request, with no shared connection pool. It has
     * browser-compatible cookie handling, the library's default retry handler, 20-second connect
     * and read timeouts, and UTF-8 as the content charset.
     */
    private HttpClient getHttpClient() {

        HttpClient httpClient = new HttpClient();

        // 设置 浏览器兼容模式
        httpClient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
        // 设置 请求重试處理
        httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler());
        // 设置 连接超时时间
        httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(TIMEOUT_CONNECTION);
        // 设置 读数据超时时间
        httpClient.getHttpConnectionManager().getParams().setSoTimeout(TIMEOUT_SOCKET);

        httpClient.getParams().setContentCharset(UTF_8);


        return httpClient;
    }

    /**
     * Sets a fixed Host header and keep-alive on each request, and the socket timeout again on the
     * method itself.
     */
    private GetMethod getHttpGet(String url, String cookies, String userAgent) {

        GetMethod httpGet = new GetMethod(url);

        httpGet.getParams().setSoTimeout(TIMEOUT_SOCKET);
        httpGet.setRequestHeader("Host", "www.filehost.example");
        httpGet.setRequestHeader("Connection", "Keep-Alive");
        httpGet.setRequestHeader("Cookie", cookies);
        httpGet.setRequestHeader("User-Agent", userAgent);


        return httpGet;
    }

    public Bitmap getNetBitmap(String url) {
        HttpClient httpClient;
        GetMethod httpGet = null;
        InputStream inputStream;

        Bitmap bitmap = null;
        int retry = 0;

        // A failed attempt waits one second and tries again. Example: the first failure sets retry
        // to 1 and sleeps, the second sets it to 2 and sleeps, and the third sets it to 3, prints
        // the trace, ends the loop and returns null.
        while (retry < RETRY_TIME) {
            try {
                httpClient = getHttpClient();
                httpGet = getHttpGet(url, null, null);

                if (httpClient.executeMethod(httpGet) != HttpStatus.SC_OK) {
                    // 获取失败
                }

                inputStream = httpGet.getResponseBodyAsStream();
                // BitmapFactory.decodeStream returns null when the body is not a decodable image,
                // so callers get null both for bad data and for exhausted retries.
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();

                return bitmap;
            } catch (HttpException e) {
                // 发生致命的异常，可能是协议不对或者返回的内容有问题
                if (++retry < RETRY_TIME) {
                    try {
                        Thread.sleep(1 * 1000);
                    } catch (InterruptedException ie) {}
                } else {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                // 发生网络异常
                if (++retry < RETRY_TIME) {
                    try {
                        Thread.sleep(1 * 1000);
                    } catch (InterruptedException ie) {}
                } else {
                    e.printStackTrace();
                }
            } finally {
                // 释放连接
                httpGet.releaseConnection();
            }
        }

        return bitmap;
    }

}
