package com.bitmovin.player.api.ui

/**
 * The user interface of a player view: none, or the web UI.
 */
sealed class UiConfig {
    /** No user interface. */
    object Disabled : UiConfig()

    /**
     * The web UI: the page `player-ui.html` of the app's assets, given the UI's stylesheets
     * [cssLocation] and [supplementalCssLocation] and its script [jsLocation] (each only where it is
     * a valid url); [playbackSpeedSelectionEnabled] tells the page to offer the speed choice.
     */
    data class WebUi(
        val cssLocation: String = "",
        val supplementalCssLocation: String = "",
        val jsLocation: String = "",
        val playbackSpeedSelectionEnabled: Boolean = true,
    ) : UiConfig()
}
