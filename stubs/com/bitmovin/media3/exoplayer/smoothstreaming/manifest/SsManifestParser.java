// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Parses a SmoothStreaming manifest into its stream elements and their formats: each StreamIndex
// with its QualityLevels (index, bitrate, size, FourCC, language); a Protection header's PlayReady
// (or other) object is wrapped in a pssh box and given to every format as its DRM data.
package com.bitmovin.media3.exoplayer.smoothstreaming.manifest;

import android.net.Uri;
import android.util.Base64;

import com.bitmovin.media3.common.C;
import com.bitmovin.media3.common.DrmInitData;
import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.exoplayer.upstream.ParsingLoadable;
import com.bitmovin.media3.extractor.mp4.PsshAtomUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SsManifestParser implements ParsingLoadable.Parser<SsManifest> {
    @Override
    public SsManifest parse(Uri uri, InputStream inputStream) throws IOException {
        try {
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(inputStream, null);
            List<SsManifest.StreamElement> elements = new ArrayList<>();
            List<Format> formats = new ArrayList<>();
            List<Format> allFormats = new ArrayList<>();
            int type = C.TRACK_TYPE_UNKNOWN;
            String language = null;
            UUID protectionUuid = null;
            String protectionHeader = null;
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event == XmlPullParser.START_TAG) {
                    switch (xpp.getName()) {
                        case "StreamIndex":
                            type = parseType(xpp.getAttributeValue(null, "Type"));
                            language = xpp.getAttributeValue(null, "Language");
                            formats = new ArrayList<>();
                            break;
                        case "QualityLevel":
                            Format format = parseQualityLevel(xpp, type, language);
                            formats.add(format);
                            allFormats.add(format);
                            break;
                        case "ProtectionHeader":
                            protectionUuid = UUID.fromString(xpp.getAttributeValue(null, "SystemID").replace("{", "").replace("}", ""));
                            protectionHeader = xpp.nextText();
                            break;
                        default:
                            break;
                    }
                } else if (event == XmlPullParser.END_TAG && "StreamIndex".equals(xpp.getName())) {
                    elements.add(new SsManifest.StreamElement(type, formats.toArray(new Format[0])));
                }
            }
            if (protectionUuid != null) {
                byte[] data = PsshAtomUtil.buildPsshAtom(protectionUuid, Base64.decode(protectionHeader.trim(), Base64.DEFAULT));
                DrmInitData drmInitData = new DrmInitData(new DrmInitData.SchemeData(protectionUuid, "video/mp4", data));
                for (Format format : allFormats) {
                    format.drmInitData = drmInitData;
                }
            }
            return new SsManifest(elements.toArray(new SsManifest.StreamElement[0]));
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }

    private static int parseType(String type) {
        if ("video".equalsIgnoreCase(type)) {
            return C.TRACK_TYPE_VIDEO;
        } else if ("audio".equalsIgnoreCase(type)) {
            return C.TRACK_TYPE_AUDIO;
        } else if ("text".equalsIgnoreCase(type)) {
            return C.TRACK_TYPE_TEXT;
        }
        return C.TRACK_TYPE_UNKNOWN;
    }

    /**
     * A missing Bitrate gives NO_VALUE here, where media3 throws for that required attribute, and
     * the sampling rate, channel count and codec private data that media3 reads are ignored.
     */
    private static Format parseQualityLevel(XmlPullParser xpp, int type, String language) {
        Format format = new Format();
        format.id = xpp.getAttributeValue(null, "Index");
        format.bitrate = parseInt(xpp.getAttributeValue(null, "Bitrate"));
        format.width = parseInt(xpp.getAttributeValue(null, "MaxWidth"));
        format.height = parseInt(xpp.getAttributeValue(null, "MaxHeight"));
        format.language = language;
        format.containerMimeType = type == C.TRACK_TYPE_VIDEO ? "video/mp4" : type == C.TRACK_TYPE_AUDIO ? "audio/mp4" : "application/mp4";
        String fourCc = xpp.getAttributeValue(null, "FourCC");
        format.sampleMimeType = fourCc == null ? null : fourCcToMimeType(fourCc.toUpperCase());
        return format;
    }

    private static String fourCcToMimeType(String fourCc) {
        switch (fourCc) {
            case "H264": case "X264": case "AVC1": case "DAVC":
                return "video/avc";
            case "AAC": case "AACL": case "AACH": case "AACP":
                return "audio/mp4a-latm";
            case "TTML": case "DFXP":
                return "application/ttml+xml";
            // Only H.264, AAC and TTML codes are known here; media3 also maps AC-3, E-AC-3, DTS
            // and Opus codes, which give null in this stub.
            default:
                return null;
        }
    }

    private static int parseInt(String value) {
        return value == null ? Format.NO_VALUE : Integer.parseInt(value);
    }
}
