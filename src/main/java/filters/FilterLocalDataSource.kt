package filters

import com.pritelor.core.model.ModelCache
import com.google.gson.Gson
import com.google.gson.JsonParseException
import filtermodel.FilterValue
import java.lang.reflect.Type
import app.util.LogUtil
import lt.r_2

/**
 * Main source for persisting and retrieving local filters to and from storage.
 */
open class FilterLocalDataSource(
    filterId: String,
    preferenceHelper: ModelCache = ModelCache()
) {
    /** Name of the datasource which determines how the filter will be stored */
    protected open val filterId: String

    /** Preference helper to read and write filters to */
    protected open val preferenceHelper: ModelCache

    /** Gson for serializing and deserializing */
    protected open val gson = Gson()

    init {
        this.filterId = filterId
        this.preferenceHelper = preferenceHelper
    }

    /**
     * Deserializes the value from the preferences via Gson.
     *
     * 1. load filter name from the preferences
     * 2. if the stored value can't be read, return default.
     * 3. try deserializing and return if successful.
     * 4. if deserializing fails, return the default value.
     */
    protected open fun <T> deserializeValue(filterValue: FilterValue<T>): T {

        // Example: filterId "agenda" and key "track" give
        // "com.pritelor.library.feature.filters.data.agenda.track".
        val key = buildKey(filterValue.key())

        val preferenceValue: String? = try {
            // A value stored under this key with a non-string type makes getString throw
            // ClassCastException.
            preferenceHelper.preferences().getString(key, null)
        } catch (e: ClassCastException) {
            LogUtil.logTraceOrError(
                "FilterLocalDataSource",
                "Could not retrieve $key from preferences. Returning default of ${filterValue.defaultValue()}",
                e
            )
            return filterValue.defaultValue()
        }

        val result = try {
            // The type comes from the default's runtime class, so generic type arguments are not
            // known. A null default means the stored value is never read back.
            val clazz = filterValue.defaultValue()?.javaClass
            if (clazz != null) {
                // invoke deserializer on class
                gson.fromJson<T>(preferenceValue, clazz as Type)
            } else {
                // no default value to take the type from
                null
            }
        } catch (e: JsonParseException) {
            LogUtil.logTraceOrError(
                "FilterLocalDataSource",
                "Could not deserialize value of $preferenceValue after retrieving $key from preferences. Returning default of ${filterValue.defaultValue()}",
                e
            )
            null
        } catch (e: UnsupportedOperationException) {
            LogUtil.logTraceOrError(
                "FilterLocalDataSource",
                "Could not deserialize value of $preferenceValue after retrieving $key from preferences. Returning default of ${filterValue.defaultValue()}",
                e
            )
            null
        }

        // Any null result, whether missing, unreadable or untyped, falls back to the default.
        return result ?: filterValue.defaultValue()
    }

    /**
     * Emits the stored values of the given filters, falling back to their defaults.
     */
    open fun loadFilters(defaults: List<FilterValue<*>>): r_2<List<*>> {
        // A single list is emitted. It holds one value per filter, in the order of the defaults.
        return r_2.B { emitter ->
            emitter.onNext(
                defaults.map {
                    deserializeValue(it)
                }
            )
        }
    }

    /**
     * Builds the key used to store the preference
     */
    protected open fun buildKey(filterName: String): String {
        return "com.pritelor.library.feature.filters.data.$filterId.$filterName"
    }

    /**
     * Saves the [filterValue]'s value (via serialization)
     */
    protected open fun <T> saveValue(filterValue: FilterValue<T>) {
        // A null defaultValue writes nothing, so any earlier stored value stays.
        val clazz = filterValue.defaultValue()?.javaClass
        if (clazz != null) {
            // This serializes the filter's value, using the runtime class of its default.
            val stringValue = gson.toJson(filterValue.value, clazz)
            preferenceHelper.preferences().putString(buildKey(filterValue.key()), stringValue)
        }
    }

    /**
     * Saves the filter values to the preference helper
     */
    open fun saveAll(values: List<FilterValue<*>>) {
        values.forEach { saveValue(it) }
    }

    companion object Defaults {

    }
}
