/*
 * Robolectric tests of the OAuth login against the local TestServer. In setup the server is
 * configured with authorize and token paths under oauth2 of its own base URL. Each test launches
 * the app, reads the URL that the login dialog's web view loaded, posts credentials to that URL
 * directly, and passes the redirect it receives back into the web view's client. The assertions
 * check the requests the server recorded, whether AttendeeService reports being signed in, and the
 * stored token preferences. The login page exists only after launch, so every test launches first.
 * Calls to takeRequests whose result is unused clear earlier requests, so later checks see only
 * new ones.
 */
package oauth;

import static com.selbero.azimov.Host.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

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
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.core.SyncPrefs;

/**
 * The OAuth login (auth setting "oauth"): Loader's login step shows the sign-in service's page (its
 * stand-in in the replacement server); its code gives the tokens, whose access token signs in to the
 * event; logout from the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp", shadows = {PlayServicesShadows.Availability.class, PlayServicesShadows.Installer.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.security"})
public class OktaLoginTest {

    private TestServer server;

    @Before
    public void start() throws Exception {
        server = TestServer.startPastTheIntro();
        // The settings are given as key/value pairs. Because base_url is this server, the
        // authorize and token requests come back to it. With login required, the tests expect the
        // login dialog to be showing right after launch.
        server.askForLogin("auth_source", "oauth", "base_url", server.getBaseUrl() + "oauth2", "authorize_path", "authorize", "token_path", "token", "client_id", "lakeside-app", "redirect_uri", "https://lakeside.example/oauth/callback", "CONFIG_login_required", "true");
    }

    @After
    public void stop() {
        server.close();
    }

    /** The sign-in service's page: the user's name and password, posted with the authorization's query; where it sends the browser. */
    private static String signIn(String authorizationUrl, String user, String password) throws Exception {
        // Redirects are not followed, so the 302 and its Location header, which carries the state
        // for the redirect URI, can be read here and replayed into the web view.
        HttpURLConnection page = (HttpURLConnection) new URL(authorizationUrl).openConnection();
        page.setInstanceFollowRedirects(false);
        page.setDoOutput(true);
        page.getOutputStream().write(("username=" + user + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        assertEquals(302, page.getResponseCode());
        return page.getHeaderField("Location");
    }

    /** The login page's web view goes to the URL, as after the sign-in form. */
    private static void navigate(WebView page, String url) {
        // Calls the web view client's URL override hook directly, as a browser would on the
        // redirect. The anonymous request reports a main-frame GET redirect with no headers.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return true; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    private static WebView loginPage() {
        // Reads the web view from the most recently shown dialog, so it must be called after
        // launch has shown the login step.
        return ShadowDialog.getLatestDialog().findViewById(R.id.webDialogWebView);
    }

    @Test
    public void logsInThroughTheLoginStepAndOut() throws Exception {
        Host host = launch();
        // The "oauth" auth source is expected to select LinkedInOktaAttendeeApi as the attendee
        // service.
        assertEquals(LinkedInOktaAttendeeApi.class, AttendeeService.getInstance().getClass());
        WebView page = loginPage();
        String authorization = shadowOf(page).getLastLoadedUrl();
        // The first URL loaded must be the server's authorize endpoint with a query; this URL is
        // what signIn posts to.
        assertTrue(authorization, authorization.startsWith(server.getBaseUrl() + "oauth2/authorize?"));

        navigate(page, signIn(authorization, "ada@lakeside.example", "secret"));
        host.settle();

        List<String> sent = server.takeRequests();
        assertTrue(sent.toString(), sent.contains("POST /oauth2/token 200"));
        // The live_authenticate call is matched only by prefix and status, so any query string it
        // carries does not affect the check.
        assertTrue(sent.toString(), sent.stream().anyMatch(r -> r.startsWith("POST /live_authenticate") && r.endsWith(" 200")));
        assertTrue(AttendeeService.getInstance().isAuthenticated());
        assertEquals(DualPanelActivity.class, host.top().getClass());

        // Logout goes through the menu, Settings and a confirmation dialog, and OK confirms it.
        host.tap("Open menu").settle();
        host.tap("Settings").settle();
        host.tap("Logout").settle();
        host.tap("OK").settle();
        assertFalse(AttendeeService.getInstance().isAuthenticated());
    }

    @Test
    public void aRedirectOfAnotherAuthorizationIsRefused() throws Exception {
        launch();
        WebView page = loginPage();
        String redirect = signIn(shadowOf(page).getLastLoadedUrl(), "ada@lakeside.example", "secret");

        // Only the state parameter is replaced, so the sign-in is otherwise the same as a good
        // one. No token request may follow it.
        navigate(page, redirect.replaceAll("state=[^&]*", "state=forged"));
        // No Host is kept here, so the main looper is idled directly to let any posted work run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(server.takeRequests().stream().anyMatch(r -> r.contains("/oauth2/token")));
        assertFalse(AttendeeService.getInstance().isAuthenticated());
    }

    @Test
    public void anExpiredTokenIsRefreshedAtTheNextStartAndARefusedRefreshLogsOut() throws Exception {
        Host host = launch();
        navigate(loginPage(), signIn(shadowOf(loginPage()).getLastLoadedUrl(), "ada@lakeside.example", "secret"));
        host.settle();
        assertTrue(AttendeeService.getInstance().isAuthenticated());
        // The access token is kept so that a later check can show the refresh replaced it.
        String token = SyncPrefs.getExternalPrefs().getString("external_token", null);
        server.takeRequests();

        // not yet expired: nothing to refresh
        launch();
        assertFalse(server.takeRequests().stream().anyMatch(r -> r.contains("/oauth2/token")));

        // expired: the refresh token gives a new access token, and the session goes on
        SyncPrefs.getExternalPrefs().putLong("external_token_expires", System.currentTimeMillis() - 1000);
        launch();
        assertTrue(server.takeRequests().contains("POST /oauth2/token 200"));
        assertTrue(AttendeeService.getInstance().isAuthenticated());
        // A different stored token shows that the refresh saved a new access token.
        assertFalse(token.equals(SyncPrefs.getExternalPrefs().getString("external_token", null)));

        // expired, and the service refuses the refresh token: logged out
        SyncPrefs.getExternalPrefs().putLong("external_token_expires", System.currentTimeMillis() - 1000);
        // With an unusable refresh token, the token endpoint answers 400 and the app is expected
        // to end the session.
        SyncPrefs.getExternalPrefs().putString("external_refresh_token", "revoked");
        launch();
        assertTrue(server.takeRequests().contains("POST /oauth2/token 400"));
        assertFalse(AttendeeService.getInstance().isAuthenticated());
    }
}
