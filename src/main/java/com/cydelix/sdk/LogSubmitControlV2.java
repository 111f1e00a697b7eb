/*
 * logSubmit first builds the zip on the calling thread, then attaches it and the app version to
 * the request and uploads it through HttpMethods. Every outcome, a zip failure included, reaches
 * the callback through answer as a BaseResp.
 */
package com.cydelix.sdk;

import com.cydelix.TangSdkApp;
import com.cydelix.http.biz.req.LogSubmitReq;
import com.cydelix.http.biz.resp.UploadlogResp;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.util.SystemUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Uploads the SDK logs: zips the log folder together with the user's description and the meeting
 * the logs are about, sends the zip to the meeting service and answers the callback.
 */
public class LogSubmitControlV2<T> {
    private static final String TAG = "LogSubmitControlV2";
    private final TangCallback<T> callback;

    public LogSubmitControlV2(TangCallback<T> callback) {
        this.callback = callback;
    }

    public void logSubmit(LogSubmitReq req, String desc) {
        File zip;
        try {
            zip = zipLogs(req, desc);
        } catch (IOException e) {
            LogUtil.e(TAG, "zip logs failed", e);
            // The upload is skipped when zipping fails, and the host sees code -1 with the
            // IOException's message.
            answer(false, -1, e.getMessage());
            return;
        }
        req.setZipFile(zip);
        req.setProductVersion(SystemUtils.getAppVersion());
        HttpMethods.getInstance().uploadlog(req, new BaseSubscriber<UploadlogResp>() {
            @Override
            public void onSuccess(UploadlogResp data) {
                // Success is reported as code 0 with an empty message; the upload's response data
                // is not passed on.
                answer(true, 0, "");
            }

            @Override
            public void onFailed(int code, String message, Object errorData) {
                answer(false, code, message);
            }
        });
    }

    private void answer(boolean result, int code, String message) {
        // With a null callback the result goes nowhere.
        if (callback != null) {
            BaseResp<T> resp = new BaseResp<>();
            resp.setReturn(result, code, message);
            callback.onCallback(resp);
        }
    }

    private File zipLogs(LogSubmitReq req, String desc) throws IOException {
        File logDir = new File(TangSdkApp.getLogPath());
        // There is one file per user id in the cache dir, so a later upload for the same user
        // overwrites it.
        File zip = new File(TangSdkApp.getAppContext().getCacheDir(), "log_" + req.getUserId() + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("feedback.txt"));
            // The first entry holds the description (empty for null), a newline, then
            // req.getData() as JSON.
            String text = (desc == null ? "" : desc) + "\n" + new Gson().toJson(req.getData());
            out.write(text.getBytes("UTF-8"));
            out.closeEntry();
            File[] logs = logDir.listFiles();
            // listFiles gives null when the log folder is missing or unreadable, and the zip then
            // holds only feedback.txt.
            if (logs != null) {
                byte[] buf = new byte[8192];
                for (File log : logs) {
                    // Only plain files at the top level go in; subfolders are skipped, not walked.
                    if (!log.isFile()) {
                        continue;
                    }
                    out.putNextEntry(new ZipEntry(log.getName()));
                    try (InputStream in = new FileInputStream(log)) {
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    }
                    out.closeEntry();
                }
            }
        }
        return zip;
    }
}
