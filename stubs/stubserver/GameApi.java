package stubserver;

import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the event API's game (the server of game.GameManager, which can't be had here), a part of
 * EventServer: /<endpoint>/<event code> for the endpoints action_get_sections, action_add_actions,
 * action_get_rank and action_leaderboard, for the user of the token. It answers from the event database's
 * game rows (game_section, game_action, game_player, game_player_action) and from the actions that the
 * users sent while it runs: a code (or an action's key) scores its action's points while the action has
 * uses left; a badge code of a player (the player's My code: its game_player code, else one of the user's id) meets
 * that player and scores the action "connection".
 */
final class GameApi {

    private final EventServer server;
    private final Map<String, JSONObject> accounts;
    /** Per event code and user: the game_action serials that scored, with how often. */
    private final Map<String, Map<String, Integer>> scored = new HashMap<>();
    /** Per event code and user: the players met (an attendee's serial, or the user's id as the sign-in gives it). */
    private final Map<String, Set<Long>> met = new HashMap<>();

    GameApi(EventServer server, Map<String, JSONObject> accounts) {
        this.server = server;
        this.accounts = accounts;
    }

    void handle(HttpExchange exchange, String path, String user, Map<String, String> params) throws IOException, JSONException {
        String[] parts = path.split("/");
        File file = parts.length == 3 ? server.eventDatabase(parts[2]) : null;
        if (file == null || user == null) {
            server.send(exchange, file == null ? 404 : 401, "application/json", new JSONObject()
                    .put("error_code", file == null ? 404 : 401).put("message", file == null ? "no such event" : "not signed in")
                    .toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String player = parts[2] + "/" + user;
        Object answer;
        try (SQLiteDatabase db = EventServer.open(file)) {
            switch (parts[1]) {
                case "action_get_sections":
                    answer = sections(db, player);
                    break;
                case "action_add_actions":
                    answer = addActions(db, player, new JSONArray(params.getOrDefault("actions", "[]")));
                    break;
                case "action_get_rank":
                    answer = rank(db, parts[2], user);
                    break;
                default:
                    answer = leaderboard(db, parts[2], "1".equals(params.get("show_names")));
            }
        }
        server.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The tabs: the actions with the user's progress, the user's code and the attendees the user met. */
    private JSONArray sections(SQLiteDatabase db, String player) throws JSONException {
        Map<String, Integer> counts = scored.getOrDefault(player, new HashMap<>());
        JSONArray tabs = new JSONArray();
        for (String[] s : EventServer.rows(db, "SELECT serial, type, key, label FROM game_section ORDER BY sort_order")) {
            JSONObject tab = new JSONObject().put("type", s[1]).put("key", s[2]).put("label", s[3]);
            if (s[1].equals("actions")) {
                tab.put("actions", actions(db, "section_ref = ? AND parent_ref IS NULL", s[0], counts));
            } else if (s[1].equals("my_code")) {
                tab.put("code", code(db, player.substring(player.indexOf('/') + 1)));
            } else if (s[1].equals("my_network")) {
                tab.put("attendees", new JSONArray(met.getOrDefault(player, new HashSet<>())));
            }
            tabs.put(tab);
        }
        return tabs;
    }

    /** A user's code for meeting the user: the game_player code of the user's attendee, else one of the user's id. */
    private String code(SQLiteDatabase db, String user) {
        List<String[]> badge = EventServer.rows(db, "SELECT code FROM game_player WHERE attendee = ?", String.valueOf(server.userId(user)));
        return badge.isEmpty() ? "PLAYER-" + server.userId(user) : badge.get(0)[0];
    }

    private JSONArray actions(SQLiteDatabase db, String where, String arg, Map<String, Integer> counts) throws JSONException {
        JSONArray actions = new JSONArray();
        for (String[] a : EventServer.rows(db, "SELECT serial, key, label, desc, value, max_uses, picture_url, visible"
                + " FROM game_action WHERE " + where + " ORDER BY sort_order", arg)) {
            JSONObject action = new JSONObject().put("key", a[1]).put("label", a[2]).put("desc", a[3])
                    .put("visible", !"0".equals(a[7])).putOpt("picture_url", a[6]);
            if (a[4] != null) {
                action.put("value", Integer.parseInt(a[4]));
            }
            if (a[5] != null) {
                action.put("max_uses", Integer.parseInt(a[5]));
            }
            JSONArray children = actions(db, "parent_ref = ?", a[0], counts);
            int count = counts.getOrDefault(a[0], 0);
            for (int i = 0; i < children.length(); i++) {
                count += children.getJSONObject(i).has("user") ? children.getJSONObject(i).getJSONObject("user").getInt("count") : 0;
            }
            if (count > 0) {
                action.put("user", new JSONObject().put("count", count).put("points", count * (a[4] != null ? Integer.parseInt(a[4]) : 0)));
            }
            actions.put(action.put("children", children));
        }
        return actions;
    }

    /** Scores each action sent; "request" answers each (the app reads the last one), "rank" gives the new rank. */
    private JSONObject addActions(SQLiteDatabase db, String player, JSONArray actions) throws JSONException {
        Map<String, Integer> counts = scored.computeIfAbsent(player, k -> new HashMap<>());
        JSONArray results = new JSONArray();
        for (int i = 0; i < actions.length(); i++) {
            JSONObject action = actions.getJSONObject(i);
            String key = action.optString("key");
            JSONObject data = action.optJSONObject("data");
            String code = data != null ? data.optString("code").trim() : "";
            String columns = "SELECT serial, label, value, max_uses FROM game_action ";
            List<String[]> found = key.equals("code")
                    ? EventServer.rows(db, columns + "WHERE code = ? COLLATE NOCASE", code)
                    : EventServer.rows(db, columns + "WHERE key = ? AND code IS NULL", key);
            JSONObject result = new JSONObject().put("key", key);
            List<String[]> badge = found.isEmpty() && key.equals("code") ? EventServer.rows(db, "SELECT p.attendee,"
                    + " a.first_name || ' ' || a.last_name FROM game_player p JOIN attendee a ON a.serial = p.attendee"
                    + " WHERE p.code = ? COLLATE NOCASE", code) : List.of();
            for (String other : found.isEmpty() && badge.isEmpty() ? new HashSet<>(server.tokens.values()) : Set.<String>of()) {
                if (code(db, other).equalsIgnoreCase(code)) {
                    badge = List.<String[]>of(new String[] {String.valueOf(server.userId(other)), other});
                }
            }
            if (!badge.isEmpty() && !met.computeIfAbsent(player, k -> new HashSet<>()).add(Long.parseLong(badge.get(0)[0]))) {
                results.put(result.put("error", "already_met").put("info", "You have already met " + badge.get(0)[1]));
                continue;
            }
            if (!badge.isEmpty()) {
                found = EventServer.rows(db, columns + "WHERE key = 'connection' AND code IS NULL");
            }
            if (found.isEmpty()) {
                results.put(result.put("error", "unknown").put("info", key.equals("code") ? "Unknown code " + code : "Unknown action " + key));
                continue;
            }
            String[] a = found.get(0);
            int count = counts.getOrDefault(a[0], 0);
            if (a[3] != null && count >= Integer.parseInt(a[3])) {
                results.put(result.put("error", "completed").put("info", "Already scored: " + a[1]));
                continue;
            }
            counts.put(a[0], count + 1);
            int points = a[2] != null ? Integer.parseInt(a[2]) : 0;
            results.put(result.put("points", points).put("info", (badge.isEmpty() ? "" : "You met " + badge.get(0)[1] + ". ")
                    + a[1] + ": +" + points + " points"));
        }
        String[] parts = player.split("/", 2);
        return new JSONObject().put("request", results).put("rank", rank(db, parts[0], parts[1]));
    }

    /** The user's score, rank (1 + the players who have more; none without a score) and the number of players. */
    private JSONObject rank(SQLiteDatabase db, String eventCode, String user) throws JSONException {
        List<Object[]> players = players(db, eventCode);
        long id = server.userId(user);
        JSONObject rank = new JSONObject().put("score", 0).put("players", players.size());
        for (Object[] p : players) {
            if ((long) p[0] == id) {
                rank.put("score", p[2]).put("rank", p[3]);
            }
        }
        return rank;
    }

    private JSONArray leaderboard(SQLiteDatabase db, String eventCode, boolean names) throws JSONException {
        JSONArray list = new JSONArray();
        for (Object[] p : players(db, eventCode)) {
            list.put(new JSONObject().put("id", p[0]).putOpt("name", names ? p[1] : null).put("points", p[2]).put("rank", p[3]));
        }
        return list;
    }

    /** Everyone with points, best first: id (attendee serial, or the user's id as the sign-in gives it), name, points, rank. */
    private List<Object[]> players(SQLiteDatabase db, String eventCode) {
        Map<Long, Object[]> byId = new LinkedHashMap<>();
        for (String[] row : EventServer.rows(db, "SELECT p.attendee, a.first_name || ' ' || a.last_name, sum(g.value)"
                + " FROM game_player_action p JOIN game_action g ON g.serial = p.action_ref JOIN attendee a ON a.serial = p.attendee"
                + " GROUP BY p.attendee")) {
            byId.put(Long.parseLong(row[0]), new Object[] {Long.parseLong(row[0]), row[1], Integer.parseInt(row[2]), 0});
        }
        Map<String, Integer> values = new HashMap<>();
        for (String[] row : EventServer.rows(db, "SELECT serial, value FROM game_action WHERE value IS NOT NULL")) {
            values.put(row[0], Integer.parseInt(row[1]));
        }
        for (Map.Entry<String, Map<String, Integer>> e : scored.entrySet()) {
            String user = e.getKey().substring(e.getKey().indexOf('/') + 1);
            if (!e.getKey().startsWith(eventCode + "/")) {
                continue;
            }
            int points = 0;
            for (Map.Entry<String, Integer> action : e.getValue().entrySet()) {
                points += values.getOrDefault(action.getKey(), 0) * action.getValue();
            }
            JSONObject account = accounts.get(user);
            String name = account != null ? (account.optString("first_name") + " " + account.optString("last_name")).trim() : "";
            // a user who is an attendee adds to the attendee's points
            long id = server.userId(user);
            Object[] known = byId.get(id);
            byId.put(id, new Object[] {id, known != null ? known[1] : name.isEmpty() ? user : name, points + (known != null ? (int) known[2] : 0), 0});
        }
        List<Object[]> players = new ArrayList<>(byId.values());
        players.removeIf(p -> (int) p[2] <= 0);
        players.sort((a, b) -> (int) b[2] - (int) a[2]);
        for (Object[] p : players) {
            p[3] = 1 + (int) players.stream().filter(o -> (int) o[2] > (int) p[2]).count();
        }
        return players;
    }
}
