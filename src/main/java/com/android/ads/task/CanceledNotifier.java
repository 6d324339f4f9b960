/*
 * A Runnable to post that calls onCancel on the listener given at construction, and does nothing
 * when that listener is null.
 */
package com.android.ads.task;

/**
 * Tells the task's listener, if any, that the download was canceled.
 */
class CanceledNotifier implements Runnable {
	final DownloadManager dm;
	final DownloadTask task;
	final TaskListener l;

	CanceledNotifier(DownloadManager dm, DownloadTask task, TaskListener l) {
		this.dm= dm;
		this.task= task;
		this.l= l;
	}

	public void run() {
		if (l != null)
			l.onCancel(task);
	}
}
