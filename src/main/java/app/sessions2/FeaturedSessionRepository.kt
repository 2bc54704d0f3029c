package app.sessions2

import catalog.FeaturedSession
import io.reactivex.Observable

/**
 * Gives the sessions featured under a featured phrase key.
 */
interface FeaturedSessionRepository {
    fun getFeaturedSessions(featuredPhraseKey: String): Observable<List<FeaturedSession>>
}
