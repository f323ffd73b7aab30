package com.bitmovin.player.core.view

import android.view.View
import android.view.ViewGroup

/**
 * The player's user interface in its view: the container that the UI is placed in (the web UI's
 * controller adds its WebView there and removes it again) and whether it shows. The choice is
 * kept while no container is attached and applied to the next one.
 */
internal class UiHandler {
    private var container: ViewGroup? = null

    var isUiVisible = true
        set(visible) {
            field = visible
            container?.visibility = if (visible) View.VISIBLE else View.GONE
        }

    fun attach(container: ViewGroup) {
        this.container = container
        isUiVisible = isUiVisible
    }
}
