/*
 * Checks DefaultRecommendationProvider, which keeps one RecommendationProvider per source name and
 * turns that provider's callback into a stream. FakeProvider answers canHandle with a fixed flag
 * and calls back either onError with its text or onSuccess with its list. The asserts show that
 * the first registration under a name is not replaced. Fetching gives the list, an empty list for
 * a null result, nothing for an unknown or unable source, or a RecommendationFetchException.
 */
package app.recommendations

import app.model.RecommendationObjectType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class DefaultRecommendationProviderTest {

    private val types = listOf(RecommendationObjectType("a", "g"))
    private val recommendation = DefaultApiRecommendation("1", types[0], "connection", null, null)

    private class FakeProvider(
        private val handles: Boolean,
        private val error: String? = null,
        private val result: List<ApiRecommendation>? = null
    ) : RecommendationProvider<Any> {
        override fun canHandle(recommendationObjectTypes: List<RecommendationObjectType>?) = handles

        override fun getRecommendations(
            recommendationObjectTypes: List<RecommendationObjectType>?,
            callback: RecommendationProvider.Callback
        ) {
            // The error wins when both are set, and a null result still reaches onSuccess as null.
            if (error != null) callback.onError(error) else callback.onSuccess(result)
        }
    }

    @Test
    fun theFirstRegistrationOfASourceStays() {
        val provider = DefaultRecommendationProvider()
        val first = FakeProvider(true)
        provider.registerApi("proxy", first)
        // The second registration under proxy is ignored rather than replacing the first.
        provider.registerApi("proxy", FakeProvider(false))

        assertSame(first, provider.getApi("proxy"))
        assertNull(provider.getApi("other"))
    }

    @Test
    fun fetchDeliversResultsErrorsOrNothing() {
        val provider = DefaultRecommendationProvider()
        provider.registerApi("ok", FakeProvider(true, result = listOf(recommendation)))
        provider.registerApi("null", FakeProvider(true, result = null))
        provider.registerApi("failing", FakeProvider(true, error = "boom"))
        provider.registerApi("unable", FakeProvider(false))

        provider.fetchRecommendations("ok", types).test().assertValue(listOf(recommendation))
        provider.fetchRecommendations("null", types).test().assertValue(emptyList())
        // A provider whose canHandle is false is treated like an absent one: the fetch completes
        // with no value and no error.
        provider.fetchRecommendations("unable", types).test().assertNoValues().assertComplete()
        provider.fetchRecommendations("missing", types).test().assertNoValues().assertComplete()
        // The text passed to onError becomes the exception's message.
        val error = provider.fetchRecommendations("failing", types).test().errors().single()
        assertEquals(RecommendationFetchException::class.java, error.javaClass)
        assertEquals("boom", error.message)
    }
}
