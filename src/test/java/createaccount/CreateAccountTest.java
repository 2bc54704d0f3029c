/*
 * Opens the create-account screen by deep link inside DualPanelActivity, fills its text fields and
 * taps submit, then asks TestServer whether a create request went out. fields walks the window's
 * views to find the form's text fields in order, fill puts values into them by position, and
 * takeRequests drains the server's log so each check sees only the requests made since the last
 * drain. A valid form must produce a 201 and an account that can sign in. Three invalid forms must
 * each show their message and send nothing.
 */
package createaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Host;
import com.selbero.azimov.PlayServicesShadows;
import com.selbero.azimov.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import app.config.SemanticsStrings;

/**
 * The create-account screen (route /create_account): the form of the event's fields, checked on the
 * screen, is sent to the replacement server, which makes the account.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp", shadows = {PlayServicesShadows.Availability.class, PlayServicesShadows.Installer.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.security"})
public class CreateAccountTest {

    private TestServer server;

    @Before
    public void start() throws Exception {
        server = TestServer.startPastTheIntro();
    }

    @After
    public void stop() {
        server.close();
    }

    // Walks the view tree depth-first, collecting EditText views in child order; an EditText's own
    // children are not visited. fill relies on this order matching the form's fields.
    private static List<EditText> fields(View view, List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                fields(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private Host openForm() {
        Host.launch();
        // The intent uses the app's deep-link scheme with the create_account path and names
        // DualPanelActivity explicitly; settle lets the screen finish opening.
        return new Host().start(new Intent(Intent.ACTION_VIEW, Uri.parse("dreamforce:///create_account"))
                .setClass(RuntimeEnvironment.getApplication(), DualPanelActivity.class)).settle();
    }

    private static void fill(Host host, String... values) {
        List<EditText> fields = fields(host.top().getWindow().getDecorView(), new ArrayList<>());
        // Values map to fields by position: name, email, password, confirmation. Passing more
        // values than there are fields makes get throw.
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setText(values[i]);
        }
    }

    @Test
    public void aNewAccountThroughTheFormReachesTheServer() throws Exception {
        Host host = openForm();
        // Drops the requests that launching and opening the form made, so the later check sees
        // only the submit.
        server.takeRequests();

        fill(host, "Ada", "ada@lakeside.example", "secret123", "secret123");
        host.tap(SemanticsStrings.createAccountSubmitButtonTitle()).settle();

        // The server answers the submit with 201.
        assertTrue(server.takeRequests().contains("POST /create_account 201"));
        // she signs in with the password she chose
        TestServer.signIn("ada@lakeside.example", "secret123");
    }

    @Test
    public void theFormChecksItsFieldsBeforeSending() {
        Host host = openForm();
        server.takeRequests();

        // Seven characters is one short of the 8 the message names.
        fill(host, "Ada", "ada@lakeside.example", "secret1", "secret1");
        host.tap(SemanticsStrings.createAccountSubmitButtonTitle()).settle();
        assertTrue(host.screen(), host.screen().contains(SemanticsStrings.createAccountPasswordShortMessage(8)));

        // The two passwords differ only in their last character.
        fill(host, "Ada", "ada@lakeside.example", "secret123", "secret124");
        host.tap(SemanticsStrings.createAccountSubmitButtonTitle()).settle();
        assertTrue(host.screen(), host.screen().contains(SemanticsStrings.createAccountPasswordsMismatchMessage()));

        // An email with a dot in place of the at sign.
        fill(host, "Ada", "ada.lakeside.example", "secret123", "secret123");
        host.tap(SemanticsStrings.createAccountSubmitButtonTitle()).settle();
        assertTrue(host.screen(), host.screen().contains(SemanticsStrings.createAccountEmailInvalidFormatMessage()));

        // None of the three rejected forms sent a request.
        assertEquals(0, server.takeRequests().size());
    }
}
