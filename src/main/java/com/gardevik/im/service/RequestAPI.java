/*
 * Runs the client's HTTP calls to a set of backend services and reports each result through a
 * ThreadCallback, tagged with a numeric code. A caller builds an instance with a method name plus
 * the context, URL, callback and any request data, then hands it to a thread; run() picks the
 * matching method by that name. Each method sends a GET or a form POST through requestServer and
 * treats the replies "net_error" and "net_timeout" as network failures. Any other reply is parsed
 * as XML into a list of attribute maps by MyDefaultHandler, and the first map, or a search over
 * all maps, becomes at most one callback. getServerList also stores service addresses in
 * Constants, and clearing isRun after start suppresses the callbacks of the methods that check it.
 */
package com.gardevik.im.service;

import android.content.Context;
import android.util.Log;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.UserImage;
import com.gardevik.im.util.Base64;
import com.gardevik.im.util.NetworkUtil;
import com.gardevik.im.util.XmlUtil;
import com.gardevik.im.view.R;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements Runnable so that a configured instance can run its one request on a worker thread,
 * with run() as the entry point.
 */
public class RequestAPI implements Runnable {

	/**
	 * Parser used only by the three-argument getSingleloginParam overload, created there on first
	 * use.
	 */
	private SaxParse mSaxParse;
	/**
	 * Shared instance built by the private constructor, so it carries no method name, context, URL
	 * or callback; the three-argument getSingleloginParam overload takes those as arguments
	 * instead.
	 */
	private static RequestAPI mRequestAPI = new RequestAPI();

	private RequestAPI() {
	}

	public static RequestAPI newInstance() {
		// The field is initialised when the class loads, so this branch runs only if the field has
		// been set to null.
		if (mRequestAPI == null) {
			mRequestAPI = new RequestAPI();
		}
		return mRequestAPI;
	}

	/**
	 * Set per instance by each constructor that takes a URL, so a request that runs later uses
	 * its own URL.
	 */
	private String urlString;
	private ThreadCallback threadCallback;
	private String methodName;
	/**
	 * Every public constructor sets this to true. Once it is false, the request methods that check
	 * it still finish their request but skip every callback.
	 */
	private boolean isRun;
	/**
	 * Created by the constructors that take a URL and used by the instance request methods; the
	 * one-argument constructor leaves it null.
	 */
	private SaxParse saxParse;
	private Context context;
	/**
	 * Payload for getSimpleUserImage, which casts it to UserImage, fills it in and hands the same
	 * object back in its callback.
	 */
	private Object obj;

	public void setIsRun(boolean isRun) {
		this.isRun = isRun;
	}

	/**
	 * Sets only the method name and isRun; the context, URL, callback and parser stay null.
	 */
	public RequestAPI(String methodName) {
		super();
		this.methodName = methodName;
		isRun = true;
	}

	/**
	 * Constructor for requests that carry an object, such as the UserImage that getSimpleUserImage
	 * fills in.
	 */
	public RequestAPI(String methodName, Context context, String urlString, Object obj, ThreadCallback tcallback) {
		super();
		saxParse = SaxParse.newInstance();
		this.methodName = methodName;
		this.context = context;
		this.urlString = urlString;
		this.obj = obj;
		this.threadCallback = tcallback;
		isRun = true;
	}

	/**
	 * Provider id that getLoginUIParams puts into its step "2" request body.
	 */
	private String id;
	/**
	 * Login form values that verifyLoginInfo, getVerifyCode, verifyCodeInfo and verifyCAInfo pass
	 * to XmlUtil.buildLoginXml.
	 */
	private List<Map<String, String>> loginUIParams;

	public RequestAPI(String methodName, Context context, String urlString, String id, List<Map<String, String>> loginUIParams, ThreadCallback threadCallback) {
		super();
		saxParse = SaxParse.newInstance();
		this.methodName = methodName;
		this.context = context;
		this.urlString = urlString;
		this.id = id;
		this.loginUIParams = loginUIParams;
		this.threadCallback = threadCallback;
		isRun = true;
	}

	/**
	 * Constructor for the plain GET requests, which need only the URL and the callback.
	 */
	public RequestAPI(String methodName, Context context, String urlString, ThreadCallback threadCallback) {
		super();
		saxParse = SaxParse.newInstance();
		this.methodName = methodName;
		this.context = context;
		this.urlString = urlString;
		this.threadCallback = threadCallback;
		isRun = true;
	}

	/**
	 * Passes the raw body through unparsed with success true and code 1014, so a marker such as
	 * "net_error" arrives as the content.
	 */
	public void getShortcutList() {
		String responseContent = requestServer("GET", urlString, null);
		if (isRun) {
			threadCallback.onCallback(responseContent, true, 1014);
		}
	}

	/**
	 * Reads the service directory and reports the message server and identification addresses
	 * under code 119.
	 */
	public void getServerList() {

		StringBuffer sb = new StringBuffer();
		String msg_server = null;
		String root_url = null;
		Log.i("TAG", "getServerList start >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> isRun : " + isRun);
		String responseContent = requestServer("GET", urlString, null);

		Log.i("TAG", "getServerList responseContent =============================================  " + responseContent);
		Log.i("TAG", "getServerList end >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> isRun : " + isRun);
		if (isRun) {
			if (("net_error").equals(responseContent)) {
				threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 119);
			} else if (("net_timeout").equals(responseContent)) {
				threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 119);
			} else {
				try {
					MyDefaultHandler myDefaultHandler = new MyDefaultHandler();
					saxParse.parse(responseContent, myDefaultHandler);
					List<Map<String, String>> nodeList = myDefaultHandler.getNodeList();

					// Each node is matched on its servicecode. When several nodes share a code,
					// the later one overwrites the earlier value.
					Iterator<Map<String, String>> it = nodeList.iterator();
					while (it.hasNext()) {
						Map<String, String> map = it.next();
						String servicecode = map.get("servicecode");
						if (null != servicecode && "GTP.IM.StateServerU".equals(servicecode)) {
							if (null != map.get("address") && null != map.get("port")) {
								String server_ip = NetworkUtil.getServerIP(map.get("address"));
								msg_server = server_ip + ":" + map.get("port");
							}
						}
						if (null != servicecode && "GTP.Services.Identification".equals(servicecode)) {
							root_url = map.get("address");
						}
						if (null != servicecode && "GTP.Services.FileService".equals(servicecode)) {
							Constants.fileServeraddress = map.get("address");
						}
						if (null != servicecode && "GTP.Portal".equals(servicecode)) {
							Constants.shortcutServeraddress = map.get("address");
						}
						if (null != servicecode && "GTP.ClientUpdateServer".equals(servicecode)) {
							Constants.ClientUpdateServer = map.get("address");
						}
						// The Broker match ignores case and needs a port. A non-numeric port makes
						// parseInt throw, and the catch reports a network error while the
						// Constants fields already written keep their new values.
						if (null != servicecode && null != map.get("port") && "Broker".equalsIgnoreCase(servicecode)) {
							Constants.pushserver_ip = NetworkUtil.getServerIP(map.get("address"));
							Constants.pushserver_port = Integer.parseInt(map.get("port"));
						}

					}
					// Result format: "<msg server ip>:<port>&<identification url>"
					if (msg_server != null && root_url != null) {
						sb.append(msg_server).append("&").append(root_url);
					}
					// If either address is missing, sb stays empty and success is still reported
					// with "". Example: host h resolved from the address, port 9000 and root url U
					// give "h:9000&U".
					threadCallback.onCallback(sb.toString(), true, 119);
				} catch (Exception e) {
					threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 119);
				}
			}
		}
	}

	public void getValidateList() {
		StringBuffer url = new StringBuffer();
		url.append(urlString).append("/Services/Identification/Server/httpRequest.ashx");
		// Request step "1" with no id; every POST to the identification endpoint sends cmd, lang
		// and the XML body as form fields.
		String xmlData = XmlUtil.buildXml("1", null);
		Map<String, String> variables = new HashMap<String, String>();
		variables.put("cmd", "0");
		variables.put("lang", "2052");
		variables.put("clientRequest", xmlData);
		KLog.e("TAG", "getValidateList start >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> isRun : " + isRun);
		Log.i("TAG", "getValidateList url ====================================================== " + url);
		String responseContent = requestServer("POST", url.toString(), variables);
		Log.i("TAG", "getValidateList responseContent =============================================  " + responseContent);
		Log.i("TAG", "getValidateList end >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> isRun : " + isRun);
		if (isRun) {
			if (("net_error").equals(responseContent)) {
				threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 120);
			} else if (("net_timeout").equals(responseContent)) {
				threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 120);
			} else {
				try {
					MyDefaultHandler myDefaultHandler = new MyDefaultHandler();
					saxParse.parse(responseContent, myDefaultHandler);
					List<Map<String, String>> nodeList = myDefaultHandler.getNodeList();
					String success = "";
					// Only the first node's success attribute decides the outcome. An empty node
					// list makes get(0) throw, which the catch reports as a network error.
					if (null != nodeList.get(0).get("success")) {
						success = nodeList.get(0).get("success").toString();
					}
					// On "True", all nodes are scanned and the first one whose id is the password
					// provider is reported. If no node matches, there is no callback.
					if ("True".equals(success)) {
						Iterator<Map<String, String>> it = nodeList.iterator();
						while (it.hasNext()) {
							Map<String, String> map = it.next();
							String id = map.get("id");
							if ((null != id)) {
								if (("GTP_Identify_Provider_Password").equals(id)) {
									threadCallback.onCallback(id, true, 120);
									break;
								}
							}
						}
					} else if ("False".equals(success)) {
						String errorMessage = nodeList.get(0).get("errorMessage").toString();
						threadCallback.onCallback(errorMessage, false, 120);
					}
				} catch (Exception e) {
					threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 120);
				}
			}
		}
	}

	public void getLoginUIParams() {
		StringBuffer url = new StringBuffer();
		url.append(urlString).append("/Services/Identification/Server/httpRequest.ashx");
		// Step "2" carries the provider id from the id field, normally the one getValidateList
		// reported.
		String xmlData = XmlUtil.buildXml("2", id);
		Map<String, String> variables = new HashMap<String, String>();
		variables.put("cmd", "0");
		variables.put("lang", "2052");
		variables.put("clientRequest", xmlData);
		Log.i("TAG", "getLoginUIParams start >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> isRun : " + isRun);
		Log.i("TAG", "getLoginUIParams url ====================================================== " + url);
		String responseContent = requestServer("POST", url.toString(), variables);
		Log.i("TAG", "responseContent responseContent =============================================  " + responseContent);
		Log.i("TAG", "getLoginUIParams end >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> isRun : " + isRun);

		KLog.e(responseContent);
		if (isRun) {
			if (("net_error").equals(responseContent)) {
				threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 121);
			} else if (("net_timeout").equals(responseContent)) {
				threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 121);
			} else {
				Log.i("TAG", "getLoginUIParams start >>>>>>>>>>>+essssss");
				try {
					MyDefaultHandler myDefaultHandler = new MyDefaultHandler();
					saxParse.parse(responseContent, myDefaultHandler);
					List<Map<String, String>> nodeList = myDefaultHandler.getNodeList();
					String success = "";
					if (null != nodeList.get(0).get("success")) {
						success = nodeList.get(0).get("success").toString();
					}
					if ("True".equals(success)) {
						KLog.e("getLoginUIParams true ");
						Log.i("TAG", "getLoginUIParams true >>>>>>>>>>>+essssss");
						// On success the whole parsed node list is handed over, not a string, so
						// the receiver must cast it.
						threadCallback.onCallback(nodeList, true, 121);
					} else {
						// Every success value other than "True" lands here. A missing errorMessage
						// attribute throws and the catch reports it as a network error.
						String errorMessage = nodeList.get(0).get("errorMessage").toString();
						threadCallback.onCallback(errorMessage, false, 121);
					}
				} catch (Exception e) {
					KLog.e(e.getMessage());
					threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 121);
				}
			}
		}
	}

	public void verifyLoginInfo() {
		KLog.e(" 添加设备mac");
		StringBuffer url = new StringBuffer();
		url.append(urlString).append("/Services/Identification/Server/httpRequest.ashx");
		// Step 21 with the login form values; this is the only request here that also sends the
		// device MAC from Constants.
		String xmlData = XmlUtil.buildLoginXml(21, loginUIParams);
		Map<String, String> variables = new HashMap<String, String>();
		variables.put("cmd", "0");
		variables.put("mac", Constants.deviceMac);
		variables.put("lang", "2052");
		variables.put("clientRequest", xmlData);
		Log.e("xmlData", "verifyLoginInfo start >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> isRun : " + isRun);
		Log.i("TAG", "verifyLoginInfo url ====================================================== " + url);
		String responseContent = requestServer("POST", url.toString(), variables);
		Log.i("TAG", "verifyLoginInfo end >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> isRun : " + isRun);
		if (isRun) {
			if (("net_error").equals(responseContent)) {
				threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 122);
			} else if (("net_timeout").equals(responseContent)) {
				threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 122);
			} else {
				try {
					MyDefaultHandler myDefaultHandler = new MyDefaultHandler();
					saxParse.parse(responseContent, myDefaultHandler);
					List<Map<String, String>> nodeList = myDefaultHandler.getNodeList();
					// finished defaults to "False", so a reply without that attribute is treated
					// as unfinished.
					String success = "", finished = "False";
					if (null != nodeList.get(0).get("success")) {
						success = nodeList.get(0).get("success").toString();
					}
					if (null != nodeList.get(0).get("finished")) {
						finished = nodeList.get(0).get("finished").toString();
					}
					// Only success "True" with finished "True" yields a ticket, reported with
					// success and code 122.
					if ("True".equals(success) && "True".equals(finished)) {
						String ticket = nodeList.get(0).get("ticket").toString();
						threadCallback.onCallback(ticket, true, 122);
					} else {
						// A successful but unfinished reply is reported, with the code attribute
						// under 129, only when isCALogin is "True"; otherwise there is no
						// callback.
						if ("True".equals(success) && "False".equals(finished)) {
							if (null != nodeList.get(0).get("isCALogin") && "True".equals(nodeList.get(0).get("isCALogin"))) {
								threadCallback.onCallback(nodeList.get(0).get("code"), true, 129);
							}
						} else {
							// errorMessage is read before errorCode is checked, so a reply without
							// it goes to the catch even when errorCode is "1" or "2".
							String errorMessage = nodeList.get(0).get("errorMessage").toString();
							// errorCode "1" and "2" are reported with the success flag true under
							// code 130, and "2" also appends a resource string. Any other
							// errorCode is a plain failure under 122.
							if (null != nodeList.get(0).get("errorCode") && "1".equals(nodeList.get(0).get("errorCode"))) {
								threadCallback.onCallback(errorMessage, true, 130);
							} else if (null != nodeList.get(0).get("errorCode") && "2".equals(nodeList.get(0).get("errorCode"))) {
								threadCallback.onCallback(errorMessage + context.getString(R.string.cabind_dialog_text7), true, 130);
							} else {
								threadCallback.onCallback(errorMessage, false, 122);
							}
						}
					}
				} catch (Exception e) {
					threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 122);
				}
			}
		}
	}

	/**
	 * 获取验证码
	 */
	public void getVerifyCode() {
		// Step 23 requests a verification code. Success with finished "False" reports "0" under
		// 127.
		StringBuffer url = new StringBuffer();
		url.append(urlString).append("/Services/Identification/Server/httpRequest.ashx");
		String xmlData = XmlUtil.buildLoginXml(23, loginUIParams);
		Map<String, String> variables = new HashMap<String, String>();
		variables.put("cmd", "0");
		variables.put("lang", "2052");
		variables.put("clientRequest", xmlData);
		Log.i("TAG", "getVerifyCode start >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> isRun : " + isRun);
		String responseContent = requestServer("POST", url.toString(), variables);
		Log.i("TAG", "getVerifyCode responseContent =============================================  " + responseContent);
		Log.i("TAG", "getVerifyCode end >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> isRun : " + isRun);
		if (isRun) {
			if (("net_error").equals(responseContent)) {
				threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 122);
			} else if (("net_timeout").equals(responseContent)) {
				threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 122);
			} else {
				try {
					MyDefaultHandler myDefaultHandler = new MyDefaultHandler();
					saxParse.parse(responseContent, myDefaultHandler);
					List<Map<String, String>> nodeList = myDefaultHandler.getNodeList();
					String success = "", finished = "False";
					if (null != nodeList.get(0).get("success")) {
						success = nodeList.get(0).get("success").toString();
					}
					if (null != nodeList.get(0).get("finished")) {
						finished = nodeList.get(0).get("finished").toString();
					}
					if ("True".equals(success) && "False".equals(finished)) {
						threadCallback.onCallback("0", true, 127);
					} else {
						// Every other parsed reply passes errorMessage, which may be null, still
						// with the flag true and code 127. Network and parse failures use 122.
						threadCallback.onCallback(nodeList.get(0).get("errorMessage"), true, 127);
					}
				} catch (Exception e) {
					threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 122);
				}
			}
		}
	}

	/**
	 * 验证验证码
	 */
	public void verifyCodeInfo() {
		// Step 24 checks the entered code. Success with finished "False" reports the key attribute
		// under 128.
		StringBuffer url = new StringBuffer();
		url.append(urlString).append("/Services/Identification/Server/httpRequest.ashx");
		String xmlData = XmlUtil.buildLoginXml(24, loginUIParams);
		Map<String, String> variables = new HashMap<String, String>();
		variables.put("cmd", "0");
		variables.put("lang", "2052");
		variables.put("clientRequest", xmlData);
		Log.i("TAG", "verifyCodeInfo start >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> isRun : " + isRun);
		String responseContent = requestServer("POST", url.toString(), variables);

		Log.i("TAG", "verifyCodeInfo end >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> isRun : " + isRun);
		if (isRun) {
			if (("net_error").equals(responseContent)) {
				threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 122);
			} else if (("net_timeout").equals(responseContent)) {
				threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 122);
			} else {
				try {
					MyDefaultHandler myDefaultHandler = new MyDefaultHandler();
					saxParse.parse(responseContent, myDefaultHandler);
					List<Map<String, String>> nodeList = myDefaultHandler.getNodeList();
					String success = "", finished = "False";
					if (null != nodeList.get(0).get("success")) {
						success = nodeList.get(0).get("success").toString();
					}
					if (null != nodeList.get(0).get("finished")) {
						finished = nodeList.get(0).get("finished").toString();
					}
					if ("True".equals(success) && "False".equals(finished)) {
						threadCallback.onCallback(nodeList.get(0).get("key"), true, 128);
					} else if ("False".equals(success)) {
						String errorMessage = nodeList.get(0).get("errorMessage").toString();
						threadCallback.onCallback(errorMessage, false, 128);
					}
				} catch (Exception e) {
					threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 122);
				}
			}
		}
	}

	/**
	 * CA验证(服务器验证)
	 */
	public void verifyCAInfo() {
		StringBuffer url = new StringBuffer();
		url.append(urlString).append("/Services/Identification/Server/httpRequest.ashx");
		// Step 22 uses the same result branches as verifyLoginInfo but sends no MAC field.
		String xmlData = XmlUtil.buildLoginXml(22, loginUIParams);
		Map<String, String> variables = new HashMap<String, String>();
		variables.put("cmd", "0");
		variables.put("lang", "2052");
		variables.put("clientRequest", xmlData);
		Log.i("TAG", "verifyCAInfo start >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> isRun : " + isRun);
		String responseContent = requestServer("POST", url.toString(), variables);

		Log.i("TAG", "verifyCAInfo end >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> isRun : " + isRun);
		if (isRun) {
			if (("net_error").equals(responseContent)) {
				threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 122);
			} else if (("net_timeout").equals(responseContent)) {
				threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 122);
			} else {
				try {
					MyDefaultHandler myDefaultHandler = new MyDefaultHandler();
					saxParse.parse(responseContent, myDefaultHandler);
					List<Map<String, String>> nodeList = myDefaultHandler.getNodeList();
					String success = "", finished = "False";
					if (null != nodeList.get(0).get("success")) {
						success = nodeList.get(0).get("success").toString();
					}
					if (null != nodeList.get(0).get("finished")) {
						finished = nodeList.get(0).get("finished").toString();
					}
					if ("True".equals(success) && "True".equals(finished)) {
						String ticket = nodeList.get(0).get("ticket").toString();
						threadCallback.onCallback(ticket, true, 122);
					} else {
						if ("True".equals(success) && "False".equals(finished)) {
							if (null != nodeList.get(0).get("isCALogin") && "True".equals(nodeList.get(0).get("isCALogin"))) {
								threadCallback.onCallback(nodeList.get(0).get("code"), true, 129);
							}
						} else {
							String errorMessage = nodeList.get(0).get("errorMessage").toString();
							if (null != nodeList.get(0).get("errorCode") && "1".equals(nodeList.get(0).get("errorCode"))) {
								threadCallback.onCallback(errorMessage, true, 130);
							} else if (null != nodeList.get(0).get("errorCode") && "2".equals(nodeList.get(0).get("errorCode"))) {
								threadCallback.onCallback(errorMessage + context.getString(R.string.cabind_dialog_text7), true, 130);
							} else {
								threadCallback.onCallback(errorMessage, false, 122);
							}
						}
					}
				} catch (Exception e) {
					threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 122);
				}
			}
		}
	}

	/**
	 * Standalone overload that runs on its own thread with the given arguments. It ignores isRun
	 * and the urlString field. A parse failure is reported as a network error; a parameter-free
	 * reply ends with no callback.
	 */
	public void getSingleloginParam(final Context context, final String urlString, final ThreadCallback threadCallback) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// The parser is created on the worker thread on first call and kept in mSaxParse
				// for later calls.
				if (mSaxParse == null)
					mSaxParse = SaxParse.newInstance();
				String responseContent = requestServer("GET", urlString, null);
				if (("net_error").equals(responseContent)) {
					threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 124);
				} else if (("net_timeout").equals(responseContent)) {
					threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 124);
				} else {
					MyDefaultHandler myDefaultHandler = new MyDefaultHandler();
					try {
						mSaxParse.parse(responseContent, myDefaultHandler);
					} catch (Exception e) {
						e.printStackTrace();
						threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 124);
						return;
					}
					// Nodes are scanned in order, and the first one carrying a parameters
					// attribute is reported under 124.
					List<Map<String, String>> nodeList = myDefaultHandler.getNodeList();
					Iterator<Map<String, String>> it = nodeList.iterator();
					while (it.hasNext()) {
						Map<String, String> map = it.next();
						String parameters = map.get("parameters");
						if (null != parameters) {
							threadCallback.onCallback(parameters, true, 124);
							break;
						}
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * Instance form of the same lookup: it respects isRun, and its catch covers both parsing and
	 * the scan.
	 */
	public void getSingleloginParam() {
		String responseContent = requestServer("GET", urlString, null);
		if (isRun) {
			if (("net_error").equals(responseContent)) {
				threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 124);
			} else if (("net_timeout").equals(responseContent)) {
				threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 124);
			} else {
				try {
					MyDefaultHandler myDefaultHandler = new MyDefaultHandler();
					saxParse.parse(responseContent, myDefaultHandler);
					List<Map<String, String>> nodeList = myDefaultHandler.getNodeList();
					Iterator<Map<String, String>> it = nodeList.iterator();
					while (it.hasNext()) {
						Map<String, String> map = it.next();
						String parameters = map.get("parameters");
						if (null != parameters) {
							threadCallback.onCallback(parameters, true, 124);
							break;
						}
					}
				} catch (Exception e) {
					threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 124);
				}
			}
		}
	}

	/**
	 * Reports the first node's success attribute, which may be null, under 126. The loop breaks
	 * after one map, and an empty list produces no callback.
	 */
	public void refreshSinglelogin() {

		String responseContent = requestServer("GET", urlString, null);
		if (isRun) {
			if (("net_error").equals(responseContent)) {
				threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 126);
			} else if (("net_timeout").equals(responseContent)) {
				threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 126);
			} else {
				try {
					MyDefaultHandler myDefaultHandler = new MyDefaultHandler();
					saxParse.parse(responseContent, myDefaultHandler);
					List<Map<String, String>> nodeList = myDefaultHandler.getNodeList();
					Iterator<Map<String, String>> it = nodeList.iterator();
					while (it.hasNext()) {
						Map<String, String> map = it.next();
						threadCallback.onCallback(map.get("success"), true, 126);
						break;
					}
				} catch (Exception e) {
					threadCallback.onCallback(context.getString(R.string.shortcut_neterror), false, 126);
				}
			}
		}
	}

	/**
	 * Raw pass-through like getShortcutList, under code 132, with no parsing or marker check.
	 */
	public void getTabSettings() {
		String responseContent = requestServer("GET", urlString, null);
		if (isRun) {
			threadCallback.onCallback(responseContent, true, 132);
		}
	}

	/**
	 * 获取用户头像
	 */
	public void getSimpleUserImage() {
		// Ignores isRun. Every callback here uses code 131, with NET_ERROR on the UserImage
		// marking failure.
		Log.i("TAG", "getSimpleUserImage urlString >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> " + urlString);
		String responseContent = requestServer("GET", urlString, null);
		Log.i("TAG", "getSimpleUserImage responseContent =============================================  " + responseContent);

		UserImage userImage = (UserImage) obj;
		if (("net_error").equals(responseContent) || ("net_timeout").equals(responseContent)) {
			userImage.setNET_ERROR(true);
			threadCallback.onCallback(userImage, false, 131);
		} else {
			try {
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
				// Example: a reply holding md5="a1b2" matches as a whole, and the substring
				// between its first and last quote gives a1b2. An empty or absent value leaves the
				// md5 unchanged.
				Pattern pat1 = Pattern.compile("(md5=\")[a-zA-Z0-9]+(\")");
				Matcher m1 = pat1.matcher(responseContent);
				if (m1.find()) {
					String str = m1.group();
					String md5 = str.substring(str.indexOf("\"") + 1, str.lastIndexOf("\""));
					if (md5 != null && !"".equals(md5.trim())) {
						userImage.setMd5(md5);
					}
				}
				// The reluctant group makes each <pic> element match separately instead of
				// spanning from the first to the last.
				Pattern pat = Pattern.compile("<pic>(.*?)</pic>");
				Matcher m = pat.matcher(responseContent);
				// Use the first <pic> element with non-empty CDATA content
				while (m.find()) {
					String data = m.group(1).trim();
					// For content <![CDATA[xyz]]>, splitting at "CDATA" gives "<![" and "[xyz]]>",
					// and the replace below leaves "xyz>". A <pic> without "CDATA" has no second
					// part and throws into the catch.
					String data_str = data.split("CDATA")[1];
					data_str = data_str.replace("[", "").replace("]", "");
					if (data_str != null && !"".equals(data_str.trim())) {
						// The string still ends with the '>' of "]]>", and the decode call is
						// given a bound one short of its full length. The image file name is built
						// as platid_userId_simple.
						String imagePath = asyncImageLoader.downloadUserImage(Base64.decode(data_str, 0, data_str.length() - 1), userImage.getPlatid() + "_" + userImage.getUserId() + "_simple");
						userImage.setImagePath(imagePath);
						userImage.setNET_ERROR(false);
						threadCallback.onCallback(userImage, true, 131);
						return;
					}
				}
				// No <pic> element had non-empty CDATA content, so the reply counts as a failure.
				userImage.setNET_ERROR(true);
				threadCallback.onCallback(userImage, false, 131);
			} catch (Exception e) {
				userImage.setNET_ERROR(true);
				threadCallback.onCallback(userImage, false, 131);
			}
		}
	}

	/**
	 * Every request goes through NetworkConnector.doPost with the HTTP method named. GET calls
	 * pass null parameters and carry any query inside the URL.
	 */
	private String requestServer(String method, String url, Map<String, String> params) {
		return NetworkConnector.doPost(method, url, params);
	}

	@Override
	public void run() {
		try {
			// Dispatches on the exact method name. A null or unknown name does nothing, and an
			// exception escaping a method is only printed, with no callback for it.
			if (methodName != null) {
				if (methodName.equals("getShortcutList")) {
					getShortcutList();
				} else if (methodName.equals("getServerList")) {
					getServerList();
				} else if (methodName.equals("getValidateList")) {
					getValidateList();
				} else if (methodName.equals("getLoginUIParams")) {
					getLoginUIParams();
				} else if (methodName.equals("verifyLoginInfo")) {
					verifyLoginInfo();
				} else if (methodName.equals("getVerifyCode")) {
					getVerifyCode();
				} else if (methodName.equals("verifyCodeInfo")) {
					verifyCodeInfo();
				} else if (methodName.equals("verifyCAInfo")) {
					verifyCAInfo();
				} else if (methodName.equals("getSingleloginParam")) {
					getSingleloginParam();
				} else if (methodName.equals("refreshSinglelogin")) {
					refreshSinglelogin();
				} else if (methodName.equals("getSimpleUserImage")) {
					getSimpleUserImage();
				} else if (methodName.equals("getTabSettings")) {
					getTabSettings();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
