/*
 * Contract for a component that can hand out the sponsorship feature's view model factory.
 */
package app.sponsorship

import app.components.Component
import app.sessions.ItemsToItemsTransformer

interface SponsorshipHost : Component {

    abstract fun createViewModelFactory(): ItemsToItemsTransformer
}
