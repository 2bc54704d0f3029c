/*
 * Builds a JalleTroDataSource from the schedule and user database sources and registers it with
 * the AppConfigProvider component taken from the Product instance during initialization. The two
 * caught failure kinds are logged at debug level and swallowed, so initialization continues
 * without the data source; any other exception propagates.
 */
package app.jalletro

import app.components.ComponentInitializer
import app.data.local.UserDatabaseSource
import app.data2.DatabaseManager
import app.db.query.DatabaseObservable
import app.extensions.getAppComponent2
import app.schedule.di.AppConfigProvider
import app.util.LogUtil
import com.pritelor.core.model.Product
import com.pritelor.proxy.ProxyComponent
import ou.a_2

class JalleTroInitializer : ComponentInitializer<ProxyComponent>() {

    companion object {
        private const val TAG = "ProxyAppLazyInitializer"
    }

    override fun initialize(component: ProxyComponent) {

        // Per their log messages, NoClassDefFoundError stands for a build without the component
        // interface and IllegalArgumentException for a Product without that component.
        try {
            Product
                .getInstance()
                .getAppComponent2(AppConfigProvider::class)
                .registerJalleTroDataSource(
                    JalleTroDataSource(
                        scheduleDatabaseObservable = DatabaseObservable()
                            .t0(a_2.c()),
                        userDatabaseObservable = UserDatabaseSource()
                            .t0(a_2.c())
                            .l0(DatabaseManager::getWritableDatabase)
                            .B0(1)
                            .n1()
                    )
                )
            // Reached only when registration returned without throwing.
            LogUtil.logDebug(
                TAG,
                "DefaultJalleTroDataSource successfully registered with ScheduleAppComponent"
            )
        } catch (e: NoClassDefFoundError) {
            // No ScheduleAppComponent interface in build, JalleTroDataSource not registered
            LogUtil.logDebug(
                TAG,
                "No ScheduleAppComponent interface in build, JalleTroDataSource not registered"
            )
        } catch (e2: IllegalArgumentException) {
            // No ScheduleAppComponent found in Product, JalleTroDataSource not registered
            LogUtil.logDebug(
                TAG,
                "No ScheduleAppComponent found in Product, JalleTroDataSource not registered"
            )
        }
    }
}
