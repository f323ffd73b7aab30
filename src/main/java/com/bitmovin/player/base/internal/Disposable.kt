package com.bitmovin.player.base.internal

/**
 * Something that holds resources (scopes, listeners) until [dispose] releases them.
 */
interface Disposable {
    fun dispose()
}
