/*
 * Inflates generated view bindings inside a themed context and checks that their view fields are
 * set. It also checks that binding a view that lacks a required child fails with a
 * NullPointerException naming that child's id.
 */
package binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import com.salesforce.dreamforce.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewBindingsTest {

    /**
     * The context is wrapped in AppTheme so that layouts whose attributes come from the theme can
     * inflate.
     */
    private final Context context = new ContextThemeWrapper(
            RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void todayCardInflatesWithEveryBoundViewAndAttachesWhenAsked() {
        FrameLayout parent = new FrameLayout(context);

        // attachToParent true adds the binding's root to parent, checked below as its first child.
        TodayCardBinding today = TodayCardBinding.inflate(LayoutInflater.from(context), parent, true);

        assertNotNull(today.recyclerView);
        assertNotNull(today.titleText);
        assertNotNull(today.imageView);
        assertEquals(today.getRoot(), parent.getChildAt(0));
    }

    @Test
    public void bindingAViewWithoutTheListNamesTheMissingId() {
        // Inflated standalone, so its root does not contain the id that TodayCardBinding requires.
        RecyclerViewBinding list = RecyclerViewBinding.inflate(LayoutInflater.from(context), null, false);
        try {
            TodayCardBinding.bind(list.getRoot());
            fail();
        } catch (NullPointerException e) {
            // The message ends with the missing view's resource name. The message is passed as the
            // failure text so a mismatch shows what was thrown.
            assertTrue(e.getMessage(), e.getMessage().endsWith("id/recyclerViewId"));
        }
    }

    @Test
    public void materialCardButtonInflatesWithItsButtonAndTexts() {
        // With a null parent and no attach, only the binding's own root and fields are checked.
        CardButtonBinding card = CardButtonBinding.inflate(LayoutInflater.from(context), null, false);

        assertNotNull(card.button);
        assertNotNull(card.primaryText);
        assertNotNull(card.secondaryText);
    }
}
