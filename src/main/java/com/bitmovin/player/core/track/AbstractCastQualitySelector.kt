/*
 * Tracks the quality list and the selected quality while playback runs on a cast receiver.
 * attach() registers three listeners: one for cast player-state messages, one for cast stop and
 * one for source unload. A cast stop or a source unload resets all state to the defaults, and
 * dispose() removes the same three listener instances. Subclasses pass received quality arrays to
 * updateQualities, which relabels new entries through TrackLabels, merges them into qualities by
 * id and emits PlayerEvent.Ready whenever the set changes. castState holds the latest cast player
 * state, and castStateReady records whether a ready state has been seen since the last reset.
 */
package com.bitmovin.player.core.track

import com.bitmovin.player.api.event.EventListener
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.media.Quality
import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.casting.PlayerState
import com.bitmovin.player.core.cast.CastMessagingService
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.event.PrivateCastListener
import com.bitmovin.player.core.util.TrackLabels
import com.bitmovin.player.core.source.SourceProvider
import com.bitmovin.player.event.PrivateCastEvent
import java.util.ArrayList

/**
 * defaultQuality is what resetState restores into selectedQuality and what findQualityById returns
 * for "auto".
 */
internal abstract class AbstractCastQualitySelector<E : Quality>(
    private val defaultQuality: E,
    @JvmField protected val castSessionManager: CastMessagingService,
    @JvmField protected val eventEmitter: PlayerEventEmitter,
    protected val sourceProvider: SourceProvider
) : Disposable {
    /**
     * Kept in merge order: entries still reported stay in place, and new ones are appended by
     * updateQualities.
     */
    protected var qualities = mutableListOf<E>()
    @JvmField protected var selectedQuality: E? = null

    @JvmField protected var castState: PlayerState? = null
    /**
     * Latches to true on the first ready cast state, and only resetState sets it back to false.
     */
    protected var castStateReady = false

    /**
     * Held as fields so that attach() and dispose() pass the same listener instance to on() and
     * off().
     */
    private val castStoppedListener: EventListener<PlayerEvent.CastStopped> = EventListener(::onCastStopped)
    private val castStateListener = object : PrivateCastListener<PrivateCastEvent.PlayerState> {
        override fun onEvent(value: PrivateCastEvent.PlayerState) {
            // Events without a player state are dropped, so the previous castState is kept.
            val eventCastState: PlayerState = value.playerState ?: return
            castState = eventCastState

            if (!castStateReady && eventCastState.isReady()) {
                castStateReady = true
            }
        }
    }
    private val unloadedListener: EventListener<SourceEvent.Unloaded> = EventListener(::onSourceUnloaded)

    init {
        // Runs during base construction, so selectedQuality starts as defaultQuality and not null.
        resetState()
    }

    /**
     * Must be called by the subclass, because nothing in this class registers the listeners on its
     * own.
     */
    protected open fun attach() {
        castSessionManager.addListener(PrivateCastEvent.PlayerState::class.java, castStateListener)
        eventEmitter.on(PlayerEvent.CastStopped::class.java, castStoppedListener)
        eventEmitter.on(SourceEvent.Unloaded::class.java, unloadedListener)
    }

    /**
     * Unlike the engine-side selector, the selection falls back to defaultQuality here instead of
     * null.
     */
    protected open fun resetState() {
        qualities.clear()
        selectedQuality = defaultQuality
        castState = null
        castStateReady = false
    }

    private fun onSourceUnloaded(event: SourceEvent.Unloaded) {
        resetState()
    }

    private fun onCastStopped(event: PlayerEvent.CastStopped) {
        resetState()
    }

    protected abstract fun createQuality(quality: E, label: String?): E

    /**
     * Only the exact lowercase "auto" maps to defaultQuality, which is never stored in qualities.
     * Any other unknown id gives null.
     */
    protected fun findQualityById(id: String?): E? {
        if (id == "auto") {
            return defaultQuality
        }

        return qualities.find { it.id == id }
    }

    /**
     * Merges by id, and the order of the steps matters. Example: qualities [a,b] and input [b,c].
     * b matches and is removed from the copy, while c is new and goes to the added list. The copy
     * is left with [a], so a is dropped and c is appended, giving [b,c], and Ready is emitted. An
     * input of [a,b] leaves both lists empty, so nothing changes and no event is sent.
     */
    protected fun updateQualities(quality: Array<E?>) {
        val oldQualities = ArrayList(qualities)
        val addedQualities = mutableListOf<E>()

        quality.forEachIndexed { index, abstractQuality ->
            if (abstractQuality == null || removeQuality(oldQualities, abstractQuality)) {
                // Null slots are skipped. Ids already known are also skipped, and removeQuality
                // removes the match from oldQualities, so what remains there afterwards is exactly
                // what the input no longer contains.
                return@forEachIndexed
            }

            val source = sourceProvider.currentSource
            // The label is computed against the current source's config, which may be null when no
            // source is active.
            val bitmovinLabel = TrackLabels.getLabel(source?.config, abstractQuality)
            val updatedQuality = if (bitmovinLabel != abstractQuality.label) {
                createQuality(abstractQuality, bitmovinLabel)
            } else {
                abstractQuality
            }

            // Writes the relabeled quality back into the caller's array, so the caller sees the
            // replaced entries too.
            quality[index] = updatedQuality
            addedQualities.add(updatedQuality)
        }

        // Nothing new and nothing dropped means the list is unchanged, so no Ready event is
        // emitted.
        if (addedQualities.size == 0 && oldQualities.size == 0) {
            return
        }

        oldQualities.forEach {
            qualities.remove(it)
        }
        addedQualities.forEach {
            qualities.add(it)
        }

        eventEmitter.emit(PlayerEvent.Ready())
    }

    override fun dispose() {
        castSessionManager.removeListener(castStateListener)
        eventEmitter.off(castStoppedListener)
        eventEmitter.off(unloadedListener)
    }

    companion object {
        /**
         * Removes only the first entry with a matching id and reports whether one was found. item
         * and every list entry are dereferenced with !!, so a null entry throws
         * NullPointerException.
         */
        protected fun <T : Quality?> removeQuality(list: MutableList<T>, item: T): Boolean {
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                if (item!!.id == iterator.next()!!.id) {
                    iterator.remove()
                    return true
                }
            }

            return false
        }
    }
}
