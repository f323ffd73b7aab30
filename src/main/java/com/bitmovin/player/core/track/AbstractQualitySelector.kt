/*
 * Keeps the selectable qualities of one track type (chosen by trackType) for the local engine
 * player, together with the quality that is actually playing. After attach(), the analytics
 * listener rebuilds qualities from the selected track group whenever that group changes. Input
 * format changes for this type go through updateFormat, which sets currentFormat and
 * selectedQuality and calls notifyQualityChanged. setQualityById writes track-selection overrides
 * and records the request in currentQuality through onSelectedQualityChange. The adaptive
 * selection listener lets subclasses redirect a chosen format to another format in the same group,
 * and the disposed flag turns the guarded callbacks and posted work into no-ops after dispose().
 */
package com.bitmovin.player.core.track

import android.os.Handler
import android.util.Pair
import com.bitmovin.media3.common.C
import com.bitmovin.media3.common.Format
import com.bitmovin.media3.common.TrackGroup
import com.bitmovin.media3.common.TrackSelectionOverride
import com.bitmovin.media3.common.Tracks
import com.bitmovin.media3.exoplayer.DecoderReuseEvaluation
import com.bitmovin.media3.exoplayer.analytics.AnalyticsListener
import com.bitmovin.media3.exoplayer.trackselection.ExoTrackSelection
import com.bitmovin.media3.exoplayer.trackselection.MappingTrackSelector.MappedTrackInfo
import com.bitmovin.media3.exoplayer.trackselection.TrackSelection
import com.bitmovin.media3.exoplayer.trackselection.TrackSelectionArray
import com.bitmovin.player.api.event.EventListener
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.media.Quality
import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.core.abr.CodecPriorityTrackSelector
import com.bitmovin.player.core.abr.ListenerAdaptiveTrackSelection
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.util.TrackLabels
import com.bitmovin.player.core.source.ConfigService
import com.bitmovin.player.core.source.InternalSource
import com.bitmovin.player.core.source.SourceProvider
import java.util.UUID

internal abstract class AbstractQualitySelector<E : Quality>(
    private val trackType: Int,
    private val defaultQuality: E,
    @JvmField protected val eventEmitter: PlayerEventEmitter,
    protected val sourceProvider: SourceProvider,
    protected val configService: ConfigService,
    @JvmField protected val exoPlayer: ExoPlayerAdapter,
    protected val trackSelector: CodecPriorityTrackSelector,
    protected val trackSelectionFactory: ExoTrackSelection.Factory,
    private val handler: Handler
) : Disposable {

    /**
     * Returns an index into the same group, or -1 whenever no redirect is made. The index is found
     * by looking up the format whose id equals resolveLabel(id). Example: the format at
     * formatIndex has id "v2" and resolves to "v3", and the group ids are [v1,v2,v3], so the
     * result is 2. A null label, a label equal to the id, an unknown id or a label absent from the
     * group all give -1.
     */
    protected val trackGroupSelectionHandler: ListenerAdaptiveTrackSelection.SelectionListener = object : ListenerAdaptiveTrackSelection.SelectionListener {
        override fun selectTrack(trackGroup: TrackGroup, trackIndex: Int, formatIndex: Int): Int = when {
            disposed -> -1
            !shouldSelectQuality() -> -1
            findQualityById(trackGroup.getFormat(formatIndex).id) == null -> -1
            else -> resolveLabel(trackGroup.getFormat(formatIndex).id)?.let { label ->
                val id = trackGroup.getFormat(formatIndex).id
                if (label == id) {
                    -1
                } else {
                    trackGroup.indexOfFormatId(label)
                }
            } ?: -1
        }
    }

    /**
     * Called from init right after resetState, during base construction, so subclass property
     * initializers have not run yet.
     */
    protected open fun onInitialize() {
        // Default empty implementation.
    }

    private val playlistTransitionListener: EventListener<PlayerEvent.PlaylistTransition> = EventListener(::onPlaylistTransition)

    private val analyticsListener = object : AnalyticsListener {
        override fun onTracksChanged(eventTime: AnalyticsListener.EventTime, tracks: Tracks) {
            // Takes the first selected group of this track type. A null result empties qualities.
            val trackGroup = tracks.groups.firstOrNull {
                it.type == trackType && it.isSelected
            }?.mediaTrackGroup
            // Compares against the last group used, so qualities are rebuilt only when the group
            // actually changes.
            if (currentTrackGroup != trackGroup) {
                currentTrackGroup = trackGroup
                updateQualities(trackGroup)
            }
        }

        override fun onAudioInputFormatChanged(
            eventTime: AnalyticsListener.EventTime,
            format: Format,
            decoderReuseEvaluation: DecoderReuseEvaluation?
        ) {
            // Audio format changes matter only to an audio selector, and nothing is done after
            // disposal.
            if (trackType == C.TRACK_TYPE_AUDIO && !disposed) {
                onFormatChanged(eventTime, format)
            }
        }

        override fun onVideoInputFormatChanged(
            eventTime: AnalyticsListener.EventTime,
            format: Format,
            decoderReuseEvaluation: DecoderReuseEvaluation?
        ) {
            if (trackType == C.TRACK_TYPE_VIDEO && !disposed) {
                onFormatChanged(eventTime, format)
            }
        }
    }

    /**
     * Last group that qualities were built from. Shared with updateSelectedTrackGroup to avoid
     * rebuilding twice.
     */
    protected var currentTrackGroup: TrackGroup? = null

    @JvmField protected var qualities: MutableList<E> = mutableListOf()

    /**
     * The quality requested through setQualityById. It is defaultQuality for "auto" and after a
     * reset.
     */
    protected var currentQuality: E? = null

    /**
     * The quality derived from the format being played, as set by updateFormat. It is null after a
     * reset.
     */
    @JvmField protected var selectedQuality: E? = null

    protected var currentFormat: Format? = null

    private var disposed = false

    init {
        resetState()
        onInitialize()
    }

    /**
     * Called from init, attach() and dispose(). Note that currentQuality returns to defaultQuality
     * while selectedQuality becomes null.
     */
    protected open fun resetState() {
        currentTrackGroup = null
        currentFormat = null
        currentQuality = defaultQuality
        selectedQuality = null
        qualities.clear()
    }

    /**
     * The mapped quality is replaced only when TrackLabels gives a different label for
     * the active source's config. The source may be null, and its null config is passed on.
     */
    protected fun toQuality(format: Format): E {
        val quality = formatToQuality(format)
        val source = sourceProvider.currentSource
        val bitmovinLabel = TrackLabels.getLabel(source?.config, quality)

        return if (bitmovinLabel != quality.label) {
            createQuality(quality, bitmovinLabel)
        } else {
            quality
        }
    }

    protected abstract fun createQuality(quality: E, label: String?): E

    /**
     * Used only by selectTrack; its result is compared with format ids in the same group.
     */
    protected abstract fun resolveLabel(id: String?): String?

    protected abstract fun formatToQuality(format: Format): E

    /**
     * Used by findActiveSelection to pick the selection whose selected format has a MIME type of
     * this kind.
     */
    protected abstract fun isQualityAvailable(mimeType: String?): Boolean

    protected abstract fun shouldSelectQuality(): Boolean

    /**
     * Read during playlist transitions; the result is applied later on the handler.
     */
    protected abstract fun resolveCurrentFormat(): Format?

    protected abstract fun notifyQualityChanged(oldValue: E?, newValue: E?)

    /**
     * Receives each format in the group that isTrackAllowedByConfig rejects, so it never enters
     * qualities.
     */
    protected abstract fun onDownloadFormat(source: InternalSource?, format: Format)

    protected abstract fun onSelectedQualityChange(oldValue: E?, newValue: E?)

    /**
     * Repeating the same quality does not call onSelectedQualityChange.
     */
    private fun onSelectedQualityChanged(newQuality: E?) {
        if (currentQuality == newQuality) {
            return
        }

        val oldValue = currentQuality
        currentQuality = newQuality
        onSelectedQualityChange(oldValue, newQuality)
    }

    /**
     * An equal format changes nothing, and a null format reports a change to a null quality. The
     * old value passed on is the previous selectedQuality.
     */
    protected fun updateFormat(newFormat: Format?) {
        if (newFormat == currentFormat) {
            return
        }

        val newQuality = newFormat?.let { toQuality(it) }
        val oldQuality = selectedQuality

        currentFormat = newFormat
        onQualityUpdated(oldQuality, newQuality)
    }

    /**
     * A null group empties the list. Missing mapped track info returns early and keeps the
     * previous list. The list object is replaced rather than filled in place.
     */
    protected open fun updateQualities(trackGroup: TrackGroup?) {
        val updatedQualities = mutableListOf<E>()

        if (trackGroup == null) {
            this.qualities = updatedQualities
            return
        }

        val info = trackSelector.getCurrentMappedTrackInfo() ?: return

        for (i in 0 until trackGroup.length) {
            val format = trackGroup.getFormat(i)

            if (!isTrackAllowedByConfig(configService, info, trackGroup, i)) {
                onDownloadFormat(sourceProvider.currentSource, format)
            } else {
                updatedQualities.add(toQuality(format))
            }
        }

        this.qualities = updatedQualities
    }

    private fun onQualityUpdated(oldValue: E?, newValue: E?) {
        this.selectedQuality = newValue
        notifyQualityChanged(oldValue, newValue)
    }

    protected fun findQualityById(id: String?): E? {
        return qualities.find { it.id == id }
    }

    protected fun setQualityById(id: String?) {
        if (id == null) {
            return
        }

        // For "auto", in any letter case, every existing override of this track type is cleared,
        // so the engine selects adaptively again. The current quality then goes back to
        // defaultQuality.
        if (id.equals("auto", true)) {
            // Every override of this track type is cleared in one parameter build.
            val parameters = trackSelector.getParameters()
            val newParameters = parameters.buildUpon()

            parameters.overrides.values.forEach { override ->
                if (override.type == trackType) {
                    newParameters.clearOverride(override.mediaTrackGroup)
                }
            }

            trackSelector.setParameters(newParameters.build())
            onSelectedQualityChanged(defaultQuality)
            return
        }

        // Ids not present in qualities are ignored, so only qualities from the current group can
        // be selected.
        val quality = findQualityById(id) ?: return

        // Re-selecting the current quality leaves the track selector parameters untouched.
        if (currentQuality?.id == quality.id) {
            return
        }

        val info = trackSelector.getCurrentMappedTrackInfo() ?: return
        // The group is searched across all renderers. If no group holds a format with this id,
        // nothing changes.
        val trackGroupIndexPair = findTrackGroupWithId(info, id) ?: return

        // Pins this single format index in the found group on top of the current parameters, and
        // keeps overrides for other groups.
        val trackSelectionParameters = trackSelector.getParameters().buildUpon()
            .addOverride(
                TrackSelectionOverride(
                    trackGroupIndexPair.first,
                    listOf(trackGroupIndexPair.second)
                )
            ).build()

        trackSelector.setParameters(trackSelectionParameters)
        onSelectedQualityChanged(quality)
    }

    /**
     * disposed is set last. Runnables already posted to handler still run, but handleFormat then
     * returns at once.
     */
    override fun dispose() {
        exoPlayer.removeAnalyticsListener(analyticsListener)
        eventEmitter.off(playlistTransitionListener)

        resetState()

        disposed = true
    }

    /**
     * Also resets state, so qualities from before attaching are not carried over.
     */
    protected fun attach() {
        exoPlayer.addAnalyticsListener(analyticsListener)
        eventEmitter.on(PlayerEvent.PlaylistTransition::class.java, playlistTransitionListener)

        resetState()
    }

    /**
     * Returns the first non-null selection whose selected format passes isQualityAvailable, or
     * null if there is none.
     */
    private fun findActiveSelection(trackSelections: TrackSelectionArray): TrackSelection? {
        for (i in 0 until trackSelections.length) {
            val selection = trackSelections.get(i) as ExoTrackSelection?

            if (selection != null) {
                val currentFormat = selection.getSelectedFormat()

                if (currentFormat != null && isQualityAvailable(currentFormat.sampleMimeType)) {
                    return selection
                }
            }
        }

        return null
    }

    private fun onFormatChanged(eventTime: AnalyticsListener.EventTime, newFormat: Format) {
        // A format belonging to a window other than the one playing now is ignored.
        val isChanging = eventTime.currentWindowIndex != eventTime.windowIndex

        if (isChanging) {
            return
        }

        updateFormat(newFormat)
    }

    private fun updateSelectedTrackGroup(trackSelections: TrackSelectionArray) {
        if (disposed) {
            return
        }

        val selection = findActiveSelection(trackSelections)
        val selectedGroup = selection?.getTrackGroup()
        if (currentTrackGroup != selectedGroup) {
            currentTrackGroup = selectedGroup
            updateQualities(selectedGroup)
        }
    }

    /**
     * Returns early if no selection of this type is active. Otherwise the group is updated right
     * away, while the format is read now but applied later through the handler.
     */
    private fun onPlaylistTransition(event: PlayerEvent.PlaylistTransition) {
        val trackSelections = exoPlayer.getCurrentTrackSelections()
        findActiveSelection(trackSelections) ?: return

        updateSelectedTrackGroup(trackSelections)

        val currentFormat = resolveCurrentFormat()
        handler.post {
            handleFormat(currentFormat)
        }
    }

    private fun handleFormat(format: Format?) {
        if (disposed) return
        updateFormat(format)
    }

    companion object {
        /**
         * Every call gives a new random UUID string.
         */
        @JvmStatic protected fun generateRandomId(): String = UUID.randomUUID().toString()

        /**
         * Formats with a null id never match, so a null formatId always gives -1.
         */
        protected fun TrackGroup.indexOfFormatId(formatId: String?): Int {
            for (i in 0 until this.length) {
                val format = this.getFormat(i)
                if (format.id != null && format.id == formatId) {
                    return i
                }
            }
            return -1
        }

        /**
         * Scans renderers in order and then their groups, and returns the first group with a
         * matching format plus that format's index. Renderers whose group array is null are
         * skipped.
         */
        fun findTrackGroupWithId(mappedTrackInfo: MappedTrackInfo, formatId: String?): Pair<TrackGroup, Int>? {
            for (i in 0 until mappedTrackInfo.rendererCount) {
                val trackGroupArray = mappedTrackInfo.getTrackGroups(i) ?: continue
                for (j in 0 until trackGroupArray.length) {
                    val trackGroup = trackGroupArray.get(j)
                    val formatIndex = trackGroup.indexOfFormatId(formatId)
                    if (formatIndex >= 0) {
                        return Pair(trackGroup, formatIndex)
                    }
                }
            }

            return null
        }
    }
}
