/*
 * Player warning codes from 1900 upward, carried by PlayerEvent.Warning.
 */
package com.bitmovin.player.api.deficiency

enum class PlayerWarningCode(override val value: Int) : WarningCode {
    General(1900),
    IncorrectApiUsage(1901),
}
