package app.telrolin.ui

import deepmapstate.TelroLinState

/**
 * The presenter of the venue section's indoor map.
 */
interface TelroLinContract {
    fun attach(view: ContentItem)

    fun detach()

    fun update(state: TelroLinState)
}
