/*
 * Keeps house-ad data in three stores: the db JSON file, the gzipped game list file, and the
 * promo_ids preferences that hold comma-separated id lists. init opens the db, starts InitRunnable
 * on its own thread and sends the server requests, whose handlers receive this manager. The game
 * list is filtered to apps not installed using a cached package scan, and the show methods pick
 * cached images from it and post their view work to the UI thread. State is static and shared by
 * all instances; init sets appContext, which is needed before filtering.
 */
package com.android.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.ads.net.NetUtil;
import com.android.ads.task.DownloadManager;
import com.android.ads.task.DownloadTask;
import com.h.a.z.u.Facade;
import com.h.a.z.u.df.PluginConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * House ads. Fetches the promo data from the promo server (its address is the setting
 * "promo_server" in PluginConfig's file): the origin JSON (kept in the DB), the app-id list (id
 * list 5) and the game list of the apps not installed (kept gzipped in gameListFile); caches each
 * app's icon, ad and feature images through the DownloadManager (id lists 0, 1, 2); shows the
 * front ad, the my-ad overlay and the rate prompt. Promo is its public face.
 */
public class PromoManager {

	/**
	 * In-memory game list; saveGameList replaces it, and notInstalledApps reloads it from
	 * gameListFile while it is empty.
	 */
	static JSONObject gameList= new JSONObject();
	static File gameListFile;
	/**
	 * Set by update; while it is true, update and loadOriginJson return at once.
	 */
	static boolean updating;
	/**
	 * App id of the last ad shown by showMyAd.
	 */
	static String lastAppId;
	/**
	 * Reused while it belongs to the same activity; otherwise showOverlay builds a new one.
	 */
	static ViewGroup overlayContainer;

	private static Context appContext;
	private static File dbFile;
	/**
	 * Key-value store mirrored in dbFile; putDB changes only memory, so saveDB must follow for a
	 * change to persist.
	 */
	private static JSONObject db= new JSONObject();
	/**
	 * Null until the first package scan.
	 */
	private static Set<String> installed;

	/**
	 * Set by loadOriginJson, even when the stored origin was missing or unreadable.
	 */
	boolean originLoaded;
	JSONObject origin= new JSONObject();

	PromoManager() {
	}

	/**
	 * Opens the stored data, scans the installed apps, then updates from the server. Call it on
	 * the main thread: download events are delivered there.
	 */
	public void init(Context context) {
		// The application context outlives the activity passed in, so it is the one kept in the
		// static field.
		appContext= context.getApplicationContext();
		// Must come before update, since serverUrl reads PluginConfig's settings.
		PluginConfig.init(appContext);
		gameListFile= new File(appContext.getFilesDir(), "promo_games.gz");
		dbFile= new File(appContext.getFilesDir(), "promo_db.json");
		try {
			// A missing file on first start and unreadable content both lead to an empty db.
			db= new JSONObject(new String(NetUtil.readAll(new FileInputStream(dbFile)), "UTF-8"));
		} catch (Exception e) {
			db= new JSONObject();
		}
		DownloadManager.getInstance().init(appContext);
		// InitRunnable runs off the main thread while the server requests go out.
		new Thread(new InitRunnable(this, appContext)).start();
		update(appContext);
	}

	/** Asks the server for the origin JSON and the app-id list, unless an update is running. */
	public void update(Context context) {
		if (updating)
			return;
		// Set before the requests go out, so a second call made meanwhile does nothing.
		updating= true;
		NetUtil.get(serverUrl("origin"), new OriginJsonHandler(this, context));
		NetUtil.get(serverUrl("appids"), new ArrayResponseHandler(this, context));
	}

	static String serverUrl(String path) {
		String server= PluginConfig.getConf().optString("promo_server");
		// A missing setting gives "/origin"; a server of "s" or "s/" both give "s/origin".
		return (server.endsWith("/") ? server : server + "/") + path;
	}

	/** Asks the server for the game list of the given comma-separated app ids. */
	public void requestApps(Context context, String ids) {
		try {
			// The commas are encoded too, so "a,b" is sent as "a%2Cb". An encoding failure sends
			// nothing.
			NetUtil.get(serverUrl("apps?ids=" + URLEncoder.encode(ids, "UTF-8")), new ObjectResponseHandler(this, context));
		} catch (IOException e) {
		}
	}

	/**
	 * Takes the stored origin JSON, once; not while an update is running, which reloads it when
	 * done.
	 */
	public void loadOriginJson(Context context) {
		if (originLoaded || updating)
			return;
		try {
			// A missing key gives "{}", which is an empty origin.
			origin= new JSONObject(db.optString("ORIGIN_JSON", "{}"));
		} catch (JSONException e) {
			origin= new JSONObject();
		}
		originLoaded= true;
	}

	/**
	 * Both db methods lock the class, so a save never runs in the middle of a put; a failing put
	 * is dropped.
	 */
	static synchronized void putDB(String key, String value) {
		try {
			db.put(key, value);
		} catch (JSONException e) {
		}
	}

	static synchronized void saveDB() {
		try {
			// Writes the whole db as UTF-8 over the old file; a failed write leaves the in-memory
			// data as it is.
			writeFile(dbFile, db.toString().getBytes("UTF-8"));
		} catch (IOException e) {
		}
	}

	/** Keeps the game list, saves it and caches its images. */
	public void saveGameList(Context context, JSONObject list) throws IOException {
		gameList= list;
		// A write failure throws before any image is cached. The cache task runs on the calling
		// thread, since run is called directly.
		writeFile(gameListFile, gzipCompress(list.toString()));
		new GameListCacheTask(this, context).run();
	}

	/** The stored game list; empty if there is none. */
	static JSONObject getGameList() {
		try {
			// A missing or corrupt file gives an empty list.
			return new JSONObject(new String(NetUtil.readAll(new GZIPInputStream(new FileInputStream(gameListFile))), "UTF-8"));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	static byte[] gzipCompress(String text) throws IOException {
		ByteArrayOutputStream out= new ByteArrayOutputStream();
		GZIPOutputStream gz= new GZIPOutputStream(out);
		gz.write(text.getBytes("UTF-8"));
		// Closing writes the gzip trailer, which must happen before the bytes are taken.
		gz.close();
		return out.toByteArray();
	}

	/** Inflates a zlib (deflate) body, as the server sends the game list and origin JSON. */
	static byte[] inflate(byte[] data) throws IOException {
		// This data is zlib, not the gzip form used for gameListFile, hence the different stream
		// class.
		return NetUtil.readAll(new InflaterInputStream(new ByteArrayInputStream(data)));
	}

	static void writeFile(File file, byte[] data) throws IOException {
		FileOutputStream out= new FileOutputStream(file);
		// The stream closes even when the write fails; an existing file is overwritten.
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	private static SharedPreferences idLists(Context context) {
		// Each list is stored under the key "list" plus its number, so list 5 is "list5".
		return context.getSharedPreferences("promo_ids", Context.MODE_PRIVATE);
	}

	/** Id list n as comma-separated text: 0 icon, 1 feature, 2 ad image urls, 5 the app ids. */
	public static String getIdList(Context context, byte list) {
		return idLists(context).getString("list" + list, "");
	}

	static void saveIdList(Context context, byte list, String csv) {
		// commit writes synchronously before it returns.
		idLists(context).edit().putString("list" + list, csv).commit();
	}

	static synchronized void addToIdList(Context context, byte list, String url) {
		String csv= getIdList(context, list);
		// Duplicates are skipped; adding u to an empty list gives "u", and adding b to "a" gives
		// "a,b". Synchronized so that two adds cannot both read the old text and lose a url.
		if (!Arrays.asList(csv.split(",")).contains(url))
			saveIdList(context, list, csv.length() == 0 ? url : csv + "," + url);
	}

	private static byte listOf(String type) {
		// Any type other than icon or feature, such as "ad", maps to list 2.
		return (byte) ("icon".equals(type) ? 0 : "feature".equals(type) ? 1 : 2);
	}

	private static File imgFile(Context context, DownloadTask task) {
		// Both callers build the task from the url and a null file, so they ask the id generator
		// with the same input.
		return new File(new File(context.getFilesDir(), "promo_img"),
				DownloadManager.getInstance().getConfig().getIdGenerator().generateId(task));
	}

	/** Downloads an app's image of the given type, unless it is cached already. */
	public void cacheImg(Context context, JSONObject app, String type) {
		String url= app.optString(type);
		if (url.length() == 0)
			return;
		File file= imgFile(context, new DownloadTask(url, null));
		// A download starts when the file is missing or when the url is not yet in the type's id
		// list.
		if (file.exists() && Arrays.asList(getIdList(context, listOf(type)).split(",")).contains(url))
			return;
		DownloadManager.getInstance().submit(new DownloadTask(url, file), new CacheCallback(url, type, context));
	}

	/** An app's cached image of the given type, or null while it is not cached. */
	public Bitmap getImg(Activity activity, JSONObject app, String type) {
		String url= app.optString(type);
		// The url must be listed; a read failure gives null, and so do bytes decodeByteArray
		// cannot decode.
		if (url.length() == 0 || !Arrays.asList(getIdList(activity, listOf(type)).split(",")).contains(url))
			return null;
		try {
			byte[] data= NetUtil.readAll(new FileInputStream(imgFile(activity, new DownloadTask(url, null))));
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			return null;
		}
	}

	/** Scans the installed packages, which hasPackage and joinNotInstalled then use. */
	public void scanInstalledRoot(Context context) {
		Set<String> names= new HashSet<String>();
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0))
			names.add(info.packageName);
		// The set is built first and swapped in whole, so a reader never sees a half-filled scan.
		installed= names;
	}

	/** Whether a package is installed, from the last scan, or from a new one if rescan is set. */
	static boolean hasPackage(Context context, String pkg, boolean rescan) {
		// The scan goes through the Promo singleton; the installed set is static, so it fills the
		// same set.
		if (rescan || installed == null)
			Promo.Instance().scanInstalledRoot(context);
		return installed.contains(pkg);
	}

	/** The ids (package names) of the array that are not installed, comma-separated. */
	static String joinNotInstalled(JSONArray ids) {
		StringBuilder sb= new StringBuilder();
		for (int i= 0; i < ids.length(); i++) {
			String id= ids.optString(i);
			// Uses appContext, so init must have run; for ["a", "", "b"] with b installed, the
			// result is "a".
			if (id.length() > 0 && !hasPackage(appContext, id, false))
				sb.append(sb.length() == 0 ? "" : ",").append(id);
		}
		return sb.toString();
	}

	/** The app's own ad link, or null if it has none. */
	static Uri parseAdUri(JSONObject app) throws JSONException {
		String link= app.optString("link");
		// An empty or missing link gives null, which showOverlay turns into a store link.
		return link.length() == 0 ? null : Uri.parse(link);
	}

	/** Points the intent at the app's page in the platform's store. */
	static void setIntentData(Activity activity, JSONObject app, Intent intent, String platform) throws JSONException {
		// getString throws JSONException when the app has no "android" package name; one platform
		// value picks its own store scheme, and every other value uses the market details link.
		String pkg= app.getString("android");
		intent.setData(Uri.parse(("amazon".equals(platform) ? "amzn://apps/android?p=" : "market://details?id=") + pkg));
	}

	/** Opens this app's page in the store. */
	static void rate(Context context) {
		// NEW_TASK lets a context that is not an activity start the activity.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Asks the player to rate the app; the left button ("Rate") opens rating. */
	public void askRate(final Activity activity) {
		final RateCallback callback= new RateCallback(this, activity);
		// Dialogs must be built on the UI thread; the buttons report "left" or "right" to
		// RateCallback.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setMessage("Enjoying the game? Please rate it!")
						.setPositiveButton("Rate", (d, w) -> callback.callback("left"))
						.setNegativeButton("Later", (d, w) -> callback.callback("right"))
						.show();
			}
		});
	}

	public void showWebView(Context context, String url) {
		Facade.Instance().showInWebView(url);
	}

	public void trackEvent(String category, String action, long value) {
		Facade.Instance().trackEvent(category, action, value);
	}

	private JSONObject notInstalledApps() {
		// Reloads from the file only while the list is empty, for example after a restart.
		if (gameList.length() == 0 && gameListFile != null)
			gameList= getGameList();
		JSONObject apps= new JSONObject();
		for (Iterator<String> keys= gameList.keys(); keys.hasNext();) {
			String key= keys.next();
			JSONObject app= gameList.optJSONObject(key);
			try {
				// Each entry is copied through its text, so changes to the result leave gameList
				// unchanged; an app without "android" is checked under the empty name and so
				// counts as not installed.
				if (app != null && !hasPackage(appContext, app.optString("android"), false))
					apps.put(key, new JSONObject(app.toString()));
			} catch (JSONException e) {
			}
		}
		return apps;
	}

	/**
	 * The front ad: fills the view group with the ad images of the apps not installed as they
	 * are cached; a click opens the app's link. False if there is no such app.
	 */
	public boolean showFront(Activity activity, ViewGroup view) {
		JSONObject ads= notInstalledApps();
		if (ads.length() == 0)
			return false;
		activity.runOnUiThread(new ImageCacheStarter(this, ads, activity, view));
		// True means the work was posted, not that an image has been shown.
		return true;
	}

	/** Replaces the view group's content with an image for each ad whose bitmap is cached. */
	public boolean bindFrontImages(Activity activity, View view, JSONObject ads) {
		ViewGroup group= (ViewGroup) view;
		group.removeAllViews();
		for (Iterator<String> keys= ads.keys(); keys.hasNext();) {
			String key= keys.next();
			JSONObject ad= ads.optJSONObject(key);
			// Only entries that already hold a Bitmap under "bitmap" get a view, and the key is
			// kept as its content description.
			if (ad != null && ad.opt("bitmap") instanceof Bitmap) {
				ImageView image= new ImageView(activity);
				image.setImageBitmap((Bitmap) ad.opt("bitmap"));
				image.setContentDescription(key);
				image.setOnClickListener(new InterstitialClickListener(this, ads, activity));
				group.addView(image);
			}
		}
		// True when at least one image was added.
		return group.getChildCount() > 0;
	}

	/**
	 * The my-ad overlay over the activity: the cached ad image (feature image if full) of the
	 * first app not installed, with a close button. A click acts on the app's intent (see
	 * MyAdClickListener). False if no such image is cached.
	 */
	public boolean showMyAd(final Activity activity, final boolean full) {
		JSONObject apps= notInstalledApps();
		for (Iterator<String> keys= apps.keys(); keys.hasNext();) {
			final JSONObject app= apps.optJSONObject(keys.next());
			// The first app in key iteration order that has a cached image wins; full asks for the
			// feature image, otherwise the ad image.
			final Bitmap bitmap= getImg(activity, app, full ? "feature" : "ad");
			if (bitmap != null) {
				lastAppId= app.optString("appid");
				activity.runOnUiThread(new Runnable() {
					public void run() {
						showOverlay(activity, app, bitmap, full);
					}
				});
				return true;
			}
		}
		return false;
	}

	private void showOverlay(Activity activity, JSONObject app, Bitmap bitmap, boolean full) {
		// One container per activity; a new activity gets its own, added over its content.
		if (overlayContainer == null || overlayContainer.getContext() != activity) {
			overlayContainer= new FrameLayout(activity);
			activity.addContentView(overlayContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Clears the previous ad, so only one overlay shows at a time.
		overlayContainer.removeAllViews();
		Intent intent= null;
		// A non-empty "webview" value makes an intent carrying ACT=WEBVIEW with the url as text;
		// otherwise the intent targets the app's link, or its store page when it has no link.
		if (app.optString("webview").length() > 0) {
			intent= new Intent().putExtra("ACT", "WEBVIEW").putExtra(Intent.EXTRA_TEXT, app.optString("webview"));
		} else {
			try {
				intent= new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri uri= parseAdUri(app);
				if (uri != null)
					intent.setData(uri);
				else
					setIntentData(activity, app, intent, PluginConfig.CONF_PLATFORM);
			} catch (JSONException e) {
				// A missing package name leaves the listener with a null intent.
				intent= null;
			}
		}
		ImageView image= new ImageView(activity);
		image.setImageBitmap(bitmap);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Full ads fill the container and use the tap listener; others are centred at their own
		// size and use the click listener.
		image.setOnClickListener(full ? new MyAdTapListener(this, intent, activity) : new MyAdClickListener(this, intent, activity));
		overlayContainer.addView(image, new FrameLayout.LayoutParams(
				full ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
				full ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		Button close= new Button(activity);
		close.setText("Close");
		// Closing empties the container but leaves it attached to the activity.
		close.setOnClickListener(v -> overlayContainer.removeAllViews());
		overlayContainer.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}
}
