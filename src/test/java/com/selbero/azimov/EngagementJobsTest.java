package com.selbero.azimov;

import static com.selbero.azimov.Host.launch;
import static org.junit.Assert.assertTrue;

import android.net.Uri;


import com.pritelor.core.model.ModelCache;
import com.selbero.azimov.services.AttendeeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;
import java.util.Set;

import app.core.SyncPrefs;
import app.events2.Nav;
import app.util.ReplaceInfoUtil;

/**
 * The engagement jobs as a user reaches them from the launcher, against the stand-in server: the
 * profiles (speakers, attendees, my profile), a contact request, a survey answer, the recommendations
 * and the meetings of the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp", shadows = {PlayServicesShadows.Availability.class, PlayServicesShadows.Installer.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.security"})
public class EngagementJobsTest {

    private TestServer server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.startPastTheIntro();
    }

    @After
    public void stopServer() {
        server.close();
    }

    private List<String> requests() {
        return server.takeRequestsWithoutQueries();
    }

    @Test
    public void aSpeakersProfileOpensFromTheDrawer() {
        Host host = launch();

        host.tap("Open menu").settle().tap("Speakers").settle();
        host.tap("Dev Raman").settle();

        String screen = host.screen();
        assertTrue(screen, screen.contains("#headerTitle \"Dev Raman\""));
        assertTrue(screen, screen.contains("#headerSubtitle \"Data Engineer, Placeholder Inc\""));
        assertTrue(screen, screen.contains("\"Dev builds data pipelines for a living.\""));
    }

    @Test
    public void mySignedInProfileShowsItsTiles() throws Exception {
        Host host = launch();

        // signed in through my profile's login dialog, its fields found by their hints
        host.signInThroughTheDialog("dana@lakeside.example");
        assertTrue(AttendeeService.getInstance().isAuthenticated());

        String screen = host.screen();
        assertTrue(screen, screen.contains("#scheduleTileTitle \"Notes\""));
        assertTrue(screen, screen.contains("#tileTitle \"Settings\""));
        // the roles are the signed-in user's; the badge shows only with a QR code from the sign-in
        assertTrue(screen, screen.contains("#tileTitle \"My profile roles tile title\""));
        assertTrue(screen, !screen.contains("\"My badge\""));
    }

    @Test
    public void signedOutMyProfileOffersTheBadgeAndNoRoles() {
        Host host = launch();

        host.tap("Open menu").settle().tap("My Profile").settle();

        String screen = host.screen();
        assertTrue(screen, screen.contains("#tileTitle \"My badge\""));
        assertTrue(screen, !screen.contains("roles tile"));
    }

    @Test
    public void aContactRequestFromAnAttendeesProfileReachesTheServer() throws Exception {
        Host host = launch();
        TestServer.signIn("dana@lakeside.example");
        host.tap("Open menu").settle().tap("Attendees").settle();
        host.tap("Developers").settle();
        host.tap("Elena Fischer").settle();

        host.tap("Contact me").settle();
        host.type("Please call me").tap("Submit").settle();

        assertTrue(requests().contains("POST /v1/contact_me/event 200"));
        // the form closed on the attendee's details; the request is kept (by display type and serial) for its section
        assertTrue(host.screen(), host.screen().contains("#headerTitle \"Elena Fischer\""));
        assertTrue(new ModelCache().getPreferences().getStringSet("contactRequests", Set.of()).contains("aa-1"));
    }

    @Test
    public void aRefusedContactRequestShowsTheErrorAndIsNotMarkedSent() throws Exception {
        Host host = launch();
        TestServer.signIn("dana@lakeside.example");
        host.tap("Open menu").settle().tap("Attendees").settle();
        host.tap("Developers").settle();
        host.tap("Elena Fischer").settle();
        // the proxy no longer knows the user's token
        SyncPrefs.getExternalPrefs().putString("external_token", "expired");

        host.tap("Contact me").settle();
        host.type("Please call me").tap("Submit").settle();

        assertTrue(requests().contains("POST /v1/contact_me/event 401"));
        assertTrue(host.screen(), host.screen().contains("\"Your request could not be sent.\""));
    }

    @Test
    public void aSurveySubmittedSignedOutAsksToSignInAndSendsNothing() {
        Host host = launch();
        host.tap("Open menu").settle().tap("Surveys").settle();

        host.tap("Yes").settle().tap("Submit").settle();

        assertTrue(requests().stream().noneMatch(r -> r.contains("survey_answers")));
        assertTrue(host.screen(), host.screen().contains("\"Sign in to submit your answers.\""));
    }

    @Test
    public void aSurveyAnswerIsSubmittedAndShownAsSubmitted() throws Exception {
        Host host = launch();
        TestServer.signIn("dana@lakeside.example");
        host.tap("Open menu").settle().tap("Surveys").settle();

        host.tap("Yes").settle().tap("Submit").settle();

        assertTrue(requests().contains("POST /v1/survey_answers/event 200"));
        assertTrue(host.screen(), host.screen().contains("Button \"Submitted\""));
    }

    @Test
    public void theRecommendationsScreenShowsTheUsersMatchesFromTheServer() throws Exception {
        Host host = launch();
        TestServer.signIn("dana@lakeside.example");

        ReplaceInfoUtil.postInfo(new Nav(Uri.parse("/recommendations?type=e&source=eventbase")));
        host.settle();

        // the event API's matches of the signed-in user, for the screen's source and type
        assertTrue(requests().contains("GET /recommendations 200"));
        assertTrue(host.screen(), host.screen().contains("#tile_title \"Opening Keynote\""));
    }

    @Test
    public void theSignedInUsersMeetingsShowOnTheAgenda() throws Exception {
        launch();
        TestServer.signIn("dana@lakeside.example");

        // the app opened again: a signed-in start refreshes the user's data
        Host host = launch();
        assertTrue(requests().contains("GET /v1/meetings/event 200"));

        ReplaceInfoUtil.postInfo(new Nav(Uri.parse("/schedulev2?page=my_agenda&date=2030-09-17")));
        host.settle();
        assertTrue(host.screen(), host.screen().contains("#tv_meeting_title \"Sync roadmap chat\""));

        // its details: the meeting's name and place in the header
        host.tap("Sync roadmap chat").settle();
        assertTrue(host.screen(), host.screen().contains("#nameText \"Sync roadmap chat\""));
    }
}
