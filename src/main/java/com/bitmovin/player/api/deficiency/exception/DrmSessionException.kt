package com.bitmovin.player.api.deficiency.exception

/** A DRM session failed, e.g. its licence request; [cause] says why. */
class DrmSessionException(cause: Throwable?) : Exception(cause)
