/*
 * Wraps every cloud call in request, which adds the stored uid to the JSON body, posts it to
 * cloud_url plus the action, and hands back the answer text. One single-thread executor sends
 * requests one at a time in call order. A main-looper handler delivers each reply, so callbacks
 * never run directly on the calling thread. The uid, the sales cache and the sales-click listener
 * are the shared state; the uid comes from signInCloud or the "ivy_cloud" preferences. Display
 * helpers parse answers into dialogs on Facade's current activity.
 */
package com.h.a.z.u;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.ads.net.NetUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The player's link to the cloud server (the setting "cloud_url"): sign-in, names, leaderboards,
 * sales, extras, feedback, mail, notice, time, redeem codes and save slots. Each request is a POST of
 * a JSON object to the server's /ACTION and runs off the UI thread; its answer, the server's JSON text
 * or {"error": ...}, reaches the callback on the UI thread.
 */
public final class IvyCloud implements IMyCloud {

    /**
     * Used when the settings hold no "cloud_url".
     */
    public static final String DEFAULT_URL = "http://127.0.0.1:8766";

    private static final IvyCloud instance = new IvyCloud();

    /**
     * One worker thread, so requests never overlap and finish in the order they were made.
     */
    private final ExecutorService net = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Sales answers keyed "page|tag": page 2 in German is "2|de"; they are kept in memory only,
     * for the life of the process.
     */
    private final Map<String, String> salesCache = new HashMap<>();
    private Facade.ICallbackListener onSalesClick;
    /**
     * Empty until loaded from preferences or given by signInCloud; an empty uid is still sent.
     */
    private String uid = "";

    private IvyCloud() {
    }

    public static IvyCloud Instance() {
        return instance;
    }

    /** Takes an answer on the UI thread. */
    interface Reply {
        void on(String data) throws JSONException;
    }

    /** Sends one request; the uid of the signed-in player goes with it. */
    void request(final String action, final JSONObject query, final Reply reply) {
        try {
            // The uid is put into the caller's own query object, so that object gains a "uid"
            // field.
            query.put("uid", getUID());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // The URL is fixed when the call is made, from the setting at that moment with the action
        // appended after a slash.
        final String url = Facade.Instance().getProperty("cloud_url", DEFAULT_URL) + "/" + action;
        net.execute(() -> {
            String answer;
            // Any failure, including timeouts and HTTP error codes where getInputStream throws,
            // becomes {"error": "<exception text>"}, with quote escaping the text.
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // Allows ten seconds each for connecting and for reading.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(query.toString().getBytes(StandardCharsets.UTF_8));
                }
                answer = new String(NetUtil.readAll(conn.getInputStream()), StandardCharsets.UTF_8);
            } catch (Exception e) {
                answer = "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
            }
            final String data = answer;
            // Replies always run on the main thread; a JSONException thrown by a reply, such as
            // one from parsing a non-JSON answer, is logged with the action name.
            main.post(() -> {
                try {
                    reply.on(data);
                } catch (JSONException e) {
                    Log.w("IvyCloud", action + ": " + e);
                }
            });
        });
    }

    static JSONObject query(Object... pairs) {
        // Takes key, value pairs in turn, with string keys at even positions: query("lb", "a",
        // "page", 0) gives {"lb":"a","page":0}, and no arguments give {}.
        JSONObject q = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                q.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return q;
    }

    public String getUID() {
        // Reads the stored uid lazily; while none is stored, each call reads preferences again,
        // and without a context the uid stays empty.
        if (uid.isEmpty() && Facade.context() != null) {
            uid = Facade.context().getSharedPreferences("ivy_cloud", Context.MODE_PRIVATE).getString("uid", "");
        }
        return uid;
    }

    /** Signs this device in; the server gives it a uid, kept for the next requests. */
    public void signInCloud(String name, final Facade.ICallbackListener callback) {
        request("signin", query("device", Facade.Instance().getUniqueIdentifier(), "name", name), data -> {
            // An answer not starting with { parses as {}, and an error answer has no uid, so in
            // both cases the old uid stays.
            String newUid = new JSONObject(data.startsWith("{") ? data : "{}").optString("uid", "");
            if (!newUid.isEmpty()) {
                uid = newUid;
                if (Facade.context() != null) {
                    Facade.context().getSharedPreferences("ivy_cloud", Context.MODE_PRIVATE).edit().putString("uid", uid).apply();
                }
            }
            // The callback gets the raw answer whether or not a uid came back.
            callback.callback(data);
        });
    }

    public void submitName(String name, Facade.ICallbackListener callback) {
        // Each of these methods sends its arguments as named fields and passes the raw answer on.
        request("setname", query("name", name), callback::callback);
    }

    public void requestName(Facade.ICallbackListener callback) {
        request("getname", query(), callback::callback);
    }

    public void submitScore(String lbId, long score, String customString, Facade.ICallbackListener callback) {
        request("score", query("lb", lbId, "score", score, "custom", customString), callback::callback);
    }

    public void requestLeaderBoardsData(String lbId, int pageIndex, int pageCount, Facade.ICallbackListener callback) {
        request("board", query("lb", lbId, "page", pageIndex, "count", pageCount), callback::callback);
    }

    public void requestLeaderBoardsCount(String lbId, Facade.ICallbackListener callback) {
        request("count", query("lb", lbId), callback::callback);
    }

    public void requestLeaderBoardsTitle(String lbId, String langCode, Facade.ICallbackListener callback) {
        request("title", query("lb", lbId, "lang", langCode), callback::callback);
    }

    public void requestAllLeaderBoardsData(int pageIndex, int pageCount, Facade.ICallbackListener callback) {
        request("boards", query("page", pageIndex, "count", pageCount), callback::callback);
    }

    public void requestAllLeaderBoardsTitles(String langCode, Facade.ICallbackListener callback) {
        request("titles", query("lang", langCode), callback::callback);
    }

    /** Shows the first page of a leaderboard in a dialog. */
    public void showLeaderBoards(final String lbId) {
        // Fetches page 0 with 20 rows and wraps them under lbId, so showBoards handles one board
        // and many alike; a missing "data" array shows an empty board.
        request("board", query("lb", lbId, "page", 0, "count", 20), data -> {
            JSONArray rows = new JSONObject(data).optJSONArray("data");
            showBoards(lbId, new JSONObject().put(lbId, rows == null ? new JSONArray() : rows));
        });
    }

    /** Shows the first page of every leaderboard in a dialog. */
    public void showAllLeaderBoards() {
        request("boards", query("page", 0, "count", 20), data -> {
            JSONObject boards = new JSONObject(data).optJSONObject("boards");
            // A missing "boards" object shows an empty dialog with no title.
            showBoards("", boards == null ? new JSONObject() : boards);
        });
    }

    private static void showBoards(String title, JSONObject boards) throws JSONException {
        StringBuilder text = new StringBuilder();
        // Each board adds its id on one line, then one line per row: rank 1, name "p1" and score
        // 900 give "1. p1  900".
        for (Iterator<String> it = boards.keys(); it.hasNext(); ) {
            String lb = it.next();
            text.append(lb).append('\n');
            // A board whose value is not an array throws a JSONException, which request logs, and
            // no dialog shows.
            JSONArray rows = boards.getJSONArray(lb);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                text.append(row.optInt("rank")).append(". ").append(row.optString("name")).append("  ")
                        .append(row.optLong("score")).append('\n');
            }
        }
        Activity activity = Facade.getCurActivity();
        // Without an activity the text is built but nothing shows.
        if (activity != null) {
            new AlertDialog.Builder(activity).setTitle(title).setMessage(text.toString().trim())
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }

    public void setOnSalesClick(Facade.ICallbackListener callback) {
        onSalesClick = callback;
    }

    /**
     * A page of sales in a language; without refresh a page already fetched is answered from memory.
     * When a sales-click listener is set, the sales are also offered in a list whose pick goes to it.
     */
    public void requestSales(int pageIndex, LANG_CODE langCode, boolean refresh, final Facade.ICallbackListener callback) {
        final String key = pageIndex + "|" + langCode.tag;
        String cached = salesCache.get(key);
        // With refresh false and a cached page, the answer is posted to the main thread, so the
        // callback always runs later and never inside this call; no list dialog is offered in that
        // case.
        if (!refresh && cached != null) {
            main.post(() -> callback.callback(cached));
            return;
        }
        request("sales", query("page", pageIndex, "lang", langCode.tag), data -> {
            // Error answers are not cached, so the next call without refresh asks the server
            // again; a refresh overwrites the cached page.
            if (!data.contains("\"error\"")) {
                salesCache.put(key, data);
            }
            callback.callback(data);
            // The list is offered after the callback; a non-JSON answer throws here, and request
            // logs it.
            offerSales(new JSONObject(data).optJSONArray("sales"));
        });
    }

    private void offerSales(final JSONArray sales) throws JSONException {
        // The listener is read once, so the pick goes to the one that was set when the dialog
        // opened.
        final Facade.ICallbackListener listener = onSalesClick;
        Activity activity = Facade.getCurActivity();
        // Nothing shows without a listener, an activity, or at least one sale.
        if (listener == null || activity == null || sales == null || sales.length() == 0) {
            return;
        }
        String[] titles = new String[sales.length()];
        for (int i = 0; i < titles.length; i++) {
            JSONObject sale = sales.optJSONObject(i);
            // A sale object shows its "title", or its whole JSON text when it has none; a plain
            // item shows as its string.
            titles[i] = sale == null ? sales.getString(i) : sale.optString("title", sale.toString());
        }
        // The pick hands the listener the chosen sale's JSON text, or the string itself.
        new AlertDialog.Builder(activity).setItems(titles, (di, which) -> listener.callback(sales.opt(which).toString()))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    public void requestExtra(int extraId, Facade.ICallbackListener callback) {
        request("extra", query("id", extraId), callback::callback);
    }

    public void requestExtra(int extraId, String langCode, Facade.ICallbackListener callback) {
        request("extra", query("id", extraId, "lang", langCode), callback::callback);
    }

    public void feedbackCloud(CONTACT_TYPE type, String title, String content, Facade.ICallbackListener callback) {
        // The contact kind is sent as its name, such as "EMAIL".
        request("feedback", query("type", type.name(), "title", title, "content", content), callback::callback);
    }

    public void requestHasNewMail(Facade.ICallbackListener callback) {
        request("hasmail", query(), callback::callback);
    }

    public void requestMail(int pageIndex, int pageCount, Facade.ICallbackListener callback) {
        request("mail", query("page", pageIndex, "count", pageCount), callback::callback);
    }

    public void verifyMail(int mailId, Facade.ICallbackListener callback) {
        request("readmail", query("id", mailId), callback::callback);
    }

    public void requestMSecTime(Facade.ICallbackListener callback) {
        request("time", query(), callback::callback);
    }

    public void requestNotice(Facade.ICallbackListener callback) {
        request("notice", query(), callback::callback);
    }

    public void verifyCode(String code, Facade.ICallbackListener callback) {
        request("code", query("code", code), callback::callback);
    }
}
