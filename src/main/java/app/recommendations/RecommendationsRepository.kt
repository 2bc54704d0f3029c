package app.recommendations

import com.pritelor.core.model.MeetingId
import domain.RecommendationSync
import io.reactivex.Completable
import io.reactivex.Observable
import recommendations.ContentItem
import recommendations.TagFilter

/**
 * The recommendations kept in the user database: synced from their sources, read by type.
 */
interface RecommendationsRepository {

    /** Fetches the recommendations of one sync from its source and stores them in place of the old ones. */
    fun sync(sync: RecommendationSync): Completable

    /** When the sync last stored recommendations, 0 for never. */
    fun getLastSync(sync: RecommendationSync): Long

    /** The stored recommendations of a source (all when null) and types (all when empty), again on each change. */
    fun observeRecommendations(source: String?, filters: List<TagFilter>): Observable<List<ContentItem>>

    /** The item that each stored recommended object stands for, by object id. */
    fun observeTypes(): Observable<Map<String, MeetingId>>
}
