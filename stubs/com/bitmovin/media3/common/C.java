// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Constants of the engine.
package com.bitmovin.media3.common;

public final class C {
    /** A time or duration that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    /** The end of a source, as a buffered or next load position. */
    public static final long TIME_END_OF_SOURCE = Long.MIN_VALUE;
    /** A load of no known data type. */
    public static final int DATA_TYPE_UNKNOWN = 0;
    /** The data type of a media load. */
    public static final int DATA_TYPE_MEDIA = 1;
    /** The data type of a DRM (key) load. */
    public static final int DATA_TYPE_DRM = 3;
    /** The data type of a manifest load. */
    public static final int DATA_TYPE_MANIFEST = 4;
    /** A read that reached the end of the input. */
    public static final int RESULT_END_OF_INPUT = -1;
    /** Size of one buffer segment in bytes. */
    public static final int DEFAULT_BUFFER_SEGMENT_SIZE = 64 * 1024;
    /** The samples are clear. */
    public static final int CRYPTO_TYPE_NONE = 0;
    /** The samples are decrypted by the platform's media DRM. */
    public static final int CRYPTO_TYPE_FRAMEWORK = 2;

    /** The DRM scheme that stands for all schemes. */
    public static final java.util.UUID UUID_NIL = new java.util.UUID(0L, 0L);
    /** The Widevine DRM scheme. */
    public static final java.util.UUID WIDEVINE_UUID = new java.util.UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
    public static final java.util.UUID CLEARKEY_UUID = new java.util.UUID(0xE2719D58A985B3C9L, 0x781AB030AF78D30EL);

    /** The audio track type. */
    public static final int TRACK_TYPE_AUDIO = 1;
    /** The video track type. */
    public static final int TRACK_TYPE_VIDEO = 2;
    /** The text (subtitle) track type. */
    public static final int TRACK_TYPE_TEXT = 3;
    /** The track type of a group of several types (an HLS source's muxed main chunks). */
    public static final int TRACK_TYPE_DEFAULT = 0;
    /** A track of no known type. */
    public static final int TRACK_TYPE_UNKNOWN = -1;
    /** The metadata track type (e.g. a DASH adaptation set's embedded event messages). */
    public static final int TRACK_TYPE_METADATA = 5;
    /** Format.selectionFlags: the track is the default one. */
    public static final int SELECTION_FLAG_DEFAULT = 1;
    /** Format.selectionFlags: the track is forced (shown in the audio's language). */
    public static final int SELECTION_FLAG_FORCED = 2;
    /** Format.selectionFlags: the track may be selected automatically. */
    public static final int SELECTION_FLAG_AUTOSELECT = 4;
    /** Format.roleFlags: the track holds subtitles. */
    public static final int ROLE_FLAG_SUBTITLE = 128;

    /** The image track type. */
    public static final int TRACK_TYPE_IMAGE = 4;

    /** The common PSSH scheme (CENC key ids) and the PlayReady DRM scheme. */
    public static final java.util.UUID COMMON_PSSH_UUID = new java.util.UUID(0x1077EFECC0B24D02L, 0xACE33C1E52E2FB4BL);
    public static final java.util.UUID PLAYREADY_UUID = new java.util.UUID(0x9A04F07998404286L, 0xAB92E65BE0885F95L);

    private C() {}

    public static final int INDEX_UNSET = -1;
}
