package app.recommendations2

import com.pritelor.library.feature.recommendations.screen.view.RecommendationsScreen
import com.pritelor.library.feature.recommendations.screen.view.RecommendationsScreenModule
import app.providers.Provider
import app.navigation.NavigationHost
import recommendations2.RecommendationsComponent

/**
 * Recommendation feature configuration.
 */
interface RecommendationsFeature : Provider {

    /**
     * Content item cell display settings.
     */
    val cellDisplaySettings: CellDisplaySettings

    /**
     * @return instance of the recommender configuration and user input processing component. The
     * return object cannot be null.
     */
    fun createScreenViewModel(fragment: NavigationHost): RecommendationsScreen

    /**
     * The recommendations app component.
     */
    val appComponent: RecommendationsComponent

    /**
     * Recommendation labels.
     */
    val labels: LabelProvider

    /**
     * This is the module for the recommendations screen. The default implementation builds it
     * around its header provider.
     */
    fun createScreenModule(): RecommendationsScreenModule

    /**
     * Supplies the icon and the default phrase shown in a recommendation's details.
     */
    val detailsAppearance: RecommendationDetailsAppearance
}
