package extradata

import android.view.View

/**
 * Shows a kind of a session's extra data in its row.
 */
interface ExtraDataBinding {
    fun bindView(view: View)

    fun bindData(extraData: Map<String, Any?>?)
}
