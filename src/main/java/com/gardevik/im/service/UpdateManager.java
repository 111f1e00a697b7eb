/*
 * Handles app self-update and the upload progress dialog. showDownloadDialog opens a
 * non-cancelable progress dialog and starts a thread that streams the static apkUrl into one fixed
 * file, posting progress to mHandler. When the stream ends, the handler clears a cached preference
 * and closes the dialog. It then opens the package installer, but only if the file's package name
 * and signatures match the running app, and kills the process. apkUrl and versionAgreeSnNew must
 * be set before showDownloadDialog is called. parseVersionCodeFromSn queries the version service
 * and returns the first complete record.
 */
package com.gardevik.im.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.VersionBean;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.view.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UpdateManager {

	private Context mContext;
	
	
	/**
	 * The context inflates views, starts the upload service and installer, and opens preferences,
	 * including those touched later from the download handler.
	 */
	public UpdateManager(Context context) {
		mContext = context;
	}
	
	/**
	 * 删除缓存MD5值
	 */
	public void deleteIconMd5(Context context) {
		// Removes the per-user key built from "office_md5_" and the current user id from the "im"
		// preferences; commit writes synchronously, and any failure is only printed.
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences("im", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.remove("office_md5_" + Constants.currentUserid);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	public Dialog uploadFileDialog;
	/**
	 * Shared by the upload and download dialogs: whichever dialog was built last owns it, and
	 * mHandler updates that bar.
	 */
	public ProgressBar mProgress;

	/**
	 * The dialog cannot be dismissed by back or outside taps, so the cancel button is the only way
	 * out, and it also stops the upload service.
	 */
	public void showUploadFileDialog(Context context, String filePath, int position, String categoryID) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.selectUploadFile));
		View v = LayoutInflater.from(mContext).inflate(R.layout.updateprogress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		builder.setView(v);
		builder.setNegativeButton(context.getString(R.string.updateCancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The service is looked up by name in ActivityManagerUtil; when nothing is
				// registered, cancel only closes the dialog.
				UploadService mUploadService = (UploadService) ActivityManagerUtil.getObject("UploadService");
				if (mUploadService != null) {
					mUploadService.onDestroys();
				}
			}
		});
		uploadFileDialog = builder.create();
		uploadFileDialog.setCancelable(false);
		uploadFileDialog.show();
		new Thread() {

			@Override
			public void run() {
				super.run();

				Intent mIntent = new Intent(mContext, UploadService.class);
				// Name is the text after the last '/', type the text after the last '.';
				// "/a/b/report.pdf" gives "report.pdf" and "pdf", while a path with no dot makes
				// lastIndexOf return -1 and the whole path becomes the type.
				mIntent.putExtra("filename", filePath.substring(filePath.lastIndexOf("/") + 1));
				mIntent.putExtra("filepath", filePath);
				mIntent.putExtra("filetype", filePath.substring(filePath.lastIndexOf(".") + 1));
				mIntent.putExtra("position", position);
				mContext.startService(mIntent);
			}
		}.start();
	}
	
	
	
	
	/* 下载保存路径 */
	private final String savePath = "/sdcard/GardevikIM/";

	/**
	 * Every download overwrites this one path, and installApk reads it back from the same path.
	 */
	private final String saveFileName = savePath + "GardevikIM.apk";
	/**
	 * Static, so one value is shared by all instances; UpdateVersionAsyncTask assigns it before a
	 * download starts.
	 */
	public static String apkUrl;// 下载地址

	/**
	 * Saved to the "version_info" preferences by installApk once the installer has been launched.
	 */
	public String versionAgreeSnNew;

	private final int DOWN_UPDATE = 8;

	private final int DOWN_OVER = 9;

	/**
	 * Percentage from 0 to 100, written by the download thread and read by mHandler when it
	 * handles DOWN_UPDATE.
	 */
	private int progress;

	private Thread downLoadThread; // 下载线程

	/**
	 * Set by the cancel button; the download loop checks it after each chunk and stops before
	 * reading again.
	 */
	private boolean interceptFlag = false; // 拦截标志

	private Dialog downloadDialog;

	/**
	 * 下载的Handler
	 */
	private Handler mHandler = new Handler() {
		// The no-argument Handler is created while UpdateManager is constructed, so these messages
		// run on that thread's looper, not on the download thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress); // 更新进度
				break;
			case DOWN_OVER:
				// Order matters: the installer activity is started before killProcess ends the
				// app, and killProcess runs even when installApk returned early.
				deleteIconMd5(mContext);
				downloadDialog.dismiss(); // 取消下载对话框显示
				installApk(versionAgreeSnNew);
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			default:
				break;
			}
		}
	};
	
	public void showDownloadDialog() {
		downloadDialog = DialogUtil.showDialog(mContext, LayoutInflater.from(mContext).inflate(R.layout.upgrade_performdialog, null),
				"");
		downloadDialog.setCancelable(false);
		// Rebinds mProgress to the download dialog's bar, replacing any bar left from an upload
		// dialog.
		mProgress = (ProgressBar) downloadDialog.findViewById(R.id.upgrade_performdialog_progress);
		Button upgrade_performdialog_cancel = (Button) downloadDialog.findViewById(R.id.upgrade_performdialog_cancel);
		upgrade_performdialog_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downloadDialog.dismiss();
				// The download thread sees the flag on its next loop check; it then closes the
				// partial file, and no DOWN_OVER is sent, so nothing is installed.
				interceptFlag = true;
			}
		});
		downloadApk();

	}
    private void downloadApk() {
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
    }

    /**
	 * 打开APK程序
	 */
    private void installApk(String versionAgreeSn) {
    	
		File apkfile = new File(saveFileName);
		// A missing file makes this return silently.
		if (!apkfile.exists()) {
			return;
		}
		if (!isSignedLikeSelf(apkfile)) {
			// A file that fails the check is deleted, so it cannot be opened again from
			// saveFileName.
			apkfile.delete();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(i);
		SharedPreferences sp = mContext.getSharedPreferences("version_info", Context.MODE_PRIVATE);
		sp.edit().putString("versionAgreeSn", versionAgreeSn).commit();
    }

    /**
     * Reads the signatures of the archive and of the installed app. Returns false if the archive
     * cannot be parsed, has no signatures, or declares another package name, and also on any
     * exception. Otherwise Arrays.equals compares both arrays element by element, in order.
     */
    private boolean isSignedLikeSelf(File apkfile) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo self = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !mContext.getPackageName().equals(archive.packageName)) {
				return false;
			}
			return Arrays.equals(archive.signatures, self.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
    }
    
    private Runnable mdownApkRunnable = new Runnable() {
    	public void run() {
    		try {
    			URL url = new URL(apkUrl);
    			
    			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    			conn.connect();
    			// Used only for the progress percentage; the loop itself ends on the read result,
    			// not on this length.
    			int length = conn.getContentLength();

    			InputStream is = conn.getInputStream();
    			File file = new File(savePath);
    			if (!file.exists())
    				file.mkdir();
    			String apkFile = saveFileName;
    			File ApkFile = new File(apkFile);
    			FileOutputStream fos = new FileOutputStream(ApkFile);
    			int count = 0;

    			byte[] buf = new byte[1024];

    			// Each pass reads up to 1024 bytes, adds them to count, recomputes progress and
    			// posts DOWN_UPDATE. For example, count 3072 of length 4096 gives (3072/4096)*100
    			// = 75. A read of zero or less posts DOWN_OVER and breaks before writing.
    			do {
    				int numread = is.read(buf);
	    			count += numread;
	    			progress = (int) (((float) count / length) * 100);
	    			mHandler.sendEmptyMessage(DOWN_UPDATE);
	    			if (numread <= 0) {  
	    				mHandler.sendEmptyMessage(DOWN_OVER);   
	     			break;
	    			}fos.write(buf, 0, numread);
	    		}while(interceptFlag ==false); //点击取消就停止下载.    
    		// Streams are closed here only after the loop exits normally; an exception goes
    		// straight to the catch blocks.
    		fos.close();
    		is.close();

    		} catch (MalformedURLException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}

    	}
    };


	/**
	 * Returns the first node that has DownPath, VersionSn and VersionAgreeSn. The result is null
	 * on a non-200 response, on no match, or on any exception. This includes a matching node
	 * without VersionInfo, whose toString call throws.
	 */
	public VersionBean parseVersionCodeFromSn(String address, String port) {

		// Unlike the query in UpdateVersionAsyncTask, this one adds an AppId parameter.
		String actionNetUrl = "http://" + address + ":" + port + "/WebService/IM/VersionUpdate/MobileVersionUpdateService.aspx?Type=Android&AppId=GARDEVIK.GTP.GXT";

		try {
			URL url = new URL(actionNetUrl);

			HttpURLConnection urlConn = (HttpURLConnection) MultiPartFormOutputStream.createConnection(url, "GET", null);
			urlConn.setRequestMethod("GET");
			urlConn.setRequestProperty("Connection", "Keep-Alive");
			urlConn.setRequestProperty("Cache-Control", "no-cache");
			// Sets only the connect timeout, to 10 seconds; no read timeout is set.
			urlConn.setConnectTimeout(10000);
			
			int responseCode = urlConn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				String respString = convertStreamToString(urlConn.getInputStream());
				
				SaxParse saxParse = SaxParse.newInstance();
				MyDefaultHandler myDH=new MyDefaultHandler();
				saxParse.parse(respString, myDH);  //具体解析过程
				List<Map<String,String>> nodeList=myDH.getNodeList();
				
				Iterator<Map<String,String>> iter = nodeList.iterator();
				while(iter.hasNext()) {
					Map<String,String> map = iter.next();
					if(map.get("DownPath") != null && 
							map.get("VersionSn") != null &&  map.get("VersionAgreeSn") != null){
						VersionBean bean = new VersionBean();
						String downpath = map.get("DownPath").toString();
						String versionSn = map.get("VersionSn").toString();
						String versionAgreeSn = map.get("VersionAgreeSn").toString();
						String versionInfo =  map.get("VersionInfo").toString();
						
						bean.setDownPath(downpath);
						bean.setVersionAgreeSn(versionAgreeSn);
						bean.setVersionInfo(versionInfo);
						bean.setVersionSn(versionSn);
						return bean;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 转化成响应字符串
	 * 
	 * @param is
	 * @return
	 */
	private String convertStreamToString(InputStream is) {
		// Appends "\n" after every line, so the result always ends with a newline unless the
		// stream is empty. A read error returns the text read so far, and the stream is closed
		// either way.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
