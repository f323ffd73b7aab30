package com.bitmovin.player.api.deficiency.exception

/**
 * The device cannot play the source's DRM; [reason] says why (1: the DRM scheme is not supported,
 * 2: the device's DRM could not be opened).
 */
class UnsupportedDrmException private constructor(val reason: Int, message: String?, cause: Throwable?) :
    Exception(message, cause) {
    constructor(reason: Int) : this(reason, "DRM is not supported (reason $reason)", null)

    /** The source's DRM is not one that the caller supports; [message] says which are. */
    constructor(message: String) : this(1, message, null)

    /** The engine could not open the device's DRM: [cause]. */
    constructor(cause: Throwable?) : this(2, cause?.message, cause)
}
