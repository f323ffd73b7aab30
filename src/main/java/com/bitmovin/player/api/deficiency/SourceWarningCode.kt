/*
 * Source warning codes from 2900 upward, carried by SourceEvent.Warning.
 */
package com.bitmovin.player.api.deficiency

/**
 * Each number is given explicitly, so reordering the constants keeps every value.
 */
enum class SourceWarningCode(override val value: Int) : WarningCode {
    General(2900),
    IncorrectApiUsage(2901),
    UnsupportedCodecOrFormat(2902),
    MediaFiltered(2903),
    ThumbnailLoadingFailed(2904),
    ThumbnailParsingFailed(2905),
    SubtitleLoadingFailed(2906),
    SubtitleParsingFailed(2907),
    MetadataParsingFailed(2908),
    DrmSecurityLevelEnforcementFailed(2909),
}
