/*
 * Drives the app's start from the launcher or from a link through Host, against a TestServer
 * started for each test. Before launching, each test sets two stored answers, whether the terms of
 * use are accepted and whether the intro was seen, which pick the branch the start takes. It then
 * checks the top activity, the screen's text dump or the events Host recorded. The
 * security-provider step is steered through PlayServicesShadows' static fields:
 * providerInstallError picks its result and onInstall runs at that step. stopServer resets those
 * fields and the settings cache, because static state outlives a test.
 */
package com.selbero.azimov;

import static com.selbero.azimov.Host.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.multievent.view.MEGActivity;
import com.salesforce.dreamforce.R;
import com.pritelor.screen.intro.LoaderIntroActivity;
import com.selbero.azimov.model.SettingsStore;
import com.selbero.azimov.model.SharedPrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import termsofservice.TermsOfServiceProvider;

/**
 * Loader's way from the launcher icon to the main screen, through the app's own classes, and the
 * branches that it decides: terms of use, deep links, the event guide, the security check,
 * the interstitial, the intro, a database that cannot be loaded.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp", shadows = {PlayServicesShadows.Availability.class, PlayServicesShadows.Installer.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.security"})
public class LoaderFlowTest {

    // The current test's server, made in startServer and closed in stopServer.
    private TestServer server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.startWithApp();
    }

    @After
    public void stopServer() {
        server.close();
        // settings given by a test (the cache of settings outlives the test)
        SettingsStore.getInstance().clear();
        // Static fields of the shadow: without this reset the next test would get a failing
        // provider or run this test's hook again.
        PlayServicesShadows.providerInstallError = 0;
        PlayServicesShadows.onInstall = null;
    }

    // Goes through the product's own terms-of-service use case, so the answer is stored where the
    // app's start will read it.
    private static void termsAccepted(boolean accepted) {
        if (accepted) {
            Product.getInstance().getProvider(TermsOfServiceProvider.class).createUseCase().accept(Uri.parse("/terms_of_service"));
        } else {
            Product.getInstance().getProvider(TermsOfServiceProvider.class).createUseCase().revokeAcceptance();
        }
    }

    // The preference the intro check reads; false makes launch() stop at LoaderIntroActivity.
    private static void introSeen(boolean seen) {
        SharedPrefsStore.getDefault().putBoolean("PREF_had_seen_intro_screen", seen);
    }

    /** Opens a link of the app's scheme, as a notification or a browser does. */
    private static Host open(String link) {
        // Starts with a VIEW intent in place of launch() and settles before the test looks at it.
        return new Host().start(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).settle();
    }

    @Test
    public void reachesTheMainScreenWithTheDrawerOfTheBundledDatabase() {
        termsAccepted(true);
        introSeen(true);

        Host host = launch();

        assertEquals(DualPanelActivity.class, host.top().getClass());
        // The checks below match "#id \"text\"" pieces of this dump; passing the dump as the
        // message shows the whole screen when one fails.
        String screen = host.screen();
        // the drawer's sections and entries (menu_section, menu_item)
        assertTrue(screen, screen.contains("#menu_item_title \"CONFERENCE\""));
        assertTrue(screen, screen.contains("#menu_item_title \"Sessions\""));
        assertTrue(screen, screen.contains("#menu_item_title \"Speakers\""));
        assertTrue(screen, screen.contains("#menu_item_title \"Settings\""));
    }

    @Test
    public void termsOfUseShowFirstAndAgreeingGoesOn() {
        termsAccepted(false);
        introSeen(true);

        Host host = launch();

        assertEquals(DualPanelActivity.class, host.top().getClass());
        // The terms are shown inside DualPanelActivity, so their presence is checked by the agree
        // button's id.
        assertTrue(host.screen(), host.screen().contains("#tosAgreeButton"));
        host.tap("Agree").settle();
        assertEquals(DualPanelActivity.class, host.top().getClass());
        assertTrue(host.screen(), host.screen().contains("\"Sessions\""));
        // The event shows that Loader finished itself once the terms were agreed to.
        assertTrue(host.takeEvents().contains("finished Loader"));
    }

    @Test
    public void acceptedTermsAreNotShownAgain() {
        termsAccepted(true);
        introSeen(true);

        Host host = launch();

        // No recorded event names the terms path, so the terms screen was never opened.
        assertTrue(host.takeEvents().stream().noneMatch(e -> e.contains("terms_of_service")));
        assertTrue(host.screen(), !host.screen().contains("#tosAgreeButton"));
    }

    @Test
    public void aNewUserSeesTheIntroOnceAndThenTheMainScreen() {
        termsAccepted(true);
        introSeen(false);

        Host host = launch();

        assertEquals(LoaderIntroActivity.class, host.top().getClass());
        assertTrue(host.screen(), host.screen().contains("\"Welcome to Lakeside Developer Days\""));
        // The intro has two pages; the second Next leaves it for the main screen.
        host.tap("Next").settle();
        assertTrue(host.screen(), host.screen().contains("\"Your schedule\""));
        host.tap("Next").settle();
        // top() can be null after the intro finishes, so it is compared as null rather than
        // throwing; the recorded events are the message.
        assertEquals(String.valueOf(host.takeEvents()), DualPanelActivity.class, host.top() == null ? null : host.top().getClass());
    }

    @Test
    public void anIntroSeenBeforeIsSkipped() {
        termsAccepted(true);
        introSeen(true);

        Host host = launch();

        assertTrue(host.takeEvents().stream().noneMatch(e -> e.contains("LoaderIntroActivity")));
        assertEquals(DualPanelActivity.class, host.top().getClass());
    }

    @Test
    public void aDeepLinkOpensItsScreenOnceTheStartIsDone() {
        termsAccepted(false);
        introSeen(true);

        // The terms come first even for a link; Agree then leads on to the link's screen.
        Host host = open("dreamforce:///events").tap("Agree").settle();

        assertEquals(DualPanelActivity.class, host.top().getClass());
        // the sessions list of the bundled database, not the home screen
        assertTrue(host.screen(), host.screen().contains("#listRowName \"Opening Keynote\""));
        // over the start screen, with the accepted terms gone
        host.back().settle();
        // Back returns to the start's own main screen, beneath the linked one.
        assertEquals(DualPanelActivity.class, host.top().getClass());
        assertFalse(host.screen(), host.screen().contains("#tosAgreeButton"));
    }

    @Test
    public void theEventGuideLinkOpensTheMultiEventPickerAndPickingAnEventStartsIt() {
        termsAccepted(true);
        introSeen(true);

        Host host = open("dreamforce:///event_guide");

        assertEquals(host.screen(), MEGActivity.class, host.top().getClass());
        assertTrue(host.screen(), host.screen().contains("Lakeside Developer Days 2030"));
        // picking the event opens it: the start runs again up to its main screen
        host.tap("Lakeside Developer Days 2030").settle().tap("OK").settle();
        assertEquals(host.takeEvents() + host.screen(), DualPanelActivity.class, host.top().getClass());
    }

    @Test
    public void aSecurityProviderThatNeedsAnUpdateAsksAndContinueGoesOn() {
        termsAccepted(true);
        introSeen(true);
        // SERVICE_VERSION_UPDATE_REQUIRED, an error the user can resolve
        PlayServicesShadows.providerInstallError = 2;

        Host host = launch();

        // A resolvable error keeps Loader on top and shows a dialog over it.
        assertTrue(host.screen(), host.screen().contains("(dialog)"));
        assertEquals(Loader.class, host.top().getClass());
        // The button is found by its resource string, not a literal, so it matches whatever text
        // the resources give.
        host.tap(RuntimeEnvironment.getApplication().getString(R.string.play_services_continue)).settle();
        assertEquals(DualPanelActivity.class, host.top().getClass());
    }

    @Test
    public void anInterstitialShowsBeforeTheMainScreenUntilSkipped() {
        termsAccepted(true);
        introSeen(true);
        // the event's settings name an interstitial picture (set once the start has loaded its database)
        PlayServicesShadows.onInstall = () -> {
            try {
                // A long display time, so the interstitial is still up when the launch settles and
                // only the skip button moves on.
                server.eventSettings("CONFIG_interstitial_drawable", "art_default_image", "CONFIG_interstitial_display_seconds", "600");
            } catch (InterruptedException e) {
                // Runnable cannot throw the checked InterruptedException, so it is wrapped.
                throw new IllegalStateException(e);
            }
        };

        Host host = launch();

        // The interstitial is shown by Loader itself, before it hands over.
        assertEquals(Loader.class, host.top().getClass());
        assertTrue(host.screen(), host.screen().contains("#interstitialImage"));
        host.tap(RuntimeEnvironment.getApplication().getString(R.string.interstitial_skip_button_title)).settle();
        assertEquals(DualPanelActivity.class, host.top().getClass());
    }

    @Test
    public void anEventWithoutADatabaseShowsTheDatabaseError() {
        termsAccepted(true);
        introSeen(true);
        AppInfoProvider appInfo = Product.getInstance().getComponent(AppInfoProvider.class);
        // A name with no database behind it; the finally block restores the default so later tests
        // in the same JVM load the bundled one.
        appInfo.setCurrentDbName("closed");
        try {
            Host host = launch();

            assertEquals(Loader.class, host.top().getClass());
            String screen = host.screen();
            String expected = RuntimeEnvironment.getApplication().getString(R.string.database_unavailable);
            assertTrue(screen, screen.contains("(dialog)"));
            // Quoted, so the message must be a view's whole text.
            assertTrue(screen, screen.contains("\"" + expected + "\""));
            assertTrue(screen, screen.contains("\"Retry\""));
        } finally {
            appInfo.setCurrentDbName(RuntimeEnvironment.getApplication().getString(R.string.DEFAULT_DB_NAME));
        }
    }
}
