package com.bitmovin.player.core.factories

import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.event.SourceEventEmitter
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.media.HlsManifestParser
import com.bitmovin.player.core.media.MetadataScheduleWriter
import com.bitmovin.player.core.messages.DeficiencyService
import com.bitmovin.player.core.metadata.MetadataHolder
import com.bitmovin.player.core.store.SourceStore

/*
 * The states that the factories of this package build. The tree calls none of their members (only
 * their constructors), so they have none.
 */

/** The state of an HLS playlist. */
internal class HlsPlaylistState

/** The context of one playback session. */
internal class SessionContext

/** What an HLS playlist maps to: its state as the session follows it. */
internal class PlaylistTracker

/** A playlist's state within its session. */
@Suppress("UNUSED_PARAMETER")
internal class CombinedState(hlsPlaylistState: HlsPlaylistState, sessionContext: SessionContext)

/** The state that a session starts with. */
internal class DefaultState

/** A state read with the HLS manifest parser ([HlsManifestParser]). */
@Suppress("UNUSED_PARAMETER")
internal class ScopedState(hlsManifestParser: HlsManifestParser)

/**
 * The state of one source's HLS session: its playlists mapped by [hlsPlaylistMapper], their timed
 * metadata scheduled on [metadataSchedule].
 */
@Suppress("UNUSED_PARAMETER", "LongParameterList")
internal class SessionState(
    sessionId: String,
    scopeProvider: ScopeProvider,
    sourceStore: SourceStore,
    sourceEventEmitter: SourceEventEmitter,
    exoPlayer: ExoPlayerAdapter,
    metadataSchedule: MetadataScheduleWriter<MetadataHolder>,
    hlsPlaylistMapper: HlsPlaylistMapper,
    deficiencyService: DeficiencyService,
)
