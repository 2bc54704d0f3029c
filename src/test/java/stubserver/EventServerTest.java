/*
 * Exercises EventServer, started over the built assets folder, through plain HTTP calls to the
 * events list, the event auth endpoint and the registration endpoints. The calls are chained so
 * that the token from signing in is used to register and then to read the registration back.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class EventServerTest {

    /**
     * Returns the status code, a space and the body. For codes of 400 and above it reads the error
     * stream, because HttpURLConnection's input stream throws for those codes. Callers strip the
     * first four characters to get the JSON body.
     */
    private static String call(String method, String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c.getResponseCode() + " " + new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void listsTheBundledEventAndKeepsASignedInUsersRegistrations() throws Exception {
        // try-with-resources closes the server even when an assertion fails.
        try (EventServer server = EventServer.start(new File("target/android/assets"))) {
            String base = server.getBaseUrl();
            JSONArray events = new JSONArray(call("GET", base + "events?app_code=dreamforce", null).substring(4));
            JSONObject event = events.getJSONObject(0);
            assertEquals("event", event.getString("id"));
            assertEquals("Lakeside Developer Days 2030", event.getString("title"));
            // The event's API base URL points back at this server, so calls made from the listed
            // event reach the same server.
            assertEquals(base, event.getJSONObject("app_info").getString("API_base_url"));

            // An empty password is refused with 401, while "pw" below is accepted and yields an
            // auth token.
            assertTrue(call("POST", base + "v1/auth/event", "{\"username\": \"ada\", \"password\": \"\"}").startsWith("401 "));
            String token = new JSONObject(call("POST", base + "v1/auth/event", "{\"username\": \"ada\", \"password\": \"pw\"}").substring(4))
                    .getJSONObject("data").getString("auth_token");
            String register = "{\"sso_id\": \"ada\", \"sso_token\": \"" + token + "\", \"data\": {\"object_id\": \"e-7\", \"type\": \"e\"}}";
            assertTrue(call("PUT", base + "v1/registrations/event/register", register).contains("\"Registered\""));
            String held = call("GET", base + "v1/registrations/event?sso_id=ada&sso_token=" + token, null);
            assertTrue(held, held.contains("\"event_id\":\"e-7\""));
            // A wrong token is refused with 401, so reading registrations requires the token
            // issued above.
            assertTrue(call("GET", base + "v1/registrations/event?sso_id=ada&sso_token=wrong", null).startsWith("401 "));
        }
    }
}
