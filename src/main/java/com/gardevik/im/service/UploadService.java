/*
 * Uploads a file picked by a calling screen to a file server in two HTTP steps and reports each
 * stage by broadcast. Each start intent spawns a worker thread, keyed by list position, that
 * fetches a key string with a GET (getUploadString) and then posts the file as multipart form data
 * under that key (upload). Start, Done and failure broadcasts carry the position so the receiver
 * can match them to a list row. Threads live in a static map and per-upload output streams in an
 * instance map; the upload that empties the thread map stops the service, while cancelItemUpload
 * and onDestroys clear the streams' run flags.
 */
package com.gardevik.im.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.util.ActivityManagerUtil;
import com.socks.library.KLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传文件Service
 */
public class UploadService extends Service {
    private final String TAG = "IM";
    private Intent mIntent;                                      //intent对象
    /**
     * Static, so it is shared by every instance of this class. Keyed by list position, so a second
     * start with the same position replaces the earlier entry. An empty map is the signal to stop
     * the service.
     */
    private static Map<Integer, Thread> mThreads = new HashMap<>();   //线程对象
    private String mFilename;                                    //上传时显示的文件名
    private String mFilepath;                                    //上传的文件路径
    private String mFileType;                                    //上传的文件类型
    private int mPosition;                                       //上传的文件在列表中的位置
    /**
     * The stream currently writing each position. Its run flag is what cancellation clears and
     * what upload checks after the response, to tell a cancelled upload from a real one.
     */
    private Map<Integer,MultiPartFormOutputStream> mOuts = new HashMap<>();
    /**
     * Platform id of the latest start request as a string, "0" when the extra is absent; it
     * selects which server URL is used.
     */
    private String platID;
    /**
     * Cleared only by onDestroys; volatile because worker threads read it while the main thread
     * may write it.
     */
    private volatile boolean isRun = true;                          //标志对象

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        //把服务对象添加到服务对象管理器(统一处理退出程序)
        ActivityManagerUtil.putObject("UploadService", this);
        // Stored before the null check, so a null start intent replaces the intent later passed to
        // stopService. Each start also overwrites the other fields, so they describe only the
        // latest request.
        mIntent = intent;
        if (intent != null) {
            mFilename = intent.getStringExtra("filename");
            mFilepath = intent.getStringExtra("filepath");
            mFileType = intent.getStringExtra("filetype");
            mPosition = intent.getIntExtra("position", 0);
            platID = String.valueOf(intent.getIntExtra("platid",0));
            //接收Activity传递过来的文件信息并开启线程进行文件上传操作
            final String filename = mFilename;
            final String filepath = mFilepath;
            final int position = mPosition;
            final String platId = platID, fileType = mFileType;
           final  Thread mThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Prepares a looper for code on this thread that needs one. Because quitSafely
                    // runs before loop, loop returns at once and the thread ends after the upload.
                    Looper.prepare();
                    upload(getUploadString(position, platId), filename, filepath, position, platId, fileType);
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            };
            mThread.start();
            // Registered under the position so that upload's cleanup and onDestroys can find this
            // thread.
            mThreads.put(mPosition,mThread);
        }
    }

    /**
     * 获取上传文件所需的key字符串
     *
     * @return 服务器返回的字符串，失败时为null
     */
    public String getUploadString(int position, String platID) {
        // Stays null on any failure, which makes upload skip the POST.
        String result = null;
        StringBuffer actionNetUrl = new StringBuffer();
        try {
            SharedPreferences spf = getSharedPreferences("im",MODE_PRIVATE);
            String url = spf.getString("trustplat"+platID,null);
            // A stored URL under "trustplat"+id (e.g. "trustplat5" for platid 5) is used only when
            // the request's platform differs from Constants.currentPlatid. The stored URL is
            // joined with no slash, while the default address gets one.
            if (url != null && !platID.equals(String.valueOf(Constants.currentPlatid))) {
                actionNetUrl.append(url + "Services/FileService/browserUpload.ashx?act=12&algo=0600");
            }else{
                actionNetUrl.append(Constants.fileServeraddress + "/Services/FileService/browserUpload.ashx?act=12&algo=0600");
            }
            Log.i(TAG, "actionUrl = " + actionNetUrl.toString());
            HttpURLConnection urlConn = (HttpURLConnection)MultiPartFormOutputStream.createConnection(new URL(actionNetUrl.toString()), "GET", null);
            urlConn.setRequestProperty("Connection", "Keep-Alive");
            urlConn.setRequestProperty("Cache-Control", "no-cache");
            urlConn.setConnectTimeout(10 * 1000);
            // getResponseCode sends the request and waits for the status.
            int responseCode = urlConn.getResponseCode();
            Log.i(TAG, "getUploadString responseCode = " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // The whole body, with its line breaks dropped, becomes the key that upload
                // appends to its URL.
                result = convertStreamToString(urlConn.getInputStream());
            } else {
                // For a non-200 status, a failure broadcast of type 6001 goes out for this
                // position, and then null is returned.
                Intent intent = new Intent();
                intent.setAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.failure");
                intent.putExtra("type", 6001);
                intent.putExtra("position", position);
                sendBroadcast(intent);
            }
        } catch (Exception e) {
            // Any exception, such as a malformed URL, a timeout or an IO error, gives the same
            // failure broadcast as a bad status.
            Intent intent = new Intent();
            intent.setAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.failure");
            intent.putExtra("type", 6001);
            intent.putExtra("position", position);
            sendBroadcast(intent);
        }
        return result;
    }

    /**
     * 流转换成String
     * @param is  InputStream 参数
     * @return String
     */
    public String convertStreamToString(InputStream is) {
        // Uses the platform default charset. Lines are joined with no separator, so a body
        // "ab\ncd" becomes "abcd".
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            // On a read error the text read so far is still returned.
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, so callers need not close it.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * 上传文件
     * @param tString  上传文件字符串
     * @param filename 文件名
     * @param filepath 文件路径
     * @param position 文件在列表中的位置
     */
    public void upload(String tString, String filename, String filepath, int position, String platID, String mFileType) {
        // A null key means getUploadString has already broadcast a failure, so only the thread
        // bookkeeping in the else branch runs.
        if (tString != null) {
            StringBuffer actionNetUrl = new StringBuffer();
            try {
                File file = new File(filepath);
                // The file is opened before the Start broadcast, so a missing file goes straight
                // to the catch block and a failure broadcast, with no Start.
                InputStream in = new FileInputStream(file);
                Intent intent = new Intent();
                // The length is cast to int, so sizes above Integer.MAX_VALUE do not fit this
                // extra.
                intent.putExtra("totalsize", (int) file.length());
                intent.putExtra("position", position);
                intent.setAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.Start");
                sendBroadcast(intent);
                Thread.sleep(100);
                SharedPreferences spf = getSharedPreferences("im",MODE_PRIVATE);
                String url = spf.getString("trustplat"+platID,null);
                // Same server choice as in getUploadString, so both requests go to the same host.
                if (url != null && !platID.equals(String.valueOf(Constants.currentPlatid))) {
                    actionNetUrl.append(url + "Services/FileService/browserUpload.ashx?");
                }else{
                    actionNetUrl.append(Constants.fileServeraddress + "/Services/FileService/browserUpload.ashx?");
                }
                actionNetUrl.append("act=11");
                // The key parameter is the fixed prefix followed by the fetched string: a returned
                // "abc" gives key=0600abc.
                actionNetUrl.append("&key=0600" + tString);
                actionNetUrl.append("&AppNamespace=yyh");
                actionNetUrl.append("&FileExtentAttribute=jpg");
                actionNetUrl.append("&FileDesc=image");
                actionNetUrl.append("&Active=1");
                KLog.e("文件上传actionUrl = " + actionNetUrl.toString());
                URL url0 = new URL(actionNetUrl.toString());
                HttpURLConnection urlConn = (HttpURLConnection)MultiPartFormOutputStream.createConnection(url0, "POST", null);
                urlConn.setRequestProperty("Accept", "*/*");
                String boundary = MultiPartFormOutputStream.createBoundary();
                urlConn.setRequestProperty("Content-Type", MultiPartFormOutputStream.getContentType(boundary));
                urlConn.setRequestProperty("Connection", "Keep-Alive");
                urlConn.setRequestProperty("Cache-Control", "no-cache");
                // Chunked mode with 512 KB chunks streams the body without a known length instead
                // of buffering it whole.
                urlConn.setChunkedStreamingMode(1024 * 512);
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                urlConn.setUseCaches(false);
                urlConn.setConnectTimeout(10 * 1000);
                MultiPartFormOutputStream out = new MultiPartFormOutputStream(urlConn.getOutputStream(), boundary);
                // Registered before writing so cancelItemUpload can reach this stream while
                // writeFile runs.
                mOuts.put(position, out);
                // The file name is URL-encoded as UTF-8. isRun is passed by value, so clearing the
                // field later does not reach this call.
                out.writeFile(this, "myText", "text/plain", URLEncoder.encode(filename, "utf-8"), in, position,isRun);
                out.close();
                int resCode = urlConn.getResponseCode();
                Log.i(TAG, "upload responseCode = " + resCode);
                // Success needs status 200, a live service, and this position's stream still
                // registered with its run flag set. A cancelled upload that still got 200 drops to
                // the else branch.
                if (resCode == HttpURLConnection.HTTP_OK&& isRun && mOuts.get(position) != null && mOuts.get(position).isIsRun()) {
                    /**获取上传文件返回的数据的文件对应的标识Id*/
                    String uploadXml = convertStreamToString(urlConn.getInputStream());
                    // The body is URL-decoded, then every & is escaped so the XML parser accepts
                    // it. This also turns an existing "&amp;" into "&amp;amp;".
                    String newUploadXml = URLDecoder.decode(uploadXml, "utf-8");
                    Log.i(TAG, "uploadXml ================== " + newUploadXml);
                    SaxParse parse = SaxParse.newInstance();
                    MyDefaultHandler handlerss = new MyDefaultHandler();
                    String newUploadXml0 = newUploadXml.replaceAll("&", "&amp;");
                    parse.parse(newUploadXml0, handlerss);
                    List<Map<String, String>> templist = handlerss.getNodeList();
                    String FileID = null;
                    String EditGuid = null;
                    String ViewGuid = null;
                    String FileSize = null;
                    String OrigName = null;
                    // If several nodes carry FileID, the last one wins. A node with FileID but
                    // missing one of the other four keys throws on toString, and the catch block
                    // turns that into a failure broadcast.
                    for (Map<String, String> node : templist) {
                        if (node.get("FileID") != null) {
                            FileID = node.get("FileID").toString();
                            EditGuid = node.get("EditGuid").toString();
                            ViewGuid = node.get("ViewGuid").toString();
                            FileSize = node.get("FileSize").toString();
                            OrigName = node.get("OrigName").toString();
                        }
                    }
                    // Done needs both a FileID and Constants.currentLoginState. Otherwise a
                    // failure is reported even though the HTTP upload succeeded.
                    if (FileID != null&&Constants.currentLoginState) {
                        KLog.e("Constants.currentLoginState");
                        KLog.e(file.getPath()+"**6001"+FileID+"   "+EditGuid+"       "+OrigName+mFileType+"  "+position);
                        // The Start intent is reused, so Done also carries totalsize.
                        intent.putExtra("filepath", file.getPath());
                        intent.putExtra("type", 6001);
                        intent.putExtra("FileID", FileID);
                        intent.putExtra("EditGuid", EditGuid);
                        intent.putExtra("ViewGuid", ViewGuid);
                        intent.putExtra("FileSize", FileSize);
                        intent.putExtra("OrigName", OrigName);
                        intent.putExtra("filetype", mFileType);
                        intent.putExtra("position", position);
                        intent.setAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.Done");
                        sendBroadcast(intent);
                    } else {
                        intent.setAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.failure");
                        intent.putExtra("type", 6001);
                        intent.putExtra("filetype", mFileType);
                        intent.putExtra("position", position);
                        if (mOuts.get(position) != null) {
                            // isRun tells the receiver whether the stream was still active, which
                            // lets it tell a cancellation from an error.
                            intent.putExtra("isRun", mOuts.get(position).isIsRun());
                        }
                        sendBroadcast(intent);
                    }
                } else {
                    // Cancelled uploads, and uploads in a destroyed service, end without a
                    // broadcast; only live uploads with a bad status report failure.
                    if (isRun && mOuts.get(position) != null && mOuts.get(position).isIsRun()) {
                        intent.setAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.failure");
                        intent.putExtra("type", 6001);
                        intent.putExtra("filetype", mFileType);
                        intent.putExtra("position", position);
                        if (mOuts.get(position) != null) {
                            intent.putExtra("isRun", mOuts.get(position).isIsRun());
                        }
                        sendBroadcast(intent);
                    }
                }
            } catch (Exception e) {
                // Unlike the non-200 branch, this one broadcasts a failure even after
                // cancellation, adding isRun when the stream is still registered.
                Intent intent = new Intent();
                intent.setAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.failure");
                intent.putExtra("type", 6001);
                intent.putExtra("filetype", mFileType);
                intent.putExtra("position", position);
                if (mOuts.get(position) != null) {
                    intent.putExtra("isRun", mOuts.get(position).isIsRun());
                }
                sendBroadcast(intent);
                e.printStackTrace();
            }finally {
                // Runs on every path once a key was fetched. The upload that leaves the thread map
                // empty stops the service with the latest start intent.
                mOuts.remove(position);
                mThreads.remove(position);
                if (mThreads.isEmpty()) {
                    stopService(mIntent);   //停止服务
                }

            }
        } else {
            // No stream was registered on this path, so only the thread entry is removed.
            mThreads.remove(position);
            if (mThreads.isEmpty()) {
                stopService(mIntent);   //停止服务
            }
        }
    }

    @Override
    public boolean stopService(Intent name) {
        //从服务对象管理器移除当前服务对象
        ActivityManagerUtil.remove("UploadService");
        return super.stopService(name);
    }

    /**
     * Only clears the stream's run flag. A position that is not currently writing, because it has
     * not started or has already finished, is ignored.
     */
    public void cancelItemUpload(int position) {
        if (mOuts.get(position) != null) {
            mOuts.get(position).setIsRun(false);
        }

    }
    /**
     * Clears the run flag on every registered stream.
     */
    private void cancelAllUpload(){
        if (mOuts != null) {
            Collection<MultiPartFormOutputStream> outs = mOuts.values();
            for (MultiPartFormOutputStream out : outs){
                if (out != null) {
                    out.setIsRun(false);
                }
            }
        }
    }

    /**
     * Must be called explicitly; it is not the lifecycle onDestroy. Flags are cleared before
     * threads are interrupted, then both maps are emptied, the service is stopped, and isRun is
     * set false last. Because mThreads is static, clearing it drops the threads of every instance,
     * and worker cleanup later finds the map empty and calls stopService again.
     */
    public void onDestroys() {
        cancelAllUpload();
        if (mThreads != null && !mThreads.isEmpty()) {
            Collection<Thread> threads = mThreads.values();
            for (Thread thread : threads){
                try {
                    thread.interrupt();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        if (mOuts != null) {
            mOuts.clear();
        }
        if (mThreads != null) {
            mThreads.clear();
        }
        stopService(mIntent);   //停止服务
        mFilename = null;
        mFilepath = null;
        mFileType = null;
        mPosition = 0;
        isRun = false;
    }
}
