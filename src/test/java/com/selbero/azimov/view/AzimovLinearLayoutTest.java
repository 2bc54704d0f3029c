/*
 * Builds an AzimovLinearLayout in a themed AppCompatActivity and checks that its size-change
 * listener fires on a size change and stops firing once cleared. It also checks that the ids held
 * in ColorResIds and DrawableResIds resolve to the app's resources.
 */
package com.selbero.azimov.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.res.ColorResIds;
import app.res.DrawableResIds;

import com.salesforce.dreamforce.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The view inside the Android host, with the app's resources and the ids that the id classes hold. */
@RunWith(RobolectricTestRunner.class)
public class AzimovLinearLayoutTest {

    @Test
    public void reportsSizeChangesAndResolvesTheAppResources() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        AzimovLinearLayout layout = new AzimovLinearLayout(activity, null);
        // A one-element array lets the lambda count calls, since a lambda cannot assign a local
        // variable.
        int[] calls = {0};
        layout.setOnSizeChangedListener(() -> calls[0]++);
        FrameLayout root = new FrameLayout(activity);
        root.addView(layout, new FrameLayout.LayoutParams(120, 80));
        activity.setContentView(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // The first layout gives the child its 120x80 size from the layout params: one size
        // change, so one call.
        root.layout(0, 0, 400, 400);
        assertEquals(1, calls[0]);

        // With the listener cleared, the new 200x100 bounds change the size without reaching the
        // old counter.
        layout.setOnSizeChangedListener(null);
        layout.layout(0, 0, 200, 100);
        assertEquals(1, calls[0]);

        // The id in ColorResIds must name the entry color_A, and the drawable id must load as a
        // ColorDrawable.
        assertEquals("color_A", activity.getResources().getResourceEntryName(ColorResIds.color_A));
        assertTrue(activity.getDrawable(DrawableResIds.drawable_A) instanceof ColorDrawable);
    }
}
