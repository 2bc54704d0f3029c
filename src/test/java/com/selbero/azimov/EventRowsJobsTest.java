package com.selbero.azimov;

import static com.selbero.azimov.Host.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.webkit.WebView;

import com.pritelor.core.model.Product;
import com.selbero.azimov.model.HtmlPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import logging.Logger;
import metrics.MetricsComponent;

/**
 * The parts that read the bundled event's rows of action tiles, discover links, banners, top filters,
 * content pages, details tabs and launcher shortcuts, each reached from the app's start as a user
 * reaches it: the drawer's rows, the screen that holds the part, or a link.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp", shadows = {PlayServicesShadows.Availability.class, PlayServicesShadows.Installer.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.security"})
public class EventRowsJobsTest {

    /** The analytics events that the app wrote out (its "Analytics" log). */
    private static final List<String> analytics = new ArrayList<>();

    static {
        // Planted in the static initializer, so it is planted once per class load rather than once
        // per test.
        Logger.plant(new Logger.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable error) {
                if ("Analytics".equals(tag)) {
                    // The list is static and shared; the lock keeps this add apart from the reads
                    // in sent().
                    synchronized (analytics) {
                        analytics.add(message);
                    }
                }
            }
        });
    }

    private TestServer server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.startPastTheIntro();
        // The list outlives each test, so it is emptied here and a test sees only its own
        // analytics.
        analytics.clear();
    }

    @After
    public void stopServer() {
        server.close();
    }

    private static Host open(String link) {
        return new Host().start(new Intent(Intent.ACTION_VIEW, Uri.parse("dreamforce://" + link))).settle();
    }

    /** Whether an analytics event that starts with the text was sent (written out). */
    private static boolean sent(String event) {
        // Flushing first writes out events still buffered by the metrics component, which would
        // otherwise be missing from the list.
        Product.getInstance().getComponent(MetricsComponent.class).getFlusher().flush();
        synchronized (analytics) {
            return analytics.stream().anyMatch(e -> e.startsWith(event));
        }
    }

    private static String loadedUrl(Host host) {
        // The top activity's webView renders nothing under Robolectric, so the shadow's last
        // loaded URL shows which page it opened.
        return shadowOf((WebView) host.top().findViewById(com.salesforce.dreamforce.R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void theActionTilesShowBySectionAndATileOpensItsLink() {
        Host host = open("/action_links");
        String screen = host.screen();
        // The screen lists views in display order, so comparing indexes checks layout: the section
        // title "At the venue" comes before its tile "Venue guide".
        assertTrue(screen, screen.indexOf("\"At the venue\"") < screen.indexOf("\"Venue guide\""));
        // The "More" section comes after the "Venues" tile and before its own tile "Code of
        // conduct".
        assertTrue(screen, screen.indexOf("\"Venues\"") < screen.indexOf("\"More\""));
        assertTrue(screen, screen.indexOf("\"More\"") < screen.indexOf("\"Code of conduct\""));

        host.tap("Venues").settle();
        assertTrue(host.screen(), host.screen().contains("\"Meeting Rooms\""));
    }

    @Test
    public void theDiscoverTilesShowTheirObjectsAndOpenThem() {
        Host host = open("/discover");
        String screen = host.screen();
        // Each discover tile is titled by the object it links: a session, a speaker, and another
        // session.
        assertTrue(screen, screen.contains("#discover_title \"Opening Keynote\""));
        assertTrue(screen, screen.contains("#discover_title \"Ada Moreno\""));
        assertTrue(screen, screen.contains("#discover_title \"Building Offline-First Apps\""));

        host.tap("Ada Moreno").settle();
        assertTrue(host.screen(), host.screen().contains("#headerSubtitle \"Chief Architect, Example Labs\""));
    }

    @Test
    public void theListPagesBannersTurnAndATapOpensTheBannersLink() throws Exception {
        Host host = launch();
        host.tap("Open menu").settle().tap("Sessions").settle();
        // the sessions list's banners turn: the next one shown is told
        assertTrue(analytics.toString(), Host.idleUntil(() -> sent("ad_banner_impression")));
        // A "#" step taps the middle of the view with that id, so whatever lies on top there gets
        // the touch.
        host.tap("#bannerContainer").settle();
        assertTrue(analytics.toString(), sent("ad_banner_click"));
        // The list banner's link opens in the app's own webView, whose screen text is the URL it
        // loaded.
        assertTrue(host.screen(), host.screen().contains("#webView \"https://lakeside.example/booths/"));

        // the tracks' banners (a banner switcher over the list) turn too
        host.back().settle().tap("Open menu").settle().tap("Tracks").settle();
        assertTrue(analytics.toString(), Host.idleUntil(() -> sent("banner_view {bannerId=")));
        assertTrue(host.screen(), host.screen().contains("#rowName \"Workshops (3)\""));
        // Drains earlier events, so the check below sees only the switcher tap.
        host.takeEvents();
        host.tap("#adImageSwitcher").settle();
        assertTrue(analytics.toString(), sent("banner_click {bannerId="));
        List<String> events = host.takeEvents();
        // Unlike the list banner, the tracks banner's link leaves the app as a VIEW intent.
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("outside the app: android.intent.action.VIEW https://lakeside.example/booths/")));
    }

    @Test
    public void aTopFilterNarrowsTheTracksTheSessionsAndTheAttendees() throws Exception {
        Host host = launch();
        host.tap("Open menu").settle().tap("Tracks").settle();
        // The row counts follow the filter: "Mobile" shows "Talks (3)" and no Keynotes, and "Data"
        // shows "Workshops (3)".
        host.tap("Mobile").settle();
        String tracks = host.screen();
        assertTrue(tracks, tracks.contains("#rowName \"Talks (3)\""));
        assertFalse(tracks, tracks.contains("Keynotes"));
        host.tap("Data").settle();
        assertTrue(host.screen(), host.screen().contains("#rowName \"Workshops (3)\""));
        assertFalse(host.screen(), host.screen().contains("Talks"));

        // The top_filter query parameter of a link chooses the filter for the sessions list, which
        // leaves out the keynote.
        String sessions = open("/events?top_filter=1").screen();
        assertTrue(sessions, sessions.contains("\"Building Offline-First Apps\""));
        assertTrue(sessions, sessions.contains("\"Testing on Real Devices\""));
        assertFalse(sessions, sessions.contains("Opening Keynote"));

        // the attendees, to a signed-in user
        TestServer.signIn("ada@lakeside.example");
        Host attendees = open("/attendee_list?top_filter=1");
        attendees.tap("Developers").settle();
        String developers = attendees.screen();
        assertTrue(developers, developers.contains("\"Farid Haddad\""));
        assertTrue(developers, developers.contains("\"Hugo Jansen\""));
        assertFalse(developers, developers.contains("Elena"));
    }

    @Test
    public void aContentPageShowsItsTextWithItsImages() throws Exception {
        Host host = open("/action_links").tap("Venue guide").settle();
        // Content pages load through the https asset host at content/<id>.html rather than from a
        // file URL.
        assertEquals("https://appassets.androidplatform.net/content/1.html", loadedUrl(host));

        String page = new String(Files.readAllBytes(new HtmlPage(1).getHtmlFile().toPath()), "UTF-8");
        assertTrue(page, page.contains("<h1>Venue guide</h1>"));
        assertTrue(page, page.contains("<img src=\"file:///android_res/drawable/art_default_image.png\">"));
    }

    @Test
    public void aSpeakersDetailsShowInTabs() {
        Host host = launch();
        host.tap("Open menu").settle().tap("Speakers").settle().tap("Ada Moreno").settle();
        String profile = host.screen();
        assertTrue(profile, profile.contains("\"Profile\""));
        assertTrue(profile, profile.contains("\"Ada designs the services behind the event platform.\""));
        // The notes field is absent until its tab is chosen; choosing it swaps the profile text
        // out.
        assertFalse(profile, profile.contains("#notesText"));

        host.tap("My notes").settle();
        assertTrue(host.screen(), host.screen().contains("#notesText"));
        assertFalse(host.screen(), host.screen().contains("Ada designs"));
    }

    @Test
    public void theEventsShortcutsArePublishedAndOpenTheirScreens() throws Exception {
        launch();
        ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        // The shortcuts are published some time after launch, so the test polls until there are
        // exactly two.
        assertTrue(Host.idleUntil(() -> shortcuts.getDynamicShortcuts().size() == 2));
        List<String> published = shortcuts.getDynamicShortcuts().stream()
                .map(s -> s.getShortLabel() + " " + s.getIntent().getDataString()).collect(Collectors.toList());
        // The labels, the links and their order must all match exactly.
        assertEquals(List.of("Sessions dreamforce:///events", "My Favorites dreamforce:///favorites"), published);

        ShortcutInfo sessions = shortcuts.getDynamicShortcuts().get(0);
        // A new Host starts from the shortcut's own intent; Host.start first destroys what the
        // previous host left open.
        String screen = new Host().start(sessions.getIntent()).settle().screen();
        assertTrue(screen, screen.contains("#listRowName \"Opening Keynote\""));
    }
}
