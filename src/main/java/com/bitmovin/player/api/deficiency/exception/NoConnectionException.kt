package com.bitmovin.player.api.deficiency.exception

/** The device has no network connection for a request that needs one. */
class NoConnectionException(message: String) : Exception(message)
