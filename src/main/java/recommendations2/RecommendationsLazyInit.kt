/*
 * Finishes recommendations setup once its component is ready, and links it to the schedule feature
 * on each model refresh. onComponentReady registers this object as a refresh listener from the
 * main thread. It also registers a RecommendationsApi built from the config with the component's
 * storage. onRefresh builds a schedule recommendations use case from the component and sets it as
 * the schedule component's event sessions source.
 */
package recommendations2

import components.ComponentLazyInit
import provider.RecommendationsApi
import app.util.AndroidUtils
import app.util.LogUtil
import app.extensions.appComponent
import app.schedule.di.ScheduleAppComponent
import com.pritelor.core.model.Product
import com.selbero.azimov.model.ModelSetup
import recommendation.schedule.DefaultScheduleRecommendationsUseCase

open class RecommendationsLazyInit : ComponentLazyInit<RecommendationsComponent>(), ModelSetup.RefreshListener {

    override fun onComponentReady(component: RecommendationsComponent) {
        AndroidUtils.runOnMainThread {
            registerLibrary()
        }
        val api = RecommendationsApi(component.createRecommendationsConfig())
        component.getStorage().registerApi("eventbase", api)
    }

    private fun registerLibrary() {
        ModelSetup.addRefreshListener(this)
    }

    override fun onRefresh() {
        try {
            val component = Product.getInstance().appComponent(RecommendationsComponent::class)
            val appComponent = Product.getInstance().appComponent(ScheduleAppComponent::class)
            appComponent.setEventSessionsSource(DefaultScheduleRecommendationsUseCase(component.createRecommendationUseCase(), component.getSyncUseCase()))
            LogUtil.logDebug("RecommendAppLazyInit", "DefaultScheduleRecommendationsUseCase successfully registered with ScheduleAppComponent")
        } catch (ex: NoClassDefFoundError) {
            LogUtil.logDebug("RecommendAppLazyInit", "No ScheduleAppComponent interface in build, ScheduleRecommendationsUseCase not registered")
        } catch (ex: IllegalArgumentException) {
            LogUtil.logDebug("RecommendAppLazyInit", "No ScheduleAppComponent found in Product, ScheduleRecommendationsUseCase not registered")
        }
    }
}
