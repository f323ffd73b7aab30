/*
 * Merges a StyleConfig into a PlayerViewConfig field by field: a StyleConfig value is taken only
 * where the config still equals the default PlayerViewConfig, so values the caller set explicitly
 * win. A null StyleConfig returns the config unchanged, and a StyleConfig with the UI disabled
 * forces UiConfig.Disabled.
 */
package com.bitmovin.player.ui.web.controller

import com.bitmovin.player.api.ui.PlayerViewConfig
import com.bitmovin.player.api.ui.StyleConfig
import com.bitmovin.player.api.ui.UiConfig

private val defaultConfig = PlayerViewConfig()
internal fun PlayerViewConfig.merge(styleConfig: StyleConfig?): PlayerViewConfig {
    if (styleConfig == null) return this

    return this.copy(
        uiConfig = uiConfig.mergeUiConfig(styleConfig),
        hideFirstFrame = if (hideFirstFrame == defaultConfig.hideFirstFrame) {
            styleConfig.isHideFirstFrame
        } else {
           hideFirstFrame
        },
        scalingMode = if (scalingMode == defaultConfig.scalingMode) {
            styleConfig.scalingMode
        } else {
            scalingMode
        },
    )
}

private fun UiConfig.mergeUiConfig(styleConfig: StyleConfig): UiConfig {
    if (!styleConfig.isUiEnabled) return UiConfig.Disabled

    // The branch follows the default UI type, not this one; mergeWebUi then keeps this unchanged
    // unless it is also a WebUi.
    return when (val defaultUiConfig = defaultConfig.uiConfig) {
        is UiConfig.Disabled -> this
        is UiConfig.WebUi -> mergeWebUi(styleConfig, defaultUiConfig)
    }
}

private fun UiConfig.mergeWebUi(
    styleConfig: StyleConfig,
    defaultWebUiConfig: UiConfig.WebUi,
): UiConfig = when (this) {
    is UiConfig.WebUi -> this.copy(
        cssLocation = if (cssLocation == defaultWebUiConfig.cssLocation) {
            styleConfig.playerUiCss
        } else {
            this.cssLocation
        },
        supplementalCssLocation = if (supplementalCssLocation == defaultWebUiConfig.supplementalCssLocation) {
            styleConfig.supplementalPlayerUiCss
        } else {
            this.supplementalCssLocation
        },
        jsLocation = if (jsLocation == defaultWebUiConfig.jsLocation) {
            styleConfig.playerUiJs
        } else {
            this.jsLocation
        },
    )
    is UiConfig.Disabled -> this
}
