/*
 * Exercises Nav, which turns an app link or a path into a route with a normalized path, a fragment
 * class and parameters. The rule adds a screen table giving /venues one tab, and setUp calls
 * initRoutes with the application before each test builds its links. The tests cover path and
 * serial extraction, custom prefixes, parameter aliases, tabs, shared pins, interstitials,
 * parameter matching and route registration.
 */
package app.events2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import app.fragments.AgendaListFragment;
import app.fragments.AttendeeTabsFragment;
import app.fragments.InterstitialFragment;
import app.fragments.TabbedPagerFragment;
import app.fragments.VideoFragment;

import com.selbero.azimov.model.EventDatabaseRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavTest {

    @Rule
    public EventDatabaseRule db = new EventDatabaseRule(
            "CREATE TABLE screen (path TEXT, title TEXT, unique_params TEXT, uri_params TEXT, tabs TEXT)",
            "INSERT INTO screen VALUES ('/venues', 'Venues', NULL, NULL, '[{\"tab_name\":\"Map\"}]')");

    @Before
    public void setUp() {
        Nav.initRoutes(RuntimeEnvironment.getApplication());
    }

    private static Nav link(String path) {
        // Every link shares the same scheme and "open" host, so tests pass only the path and
        // query.
        return new Nav(Uri.parse("dreamforce://open" + path));
    }

    @Test
    public void aLinkTakesItsRouteFromTheFirstSegmentsAndItsSerialFromTheLast() {
        // The last segment becomes the wildcard serial and the leading segment events_az resolves
        // to the /events route backed by AgendaListFragment.
        Nav nav = link("/events_az/12");
        assertEquals("/events", nav.getPath());
        assertEquals("12", nav.getWildcardSerial());
        assertEquals(AgendaListFragment.class.getName(), nav.getFragmentClassName());
        // A non-numeric last segment is dropped the same way, so /a/b/c becomes /a/b.
        assertEquals("/a/b", link("/a/b/c").getPath());
    }

    @Test
    public void aCustomLinkKeepsItsPrefixWhenBuiltAgain() {
        // The /custom prefix is kept in front of the route when the URL is built again.
        assertEquals("/custom/events/12", link("/custom/events/12").buildUrl(false));
    }

    @Test
    public void queryKeysGoThroughTheParameterAliases() {
        // android_url and nav_title are aliases read back as the target URL and the title, with
        // the URL percent-decoded.
        Nav nav = link("/html?android_url=http%3A%2F%2Fa.example&nav_title=Hi");
        assertEquals("http://a.example", nav.getTargetUrl());
        assertEquals("Hi", nav.getTitle());
    }

    @Test
    public void tabsOpenThroughTheTabsRouteUntracked() {
        // The query value is the encoded JSON array [{}]; a tabs parameter sends the link to /tabs
        // with TabbedPagerFragment and turns off screen tracking.
        Nav nav = link("/events?tabs=%5B%7B%7D%5D");
        assertEquals("/tabs", nav.getPath());
        assertEquals(TabbedPagerFragment.class.getName(), nav.getFragmentClassName());
        assertTrue(nav.isDontTrackScreen());

        // A screen row with a tabs column gives a plain path the tabbed fragment too, with that
        // row's one-entry array.
        Nav screen = new Nav("/venues");
        assertEquals(TabbedPagerFragment.class.getName(), screen.getFragmentClassName());
        assertEquals(1, screen.getTabsArray().length());
    }

    @Test
    public void aSharedPinLinkOpensThePinAtItsLocation() {
        // The pin segment joins three parts with underscores, the first two read as latitude 37.5
        // and longitude -122.25, and the link goes to /share_pin.
        Nav nav = link("/pin/37.5_-122.25_Booth%2012");
        assertEquals("/share_pin", nav.getPath());
        assertEquals(37.5, nav.getLocation().getLatitude(), 0);
        assertEquals(-122.25, nav.getLocation().getLongitude(), 0);
    }

    @Test
    public void anInterstitialShowsTheClipOrImageThenRedirectsToTheTarget() throws Exception {
        // A video URL picks VideoFragment and hides the action bar, an image URL picks
        // InterstitialFragment, and the original path with its other query keys such as track
        // becomes the redirect.
        Nav video = link("/events/12?interstitial_fg_url=http%3A%2F%2Fcdn.example%2Fclip.mp4&track=x");
        assertEquals("/interstitial_video", video.getPath());
        assertEquals(VideoFragment.class.getName(), video.getFragmentClassName());
        assertEquals("/events/12", video.getRedirect().getPath());
        assertEquals("x", video.getRedirect().getQueryParameter("track"));
        assertTrue(video.isHideActionbar());

        Nav image = link("/events/12?interstitial_fg_url=http%3A%2F%2Fcdn.example%2Fad.png");
        assertEquals(InterstitialFragment.class.getName(), image.getFragmentClassName());
    }

    @Test
    public void countMatchesTakesStarForAnyValueAndListsAsSubsets() throws Exception {
        Nav nav = link("/events?obj_types=e,et&track=x");
        // Two keys match: obj_types, because "et" is among e and et, and track, because "*"
        // accepts any value; missing and other are absent from the link, so neither counts, even
        // with a star.
        assertEquals(2, nav.countMatches(new JSONObject("{\"obj_types\":\"et\",\"track\":\"*\",\"missing\":\"*\",\"other\":\"e,v\"}")));
    }

    @Test
    public void aClassRegisteredTwiceFindsItsLastPathAndRoutesAreHandedOutAsCopies() {
        // AttendeeTabsFragment is registered under more than one path, and forClass returns the
        // last one, /attendees.
        assertEquals("/attendees", Nav.forClass(AttendeeTabsFragment.class).getPath());

        // forPath hands out a copy, so changing its title leaves the stored /events route
        // untouched.
        Nav copy = Nav.forPath("/events");
        copy.setTitle("Changed");
        assertNotEquals("Changed", Nav.forPath("/events").getParam("title"));
    }
}
