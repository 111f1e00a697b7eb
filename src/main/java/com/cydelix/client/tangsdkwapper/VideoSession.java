/*
 * Wraps the SDK video session: the constructor registers this object as the session's callback
 * sink, and the other methods forward calls to the session. Methods that take a user id first
 * translate it into the group id the SDK expects, read from that user's video instance. The SDK
 * callbacks are turned into named broadcasts through MainBusiness for the UI layer. Every
 * forwarding method dereferences m_videoSession directly, so it needs a non-null session.
 */
package com.cydelix.client.tangsdkwapper;

import com.cydelix.client.callbackBean.CbVideoPropertyChanged;
import com.cydelix.net.utils.LogUtil;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.CameraInfo;
import com.tang.gnettangsdk.IGNetTangVideoInstance;
import com.tang.gnettangsdk.IGNetTangVideoSession;
import com.tang.gnettangsdk.IGNetTangVideoSessionSink;

import java.util.HashMap;
import java.util.Map;

public class VideoSession extends IGNetTangVideoSessionSink {
	/**
	 * Filled from onVideoInstanceAdded with each video user's group id.
	 */
	private Map<Long, Long> userGroupId = new HashMap<Long, Long>();
	public static final String tag = "VideoSession";

	private IGNetTangVideoSession m_videoSession = null;

	/**
	 * 视频相关处理。
	 */
	public VideoSession(IGNetTangVideoSession videoService) {
		// A null session is accepted here, but then no callback is registered and no events
		// arrive.
		m_videoSession = videoService;
		if (m_videoSession != null)
			m_videoSession.setSessionCallback(this);

	}

	/**
	 * 改变摄像头显示角度
	 */
	public int changeCameraOrientation(int angle, int nDeviceIndex) {
		// The wrapper takes (angle, index) but the SDK call takes (index, angle); keep this order
		// when changing either side.
		int result = m_videoSession.ChangeCameraOrientation(nDeviceIndex, angle);
		return result;
	}

	/**
	 * 重设指定设备的渲染窗口
	 */
	public int resetRenderWindowLocal(int nDeviceIndex, Object pWindow, int nScaleMode) {
		int result = m_videoSession.ResetRenderWindowLocal(nDeviceIndex, pWindow, nScaleMode);
		return result;
	}

	/**
	 * 重设指定用户视频的渲染窗口
	 */
	public int resetRenderWindowRemote(long userID, Object pWindow, int nScaleMode) {
		// A user with no video instance gives -1 as the group id, which is passed to the SDK
		// unchanged.
		long groupID = getGroupId(userID);
		int result = m_videoSession.ResetRenderWindowRemote(groupID, pWindow, nScaleMode);
		return result;
	}

	/**
	 * 获取设备的总数量
	 */
	public long getCameraCount() {
		return m_videoSession.getCameraCount();
	}

	/**
	 * 根据设备的Index，获取对应设备的信息。
	 */
	public void getCameraName(int nIndex, String sDeviceName) {
		m_videoSession.getCameraName(nIndex, sDeviceName);
	}

	/**
	 * 获取本地视频数据,将自有摄像头对应窗口的视频显示出来
	 */
	public int startPreview(int nDevicIndex, Object pWindow, int nScaleMode) {
		int result = m_videoSession.startPreview(nDevicIndex, pWindow, nScaleMode);
		return result;
	}

	/**
	 * 停止指定设备的预览
	 */
	public void stopPreview(int nDeviceIndex) {
		m_videoSession.StopPreview(nDeviceIndex);
	}

	/**
	 * 获取视频数据，将对方（或共享）的视频显示出来
	 */
	public int startView(long userID, Object pWindow, int nScaleMode) {
		long groupID = getGroupId(userID);
		int result = m_videoSession.startView(groupID, pWindow, nScaleMode);
		return result;
	}

	/**
	 * 停止对应设备的视频显示
	 */
	public void stopView(long userID) {
		long groupID = getGroupId(userID);

		m_videoSession.stopView(groupID);
	}

	/**
	 * 开始自有摄像头的共享视频数据
	 */
	public int startShare(long nUserID, int nDevicIndex, long nWidth, long nHeight) {
		// Unlike the viewing methods, this passes the user id straight to the SDK without group id
		// translation.
		int result = m_videoSession.startShare(nUserID, nDevicIndex, nWidth, nHeight);
		return result;
	}

	/**
	 * 停止指定摄像头的共享
	 */
	public void stopShare(long nUserID, int nDeviceIndex) {
		m_videoSession.StopShare(nUserID, nDeviceIndex);
	}

	/**
	 * 切换共享的分辨率（高/低）
	 */
	public int setShareResolution(int nDeviceIndex, long nWidth, long nHeight) {
		int result = m_videoSession.SetShareResolution(nDeviceIndex, nWidth, nHeight);
		return result;
	}

	/**
	 * 向服务器请求对应Group的视频resolution
	 */
	public int requestResolution(long userID, long nWidth, long nHeight) {
		long groupID = getGroupId(userID);
		int result = m_videoSession.requestResolution(groupID, nWidth, nHeight);
		return result;
	}

	/**
	 * 切换共享的摄像头，先停掉原来的再打开指定的
	 */
	public void changeShareCamera(int nPreDeviceIndex, int nDevicIndex) {
		m_videoSession.ChangeShareCamera(nPreDeviceIndex, nDevicIndex);
	}

	/**
	 * 获取videoInstance实例的总数量
	 */
	public long getVideoInstanceCount() {
		return m_videoSession.getVideoInstanceCount();
	}

	/**
	 * Reads the instance's "instanceID" property as an unsigned value; returns -1 when the user
	 * has no video instance.
	 */
	private long getGroupId(long userID) {
		long result = -1;
		IGNetTangVideoInstance videoInstance = getVideoInstanceByUserID(userID);
		if (videoInstance != null) {
			result = videoInstance.getProperty("instanceID").getUintVal();
		}
		return result;
	}

	/**
	 * 根据Index获取VideoInstance
	 */
	public IGNetTangVideoInstance getVideoInstanceByIndex(long nIndex) {
		return m_videoSession.getVideoInstanceByIndex(nIndex);
	}

	/**
	 * 根据用户ID获取对应设备信息
	 */
	public IGNetTangVideoInstance getVideoInstanceByUserID(long nUserID) {
		return m_videoSession.getVideoInstanceByUserID(nUserID);
	}

	/**
	 * 获取VideoInstance
	 * 
	 * @return 返回IGNetTangVideoInstance
	 */
	public IGNetTangVideoInstance getVideoInstanceMyself() {
		return m_videoSession.getVideoInstanceMyself();
	}

	/**
	 * 获取视频属性的值
	 */
	public int getPropertyValue(String propName, CGNetTangVariant prop) {
		int result = m_videoSession.getPropertyValue(propName, prop);
		return result;
	}

	/**
	 * 启动外部摄像头渲染窗口（需要外部提供视频数据）
	 */
	public int startExternalPreview(Object pWindow, int nScaleMode) {
		int result = m_videoSession.startExternalPreview(pWindow, nScaleMode);
		return result;
	}

	/**
	 * 将外部摄像头数据传入底层引擎
	 */
	public int setExternalData(long nVideoDataSize, byte[] videoData, long nWidth, long nHeight, long nTimeStamp) {
		int result = m_videoSession.setExternalData(nVideoDataSize, videoData, nWidth, nHeight, nTimeStamp);
		return result;
	}

	/**
	 * 停止外部视频渲染窗口的预览
	 */
	public int stopExternalPreview() {
		int result = m_videoSession.stopExternalPreview();
		return result;
	}

	public String getDeviceId(long userId) {
		// Returns an empty string when the user has no video instance; otherwise returns the
		// instance's "strDevice" property as UTF-8 text.
		String result = "";
		IGNetTangVideoInstance videoInstance = m_videoSession.getVideoInstanceByUserID(userId);
		if (videoInstance != null) {
			result = videoInstance.getProperty("strDevice").getPUtf8Val();
		}
		return result;
	}

	public void updateCameraInfo(CameraInfo cameraInfo, long count) {
		m_videoSession.updateCameraInfo(cameraInfo, count);
	}

	@Override
	public void onVideoInstanceAdded(IGNetTangVideoInstance pInst) {
		// A null instance is ignored. SDK exceptions are caught and logged so they do not leave
		// the callback.
		if (pInst != null) {
			try {
				long userId = pInst.getVideoUserID();
				// The group id is recorded before the broadcast, so listeners that react to it
				// find the mapping already present.
				userGroupId.put(userId, pInst.getVideoGroupID());
				MainBusiness.getInstance().broadcastMedia("onCbVideoInstanceAdded", userId);
			} catch (Exception e) {
				LogUtil.e(tag, "onVideoInstanceAdded() Exception:" + e.getMessage());
			}
		}
	}

	@Override
	public void onVideoInstanceRemoved(IGNetTangVideoInstance pInst) {
		if (pInst != null) {
			try {
				// The userGroupId entry for this user is kept; only the removal broadcast is sent.
				long userId = pInst.getVideoUserID();
				MainBusiness.getInstance().broadcastMedia("onCbVideoInstanceRemoved", userId);
			} catch (Exception e) {
				LogUtil.e(tag, "onVideoInstanceRemoved() Exception:" + e.getMessage());
			}
		}
	}

	@Override
	public void onSessionErrorHandle(CGNetTangSessionErrorInfo pErrorInfo) {
		System.out.println("VideoSession::onSessionErrorHandle()");
		if (pErrorInfo != null) {
			// The error is broadcast as a conference event, not a media event, and only when error
			// info is non-null.
			MainBusiness.getInstance().broadcastConf("onCbSessionErrorHandle", pErrorInfo);
			LogUtil.e(tag, "onSessionErrorHandle() statusCode=" + pErrorInfo.getStatusCode() + ",message=" + pErrorInfo.getDescription());
		}
	}

	@Override
	public void onVideoPropertyChanged(String propName, CGNetTangVariant oldProp, CGNetTangVariant newProp) {
		// The name match ignores case; every other session property change is ignored here.
		if (propName.compareToIgnoreCase("isServiceReady") == 0) {
			boolean isServiceReady = newProp.getBoolVal();
			MainBusiness.getInstance().broadcastMedia("onCbVideoServiceReadyChanged", isServiceReady);
		}
	}

	@Override
	public void onVideoInstancePropertyChanged(String propName, CGNetTangVariant oldProp, CGNetTangVariant newProp, IGNetTangVideoInstance pInst) {
		System.out.println("VideoSession::onVideoInstancePropertyChanged()");
		if (pInst != null) {
			try {
				// Both old and new values are read as unsigned integers, whatever the property,
				// and sent with the property name and user id. A failure in reading them is logged
				// and the broadcast is skipped.
				MainBusiness.getInstance().broadcastMedia("onCbVideoInstancePropertyChanged", new CbVideoPropertyChanged(propName, pInst.getVideoUserID(), oldProp.getUintVal(),
						newProp.getUintVal()));
			} catch (Exception e) {
				LogUtil.e(tag, "onVideoInstancePropertyChanged() exception!!");
				e.printStackTrace();
			}
		}
	}

}
