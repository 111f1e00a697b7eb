/*
 * Runs a background UDP listener on port 5555 that finds cameras on the local Wi-Fi or hotspot
 * subnet, tracks which ones are free or held by this phone, and reports changes over EventBus. A
 * timer broadcasts "CAM" every 5 seconds. A type-1 reply adds a free camera to the cameras map and
 * starts an HTTP request that sets its resolution. Type-5 heartbeats keep a camera online through
 * a per-camera 10-second timeout posted on the handler. The receive thread, the timeout runnables
 * and set720p all lock the service instance around the shared maps, and USE/RELEASE requests
 * arrive as EventBus events and leave as broadcasts from short-lived threads.
 */
package com.cydelix.tangmeeting.qseye.scan;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.qseye.CameraInfo;
import com.cydelix.tangmeeting.qseye.CameraStatus;
import com.cydelix.tangmeeting.qseye.event.CameraOfflineEvent;
import com.cydelix.tangmeeting.qseye.event.CameraOnlineEvent;
import com.cydelix.tangmeeting.qseye.event.CameraReleaseEvent;
import com.cydelix.tangmeeting.qseye.event.CameraScannedEvent;
import com.cydelix.tangmeeting.qseye.event.CameraUseEvent;
import com.cydelix.tangmeeting.util.NetworkUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 扫描Eye摄像头服务
 */
public class QsEyeService extends Service {
    private static final String TAG = "QsEyeService";

    /**
     * The listening socket is bound to this port and every broadcast also targets it, so commands
     * go out from the same port that replies come back to.
     */
    private static final int SERVER_PORT = 5555;
    /**
     * Discovery request; a camera answers it with the type-1 line described on startServer.
     */
    private static final String MSG_CAM = "CAM";

    /**
     * Receive-loop flag; only stopServer clears it and nothing in this class sets it back to true,
     * so once cleared the loop cannot run again on this instance.
     */
    private boolean looping = true;// 循环接收数据
    /**
     * Keeps onStartCommand and startServer from opening a second socket on the same port; the
     * receive thread clears it when it exits.
     */
    private boolean isServerRunning = false;// 服务器是否正在运行
    private DatagramSocket server;
    /**
     * At most one pending heartbeat timeout per serial number; startTimeout replaces the entry,
     * and either the timeout itself or an "occupied" reply removes it.
     */
    private SimpleArrayMap<String, HeartbeatTimeoutRunnable> runnableMap = new SimpleArrayMap<>();

    /**
     * Counts set720p attempts per serial number; set to 0 when a camera is first added and again
     * after a successful response.
     */
    private Map<String, Integer> retryTimeMap = new HashMap<>();
    /**
     * Retry ceiling for set720p: a camera is dropped once its count exceeds this value, which
     * allows 11 requests in total (counts 0 through 10).
     */
    int tryTime = 10;

    /**
     * Registers for CameraUseEvent and CameraReleaseEvent at construction, and onDestroy
     * unregisters.
     */
    public QsEyeService() {
        EventBus.getDefault().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service only works when started; a bind request throws here.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Single timer thread for the periodic CAM broadcast; stopScan cancels it, and a cancelled
     * Timer rejects new schedules, so startScan cannot run again on this instance.
     */
    private Timer scanTimer = new Timer();
    /**
     * Known cameras keyed by serial number; every read and write of this map happens while holding
     * the service's monitor.
     */
    private SimpleArrayMap<String, CameraStatus> cameras = new SimpleArrayMap<>();
    /**
     * Created in a field initializer, so it posts to the looper of the thread that constructs the
     * service; heartbeat timeouts and the set720p request start run there.
     */
    private Handler handler = new Handler();
    private WifiStateReceiver wifiStateReceiver = new WifiStateReceiver();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(TAG, "onStartCommand()， isServerRunning:" + isServerRunning);
        // The first start opens the socket, starts the scan timer and registers the connectivity
        // receiver; later starts only clear the camera list so that the next replies rebuild it.
        if (!isServerRunning) {
            startServer();
            startScan();
            IntentFilter f = new IntentFilter();
            f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(wifiStateReceiver, f);
        } else {
            synchronized (this) {
                // Pending timeouts for cleared cameras still fire but find no entry and do
                // nothing; a later heartbeat from such a camera triggers a CAM broadcast that
                // brings back its type-1 reply.
                cameras.clear();// 清除摄像头列表，会重新进行扫描
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "service onDestroy()");
        EventBus.getDefault().unregister(this);
        unregisterReceiver(wifiStateReceiver);
        // The timer is cancelled before the socket closes, so no later scan run starts after the
        // socket is gone.
        stopScan();
        stopServer();
        super.onDestroy();
    }

    /**
     * 启动Eye摄像头5秒扫描，组装指令"CAM"发送给eye摄像头，eye回复，接收eye设备ip、sn、fw等信息
     */
    public void startScan() {
        LogUtil.i(TAG, "startScan()");
        // 1秒开始，5秒扫描1次
        scanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    InetAddress addr = getBroadcastAddress();
                    // 发送CAM指令给所有的eye摄像头
                    DatagramPacket packet = new DatagramPacket(MSG_CAM.getBytes(), MSG_CAM.length(), addr,
                            SERVER_PORT);
                    if (server != null && server.isConnected()) {
                        server.send(packet);
                    }
                } catch (final UnknownHostException e) {
                    e.printStackTrace();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }, 1000, 5000);
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        LogUtil.i(TAG, "stopScan()");
        if (scanTimer != null) {
            scanTimer.cancel();
        }
    }

    /**
     * 不停接收eye硬件设备返回的信息
     * <p>
     * 1|SN(序列号)|MODEL_NAME(型号)|FW_VERSION(固件版本)|占用者IP
     * 未被占用或被本机占用的新eye摄像头加入，被其他手机占用的摄像头移除
     * <p>
     * 5|SN|...|占用者IP
     * 已知eye摄像头的心跳
     */
    private void startServer() {
        LogUtil.i(TAG, "startServer()");
        if (!isServerRunning) {
            // Set before the thread starts, so a second onStartCommand arriving before the thread
            // runs sees true.
            isServerRunning = true;
            // All receiving and parsing happens on this one thread, so replies are handled
            // strictly in arrival order.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 服务器启动监听
                        // 服务器开启，并且未关闭的情况下，一直监听，处理客户端发送过来的数据
                        // 1. 判断Eye类型；2.获取Eye基本信息；
                        if (NetworkUtil.isWifiApOpen(QsEyeService.this)) {
                            server = new DatagramSocket(SERVER_PORT, InetAddress.getByName("0.0.0.0"));
                        } else {
                            server = new DatagramSocket(SERVER_PORT);
                        }
                        // Runs until stopServer clears looping or closes the socket; closing
                        // unblocks receive with a SocketException, which is handled below.
                        while (looping && server != null) {
                            // A fresh 300-byte buffer for each datagram; anything longer is cut to
                            // 300 bytes.
                            byte data[] = new byte[300];
                            DatagramPacket packet = new DatagramPacket(data, data.length);
                            server.receive(packet);
                            // Decoded with the platform default charset, using only the received
                            // length.
                            String backData = new String(packet.getData(), 0, packet.getLength());
                            LogUtil.i(TAG, "Server receive: " + backData);
                            InetAddress addr = packet.getAddress();
                            // Parsing and every map change run under the service's monitor, which
                            // is shared with onStartCommand, set720p and the timeout runnables.
                            synchronized (QsEyeService.this) {
                                if (backData.contains("|")) {
                                    // Example: "5|A1|x|N" splits into four fields, so arr[1] is
                                    // the serial number and arr[3] the occupier; in a type-1 line
                                    // the occupier is in arr[4].
                                    String[] arr = backData.split("\\|");
                                    // 只处理以数字类型开头的消息
                                    if (arr.length > 0 && !arr[0].isEmpty() && Character.isDigit(arr[0].charAt(0))) {
                                        int cmdType;
                                        try {
                                            // Text such as "1a" passes the leading-digit check but
                                            // fails here, and the datagram is skipped.
                                            cmdType = Integer.parseInt(arr[0]);
                                        } catch (NumberFormatException e) {
                                            continue;
                                        }
                                        // Occupier fields in replies are compared against this
                                        // value.
                                        String phoneIP = getIpAddress();
                                        if (5 == cmdType) {
                                            // 返回的eye摄像头信息
                                            if (looping && arr.length > 3 && (arr.length <= 2 || !TextUtils.isEmpty(arr[1]))
                                                    && (TextUtils.equals(arr[3], "N") || TextUtils
                                                    .equals(arr[3], phoneIP))) {
                                                String sn = arr[1];
                                                // 如果摄像头列表中已经包含当前摄像头信息
                                                if (cameras.containsKey(sn)) {
                                                    CameraStatus status = cameras.get(sn);
                                                    // 非在线状态->在线，标记在线状态
                                                    if (!status.isOnline()) {
                                                        status.setOnline(true);// 标记在线状态
                                                        status.setHeartBeatTime(System.currentTimeMillis());
                                                        LogUtil.i(TAG, "--> push new camera online: " + sn);
                                                        startTimeout(sn);// 启动摄像头心跳检测
                                                    } else {
                                                        // 标记在线状态，重置Runnable
                                                        status.setHeartBeatTime(System.currentTimeMillis());
                                                        // Each heartbeat pushes the 10-second deadline back,
                                                        // so a camera stays online as long as heartbeats
                                                        // arrive more often than that.
                                                        startTimeout(sn);
                                                    }

                                                    // CameraOnlineEvent is posted only when this phone
                                                    // is the occupier, not for a free camera, and it is
                                                    // posted again on every such heartbeat.
                                                    if (TextUtils.equals(getIpAddress(), arr[3])) {
                                                        EventBus.getDefault().post(new CameraOnlineEvent(status.getCameraInfo()));
                                                    }
                                                } else {
                                                    // 未知摄像头，重新广播CAM指令以获取其信息
                                                    try {
                                                        InetAddress addr1 = getBroadcastAddress();
                                                        DatagramPacket packet1 = new DatagramPacket(MSG_CAM.getBytes(), MSG_CAM.length(), addr1, SERVER_PORT);
                                                        if (server != null) {
                                                            server.send(packet1);
                                                        }
                                                    } catch (final UnknownHostException e) {
                                                        Log.e(TAG, e.getMessage(), e);
                                                    } catch (final IOException e) {
                                                        Log.e(TAG, e.getMessage(), e);
                                                    }
                                                }
                                            }
                                        } else if (1 == cmdType) {
                                            // 读取的eye被占用状态
                                            // 该设备未被使用，还没设置使用对象
                                            boolean ifOpen = false;
                                            // Type 1 needs five fields and a serial; for example,
                                            // "1|A1|M1|2.0" has only four fields and is skipped.
                                            if (arr.length <= 4 || TextUtils.isEmpty(arr[1])) {
                                                continue;
                                            }

                                            if (arr.length > 4) {
                                                // 未被占用 or 某手机字段被占用
                                                if (TextUtils.equals("N", arr[4]) || TextUtils.equals(arr[4], phoneIP)) {
                                                    ifOpen = true;
                                                }
                                            }
                                            // 已经打开
                                            // 并且没有保存记录
                                            if (ifOpen && !cameras.containsKey(arr[1])) {
                                                CameraInfo info = new CameraInfo();
                                                info.setFw_version(arr[3]);// 固件版本
                                                info.setIpAddress(addr.getHostAddress());// ip地址
                                                info.setModelName(arr[2]);// 型号
                                                info.setSerialNumber(arr[1]);// sn
                                                info.setLastIp(arr[4]);// 最后连接的手机ip地址
                                                // status
                                                CameraStatus status = new CameraStatus();
                                                status.setCameraInfo(info);
                                                cameras.put(info.getSerialNumber(), status);
                                                // The counter starts at 0 so that set720p makes its
                                                // first attempt; the camera is already in the map,
                                                // so heartbeats can mark it online before the
                                                // resolution call succeeds.
                                                retryTimeMap.put(info.getSerialNumber(), 0);
                                                // 设置分辨率为720p
                                                set720p(addr.getHostAddress(), info);
                                            } else {
                                                String sn = arr[1];
                                                // 使用后更换了用户,从列表中移除该信息
                                                if (cameras.containsKey(sn)
                                                        && (!TextUtils.equals("N", arr[4]) && !TextUtils.equals(
                                                        arr[4], phoneIP))) {
                                                    // Reached when a known camera now reports a
                                                    // different occupier; both its entry and its pending
                                                    // timeout are dropped, so the timeout cannot post a
                                                    // second offline event.
                                                    cameras.remove(sn);
                                                    Runnable r = runnableMap.remove(sn);
                                                    handler.removeCallbacks(r);
                                                    // 该设备已经被占用，从摄像设备信息列表（cameras）中移除该摄像设备，并停止该摄像设备的心跳检测
                                                    LogUtil.i(TAG, "--> camera occupied:" + sn);
                                                    // 摄像设备被占用，发送摄像设备离线消息
                                                    EventBus.getDefault().post(new CameraOfflineEvent(sn));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (SocketException e) {
                        isServerRunning = false;

                        LogUtil.e(TAG, e.getMessage(), e);
                    } catch (IOException e) {
                        isServerRunning = false;
                        LogUtil.e(TAG, e.getMessage(), e);
                    } finally {
                        // Runs on every exit path, including the normal end after looping is
                        // cleared, so the port is always released.
                        if (server != null) {
                            server.close();
                        }
                        isServerRunning = false;
                    }
                }
            }).start();
        }
    }

    /**
     * 停止udp消息监听
     */
    private void stopServer() {
        LogUtil.i(TAG, "stopServer()");
        // Clearing looping stops the loop and makes the heartbeat check drop late packets; closing
        // the socket unblocks the pending receive.
        looping = false;
        isServerRunning = false;
        if (server != null) {
            server.close();
        }
    }

    /**
     * 发送"USE"指令给摄像设备
     *
     * @param hardwareIp ip地址
     */
    private void sendUsePacket(String hardwareIp) {
        final String ip = NetworkUtil.getIpAddressLastNumber(hardwareIp);
        // EventBus delivers onCameraUse on the main thread, and Android forbids network I/O there,
        // so the send runs on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 发送消息
                try {
                    // The command carries the value NetworkUtil.getIpAddressLastNumber derived
                    // from the given IP, and it goes out as a broadcast rather than to that IP.
                    String message = "USE|" + ip;
                    InetAddress addr = getBroadcastAddress();
                    DatagramPacket packet = new DatagramPacket(message.getBytes(), message.length(), addr, SERVER_PORT);
                    if (server != null) {
                        server.send(packet);
                    }
                } catch (final UnknownHostException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                } catch (final IOException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                }
            }
        }).start();

    }

    /**
     * 发送"RELEASE"指令给摄像设备
     *
     * @param hardwareIp ip地址
     */
    private void sendReleasePacket(String hardwareIp) {
        // Same shape as sendUsePacket, with the RELEASE keyword, and it also sends from a worker
        // thread.
        final String ip = NetworkUtil.getIpAddressLastNumber(hardwareIp);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String message = "RELEASE|" + ip;
                    InetAddress addr = getBroadcastAddress();
                    DatagramPacket packet = new DatagramPacket(message.getBytes(), message.length(), addr, SERVER_PORT);
                    if (server != null) {
                        server.send(packet);
                    }
                } catch (final UnknownHostException e) {
                    e.printStackTrace();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 启动（或重置）设备心跳超时检测
     *
     * @param sn 发送设备sn序列号
     */
    private void startTimeout(String sn) {
        // Any earlier timeout is cancelled and also disarmed through setNeedCheck(false), so one
        // that has already been dequeued does nothing when it runs.
        if (runnableMap.containsKey(sn)) {
            HeartbeatTimeoutRunnable runnable = runnableMap.remove(sn);
            handler.removeCallbacks(runnable);
            runnable.setNeedCheck(false);
        }
        HeartbeatTimeoutRunnable runnable = new HeartbeatTimeoutRunnable(sn);
        // Called under the service's monitor by the receive loop, because the timeout runnable
        // changes runnableMap as well.
        handler.postDelayed(runnable, 10 * 1000);
        runnableMap.put(sn, runnable);
    }

    /**
     * 设置摄像头分辨率 1280*720
     */
    private synchronized void set720p(final String ip, final CameraInfo cameraInfo) {
        // Called first from the receive loop and then again from OkHttp callback threads;
        // synchronizing on the service keeps these calls and the receive loop from changing the
        // maps at the same time.
        final String serialNumber = cameraInfo.getSerialNumber();
        int retryTime = retryTimeMap.get(serialNumber);
        LogUtil.i(TAG, serialNumber + ", set720P time: " + retryTime);
        // Trace: the camera is added with count 0, and each call stores count+1 and sends; the
        // call that sees 10 sends the eleventh request, and the next call sees 11, drops the
        // camera and its counter, and posts nothing.
        if (retryTime > tryTime) {
            LogUtil.i(TAG, "serialNumber, set720P 10 times, return");
            cameras.remove(serialNumber);
            retryTimeMap.remove(serialNumber);
        } else {
            retryTimeMap.put(serialNumber, retryTime + 1);
            // The request is started from the handler's thread, while OkHttp runs it and delivers
            // the callbacks on its own threads.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .get()
                            .url("http://" + ip + "/setting/cgi-bin/fd_control_client?func=fd_set_stream_resolution&data=4")
                            .build();
                    Call call = client.newCall(request);
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            LogUtil.i(TAG, serialNumber + ", set 720P error : " + e.getMessage());

                            // 接口失败后再次调用
                            set720p(ip, cameraInfo);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            LogUtil.i(TAG, serialNumber + ", set 720P : " + response.message());
                            // Success is judged by the HTTP reason phrase being exactly "OK", not
                            // by the status code, and CameraScannedEvent is sent only on success.
                            if (TextUtils.equals("OK", response.message())) {
                                // 发送收到摄像设备消息
                                EventBus.getDefault().post(new CameraScannedEvent(cameraInfo));
                                retryTimeMap.put(serialNumber, 0);// 重置次数
                            } else {
                                set720p(ip, cameraInfo);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 返回广播地址
     *
     * @return 广播地址
     */
    private InetAddress getBroadcastAddress() {
        InetAddress address = null;
        try {
            // 如果是ap模式，发送到热点网段的广播地址
            if (NetworkUtil.isWifiApOpen(this)) {
                address = InetAddress.getByName("192.168.43.255");
            } else {
                WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                DhcpInfo dhcp = wifi.getDhcpInfo();
                // Without DHCP info, the limited broadcast address is used instead.
                if (dhcp == null) {
                    address = InetAddress.getByName("255.255.255.255");
                } else {
                    // Example: host a.b.c.20 with a 24-bit mask gives network a.b.c.0, and OR-ing
                    // in the inverted mask gives broadcast a.b.c.255.
                    int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
                    byte[] quads = new byte[4];
                    // DhcpInfo keeps the first octet in the lowest byte, so shifting by 0, 8, 16
                    // and 24 yields the octets in address order.
                    for (int k = 0; k < 4; k++)
                        quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
                    address = InetAddress.getByAddress(quads);
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        // Null if the lookup failed; callers pass it straight into a DatagramPacket.
        return address;
    }

    /**
     * 获取手机给eye的ip
     */
    private String getIpAddress() {
        // Returns NetworkUtil's last-number form of the phone's IP, which is what the occupier
        // fields of replies are compared against.
        String ip = NetworkUtil.getIpAddress(QsEyeService.this);
        return NetworkUtil.getIpAddressLastNumber(ip);
    }

    /**
     * Posted per camera by startTimeout; if it runs while still armed and the camera is still
     * known, the camera is treated as offline.
     */
    private class HeartbeatTimeoutRunnable implements Runnable {
        private String sn;
        /**
         * Cleared by startTimeout when a newer timeout replaces this one.
         */
        private boolean needCheck = true;

        public HeartbeatTimeoutRunnable(String sn) {
            this.sn = sn;
        }

        public void setNeedCheck(boolean needCheck) {
            this.needCheck = needCheck;
        }

        @Override
        public void run() {
            // Takes the same monitor as the receive loop, so a heartbeat and a timeout cannot
            // interleave on the maps.
            synchronized (QsEyeService.this) {
                if (needCheck && cameras.containsKey(sn)) {
                    cameras.remove(sn);
                    // Once its entry is removed, a later heartbeat for this serial finds no camera
                    // and triggers a CAM broadcast instead of restarting the timeout.
                    runnableMap.remove(sn);
                    LogUtil.i(TAG, "--> camera offline:" + sn);
                    EventBus.getDefault().post(new CameraOfflineEvent(sn));
                }
            }
        }
    }

    /**
     * 网络状态变化广播接收器
     */
    private class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                }
            }
        }
    }

    /**
     * 使用设备
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraUse(CameraUseEvent event) {
        // Delivered on the main thread; sendUsePacket moves the socket send to a worker thread.
        sendUsePacket(event.getIp());
    }

    /**
     * 释放设备
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraRelease(CameraReleaseEvent event) {
        sendReleasePacket(event.getIp());
    }
}
