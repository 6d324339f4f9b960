// Stand-in for the cloud server that IvyCloud talks to: an HTTP server on 127.0.0.1 that keeps what it is sent (players, names, scores per leaderboard, cloud-save slots, mail, feedback) in memory and answers from it.
package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Each request is a POST of a JSON object to /ACTION; the answer is a JSON object, {"error": ...} when
 * the request can't be served. The seed gives what players only read: "titles" {lb: {lang: title}},
 * "sales" {lang: [sale]}, "extra" {id: value or {lang: value}}, "notice", "codes" {code: reward} and
 * "welcome_mail" [{"title", "content"}], copied to each new player.
 */
public final class CloudServer {
    public final List<String> calls = new ArrayList<>();
    private final JSONObject db;
    private final HttpServer http;

    public CloudServer(int port, JSONObject seed) throws IOException {
        db = seed;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        System.out.println("[cloud] listening on 127.0.0.1:" + port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String answer;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            String action = ex.getRequestURI().getPath().substring(1);
            String text = body.toString(StandardCharsets.UTF_8);
            synchronized (this) {
                calls.add(action + " " + text);
            }
            System.out.println("[cloud] " + action + " " + text);
            answer = answer(action, new JSONObject(text.isEmpty() ? "{}" : text)).toString();
        } catch (JSONException | RuntimeException e) {
            answer = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject table(String name) throws JSONException {
        if (!db.has(name)) {
            db.put(name, new JSONObject());
        }
        return db.getJSONObject(name);
    }

    private JSONObject user(JSONObject q) throws JSONException {
        JSONObject u = table("users").optJSONObject(q.optString("uid"));
        if (u == null) {
            throw new JSONException("unknown uid " + q.optString("uid"));
        }
        return u;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("ok", true);
    }

    /** The leaderboard's entries, best score first. */
    private JSONArray board(String lb, int page, int count) throws JSONException {
        JSONObject scores = table("scores").optJSONObject(lb);
        List<JSONObject> rows = new ArrayList<>();
        if (scores != null) {
            for (Iterator<String> it = scores.keys(); it.hasNext(); ) {
                String uid = it.next();
                JSONObject s = scores.getJSONObject(uid);
                rows.add(new JSONObject().put("uid", uid).put("name", table("users").getJSONObject(uid).optString("name"))
                        .put("score", s.getLong("score")).put("custom", s.optString("custom")));
            }
        }
        rows.sort((a, b) -> Long.compare(b.optLong("score"), a.optLong("score")));
        JSONArray out = new JSONArray();
        for (int i = page * count; i < rows.size() && i < (page + 1) * count; i++) {
            out.put(rows.get(i).put("rank", i + 1));
        }
        return out;
    }

    private static String inLang(Object value, String lang) {
        if (value instanceof JSONObject) {
            JSONObject byLang = (JSONObject) value;
            return byLang.has(lang) ? byLang.optString(lang) : byLang.optString("en");
        }
        return value == null ? "" : value.toString();
    }

    synchronized JSONObject answer(String action, JSONObject q) throws JSONException {
        JSONObject users = table("users");
        switch (action) {
            case "signin": {
                String device = q.getString("device");
                JSONObject devices = table("devices");
                String uid = devices.optString(device, null);
                if (uid == null) {
                    uid = String.valueOf(100001 + devices.length());
                    devices.put(device, uid);
                    JSONArray mail = new JSONArray();
                    JSONArray welcome = db.optJSONArray("welcome_mail");
                    for (int i = 0; welcome != null && i < welcome.length(); i++) {
                        mail.put(new JSONObject(welcome.getJSONObject(i).toString()).put("id", i + 1).put("read", false));
                    }
                    users.put(uid, new JSONObject().put("name", q.optString("name")).put("mail", mail)
                            .put("saves", new JSONObject()).put("codes", new JSONArray()));
                } else if (q.optString("name").length() > 0) {
                    users.getJSONObject(uid).put("name", q.getString("name"));
                }
                return new JSONObject().put("uid", uid).put("name", users.getJSONObject(uid).optString("name"));
            }
            case "setname":
                user(q).put("name", q.getString("name"));
                return ok();
            case "getname":
                return new JSONObject().put("name", user(q).optString("name"));
            case "score": {
                user(q);
                String lb = q.getString("lb");
                JSONObject scores = table("scores");
                if (!scores.has(lb)) {
                    scores.put(lb, new JSONObject());
                }
                JSONObject old = scores.getJSONObject(lb).optJSONObject(q.getString("uid"));
                if (old == null || q.getLong("score") > old.getLong("score")) {
                    scores.getJSONObject(lb).put(q.getString("uid"),
                            new JSONObject().put("score", q.getLong("score")).put("custom", q.optString("custom")));
                }
                return ok().put("lb", lb);
            }
            case "board":
                return new JSONObject().put("lb", q.getString("lb"))
                        .put("data", board(q.getString("lb"), q.optInt("page"), q.optInt("count", 10)));
            case "count": {
                JSONObject scores = table("scores").optJSONObject(q.getString("lb"));
                return new JSONObject().put("lb", q.getString("lb")).put("count", scores == null ? 0 : scores.length());
            }
            case "title":
                return new JSONObject().put("lb", q.getString("lb"))
                        .put("title", inLang(table("titles").opt(q.getString("lb")), q.optString("lang")));
            case "titles": {
                JSONObject titles = new JSONObject();
                for (Iterator<String> it = table("titles").keys(); it.hasNext(); ) {
                    String lb = it.next();
                    titles.put(lb, inLang(table("titles").get(lb), q.optString("lang")));
                }
                return new JSONObject().put("titles", titles);
            }
            case "boards": {
                JSONObject boards = new JSONObject();
                for (Iterator<String> it = table("scores").keys(); it.hasNext(); ) {
                    String lb = it.next();
                    boards.put(lb, board(lb, q.optInt("page"), q.optInt("count", 10)));
                }
                return new JSONObject().put("boards", boards);
            }
            case "sales": {
                JSONArray sales = table("sales").optJSONArray(q.optString("lang"));
                JSONArray page = new JSONArray();
                int size = q.optInt("size", 10);
                for (int i = q.optInt("page") * size; sales != null && i < sales.length() && page.length() < size; i++) {
                    page.put(sales.get(i));
                }
                return new JSONObject().put("page", q.optInt("page")).put("sales", page);
            }
            case "extra": {
                String id = String.valueOf(q.getInt("id"));
                return new JSONObject().put("id", q.getInt("id")).put("extra", inLang(table("extra").opt(id), q.optString("lang")));
            }
            case "feedback":
                if (!db.has("feedback")) {
                    db.put("feedback", new JSONArray());
                }
                db.getJSONArray("feedback").put(q);
                return ok();
            case "hasmail": {
                JSONArray mail = user(q).getJSONArray("mail");
                boolean unread = false;
                for (int i = 0; i < mail.length(); i++) {
                    unread |= !mail.getJSONObject(i).getBoolean("read");
                }
                return new JSONObject().put("has", unread);
            }
            case "mail": {
                JSONArray mail = user(q).getJSONArray("mail");
                JSONArray page = new JSONArray();
                int count = q.optInt("count", 10);
                for (int i = q.optInt("page") * count; i < mail.length() && page.length() < count; i++) {
                    page.put(mail.get(i));
                }
                return new JSONObject().put("mail", page);
            }
            case "readmail": {
                JSONArray mail = user(q).getJSONArray("mail");
                for (int i = 0; i < mail.length(); i++) {
                    if (mail.getJSONObject(i).getInt("id") == q.getInt("id")) {
                        return ok().put("mail", mail.getJSONObject(i).put("read", true));
                    }
                }
                throw new JSONException("no mail " + q.getInt("id"));
            }
            case "time":
                return new JSONObject().put("time", System.currentTimeMillis());
            case "notice":
                return new JSONObject().put("notice", db.optString("notice"));
            case "code": {
                JSONObject u = user(q);
                String code = q.getString("code");
                String used = u.getJSONArray("codes").toString();
                if (!table("codes").has(code) || used.contains(JSONObject.quote(code))) {
                    return new JSONObject().put("ok", false).put("code", code);
                }
                u.getJSONArray("codes").put(code);
                return ok().put("code", code).put("reward", table("codes").get(code));
            }
            case "save":
                user(q).getJSONObject("saves").put(String.valueOf(q.getInt("slot")), q.getString("data"));
                return ok().put("slot", q.getInt("slot"));
            case "load":
                return new JSONObject().put("slot", q.getInt("slot"))
                        .put("data", user(q).getJSONObject("saves").optString(String.valueOf(q.getInt("slot"))));
            default:
                throw new JSONException("unknown action " + action);
        }
    }

    /** Runs the server: CloudServer PORT [SEED.json]. */
    public static void main(String[] args) throws Exception {
        String seed = args.length > 1 ? new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8) : "{}";
        new CloudServer(Integer.parseInt(args[0]), new JSONObject(seed));
    }
}
