/*
 * Wires up the application's data layer: the HTTP client settings, two local data managers, two
 * remote database services, and the sync and download objects built on them. Shared pieces sit in
 * lazy properties, so each is built once per module on first access and every later caller gets
 * the same instance. The create methods instead return a new object on each call, built around
 * those shared pieces. There are two parallel chains: storage with the schedule service feeds the
 * event sync, and the cache store with the attendee service feeds the profile sync. The cache
 * policy comes from the open getCachePolicy, so a subclass changes it for the event, profile and
 * storage syncs alike.
 */
package app.dbsetup

import android.content.Context
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ModelCache
import com.pritelor.core.model.Product
import com.pritelor.database.attendee.AttendeeDatabaseService
import com.pritelor.database.schedule.ScheduleDatabaseService
import com.selbero.azimov.model.ModelSetup
import com.selbero.azimov.model.GlobalPrefs
import com.selbero.azimov.services.AttendeeService
import com.pritelor.core.user.UserSession
import app.config.AppConfig
import app.components.Component
import app.services.ContextServicesComponent
import auth2.HttpClientBuilder
import app.scheduledb.ScheduleDatabaseAccessUseCase
import cache.CacheStoreImpl
import cache.FileCacheFactory
import cache.UserSync
import data.DatabaseService
import data.Downloader
import datastore.DataManager
import sync.CacheConfig
import database.maintenance.DatabaseMaintenance
import sync.DataSync
import database.maintenance.DatabaseLocaleChangeUseCase
import sync.StorageSync
import app.scheduledb.ScheduleDatabaseAssetUseCase
import schedule.ScheduleDatabaseSetup
import schedule.SyncService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import network.access.NetworkAccess
import okhttp3.OkHttpClient
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import api.ApiEndpoint

/**
 * Application level module.
 */
open class AppModule(
    private val context: Context,
    private val product: Product
) : Component {
    /**
     * Holds one OkHttpClient.Builder with a one-minute read timeout, shared by both database
     * services. Each service calls build() on it, so they get separate clients with the same
     * settings. The AppInfoProvider cast fails on first access if the product returns no component
     * of that type.
     */
    private val okHttpBuilder = lazy {
        HttpClientBuilder.Builder()
            .withAppInfo(product.getAppComponent(AppInfoProvider::class.java) as AppInfoProvider)
            .withDefaults()
            .configure()
            .withContext(context)
            .clientBuilder()
            .readTimeout(Duration.ofMinutes(1))
    }

    /**
     * Storage and the cache store use the same cache directory from ModelSetup but are separate
     * objects. Each has its own IO scope, whose SupervisorJob keeps one failed child coroutine
     * from cancelling the others.
     */
    private val storage = lazy {
        ScheduleDatabaseSetup(
            coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
            cachePath = java.io.File(ModelSetup.getCachePath(context)),
            appInfoProvider = product.getAppComponent(AppInfoProvider::class.java) as AppInfoProvider
        )
    }

    private val cacheStore = lazy {
        CacheStoreImpl(
            coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
            cachePath = java.io.File(ModelSetup.getCachePath(context)),
            appInfoProvider = product.getAppComponent(AppInfoProvider::class.java) as AppInfoProvider,
            fileCacheFactory = FileCacheFactory(context)
        )
    }

    /**
     * The schedule and attendee services share the base URL from ApiEndpoint; the attendee service
     * also needs the UserSession component.
     */
    private val scheduleDatabase = lazy {
        ScheduleDatabaseService(
            baseUrl = ApiEndpoint.getBaseUrl(),
            client = getOkHttpBuilder().build()
        )
    }

    private val attendeeDatabase = lazy {
        AttendeeDatabaseService(
            context = context,
            userSession = product.getAppComponent(UserSession::class.java) as UserSession,
            baseUrl = ApiEndpoint.getBaseUrl(),
            client = getOkHttpBuilder().build()
        )
    }

    /**
     * The event sync pairs schedule storage with the schedule service, so its first access also
     * creates storage, the service and the cache policy. It differs from profileSync only in data
     * source and time supplier.
     */
    private val eventSync = lazy {
        DataSync(
            CoroutineScope(SupervisorJob() + Dispatchers.IO),
            getStorage(),
            getScheduleDatabase(),
            NetworkAccess(context),
            getCachePolicy(),
            ClockSupplier
        )
    }

    private val profileSync = lazy {
        DataSync(
            CoroutineScope(SupervisorJob() + Dispatchers.IO),
            getCacheStore(),
            getAttendeeDatabase(),
            NetworkAccess(context),
            getCachePolicy(),
            CurrentTimeMillisSupplier
        )
    }

    /**
     * The downloader takes both local managers and a new ModelCache, so its first use also creates
     * storage and the cache store if they do not exist yet.
     */
    private val downloader = lazy {
        Downloader(
            context = context,
            contextServices = product.getAppComponent(ContextServicesComponent::class.java) as ContextServicesComponent,
            appInfoProvider = product.getAppComponent(AppInfoProvider::class.java) as AppInfoProvider,
            modelCache = ModelCache(),
            storage = getStorage(),
            cacheStore = getCacheStore()
        )
    }

    private fun getOkHttpBuilder(): OkHttpClient.Builder {
        return okHttpBuilder.value
    }

    private fun getStorage(): DataManager {
        return storage.value
    }

    private fun getScheduleDatabase(): DatabaseService {
        return scheduleDatabase.value
    }

    private fun getEventSync(): DataSync {
        return eventSync.value
    }

    fun createAssetLoader(): ScheduleDatabaseAssetUseCase {
        return ScheduleDatabaseAssetUseCase(
            context.assets,
            getStorage()
        )
    }

    private fun getCacheStore(): DataManager {
        return cacheStore.value
    }

    private fun getAttendeeDatabase(): DatabaseService {
        return attendeeDatabase.value
    }

    private fun getProfileSync(): DataSync {
        return profileSync.value
    }

    private fun getDownloader(): Downloader = downloader.value
    fun getEventSyncPublic(): DataSync = getEventSync()

    /**
     * Each call wraps the shared cache store in a new ScheduleDatabaseAccessUseCase;
     * createOfflineStore does the same with schedule storage.
     */
    fun createCacheManager(): DatabaseMaintenance {
        return ScheduleDatabaseAccessUseCase(getCacheStore())
    }

    /**
     * Unlike the lazily held syncs, each call gives a new StorageSync with its own IO scope, over
     * the shared storage and the current cache policy.
     */
    fun createStorageSync(): StorageSync {
        return StorageSync(
            CoroutineScope(SupervisorJob() + Dispatchers.IO),
            getStorage(),
            product.getAppComponent(AppInfoProvider::class.java) as AppInfoProvider,
            getCachePolicy(),
            TimestampSupplier
        )
    }

    /**
     * Each call gets a new asset loader but the shared storage, downloader and event sync.
     */
    fun createSyncService(): SyncService {
        return SyncService(
            getStorage(),
            getDownloader(),
            createAssetLoader(),
            getEventSyncPublic()
        )
    }

    fun createSettingsStore(): DatabaseLocaleChangeUseCase {
        return DatabaseLocaleChangeUseCase(
            CoroutineScope(SupervisorJob() + Dispatchers.IO),
            GlobalPrefs.getInstance(),
            getStorage(),
            getEventSyncPublic()
        )
    }

    open fun createCachePolicy(): CachePolicy {
        return CachePolicy()
    }

    fun createUserSync(): UserSync = UserSync(
        getCacheStore(),
        getProfileSync(),
        product.getAppComponent(AppInfoProvider::class.java) as AppInfoProvider,
        IsLoggedInSupplier
    )

    fun createOfflineStore(): DatabaseMaintenance {
        return ScheduleDatabaseAccessUseCase(getStorage())
    }

    /**
     * Returns the shared profile DataSync, the same instance that createUserSync passes to
     * UserSync.
     */
    fun getCachePolicyPublic(): DataSync = getProfileSync()

    /**
     * Builds a new CacheConfig on each call, and each sync reads it when the sync is created. An
     * override therefore applies to every sync built afterwards. Expiry is fixed at seven days.
     */
    open fun getCachePolicy(): CacheConfig {
        return object : CacheConfig {
            override fun cacheExpiry(): Duration {
                return Duration.ofDays(7)
            }

            override fun databaseCheckMinDelayMillis(): Long {
                // Converts the AppConfig setting from seconds to milliseconds; for example, 30
                // seconds gives 30000.
                return TimeUnit.SECONDS.toMillis(AppConfig.databaseCheckMinDelaySeconds().toLong())
            }
        }
    }

    /**
     * Reports whether AttendeeService has the attendee list enabled, read fresh on each call.
     */
    private object IsLoggedInSupplier : () -> Boolean {
        override fun invoke(): Boolean {
            return AttendeeService.getInstance().isAttendeeListEnabled
        }
    }

    /**
     * Each of these three suppliers returns System.currentTimeMillis() on every call. They go to
     * the event sync, the storage sync and the profile sync respectively.
     */
    private object ClockSupplier : () -> Long {
        override fun invoke(): Long {
            return System.currentTimeMillis()
        }
    }

    private object TimestampSupplier : () -> Long {
        override fun invoke(): Long {
            return System.currentTimeMillis()
        }
    }

    private object CurrentTimeMillisSupplier : () -> Long {
        override fun invoke(): Long {
            return System.currentTimeMillis()
        }
    }
}
