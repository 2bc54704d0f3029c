package recommendations2

import app.components.Component as AppComponent
import domain.DatabaseSource
import recommendations.RecommendationsUseCase as RecommendationUseCase
import domain.ScheduleUseCase
import domain.SyncHelper
import app.recommendations.RecommendationProvider2
import app.recommendations.RecommendationsRepository as SyncSource

/**
 * In RecommendationsComponentImpl, create methods build new instances while get methods return
 * shared ones.
 */
interface RecommendationsComponent : AppComponent {
    fun createRecommendationUseCase(): RecommendationUseCase
    fun getStorage(): RecommendationProvider2
    fun getSyncUseCase(): SyncSource
    fun createScheduleUseCase(): ScheduleUseCase
    fun createDatabaseSource(): DatabaseSource
    fun createSyncHelper(): SyncHelper
    fun createRecommendationsConfig(): RecommendationsConfig
}
