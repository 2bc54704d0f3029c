package stubserver;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the event API's endpoints of the user's data, a part of the stand-in server
 * (EventServer), which hands it their paths: the favorites, notes and feedback syncs (kept per
 * user, each change with the next version of the user's data, handed back to the device that
 * holds an older version), the profile's fields, picture and categories (the event database's
 * attendee_category rows), an attendee's data (the event database's data extensions, with the
 * user's own fields on the user's attendee), the logout, the feature themes (the event
 * database's theme rows, with a hash of them as their version) and the login email (the mail
 * service is not rebuilt: the link that it would mail is kept and written to the request log).
 */
final class UserDataApi {

    /** The paths of the app info settings API_<name>, by name. */
    static final Map<String, String> PATHS = new LinkedHashMap<>();

    static {
        for (String name : new String[] {"favorite_sync", "note_sync", "feedback_sync", "profile_update", "profile_picture",
                "profile_get_categories", "attendee_data", "logout", "themes"}) {
            PATHS.put(name, "/" + name);
        }
        PATHS.put("magic_link", "/login/email");
    }

    /**
     * A user's synced lists (favorites or notes: list name to object id to item; feedback: one
     * list of answers by object, question set and question), each item with the version it was
     * stored at.
     */
    private static final class Lists {
        final Map<String, Map<String, JSONObject>> lists = new LinkedHashMap<>();
        long version;
    }

    private final EventServer server;
    private final Map<String, Lists> favorites = new HashMap<>();
    private final Map<String, Lists> notes = new HashMap<>();
    private final Map<String, Lists> feedback = new HashMap<>();
    /** Per user: the profile's fields, and the picture. */
    private final Map<String, JSONObject> profiles = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    /** The last login link mailed to an address. */
    private final Map<String, String> mailedLinks = new HashMap<>();

    UserDataApi(EventServer server) {
        this.server = server;
    }

    boolean serves(String path) {
        return PATHS.containsValue(path) || path.startsWith("/profile_picture/");
    }

    /** The link of the last login email to the address, null when none was asked for. */
    String mailedLink(String email) {
        return mailedLinks.get(email);
    }

    /** Puts the profile fields that the user saved into a sign-in's profile data. */
    void putProfile(String user, JSONObject data) throws JSONException {
        JSONObject profile = profiles.getOrDefault(user, new JSONObject());
        for (Iterator<String> keys = profile.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, profile.get(key));
        }
    }

    /** Writes the users' saved names and picture on their attendee rows of a served attendee database. */
    void putProfiles(SQLiteDatabase db) {
        for (Map.Entry<String, JSONObject> saved : profiles.entrySet()) {
            ContentValues values = new ContentValues();
            for (String column : new String[] {"first_name", "last_name", "picture_url"}) {
                if (saved.getValue().has(column)) {
                    values.put(column, saved.getValue().optString(column));
                }
            }
            if (values.size() > 0) {
                db.update("attendee", values, "serial = ?", new String[] {String.valueOf(server.userId(saved.getKey()))});
            }
        }
    }

    void handle(HttpExchange exchange, String path, Map<String, String> params) throws IOException, JSONException {
        if (path.equals("/login/email")) {
            loginEmail(exchange, EventServer.json(params));
            return;
        }
        if (path.startsWith("/profile_picture/")) {
            byte[] picture = pictures.get(path.substring("/profile_picture/".length()));
            if (picture == null) {
                server.send(exchange, 404, new JSONObject().put("msg", "no picture"));
            } else {
                server.send(exchange, 200, "image/png", picture);
            }
            return;
        }
        if (path.equals("/themes")) {
            themes(exchange, params.getOrDefault("feature", ""), params.get("version_hash"));
            return;
        }
        String user = server.tokens.get(params.getOrDefault("token", ""));
        if (user == null) {
            server.send(exchange, 401, new JSONObject().put("error_code", 401).put("message", "not signed in"));
            return;
        }
        JSONObject body = EventServer.json(params);
        long since = parseVersion(body.has("version") ? body.optString("version") : params.get("version"));
        switch (path) {
            case "/favorite_sync":
                server.send(exchange, 200, sync(favorites, user, "favorites", body.optJSONObject("favorites"), since));
                break;
            case "/note_sync":
                server.send(exchange, 200, sync(notes, user, "notes", body.optJSONObject("notes"), since));
                break;
            case "/feedback_sync": {
                JSONArray sent = body.optJSONArray("feedback");
                JSONObject answers = new JSONObject().put("answers", sent != null ? sent : new JSONArray());
                JSONObject answer = sync(feedback, user, "feedback", answers, since);
                JSONArray held = answer.getJSONObject("feedback").optJSONArray("answers");
                server.send(exchange, 200, answer.put("feedback", held != null ? held : new JSONArray()));
                break;
            }
            case "/profile_update": {
                JSONObject updates = new JSONObject(params.getOrDefault("updates", "{}"));
                JSONObject profile = profiles.computeIfAbsent(user, k -> new JSONObject());
                JSONObject data = updates.optJSONObject("data");
                for (Iterator<String> keys = data != null ? data.keys() : new ArrayList<String>().iterator(); keys.hasNext(); ) {
                    String key = keys.next();
                    profile.put(key, data.get(key));
                }
                if (updates.has("categories")) {
                    profile.put("categories", updates.get("categories"));
                }
                server.send(exchange, 200, new JSONObject().put("success", true).put("data", profile));
                break;
            }
            case "/profile_picture": {
                byte[] picture = (byte[]) exchange.getAttribute("body");
                String name = Math.abs((long) user.hashCode()) + ".png";
                pictures.put(name, picture);
                String url = server.getBaseUrl() + "profile_picture/" + name;
                profiles.computeIfAbsent(user, k -> new JSONObject()).put("picture_url", url).put("picture_big_url", url);
                server.send(exchange, 200, new JSONObject().put("picture_url", url).put("picture_big_url", url));
                break;
            }
            case "/profile_get_categories":
                categories(exchange);
                break;
            case "/attendee_data":
                attendeeData(exchange, user, params.getOrDefault("profile_user_id", ""));
                break;
            case "/logout":
                server.tokens.remove(params.get("token"));
                server.send(exchange, 200, new JSONObject().put("success", true));
                break;
            default:
                server.send(exchange, 404, new JSONObject().put("msg", "no such path: " + path));
        }
    }

    /**
     * A sync of a user's lists: each item sent is kept unless the one held is newer (a later
     * timestamp), and takes the next version. The answer holds every item newer than the version
     * that the device holds and the held item of each one sent (so a change refused for an older
     * time is undone on the device), with the version that the device holds now.
     */
    private static JSONObject sync(Map<String, Lists> store, String user, String key, JSONObject sent, long since) throws JSONException {
        Lists held = store.computeIfAbsent(user, k -> new Lists());
        Map<String, List<String>> touched = new HashMap<>();
        for (Iterator<String> names = sent != null ? sent.keys() : new ArrayList<String>().iterator(); names.hasNext(); ) {
            String name = names.next();
            JSONArray items = sent.optJSONArray(name);
            Map<String, JSONObject> list = held.lists.computeIfAbsent(name, k -> new LinkedHashMap<>());
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String id = itemKey(item);
                JSONObject old = list.get(id);
                if (old == null || item.optString("timestamp").compareTo(old.optString("timestamp")) >= 0) {
                    list.put(id, new JSONObject(item.toString()).put("version", ++held.version));
                }
                touched.computeIfAbsent(name, k -> new ArrayList<>()).add(id);
            }
        }
        JSONObject lists = new JSONObject();
        for (Map.Entry<String, Map<String, JSONObject>> list : held.lists.entrySet()) {
            JSONArray items = new JSONArray();
            for (Map.Entry<String, JSONObject> item : list.getValue().entrySet()) {
                if (item.getValue().getLong("version") > since || touched.getOrDefault(list.getKey(), List.of()).contains(item.getKey())) {
                    JSONObject copy = new JSONObject(item.getValue().toString());
                    copy.remove("version");
                    items.put(copy);
                }
            }
            if (items.length() > 0) {
                lists.put(list.getKey(), items);
            }
        }
        return new JSONObject().put(key, lists).put("version", String.valueOf(held.version));
    }

    /** An item's identity in its list: the object, and for a feedback answer its type, question set and question. */
    private static String itemKey(JSONObject item) {
        return item.optString("object_id") + "/" + item.optString("type") + "/" + item.optString("question_set_id") + "/" + item.optString("question_id");
    }

    private static long parseVersion(String version) {
        try {
            return version == null ? 0 : Long.parseLong(version);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The attendee categories of the event database, as the profile's category picker lists them. */
    private void categories(HttpExchange exchange) throws IOException, JSONException {
        JSONArray list = new JSONArray();
        for (File file : server.eventDatabases()) {
            try (SQLiteDatabase db = EventServer.open(file)) {
                for (String[] row : EventServer.rows(db, "SELECT serial, title, active FROM attendee_category ORDER BY sort_order")) {
                    list.put(new JSONObject().put("id", Long.parseLong(row[0])).put("category", row[1]).put("active", row[2]));
                }
            }
        }
        server.send(exchange, 200, "application/json", list.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * An attendee's data by key: the event database's data extensions of the attendee, and on the
     * signed-in user's own attendee the profile's fields that the user saved (a row shows its title).
     */
    private void attendeeData(HttpExchange exchange, String user, String attendee) throws IOException, JSONException {
        JSONObject data = new JSONObject();
        for (File file : server.eventDatabases()) {
            try (SQLiteDatabase db = EventServer.open(file)) {
                for (String[] row : EventServer.rows(db, "SELECT key, value, title, subtitle, link, picture_url, sort_order"
                        + " FROM data_extensions WHERE table_name = 'a' AND serial_ref = ? ORDER BY sort_order", attendee)) {
                    data.put(row[0], new JSONObject().put("value", row[1]).put("title", row[2]).put("subtitle", row[3])
                            .put("link", row[4]).put("picture_url", row[5]).put("sort_order", row[6]));
                }
            }
        }
        if (attendee.equals(String.valueOf(server.userId(user)))) {
            JSONObject profile = profiles.getOrDefault(user, new JSONObject());
            for (Iterator<String> keys = profile.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject entry = data.optJSONObject(key) != null ? data.getJSONObject(key) : new JSONObject();
                data.put(key, entry.put("value", profile.get(key)).put("title", profile.get(key)));
            }
        }
        server.send(exchange, 200, data);
    }

    /**
     * The feature's theme values (theme rows named <feature>_<item>_<type>_<property>) with their
     * version hash; 304 without a body when the app holds that version.
     */
    private void themes(HttpExchange exchange, String feature, String heldHash) throws IOException, JSONException {
        Map<String, String> values = new TreeMap<>();
        for (File file : server.eventDatabases()) {
            try (SQLiteDatabase db = EventServer.open(file)) {
                for (String[] row : EventServer.rows(db, "SELECT name, value FROM theme WHERE os IN ('android', 'all')")) {
                    if (row[0].startsWith(feature + "_") && row[0].split("_").length == 4) {
                        values.put(row[0], row[1]);
                    }
                }
            }
        }
        String hash = hash(values.toString());
        if (hash.equals(heldHash)) {
            server.send(exchange, 304, "application/json", new byte[0]);
            return;
        }
        server.send(exchange, 200, new JSONObject().put("version_hash", hash).put("themes", new JSONObject(values)));
    }

    /**
     * The login email (the sync login's magic link and the login screen's email): a token and a
     * refresh token of the user, in the login link that opens the app; kept, and noted in the log.
     */
    private void loginEmail(HttpExchange exchange, JSONObject body) throws IOException, JSONException {
        String email = body.optString("email");
        boolean sent = email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
        if (sent) {
            String token = UUID.randomUUID().toString();
            String refresh = UUID.randomUUID().toString();
            server.tokens.put(token, email);
            server.refreshTokens.put(refresh, email);
            String link = "dreamforce:///passwordless_login?token=" + token + "&refresh=" + refresh;
            mailedLinks.put(email, link);
            synchronized (server) {
                server.requests.add("mail to " + email + ": " + link);
            }
        }
        server.send(exchange, 200, new JSONObject().put("success", sent).put("code", sent ? 200 : 400));
    }

    private static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
