package ads

/**
 * An ad slot that the viewer may skip once [skipOffset] seconds of it have played.
 */
interface SkippableAd {
    val isSkippable: Boolean
    val skipOffset: Int
}
