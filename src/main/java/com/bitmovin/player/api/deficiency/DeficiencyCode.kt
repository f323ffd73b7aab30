package com.bitmovin.player.api.deficiency

/**
 * A code of an error or a warning, identified by its integer [value]: thousands tell the area
 * (1 player, 2 source, 4 offline), the hundreds 900 mark warnings.
 */
interface DeficiencyCode {
    val value: Int
}

interface ErrorCode : DeficiencyCode

interface WarningCode : DeficiencyCode
