/*
 * Static helpers for network and device actions: connectivity checks, placing a phone call,
 * opening a link, reading the app version, resolving a host, and fetching the user's collaborative
 * app list from the server. The app-list fetch is the most involved part. It builds its request
 * URL from per-user SharedPreferences values and DialogUtil flags, then downloads XML and parses
 * it through SaxParse into flat node maps. From those maps it rebuilds CollAppInfo entries, and it
 * clears the records stored by OfficeService whenever the server sends a digest.
 */
package com.gardevik.im.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.gardevik.im.bean.CollAppInfo;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.AsyncImageLoader;
import com.gardevik.im.service.MyDefaultHandler;
import com.gardevik.im.service.OfficeService;
import com.gardevik.im.service.SaxParse;
import com.gardevik.im.target26.PermissionUtils;
import com.gardevik.im.view.MainTabActivity;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkUtil {

	/**
	 * @功能 判断 网络是否可用
	 * @param context 取本地信息的容器
	 * @return 网络可用标识 true or false
	 * 
	 */
	public static boolean isAvailable(Context context, String serverIp) {
		boolean bool = false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports true only when an active network exists and the system marks it available; with
		// no active network the result stays false.
		if (manager.getActiveNetworkInfo() != null) {
			bool = manager.getActiveNetworkInfo().isAvailable();
		}
		return bool;
	}

	/**
	 * @功能 打电话
	 * @param main 上下文对象
	 * @param phone 电话号码
	 */
	public static void callPhone(final Activity main, final String phone) {
		String[] PHONE = {Manifest.permission.CALL_PHONE};
		// The call intent is started only after every requested permission is granted, so with
		// CALL_PHONE refused no call is placed.
		XXPermissions.with(main).constantRequest().permission(PHONE)
				.request(new OnPermission() {
					@Override
					public void hasPermission(List<String> granted, boolean isAll) {
						if (isAll) {
							// The number is appended to tel: as given, so any spaces or symbols in
							// phone go into the URI unchanged.
							Intent phoneIntent = new Intent("android.intent.action.CALL",
									Uri.parse("tel:" + phone));
							main.startActivity(phoneIntent);
						}
					}
					@Override
					public void noPermission(List<String> denied, boolean quick) {
						// The PermissionUtils dialog is shown only when the library passes quick
						// as true; otherwise a refusal has no effect here.
						if (quick){
                            PermissionUtils.getInstance().initPermissionDialog(main,"",denied,null,true);
						}
					}
				});
	}

	/**
	 * Keys get the suffix _ plus Constants.currentUserid, so each user keeps separate values in
	 * the im preferences file. The MainTabActivity must already be registered in
	 * ActivityManagerUtil, because its preferences are used. commit() writes synchronously, so a
	 * later getOfficeState in the same fetch sees the new value.
	 */
	private static void saveOfficeState(String key, String value) {
		SharedPreferences sp = ((MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity"))
				.getSharedPreferences("im", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key + "_" + Constants.currentUserid, value);
		editor.commit();
	}

	private static String getOfficeState(String key) {
		SharedPreferences sp = ((MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity"))
				.getSharedPreferences("im", Activity.MODE_PRIVATE);
		// Returns the string 0 when nothing is stored for this user, and getCollAppInfo reads that
		// as having no saved digest.
		return sp.getString(key + "_" + Constants.currentUserid, "0");
	}

    /**
     * @功能 获取个人空间中我的应用
     * @param context 上下文
     * @param serverIp 服务器IP
     * @param port 端口
     * @return 列表
     */
    public static synchronized List<CollAppInfo> getCollAppInfo(Context context, String serverIp, String port){
        // One OfficeService is shared through ActivityManagerUtil, and it is created and
        // registered on first use. The method is synchronized on the class, so only one fetch runs
        // at a time.
        OfficeService service = (OfficeService) ActivityManagerUtil.getObject("OfficeService");
        if (service == null) {
            service = new OfficeService(context);
            ActivityManagerUtil.putObject("OfficeService", service);
        }
        String actionNetUrl;
        // The saved digest is sent as szMd5 only when four conditions hold: a digest is stored
        // (not 0), service.iconIsDelete(0) is false, the case of four records with
        // office_upgrademark unset does not apply, and office_icon is set. Example: a stored
        // digest, six records and office_icon true give the szMd5 URL and clear office_icon, so
        // the next call takes the plain URL.
        if (!"0".equals(getOfficeState("office_md5"))
                && !service
                .iconIsDelete(0)
                && !(service.getCount() == 4 && !DialogUtil
                .getState(context, "office_upgrademark"))
                && DialogUtil.getState(context, "office_icon")) {
            DialogUtil.saveState(context, "office_icon", false);
            actionNetUrl = "http://" + serverIp + ":" + port
                    + "/WebService/IM/CollApp/MobileCollAppService.aspx?nPlatID=1&nUserID=1&isSimple=0&szMd5="
                    + getOfficeState("office_md5");
        } else {
            // Each request without the digest also sets office_upgrademark, so after the first
            // such call the four-record exclusion above no longer applies.
            if (!DialogUtil.getState(context, "office_upgrademark")) {
                DialogUtil.saveState(context, "office_upgrademark", true);
            }
            actionNetUrl = "http://" + serverIp + ":" + port
                    + "/WebService/IM/CollApp/MobileCollAppService.aspx?nPlatID=1&nUserID=1&isSimple=0";
        }
        try {
            URL url = new URL(actionNetUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");// 设置获取信息方式
            conn.setRequestProperty("Connection", "Keep-Alive");// 设置 Keep-Alive
            conn.setRequestProperty("Cache-Control", "no-cache");// 设置 缓存的处理方式
            conn.setDoInput(true);// 设置是否向 HttpURLConnection 输入
            // Only the connect timeout is set; reads use the connection's default timeout.
            conn.setConnectTimeout(10000);
            conn.connect();// 连接
            int nHttpResult = conn.getResponseCode();
            MainTabActivity tabActivity = (MainTabActivity) ActivityManagerUtil
                    .getObject("MainTabActivity");
            List<CollAppInfo> mlistCollAppInfos = new ArrayList<>();
            // The request has already been sent, but if MainTabActivity holds a non-empty
            // mCollAppInfos the response is ignored and an empty list is returned.
            if (tabActivity != null && tabActivity.mCollAppInfos != null
                    && tabActivity.mCollAppInfos.size() > 0) {
                return mlistCollAppInfos;
            }
            // Any status other than 200 falls through to the final return null; the progress
            // dialog is dismissed only on 200.
            if (nHttpResult == HttpURLConnection.HTTP_OK) {
                ProgressUtil.dismissProgressDialog();
                InputStream inputStream = conn.getInputStream();
                // 根据响应输入流，转换为String格式
                String xmlCollAppInfo = NetworkUtil.convertStreamToString(inputStream);
                // 解析
                SaxParse saxreader = SaxParse.newInstance();
                MyDefaultHandler myDefaultHandler = new MyDefaultHandler();
                saxreader.parse(xmlCollAppInfo, myDefaultHandler);
                // The handler yields one map per parsed node, and the loop reads them as a stream:
                // a CollAppInfo node opens an entry and a later IconFile node completes it.
                List<Map<String, String>> mXmlCollAppInfos = myDefaultHandler.getNodeList();
                mlistCollAppInfos = new ArrayList<>();
                CollAppInfo collAppInfo = null;
                AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
                try {
                    //解析
                    for (Map<String, String> mXmlCollAppInfo : mXmlCollAppInfos) {
                        // A blank md5 stops parsing and returns the entries built so far.
                        if (mXmlCollAppInfo.get("md5") != null
                                && "".equals(mXmlCollAppInfo.get("md5").toString().trim())) {
                            return mlistCollAppInfos;
                        }
                        // Any non-blank md5 clears all OfficeService records, and a digest that
                        // differs from the stored one is saved first. Example: stored 0 and node
                        // md5 abc saves abc for this user, then deletes all records.
                        if (mXmlCollAppInfo.get("md5") != null
                                && !"".equals(mXmlCollAppInfo.get("md5").toString().trim())
                                && !getOfficeState("office_md5").equals(mXmlCollAppInfo.get("md5").toString().trim())) {
                            saveOfficeState("office_md5", mXmlCollAppInfo.get("md5"));
                            service.deleteAll();
                        } else if (mXmlCollAppInfo.get("md5") != null
                                && !"".equals(mXmlCollAppInfo.get("md5").toString().trim())
                                && getOfficeState("office_md5").equals(mXmlCollAppInfo.get("md5").toString().trim())) {
                            service.deleteAll();
                        }
                        // Each CollAppInfo node drops any pending entry that has not yet received
                        // its icon, so an app node with no following IconFile is never added.
                        if (mXmlCollAppInfo.get("CollAppInfo") != null) {
                            collAppInfo = null;
                        }
                        // An entry is created only when MobileEnable is 1; a disabled app leaves
                        // collAppInfo null, so its IconFile node is skipped.
                        if (mXmlCollAppInfo.get("CollAppInfo") != null
                                && "1".equals(mXmlCollAppInfo.get("MobileEnable"))) {
                            collAppInfo = new CollAppInfo(
                                    mXmlCollAppInfo.get("CollAppModuleSign"),
                                    mXmlCollAppInfo.get("CollAppName"),
                                    mXmlCollAppInfo.get("EntryUrl"), "",
                                    mXmlCollAppInfo.get("CountUrl"));
                        } else if (mXmlCollAppInfo.get("IconFile") != null
                                && collAppInfo != null) {
                            String base64Bytes = mXmlCollAppInfo.get("IconFile")
                                    .toString().trim();
                            String iconUrl = "http://";
                            if (base64Bytes != null && base64Bytes.length() > 20) {
                                iconUrl = asyncImageLoader.download(Base64.decode(
                                        base64Bytes, 0, base64Bytes.length()));// 请求URL图片
                            }
                            collAppInfo.setIconUrl(iconUrl);
                            // An entry is added only here, after its icon is set, and is then
                            // cleared so a second IconFile node cannot add it twice.
                            mlistCollAppInfos.add(collAppInfo);
                            collAppInfo = null;
                        }
                    }
                    // 解析完成
                    return mlistCollAppInfos;
                } catch (Exception e) {
                    // A failure inside the loop returns the entries parsed before the error rather
                    // than null.
                    e.printStackTrace();
                    return mlistCollAppInfos;
                }
            }
        } catch (Exception e) {
            // Errors while connecting or reading return null, as a non-200 response does, so
            // callers must handle both null and an empty list.
            e.printStackTrace();
            return null;
        }
        return null;
    }

	/**
	 * @功能 将输入流转换为String
	 * @param is 输入流
	 * @return 返回转换后的String
	 */
	public static String convertStreamToString(InputStream is) {
		// 将输入流转换为Buffer缓冲流
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			// 循环读取数据
			while ((line = reader.readLine()) != null) {
				// Each line gets \n appended, so CRLF endings become \n and any non-empty result
				// ends with a newline; the reader uses the platform default charset.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// On a read error the text read so far is still returned.
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed in every case, so callers cannot read from it afterwards.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

    /**
     * @功能 获取版本号
     * @return 当前应用的版本号
     */
    public static String getVersionName(Context context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是当前应用的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = null;
        // Returns null when the package lookup fails, otherwise the versionName of this app.
        if (packInfo != null) {
            version = packInfo.versionName;
        }
        return version;
    }


	/**
	 * @功能 获取域名对应的IP地址
	 * @param serverName 域名
	 * @return IP地址
	 */
	public static String getServerIP(String serverName) {
		String ip; 
		try {
			// A name that holds an IPv4-like run is returned as given, without a lookup. Any other
			// name goes through InetAddress.getByName, and a failed lookup returns null.
			if(!getRegexpString(serverName)){
				InetAddress address = InetAddress.getByName(serverName);
				ip = address.getHostAddress();
			}else if(getRegexpString(serverName)){
				ip = serverName;
			}else{
				return null;
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return null;
		}
		return ip;
	}
	
	/**
	 * @功能 判断是否包含IP地址格式的字符串
	 * @param str 判断字符
	 * @return flag
	 */
	private static boolean getRegexpString(String str){  
		boolean flag = false;  
		// Each parenthesised dot matches any single character, and find() accepts a match anywhere
		// in str. So any text holding four digit runs separated by one character each counts as an
		// address.
		String regexpString= "[0-9]+(.)[0-9]+(.)[0-9]+(.)[0-9]+";  
		boolean token = Pattern.compile(regexpString).matcher(str).find();
		if(token){
			flag = true;  
		}  
		return flag;  
	}  
	
	/**
	 * @功能 判断登陆服务器返回 是否是正确的xml
	 * @param xmlData xml文件
	 * @return md5value
	 */
	public static String isReturnXml(String xmlData){
		 // Takes the first md5="..." attribute whose value is only letters and digits and returns
		 // the text between the quotes. Example: <r md5="a1b2"/> gives a1b2. Without such an
		 // attribute, or with other characters in the value, the result is null.
		 String regexpString = "(md5=\")[a-zA-Z0-9]+(\")";
		 Pattern p = Pattern.compile(regexpString);
		 Matcher m = p.matcher(xmlData);  
		 String md5value = null;
		 //判断是否具有md5值
		 if(m.find()){
			 md5value = m.group();
			 md5value = md5value.substring(md5value.indexOf("\"")+1, md5value.lastIndexOf("\""));
		 }
		 return md5value;
	}
	
	/**
	 * @功能 打开浏览器
	 * @param context 上下文对象
	 * @param url 链接
	 */
	public static void openBrowser(Context context, String url) {
		// The URL is parsed as given; if no activity can handle it, startActivity throws
		// ActivityNotFoundException to the caller.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		context.startActivity(intent);
	}
	
	/**
	 * @功能 检测当前网络是否为WLAN
	 * @param mContext 上下文对象
	 * @return true 表示当前为WLAN连接， false 表示不是WLAN或没有网络连接
	 */
	public static boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Returns false with no active network and for every network type other than TYPE_WIFI,
		// such as mobile data.
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}
}
