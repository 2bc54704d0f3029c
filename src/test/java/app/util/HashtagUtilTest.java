/*
 * Tests HashtagUtil in three parts. It turns a message's tags into clickable spans that post a
 * navigation task on EventBus, pulls the tag words out of text, and builds a per-prefix key for
 * the last message id in SharedPrefsStore. The test class subscribes itself to the bus only around
 * the span click. onTask collects the Nav of each TaskWrapper posted in that window.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.SpannableString;
import android.text.style.ClickableSpan;

import app.events2.Nav;
import app.fragments.FeedFragment;

import bus.EventBus;

import com.selbero.azimov.model.EventDatabaseRule;
import com.selbero.azimov.model.Message2;
import com.selbero.azimov.model.SharedPrefsStore;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tasks.TaskWrapper;

@RunWith(RobolectricTestRunner.class)
public class HashtagUtilTest {

    @Rule
    public EventDatabaseRule db = new EventDatabaseRule();

    /**
     * Filled by onTask only while this instance is registered on EventBus.
     */
    private final List<Nav> posted = new ArrayList<>();

    /**
     * Otto calls this for each TaskWrapper posted while the test is registered.
     */
    @Subscribe
    public void onTask(TaskWrapper task) {
        posted.add(task.getNav());
    }

    @Test
    public void eachTagOccurrenceGetsOneSpanThatOpensTheFeedFilteredByIt() {
        // The posted Nav's fragment class is asserted below, so routes are set up before the
        // message is linked.
        Nav.initRoutes(RuntimeEnvironment.getApplication());
        // Only "fun" is in the message's tag list. "#Fun" matches regardless of case, and "#funny"
        // gets no span even though it starts with "#fun".
        Message2 message = new Message2("m1", null, null, null, 0, 0, null, null, "Go #Fun and #fun, #funny",
                null, null, false, Collections.singletonList("fun"), false, null);
        SpannableString text = HashtagUtil.linkHashtags(message);

        List<String> covered = new ArrayList<>();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        for (ClickableSpan span : spans) {
            covered.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        }
        // Sorted because the assertion should not depend on the order getSpans returns.
        Collections.sort(covered);
        assertEquals(Arrays.asList("#Fun", "#fun"), covered);

        EventBus.register(this);
        try {
            // Whichever of the two spans comes first, the expected filter is the lowercase tag
            // "fun" and the title is "#fun". A null view is enough for this click.
            spans[0].onClick(null);
        } finally {
            EventBus.unregister(this);
        }
        assertEquals(1, posted.size());
        assertEquals(FeedFragment.class.getName(), posted.get(0).getFragmentClassName());
        assertEquals("fun", posted.get(0).getSomeFilters());
        assertEquals("#fun", posted.get(0).getTitle());
    }

    @Test
    public void extractedTagsAreTheWordCharactersAfterEachHash() {
        // "#a1_b" keeps letters, digits and the underscore. "#c-d" stops at the hyphen and gives
        // "c". "# alone" gives nothing, because no word character follows the hash.
        assertEquals(Arrays.asList("a1_b", "c"), HashtagUtil.extractHashtags("#a1_b, #c-d and # alone"));
    }

    @Test
    public void theLastMessageIdIsKeptPerPrefix() {
        SharedPrefsStore.getDefault().putString(HashtagUtil.lastMessageIdKey("news"), "m1");
        // The key is the prefix appended to "last_social_message_id_".
        assertEquals("last_social_message_id_news", HashtagUtil.lastMessageIdKey("news"));
        assertTrue(HashtagUtil.isLastMessageId("news", "m1"));
        // A null prefix, or a null id for a prefix with nothing stored, gives false instead of an
        // error.
        assertFalse(HashtagUtil.isLastMessageId(null, "m1"));
        assertFalse(HashtagUtil.isLastMessageId("sports", null));
    }
}
