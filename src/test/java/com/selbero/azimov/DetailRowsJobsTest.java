/*
 * Each test launches the app through Host with the test server running, walks to a details row by
 * taps, and checks the requests made, the intents that leave the app, or the state of the row's
 * views. Calls to takeRequests and takeEvents drain what has been gathered so far, so the later
 * assertions see only what the row's own tap caused. The google_play test writes its own display
 * row and extension row into the database after launch and before it opens the session, so the
 * details screen reads them.
 */
package com.selbero.azimov;

import static com.selbero.azimov.Host.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.salesforce.dreamforce.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import app.util.AndroidUtils;

/**
 * The details rows that read the bundled event's extension rows (DetailRowItem), each reached from the app's start
 * as a user reaches it: a session's document, a speaker's email, a session's embedded page, a venue's related venues and
 * its rooms' map.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp", shadows = {PlayServicesShadows.Availability.class, PlayServicesShadows.Installer.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.security"})
public class DetailRowsJobsTest {

    // One per test: started in startServer and closed in stopServer.
    private TestServer server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.startPastTheIntro();
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void aSessionsDocumentDownloadsWithTheSignInsTokenAndOpens() throws Exception {
        Host host = launch();
        // Signs in after launch, so the document is fetched with the signed-in user's token.
        TestServer.signIn("ada@lakeside.example");
        host.tap("Open menu").settle().tap("Sessions").settle().tap("Opening Keynote").settle();
        // Drains the requests and events of the navigation, so the checks below see only the
        // document tap.
        server.takeRequests();
        host.takeEvents();
        host.tap("Keynote slides").settle();

        assertTrue(server.takeRequests().contains("GET /documents/keynote-slides.pdf 200"));
        // Host records an intent it cannot resolve inside the app as "outside the app:", followed
        // by the chooser's action, the wrapped intent's action and its data. Here that data is a
        // content URI under the app's file provider.
        assertTrue(host.takeEvents().stream().anyMatch(e -> e.startsWith(
                "outside the app: android.intent.action.CHOOSER android.intent.action.VIEW content://com.salesforce.dreamforce.fileprovider/")));
        // The row is the parent of the TextView whose text is exactly the title; its icon is
        // looked up inside that row.
        View row = (View) Host.findView(host.top().getWindow().getDecorView(),
                v -> v instanceof TextView && "Keynote slides".contentEquals(((TextView) v).getText())).getParent();
        assertTrue(host.screen(), host.screen().contains("#subtitleText \"700 B\""));
        // The drawable's source resource shows that the row's icon switched to the downloaded one.
        assertEquals(R.drawable.documentDownloaded,
                shadowOf(((ImageView) row.findViewById(R.id.iconImage)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aSpeakersEmailRowHandsTheAddressToTheMailApp() {
        Host host = launch();
        host.tap("Open menu").settle().tap("Speakers").settle().tap("Ada Moreno").settle();
        // Drains the events of the navigation, so the check sees only the email tap.
        host.takeEvents();
        host.tap("Detail action exchange email").settle();
        // For a mail, Host prints the EXTRA_EMAIL addresses of the intent inside the chooser
        // instead of a data string.
        assertTrue(host.takeEvents().contains(
                "outside the app: android.intent.action.CHOOSER android.intent.action.SEND ada.moreno@example.com"));
    }

    @Test
    public void aSessionsGooglePlayRowOpensTheStoreWhenNoAppTakesItsLink() {
        Host host = launch();
        // Adds a details row of style google_play for table 'e', whose options carry the Android
        // package name the store link is built from.
        com.selbero.azimov.model.DatabaseHelper.getDatabase().getDatabase().execSQL("INSERT INTO details_display (type, style, "
                + "sort_order, header_title, data_extension_key, options, editable, hidden) VALUES ('e', 'google_play', 21, "
                + "'Get the app', 'google_play', '{\"android_package_name\": \"com.example.lakeside\"}', 0, 0)");
        com.selbero.azimov.model.DatabaseHelper.getDatabase().getDatabase().execSQL("INSERT INTO data_extensions (table_name, "
                + "serial_ref, key, value, sort_order) VALUES ('e', 1, 'google_play', 'lakeside://store', 1)");
        host.tap("Open menu").settle().tap("Sessions").settle().tap("Opening Keynote").settle();
        host.takeEvents();
        host.tap("Detail action google play").settle();
        assertTrue(host.takeEvents().contains("outside the app: android.intent.action.VIEW market://details?id=com.example.lakeside"));
    }

    @Test
    public void aSessionsEmbeddedPageShowsAtItsHeight() {
        Host host = launch();
        host.tap("Open menu").settle().tap("Sessions").settle().tap("Opening Keynote").settle();
        // Finds the embedded page by the URL its WebView last loaded, session e-1's page.
        WebView page = (WebView) Host.findView(host.top().getWindow().getDecorView(), v -> v instanceof WebView
                && "https://lakeside.example/sessions/e-1".equals(shadowOf((WebView) v).getLastLoadedUrl()));
        assertTrue(host.screen(), page != null);
        // The page's container is 240 dp high, converted to pixels the way the app converts them.
        assertEquals(AndroidUtils.dipToPixels(240), ((View) page.getParent()).getHeight());
    }

    @Test
    public void aVenuesRelatedVenuesOpenTheirDetails() {
        Host host = launch();
        host.tap("Open menu").settle().tap("Venues").settle().tap("Meeting Rooms").settle().tap("Room A").settle();
        // A related venue on Room A's details opens the details of that venue.
        host.tap("Expo Floor").settle();
        assertTrue(host.screen(), host.screen().contains("#headerTitle \"Expo Floor\""));
    }

    @Test
    public void aVenuesRoomsMapZoomsOnATap() {
        Host host = launch();
        host.tap("Open menu").settle().tap("Venues").settle().tap("Halls").settle().tap("Main Hall").settle();
        // Host labels an id-less ImageView that has a drawable as "(image)", so this taps the
        // rooms' map picture.
        host.tap("(image)").settle();
        // After the tap, the zoomable TouchImageView shows the picture.
        assertTrue(host.screen(), host.screen().contains("TouchImageView \"(image)\""));
    }
}
