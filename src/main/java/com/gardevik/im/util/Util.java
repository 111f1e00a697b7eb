/*
 * Stateless helpers used across the client: file size, icon and MIME lookup, date formatting and
 * parsing, HTTP calls, contact export and link highlighting. Every network helper goes through
 * httpGet, which returns null on any failure. callPackageService turns that null into an empty
 * string for the file-package calls. sendFileForSOAP and getPackageInfoForTrustPlats share
 * packageXml, so both produce identical XML. Contact export finds a raw contact by display name
 * with findContactId, fills a batch in addContactData and runs it in applyContacts.
 */
package com.gardevik.im.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Employee;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.view.R;
import com.zhy.base.fileprovider.FileProvider7;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * IM 客户端的公共方法：文件大小/图标/类型、日期、文件包服务、通讯录导出、网址识别等
 */
public class Util {

	/** 下载服务的类名（判断是否正在下载） */
	private static final String DOWNLOAD_SERVICE = "com.gardevik.im.service.DownloadService";
	/** 文件包服务 */
	private static final String PACKAGE_SERVICE = "/WebService/IM/FilePackage/MobileFilePackageService.aspx";
	/** 人员基础数据服务 */
	private static final String BASEDATA_SERVICE = "/WebService/IM/BaseData/MobileT6BaseDataService.aspx";
	/** 经典版办公数据服务 */
	private static final String OFFICE_SERVICE = "/WebService/IM/Office/MobileOfficeService.aspx";
	/** 手机上能直接打开的应用消息 */
	private static final String[] MOBILE_APPS = { "GARDEVIK.GB.LK.EMAIL", "GARDEVIK.GB.LK.IRS", "GARDEVIK.GB.LK.MET",
			"GARDEVIK.GB.LK.WORKSUM", "GARDEVIK.GTP.PROCESSEDTASKS", "GARDEVIK.GTP.TODOTASK", "GARDEVIK.GTP.TOREADTASK" };
	private static final Pattern URL_PATTERN = Pattern
			.compile("((https?|ftp)://|www\\.)[\\w\\-]+(\\.[\\w\\-]+)*(:\\d+)?(/[\\w\\-./?%&=#:;~+!@,]*)?");

	/**
	 * @功能 从强制下线的通知中取出原因码（1 强制下线，2 账号删除，其他为服务器停止）
	 */
	public static String getReason(String xml) {
		// A null notice counts as reason 1.
		if (xml == null) {
			return "1";
		}
		// Three patterns are tried in order: a case-insensitive reason attribute with optional
		// quotes, then a reason element, then the first run of digits anywhere. For a notice
		// carrying reason='2' the first pattern already returns "2".
		Matcher m = Pattern.compile("(?i)reason\\s*=\\s*[\"']?(\\d+)").matcher(xml);
		if (m.find()) {
			return m.group(1);
		}
		m = Pattern.compile("(?i)<reason>\\s*(\\d+)\\s*</reason>").matcher(xml);
		if (m.find()) {
			return m.group(1);
		}
		m = Pattern.compile("\\d+").matcher(xml);
		// With no digit at all, the result falls back to 1 again.
		return m.find() ? m.group() : "1";
	}

	/**
	 * @功能 文件大小显示为 B/KB/MB/GB
	 */
	public static String convertFileSize(long size) {
		// Binary units are used, so each step is 1024 times the last; 1536 bytes gives 1.5 and
		// prints as "1.5 KB".
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;
		if (size >= gb) {
			return String.format(Locale.ROOT, "%.1f GB", (float) size / gb);
		} else if (size >= mb) {
			float f = (float) size / mb;
			// Values over 100 drop the decimal, so 150.4 prints as "150 MB" while 2.5 keeps one
			// place. Locale.ROOT keeps the decimal point a dot whatever the device locale is.
			return String.format(Locale.ROOT, f > 100 ? "%.0f MB" : "%.1f MB", f);
		} else if (size >= kb) {
			float f = (float) size / kb;
			return String.format(Locale.ROOT, f > 100 ? "%.0f KB" : "%.1f KB", f);
		} else {
			// Anything below 1024 prints raw, zero and negatives included; 0 gives "0 B".
			return String.format(Locale.ROOT, "%d B", size);
		}
	}

	/**
	 * Returns the lower-cased text after the last dot. "Report.DOCX" gives "docx" and "a.tar.gz"
	 * gives "gz". Null, a name with no dot or a trailing dot give an empty string.
	 */
	private static String extension(String fileName) {
		if (fileName == null) {
			return "";
		}
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
	}

	/**
	 * @功能 按扩展名取文件类型图标
	 */
	public static int getFileIcon(String fileName) {
		// Matching uses only the lower-cased extension, so "a.PDF" and "a.pdf" get the same icon.
		// Unlisted or missing extensions fall through to the unknown icon.
		String ext = extension(fileName);
		if (ext.equals("doc") || ext.equals("docx") || ext.equals("wps") || ext.equals("rtf")) {
			return R.mipmap.word;
		} else if (ext.equals("xls") || ext.equals("xlsx") || ext.equals("et") || ext.equals("csv")) {
			return R.mipmap.excel;
		} else if (ext.equals("ppt") || ext.equals("pptx") || ext.equals("dps")) {
			return R.mipmap.ppt;
		} else if (ext.equals("pdf")) {
			return R.mipmap.pdf;
		} else if (ext.equals("txt")) {
			return R.mipmap.txt;
		} else if (ext.equals("log")) {
			return R.mipmap.log;
		} else if (ext.equals("xml")) {
			return R.mipmap.xml;
		} else if (ext.equals("htm") || ext.equals("html")) {
			return R.mipmap.html;
		} else if (ext.equals("apk")) {
			return R.mipmap.apk;
		} else if (ext.equals("exe")) {
			return R.mipmap.exe;
		} else if (ext.equals("psd")) {
			return R.mipmap.psd;
		} else if (ext.equals("vsd") || ext.equals("vsdx")) {
			return R.mipmap.visio;
		} else if (ext.equals("flv")) {
			return R.mipmap.flv;
		} else if (ext.equals("zip") || ext.equals("rar") || ext.equals("7z") || ext.equals("gz") || ext.equals("tar")) {
			return R.mipmap.zip;
		} else if (ext.equals("mp3") || ext.equals("amr") || ext.equals("wav") || ext.equals("aac") || ext.equals("wma")
				|| ext.equals("m4a")) {
			return R.mipmap.audio;
		} else if (ext.equals("mp4") || ext.equals("avi") || ext.equals("3gp") || ext.equals("rmvb") || ext.equals("wmv")
				|| ext.equals("mkv") || ext.equals("mov")) {
			return R.mipmap.video;
		}
		return R.mipmap.unknown;
	}

	public static String getMIMEType(File file) {
		String ext = extension(file.getName());
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (type == null) {
			type = ext.equals("amr") ? "audio/amr" : "*/*";
		}
		return type;
	}

	/**
	 * @功能 用其他应用打开文件
	 */
	public static void openFile(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK allows starting from a non-activity context. The read grant lets the receiving
		// app open the content URI built by FileProvider7.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(FileProvider7.getUriForFile(context, file), getMIMEType(file));
		try {
			// When no installed app handles the type, a short toast is shown instead of the
			// exception escaping.
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
		}
	}

	/** 按月份分的下载文件夹名，如 201901 */
	public static String getTimeFolder() {
		// A new SimpleDateFormat is built per call because that class is not thread-safe.
		return new SimpleDateFormat("yyyyMM", Locale.CHINA).format(new Date());
	}

	/** 单点登录凭证中的日期 */
	public static String getFileTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	public static String getDateString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
	}

	/**
	 * @功能 服务器返回的上传时间（yyyy-MM-dd HH:mm:ss 或 yyyy/MM/dd HH:mm:ss）显示为 yyyy-MM-dd HH:mm
	 */
	public static String getPersonalFileTime(String time) {
		Date date = parseDate(time);
		// If parsing fails the original text is shown unchanged, and null becomes an empty string.
		return date == null ? (time == null ? "" : time) : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}

	private static Date parseDate(String time) {
		if (time == null) {
			return null;
		}
		// Slashes become dashes and a 'T' separator becomes a space, so slash-separated and
		// ISO-style input reach the same patterns.
		String s = time.trim().replace('/', '-').replace('T', ' ');
		// Order matters: DateFormat.parse accepts a matching prefix, so "yyyy-MM-dd" would also
		// accept a full timestamp and silently drop its time. The longer patterns must be tried
		// first.
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String pattern : patterns) {
			try {
				// A failed pattern just moves on to the next one; null comes back only when all
				// three fail.
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(s);
			} catch (ParseException e) {
			}
		}
		return null;
	}

	/**
	 * @功能 第一个时间是否晚于第二个（按上传时间倒序排列时新的在前）；无法解析时为 false
	 */
	public static boolean DateCompare(String s1, String s2) {
		Date d1 = parseDate(s1);
		Date d2 = parseDate(s2);
		// If either side cannot be parsed the result is false, so such an entry never counts as
		// newer.
		return d1 != null && d2 != null && d1.after(d2);
	}

	public static boolean sdCardIsExsit() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * @功能 把输入流写入文件
	 */
	public static void writeToSDCard(File file, InputStream in) throws IOException {
		// Missing parent directories are created first. The mkdirs result is not checked, so a
		// failure shows up as the exception from FileOutputStream.
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally {
			out.close();
			in.close();
		}
	}

	/**
	 * @功能 文件下载服务是否正在运行
	 */
	@SuppressWarnings("deprecation")
	public static boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		// Since Android 8 getRunningServices returns only the caller's own services. That still
		// covers finding this app's download service by class name.
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (DOWNLOAD_SERVICE.equals(info.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isPad(Context context) {
		// Masks the size bits out of screenLayout; both large and xlarge count as a tablet.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** 应用消息是否能在手机上直接打开 */
	public static boolean isSupportMobile(String appCode) {
		if (appCode == null) {
			return false;
		}
		for (String code : MOBILE_APPS) {
			// The comparison ignores case.
			if (code.equalsIgnoreCase(appCode)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isIndexOutOfBounds(List<?> list, int position) {
		// A null list also counts as out of bounds, so one call guards a get(position).
		return list == null || position < 0 || position >= list.size();
	}

	/**
	 * @功能 取 xml 中 &lt;tag&gt;…&lt;/tag&gt; 的内容（可带 CDATA），没有时返回空串
	 */
	public static String getRegxStr(String tag, String xml) {
		if (xml == null) {
			return "";
		}
		// tag is put into the regex unescaped, so it must not contain regex metacharacters. The
		// reluctant group with DOTALL returns only the first element, even across line breaks.
		// Attributes on the opening tag are allowed, and a self-closing tag never matches.
		Matcher m = Pattern.compile("<" + tag + "(\\s[^>]*)?>(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
		if (!m.find()) {
			return "";
		}
		String value = m.group(2);
		if (value.startsWith("<![CDATA[") && value.endsWith("]]>")) {
			// 9 and 3 are the lengths of the CDATA opening and closing markers. Whitespace around
			// the CDATA block stops the unwrap.
			value = value.substring(9, value.length() - 3);
		}
		return value;
	}

	/**
	 * @功能 讨论组名过长时截短
	 */
	public static String subStringForDiscuName(String name, int length) {
		// Null or short names come back as they are. A longer name keeps its first length
		// characters plus "...", so the result has length+3 characters. A negative length throws
		// from substring.
		if (name == null || name.length() <= length) {
			return name;
		}
		return name.substring(0, length) + "...";
	}

	public static String substring(String str, int length) {
		return subStringForDiscuName(str, length);
	}

	/** 文本中是否有网址 */
	public static boolean urlMatching(String text) {
		return text != null && URL_PATTERN.matcher(text).find();
	}

	/**
	 * @功能 把文本中的网址显示为可点击的链接
	 */
	public static void setUrlTextStyle(Context context, TextView textView, String text) {
		SpannableString span = new SpannableString(text);
		Matcher m = URL_PATTERN.matcher(text);
		while (m.find()) {
			String url = m.group();
			if (url.startsWith("www.")) {
				url = "http://" + url;
			}
			span.setSpan(new URLSpan(url), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(span);
		// Without LinkMovementMethod the spans still render but taps do nothing.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public static void showProgressDialog(Context context) {
		ProgressUtil.showProgressDialog(context, context.getString(R.string.group_dialog_wait));
	}

	public static void closeProgressDialog() {
		ProgressUtil.dismissProgressDialog();
	}

	/**
	 * @功能 GET 请求，返回应答文本；失败时返回 null
	 */
	static String httpGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The call blocks on the caller's thread, and these limits cap each wait at ten
			// seconds; callers must stay off the main thread.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 returns null, exactly as an exception does.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				// disconnect runs on every path, including the early null return.
				conn.disconnect();
			}
		}
	}

	private static String encode(Object value) {
		try {
			// Null becomes an empty value. This is form encoding, so a space becomes '+'.
			return URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * @功能 调用文件包服务的 os 方法，参数按名、值成对给出；返回应答的 xml，失败时返回空串
	 */
	private static String callPackageService(String os, Object... params) {
		// Builds the base server, the service path and ?os=<method>. Only the values are encoded;
		// parameter names are appended as given.
		StringBuilder url = new StringBuilder(String.valueOf(Constants.T6_SERVER)).append(PACKAGE_SERVICE).append("?os=")
				.append(os);
		// The loop stops at the last full pair, so a trailing name with no value is dropped:
		// ("a","1","b") yields only &a=1.
		for (int i = 0; i + 1 < params.length; i += 2) {
			url.append('&').append(params[i]).append('=').append(encode(params[i + 1]));
		}
		String result = httpGet(url.toString());
		// A null from httpGet becomes the empty string that callers of the package methods get on
		// failure.
		return result == null ? "" : result;
	}

	/** 文件包内容（文件夹和文件） */
	public static String GetPackageContent(Context context, String packageID) {
		// The user comes from Constants.currentUserid, which must be set before these calls.
		return callPackageService("GetPackageContent", "packageID", packageID, "userID", Constants.currentUserid);
	}

	/** 收到的文件包 */
	public static String GetInboxPackageList(Context context) {
		return callPackageService("GetInboxPackageList", "userID", Constants.currentUserid);
	}

	/** 个人文件包分类 */
	public static String GetAppPackageCategory(Context context) {
		return callPackageService("GetAppPackageCategory", "userID", Constants.currentUserid);
	}

	public static String AddAppPackageCategory(Context context, String userID, String name) {
		// Unlike its neighbours, this call takes the user ID as an argument instead of reading it
		// from Constants.
		return callPackageService("AddAppPackageCategory", "userID", userID, "name", name);
	}

	public static String GetCategoryPackageList(Context context, String categoryID) {
		return callPackageService("GetCategoryPackageList", "userID", Constants.currentUserid, "categoryID", categoryID);
	}

	/**
	 * @功能 上报文件包的操作记录（下载、查看等）
	 */
	public static String SendPackageOperateRecord(Context context, String viewGuid, String packageID, String folderID,
			String fileID, String platID, String userID, String userCode, String userName, String operateType,
			String operateResult) {
		// Every field becomes its own query parameter in this fixed order, and null fields go out
		// as empty values.
		return callPackageService("SendPackageOperateRecord", "viewGuid", viewGuid, "packageID", packageID, "folderID",
				folderID, "fileID", fileID, "platID", platID, "userID", userID, "userCode", userCode, "userName", userName,
				"operateType", operateType, "operateResult", operateResult);
	}

	/**
	 * @功能 文件包操作记录的 xml（发给互信平台）
	 */
	public static String getPackageInfoOpRecord(Context context, String viewGuid, String packageID, String folderID,
			String fileID, String platID, String userID, String userCode, String userName, String operateType,
			String operateResult) {
		// Builds one self-closing element that carries the fields as escaped attributes; nothing
		// is sent.
		return new StringBuilder("<OperateRecord viewGuid=\"").append(xmlAttr(viewGuid)).append("\" packageID=\"")
				.append(xmlAttr(packageID)).append("\" folderID=\"").append(xmlAttr(folderID)).append("\" fileID=\"")
				.append(xmlAttr(fileID)).append("\" platID=\"").append(xmlAttr(platID)).append("\" userID=\"")
				.append(xmlAttr(userID)).append("\" userCode=\"").append(xmlAttr(userCode)).append("\" userName=\"")
				.append(xmlAttr(userName)).append("\" operateType=\"").append(xmlAttr(operateType))
				.append("\" operateResult=\"").append(xmlAttr(operateResult)).append("\"/>").toString();
	}

	private static String xmlAttr(Object value) {
		if (value == null) {
			return "";
		}
		// & is replaced first so the entities added by the later replacements are not escaped
		// again; a"b&c becomes a&quot;b&amp;c. Apostrophes stay as they are, which is fine inside
		// the double-quoted attributes built here.
		return value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String packageXml(String packageGuid, String packageName, String fromPlatID, String fromUserName,
			int fromUserID, String toPlatID, int packageSize, String sendTime, String validTime, String folderGuid,
			String receiverPlatID, int receiverID, String receiverName, String fileName, int fileID, String viewGuid,
			String editGuid, int fileSize, String categoryID) {
		// Lays out one Package element with one Folder, one Receiver and one File child. The int
		// IDs are appended directly, while the int sizes go through xmlAttr only to turn into
		// text.
		return new StringBuilder("<Package guid=\"").append(xmlAttr(packageGuid)).append("\" name=\"")
				.append(xmlAttr(packageName)).append("\" fromPlatID=\"").append(xmlAttr(fromPlatID))
				.append("\" fromUserName=\"").append(xmlAttr(fromUserName)).append("\" fromUserID=\"").append(fromUserID)
				.append("\" toPlatID=\"").append(xmlAttr(toPlatID)).append("\" size=\"").append(xmlAttr(packageSize))
				.append("\" sendTime=\"").append(xmlAttr(sendTime)).append("\" validTime=\"").append(xmlAttr(validTime))
				.append("\" categoryID=\"").append(xmlAttr(categoryID)).append("\"><Folder guid=\"")
				.append(xmlAttr(folderGuid)).append("\"/><Receiver platID=\"").append(xmlAttr(receiverPlatID))
				.append("\" id=\"").append(receiverID).append("\" name=\"").append(xmlAttr(receiverName))
				.append("\"/><File name=\"").append(xmlAttr(fileName)).append("\" id=\"").append(fileID)
				.append("\" viewGuid=\"").append(xmlAttr(viewGuid)).append("\" editGuid=\"").append(xmlAttr(editGuid))
				.append("\" size=\"").append(xmlAttr(fileSize)).append("\"/></Package>").toString();
	}

	/**
	 * @功能 把上传的文件作为文件包登记到文件包服务，返回服务的应答
	 */
	public static String sendFileForSOAP(Context context, String packageGuid, String packageName, String fromPlatID,
			String fromUserName, int fromUserID, String toPlatID, int packageSize, String sendTime, String validTime,
			String folderGuid, String receiverPlatID, int receiverID, String receiverName, String fileName, int fileID,
			String viewGuid, String editGuid, int fileSize, String categoryID) {
		String xml = packageXml(packageGuid, packageName, fromPlatID, fromUserName, fromUserID, toPlatID, packageSize,
				sendTime, validTime, folderGuid, receiverPlatID, receiverID, receiverName, fileName, fileID, viewGuid,
				editGuid, fileSize, categoryID);
		// The whole XML travels as one URL-encoded xml query parameter of a GET request to the
		// SendFile method.
		return callPackageService("SendFile", "xml", xml);
	}

	/**
	 * @功能 文件包信息的 xml（同步到互信平台）
	 */
	public static String getPackageInfoForTrustPlats(Context context, String packageGuid, String packageName,
			String fromPlatID, String fromUserName, int fromUserID, String toPlatID, int packageSize, String sendTime,
			String validTime, String folderGuid, String receiverPlatID, int receiverID, String receiverName,
			String fileName, int fileID, String viewGuid, String editGuid, int fileSize, String categoryID) {
		// Returns the same XML that sendFileForSOAP sends, without sending it.
		return packageXml(packageGuid, packageName, fromPlatID, fromUserName, fromUserID, toPlatID, packageSize, sendTime,
				validTime, folderGuid, receiverPlatID, receiverID, receiverName, fileName, fileID, viewGuid, editGuid,
				fileSize, categoryID);
	}

	/**
	 * @功能 取隐身设置，应答以 onCallback(xml, true, 6002) 返回，失败时为 ("net_error", false, 6002)
	 */
	public static void getHideConfig(Context context, long platid, String token, long userID, String searchID,
			ThreadCallback callback) {
		// Calls the base-data service directly, not through callPackageService. On failure the
		// callback gets "net_error" and false, and both outcomes pass 6002. Everything runs
		// synchronously, and the callback runs on the caller's thread. A null callback just
		// discards the result.
		String url = Constants.T6_SERVER + BASEDATA_SERVICE + "?os=GetHideConfig&nPlatID=" + platid + "&szToken="
				+ encode(token) + "&nUserID=" + userID + "&szSearchID=" + encode(searchID);
		String result = httpGet(url);
		if (callback != null) {
			if (result == null) {
				callback.onCallback("net_error", false, 6002);
			} else {
				callback.onCallback(result, true, 6002);
			}
		}
	}

	/** 登录后取经典版办公数据（不等待结果），留给工作台的 appListData */
	public static void GetAllWebDataNoReturn(Context context, long userID) {
		// Blocks until the request finishes, then overwrites Constants.webData, with null on any
		// failure, so readers must handle null.
		Constants.webData = httpGet(Constants.T6_SERVER + OFFICE_SERVICE + "?os=GetAllData&nUserID=" + userID);
	}

	/** 刷新经典版办公数据的计数（不等待结果），留给工作台的 appBadgesData */
	public static void GetWebCountNoReturn(Context context, int userID) {
		// Same pattern as above for Constants.webCount, which also becomes null on failure.
		Constants.webCount = httpGet(Constants.T6_SERVER + OFFICE_SERVICE + "?os=GetCount&nUserID=" + userID);
	}

	/**
	 * @功能 通讯录中是否已有同名联系人
	 */
	public static boolean queryContacts(Context context, Employee employee) {
		// Matching is by username alone, so two people with the same name count as one contact.
		return findContactId(context, employee.getUsername()) >= 0;
	}

	private static long findContactId(Context context, String name) {
		// Looks for a structured-name data row whose display name equals name exactly and returns
		// its raw contact ID. With several matches the first row returned wins; -1 means no match
		// or a null cursor.
		Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.Data.RAW_CONTACT_ID },
				ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME + "=?",
				new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name }, null);
		if (cursor == null) {
			return -1;
		}
		try {
			// The cursor is closed in finally on both the found and the not-found path.
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			cursor.close();
		}
	}

	/**
	 * @功能 把人员（姓名、手机、办公电话、邮箱、部门、职务）写入手机通讯录
	 */
	public static boolean insertContacts(Context context, Employee employee) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// This insert must be operation 0, because every data row added after it refers back to
		// result index 0 to get the new raw contact ID. Null account type and name create a
		// contact with no account.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
		addContactData(ops, employee, -1);
		return applyContacts(context, ops);
	}

	/**
	 * @功能 用人员信息覆盖通讯录中同名的联系人
	 */
	public static boolean overrideContacts(Context context, Employee employee) {
		long rawId = findContactId(context, employee.getUsername());
		// When no contact has that name, this falls back to a fresh insert.
		if (rawId < 0) {
			return insertContacts(context, employee);
		}
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Every data row of that raw contact is deleted first and the employee's rows are re-added
		// in the same batch. Fields the employee no longer has are removed, not kept.
		ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
				.withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[] { String.valueOf(rawId) }).build());
		addContactData(ops, employee, rawId);
		return applyContacts(context, ops);
	}

	private static void addContactData(ArrayList<ContentProviderOperation> ops, Employee employee, long rawId) {
		// Each row holds {mimetype, column, value, type}, with a null type where no type column is
		// written.
		String[][] rows = {
				{ ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
						ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, employee.getUsername(), null },
				{ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER,
						employee.getMobilePhone(), String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) },
				{ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER,
						employee.getWorkphone(), String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_WORK) },
				{ ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Email.DATA,
						employee.getEmail(), String.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_WORK) },
				{ ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
						ContactsContract.CommonDataKinds.Organization.DEPARTMENT, employee.getDepartmentname(), null },
				{ ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
						ContactsContract.CommonDataKinds.Organization.TITLE, employee.getPost(), null } };
		for (String[] row : rows) {
			// Null or empty values are skipped, so an employee without an email gets no email row.
			if (row[2] == null || row[2].length() == 0) {
				continue;
			}
			ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
			if (rawId < 0) {
				// A negative rawId means the raw contact is inserted in this same batch, so its ID
				// comes from the back-reference to operation 0.
				builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
			} else {
				builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId);
			}
			builder.withValue(ContactsContract.Data.MIMETYPE, row[0]).withValue(row[1], row[2]);
			if (row[3] != null) {
				// Phone.TYPE and Email.TYPE name the same column, so this one constant sets the
				// type for both phone and email rows.
				builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, Integer.parseInt(row[3]));
			}
			ops.add(builder.build());
		}
	}

	private static boolean applyContacts(Context context, ArrayList<ContentProviderOperation> ops) {
		try {
			// Any exception, for example a SecurityException when the contacts permission is
			// missing, is printed and reported as false.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
