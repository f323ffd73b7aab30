package com.bitmovin.player.core.impression

import com.bitmovin.player.core.source.ConfigService
import wi.b_2
import wi.c_2

/**
 * Preferences key holding the set of timestamps from failed impressions.
 */
internal const val TIMESTAMPS_KEY = "timestamps"
internal const val IMPRESSION_URL = "https://licensing.bitmovin.com/impression"

internal object ImpressionHelper {

    internal val logger: b_2 = c_2.i(DefaultImpressionService::class.java)

    internal fun getConfigKey(configService: ConfigService): String {
        return buildKey(configService)
    }

    // The identifier, followed by ":" and the suffix when one is set
    private fun buildKey(configService: ConfigService): String =
        StringBuilder()
            .append(configService.identifier)
            .append(configService.identifierSuffix?.let { ":$it" } ?: "")
            .toString()
}
