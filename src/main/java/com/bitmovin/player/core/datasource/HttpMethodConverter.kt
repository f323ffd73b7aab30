package com.bitmovin.player.core.datasource

import com.bitmovin.media3.datasource.DataSpec

/**
 * Converts between the engine's http method constants and the method names of the network API.
 */
internal object HttpMethodConverter {
    private val methods = mapOf(
        DataSpec.HTTP_METHOD_GET to "GET",
        DataSpec.HTTP_METHOD_POST to "POST",
        DataSpec.HTTP_METHOD_HEAD to "HEAD",
    )

    @JvmStatic
    fun toMethodString(method: Int): String = methods.getValue(method)

    @JvmStatic
    fun toDataSpecMethod(method: String): Int =
        methods.entries.firstOrNull { it.value.equals(method, ignoreCase = true) }?.key
            ?: throw IllegalArgumentException("Unsupported http method: $method")
}
