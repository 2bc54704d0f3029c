package agenda

/**
 * The kind of a schedule page.
 */
interface PageType {
    enum class Kind : PageType {
        SCHEDULE,
        MY_AGENDA
    }
}
