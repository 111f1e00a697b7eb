/*
 * A lazily created shared instance that runs submitted tasks on a bounded thread pool.
 */
package com.gardevik.im.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理类
 */
public class ThreadPool {

	private static ThreadPool threadPool;
	private ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(200);

	private ThreadPool() {
	}

	/**
	 * @功能 获取对象
	 * @return threadPool 线程池对象
	 */
	public static ThreadPool getThreadPool() {
		if (null == threadPool) {
			threadPool = new ThreadPool();
		}
		return threadPool;
	}

	/**
	 * Declared after queue, so the queue exists when this initializer runs. With 50 core threads,
	 * up to 200 tasks wait before extra threads start. Past 100 threads with a full queue, execute
	 * throws RejectedExecutionException.
	 */
	private ExecutorService executor = new ThreadPoolExecutor(50, 100, 60, TimeUnit.SECONDS, queue,
			Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());

	/**
	 * @功能 执行
	 * @param runnable 要执行的任务
	 */
	public void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
