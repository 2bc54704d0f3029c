/*
 * Drives favorite and note sync against TestServer, playing a second device of the same user by
 * calling the server's sync endpoints directly with the signed-in token. Each test starts signed
 * in: startServer ends any session an earlier test left, launches the app and signs in, and
 * stopServer closes the server. Sync work finishes on other threads and in posted main-looper
 * tasks, so waitFor idles the main looper in short sleeps until a condition holds or about five
 * seconds pass. LATER and EARLIER bracket the device's own change, which is stamped with the
 * current time.
 */
package com.selbero.azimov.services;

import static com.selbero.azimov.Host.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import app.core.SyncPrefs;
import app.data2.EventFavorites;
import app.data2.NoteFavoritesDao;
import app.data2.TimedItem;

import com.pritelor.core.model.Product;
import com.selbero.azimov.PlayServicesShadows;
import com.selbero.azimov.TestServer;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.ModelSetup;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The rules that the user's data on the server rests on: what a sync sends again after a failure,
 * and which change stays when the device and the server (another device of the user) disagree.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp", shadows = {PlayServicesShadows.Availability.class, PlayServicesShadows.Installer.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.security"})
public class UserDataSyncTest {

    // A server-side timestamp far after the current time, so a change sent with it is newer than
    // anything the device saves during the test.
    private static final String LATER = "2099-01-01T00:00:00Z";
    // A timestamp before the current time, so a device change saved now is newer than a server
    // change carrying it.
    private static final String EARLIER = "2000-01-01T00:00:00Z";

    private TestServer server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.startPastTheIntro();
        // AttendeeService is a singleton that outlives a test, so a session left by an earlier
        // test is ended before this one signs in.
        if (AttendeeService.getInstance().isAuthenticated()) {
            AttendeeService.getInstance().performLogout();
        }
        launch();
        signIn();
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** Signs in through the proxy as the app's auto-login does, and lets what the sign-in starts settle. */
    private static void signIn() throws InterruptedException {
        TestServer.signIn("ada@lakeside.example");
        // Signing in starts work on other threads; the sleep and the full idling round let it
        // finish before a test reads any state.
        Thread.sleep(1000);
        waitFor(() -> false);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms, about five seconds. When the condition never holds it
        // simply returns, so the caller's assertion is what fails. A supplier that always answers
        // false makes it idle for the whole time.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static Boolean syncFavorites() throws InterruptedException {
        // Holds null until the sync callback delivers its Boolean, which is how waitFor tells that
        // the answer came.
        AtomicReference<Boolean> result = new AtomicReference<>();
        FavoriteSync.getInstance().sync(result::set);
        waitFor(() -> result.get() != null);
        // the answer is applied on the serial pool after the callback
        waitFor(() -> false);
        return result.get();
    }

    private static int unsynchronisedFavorites() {
        try (Cursor cursor = EventFavorites.getUnsynchronised()) {
            return cursor.getCount();
        }
    }

    private static String token() {
        // The token is stored per value of ModelSetup.getEventTitleOrEmpty, so it must be read
        // with the same key the app saved it under.
        return SyncPrefs.getTokenFor(ModelSetup.getEventTitleOrEmpty());
    }

    /** A request to the server with the user's token, as another device of the user makes it. */
    private JSONObject call(String path, JSONObject body) throws Exception {
        // The token travels as a query parameter, the way another device of the user would
        // authenticate.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path + "?token=" + token()).openConnection();
        if (body != null) {
            // Writing a body turns the request into a POST; without a body it stays a GET, which
            // reads what the server holds.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // A reply with an error status makes getInputStream throw, so a refused call fails the
        // test here rather than returning JSON.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static JSONObject list(String list, String items) throws Exception {
        // Wraps a JSON array text under the given list name, the shape the sync endpoints take.
        return new JSONObject().put(list, new org.json.JSONArray(items));
    }

    @Test
    public void aFavoriteThatAFailedSyncCouldNotSendIsSentByTheNextOne() throws Exception {
        // the session's token ended on the server (signed out on another device)
        call("logout", null);
        // Favorites event 2 (value 1) while the token is no longer valid on the server.
        EventFavorites.saveFavorite(new TimedItem<>(new Date(), new Event(2), 1), 0);

        // The sync fails and the favorite stays marked unsynchronised, which is what lets the next
        // sync send it.
        assertFalse(syncFavorites());
        assertEquals(1, unsynchronisedFavorites());

        // signed in again, the next sync sends it
        signIn();
        assertTrue(syncFavorites());
        assertEquals(0, unsynchronisedFavorites());
        // Reading the server's favorites with a GET shows object 2 held with value 1.
        String held = call("favorite_sync", null).getJSONObject("favorites").toString();
        assertTrue(held, held.contains("{\"object_id\":2,") && held.contains("\"value\":1"));
    }

    @Test
    public void theLaterOfTwoFavoriteChangesStaysOnTheDeviceAndTheServer() throws Exception {
        // another device favorited session 2 after this device took it off
        call("favorite_sync", new JSONObject().put("favorites", list("schedule_list", "[{\"object_id\": 2, \"timestamp\": \"" + LATER + "\", \"value\": 1}]")));
        // The device unfavorites event 2 now, before the LATER change on the server. The server's
        // favorite therefore wins on the device, and nothing is left to send.
        EventFavorites.saveFavorite(new TimedItem<>(new Date(), new Event(2), 0), 0);
        assertTrue(syncFavorites());
        assertTrue(EventFavorites.isFavorite(2));
        assertEquals(0, unsynchronisedFavorites());

        // another device favorited session 3 before this device took it off
        call("favorite_sync", new JSONObject().put("favorites", list("schedule_list", "[{\"object_id\": 3, \"timestamp\": \"" + EARLIER + "\", \"value\": 1}]")));
        // This time the server's change carries EARLIER, so the device's removal is newer and wins
        // on both sides. The event is no longer a favorite, and the server no longer holds the old
        // timestamp for object 3.
        EventFavorites.saveFavorite(new TimedItem<>(new Date(), new Event(3), 0), 0);
        assertTrue(syncFavorites());
        assertFalse(EventFavorites.isFavorite(3));
        String held = call("favorite_sync", null).getJSONObject("favorites").toString();
        assertTrue(held, held.contains("{\"object_id\":3,") && !held.contains(EARLIER));
    }

    @Test
    public void aLaterNoteFromAnotherDeviceReplacesTheDevicesNoteAndIsNotSentBack() throws Exception {
        // The other device's note on event 3 is stamped LATER, after the note the device saves
        // next.
        call("note_sync", new JSONObject().put("notes", list("schedule_list",
                "[{\"object_id\": 3, \"note\": \"Theirs\", \"timestamp\": \"" + LATER + "\", \"active\": 1}]")));
        NoteFavoritesDao.saveNote("event", 3, "Mine", 0);

        // requestSync starts the note sync without a callback, so the test waits until the
        // server's text appears locally.
        Product.getInstance().getComponent(NoteSyncApi.class).requestSync();
        waitFor(() -> "Theirs".equals(NoteFavoritesDao.findNote("event", 3).note));

        assertEquals("Theirs", NoteFavoritesDao.findNote("event", 3).note);
        // No unsynchronised note remains, so the replaced local note is not sent back to overwrite
        // the server's.
        try (Cursor unsynchronised = NoteFavoritesDao.getUnsynchronisedNotes()) {
            assertEquals(0, unsynchronised.getCount());
        }
    }

    @Test
    public void aNoteOfAMeetingStaysOnTheDeviceAndTheEventNoteAfterItIsSent() throws Exception {
        // A note on a meeting and a note on an event are saved together; only the event note is
        // expected to reach the server.
        NoteFavoritesDao.saveNote("meeting", 1, "Agenda", 0);
        NoteFavoritesDao.saveNote("event", 3, "Mine", 0);

        Product.getInstance().getComponent(NoteSyncApi.class).requestSync();
        // The sync counts as done once exactly one unsynchronised note is left: the meeting note,
        // which stays on the device.
        waitFor(() -> {
            try (Cursor unsynchronised = NoteFavoritesDao.getUnsynchronisedNotes()) {
                return unsynchronised.getCount() == 1;
            }
        });

        String held = call("note_sync", null).toString();
        // The server's notes hold the event note's text and nothing of the meeting note.
        assertTrue(held, held.contains("\"note\":\"Mine\"") && !held.contains("Agenda"));
    }
}
