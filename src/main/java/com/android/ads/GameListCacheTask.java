/*
 * Background job that reloads the game list into PromoManager's shared static field and caches the
 * icon, ad and feature images of each entry. It drops entries whose value is not a JSON object.
 * When any were dropped, the pruned list is gzip-compressed and written back to the game list
 * file.
 */
package com.android.ads;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

class GameListCacheTask implements Runnable {
	
	final PromoManager owner;
	final Context context;
	
	GameListCacheTask(PromoManager owner, Context context) {
		this.owner= owner;
		this.context= context;
	}
	
	public void run() {
		PromoManager.gameList= PromoManager.getGameList();
		Iterator<String> keys = PromoManager.gameList.keys();
		ArrayList<String> needRemove = new ArrayList<String> ();
		while(keys.hasNext()) {
			// An exception on one entry skips that entry's remaining images, but later entries are
			// still processed.
			try {
				String appId= keys.next();
				JSONObject app= PromoManager.gameList.optJSONObject(appId);
				if(app == null)
				{
					needRemove.add(appId);
					continue;
				}
				owner.cacheImg(context, app, "icon");
				owner.cacheImg(context, app, "ad");
				owner.cacheImg(context, app, "feature");
			} catch(Exception ex) {
			}
		}
		int size = needRemove.size();
		if(size > 0)
		{
			// Keys are removed only after the loop, because removing them from the JSON object
			// while its key iterator is live would break that iteration.
			for(int i = 0; i < size; i++)
			{
				PromoManager.gameList.remove(needRemove.get(i));
			}		
			try {
				PromoManager.writeFile(PromoManager.gameListFile, PromoManager.gzipCompress(PromoManager.gameList.toString()));
			} catch(IOException ex) {
			}
		}
	}
	
}
