package app.lazy

import java.lang.ref.WeakReference
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Creates a property delegate that computes a value lazily on first read. However holds a weak reference to this value so that is can be claimed by the GC.
 *
 * @param T The type of the property.
 * @param factory The factory that supplies (or create) the value.
 * @return A delegate that allows to read the property.
 */
internal class WeakLazy<T : Any>(private val factory: () -> T) : ReadOnlyProperty<Any, T> {

    private val lock = this

    @Volatile
    private var cachedValue = WeakReference<T?>(null)

    /**
     * The factory runs again whenever the earlier value has been collected, so two reads can yield
     * different instances; the lock stops concurrent readers each creating one.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): T =
        synchronized(lock) {
            cachedValue.get()
                ?: factory().also { cachedValue = WeakReference(it) }
        }
}
