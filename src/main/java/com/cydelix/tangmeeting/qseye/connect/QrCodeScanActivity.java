/*
 * Shows the Wi-Fi network's credentials as a QR code on a white full-screen layout, then waits on
 * the EventBus for a camera to report itself online. onCreate builds the views, forms the payload
 * with wifiText, draws it with encode, and registers the activity last; onDestroy unregisters it.
 * The first CameraOnlineEvent copies the camera's fields into the result intent and finishes the
 * activity, so each launch reports at most one camera.
 */
package com.cydelix.tangmeeting.qseye.connect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.qseye.CameraInfo;
import com.cydelix.tangmeeting.qseye.event.CameraOnlineEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the Wi-Fi network (extras "ssid", "pwd") as a QR code for a QsEye camera to scan, so that
 * it joins that network. When a camera comes online there, it goes back to QsEyeConnectActivity
 * with result code 10 and the camera's qseye_ip / qseye_sn / qseye_version / qseye_model.
 */
public class QrCodeScanActivity extends Activity {
    private static final String TAG = "QrCodeScanActivity";
    /**
     * The caller checks for this code; the qseye_ extras are only set together with it.
     */
    static final int RESULT_CAMERA_ONLINE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String ssid = getIntent().getStringExtra("ssid");
        String pwd = getIntent().getStringExtra("pwd");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.WHITE);
        TextView tip = new TextView(this);
        tip.setText(R.string.gnet_qseye_qrcode_tip);
        tip.setGravity(Gravity.CENTER);
        root.addView(tip);
        ImageView code = new ImageView(this);
        // 240 dp converted to pixels (at density 3.0 this is 720 px). The same value sizes both
        // the bitmap and the ImageView, so the code is shown without scaling.
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        code.setImageBitmap(encode(wifiText(ssid, pwd), size));
        root.addView(code, new LinearLayout.LayoutParams(size, size));
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Paired with the unregister in onDestroy; until then the bus keeps a reference to this
        // activity.
        EventBus.getDefault().register(this);
    }

    /**
     * The network in the common Wi-Fi QR form: WIFI:S:&lt;ssid&gt;;T:WPA;P:&lt;password&gt;;; (no
     * T and P for an open network), with \ ; , : " escaped.
     */
    static String wifiText(String ssid, String pwd) {
        StringBuilder sb = new StringBuilder("WIFI:S:").append(escape(ssid)).append(';');
        // A null or empty password means an open network, so the T and P fields are left out:
        // ("Home", "") gives WIFI:S:Home;; and ("Home", "pw") gives WIFI:S:Home;T:WPA;P:pw;;.
        if (pwd != null && !pwd.isEmpty()) {
            sb.append("T:WPA;P:").append(escape(pwd)).append(';');
        }
        // This final ';' closes the whole record, which is why every form ends in two semicolons.
        return sb.append(';').toString();
    }

    private static String escape(String s) {
        // Each of \ ; , : " gets a backslash in front, so a;b becomes a\;b; a null value gives an
        // empty field rather than the text "null".
        return s == null ? "" : s.replaceAll("([\\\\;,:\"])", "\\\\$1");
    }

    private static Bitmap encode(String text, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
        // Filled with white first, so only the set modules need painting black; if encoding fails,
        // the caller still gets a blank white image rather than null.
        bitmap.eraseColor(Color.WHITE);
        try {
            // Requesting size by size makes the matrix the same size as the bitmap, so x and y
            // index both directly.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    if (matrix.get(x, y)) {
                        bitmap.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        } catch (WriterException e) {
            LogUtil.e(TAG, "qr code: " + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Delivered on the main thread, so setResult and finish run on the UI thread. Finishing leads
     * to onDestroy, which unregisters the activity, so later events no longer arrive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraOnline(CameraOnlineEvent event) {
        CameraInfo cameraInfo = event.getCameraInfo();
        Intent result = new Intent();
        result.putExtra("qseye_ip", cameraInfo.getIpAddress());
        result.putExtra("qseye_sn", cameraInfo.getSerialNumber());
        result.putExtra("qseye_version", cameraInfo.getFw_version());
        result.putExtra("qseye_model", cameraInfo.getModelName());
        setResult(RESULT_CAMERA_ONLINE, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no event reaches the activity while it is being
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
