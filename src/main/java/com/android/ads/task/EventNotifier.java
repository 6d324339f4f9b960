/*
 * A Runnable posted when a download ends; the update writes the task's current state and drops the
 * task from the store once it is finished.
 */
package com.android.ads.task;

/**
 * Records a task's changed state in the store, on the handler's thread so that writes come one
 * at a time.
 */
class EventNotifier implements Runnable {
	final DownloadManager dm;
	final DownloadTask task;

	EventNotifier(DownloadManager dm, DownloadTask task) {
		this.dm= dm;
		this.task= task;
	}

	public void run() {
		dm.store.update(task);
	}
}
