package com.selbero.azimov;

import com.selbero.azimov.model.SettingsStore;

import java.io.File;
import java.io.IOException;

import app.res.Settings;
import stubserver.EventServer;

/**
 * Starts the stand-in server of stubs/ on 127.0.0.1 and gives the app its address as the setting
 * API_base_url (put where the app's settings are looked up first); call it before the application
 * starts (a test with a lazy application).
 */
final class TestServer implements AutoCloseable {

    private final EventServer server;

    private TestServer(EventServer server) {
        this.server = server;
    }

    static TestServer start() throws IOException {
        EventServer server = EventServer.start(new File("target/android/assets"));
        SettingsStore.getInstance().putString(Settings.cacheKey("API_base_url", ""), server.getBaseUrl());
        return new TestServer(server);
    }

    String getBaseUrl() {
        return server.getBaseUrl();
    }

    java.util.List<String> takeRequests() {
        return server.takeRequests();
    }

    @Override
    public void close() {
        server.close();
    }
}
