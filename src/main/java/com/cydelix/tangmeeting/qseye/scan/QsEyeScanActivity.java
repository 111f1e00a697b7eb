/*
 * Runs a screen that looks for cameras on the local network and lets the user connect to one.
 * QsEyeService is started one second after creation, and EventBus events then report cameras being
 * scanned, coming online and going offline. The cameras map, keyed by serial number, is shared
 * with hardwareCtn. A 20-second scan timeout sends the user to QsEyeConnectActivity if nothing is
 * found. Tapping a camera starts a 12-second connect timeout, and a matching online event returns
 * the camera's details to the caller with result code 10.
 */
package com.cydelix.tangmeeting.qseye.scan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.components.ErrorTipNew;
import com.cydelix.tangmeeting.qseye.CameraInfo;
import com.cydelix.tangmeeting.qseye.connect.QsEyeConnectActivity;
import com.cydelix.tangmeeting.qseye.event.CameraOfflineEvent;
import com.cydelix.tangmeeting.qseye.event.CameraOnlineEvent;
import com.cydelix.tangmeeting.qseye.event.CameraReleaseEvent;
import com.cydelix.tangmeeting.qseye.event.CameraScannedEvent;
import com.cydelix.tangmeeting.qseye.event.CameraUseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QsEyeScanActivity extends BaseToolbarActivity {

    private static final String TAG = "QsEyeScan";

    /**
     * Milliseconds ConnectTimeoutRunnable waits before hardwareLayout is shown the failed status
     * (2).
     */
    private static final long CONNECT_TIME_OUT = 12000;
    private static final long SCAN_TIME_OUT = 20 * 1000;

    /**
     * True from a camera tap until the matching online event or cancel, which blocks the
     * scan-timeout redirect; the connect timeout leaves it set.
     */
    private boolean isConnecting = false;
    private boolean isFromMeeting = false;
    /**
     * Set in onPause and cleared in onResume; while true, gotoConnect does nothing and an empty
     * list after an offline event does not rearm the scan timeout.
     */
    private boolean isPause = false;

    private View scanView;
    private Handler handler;
    private ScanTimeoutRunnable scanTimeoutRunnable;
    private ConnectTimeoutRunnable connectTimeoutRunnable;
    private TextView scanStatus;
    private HardwareContainer hardwareCtn;
    private HardwareConnectLayout hardwareLayout;
    private View scanViewLayout;

    private ErrorTipNew mScanTip;

    /**
     * Scanned cameras keyed by serial number, so a camera reported twice is listed once; the same
     * map is handed to hardwareCtn in onCreate.
     */
    private SimpleArrayMap<String, CameraInfo> cameras;
    /**
     * Camera last tapped; its serial number is what onCameraOnline matches, and cancel sends its
     * release event.
     */
    private CameraInfo currenConnectingCamera;

    private String ssid;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qs_eye_scan);

        handler = new Handler();
        scanView = findViewById(R.id.scan_view);
        hardwareCtn = (HardwareContainer) findViewById(R.id.gnet_hardware_ctn);
        ImageView pageUpView = (ImageView) findViewById(R.id.gnet_scan_page_up);
        ImageView pageDownView = (ImageView) findViewById(R.id.gnet_scan_page_down);
        hardwareCtn.setPageView(pageDownView, pageUpView);
        hardwareLayout = (HardwareConnectLayout) findViewById(R.id.gnet_hardware_connect_layout);
        scanViewLayout = findViewById(R.id.gnet_qseye_scan_view);
        scanStatus = (TextView) findViewById(R.id.gnet_qs_eye_scan_status);
        mScanTip = (ErrorTipNew) findViewById(R.id.gnet_qseye_scan_tip);

        AppBar appBar = (AppBar) findViewById(R.id.gnet_qs_eye_scan_appbar);
        // Right button skips scanning and opens the connect screen at once, also stopping the
        // pending scan timeout so it cannot open a second copy.
        appBar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoConnect(false);
                stopScanTimeout();
            }
        });
        appBar.setAppBarActionListener(new AppBar.AppBarActionListener() {
            @Override
            public void onUpButtonClicked() {
                finish();
                stopScanTimeout();
            }
        });
        if (getIntent().hasExtra("scan_from_meeting")) {
            isFromMeeting = true;
        }
        cameras = new SimpleArrayMap<>();
        // Registration must come before the service starts below, or early scan events would be
        // missed; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // start the scanning service a moment after the screen is set up
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(QsEyeScanActivity.this, QsEyeService.class);
                startService(intent);
            }
        }, 1000);

        // Cancel reverses the tap: list and scan view fade back in, the connect layout hides, and
        // the camera is released by IP over EventBus.
        hardwareLayout.setActionListener(new HardwareConnectLayout.ActionListener() {
            @Override
            public void cancelClicked() {
                isConnecting = false;
                scanViewLayout.animate().alpha(1.0f).setDuration(300).start();
                hardwareCtn.animate().alpha(1.0f).setDuration(300).start();
                hardwareLayout.setVisibility(View.INVISIBLE);
                hardwareLayout.animate().alpha(0.0f).setDuration(200).start();
                sendReleaseCamera(currenConnectingCamera);
            }
        });
        mScanTip.hideLeftIcon();
        mScanTip.setContentText(R.string.gnet_qseye_connect_tip);
        mScanTip.setTextAlignCenter();

        hardwareCtn.setCallback(new HardwareContainer.Callback() {
            @Override
            public void onViewClicked(CameraInfo cameraInfo, String hardwareName) {
                // Enters connecting mode, fades the list out and the connect layout in, then arms
                // a fresh 12-second connect timeout after dropping any earlier one.
                isConnecting = true;
                scanViewLayout.animate().alpha(0).setDuration(200).start();
                hardwareCtn.animate().alpha(0.0f).setDuration(200).start();
                hardwareLayout.setAlpha(0.0f);
                hardwareLayout.setVisibility(View.VISIBLE);
                hardwareLayout.animate().alpha(1).setDuration(300).start();

                currenConnectingCamera = cameraInfo;

                hardwareLayout.startConnect(hardwareName);
                handler.removeCallbacks(connectTimeoutRunnable);
                connectTimeoutRunnable = new ConnectTimeoutRunnable();
                handler.postDelayed(connectTimeoutRunnable, CONNECT_TIME_OUT);
                sendUseCamera(cameraInfo);
                stopScanTimeout();
            }
        });
        hardwareCtn.setCameras(cameras);
    }

    private void sendUseCamera(CameraInfo cameraInfo) {
        // Cameras are addressed by IP address in use/release events but by serial number
        // everywhere else here.
        EventBus.getDefault().post(new CameraUseEvent(cameraInfo.getIpAddress()));
    }

    private void sendReleaseCamera(CameraInfo cameraInfo) {
        EventBus.getDefault().post(new CameraReleaseEvent(cameraInfo.getIpAddress()));
    }

    @Override
    protected void onStart() {
        startScanAnim();
        super.onStart();
    }

    @Override
    public void onResume() {
        isPause = false;
        // Only an empty list restarts scanning; for example, resuming with no cameras shows the
        // scanning text and, if none appear within 20 seconds, the connect screen opens 2 seconds
        // later, 22 seconds in all.
        if (cameras != null && cameras.size() <= 0) {
            scanStatus.setTextColor(ContextCompat.getColor(this, R.color.gnet_text_gray));
            scanStatus.setText(getString(R.string.gnet_qseye_scaning));
            startScanTimeout();
        }
        super.onResume();
    }

    private void startScanAnim() {
        // Spins the scan image endlessly, one turn every 2 seconds at constant speed, about a
        // pivot at 50% of its width and 45% of its height.
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.45f);
        animation.setDuration(2000);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        scanView.startAnimation(animation);
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_qs_eye_scan;
    }

    @Override
    protected void initViewsAndEvents() {

    }

    private void startScanTimeout() {
        scanTimeoutRunnable = new ScanTimeoutRunnable();
        handler.postDelayed(scanTimeoutRunnable, SCAN_TIME_OUT);
    }

    private void stopScanTimeout() {
        // Setting the cancel flag as well as removing the callback makes sure a runnable already
        // dequeued does nothing.
        if (scanTimeoutRunnable != null) {
            scanTimeoutRunnable.setCanceled(true);
            handler.removeCallbacks(scanTimeoutRunnable);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraScanned(CameraScannedEvent event) {
        CameraInfo cameraInfo = event.getCameraInfo();
        LogUtil.i(TAG, "--> camera scanned:" + cameraInfo.getSerialNumber());
        // A repeated serial number changes nothing in the list, but the scan timeout below is
        // stopped for every scanned event.
        if (!cameras.containsKey(cameraInfo.getSerialNumber())) {
            cameras.put(cameraInfo.getSerialNumber(), cameraInfo);
            hardwareCtn.addHardware(cameraInfo);
            scanStatus.setTextColor(ContextCompat.getColor(this, R.color.gnet_text_gray));
            scanStatus.setText(getString(R.string.gnet_qseye_scan_result));
        }
        stopScanTimeout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraOnline(final CameraOnlineEvent event) {
        final CameraInfo cameraInfo = event.getCameraInfo();
        LogUtil.i(TAG, "--> camera online:" + cameraInfo.getSerialNumber());
        // Only an online event for the camera being connected counts; others, or one arriving
        // after cancel, are ignored.
        if (isConnecting && currenConnectingCamera != null && TextUtils.equals(
                currenConnectingCamera.getSerialNumber(), cameraInfo.getSerialNumber())) {
            isConnecting = false;
            handler.removeCallbacks(connectTimeoutRunnable);
            // Status 1 shows success; the 2-second delay below lets it stay visible before the
            // screen closes.
            hardwareLayout.updateConnectStatus(1);
            LogUtil.i(TAG, "--> camera online, stop connect");
            // hand the connected camera back to the caller after showing the success state
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent result = new Intent();
                    result.putExtra("qseye_ip", cameraInfo.getIpAddress());
                    LogUtil.i(TAG, "--> ip:" + cameraInfo.getIpAddress());
                    result.putExtra("qseye_sn", cameraInfo.getSerialNumber());
                    result.putExtra("qseye_version", cameraInfo.getFw_version());
                    result.putExtra("qseye_model", event.getCameraInfo().getModelName());
                    // Result code 10 with the ip, sn, version and model extras is the success
                    // result this screen returns; onActivityResult forwards the same code from the
                    // connect screen.
                    setResult(10, result);
                    finish();
                }
            }, 2000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraOffline(CameraOfflineEvent event) {
        String sn = event.getSerialNumber();
        if (cameras.containsKey(sn)) {
            // The index is read before removal so hardwareCtn gets the position the camera held in
            // the map.
            int index = cameras.indexOfKey(sn);
            cameras.remove(sn);
            hardwareCtn.onHaredwareRemoved(sn, index);
            // When the last camera goes offline on a visible screen, the scan timeout starts
            // again, so the user is moved to the connect screen if no camera returns.
            if (cameras.size() == 0 && !isPause) {
                startScanTimeout();
            }
        }
    }

    private class ScanTimeoutRunnable implements Runnable {

        private boolean isCanceled = false;

        public void setCanceled(boolean canceled) {
            isCanceled = canceled;
        }

        @Override
        public void run() {
            // Rechecked at fire time because a camera may have appeared or a connect begun during
            // the 20 seconds.
            if (!isCanceled && !isConnecting && cameras != null && cameras.size() <= 0) {
                LogUtil.i(TAG, "--> scan time out, go to connect new hardware");
                scanStatus.setTextColor(
                        ContextCompat.getColor(QsEyeScanActivity.this, R.color.gnet_color_warning));
                scanStatus.setText(getString(R.string.gnet_qseye_no_scaned));
                gotoConnect(true);
            }
        }
    }

    private class ConnectTimeoutRunnable implements Runnable {
        @Override
        public void run() {
            // Only shows the failure status (2); isConnecting stays true, so a late online event
            // can still complete the connection.
            if (isConnecting) {
                LogUtil.i(TAG, "--> camera connect time out, stop connect");
                hardwareLayout.updateConnectStatus(2);
            }
        }
    }

    private void gotoConnect(boolean delay) {
        // The pause check happens at call time, not when the delayed runnable runs; delay true
        // waits 2 seconds so the warning text can be read.
        if (!isPause) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(QsEyeScanActivity.this,
                            QsEyeConnectActivity.class);
                    startActivityForResult(intent, 256);
                }
            }, delay ? 2000 : 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    public void onDestroy() {
        // Drops every pending runnable, including the delayed result and connect-screen launches,
        // so none runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        // The scanning service is stopped only when isBackPressed() reports true; otherwise it
        // keeps running after this screen closes.
        if (isBackPressed()) {
            Intent intent = new Intent(this, QsEyeService.class);
            stopService(intent);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 256) {
            // Code 10 from the connect screen means a camera was connected there, so its data is
            // passed straight to this screen's caller; code 12 closes without a result, and other
            // codes leave this screen open.
            if (resultCode == 10) {
                setResult(resultCode, data);
                finish();
            } else if (resultCode == 12) {
                finish();
            }
        }
    }

}
