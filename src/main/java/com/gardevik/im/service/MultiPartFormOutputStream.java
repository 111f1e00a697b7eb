/*
 * Writes a multipart/form-data request body in a fixed order. createConnection opens the
 * connection, and the caller sets its Content-Type from getContentType, using a boundary from
 * createBoundary. The caller then wraps the output stream with that same boundary, calls writeFile
 * once per file, and calls close to write the end marker. Every chunk written sends a progress
 * broadcast, and setIsRun(false) from another thread stops the copy before its next read.
 */
package com.gardevik.im.service;

import android.content.Context;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

/**
 * multipart/form-data 请求体的写出：上传文件时按块写出并广播进度，可随时取消
 */
public class MultiPartFormOutputStream {

	private static final String NEWLINE = "\r\n";
	private static final String PREFIX = "--";
	/** 上传进度广播 */
	private static final String ACTION_PROGRESS = "com.gardevik.im.TalkActivity.DownloadBroadCasta.Progress";

	private final DataOutputStream out;
	private final String boundary;
	/** 为 false 时停止写出（取消上传） */
	private volatile boolean isRun = true;

	public MultiPartFormOutputStream(OutputStream os, String boundary) {
		this.out = new DataOutputStream(os);
		this.boundary = boundary;
	}

	/**
	 * @功能 打开到 url 的连接（proxy 为 null 时直连）
	 */
	public static URLConnection createConnection(URL url, String method, Proxy proxy) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) (proxy == null ? url.openConnection() : url.openConnection(proxy));
		conn.setRequestMethod(method);
		// Only POST enables output, so with any other method the connection's output stream cannot
		// be written.
		if ("POST".equals(method)) {
			conn.setDoOutput(true);
		}
		conn.setDoInput(true);
		conn.setUseCaches(false);
		return conn;
	}

	public static String createBoundary() {
		// The time in hexadecimal follows twenty dashes; for example, a millisecond value of 4096
		// gives the suffix 1000.
		return "--------------------" + Long.toString(System.currentTimeMillis(), 16);
	}

	public static String getContentType(String boundary) {
		return "multipart/form-data; boundary=" + boundary;
	}

	/**
	 * @功能 写出一个文件字段；每写出一块广播一次已上传的字节数（extras size、position），run 或 isRun 为 false 时停止
	 */
	public void writeFile(Context context, String name, String mimeType, String fileName, InputStream is, int position,
			boolean run) throws IOException {
		out.writeBytes(PREFIX + boundary + NEWLINE);
		// This header goes out as UTF-8 bytes so that non-ASCII names survive; writeBytes, used
		// for the other lines, keeps only the low byte of each char.
		out.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + NEWLINE)
				.getBytes("UTF-8"));
		if (mimeType != null) {
			out.writeBytes("Content-Type: " + mimeType + NEWLINE);
		}
		out.writeBytes(NEWLINE);
		byte[] data = new byte[8192];
		int size = 0;
		int r;
		try {
			// run is fixed for the whole call, while the volatile isRun is read again on every
			// pass. When either is false, the loop stops and the part is closed with the bytes
			// written so far.
			while (run && isRun && (r = is.read(data, 0, data.length)) != -1) {
				out.write(data, 0, r);
				// size is cumulative: with full 8192-byte reads, a 20000-byte file broadcasts
				// 8192, 16384 and 20000.
				size += r;
				Intent intent = new Intent(ACTION_PROGRESS);
				intent.putExtra("size", size);
				intent.putExtra("position", position);
				context.sendBroadcast(intent);
			}
		} finally {
			is.close();
		}
		out.writeBytes(NEWLINE);
		out.flush();
	}

	/** 写出结束标记并关闭 */
	public void close() throws IOException {
		out.writeBytes(PREFIX + boundary + PREFIX + NEWLINE);
		out.flush();
		out.close();
	}

	public boolean isIsRun() {
		return isRun;
	}

	public void setIsRun(boolean isRun) {
		this.isRun = isRun;
	}
}
