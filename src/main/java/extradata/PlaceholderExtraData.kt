package extradata

import android.view.View

/**
 * Clears what the row showed of a previous session's extra data.
 */
class PlaceholderExtraData : ExtraDataBinding {
    private var row: View? = null

    override fun bindView(view: View) {
        row = view
    }

    override fun bindData(extraData: Map<String, Any?>?) {
        row?.contentDescription = null
    }
}
