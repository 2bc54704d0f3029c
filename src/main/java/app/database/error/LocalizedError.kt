package app.database.error

/**
 * A [Throwable] with localized [message].
 */
public class LocalizedError(
    override val message: String,
    override val cause: Throwable?
) : Throwable()
