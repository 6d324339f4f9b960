/*
 * Runs one download from start to end on a worker thread. It marks the task started, opens the url
 * and marks it running once the stream is open, then copies the body in 8 KB chunks with a
 * progress report after each. It then marks success, cancel or failure, and always posts a store
 * event last.
 */
package com.android.ads.task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches a task's url (http or file) into its file on a worker thread and reports each step
 * through the DownloadManager. An interrupted download is canceled, any other error fails it;
 * either way the partial file is removed.
 */
class DownloadRunnable implements Runnable {
	final DownloadManager dm;
	final DownloadTask task;

	DownloadRunnable(DownloadManager dm, DownloadTask task) {
		this.dm= dm;
		this.task= task;
	}

	public void run() {
		dm.markStarted(task);
		File file= task.getFile();
		try {
			URLConnection conn= new URL(task.getUrl()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in= conn.getInputStream();
			// This is -1 when the size is unknown, and it is passed to the listener as the total.
			long total= conn.getContentLengthLong();
			dm.markRunning(task);
			file.getParentFile().mkdirs();
			OutputStream out= new FileOutputStream(file);
			try {
				byte[] buf= new byte[8192];
				long current= 0;
				for (int n; (n= in.read(buf)) > 0;) {
					// Interruption is checked after each read, so a cancel takes effect at the
					// next chunk, and the chunk just read is not written.
					if (Thread.currentThread().isInterrupted())
						throw new InterruptedIOException();
					out.write(buf, 0, n);
					current+= n;
					dm.reportProgress(task, current, total);
				}
			} finally {
				out.close();
				in.close();
			}
			dm.markSucceeded(task);
		} catch (InterruptedIOException e) {
			file.delete();
			dm.markCanceled(task);
		} catch (Exception e) {
			file.delete();
			dm.markFailed(task);
		}
		dm.postEvent(task);
	}
}
