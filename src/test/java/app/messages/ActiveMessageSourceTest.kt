/*
 * Checks that ActiveMessageSource keeps only items that are neither deleted nor expired at its
 * cutoff, and that UnreadCountSource turns a failed count into zero and completes instead of
 * failing; FakeItemSource supplies fixed streams to both.
 */
package app.messages

import app.localdata.ItemSource
import app.today.TodayItem
import io.reactivex.Flowable
import java.util.Date
import org.junit.Test

class ActiveMessageSourceTest {

    private class FakeItemSource(
        private val items: Flowable<List<TodayItem>>,
        private val count: Flowable<Int> = Flowable.just(0)
    ) : ItemSource {
        override fun loadItems() = items
        override fun countItems() = count
    }

    @Test
    fun deletedAndExpiredMessagesAreLeftOut() {
        val kept = TodayItem("kept", Date(1), expiryDate = null)
        val notYetExpired = TodayItem("later", Date(1), expiryDate = Date(101))
        val expired = TodayItem("expired", Date(1), expiryDate = Date(100))
        val deleted = TodayItem("deleted", Date(1), isDeleted = true)
        val source = FakeItemSource(Flowable.just(listOf(kept, notYetExpired, expired, deleted)))

        // With the cutoff at 100, Date(101) is still ahead and stays, Date(100), equal to the
        // cutoff, counts as expired, and a null expiry is kept.
        ActiveMessageSource(source, cutoffTime = 100).observe().test()
            .assertValue(listOf(kept, notYetExpired))
    }

    @Test
    fun aFailingCountReadsAsZero() {
        val source = FakeItemSource(Flowable.empty(), Flowable.error(IllegalStateException("closed")))

        UnreadCountSource(source).observeCount().test().assertValue(0).assertComplete()
    }
}
