package stubserver;

import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the proxy's session registrations, a part of the stand-in server (EventServer), which
 * hands it the signed-in user: GET /v1/registrations/<event code> lists the sessions that the user holds,
 * PUT /v1/registrations/<event code>/register and .../cancel register to and leave a session (the request's
 * object_id, the session's original serial). The registrations are kept per user; a session can be
 * registered to when the event database's row of it needs registration (registration_requirement 1).
 */
final class RegistrationApi {

    private final EventServer server;
    /** Per user: session original serial to its status and the time it was registered. */
    private final Map<String, Map<String, String[]>> held = new HashMap<>();

    RegistrationApi(EventServer server) {
        this.server = server;
    }

    /** The original serials of the sessions that the user holds. */
    Set<String> held(String user) {
        return held.getOrDefault(user, new HashMap<>()).keySet();
    }

    void handle(HttpExchange exchange, String eventCode, String action, JSONObject body, String user) throws IOException, JSONException {
        Map<String, String[]> mine = held.computeIfAbsent(user, k -> new LinkedHashMap<>());
        if (action == null) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String[]> e : mine.entrySet()) {
                list.put(new JSONObject().put("event_id", e.getKey()).put("status", e.getValue()[0]).put("created_at", e.getValue()[1]));
            }
            server.send(exchange, 200, answer(0, "").put("data", new JSONObject().put("registrations", list)));
            return;
        }
        String serial = body.getJSONObject("data").getString("object_id");
        if (!needsRegistration(eventCode, serial)) {
            server.send(exchange, 200, answer(400, "This session takes no registration"));
        } else if (action.equals("cancel")) {
            mine.remove(serial);
            server.send(exchange, 200, answer(0, "").put("data", new JSONObject().put("status", "Cancelled")));
        } else if (action.equals("register")) {
            mine.put(serial, new String[] {"Registered", Instant.now().toString()});
            server.send(exchange, 200, answer(0, "").put("data", new JSONObject().put("status", "Registered")));
        } else {
            server.send(exchange, 404, answer(404, "no such action: " + action));
        }
    }

    private static JSONObject answer(int errorCode, String message) throws JSONException {
        return new JSONObject().put("error_code", errorCode).put("msg", message);
    }

    /** Whether the event's session of that original serial needs registration. */
    private boolean needsRegistration(String eventCode, String originalSerial) {
        File file = server.eventDatabase(eventCode);
        if (file == null) {
            return false;
        }
        try (SQLiteDatabase db = EventServer.open(file)) {
            return !EventServer.rows(db, "SELECT serial FROM event WHERE original_serial = ? AND registration_requirement = 1",
                    originalSerial).isEmpty();
        }
    }
}
