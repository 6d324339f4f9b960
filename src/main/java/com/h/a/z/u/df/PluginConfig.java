/*
 * Keeps the SDK's settings in static state. init reads the asset once; load parses JSON text and
 * stores the parsed object, the raw text and three public fields taken from it. getSetting calls
 * init itself, while getConf and getConfData answer empty defaults until something has loaded.
 * Because all of this is static, the last successful load decides the settings for the whole
 * process.
 */
package com.h.a.z.u.df;

import android.content.Context;
import android.util.Log;

import com.android.ads.net.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The SDK's settings, read once at start from the JSON file FILE shipped in the app's assets: the
 * interstitial mode code (IAd.INTERSTITIAL_MODE) per position, the web-view ad URL, the store platform,
 * whether payment is on, and each ad network's settings.
 */
public final class PluginConfig {

    /** The settings file in assets. */
    public static final String FILE = "plugin_config.json";

    /** The setting that holds the interstitial mode of each position. */
    public enum SETTING_IDX {
        START_AD("start_ad"), PAUSE_AD("pause_ad"), PASSLEVEL_AD("passlevel_ad"), CUSTOM_AD("custom_ad"),
        EXIT_AD("exit_ad");

        final String key;

        SETTING_IDX(String key) {
            this.key = key;
        }
    }

    /**
     * Set by load from has_payment, and false until a load has taken place.
     */
    public static boolean HAS_PAYMENT = false;
    public static String HLAD_URL = "";
    /** The store whose links the house ads open. */
    public static String CONF_PLATFORM = "google";

    private static String data;
    private static JSONObject conf;

    private PluginConfig() {
    }

    /** Reads the settings file, once. */
    public static synchronized void init(Context context) {
        // Once a config is parsed, later calls return at once, so the asset is read at most once,
        // whether that read succeeded or failed.
        if (conf != null) return;
        try {
            load(new String(NetUtil.readAll(context.getAssets().open(FILE)), "UTF-8"));
        } catch (IOException | JSONException e) {
            Log.w("PluginConfig", "no settings in " + FILE + ": " + e);
            // If the file is missing or malformed, the settings become empty, every getSetting
            // answers 0, and the public fields keep their current values.
            conf = new JSONObject();
            data = "{}";
        }
    }

    /** Takes the settings from the given JSON text. */
    public static synchronized void load(String json) throws JSONException {
        conf = new JSONObject(json);
        data = json;
        // Each field takes its default when its key is missing; for example, with no has_payment
        // key the field is false.
        HAS_PAYMENT = conf.optBoolean("has_payment", false);
        HLAD_URL = conf.optString("hlad_url", "");
        CONF_PLATFORM = conf.optString("platform", "google");
    }

    /** The mode code set for a position; 0 (disabled) where none is set. */
    public static int getSetting(Context context, SETTING_IDX idx) {
        init(context);
        // A missing or non-numeric value gives 0, which is DISABLE in IAd.INTERSTITIAL_MODE.
        return conf.optInt(idx.key, 0);
    }

    /** The settings, parsed; empty before they are read. */
    public static synchronized JSONObject getConf() {
        return conf == null ? new JSONObject() : conf;
    }

    /** The settings file's text; "{}" before it is read. */
    public static String getConfData() {
        return data == null ? "{}" : data;
    }
}
