/*
 * Singleton that decides how each game position fills an interstitial: house ads, a dialog, a
 * separate activity, a web view, a store jump, or a request to one of five provider slots. show()
 * reads the mode for the position from PluginConfig and either handles it at once (adMode -1) or
 * sets adMode to a slot. selectAd replaces a disabled slot with a weighted random pick, and
 * loadAndShow sends the request wrapped in TrackingAdListener. Failures come back through
 * switchToNextMode, which retries on slot 0 before falling back to house ads. adShowing and
 * adRetryCount carry state across these calls.
 */
package com.h.a.z.s.ad;

import android.app.Activity;
import android.content.Intent;

import com.android.ads.Promo;
import com.h.a.z.u.Facade;
import com.h.a.z.u.ad.FrontAdActivity;
import com.h.a.z.u.ad.IAd;
import com.h.a.z.u.ad.IAdListener;
import com.h.a.z.u.df.PluginConfig;
import com.h.a.z.u.solo.SoloHelper;
import com.h.a.z.u.u.CommonUtil;

import org.json.JSONObject;

public final class InterstitialAds extends AbstractAds {

    private static final InterstitialAds instance = new InterstitialAds();

    /**
     * Slots stay null until initAds fills them. selectAd and pickRandomIndex index them directly
     * with adMode.
     */
    final AdProvider[] ads = new AdProvider[5];
    /**
     * One weight per ads slot, in the same order. They add to 1.0, so slot 0 carries 0.4 and slots
     * 2 and 3 carry 0.05 each.
     */
    private final float[] IR = new float[] {0.4f,  0.25f, 0.05f, 0.05f, 0.25f};
	//         ADMOB   CHARTBOOST ADCOLONY_VIDEO CHARTBOOST_VIDEO FACEBOOK
	private int adMode;
    /**
     * Counts failures since loadAndShow last found a provider. switchToNextMode acts only while
     * the count is at most 1.
     */
    private int adRetryCount = 0;
    // true while an interstitial request is pending
	boolean adShowing = false;
	/**
	 * Set by initAds when any slot reports enabled. While false, selectAd returns null and
	 * switchToNextMode and every lifecycle loop do nothing.
	 */
	private boolean configEnabled = false;
	
	/**
	 * Called when a request fails. Only one retry is allowed until loadAndShow next finds a
	 * provider and resets adRetryCount. If slot 0 already failed or is disabled, it falls back to
	 * house ads, except on exit, where show() has already shown them. Otherwise it retries with
	 * slot 0.
	 */
	void switchToNextMode(IAdListener callback) {
		// failed
		if ( ! configEnabled ) return;

		// Example: slot 1 fails, so the count becomes 1 and adMode is 1, and slot 0 is requested.
		// If loadAndShow finds it, the count returns to 0; a later slot 0 failure makes it 1 again
		// and takes the house-ads branch.
		if ( ++adRetryCount > 1 ) return;

		if (adMode == 0 || ! ads[0].isEnabled()) {
			adShowing = false;
			if (mPosition != IAd.AD_POS.GAME_EXIT) {
				// House ads get no listener here, so the caller's listener hears only the failure
				// that TrackingAdListener already forwarded.
				HouseAds.getInstance().show((IAdListener) null);
			}
		} else {
			adMode = 0;
			loadAndShow(callback, IAd.INTERSTITIAL_MODE.valueOf(adMode), mPosition);
			Promo.println("switch interstitial to " + adMode);
		}
	}

    private void loadAndShow(final IAdListener callback, IAd.INTERSTITIAL_MODE mode, IAd.AD_POS pos) {
        try {
            // Offline, the request ends quietly: adShowing is cleared, no listener is called, and
            // switchToNextMode is never reached.
            if (!CommonUtil.isNetAvailable(ctx)) {
                adShowing = false;
                return;
            }

            // Captured before selectAd runs, so TrackingAdListener names events by this slot.
            // show() calls selectAd first, so adMode is normally settled by now.
            final int adMode = this.adMode;
            IAdListener adCallback = new TrackingAdListener(this, adMode, callback);
            AdProvider ad = selectAd();
            if (null != ad) {
                // Resetting here allows a later failure to retry slot 0 again.
                adRetryCount = 0;
                ad.show(adCallback, pos);
            } else {
                adShowing = false;
            }
        } catch (Exception ex) {
            adShowing = false;
            ex.printStackTrace();
        }
	}

	public static InterstitialAds getInstance() {
		return instance;
	}

	private InterstitialAds() {
		super();
	}
	
    /**
     * Keeps adMode when it names an enabled slot. -1 or a disabled slot is replaced through
     * pickRandomIndex, and the new index is written back into adMode as a side effect.
     */
    private AdProvider selectAd() {
        AdProvider ad = null;
        if (configEnabled) {
            if ( adMode < 0 || ! ads[adMode].isEnabled() ) {
                adMode = pickRandomIndex();
            }
            ad = ads[adMode];
        } else {
            ad = null;
        }
        return ad;
    }

	// weighted random pick; after a few misses the last pick is taken even if disabled
	private int pickRandomIndex() {
		// Up to five draws: each draw while count is 0 to 3 rejects a disabled slot, and the draw
		// made at count 4 is returned whatever its state. The byte cast expects fetchInRating to
		// return an index within the five slots.
		byte num = -1;
		int count = 0;
		do {
			num = (byte) CommonUtil.fetchInRating(IR);
			if (count > 3 || ads[num].isEnabled()) {
				break;
			}
			count ++;
		} while ( true );
		return num;
	}

	@Override
	public void resumeAds(Activity ctx) {
		// Unlike the other lifecycle loops, this one passes the Activity through to each enabled
		// slot.
		if (configEnabled) {
			Promo.println("Interstitial onResume");
			for (AdProvider ad : ads) {
                if ( ad != null && ad.isEnabled() ) {
					ad.onResume(ctx);
				}
			}
		}
	}

	@Override
	public void initAds(Activity ctx, JSONObject ad) {
        // Runs only when the Activity differs from the stored ctx, so repeat calls for the same
        // Activity keep the current providers.
        if (this.ctx != ctx) {
            super.initAds(ctx, ad);

            // Slots 0, 1 and 4 share one InterstitialProvider object and slots 2 and 3 share one
            // VideoProvider object. init and every lifecycle loop therefore reach each object more
            // than once.
            ads[0] = InterstitialProvider.getInstance();
            ads[1] = InterstitialProvider.getInstance();

            ads[2] = VideoProvider.getInstance();
            ads[3] = VideoProvider.getInstance();

            ads[4] = InterstitialProvider.getInstance();

            // Cleared first so it ends true only if some slot reports enabled after its init with
            // the same ad JSON.
            configEnabled = false;
            for (AdProvider d : ads) {
                if (d != null) {
                    d.init(ctx, ad);
                    if (d.isEnabled()) {
                        configEnabled = true;
                    } else {
                        Promo.println("The interstitial ad "+ d.getName() + " is not enabled!");
                    }
                }
            }
            // Runs after configEnabled is known, because both methods skip every slot while it is
            // false.
            onCreate();
            onStart();
        }
	}

    @Override
    public void show(IAdListener callback, IAd.AD_POS pos) {
        try {
            super.show(callback, pos);
            Promo.println("show interstitial at " + pos.toString());

            // Stored before the mode is chosen. TrackingAdListener and switchToNextMode read it
            // later for event names and the exit check.
            mPosition = pos;

            IAd.INTERSTITIAL_MODE mode;
            // Each known position reads its own setting, and any other position uses the START_AD
            // setting.
            switch (pos) {
                case GAME_START: mode = IAd.INTERSTITIAL_MODE.valueOf(PluginConfig.getSetting(ctx, PluginConfig.SETTING_IDX.START_AD)); break;
                case GAME_PAUSE: mode = IAd.INTERSTITIAL_MODE.valueOf(PluginConfig.getSetting(ctx, PluginConfig.SETTING_IDX.PAUSE_AD)); break;
                case GAME_PASSLEVEL: mode = IAd.INTERSTITIAL_MODE.valueOf(PluginConfig.getSetting(ctx, PluginConfig.SETTING_IDX.PASSLEVEL_AD)); break;
                case GAME_CUSTOM: mode = IAd.INTERSTITIAL_MODE.valueOf(PluginConfig.getSetting(ctx, PluginConfig.SETTING_IDX.CUSTOM_AD)); break;
                case GAME_EXIT: mode = IAd.INTERSTITIAL_MODE.valueOf(PluginConfig.getSetting(ctx, PluginConfig.SETTING_IDX.EXIT_AD)); break;
                default: mode = IAd.INTERSTITIAL_MODE.valueOf(PluginConfig.getSetting(ctx, PluginConfig.SETTING_IDX.START_AD)); break;
            }

            // -1 marks modes handled right here with no provider request. Network modes map to ads
            // slots 0 to 4, and any unlisted mode draws a random slot.
            switch (mode) {
                case DISABLE:
                    adMode = -1;
                    // Exit with ads disabled shows only the quit dialog and returns, skipping the
                    // exit house ads after the switch.
                    if (pos == IAd.AD_POS.GAME_EXIT) {
                        Facade.showQuitDlg(ctx, null);
                        return;
                    }
                    break;
                case MY:
                    // At exit these modes skip house ads here because the exit block after the
                    // switch shows them anyway.
                    if (pos != IAd.AD_POS.GAME_EXIT) {
                        HouseAds.getInstance().show(callback, pos);
                    }
                    adMode = -1;
                    break;
                case MYAD_FULL:
                    if (pos != IAd.AD_POS.GAME_EXIT) {
                        HouseAds.getInstance().show(true, callback, pos);
                    }
                    adMode = -1;
                    break;
                case MESSAGEBOX:
                    if (null != ctx) {
                        // Posted to the UI thread because MoreAppsDialog builds and shows an
                        // AlertDialog.
                        ctx.runOnUiThread(new MoreAppsDialog(this, callback));
                    }
                    adMode = -1;
                    break;
                case HL_FRONT:
                    if (null != ctx) {
                        ctx.startActivityForResult((new Intent(ctx, FrontAdActivity.class)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 1);
                    }
                    adMode = -1;
                    break;
                case WEBVIEW:
                    Facade.Instance().showInWebView(PluginConfig.HLAD_URL);
                    Promo.Instance().trackEvent(pos.toString(), PluginConfig.HLAD_URL, 0l);
                    adMode = -1;
                    break;
                case SOLO_AD:
                    SoloHelper.gotoGooglePlay(new SoloAdListener(this));
                    adMode = -1;
                    break;
                case ADMOB:         adMode = 0;              break;
                case CHARTBOOST:    adMode = 1;         break;
                case ADCOLONY_VIDEO:   adMode = 2;     break;
                case CHARTBOOST_VIDEO: adMode = 3;    break;
                case FACEBOOK:      adMode = 4;           break;
                case ADMOB_RECT:          adMode = -1;         break;
                default:
                    // Example: for an unlisted mode, adMode becomes whatever slot pickRandomIndex
                    // draws, such as 4 when that slot is enabled.
                    adMode = pickRandomIndex();
                    break;
            }

            if (pos == IAd.AD_POS.GAME_EXIT) {
                // Every exit call that reaches here shows house ads, and a provider request may
                // still follow below.
                HouseAds.getInstance().show(callback, pos);
            }

            // adShowing blocks overlapping requests. It is cleared when an ad shows, when the
            // slot-0 fallback gives up, when no request is made, or when the request throws.
            if ( !adShowing && adMode >= 0 ) {
                // Called for its side effect on adMode, so loadAndShow captures an enabled slot.
                // The return value is not needed here.
                selectAd();
                adShowing = true;
                loadAndShow(callback, mode, pos);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	@Override
	public void onCreate() {
		// Called by initAds after setup. Only enabled slots are reached, and only when
		// configEnabled is true.
		if (configEnabled) {
			for (AdProvider ad : ads) {
                if ( ad != null && ad.isEnabled() ) {
					ad.onCreate();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		if (configEnabled) {
			Promo.println("Interstitial onDestroy");
			for (AdProvider ad : ads) {
                if ( ad != null && ad.isEnabled() ) {
					ad.onDestroy();
				}
			}
		}
	}

	@Override
	public void onPause() {
		if (configEnabled) {
			Promo.println("Interstitial onPause");
			for (AdProvider ad : ads) {
                if ( ad != null && ad.isEnabled() ) {
					ad.onPause();
				}
			}
		}
	}

	@Override
	public void onStart() {
		if (configEnabled) {
			Promo.println("Interstitial onStart");
			for (AdProvider ad : ads) {
                if ( ad != null && ad.isEnabled() ) {
					ad.onStart();
				}
			}
		}
	}

	@Override
	public void onStop() {
		if (configEnabled) {
			Promo.println("Interstitial onStop");
			for (AdProvider ad : ads) {
                if ( ad != null && ad.isEnabled() ) {
					ad.onStop();
				}
			}
		}
	}

}
