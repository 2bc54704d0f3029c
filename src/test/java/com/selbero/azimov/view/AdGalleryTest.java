/*
 * Exercises AdGallery with banners whose pictures arrive only when the test delivers them. One
 * case checks which view a late picture lands in; the other checks that a gallery no longer in a
 * window starts no rotation. Both tests host the gallery under a fragment committed to a bare
 * FragmentActivity and drive the main looper by hand.
 */
package com.selbero.azimov.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.model.Downloadable;
import com.selbero.azimov.model.EventDatabaseRule;

import app.util.FileCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdGalleryTest {

    // the gallery reports its banners through the app's metrics
    @Rule
    public EventDatabaseRule database = new EventDatabaseRule();

    /** A banner whose picture arrives when the test hands it over. */
    private static class SlowBanner implements Downloadable {
        FileCache.BitmapCallback callback;

        public long getVersion() {
            return 0;
        }

        public String name() {
            return "Lakeside";
        }

        public String getTitle() {
            return "https://lakeside.example/";
        }

        public void download(Context context, boolean wifiOnly, boolean async, FileCache.BitmapCallback resultCallback) {
            callback = resultCallback;
        }
    }

    @Test
    public void aBannerStillDownloadingWhenTheRotationTurnsIsShownInItsOwnView() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Fragment parent = new Fragment();
        // commitNow attaches the parent fragment at once, before the gallery is built on it.
        activity.getSupportFragmentManager().beginTransaction().add(parent, "banners").commitNow();
        SlowBanner first = new SlowBanner();
        SlowBanner second = new SlowBanner();
        AdGallery gallery = new AdGallery(parent, Arrays.asList(first, second), 1000);

        // the rotation turns before the first banner's picture is there
        gallery.showNextBanner();
        // The first banner's picture, a 1x1 bitmap, arrives only after showNextBanner has already
        // moved on.
        first.callback.onBitmapLoaded("first", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), true);
        // Runs whatever the callback posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // Stops the rotation so no further tick changes the children before the check.
        gallery.cancelTimer();

        // The first child carries tag 0, the first banner's position in the list, so the late
        // picture filled that banner's own view.
        assertEquals(0, gallery.getChildAt(0).getTag());
    }

    @Test
    public void aBannerDownloadedAfterTheGalleryLeftItsWindowStartsNoRotation() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Fragment parent = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(parent, "banners").commitNow();
        SlowBanner first = new SlowBanner();
        SlowBanner second = new SlowBanner();
        AdGallery gallery = new AdGallery(parent, Arrays.asList(first, second), 50);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Adding and removing the gallery takes it through attachment to the window and back out
        // before any picture arrives.
        content.addView(gallery);
        content.removeView(gallery);

        // The picture is delivered while the gallery is detached.
        first.callback.onBitmapLoaded("first", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), true);
        shadowOf(Looper.getMainLooper()).idle();
        // Sleeping between two idles gives any timer started by the delivery time to post and run
        // its tick.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        // no tick turned to the second banner
        assertNull(second.callback);
    }
}
