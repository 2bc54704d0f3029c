/*
 * Keeps a map from source name to RecommendationProvider and turns one provider's callback-based
 * getRecommendations into an RxJava Maybe. A source must be registered before fetchRecommendations
 * is subscribed. If no provider is registered, or its canHandle refuses the types, the Maybe
 * completes without a value.
 */
package app.recommendations

import app.model.RecommendationObjectType
import io.reactivex.Maybe
import java.util.concurrent.TimeUnit

class DefaultRecommendationProvider : RecommendationProvider2{

    private val apisBySource: MutableMap<String, RecommendationProvider<*>> = HashMap()

    override fun fetchRecommendations(
        source: String,
        list: List<RecommendationObjectType>?
    ): Maybe<List<ApiRecommendation>> {
        // Work starts on subscription, so each subscriber gets its own lookup and request.
        return Maybe.defer {
            Maybe.create { emitter ->
                val api = getApi(source)
                val success =
                    if (api != null) {
                        val canDeliver = api.canHandle(list)
                        if (canDeliver) {
                            api.getRecommendations(list, object : RecommendationProvider.Callback {
                                override fun onError(s: String?) {
                                    // Callbacks can arrive after disposal, for example once the
                                    // timeout below has fired; in that case nothing is emitted.
                                    if (!emitter.isDisposed)
                                        emitter.onError(RecommendationFetchException(s))
                                }

                                override fun onSuccess(list: List<ApiRecommendation>?) {
                                    if (!emitter.isDisposed)
                                        // A null list from the provider becomes an empty list, so
                                        // subscribers never receive null.
                                        emitter.onSuccess(list ?: emptyList())
                                }
                            })
                            true
                        } else false
                    } else {
                        false
                    }

                // No registered api able to serve these types: finish without a value
                if (!success) emitter.onComplete()
            }
        }.timeout(30, TimeUnit.SECONDS)
    }

    override fun getApi(source: String): RecommendationProvider<*>? {
        return apisBySource[source]
    }

    override fun registerApi(source: String, api: RecommendationProvider<*>) {
        // Later calls with a source already in use are ignored, so the first provider registered
        // for it stays.
        if (!apisBySource.containsKey(source)) {
            apisBySource[source] = api
        }
    }
}
