package database

import app.components.Component
import app.dbsetup.AppModule
import com.pritelor.core.model.Product
import com.pritelor.core.user.UserSession
import dbload.DatabaseLoad

/**
 * What the Loader needs to make the event database ready: the loader, the user session the
 * download depends on, and the texts of a refused download.
 */
class DatabaseComponent(private val product: Product) : Component {

    private val loader by lazy {
        val appModule = product.getComponent(AppModule::class.java)
        DatabaseLoad(appModule.createOfflineStore(), appModule.createAssetLoader())
    }

    fun getDatabaseLoader(): DatabaseLoad = loader

    fun getSessionStore(): UserSession = product.getComponent(UserSession::class.java)

    fun getAuthErrorTexts(): AuthErrorTexts = AuthErrorTexts()
}
