/*
 * Declares the interests module to the component system. It reports its name and a version from
 * resources, exposes one bundle pairing an InterestsComponent with its InterestsLazyInit, and
 * supplies a cursor handler that turns interests rows into list detail items. The handler map is
 * offered only while ActionComponent can be fetched from the product.
 */
package app.interests

import android.content.Context
import android.database.Cursor
import app.interestsresources.R
import app.components.ComponentBundle
import app.components.Module
import com.pritelor.core.model.Product
import app.actions.ActionComponent
import app.listdetails.ListDetailsItem
import app.items.DetailsItem
import app.items.FragmentRefProvider
import app.interestsactions.InterestsKeys
import app.util.LogUtil
import com.selbero.azimov.model.DataObject

/**
 * Interests Module
 */
class InterestsModule constructor(context: Context, private val product: Product) :
    Module {
    override val name = "interests"
    /**
     * The version is read from resources once, when the module is constructed.
     */
    override val version: String = context.getString(R.string.interests_version)

    /**
     * The bundle array and its single InterestsComponent are created on the first read of
     * components and then reused.
     */
    private val componentsLazy
            : Lazy<Array<ComponentBundle<*>>> = lazy(
        {
            arrayOf(
                ComponentBundle(
                    InterestsComponent::class,
                    InterestsComponent(context, product),
                    InterestsLazyInit(context, product)
                )
            )
        }
    )

    override val components: Array<ComponentBundle<*>>
        get() = componentsLazy.value

    /**
     * Recomputed on every read. getComponent is only called to check for ActionComponent, and
     * its result is discarded.
     */
    override val cursorHandlers: Map<String, ((android.database.Cursor, FragmentRefProvider, DataObject) -> DetailsItem)>?
        get() {
            try {
                product.getComponent(ActionComponent::class.java)

                return mapOf(
                    InterestsKeys.name to InterestsDataMapper
                )
            } catch (e: IllegalArgumentException) {
                LogUtil.logTraceOrError(TAG, "Error getting ActionComponent", e)
            } catch (e: ClassNotFoundException) {
                LogUtil.logInfo(TAG, "Unable to register interests with the ActionComponent")
            }

            // A null map means no cursor handler is registered for interests.
            return null
        }

    /**
     * Wraps each cursor row, together with its fragment provider and data object, in a
     * ListDetailsItem keyed by InterestsKeys.
     */
    private object InterestsDataMapper : Function3<Cursor, FragmentRefProvider, DataObject, DetailsItem> {
        override fun invoke(
            cursor: Cursor,
            detailsView: FragmentRefProvider,
            dataObject: DataObject
        ): DetailsItem {
            return ListDetailsItem(
                InterestsKeys,
                cursor,
                detailsView,
                dataObject
            )
        }
    }

    companion object {
        private const val TAG = "InterestsModule"
    }
}
