/*
 * Declares the conference-level callbacks a listener receives: session lifecycle, joining,
 * reconnecting, leaving and ending a conference, property changes, custom data, chat and timeouts.
 * Each String constant holds exactly the name of its matching method, so a callback can be
 * referred to by a plain string. SdkTimeoutMgr uses these strings both as timeout types and as the
 * event name it broadcasts when a timer fires.
 */
package com.cydelix.client.tangsdkwapper;

import com.cydelix.client.bean.CbChatMessage;
import com.cydelix.client.bean.CbConfProperty;
import com.cydelix.client.callbackBean.CbCustomizedData;
import com.cydelix.client.callbackBean.CbSessionClosed;
import com.cydelix.client.callbackBean.CbSessionCreated;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.TANG_JOINCONF_STATUS;
import com.tang.gnettangsdk.TANG_LEFTCONF_REASON;

public interface ISdkConfListener {
	/**
	 * Keep each value identical to its method name when adding or renaming a callback, because the
	 * string stands for that method.
	 */
	String onCbSessionCreated = "onCbSessionCreated";
	String onCbSessionClosed = "onCbSessionClosed";
	String onCbSessionErrorHandle = "onCbSessionErrorHandle";

	String onCbConfPropertyChanged = "onCbConfPropertyChanged";
	String onCbConfJoined = "onCbConfJoined";
	String onCbConfReconnected = "onCbConfReconnected";
	String onCbConfEnded = "onCbConfEnded";
	String onCbConfLeft = "onCbConfLeft";
	String onCbCustomizedDataReceived = "onCbCustomizedDataReceived";
	String onCbCustomizedMessageReceived = "onCbCustomizedMessageReceived";
	String onCbChatMessageReceived = "onCbChatMessageReceived";
	String onCbTimeout = "onCbTimeout";
	String onQueryConferenceContinued = "onQueryConferenceContinued";

	// 会话创建回调结构体
	void onCbSessionCreated(CbSessionCreated param);

	// 会话关闭回调结构体
	void onCbSessionClosed(CbSessionClosed param);

	// 会话错误回调结构体
	void onCbSessionErrorHandle(CGNetTangSessionErrorInfo param);

	// 会议属性变化结构体
	void onCbConfPropertyChanged(CbConfProperty param);

	// 加入会议回调结构体
	void onCbConfJoined(final TANG_JOINCONF_STATUS dwReason);

	// 重新加入会议回调结构体
	void onCbConfReconnected(TANG_JOINCONF_STATUS dwReason);

	// 会议结束回调结构体
	void onCbConfEnded(TANG_LEFTCONF_REASON dwReason);

	// 离开会议回调结构体
	void onCbConfLeft(TANG_LEFTCONF_REASON dwReason);

	// 接收到自定义透明数据回调结构体
	void onCbCustomizedDataReceived(CbCustomizedData param);

	// 接收到自定义消息回调结构体
	void onCbCustomizedMessageReceived(String text);

	// 接收到聊天消息回调结构体
	void onCbChatMessageReceived(CbChatMessage param);

	/**
	 * Receives the type string SdkTimeoutMgr was started with, for example onCbConfLeft, when a
	 * timer started for that type was not cleared before it expired.
	 */
	void onCbTimeout(String name);

	void onQueryConferenceContinued(String text);
}
