/*
 * Builds the recommendations feature's objects and feeds them two shared streams: the current
 * preferences and the opened recommendations database. reset registers on the event bus, starts
 * opening the database on the io scheduler and publishes default preferences. Login and logout
 * events republish preferences and reopen the database. The data source and repository are created
 * lazily and then reused, while config, use cases and helpers are built fresh on each call.
 */
package recommendations2

import android.annotation.SuppressLint
import bus.EventBus
import com.pritelor.core.model.Product
import com.pritelor.library.feature.recommendations.app.data.local.RecommendationTable
import com.selbero.azimov.model.SharedPrefsStore
import com.selbero.azimov.services.AttendeeService
import common.PreferenceEditor
import app.data2.DatabaseManager
import datasource.DataSource
import datasource.DataSourceImpl
import domain.DatabaseSource
import domain.DatabaseSourceImpl
import recommendations.RecommendationsUseCase
import domain.RecommendationUseCaseImpl
import domain.ScheduleUseCase
import domain.ScheduleUseCaseImpl
import domain.SyncHelper
import domain.SyncHelperImpl
import domain.SyncTimeProvider
import domain.SyncUseCase
import domain.SyncUseCaseImpl
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import net.sqlcipher.database.SQLiteDatabase
import com.squareup.otto.Subscribe
import app.recommendations.DefaultRecommendationProvider
import app.db.query.DatabaseObservable
import app.recommendations.RecommendationsRepository
import app.recommendations.RecommendationsRepositoryImpl
import app.util.AndroidUtils
import app.util.LogUtil
import java.util.Calendar

open class RecommendationsComponentImpl(private val product: Product) : RecommendationsComponent {

    /**
     * Replays the latest preferences to new subscribers, and stays empty until reset or a login or
     * logout event.
     */
    private val preferencesSubject = BehaviorSubject.create<PreferenceEditor>()
    /**
     * Receives a database each time reloadRecommendations succeeds, and DataSourceImpl gets this
     * subject rather than a fixed instance.
     */
    private val databaseSubject = BehaviorSubject.create<SQLiteDatabase>()
    private val defaultRecommendationsApi = DefaultRecommendationProvider()

    /**
     * replay(1).refCount() lets subscribers share one DatabaseObservable subscription on io,
     * replaying the last item, and disconnects when the last subscriber leaves.
     */
    private val dataSource = lazy {
        val observable = DatabaseObservable()
            .observeOn(Schedulers.io())
            .replay(1)
            .refCount()
        DataSourceImpl(databaseSubject, observable)
    }

    /**
     * Because this is lazy, getStorage and getDataSource are resolved on first repository use, so
     * an override of getDataSource decides what the repository receives.
     */
    private val syncSource = lazy {
        RecommendationsRepositoryImpl(getStorage(), getDataSource(), preferencesSubject)
    }

    override fun reset() {
        // Bus registration is posted to the main thread, while the database load below starts
        // right away.
        AndroidUtils.runOnMainThread { registerBus() }
        reloadRecommendations()
        preferencesSubject.onNext(SharedPrefsStore.getDefault())
    }

    private fun registerBus() {
        EventBus.register(this)
    }

    @SuppressLint("CheckResult")
    private fun reloadRecommendations() {
        // Migrates and opens the database off the main thread, and the returned disposable is not
        // kept.
        Single.create<SQLiteDatabase> { source ->
            openRecommendationDatabase(source)
        }.subscribeOn(Schedulers.io())
            .subscribe(
                ::onDatabaseReady,
                ::onDatabaseError
            )
    }

    private fun openRecommendationDatabase(source: SingleEmitter<SQLiteDatabase>) {
        val dbManager = DatabaseManager.getInstance()
        // The recommendation table is migrated before the writable database is handed out.
        dbManager.migrate(RecommendationTable.table)
        source.onSuccess(dbManager.writableDatabase)
    }

    private fun onDatabaseReady(database: SQLiteDatabase) {
        this@RecommendationsComponentImpl.databaseSubject.onNext(database)
    }

    private fun onDatabaseError(throwable: Throwable) {
        // Failures are only logged, so databaseSubject keeps its previous value, or none.
        LogUtil.logDebug("DefaultRecommendationsAppComponent", "newUserDatabase: ${throwable.message}")
    }

    override fun createRecommendationUseCase(): RecommendationsUseCase {
        // Each call builds a new use case with a new sync use case, config and Calendar.
        return RecommendationUseCaseImpl(createSyncUseCase(), createRecommendationsConfig(), preferencesSubject, Calendar.getInstance(), product.createLoaderHelper())
    }

    override fun getStorage(): DefaultRecommendationProvider {
        return defaultRecommendationsApi
    }

    override fun getSyncUseCase(): RecommendationsRepository {
        // Returns the same RecommendationsRepository on every call, created on first use.
        return syncSource.value
    }

    override fun createScheduleUseCase(): ScheduleUseCase {
        return ScheduleUseCaseImpl(createRecommendationsConfig(), getSyncUseCase())
    }

    override fun createDatabaseSource(): DatabaseSource {
        return DatabaseSourceImpl(getStorage())
    }

    override fun createSyncHelper(): SyncHelper {
        return SyncHelperImpl(getSyncUseCase(), SyncTimeProvider())
    }

    override fun createRecommendationsConfig(): RecommendationsConfig {
        return RecommendationsConfigImpl()
    }

    /**
     * Login and logout both republish preferences before the asynchronous database reopen, so
     * preference subscribers see the change first.
     */
    @Subscribe
    fun onLogin(login: AttendeeService.LoginEvent) {
        preferencesSubject.onNext(SharedPrefsStore.getDefault())
        reloadRecommendations()
    }

    @Subscribe
    fun onLogout(logout: AttendeeService.LogoutOptions) {
        preferencesSubject.onNext(SharedPrefsStore.getDefault())
        reloadRecommendations()
    }

    @Subscribe
    fun onSyncAllData(syncAllData: AttendeeService.SessionClearedEvent) {
        // A cleared session starts a new recommendation sync through a new helper.
        RecommendationSyncHelper().sync()
    }

    open fun getDataSource(): DataSource {
        return dataSource.value
    }

    open fun createSyncUseCase() : SyncUseCase {
        // Uses the shared RecommendationsRepository, but a new config is built on each call.
        return SyncUseCaseImpl(createRecommendationsConfig(), getSyncUseCase(), SyncTimeProvider())
    }
}
