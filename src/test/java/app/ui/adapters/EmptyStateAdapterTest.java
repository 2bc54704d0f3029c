/*
 * Checks that EmptyStateAdapter has no rows until show is called and none after hide. While shown,
 * it has one row whose title is the constructor text and whose subtitle and icon, never given, are
 * GONE.
 */
package app.ui.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.res.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmptyStateAdapterTest {

    @Test
    public void showsOneRowOnlyWhileShownAndHidesWhatIsNotGiven() {
        Context context = RuntimeEnvironment.getApplication();
        EmptyStateAdapter adapter = new EmptyStateAdapter("Nothing here");
        assertEquals(0, adapter.getCount());

        adapter.show();
        assertEquals(1, adapter.getCount());
        // A null convertView makes the adapter build a new row, inflated against a real parent.
        View row = adapter.getView(0, null, new FrameLayout(context));
        assertEquals("Nothing here", ((TextView) row.findViewById(ResourceIds.emptyStateTitle)).getText().toString());
        assertEquals(View.GONE, row.findViewById(ResourceIds.emptyStateSubtitle).getVisibility());
        assertEquals(View.GONE, row.findViewById(ResourceIds.emptyStateIcon).getVisibility());

        adapter.hide();
        assertEquals(0, adapter.getCount());
    }
}
