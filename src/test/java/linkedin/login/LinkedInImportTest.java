package linkedin.login;

import static com.selbero.azimov.Host.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.SemanticsStrings;
import app.core.SyncPrefs;
import app.ids.LinkedInComponent;

import com.pritelor.core.model.Product;
import com.selbero.azimov.Host;
import com.selbero.azimov.PlayServicesShadows;
import com.selbero.azimov.TestServer;
import com.selbero.azimov.model.ModelSetup;
import com.selbero.azimov.services.AttendeeService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The profile's import from LinkedIn (import sources "manual,linkedin"): My Profile's details > Edit
 * button > LinkedIn opens LinkedIn's sign-in page (the stand-in's), whose sign-in gives the token
 * that reads the member's profile into the user's profile on the event's server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp", shadows = {PlayServicesShadows.Availability.class, PlayServicesShadows.Installer.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.security"})
public class LinkedInImportTest {

    /** Attendee 6 of the bundled database, and a LinkedIn member as the event's attendee of this email. */
    private static final String ADA = "ada@lakeside.example";

    private TestServer server;

    @Before
    public void start() throws Exception {
        server = TestServer.startPastTheIntro();
        // no LinkedIn session left by an earlier test
        Product.getInstance().getComponent(LinkedInComponent.class).getLoginManager().logout();
        server.askForLogin("auth_source", "eventbase", "CONFIG_import_profile_sources", "manual,linkedin");
    }

    @After
    public void stop() {
        // signed out of the account login, which would sign the next test's start in
        AttendeeService.getInstance().performLogout();
        SyncPrefs.getExternalPrefs().remove("Sync_username");
        SyncPrefs.getExternalPrefs().remove("Sync_password");
        server.close();
    }

    /** Signed in with the credentials that the account login keeps, on My Profile's LinkedIn sign-in page. */
    private static Host linkedInPage() throws InterruptedException {
        Host host = launch();
        SyncPrefs.getExternalPrefs().putString("Sync_username", ADA);
        SyncPrefs.getExternalPrefs().putString("Sync_password", "secret");
        AtomicReference<Boolean> signedIn = new AtomicReference<>();
        AttendeeService.getInstance().tryAutoLogin(signedIn::set, true);
        Host.idleUntil(() -> signedIn.get() != null);
        assertEquals(Boolean.TRUE, signedIn.get());
        host.tap("Open menu").settle().tap("My Profile").settle().tap(SemanticsStrings.myProfileViewWebprofile()).settle();
        return host.tap(SemanticsStrings.editButton()).settle().tap("LinkedIn").settle();
    }

    private List<String> requests() {
        return server.takeRequestsWithoutQueries();
    }

    /** The user's own attendee data on the event's server, with the profile's fields. */
    private JSONObject ownData() throws Exception {
        URL url = new URL(server.getBaseUrl() + "attendee_data?profile_user_id=6&token=" + SyncPrefs.getTokenFor(ModelSetup.getEventTitleOrEmpty()));
        return new JSONObject(new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void theProfileIsImportedFromTheLinkedInProfile() throws Exception {
        Host host = linkedInPage();
        assertFalse(ownData().has("first_name"));

        host.step("signin:" + ADA + ":secret").settle();

        List<String> sent = requests();
        assertTrue(sent.toString(), sent.contains("POST /linkedin/oauth/v2/accessToken 200"));
        assertTrue(sent.toString(), sent.contains("GET /linkedin/v2/me 200"));
        assertTrue(sent.toString(), sent.contains("POST /profile_update 200"));
        JSONObject data = ownData();
        assertEquals("Ada", data.getJSONObject("first_name").getString("value"));
        assertEquals("Novak", data.getJSONObject("last_name").getString("value"));
    }

    @Test
    public void aRefusedLinkedInSignInImportsNothing() throws Exception {
        Host host = linkedInPage();

        host.step("signin:nobody@lakeside.example:secret").settle();
        host.back().settle();

        List<String> sent = requests();
        assertTrue(sent.toString(), sent.contains("POST /linkedin/oauth/v2/authorization 401"));
        assertFalse(sent.toString(), sent.stream().anyMatch(r -> r.contains("/linkedin/oauth/v2/accessToken") || r.contains("/profile_update")));
        assertFalse(ownData().has("first_name"));
    }
}
