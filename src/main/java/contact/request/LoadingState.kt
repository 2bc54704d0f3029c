package contact.request

/**
 * Whether a screen waits for an answer.
 */
enum class LoadingState {
    Idle,
    Loading
}
