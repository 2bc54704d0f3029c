package app.core2

import auth.LoginProvider
import com.selbero.azimov.services.AttendeeService
import android.content.Context
import app.components.Component
import app.data.DatabaseSettings
import app.extensions.requireComponent
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product

class AppComponent(private val context: Context, private val product: Product, private val databaseHelper: AppDatabaseHelper = AppDatabaseHelper(context)) : Component {

    /**
     * The repository is built once, on first read, and sets up a single app info stream.
     */
    val appInfo: AppInfoRepository by lazy {
        AppInfoRepository(product.requireComponent(AppInfoProvider::class))
    }

    fun getContext(): Context {
        return context
    }

    /**
     * Each read wraps a fresh writable database handle from the helper.
     */
    val settings: DatabaseSettings
        get() = DatabaseSettings(databaseHelper.getWritableDb())

    /**
     * The login service that a login screen drives: the attendee service of the product.
     */
    fun getProvider(): LoginProvider = AttendeeService.getInstance() as LoginProvider

    override fun release() {}
}
