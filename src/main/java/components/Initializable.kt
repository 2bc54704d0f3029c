package components

/**
 * Something that sets itself up once, before it is used.
 */
interface Initializable {
    fun initialize()
}
