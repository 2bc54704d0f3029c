package stubserver;

import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the event API's feed, direct messages and live polls (EventServer hands these paths
 * on), for signed-in users only; a user whose name is an attendee's email (data_extensions "email")
 * is that attendee:
 * - /psn_messages: GET lists the posts newest first, each with its likes and comments
 *   (since_message_uuid: those listed after it, the older ones; hashtags: those that carry the tag);
 *   POST stores posts and comments (those with a parent_uuid); GET /psn_messages/<uuid> is a post
 *   with its likes and comments, DELETE takes down the poster's post that the body names; POST or
 *   DELETE /psn_messages/<uuid>/likes/ likes or unlikes it, once per user;
 * - /message_sync stores the direct messages sent and answers every message to or from the user;
 *   /message_email takes a message to an attendee by email;
 * - /sessions_with_polls and /poll_sync: the polls of the event database's session_poll rows, with
 *   the answers counted into each poll's results.
 */
final class SocialApi {

    private static final Pattern PSN = Pattern.compile("^/psn_messages(?:/([^/]+))?(/likes/?)?$");
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");

    private final EventServer server;
    /** Posts and comments by uuid, in the order they came. */
    private final Map<String, JSONObject> posts = new LinkedHashMap<>();
    /** Per post: the attendees who like it, with their names. */
    private final Map<String, Map<Long, String>> likes = new HashMap<>();
    private final List<JSONObject> directMessages = new ArrayList<>();
    private final List<JSONObject> emails = new ArrayList<>();
    /** Per poll: each user's answers. */
    private final Map<Integer, Map<Long, JSONArray>> pollAnswers = new HashMap<>();

    SocialApi(EventServer server) {
        this.server = server;
    }

    static boolean serves(String path) {
        return PSN.matcher(path).matches() || path.equals("/message_sync") || path.equals("/message_email")
                || path.equals("/sessions_with_polls") || path.equals("/poll_sync");
    }

    void handle(HttpExchange exchange, String path, Map<String, String> params, String user) throws IOException, JSONException {
        if (user == null) {
            server.send(exchange, 401, new JSONObject().put("error_code", 401).put("message", "not signed in"));
            return;
        }
        long me = server.userId(user);
        String method = exchange.getRequestMethod();
        Matcher psn = PSN.matcher(path);
        if (psn.matches() && psn.group(2) != null) {
            like(exchange, psn.group(1), method.equals("DELETE"), me);
        } else if (psn.matches() && method.equals("DELETE")) {
            JSONObject post = null;
            for (String key : params.keySet()) {
                post = posts.containsKey(key) ? posts.get(key) : post;
            }
            if (post == null || post.getLong("sender_id") != me) {
                server.send(exchange, 404, new JSONObject().put("error_code", 404).put("message", "no such post of yours"));
                return;
            }
            posts.remove(post.getString("uuid"));
            server.send(exchange, 200, new JSONObject().put("uuid", post.getString("uuid")));
        } else if (psn.matches() && psn.group(1) != null) {
            JSONObject post = posts.get(psn.group(1));
            if (post == null) {
                server.send(exchange, 404, new JSONObject().put("error_code", 404).put("message", "no such post"));
                return;
            }
            server.send(exchange, 200, new JSONObject().put("messages", new JSONArray().put(withThread(post))));
        } else if (psn.matches() && method.equals("POST")) {
            post(exchange, EventServer.json(params), me);
        } else if (psn.matches()) {
            list(exchange, params.getOrDefault("hashtags", ""), params.getOrDefault("since_message_uuid", ""));
        } else if (path.equals("/message_sync")) {
            JSONArray sent = new JSONArray(params.getOrDefault("messages", "[]"));
            for (int i = 0; i < sent.length(); i++) {
                directMessages.add(sent.getJSONObject(i).put("sender_id", me));
            }
            JSONArray mine = new JSONArray();
            for (JSONObject message : directMessages) {
                if (message.getLong("sender_id") == me || message.getLong("recipient_id") == me) {
                    mine.put(message);
                }
            }
            server.send(exchange, 200, new JSONObject().put("messages", mine));
        } else if (path.equals("/message_email")) {
            String recipient = params.getOrDefault("recipient_id", "");
            if (attendeeName(recipient) == null || params.getOrDefault("message", "").trim().isEmpty()) {
                server.send(exchange, 404, new JSONObject().put("error_code", 404).put("message", "no such attendee or no message"));
                return;
            }
            emails.add(new JSONObject().put("sender_id", me).put("recipient_id", recipient)
                    .put("subject", params.getOrDefault("subject", "")).put("message", params.get("message")));
            server.send(exchange, 200, new JSONObject().put("success", true));
        } else if (path.equals("/sessions_with_polls")) {
            String open = "time_close IS NULL OR time_close > datetime('now')";
            JSONArray sessions = new JSONArray();
            for (String[] row : rows("SELECT DISTINCT event FROM session_poll WHERE "
                    + (params.getOrDefault("status", "open").equals("closed") ? "NOT (" + open + ")" : open))) {
                sessions.put(new JSONObject().put("guid", "event:::" + row[0]));
            }
            server.send(exchange, 200, "application/json", sessions.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } else {
            pollSync(exchange, params.getOrDefault("session_id", ""), new JSONArray(params.getOrDefault("answers", "[]")), me);
        }
    }

    // ---- the feed ----

    private void post(HttpExchange exchange, JSONObject body, long me) throws IOException, JSONException {
        JSONArray sent = body.optJSONArray("messages");
        JSONArray stored = new JSONArray();
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject message = sent.getJSONObject(i);
            String parent = message.optString("parent_uuid", "");
            if (message.optString("message").trim().isEmpty() && !message.has("picture")) {
                server.send(exchange, 400, new JSONObject().put("error_code", 400).put("message", "an empty message"));
                return;
            }
            if (!parent.isEmpty() && !posts.containsKey(parent)) {
                server.send(exchange, 404, new JSONObject().put("error_code", 404).put("message", "no such post: " + parent));
                return;
            }
            // a post sent again (with a new comment of it) stays as it was first posted
            if (!posts.containsKey(message.getString("uuid"))) {
                JSONArray tags = new JSONArray();
                for (Matcher tag = HASHTAG.matcher(message.optString("message")); tag.find(); ) {
                    tags.put(tag.group(1));
                }
                message.put("sender_id", me).put("visible", 1).put("anonymous", 0).put("status", "allowed").put("hashtags", tags);
                posts.put(message.getString("uuid"), message);
            }
            stored.put(posts.get(message.getString("uuid")));
        }
        server.send(exchange, 200, new JSONObject().put("messages", stored));
    }

    private void list(HttpExchange exchange, String hashtag, String since) throws IOException, JSONException {
        List<JSONObject> listed = new ArrayList<>();
        for (JSONObject post : posts.values()) {
            if (post.getString("uuid").equals(since)) {
                // those listed after it: the older ones
                break;
            } else if (post.optString("parent_uuid", "").isEmpty()
                    && (hashtag.isEmpty() || post.getJSONArray("hashtags").toString().toLowerCase(Locale.US)
                    .contains("\"" + hashtag.replace("#", "").toLowerCase(Locale.US) + "\""))) {
                listed.add(0, withThread(post));
            }
        }
        server.send(exchange, 200, new JSONObject().put("messages", new JSONArray(listed)));
    }

    /** A copy of the post with its likes and its comments (oldest first). */
    private JSONObject withThread(JSONObject post) throws JSONException {
        String uuid = post.getString("uuid");
        JSONArray likers = new JSONArray();
        for (Map.Entry<Long, String> liker : likes.getOrDefault(uuid, new HashMap<>()).entrySet()) {
            likers.put(new JSONObject().put("attendee_id", liker.getKey()).put("name", liker.getValue()));
        }
        JSONArray comments = new JSONArray();
        for (JSONObject comment : posts.values()) {
            if (uuid.equals(comment.optString("parent_uuid"))) {
                comments.put(comment);
            }
        }
        return new JSONObject(post.toString()).put("likes", likers).put("comments", comments);
    }

    private void like(HttpExchange exchange, String uuid, boolean unlike, long me) throws IOException, JSONException {
        if (uuid == null || !posts.containsKey(uuid)) {
            server.send(exchange, 404, new JSONObject().put("error_code", 404).put("message", "no such post"));
            return;
        }
        Map<Long, String> likers = likes.computeIfAbsent(uuid, k -> new LinkedHashMap<>());
        if (unlike) {
            likers.remove(me);
        } else {
            String name = attendeeName(String.valueOf(me));
            likers.put(me, name != null ? name : "");
        }
        server.send(exchange, 200, new JSONObject().put("uuid", uuid).put("likes", likers.size()));
    }

    // ---- the polls ----

    /** The session's polls as poll_sync answers them (the session a key "event:::<serial>"), with the user's answers. */
    private void pollSync(HttpExchange exchange, String session, JSONArray answers, long me) throws IOException, JSONException {
        String serial = session.substring(session.indexOf(":::") + 3);
        List<String[]> rows = rows("SELECT id, question, type, options, time_open, time_close, layout FROM session_poll"
                + " WHERE event = ? ORDER BY id", serial);
        for (int i = 0; i < answers.length(); i++) {
            JSONObject answer = answers.getJSONObject(i);
            for (String[] row : rows) {
                if (row[0].equals(answer.optString("poll_id"))) {
                    pollAnswers.computeIfAbsent(answer.getInt("poll_id"), k -> new HashMap<>()).put(me, answer.getJSONArray("answers"));
                }
            }
        }
        JSONArray polls = new JSONArray();
        JSONArray mine = new JSONArray();
        for (String[] row : rows) {
            int id = Integer.parseInt(row[0]);
            Map<Long, JSONArray> given = pollAnswers.getOrDefault(id, new HashMap<>());
            int[] results = new int[new JSONArray(row[3]).length()];
            for (JSONArray chosen : given.values()) {
                for (int i = 0; i < chosen.length(); i++) {
                    if (chosen.getInt(i) >= 0 && chosen.getInt(i) < results.length) {
                        results[chosen.getInt(i)]++;
                    }
                }
            }
            polls.put(new JSONObject().put("id", id).put("question", row[1]).put("type", row[2]).put("options", new JSONArray(row[3]))
                    .put("added", EventServer.isoDate(row[4])).put("open", EventServer.isoDate(row[4])).put("closed", EventServer.isoDate(row[5]))
                    .put("results", new JSONArray(results)).put("num_users", given.size()).put("active", "1").put("layout", row[6]));
            if (given.containsKey(me)) {
                mine.put(new JSONObject().put("poll_id", id).put("answers", given.get(me)));
            }
        }
        server.send(exchange, 200, new JSONObject().put("polls", polls).put("answers", mine));
    }

    /** How many polls the session (a key "event:::<serial>") has. */
    int pollCount(String session) {
        return rows("SELECT id FROM session_poll WHERE event = ?", session.substring(session.indexOf(":::") + 3)).size();
    }

    // ---- the users ----

    private String attendeeName(String serial) {
        List<String[]> found = rows("SELECT first_name || ' ' || last_name FROM attendee WHERE serial = ?", serial);
        return found.isEmpty() ? null : found.get(0)[0];
    }

    /** The features that the event's database (user_feature) gives every signed-in user. */
    static void features(SQLiteDatabase db, JSONObject permissions) throws JSONException {
        if (!EventServer.rows(db, "SELECT 1 FROM sqlite_master WHERE name = 'user_feature'").isEmpty()) {
            for (String[] row : EventServer.rows(db, "SELECT permission FROM user_feature")) {
                permissions.put(row[0], 1);
            }
        }
    }

    /** Rows of the (first) event database. */
    private List<String[]> rows(String sql, String... args) {
        File[] files = server.eventDatabases();
        if (files.length == 0) {
            return new ArrayList<>();
        }
        try (SQLiteDatabase db = EventServer.open(files[0])) {
            return EventServer.rows(db, sql, args);
        }
    }
}
