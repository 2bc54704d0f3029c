package stubserver;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the event's servers, which can't be had here: one small HTTP server on 127.0.0.1 (a free
 * port; its address is the app's setting API_base_url, and the event's app info gives it as the proxy's
 * host, API_EB_proxy_host). It answers from the event databases that the build made
 * (assets/databases/<event code>.db) and from what the app sent it while it runs:
 * - the event API: GET /events (the event list, one event a database, its settings_kv rows as its app
 *   info), GET /databases/<code>.db, GET /databases/attendees/<code> (the event's attendee rows, with the users' saved names), the sign-in (a
 *   plain stand-in: any name with a password; POST /live_authenticate, by name and password, by an SSO token of the
 *   proxy, or by refresh token; an attendee's roles and badge code with it),
 *   POST /login/email, POST /create_account, /stream_sync and /session_info (a session's chat), GET
 *   /recommendations (the user's matches), the game's /action_... paths (GameApi); the feed, direct messages
 *   and live polls (SocialApi); the user's data (UserDataApi: favorites, notes, feedback, the profile, attendee
 *   data, logout, themes and the login email); GET /documents/<file> (a session's documents, the files under
 *   stubs/stubserver/documents that the documents rows name);
 * - LinkedIn's sign-in page, token and profile (LinkedInApi, under /linkedin/);
 * - the proxy (paths /v1/...): auth, registrations, meetings, contact_me, recommendations (the event
 *   database's sessions, attendees or speakers), survey_answers and websurveys.
 */
public final class EventServer implements AutoCloseable {

    private static final Pattern PART = Pattern.compile("name=\"([^\"]*)\".*?\r\n\r\n(.*)\r\n\\z", Pattern.DOTALL);
    private static final Pattern PROXY = Pattern.compile("^/(v[0-9]+)/([a-z_]+)/([^/]+)(?:/([^/]+))?(?:/([^/]+))?$");

    private final File databases;
    private final HttpServer server;
    final List<String> requests = new ArrayList<>();

    /** Signed-in users: session token (and proxy auth token) to user name. */
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> refreshTokens = new HashMap<>();
    /** Accounts made through create_account: email to fields. */
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final GameApi game = new GameApi(this, accounts);
    /** The proxy's session registrations, per user. */
    private final RegistrationApi registrations = new RegistrationApi(this);
    /** Per session id: chat messages by uuid. */
    private final Map<String, Map<String, JSONObject>> streams = new HashMap<>();
    /** What arrived: contact requests and survey answers, per user. */
    private final Map<String, List<JSONObject>> contactRequests = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> surveyAnswers = new HashMap<>();
    /** The feed, direct messages and live polls. */
    private final SocialApi social = new SocialApi(this);
    /** The user's data: favorites, notes, feedback, profile, attendee data, logout, themes, login email. */
    private final UserDataApi userData = new UserDataApi(this);
    /** LinkedIn's sign-in, token and profile. */
    private final LinkedInApi linkedIn = new LinkedInApi(this);

    private EventServer(File assetsDir) throws IOException {
        this.databases = new File(assetsDir, "databases");
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on a free port of 127.0.0.1 that answers from the databases under assetsDir. */
    public static EventServer start(File assetsDir) throws IOException {
        EventServer eventServer = new EventServer(assetsDir);
        eventServer.server.start();
        return eventServer;
    }

    /** The server's address, as the setting API_base_url takes it. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The requests answered since the last call, one line each ("GET /events?app_code=x 200"). */
    public synchronized List<String> takeRequests() {
        List<String> taken = new ArrayList<>(requests);
        requests.clear();
        return taken;
    }

    /** The survey answers a user sent, by survey id. */
    public synchronized Map<String, JSONObject> getSurveyAnswers(String user) {
        return new HashMap<>(surveyAnswers.getOrDefault(user, new HashMap<>()));
    }

    /** The contact requests a user sent. */
    public synchronized List<JSONObject> getContactRequests(String user) {
        return new ArrayList<>(contactRequests.getOrDefault(user, new ArrayList<>()));
    }

    /** The link of the last login email to the address (the mail service is not rebuilt), null when none. */
    public synchronized String mailedLink(String email) {
        return userData.mailedLink(email);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = params(exchange);
        try {
            synchronized (this) {
                Matcher proxy = PROXY.matcher(path);
                if (path.equals("/events")) {
                    events(exchange);
                } else if (path.startsWith("/databases/attendees/")) {
                    attendeeDatabase(exchange, path.substring("/databases/attendees/".length()));
                } else if (path.startsWith("/databases/")) {
                    database(exchange, path.substring("/databases/".length()));
                } else if (path.equals("/live_authenticate")) {
                    signIn(exchange, params);
                } else if (userData.serves(path)) {
                    userData.handle(exchange, path, params);
                } else if (path.equals("/create_account")) {
                    createAccount(exchange, json(params));
                } else if (path.equals("/stream_sync")) {
                    streamSync(exchange, params);
                } else if (path.equals("/recommendations")) {
                    matches(exchange, params);
                } else if (path.equals("/session_info")) {
                    Map<String, JSONObject> stream = streams.getOrDefault(params.getOrDefault("session_id", ""), new HashMap<>());
                    send(exchange, 200, new JSONObject().put("messages", stream.size())
                            .put("polls", social.pollCount(params.getOrDefault("session_id", ""))));
                } else if (path.startsWith("/action_")) {
                    game.handle(exchange, path, tokens.get(params.getOrDefault("token", "")), params);
                } else if (SocialApi.serves(path)) {
                    social.handle(exchange, path, params, tokens.get(params.getOrDefault("token", "")));
                } else if (path.startsWith("/oauth2/")) {
                    oauth(exchange, path.substring("/oauth2/".length()), params);
                } else if (path.startsWith("/linkedin/")) {
                    linkedIn.handle(exchange, path.substring("/linkedin/".length()), params);
                } else if (path.startsWith("/documents/")) {
                    document(exchange, path);
                } else if (proxy.matches()) {
                    proxy(exchange, proxy.group(2), proxy.group(3), proxy.group(4), params);
                } else {
                    send(exchange, 404, new JSONObject().put("error_code", 404).put("msg", "no such path: " + path));
                }
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- the event list and the databases ----

    File[] eventDatabases() {
        File[] files = databases.listFiles((dir, name) -> name.endsWith(".db"));
        return files != null ? files : new File[0];
    }

    File eventDatabase(String code) {
        File file = new File(databases, code + ".db");
        return file.isFile() ? file : null;
    }

    private void events(HttpExchange exchange) throws IOException, JSONException {
        JSONArray list = new JSONArray();
        for (File file : eventDatabases()) {
            list.put(event(file));
        }
        send(exchange, 200, "application/json", list.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** One event of the list, from its database: its code, name, place, first day and settings. */
    private JSONObject event(File file) throws JSONException {
        String code = file.getName().substring(0, file.getName().indexOf('.'));
        JSONObject appInfo = new JSONObject();
        JSONObject event = new JSONObject().put("id", code);
        try (SQLiteDatabase db = open(file)) {
            for (String[] row : rows(db, "SELECT key, value FROM settings_kv WHERE value IS NOT NULL")) {
                appInfo.put(row[0], row[1]);
            }
            for (String[] row : rows(db, "SELECT min(time_start) FROM event WHERE time_start IS NOT NULL")) {
                if (row[0] != null) {
                    event.put("date", isoDate(row[0]));
                }
            }
            for (String[] row : rows(db, "SELECT name FROM map_region ORDER BY sort_order LIMIT 1")) {
                event.put("location", row[0]);
            }
        }
        // where the app finds this server's services
        String base = getBaseUrl();
        appInfo.put("API_base_url", base).put("API_EB_proxy_host", base).put("API_EB_proxy_event_code", code)
                .put("API_live_authenticate", "/live_authenticate").put("API_create_account", "/create_account")
                .put("API_stream_sync", "/stream_sync").put("API_session_info", "/session_info")
                .put("API_action_get_sections", "/action_get_sections/" + code).put("API_action_add_actions", "/action_add_actions/" + code)
                .put("API_action_get_rank", "/action_get_rank/" + code).put("API_action_leaderboard", "/action_leaderboard/" + code)
                .put("API_psn_messages", "/psn_messages").put("API_psn_message_detail", "/psn_messages/").put("API_psn_message_like", "/psn_messages/")
                .put("API_message_sync", "/message_sync").put("API_message_email", "/message_email")
                .put("API_sessions_with_polls", "/sessions_with_polls").put("API_poll_sync", "/poll_sync")
                .put("AUTH_oauth_base_url", base + "oauth2").put("AUTH_oauth_authorize_endpoint", "authorize")
                .put("AUTH_oauth_access_token_endpoint", "token");
        for (Map.Entry<String, String> path : UserDataApi.PATHS.entrySet()) {
            appInfo.put("API_" + path.getKey(), path.getValue());
        }
        return event.put("title", appInfo.optString("INFO_event_name", code)).put("app_info", appInfo);
    }

    private void database(HttpExchange exchange, String name) throws IOException, JSONException {
        File file = new File(databases, name);
        if (name.contains("/") || !file.isFile()) {
            send(exchange, 404, new JSONObject().put("msg", "no database " + name));
            return;
        }
        send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    /**
     * A session's document (GET /documents/<file>): a file of stubs/stubserver/documents that a documents row of an
     * event database names by its url; refused (401) to a token that no sign-in gave.
     */
    private void document(HttpExchange exchange, String path) throws IOException, JSONException {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        if (token != null && !tokens.containsKey(token)) {
            send(exchange, 401, new JSONObject().put("msg", "not signed in"));
            return;
        }
        File file = new File("stubs/stubserver/documents", path.substring("/documents/".length()));
        for (File database : eventDatabases()) {
            try (SQLiteDatabase db = open(database)) {
                for (String[] row : rows(db, "SELECT value FROM data_extensions WHERE key = 'documents'")) {
                    if (path.equals(new JSONObject(row[0]).optString("url")) && file.isFile()) {
                        send(exchange, 200, "application/pdf", Files.readAllBytes(file.toPath()));
                        return;
                    }
                }
            }
        }
        send(exchange, 404, new JSONObject().put("msg", "no document " + path));
    }

    /** The attendee database of an event (GET /databases/attendees/<code>): its attendee rows, copied from the event database, with the users' saved names and pictures. */
    private void attendeeDatabase(HttpExchange exchange, String code) throws IOException, JSONException {
        File file = eventDatabase(code);
        if (file == null) {
            send(exchange, 404, new JSONObject().put("msg", "no event " + code));
            return;
        }
        File made = File.createTempFile("attendees-" + code, ".db");
        made.delete();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(made, null)) {
            db.execSQL("ATTACH DATABASE ? AS event", new Object[] {file.getPath()});
            for (String[] table : rows(db, "SELECT name, sql FROM event.sqlite_master WHERE type = 'table' AND name IN"
                    + " ('attendee', 'attendee_category', 'attendee_category_links', 'attendee_top_filter', 'permission',"
                    + " 'attendee_permission_links', 'tag', 'attendee_tag_links', 'data_extensions')")) {
                db.execSQL(table[1]);
                db.execSQL("INSERT INTO main." + table[0] + " SELECT * FROM event." + table[0]
                        + (table[0].equals("data_extensions") ? " WHERE table_name = 'a'" : ""));
            }
            db.execSQL("DETACH DATABASE event");
            userData.putProfiles(db);
        }
        send(exchange, 200, "application/octet-stream", Files.readAllBytes(made.toPath()));
        made.delete();
    }

    // ---- sign-in ----

    /** The sync login: a name and password, an SSO token of the proxy, or a refresh token. */
    private void signIn(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
        // the app sends its sign-in as a JSON body (SyncLoginRequest)
        JSONObject body = json(params);
        for (java.util.Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.putIfAbsent(key, body.optString(key));
        }
        String user = null;
        if (!params.getOrDefault("user", "").isEmpty()) {
            JSONObject account = accounts.get(params.get("user"));
            String password = params.getOrDefault("pass", "");
            if (!password.isEmpty() && (account == null || password.equals(account.optString("password")))) {
                user = params.get("user");
            }
        } else if (params.containsKey("sso_id")) {
            String ssoUser = params.get("sso_id").substring(params.get("sso_id").indexOf(":::") + 3);
            if (ssoUser.equals(tokens.get(params.getOrDefault("sso_token", "")))) {
                user = ssoUser;
            }
        } else if (params.containsKey("refresh")) {
            user = refreshTokens.get(params.get("refresh"));
        }
        if (user == null) {
            send(exchange, 401, new JSONObject().put("error_code", 401).put("message", "wrong name or password"));
            return;
        }
        String token = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        tokens.put(token, user);
        refreshTokens.put(refresh, user);
        JSONObject account = accounts.get(user);
        JSONObject data = new JSONObject().put("email", user).put("first_name", account != null ? account.optString("first_name", user) : user)
                .put("last_name", account != null ? account.optString("last_name", "") : "").put("original_serial", "u-" + Math.abs(user.hashCode()))
                .put("profile_visible", "1");
        JSONObject roles = new JSONObject();
        File[] files = eventDatabases();
        try (SQLiteDatabase db = files.length > 0 ? open(files[0]) : null) {
            // the user's attendee's roles (attendee_role: name and code) and badge code (game_player)
            for (String[] role : db == null ? List.<String[]>of() : rows(db, "SELECT name, code FROM attendee_role WHERE attendee = ?", String.valueOf(userId(user)))) {
                roles.put(role[0], role[1]);
            }
            for (String[] badge : db == null ? List.<String[]>of() : rows(db, "SELECT code FROM game_player WHERE attendee = ?", String.valueOf(userId(user)))) {
                data.put("qr_code", badge[0]);
            }
        }
        userData.putProfile(user, data);
        JSONObject profile = new JSONObject().put("populated", account != null).put("data", data);
        JSONObject answer = new JSONObject()
                .put("user", new JSONObject().put("id", userId(user)).put("profile", profile).put("ua_tags", new JSONArray()))
                // SyncLoginRequest.makeRoles reads the roles from the answer's top level
                .put("roles_map", roles).put("permissions", permissions().toString()).put("token", token).put("refresh_token", refresh).put("expires_in", 3600);
        send(exchange, 200, answer);
    }

    /** The id of a user: the attendee the user is (an attendee's email); any other user gets an id of its name. */
    long userId(String user) {
        File[] files = eventDatabases();
        try (SQLiteDatabase db = files.length > 0 ? open(files[0]) : null) {
            List<String[]> found = db == null ? List.of() : rows(db, "SELECT serial_ref FROM data_extensions"
                    + " WHERE table_name = 'a' AND key = 'email' AND value = ?", user);
            return found.isEmpty() ? Math.abs((long) user.hashCode()) : Long.parseLong(found.get(0)[0]);
        }
    }

    /** What a signed-in user may see: the attendee list, where an event database lists attendees. */
    private JSONObject permissions() throws JSONException {
        JSONObject permissions = new JSONObject();
        for (File file : eventDatabases()) {
            try (SQLiteDatabase db = open(file)) {
                if (!rows(db, "SELECT 1 FROM sqlite_master WHERE name = 'attendee'").isEmpty()
                        && !rows(db, "SELECT 1 FROM attendee WHERE active = 1 LIMIT 1").isEmpty()) {
                    permissions.put("attendee.list", 1);
                }
                if (!rows(db, "SELECT 1 FROM sqlite_master WHERE name = 'game_section'").isEmpty()) {
                    permissions.put("action.connections", 1);
                }
                SocialApi.features(db, permissions);
            }
        }
        return permissions;
    }

    private void createAccount(HttpExchange exchange, JSONObject fields) throws IOException, JSONException {
        String email = fields.optString("email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || fields.optString("password").isEmpty()) {
            send(exchange, 400, new JSONObject().put("error_code", 400).put("msg", "an email and a password are needed"));
        } else if (accounts.containsKey(email)) {
            send(exchange, 409, new JSONObject().put("error_code", 409).put("msg", "this email has an account"));
        } else {
            accounts.put(email, fields);
            send(exchange, 201, new JSONObject().put("id", Math.abs(email.hashCode())).put("email", email));
        }
    }

    /** Codes and OAuth refresh tokens given out: to the user and the nonce of the authorization. */
    private final Map<String, String[]> oauthGrants = new HashMap<>();

    /**
     * A plain stand-in for the OAuth sign-in service (auth mode "oauth"): GET authorize shows the sign-in
     * page; POST authorize (its form, with the authorization URL's query) checks the name and password as the sync login does
     * and sends the browser to the redirect URI with a code and the state; POST token exchanges the
     * code, or a refresh token, for an access token (its uid claim the user; /live_authenticate takes
     * it as the SSO token) and an ID token carrying the authorization's nonce.
     */
    private void oauth(HttpExchange exchange, String step, Map<String, String> params) throws IOException, JSONException {
        String user = params.getOrDefault("username", "");
        if (step.equals("authorize") && exchange.getRequestMethod().equals("GET")) {
            send(exchange, 200, "text/html", LinkedInApi.signInPage("Sign in", null));
            return;
        }
        if (step.equals("authorize")) {
            JSONObject account = accounts.get(user);
            String password = params.getOrDefault("password", "");
            if (user.isEmpty() || password.isEmpty() || (account != null && !password.equals(account.optString("password")))) {
                send(exchange, 401, "text/html", LinkedInApi.signInPage("Sign in", "Wrong name or password."));
                return;
            }
            String code = UUID.randomUUID().toString();
            oauthGrants.put(code, new String[] {user, params.get("nonce")});
            exchange.getResponseHeaders().set("Location", params.get("redirect_uri") + "?code=" + code + "&state="
                    + java.net.URLEncoder.encode(params.getOrDefault("state", ""), StandardCharsets.UTF_8));
            send(exchange, 302, new JSONObject());
            return;
        }
        String grantKey = "refresh_token".equals(params.get("grant_type")) ? params.get("refresh_token") : params.get("code");
        String[] grant = step.equals("token") && grantKey != null ? oauthGrants.remove(grantKey) : null;
        if (grant == null) {
            send(exchange, 400, new JSONObject().put("error", "invalid_grant"));
            return;
        }
        String access = jwt(new JSONObject().put("uid", grant[0]));
        String refresh = UUID.randomUUID().toString();
        tokens.put(access, grant[0]);
        oauthGrants.put(refresh, grant);
        send(exchange, 200, new JSONObject().put("access_token", access).put("token_type", "Bearer").put("expires_in", 3600)
                .put("refresh_token", refresh).put("id_token", jwt(new JSONObject().put("email", grant[0]).put("nonce", grant[1]))));
    }

    /** An unsigned JWT with the claims. */
    private static String jwt(JSONObject claims) {
        java.util.Base64.Encoder base64 = java.util.Base64.getUrlEncoder().withoutPadding();
        return base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + "." + UUID.randomUUID();
    }

    // ---- a session's chat ----

    private void streamSync(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
        Map<String, JSONObject> stream = streams.computeIfAbsent(params.getOrDefault("stream_id", ""), k -> new LinkedHashMap<>());
        String sender = tokens.get(params.getOrDefault("token", ""));
        if (params.containsKey("messages")) {
            JSONArray sent = new JSONArray(params.get("messages"));
            for (int i = 0; i < sent.length(); i++) {
                JSONObject message = sent.getJSONObject(i);
                message.put("sender_id", sender != null ? userId(sender) : 0).put("status", "allowed").put("visible", 1);
                stream.put(message.getString("uuid"), message);
            }
        }
        JSONArray messages = new JSONArray();
        for (JSONObject message : stream.values()) {
            messages.put(message);
        }
        send(exchange, 200, new JSONObject().put("messages", messages));
    }

    // ---- the proxy ----

    private void proxy(HttpExchange exchange, String service, String eventCode, String third, Map<String, String> params) throws IOException, JSONException {
        JSONObject body = json(params);
        if (service.equals("auth")) {
            String user = body.optString("username");
            JSONObject account = accounts.get(user);
            if (user.isEmpty() || body.optString("password").isEmpty()
                    || (account != null && !body.optString("password").equals(account.optString("password")))) {
                send(exchange, 401, new JSONObject().put("error_code", "401").put("msg", "wrong name or password"));
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, user);
            send(exchange, 200, new JSONObject().put("msg", "").put("data", new JSONObject().put("user_id", user).put("auth_token", token)));
            return;
        }
        String ssoId = params.containsKey("sso_id") ? params.get("sso_id") : body.optString("sso_id");
        String ssoToken = params.containsKey("sso_token") ? params.get("sso_token") : body.optString("sso_token");
        String user = ssoId.equals(tokens.get(ssoToken)) ? ssoId : null;
        if (service.equals("recommendations")) {
            recommendations(exchange, eventCode, params.getOrDefault("type", "e"), params.getOrDefault("subtype", ""));
            return;
        }
        if (user == null) {
            send(exchange, 401, new JSONObject().put("error_code", 401).put("msg", "not signed in"));
            return;
        }
        switch (service) {
            case "registrations":
                registrations.handle(exchange, eventCode, third, body, user);
                break;
            case "meetings":
                meetings(exchange, eventCode, user);
                break;
            case "contact_me":
                contactRequests.computeIfAbsent(user, k -> new ArrayList<>()).add(body.optJSONObject("data"));
                send(exchange, 200, new JSONObject().put("msg", "Success"));
                break;
            case "survey_answers":
                surveyAnswers.computeIfAbsent(user, k -> new HashMap<>()).put(body.optString("survey_id"), body);
                send(exchange, 200, new JSONObject().put("msg", "Success")
                        .put("data", new JSONObject().put("survey_id", body.optString("survey_id")).put("submitted", true)));
                break;
            case "websurveys":
                send(exchange, 200, new JSONObject().put("data", new JSONObject().put("surveys", new JSONArray())));
                break;
            default:
                send(exchange, 404, new JSONObject().put("error_code", 404).put("msg", "no such service: " + service));
        }
    }

    /** The meetings of the event's database (proxy_meeting) in which the user takes part, with their people. */
    private void meetings(HttpExchange exchange, String eventCode, String user) throws IOException, JSONException {
        File file = eventDatabase(eventCode);
        JSONArray list = new JSONArray();
        if (file != null) {
            try (SQLiteDatabase db = open(file)) {
                for (String[] m : rows(db, "SELECT m.id, m.title, m.time_start, m.time_stop, v.name, m.summary, m.status,"
                        + " a.first_name || ' ' || a.last_name, a.subtitle FROM proxy_meeting m LEFT JOIN venue v ON v.serial = m.venue"
                        + " LEFT JOIN attendee a ON a.serial = m.organizer WHERE m.id IN"
                        + " (SELECT meeting_id FROM proxy_meeting_participant WHERE user = ?) ORDER BY m.time_start", user)) {
                    JSONArray people = new JSONArray();
                    for (String[] p : rows(db, "SELECT coalesce(a.first_name || ' ' || a.last_name, p.user), a.subtitle"
                            + " FROM proxy_meeting_participant p LEFT JOIN attendee a ON a.serial = p.attendee WHERE p.meeting_id = ?", m[0])) {
                        people.put(new JSONObject().put("name", p[0]).put("title", p[1]));
                    }
                    list.put(new JSONObject().put("id", m[0]).put("title", m[1]).put("start_time", isoDate(m[2]))
                            .put("end_time", isoDate(m[3])).put("location", new JSONObject().put("name", m[4]))
                            .put("summary", m[5]).put("description", m[5]).put("status", m[6])
                            .put("organizer", new JSONObject().put("name", m[7]).put("title", m[8])).put("participants", people));
                }
            }
        }
        send(exchange, 200, new JSONObject().put("msg", "").put("data", new JSONObject().put("meetings", list)));
    }

    /** The event's objects of a type, as its database lists them, the first ones scored highest. */
    private void recommendations(HttpExchange exchange, String eventCode, String type, String subtype) throws IOException, JSONException {
        File file = eventDatabase(eventCode);
        JSONArray list = new JSONArray();
        if (file != null) {
            String sql = type.equals("a") ? "SELECT original_serial FROM attendee WHERE active = 1 ORDER BY sort_order"
                    : type.equals("et") ? "SELECT name FROM event_type ORDER BY sort_order" : "SELECT name FROM event ORDER BY sort_order";
            try (SQLiteDatabase db = open(file)) {
                List<String[]> rows = rows(db, sql);
                for (int i = 0; i < rows.size(); i++) {
                    list.put(new JSONObject().put("id", rows.get(i)[0]).put("type", type).put("group", subtype)
                            .put("score", String.valueOf(1.0 - (double) i / (rows.size() + 1))));
                }
            }
        }
        send(exchange, 200, new JSONObject().put("msg", "").put("data", new JSONObject().put("recommendations", list)).put("error_code", JSONObject.NULL));
    }

    /**
     * The event API's matches for the signed-in user (GET /recommendations?type&subtype&criteria&token):
     * the event's objects of the type (sessions of the track named by subtype), those sharing a track
     * with the user's registered sessions first (criterion "category", when asked for), then the others
     * (criterion "connection").
     */
    private void matches(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
        String user = tokens.get(params.getOrDefault("token", ""));
        File[] files = eventDatabases();
        if (user == null || files.length == 0) {
            send(exchange, 401, new JSONObject().put("error_code", 401).put("message", "not signed in"));
            return;
        }
        String type = params.getOrDefault("type", "e");
        // a subtype that only repeats the type (the app's default) asks for every object of the type
        String subtype = params.getOrDefault("subtype", type).equals(type) ? "" : params.get("subtype");
        boolean byCategory = java.util.Arrays.asList(params.getOrDefault("criteria", "").split(",")).contains("category");
        List<String> tracks = new ArrayList<>();
        JSONArray first = new JSONArray();
        JSONArray rest = new JSONArray();
        try (SQLiteDatabase db = open(files[0])) {
            for (String serial : registrations.held(user)) {
                for (String[] row : rows(db, "SELECT l.event_category FROM event_event_category_links l JOIN event r"
                        + " ON r.serial = l.event WHERE r.original_serial = ?", serial)) {
                    tracks.add(row[0]);
                }
            }
            String sql = type.equals("a") ? "SELECT serial, NULL FROM attendee WHERE active = 1 AND ? = '' ORDER BY sort_order"
                    : type.equals("et") ? "SELECT serial, NULL FROM event_type WHERE ? = '' ORDER BY sort_order"
                    : "SELECT e.serial, l.event_category FROM event e LEFT JOIN event_event_category_links l ON l.event = e.serial"
                    + " LEFT JOIN event_category c ON c.serial = l.event_category WHERE ? IN ('', c.name) ORDER BY e.sort_order";
            for (String[] row : rows(db, sql, subtype)) {
                boolean sameTrack = byCategory && tracks.contains(row[1]);
                (sameTrack ? first : rest).put(new JSONObject().put("id", row[0]).put("criterion", sameTrack ? "category" : "connection"));
            }
        }
        for (int i = 0; i < rest.length(); i++) {
            first.put(rest.get(i));
        }
        send(exchange, 200, new JSONObject().put("recommendations", first));
    }

    // ---- helpers ----

    static SQLiteDatabase open(File file) {
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    static List<String[]> rows(SQLiteDatabase db, String sql, String... args) {
        List<String[]> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                String[] row = new String[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = c.getString(i);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    static String isoDate(String utc) {
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            out.setTimeZone(TimeZone.getTimeZone("UTC"));
            return out.format(in.parse(utc));
        } catch (java.text.ParseException e) {
            return utc;
        }
    }

    /** The query's and a form body's parameters; a JSON body is kept whole under "", any body's bytes as the attribute "body". */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] raw = exchange.getRequestBody().readAllBytes();
        exchange.setAttribute("body", raw);
        String body = new String(raw, StandardCharsets.UTF_8);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (body.trim().startsWith("{")) {
            params.put("", body);
        } else if (type.startsWith("multipart/form-data")) {
            // a form of parts (ApiRequest.formBody): each part's name, its headers, a blank line and its text
            for (String part : body.split(Pattern.quote("--" + type.replaceAll(".*boundary=([^;]*).*", "$1")))) {
                Matcher m = PART.matcher(part);
                if (m.find()) {
                    params.put(m.group(1), m.group(2));
                }
            }
        } else if (!type.startsWith("image/")) {
            parseForm(body, params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static JSONObject json(Map<String, String> params) throws JSONException {
        return params.containsKey("") ? new JSONObject(params.get("")) : new JSONObject();
    }

    void send(HttpExchange exchange, int status, JSONObject body) throws IOException, JSONException {
        send(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        synchronized (this) {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + status);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
