package recommendations2

import components.AppComponent
import domain.DatabaseSource
import domain.RecommendationUseCase
import domain.ScheduleUseCase
import domain.SyncHelper
import app.recommendations.RecommendationProvider2
import sync.SyncSource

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
