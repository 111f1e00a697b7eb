// Stand-in for the QR scanner screen (com.google.zxing.activity.CaptureActivity) of a scanner module
// that no registry serves. A camera is a device, so this screen lets the user pick a picture of the
// code instead and decodes it with zxing core. Started with "isscan" (the login screen), the text,
// read as JSON of ScanMess (or "address:port"), goes out as EventMess("scanmess"); otherwise it is
// returned as the result extra "qr_scan_result".
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardevik.im.bean.EventMess;
import com.gardevik.im.bean.ScanMess;
import com.gardevik.im.util.GsonUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.greenrobot.eventbus.EventBus;

import java.io.InputStream;

public class CaptureActivity extends Activity {
    private static final int REQUEST_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView tip = new TextView(this);
        tip.setText("扫描二维码：请选择二维码图片");
        tip.setGravity(Gravity.CENTER);
        root.addView(tip);
        Button pick = new Button(this);
        pick.setText("从相册选择");
        pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICTURE);
            }
        });
        root.addView(pick);
        setContentView(root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String text = decode(data.getData());
        if (text == null) {
            Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
            return;
        }
        deliver(text);
    }

    /** The text of the QR code in the picture, or null. */
    private String decode(Uri uri) {
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                return null;
            }
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    private void deliver(String text) {
        if (getIntent().getBooleanExtra("isscan", false)) {
            ScanMess scanMess = null;
            try {
                scanMess = GsonUtils.GsonToBean(text, ScanMess.class);
            } catch (Exception e) {
                scanMess = null;
            }
            if (scanMess == null) {
                scanMess = new ScanMess();
                String[] parts = text.trim().split(":");
                scanMess.setServeAddress(parts[0]);
                scanMess.setServePort(parts.length > 1 ? parts[1] : "");
            }
            EventBus.getDefault().post(new EventMess("scanmess", scanMess));
        } else {
            Intent result = new Intent();
            result.putExtra("qr_scan_result", text);
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
