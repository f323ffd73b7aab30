/*
 * Serializable impression-call payload; @Transient keeps cached out of the encoded output, and
 * decoding gives it its default, false.
 */
package com.bitmovin.player.core.impression

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
internal class ImpressionCallData(
    val version: String = "3.50.0",
    val domain: String,
    val key: String,
    val timestamp: Long? = null,
    val platform: String,
    private val type: String,
    @Transient val cached: Boolean = false
)
