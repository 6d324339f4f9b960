/*
 * Process-wide singleton that runs download tasks on a fixed thread pool, keeps them in a task
 * store and relays their lifecycle events to per-task listeners. init must run before submit,
 * because submit uses the store, config and executor that init creates. Workers call the
 * package-private mark methods, which set a state code, drop finished tasks from both maps and
 * post a notifier. The static Handler binds to the Looper of the thread that first loads this
 * class, so notifiers run on that thread.
 */
package com.android.ads.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

	private static DownloadManager instance;
	private static Handler handler = new Handler();
	
	private ExecutorService executor;
	private Context context;
	private CacheConfig config;
	TaskStore store;
	
	/**
	 * Maps each task being run to its DownloadRunnable, and a task already present here is not
	 * submitted again. Worker callbacks remove entries, hence the synchronized wrapper.
	 */
	private Map runningTasks= Collections.synchronizedMap(new HashMap());
	/**
	 * Holds an optional listener per task; a task submitted without one has no entry, so its
	 * notifiers get null.
	 */
	private Map listeners= Collections.synchronizedMap(new HashMap());
	LinkedList queue= new LinkedList();
	
	private DownloadManager() {
	}
	
	/**
	 * The instance is created lazily under the class lock, so concurrent first calls share one
	 * instance.
	 */
	public static synchronized DownloadManager getInstance() {
		if(instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}
	
	private void removeTask(DownloadTask task) {
		runningTasks.remove(task);
		listeners.remove(task);
	}
	
	public void init(Context context) {
		// Re-initialising with the same context does nothing; a different context replaces config,
		// store and executor (the old one shut down once its tasks end) and resubmits stored tasks.
		if (this.context != context) {
			this.context= context;
			this.config= CacheConfig.createDefault(this);
			this.store= this.config.createStore(this);
			if (this.executor != null)
				this.executor.shutdown();
			this.executor= Executors.newFixedThreadPool(config.getThreadPoolSize());
			loadPending();
		}
	}
	
	/**
	 * A null config falls back to the default init.
	 */
	public void init(Context context, CacheConfig config) {
		if (config == null)
			init(context);
		else if (this.context != context) {
			this.context= context;
			this.config= config;
			this.store= this.config.createStore(this);
			if (this.executor != null)
				this.executor.shutdown();
			this.executor= Executors.newFixedThreadPool(config.getThreadPoolSize());
			loadPending();
		}
	}
	
	public void download(DownloadTask task) {
		submit(task, null);
	}
	
	/**
	 * State codes used here: 1 is submitted; 2 is running, progressing or paused; 4 is started; 8
	 * is failed; 16 is succeeded; 32 is canceled.
	 */
	void reportProgress(DownloadTask task, long current, long total) {
		task.setState(2);
		TaskListener l= (TaskListener) listeners.get(task);
		handler.post(new ProgressNotifier(this, task, l, current, total));
	}
	
	public void submit(DownloadTask task, TaskListener l) {
		// A null or empty URL is rejected before any map or store changes.
		if(TextUtils.isEmpty(task.getUrl())) {
			throw new IllegalArgumentException("task's url cannot be empty");
		}
		if(!runningTasks.containsKey(task)){
			DownloadRunnable runner= new DownloadRunnable(this, task);
			runningTasks.put(task, runner);
			if(l!= null)
				listeners.put(task, l);
			task.setState(1);
			// A task unknown to the store gets an id from the configured generator if it has none,
			// then is inserted; a known task, such as one resubmitted by loadPending, is updated
			// instead.
			if(store.find(task.getId()) == null) {
				if(task.getId() == null) {
					task.setId(config.getIdGenerator().generateId(task));
				}
				store.insert(task);
			} else {
				store.update(task);
			}
			executor.submit(runner);
		}
	}
	
	public Context getContext() {
		return this.context;
	}
	
	public void postEvent(DownloadTask task) {
		handler.post(new EventNotifier(this, task));
	}
	
	public CacheConfig getConfig() {
		return config;
	}
	
	void markRunning(DownloadTask task) {
		task.setState(2);
		TaskListener l= (TaskListener) listeners.get(task);
		handler.post(new RunningNotifier(this, task, l));
	}
	
	/**
	 * Resubmits every stored task with no listener, so the events of those tasks reach no
	 * TaskListener.
	 */
	public void loadPending() {
		if (store!= null) {
			List list= store.findAll();
			if(list != null && list.size() > 0) {
				for(Iterator iterator= list.iterator(); iterator.hasNext();) {
					DownloadTask task= (DownloadTask) iterator.next();
					download(task);
				}
			}
		}
	}
	
	void markStarted(DownloadTask task) {
		task.setState(4);
		TaskListener l= (TaskListener) listeners.get(task);
		handler.post(new StartedNotifier(this, task, l));
	}
	
	void markPaused(DownloadTask task) {
		task.setState(2);
		TaskListener l= (TaskListener) listeners.get(task);
		handler.post(new PausedNotifier(this, task, l));
	}
	
	void markFailed(DownloadTask task) {
		task.setState(8);
		TaskListener l= (TaskListener) listeners.get(task);
		// The listener is read before removeTask so that the final notifier still receives it.
		removeTask(task);
		handler.post(new FailedNotifier(this, task, l));
	}
	
	void markSucceeded(DownloadTask task) {
		task.setState(16);
		TaskListener l= (TaskListener) listeners.get(task);
		removeTask(task);
		handler.post(new SucceededNotifier(this, task, l));
	}
	
	void markCanceled(DownloadTask task) {
		task.setState(32);
		TaskListener l= (TaskListener) listeners.get(task);
		removeTask(task);
		handler.post(new CanceledNotifier(this, task, l));
	}
	
}
