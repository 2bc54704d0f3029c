package domain

import io.reactivex.Observable
import recommendations.ContentItem
import recommendations.TagFilter

/**
 * The stored recommendations of a source and object types, synced first when they are stale.
 */
interface SyncUseCase {
    fun observe(source: String?, filters: List<TagFilter>): Observable<List<ContentItem>>
}
