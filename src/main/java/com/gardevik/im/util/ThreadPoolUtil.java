/*
 * Hands the task to the shared pool returned by ThreadPool.getThreadPool().
 */
package com.gardevik.im.util;

/**
 * 在线程池中执行任务
 */
public class ThreadPoolUtil {

	public static void execute(Runnable runnable) {
		ThreadPool.getThreadPool().execute(runnable);
	}
}
