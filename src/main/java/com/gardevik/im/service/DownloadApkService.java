/*
 * Downloads a file from the URL given in the start intent into external storage on a background
 * thread, and reports its progress through broadcasts. onStart registers the service with
 * ActivityManagerUtil, resets the shared stop flag and byte count, and then starts a thread that
 * runs downloadApk. downloadApk broadcasts a start event and a progress event per chunk, then
 * either a done event with the file path or a failure event with the apk name. On every path it
 * ends by calling the overridden stopService. stopDownload sets the flag that the read loop
 * checks.
 */
package com.gardevik.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadApkService extends Service {
	/**
	 * The field is static, so it is shared by every instance; each start resets it to false.
	 */
	static boolean stop = false;
	Intent globalIntent;
	public Object mutex = new Object();
	String fileUrl;
	String fileName;
	String fileID;
	String filePath;
	/**
	 * This is the running count of bytes written, sent as "position" in each progress broadcast.
	 */
	long position;

	@Override
	public void onStart(Intent intent1, int startId) {
		super.onStart(intent1, startId);
		// restarted by the system after it was killed: nothing to download
		if (intent1 == null) {
			stopSelf();
			return;
		}
		// The service is registered under this key so other code can reach it, for example to call
		// stopDownload; stopService removes the entry.
		ActivityManagerUtil.putObject("DownloadApkService", this);

		globalIntent = intent1;
		position = 0;
		stop = false;
		fileUrl = globalIntent.getStringExtra("url");
		fileName = globalIntent.getStringExtra("apkname");

		new Thread() {

			@Override
			public void run() {
				// The worker thread gets its own Looper so Toast can be shown from it; Looper.loop
				// blocks after downloadApk returns.
				Looper.prepare();
				downloadApk(fileUrl);
				Looper.loop();
			}
		}.start();

	}

	private void downloadApk(String fileUrl) {
		Log.d("downloadurl", "downloadurl = " + fileUrl);
		try {
			URL url = new URL(fileUrl);
			HttpURLConnection huc = (HttpURLConnection) url.openConnection();
			huc.setRequestMethod("GET");
			huc.setRequestProperty("Connection", "Keep-Alive");
			huc.setRequestProperty("Cache-Control", "no-cache");
			huc.setChunkedStreamingMode(512 * 1024);
			if ("POST".equalsIgnoreCase(huc.getRequestMethod())) {
				huc.setDoInput(true);
				huc.setDoOutput(true);
			}
			huc.setUseCaches(false);
			huc.connect();
			huc.setConnectTimeout(10000); // Timeout 10 Seconds
			int responseCode = huc.getResponseCode();
			Log.d("method", huc.getRequestMethod());
			Log.d("url is", fileUrl);
			Log.d("response code", responseCode + "");

			if (responseCode == 200) {
				Intent intent = new Intent();
				InputStream is = huc.getInputStream();
				intent.putExtra("apkname", fileName);
				intent.setAction("com.gardevik.im.startdownload");
				sendBroadcast(intent);

				// The name comes from the last URL segment, split at its first dot: "App.V2.apk"
				// gives "app" and "v2.apk", so the file is saved as "app.v2.apk".
				String apkName = fileUrl.substring(fileUrl.lastIndexOf('/') + 1, fileUrl.length());
				String apkNa = apkName.substring(0, apkName.indexOf('.')).toLowerCase();
				String apkEx = apkName.substring(apkName.indexOf('.') + 1, apkName.length()).toLowerCase();

				int buffersize = 1024 * 100;
				byte[] buffer = new byte[buffersize];
				String filePath = Environment.getExternalStorageDirectory() + "/GMPP/download/" + apkNa + "."
						+ apkEx;
				Log.d("file", "file" + filePath);
				File myTempFile = new File(filePath);
				if (!myTempFile.getParentFile().exists())
					myTempFile.getParentFile().mkdirs();
				// Any older file at the same path is removed, so each download writes into an
				// empty file.
				if (myTempFile.exists())
					myTempFile.delete();
				myTempFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(myTempFile);
				Intent sendIntent = new Intent();
				while (true) {
					int length = is.read(buffer);
					if (length == -1)
						break;
					// The flag is checked only after a read, so a stopped download drops the chunk
					// just read.
					if (stop)
						break;
					fos.write(buffer, 0, length);
					try {
						// This one-second pause per chunk limits progress broadcasts to at most
						// one per second.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					position += length;
					// totalsize is the Content-Length header value, or -1 when the server sent
					// none.
					sendIntent.putExtra("totalsize", huc.getContentLength());
					sendIntent.putExtra("position", position);
					sendIntent.setAction("com.gardevik.im.downloadapk");
					sendBroadcast(sendIntent);

				}
				// Only a finished download flushes and closes the file and reports its absolute
				// path; a stopped one closes only the input stream.
				if (!stop) {
					fos.flush();
					is.close();
					fos.close();
					Intent doneIntent = new Intent();
					doneIntent.setAction("com.gardevik.im.done");
					doneIntent.putExtra("apkdir", myTempFile.getAbsolutePath());
					sendBroadcast(doneIntent);
				} else {
					is.close();
				}
			} else {
				// Any status other than 200 counts as a failure; the download is not retried.
				Intent doneIntent = new Intent();
				doneIntent.setAction("com.gardevik.im.failure");
				doneIntent.putExtra("apkname", fileName);
				sendBroadcast(doneIntent);
				Toast.makeText(this, "连接失败", 2 * 1000).show();
			}
		} catch (MalformedURLException e) {
			Log.e("MalformedURLException", "MalformedURLException = " + e.getMessage());
			DialogUtil.dismissDialog();
			Intent doneIntent = new Intent();
			doneIntent.setAction("com.gardevik.im.failure");
			doneIntent.putExtra("apkname", fileName);
			sendBroadcast(doneIntent);
			Toast.makeText(this, "连接失败", 2 * 1000).show();
		} catch (IOException e) {
			Log.e("IOException", "IOException = " + e.getMessage());
			DialogUtil.dismissDialog();
			Intent doneIntent = new Intent();
			doneIntent.setAction("com.gardevik.im.failure");
			doneIntent.putExtra("apkname", fileName);
			sendBroadcast(doneIntent);
			Toast.makeText(this, "连接失败", 2 * 1000).show();
		} finally {
			// This runs on success, failure and stop alike, so the service unregisters itself and
			// dismisses the popup.
			if (globalIntent != null) {
				this.stopService(globalIntent);
			}
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public boolean stopService(Intent name) {
		ActivityManagerUtil.remove("DownloadApkService");
		DialogUtil.dismissPopupWindow();
		return super.stopService(name);
	}

	public void stopDownload() {
		// The flag is only set here; the download thread sees it on its next pass, after at most
		// one read and one sleep.
		synchronized (mutex) {
			stop = true;
		}
	}
}
