package ads

/**
 * What the ad player reports on the ad event bus.
 */
open class AdPlayerEvent(val type: Type) {
    enum class Type {
        AD_FIRST_PLAY,
        AD_BUFFER_START,
        AD_BUFFER_END,
        CONTENT_RESUME_REQUESTED
    }

    /** Buffering started at [adPosition] ms into the ad. */
    class BufferStart(val adPosition: Long) : AdPlayerEvent(Type.AD_BUFFER_START)

    /** Buffering ended at [adPosition] ms into the ad. */
    class BufferEnd(val adPosition: Long) : AdPlayerEvent(Type.AD_BUFFER_END)
}
