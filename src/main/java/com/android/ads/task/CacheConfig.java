/*
 * Holds the download settings that DownloadManager reads: a worker pool size, one IdGenerator per
 * config, and a factory that builds the TaskStore from the manager's context.
 */
package com.android.ads.task;

/**
 * DownloadManager's settings: worker threads, id generator and the task store.
 */
public class CacheConfig {

	private final int threadPoolSize;
	private final IdGenerator idGenerator= new IdGenerator();

	public CacheConfig(int threadPoolSize) {
		this.threadPoolSize= threadPoolSize;
	}

	public static CacheConfig createDefault(DownloadManager dm) {
		// Gives two worker threads; dm is not read.
		return new CacheConfig(2);
	}

	public TaskStore createStore(DownloadManager dm) {
		return new TaskStore(dm.getContext());
	}

	public int getThreadPoolSize() {
		return threadPoolSize;
	}

	public IdGenerator getIdGenerator() {
		return idGenerator;
	}
}
