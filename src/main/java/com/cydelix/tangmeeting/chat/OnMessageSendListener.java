package com.cydelix.tangmeeting.chat;

/**
 * 消息发送回调接口类
 */
public interface OnMessageSendListener {
	
	/**
	 * 消息发送
	 * @param msg
	 */
	void onMessageSend(String msg);
	
}
