package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.android.gms.maps.model.MarkerOptions;
import com.ortiz.touchview.TouchImageView;
import com.pritelor.integration.linkedin.view.LinkedInDialogActivity;
import com.salesforce.dreamforce.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Screens opened from their links (or from the screen that leads to them, with what it gives), as
 * a tap on a link or a row opens them, each showing what it is for: the beacon screens, web pages,
 * the game's screens, maps, tags, images and videos, and the routes to an alias, an activity and search results.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp", shadows = {PlayServicesShadows.Availability.class, PlayServicesShadows.Installer.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.security"})
public class ScreenLinksTest {

    private TestServer server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.startPastTheIntro();
        // A static list outlives earlier tests' maps, so it starts empty here.
        PlayServicesShadows.markers.clear();
    }

    @After
    public void stopServer() {
        server.close();
    }

    private static Host open(String link) {
        return new Host().start(new Intent(Intent.ACTION_VIEW, Uri.parse("dreamforce://" + link))).settle();
    }

    // Depth-first, parent before children; only a shown view counts, so a hidden one of the type
    // is passed over. The loop runs zero times for a view that is no ViewGroup, and null comes
    // back when nothing matches.
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The titles of the pins put on the maps since the last call. */
    private static List<String> pins() {
        List<String> titles = PlayServicesShadows.markers.stream().map(MarkerOptions::getTitle).collect(Collectors.toList());
        // Clearing after the read is what makes the next call see only newer pins.
        PlayServicesShadows.markers.clear();
        return titles;
    }

    @Test
    public void theBeaconScreensShowTheVenuesInRangeAndTheTestTriggers() {
        String radar = open("/around_me").screen();
        // no beacon is in range: the venue list says so
        assertTrue(radar, radar.contains("#radar_container"));
        // With no beacon in range the venue list shows its empty text.
        assertTrue(radar, radar.contains("#emptyViewTitle \"Beacon in range title\""));

        Host debug = open("/beacon_debug");
        String screen = debug.screen();
        assertTrue(screen, screen.contains("RadioGroup #triggerRadioGroup"));
        assertTrue(screen, screen.contains("#dwellRadioButton \"Dwell\""));
        // tap() returns the Host, so both taps chain and settle once after the trigger is sent.
        debug.tap("Dwell").tap("Send trigger").settle();
        assertTrue(debug.screen().contains("#sendTriggerButton"));
    }

    @Test
    public void aWebLinkLoadsItsPageAndAVideoLinkPlaysIt() {
        String page = server.getBaseUrl() + "agenda.html";
        // Encoded, so the page's own ":" and "/" stay inside the target_url value.
        Host host = open("/html?target_url=" + Uri.encode(page));
        WebView web = find(host.top().getWindow().getDecorView(), WebView.class);
        assertNotNull(host.screen(), web);
        // The web view's last load is the page itself, unchanged by the screen.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // a video that is no file of the app plays in the web screen's player
        String video = open("/video?target_url=" + Uri.encode(server.getBaseUrl() + "intro.mp4")).screen();
        assertTrue(video, video.contains("VideoView #videoView"));
        // Played in a video view, not a web view.
        assertTrue(video, !video.contains("#webView"));
    }

    @Test
    public void theGameScreensShowTheirBottomBarAndTheUsersStats() {
        String action = open("/game_action").screen();
        assertTrue(action, action.contains("BottomBarView #bottomBar"));
        assertTrue(action, action.contains("\"Game rules\""));
        for (String path : new String[] {"/game_rules", "/leaderboard"}) {
            String screen = open(path).screen();
            // Both screens show the stats block with its no-stats text for this user.
            assertTrue(screen, screen.contains("#userStatsContainer"));
            assertTrue(screen, screen.contains("#noStatsText"));
        }
    }

    @Test
    public void theMapsShowTheVenuesPins() {
        String venue = open("/venue/1").screen();
        assertTrue(venue, venue.contains("MapView #mapView"));
        // The map shadow's onCreate does nothing, so the module's missing-services text never
        // appears.
        assertTrue(venue, !venue.contains("Google Play services"));
        assertTrue(String.valueOf(PlayServicesShadows.markers), pins().contains("Main Hall"));

        // the full map of a venue (a tap on the details' map), with its rooms
        String detail = open("/internal_map_detail?serial=1").screen();
        assertTrue(detail, !detail.contains("Google Play services"));
        // Exact lists, in the order the markers were put on.
        assertEquals(List.of("Main Hall", "Expo Floor"), pins());

        // the venues' map
        open("/map");
        assertEquals(List.of("Main Hall", "Room A", "Room B"), pins());
    }

    @Test
    public void anAttendeesTagListsTheAttendeesWithIt() {
        Host host = open("/attendee/1");
        // the tags of the attendee's details, then one of them
        host.tap("data").settle();
        assertTrue(host.screen(), host.screen().contains("#tagsRecycler"));
        // The first tap opens the details' tags, the second the tag itself.
        host.tap("data").settle();

        String screen = host.screen();
        assertTrue(screen, screen.contains("#tag_header_container"));
        assertTrue(screen, screen.contains("#rowName \"Elena Fischer\""));
    }

    @Test
    public void picturesShowTheirImageAndAnInterstitialVideoPlaysBeforeItsScreen() {
        // The image is named by a drawable resource, so it loads without the server.
        Host zoom = open("/zoom_image?image_url=art_default_image");
        assertNotNull(find(zoom.top().getWindow().getDecorView(), TouchImageView.class).getDrawable());

        Host view = open("/view_image?target_url=art_default_image");
        assertNotNull(((ImageView) view.top().findViewById(R.id.image)).getDrawable());
        // The loading indicator is gone once the image is set.
        assertEquals(View.GONE, view.top().findViewById(R.id.loadingIndicator).getVisibility());

        String interstitial = open("/events?interstitial_fg_url=" + Uri.encode(server.getBaseUrl() + "intro.mp4")).screen();
        assertTrue(interstitial, interstitial.contains("VideoView #videoView"));
    }

    @Test
    public void anAliasAnActivityAndTheSearchResultsOpenTheirScreens() {
        // The alias with category 1 leads to a list that holds the speakers.
        String speakers = open("/event_types?category=1").screen();
        assertTrue(speakers, speakers.contains("\"Ada Moreno\""));

        assertEquals(LinkedInDialogActivity.class, open("/login_linkedin").top().getClass());

        String results = open("/search_results").screen();
        assertTrue(results, results.contains("#emptyViewTitle \"Search empty event title\""));
    }
}
