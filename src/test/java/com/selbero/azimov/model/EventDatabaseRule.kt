package com.selbero.azimov.model

import android.content.ContentValues
import android.os.Looper
import app.core.ThreadPools
import app.core2.AppComponent
import app.dbsetup.AppModule
import app.events2.ScreenHelper
import app.res.Settings
import app.util.SqliteDb
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.sqlcipher.database.SQLiteDatabase
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows

/**
 * Makes a new event database, built from the given statements, the current event's database that
 * DatabaseHelper hands out, with the settings_kv table that Settings reads; closes it after.
 */
class EventDatabaseRule(private vararg val statements: String) : ExternalResource() {

    private var previousCode: String? = null

    override fun before() {
        // the apps of earlier tests keep their timers on RxJava's computation scheduler and query the database
        // of this one; a process of their own would have ended them. The io workers stay: the shared app's
        // long-lived streams still ask for their items on them in later tests
        Schedulers.computation().shutdown()
        Schedulers.computation().start()
        val app = RuntimeEnvironment.getApplication()
        Settings.initialize(app)
        if (Product.getInstance() == null) {
            Product.init(app)
            ownProduct = Product.getInstance()
        }
        SettingsStore.getInstance().clear()
        ScreenHelper.reset()
        Event.clearProjectionCache()
        val product = Product.getInstance()
        val info = product.getComponent(AppInfoProvider::class.java)
        // a product that the app's start made initializes its app info (the event code) on another thread
        for (i in 0 until 100) {
            if (product === ownProduct || info.createAppInfo().eventCode != null) break
            Thread.sleep(50)
        }
        previousCode = info.createAppInfo().eventCode
        val code = "test" + System.nanoTime()
        val dir = ModelSetup.getCachePath(product.getComponent(AppComponent::class.java).getContext())
        val file = File(dir, "$code.db").apply { parentFile?.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, code, null).apply {
            execSQL("CREATE TABLE settings_kv (key TEXT, value TEXT, default_value TEXT)")
            statements.forEach(::execSQL)
            close()
        }
        info.setCurrentDbName(code)
        // settings are read from the new database once the product's refresh of it is done
        if (product !== ownProduct) settle()
        Settings.reset()
    }

    /**
     * The app's start made the product: it refreshes its model for the new database on its own
     * threads (ModelSetup, whose first step makes the Allowed table); lets that finish.
     */
    private fun settle() {
        val main = Shadows.shadowOf(Looper.getMainLooper())
        for (i in 0 until 60) {
            main.idle()
            // the refresh may close the database that it hands out and open it again (locked) meanwhile
            val db = runCatching { DatabaseHelper.getDatabase() }.getOrNull()
            if (db != null && runCatching { SqliteDb.tableExists(db, "Allowed") }.getOrDefault(false)) break
            Thread.sleep(50)
        }
        repeat(3) {
            ThreadPools.getDiskPool().executor.submit {}.get()
            main.idle()
        }
    }

    override fun after() {
        val product = Product.getInstance()
        runBlocking { product.getComponent(AppModule::class.java).createOfflineStore().clear().first() }
        product.getComponent(AppInfoProvider::class.java).setCurrentDbName(previousCode)
        SettingsStore.getInstance().clear()
        ScreenHelper.reset()
        Event.clearProjectionCache()
        Settings.reset()
    }

    /** Stores a settings_kv row; Settings reads the table again, its cached values dropped. */
    fun setting(key: String, value: String?) {
        DatabaseHelper.getDatabase()!!.database!!.insert("settings_kv", null, ContentValues().apply {
            put("key", key)
            put("value", value)
        })
        SettingsStore.getInstance().clear()
        Settings.reset()
    }

    /** Runs the statements on the database; the cached answers about its tables are dropped. */
    fun exec(vararg sql: String) {
        sql.forEach(DatabaseHelper.getDatabase()!!::execSql)
        SettingsStore.getInstance().clear()
    }

    companion object {
        private var ownProduct: Product? = null

        /** The event, venue and link tables that the event queries read. */
        @JvmField
        val EVENT_TABLES = arrayOf(
            "CREATE TABLE event (serial INTEGER, name TEXT, time_start TEXT, time_stop TEXT, show_whatson INTEGER, " +
                "picture_url TEXT, subtitle TEXT, time_display TEXT, access_restriction TEXT, access_effect TEXT, " +
                "registration_requirement TEXT, original_serial TEXT, display_style TEXT, name_index TEXT, venue INTEGER, " +
                "search TEXT)",
            "CREATE TABLE venue (serial INTEGER, name TEXT, address_street TEXT, gps_lat REAL, gps_long REAL, " +
                "picture_url TEXT, venue_main_ref INTEGER)",
            "CREATE TABLE event_event_links (event_parent INTEGER, event_child INTEGER)",
            "CREATE TABLE data_extensions (serial INTEGER, key TEXT, value TEXT, link TEXT, title TEXT, subtitle TEXT, " +
                "picture_url TEXT, table_name TEXT, serial_ref INTEGER, sort_order INTEGER)"
        )

        @JvmStatic
        fun withEvents(vararg more: String) = EventDatabaseRule(*(EVENT_TABLES + more))
    }
}
