/*
 * A Runnable to post that carries one progress snapshot; the byte counts are fixed at
 * construction, so the listener sees them as they were then. It does nothing without a listener.
 */
package com.android.ads.task;

/**
 * Tells the task's listener, if any, how many bytes of how many arrived.
 */
class ProgressNotifier implements Runnable {
	final DownloadManager dm;
	final DownloadTask task;
	final TaskListener l;
	final long current;
	final long total;

	ProgressNotifier(DownloadManager dm, DownloadTask task, TaskListener l, long current, long total) {
		this.dm= dm;
		this.task= task;
		this.l= l;
		this.current= current;
		this.total= total;
	}

	public void run() {
		if (l != null)
			l.onProgress(task, current, total);
	}
}
