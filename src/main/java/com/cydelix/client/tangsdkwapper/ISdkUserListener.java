/*
 * Declares the callbacks for attendees entering, leaving, changing properties and changing audio
 * selection, each receiving a CbTangUser. The four constants repeat the method names so these
 * events can be named by string.
 */
package com.cydelix.client.tangsdkwapper;

import com.cydelix.client.bean.CbTangUser;

// 与会人员回调，通知相关人员的状态改变
public interface ISdkUserListener {

	final static String onCbUserAdded = "onCbUserAdded";
	final static String onCbUserRemoved = "onCbUserRemoved";
	final static String onCbUserPropertyChanged = "onCbUserPropertyChanged";
	final static String onCbUserAudioSelected = "onCbUserAudioSelected";

	// 用户进入会议回调
	public void onCbUserAdded(CbTangUser user);

	// 用户离开会议回调
	public void onCbUserRemoved(CbTangUser user);

	// 用户属性变化回调
	public void onCbUserPropertyChanged(CbTangUser user);

	// 用户语音选择状态变化回调
	public void onCbUserAudioSelected(CbTangUser user);

}
