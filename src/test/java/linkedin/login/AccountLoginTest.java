/*
 * Runs the account login flow against TestServer with login required and an auth source of
 * "eventbase". The launch shows a login dialog, the test types the account's name and password
 * into it, and the server's answer to POST /live_authenticate decides whether AttendeeService
 * reports the user as signed in. The second test also signs out through the menu's Settings screen
 * and its confirmation.
 */
package linkedin.login;

import static com.selbero.azimov.Host.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.salesforce.dreamforce.R;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Host;
import com.selbero.azimov.Loader;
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



/**
 * The account login (an auth setting other than "proxy" and "oauth"; LinkedIn adds the profile):
 * Loader's login step shows the login screen, whose name and password the replacement server
 * checks; logout from the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp", shadows = {PlayServicesShadows.Availability.class, PlayServicesShadows.Installer.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.security"})
public class AccountLoginTest {

    private TestServer server;

    @Before
    public void start() throws Exception {
        server = TestServer.startPastTheIntro();
        // Set up before every test, so it is in place before each test launches the app.
        server.askForLogin("auth_source", "eventbase", "CONFIG_login_required", "true");
    }

    @After
    public void stop() {
        server.close();
    }

    /** Types into a field of the login screen. */
    private static void type(Host host, int id, String text) {
        // The login screen is the dialog fragment tagged "login" on the top activity. If it is not
        // showing, the lookup returns null and the call on it throws a NullPointerException.
        DialogFragment login = (DialogFragment) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("login");
        ((EditText) login.getDialog().findViewById(id)).setText(text);
    }

    @Test
    public void aWrongPasswordIsRefusedAtTheLoginStep() throws Exception {
        // Registers the account the server will accept.
        server.account("ada@lakeside.example", "secret");
        Host host = launch();
        // Under this auth source, the AttendeeService singleton is a LinkedInShareHandler.
        assertEquals(LinkedInShareHandler.class, AttendeeService.getInstance().getClass());

        // a wrong password: the event refuses it
        type(host, R.id.username, "ada@lakeside.example");
        type(host, R.id.password, "guess");
        // Settling first lets the typed text reach the dialog before the Log in tap.
        host.settle().tap("Log in").settle();
        // Blocks until the server has answered the authentication with 401.
        server.awaitRequest(r -> r.startsWith("POST /live_authenticate") && r.endsWith(" 401"));
        assertFalse(AttendeeService.getInstance().isAuthenticated());
    }

    @Test
    public void logsInThroughTheLoginStepAndOut() throws Exception {
        server.account("ada@lakeside.example", "secret");
        Host host = launch();
        type(host, R.id.username, "ada@lakeside.example");
        type(host, R.id.password, "secret");
        host.settle().tap("Log in").settle();
        // With the right password the server answers 200, the user counts as authenticated, and
        // the main activity is on top.
        server.awaitRequest(r -> r.startsWith("POST /live_authenticate") && r.endsWith(" 200"));
        assertTrue(AttendeeService.getInstance().isAuthenticated());
        assertEquals(DualPanelActivity.class, host.top().getClass());

        // logout, from the settings screen
        host.tap("Open menu").settle();
        host.tap("Settings").settle();
        host.tap("Logout").settle();
        // Logout asks for confirmation, and only after OK is the user signed out.
        host.tap("OK").settle();
        assertFalse(AttendeeService.getInstance().isAuthenticated());
    }
}
