/*
 * Follows a workshop's registration from the launcher: each test launches the app against a
 * TestServer started past the intro, signs in, opens a session from the drawer and taps through
 * its details screen. It checks both the screen dump and the requests the server recorded, which
 * requests() takes as "METHOD path status" strings without query parts, so each call returns only
 * those since the previous one. The last two tests skip the screens and call the registration
 * feature's data source directly, running its suspend functions with runBlocking.
 */
package com.selbero.azimov;

import static com.selbero.azimov.Host.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.domain.Registration;
import app.res.ResourceIds;
import app.registration.EventDataSource;
import app.registration.RegistrationStatus;
import app.registration.module.RegistrationFeature;

import com.pritelor.core.model.EventType;
import com.pritelor.core.model.MeetingId;
import com.pritelor.core.model.Product;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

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
 * A session's registration as a user reaches it from the launcher, against the stand-in server's
 * registrations: the card of a workshop that needs registration registers and leaves, and
 * registering to a workshop at the same time as a held one swaps them when the user agrees.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp", shadows = {PlayServicesShadows.Availability.class, PlayServicesShadows.Installer.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.security"})
public class RegistrationJobsTest {

    private TestServer server;

    @Before
    public void startServer() throws Exception {
        // Past the intro, so launch() ends on the main screen with its drawer.
        server = TestServer.startPastTheIntro();
    }

    @After
    public void stopServer() {
        server.close();
    }

    private List<String> requests() {
        return server.takeRequestsWithoutQueries();
    }

    /** Signs in and opens a session's details from the drawer's sessions. */
    private static Host openSignedIn(String session) throws InterruptedException {
        Host host = launch();
        // Signed in after the launch, before the details screen is opened, so the screen shows the
        // signed-in registration controls.
        TestServer.signIn("ada@lakeside.example");
        // The drawer's Sessions list, then the session by its title.
        return host.tap("Open menu").settle().tap("Sessions").settle().tap(session).settle();
    }

    @Test
    public void aWorkshopIsRegisteredToAndLeftFromItsCard() throws Exception {
        Host host = openSignedIn("Workshop: Secure Mobile APIs");

        host.tap("Register").settle();
        assertTrue(requests().contains("PUT /v1/registrations/event/register 200"));
        assertTrue(host.screen(), host.screen().contains("#registrationStatus \"You are registered\""));

        host.tap("Leave").settle();
        assertTrue(requests().contains("PUT /v1/registrations/event/cancel 200"));
        assertTrue(host.screen(), host.screen().contains("#registrationButton \"Register\""));
    }

    @Test
    public void aWorkshopsStarAsksNothingFirstWhenTheRegistrationPopupIsTurnedOff() throws Exception {
        Host host = openSignedIn("Workshop: Secure Mobile APIs");
        // Turned off after the screen is open, so the star's click must read the setting when it
        // happens.
        server.eventSettings("CONFIG_event_registration_popup_enabled", "false");

        // The star has no text for tap(), so it is found by id in the window and clicked directly;
        // settle() then runs what the click posted.
        host.top().getWindow().getDecorView().findViewById(ResourceIds.favoriteIcon).performClick();
        host.settle();
        assertFalse(host.screen(), host.screen().contains("Registration popup message"));
        assertTrue(requests().contains("PUT /v1/registrations/event/register 200"));
    }

    @Test
    public void registeringToAnOverlappingWorkshopSwapsThemWhenTheUserAgrees() throws Exception {
        Host host = openSignedIn("Workshop: Secure Mobile APIs");
        host.tap("Register").settle();
        // Back to the sessions list and into the workshop that overlaps the one just registered.
        host.back().settle().tap("Workshop: Accessible Design Lab").settle();
        // Called only to drop the requests so far, so the check below sees just the swap's.
        requests();

        host.tap("Register").settle();
        assertTrue(host.screen(), host.screen().contains("\"Time conflict\""));
        host.tap("Swap").settle();

        // Order matters: the held registration is cancelled before the new one is made.
        assertEquals(List.of("PUT /v1/registrations/event/cancel 200", "PUT /v1/registrations/event/register 200"),
                requests().stream().filter(r -> r.startsWith("PUT")).collect(Collectors.toList()));
        assertTrue(host.screen(), host.screen().contains("#registrationStatus \"You are registered\""));
    }

    @Test
    public void aSessionThatNeedsNoRegistrationIsAnsweredOnceAsOneThatCannotBeRegisteredTo() throws Exception {
        launch();
        TestServer.signIn("ada@lakeside.example");
        EventDataSource source = Product.getInstance().getComponent(RegistrationFeature.class).createDataSources();
        MeetingId keynote = new MeetingId(new EventType("session"), "1");

        // A Java lambda as Kotlin's suspend block: it gets the scope and a continuation, which the
        // suspend call takes as its last argument.
        Registration registration = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> source.get(keynote, continuation));
        // A session needing no registration gets CannotRegister in one answer.
        assertEquals(RegistrationStatus.CannotRegister, registration.getStatus());
    }

    @Test
    public void theServersRegistrationsAreKeptAsTheyAreWhenTheEventHasNoTypeTablesToCorrectThem() throws Exception {
        launch();
        EventDataSource source = Product.getInstance().getComponent(RegistrationFeature.class).createDataSources();
        // Session "1" of the session type in the bundled database.
        MeetingId keynote = new MeetingId(new EventType("session"), "1");
        // Dropping the table leaves the data source nothing to correct with, so the list given
        // must come back equal.
        com.selbero.azimov.model.DatabaseHelper.getDatabase().getDatabase().execSQL("DROP TABLE type_event_links");
        List<Registration> synced = List.of(new Registration(keynote, RegistrationStatus.Registered));
        assertEquals(synced, BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> source.getCorrectedRegistrations(synced, continuation)));
    }
}
