package app.extensions

import app.components.Component
import app.providers.Provider
import com.pritelor.core.model.Product
import kotlin.reflect.KClass

/**
 * The current global product.
 */
fun getProduct(): Product = Product.getInstance()

/**
 * The component that the product holds for the class; throws when it holds none.
 */
fun <T : Component> getAppComponent(product: Product, kclass: KClass<T>): T = product.getComponent(kclass.java)

@JvmName("appComponentOf")
fun <T : Component> Product.getAppComponent(kclass: KClass<T>): T = getComponent(kclass.java)

fun <T : Component> getAppComponent2(product: Product, kclass: KClass<T>): T = product.getComponent(kclass.java)

@JvmName("appComponent2Of")
fun <T : Component> Product.getAppComponent2(kclass: KClass<T>): T = getComponent(kclass.java)

inline fun <reified T : Component> Product.getAppComponent2(): T = getComponent(T::class.java)

operator fun <T : Component> Product.get(kclass: KClass<T>): T = getComponent(kclass.java)

fun <T : Component> requireComponent(product: Product, kclass: KClass<T>): T = product.getComponent(kclass.java)

@JvmName("requireComponentOf")
fun <T : Component> Product.requireComponent(kclass: KClass<T>): T = getComponent(kclass.java)

/**
 * The screen component (provider) that the product holds for the class; throws when it holds none.
 */
fun <T : Provider> getScreenComponent(product: Product, kclass: KClass<T>): T = product.getProvider(kclass.java)

@JvmName("screenComponentOf")
fun <T : Provider> Product.getScreenComponent(kclass: KClass<T>): T = getProvider(kclass.java)

@JvmName("screenComponent2Of")
fun <T : Provider> Product.getScreenComponent2(kclass: KClass<T>): T = getProvider(kclass.java)

inline fun <reified T : Provider> Product.getScreenComponent2(): T = getProvider(T::class.java)
