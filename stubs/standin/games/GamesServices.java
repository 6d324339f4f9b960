// Stand-in for Google sign-in, achievements and leaderboards: it keeps the player's sign-in, achievement steps and best scores, and prints what it is asked to show.
package standin.games;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class GamesServices {
    public static final List<String> calls = new ArrayList<>();
    private static boolean signedIn;
    /** Achievement id -> {"steps", "revealed", "unlocked"}. */
    private static final Map<String, JSONObject> achievements = new TreeMap<>();
    private static final Map<String, Long> best = new TreeMap<>();

    private GamesServices() {
    }

    private static void call(String what) {
        calls.add(what);
        System.out.println("[games] " + what);
    }

    /**
     * Sign-in succeeds at once here with no account prompt, while Google sign-in can be cancelled
     * by the player or fail.
     */
    public static synchronized void signIn() {
        signedIn = true;
        call("signIn");
    }

    public static synchronized void signOut() {
        signedIn = false;
        call("signOut");
    }

    public static synchronized boolean isSignedIn() {
        return signedIn;
    }

    private static JSONObject achievement(String id) throws JSONException {
        JSONObject a = achievements.get(id);
        if (a == null) {
            a = new JSONObject().put("steps", 0).put("revealed", false).put("unlocked", false);
            achievements.put(id, a);
        }
        return a;
    }

    public static synchronized void increment(String id, int steps) throws JSONException {
        JSONObject a = achievement(id);
        a.put("steps", a.getInt("steps") + steps);
        call("increment " + id + " " + steps);
    }

    public static synchronized void reveal(String id) throws JSONException {
        achievement(id).put("revealed", true);
        call("reveal " + id);
    }

    public static synchronized void unlock(String id) throws JSONException {
        achievement(id).put("revealed", true).put("unlocked", true);
        call("unlock " + id);
    }

    /** Every achievement touched so far, by id. */
    public static synchronized JSONObject loadAchievements() throws JSONException {
        call("loadAchievements");
        JSONObject all = new JSONObject();
        for (Map.Entry<String, JSONObject> e : achievements.entrySet()) {
            all.put(e.getKey(), e.getValue());
        }
        return all;
    }

    public static synchronized void submitScore(String leaderboard, long score) {
        Long old = best.get(leaderboard);
        if (old == null || score > old) {
            best.put(leaderboard, score);
        }
        call("submitScore " + leaderboard + " " + score);
    }

    public static synchronized void showAchievements() {
        call("showAchievements " + achievements);
    }

    public static synchronized void showLeaderboard(String leaderboard) {
        call("showLeaderboard " + leaderboard + " best " + best.get(leaderboard));
    }

    public static synchronized void showAllLeaderboards() {
        call("showAllLeaderboards " + best);
    }
}
