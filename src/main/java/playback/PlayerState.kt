package playback

/**
 * Where the content player of a screen stands.
 */
enum class PlayerState {
    NOT_INITIALIZED,
    PREPARED
}
