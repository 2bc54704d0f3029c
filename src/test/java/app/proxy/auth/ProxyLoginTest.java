package app.proxy.auth;

import static com.selbero.azimov.Host.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;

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

import java.util.List;

import res.ids;

/**
 * The proxy login (auth setting "proxy"): Loader's login step asks for the proxy account, which the
 * replacement server checks, then signs in to the event with it; logout from the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp", shadows = {PlayServicesShadows.Availability.class, PlayServicesShadows.Installer.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.security"})
public class ProxyLoginTest {

    private TestServer server;

    @Before
    public void start() throws Exception {
        server = TestServer.startPastTheIntro();
        server.askForLogin("auth_source", "proxy", "CONFIG_login_required", "true");
    }

    @After
    public void stop() {
        server.close();
    }

    /** Types into a field of the login dialog. */
    static void type(Host host, int id, String text) {
        DialogFragment login = (DialogFragment) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("login");
        ((TextInputLayout) login.getDialog().findViewById(id)).getEditText().setText(text);
    }

    @Test
    public void logsInThroughTheLoginStepAndOut() throws Exception {
        // an account that the proxy knows
        server.account("ada@lakeside.example", "secret");

        Host host = launch();
        assertEquals(ProxyAttendeeApi.class, AttendeeService.getInstance().getClass());
        assertTrue(host.screen(), host.screen().contains("#view_id_login_password"));

        // a wrong password: the proxy refuses it, nothing is stored
        type(host, ids.view_id_login_username, "ada@lakeside.example");
        type(host, ids.view_id_login_password, "guess");
        host.tap("Login button").settle();
        assertTrue(server.takeRequests().stream().anyMatch(r -> r.startsWith("POST /v1/auth/") && r.endsWith(" 401")));
        assertFalse(AttendeeService.getInstance().isAuthenticated());
        assertEquals(Loader.class, host.top().getClass());

        // the right one: the proxy's token signs in to the event, and the app goes on
        host = launch();
        type(host, ids.view_id_login_username, "ada@lakeside.example");
        type(host, ids.view_id_login_password, "secret");
        host.tap("Login button").settle();
        List<String> sent = server.takeRequests();
        assertTrue(sent.toString(), sent.stream().anyMatch(r -> r.startsWith("POST /live_authenticate") && r.endsWith(" 200")));
        assertTrue(AttendeeService.getInstance().isAuthenticated());
        assertEquals(DualPanelActivity.class, host.top().getClass());

        // logout, from the settings screen
        host.tap("Open menu").settle();
        host.tap("Settings").settle();
        host.tap("Logout").settle();
        host.tap("OK").settle();
        assertFalse(AttendeeService.getInstance().isAuthenticated());
    }
}
