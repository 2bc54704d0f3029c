/*
 * Tests how UrlTemplateResolver fills {:name:} placeholders in a URL's query string. Known values
 * are substituted and URL-encoded, a placeholder whose known value is missing drops its whole
 * parameter, and an unrecognized placeholder is blanked. Values come from SyncPrefs' external
 * prefs, and EventDatabaseRule supplies the app state the resolver reads.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import app.core.SyncPrefs;

import com.selbero.azimov.model.EventDatabaseRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlTemplateResolverTest {

    @Rule
    public EventDatabaseRule db = new EventDatabaseRule();

    /**
     * Each call uses a new resolver with the application context, so no state carries over between
     * resolves.
     */
    private static String resolve(String url) {
        return new UrlTemplateResolver().resolve(RuntimeEnvironment.getApplication(), url);
    }

    @Test
    public void knownValuesFillEveryPlaceholderAndMissingOnesDropTheirParameter() {
        // "tok" fills both client_auth_token placeholders. {:user.Id:} has no stored value, so
        // "u=..." and its "&" disappear.
        SyncPrefs.getExternalPrefs().putString("external_token", "tok");
        assertEquals("https://x.example/a?c=tok&k=v&d=tok",
                resolve("https://x.example/a?c={:client_auth_token:}&u={:user.Id:}&k=v&d={:client_auth_token:}"));
        assertEquals("https://x.example/a?k=v", resolve("https://x.example/a?u={:user.Id:}&k=v"));
        // an email's "+" and "@" stay inside its parameter
        SyncPrefs.getExternalPrefs().putString("external_user_profile_email", "ada+news@lakeside.example");
        // The "+" is encoded as %2B and the "@" as %40, so the address stays one parameter value.
        assertEquals("https://x.example/a?e=ada%2Bnews%40lakeside.example&k=v", resolve("https://x.example/a?e={:auth.custom.email:}&k=v"));
    }

    @Test
    public void unknownPlaceholdersAreBlankedButKeepTheirParameter() {
        // Neither "unknown.thing" nor "a|b" is recognized, so "t=" and "s=" remain with empty
        // values.
        assertEquals("https://x.example/a?k=v&t=&s=", resolve("https://x.example/a?k=v&t={:unknown.thing:}&s={:a|b:}"));
    }
}
