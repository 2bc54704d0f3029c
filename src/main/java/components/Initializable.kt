package components

import app.components.Component

/**
 * Something that sets itself up once, before it is used.
 */
interface Initializable : Component {
    fun initialize()
}
