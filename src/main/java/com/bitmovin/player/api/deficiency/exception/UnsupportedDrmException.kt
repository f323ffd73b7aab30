package com.bitmovin.player.api.deficiency.exception

/** The device cannot play the source's DRM; [reason] says why (1: the DRM scheme is not supported). */
class UnsupportedDrmException(val reason: Int) : Exception("DRM is not supported (reason $reason)")
