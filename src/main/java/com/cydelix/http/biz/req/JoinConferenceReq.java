/*
 * Builds the body of a join-conference request from an SDKJoinConferenceReq and turns it into
 * JSON. The constructor copies the SDK request field by field and cleans the pcode on the way.
 * Setters let callers change single values afterwards. The nested serializer writes each field
 * under a fixed name and then merges the extra-parameter map into the same top-level object, so
 * extra keys sit beside the standard ones rather than under a nested key.
 */
package com.cydelix.http.biz.req;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.cydelix.sdk.SDKJoinConferenceReq;
import com.cydelix.tangmeeting.util.SystemUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

public class JoinConferenceReq {
	private String userId;
	private String name;
	private String email;
	private String pcode;
	private String iconUrl;
	private String conferenceId;
	private String from;
	private String ucDomain;
	/**
	 * The defaults of 6 for appId and clientType last only until the constructor, which overwrites
	 * both with the SDK request's values.
	 */
	private int appId = 6;
	private int clientType = 6;
	private String reqFrom;
	private String tempUserId;
	private String countryCode;
	private int joinConfType;
	private String clientOsFrom = "android";
	/**
	 * Evaluated when the instance is created, then replaced by the constructor with the SDK
	 * request's version.
	 */
	private String clientCurrentVersion = SystemUtils.getAppVersion();
	private int loginStatus = 0;
	private String deviceInfo;
	/**
	 * The constructor copies none of ccvf, deviceInfo or isQsp, so they keep these defaults
	 * (deviceInfo stays null) unless a setter changes them.
	 */
	private String ccvf = "3.3";
	/**
	 * Left out of Gson's reflective output when the Gson instance honours Expose annotations; the
	 * custom serializer below emits the map's entries itself.
	 */
	@Expose(serialize = false, deserialize = false)
	private HashMap<String, String> extPrama;
	private int isQsp = 1;

	public JoinConferenceReq(SDKJoinConferenceReq req) {
		this.userId = req.getUserId();
		this.name = req.getName();
		this.email = req.getEmail();
		// A null pcode becomes an empty string; otherwise every hyphen is removed, so
		// "123-456-789" becomes "123456789". The setter below does no such cleaning.
		this.pcode = req.getPcode() == null ? "" : req.getPcode()
				.replaceAll("-", "");
		this.iconUrl = req.getIconUrl();
		this.conferenceId = req.getConferenceId();
		this.from = req.getFrom();
		this.ucDomain = req.getUcDomain();
		this.appId = req.getAppId();
		this.clientType = req.getClientType();
		this.reqFrom = req.getReqFrom();
		this.tempUserId = req.getTempUserId();
		this.countryCode = req.getCountryCode();
		this.joinConfType = req.getJoinConfType();
		this.clientOsFrom = req.getClientOsFrom();
		this.clientCurrentVersion = req.getClientCurrentVersion();
		this.loginStatus = req.getLoginStatus();
		// May be null, in which case the serializer adds no extra keys.
		this.extPrama = req.getExtPrama();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getConferenceId() {
		return conferenceId;
	}

	public void setConferenceId(String conferenceId) {
		this.conferenceId = conferenceId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getUcDomain() {
		return ucDomain;
	}

	public void setUcDomain(String ucDomain) {
		this.ucDomain = ucDomain;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public String getReqFrom() {
		return reqFrom;
	}

	public void setReqFrom(String reqFrom) {
		this.reqFrom = reqFrom;
	}

	public String getTempUserId() {
		return tempUserId;
	}

	public void setTempUserId(String tempUserId) {
		this.tempUserId = tempUserId;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public int getJoinConfType() {
		return joinConfType;
	}

	public void setJoinConfType(int joinConfType) {
		this.joinConfType = joinConfType;
	}

	public String getClientOsFrom() {
		return clientOsFrom;
	}

	public void setClientOsFrom(String clientOsFrom) {
		this.clientOsFrom = clientOsFrom;
	}

	public String getClientCurrentVersion() {
		return clientCurrentVersion;
	}

	public void setClientCurrentVersion(String clientCurrentVersion) {
		this.clientCurrentVersion = clientCurrentVersion;
	}

	public int getLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(int loginStatus) {
		this.loginStatus = loginStatus;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public HashMap<String, String> getExtParma() {
		return extPrama;
	}

	public int getIsQsp() {
		return isQsp;
	}

	public void setIsQsp(int isQsp) {
		this.isQsp = isQsp;
	}

	public void setExtParma(HashMap<String, String> extPrama) {
		this.extPrama = extPrama;
	}

	public String getCcvf() {
		return ccvf;
	}

	public void setCcvf(String ccvf) {
		this.ccvf = ccvf;
	}

	/**
	 * Hand-written Gson serializer; it takes effect only where it is registered as a type adapter
	 * for JoinConferenceReq, and it ignores typeOfSrc and context.
	 */
	public static class JoinConferenceReqSerialiser implements
			JsonSerializer<JoinConferenceReq> {

		@Override
		public JsonElement serialize(JoinConferenceReq src, Type typeOfSrc,
				JsonSerializationContext context) {
			// Properties are added in this fixed order. A null string getter, such as an unset
			// deviceInfo, yields a JSON null, and whether that is written out depends on the Gson
			// instance's null handling.
			JsonObject object = new JsonObject();
			object.addProperty("userId", src.getUserId());
			object.addProperty("name", src.getName());
			object.addProperty("email", src.getEmail());
			object.addProperty("pcode", src.getPcode());
			object.addProperty("iconUrl", src.getIconUrl());
			object.addProperty("conferenceId", src.getConferenceId());
			object.addProperty("from", src.getFrom());
			object.addProperty("ucDomain", src.getUcDomain());
			object.addProperty("appId", src.getAppId());
			object.addProperty("clientType", src.getClientType());
			object.addProperty("reqFrom", src.getReqFrom());
			object.addProperty("tempUserId", src.getTempUserId());
			object.addProperty("countryCode", src.getCountryCode());
			object.addProperty("joinConfType", src.getJoinConfType());
			object.addProperty("clientOsFrom", src.getClientOsFrom());
			object.addProperty("ccvf", src.getCcvf());
			object.addProperty("clientCurrentVersion",
					src.getClientCurrentVersion());
			object.addProperty("loginStatus", src.getLoginStatus());
			object.addProperty("isQsp", src.getIsQsp());
			object.addProperty("deviceInfo", src.getDeviceInfo());
			// extra parameters are flattened into the top-level object
			HashMap<String, String> extPramas = src.getExtParma();
			// A null map is skipped. An extra key equal to a standard name such as pcode
			// overwrites that property, because JsonObject keeps one value per key and these
			// entries are added last.
			if (extPramas != null) {
				// HashMap iteration order is unspecified, so the order of the extra keys in the
				// output may vary between runs; a null value becomes a JSON null.
				for (String key : extPramas.keySet()) {
					object.addProperty(key, extPramas.get(key));
				}
			}
			return object;
		}

	}

}
