/*
 * Keeps every unfinished task in one in-memory JSON object that is mirrored to a file. The
 * constructor loads the file, update changes one entry and rewrites the whole file, and find and
 * findAll rebuild tasks from the entries. All access is synchronized on the store, so two threads
 * never write the file at the same time.
 */
package com.android.ads.task;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Tasks not yet finished, kept as JSON (id to url, file, state) in the context's files dir, so
 * that DownloadManager.loadPending resubmits them after a restart. A task that failed, succeeded
 * or was canceled leaves the store.
 */
public class TaskStore {

	private final File file;
	private JSONObject tasks;

	public TaskStore(Context context) {
		file= new File(context.getFilesDir(), "download_tasks.json");
		// A file that is missing, unreadable or malformed leaves the store empty instead of
		// failing construction.
		try {
			RandomAccessFile in= new RandomAccessFile(file, "r");
			byte[] data= new byte[(int) in.length()];
			in.readFully(data);
			in.close();
			tasks= new JSONObject(new String(data, "UTF-8"));
		} catch (Exception e) {
			tasks= new JSONObject();
		}
	}

	public synchronized DownloadTask find(String id) {
		JSONObject json= id == null ? null : tasks.optJSONObject(id);
		if (json == null)
			return null;
		// Builds a new DownloadTask on each call; missing fields read as empty strings and a
		// missing state reads as 0.
		DownloadTask task= new DownloadTask(json.optString("url"), new File(json.optString("file")));
		task.setId(id);
		task.setState(json.optInt("state"));
		return task;
	}

	public synchronized void insert(DownloadTask task) {
		update(task);
	}

	public synchronized void update(DownloadTask task) {
		try {
			// A state with any of the bits 8, 16 or 32 set is removed. For example, 10 & 56 is 8,
			// so that task goes, while state 2 gives 0 and is written.
			if ((task.getState() & (8 | 16 | 32)) != 0) {
				tasks.remove(task.getId());
			} else {
				tasks.put(task.getId(), new JSONObject().put("url", task.getUrl())
						.put("file", task.getFile().getPath()).put("state", task.getState()));
			}
			file.getParentFile().mkdirs();
			FileOutputStream out= new FileOutputStream(file);
			out.write(tasks.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			// A failed write reaches the caller as an unchecked exception, after the in-memory
			// change has already been made.
			throw new IllegalStateException(e);
		}
	}

	public synchronized List findAll() {
		List list= new ArrayList();
		for (Iterator<String> ids= tasks.keys(); ids.hasNext();) {
			// Each entry becomes a new task object, so the list never holds the instances that
			// were stored.
			list.add(find(ids.next()));
		}
		return list;
	}
}
