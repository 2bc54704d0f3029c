/*
 * Checks BackPressHelper.handleBack on a real FragmentActivity. With one fragment on the back
 * stack, the first call pops it and leaves the activity open. The second call, with the stack
 * empty, finishes the activity.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackPressHelperTest {

    @Test
    public void backPopsTheDetailViewThenFinishes() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(new Fragment(), "detail").addToBackStack("detail").commit();
        // Runs the commit now, so the back stack holds one entry before back is handled.
        activity.getSupportFragmentManager().executePendingTransactions();

        BackPressHelper.handleBack(activity);
        // Runs any queued pop before the stack is counted, so the count is not read too early.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());

        BackPressHelper.handleBack(activity);
        assertTrue(activity.isFinishing());
    }
}
