package app.push.components

import androidx.lifecycle.ViewModelProvider
import app.providers.Provider

/**
 * The push product's screen: its inbox.
 */
interface PresentationComponent : Provider {
    /**
     * Makes the inbox screen's view model.
     */
    val viewModelFactory: ViewModelProvider.Factory
}
