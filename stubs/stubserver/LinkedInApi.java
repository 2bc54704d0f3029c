package stubserver;

import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A plain stand-in for LinkedIn (a sign-in service, not rebuilt), a part of EventServer under /linkedin/,
 * where the tests' and the launcher's set-up point LinkedIn's hosts: its sign-in page (GET
 * oauth/v2/authorization: a form of name and password; POST: a member's name with a password sends the
 * browser to the redirect URI with a code and the state, anything else shows the page again, refused), its
 * token (POST oauth/v2/accessToken: a code or refresh token gives an access token) and the member's
 * profile (GET v2/me: id, names and photo) and email (GET v2/emailAddress) for the access token. The
 * members are the event's attendees with an email (the data extension "email"); a profile is the
 * attendee's row: first and last name, and the photo, the row's picture_url where it has one.
 */
final class LinkedInApi {

    private final EventServer server;
    /** Codes, refresh tokens and access tokens given out: to the member's email. */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();

    LinkedInApi(EventServer server) {
        this.server = server;
    }

    void handle(HttpExchange exchange, String path, Map<String, String> params) throws IOException, JSONException {
        switch (path) {
            case "oauth/v2/authorization":
                authorization(exchange, params);
                break;
            case "oauth/v2/accessToken":
                accessToken(exchange, params);
                break;
            case "v2/me":
            case "v2/emailAddress":
                String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
                String[] member = member(accessTokens.get(auth.replaceFirst("^Bearer ", "")));
                if (member == null) {
                    server.send(exchange, 401, new JSONObject().put("status", 401).put("message", "Invalid access token"));
                } else {
                    server.send(exchange, 200, path.equals("v2/me") ? profile(member) : new JSONObject().put("elements",
                            new JSONArray().put(new JSONObject().put("handle~", new JSONObject().put("emailAddress", member[5])))));
                }
                break;
            default:
                server.send(exchange, 404, new JSONObject().put("status", 404).put("message", "no such path: /linkedin/" + path));
        }
    }

    /** The sign-in page, and its form sent with the authorization's query. */
    private void authorization(HttpExchange exchange, Map<String, String> params) throws IOException {
        if (exchange.getRequestMethod().equals("GET")) {
            server.send(exchange, 200, "text/html", signInPage("Sign in to LinkedIn", null));
            return;
        }
        String user = params.getOrDefault("username", "");
        if (member(user) == null || params.getOrDefault("password", "").isEmpty() || !params.containsKey("redirect_uri")) {
            server.send(exchange, 401, "text/html", signInPage("Sign in to LinkedIn", "Wrong email or password."));
            return;
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, user);
        exchange.getResponseHeaders().set("Location", params.get("redirect_uri") + "?code=" + code + "&state="
                + URLEncoder.encode(params.getOrDefault("state", ""), StandardCharsets.UTF_8));
        server.send(exchange, 302, "text/html", new byte[0]);
    }

    private void accessToken(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
        String user = "refresh_token".equals(params.get("grant_type")) ? refreshTokens.remove(params.getOrDefault("refresh_token", ""))
                : codes.remove(params.getOrDefault("code", ""));
        if (user == null) {
            server.send(exchange, 400, new JSONObject().put("error", "invalid_grant"));
            return;
        }
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, user);
        refreshTokens.put(refresh, user);
        server.send(exchange, 200, new JSONObject().put("access_token", access).put("expires_in", 3600)
                .put("refresh_token", refresh).put("refresh_token_expires_in", 86400));
    }

    /** The member's profile in LinkedIn's v2 shape: the id, localized names and the photo's images. */
    private static JSONObject profile(String[] member) throws JSONException {
        JSONObject profile = new JSONObject().put("id", member[1])
                .put("firstName", new JSONObject().put("localized", new JSONObject().put("en_US", member[2])))
                .put("lastName", new JSONObject().put("localized", new JSONObject().put("en_US", member[3])));
        if (member[4] != null) {
            profile.put("profilePicture", new JSONObject().put("displayImage~", new JSONObject().put("elements", new JSONArray()
                    .put(new JSONObject().put("identifiers", new JSONArray().put(new JSONObject().put("identifier", member[4])))))));
        }
        return profile;
    }

    /** The attendee of the email (serial, original serial, first and last name, picture URL, email), or null. */
    private String[] member(String email) {
        File[] files = server.eventDatabases();
        if (email == null || files.length == 0) {
            return null;
        }
        try (SQLiteDatabase db = EventServer.open(files[0])) {
            List<String[]> found = EventServer.rows(db, "SELECT a.serial, a.original_serial, a.first_name, a.last_name, a.picture_url, d.value"
                    + " FROM attendee a JOIN data_extensions d ON d.serial_ref = a.serial AND d.table_name = 'a' AND d.key = 'email'"
                    + " WHERE d.value = ?", email);
            return found.isEmpty() ? null : found.get(0);
        }
    }

    /** A sign-in page: a form of name and password sent to the page's own address, with a message above it. */
    static byte[] signInPage(String title, String message) {
        return ("<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + (message != null ? "<p class=\"error\">" + message + "</p>" : "")
                + "<form method=\"post\"><input type=\"email\" name=\"username\" placeholder=\"Email\">"
                + "<input type=\"password\" name=\"password\" placeholder=\"Password\">"
                + "<button type=\"submit\">Sign in</button></form></body></html>").getBytes(StandardCharsets.UTF_8);
    }
}
