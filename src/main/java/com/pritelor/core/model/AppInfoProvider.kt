/*
 * Gathers device, build, preference and database details into one mutable builder, and publishes
 * an AppInfo snapshot built from it whenever any part changes. initialize fills the builder
 * synchronously, then starts three IO coroutines on the given scope: an advertising id lookup and
 * collectors on the cache manager's and offline store's data sources. It finishes by resolving the
 * event registration while blocking the caller. Every builder write and every snapshot happens
 * under the builder's monitor, because coroutines and outside callers touch it from different
 * threads. Each setter updates the builder, persists the value and publishes.
 */
package com.pritelor.core.model

import android.content.Context
import android.net.Uri
import android.os.Build
import com.selbero.azimov.model.GlobalPrefs
import com.selbero.azimov.model.SharedPrefsStore
import app.util.AndroidUtils
import app.extensions.DeviceIdentifier
import app.extensions.getAppComponent
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import app.dbsetup.AppModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import database.source.DataSource
import app.config.AppConfig
import net.sqlcipher.database.SQLiteDatabase
import api.ApiEndpoint
import app.scheduledb.DatabaseStats
import app.event.data.EventDto
import bus.EventBus
import app.core2.AppComponent
import app.components.ComponentLifecycle
import app.res.R

/**
 * Provides access to the dynamic info of the app.
 */
open class AppInfoProvider(
        private val context: Context,
        private val product: Product,
        private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
) : ComponentLifecycle {

    /**
     * The only shared mutable state, and also the lock object for every read and write of it.
     */
    private val infoBuilder = AppInfoBuilder()
    /**
     * A PublishSubject keeps no last value, so a subscriber that arrives late sees nothing until
     * the next change is published.
     */
    private val infoSubject = PublishSubject.create<AppInfo>()

    override fun initialize() {
        EventBus.register(this)

        // loadLibs runs before the coroutines below are launched, so the native libraries are in
        // place before anything they start can open a SQLCipher database.
        SQLiteDatabase.loadLibs(context)

        val sharedPrefsStore = SharedPrefsStore.getDefault()
        val appPrefs = GlobalPrefs.getInstance()

        val deviceIdentifier = DeviceIdentifier.getIdentifier(context)
        // A null identifier is stored as an empty string.
        infoBuilder.deviceId = if (deviceIdentifier != null) deviceIdentifier else ""
        infoBuilder.brand = Build.BRAND
        infoBuilder.device = Build.DEVICE
        infoBuilder.model = Build.MODEL
        infoBuilder.osVersion = Build.VERSION.RELEASE

        infoBuilder.packageId = context.packageName
        infoBuilder.productVersion = context.getString(R.string.PRODUCT_VERSION)
        infoBuilder.environment = AndroidUtils.getVersionName()
        infoBuilder.applicationVersion = AndroidUtils.getVersionCode()

        infoBuilder.appCode = context.getString(R.string.APP_CODE)
        // The value comes from currentDbName: the saved pref when the resource flag is on,
        // otherwise the DEFAULT_DB_NAME resource.
        infoBuilder.eventCode = currentDbName
        infoBuilder.baseUrl = Uri.parse(ApiEndpoint.getBaseUrl())
        // The CLUSTER_GROUP resource is only the default for a missing pref; an empty result is
        // turned into null further down.
        infoBuilder.clusterGroup = appPrefs.getString(APP_INFO_CLUSTER_GROUP, context.getString(R.string.CLUSTER_GROUP))
        infoBuilder.attendeeGroupCode = sharedPrefsStore.getString(APP_INFO_ATTENDEE_GROUP_CODE, "")
        // Missing or empty upgrade URLs become null; for example, a stored "" yields a null
        // playstoreUpgradeUrl.
        infoBuilder.playstoreUpgradeUrl = appPrefs.getString(PLAYSTORE_UPGRADE_URL, "").let {
            if (it.isNullOrEmpty()) {
                null
            } else {
                it
            }
        }
        infoBuilder.appstoreUpgradeUrl = appPrefs.getString(APPSTORE_UPGRADE_URL, "").let {
            if (it.isNullOrEmpty()) {
                null
            } else {
                it
            }
        }

        // Normalizes an empty cluster group from either source to null, the same rule that
        // setClusterGroup keeps.
        if (infoBuilder.clusterGroup.isNullOrEmpty()) {
            infoBuilder.clusterGroup = null
        }

        // The advertising id is looked up off the calling thread and published on its own, so
        // snapshots taken before it arrives carry a null sdkLevel.
        coroutineScope.launch(Dispatchers.IO) {
            val advertisingId = AndroidUtils.getAdvertisingId()
            synchronized(infoBuilder) { infoBuilder.sdkLevel = advertisingId }
            publishInfo()
        }

        // Each collector runs while its flow emits and the scope lives; every emission updates one
        // builder field and publishes.
        coroutineScope.launch(Dispatchers.IO) {
            product.getAppComponent(AppModule::class)
                    .createCacheManager()
                    .observeDataSource()
                    .collect(SyncStatusCollector())
        }
        coroutineScope.launch(Dispatchers.IO) {
            product.getAppComponent(AppModule::class)
                    .createOfflineStore()
                    .observeDataSource()
                    .collect(DbVersionCollector())
        }

        // This runs last and blocks the caller until the event lookup finishes, so initialize
        // returns only after a snapshot holding deviceRegistration has been published.
        setEvent(infoBuilder.eventCode)
    }

    /**
     * With the flag on, this reads the saved CURRENT_DB_NAME pref with an empty-string default;
     * otherwise it reads the DEFAULT_DB_NAME resource.
     */
    private val currentDbName: String
        get() = if (AppConfig.isResourceFlagEnabled()) GlobalPrefs.getInstance().getString(CURRENT_DB_NAME, "") else
            context.getString(R.string.DEFAULT_DB_NAME)

    /**
     * runBlocking bridges to the suspending findEvent call and blocks the calling thread. A
     * missing app code or event code skips the lookup and sets the registration to null.
     */
    private fun setEvent(eventCode: String?) {
        runBlocking {
            val appCode = infoBuilder.appCode
            val registration = if (appCode == null || eventCode == null)
                null else
                product.getAppComponent(AppComponent::class)
                        .settings
                        .findEvent(appCode, eventCode)
            synchronized(infoBuilder) { infoBuilder.deviceRegistration = registration }

            publishInfo()
        }
    }

    /**
     * The snapshot and onNext both run under the lock, so publishes from different threads go out
     * one at a time and each sees a consistent builder.
     */
    private fun publishInfo() {
        // Publish the current value to all subscribers
        synchronized(infoBuilder) { infoSubject.onNext(createAppInfo()) }
    }

    /**
     * Publishes the current app info again (the intro's hybrid attendance choice).
     */
    fun update() = publishInfo()

    /**
     * A null argument falls back to the resource default, and an empty value from either source
     * becomes null. For example, setClusterGroup("") stores null in both the builder and the pref.
     */
    fun setClusterGroup(clusterGroup: String?) {
        var group = clusterGroup
        if (group == null) {
            group = context.getString(R.string.CLUSTER_GROUP)
        }
        if (group.isNullOrEmpty()) {
            group = null
        }

        synchronized(infoBuilder) { infoBuilder.clusterGroup = group }
        GlobalPrefs.getInstance().putString(APP_INFO_CLUSTER_GROUP, group)
        publishInfo()
    }

    /**
     * A null name removes the saved pref. The builder takes the same value, and setEvent then
     * re-resolves the registration, which blocks the caller.
     */
    fun setCurrentDbName(dbName: String?) {
        if (dbName != null) {
            GlobalPrefs.getInstance().putString(CURRENT_DB_NAME, dbName)
        } else {
            GlobalPrefs.getInstance().remove(CURRENT_DB_NAME)
        }

        synchronized(infoBuilder) { infoBuilder.eventCode = dbName }
        setEvent(dbName)
    }

    /**
     * Exposed as an Observable so callers cannot push values; it is open so subclasses can supply
     * another stream.
     */
    open fun observeInfo(): Observable<AppInfo> {
        return infoSubject
    }

    /**
     * A plain mutable holder that is only read or written under its own monitor; AppInfo is
     * constructed from it in createAppInfo.
     */
    class AppInfoBuilder {
        var sdkLevel: String? = null
        var osVersion: String? = null

        var deviceId: String? = null
        var brand: String? = null
        var device: String? = null
        var model: String? = null

        var packageId: String? = null
        var productVersion: String? = null
        var environment: String? = null
        var applicationVersion = 0

        var appCode: String? = null
        var eventCode: String? = null
        var deviceRegistration: EventDto? = null
        var clusterGroup: String? = null
        var baseUrl: Uri? = null
        var attendeeGroupCode: String? = null
        var playstoreUpgradeUrl: String? = null
        var appstoreUpgradeUrl: String? = null

        /**
         * Stays 0 until the offline store emits a DatabaseStats session.
         */
        var scheduleDbVersion = 0
        var attendeeDbVersion: String? = null
    }

    /**
     * This takes the lock itself. JVM monitors are reentrant, so calling it from publishInfo,
     * which already holds the lock, does not deadlock.
     */
    open fun createAppInfo(): AppInfo {
        return synchronized(infoBuilder) { AppInfo(infoBuilder) }
    }

    /**
     * A null or empty argument leaves "" in the builder rather than the null that initialize
     * produces. The pref receives the argument exactly as given.
     */
    fun setPlaystoreUpgradeUrl(playstoreUpgradeUrl: String?) {
        val url = if(playstoreUpgradeUrl.isNullOrEmpty()) "" else playstoreUpgradeUrl

        synchronized(infoBuilder) { infoBuilder.playstoreUpgradeUrl = url }
        GlobalPrefs.getInstance().putString(PLAYSTORE_UPGRADE_URL, playstoreUpgradeUrl)
        publishInfo()
    }

    /**
     * Follows the same rule as setPlaystoreUpgradeUrl.
     */
    fun setAppstoreUpgradeUrl(appstoreUpgradeUrl: String?) {
        val url = if(appstoreUpgradeUrl.isNullOrEmpty()) "" else appstoreUpgradeUrl
        synchronized(infoBuilder) { infoBuilder.appstoreUpgradeUrl = url }
        GlobalPrefs.getInstance().putString(APPSTORE_UPGRADE_URL, appstoreUpgradeUrl)
        publishInfo()
    }

    /**
     * Stored in SharedPrefsStore, not GlobalPrefs, because that is where initialize reads it back.
     */
    fun setAttendeeGroupCode(attendeeGroupCode: String) {
        synchronized(infoBuilder) { infoBuilder.attendeeGroupCode = attendeeGroupCode }
        SharedPrefsStore.getDefault().putString(APP_INFO_ATTENDEE_GROUP_CODE, attendeeGroupCode)
        publishInfo()
    }

    /**
     * Fills attendeeDbVersion from the cache manager's data source, using the string form of its
     * DatabaseStats session.
     */
    private inner class SyncStatusCollector : FlowCollector<DataSource?> {
        override suspend fun emit(value: DataSource?) {
            // A null value, or a session that is not a DatabaseStats, gives a null version.
            synchronized(infoBuilder) {
                infoBuilder.attendeeDbVersion = value?.session.let {
                    (it as? DatabaseStats)?.toString()
                }
            }

            publishInfo()
        }

    }

    /**
     * Fills scheduleDbVersion from the offline store. A null value, a session that is not
     * DatabaseStats, or a null version all give 0; a version of 12 is stored as 12.
     */
    private inner class DbVersionCollector : FlowCollector<DataSource?> {
        override suspend fun emit(value: DataSource?) {
            synchronized(infoBuilder) {
                infoBuilder.scheduleDbVersion = value?.session.let {
                    (it as? DatabaseStats)?.version?.toInt() ?: 0
                }
            }

            publishInfo()
        }

    }

    /**
     * Preference keys. The db name, cluster group and upgrade URLs are kept in GlobalPrefs, and
     * the attendee group code in SharedPrefsStore.
     */
    companion object {
        private const val CURRENT_DB_NAME = "currentDbName"
        private const val APP_INFO_CLUSTER_GROUP = "app_info_cluster_group"
        private const val APP_INFO_ATTENDEE_GROUP_CODE = "app_info_attendee_group_code"
        private const val APPSTORE_UPGRADE_URL = "appstore_upgrade_url"
        private const val PLAYSTORE_UPGRADE_URL = "playstore_upgrade_url"
    }
}
