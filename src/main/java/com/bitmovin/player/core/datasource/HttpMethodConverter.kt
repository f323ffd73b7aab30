package com.bitmovin.player.core.datasource

import com.bitmovin.media3.datasource.DataSpec

/** The engine's http method constants and the method names that requests carry. */
internal object HttpMethodConverter {
    @JvmStatic
    fun toMethodString(httpMethod: Int): String = when (httpMethod) {
        DataSpec.HTTP_METHOD_POST -> "POST"
        DataSpec.HTTP_METHOD_HEAD -> "HEAD"
        else -> "GET"
    }

    @JvmStatic
    fun toDataSpecMethod(method: String): Int = when (method.uppercase()) {
        "POST" -> DataSpec.HTTP_METHOD_POST
        "HEAD" -> DataSpec.HTTP_METHOD_HEAD
        else -> DataSpec.HTTP_METHOD_GET
    }
}
