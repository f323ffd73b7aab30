package com.bitmovin.player.core.source

/** A source is only registered with a url to load. */
internal object SourceValidator {
    fun validate(source: InternalSource) {
        require(source.config.url.isNotBlank()) { "Source ${source.id} has no url" }
    }
}
