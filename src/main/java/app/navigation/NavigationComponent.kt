/*
 * Loads navigation data off the main thread and publishes it through a replaying stream. The first
 * read of navigationStream starts a load and returns a BehaviorSubject, so later subscribers get
 * the latest EventTypeObject at once. Model refreshes, attendee login and attendee logout each
 * start a new load that replaces any pending one. onDestroy unregisters these triggers and drops a
 * pending load. Each load bundles database, schedule, attendee and beacon repositories into one
 * EventTypeObject, and failures are only logged.
 */
package app.navigation

import android.content.Context
import app.beacon.BluetoothFeature
import app.components.ComponentListener
import app.data2.DatabaseManager
import app.dbsetup.AppModule
import app.drawer.DrawerMenuMapper
import app.extensions.getAppComponent2
import app.extensions.getProduct
import app.menu.MenuTheme
import app.util.LogUtil
import com.pritelor.core.model.Product
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.ModelSetup
import com.selbero.azimov.services.AttendeeService
import bus.EventBus
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import menudrawer.MenuAdapter
import navigationmodel.EventTypeObject
import net.sqlcipher.database.SQLiteDatabase
import repository.DatabaseRepository
import schedule.ScheduleRepository

open class NavigationComponent : ComponentListener, ModelSetup.RefreshListener {
    /**
     * These are open lazy properties with object initializers, so subclasses can replace the
     * instances. Each instance is created once, on first read.
     */
    open val primaryModel: DrawerMenuMapper by lazy(ModelFactory)
    open val secondaryModel: MenuAdapter by lazy(ServiceFactory)
    private val disposables = CompositeDisposable()
    private val subject: BehaviorSubject<EventTypeObject> = BehaviorSubject.create()
    // The first access to the stream triggers the initial load
    private val subjectLazy = lazy(SubjectSupplier())
    open val navigationStream: Observable<EventTypeObject> get() = subjectLazy.value
    /** The navigation views of the registered screen paths. */
    val router = ScreenRouter()

    init {
        // Reloads on model refresh, login and logout need the component registered for them.
        EventBus.register(this)
        ModelSetup.addRefreshListener(this)
    }

    override fun onDestroy() {
        EventBus.unregister(this)
        ModelSetup.removeRefreshListener(this)
        disposables.clear()
    }

    /**
     * Clearing first disposes the previous load, so a slower earlier load cannot push after a
     * newer one. A CompositeDisposable stays usable after clear, so the add below still works.
     */
    protected fun loadData() {
        disposables.clear()
        // There is no observeOn, so subscribers of navigationStream receive values on an io
        // thread.
        disposables.add(
            Single.create<EventTypeObject> { emitter ->
                loadNavigationData(emitter)
            }.subscribeOn(Schedulers.io()).subscribe(
                { pushNavigationData(it) },
                { logError(it) }
            )
        )
    }

    override fun onRefresh() {
        loadData()
    }

    /**
     * Exceptions thrown here are caught by Single.create and passed to logError, and the last
     * pushed value stays in place. contentDatabase is null when there is no data source or its
     * database is not an SQLiteDatabase, and DatabaseRepository receives that null.
     */
    private fun loadNavigationData(emitter: SingleEmitter<EventTypeObject>) {
        val componentAs = getAppComponent2(getProduct(), AppModule::class)
        val dataSource = componentAs.createOfflineStore().currentDataSource()
        val contentDatabase = dataSource?.database as? SQLiteDatabase
        var writableDatabase = DatabaseManager.getInstance().writableDatabase
        val beaconRepository = Product.getInstance().getComponent(BluetoothFeature::class.java).getRepository()
        val databaseRepository = DatabaseRepository(contentDatabase)
        val scheduleRepository = ScheduleRepository(writableDatabase)
        val attendeeService = AttendeeService.getInstance()
        emitter.onSuccess(EventTypeObject(databaseRepository, scheduleRepository, attendeeService, beaconRepository))
    }

    private fun pushNavigationData(navigationData: EventTypeObject) {
        subject.onNext(navigationData)
    }

    /**
     * Only the message is logged, at debug level. The stream gets no error and stays open for
     * later loads.
     */
    private fun logError(e: Throwable) {
        LogUtil.logDebug("NavigationComponent", e.message)
    }

    /**
     * This is open so subclasses can return a different MenuTheme.
     */
    open fun createStorage(context: Context): MenuTheme{
        return MenuTheme(context)
    }

    private object ModelFactory : Function0<DrawerMenuMapper> {
        override fun invoke(): DrawerMenuMapper {
            return DrawerMenuMapper()
        }
    }

    private object ServiceFactory : Function0<MenuAdapter> {
        override fun invoke(): MenuAdapter {
            return MenuAdapter()
        }
    }

    /**
     * It runs only once, through subjectLazy, so only the first read of navigationStream triggers
     * a load.
     */
    private inner class SubjectSupplier : Function0<BehaviorSubject<EventTypeObject>> {
        override fun invoke(): BehaviorSubject<EventTypeObject> {
            loadData()
            return subject
        }
    }

    @Subscribe
    fun onAttendeeLogin(onAttendeeLogin: AttendeeService.LoginEvent) {
        loadData()
    }

    @Subscribe
    fun onAttendeeLogout(onAttendeeLogout: AttendeeService.LogoutOptions) {
        loadData()
    }

    companion object
}
