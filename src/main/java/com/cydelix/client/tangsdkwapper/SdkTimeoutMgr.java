/*
 * Runs named timeouts on the main thread. beginCbTimeout posts one reusable TimeoutRunnable per
 * type string after a delay (10 seconds by default), and clearCbTimeout withdraws it. When a timer
 * fires, it broadcasts onCbTimeout with its type through MainBusiness. For the leave and end types
 * it also releases the conference.
 */
package com.cydelix.client.tangsdkwapper;

import android.os.Handler;
import android.os.Looper;

import com.cydelix.net.utils.LogUtil;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 超时等待管理
 */
public class SdkTimeoutMgr {
	public final static String tag = "SdkTimeoutMgr";

	private Handler m_Handler;
	private ConcurrentHashMap<String, TimeoutRunnable> mRunMap = new ConcurrentHashMap<String, TimeoutRunnable>();

	/**
	 * Created lazily on the main looper, so every timeout runs on the UI thread, whichever thread
	 * started it.
	 */
	private Handler getHandler() {
		if (m_Handler == null){
			m_Handler = new Handler(Looper.getMainLooper());
		}
		return m_Handler;
	}


	public class TimeoutRunnable implements Runnable{
		private String mType;
		/**
		 * True from start() until the runnable fires or is cancelled. beginCbTimeout reads it to
		 * decide whether a pending post must be removed first.
		 */
		private boolean isStarting = false;
		
		public TimeoutRunnable init(String type){
			mType = type;
			return this;
		}
		
		public TimeoutRunnable start(){
			isStarting = true;
			return this;
		}
		public void cancel(){
			isStarting = false;
		}
		public boolean isStarting(){
			return isStarting;
		}
		@Override
		public void run() {
			LogUtil.w(tag, "broadcastConf onCbTimeout("+mType+")");
			MainBusiness.getInstance().broadcastConf(ISdkConfListener.onCbTimeout, mType);

			if (mType.equals(ISdkConfListener.onCbConfLeft) || mType.equals(ISdkConfListener.onCbConfEnded)){
				MainBusiness.getInstance().releaseConf();
			}
			
			isStarting = false;
		}
	}


	/*
	 * (默认) 启动超时等待 直接用来控制回调
	 * @param type 用于区分类型。用常量表示。
	 * @time 默认10秒
	 */
	public void beginCbTimeout(String type) {
		beginCbTimeout(type, 10*1000);
	}
	/**
	 * 启动超时等待 直接用来控制回调
	 * @param type 用于区分类型。用常量表示。
	 * @time 等待的超时毫秒数
	 */
	public void beginCbTimeout(String type, int time) {
		TimeoutRunnable run;
		// Restarting a type removes its pending post before reposting, so at most one post is
		// queued per type. Calling beginCbTimeout(onCbConfLeft) at 0 s and again at 4 s fires
		// once, at 14 s.
		if (mRunMap.containsKey(type)) {
			run = mRunMap.get(type);
			if (run.isStarting()){
				LogUtil.w(tag, "beginCbTimeout("+type+") already start same timer! cancel and restart.");
				
				getHandler().removeCallbacks(run);
			}
		} else {
			run = new TimeoutRunnable().init(type);

			mRunMap.put(type, run);
		}
		getHandler().postDelayed(run.start(), time);
			
		LogUtil.i(tag, "beginCbTimeout("+type+") ok.");
	}

	/**
	 * 清除已开启的超时停止等待
	 * @param type 用于区分类型。用常量表示。
	 */
	public void clearCbTimeout(final String type) {
		if (mRunMap.containsKey(type)) {
			TimeoutRunnable run = mRunMap.get(type);
			if (!run.isStarting()){
				LogUtil.w(tag, "clearCbTimeout("+type+") not in starting, but still clear it.");
			}
			// Callbacks are removed even when the flag reads idle, so a clear never leaves a post
			// queued.
			getHandler().removeCallbacks(run);
			run.cancel();
			
			LogUtil.i(tag, "clearCbTimeout("+type+") ok.");
		} else {
			LogUtil.w(tag, "clearCbTimeout("+type+") no find this type.");
		}
	}

}
