/*
 * Holds a download's url, target file, store id and state; the state is volatile, because worker
 * threads set it while other threads read it.
 */
package com.android.ads.task;

import java.io.File;

/**
 * One download: its url, the file it goes to, its id in the store and its state (see
 * DownloadManager). Tasks for the same url are the same task.
 */
public class DownloadTask {

	/**
	 * This is null until setId is called; the store uses it as its key.
	 */
	private String id;
	private final String url;
	private final File file;
	private volatile int state;

	public DownloadTask(String url, File file) {
		this.url= url;
		this.file= file;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id= id;
	}

	public String getUrl() {
		return url;
	}

	public File getFile() {
		return file;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state= state;
	}

	/**
	 * Equality and hashCode use only the url, so two tasks with the same url but different files
	 * match in sets and maps.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof DownloadTask && String.valueOf(url).equals(String.valueOf(((DownloadTask) o).url));
	}

	@Override
	public int hashCode() {
		return String.valueOf(url).hashCode();
	}
}
