/*
 * Wraps java.util.Base64 for the app. encode takes a byte slice. decode first strips anything
 * outside the standard alphabet and rebuilds the padding. decoderBase64File removes a data:image
 * header, decodes the rest and writes it to a file. isBase64Img tests only the prefix and the
 * marker, not the data.
 */
package com.gardevik.im.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Base64 编解码（服务器发来的图片、网页中的 data:image 图片）
 */
public class Base64 {

	/**
	 * @功能 编码 data 中从 off 开始的 len 个字节
	 */
	public static String encode(byte[] data, int off, int len) {
		// copyOfRange throws if off is past the end of the array or len is negative.
		return java.util.Base64.getEncoder().encodeToString(Arrays.copyOfRange(data, off, off + len));
	}

	/**
	 * @功能 解码 s 中从 off 开始的 len 个字符，忽略其中的空白和非 Base64 字符
	 */
	public static byte[] decode(String s, int off, int len) {
		StringBuilder sb = new StringBuilder(len);
		for (int i = off; i < off + len && i < s.length(); i++) {
			char c = s.charAt(i);
			// Whitespace, line breaks and '=' are all dropped here; the padding is rebuilt below.
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '+' || c == '/') {
				sb.append(c);
			}
		}
		// A remainder of 1 cannot form a byte, so that last char is cut; remainders 2 and 3 get
		// '=' until the length is a multiple of 4. Six valid chars gain two '=' and decode to 4
		// bytes.
		while (sb.length() % 4 != 0) {
			if (sb.length() % 4 == 1) {
				sb.setLength(sb.length() - 1);
			} else {
				sb.append('=');
			}
		}
		return java.util.Base64.getDecoder().decode(sb.toString());
	}

	/**
	 * @功能 是否为 data:image/...;base64, 形式的图片
	 */
	public static boolean isBase64Img(String str) {
		return str != null && str.startsWith("data:image/") && str.contains(";base64,");
	}

	/**
	 * @功能 把 data:image 形式（或纯 Base64）的图片写入文件 path，并通知图库
	 */
	public static void decoderBase64File(Context context, String base64Code, String path) {
		String data = base64Code;
		int index = data.indexOf(";base64,");
		if (index >= 0) {
			data = data.substring(index + ";base64,".length());
		}
		byte[] bytes = decode(data, 0, data.length());
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(bytes);
			out.flush();
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		} catch (IOException e) {
			// Failures are only printed, so the caller cannot tell whether the file was written.
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
