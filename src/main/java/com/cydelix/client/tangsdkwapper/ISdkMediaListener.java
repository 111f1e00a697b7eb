/*
 * Declares the media callbacks for video instances, video service readiness, document and
 * whiteboard sharing, annotation and desktop sharing. Each String constant mirrors its method's
 * name with the same capitalisation, so an event can be named by string. ShareYUVTask, for
 * example, broadcasts onCbVideoInstancePropertyChanged with a "showdataready" property once
 * external camera frames can be read. Interface fields are public static final whether or not they
 * are declared so, so the explicit modifiers change nothing.
 */
package com.cydelix.client.tangsdkwapper;

import com.cydelix.client.callbackBean.CbDesktopViewStarted;
import com.cydelix.client.callbackBean.CbVideoPropertyChanged;

public interface ISdkMediaListener {
	// 视频实例增加回调结构体
	final static String onCbVideoInstanceAdded = "onCbVideoInstanceAdded";

	// 视频实例属性变化回调结构体
	final static String onCbVideoInstancePropertyChanged = "onCbVideoInstancePropertyChanged";

	// 视频实例移除回调结构体
	final static String onCbVideoInstanceRemoved = "onCbVideoInstanceRemoved";

	// 视频服务是否可用变化回调结构体
	final static String onCbVideoServiceReadyChanged = "onCbVideoServiceReadyChanged";

	// 文档共享开始回调结构体
	final static String onCbDocShareStarted = "onCbDocShareStarted";

	// 文档共享结束回调结构体
	final static String onCbDocShareStopped = "onCbDocShareStopped";

	// 文档重命名
	final static String onCbDocNameChanged = "onCbDocNameChanged";

	// 文档页初始化完成回调结构体
	final static String onCbDocPageReady = "onCbDocPageReady";

	// 文档焦点变化回调结构体
	final static String onCbDocFocusChanged = "onCbDocFocusChanged";

	// 白板共享开始回调结构体
	final static String onCbWhiteboardStarted = "onCbWhiteboardStarted";

	// 文档即将开始查看回调结构体
	final static String onCbDocStartViewBefore = "onCbDocStartViewBefore";

	// 白板共享结束回调结构体
	final static String onCbWhiteboardStopped = "onCbWhiteboardStopped";

	// 标注开始回调结构体
	final static String onCbAnnotationStarted = "onCbAnnotationStarted";

	// 标注结束回调结构体
	final static String onCbAnnotationStopped = "onCbAnnotationStopped";

	// 桌面共享开始回调结构体
	final static String onCbDesktopShareStarted = "onCbDesktopShareStarted";

	// 桌面共享结束回调结构体
	final static String onCbDesktopShareStopped = "onCbDesktopShareStopped";

	// 桌面发生变化回调结构体
	final static String onCbDesktopViewStarted = "onCbDesktopViewStarted";

	/**
	 * Unlike its neighbours, this constant and its method are spelled onCB with a capital B. A
	 * string built as onCbDesktopViewStopped would not match either of them.
	 */
	final static String onCBDesktopViewStopped = "onCBDesktopViewStopped";
    
    
	 // 视频实例增加回调
    public void onCbVideoInstanceAdded(Long videoInstID);
    
    // 视频实例移除回调
    public void onCbVideoInstanceRemoved(Long videoInstID);
    
    // 视频实例属性变化回调
    public void onCbVideoInstancePropertyChanged(CbVideoPropertyChanged param);
    
    // 视频服务是否可用变化回调
    public void onCbVideoServiceReadyChanged(final Boolean ready);
    
	// 文档重命名
	public void onCbDocNameChanged(String dwDocID);
    
    // 文档共享开始回调
    public void onCbDocShareStarted(Integer docid);
    
    // 文档共享结束回调
    public void onCbDocShareStopped(Integer docid);
    
    // 文档页初始化完成回调
    public void onCbDocPageReady(DocPageInfo pageInfo);
    
    // 文档焦点变化回调
    public void onCbDocFocusChanged(Integer docid);
    
    // 文档即将开始查看
    public void onCbDocStartViewBefore(Integer docid);
    
    // 白板共享开始回调
    public void onCbWhiteboardStarted(Integer wbid);
    
    // 白板共享结束回调
    public void onCbWhiteboardStopped(Integer wbid);
    
    // 标注开始回调
    public void onCbAnnotationStarted(Integer whiteboardId);
    
    // 标注结束回调
    public void onCbAnnotationStopped(Integer whiteboardId);
    
    // 桌面共享开始回调
    public void onCbDesktopShareStarted(Long nUserIdM);
        
    // 桌面共享结束回调
    public void onCbDesktopShareStopped(Long nUserIdM);
        
    // 桌面发生变化回调
    public void onCbDesktopViewStarted(CbDesktopViewStarted param);
    
    /**
     * Paired with onCbDesktopViewStarted, but it receives only a Long id, not the structure the
     * start callback gets.
     */
    public void onCBDesktopViewStopped(Long lID);

}
