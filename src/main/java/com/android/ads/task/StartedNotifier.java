/*
 * A Runnable to post that calls onStart on the listener given at construction, and does nothing
 * when that listener is null.
 */
package com.android.ads.task;

/**
 * Tells the task's listener, if any, that the download started.
 */
class StartedNotifier implements Runnable {
	final DownloadManager dm;
	final DownloadTask task;
	final TaskListener l;

	StartedNotifier(DownloadManager dm, DownloadTask task, TaskListener l) {
		this.dm= dm;
		this.task= task;
		this.l= l;
	}

	public void run() {
		if (l != null)
			l.onStart(task);
	}
}
