// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The format of a track: only its id, mime types and DRM data are read here.
// Its language, bitrate and codecs are read for audio qualities.
package com.bitmovin.media3.common;

public class Format {
    public String id;
    public String containerMimeType;
    public String sampleMimeType;
    /** Null for a clear format. */
    public DrmInitData drmInitData;
    /** The width and height in pixels, or NO_VALUE. */
    public int width = NO_VALUE;
    public int height = NO_VALUE;
    public static final int NO_VALUE = -1;

    public String language;
    /** Bits per second, NO_VALUE (-1) when unknown. */
    public int bitrate = -1;
    public String codecs;

    /** The label shown for the track, null when the manifest gives none. */
    public String label;
    /** C.SELECTION_FLAG_* bits: forced, default, autoselect. */
    public int selectionFlags;
    /** C.ROLE_FLAG_* bits, the roles the manifest gives the track. */
    public int roleFlags;

    /** Frames per second of video, NO_VALUE when unknown. */
    public float frameRate = NO_VALUE;
    /** Channels and samples per second of audio, NO_VALUE when unknown. */
    public int channelCount = NO_VALUE;
    public int sampleRate = NO_VALUE;

    /**
     * This format (one read from the media) with what only the manifest knows: its id, label,
     * language, bitrate and codecs where the manifest gives them, and the manifest's DRM data where
     * the media carries none.
     */
    public Format withManifestFormatInfo(Format manifestFormat) {
        Format format = new Format();
        format.id = manifestFormat.id;
        format.label = manifestFormat.label != null ? manifestFormat.label : label;
        format.language = manifestFormat.language != null ? manifestFormat.language : language;
        format.bitrate = manifestFormat.bitrate != NO_VALUE ? manifestFormat.bitrate : bitrate;
        format.codecs = manifestFormat.codecs != null ? manifestFormat.codecs : codecs;
        format.containerMimeType = containerMimeType;
        format.sampleMimeType = sampleMimeType;
        format.drmInitData = drmInitData != null ? drmInitData : manifestFormat.drmInitData;
        format.width = width;
        format.height = height;
        format.frameRate = frameRate;
        format.channelCount = channelCount;
        format.sampleRate = sampleRate;
        format.selectionFlags = manifestFormat.selectionFlags | selectionFlags;
        format.roleFlags = manifestFormat.roleFlags | roleFlags;
        return format;
    }

    /** The stand-in's own: the engine's format of one that androidx.media3 (a parser or extractor handed on to) gives. */
    public static Format fromMedia3(androidx.media3.common.Format media3) {
        Format format = new Format();
        format.id = media3.id;
        format.label = media3.label;
        format.language = media3.language;
        format.selectionFlags = media3.selectionFlags;
        format.roleFlags = media3.roleFlags;
        format.bitrate = media3.bitrate;
        format.codecs = media3.codecs;
        format.containerMimeType = media3.containerMimeType;
        format.sampleMimeType = media3.sampleMimeType;
        format.width = media3.width;
        format.height = media3.height;
        format.frameRate = media3.frameRate;
        format.channelCount = media3.channelCount;
        format.sampleRate = media3.sampleRate;
        return format;
    }
}
