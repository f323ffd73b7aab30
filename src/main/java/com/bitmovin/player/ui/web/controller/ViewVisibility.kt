package com.bitmovin.player.ui.web.controller

import android.view.View

/** Shows the view. */
internal fun View.show() {
    visibility = View.VISIBLE
}

/** Hides the view; it takes no room in its layout. */
internal fun View.hide() {
    visibility = View.GONE
}
