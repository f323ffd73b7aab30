package com.bitmovin.player.core.media

import java.net.URL

/**
 * Makes the [URL] of a url string.
 */
internal object UrlFactory {
    fun create(url: String): URL = URL(url)
}
