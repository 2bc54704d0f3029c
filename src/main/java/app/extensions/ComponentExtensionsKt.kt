/*
 * Kotlin shortcuts on Product: a property returning Product.getInstance() and KClass-taking
 * wrappers that pass the Java class to getProvider and getAppComponent.
 */
package app.extensions

import app.components.Component
import com.pritelor.core.model.Product
import app.providers.Provider
import kotlin.reflect.KClass

val Product2 : Product
    get() = Product.getInstance()

fun <T : Provider> Product.screenComponent(kclass: KClass<T>): T {
    return getProvider(kclass.java)
}

fun <T : Component> Product.appComponent(kclass: KClass<T>): T {
    return getAppComponent(kclass.java)
}
