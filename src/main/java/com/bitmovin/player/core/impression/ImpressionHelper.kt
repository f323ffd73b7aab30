/*
 * Holds the preference key and endpoint used for impressions, a shared logger, and the builder of
 * the key sent with each impression call.
 */
package com.bitmovin.player.core.impression

import com.bitmovin.player.core.source.ConfigService
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal const val TIMESTAMPS_KEY = "timestamps"
internal const val IMPRESSION_URL = "https://licensing.bitmovin.com/impression"

internal object ImpressionHelper {

    internal val logger: Logger = LoggerFactory.getLogger(DefaultImpressionService::class.java)

    internal fun getConfigKey(configService: ConfigService): String {
        // For platform "p" with integration "i" this gives "p:i"; with no integration it is just
        // "p".
        return buildKey(configService)
    }

    // The platform, followed by ":" and the integration when one is set
    private fun buildKey(configService: ConfigService): String =
        StringBuilder()
            .append(configService.platform)
            .append(configService.integration?.let { ":$it" } ?: "")
            .toString()
}
