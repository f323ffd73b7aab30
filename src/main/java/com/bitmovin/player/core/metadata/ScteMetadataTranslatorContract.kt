package com.bitmovin.player.core.metadata

import com.bitmovin.player.base.internal.Disposable

/** Turns the SCTE tags of one HLS source's playlist into metadata events and its schedule. */
internal interface ScteMetadataTranslator : Disposable
