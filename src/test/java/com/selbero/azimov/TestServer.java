package com.selbero.azimov;

import static org.junit.Assert.assertEquals;

import com.selbero.azimov.model.SettingsStore;
import com.selbero.azimov.services.AttendeeService;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.res.Settings;
import stubserver.EventServer;

/**
 * Starts the stand-in server of stubs/ on 127.0.0.1 and gives the app its address as the setting
 * API_base_url (put where the app's settings are looked up first), and LinkedIn's hosts (LinkedInShadows);
 * call it before the application starts (a test with a lazy application).
 */
public final class TestServer implements AutoCloseable {

    private final EventServer server;

    private TestServer(EventServer server) {
        this.server = server;
    }

    public static TestServer start() throws IOException {
        EventServer server = EventServer.start(new File("target/android/assets"));
        SettingsStore.getInstance().putString(Settings.cacheKey("API_base_url", ""), server.getBaseUrl());
        LinkedInShadows.host = server.getBaseUrl() + "linkedin/";
        return new TestServer(server);
    }

    /** Starts the server, then the application (Host.startApp, with no user left signed in by an earlier test). */
    public static TestServer startWithApp() throws Exception {
        TestServer server = start();
        Host.startApp();
        return server;
    }

    /** Starts the server, then the application past the terms and the intro (Host.pastTheIntro). */
    public static TestServer startPastTheIntro() throws Exception {
        TestServer server = startWithApp();
        Host.pastTheIntro();
        return server;
    }

    /**
     * Puts settings_kv rows (key, value, ...) in the current event's database, as its organizer sets
     * them, with this server's address; call it once the app's start made the database.
     */
    public void eventSettings(String... settings) throws InterruptedException {
        Host.idleUntil(() -> com.selbero.azimov.model.DatabaseHelper.getDatabase() != null);
        net.sqlcipher.database.SQLiteDatabase db = com.selbero.azimov.model.DatabaseHelper.getDatabase().getDatabase();
        for (int i = -2; i + 1 < settings.length; i += 2) {
            android.content.ContentValues row = new android.content.ContentValues();
            row.put("key", i < 0 ? "API_base_url" : settings[i]);
            row.put("value", i < 0 ? getBaseUrl() : settings[i + 1]);
            db.replaceOrThrow("settings_kv", null, row);
        }
        SettingsStore.getInstance().clear();
        Settings.reset();
    }

    /** The app has run once; then the event asks for a login, with these sign-in settings (eventSettings). */
    public void askForLogin(String... settings) throws InterruptedException {
        Host.launch();
        eventSettings(settings);
        AttendeeService.clearInstances();
    }

    /** Signs in through the proxy as the app's auto-login does with the credentials it keeps. */
    public static void signIn(String user) throws InterruptedException {
        signIn(user, "secret");
    }

    public static void signIn(String user, String password) throws InterruptedException {
        app.proxy.auth.ProxyAttendeeApi api = (app.proxy.auth.ProxyAttendeeApi) AttendeeService.getInstance();
        api.getSettingsStore().putString("external_username", user);
        api.getSettingsStore().putString("external_password", password);
        java.util.concurrent.atomic.AtomicReference<Boolean> result = new java.util.concurrent.atomic.AtomicReference<>();
        api.tryAutoLogin(result::set, true);
        Host.idleUntil(() -> result.get() != null);
        assertEquals(Boolean.TRUE, result.get());
    }

    /** An account that the server knows, made as the create-account form makes one. */
    public void account(String email, String password) throws IOException {
        HttpURLConnection made = (HttpURLConnection) new URL(getBaseUrl() + "create_account").openConnection();
        made.setDoOutput(true);
        made.getOutputStream().write(("{\"email\": \"" + email + "\", \"password\": \"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        assertEquals(201, made.getResponseCode());
        takeRequests();
    }

    public String getBaseUrl() {
        return server.getBaseUrl();
    }

    public java.util.List<String> takeRequests() {
        return server.takeRequests();
    }

    /** The requests answered since the last take, each line without its query. */
    public java.util.List<String> takeRequestsWithoutQueries() {
        return server.takeRequests().stream().map(TestServer::withoutQuery).collect(java.util.stream.Collectors.toList());
    }

    private static String withoutQuery(String request) {
        return request.replaceAll("\\?.*? ", " ");
    }

    /** The requests taken so far by awaitRequest, without their queries. */
    private final java.util.List<String> awaited = new java.util.ArrayList<>();

    /** Waits (running the main looper) until the server has answered a request that matches (its line without the query). */
    public String awaitRequest(java.util.function.Predicate<String> matches) throws InterruptedException {
        Host.idleUntil(() -> {
            for (String request : server.takeRequests()) {
                awaited.add(withoutQuery(request));
            }
            return awaited.stream().anyMatch(matches);
        });
        for (String request : awaited) {
            if (matches.test(request)) {
                return request;
            }
        }
        throw new AssertionError("no such request in " + awaited);
    }

    /** The link of the last login email that the server would have mailed to the address. */
    public String mailedLink(String email) {
        return server.mailedLink(email);
    }

    @Override
    public void close() {
        server.close();
    }
}
