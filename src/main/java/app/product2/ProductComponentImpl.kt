/*
 * Wires session-status handling for one product. A local source reads the product's offline
 * SQLCipher database, feeding a repository that runs on an IO scope. An updater and a
 * SessionStatusEnricher, exposed as meetingDataSource, both share that single repository.
 * Releasing the component asks the repository to refresh statuses before the base release runs.
 */
package app.product2

import app.dbsetup.AppModule
import app.extensions.getAppComponent
import app.sessions.EventItemsSource
import app.storage.SessionStatusStore
import catalog.CategoryProvider
import com.pritelor.core.model.Product
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import net.sqlcipher.database.SQLiteDatabase
import sessionstatus.data.DefaultSessionStatusRepository
import sessionstatus.data.SessionStatusEnricher
import sessionstatus.data.SessionStatusLocalSource
import sessionstatus.data.SessionStatusRepository

class ProductComponentImpl(product: Product) :
    ProductComponent {

    private val databaseProvider: SessionStatusLocalSource =
        SessionStatusStore {
            // The lambda yields null when there is no current data source or its database is not
            // an SQLiteDatabase.
            getAppComponent(product, AppModule::class)
                .createOfflineStore()
                .currentDataSource()?.database as? SQLiteDatabase
        }

    /**
     * This component provides no cached category data.
     */
    override val cachedData: CategoryProvider? = null

    private val sessionStatusRepository: SessionStatusRepository =
        DefaultSessionStatusRepository(
            product = product,
            localSource = databaseProvider,
            coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        )

    private val sessionStatusUpdater =
        SessionStatusUpdater(
            sessionStatusRepository = sessionStatusRepository
        )

    /**
     * Meeting items come through the status enricher, so they share the repository that release
     * updates.
     */
    override val meetingDataSource: EventItemsSource =
        SessionStatusEnricher(
            repository = sessionStatusRepository,
            config = SessionStatusConfig()
        )

    /**
     * Statuses are updated before super.release(), while the repository is still usable.
     */
    override fun release() {
        sessionStatusUpdater.updateSessionStatus()
        super.release()
    }
}
