package push

import android.content.Context
import app.components.Component
import com.pritelor.core.model.Product
import app.image.theme.ThemeRepositoryImpl
import app.theme.ThemeRepository
import app.theme2.ThemeLoader
import theme.service.RemoteThemeService
import theming.ThemePreferences

/**
 * The push part of the product, registered by the core module.
 */
open class PushComponent(protected val context: Context, protected val product: Product) : Component {

    /** The theme source of the themed screens (the login screen): fetched theme values over the bundled ones. */
    private val imageThemeRepo by lazy {
        val store = ThemePreferences(context)
        ThemeRepositoryImpl(ThemeLoader(ThemeRepository(RemoteThemeService(), store, store)))
    }

    open fun getImageThemeRepo(): app.image.theme.ThemeRepository = imageThemeRepo
}
