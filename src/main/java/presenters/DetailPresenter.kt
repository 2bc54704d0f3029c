package presenters

import android.database.Cursor
import app.items.DetailsItem
import app.items.FragmentRefProvider
import app.section.SectionFactory
import com.selbero.azimov.model.DataObject
import detail.DetailNavigatorContract
import java.util.Locale

/**
 * Makes the sections of an object's details screen: each display style row is bound by the detail
 * binder that the navigator holds for its style.
 */
open class DetailPresenter(
    protected val dataObject: DataObject,
    protected val view: FragmentRefProvider,
    protected val navigator: DetailNavigatorContract
) : SectionFactory {

    override fun createSection(cursor: Cursor): DetailsItem? {
        val style = cursor.getString(STYLE_COLUMN)?.lowercase(Locale.US) ?: return null
        val binder = navigator.getDetailBinder()
        if (!binder.getNames().contains(style)) return null
        return binder.bind(style).invoke(cursor, view, dataObject)
    }

    companion object {
        /** The style column of DetailsDisplay.queryStyles. */
        private const val STYLE_COLUMN = 2
    }
}
