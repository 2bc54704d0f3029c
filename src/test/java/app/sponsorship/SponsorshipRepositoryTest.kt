package app.sponsorship

import app.data.ResultSource
import app.sponsorship.actions.SponsorshipMapping
import app.sponsorship.data.DefaultSponsorshipRepository
import app.sponsorship.model.SponsorshipData
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The schedule's sponsorships (DefaultSponsorshipRepository over the component's SponsorshipStore):
 * the stored ones show first; the service is asked again only once the stored fetch time has passed,
 * and what it gives is stored and shown.
 */
@RunWith(RobolectricTestRunner::class)
class SponsorshipRepositoryTest {

    private val fetches = AtomicInteger()

    private fun sponsorship(id: String, text: String) = SponsorshipMapping().fromJson(
        """{"sponsorships": [{"id": "$id", "day": "2030-06-03T00:00:00Z", "images": [{"url": "https://lakeside.example/$id.png",
            "width": 320, "height": 50}], "alt_text": "$text", "alt_text_color": "#000000", "color": "#FFFFFF"}]}""")

    /** The alt texts of each list of sponsorships that the repository shows. */
    private fun shown(stored: SponsorshipData, fromService: SponsorshipData): List<List<String>> {
        val store = SponsorshipComponent(Product.getInstance()).getStore().apply { store(stored) }
        val service = object : ResultSource {
            override suspend fun fetch(): SponsorshipData = fromService.also { fetches.incrementAndGet() }
        }
        val appInfo = Product.getInstance().getComponent(AppInfoProvider::class.java)
        for (i in 0 until 200) {
            if (appInfo.createAppInfo().eventCode != null) break
            Thread.sleep(50)
        }
        // the repository's work waits until the observer is subscribed, so that it sees every value
        val subscribed = CountDownLatch(1)
        val worker = Executors.newSingleThreadExecutor().apply { execute { subscribed.await() } }
        val repository = DefaultSponsorshipRepository(service, store, CoroutineScope(worker.asCoroutineDispatcher()), appInfo)
        val observer = repository.observeSponsorships().test()
        subscribed.countDown()
        // they load when the app's info is published (the event is set), not before
        appInfo.update()
        for (i in 0 until 100) {
            if (observer.valueCount() >= 2) break
            Thread.sleep(30)
        }
        Thread.sleep(200)
        return observer.values().map { data -> data.sponsorships.map { it.altText } }
    }

    @Test
    fun storedSponsorshipsShowFirstAndADueFetchReplacesThem() {
        val old = SponsorshipData(1000L, sponsorship("sp1", "Lakeside Cloud"))
        val new = SponsorshipData(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1), sponsorship("sp2", "Sample Works"))

        val shown = shown(old, new)

        assertEquals(listOf(listOf("Lakeside Cloud"), listOf("Sample Works")), shown)
        assertEquals(1, fetches.get())
        assertEquals(new.timestamp, SponsorshipStore().load().timestamp)
    }

    @Test
    fun aStoredFetchTimeNotYetPassedKeepsTheStoredOnes() {
        val stored = SponsorshipData(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1), sponsorship("sp1", "Lakeside Cloud"))

        val shown = shown(stored, SponsorshipData(0L, sponsorship("sp2", "Sample Works")))

        assertEquals(listOf(listOf("Lakeside Cloud")), shown)
        assertEquals(0, fetches.get())
    }
}
