package q4

/**
 * A screen the user has seen, as analytics records it: its name, path, title and parameters.
 */
interface ScreenView {
    val name: String

    val parameters: Map<String, Any?>

    val path: String

    val title: String?
}
