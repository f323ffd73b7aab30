package com.bitmovin.player.api.drm

/** Gives the body of a licence request before it is sent. */
fun interface PrepareMessageCallback {
    fun prepareMessage(keyMessage: ByteArray): ByteArray
}
