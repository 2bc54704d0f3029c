/*
 * Tests how ReplaceInfoUtil turns a Nav into a TaskWrapper posted on EventBus. A login requirement
 * and a remotely hosted video both rewrite the target Nav. setUp registers the test after
 * initializing routes, and tearDown unregisters it. onTask collects every posted task in between.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.events2.Nav;

import bus.EventBus;

import com.selbero.azimov.model.EventDatabaseRule;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tasks.TaskWrapper;

@RunWith(RobolectricTestRunner.class)
public class ReplaceInfoUtilTest {

    @Rule
    public EventDatabaseRule db = new EventDatabaseRule();

    /**
     * Tasks received while this instance is registered, in posting order.
     */
    private final List<TaskWrapper> posted = new ArrayList<>();

    @Subscribe
    public void onTask(TaskWrapper task) {
        posted.add(task);
    }

    /**
     * Routes are set up before anything is posted. Registering here and unregistering after each
     * test keeps this instance from receiving other tests' events.
     */
    @Before
    public void setUp() {
        Nav.initRoutes(RuntimeEnvironment.getApplication());
        EventBus.register(this);
    }

    @After
    public void tearDown() {
        EventBus.unregister(this);
    }

    @Test
    public void aScreenIsPostedAsATaskMarkedRootAndInterstitialAsAsked() {
        // With the flag true and the interstitial image path, exactly one task is posted, and it
        // is marked both root and interstitial.
        ReplaceInfoUtil.postInfoWithFlag(new Nav("/interstitial_image"), true);
        assertEquals(1, posted.size());
        assertTrue(posted.get(0).isRoot());
        assertTrue(posted.get(0).isInterstitial());
    }

    @Test
    public void aLinkThatNeedsLoginOpensTheLoginFirstWithARedirectBack() {
        // Forcing login replaces the target with "/login". The original Nav travels along as its
        // redirect.
        Nav nav = new Nav("/events");
        nav.setForceLogin(true);
        ReplaceInfoUtil.postInfo(nav);
        assertEquals("/login", posted.get(0).getNav().getPath());
        assertEquals("/events", posted.get(0).getNav().getRedirect().getPath());
    }

    @Test
    public void aVideoThatIsNoBundledFileOpensAsAWebPage() {
        // A "/video" Nav with an https target is rewritten to the "/html" screen with the same
        // target URL.
        Nav nav = new Nav("/video");
        nav.setTargetUrl("https://v.example/clip");
        ReplaceInfoUtil.postInfo(nav);
        assertEquals("/html", posted.get(0).getNav().getPath());
        assertEquals("https://v.example/clip", posted.get(0).getNav().getTargetUrl());
    }
}
