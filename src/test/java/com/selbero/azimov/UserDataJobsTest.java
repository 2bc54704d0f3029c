/*
 * Robolectric tests of user data that lives on the server across sessions. Each test starts the
 * server past the intro and signs in through the dialog; signOut confirms the logout and waits
 * until the attendee database's data source is gone. Tests act through the screens, then check the
 * request log, which requests() drains so that each check sees only the requests since the
 * previous one, and check local tables or what the server now holds. Two tests change the event's
 * settings through loginScreen to test passwordless sign-in and server-sent theme values.
 */
package com.selbero.azimov;

import static com.selbero.azimov.Host.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.config.SemanticsStrings;
import app.core.SyncPrefs;
import app.data2.DatabaseManager;
import app.data2.EventFavorites;
import app.data2.NoteFavoritesDao;
import app.dbsetup.AppModule;
import app.fragments.CursorListFragment3;
import app.res.ResourceIds;

import com.pritelor.core.model.Product;
import com.salesforce.dreamforce.R;
import com.pritelor.core.user.UserSession;
import com.selbero.azimov.model.ModelSetup;
import com.selbero.azimov.model.SettingsStore;
import com.selbero.azimov.services.AttendeeService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The user's data on the event's server, as a user reaches it from the launcher: a favorite and a
 * note kept over signing out and in again, feedback sent, a profile field and picture saved and
 * read back, the sign-in by the emailed link and the login screen's theme values from the server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp", shadows = {PlayServicesShadows.Availability.class, PlayServicesShadows.Installer.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.security"})
public class UserDataJobsTest {

    /** An account of the event: attendee 6 of the bundled database. */
    private static final String ADA = "ada@lakeside.example";

    private TestServer server;

    @Before
    public void startServer() throws Exception {
        // Started before the lazily loaded application, so that the app picks up the server's
        // address.
        server = TestServer.startPastTheIntro();
    }

    @After
    public void stopServer() {
        server.close();
        // Clears the settings that a test wrote, such as credentials and event settings, so none
        // reach the next test; the next TestServer.start writes the base URL again.
        SettingsStore.getInstance().clear();
    }

    // Draining: a second call returns only the requests answered after the first, each line
    // without its query.
    private List<String> requests() {
        return server.takeRequestsWithoutQueries();
    }

    /** Signs in through my profile's login dialog. */
    private static Host signIn(Host host) {
        host.signInThroughTheDialog(ADA);
        // Confirms that the dialog sign-in actually authenticated before the test goes on.
        assertTrue(AttendeeService.getInstance().isAuthenticated());
        return host;
    }

    /** Signs out from the settings screen: the app forgets the user's data. */
    private static Host signOut(Host host) throws InterruptedException {
        // The final "OK" confirms the logout dialog; settle runs the looper so the sign-out takes
        // effect before the check below.
        host.tap("Open menu").settle().tap("Settings").settle().tap("Logout").settle().tap("OK").settle();
        assertFalse(AttendeeService.getInstance().isAuthenticated());
        // the downloaded attendee database is closed and deleted in the background
        assertTrue(Host.idleUntil(() -> Product.getInstance().getComponent(AppModule.class).createCacheManager().currentDataSource() == null));
        return host;
    }

    /** What the server's endpoint answers the signed-in user. */
    private JSONObject fetch(String path) throws Exception {
        // The sync token stored for the current event title is sent as a query parameter, as the
        // app's own syncs do, and the reply body is parsed as a single JSON object.
        String token = SyncPrefs.getTokenFor(ModelSetup.getEventTitleOrEmpty());
        URL url = new URL(server.getBaseUrl() + path + "?token=" + token);
        return new JSONObject(new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void aFavoriteSetBeforeSigningOutIsBackAfterSigningInAgain() throws InterruptedException {
        Host host = signIn(launch());
        // The first "Add to my favorites" on the sessions list belongs to session 1, the Opening
        // Keynote.
        host.tap("Open menu").settle().tap("Sessions").settle().tap("Add to my favorites").settle();
        assertTrue(requests().contains("POST /favorite_sync 200"));

        signOut(host);
        // Signing out deletes the local favorites, so the favorite seen after signing in again can
        // only have come from the server.
        assertFalse(EventFavorites.isFavorite(1));

        signIn(host);
        host.tap("Open menu").settle().tap("My Favorites").settle();
        assertTrue(host.screen(), host.screen().contains("#listRowName \"Opening Keynote\""));
    }

    @Test
    public void aNoteWrittenBeforeSigningOutIsBackAfterSigningInAgain() throws InterruptedException {
        Host host = signIn(launch());
        host.tap("Open menu").settle().tap("Sessions").settle().tap("Opening Keynote").settle();
        host.tap(SemanticsStrings.notesEditPlaceholderText()).type("Bring questions");
        // Leaving the session screen saves the note and triggers note_sync.
        host.back().settle();
        assertTrue(requests().contains("POST /note_sync 200"));

        signOut(host);
        // The note for event 1 is gone locally after signing out and comes back from the server on
        // the next sign-in.
        assertNull(NoteFavoritesDao.findNote("event", 1));

        signIn(host);
        host.tap("Open menu").settle().tap("Sessions").settle().tap("Opening Keynote").settle();
        assertEquals("Bring questions", NoteFavoritesDao.findNote("event", 1).note);
        assertTrue(host.tap("Bring questions").screen().contains("#notesText \"Bring questions\""));
    }

    @Test
    public void theNotesScreenListsTheNotedSessionUnderTheNoteTabs() {
        Host host = signIn(launch());
        host.tap("Open menu").settle().tap("Sessions").settle().tap("Opening Keynote").settle();
        host.tap(SemanticsStrings.notesEditPlaceholderText()).type("Bring questions");
        host.back().settle();

        // The Notes tab under My Profile lists each noted session under its tab label.
        host.tap("Open menu").settle().tap("My Profile").settle().tap("Notes").settle();
        String screen = host.screen();
        assertTrue(screen, screen.contains("\"Attendee\""));
        assertTrue(screen, screen.contains("#listRowName \"Opening Keynote\""));
        assertTrue(screen, screen.contains("\"Export notes\""));
    }

    @Test
    public void feedbackOnAFavoriteSessionIsSentFromTheFeedbackScreenOnceTheRequiredQuestionIsAnswered() throws Exception {
        Host host = signIn(launch());
        host.tap("Open menu").settle().tap("Sessions").settle().tap("Add to my favorites").settle();

        // the favorite session waits for feedback
        host.tap("Open menu").settle().tap("Feedback").settle();
        // Only favorited sessions wait for feedback, which is why the keynote was favorited first.
        host.tap("Opening Keynote").settle();
        // the required question left blank: it is marked, and nothing is sent
        host.tap("Feedback submit").settle();
        assertFalse(requests().contains("POST /feedback_sync 200"));
        // Required questions are shown with a " *" suffix, and the view is found by that exact
        // text.
        TextView question = (TextView) Host.findView(host.top().getWindow().getDecorView(),
                v -> v instanceof TextView && "Was this session useful? *".contentEquals(((TextView) v).getText()));
        assertEquals(host.top().getColor(R.color.feedback_error_color), question.getCurrentTextColor());

        host.tap(SemanticsStrings.feedbackCellYesButton()).settle();
        // text cleared again before its save is due is not saved
        host.tap("Your answer").type("Draft").type("");
        Thread.sleep(2500);
        host.settle();
        try (Cursor stored = DatabaseManager.getInstance().getWritableDatabase().rawQuery("SELECT ANSWER FROM FeedbackAnswers", null)) {
            while (stored.moveToNext()) {
                // String.valueOf guards against stored answers that are NULL.
                assertFalse(String.valueOf(stored.getString(0)).contains("Draft"));
            }
        }
        host.tap("Your answer").type("More demos");
        // Drains earlier events, so that the toast check below sees only what the submit produced.
        host.takeEvents();
        host.tap("Feedback submit").settle();

        assertTrue(requests().contains("POST /feedback_sync 200"));
        assertTrue(host.takeEvents().contains("toast \"Feedback submit success body\""));
        // Reads back what the server holds: question 1 answered with ["1"] by the yes button, and
        // question 2 answered with the typed text.
        String held = fetch("feedback_sync").getJSONArray("feedback").toString();
        assertTrue(held, held.contains("\"question_id\":\"1\"") && held.contains("[\"1\"]") && held.contains("\"timestamp\":\"20"));
        assertTrue(held, held.contains("\"question_id\":\"2\"") && held.contains("More demos"));
    }

    @Test
    public void aRequiredRatingOfTheSessionsSpeakersIsAnsweredByRatingAnyOfThem() throws Exception {
        Host host = signIn(launch());
        // the keynote's feedback also asks to rate each of its two speakers
        for (String row : List.of("INSERT INTO feedback_question (serial, type, title, hint, options, required, parent)"
                + " VALUES (3, 'event_type_link', 'Rate the speakers', NULL, NULL, 'true', 0)",
                "INSERT INTO feedback_set (set_id, feedback_question_ref, sort_order) VALUES (1, 3, 3)",
                "INSERT INTO event_event_type_links (event, event_type, entity_ref) VALUES (1, 2, 1)")) {
            // The rows are written into the event database before the feedback screen opens, so
            // that the screen builds the extra speaker-rating question from them.
            com.selbero.azimov.model.DatabaseHelper.getDatabase().getDatabase().execSQL(row);
        }
        host.tap("Open menu").settle().tap("Sessions").settle().tap("Add to my favorites").settle();
        host.tap("Open menu").settle().tap("Feedback").settle().tap("Opening Keynote").settle();
        host.tap(SemanticsStrings.feedbackCellYesButton()).settle();

        // the first speaker rated, the second not
        host.tap("#ratingBar").settle();
        host.takeEvents();
        host.tap("Feedback submit").settle();
        assertTrue(host.takeEvents().contains("toast \"Feedback submit success body\""));
    }

    @Test
    public void aProfileFieldIsSavedAndShownAfterSigningInAgain() throws InterruptedException {
        Host host = signIn(launch());
        host.tap("Open menu").settle().tap("My Profile").settle().tap(SemanticsStrings.myProfileViewWebprofile()).settle();
        host.tap(SemanticsStrings.editButton()).settle();
        // Tapping a field by its current value and typing replaces that value.
        host.tap("Lakeside Labs").type("Harbor Labs");
        host.tap("Ada").type("Adele");
        host.tap("Reset title").settle();

        // The edits are posted through profile_update by the time "Reset title" has settled.
        assertTrue(requests().contains("POST /profile_update 200"));
        assertTrue(host.screen(), host.screen().contains("#titleText \"Harbor Labs\""));
        assertTrue(host.screen(), host.screen().contains("#headerTitle \"Adele Novak\""));

        // signOut and signIn both return the host, so the two calls chain.
        signIn(signOut(host));
        host.tap("Open menu").settle().tap("My Profile").settle().tap(SemanticsStrings.myProfileViewWebprofile()).settle();
        assertTrue(host.screen(), host.screen().contains("#titleText \"Harbor Labs\""));
    }

    @Test
    public void aProfilePictureIsSavedAndReadBackOnTheNextSignIn() throws Exception {
        Host host = signIn(launch());
        // the picture that the profile's picture choice hands to the attendee service
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
        File picture = File.createTempFile("picture", ".png");
        Files.write(picture.toPath(), png);
        AtomicReference<Boolean> uploaded = new AtomicReference<>();
        AttendeeService.getInstance().uploadProfilePicture(picture.getPath(), uploaded::set);
        host.settle();
        // The upload callback must have run with true once the looper has settled.
        assertEquals(Boolean.TRUE, uploaded.get());

        signIn(signOut(host));
        // After signing in again, the picture URL comes from the profile that the server returned,
        // and its body must equal the uploaded bytes.
        String url = Product.getInstance().getComponent(UserSession.class).getState().getProfile().getPictureUrl();
        assertArrayEquals(png, new URL(url).openStream().readAllBytes());
    }

    /** The event signs in through the login screen, with its login email offered first. */
    private Host loginScreen() throws InterruptedException {
        Host host = launch();
        // Launching first creates the event database that eventSettings waits for; clearing the
        // attendee service instances then makes the service be rebuilt from the new auth settings.
        server.eventSettings("auth_source", "eventbase", "CONFIG_passwordless_login_enabled", "true");
        AttendeeService.clearInstances();
        // "Retry button" on My Profile opens the login screen once the event asks for a login.
        return host.tap("Open menu").settle().tap("My Profile").settle().tap("Retry button").settle();
    }

    @Test
    public void theLinkOfTheLoginEmailSignsInOntoTheStartScreen() throws Exception {
        Host host = loginScreen();
        // The email is typed into the login screen's focused field.
        host.type(ADA).settle();
        host.tap("Send me a sign-in link").settle();
        assertTrue(requests().contains("POST /login/email 200"));

        // The emailed link is opened as an ACTION_VIEW intent, the way the mail app would open it.
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(server.mailedLink(ADA)))).settle();

        assertTrue(requests().contains("POST /live_authenticate 200"));
        assertTrue(AttendeeService.getInstance().isAuthenticated());
        Fragment shown = ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(ResourceIds.mainPane);
        // A signed-in start shows a CursorListFragment3 in the main pane.
        assertTrue(String.valueOf(shown), shown instanceof CursorListFragment3);
    }

    @Test
    public void theLoginScreenShowsTheServersThemeValuesAndKeepsThemWhileTheyAreTheNewest() throws Exception {
        Host host = loginScreen();
        // The first visit downloads the theme values in full.
        assertTrue(requests().contains("GET /themes 200"));
        assertTrue(host.screen(), host.screen().contains("#request_magic_link_button \"Send me a sign-in link\""));

        // opened again: the app holds the newest values, which the server does not send again
        host.back().settle();
        host.tap("Retry button").settle();
        // The second visit gets 304 from the server, so the app shows the values it already holds.
        assertTrue(requests().contains("GET /themes 304"));
        assertTrue(host.screen(), host.screen().contains("#request_magic_link_button \"Send me a sign-in link\""));
    }
}
