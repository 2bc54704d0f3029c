/*
 * Plays the game feature end to end, through the UI and through GameManager, against TestServer:
 * entering and scanning codes, the leaderboard, which tracked actions are kept and sent, and the
 * sections, rank and answers read back from the server. GameManager's instances and the
 * GameUserAction table both outlive a test, so startServer clears them before each one. Work
 * started by tracking finishes on other threads, so the tests poll with until and count the
 * actions still unsynced through GameActionStore.
 */
package game;

import static com.selbero.azimov.TestServer.signIn;
import static com.selbero.azimov.Host.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.data2.GameActionStore;
import app.data2.LiveBaseModel;
import app.res.ResourceIds;

import com.selbero.azimov.Host;
import com.selbero.azimov.PlayServicesShadows;
import com.selbero.azimov.TestServer;
import com.selbero.azimov.services.AttendeeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The game against the stand-in server: a code typed on the game screen scores, the leaderboard lists
 * the player; GameManager's checks of a tracked action, the actions kept before login, and the sections
 * and the rank it reads from the server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp", shadows = {PlayServicesShadows.Availability.class, PlayServicesShadows.Installer.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.security"})
public class GameTest {

    private TestServer server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.startPastTheIntro();
        // a new install: no sections, stats, leaderboard or actions kept from an earlier test
        GameManager.instances.clear();
        LiveBaseModel.getDatabase3().delete("GameUserAction", null, null);
    }

    @After
    public void stopServer() {
        server.close();
    }

    // A condition that never holds fails here, rather than letting a later assertion fail on stale
    // state.
    private static void until(BooleanSupplier condition) throws InterruptedException {
        assertTrue(Host.idleUntil(condition));
    }

    private static int unsynced() {
        // Counts the stored actions not yet sent; the cursor is closed before returning.
        try (Cursor actions = GameActionStore.queryUnsynced()) {
            return actions.getCount();
        }
    }

    private boolean sent(String path) {
        // Drains the server's request log, so each call sees only the requests since the previous
        // drain. Returns true when one of them POSTed to the path's event endpoint and got 200.
        return server.takeRequests().stream().anyMatch(r -> r.startsWith("POST /" + path + "/event?") && r.endsWith(" 200"));
    }

    private static Map<String, Object> code(String code) {
        // The info map a CODE action is tracked with.
        return Map.of("code", code);
    }

    @Test
    public void aCodeTypedOnTheGameScreenScoresAndTheLeaderboardListsThePlayer() throws Exception {
        Host host = launch();
        signIn("ada@lakeside.example");
        // Opens the game screen from the navigation menu.
        host.tap("Open menu").settle().tap("Game").settle();

        // The keynote code scores 100 points, shown in a toast, on the score line and as rank 3 of
        // 4.
        host.tap("Enter code").settle().type("LAKE-KEYNOTE").tap("OK").settle();
        assertEquals("Attend the opening keynote: +100 points", ShadowToast.getTextOfLatestToast());
        String screen = host.screen();
        assertTrue(screen, screen.contains("#scoreValue \"100\""));
        assertTrue(screen, screen.contains("#rankValue \"3/4\""));

        // a wrong code scores nothing
        host.tap("Enter code").settle().type("LAKE-NOPE").tap("OK").settle();
        // The unknown code is reported, and the score stays at 100.
        assertEquals("Unknown code LAKE-NOPE", ShadowToast.getTextOfLatestToast());
        assertTrue(host.screen(), host.screen().contains("#scoreValue \"100\""));

        host.tap("Leaderboard").settle();
        screen = host.screen();
        // The row for rank 3 names the signed-in account and its 100 points, in that order.
        assertTrue(screen, screen.contains("#leaderboardRank \"#3\"\n        TextView #leaderboardName \"ada@lakeside.example\"\n"
                + "        TextView #leaderboardPoints \"100 points\""));
        assertTrue(screen, screen.contains("#leaderboardName \"Elena Fischer\""));

        // its view made again, as on coming back to it from the back stack: the leaderboard then fetched
        // still reaches the list
        FragmentManager screens = ((FragmentActivity) host.top()).getSupportFragmentManager();
        Fragment leaderboard = screens.findFragmentById(ResourceIds.mainPane);
        assertTrue(leaderboard instanceof LeaderboardFragment);
        List<Object> answers = new ArrayList<>();
        // A second code is tracked outside the UI. Waiting for its answer ensures the score change
        // reached the server before the view is made again.
        GameManager.getInstance().trackWithCallback(ActionType.CODE, code("LAKE-WELCOME"), (success, info) -> answers.add(success));
        until(() -> answers.size() == 1);
        // Detaching and attaching the fragment destroys and recreates its view while the fragment
        // itself is kept.
        screens.beginTransaction().detach(leaderboard).commitNow();
        screens.beginTransaction().attach(leaderboard).commitNow();
        screen = host.settle().screen();
        // The recreated view shows 150 points: the 100 of the keynote plus the welcome code's 50.
        assertTrue(screen, screen.contains("#leaderboardName \"ada@lakeside.example\"\n        TextView #leaderboardPoints \"150 points\""));
    }

    @Test
    public void aPlayerWhoScansAnotherPlayersMyCodeMeetsThem() throws Exception {
        Host host = launch();
        signIn("elena@lakeside.example");
        // The other player's "My code" tab shows her badge code; she then signs out so the next
        // player can sign in.
        String screen = host.tap("Open menu").settle().tap("Game").settle().tap("My code").settle().screen();
        assertTrue(screen, screen.contains("\"BADGE-ELENA\""));
        AttendeeService.getInstance().performLogout();

        signIn("ada@lakeside.example");
        // The app is launched again after the second sign-in, so the game starts for the new user.
        host = launch();
        host.tap("Open menu").settle().tap("Game").settle();
        // Scanning goes through the Scan screen, with the badge code typed into it.
        host.tap("Scan").settle().type("BADGE-ELENA").tap("Scan").settle();
        // Meeting another player is worth 20 points, and the toast names her.
        assertEquals("You met Elena Fischer. Meet other attendees: +20 points", ShadowToast.getTextOfLatestToast());
        screen = host.tap("Open menu").settle().tap("Game").settle().tap("My network").settle().screen();
        // The network tab shows the 20 points and the player just met.
        assertTrue(screen, screen.contains("#scoreValue \"20\"") && screen.contains("\"Elena Fischer\""));
    }

    @Test
    public void onlyAKnownUncompletedActionOfASignedInUserIsTracked() throws Exception {
        launch();
        GameManager game = GameManager.getInstance();
        // signed out: nothing is kept
        game.trackWithCallback(ActionType.CODE, code("LAKE-KEYNOTE"), null);
        assertEquals(0, unsynced());

        signIn("ada@lakeside.example");
        // Tracking checks an action against the sections, so the test waits until they are loaded.
        until(() -> game.getSection("share_email") != null);
        // an action of no section
        game.track(ActionType.ABOUT_RATE);
        assertEquals(0, unsynced());
        // an action of a section is kept and sent
        game.track(ActionType.SHARE_EMAIL);
        assertEquals(1, unsynced());
        // The stored action is sent in the background; once none is left, the server log must show
        // the POST.
        until(() -> unsynced() == 0);
        assertTrue(sent("action_add_actions"));
        // once done as often as it may be, it is not tracked again
        game.fetchSections();
        // The refetched section carries the user's state, which the next track reads.
        until(() -> game.getSection("share_email").getUser() != null);
        game.track(ActionType.SHARE_EMAIL);
        // The repeat is refused, so nothing is stored.
        assertEquals(0, unsynced());

        // the game turned off
        server.eventSettings("CONFIG_actions_enabled", "false");
        // With the game setting turned off on the server, even a code is not stored.
        game.trackWithCallback(ActionType.CODE, code("LAKE-KEYNOTE"), null);
        assertEquals(0, unsynced());
    }

    @Test
    public void actionsTrackedBeforeLoginAreKeptAndSentOnceSignedIn() throws Exception {
        launch();
        // This setting lets actions be stored while signed out.
        server.eventSettings("CONFIG_game_save_actions_before_login", "true");
        GameManager game = GameManager.getInstance();

        game.trackWithCallback(ActionType.CODE, code("LAKE-WELCOME"), null);
        // kept even though no section is known yet
        game.track(ActionType.ABOUT_RATE);
        // Idling and sleeping let both tracks finish storing.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        // Both actions are stored, the ABOUT_RATE one included, and neither is sent while signed
        // out.
        assertEquals(2, unsynced());
        assertFalse(sent("action_add_actions"));

        signIn("ada@lakeside.example");
        // the app opened again: a signed-in start refreshes the user's data
        launch();
        // The relaunch sends what was kept, and once none is left the POST must be in the log.
        until(() -> unsynced() == 0);
        assertTrue(sent("action_add_actions"));
        // The score read back becomes 50 once the server counts the sent actions.
        until(() -> Integer.valueOf(50).equals(game.fetchGlobalStats().getScore()));
    }

    @Test
    public void theSectionsTheRankAndTheAnswerToACodeAreReadFromTheServer() throws Exception {
        launch();
        signIn("ada@lakeside.example");
        GameManager game = GameManager.getInstance();
        // Waiting for a known section shows that the sections have loaded.
        until(() -> game.getSection("booth_north") != null);

        List<GameTab2> tabs = game.fetchSections();
        // Three tabs, in order: the actions tab, the code tab and the network tab.
        assertEquals(3, tabs.size());
        ActionsTab actions = (ActionsTab) tabs.get(0);
        assertEquals("Actions", actions.getLabel());
        // the tab lists its actions; a child is found by its key
        assertEquals(5, actions.getActions().size());
        // The section looked up by key carries its point value, 30.
        assertEquals(Integer.valueOf(30), game.getSection("booth_north").getValue());
        // the code that meets the player: her game_player code
        assertEquals("BADGE-ADA", ((CodeTab) tabs.get(1)).getCode());
        assertEquals("My network", tabs.get(2).getLabel());

        // no score yet: no rank among the three players
        until(() -> Integer.valueOf(3).equals(game.fetchGlobalStats().getPlayers()));
        assertNull(game.fetchGlobalStats().getRank());

        List<Object[]> answers = new ArrayList<>();
        // The callback receives whether the code scored and the message shown for it.
        game.trackWithCallback(ActionType.CODE, code("LAKE-KEYNOTE"), (success, info) -> answers.add(new Object[] {success, info}));
        until(() -> answers.size() == 1);
        assertEquals(true, answers.get(0)[0]);
        assertEquals("Attend the opening keynote: +100 points", answers.get(0)[1]);
        // the rank with the score
        until(() -> Integer.valueOf(100).equals(game.fetchGlobalStats().getScore()));
        Ranking ranking = game.fetchGlobalStats();
        assertEquals(Integer.valueOf(100), ranking.getScore());
        // With 100 points she ranks third, and the player count is now 4, one more than before she
        // scored.
        assertEquals(Integer.valueOf(3), ranking.getRank());
        assertEquals(Integer.valueOf(4), ranking.getPlayers());

        // a code scores once
        game.trackWithCallback(ActionType.CODE, code("LAKE-KEYNOTE"), (success, info) -> answers.add(new Object[] {success, info}));
        until(() -> answers.size() == 2);
        // The same code again is answered false with an already-scored message.
        assertEquals(false, answers.get(1)[0]);
        assertEquals("Already scored: Attend the opening keynote", answers.get(1)[1]);
    }
}
