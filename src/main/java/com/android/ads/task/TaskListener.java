/*
 * Callbacks for one task: start, byte progress against a total, pause, running (onResume), and
 * then completion, failure or cancel.
 */
package com.android.ads.task;

/**
 * Download events of one task, delivered on the DownloadManager's handler thread.
 */
public interface TaskListener {
	void onStart(DownloadTask task);
	void onProgress(DownloadTask task, long current, long total);
	void onPause(DownloadTask task);
	void onResume(DownloadTask task);
	void onComplete(DownloadTask task);
	void onFail(DownloadTask task);
	void onCancel(DownloadTask task);
}
