/*
 * Calls the network-backed Facade4Unity methods against a local CloudServer that each test starts
 * on a free port; setUp points the cloud_url setting at it. Answers arrive asynchronously as
 * messages to Unity. answer() polls UnityPlayer.messages with real sleeps while idling the main
 * looper, then takes the oldest message, checks its method and returns the argument text. Each
 * request is followed by reading its own answer, which keeps the queue in step so the next read
 * gets the next call's reply.
 */
package com.h.a.z.u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.h.a.z.u.df.PluginConfig;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.analytics.Analytics;
import standin.cloud.CloudServer;
import standin.games.GamesServices;

/** Unity's cloud, games-services and analytics calls, against the cloud server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class IvyCloudTest {
    /**
     * Started on port 0 and read back through port(), with fixed content for titles, sales, extra,
     * notice, codes and welcome mail; calls holds what it received, and tearDown stops it.
     */
    private CloudServer server;

    /**
     * Facade is created directly through Instance().onCreate with null for the two middle
     * arguments. The settings are then reloaded with cloud_url on this server's port, and start-up
     * messages are cleared.
     */
    @Before
    public void setUp() throws Exception {
        server = new CloudServer(0, new JSONObject("{\"titles\": {\"kills\": {\"en\": \"Most kills\", \"de\": \"Abschüsse\"}},"
                + "\"sales\": {\"en\": [{\"title\": \"Gold pack -50%\", \"sku\": 1}]}, \"extra\": {\"3\": {\"en\": \"Hello\"}},"
                + "\"notice\": \"Server maintenance at noon\", \"codes\": {\"FREE100\": 100},"
                + "\"welcome_mail\": [{\"title\": \"Welcome\", \"content\": \"Have 50 gold\"}]}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Facade.Instance().onCreate(activity, null, null, false);
        JSONObject conf = new JSONObject(PluginConfig.getConfData()).put("cloud_url", "http://127.0.0.1:" + server.port());
        PluginConfig.load(conf.toString());
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for the next message to Unity, which must go to method; returns its argument. */
    private static String answer(String method) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; each round also idles the main looper so
        // that answers posted there are delivered. If nothing comes, remove(0) throws and the test
        // fails.
        for (int i = 0; i < 500 && UnityPlayer.messages.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String m = UnityPlayer.messages.remove(0);
        String prefix = "Facade4Unity." + method + "(";
        assertTrue(m, m.startsWith(prefix));
        // Strips the prefix and the closing parenthesis: OnIvyName({"name":"x"}) yields
        // {"name":"x"}.
        return m.substring(prefix.length(), m.length() - 1);
    }

    /**
     * Used for every answer that is a JSON object; OnSignIn and OnSignOut answer plain text and
     * are read with answer() instead.
     */
    private static JSONObject json(String method) throws Exception {
        return new JSONObject(answer(method));
    }

    /**
     * The uid from the sign-in answer is the one GetIvyUID returns. Two scores go to "kills", 120
     * and then 90 with a tag. The board ranks 120 first under the name submitted later, and its
     * count of 1 shows both scores sit in one row. The "de" title is the German entry; "fr" has no
     * entry and the English title comes back. ShowIvyLeaderBoards shows the board as dialog text,
     * one "rank. name  score" line after the title.
     */
    @Test
    public void signInNamesScoresAndLeaderBoards() throws Exception {
        Facade4Unity.SignInIvyCloud("Ann");
        String uid = json("OnIvySignIn").getString("uid");
        assertEquals(uid, Facade4Unity.GetIvyUID());
        Facade4Unity.SubmitIvyName("Annie");
        json("OnIvySubmitName");
        Facade4Unity.RequestIvyName();
        assertEquals("Annie", json("OnIvyName").getString("name"));

        Facade4Unity.SubmitIvyScore("kills", 120);
        json("OnIvySubmitScore");
        Facade4Unity.SubmitIvyScore("kills", 90, "lvl3");
        json("OnIvySubmitScore");
        Facade4Unity.RequestIvyLeaderBoardsData("kills", 0, 10);
        JSONObject row = json("OnIvyLeaderBoardsData").getJSONArray("data").getJSONObject(0);
        assertEquals(120, row.getLong("score"));
        assertEquals("Annie", row.getString("name"));
        assertEquals(1, row.getInt("rank"));
        Facade4Unity.RequestIvyLeaderBoardsCount("kills");
        assertEquals(1, json("OnIvyLeaderBoardsCount").getInt("count"));
        Facade4Unity.RequestIvyLeaderBoardsTitle("kills", "de");
        assertEquals("Abschüsse", json("OnIvyLeaderBoardTitle").getString("title"));
        Facade4Unity.RequestIvyAllLeaderBoardsTitles("fr");
        assertEquals("Most kills", json("OnIvyLeaderBoardTitles").getJSONObject("titles").getString("kills"));
        Facade4Unity.RequestIvyAllLeaderBoardsData(0, 5);
        assertEquals(120, json("OnIvyAllLeaderBoardsData").getJSONObject("boards").getJSONArray("kills").getJSONObject(0).getLong("score"));

        Facade4Unity.ShowIvyLeaderBoards("kills");
        waitForDialog();
        String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertEquals("kills\n1. Annie  120", shown);
    }

    /**
     * Polls like answer() but stops once any dialog exists. On timeout it returns silently, and
     * the caller fails on a null dialog.
     */
    private static void waitForDialog() throws InterruptedException {
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Loading before Login answers with an error field. After Login, a saved slot returns its
     * text, and a slot never saved (2) returns an empty string rather than an error.
     */
    @Test
    public void saveToCloudThenLoadFromCloud() throws Exception {
        Facade4Unity.LoadFromCloud(1);
        assertTrue(json("OnLoadFromCloud").has("error"));
        Facade4Unity.Login();
        json("OnLogin").getString("uid");
        Facade4Unity.SaveToCloud(1, "level=4;gold=300");
        json("OnSaveToCloud");
        Facade4Unity.LoadFromCloud(1);
        assertEquals("level=4;gold=300", json("OnLoadFromCloud").getString("data"));
        Facade4Unity.LoadFromCloud(2);
        assertEquals("", json("OnLoadFromCloud").getString("data"));
    }

    /**
     * The welcome mail makes HasNewMail true until VerifyIvyMail marks it read. A code pays its
     * reward once, and a second use answers ok false. Feedback type 0 reaches the server as
     * "EMAIL".
     */
    @Test
    public void mailCodesFeedbackSalesExtraNoticeAndTime() throws Exception {
        Facade4Unity.SignInIvyCloud("Bob");
        json("OnIvySignIn");
        Facade4Unity.RequestIvyHasNewMail();
        assertTrue(json("OnIvyHasNewMail").getBoolean("has"));
        Facade4Unity.RequestIvyMail(0, 10);
        JSONObject mail = json("OnIvyMail").getJSONArray("mail").getJSONObject(0);
        assertEquals("Welcome", mail.getString("title"));
        Facade4Unity.VerifyIvyMail(mail.getInt("id"));
        assertTrue(json("OnIvyVerifyMail").getJSONObject("mail").getBoolean("read"));
        Facade4Unity.RequestIvyHasNewMail();
        assertFalse(json("OnIvyHasNewMail").getBoolean("has"));

        Facade4Unity.VerifyIvyCode("FREE100");
        assertEquals(100, json("OnIvyVerifyCode").getInt("reward"));
        Facade4Unity.VerifyIvyCode("FREE100");
        assertFalse(json("OnIvyVerifyCode").getBoolean("ok"));

        Facade4Unity.FeedbackIvyCloud(0, "Bug", "Level 3 crashes");
        json("OnIvyFeedback");
        assertTrue(server.calls.get(server.calls.size() - 1).contains("\"type\":\"EMAIL\""));

        // RequestIvySales also shows the offers in a dialog, and clicking an item passes that
        // offer's JSON to the listener. The second request, with English given explicitly, is
        // answered without any new server call, so the server's call count is unchanged.
        List<String> clicked = new ArrayList<>();
        Facade4Unity.SetOnIvySalesClick(clicked::add);
        Facade4Unity.RequestIvySales(0, false);
        assertEquals("Gold pack -50%", json("OnIvySales").getJSONArray("sales").getJSONObject(0).getString("title"));
        waitForDialog();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(offer).clickOnItem(0);
        assertEquals(1, new JSONObject(clicked.get(0)).getInt("sku"));
        int requests = server.calls.size();
        Facade4Unity.RequestIvySales(0, IMyCloud.LANG_CODE.EN.getCode(), false);
        json("OnIvySales");
        assertEquals(requests, server.calls.size());

        // Extra 3 has only English text, so the request without a language and the one for "de"
        // both return "Hello". The server time is at least the client clock read just before the
        // request.
        Facade4Unity.RequestIvyExtra(3);
        assertEquals("Hello", json("OnIvyExtra").getString("extra"));
        Facade4Unity.RequestIvyExtra(3, "de");
        assertEquals("Hello", json("OnIvyExtraKey").getString("extra"));
        Facade4Unity.RequestIvyNotice();
        assertEquals("Server maintenance at noon", json("OnIvyNotice").getString("notice"));
        long before = System.currentTimeMillis();
        Facade4Unity.RequestIvyMSecTime();
        assertTrue(json("OnIvyMSecTime").getLong("time") >= before);
    }

    /**
     * SignIn and SignOut answer the plain text "true" and "false", and HasAuthorised follows them.
     * Increments add up, 3 + 2 = 5 steps, and revealing an achievement does not unlock it. Of two
     * scores on board1 the board shows the best, 300.
     */
    @Test
    public void gamesServicesAndAnalytics() throws Exception {
        Facade4Unity.SignIn();
        assertEquals("true", answer("OnSignIn"));
        assertTrue(Facade4Unity.HasAuthorised());
        Facade4Unity.IncrementAchievement("veteran", 3);
        Facade4Unity.IncrementAchievement("veteran", 2);
        Facade4Unity.RevealAchievement("sniper");
        Facade4Unity.UnlockAchievement("hero");
        Facade4Unity.LoadAchievements();
        JSONObject achievements = json("OnLoadAchievements");
        assertEquals(5, achievements.getJSONObject("veteran").getInt("steps"));
        assertTrue(achievements.getJSONObject("sniper").getBoolean("revealed"));
        assertFalse(achievements.getJSONObject("sniper").getBoolean("unlocked"));
        assertTrue(achievements.getJSONObject("hero").getBoolean("unlocked"));
        Facade4Unity.ShowAchievements();
        Facade4Unity.SubmitScore("board1", 300);
        Facade4Unity.SubmitScore("board1", 200);
        Facade4Unity.ShowLeaderBoards("board1");
        assertEquals("showLeaderboard board1 best 300", GamesServices.calls.get(GamesServices.calls.size() - 1));
        Facade4Unity.ShowAllLeaderBoards();
        Facade4Unity.SignOut();
        assertEquals("false", answer("OnSignOut"));
        assertFalse(Facade4Unity.HasAuthorised());

        // hits is cleared first, so only these six calls are compared. Each Track call becomes one
        // hit, its fields joined by spaces, in call order.
        Analytics.hits.clear();
        Facade4Unity.TrackEvent("level", "start", 3L);
        Facade4Unity.TrackEvent("shop", "buy", "rifle", 500L);
        Facade4Unity.TrackException("boom", false);
        Facade4Unity.TrackSocial("facebook", "share", "level3");
        Facade4Unity.TrackTiming("load", 1200, "level", "3");
        Facade4Unity.TrackView("title");
        assertEquals(List.of("event level start 3", "event shop buy rifle 500", "exception boom false",
                "social facebook share level3", "timing load 1200 level 3", "view title"), Analytics.hits);
    }

    /**
     * With the server stopped before the request, the answer still arrives, carrying an error
     * field whose text includes "Connect".
     */
    @Test
    public void anUnreachableServerAnswersAnError() throws Exception {
        server.stop();
        Facade4Unity.RequestIvyNotice();
        assertTrue(json("OnIvyNotice").getString("error").contains("Connect"));
    }

    /**
     * valueOf(int) maps every code back to its constant, and an unknown code (99) gives EN. parse
     * accepts '-' or '_' and either case. zh-tw gives ZH_TW, zh_SG gives ZH_CN, de_AT gives DE,
     * and an unknown tag gives EN.
     */
    @Test
    public void langCodesRoundTripAndParseTags() {
        for (IMyCloud.LANG_CODE l : IMyCloud.LANG_CODE.values()) {
            assertEquals(l, IMyCloud.LANG_CODE.valueOf(l.getCode()));
        }
        assertEquals(IMyCloud.LANG_CODE.ZH_TW, IMyCloud.LANG_CODE.parse("zh-tw"));
        assertEquals(IMyCloud.LANG_CODE.ZH_CN, IMyCloud.LANG_CODE.parse("zh_SG"));
        assertEquals(IMyCloud.LANG_CODE.DE, IMyCloud.LANG_CODE.parse("de_AT"));
        assertEquals(IMyCloud.LANG_CODE.EN, IMyCloud.LANG_CODE.parse("xx"));
        assertEquals(IMyCloud.LANG_CODE.EN, IMyCloud.LANG_CODE.valueOf(99));
    }
}
