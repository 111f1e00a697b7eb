/*
 * Delivers a named call with one argument to every registered listener on Android's main thread,
 * invoking a public method of that name on each listener by reflection. An optional priority sink
 * is called before the rest. broadcast runs the loop inline when already on the main thread and
 * otherwise posts it to a main-looper Handler.
 */
package com.cydelix.net.broadcast;

import android.os.Handler;
import android.os.Looper;

import com.cydelix.net.utils.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BroadcastManager<T> implements IBroadcastManager<T> {

	public static final String tag = "BroadcastManager";
	/**
	 * Used as a concurrent set: each sink is its own key and value, so a sink added twice is
	 * called once, and sinks may be added or removed during a broadcast without an exception.
	 */
	private ConcurrentHashMap<T,T> sinkMap = new ConcurrentHashMap<T,T>();
	//Sink优先接收者
	private T preSink;
	private Handler mHandler = null;

	public BroadcastManager(){

	}

	
	public Handler getHandler(){
		if( mHandler ==null ){
			mHandler = new Handler(Looper.getMainLooper());
		}
		return mHandler;
	}
	
	@Override
	public void addSink(T sink) {
		if(sink!=null){
			sinkMap.put(sink, sink);
		}else{
			LogUtil.w(tag, "sink==null");
		}
	}
	public void addPreSink(T sink) {
		preSink = sink;
	}
	public void removePreSink() {
		preSink = null;
	}
	
	@Override
	public void removeSink(T sink){
		if(sink!=null && sinkMap.containsKey(sink)){
			sinkMap.remove(sink);
		}else{
			LogUtil.w(tag, "sink==null or not in map");
		}

	}
	
	@Override
	public void broadcast(final String methodName, final Object param) {
		if(isInMainThread()){
			if(preSink!=null){
				callback(preSink, methodName, param);
			}
			Iterator<Map.Entry<T,T>> it = sinkMap.entrySet().iterator();  
			while(it.hasNext()){
			    Map.Entry<T,T> me = it.next();  
			    T o = me.getKey();
			    callback(o, methodName, param);
			}
		}else {
			//Run in Main Thread
			getHandler().post(
					new Runnable() {
						public void run() {
							// preSink and the sink set are read when the posted task runs, not
							// when broadcast was called.
							if(preSink!=null){
								callback(preSink, methodName, param);
							}
							Iterator<Map.Entry<T,T>> it = sinkMap.entrySet().iterator();  
							while(it.hasNext()){
								Map.Entry<T,T> me = it.next();
								T o = me.getKey();
								callback(o, methodName, param);
							}
						}

					}
					);
		}
	}

	public boolean isInMainThread(){
		return (Looper.myLooper() == Looper.getMainLooper());
	}
	
	private void callback(T sink, String methodName, Object param){
		if(param!=null){
			try {
				// getMethod finds only public methods whose parameter type is exactly param's
				// runtime class, so one declared with a supertype is not matched; a null param
				// calls nothing. Failures are only logged, so the loop goes on to the next sink.
				Method declaredMethod = sink.getClass().getMethod(methodName, param.getClass());
				declaredMethod.invoke(sink, param);
			} catch (NoSuchMethodException e){
				e.printStackTrace();
				LogUtil.e(tag, "callback,NoSuchMethodException: methodName="+methodName+",param.getClass()="+param.getClass()+","+e.getMessage());
				LogUtil.e(tag, "sink="+sink.toString());
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				LogUtil.e(tag, "callback,InvocationTargetException: methodName="+methodName+",param.getClass()="+param.getClass()+","+e.getMessage());
				LogUtil.e(tag, "sink="+sink.toString());
				LogUtil.e(tag, "  target: message="+e.getTargetException().getMessage()+","+e.getMessage());
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				LogUtil.e(tag, "callback,IllegalAccessException: methodName="+methodName+",param.getClass()="+param.getClass()+","+e.getMessage());
				LogUtil.e(tag, "sink="+sink.toString());
			}
		}
	}

}
