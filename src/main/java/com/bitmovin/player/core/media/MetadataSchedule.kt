package com.bitmovin.player.core.media

/**
 * The timed metadata of one source, in µs of playback time: its translators fill it as a
 * [MetadataScheduleWriter], the metadata service follows playback on it as a [MetadataTrack].
 *
 * While enabled, each update of the time enters, once, the items that the time moved onto: those
 * that start between the previous time and the new one, and those whose span (start to start plus
 * duration) holds the new time. The first update after a reset starts from its own time. Setting
 * the playback time (a start or a seek) moves without entering and lets the items from there on
 * be entered again; updates while disabled are ignored.
 */
internal class MetadataSchedule<T> : MetadataTrack<T>, MetadataScheduleWriter<T> {
    private class Cue<T>(val item: T, val start: Long, val duration: Long)

    private val cues = mutableListOf<Cue<T>>()
    private val entered = mutableSetOf<Pair<T, Long>>()
    private var onCueEntered: ((time: Long, item: T) -> Unit)? = null
    private var enabled = false
    private var time: Long? = null

    override fun add(trackItem: T, start: Long, duration: Long) {
        cues.add(Cue(trackItem, start, duration))
    }

    override fun clear() {
        cues.clear()
    }

    override fun setOnCueEntered(listener: ((time: Long, item: T) -> Unit)?) {
        onCueEntered = listener
    }

    override fun setPlaybackTime(time: Long) {
        this.time = time
        entered.removeAll { (_, start) -> start >= time }
    }

    override fun updateTime(time: Long) {
        if (!enabled) return
        val from = this.time ?: time
        this.time = time
        cues.toList().forEach { cue ->
            val reached = cue.start in from..time || time in cue.start..cue.start + cue.duration
            if (reached && entered.add(cue.item to cue.start)) {
                onCueEntered?.invoke(cue.start, cue.item)
            }
        }
    }

    override fun enable() {
        enabled = true
    }

    override fun disable() {
        enabled = false
    }

    override fun reset() {
        entered.clear()
        time = null
    }
}
