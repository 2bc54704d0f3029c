/*
 * Dependency contract for the recommendations feature, extending Component, with factory and
 * accessor methods for use cases, storage, repository, database source, sync helper and
 * configuration. Note that getSyncUseCase returns the RecommendationsRepository.
 */
package recommendations2

import app.components.Component
import domain.DatabaseSource
import recommendations.RecommendationsUseCase
import domain.ScheduleUseCase
import domain.SyncHelper
import app.recommendations.RecommendationProvider2
import app.recommendations.RecommendationsRepository

interface RecommendationsComponent : Component {
    fun createRecommendationUseCase(): RecommendationsUseCase
    fun getStorage(): RecommendationProvider2
    fun getSyncUseCase(): RecommendationsRepository
    fun createScheduleUseCase(): ScheduleUseCase
    fun createDatabaseSource(): DatabaseSource
    fun createSyncHelper(): SyncHelper
    fun createRecommendationsConfig(): RecommendationsConfig
}
