package ads

/**
 * The skip settings of one INSTREAM ad entry: skippable, and after how many seconds.
 */
class SkipOptions(var skippable: Boolean, var skipAfter: Int) : SkippableAd {
    override val isSkippable: Boolean
        get() = skippable
    override val skipOffset: Int
        get() = skipAfter
}
