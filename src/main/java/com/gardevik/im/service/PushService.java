/*
 * Keeps an MQTT link to a push server in the background and turns server messages and the app's
 * foreground state into status-bar notifications. onStartCommand and onStart read the device id,
 * server ip and port, and user id from the start intent and save them in the "im" preferences.
 * onCreate registers a connectivity receiver that sets isOpenNetWork, and starts a 5-second timer
 * that calls connect() while that flag is set and isConnected is false. connect() builds an
 * MQTTConnection on a pool thread, using the saved settings when mDeviceID is null; the
 * connection's callbacks set and clear the shared isConnected flag. A polling thread started in
 * onStartCommand shows or cancels an "online" notification every 3 seconds until onDestroys sets
 * isStop.
 */
package com.gardevik.im.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.NetUtils;
import com.gardevik.im.util.SharePreferenceUtils;
import com.gardevik.im.util.ThreadPoolUtil;
import com.gardevik.im.view.LoginActivity;
import com.gardevik.im.view.MainTabActivity;
import com.gardevik.im.view.R;
import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttSimpleCallback;
import com.socks.library.KLog;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PushService extends Service {

    public final String TAG = "IM";

    // 心跳时间间隔,单位为秒
    private final short MQTT_KEEP_ALIVE = 30 * 60;// 1800

    private MQTTConnection mMQTTConnection;
    /**
     * The timer task reads this to decide whether to reconnect; it becomes true only after the
     * client reports a live connection, and false on connectionLost or disconnect.
     */
    public boolean isConnected = false;
    // 是否有连接任务正在执行
    private volatile boolean    isConnecting = false;
    private Timer               mAutoConnectionTimer;           // 重连定时器（5秒）
    private NetworkChangedListener mNetworkChangedListener = null;
    /**
     * Starts false, so the timer skips every attempt until the receiver has reported an available
     * network.
     */
    private boolean             isOpenNetWork;
    private String              mCurrentUserid;

    private String              mDeviceID;
    private String              mPushserver_ip;
    private int                 mPushserver_port;

    /**
     * Loop condition of the polling thread; onStartCommand resets it to false and onDestroys sets
     * it to true.
     */
    private boolean             isStop                     = false; // 是否停止通知检测线程
    private ActivityManager     mActivityManager;
    private String              mPackageName;

    @Override
    public void onCreate() {
        super.onCreate();
        KLog.e("PushService");
        // Registers this instance under "PushService"; the stopService override removes the entry.
        ActivityManagerUtil.putObject("PushService", this);
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetworkChangedListener = new NetworkChangedListener();
        registerReceiver(mNetworkChangedListener, mIntentFilter);
        // The timer can start before any start intent arrives; connect() covers this by loading
        // the saved settings.
        beginConnectTimer();
        SharePreferenceUtils.put(getApplicationContext(), "pushservice_tag", true);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        mIntent = intent;
        if (mIntent != null) {
            mDeviceID = mIntent.getStringExtra("device_id");
            mPushserver_ip = mIntent.getStringExtra("pushserver_ip");
            // A missing port extra becomes 0.
            mPushserver_port = mIntent.getIntExtra("pushserver_port", 0);
            mCurrentUserid = mIntent.getStringExtra("currentuserid");
            // Saving these lets connect() rebuild the settings after a restart in which mDeviceID
            // is null.
            saveState("device_id", mDeviceID);
            saveState("pushserver_ip", mPushserver_ip);
            saveIntState("pushserver_port", mPushserver_port);
            saveState("currentuserid", mCurrentUserid);
        }
    }

    /**
     * Writes into the "im" preferences in private mode, and commit() writes synchronously before
     * returning.
     */
    private void saveState(String key, String value) {
        SharedPreferences msharedPreferences = this.getSharedPreferences("im", 0);
        SharedPreferences.Editor meditor = msharedPreferences.edit();
        meditor.putString(key, value);
        meditor.commit();
    }

    private void saveIntState(String key, int value) {
        SharedPreferences msharedPreferences = this.getSharedPreferences("im", 0);
        SharedPreferences.Editor meditor = msharedPreferences.edit();
        meditor.putInt(key, value);
        meditor.commit();
    }

    private String getState(String key) {
        SharedPreferences msharedPreferences = this.getSharedPreferences("im", 0);
        // A missing key comes back as "0", not null, so settings restored in connect() pass its
        // null checks.
        return msharedPreferences.getString(key, "0");
    }

    private int getIntState(String key) {
        SharedPreferences msharedPreferences = this.getSharedPreferences("im", 0);
        return msharedPreferences.getInt(key, 0);
    }

    /**
     * 开启重连Timer
     */
    private void beginConnectTimer() {
        // 关闭连接Timer
        cancelConnectTimer();

        // 启动连接Timer
        mAutoConnectionTimer = new Timer();
        // First run after 5 s, then every 5 s, on the Timer's own thread.
        mAutoConnectionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isOpenNetWork) {
                    KLog.e("每五秒钟重连连接一次");
                } else {
                    return;
                }

                // Reconnects only when no connection is live and NetUtils also reports a connected
                // network.
                if (!isConnected && NetUtils.isNetConnected(getApplicationContext())) {
                    connect();
                }
            }
        }, 1000 * 5, 1000 * 5);
    }

    /**
     * 连接到消息中心
     */
    private synchronized void connect() {
        // synchronized plus this flag: a call made while a job is still pending returns at once.
        if (isConnecting) {
            return;
        }
        isConnecting = true;

        // 把连接放入到线程中进行，不然会阻塞主线程
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // mDeviceID is null after a restart that carried no extras, so all four settings
                // are reloaded from the preferences.
                if (mDeviceID == null) {
                    mDeviceID = getState("device_id");
                    mPushserver_ip = getState("pushserver_ip");
                    mPushserver_port = getIntState("pushserver_port");
                    mCurrentUserid = getState("currentuserid");
                }
                Log.i(TAG, "connect() mCurrentUserid ====================================================== :" + mCurrentUserid);
                if (mPushserver_ip != null && mDeviceID != null) {
                    try {
                        Log.i(TAG, "connect() mDeviceID ====================================================== :" + mDeviceID);
                        // The constructor connects, subscribes and catches its own MqttException,
                        // so a failed attempt leaves isConnected false and the next timer tick
                        // tries again.
                        mMQTTConnection = new MQTTConnection(mPushserver_ip, mDeviceID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Cleared whether or not the attempt succeeded, because the exception is caught
                // above.
                isConnecting = false;
            }
        });
    }

    /**
     * 关闭连接定时器
     */
    private void cancelConnectTimer() {
        // cancel() stops any future runs, and nulling the field lets beginConnectTimer create a
        // fresh Timer.
        if (mAutoConnectionTimer != null) {
            mAutoConnectionTimer.cancel();
            mAutoConnectionTimer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        onDestroys();
        super.onDestroy();
    }

    /**
     * 当服务销毁时调用的方法
     */
    public void onDestroys() {

        // The timer is cancelled first so that no new connect job is queued while the connection
        // is being closed.
        cancelConnectTimer();
        isConnected = true;
        // Ends the polling loop after its current 3-second sleep.
        isStop = true;
        if (mNetworkChangedListener != null) {
            unregisterReceiver(mNetworkChangedListener);
            mNetworkChangedListener = null;
        }
        if (mMQTTConnection != null) {
            mMQTTConnection.disconnect();
            mMQTTConnection = null;
        }
        // Stops the service with the last start intent; the stopService override also removes the
        // registry entry.
        if (mIntent != null) {
            stopService(mIntent);
        }
    }

    @Override
    public boolean stopService(Intent name) {
        ActivityManagerUtil.remove("PushService");
        return super.stopService(name);
    }

    /**
     * 当系统网络发生变化,会时时检测网络
     */
    private class NetworkChangedListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // getActiveNetworkInfo returns null when there is no network, and the flag then stays
            // false.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean isNetWorkState = false;
                if (connectivityManager.getActiveNetworkInfo() != null) {
                    isNetWorkState = connectivityManager.getActiveNetworkInfo().isAvailable();
                }

                if (isNetWorkState) {
                    isOpenNetWork = true;
                } else if (!isNetWorkState) {
                    isOpenNetWork = false;
                }
            }
        }
    }

    /**
     * Connects, subscribes and sends one keep-alive, all inside its constructor; as the
     * MqttSimpleCallback it receives messages in publishArrived and sets isConnected false in
     * connectionLost.
     */
    private class MQTTConnection implements MqttSimpleCallback {

        private IMqttClient mIMqttClient = null;

        // Creates a new connection given the broker address and initial topic
        public MQTTConnection(String pushserver_ip, String deviceID) {
            Log.i(TAG, "MQTTConnection() >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

            // Create connection spec
            /** tcp://MQTT安装的服务器地址@MQTT定义的端口号 **/
            String mqttConnSpec = "tcp://" + pushserver_ip + "@" + mPushserver_port;
                //mIMqttClient相当于一个MQTT客户端连接.
            try {
                mIMqttClient = MqttClient.createMqttClient(mqttConnSpec, null);

                // 创建好连接之后，进行MQTT连接操作
                if (mIMqttClient != null) {
                    // 注册自己设备的Token以备服务器Push使用。
                    mIMqttClient.connect("tokudu/" + mDeviceID, // ClientID：也称为TOKEN，是用在MQTT上登记一个设备身份用的，即一个ID可以登记一个设备到MQTT服务器上，后面方便服务器进行PUSH消息时用。
                            true, MQTT_KEEP_ALIVE);// cleanStart：如果为真表示服务器需要将之前的连接信息都清除掉，从新开始，一般设为真.

                    // 注册接收消息的回调
                    mIMqttClient.registerSimpleHandler(this);

                    // isConnected is set only after the client confirms the connection; subscribe
                    // and the keep-alive happen only in that case.
                    if (mIMqttClient != null && mIMqttClient.isConnected()) {
                        Log.i(TAG, "MQTTConnection() isConnected  >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                        isConnected = true;
                        // The topic uses the deviceID parameter and the client id uses the
                        // mDeviceID field; connect() passes the same value to both.
                        String[] topic = {"tokudu/" + deviceID};
                        int[] qos = {0};
                        // 订阅本设备的主题
                        mIMqttClient.subscribe(topic, qos);

                        /**
                         * <p>
                         * 描述：连接登记完成后再发保持心跳的消息
                         * </p>
                         */
                        sendKeepAlive();
                    }
                }
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

        /** 保持心跳 */
        public void sendKeepAlive() throws MqttException {
            Log.i(TAG, "sendKeepAlive >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            // 第一个参数是topic主题，第二个参数 是消息，第三个参数是 qos，第四个参数是是否保留
            mIMqttClient.publish("tokudu/keepalive", mDeviceID.getBytes(), 0, false);

        }

        /**
         * <p>
         * 描述：MQTT 订阅的消息会调到这里来了。
         * </p>
         */
        @Override
        public void publishArrived(String topicName, byte[] message, int qos, boolean retained) {
            // Decodes with the platform default charset.
            String msg = new String(message);
            Log.i(TAG, "publishArrived msg ============================================= " + msg);
            // Passes the message to showNotification(String), which notifies only when no login or
            // main activity is registered and the user's setting is on.
            showNotification(msg);
        }

        /**
         * <p>
         * 描述：标记MQTT连接已断开
         * </p>
         */
        public void disconnect() {
            Log.i(TAG, "disconnect >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            // Cleared before the client call, so the flag is false even if disconnect throws.
            isConnected = false;
            try {
                if (mIMqttClient != null) {
                    mIMqttClient.disconnect();
                }
            } catch (MqttException e) {
                e.printStackTrace();
            }

        }

        // MQTT客户端连接丢失的时候调用
        @Override
        public void connectionLost() throws Exception {
            Log.i(TAG, "connectionLost >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            // On its next tick the timer sees false and reconnects once the network is available.
            isConnected = false;
        }
    }

    /**
     * Cancels id 1, the online-status notification; message notifications use id 0.
     */
    public void cancelNotification() {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nm = (NotificationManager) getSystemService(ns);
        nm.cancel(1);
    }

    /**
     * 获取用户设置项
     *
     * @param context
     * @param keyname
     * @return
     */
    private boolean getState(Context context, String keyname) {
        SharedPreferences msharedPreferences = context.getSharedPreferences("im", 0);
        boolean tag = msharedPreferences.getBoolean(keyname + "_" + mCurrentUserid, false);
        return tag;
    }

    /**
     * 播放提示音
     *
     * @param context
     */
    private void playSound(Context context) {
        try {
            SoundPool sp;
            // SoundPool loads asynchronously, so the 1-second sleep gives the clip time to load
            // before play; this blocks the calling thread for that second.
            sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            final int sourceid = sp.load(context, R.raw.msg, 0);
            Thread.sleep(1000);
            AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            sp.play(sourceid, streamVolume, streamVolume, 1, 0, 1f);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 震动
     *
     * @param context
     */
    private void startShake(Context context) {
        Vibrator vibrator = null;
        try {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

            // Waits 800 ms, vibrates 50 ms, waits 400 ms and vibrates 30 ms; a repeat index of -1
            // plays the pattern once.
            long[] pattern = {800, 50, 400, 30};
            vibrator.vibrate(pattern, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 发出Notification的method */
    private void showNotification(String msg) {
        // 创建一个NotificationManager的引用
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // 定义Notification的各种属性
        Notification notification = new Notification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击后自动清除该通知
        notification.icon = R.drawable.notification_icon;
        notification.when = System.currentTimeMillis();
        notification.tickerText = getString(R.string.remind_push);

        // Tapping the notification opens LoginActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, LoginActivity.class), 0);
        notification.contentIntent = contentIntent;
        MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
        LoginActivity loginActivity = (LoginActivity) ActivityManagerUtil.getObject("LoginActivity");

        // Posts id 0 only when neither MainTabActivity nor LoginActivity is registered and the
        // per-user "remind_push" setting is true; otherwise cancelAll also clears the online
        // notification, id 1.
        if (mainTabActivity == null && loginActivity == null) {
            if (getState(this, "remind_push")) {
                mNotificationManager.notify(0, notification);
                playSound(this);
            }
        } else {
            mNotificationManager.cancelAll();
        }
    }

    /**
     * 获取当前用户所在页面的类,没有则返回主页面
     */
    private Class getCurrentClass() throws ClassNotFoundException {
        // Looks up a registry entry keyed by the user id and returns its class, or
        // MainTabActivity.class when there is none.
        return ActivityManagerUtil.getObject(mCurrentUserid) == null ? MainTabActivity.class
                : ActivityManagerUtil.getObject(mCurrentUserid).getClass();
    }

    /**
     * Last start intent, kept so that onDestroys can pass it to stopService.
     */
    private Intent mIntent;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mIntent = intent;
        if (mIntent != null) {
            mDeviceID = mIntent.getStringExtra("device_id");
            mPushserver_ip = mIntent.getStringExtra("pushserver_ip");
            mPushserver_port = mIntent.getIntExtra("pushserver_port", 0);
            mCurrentUserid = mIntent.getStringExtra("currentuserid");
            saveState("device_id", mDeviceID);
            saveState("pushserver_ip", mPushserver_ip);
            saveIntState("pushserver_port", mPushserver_port);
            saveState("currentuserid", mCurrentUserid);
        }
        // Must be set before the polling thread calls isAppOnForeground.
        mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        mPackageName = getPackageName();

        // Each onStartCommand starts another polling thread, and all of them end on isStop.
        isStop = false;
        new Thread() {

            @Override
            public void run() {
                try {
                    while (!isStop) {
                        // Every 3 s: in the foreground, id 1 is cancelled. In the background with
                        // both activities registered, id 1 is shown. In the background with
                        // neither registered, it is cancelled. Any other mix leaves it unchanged.
                        // An exception, interruption included, ends the loop.
                        Thread.sleep(3000);
                        MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
                        LoginActivity loginActivity = (LoginActivity) ActivityManagerUtil.getObject("LoginActivity");
                        if (isAppOnForeground()) {
                            cancelNotification();
                        } else if (!isAppOnForeground() && mainTabActivity != null && loginActivity != null) {
                            showNotification();
                        } else if (!isAppOnForeground() && mainTabActivity == null && loginActivity == null) {
                            cancelNotification();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
        // The default implementation calls onStart and returns the default sticky start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    public boolean isAppOnForeground() {

        boolean isForeground = false;

        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = mActivityManager.getRunningAppProcesses();
        if (appProcessInfos != null) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : appProcessInfos) {
                // Matches only a process whose name equals the package name, at foreground
                // importance.
                if (runningAppProcessInfo.processName.equals(mPackageName)
                        && runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isForeground = true;
                    break;
                }
            }
        }

        return isForeground;
    }

    /** 后台在线状态通知（id 1），点击打开主界面，回到前台或退出时清除 */
    private void showNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.notification_icon, getString(R.string.online_status_msg), System.currentTimeMillis());
        notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainTabActivity.class), 0);
        // The fixed id 1 makes each call replace the previous online notification, not add
        // another.
        mNotificationManager.notify(1, notification);
    }

}
