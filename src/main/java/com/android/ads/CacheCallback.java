/*
 * Download listener that records a finished image download's URL in the id list for its image
 * kind. An 'icon' goes to list 0, a 'feature' to list 1 and an 'ad' to list 2; every other
 * lifecycle event is ignored.
 */
package com.android.ads;

import android.content.Context;

import com.android.ads.task.DownloadTask;
import com.android.ads.task.TaskListener;

final class CacheCallback implements TaskListener {
	final String url;
	final String type;
	final  Context context;
	CacheCallback(String url, String type, Context context) {
		this.url= url;
		this.type= type;
		this.context= context;
	}
	@Override
	public void onStart(DownloadTask task) {

	}
	@Override
	public void onProgress(DownloadTask task, long current, long total) {

	}
	@Override
	public void onPause(DownloadTask task) {

	}
	@Override
	public void onResume(DownloadTask task) {

	}
	@Override
	public void onComplete(DownloadTask task) {
		// An empty URL, or a type other than these three, records nothing.
		if (url.length()>0) {
			if (type.equals("feature"))
				PromoManager.addToIdList(context, (byte) 1, url);
			else if (type.equals("icon"))
				PromoManager.addToIdList(context, (byte) 0, url);
			else if (type.equals("ad"))
				PromoManager.addToIdList(context, (byte) 2, url);
		}
	}
	@Override
	public void onFail(DownloadTask task) {

	}
	@Override
	public void onCancel(DownloadTask task) {

	}
}
