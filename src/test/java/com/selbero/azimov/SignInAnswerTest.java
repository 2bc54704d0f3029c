/*
 * Robolectric tests that sign in through My Profile's login dialog and check what the sign-in's
 * reply produces: a fetch of the attendee database followed by a ProfileEvent on the bus, the
 * joined and listed roles, and the QR code in the badge viewer. Each test gets its own server from
 * startServer, which is closed in stopServer, so recorded requests do not carry over between
 * tests.
 */
package com.selbero.azimov;

import static com.selbero.azimov.Host.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;


import bus.EventBus;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selbero.azimov.services.AttendeeService;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What the sign-in's answer gives a signed-in attendee, against the stand-in server: the attendee
 * database that the sign-in's sync fetches, the roles on My Profile's roles tile and in the roles
 * list, and the badge that My badge shows.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp", shadows = {PlayServicesShadows.Availability.class, PlayServicesShadows.Installer.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.security"})
public class SignInAnswerTest {

    private TestServer server;

    @Before
    public void startServer() throws Exception {
        // The server must be up before the lazily loaded application starts, because the app reads
        // its base URL from the setting that TestServer.start writes; startPastTheIntro also takes
        // the app past the terms and intro.
        server = TestServer.startPastTheIntro();
    }

    @After
    public void stopServer() {
        // Runs even when a test fails, so the next test's startServer begins with a fresh server
        // and an empty request log.
        server.close();
    }

    /** Signs in as Ada through My Profile's login dialog. */
    private static Host signedInAsAda() {
        return launch().signInThroughTheDialog("ada@lakeside.example");
    }

    // A bus subscriber that only records that a ProfileEvent arrived; the AtomicBoolean lets
    // Host.idleUntil poll the flag set by the handler.
    public static class ProfileEvents {
        final AtomicBoolean posted = new AtomicBoolean();

        @Subscribe
        public void onProfile(AttendeeService.ProfileEvent event) {
            posted.set(true);
        }
    }

    @Test
    public void theSignInsAttendeeSyncFetchesTheAttendeeDatabaseAndPostsItsProfileEvent() throws Exception {
        ProfileEvents events = new ProfileEvents();
        // Registered before signing in so that an event posted during the sign-in is not missed,
        // and unregistered in finally so a failed assertion does not leave it subscribed.
        EventBus.register(events);
        try {
            signedInAsAda();
            // awaitRequest compares each request line with its query removed, in the form "METHOD
            // path status".
            server.awaitRequest(r -> r.equals("GET /databases/attendees/event 200"));
            assertTrue(Host.idleUntil(events.posted::get));
        } finally {
            EventBus.unregister(events);
        }
    }

    @Test
    public void anAttendeesRolesShowOnTheRolesTileAndInTheRolesList() {
        Host host = signedInAsAda();
        String screen = host.screen();
        // The screen dump renders views as "#id \"text\"", so the tile's title must be both roles
        // joined with ", ".
        assertTrue(screen, screen.contains("#tileTitle \"Speaker, Volunteer\""));

        // Tapping the tile by its joined text opens the roles list, where each role is its own
        // quoted row.
        screen = host.tap("Speaker, Volunteer").settle().screen();
        assertTrue(screen, screen.contains("\"Speaker\"") && screen.contains("\"Volunteer\""));
    }

    @Test
    public void myBadgeOpensTheViewerWithTheAttendeesBadgeCode() throws Exception {
        Host host = signedInAsAda();
        host.tap("My badge").settle();

        // The badge viewer is a DialogFragment found on the top activity under the tag
        // "barcode_viewer".
        DialogFragment viewer = (DialogFragment) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("barcode_viewer");
        ImageView code = findImage(viewer.requireDialog().getWindow().getDecorView());
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // The pixels are read row by row into ARGB ints, with a stride equal to the width, which
        // is the layout RGBLuminanceSource expects; ZXing then binarizes and decodes them.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        assertEquals("BADGE-ADA", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
    }

    // Depth-first, pre-order search for the first ImageView that holds a BitmapDrawable; it
    // returns null if the tree has none.
    private static ImageView findImage(android.view.View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            return (ImageView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ImageView found = findImage(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
