package com.bitmovin.player.api.offline

/** Gives the identifier that a downloaded resource is kept under, from its url. */
fun interface ResourceIdentifierCallback {
    fun resolveIdentifier(url: String): String
}
