package com.bitmovin.player.core.track

import com.bitmovin.media3.common.Format

/*
 * Generates labels for captions:
 *   - A caption's language is used as its label.
 *   - Captions without a language are named "Captions (CCn)" with an increasing number.
 *   - Labels are remembered per format id.
 */
internal class CaptionLabelGenerator : FormatLabelProvider {

    private val labelsByFormatId = mutableMapOf<String, String>()
    /**
     * Advances only when a label is created, so unnamed captions become CC1, CC2 and so on in the
     * order they are first seen.
     */
    private var captionCounter = 1

    private fun createCcLabel(): String {
        return String.format("Captions (CC%d)", captionCounter++)
    }

    override fun getLabel(format: Format): String {
        // All formats without an id share one key and reuse the first label stored for it.
        val formatId = format.id ?: ""

        val existingLabel = labelsByFormatId[formatId]

        return if (existingLabel == null) {
            val label = format.language ?: createCcLabel()
            labelsByFormatId[formatId] = label

            label
        } else {
            existingLabel
        }
    }
}
