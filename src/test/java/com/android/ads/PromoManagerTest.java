/*
 * Runs the promo feature end to end against a local PromoServer on a free port. setUp points the
 * plugin config's promo_server at that port, clears the static PromoManager state and the Promo
 * singleton's origin, and rescans installed packages, so each test starts with nothing cached.
 * tearDown stops the server and reloads the saved config. Downloads finish asynchronously and post
 * work to the main looper, so the helpers idle the looper while polling. The tests then check the
 * stored id lists, the cached images, the front and house ad views, the activities that clicks
 * start, and the rate dialog.
 */
package com.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.h.a.z.u.Facade;
import com.h.a.z.u.df.PluginConfig;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.analytics.Analytics;
import standin.promo.PromoServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromoManagerTest {

	private PromoServer server;
	private String settings;
	private Application app;
	private Activity activity;
	/**
	 * pm is the process-wide Promo instance, so every field the tests read or reset is shared
	 * between tests. That is why setUp resets originLoaded and origin.
	 */
	private final Promo pm= Promo.Instance();

	@Before
	public void setUp() throws Exception {
		app= RuntimeEnvironment.getApplication();
		// Port 0 lets the server pick a free port, which getPort reads back when the promo_server
		// URL is built.
		server= new PromoServer(new File("stubs/standin/promo/data"), 0);
		server.start();
		PluginConfig.init(app);
		// Saved before it is changed, so that tearDown can restore the exact config text.
		settings= PluginConfig.getConfData();
		PluginConfig.load(new JSONObject(settings).put("promo_server", "http://127.0.0.1:" + server.getPort() + "/").toString());
		PromoManager.updating= false;
		PromoManager.gameList= new JSONObject();
		PromoManager.overlayContainer= null;
		pm.originLoaded= false;
		pm.origin= new JSONObject();
		// Installed packages are scanned first, so that only apps not yet installed end up in the
		// requested game list.
		pm.scanInstalledRoot(app);
		activity= Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		PluginConfig.load(settings);
	}

	/**
	 * Idles the main looper, checks the condition and sleeps 10 ms, for up to 500 rounds (about
	 * five seconds plus work), then fails the test.
	 */
	private void await(BooleanSupplier done) throws InterruptedException {
		for (int i= 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(10);
		}
		fail("timed out");
	}

	private int count(int list) {
		String csv= PromoManager.getIdList(app, (byte) list);
		// An empty string counts as zero, because splitting "" on commas would yield one empty
		// element.
		return csv.isEmpty() ? 0 : csv.split(",").length;
	}

	/** Runs the update until both apps' icon, feature and ad images are cached. */
	private void update() throws InterruptedException {
		pm.init(app);
		// Waits for two entries in each of lists 0, 1 and 2 (the icon, feature and ad images of
		// the two uninstalled apps) and for updating to clear, so no download is still running
		// when assertions read the cache.
		await(() -> count(0) == 2 && count(1) == 2 && count(2) == 2 && !PromoManager.updating);
	}

	private Intent started() {
		// Idling first runs any posted startActivity. getNextStartedActivity then takes one
		// intent, or returns null when none was started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void updateStoresPromoDataCachesImagesAndFallsBackWhenOffline() throws Exception {
		update();
		// List 5 holds all three package ids, including this app's own package, which is installed
		// and so absent from the game list checked next.
		assertEquals("org.example.tanks,org.example.racer,com.sniperfans.shootterrorists", PromoManager.getIdList(app, (byte) 5));
		// Only the apps not installed are requested; entries that are no app are dropped.
		JSONObject list= PromoManager.getGameList();
		assertEquals(2, list.length());
		assertTrue(list.has("org.example.tanks") && list.has("org.example.racer"));
		String adUrl= list.getJSONObject("org.example.racer").getString("ad");
		// The ad URL itself is the entry in list 2, while lists 0 and 1 hold names containing
		// racer_icon and racer_feature.
		assertTrue(PromoManager.getIdList(app, (byte) 2).contains(adUrl));
		assertTrue(PromoManager.getIdList(app, (byte) 0).contains("racer_icon"));
		assertTrue(PromoManager.getIdList(app, (byte) 1).contains("racer_feature"));
		assertTrue(pm.getImg(activity, list.getJSONObject("org.example.racer"), "ad") != null);
		// The origin JSON loads separately from the game list, so it is awaited before the
		// more-apps title is read.
		await(() -> pm.originLoaded);
		assertEquals("More games", pm.getMoreAppsData(activity).getString("title"));

		// With the server gone, a restart falls back to the stored origin JSON and game list.
		server.stop();
		// Clearing the origin, its loaded flag and the game list makes the restart rely only on
		// what the first init stored.
		pm.origin= new JSONObject();
		pm.originLoaded= false;
		PromoManager.gameList= new JSONObject();
		pm.init(app);
		await(() -> pm.originLoaded);
		assertEquals("Try our other games for free!", pm.getMoreAppsData(activity).getString("desc"));
		assertTrue(pm.showFront(activity, new FrameLayout(activity)));
		// Only the saved copy on disk is checked: promo_db.json in the files dir must contain the
		// text dialog.
		assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "promo_db.json").toPath())).contains("dialog"));
	}

	@Test
	public void frontAdAndHouseAdClicksOpenTheAppOrTheHostAction() throws Exception {
		update();
		FrameLayout front= new FrameLayout(activity);
		assertTrue(pm.showFront(activity, front));
		// Advancing the clock two seconds runs delayed posts, so the front images are in place
		// before the children are counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(2, front.getChildCount());
		// The children follow the game-list order, tanks first and racer second, and each carries
		// its package as the content description.
		ImageView tanks= (ImageView) front.getChildAt(0), racer= (ImageView) front.getChildAt(1);
		assertEquals("org.example.tanks", tanks.getContentDescription());
		racer.performClick();
		// The racer link carries referrer=promo and logs the front click under app id 102. The
		// tanks link below has no referrer.
		assertEquals("market://details?id=org.example.racer&referrer=promo", started().getDataString());
		assertTrue(Analytics.hits.contains("event INTERSTITIAL_FRONT_CLICK 102 0"));
		tanks.performClick();
		assertEquals("market://details?id=org.example.tanks", started().getDataString());
		// Once the app is installed, the click goes to the host's more-games action.
		PackageInfo info= new PackageInfo();
		info.packageName= "org.example.tanks";
		// Installing the package and rescanning makes the same view's click take the installed
		// path: an MG action aimed at this app's package instead of a market link.
		shadowOf(app.getPackageManager()).installPackage(info);
		pm.scanInstalledRoot(app);
		tanks.performClick();
		Intent mg= started();
		assertEquals("android.intent.action.MG", mg.getAction());
		assertEquals(app.getPackageName(), mg.getPackage());

		// The house ad now shows the other app; a click opens its link and clears the overlay.
		assertTrue(pm.showMyAd(activity, false));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("102", PromoManager.lastAppId);
		assertEquals(2, PromoManager.overlayContainer.getChildCount());
		PromoManager.overlayContainer.getChildAt(0).performClick();
		assertEquals("market://details?id=org.example.racer&referrer=promo", started().getDataString());
		assertEquals(0, PromoManager.overlayContainer.getChildCount());
		assertTrue(Analytics.hits.contains("event INTERSTITIAL_MYAD_CLICK 102 0"));
		// Closing the full one opens nothing.
		assertTrue(pm.showMyAd(activity, true));
		shadowOf(Looper.getMainLooper()).idle();
		// In the full variant, child 1 closes the ad. It starts nothing but still empties the
		// overlay.
		PromoManager.overlayContainer.getChildAt(1).performClick();
		assertNull(started());
		assertEquals(0, PromoManager.overlayContainer.getChildCount());
	}

	@Test
	public void ratePromptMoreAppsAndHouseAdClickWithoutAppIntent() throws Exception {
		pm.askRate(activity);
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNull(started());
		pm.askRate(activity);
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("market://details?id=" + app.getPackageName(), started().getDataString());

		// The url field of the JSON is started exactly as given.
		pm.openMoreApps(activity, new JSONObject().put("url", "market://details?id=org.example.tanks"));
		assertEquals("market://details?id=org.example.tanks", started().getDataString());

		// A house ad without an app intent shows more games; a WEBVIEW one opens the web view.
		Facade.Instance().onCreate(activity, null, null, false);
		PromoManager.overlayContainer= new FrameLayout(activity);
		PromoManager.overlayContainer.addView(new ImageView(activity));
		new MyAdClickListener(pm, null, activity).onClick(null);
		assertEquals(Facade.Instance().getMoreUrl(), started().getDataString());
		assertEquals(0, PromoManager.overlayContainer.getChildCount());
		// An intent with ACT set to WEBVIEW makes the tap listener show a dialog that is not an
		// AlertDialog, and start no activity.
		new MyAdTapListener(pm, new Intent().putExtra("ACT", "WEBVIEW").putExtra(Intent.EXTRA_TEXT, "http://127.0.0.1/ad"), activity).onClick(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(started());
		assertTrue(!(ShadowDialog.getLatestDialog() instanceof AlertDialog) && ShadowDialog.getLatestDialog().isShowing());
	}
}
