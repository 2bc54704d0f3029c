/*
 * Checks under Robolectric that Product.getInstance() yields a ProductCustom and that its registry
 * answers each listed module type as well as ProductCustom's own overriding entries. It also
 * checks that createServices picks the AttendeeService implementation from the auth_source
 * setting. The second test rewrites that setting in the database of EventDatabaseRule before each
 * createServices call, so one test covers several modes in turn.
 */
package com.salesforce.dreamforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritelor.core.model.Product;
import com.selbero.azimov.PlayServicesShadows;
import com.selbero.azimov.model.EventDatabaseRule;
import com.selbero.azimov.services.AttendeeService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ids.LinkedInComponent;
import app.interests.InterestsComponent;
import app.meetings2.MeetingsComponent;
import app.product.core.ProductModule;
import app.product2.ProductComponent;
import app.product2.ProductComponentImpl;
import app.proxy.auth.ProxyAttendeeApi;
import app.registration.module.RegistrationFeature;
import app.reminders.ReminderComponent;
import app.schedule.di.ScheduleAppComponent;
import app.resourceids.SurveysComponent;
import contactme.ContactMeSettings;
import linkedin.login.LinkedInShareHandler;
import oauth.LinkedInOktaAttendeeApi;
import pushtags.ServiceContainer;
import recommendations2.RecommendationsComponent;
import screens.Screen;
import search.SearchComponent;
import search.SearchIndex;
import survey.ProxySurveyScreen;

/**
 * The app's start builds the event's product, ProductCustom, with the modules it registers, and its
 * auth setting chooses the login service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesShadows.Availability.class, PlayServicesShadows.Installer.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.security"})
public class ProductCustomTest {

    @Test
    public void theAppsStartBuildsProductCustomWithItsModules() {
        // Nothing in this test builds the product; it relies on the instance that already exists
        // when the application starts.
        Product product = Product.getInstance();

        assertEquals(ProductCustom.class, product.getClass());
        // a component of each module that ProductCustom registers
        for (Class<? extends app.components.Component> type : java.util.Arrays.asList(ContactMeSettings.class,
                SurveysComponent.class, InterestsComponent.class, RecommendationsComponent.class, LinkedInComponent.class,
                ScheduleAppComponent.class, RegistrationFeature.class, MeetingsComponent.class,
                ReminderComponent.class)) {
            // The class name is the failure message, so a failure names the missing module;
            // isInstance is false for null, so an absent component fails here too.
            assertTrue(type.getName(), type.isInstance(product.getComponent(type)));
        }
        // and its own entries, which replace the modules' ones
        assertTrue(product.getComponent(ProductComponent.class) instanceof ProductComponentImpl);
        // The ProductModule key must answer a ServiceContainer, a type other than its key, which
        // shows that ProductCustom's entry replaced the module's.
        assertTrue(product.getComponent(ProductModule.class) instanceof ServiceContainer);
        // Providers are looked up separately from components, through getProvider.
        assertTrue(product.getProvider(Screen.class) instanceof ProxySurveyScreen);
        // the indoor map's search, joined by ProductCustom's initializer
        assertTrue(product.getProvider(SearchComponent.class) instanceof SearchIndex);
    }

    @Rule
    public final EventDatabaseRule database = new EventDatabaseRule();

    private AttendeeService serviceFor(String authSource) {
        // Deletes any earlier auth_source row first, so each of the several calls in one test sees
        // only the value set next.
        database.exec("DELETE FROM settings_kv WHERE key = 'auth_source'");
        database.setting("auth_source", authSource);
        // Services are created anew on each call, so the result follows the setting just written.
        return Product.getInstance().createServices();
    }

    @Test
    public void theAuthSettingChoosesTheLoginService() {

        assertEquals(ProxyAttendeeApi.class, serviceFor("proxy").getClass());
        assertEquals(LinkedInOktaAttendeeApi.class, serviceFor("oauth").getClass());
        // Besides a plain mode, a JSON object whose type field is "oauth" chooses the same
        // service.
        assertEquals(LinkedInOktaAttendeeApi.class, serviceFor("{\"type\": \"oauth\"}").getClass());
        // any other mode is the account login with LinkedIn
        assertEquals(LinkedInShareHandler.class, serviceFor("linkedin").getClass());
        // The capital P does not match "proxy", so the match is case-sensitive and this falls to
        // the LinkedIn case.
        assertEquals(LinkedInShareHandler.class, serviceFor("Proxy").getClass());
        // an empty one is the default source, the proxy
        assertEquals(ProxyAttendeeApi.class, serviceFor("").getClass());
    }
}
