/*
 * End-to-end Robolectric tests of the social features. Each test launches the app, signs in
 * through the proxy's auto-login, drives the screens by their labels, and waits for the server's
 * request log or the app's local tables. Two tests log out and sign in as a second user to see
 * what the first user sent. The offline test points the base-URL setting at a closed port, queues
 * a post, a direct message and a poll answer, checks that each is still unsent exactly once, then
 * restores the address and waits for all three queues to drain.
 */
package com.selbero.azimov;

import static com.selbero.azimov.Host.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import androidx.appcompat.app.AppCompatActivity;

import com.selbero.azimov.model.LikeStore;
import com.selbero.azimov.model.Message2;
import com.selbero.azimov.model.SettingsStore;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.services.MessageService;
import com.selbero.azimov.services.SessionLiveSync;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import app.data2.DirectMessages;
import app.data2.LiveBaseModel;
import app.data2.LivePoll;
import app.res.Settings;
import app.social.db.SocialMessageDao;

/**
 * The feed, direct messages and live polls as signed-in attendees reach them from the launcher,
 * against the stand-in server (a user named by an attendee's email is that attendee: Elena Fischer,
 * Farid Haddad), and the rules of their syncs: what goes out again after a failure, what a stale
 * answer marks as sent, and the empty post or message that the screens refuse.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp", shadows = {PlayServicesShadows.Availability.class, PlayServicesShadows.Installer.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.security"})
public class SocialJobsTest {

    // Server user names; each test signs in as ELENA, and the cross-user tests then log out and
    // sign in as FARID.
    private static final String ELENA = "elena@lakeside.example";
    private static final String FARID = "farid@lakeside.example";

    private TestServer server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.startPastTheIntro();
    }

    @After
    public void stopServer() {
        server.close();
    }

    // Writes the same settings key that TestServer.start fills, so later syncs go to the new
    // address until it is written again.
    private static void setBaseUrl(String address) {
        SettingsStore.getInstance().putString(Settings.cacheKey("API_base_url", ""), address);
    }

    // Runs a raw query on the live database and returns its row count, for example 2 once the
    // first poll sync has stored both polls.
    private static int count(String sql, String... args) {
        return unsent(LiveBaseModel.getDatabase3().rawQuery(sql, args));
    }

    /** How many rows the cursor holds (what a sync would send), closing it. */
    private static int unsent(Cursor cursor) {
        // try-with-resources on the passed cursor closes it even if getCount throws.
        try (Cursor c = cursor) {
            return c.getCount();
        }
    }

    @Test
    public void aPostToTheFeedIsListedAndLikedForTheOtherAttendees() throws Exception {
        Host host = launch();
        // Signs in through the proxy's auto-login rather than the dialog, after launch so that the
        // attendee service exists.
        TestServer.signIn(ELENA);
        host.tap("Open menu").settle().tap("Feed").settle();

        host.tap("Post message").settle().type("Hello from the lake #lakeside").tap("Post").settle();
        String screen = host.screen();
        assertTrue(screen, screen.contains("#messageSender \"Elena Fischer\""));
        assertTrue(screen, screen.contains("#messageText \"Hello from the lake #lakeside\""));

        host.tap("Like button").settle();
        // The regex accepts any message id, because the post's id is generated when the post is
        // made.
        server.awaitRequest(r -> r.matches("POST /psn_messages/[^/]+/likes/ 200"));
        assertTrue(host.screen(), host.screen().contains("#likeCount \"1\""));

        // the other attendee's feed lists the post with its like, as the server counts it
        AttendeeService.getInstance().performLogout();
        TestServer.signIn(FARID);
        host = launch();
        host.tap("Open menu").settle().tap("Feed").settle();
        screen = host.screen();
        assertTrue(screen, screen.contains("#messageText \"Hello from the lake #lakeside\""));
        assertTrue(screen, screen.contains("#likeCount \"1\""));
    }

    @Test
    public void aDirectMessageReachesTheOtherAttendeesConversation() throws Exception {
        Host host = launch();
        TestServer.signIn(ELENA);
        // The other attendee is reached through the attendee list's "Developers" group.
        host.tap("Open menu").settle().tap("Attendees").settle().tap("Developers").settle().tap("Farid Haddad").settle();

        host.tap("Send a message").settle().type("Coffee at ten?").tap("Send").settle();
        // Waiting for message_sync before logging out ensures the message is on the server before
        // the other user reads it.
        server.awaitRequest(r -> r.equals("POST /message_sync 200"));

        AttendeeService.getInstance().performLogout();
        TestServer.signIn(FARID);
        host = launch();
        host.tap("Open menu").settle().tap("Attendees").settle().tap("Developers").settle().tap("Elena Fischer").settle();
        // Opening the composer for the sender shows the conversation that holds the received
        // message.
        host.tap("Send a message").settle();

        String screen = host.screen();
        assertTrue(screen, screen.contains("title \"Elena Fischer\""));
        assertTrue(screen, screen.contains("#rowAttendeeName \"Elena Fischer\""));
        assertTrue(screen, screen.contains("#rowDetails \"Coffee at ten?\""));
    }

    /** The action bar's title. */
    private static CharSequence title(Host host) {
        // Assumes the top activity is an AppCompatActivity that has a support action bar.
        return ((AppCompatActivity) host.top()).getSupportActionBar().getTitle();
    }

    @Test
    public void theTitleAfterADirectMessageIsTheShownScreens() throws Exception {
        Host host = launch();
        TestServer.signIn(ELENA);
        host.tap("Open menu").settle().tap("Attendees").settle().tap("Developers").settle().tap("Farid Haddad").settle();
        host.tap("Send a message").settle();
        assertEquals("Farid Haddad", title(host).toString());

        // brought back by back, and shown from the menu
        host.back().settle().back().settle();
        assertEquals("Attendees", title(host).toString());
        host.tap("Open menu").settle().tap("Settings").settle();
        assertEquals("Settings", title(host).toString());
    }

    @Test
    public void anAnsweredPollShowsItsResults() throws Exception {
        Host host = launch();
        TestServer.signIn(ELENA);
        host.tap("Open menu").settle().tap("Sessions").settle().tap("Opening Keynote").settle();
        host.tap("Live polls").settle();
        assertTrue(host.screen(), host.screen().contains("#title \"What should next year's keynote cover?\""));

        // The answer is chosen and submitted without settling in between, because Submit only
        // needs the choice to be recorded.
        host.tap("Which platform do you build for most?").settle().tap("iOS").tap("Submit").settle();

        server.awaitRequest(r -> r.equals("POST /poll_sync 200"));
        String screen = host.screen();
        assertTrue(screen, screen.contains("#subtitle \"1 vote"));
        assertTrue(screen, screen.contains("#chart"));
        assertTrue(screen, screen.contains("\"B: iOS\""));
        try (Cursor poll = LiveBaseModel.getDatabase3().rawQuery("SELECT results, answers_sent FROM SessionLivePolls WHERE _id = 1", null)) {
            assertTrue(poll.moveToFirst());
            // results holds one vote count per option, so "[0,1,0]" is a single vote for the
            // second option, B: iOS; answers_sent set to 1 marks the answer as delivered.
            assertEquals("[0,1,0]", poll.getString(0));
            assertEquals(1, poll.getInt(1));
        }
    }

    @Test
    public void aMessageTypedInASessionsLiveChatIsSentAndShown() throws Exception {
        Host host = launch();
        TestServer.signIn(ELENA);
        host.tap("Open menu").settle().tap("Sessions").settle().tap("Hands-on: Data Pipelines").settle();
        host.tap("Live chat").settle();
        assertTrue(host.screen(), host.screen().contains("#bottom_bar_item_label \"Session live stream compose btn\""));

        host.tap("Session live stream compose btn").settle().type("See you at the lab");
        host.tap("Session live stream composer post").settle();

        server.awaitRequest(r -> r.equals("POST /stream_sync 200"));
        host.settle();
        String screen = host.screen();
        assertTrue(screen, screen.contains("#messageAuthor \"Elena Fischer\""));
        assertTrue(screen, screen.contains("#messageBody \"See you at the lab\""));
    }

    @Test
    public void aPollWithoutACloseTimeIsListedAsOpen() throws Exception {
        Host host = launch();
        TestServer.signIn(ELENA);
        // Poll 9 is saved with a null close time and two options, each with a count of zero.
        LivePoll.savePoll("event:::1", 9, "Open all week?", LivePoll.PollType.SINGLE, "[\"Yes\", \"No\"]", null, "[0,0]",
                0, null, null, true, null, null, null);
        host.tap("Open menu").settle().tap("Sessions").settle().tap("Opening Keynote").settle();
        host.tap("Live polls").settle();
        String screen = host.screen();
        assertTrue(screen, screen.contains("#title \"Open all week?\""));
        assertTrue(screen, screen.contains("Live poll open\""));
        try (Cursor poll = LiveBaseModel.getDatabase3().query("SessionLivePolls",
                LivePoll.getPollColumns(RuntimeEnvironment.getApplication(), true), "_id = 9", null, null, null, null)) {
            assertTrue(poll.moveToFirst());
            // With no close time, isClosed is false, which the screen shows as open.
            assertFalse(new LivePoll(poll).isClosed());
        }
    }

    @Test
    public void whatFailedToSyncGoesOutAgainOnTheNextSync() throws Exception {
        launch();
        TestServer.signIn(ELENA);
        // A first poll sync pulls the event's polls, so that both exist locally before the server
        // is made unreachable.
        SessionLiveSync.getInstance().syncPollAnswers(RuntimeEnvironment.getApplication(), "event:::1", null);
        Host.idleUntil(() -> count("SELECT _id FROM SessionLivePolls") == 2);
        // a post, a direct message and a poll answer, made while the server can't be reached
        String address = server.getBaseUrl();
        // Port 0 makes the OS choose a free port; the socket is closed when the try block ends, so
        // the URL points to a port where nothing is listening and each sync fails to connect.
        try (ServerSocket gone = new ServerSocket(0)) {
            setBaseUrl("http://127.0.0.1:" + gone.getLocalPort() + "/");
        }
        // The post gets a random UUID, so it cannot collide with posts that are already stored.
        Message2 post = new Message2(UUID.randomUUID().toString(), null, AttendeeService.getInstance().getAttendee(), new Date(),
                0, 0, null, null, "Anyone up for a run?", null, null, false, new ArrayList<>(), true, null);
        SocialMessageDao.getInstance().saveMessageAndSync(post, true, false);
        MessageService.getInstance().scheduleMessageSync();
        DirectMessages.insertOutgoing(2, "Lunch?");
        AttendeeMessagingApi.getInstance().syncDirectMessages(RuntimeEnvironment.getApplication());
        // Answer index 2 is the poll's third option, so once the answer is sent, poll 1's results
        // become "[0,0,1]".
        LivePoll.saveAnswers("event:::1", 1, new JSONArray("[2]"), false);
        // The callback reports whether the poll sync succeeded; null means it has not finished
        // yet.
        AtomicReference<Boolean> polled = new AtomicReference<>();
        SessionLiveSync.getInstance().syncPollAnswers(RuntimeEnvironment.getApplication(), "event:::1", polled::set);
        Host.idleUntil(() -> polled.get() != null);
        // the post and the direct message fail as well
        long until = System.currentTimeMillis() + 2000;
        // Runs the looper for two seconds of wall-clock time, because the post and message syncs
        // report through no callback.
        Host.idleUntil(() -> System.currentTimeMillis() > until);

        // Each failed item is still queued exactly once, neither lost nor duplicated.
        assertEquals(Boolean.FALSE, polled.get());
        assertEquals(1, SocialMessageDao.getInstance().getUnsyncedMessages().size());
        assertEquals(1, unsent(DirectMessages.getUnsynchronised()));
        assertEquals(1, unsent(LivePoll.getUnsentAnswers("event:::1")));

        // the server is back: the next syncs send them
        setBaseUrl(address);
        MessageService.getInstance().scheduleMessageSync();
        AttendeeMessagingApi.getInstance().syncDirectMessages(RuntimeEnvironment.getApplication());
        SessionLiveSync.getInstance().syncPollAnswers(RuntimeEnvironment.getApplication(), "event:::1", null);
        // The three awaits accept the requests in any order, because earlier request lines stay in
        // the awaited list.
        server.awaitRequest(r -> r.equals("POST /psn_messages 200"));
        server.awaitRequest(r -> r.equals("POST /message_sync 200"));
        server.awaitRequest(r -> r.equals("POST /poll_sync 200"));
        // A request answered by the server is not yet marked sent locally, so the test waits until
        // all three queues are empty.
        Host.idleUntil(() -> unsent(LivePoll.getUnsentAnswers("event:::1")) == 0 && unsent(DirectMessages.getUnsynchronised()) == 0
                && SocialMessageDao.getInstance().getUnsyncedMessages().isEmpty());

        assertEquals(0, SocialMessageDao.getInstance().getUnsyncedMessages().size());
        assertEquals(0, unsent(DirectMessages.getUnsynchronised()));
        assertEquals(0, unsent(LivePoll.getUnsentAnswers("event:::1")));
        // the answer is counted into the poll's results
        assertEquals(1, count("SELECT _id FROM SessionLivePolls WHERE _id = 1 AND results = '[0,0,1]'"));
    }

    @Test
    public void aLikeOfAPostTheServerDoesNotKnowIsMarkedSyncedAndNotSentAgain() throws Exception {
        launch();
        TestServer.signIn(ELENA);

        // A like for a post id that the server does not know; scheduleRefresh sends pending likes
        // along with the refresh.
        LikeStore.getInstance().saveLike("no-such-post", true);
        MessageService.getInstance().scheduleRefresh();

        server.awaitRequest(r -> r.equals("POST /psn_messages/no-such-post/likes/ 404"));
        // The 404 still removes the like from the unsynced list, so it is not retried on each
        // refresh.
        Host.idleUntil(() -> LikeStore.getInstance().getUnsyncedLikes().isEmpty());
        assertTrue(LikeStore.getInstance().getUnsyncedLikes().isEmpty());
    }

    @Test
    public void anEmptyPostOrMessageIsRefusedAndNothingIsSent() throws Exception {
        Host host = launch();
        TestServer.signIn(ELENA);
        host.tap("Open menu").settle().tap("Feed").settle();

        host.tap("Post message").settle().tap("Post").settle();
        String screen = host.screen();
        // The composer's Post action still showing means the empty post was refused and the
        // composer stayed open.
        assertTrue(screen, screen.contains("#actionPost \"Post\""));
        assertTrue(SocialMessageDao.getInstance().getUnsyncedMessages().isEmpty());

        host.tap("Open menu").settle().tap("Attendees").settle().tap("Developers").settle().tap("Farid Haddad").settle();
        // The direct-message row count is taken first, so that a whitespace-only message can be
        // shown to add no row.
        int messages = count("SELECT _id FROM DirectMessages");
        host.tap("Send a message").settle().type("   ").tap("Send").settle();
        assertEquals(messages, count("SELECT _id FROM DirectMessages"));
        // takeRequests returns the full lines with their queries, so startsWith also catches
        // requests that carry a query string.
        assertTrue(server.takeRequests().stream().noneMatch(r -> r.startsWith("POST /psn_messages") || r.startsWith("POST /message_sync")));
    }
}
