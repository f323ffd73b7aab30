/*
 * Builds a buffer-aware composite for each request and sets its rebuffering flag from the
 * adaptation config as read at that moment. It keeps the newest composite in lastLoader, which
 * each call overwrites.
 */
package com.bitmovin.player.core.loader

import com.bitmovin.media3.exoplayer.source.CompositeSequenceableLoaderFactory
import com.bitmovin.media3.exoplayer.source.SequenceableLoader
import com.bitmovin.player.core.source.ConfigService

internal class CompositeLoaderFactory(private val configService: ConfigService) : CompositeSequenceableLoaderFactory {

    /**
     * Null until the first composite has been built.
     */
    var lastLoader: BufferAwareLoader? = null
        private set

    override fun createCompositeSequenceableLoader(vararg loaders: SequenceableLoader): SequenceableLoader {
        val loader = loaders.createCompositeLoader()
        loader.setRebufferingAllowed(configService.playerConfig.adaptationConfig.isRebufferingAllowed)
        lastLoader = loader
        return loader
    }
}
