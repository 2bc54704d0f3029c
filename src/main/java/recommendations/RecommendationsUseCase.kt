package recommendations

import io.reactivex.Observable

/**
 * Gives the recommendations of a request, again whenever they change.
 */
interface RecommendationsUseCase {
    fun execute(request: RecommendationsRequest): Observable<RecommendationsResult>
}
