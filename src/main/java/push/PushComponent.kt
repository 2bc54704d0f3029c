package push

import android.content.Context
import app.components.Component
import com.pritelor.core.model.Product

/**
 * The push part of the product, registered by the core module.
 */
open class PushComponent(protected val context: Context, protected val product: Product) : Component
