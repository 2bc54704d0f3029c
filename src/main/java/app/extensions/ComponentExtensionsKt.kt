package app.extensions

import app.components.Component as AppComponent
import com.pritelor.core.model.Product
import app.providers.Provider as ScreenComponent
import kotlin.reflect.KClass

/**
 * Calls Product.getInstance() on every access; nothing is cached here.
 */
val Product2 : Product
    get() = Product.getInstance()

/**
 * Lets callers pass a Kotlin class; the result is typed by that class.
 */
fun <T : ScreenComponent> Product.screenComponent(kclass: KClass<T>): T {
    return getProvider(kclass.java)
}

fun <T : AppComponent> Product.appComponent(kclass: KClass<T>): T {
    return getAppComponent(kclass.java)
}
